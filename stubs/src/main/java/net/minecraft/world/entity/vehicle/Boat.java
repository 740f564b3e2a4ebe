// Stand-in for Minecraft's Boat: only the members this mod calls or overrides; its hurt state is kept, its motion is plain.
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    private int hurtTime, hurtDir = 1;
    private float damage;

    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }
    public Boat(Level level, double x, double y, double z) { this(EntityType.f_20552_, level); m_6034_(x, y, z); f_19854_ = x; f_19855_ = y; f_19856_ = z; }

    @Override protected void m_8097_() {}
    /**
     * This stub saves and reads nothing; Minecraft's boat stores its wood type in the tag.
     */
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override protected void m_7378_(CompoundTag tag) {}

    public void m_38354_(int t) { hurtTime = t; }
    public int m_38385_() { return hurtTime; }
    public void m_38362_(int d) { hurtDir = d; }
    public int m_38386_() { return hurtDir; }
    public void m_38311_(float d) { damage = d; }
    public float m_38384_() { return damage; }
    /**
     * Always zero here; Minecraft interpolates the boat's bubble angle between ticks.
     */
    public float m_38352_(float partial) { return 0.0F; }
    /**
     * Every boat drops this one fixed item here; Minecraft picks the drop by the boat's wood type.
     */
    public Item m_38369_() { return Items.f_42453_; }
    protected void m_38321_(Entity passenger) {}
    protected int m_213801_() { return 2; }
    protected float m_213802_() { return 0.0F; }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().m_5776_() || m_213877_()) return false;
        m_38362_(-m_38386_());
        m_38354_(10);
        m_38311_(m_38384_() + amount * 10.0F);
        m_5834_();
        boolean creative = source.m_7639_() instanceof Player p && p.m_150110_().f_35937_;
        if (creative || m_38384_() > 40.0F) {
            if (!creative) m_9236_().m_7967_(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), new ItemStack(m_38369_())));
            m_146870_();
        }
        return true;
    }
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (player.m_36341_()) return InteractionResult.PASS;
        if (m_9236_().m_5776_()) return InteractionResult.SUCCESS;
        return player.m_20329_(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }
    @Override protected boolean m_7310_(Entity passenger) { return m_20197_().size() < m_213801_(); }
    @Override public boolean m_5829_() { return true; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public Entity m_6688_() { return m_20197_().isEmpty() ? null : m_20197_().get(0); }
    @Override public void m_8119_() { if (hurtTime > 0) hurtTime--; if (damage > 0) damage -= 1.0F; super.m_8119_(); }

    public enum Type { OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, CHERRY, DARK_OAK, MANGROVE, BAMBOO }
}
