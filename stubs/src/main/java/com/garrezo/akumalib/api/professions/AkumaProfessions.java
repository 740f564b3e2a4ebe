// Replacement for akumalib's AkumaProfessions, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import com.garrezo.akumalib.AkumaLib;
import com.garrezo.akumalib.api.titles.AkumaTitles;
import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.akumalib.config.ProfessionSettings;
import com.garrezo.akumalib.util.GatedUnlocks;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;

/** Per-player trades, kept in the player's persistent data (saved with the player) and synced to the client. */
public class AkumaProfessions {
    public static final String KEY = "akumalib:professions";
    private static final Map<Player, ProfessionData> SERVER = new WeakHashMap<>();
    /** The client's copies, by player, filled by the sync packet. */
    private static final Map<UUID, ProfessionData> CLIENT = new HashMap<>();

    private AkumaProfessions() {}

    static boolean remote(Player player) { return player.m_9236_() != null && player.m_9236_().m_5776_(); }

    /** The live data of a player: the synced copy on the client. */
    public static synchronized ProfessionData data(Player player) {
        if (remote(player)) return CLIENT.computeIfAbsent(player.m_20148_(), id -> new ProfessionData());
        return SERVER.computeIfAbsent(player, p -> {
            ProfessionData d = new ProfessionData();
            CompoundTag root = p.getPersistentData();
            if (root.m_128441_(KEY)) d.load(root.m_128469_(KEY));
            return d;
        });
    }

    /** Writes the data back into the player and re-sends it. */
    public static void changed(Player player) {
        if (remote(player)) return;
        ProfessionData d = data(player);
        d.setMode(getMode(player.m_9236_().m_7654_()));
        player.getPersistentData().m_128365_(KEY, d.save());
        if (player instanceof ServerPlayer sp) AkumaLib.sync(sp);
    }

    public static synchronized void setClientData(UUID player, ProfessionData data) { CLIENT.put(player, data); }

    public static Optional<ProfessionData> getData(Player player) { return Optional.of(data(player)); }

    public static boolean canPractice(Player player, Profession profession) {
        if (profession == null) return false;
        if (getMode(player) == ProfessionMode.SOLO) return true;
        return profession.getId().equals(data(player).getChosen());
    }

    public static int getLevel(Player player, Profession profession) {
        return Math.min(profession.getMaxLevel(), data(player).getLevel(profession.getId()));
    }

    public static long getXp(Player player, Profession profession) { return data(player).getXp(profession.getId()); }

    /** Pays XP in a trade (after boosts, the server multiplier and the ProfessionXpEvent listeners); returns what was paid. */
    public static long addXp(Player player, Profession profession, long amount) {
        if (player == null || profession == null || amount <= 0 || remote(player)) return 0;
        if (!canPractice(player, profession)) return 0;
        double boost = 0;
        for (MobEffectInstance effect : player.m_21220_())
            if (effect.m_19544_() instanceof ProfessionXpBoostEffect b && b.appliesTo(profession)) boost += b.getBonus(effect.m_19564_());
        long boosted = boost == 0 ? amount : ProfessionSettings.scale(amount, 1.0 + boost, player.m_217043_());
        long scaled = ProfessionSettings.scale(boosted, ProfessionSettings.multiplier(profession), player.m_217043_());
        ProfessionXpEvent event = new ProfessionXpEvent(player, profession, scaled);
        MinecraftForge.EVENT_BUS.post(event);
        long pay = event.getAmount();
        if (pay <= 0) return 0;
        ProfessionData d = data(player);
        ResourceLocation id = profession.getId();
        long total = d.getXp(id) > Long.MAX_VALUE - pay ? Long.MAX_VALUE : d.getXp(id) + pay;
        int before = d.getLevel(id);
        int level = Math.max(before, ProfessionCurves.get(profession).levelFor(total, profession.getMaxLevel()));
        d.set(id, level, total);
        changed(player);
        if (level != before) levelChanged(player);
        return pay;
    }

    private static void levelChanged(Player player) {
        AkumaTitles.levelChanged(player);
        GatedUnlocks.recheckAll(player);
        if (player instanceof ServerPlayer sp) ProfessionLevelTrigger.INSTANCE.trigger(sp);
    }

    public static void setLevel(Player player, Profession profession, int level) {
        if (remote(player)) return;
        int l = Math.max(1, Math.min(profession.getMaxLevel(), level));
        data(player).set(profession.getId(), l, ProfessionCurves.get(profession).totalXpToReach(l));
        changed(player);
        levelChanged(player);
    }

    public static ProfessionProgress getProgress(Player player, Profession profession) {
        ProfessionData d = data(player);
        ProfessionCurve curve = ProfessionCurves.get(profession);
        int max = profession.getMaxLevel();
        int level = getLevel(player, profession);
        long total = d.getXp(profession.getId());
        long into = Math.max(0, total - curve.totalXpToReach(level));
        long next = level >= max ? 0 : curve.xpForNextLevel(level);
        return new ProfessionProgress(level, total, into, next, max);
    }

    public static ProfessionMode getMode(Player player) {
        if (remote(player)) return data(player).getMode();
        return getMode(player.m_9236_().m_7654_());
    }

    public static ProfessionMode getMode(MinecraftServer server) {
        try { return AkumaServerConfig.MODE.get(); } catch (RuntimeException notLoaded) { return ProfessionMode.SOLO; }
    }

    /** Makes this the player's one trade; switching wipes the old trade (and the new one starts from nothing). */
    public static boolean choose(Player player, Profession profession) {
        if (remote(player) || profession == null) return false;
        ProfessionData d = data(player);
        ResourceLocation old = d.getChosen();
        if (profession.getId().equals(old)) return true;
        if (old != null) { d.wipe(old); d.getTalents(old).clear(); }
        d.wipe(profession.getId());
        d.getTalents(profession.getId()).clear();
        d.setChosen(profession.getId());
        changed(player);
        levelChanged(player);
        return true;
    }

    public static Optional<Profession> getChosen(Player player) {
        ResourceLocation id = data(player).getChosen();
        return id == null ? Optional.empty() : Optional.ofNullable(AkumaProfessionRegistry.get(id));
    }
}
