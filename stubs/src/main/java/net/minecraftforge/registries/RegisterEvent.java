// Stand-in for Forge's RegisterEvent: fired on the mod bus once per registry, when its entries are made.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) { this.registry = registry; }

    /** The host's part: fires the event for every registry, blocks and items first, on each mod's bus in load order. */
    public static void fireAll(java.util.List<IEventBus> modBuses) {
        for (ForgeRegistry<?> r : RegistryManager.inEventOrder()) {
            RegisterEvent event = new RegisterEvent(r);
            for (IEventBus bus : modBuses) bus.post(event);
        }
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registry.getRegistryKey(); }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> value) {
        if (registry.getRegistryName().equals(key.m_135782_())) ((ForgeRegistry<T>) registry).register(name, value.get());
    }
}
