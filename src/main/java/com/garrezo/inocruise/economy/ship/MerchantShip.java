package com.garrezo.inocruise.economy.ship;

import com.garrezo.inocruise.economy.ShipMerchantEntity;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.village.VillageMending;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Clearable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Placing, crewing and removing merchant ships in the world.
 * <p>
 * The ship is a structure template whose waterline sits at {@link #WATERLINE} blocks above its
 * lowest layer. Hull-local marks such as {@link #MERCHANT_SPOT} are turned into world positions
 * through {@link StructureTemplate#m_74563_}, so rotation is never reimplemented here.
 */
public final class MerchantShip {

    /** Height of the waterline above the template's lowest layer. */
    public static final int WATERLINE = 4;

    /** Hull-local position where the merchant stands. */
    public static final BlockPos MERCHANT_SPOT = new BlockPos(18, 8, 8);

    /**
     * Utility holder with static members only; not meant to be instantiated.
     */
    private MerchantShip() {
    }

    public static Optional<StructureTemplate> template(ServerLevel level, ShipHouse house) {
        // Looks up the template registered under the house's structure id, so a house with no
        // registered template yields empty.
        return level.m_215082_().m_230407_(house.structure());
    }

    public static StructurePlaceSettings settings(Rotation rotation) {
        // All positioning helpers build their settings here, so box, origin and mark positions
        // always agree with what place() stamps for the same rotation.
        return new StructurePlaceSettings().m_74379_(rotation).m_74392_(true);
    }

    /** Any registered ship template, by id. */
    public static Optional<StructureTemplate> template(ServerLevel level, ResourceLocation id) {
        return level.m_215082_().m_230407_(id);
    }

    /** Lowest layer of a ship whose waterline lies on the sea surface. */
    public static int baseY(ServerLevel level) {
        // The sea surface is one below this value, and the hull's lowest layer sits WATERLINE
        // below that. If the value is 63, the top water layer is 62 and the base is 58, so the
        // waterline layer is 58 + 4 = 62.
        return level.m_5736_() - 1 - WATERLINE;
    }

    public static Vec3i size(StructureTemplate template, Rotation rotation) {
        return template.m_163808_(rotation);
    }

    /**
     * The placement origin that puts the rotated template's minimum corner at {@code corner}.
     */
    private static BlockPos origin(StructureTemplate template, Rotation rotation, BlockPos corner) {
        // Bounds the rotated template as if placed at the zero origin; their minimum is how far
        // that rotation shifts the footprint from the origin.
        BoundingBox rotated = template.m_74633_(settings(rotation), BlockPos.f_121853_);
        // Shifting by the negated minimum puts the footprint's minimum exactly on the corner. A
        // rotated minimum x of -20 gives origin x = corner x + 20.
        return corner.m_7918_(-rotated.m_162395_(), -rotated.m_162396_(), -rotated.m_162398_());
    }

    /** World-space footprint of a ship anchored so that {@code corner} is its minimum. */
    public static BoundingBox box(StructureTemplate template, Rotation rotation, BlockPos corner) {
        return template.m_74633_(settings(rotation), origin(template, rotation, corner));
    }

    /** Stamps the hull. */
    public static boolean place(ServerLevel level, StructureTemplate template, Rotation rotation, BlockPos corner) {
        BlockPos origin = origin(template, rotation, corner);
        // The result is reported back to the caller. MerchantShipEvent treats false as "not placed
        // yet" and retries on a later tick.
        return VillageMending.asGuest(() -> template.m_230328_(level, origin, origin, settings(rotation),
                level.m_213780_(), 34));
    }

    /** Where the merchant stands on a stamped ship. */
    public static BlockPos merchantSpot(StructureTemplate template, Rotation rotation, BlockPos corner) {
        // Same transform and origin as at(), applied to MERCHANT_SPOT.
        return StructureTemplate.m_74563_(settings(rotation), MERCHANT_SPOT).m_121955_(origin(template, rotation, corner));
    }

    /**
     * Where a hull-local mark ends up on a stamped ship.
     */
    public static BlockPos at(StructureTemplate template, Rotation rotation, BlockPos corner, BlockPos local) {
        return StructureTemplate.m_74563_(settings(rotation), local).m_121955_(origin(template, rotation, corner));
    }

    /**
     * Stands a sailor on the deck and assigns him to the ship's event, middle and house.
     */
    @Nullable
    public static <T extends DeckhandEntity> T spawnSailor(ServerLevel level, EntityType<T> type, BlockPos spot, int eventId, BlockPos middle, ShipHouse house) {
        // May give null; callers skip a sailor that could not be created.
        T sailor = type.m_20615_(level);
        if (sailor == null) {
            return null;
        }
        // The +0.5 centres the sailor on the block, and the yaw is random in 0–360.
        sailor.m_7678_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, level.m_213780_().m_188501_() * 360.0F, 0.0F);
        sailor.m_6518_(level, level.m_6436_(spot), MobSpawnType.EVENT, null, null);
        // Ties the sailor to the event before it is added to the level.
        sailor.boardShip(eventId, middle, house);
        level.m_47205_(sailor);
        return sailor;
    }

    /**
     * Stands the trader at his spot, named after the ship's house.
     */
    @Nullable
    public static ShipMerchantEntity spawnMerchant(ServerLevel level, BlockPos spot, int eventId, ShipHouse house) {
        // Returns null if the entity could not be created, and nothing is added then.
        ShipMerchantEntity merchant = CruiseEntities.SHIP_MERCHANT.get().m_20615_(level);
        if (merchant == null) {
            return null;
        }
        merchant.m_7678_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, level.m_213780_().m_188501_() * 360.0F, 0.0F);
        merchant.m_6518_(level, level.m_6436_(spot), MobSpawnType.EVENT, null, null);
        merchant.boardShip(eventId, spot);
        merchant.m_6593_(Component.m_237110_("inocruise.ship_merchant.of", house.displayName()));
        merchant.m_20340_(true);
        level.m_47205_(merchant);
        return merchant;
    }

    /**
     * Empties the containers inside the box, then fills the box with water up to the sea surface
     * and air above it.
     */
    public static void remove(ServerLevel level, BoundingBox box) {
        // Top layer that gets water; everything in the box above it becomes air.
        int waterline = level.m_5736_() - 1;
        BlockState water = Blocks.f_49990_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();

        // Containers are emptied in a separate pass before any block is replaced.
        for (BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
                box.m_162399_(), box.m_162400_(), box.m_162401_())) {
            BlockEntity container = level.m_7702_(pos);
            if (container != null) {
                Clearable.m_18908_(container);
            }
        }

        // Top to bottom, only touching blocks that differ from the target state.
        VillageMending.asGuestLeaving(() -> {
            for (int y = box.m_162400_(); y >= box.m_162396_(); y--) {
                // With waterline 62 and a box spanning y 58..75, layers 58..62 become water and
                // 63..75 air.
                BlockState state = y <= waterline ? water : air;
                for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
                    for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        // Positions already holding the target state are left alone, so they
                        // trigger no update.
                        if (level.m_8055_(pos) != state) {
                            level.m_7731_(pos, state, 18);
                        }
                    }
                }
            }
            // The wrapper takes a value-returning action; nothing is returned.
            return null;
        });
    }
}
