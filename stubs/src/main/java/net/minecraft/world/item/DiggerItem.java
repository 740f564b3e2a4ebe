// Stand-in for Minecraft's DiggerItem: a tiered tool that mines the blocks of one tag.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends TieredItem {
    /** the "needs tool" tags, by the tier level they ask for */
    private static final String[] NEEDS = {null, "needs_stone_tool", "needs_iron_tool", "needs_diamond_tool"};
    private final TagKey<Block> blocks;

    /**
     * Damage and speed are ignored here, so they give no attack modifiers as in Minecraft.
     */
    public DiggerItem(float damage, float speed, Tier tier, TagKey<Block> blocks, Properties p) { super(tier, p); this.blocks = blocks; }

    static TagKey<Block> blockTag(String path) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", path)); }

    @Override public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        if (!state.m_204336_(blocks)) return false;
        Tier tier = m_43314_();
        if (tier.getTag() != null && state.m_204336_(tier.getTag())) return true;
        for (int need = NEEDS.length - 1; need > 0; need--)
            if (state.m_204336_(blockTag(NEEDS[need]))) return tier.m_6604_() >= need;
        return true;
    }

    @Override public float m_8102_(ItemStack stack, BlockState state) { return state.m_204336_(blocks) ? m_43314_().m_6624_() : 1.0F; }

    @Override public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Wears even on blocks that break instantly here; Minecraft spares the tool at zero
        // hardness.
        if (!level.m_5776_()) stack.m_41622_(1, miner, e -> {});
        return true;
    }
}
