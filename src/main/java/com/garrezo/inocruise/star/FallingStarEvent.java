package com.garrezo.inocruise.star;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.Whereabouts;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.akumalib.worldgen.SteadyBiomes;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.StarPackets;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageRumours;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.PacketDistributor;

import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

/**
 * A star falls at night somewhere near a player, and every player is told
 * which way and how far. It stays for a configured number of hours and is
 * then taken away again.
 */
public final class FallingStarEvent extends WorldEventType {
    public static final ResourceLocation ID =
            new ResourceLocation("inocruise", "falling_star");
    public static final FallingStarEvent INSTANCE = new FallingStarEvent();

    /** As near to the player as it may come. */
    public static final int NEAREST = 150;

    /** As far from the player as it may come. */
    public static final int FARTHEST = 500;

    /** No player may stand this close to where it lands. */
    public static final int CLEAR_OF_PLAYERS = 64;

    /** No star falls this close to a known village. */
    public static final int CLEAR_OF_VILLAGES = 160;

    /** Players within this distance are sent the falling streak. */
    public static final int SIGHT = 700;

    /** We look for a free place this many times before waiting for a later ask. */
    private static final int ATTEMPTS = 24;

    /** How far around the aimed spot we look for open ground. */
    private static final int OPEN_SKY = 8;

    /** How far away players see the smoke. */
    private static final int SMOKE_SEEN = 384;

    /** The seed the meteorite is built from. */
    private static final String SEED = "Seed";

    /** Whether the star has come down yet. */
    private static final String PLACED = "Placed";

    /** Where the core was placed. */
    private static final String MIDDLE = "Middle";

    /** What was put, and what it replaced. */
    private static final String BLOCKS = "Blocks";

    private FallingStarEvent() {
        super(ID);
    }

    @Override
    public boolean isEnabled() {
        return CruiseConfig.FALLING_STAR.get();
    }

    @Override
    public long nextStartDelay(RandomSource random) {
        return EventClock.days(random,
                CruiseConfig.FALLING_STAR_LEAST_DAYS.get(),
                CruiseConfig.FALLING_STAR_MOST_DAYS.get());
    }

    @Override
    public long duration(RandomSource random) {
        return EventClock.hours(CruiseConfig.FALLING_STAR_STAY_HOURS.get());
    }

    /** True between dusk and dawn. */
    public static boolean isNight(long dayTime) {
        // floorMod keeps negative day times in 0 to 23999, so -1000 becomes 23000, which counts as
        // night.
        long time = Math.floorMod(dayTime, 24_000L);
        return time >= 13_000L && time < 23_000L;
    }

    @Override
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data) {
        // Stars only fall at night.
        if (!isNight(level.m_46468_())) return Optional.empty();
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0d;
            // Distance is uniform between 150 and 500 blocks, with the angle uniform around the
            // player.
            double distance = NEAREST + random.m_188500_() * (FARTHEST - NEAREST);
            int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * distance);
            // Uses the live heightmap where the chunk is loaded, and otherwise the generator's
            // estimate, so the search works on chunks that are not loaded.
            int y = surface(level, x, z);
            if (!fits(level, x, y, z)) continue;
            // The seed is written only when a place is found, and start refuses an event without
            // one.
            data.m_128356_(SEED, random.m_188505_());
            return Optional.of(new BlockPos(x, y, z));
        }
        return Optional.empty();
    }

    private static int surface(ServerLevel level, int x, int z) {
        if (level.m_7232_(x >> 4, z >> 4)) {
            return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        }
        return level.m_7726_().m_8481_().m_214096_(x, z,
                Heightmap.Types.WORLD_SURFACE_WG, level, level.m_7726_().m_214994_());
    }

    public static boolean fits(ServerLevel level, int x, int y, int z) {
        BlockPos at = new BlockPos(x, y, z);
        // Spots at or below sea level, or outside the world border, are refused.
        if (y <= level.m_5736_() || !level.m_6857_().m_61937_(at)) return false;
        if (!land(SteadyBiomes.at(level, at))) return false;
        for (ServerPlayer player : level.m_6907_()) {
            double dx = player.m_20185_() - x;
            double dz = player.m_20189_() - z;
            // Squared distances are compared, so 64 blocks means 4096.
            if (dx * dx + dz * dz < CLEAR_OF_PLAYERS * CLEAR_OF_PLAYERS) return false;
        }
        // Not near a known village.
        if (!KnownVillages.of(level).near(at, CLEAR_OF_VILLAGES).isEmpty()) return false;
        // Nor inside a protected area.
        return !ProtectedAreasData.get(level).isInsideRestrictedArea(x, y, z);
    }

    public static boolean land(Holder<Biome> biome) {
        return !biome.m_203656_(BiomeTags.f_207603_)
                && !biome.m_203656_(BiomeTags.f_207602_)
                && !biome.m_203656_(BiomeTags.f_207605_);
    }

    /** Stores the meteorite seed in the event data. */
    public static CompoundTag write(CompoundTag data, long seed) {
        data.m_128356_(SEED, seed);
        return data;
    }

    @Override
    public boolean start(ServerLevel level, WorldEvent event) {
        // Without a seed no meteorite can be built.
        if (!event.data().m_128441_(SEED)) return false;
        // Rumours and the announcement go out before placing, because tryToPlace may return
        // without placing until the area is loaded.
        VillageRumours.from(level, event, INSTANCE.rumourRange());
        announce(level, event);
        tryToPlace(level, event);
        return true;
    }

    private static void announce(ServerLevel level, WorldEvent event) {
        BlockPos at = event.pos();
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Players in other dimensions only hear that a star fell.
            if (player.m_9236_() != level) {
                player.m_5661_(
                        Component.m_237115_("inocruise.star.fallen.elsewhere")
                                .m_130940_(ChatFormatting.YELLOW), false);
                continue;
            }
            player.m_5661_(told(player.m_20185_(), player.m_20189_(), at)
                    .m_130940_(ChatFormatting.YELLOW), false);
            // Only players close enough to see it get the falling streak.
            double dx = at.m_123341_() + 0.5d - player.m_20185_();
            double dz = at.m_123343_() + 0.5d - player.m_20189_();
            // Squared distances are compared here too, so 700 blocks means 490000.
            if (dx * dx + dz * dz <= SIGHT * SIGHT) {
                CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new StarPackets.Fall(at.m_123341_() + 0.5d, at.m_123343_() + 0.5d));
            }
        }
    }

    /**
     * Which way and roughly how far the star lies from the given spot.
     */
    public static MutableComponent told(double x, double z, BlockPos star) {
        double dx = star.m_123341_() + 0.5d - x;
        double dz = star.m_123343_() + 0.5d - z;
        return Component.m_237110_("inocruise.star.fallen",
                Whereabouts.wind(Whereabouts.way(dx, dz)),
                Whereabouts.about(Math.sqrt(dx * dx + dz * dz)));
    }

    @Override
    public void tick(ServerLevel level, WorldEvent event) {
        // Placing is retried on every tick until the area is loaded and the meteorite is down.
        if (!isPlaced(event)) {
            tryToPlace(level, event);
            return;
        }
        smoke(level, middle(event));
    }

    public static boolean isPlaced(WorldEvent event) {
        return event.data().m_128471_(PLACED);
    }

    public static BlockPos middle(WorldEvent event) {
        return NbtUtils.m_129239_(event.data().m_128469_(MIDDLE));
    }

    /**
     * Sets the meteorite down once the area around the aimed spot is loaded,
     * and stops the event when it cannot be set down.
     */
    private static void tryToPlace(ServerLevel level, WorldEvent event) {
        BlockPos at = event.pos();
        // The whole open-ground search area and a margin around it.
        int reach = OPEN_SKY + 6;
        // Returns without stopping the event while the chunks are not all loaded, so a later tick
        // tries again.
        if (!level.m_151572_(at.m_123341_() - reach, at.m_123343_() - reach, at.m_123341_() + reach, at.m_123343_() + reach)) return;
        BlockPos ground = openGround(level, at);
        if (ground == null) {
            // No open ground nearby.
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
            return;
        }
        // Not on top of a village.
        if (KnownVillages.startAt(level, ground).m_73603_()) {
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
            return;
        }
        // The core sits one block above the top ground block.
        int y = ground.m_123342_() + 1;
        if (!place(level, event, new BlockPos(ground.m_123341_(), y, ground.m_123343_()))) {
            // Nothing could be placed.
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
        }
    }

    /**
     * The nearest solid, dry ground with no leaves overhead within
     * {@link #OPEN_SKY} blocks of the aimed spot, first asking for a clear area
     * around it and then only for its own column.
     */
    @Nullable
    public static BlockPos openGround(ServerLevel level, BlockPos at) {
        // With RADIUS at 2.6 there are two passes. The first asks for a clear radius of 3, a 7 by
        // 7 area. The second asks for 0, the column alone. The next step of -3 ends the loop.
        for (int diameter = (int) Math.ceil(Meteorite.RADIUS); diameter >= 0; diameter -= (int) Math.ceil(Meteorite.RADIUS)) {
            // Rings grow outwards from ring 0, the aimed spot alone, so the first hit is the
            // nearest one by the larger of the two axis distances.
            for (int ring = 0; ring <= OPEN_SKY; ring++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        // Only the ring's edge; the inside was checked already.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                        int x = at.m_123341_() + dx;
                        int z = at.m_123343_() + dz;
                        // One below the heightmap value, which is the highest block that blocks
                        // motion, not counting leaves.
                        BlockPos top = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
                        // Both the ground block and the block above it must hold no fluid.
                        if (!level.m_6425_(top).m_76178_() || !level.m_6425_(top.m_7494_()).m_76178_()) continue;
                        // The top face must be sturdy enough to hold the meteorite.
                        if (!level.m_8055_(top).m_60783_(level, top, Direction.UP)) continue;
                        if (!openSky(level, x, z, diameter)) continue;
                        return top;
                    }
                }
            }
        }
        return null;
    }

    /** True when no leaves hang over any column within the radius. */
    private static boolean openSky(ServerLevel level, int x, int z, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The first heightmap counts leaves and the second does not, so any difference
                // means leaves top that column.
                if (level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x + dx, z + dz)
                        != level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + dx, z + dz)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Lands it now.
     *
     * <p>What the blocks replaced is recorded, since removing it needs to know
     * what stood there.
     */
    public static boolean place(ServerLevel level, WorldEvent event, BlockPos middle) {
        List<Meteorite.Placed> placed = Meteorite.place(level, middle, event.data().m_128454_(SEED));
        // Nothing could be placed.
        if (placed.isEmpty()) return false;
        // PLACED is what makes tick switch from placing to smoke and lets end take the blocks
        // away. BLOCKS and MIDDLE must therefore be written along with it.
        event.data().m_128365_(BLOCKS, Meteorite.write(placed));
        event.data().m_128365_(MIDDLE, NbtUtils.m_129224_(middle));
        event.data().m_128379_(PLACED, true);
        return true;
    }

    /**
     * The blocks the meteorite put, read back from the event.
     */
    public static List<Meteorite.Placed> blocks(ServerLevel level, WorldEvent event) {
        // Type 10 asks for a list of compound tags, the form Meteorite.write produces.
        return Meteorite.read(level, event.data().m_128437_(BLOCKS, 10));
    }

    /**
     * Smoke rising over the meteorite, sent to players close enough to see it.
     */
    private static void smoke(ServerLevel level, BlockPos middle) {
        // Only while its chunk is loaded.
        if (!level.m_46805_(middle)) return;
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_20183_().m_123314_(middle, SMOKE_SEEN)) continue;
            // One puff low over the crater and one high above it.
            for (int up : new int[]{3, 14}) {
                // With a count of 0 the three offsets are taken as a direction, so each puff
                // drifts straight up at speed 0.07. Passing the player sends it to that player
                // alone.
                level.m_8624_(player, ParticleTypes.f_123778_, true,
                        middle.m_123341_() + 0.5d, middle.m_123342_() + up, middle.m_123343_() + 0.5d,
                        0, 0.0d, 1.0d, 0.0d, 0.07d);
            }
        }
    }

    @Override
    public void end(ServerLevel level, WorldEvent event) {
        // Nothing was placed, so there is nothing to take away.
        if (!isPlaced(event)) return;
        List<Meteorite.Placed> placed = blocks(level, event);
        // Taken away now if all its chunks are loaded; otherwise kept until they are.
        if (FallenStars.loaded(level, placed)) {
            Meteorite.remove(level, placed);
        } else {
            FallenStars.of(level.m_7654_()).keep(placed);
        }
    }

    @Override
    @Nullable
    public Component startMessage(WorldEvent event) {
        // No shared message, because announce tells each player the direction and distance from
        // where they stand.
        return null;
    }

    @Override
    @Nullable
    public Component warningMessage(WorldEvent event) {
        return Component.m_237115_("inocruise.star.ending");
    }

    @Override
    @Nullable
    public Component endMessage(WorldEvent event) {
        return Component.m_237115_("inocruise.star.ended");
    }

    @Override
    @Nullable
    public Component rumour(WorldEvent event) {
        Whereabouts.From from = Whereabouts.rumourOf(event);
        if (from != null) {
            return Component.m_237110_("inocruise.star.rumour", from.far(), from.wind(), from.place());
        }
        return Component.m_237115_("inocruise.star.rumour.wild");
    }
}
