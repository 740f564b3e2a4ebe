// Stand-in for Minecraft's LootContextParamSet: a named set of loot parameters (which are required is not checked here).
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
    private final String name;
    LootContextParamSet(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
