// Stand-in for Minecraft's LootContextParamSets: the parameter sets this mod names.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    /**
     * Sets hold only a name, not Minecraft's required and allowed parameters.
     */
    public static final LootContextParamSet f_81410_ = new LootContextParamSet("empty");
    public static final LootContextParamSet f_81411_ = new LootContextParamSet("chest");
    public static final LootContextParamSet f_81414_ = new LootContextParamSet("fishing");
    public static final LootContextParamSet f_81415_ = new LootContextParamSet("entity");
    public static final LootContextParamSet f_81416_ = new LootContextParamSet("gift");
    public static final LootContextParamSet f_81421_ = new LootContextParamSet("block");
}
