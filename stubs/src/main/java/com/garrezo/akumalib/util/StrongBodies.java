// Replacement for akumalib's StrongBodies, written from this mod's calls.
package com.garrezo.akumalib.util;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Strong bodies, "a player or a boss" as the mod's ability texts say: players, entities of the akumalib:strong_bodies tag, or of a boss's 200 health or more. */
public class StrongBodies {
    public static final TagKey<EntityType<?>> TAG = TagKey.m_203882_(
            ResourceKey.<EntityType<?>>m_135788_(new ResourceLocation("minecraft", "entity_type")), new ResourceLocation("akumalib", "strong_bodies"));
    public static final float HEALTH = 200.0F;

    private StrongBodies() {}

    public static boolean is(LivingEntity entity) {
        return entity != null && (entity instanceof net.minecraft.world.entity.player.Player || entity.m_6095_().m_204039_(TAG) || entity.m_21233_() >= HEALTH);
    }
}
