/*
 * Holds the math and loot rules for a fogged wreck. strength gives a fog factor from horizontal
 * distance to a middle point, and sight turns that factor into a shorter view distance. load walks
 * every position in a box, fills each cargo container with items from cargo, and returns how many
 * it filled. cargo builds one container's items from ShipCargo, drops its torn maps, and adds
 * fresh map rolls plus extra loot for hidden and captain's containers.
 */
package com.garrezo.inocruise.fog;

import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.ship.ShipCargo;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.music.LostTunes;
import com.garrezo.inocruise.treasure.TreasureHunts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class FlorianFog {

    /** Fog reaches out to RADIUS blocks and fades out over the last RIM blocks. */
    public static final int RADIUS = 80;
    /**
     * With RADIUS 80 and RIM 24, fog is full out to 56 blocks and fades to nothing between 56 and
     * 80.
     */
    public static final int RIM = 24;

    /** View distance at full fog strength. */
    public static final float SIGHT = 15f;

    public static final int BELL_EVERY = 6;
    public static final float BELL_HEARD = 64f;

    public static final ResourceLocation BRUTE = new ResourceLocation("mineminenomi", "pirate_brute");
    public static final ResourceLocation GRUNT = new ResourceLocation("mineminenomi", "pirate_grunt");
    public static final List<BlockPos> BRUTE_POSTS = List.of(
            new BlockPos(5, 12, 6),
            new BlockPos(10, 8, 6),
            new BlockPos(23, 8, 6),
            new BlockPos(17, 8, 4));
    public static final List<BlockPos> GRUNT_POSTS = List.of(
            new BlockPos(14, 8, 4), new BlockPos(18, 8, 8), new BlockPos(22, 8, 8),
            new BlockPos(26, 8, 5), new BlockPos(12, 8, 8), new BlockPos(20, 8, 4),
            new BlockPos(8, 8, 8),  new BlockPos(28, 8, 7));

    public static final BlockPos CAPTAINS_CHEST = new BlockPos(6, 8, 4);
    public static final float HIDDEN_LEGENDARY_CHANCE = 0.35f;
    public static final float CAPTAINS_LEGENDARY_CHANCE = 0.15f;
    public static final float SCORE_CHANCE = 0.25f;
    public static final float MAP_CHANCE = 0.25f;
    public static final float OLD_MAP_CHANCE = 0.10f;

    /** Where a container sits on the wreck, which decides the extra loot planted in it. */
    public enum Stowed { HIDDEN, CAPTAINS, HOLD }

    private FlorianFog() {
    }

    /** Fog strength at a point: 1 within RADIUS - RIM of the middle, fading linearly to 0 at RADIUS. */
    public static float strength(BlockPos middle, double x, double z) {
        // The middle is taken at its block's centre, and height is ignored, so fog forms a
        // vertical cylinder.
        double dx = x - (middle.m_123341_() + 0.5);
        double dz = z - (middle.m_123343_() + 0.5);
        double far = Math.sqrt(dx * dx + dz * dz);
        // At 68 blocks, (80 - 68) / 24 = 0.5; at 40 blocks the value 1.67 is clamped to 1, and
        // past 80 the negative value is clamped to 0.
        return (float) Math.max(0, Math.min(1, (RADIUS - far) / RIM));
    }

    /** Moves the view distance from clear toward SIGHT (log-scale) by the fog strength. */
    public static float sight(float clear, float strength) {
        // A clear distance already at or below SIGHT is left alone, and this guard also keeps a
        // zero or negative clear value out of the logarithm.
        if (strength <= 0 || clear <= SIGHT) return clear;
        // This interpolates in log space: clear 240 at strength 0.5 gives exp((ln 240 + ln 15) /
        // 2) = sqrt(3600) = 60, and strength 1 gives exactly 15.
        return (float) Math.exp(Math.log(clear) + (Math.log(SIGHT) - Math.log(clear)) * Math.min(1f, strength));
    }

    /**
     * Fills every cargo container inside the box with loot. Returns how many containers were filled.
     */
    public static int load(ServerLevel level, BoundingBox box, BlockPos hidden, BlockPos captains,
                           RandomSource random) {
        // Trades are read once and shared by every container in the box.
        List<Contract.Catalogue> trades = ShipCargo.trades(level);
        int loaded = 0;
        // The walk is inclusive on both ends of each axis, so every block of the box is checked.
        for (BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
                box.m_162399_(), box.m_162400_(), box.m_162401_())) {
            BlockEntity be = level.m_7702_(pos);
            // A block entity must both pass ShipCargo.isCargo and be a Container; anything else is
            // skipped and not counted.
            if (!ShipCargo.isCargo(be) || !(be instanceof Container container)) continue;
            // Hidden is tested first, so a position equal to both hidden and captains counts as
            // HIDDEN.
            Stowed stowed = pos.equals(hidden) ? Stowed.HIDDEN
                    : pos.equals(captains) ? Stowed.CAPTAINS : Stowed.HOLD;
            List<ItemStack> cargo = cargo(random, trades, stowed);
            // scatter the cargo over random slots
            List<Integer> slots = new ArrayList<>();
            for (int slot = 0; slot < container.m_6643_(); slot++) slots.add(slot);
            // The shuffle is seeded from the level's RandomSource, so the same random state places
            // the cargo in the same slots.
            Collections.shuffle(slots, new java.util.Random(random.m_188505_()));
            // If there are more items than slots, the extras are not placed; slots not picked keep
            // whatever they already held.
            for (int i = 0; i < cargo.size() && i < slots.size(); i++) {
                container.m_6836_(slots.get(i), cargo.get(i));
            }
            // Marking the block entity changed makes the new contents get saved.
            be.m_6596_();
            loaded++;
        }
        return loaded;
    }

    public static List<ItemStack> cargo(RandomSource random, List<Contract.Catalogue> trades, Stowed stowed) {
        List<ItemStack> cargo = new ArrayList<>();
        // The flag tells ShipCargo whether this container is the hidden one.
        for (ItemStack crate : ShipCargo.cargo(random, trades, stowed == Stowed.HIDDEN)) {
            // torn maps from the regular cargo are dropped; they are rolled separately below
            if (crate.m_150930_(CruiseItems.tornMap(TreasureHunts.Grade.RUMOR))
                    || crate.m_150930_(CruiseItems.tornMap(TreasureHunts.Grade.OLD))) continue;
            cargo.add(crate);
        }

        // The two map rolls are independent, so a container can get both, with a 0.25 × 0.10 =
        // 0.025 chance.
        if (random.m_188501_() < MAP_CHANCE) {
            cargo.add(new ItemStack(CruiseItems.tornMap(TreasureHunts.Grade.RUMOR)));
        }
        if (random.m_188501_() < OLD_MAP_CHANCE) {
            cargo.add(new ItemStack(CruiseItems.tornMap(TreasureHunts.Grade.OLD)));
        }

        // Hold containers stop after two random draws, while hidden and captain's containers draw
        // two more, so the draw order stays fixed for a given stowage.
        if (stowed != Stowed.HOLD) {
            float odds = stowed == Stowed.HIDDEN ? HIDDEN_LEGENDARY_CHANCE : CAPTAINS_LEGENDARY_CHANCE;
            if (random.m_188501_() < odds) cargo.add(new ItemStack(CruiseItems.tornMap(TreasureHunts.Grade.LEGENDARY)));
            // The score roll is independent of the legendary roll, so either, both or neither may
            // be added.
            if (random.m_188501_() < SCORE_CHANCE) {
                cargo.add(LostTunes.scoreRecipe(LostTunes.pick(random)));
            }
        }

        return cargo;
    }
}
