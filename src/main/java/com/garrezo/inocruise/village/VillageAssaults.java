package com.garrezo.inocruise.village;

import com.garrezo.inocruise.mixins.SinglePoolElementInvoker;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncEntityStatsPacket;

/**
 * Assaults on occupied villages. A group declares once the village's own
 * garrison is down, holds out against the reinforcements that land, and
 * seizes the village when none of them is left; when time runs out first,
 * the assault is lost.
 *
 * The structure's own garrison is read from the spawners it placed, and put
 * down when a player comes near the village.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageAssaults extends SavedData {

    /** Bounty added to each member present when an assault on marines is lost. */
    public static final long LOST_BOUNTY = 5_000L;
    /** Days a side waits, after a loss, before it may try again. */
    public static final int BARRED = 3;
    /** How far from the square counts as being in the village. */
    public static final int THERE = 96;
    public static final ResourceLocation SPAWNER = new ResourceLocation("mineminenomi", "custom_spawner");

    private static final int EVERY = 20;
    private static final int LOOK_EVERY = 100;
    /** How close a player must be to the mast before the garrison is manned. */
    private static final int NEAR = 160;

    private static final String NAME = "inocruise_village_assaults";

    /** A spawner post in the settlement's own defense, with the data it was placed with. */
    public record Post(BlockPos pos, CompoundTag spawner) {}

    public record Assault(String group, UUID taker, long began, int left) {}

    /** Why a declaration was refused. */
    public enum Refusal {
        NONE, NO_HALL, DEAD, HELD, NOBODYS, NO_GROUP, OWN_SIDE, NOT_CAPTAIN, RAGING, PEACEFUL, TOO_SOON, GARRISON
    }

    /** The original garrison, keyed by village. Read once from the spawners placed. */
    private final Map<Long, List<Post>> garrisons = new HashMap<>();
    /** Villages whose garrison is known to be down. */
    private final Set<Long> emptied = new HashSet<>();
    private final Map<Long, Assault> assaults = new LinkedHashMap<>();
    private final Map<Long, Map<String, Long>> barred = new HashMap<>();
    private final Map<Long, ServerBossEvent> bars = new HashMap<>();

    /**
     * Always stored with the overworld's data, whatever level is passed in. Creates the data when
     * none exists yet; peek below never creates it.
     */
    public static VillageAssaults of(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(VillageAssaults::load, VillageAssaults::new, NAME);
    }

    @Nullable
    public static VillageAssaults peek(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164858_(VillageAssaults::load, NAME);
    }

    /**
     * The spawner block, but only if the spawner mod is present. Without it
     * the block is a registered air, which would make every air block in a
     * structure a guard post, so that case is treated as no mod at all.
     */
    @Nullable
    private static Block spawner() {
        Block spawner = ForgeRegistries.BLOCKS.getValue(VillageAssaults.SPAWNER);
        // Null when the spawner mod's block is absent or resolves to air. Callers then skip all
        // post handling.
        return spawner == null || spawner == Blocks.f_50016_ ? null : spawner;
    }

    /**
     * The entities a side fights with, as opposed to its traders.
     * A trader is not a guard.
     */
    public static boolean fighter(String entity, VillageHalls.Presence presence) {
        String theirs = presence.fighters();
        // The underscore keeps an id from matching just because it begins with the same letters.
        // With fighters "marine", "marine_captain" is a fighter, "marine_trader" is not, and
        // "marines" is not. A side with no fighters never matches.
        return theirs != null && entity.startsWith(theirs + "_") && !entity.endsWith("_trader");
    }

    /**
     * Reads the settlement's own defense off its structure, once: every
     * spawner of a fighter is a post. Null while the mast is not loaded,
     * the structure is not found, or the spawner mod is absent.
     */
    @Nullable
    public List<Post> garrison(ServerLevel level, VillageHalls.Hall hall) {
        List<Post> known = garrisons.get(hall.village());
        // Once read, a garrison is never re-read, even if it came out empty. A null result is not
        // cached, so it is tried again on the next call.
        if (known != null) return known;
        Block spawner = spawner();
        if (spawner == null || !level.m_46749_(hall.mast())) return null;
        StructureStart start = KnownVillages.startAt(level, hall.mast());
        // The start found must be a real structure start that belongs to this village's id. A
        // neighbouring structure's start is refused.
        if (!start.m_73603_() || start.m_163625_().m_45588_() != hall.village()) return null;

        List<Post> posts = new ArrayList<>();
        for (StructurePiece piece : start.m_73602_()) {
            /*
             * Our own buildings give their blocks directly; other pieces
             * are read from their pool template.
             */
            List<StructureTemplate.StructureBlockInfo> blocks = List.of();
            VillagePiece own = piece instanceof VillageBuildingPiece building
                    ? VillagePiece.of(building.templateId()) : null;
            // These three building kinds carry their own file blocks. Asking their pool template
            // would not give them.
            if (own == VillagePiece.MARINE_POST || own == VillagePiece.PIRATE_DEN || own == VillagePiece.REV_CAMP) {
                blocks = ((VillageBuildingPiece) piece).fileBlocks();
            } else if (piece instanceof PoolElementStructurePiece joined
                    && joined.m_209918_() instanceof SinglePoolElement single) {
                StructureTemplate template = ((SinglePoolElementInvoker) single)
                        .inocruise$template(level.m_215082_());
                // Only blocks of the spawner kind are asked for, placed as the piece was placed,
                // so the positions are world positions.
                blocks = template.m_74603_(joined.m_72646_(),
                        new StructurePlaceSettings().m_74379_(joined.m_6830_()), spawner);
            } else {
                continue;
            }
            for (StructureTemplate.StructureBlockInfo block : blocks) {
                // A spawner without data cannot name what it spawns, so it is no post.
                if (!block.f_74676_().m_60713_(spawner) || block.f_74677_() == null) continue;
                /* Trader spawners are not posts; only the fighters are. */
                if (!fighter(block.f_74677_().m_128461_("entityToSpawn"), hall.presence())) continue;
                posts.add(new Post(block.f_74675_().m_7949_(), fresh(block.f_74677_())));
            }
        }

        // The stored list is immutable, so callers cannot change the remembered garrison.
        garrisons.put(hall.village(), List.copyOf(posts));
        m_77762_();
        return garrisons.get(hall.village());
    }

    /** The spawner data of a post, with its record of spawned entities cleared. */
    private static CompoundTag fresh(CompoundTag spawner) {
        // Works on a copy, so the template's own data is left as it was. Spawn records carried
        // over from the template would otherwise point at entities that never existed here.
        CompoundTag tag = spawner.m_6426_();
        tag.m_128365_("spawns", new ListTag());
        return tag;
    }

    /** Looks, and remembers what it saw. */
    public boolean emptied(ServerLevel level, VillageHalls.Hall hall) {
        List<Post> posts = garrison(level, hall);
        // While the garrison cannot be read, the last remembered answer stands.
        if (posts == null) return emptied.contains(hall.village());
        boolean seen = VillageKeepers.of(level).allDown(hall.village(), posts);
        // Saved only when the set actually changed.
        if (seen ? emptied.add(hall.village()) : emptied.remove(hall.village())) m_77762_();
        return seen;
    }

    /**
     * Dismisses the keepers and puts down whatever is left of the
     * settlement's own posts.
     */
    public void sweep(ServerLevel level, VillageHalls.Hall hall) {
        VillageKeepers keepers = VillageKeepers.peek(level);
        if (keepers != null) keepers.dismiss(level, hall.village());
        List<Post> posts = garrison(level, hall);
        if (posts != null) takeOver(level, posts);
    }

    @Nullable
    public List<Post> posts(long village) {
        return garrisons.get(village);
    }

    /**
     * Puts down the settlement's spawner posts and has the keepers stand
     * in for them. Not on peaceful, and not for a dead village.
     */
    public void man(ServerLevel level, VillageHalls.Hall hall) {
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village there = known == null ? null : known.get(hall.village());
        List<Post> posts = garrison(level, hall);
        // Both guards apply before anything is removed, so a peaceful world or a dead village
        // keeps its spawner posts.
        if (posts == null || level.m_46791_() == Difficulty.PEACEFUL
                || there != null && there.dead()) return;
        takeOver(level, posts);
        VillageKeepers.of(level).keep(level, hall, posts);
    }

    /** Removes each loaded spawner post, along with the entities it spawned. */
    private static void takeOver(ServerLevel level, List<Post> posts) {
        Block spawner = spawner();
        if (spawner == null) return;
        for (Post post : posts) {
            // Posts in unloaded chunks are left standing. Later sweeps or mannings pick them up
            // once they load.
            if (!level.m_46749_(post.pos())) continue;
            if (!level.m_8055_(post.pos()).m_60713_(spawner)) continue;
            BlockEntity standing = level.m_7702_(post.pos());
            if (standing != null) {
                // 10 is the compound tag type. Each entry may hold the uuid of an entity this
                // spawner made; those entities are removed before the block goes.
                ListTag posted = standing.m_187482_().m_128437_("spawns", 10);
                for (int i = 0; i < posted.size(); i++) {
                    Entity one = posted.m_128728_(i).m_128403_("uuid")
                            ? level.m_8791_(posted.m_128728_(i).m_128342_("uuid")) : null;
                    if (one != null) one.m_146870_();
                }
            }
            // The block is removed through asGuest.
            VillageMending.asGuest(() -> level.m_7471_(post.pos(), false));
        }
    }

    /** Forgets that the garrison was down and dismisses the keepers. */
    public void settleIn(ServerLevel level, long village) {
        if (emptied.remove(village)) m_77762_();
        VillageKeepers.of(level).dismiss(level, village);
    }

    // ------------------------------------------------------------------
    // Reinforcements.
    // ------------------------------------------------------------------

    /** The fighters sent against an assault on the settlement. */
    public static List<String> reinforcements(int people, VillageHalls.Presence presence) {
        // A marine base doubles every count. The third count is raised to at least 1 before
        // doubling. Troop {3, 2, 0} at a base gives {6, 4, 2}, plus a vice admiral.
        int[] troop = VillageRaids.troop(people);
        /* A marine base gets twice the men. */
        boolean base = presence == VillageHalls.Presence.MARINE_BASE;
        int times = base ? 2 : 1;
        List<String> fighters = VillageRaids.fighters(
                presence.revolutionaries() ? "inocruise:revolutionary"
                        : presence.pirates() ? "pirate" : "marine",
                new int[] { troop[0] * times, troop[1] * times, Math.max(1, troop[2]) * times });
        /* And a marine base also sends a vice admiral. */
        if (base) fighters.add("marine_vice_admiral");
        return fighters;
    }

    // ------------------------------------------------------------------
    // The assault itself.
    // ------------------------------------------------------------------

    @Nullable
    public Assault assault(long village) {
        return assaults.get(village);
    }

    public boolean raging(long village) {
        return assaults.containsKey(village);
    }

    public boolean any() {
        return !assaults.isEmpty();
    }

    /** Days until this side may strike the settlement again; zero when free to. */
    public long waits(long village, String group, long day) {
        Long from = barred.getOrDefault(village, Map.of()).get(group);
        // Counts from the barred day. Barred until day 13 and asked on day 12, it waits 1; from
        // day 13 on, it waits 0.
        return from == null ? 0 : Math.max(0, from - day);
    }

    /**
     * The checks run in this order, and the first failing one is the refusal returned. The
     * garrison check is last because emptied() may read the structure and mark the data changed.
     */
    public Refusal mayDeclare(ServerLevel level, ServerPlayer player, long village) {
        VillageHalls halls = VillageHalls.peek(level.m_7654_().m_129783_());
        VillageHalls.Hall hall = halls == null ? null : halls.get(village);
        if (hall == null) return Refusal.NO_HALL;
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village there = known == null ? null : known.get(village);
        if (there != null && there.dead()) return Refusal.DEAD;

        VillageHolds holds = VillageHolds.peek(level);
        if (holds != null && holds.hold(village) != null) return Refusal.HELD;
        if (!hall.presence().occupied()) return Refusal.NOBODYS;

        String group = VillageHolds.groupOf(player);
        if (group == null) return Refusal.NO_GROUP;
        /* A side does not assault its own friends. */
        if (group.equals(hall.presence().friends())) return Refusal.OWN_SIDE;
        /* Only a crew's captain may declare for the crew. */
        if (group.startsWith("crew:") && !VillageHolds.captain(player)) return Refusal.NOT_CAPTAIN;
        if (assaults.containsKey(village)) return Refusal.RAGING;
        if (level.m_46791_() == Difficulty.PEACEFUL) return Refusal.PEACEFUL;
        // A day is 24 000 ticks of CruiseClock time, floored. Time 250 000 is day 10.
        if (waits(village, group, Math.floorDiv(CruiseClock.time(level), 24_000)) > 0) return Refusal.TOO_SOON;
        return emptied(level, hall) ? Refusal.NONE : Refusal.GARRISON;
    }

    /** Declares an assault, shows its bar and announces it. */
    public Refusal declare(ServerLevel level, ServerPlayer player, long village) {
        Refusal refusal = mayDeclare(level, player, village);
        if (refusal != Refusal.NONE) return refusal;
        String group = VillageHolds.groupOf(player);
        // A left of -1 means the reinforcements have not come yet. The clock still starts now.
        Assault assault = new Assault(group, player.m_20148_(), level.m_46467_(), -1);
        assaults.put(village, assault);
        m_77762_();
        show(level, village, assault, level.m_46467_());
        VillageHolds.tell(level, village, group, "assault.declared."
                + VillageHalls.of(level.m_7654_().m_129783_()).get(village).presence().side());
        return Refusal.NONE;
    }

    public void tick(ServerLevel level) {
        tick(level, level.m_46467_());
    }

    public void tick(ServerLevel level, long now) {
        // Works on a copy because rage can end an assault and remove it from the map while
        // looping.
        for (Map.Entry<Long, Assault> entry : new ArrayList<>(assaults.entrySet())) {
            rage(level, entry.getKey(), entry.getValue(), now);
        }
    }

    /** Ticks one assault, and only that one. */
    public void tick(ServerLevel level, long village, long now) {
        Assault assault = assaults.get(village);
        if (assault != null) rage(level, village, assault, now);
    }

    /** One assault, for the current tick. */
    private void rage(ServerLevel level, long village, Assault assault, long now) {
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village there = known == null ? null : known.get(village);
        VillageHalls halls = VillageHalls.peek(level.m_7654_().m_129783_());
        VillageHalls.Hall hall = halls == null ? null : halls.get(village);
        VillageHolds holds = VillageHolds.of(level);
        // Any of these ends the assault with no winner and no bar against anyone. The group's bar
        // ends, and the landed men are sent off.
        if (there == null || hall == null || there.dead() || holds.hold(village) != null
                || level.m_46791_() == Difficulty.PEACEFUL
                || assault.group().startsWith("crew:") && VillageHolds.crewNamed(assault.group()) == null) {
            end(village);
            VillageRaids.dismiss(level, village);
            return;
        }

        /* Once the place is, at last, loaded, the men come in. */
        if (assault.left() < 0 && level.m_46749_(there.square())) {
            int came = VillageRaids.arrive(level, village,
                    reinforcements(there.people(), hall.presence()),
                    there, VillageRaids.landing(level, there));
            // If no one came, left is 0 and the village is seized in this same pass.
            assault = new Assault(assault.group(), assault.taker(), assault.began(), came);
            assaults.put(village, assault);
            m_77762_();
        }

        // Checked before the time limit, so a village emptied on the last tick is still seized.
        if (assault.left() == 0) {
            /* All reinforcements are down: the village is seized. */
            end(village);
            // Sweep runs before seize, so what remains of the old posts is gone when the new
            // holder takes over.
            sweep(level, hall);
            holds.seize(level, village, assault.group(), assault.taker());
            return;
        }

        /* The time has run out: the assault is lost. */
        if (now - assault.began() >= 6000L) {
            end(village);
            VillageRaids.dismiss(level, village);
            lost(level, village, there, assault.group(), hall.presence());
            return;
        }

        for (Mob marine : VillageRaids.raiders(level, village, there)) {
            VillageRaids.march(marine, there);
            /* The last few glow, so they can be found. */
            if (assault.left() <= VillageRaids.LAST_ONES) {
                // The 60-tick glow outlasts the 20-tick gap between assault ticks, so it stays on
                // without a break.
                marine.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false));
            }
        }
        show(level, village, assault, now);
    }

    private void show(ServerLevel level, long village, Assault assault, long now) {
        ServerBossEvent bar = bars.computeIfAbsent(village, id -> new ServerBossEvent(
                Component.m_237119_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS));
        /* The bar shows how many are left, and how much time. */
        VillageHalls halls = VillageHalls.peek(level.m_7654_().m_129783_());
        VillageHalls.Hall hall = halls == null ? null : halls.get(village);
        // Without a hall or a side, the bar text uses the marine key.
        String side = hall == null || hall.presence().side() == null ? "marine" : hall.presence().side();
        bar.m_6456_(assault.left() < 0
                ? Component.m_237110_("inocruise.flag.assault.bar.coming", VillageNames.name(level, village))
                : Component.m_237110_("inocruise.flag.assault.bar." + side, VillageNames.name(level, village), assault.left()));
        // The bar runs from full to empty over the 6000 ticks. After 1500 ticks it shows 0.75, and
        // it is clamped at 0 after time is up.
        bar.m_142711_(Mth.m_14036_(1.0F - (now - assault.began()) / 6000.0F, 0F, 1F));
        VillageRaids.seenBy(bar, level, assault.group());
    }

    private void lost(ServerLevel level, long village, KnownVillages.Village there,
            String group, VillageHalls.Presence presence) {
        barred.computeIfAbsent(village, v -> new HashMap<>())
                .put(group, Math.floorDiv(CruiseClock.time(level), 24_000) + BARRED);
        settleIn(level, village);
        /* Against marines, the members present at the village are made wanted. */
        if (presence.marines()) {
            // Only players online now, in the group, and there at the moment of loss are made
            // wanted.
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                if (group.equals(VillageHolds.groupOf(player)) && there(level, player, there)) {
                    wanted(player, presence == VillageHalls.Presence.MARINE_BASE);
                }
            }
        }
        m_77762_();
        VillageHolds.tell(level, village, group, "assault.lost." + presence.side());
    }

    /** A player is in the place when he stands on the village or within reach of its square. */
    public static boolean there(ServerLevel level, ServerPlayer player, KnownVillages.Village village) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        if (player.m_9236_() != overworld) return false;
        KnownVillages.Village on = KnownVillages.at(overworld, player.m_20183_());
        double dx = player.m_20185_() - village.square().m_123341_();
        double dz = player.m_20189_() - village.square().m_123343_();
        // Read as (standing on this very village) or (within THERE of its square). 96 blocks gives
        // a squared reach of 9216.
        return on != null && on.id() == village.id() || dx * dx + dz * dz <= (double) THERE * THERE;
    }

    // ------------------------------------------------------------------
    // Events: the look, and the bounty.
    // ------------------------------------------------------------------

    /** Raises the player's bounty, doubled for a marine base; true when it was raised. */
    public static boolean wanted(ServerPlayer player, boolean base) {
        IEntityStats stats = EntityStatsCapability.get(player).orElse(null);
        if (stats == null || !EntityStatsCapability.canReceiveBounty(player)) return false;
        // When the bounty does not change, no sync is sent and false is returned.
        if (!stats.alterBounty(LOST_BOUNTY * (base ? 2 : 1), StatChangeSource.KILL_NPC)) return false;
        ModNetwork.sendTo(new SSyncEntityStatsPacket(player), player);
        return true;
    }

    private void end(long village) {
        assaults.remove(village);
        ServerBossEvent bar = bars.remove(village);
        // A removed bar is also shut here, so it does not stay on anyone's screen.
        if (bar != null) bar.m_7706_();
        m_77762_();
    }

    @Nullable
    public ServerBossEvent bar(long village) {
        return bars.get(village);
    }

    void gone(long village) {
        Assault assault = assaults.get(village);
        // Losses are not counted before the men arrive (-1) or below zero.
        if (assault == null || assault.left() <= 0) return;
        assaults.put(village, new Assault(assault.group(), assault.taker(), assault.began(), assault.left() - 1));
        m_77762_();
    }

    private void look(ServerLevel level) {
        VillageHalls halls = VillageHalls.peek(level);
        if (halls == null) return;
        /*
         * A held village has what is left of its posts put down; any other
         * occupied one is manned when a player comes near its mast.
         */
        VillageHolds holds = VillageHolds.peek(level);
        // Held villages are swept on every look. Others are checked only while occupied.
        for (VillageHalls.Hall hall : halls.all()) {
            if (!hall.presence().occupied()) continue;
            if (holds != null && holds.hold(hall.village()) != null) {
                sweep(level, hall);
                continue;
            }
            for (ServerPlayer player : level.m_6907_()) {
                double dx = player.m_20185_() - hall.mast().m_123341_();
                double dz = player.m_20189_() - hall.mast().m_123343_();
                // 160 blocks from the mast, compared squared: 25 600. Height is not counted.
                if (dx * dx + dz * dz <= (double) NEAR * NEAR) {
                    man(level, hall);
                    emptied(level, hall);
                    // One near player is enough; manning once per look per hall.
                    break;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.LevelTickEvent event) {
        // Only the overworld, and only at the end of its tick.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || level.m_46472_() != Level.f_46428_) return;
        if (level.m_46467_() % EVERY == 0) {
            // Peek, so a world with no assault data never creates it just to tick.
            VillageAssaults assaults = peek(level);
            if (assaults != null && assaults.any()) assaults.tick(level);
        }
        // Every 100 ticks, and only with players in the level. Here the data is created if
        // missing, since manning needs somewhere to keep the garrison.
        if (level.m_46467_() % LOOK_EVERY == 0 && !level.m_6907_().isEmpty()) {
            VillageHalls halls = VillageHalls.peek(level);
            if (halls != null && halls.anyOccupied()) of(level).look(level);
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag places = new ListTag();
        // Every village with a garrison, an emptied mark or a bar gets one entry. Barred is
        // written even when empty.
        Set<Long> villages = new HashSet<>(garrisons.keySet());
        villages.addAll(emptied);
        villages.addAll(barred.keySet());
        for (long village : villages) {
            CompoundTag one = new CompoundTag();
            one.m_128356_("Village", village);
            one.m_128379_("Emptied", emptied.contains(village));
            List<Post> posts = garrisons.get(village);
            if (posts != null) {
                ListTag list = new ListTag();
                for (Post post : posts) {
                    CompoundTag entry = new CompoundTag();
                    entry.m_128365_("Pos", NbtUtils.m_129224_(post.pos()));
                    entry.m_128365_("Spawner", post.spawner());
                    list.add(entry);
                }
                one.m_128365_("Posts", list);
            }
            ListTag waits = new ListTag();
            for (Map.Entry<String, Long> wait : barred.getOrDefault(village, Map.of()).entrySet()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Group", wait.getKey());
                entry.m_128356_("From", wait.getValue());
                waits.add(entry);
            }
            one.m_128365_("Barred", waits);
            places.add(one);
        }
        tag.m_128365_("Places", places);

        ListTag raging = new ListTag();
        for (Map.Entry<Long, Assault> entry : assaults.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128356_("Village", entry.getKey());
            one.m_128359_("Group", entry.getValue().group());
            one.m_128362_("Taker", entry.getValue().taker());
            one.m_128356_("Began", entry.getValue().began());
            one.m_128405_("Left", entry.getValue().left());
            raging.add(one);
        }
        tag.m_128365_("Assaults", raging);
        return tag;
    }

    public static VillageAssaults load(CompoundTag tag) {
        VillageAssaults assaults = new VillageAssaults();
        ListTag places = tag.m_128437_("Places", 10);
        for (int i = 0; i < places.size(); i++) {
            CompoundTag one = places.m_128728_(i);
            long village = one.m_128454_("Village");
            if (one.m_128471_("Emptied")) assaults.emptied.add(village);
            // 9 is the list tag type. A village saved without Posts keeps no garrison, so it is
            // read from its structure again.
            if (one.m_128425_("Posts", 9)) {
                List<Post> posts = new ArrayList<>();
                ListTag list = one.m_128437_("Posts", 10);
                for (int k = 0; k < list.size(); k++) {
                    Post post = new Post(NbtUtils.m_129239_(list.m_128728_(k).m_128469_("Pos")),
                            list.m_128728_(k).m_128469_("Spawner"));
                    posts.add(post);
                }
                assaults.garrisons.put(village, List.copyOf(posts));
            }
            ListTag waits = one.m_128437_("Barred", 10);
            for (int k = 0; k < waits.size(); k++) {
                assaults.barred.computeIfAbsent(village, v -> new HashMap<>())
                        .put(waits.m_128728_(k).m_128461_("Group"), waits.m_128728_(k).m_128454_("From"));
            }
        }
        ListTag raging = tag.m_128437_("Assaults", 10);
        for (int i = 0; i < raging.size(); i++) {
            CompoundTag one = raging.m_128728_(i);
            // An assault without a taker or with an empty group is dropped on load.
            if (one.m_128403_("Taker") && !one.m_128461_("Group").isEmpty()) {
                assaults.assaults.put(one.m_128454_("Village"), new Assault(one.m_128461_("Group"),
                        one.m_128342_("Taker"), one.m_128454_("Began"), one.m_128451_("Left")));
            }
        }
        return assaults;
    }

    /**
     * Replaces the garrison outright. The list is copied into an immutable one.
     */
    public void garrison(long village, List<Post> posts) {
        garrisons.put(village, List.copyOf(posts));
        m_77762_();
    }

    public void put(long village, Assault assault) {
        assaults.put(village, assault);
        m_77762_();
    }

    /**
     * The assault, its bar, the garrison, the emptied mark and the bars on sides are all dropped
     * for the village.
     */
    public void forget(long village) {
        end(village);
        garrisons.remove(village);
        emptied.remove(village);
        VillageKeepers keepers = garrisons.isEmpty() ? null : null;
        barred.remove(village);
        m_77762_();
    }
}
