// Stand-in for Minecraft's BuiltInLootTables: the vanilla loot table ids this mod names.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    public static final ResourceLocation f_78694_ = new ResourceLocation("minecraft", "chests/shipwreck_supply");
    public static final ResourceLocation f_78695_ = new ResourceLocation("minecraft", "chests/shipwreck_treasure");
    public static final ResourceLocation f_78721_ = new ResourceLocation("minecraft", "gameplay/fishing/junk");
}
