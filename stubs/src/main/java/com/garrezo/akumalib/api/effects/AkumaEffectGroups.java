// Replacement for akumalib's AkumaEffectGroups, written from this mod's calls.
package com.garrezo.akumalib.api.effects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** Exclusive effect groups (mob effect tags): of one group only the newest effect stays on an entity. */
public class AkumaEffectGroups {
    private static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = ResourceKey.m_135788_(new ResourceLocation("minecraft", "mob_effect"));
    private static final List<TagKey<MobEffect>> GROUPS = new CopyOnWriteArrayList<>();
    /** The effect of each group last kept on each entity. */
    private static final Map<LivingEntity, Map<TagKey<MobEffect>, MobEffect>> KEPT = new WeakHashMap<>();

    private AkumaEffectGroups() {}

    public static TagKey<MobEffect> exclusive(ResourceLocation id) {
        TagKey<MobEffect> tag = TagKey.m_203882_(MOB_EFFECTS, id);
        if (!GROUPS.contains(tag)) GROUPS.add(tag);
        return tag;
    }

    public static boolean isIn(MobEffect effect, TagKey<MobEffect> group) {
        return effect != null && ForgeRegistries.MOB_EFFECTS.getHolder(effect).map(h -> h.m_203656_(group)).orElse(false);
    }

    /** Removes all but the newest effect of each group from the entity. */
    public static synchronized void enforce(LivingEntity entity) {
        for (TagKey<MobEffect> group : GROUPS) {
            List<MobEffect> active = new ArrayList<>();
            for (MobEffectInstance i : entity.m_21220_()) if (isIn(i.m_19544_(), group)) active.add(i.m_19544_());
            Map<TagKey<MobEffect>, MobEffect> kept = KEPT.computeIfAbsent(entity, e -> new java.util.HashMap<>());
            if (active.size() <= 1) { if (active.isEmpty()) kept.remove(group); else kept.put(group, active.get(0)); continue; }
            MobEffect old = kept.get(group);
            MobEffect keep = active.stream().filter(e -> e != old).reduce((a, b) -> b).orElse(active.get(0));
            for (MobEffect e : active) if (e != keep) entity.m_21195_(e);
            kept.put(group, keep);
        }
    }
}
