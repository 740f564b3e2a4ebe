package com.garrezo.inocruise.migration;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.entities.creatures.CreatureCaptureEvent;
import com.garrezo.akumalib.api.entities.creatures.CreatureSpawns;
import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.Whereabouts;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.akumalib.worldgen.SteadyBiomes;
import com.garrezo.inocruise.hunting.HunterTalents;
import com.garrezo.inocruise.star.FallingStarEvent;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageRumours;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

/**
 * A world event in which a party of a {@linkplain Migration migrating} species settles on land away from players and
 * villages. It ends early once all its creatures are {@linkplain Migration#caughtOut caught out}.
 */
public final class MigrationEvent extends WorldEventType
{

    /**
     * taken counts a creature only for an event whose type equals this id.
     */
    public static final ResourceLocation ID = new ResourceLocation("inocruise", "creature_migration");

    public static final MigrationEvent INSTANCE = new MigrationEvent();

    /**
     * The nearest a place may be to the player it is sought around.
     */
    public static final int NEAREST = 150;

    /**
     * The farthest a place may be from the player it is sought around.
     */
    public static final int FARTHEST = 450;

    /**
     * How far from every player a place must be.
     */
    public static final int CLEAR_OF_PLAYERS = 64;

    /**
     * How far from known villages a place must be.
     */
    public static final int CLEAR_OF_VILLAGES = 100;

    /**
     * The radius within which players are {@linkplain #told told} when a migration starts and ends.
     */
    public static final int TOLD = 1000;

    /**
     * The distance within which a player has {@linkplain #reached reached} the party.
     */
    public static final int REACHED_WITHIN = 28;

    /**
     * No creature settles within this distance of a player.
     */
    public static final int CLEAR = 12;

    /**
     * Ticks the event's position must stay loaded before creatures settle.
     */
    public static final int SETTLE = 60;

    /**
     * The most creatures settled in one tick.
     */
    private static final int AT_A_TIME = 2;

    /**
     * How many spots one fill may try.
     */
    private static final int SPOTS = 16;

    /**
     * How many random places may be tried when looking for a place.
     */
    private static final int ATTEMPTS = 48;

    /**
     * How many places passing the biome and clearance checks get their surface checked before giving up.
     */
    private static final int HEIGHTS = 4;

    /**
     * The key of the list of players already told they reached the party.
     */
    private static final String REACHED = "Reached";

    /**
     * The game time since which each event's position has been loaded, by event id.
     */
    private static final Map<Integer, Long> LOADED_SINCE = new HashMap<>();

    private MigrationEvent()
    {
        super(MigrationEvent.ID);
    }

    @Override
    public boolean isEnabled()
    {
        return CruiseConfig.MIGRATION.get();
    }

    @Override
    public long nextStartDelay(RandomSource random)
    {
        return EventClock.days(random, CruiseConfig.MIGRATION_LEAST_DAYS.get(), CruiseConfig.MIGRATION_MOST_DAYS.get());
    }

    @Override
    public long duration(RandomSource random)
    {
        return EventClock.hours(CruiseConfig.MIGRATION_STAY_HOURS.get());
    }

    @Override
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data)
    {
        // looked counts places that passed the cheap checks. The search stops after ATTEMPTS tries
        // or HEIGHTS surface lookups, whichever comes first.
        int looked = 0;
        for (int attempt = 0; attempt < MigrationEvent.ATTEMPTS && looked < MigrationEvent.HEIGHTS; attempt++)
        {
            // The angle is uniform and the distance uniform from 150 to 450, so candidates thin
            // out farther away. A draw of 0.5 gives 150 + 0.5 × 300 = 300 blocks.
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double ways = MigrationEvent.NEAREST + random.m_188500_() * (MigrationEvent.FARTHEST - MigrationEvent.NEAREST);
            int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * ways);
            int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * ways);
            // The biome is sampled at a fixed height before the surface is known.
            Holder<Biome> land = SteadyBiomes.at(level, new BlockPos(x, level.m_5736_() + 8, z));
            // Cheap checks run first. Only places passing them count toward HEIGHTS.
            if (!FallingStarEvent.land(land) || Migration.living(land).isEmpty() || !MigrationEvent.clear(level, x, z))
            {
                continue;
            }
            looked++;
            // Unloaded columns are asked of the generator, which the HEIGHTS cap keeps to a few
            // calls.
            int floor = MigrationEvent.surface(level, x, z);
            // The same height the biome was first sampled from. A surface at or below it is
            // skipped.
            if (floor <= level.m_5736_())
            {
                continue;
            }
            BlockPos aim = new BlockPos(x, floor, z);
            // The biome is read again at the actual surface, since it can differ from the first
            // sample. The species comes from this second list.
            List<EntityType<?>> species = Migration.living(SteadyBiomes.at(level, aim));
            if (species.isEmpty())
            {
                continue;
            }
            // Data is written only when a place is returned, with the species drawn uniformly from
            // the list.
            Migration.write(data, species.get(random.m_188503_(species.size())), CruiseConfig.MIGRATION_CREATURES.get());
            return Optional.of(aim);
        }
        return Optional.empty();
    }

    /**
     * If a party may settle at {@code (x, z)}: inside the world border, away from players and known villages, and
     * outside protected areas.
     *
     * @param level the level
     * @param x the x
     * @param z the z
     * @return such
     */
    public static boolean clear(ServerLevel level, int x, int z)
    {
        // This height matches findPlace's first biome sample; the border, village and
        // protected-area checks all use this point.
        BlockPos aim = new BlockPos(x, level.m_5736_() + 8, z);
        if (!level.m_6857_().m_61937_(aim))
        {
            return false;
        }
        for (ServerPlayer player : level.m_6907_())
        {
            double px = player.m_20185_() - x;
            double pz = player.m_20189_() - z;
            // Squared horizontal distances are compared, 64² = 4096, so height is ignored and no
            // root is taken. Every player in the level is checked, not only the one searched
            // around.
            if (px * px + pz * pz < MigrationEvent.CLEAR_OF_PLAYERS * MigrationEvent.CLEAR_OF_PLAYERS)
            {
                return false;
            }
        }
        return KnownVillages.of(level).near(aim, MigrationEvent.CLEAR_OF_VILLAGES).isEmpty()
                && !ProtectedAreasData.get(level).isInsideRestrictedArea(x, aim.m_123342_(), z);
    }

    /**
     * The surface height at {@code (x, z)}, from the loaded chunk or, where it is not loaded, from the generator.
     *
     * @param level the level
     * @param x the x
     * @param z the z
     * @return such
     */
    private static int surface(ServerLevel level, int x, int z)
    {
        // Shifting by 4 gives chunk coordinates; x = -1 falls in chunk -1.
        if (level.m_7232_(x >> 4, z >> 4))
        {
            return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        }
        // The generator's surface estimate uses a different heightmap, so the same column can give
        // another height once loaded.
        return level.m_7726_().m_8481_().m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, level.m_7726_().m_214994_());
    }

    @Override
    public boolean start(ServerLevel level, WorldEvent event)
    {
        // Data naming no registered species, or with nothing left, returns false before any rumour
        // or message goes out.
        if (!Migration.isOne(event.data()))
        {
            return false;
        }
        VillageRumours.from(level, event, MigrationEvent.INSTANCE.rumourRange());
        for (ServerPlayer player : level.m_6907_())
        {
            if (Whereabouts.within(player, event.pos(), MigrationEvent.TOLD))
            {
                player.m_5661_(MigrationEvent.told(player.m_20185_(), player.m_20189_(), event).m_130940_(ChatFormatting.GREEN), false);
            }
        }
        return true;
    }

    /**
     * The message telling a player a party passes: the creature, the direction and the rough distance.
     *
     * @param x the x of the player
     * @param z the z of the player
     * @param event the party
     * @return such
     */
    public static MutableComponent told(double x, double z, WorldEvent event)
    {
        // The 0.5 measures to the middle of the block.
        double dx = event.pos().m_123341_() + 0.5D - x;
        double dz = event.pos().m_123343_() + 0.5D - z;
        return Component.m_237110_("inocruise.migration.passing", MigrationEvent.name(event),
                Whereabouts.wind(Whereabouts.way(dx, dz)), Whereabouts.about(Math.sqrt(dx * dx + dz * dz)));
    }

    /**
     * The name of the creature a party is made of.
     *
     * @param event the party
     * @return such, empty where there is no creature
     */
    private static Component name(WorldEvent event)
    {
        EntityType<?> creature = Migration.creature(event);
        return creature == null ? Component.m_237119_() : creature.m_20676_();
    }

    /**
     * {@linkplain #REACHED Records} that {@code player} reached {@code event} and tells them how many creatures are left,
     * once per player.
     *
     * @param event the party
     * @param player the player
     * @return if the player reached it just now, false if they had already
     */
    public static boolean reached(WorldEvent event, ServerPlayer player)
    {
        // Each entry is a player's UUID stored as an int array, so each player is told only once
        // per event.
        ListTag reached = event.data().m_128437_(MigrationEvent.REACHED, Tag.TAG_INT_ARRAY);
        for (Tag note : reached)
        {
            if (NbtUtils.m_129233_(note).equals(player.m_20148_()))
            {
                return false;
            }
        }
        reached.add(NbtUtils.m_129226_(player.m_20148_()));
        // Stored back in case the list was newly made because the key was absent.
        event.data().m_128365_(MigrationEvent.REACHED, reached);
        player.m_5661_(Component.m_237110_("inocruise.migration.here", MigrationEvent.name(event), Migration.left(event))
                .m_130940_(ChatFormatting.GREEN), false);
        return true;
    }

    @Override
    public void tick(ServerLevel level, WorldEvent event)
    {
        BlockPos pos = event.pos();
        for (ServerPlayer player : level.m_6907_())
        {
            double dx = pos.m_123341_() + 0.5D - player.m_20185_();
            double dz = pos.m_123343_() + 0.5D - player.m_20189_();
            // Horizontal distance only, compared squared: within 28 means under 784.
            if (dx * dx + dz * dz <= MigrationEvent.REACHED_WITHIN * MigrationEvent.REACHED_WITHIN && !player.m_5833_())
            {
                MigrationEvent.reached(event, player);
            }
        }
        // Both checks on the position must hold. Otherwise the timer is dropped, and the SETTLE
        // wait starts over when the spot is loaded again.
        if (level.m_46749_(pos) && level.m_143340_(pos))
        {
            // The first tick seen loaded is kept. Seen at 1000, filling starts at tick 1060.
            long since = MigrationEvent.LOADED_SINCE.computeIfAbsent(event.id(), id -> level.m_46467_());
            if (level.m_46467_() - since >= MigrationEvent.SETTLE)
            {
                MigrationEvent.fill(level, event);
            }
        }
        else
        {
            // Entries are removed here and in end, so the map does not keep ended or unloaded
            // events.
            MigrationEvent.LOADED_SINCE.remove(event.id());
        }
    }

    /**
     * Every living creature marked with {@code event} around its position.
     *
     * @param level the level
     * @param event the party
     * @return such
     */
    public static List<CatchableCreature> creatures(ServerLevel level, WorldEvent event)
    {
        // The box reaches RADIUS × 1.8 = 36 blocks sideways and 48 up and down, wider than the
        // 20-block settling disc, so creatures that wander a little are still counted. Ones beyond
        // it are not, and fill may settle replacements.
        return level.m_6443_(CatchableCreature.class, new AABB(event.pos()).m_82377_(Migration.RADIUS * 1.8D, 48D, Migration.RADIUS * 1.8D),
                creature -> creature.m_6084_() && Migration.isOf(creature, event.id()));
    }

    /**
     * Settles up to {@link #AT_A_TIME} more creatures, never more than {@link Migration#AT_ONCE} out at once nor more
     * than are left.
     *
     * @param level the level
     * @param event the party
     * @return how many settled
     */
    public static int fill(ServerLevel level, WorldEvent event)
    {
        EntityType<?> type = Migration.creature(event);
        if (type == null)
        {
            return 0;
        }
        // With 5 left and 4 out, this is min(2, min(12, 5) - 4) = 1. When more are out than the
        // cap, want is negative and the loop does not run.
        int want = Math.min(MigrationEvent.AT_A_TIME, Math.min(Migration.AT_ONCE, Migration.left(event)) - MigrationEvent.creatures(level, event).size());
        int raised = 0;
        // Each attempt tries one random spot, up to 16 tries per call.
        for (int attempt = 0; attempt < MigrationEvent.SPOTS && raised < want; attempt++)
        {
            if (MigrationEvent.settle(level, event, type, level.f_46441_))
            {
                raised++;
            }
        }
        return raised;
    }

    /**
     * Tries to settle one creature at a random spot around the event's position.
     *
     * @param level the level
     * @param event the party
     * @param type the creature
     * @param random the random source
     * @return if a creature settled
     */
    private static boolean settle(ServerLevel level, WorldEvent event, EntityType<?> type, RandomSource random)
    {
        BlockPos center = event.pos();
        // The habitat is looked up at the centre, not at the spot. When null, altitude is 0 and
        // sky is not required.
        Migration.Habitat habitat = Migration.habitat(type, SteadyBiomes.at(level, center));
        double angle = random.m_188500_() * Math.PI * 2.0D;
        // The square root spreads spots evenly over the disc.
        double distance = Math.sqrt(random.m_188500_()) * Migration.RADIUS;
        int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
        int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
        // A spot whose surrounding 17 × 17 area fails this check is dropped before any height is
        // read.
        if (!level.m_151572_(x - 8, z - 8, x + 8, z + 8))
        {
            return false;
        }
        int floor = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Creatures of a habitat with an altitude settle that high above the surface.
        int altitude = habitat == null ? 0 : Mth.m_216271_(random, habitat.minAltitude(), habitat.maxAltitude());
        final BlockPos pos = new BlockPos(x, floor + altitude, z);
        // The surface, not the raised position, must lie within 24 blocks above or below the
        // centre.
        if (Math.abs(floor - center.m_123342_()) > 24)
        {
            return false;
        }
        if (habitat != null && habitat.requiresSky() && !CreatureSpawns.isOutside(level, pos))
        {
            return false;
        }
        // No player may be within CLEAR of the spot.
        if (level.m_45924_(x + 0.5D, pos.m_123342_(), z + 0.5D, MigrationEvent.CLEAR, false) != null)
        {
            return false;
        }
        if (!SpawnPlacements.m_217074_(type, level, MobSpawnType.NATURAL, pos, random))
        {
            return false;
        }
        if (!(type.m_20615_(level) instanceof CatchableCreature creature))
        {
            return false;
        }
        creature.m_7678_(x + 0.5D, pos.m_123342_(), z + 0.5D, random.m_188501_() * 360F, 0F);
        // The collision and Forge position checks need the creature already moved to the spot.
        if (!level.m_45786_(creature) || !ForgeEventFactory.checkSpawnPosition(creature, level, MobSpawnType.NATURAL))
        {
            return false;
        }
        // The variant is set after this, so the roll below decides it.
        ForgeEventFactory.onFinalizeSpawn(creature, level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        if (creature.isSpawnCancelled())
        {
            return false;
        }
        // Only the nearest player within 64 blocks of the creature decides the keen-eye bonus.
        Player nearest = level.m_45930_(creature, 64D);
        creature.setVariant(Migration.variant(random, nearest != null && HunterTalents.keenEye(nearest)));
        // The mark goes on before the creature enters the level, so creatures counts it at once.
        Migration.mark(creature, event.id());
        level.m_47205_(creature);
        return true;
    }

    /**
     * Takes one creature from the party and stops the event once none are left; otherwise tells the player how many
     * remain.
     *
     * @param level the level
     * @param event the party
     * @param player the player who took it
     */
    public static void caught(ServerLevel level, WorldEvent event, ServerPlayer player)
    {
        // take sets the caught-out flag before the event is stopped, so end shows the caught-out
        // message.
        if (Migration.take(event, 1))
        {
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
        }
        else
        {
            player.m_5661_(Component.m_237110_("inocruise.migration.left", MigrationEvent.name(event), Migration.left(event))
                    .m_130940_(ChatFormatting.GREEN), true);
        }
    }

    @Override
    public void end(ServerLevel level, WorldEvent event)
    {
        // Surviving creatures lose their mark, so later captures or kills no longer count toward
        // this event.
        MigrationEvent.LOADED_SINCE.remove(event.id());
        MigrationEvent.creatures(level, event).forEach(Migration::unmark);
        // The message key depends on the caught-out flag.
        Component gone = Component.m_237110_("inocruise" + (Migration.caughtOut(event) ? ".migration.caught_out" : ".migration.gone"), MigrationEvent.name(event))
                .m_130940_(ChatFormatting.GREEN);
        for (ServerPlayer player : level.m_6907_())
        {
            if (Whereabouts.within(player, event.pos(), MigrationEvent.TOLD))
            {
                player.m_5661_(gone, false);
            }
        }
    }

    @Nullable
    @Override
    public Component startMessage(WorldEvent event)
    {
        // Players near enough are told directly in start.
        return null;
    }

    @Nullable
    @Override
    public Component warningMessage(WorldEvent event)
    {
        return null;
    }

    @Nullable
    @Override
    public Component endMessage(WorldEvent event)
    {
        // Players near enough are told directly in end.
        return null;
    }

    @Nullable
    @Override
    public Component rumour(WorldEvent event)
    {
        Whereabouts.From from = Whereabouts.rumourOf(event);
        if (from != null)
        {
            return Component.m_237110_("inocruise.migration.rumour", MigrationEvent.name(event), from.far(), from.wind(), from.place());
        }
        return Component.m_237110_("inocruise.migration.rumour.wild", MigrationEvent.name(event));
    }

    /**
     * Counts a marked creature as taken from its party when a player captures or kills it.
     */
    @Mod.EventBusSubscriber(modid = "inocruise")
    public static final class MigrationHunt
    {

        private MigrationHunt()
        {

        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void aMigrantIsCaught(CreatureCaptureEvent capture)
        {
            if (!(capture.getEntity() instanceof ServerPlayer player))
            {
                return;
            }
            MigrationHunt.taken(player.m_284548_(), capture.getCreature(), player);
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void aMigrantIsKilled(LivingDeathEvent death)
        {
            // Only catchable creatures in a server level, killed by a player, are counted.
            if (!(death.getEntity() instanceof CatchableCreature creature) || !(creature.m_9236_() instanceof ServerLevel level))
            {
                return;
            }
            if (!(death.getSource().m_7639_() instanceof ServerPlayer player))
            {
                return;
            }
            MigrationHunt.taken(level, creature, player);
        }

        /**
         * Unmarks a creature and takes it from its migration, if it is marked with a running one.
         *
         * @param level the level
         * @param creature the creature taken
         * @param player the player who took it
         */
        private static void taken(ServerLevel level, CatchableCreature creature, ServerPlayer player)
        {
            int id = Migration.markOf(creature);
            // A negative mark is an unmarked creature. An event that is no longer found is not
            // counted.
            WorldEvent event = id < 0 ? null : AkumaWorldEvents.get(level.m_7654_(), id).orElse(null);
            // An event of another type with the same id is ignored.
            if (event == null || !MigrationEvent.ID.equals(event.type()))
            {
                return;
            }
            // Unmarking first means a creature counts only once, even if another event reports it
            // again.
            Migration.unmark(creature);
            MigrationEvent.caught(level, event, player);
        }
    }
}
