// Stand-in for Minecraft's DamageSources: the sources a level or an entity hands out, as the mod asks for them.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static DamageSource of(String type, @Nullable Entity direct, @Nullable Entity causing) { return new DamageSource(DamageTypes.key(type), direct, causing); }

    /**
     * Each call here builds a new source; vanilla keeps one cached instance per entity-less
     * source, so identity checks between two calls differ.
     */
    public DamageSource m_269264_() { return of("generic", null, null); }
    public DamageSource m_287172_() { return of("generic_kill", null, null); }
    public DamageSource m_268989_() { return of("fall", null, null); }
    public DamageSource m_269425_() { return of("magic", null, null); }
    public DamageSource m_269548_() { return of("lightning_bolt", null, null); }
    public DamageSource m_269075_(Player player) { return of("player_attack", player, player); }
    public DamageSource m_269333_(LivingEntity mob) { return of("mob_attack", mob, mob); }
    public DamageSource m_269374_(Entity thorny) { return new DamageSource(DamageTypes.f_268440_, thorny, thorny); }
    public DamageSource m_269418_(Entity arrow, @Nullable Entity shooter) { return of("arrow", arrow, shooter); }
    public DamageSource m_269299_(Entity direct, @Nullable Entity causing) { return of("indirect_magic", direct, causing); }
}
