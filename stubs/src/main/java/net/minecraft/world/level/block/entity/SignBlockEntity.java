// Stand-in for Minecraft's SignBlockEntity: a sign's two sides and its wax, saved and loaded as NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText front = new SignText(), back = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.SIGN, pos, state); }

    public SignText m_277142_() { return front; }
    public boolean m_277118_() { return waxed; }
    public boolean m_276956_(SignText text, boolean frontSide) {
        if (frontSide) front = text; else back = text;
        m_6596_();
        return true;
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Each side is read as a list of strings; Minecraft keeps each side as a compound of
        // messages, colour and glow.
        if (tag.m_128441_("front_text")) SignText.f_276558_.parse(NbtOps.f_128958_, tag.m_128437_("front_text", 8)).result().ifPresent(t -> front = t);
        if (tag.m_128441_("back_text")) SignText.f_276558_.parse(NbtOps.f_128958_, tag.m_128437_("back_text", 8)).result().ifPresent(t -> back = t);
        waxed = tag.m_128471_("is_waxed");
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        SignText.f_276558_.encodeStart(NbtOps.f_128958_, front).result().ifPresent(t -> tag.m_128365_("front_text", t));
        SignText.f_276558_.encodeStart(NbtOps.f_128958_, back).result().ifPresent(t -> tag.m_128365_("back_text", t));
        tag.m_128379_("is_waxed", waxed);
    }
}
