// Replacement for akumalib's CivilianFaction, written from this mod's calls.
package com.garrezo.akumalib.api.factions;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/** The Civilian faction (mineminenomi's ModFactions.CIVILIAN): its book icon, and its conduct: strike three of the law and you are a pirate. */
public class CivilianFaction {
    public static final ResourceLocation ICON = new ResourceLocation("akumalib", "textures/gui/icons/civilian.png");
    /** How many distinct Marines or World Government members a civilian may strike before he turns pirate. */
    public static final int LAW_STRUCK = 3;
    private static final String STRUCK = "akumalib:law_struck";

    private CivilianFaction() {}

    /** A civilian player striking a member of the law is remembered; the third distinct one turns him pirate. */
    public static void struck(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player) || player.m_9236_().m_5776_()) return;
        LivingEntity target = event.getEntity();
        IEntityStats attacker = EntityStatsCapability.get(player).orElse(null);
        IEntityStats victim = EntityStatsCapability.get(target).orElse(null);
        if (attacker == null || victim == null || !attacker.isCivilian()) return;
        Faction faction = victim.getFaction().orElse(null);
        if (faction == null || (faction != ModFactions.MARINE.get() && faction != ModFactions.WORLD_GOVERNMENT.get())) return;
        CompoundTag data = player.getPersistentData();
        ListTag list = data.m_128437_(STRUCK, 8);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < list.size(); i++) seen.add(list.m_128778_(i));
        if (seen.add(target.m_20148_().toString())) list.add(StringTag.m_129297_(target.m_20148_().toString()));
        if (seen.size() >= LAW_STRUCK) {
            attacker.setFaction(ModFactions.PIRATE.get());
            data.m_128473_(STRUCK);
        } else {
            data.m_128365_(STRUCK, list);
        }
    }
}
