// Stand-in for Minecraft's Tier (with Forge's tag): what a tool tier says; ForgeTier implements it.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public interface Tier {
    int m_6609_();
    float m_6624_();
    float m_6631_();
    int m_6604_();
    int m_6601_();
    Ingredient m_6282_();
    @Nullable default TagKey<Block> getTag() { return null; }
}
