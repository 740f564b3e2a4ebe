// Replacement for akumalib's AkumaDevilFruits, written from this mod's calls.
package com.garrezo.akumalib.util;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;

/** Devil fruit questions over mineminenomi's devil fruit data. */
public class AkumaDevilFruits {
    /** Zoan fruits are named after the creature they turn one into: the first word of the fruit's id. */
    private static final Set<String> ZOAN = Set.of("hito", "ushi", "tori", "inu", "neko", "zou", "mogu", "uma", "hebi", "ryu",
            "sara", "kame", "mushi", "ookami", "kumo", "batto");
    /** Set in an entity's persistent data while it is in a morphed form. */
    public static final String MORPHED = "akumalib:morphed";

    private AkumaDevilFruits() {}

    private static ResourceLocation fruit(LivingEntity entity) {
        return DevilFruitCapability.get(entity).map(DevilFruitCapability.DevilFruitData::getDevilFruit).orElse(null);
    }

    public static boolean isZoan(LivingEntity entity) {
        ResourceLocation id = fruit(entity);
        if (id == null) return false;
        String path = id.m_135815_();
        int cut = path.indexOf('_');
        return ZOAN.contains(cut < 0 ? path : path.substring(0, cut));
    }

    public static boolean isMorphed(LivingEntity entity) { return entity.getPersistentData().m_128471_(MORPHED); }

    public static boolean hasFruit(LivingEntity entity, ResourceLocation id) { return id != null && id.equals(fruit(entity)); }

    /** Ends the cooldowns of the abilities on the entity's bar. */
    public static void resetCooldowns(LivingEntity entity) {
        IAbilityData data = AbilityCapability.get(entity).orElse(null);
        if (data == null) return;
        for (int slot = 0; slot < AbilityCapability.SLOTS; slot++)
            if (data.getEquippedAbility(slot) instanceof Ability a) a.getCooldownComponent().startCooldown(entity, 0);
    }
}
