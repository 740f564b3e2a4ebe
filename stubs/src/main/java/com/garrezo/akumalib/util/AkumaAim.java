// Replacement for akumalib's AkumaAim, written from this mod's calls.
package com.garrezo.akumalib.util;

import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;

/** Friend or foe for abilities: not oneself, not a crewmate, not one's own pet, not the dead. */
public class AkumaAim {
    private AkumaAim() {}

    public static boolean mayFight(LivingEntity user, LivingEntity target, AbilityCore<?> core) {
        if (target == null || target == user || !target.m_6084_()) return false;
        if (target instanceof OwnableEntity pet && user.m_20148_().equals(pet.m_21805_())) return false;
        if (user instanceof OwnableEntity pet && target.m_20148_().equals(pet.m_21805_())) return false;
        if (user instanceof Player && target instanceof Player) {
            if (((Player) target).m_7500_() || ((Player) target).m_5833_()) return false;
            try {
                Crew crew = FactionsWorldData.get().getCrewWithMember(user.m_20148_());
                if (crew != null && crew.hasMember(target.m_20148_())) return false;
            } catch (RuntimeException noWorld) { /* no crews known */ }
        }
        return true;
    }

    public static List<LivingEntity> around(LivingEntity user, float reach, AbilityCore<?> core) {
        return user.m_9236_().m_6443_(LivingEntity.class, user.m_20191_().m_82400_(reach),
                e -> e.m_20280_(user) <= (double) reach * reach && mayFight(user, e, core));
    }

    public static List<LivingEntity> within(LivingEntity user, AABB box, AbilityCore<?> core) {
        return user.m_9236_().m_6443_(LivingEntity.class, box, e -> mayFight(user, e, core));
    }
}
