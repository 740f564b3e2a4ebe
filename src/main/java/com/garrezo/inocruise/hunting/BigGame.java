package com.garrezo.inocruise.hunting;

import com.garrezo.akumalib.api.common.BiomeNames;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CatchLog;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.util.Pace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Big game hunting: kills of the creatures listed in
 * {@code data/<namespace>/big_game/*.json} pay hunter XP.
 *
 * {@link #hunted} decides whether a kill counts, while {@link BigGameTable}
 * decides what it is worth.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BigGame {
    private BigGame() {}

    public enum Result {
        /** Not on the list. */
        NOT_GAME,
        /** Somebody's pet, mount or capture. */
        OWNED,
        /** A young animal. */
        YOUNG,
        /** Came from a spawner. */
        SPAWNED,
        /** The killer cannot practise hunting. */
        NOT_A_HUNTER,
        /** The killer is a hunter, but below the level this beast needs. */
        TOO_HARD,
        /** Counted - XP awarded. */
        HUNTED
    }

    @SubscribeEvent
    public static void addBigGameListeners(AddReloadListenerEvent event) {
        event.addListener(BigGameTable.INSTANCE);
    }

    /**
     * The page for a beast - its spawn egg, found by the
     * {@code <namespace>:<path>_spawn_egg} naming convention.
     *
     * @return null when no such egg is registered
     */
    @Nullable
    public static Item page(ResourceLocation type) {
        // For example, minecraft:zombie gives minecraft:zombie_spawn_egg.
        ResourceLocation egg = new ResourceLocation(type.m_135827_(), type.m_135815_() + "_spawn_egg");
        Item item = ForgeRegistries.ITEMS.containsKey(egg) ? ForgeRegistries.ITEMS.getValue(egg) : null;
        // Both an unregistered id and Items.f_41852_ give null.
        return item == null || item == Items.f_41852_ ? null : item;
    }

    /**
     * The inverse of {@link #page}: the beast a spawn egg stands for, or null.
     */
    @Nullable
    public static EntityType<?> beastOf(Item page) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(page);
        if (id == null || !id.m_135815_().endsWith("_spawn_egg")) {
            return null;
        }
        // Strips the suffix, so minecraft:zombie_spawn_egg gives minecraft:zombie.
        ResourceLocation type = new ResourceLocation(
            id.m_135827_(), id.m_135815_().substring(0, id.m_135815_().length() - "_spawn_egg".length()));
        return ForgeRegistries.ENTITY_TYPES.containsKey(type) ? ForgeRegistries.ENTITY_TYPES.getValue(type) : null;
    }

    /**
     * Every listed beast's page, with the XP each is worth. Beasts that are not
     * registered or have no egg are skipped.
     */
    public static Map<Item, Long> pages() {
        Map<Item, Long> out = new LinkedHashMap<>();
        BigGameTable.INSTANCE.entries().forEach((type, entry) -> {
            // Unregistered entity types are skipped before the egg lookup.
            Item page = ForgeRegistries.ENTITY_TYPES.containsKey(type) ? page(type) : null;
            if (page != null) {
                // If two beasts map to one egg, the one visited later overwrites the earlier XP.
                out.put(page, entry.xp());
            }
        });
        return out;
    }

    /**
     * The biomes a beast naturally spawns in, sorted, as display lines.
     * Empty when it spawns in none.
     */
    public static List<Component> habitat(MinecraftServer server, EntityType<?> beast) {
        // The TreeSet both sorts the biome ids and drops duplicates.
        Set<ResourceLocation> found = new TreeSet<>();
        // A biome counts only if it lists a spawn of this exact entity type.
        server.m_206579_().m_175515_(Registries.f_256952_).m_6579_().forEach(biome -> {
            if (biome.getValue().m_47518_()
                .m_151798_(beast.m_20674_())
                .m_146338_()
                .stream()
                .anyMatch(spawn -> spawn.f_48404_ == beast)) {
                found.add(biome.getKey().m_135782_());
            }
        });
        // Returns no heading line when there are no biomes.
        if (found.isEmpty()) {
            return List.of();
        }
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_("akumalib.habitat.wild").m_130940_(ChatFormatting.GOLD));
        lines.addAll(BiomeNames.lines(found));
        return lines;
    }

    /**
     * Runs last, so a death another listener cancelled pays nothing. Only kills credited to a
     * server player are counted.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beastKilled(LivingDeathEvent event) {
        if (!event.isCanceled() && event.getSource().m_7639_() instanceof ServerPlayer hunter) {
            hunted(hunter, event.getEntity());
        }
    }

    /** Whether {@code hunter}'s kill counts as big game, paying hunter XP when it does. */
    public static Result hunted(ServerPlayer hunter, LivingEntity beast) {
        ResourceLocation type = EntityType.m_20613_(beast.m_6095_());
        BigGameTable.Entry entry = BigGameTable.INSTANCE.get(type);
        if (entry == null) {
            return Result.NOT_GAME;
        }

        // Owned, young and spawner-made beasts pay nothing.
        if (beast instanceof OwnableEntity owned && owned.m_21805_() != null) {
            return Result.OWNED;
        }
        if (beast.m_6162_()) {
            return Result.YOUNG;
        }
        if (beast instanceof Mob mob && mob.getSpawnType() == MobSpawnType.SPAWNER) {
            return Result.SPAWNED;
        }

        // Only players who can practise hunting are paid.
        if (!AkumaProfessions.canPractice(hunter, CruiseProfessions.HUNTER.get())) {
            return Result.NOT_A_HUNTER;
        }
        if (CruisePerks.level(hunter, CruiseProfessions.HUNTER) < entry.minLevel()) {
            hunter.m_5661_(Component.m_237110_(
                    "inocruise.hunting.big_game_level", beast.m_6095_().m_20676_(), CruiseProfessions.HUNTER.get().getDisplayName(), entry.minLevel())
                .m_130940_(ChatFormatting.GRAY), true); // action bar
            return Result.TOO_HARD;
        }

        // Only reached once every gate has passed, so refused kills never reach the bestiary.
        Bestiary.recordBeast(hunter, beast.m_6095_());

        // The first kill of a kind pays a bonus on top.
        long xp = Math.round(Pace.HUNTER.paid(entry.xp()) * HunterTalents.bigGameXp(hunter));
        if (CatchLog.record(hunter, type)) {
            xp += entry.firstKillXp();
        }
        AkumaProfessions.addXp(hunter, CruiseProfessions.HUNTER.get(), xp);
        return Result.HUNTED;
    }
}
