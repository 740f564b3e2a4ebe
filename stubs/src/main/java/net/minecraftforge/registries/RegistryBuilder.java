// Stand-in for Forge's RegistryBuilder: asks for a new registry (it takes the DeferredRegister's name, nothing more).
package net.minecraftforge.registries;

public class RegistryBuilder<T> {
    public RegistryBuilder() {}
}
