package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionXpEvent;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.util.Pace;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Farming practice through Akuma's professions: while a plant is being reaped, farmer practice is scaled down by how
 * far the farmer has outgrown the plant's level and up by the quality of the harvest, and the dropped produce is
 * marked with that quality.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Harvest {

    /** How many levels above a plant's own a farmer still earns its full practice. */
    public static final int FREE_LEVELS = 10;
    /** The share of a plant's practice lost per farmer level above its reach. */
    public static final double STEP = 0.05;
    /** The least a plant pays, so mastery thins its yield and never empties it. */
    public static final double FLOOR = 0.25;

    /** The chance of a fine harvest once a farmer has it. */
    public static final float FINE_CHANCE = 0.25F;
    /** The chance of a superb harvest once a farmer has it. */
    public static final float SUPERB_CHANCE = 0.10F;
    /** The practice multiplier of a fine harvest. */
    public static final double FINE_XP = 1.25;
    /** The practice multiplier of a superb harvest. */
    public static final double SUPERB_XP = 1.5;

    /** The plant being reaped on this thread: its level, the quality rolled, and the produce to mark. */
    private record Reap(int plantLevel, DishQuality quality, @Nullable Item produce) {}

    /**
     * Reapings nest on one thread. Each open remembers the previous one, so they must be closed in
     * reverse order, as try-with-resources does.
     */
    private static final ThreadLocal<Reap> REAPING = new ThreadLocal<>();

    private Harvest() {}

    /**
     * The share of a plant's practice a farmer keeps, with the default floor.
     */
    public static double share(int plantLevel, int farmerLevel) {
        return share(plantLevel, farmerLevel, FLOOR);
    }

    /**
     * The share of a plant's practice a farmer keeps: full up to {@link #FREE_LEVELS} above the plant, then
     * {@link #STEP} less per level, never below {@code floor}.
     */
    public static double share(int plantLevel, int farmerLevel, double floor) {
        int over = farmerLevel - plantLevel - FREE_LEVELS;
        // Plant 10 and farmer 30 give over = 10 and a share of 0.5. Farmer 40 gives 1 - 1.0, which
        // is held at the floor.
        return over <= 0 ? 1 : Math.max(floor, 1 - STEP * over);
    }

    /**
     * The practice a harvest pays.
     *
     * @param xp          the plant's practice, unscaled by the farmer's pace
     * @param plantLevel  the level the plant is grown at
     * @param farmerLevel the reaper's level as a farmer
     * @return the practice paid, never below one for a plant that pays at all
     */
    public static long paid(long xp, int plantLevel, int farmerLevel) {
        return paid(xp, plantLevel, farmerLevel, DishQuality.NORMAL);
    }

    /**
     * As {@link #paid(long, int, int)}, but scaled by the harvest's {@linkplain DishQuality quality}.
     */
    public static long paid(long xp, int plantLevel, int farmerLevel, DishQuality quality) {
        return paid(xp, plantLevel, farmerLevel, quality, FLOOR, 1);
    }

    /**
     * The farmer's full pay for a harvest: scaled by the farmer's pace, the level share with the given floor, the
     * quality's factor and the extra multiplier {@code more}.
     */
    public static long paid(long xp, int plantLevel, int farmerLevel, DishQuality quality, double floor, double more) {
        // Non-positive practice pays nothing. Any positive practice pays at least 1, even when
        // scaling rounds it to zero.
        if (xp <= 0) return 0;
        return Math.max(1, Math.round(xp * Pace.FARMER.factor() * share(plantLevel, farmerLevel, floor)
                * xpFactor(quality) * more));
    }

    /** The practice multiplier for a harvest of this quality. */
    public static double xpFactor(DishQuality quality) {
        return switch (quality) {
            case NORMAL -> 1;
            case FINE -> FINE_XP;
            case SUPERB -> SUPERB_XP;
        };
    }

    /**
     * The quality a harvest is drawn at. One roll decides it: below {@code superb} it is superb, below
     * {@code superb + fine} it is fine, otherwise normal.
     *
     * @param fine   the chance of a fine harvest, from {@link FarmerTalents#fine(Player)}
     * @param superb the chance of a superb one, from {@link FarmerTalents#superb(Player)}
     */
    public static DishQuality quality(float fine, float superb, RandomSource random) {
        float roll = random.m_188501_();
        // Superb is checked first and the chances add up. With superb 0.1 and fine 0.25, a roll
        // below 0.1 is superb and one below 0.35 is fine. If the two chances sum to 1 or more, a
        // harvest is never normal.
        if (roll < superb) return DishQuality.SUPERB;
        return roll < superb + fine ? DishQuality.FINE : DishQuality.NORMAL;
    }

    /**
     * The expected quality multiplier for a farmer of this level, with the fine chance from level 30 and the superb
     * chance from level 40.
     */
    public static double averageXpFactor(int farmerLevel) {
        double superb = farmerLevel >= CruisePerks.FARMER_SUPERB ? SUPERB_CHANCE : 0;
        double fine = farmerLevel >= CruisePerks.FARMER_FINE ? FINE_CHANCE : 0;
        // Level 40 gives 1 + 0.1 * 0.5 + 0.25 * 0.25 = 1.1125, and level 30 gives 1.0625.
        return 1 + (superb * (SUPERB_XP - 1)) + (fine * (FINE_XP - 1));
    }

    /**
     * Whether an item is something a field surrendered: a crop, a sown harvest, or the fruit of a tree.
     */
    public static boolean isProduce(Item item) {
        // Items are compared by identity against each registered plant's produce.
        return CruiseBlocks.CROPS.stream().anyMatch(crop -> crop.produce().get() == item)
                || CruiseBlocks.SOWN_HARVESTS.stream().anyMatch(sown -> sown.produce().get() == item)
                || CruiseBlocks.FRUIT_TREES.stream().anyMatch(tree -> tree.fruitItem().get() == item);
    }

    /**
     * Opens the reaping of a plant grown at {@code plantLevel}: until it is closed, farmer practice on this thread is
     * scaled by that level. The harvest is of normal quality.
     */
    public static Reaping of(int plantLevel) {
        return open(new Reap(plantLevel, DishQuality.NORMAL, null));
    }

    /**
     * Opens the reaping of a plant grown at {@code plantLevel}, with the reaper's talents deciding the
     * {@linkplain DishQuality quality} of the harvest.
     *
     * @param reaper   the player reaping it; the quality roll is skipped on the client and for anyone who cannot
     *                 practise farming
     * @param produce  the produce whose drops are marked with the quality
     */
    public static Reaping of(int plantLevel, Player reaper, Item produce) {
        // Only the server rolls quality, and only for players allowed to practise farming.
        boolean farmer = !reaper.m_9236_().m_5776_()
                && AkumaProfessions.canPractice(reaper, CruiseProfessions.FARMER.get());
        DishQuality quality = farmer
                ? quality(FarmerTalents.fine(reaper), FarmerTalents.superb(reaper), reaper.m_217043_())
                : DishQuality.NORMAL;
        return open(new Reap(plantLevel, quality, produce));
    }

    private static Reaping open(Reap reap) {
        Reaping reaping = new Reaping(REAPING.get());
        REAPING.set(reap);
        return reaping;
    }

    /** The span of a plant's reaping: closing it restores the reaping that was open before it. */
    public static final class Reaping implements AutoCloseable {

        @Nullable
        private final Reap before;

        private Reaping(@Nullable Reap before) {
            this.before = before;
        }

        @Override
        public void close() {
            if (before == null) {
                REAPING.remove();
            } else {
                REAPING.set(before);
            }
        }
    }

    /**
     * Rescales farmer practice earned while a reaping is open, using the reaper's floor and practice talents.
     */
    @SubscribeEvent
    public static void harvestPaid(ProfessionXpEvent event) {
        Reap reap = REAPING.get();
        // Practice for other professions, or practice earned with no reaping open on this thread,
        // is left untouched.
        if (reap == null || event.getProfession() != CruiseProfessions.FARMER.get()) return;
        event.setAmount(paid(event.getAmount(), reap.plantLevel(),
                AkumaProfessions.getLevel(event.getEntity(), event.getProfession()), reap.quality(),
                FarmerTalents.floor(event.getEntity()), FarmerTalents.xp(event.getEntity())));
    }

    /**
     * Marks the reaped produce with the harvest's quality as it drops into the world. Normal harvests and other
     * items are left alone.
     */
    @SubscribeEvent
    public static void harvestDropped(EntityJoinLevelEvent event) {
        Reap reap = REAPING.get();
        // A quality other than normal only comes from of(plantLevel, reaper, produce), so produce
        // is set whenever this passes.
        if (reap == null || reap.quality() == DishQuality.NORMAL || event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof ItemEntity dropped)
                || !dropped.m_32055_().m_150930_(reap.produce())) return;

        // The stack is marked on a copy, which then replaces the entity's item.
        ItemStack marked = dropped.m_32055_().m_41777_();
        DishQuality.set(marked, reap.quality());
        dropped.m_32045_(marked);
    }
}
