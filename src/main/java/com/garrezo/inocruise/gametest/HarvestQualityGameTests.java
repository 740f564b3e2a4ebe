package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.economy.MaterialPrice;
import com.garrezo.inocruise.farming.Crop;
import com.garrezo.inocruise.farming.CruiseCropBlock;
import com.garrezo.inocruise.farming.Harvest;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Harvest quality: what comes out of a harvest and what it is worth, measured
 * over thousands of rolls, the dish it becomes in the kitchen and the price it
 * sells for.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class HarvestQualityGameTests {

    /**
     * Every test here loads the same template, named "empty", so each starts from the same blank
     * floor.
     */
    private static final String FLOOR = "empty";

    private HarvestQualityGameTests() {
    }

    /**
     * Stamps a quality onto a fresh single stack, so a test can build produce of any quality.
     */
    private static ItemStack of(Item item, DishQuality quality) {
        var stack = new ItemStack(item);
        DishQuality.set(stack, quality);
        return stack;
    }

    /** A Fish sized at the given share of the way from its smallest to its largest size. */
    private static ItemStack fish(Item item, float share) {
        var entry = FishingTable.INSTANCE.find(item);
        var stack = new ItemStack(item);
        // The share interpolates linearly, so with sizes 10 to 30 a share of 0.95 gives 29 and
        // 0.10 gives 12.
        FishItem.setSize(stack, entry.minSize() + (entry.maxSize() - entry.minSize()) * share);
        return stack;
    }

    /** The probabilities, measured: 25% Fine from Farmer 30, and 10% Superb as well from 40. */
    @GameTest(m_177046_ = FLOOR)
    public static void aHarvestComesOutFineOrSuperb(GameTestHelper helper) {
        helper.m_246336_(true, "the levels of the qualities moved");

        // A fixed seed makes the 20,000 rolls the same every run, so the tight bounds below cannot
        // fail by chance.
        var random = RandomSource.m_216335_(574L);
        int rolls = 20_000;
        Map<Integer, Map<DishQuality, Integer>> seen = new TreeMap<>();
        for (int level : new int[]{29, 30, 39, 40, 50}) {
            Map<DishQuality, Integer> counts = new EnumMap<>(DishQuality.class);
            for (int i = 0; i < rolls; i++) {
                // The chances stand in for Farmer levels: Fine is 0.25 only from 30, and Superb is
                // 0.10 only from 40.
                counts.merge(Harvest.quality(level >= 30 ? 0.25f : 0, level >= 40 ? 0.10f : 0, random),
                        1, Integer::sum);
            }
            seen.put(level, counts);
        }
        // With both chances at zero, every one of the 20,000 rolls must be Normal.
        helper.m_246336_(seen.get(29).getOrDefault(DishQuality.NORMAL, 0) == rolls,
                "under 30 a harvest has a quality: " + seen.get(29));
        // 30-39: 25% to Fine.
        for (int level : new int[]{30, 39}) {
            // A tolerance of 0.02 over 20,000 rolls allows 400 either way around the expected
            // 5,000 Fine.
            double fine = (double) seen.get(level).getOrDefault(DishQuality.FINE, 0) / rolls;
            helper.m_246336_(!seen.get(level).containsKey(DishQuality.SUPERB) && Math.abs(fine - 0.25) < 0.02,
                    "at " + level + ": " + seen.get(level));
        }
        // 40+: 25% Fine and 10% Superb.
        for (int level : new int[]{40, 50}) {
            double fine = (double) seen.get(level).getOrDefault(DishQuality.FINE, 0) / rolls;
            double superb = (double) seen.get(level).getOrDefault(DishQuality.SUPERB, 0) / rolls;
            helper.m_246336_(Math.abs(fine - 0.25) < 0.02 && Math.abs(superb - 0.10f) < 0.02,
                    "at " + level + ": " + seen.get(level));
        }
        // The pay: better harvests are worth more by their quality (Farmer 30: 13 / 16 / 19).
        helper.m_246336_(Harvest.paid(25, 20, 30) == 13
                        && Harvest.paid(25, 20, 30, DishQuality.FINE) == 16
                        && Harvest.paid(25, 20, 30, DishQuality.SUPERB) == 19,
                "a Wilted Carrot pays " + Harvest.paid(25, 20, 30)
                        + " / " + Harvest.paid(25, 20, 30, DishQuality.FINE)
                        + " / " + Harvest.paid(25, 20, 30, DishQuality.SUPERB));
        // On average the increment is of 6.25% from 30 and 11.25% from 40.
        helper.m_246336_(Harvest.averageXpFactor(29) == 1.0
                        && Math.abs(Harvest.averageXpFactor(30) - 1.0625) < 1e-9
                        && Math.abs(Harvest.averageXpFactor(40) - 1.1125) < 1e-9,
                "on average: " + Harvest.averageXpFactor(30) + ", " + Harvest.averageXpFactor(40));
        // Only the crops' own produce counts: a vanilla carrot and a sapling do not.
        helper.m_246336_(Harvest.isProduce(CruiseBlocks.WILTED_CARROT.produce().get())
                        && Harvest.isProduce(CruiseItems.GOLDEN_MATSUTAKE.get())
                        && Harvest.isProduce(CruiseItems.GOLDEN_FRUIT.get())
                        && !Harvest.isProduce(Items.f_42619_)
                        && !Harvest.isProduce(CruiseBlocks.GOLDEN_FRUIT_TREE.sapling().get().m_5456_()),
                "what counts as produce");
        helper.m_177412_();
    }

    /** Reap a crop and list everything that fell around it, counting the XP. */
    private static List<ItemStack> reap(GameTestHelper helper, ServerPlayer player, Crop crop,
                                        boolean ripe, long[] xp) {
        var level = helper.m_177100_();
        // The cast assumes the crop's block is a CruiseCropBlock.
        var block = (CruiseCropBlock) crop.crop().get();
        // Each reap uses the same spot, at relative (2, 2, 2).
        var at = helper.m_177449_(new BlockPos(2, 2, 2));
        // A ripe reap uses the block's top age, and an unripe one uses age 0.
        var state = block.m_52289_(ripe ? block.m_7419_() : 0);
        // The XP is read before and after the reap, so only what this reap paid ends up in xp[0].
        long before = AkumaProfessions.getXp(player, CruiseProfessions.FARMER.get());
        // The XP a Farmer wins is counted at the plucking.
        block.m_6240_(level, player, at, state, null, net.minecraft.world.item.ItemStack.f_41583_);
        xp[0] = AkumaProfessions.getXp(player, CruiseProfessions.FARMER.get()) - before;
        List<ItemStack> given = new ArrayList<>();
        // Every item within 3 blocks is copied out and then removed, so the next reap starts with
        // none lying around.
        for (var dropped : level.m_45976_(ItemEntity.class, new AABB(at).m_82400_(3))) {
            given.add(dropped.m_32055_().m_41777_());
            dropped.m_146870_();
        }
        return given;
    }

    /** Reaped crops and picked fruit carry the rolled quality, and the pay follows it. */
    @GameTest(m_177046_ = FLOOR)
    public static void theWholeHarvestCarriesItsQuality(GameTestHelper helper) {
        var level = helper.m_177100_();
        // The player stands at the same spot where reap works.
        var player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 2)));
        var crop = CruiseBlocks.WILTED_CARROT;
        var produce = crop.produce().get();
        long[] xp = new long[1];

        // Under 30: every ripe harvest is Normal.
        for (int i = 0; i < 150; i++) {
            // Each reap pays Farmer XP, which could raise the level, so it is set back to 29
            // before every roll.
            AkumaProfessions.setLevel(player, CruiseProfessions.FARMER.get(), 29);
            for (var given : reap(helper, player, crop, true, xp)) {
                helper.m_246336_(DishQuality.of(given) == DishQuality.NORMAL,
                        "a harvest of quality at Farmer 29");
            }
        }

        // Farmer 40, with the talents settled once, outside the counted rolls.
        AkumaProfessions.setLevel(player, CruiseProfessions.FARMER.get(), 40);
        AkumaTalents.settle(player);
        Map<DishQuality, Integer> seen = new EnumMap<>(DishQuality.class);
        for (int i = 0; i < 400; i++) {
            // This keeps every counted roll at exactly Farmer 40, even as the reaped XP builds up.
            AkumaProfessions.setLevel(player, CruiseProfessions.FARMER.get(), 40);
            var given = reap(helper, player, crop, true, xp);
            // Only the carrots are checked, since the other drops are not compared for quality.
            var carrots = given.stream().filter(stack -> stack.m_150930_((Item) produce)).toList();
            helper.m_246336_(!carrots.isEmpty(), "a ripe Wilted Carrot gave no carrot: " + given);
            var quality = DishQuality.of(carrots.get(0));
            // All the carrots of one harvest carry one quality: one roll per plant.
            helper.m_246336_(carrots.stream().allMatch(stack -> DishQuality.of(stack) == quality),
                    "one harvest gave carrots of two qualities: "
                            + carrots.stream().map(DishQuality::of).toList());
            // The pay: the base, bettered by the quality.
            helper.m_246336_(xp[0] == Harvest.paid(Crop.xpPerHarvest(crop.minLevel()), crop.minLevel(), 40, quality),
                    "a " + quality + " harvest paid " + xp[0]);
            seen.merge(quality, 1, Integer::sum);
        }
        // Expected over the picked harvests: 25% Fine and 10% Superb (loose bounds).
        helper.m_246336_(seen.getOrDefault(DishQuality.FINE, 0) > 50
                        && seen.getOrDefault(DishQuality.SUPERB, 0) > 15
                        && seen.getOrDefault(DishQuality.NORMAL, 0) > 200,
                "400 harvests at Farmer 40 came out " + seen);

        // Unripe never earns the roll: what the plant gives is Normal.
        AkumaProfessions.setLevel(player, CruiseProfessions.FARMER.get(), 50);
        // Even at Farmer 50, an unripe plant must give only Normal drops.
        for (int i = 0; i < 200; i++) {
            for (var given : reap(helper, player, crop, false, xp)) {
                helper.m_246336_(DishQuality.of(given) == DishQuality.NORMAL,
                        "an unripe plant gave a seed of quality");
            }
        }

        // The Golden Fruit, picked ripe from under its leaves: at Farmer 50 it
        // tends to come out Fine or better.
        var tree = CruiseBlocks.GOLDEN_FRUIT_TREE;
        var fruitPos = new BlockPos(1, 3, 1);
        // The fruit hangs from the leaves placed just above it.
        helper.m_177252_(fruitPos.m_7494_(), tree.leaves().get().m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true));
        var fruitAt = helper.m_177449_(fruitPos);
        int better = 0;
        for (int i = 0; i < 200; i++) {
            // The fruit is placed again at age 3 on every pass, so each use picks a ripe one.
            helper.m_177252_(fruitPos, tree.fruit().get().m_49966_()
                    .m_61124_(HangingFruitBlock.AGE, 3));
            // The player uses the fruit block with a hit on its lower face.
            level.m_8055_(fruitAt).m_60664_(level, player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(fruitAt), Direction.DOWN, fruitAt, false));
            for (var dropped : level.m_45976_(ItemEntity.class, new AABB(fruitAt).m_82400_(3))) {
                if (dropped.m_32055_().m_150930_((Item) tree.fruitItem().get())) {
                    if (DishQuality.of(dropped.m_32055_()) != DishQuality.NORMAL) {
                        better++;
                    }
                }
                dropped.m_146870_();
            }
        }
        // 30 of 200 is 15%, a loose floor for fruit of Fine or better.
        helper.m_246336_(better > 30,
                "200 Golden Fruits picked at Farmer 50, " + better + " of quality");
        // The fruit's spot is cleared before the test succeeds.
        helper.m_177245_(fruitPos, Blocks.f_50016_);
        helper.m_177412_();
    }

    /** Produce of quality makes a dish of quality. */
    @GameTest(m_177046_ = FLOOR)
    public static void goodProduceMakesABetterDish(GameTestHelper helper) {
        var level = helper.m_177100_();
        var carrot = (Item) CruiseBlocks.WILTED_CARROT.produce().get();

        // The dish follows its produce.
        var plain = new ItemStack(carrot);
        var fine = of(carrot, DishQuality.FINE);
        var superb = of(carrot, DishQuality.SUPERB);
        // A dish made of produce all of one quality takes that quality.
        helper.m_246336_(DishQuality.fromIngredients(List.of(plain, plain, plain)) == DishQuality.NORMAL
                        && DishQuality.fromIngredients(List.of(fine, fine)) == DishQuality.FINE
                        && DishQuality.fromIngredients(List.of(superb, superb, superb)) == DishQuality.SUPERB,
                "produce of one quality does not make a dish of that quality");
        // These mixes are pinned case by case; they are not a simple average rounded down, since
        // Superb, Superb, Fine is Superb while Superb, Fine is Fine.
        helper.m_246336_(DishQuality.fromIngredients(List.of(superb, plain, plain)) == DishQuality.NORMAL
                        && DishQuality.fromIngredients(List.of(superb, superb, plain)) == DishQuality.FINE
                        && DishQuality.fromIngredients(List.of(superb, fine)) == DishQuality.FINE
                        && DishQuality.fromIngredients(List.of(superb, superb, fine)) == DishQuality.SUPERB,
                "mixed produce: " + DishQuality.fromIngredients(List.of(superb, plain, plain))
                        + ", " + DishQuality.fromIngredients(List.of(superb, superb, plain))
                        + ", " + DishQuality.fromIngredients(List.of(superb, fine))
                        + ", " + DishQuality.fromIngredients(List.of(superb, superb, fine)));
        // Ingredients that are not produce, like sugar, do not hold a dish back.
        helper.m_246336_(DishQuality.fromIngredients(List.of(superb,
                        new ItemStack(Items.f_42501_), new ItemStack(Items.f_42399_))) == DishQuality.SUPERB,
                "sugar held a dish back");

        // A trophy fish keeps its dish Superb even in plain rice; a small one is
        // lifted only by rice of quality.
        var shark = FishingTable.INSTANCE.getEntries().stream()
                .filter(entry -> entry.summons() == null && entry.maxSize() > entry.minSize())
                .findFirst().orElseThrow().item();
        // At 95% of its range the fish alone makes a Superb dish.
        var trophy = fish(shark, 0.95f);   // Superb
        var runt = fish(shark, 0.10f);
        var rice = (Item) CruiseBlocks.ANCIENT_RICE.produce().get();
        helper.m_246336_(DishQuality.fromIngredients(List.of(trophy)) == DishQuality.SUPERB
                        && DishQuality.fromIngredients(List.of(trophy, new ItemStack(rice), new ItemStack(rice)))
                        == DishQuality.SUPERB,
                "plain rice took a trophy's dish down to "
                        + DishQuality.fromIngredients(List.of(trophy, new ItemStack(rice), new ItemStack(rice))));
        // A small Fish: Normal in plain rice, Fine in Superb rice.
        helper.m_246336_(DishQuality.fromIngredients(List.of(runt, new ItemStack(rice), new ItemStack(rice)))
                        == DishQuality.NORMAL
                        && DishQuality.fromIngredients(List.of(runt,
                        of(rice, DishQuality.SUPERB), of(rice, DishQuality.SUPERB))) == DishQuality.FINE,
                "Superb rice did not lift a small fish's dish: "
                        + DishQuality.fromIngredients(List.of(runt,
                        of(rice, DishQuality.SUPERB), of(rice, DishQuality.SUPERB))));

        // End to end: a cook crafts the Fruit Macedonia from fruit of each
        // quality, and the dish the kitchen serves does not fall below it.
        var cook = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 2)));
        // The recipe is found by the end of its id, spelled as it stands.
        var salad = (ProfessionRecipe) level.m_7465_()
                .m_44013_(CruiseRecipes.COOKING.get()).stream()
                .filter(recipe -> recipe.m_6423_().m_135815_().endsWith("fruit_macadonia"))
                .findFirst().orElseThrow();
        for (var reaped : DishQuality.values()) {
            // Each recipe slot gets the first item it accepts, and every one of them carries the
            // same quality.
            var fruit = salad.m_7527_().stream()
                    .map(in -> of(in.m_43908_()[0].m_41720_(), reaped)).toList();
            // Posting the craft lets the handlers on the event bus set the quality of the output.
            var craft = new ProfessionCraftEvent(cook, salad, CruiseBlocks.KITCHEN.get(),
                    fruit, salad.m_8043_(level.m_9598_()).m_41777_());
            MinecraftForge.EVENT_BUS.post(craft);
            // Comparing by ordinal relies on DishQuality being declared from worst to best.
            helper.m_246336_(DishQuality.of(craft.getOutput()).ordinal() >= reaped.ordinal(),
                    "a Fruit Macedonia of " + reaped + " fruit came out "
                            + DishQuality.of(craft.getOutput()));
        }

        // The price follows the quality: Fine sells for 1.25 times, Superb for 1.5 times.
        long worth = MaterialPrice.worth(level, plain);
        // The worth must be above zero, or the multiples would hold trivially; at 8, Fine must
        // sell for 10 and Superb for 12.
        helper.m_246336_(worth > 0
                        && MaterialPrice.worth(level, fine) == Math.round(worth * 1.25)
                        && MaterialPrice.worth(level, superb) == Math.round(worth * 1.5),
                "a Wilted Carrot sells for " + worth + ", Fine "
                        + MaterialPrice.worth(level, fine) + ", Superb " + MaterialPrice.worth(level, superb));
        helper.m_177412_();
    }
}
