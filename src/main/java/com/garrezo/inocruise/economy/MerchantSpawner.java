package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillageStalls;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;

/**
 * Brings the cruise's {@link TraderEntity merchants} into villages and the wild on a configured
 * interval, and keeps the market hall and the manor staffed.
 *
 * <p>Each merchant has its own rules and chance. In a village with a market square a merchant is
 * set up at a stall; elsewhere it is placed on the ground some distance from the player.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MerchantSpawner {

    private MerchantSpawner()
    {
    }

    /**
     * The conditions under which merchants show up.
     */
    public interface SpawnRules {

        /** Whether merchants come at all in this place, before any chance is rolled. */
        boolean comes(Place place);

        /** The chance a merchant comes in this place, against a fresh roll; 1 means always. */
        double chance(Place place);

        /**
         * Rules that let merchants in by place alone, with no chance roll.
         */
        static SpawnRules fixed(boolean villages, boolean wild)
        {
            return new SpawnRules() {
                @Override
                public boolean comes(Place place)
                {
                    // Both flags are captured; villages decides VILLAGE and wild decides every
                    // other place.
                    return place == Place.VILLAGE ? villages : wild;
                }

                @Override
                public double chance(Place place)
                {
                    // Always 1, so the roll in trySpawn, which must fall below the chance, never
                    // turns a merchant away.
                    return 1;
                }
            };
        }
    }

    /** Where the player is standing, which decides whether and how often a merchant comes. */
    public enum Place {
        VILLAGE, WILD
    }

    /** A merchant, described once: its entity, its rules, and its stall. */
    public record Merchant(String name, Supplier<? extends EntityType<? extends TraderEntity>> type, CruiseConfig.MerchantRules rules, int stall, boolean atThePort)
    {
    }

    /**
     * The only merchant with atThePort set.
     */
    public static final Merchant FISHMONGER = new Merchant("fishmonger", CruiseEntities.FISHMONGER, CruiseConfig.FISHMONGER, VillageStalls.ICE, true);

    public static final Merchant HUNTING_MERCHANT = new Merchant("hunting_merchant", CruiseEntities.HUNTING_MERCHANT, CruiseConfig.HUNTING_MERCHANT, VillageStalls.CLOTH, false);

    /** The cook takes the first stall. */
    public static final Merchant TRAVELLING_COOK = new Merchant("travelling_cook", CruiseEntities.TRAVELLING_COOK, CruiseConfig.TRAVELLING_COOK, VillageStalls.GREENS, false);

    public static final Merchant PROSPECTOR = new Merchant("prospector", CruiseEntities.PROSPECTOR, CruiseConfig.PROSPECTOR, VillageStalls.TOOLS, false);

    public static final Merchant MATERIALS_TRADER = new Merchant("materials_trader", CruiseEntities.MATERIALS_TRADER, CruiseConfig.MATERIALS_TRADER, VillageStalls.TOOLS, false);

    /** The merchants whose arrival the config governs; the order is their place in the hall. */
    public static final List<Merchant> MERCHANTS = List.of(FISHMONGER, HUNTING_MERCHANT, TRAVELLING_COOK, PROSPECTOR, MATERIALS_TRADER);

    /** Radius, in blocks, within which an existing merchant keeps another from coming. */
    public static final int CROWD = 64;

    /**
     * Per-axis offset range for a village without a market square: each of x and z moves 12 to 31
     * blocks, either way.
     */
    public static final int VILLAGE_NEAR = 12;
    public static final int VILLAGE_FAR = 31;

    /** Distances from the player when spawning in the wild. */
    public static final int WILD_NEAR = 16;
    public static final int WILD_FAR = 32;

    /** How often, in ticks, the market halls are kept staffed. */
    public static final int HALL_EVERY = 100;

    /**
     * Ticks left until the next spawn round. It stays below zero until the first tick reads the
     * configured interval, and being static, every tick shares it.
     */
    private static int countdown = -1;

    @Nullable
    public static <T extends TraderEntity> T spawnAt(ServerLevel level, EntityType<T> type, BlockPos at, RandomSource random)
    {
        // Creation may give no entity; then nothing is spawned and the caller gets null.
        T merchant = type.m_20615_(level);
        if (merchant == null) return null;
        // Centred on the block, with a random yaw from 0 to 360.
        merchant.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, random.m_188501_() * 360.0F, 0.0F);
        // The spawn setup gets this tag with isSpawned set; keepAt hands none.
        CompoundTag spawned = new CompoundTag();
        spawned.m_128379_("isSpawned", true);
        merchant.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, spawned);
        level.m_47205_(merchant);
        return merchant;
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event)
    {
        // Only at the end phase, only on the server, and only for one dimension, so the countdown
        // moves once per tick.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level && level.m_46472_() == Level.f_46428_)
        {
            // Every 100 game ticks, the village around each non-spectator player has its hall and
            // manor topped up.
            if (level.m_46467_() % HALL_EVERY == 0)
            {
                for (ServerPlayer player : level.m_6907_())
                {
                    if (!player.m_5833_()) keepHall(level, player.m_20183_(), level.f_46441_);
                }
            }
            // With an interval of 1200 the countdown starts at 1200 and a round runs on the 1200th
            // tick, then every 1200 ticks; an interval of 1 runs every tick.
            if (countdown < 0) countdown = CruiseConfig.MERCHANT_INTERVAL.get();
            if (--countdown > 0) return;
            countdown = CruiseConfig.MERCHANT_INTERVAL.get();
            for (Merchant merchant : MERCHANTS)
            {
                // A new random player per merchant, so one round can bring merchants to different
                // players. There is none when the dimension is empty.
                ServerPlayer player = level.m_8890_();
                if (player != null && !player.m_5833_()) trySpawn(level, merchant, player, level.f_46441_, false);
            }
        }
    }

    @Nullable
    public static Place placeOf(ServerLevel level, Player player)
    {
        BlockPos pos = player.m_20183_();
        // Either check is enough to count as a village.
        if (level.m_8802_(pos) || VillageCrimes.village(level, pos) != null) return Place.VILLAGE;
        // Outside a village, only a player under the open sky counts as being in the wild.
        boolean open = pos.m_123342_() >= level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
        // Null means neither village nor wild, and then no merchant comes.
        return open ? Place.WILD : null;
    }

    public static @Nullable TraderEntity trySpawn(ServerLevel level, Merchant merchant, Player player, RandomSource random, boolean certain)
    {
        return trySpawn(level, merchant, merchant.rules(), player, random, certain);
    }

    /**
     * Brings a merchant near the player, if the rules allow it here.
     *
     * @param certain whether to skip the chance roll.
     */
    @Nullable
    public static TraderEntity trySpawn(ServerLevel level, Merchant merchant, SpawnRules rules, Player player, RandomSource random, boolean certain)
    {
        Place place = placeOf(level, player);
        if (place == null || !rules.comes(place)) return null;
        // Passes only when the roll is below the chance: 0.25 lets about a quarter through, 0
        // none.
        if (!certain && random.m_188500_() >= rules.chance(place)) return null;
        if (place == Place.VILLAGE)
        {
            // A village with a market square gets its merchant at a stall rather than near the player.
            List<VillageBuildingPiece> buildings = KnownVillages.buildingsAt(level, player.m_20183_());
            VillageBuildingPiece square = KnownVillages.building(buildings, VillagePiece.MARKET_SQUARE);
            if (square != null)
            {
                // A dead village gets no new merchants.
                if (KnownVillages.deadAt(level, player.m_20183_())) return null;

                // A market hall keeps its own merchants, so none is set up in the square.
                if (KnownVillages.building(buildings, VillagePiece.MARKET_HALL) != null) return null;

                // From here on the square decides, and the player-distance placement below is
                // never used.
                return setUp(level, merchant, square, KnownVillages.port(buildings), random);
            }
        }
        // In a village without a market square, only the same kind within 64 blocks keeps a
        // merchant away; in the wild, any of MERCHANTS does.
        if (crowded(level, merchant, player.m_20183_(), place)) return null;
        int near = place == Place.VILLAGE ? VILLAGE_NEAR : WILD_NEAR;
        int far = place == Place.VILLAGE ? VILLAGE_FAR : WILD_FAR;
        EntityType<? extends TraderEntity> type = merchant.type().get();
        // Ten random spots are tried; if none is fit for a ground spawn, nobody comes this time.
        for (int attempt = 0; attempt < 10; attempt++)
        {
            // Each axis moves near to far blocks in a random direction. With 12 and 31 the bound
            // is 20, giving 12 to 31, so the spot is never closer than near on either axis.
            int dx = (random.m_188499_() ? 1 : -1) * (near + random.m_188503_(far - near + 1));
            int dz = (random.m_188499_() ? 1 : -1) * (near + random.m_188503_(far - near + 1));
            int x = player.m_146903_() + dx;
            int z = player.m_146907_() + dz;
            // Y is the top of the motion-blocking column there, leaves ignored, so merchants land
            // on the surface.
            BlockPos at = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (NaturalSpawner.m_47051_(SpawnPlacements.Type.ON_GROUND, level, at, type))
            {
                return spawnAt(level, type, at, random);
            }
        }
        return null;
    }

    /**
     * Puts the merchant at the first free stand of the market, unless the square or the port is
     * already crowded with its kind.
     *
     * @return the merchant set up, or null if none was
     */
    public static @Nullable TraderEntity setUp(ServerLevel level, Merchant merchant, VillageBuildingPiece square, @Nullable VillageBuildingPiece port, RandomSource random)
    {
        // Crowding is checked around the square's centre and, if there is one, the port's, for the
        // same kind only.
        BlockPos middle = square.m_73547_().m_162394_();
        if (crowded(level, merchant, middle, Place.VILLAGE)
                || port != null && crowded(level, merchant, port.m_73547_().m_162394_(), Place.VILLAGE)) return null;

        // Stands are tried in the order given; the first free one wins.
        for (VillageStalls.Stand stand : VillageStalls.stands(square, port, merchant.stall(), merchant.atThePort()))
        {
            if (!VillageStalls.free(level, stand.at())) continue;

            TraderEntity dealer = spawnAt(level, merchant.type().get(), stand.at(), random);
            // A failed creation ends the attempt rather than trying the next stand.
            if (dealer == null) return null;

            // Face the way the stand faces, and keep him at his stall.
            float yaw = stand.yaw();
            // All four facing values take the stand's yaw, replacing the random one spawnAt gave.
            dealer.m_146922_(yaw);
            dealer.f_19859_ = yaw;
            dealer.m_5618_(yaw);
            dealer.m_5616_(yaw);
            // Only the cruise's own merchants are held to the stand; other traders are not.
            if (dealer instanceof CruiseMerchantEntity ours) ours.keepTo(stand.at());

            return dealer;
        }
        return null;
    }

    /**
     * Keeps the market hall's merchants and the manor's antiquarian in place, for a village at the
     * given position.
     *
     * @return how many merchants were placed
     */
    public static int keepHall(ServerLevel level, BlockPos pos, RandomSource random)
    {
        // Only the VillageCrimes lookup counts here, unlike placeOf.
        if (VillageCrimes.village(level, pos) == null) return 0;

        VillageBuildingPiece hall = KnownVillages.building(KnownVillages.buildingsAt(level, pos), VillagePiece.MARKET_HALL);
        if (hall == null) return 0;

        // A dead village keeps no merchants.
        if (KnownVillages.deadAt(level, pos)) return 0;

        int came = 0;
        for (Merchant merchant : MERCHANTS)
        {
            // Only each merchant's comes rule applies; no chance is rolled for the hall.
            if (keepInHall(level, merchant, merchant.rules(), hall, random) != null) came++;
        }

        VillageBuildingPiece manor = KnownVillages.building(KnownVillages.buildingsAt(level, pos), VillagePiece.MANOR);
        // The antiquarian is not in MERCHANTS and has no rules: a manor gets one whenever his
        // stand allows.
        if (manor != null && keepInManor(level, manor) != null) ++came;

        return came;
    }

    /** Where the antiquarian stands, relative to the manor. */
    public static final BlockPos ANTIQUARIAN_STAND = new BlockPos(29, 2, 10);
    /** The block he faces. */
    public static final BlockPos ANTIQUARIAN_FACING = new BlockPos(28, 2, 10);

    public static VillageStalls.Stand antiquarianStand(VillageBuildingPiece manor)
    {
        // Both positions are offsets handed to manor.at; the facing block lies one step below the
        // stand in x.
        return new VillageStalls.Stand(manor.at(ANTIQUARIAN_STAND.m_123341_(), ANTIQUARIAN_STAND.m_123342_(), ANTIQUARIAN_STAND.m_123343_()),
                manor.at(ANTIQUARIAN_FACING.m_123341_(), ANTIQUARIAN_FACING.m_123342_(), ANTIQUARIAN_FACING.m_123343_()));
    }

    /** Puts the antiquarian in his manor. */
    public static @Nullable CruiseMerchantEntity keepInManor(ServerLevel level, VillageBuildingPiece manor)
    {
        return keepAt(level, CruiseEntities.ANTIQUARIAN.get(), antiquarianStand(manor));
    }

    /** Puts one of the hall's merchants at his stall. */
    public static @Nullable CruiseMerchantEntity keepInHall(ServerLevel level, Merchant merchant, SpawnRules rules, VillageBuildingPiece hall, RandomSource random)
    {
        // A merchant's place in MERCHANTS is its hall stand. With n stands only the first n
        // merchants get one, and a merchant not in the list gets none.
        int n = MERCHANTS.indexOf(merchant);
        if (n < 0 || n >= VillageStalls.hallStands() || !rules.comes(Place.VILLAGE)) return null;
        return keepAt(level, merchant.type().get(), VillageStalls.hallStand(hall, n));
    }

    private static @Nullable CruiseMerchantEntity keepAt(ServerLevel level, EntityType<?> type, VillageStalls.Stand stand)
    {
        // Only settle at a loaded position.
        if (!level.m_46749_(stand.at())) return null;

        // A hall merchant of this kind is already standing here.
        AABB about = new AABB(stand.at()).m_82400_(4);
        // Within 4 blocks of the stand; same-type merchants not of a hall do not count.
        if (!level.m_142425_(type, about, one -> one instanceof CruiseMerchantEntity ours && ours.ofAHall()).isEmpty()) return null;

        if (!VillageStalls.free(level, stand.at())) return null;

        // A type that does not create a CruiseMerchantEntity leaves the stand empty.
        if (!(type.m_20615_(level) instanceof CruiseMerchantEntity keeper)) return null;

        // He faces the way his stand faces.
        float yaw = stand.yaw();
        keeper.m_7678_(stand.at().m_123341_() + 0.5, stand.at().m_123342_(), stand.at().m_123343_() + 0.5, yaw, 0);
        // No data tag here, unlike spawnAt.
        keeper.m_6518_(level, level.m_6436_(stand.at()), MobSpawnType.EVENT, null, null);
        // Facing is written again after spawn setup, so the stand's yaw is the last one set.
        keeper.m_146922_(yaw);
        keeper.f_19859_ = yaw;
        keeper.m_5618_(yaw);
        keeper.m_5616_(yaw);
        // Settled before the entity joins the level.
        keeper.settleInHall(stand.at());

        level.m_47205_(keeper);
        return keeper;
    }

    public static boolean crowded(ServerLevel level, Merchant merchant, BlockPos pos, Place place)
    {
        // A one-block box grown 64 each way: 129 blocks on every side, centred on pos.
        AABB around = new AABB(pos).m_82400_(CROWD);
        if (place == Place.VILLAGE)
        {
            // Same kind only.
            return !level.m_142425_(merchant.type().get(), around, entity -> true).isEmpty();
        }
        // Any of the five merchant kinds counts, so one merchant in the wild keeps the others
        // away.
        return !level.m_6443_(TraderEntity.class, around,
                trader -> MERCHANTS.stream().anyMatch(any -> any.type().get() == trader.m_6095_())).isEmpty();
    }
}
