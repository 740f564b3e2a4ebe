package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.akumalib.api.gathering.ProfessionBlockItem;
import com.garrezo.akumalib.api.gathering.ProfessionSeedsItem;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionUnlocks;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.events.SatietyEvents;
import com.garrezo.akumalib.util.AkumaStats;
import com.garrezo.inocruise.cooking.DishBonuses;
import com.garrezo.inocruise.cooking.DishFood;
import com.garrezo.inocruise.cooking.DishTooltips;
import com.garrezo.inocruise.cooking.DrinkItem;
import com.garrezo.inocruise.farming.CruiseCropBlock;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;

/**
 * Tests run under the inocruise namespace, and with the prefix turned off each test loads the
 * structure template by its bare name, "empty".
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    @GameTest(m_177046_ = "empty")
    public static void ripeFruitIsPickedAndGrowsBack(GameTestHelper helper) {
        var player = player(helper);
        var tree = CruiseBlocks.RED_FRUIT_TREE;

        var fruitPos = new BlockPos(2, 2, 2);
        // The fruit hangs from leaves of its own tree directly above it. Removing those leaves
        // further down must take the fruit with it.
        helper.m_177252_(fruitPos.m_7494_(), tree.leaves().get().m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true));
        helper.m_177252_(fruitPos, tree.fruit().get().m_49966_()
                .m_61124_(HangingFruitBlock.AGE, 1));

        var at = helper.m_177449_(fruitPos);
        var hit = new BlockHitResult(Vec3.m_82512_(at), Direction.DOWN, at, false);

        // Age 1 counts as unripe, so using it must leave the age unchanged.
        helper.m_177100_().m_8055_(at).m_60664_(helper.m_177100_(), player, InteractionHand.MAIN_HAND, hit);
        helper.m_246336_(helper.m_177100_().m_8055_(at)
                .m_61143_(HangingFruitBlock.AGE) == 1, "an unripe fruit was picked");

        // Age 3 is treated as ripe. Picking it must reset the age to 0 so the fruit grows back.
        helper.m_177252_(fruitPos, tree.fruit().get().m_49966_()
                .m_61124_(HangingFruitBlock.AGE, 3));

        var farmer = AkumaProfessions.canPractice(player, CruiseProfessions.FARMER.get());
        var before = AkumaProfessions.getProgress(player, CruiseProfessions.FARMER.get()).totalXp();

        helper.m_177100_().m_8055_(at).m_60664_(helper.m_177100_(), player, InteractionHand.MAIN_HAND, hit);

        helper.m_246336_(helper.m_177100_().m_8055_(at)
                .m_61143_(HangingFruitBlock.AGE) == 0, "the fruit did not start again");

        // The drop and the XP are checked only if the test player may practise Farmer. Otherwise
        // only the reset to age 0 is asserted.
        if (farmer) {
            helper.m_246336_(!helper.m_177100_().m_6443_(ItemEntity.class, new AABB(at).m_82400_(2.0),
                    item -> item.m_32055_().m_150930_(CruiseItems.RED_FRUIT.get())).isEmpty(), "no Red Fruit picked");
            helper.m_246336_(AkumaProfessions.getProgress(player, CruiseProfessions.FARMER.get()).totalXp() > before,
                    "no Farmer XP");
        }

        // Setting a block this way updates its neighbours, so the fruit below must already be air
        // when it is read back.
        helper.m_177245_(fruitPos.m_7494_(), Blocks.f_50016_);
        helper.m_246336_(helper.m_177100_().m_8055_(at).m_60795_(),
                "the fruit hangs from nothing");

        helper.m_177412_();
    }

    /**
     * Every fruit tree's feature grows with its own leaves and leaves soil beneath it; the Rubber
     * Fruit grows as a small shrub on its own stem.
     */
    @GameTest(m_177046_ = "empty")
    public static void fruitTreesGrow(GameTestHelper helper) {
        var level = helper.m_177100_();
        var root = helper.m_177449_(new BlockPos(2, 2, 2));

        for (var tree : CruiseBlocks.FRUIT_TREES) {
            // Each tree grows in the same 7 by 13 by 7 box, -3..3 sideways and 0..12 up. The box
            // is cleared first so the previous tree cannot satisfy this tree's checks. Flag 2 only
            // sends the change to clients.
            BlockPos.m_121940_(root.m_7918_(-3, 0, -3), root.m_7918_(3, 12, 3))
                    .forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2));
            level.m_7731_(root.m_7495_(), Blocks.f_50440_.m_49966_(), 2);

            var id = tree.sapling().get().getFeature().m_135782_();
            var feature = level.m_9598_().m_175515_(Registries.f_256911_).m_7745_(id);
            helper.m_246336_(feature != null, "no configured feature " + id);
            // A false return means the feature refused to place, which fails the test.
            helper.m_246336_(feature.m_224953_(level, level.m_7726_().m_8481_(), level.f_46441_, root),
                    id + " did not grow");

            // The search starts one block above the root, so only what the feature grew is
            // counted.
            var leaves = BlockPos.m_121990_(root.m_7918_(-3, 1, -3), root.m_7918_(3, 12, 3)).anyMatch(pos ->
                    level.m_8055_(pos).m_60713_(tree.leaves().get()));
            helper.m_246336_(leaves, id + " has no leaves of its own");

            var under = level.m_8055_(root.m_7495_());
            // Growing may replace the grass under the trunk, so dirt, sand or grass all count as
            // soil.
            helper.m_246336_(under.m_60713_(Blocks.f_50493_) || under.m_60713_(Blocks.f_49992_)
                    || under.m_60713_(Blocks.f_50440_),
                    id + " left " + ForgeRegistries.BLOCKS.getKey(under.m_60734_()) + " under it, not soil");

            if (tree == CruiseBlocks.RUBBER_FRUIT_TREE) {
                helper.m_246336_(level.m_8055_(root).m_60713_(CruiseBlocks.RUBBER_STEM.get()),
                        "the Rubber Fruit shrub stands on a log rather than its own stem");

                // The shrub must grow exactly two leaves and one fruit in the whole box.
                var leafCount = BlockPos.m_121990_(root.m_7918_(-3, 0, -3), root.m_7918_(3, 12, 3))
                        .filter(pos -> level.m_8055_(pos).m_60713_(tree.leaves().get())).count();
                helper.m_246336_(leafCount == 2, "the Rubber Fruit shrub grew " + leafCount + " leaves, not two");

                var fruitCount = BlockPos.m_121990_(root.m_7918_(-3, 0, -3), root.m_7918_(3, 12, 3))
                        .filter(pos -> level.m_8055_(pos).m_60713_(tree.fruit().get())).count();
                helper.m_246336_(fruitCount == 1, "the Rubber Fruit shrub carries " + fruitCount + " fruit, not one");

                // Nothing of the shrub may reach five or more blocks above the root.
                var tall = BlockPos.m_121990_(root.m_7918_(-3, 5, -3), root.m_7918_(3, 12, 3)).anyMatch(pos ->
                        level.m_8055_(pos).m_60713_(tree.leaves().get())
                                || level.m_8055_(pos).m_60713_(CruiseBlocks.RUBBER_STEM.get()));
                helper.m_277053_(tall, "the Rubber Fruit shrub grew into a tree");
            }

            helper.m_246336_(tree.sapling().get().m_5456_() instanceof ProfessionBlockItem,
                    id + ": the sapling is not the Farmer's to plant");
        }

        helper.m_177412_();
    }

    /** Every dish gives a meal buff, and a new meal buff replaces the one before it. */
    @GameTest(m_177046_ = "empty")
    public static void dishesGiveOneMealBuff(GameTestHelper helper) {
        var player = player(helper);

        var dishes = ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> item.m_204114_().m_203656_(DishTooltips.DISHES))
                .toList();
        // The minimum of 8 keeps an empty or mistagged tag from passing the loop below with
        // nothing checked.
        helper.m_246336_(dishes.size() >= 8, "only " + dishes.size() + " dishes in #inocruise:dishes");

        for (var dish : dishes) {
            var food = dish.getFoodProperties(new ItemStack(dish), player);
            // An effect counts as a meal buff only if it is in the CruiseEffects.MEAL tag.
            helper.m_246336_(food != null && food.m_38749_().stream()
                    .anyMatch(pair -> ForgeRegistries.MOB_EFFECTS.getHolder(pair.getFirst().m_19544_())
                            .map(holder -> holder.m_203656_(CruiseEffects.MEAL)).orElse(false)),
                    ForgeRegistries.ITEMS.getKey(dish) + " has no meal buff");
        }

        // a fish dish gives the Fisher's buff for ten minutes
        player.m_36324_().m_38705_(0);
        new ItemStack(CruiseItems.BROILED_KILLIFISH.get()).m_41671_(helper.m_177100_(), player);
        var fisher = player.m_21124_(CruiseEffects.FISHERS_APPETITE.get());
        // 20 * 595 = 11900 ticks, just under ten minutes (12000), leaving room for ticks already
        // spent.
        helper.m_246336_(fisher != null && fisher.m_19557_() > 20 * 595, "no Fisher's Appetite for ten minutes");

        // a second meal swaps it for its own buff
        new ItemStack(CruiseItems.ANGEL_OMELETTE.get()).m_41671_(helper.m_177100_(), player);
        // Swapping the old meal buff happens on a living tick, so a tick is posted before either
        // buff is checked.
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(player));
        helper.m_246336_(player.m_21023_(CruiseEffects.FARMERS_APPETITE.get()), "no Farmer's Appetite");
        helper.m_277053_(player.m_21023_(CruiseEffects.FISHERS_APPETITE.get()), "two meal buffs at once");

        helper.m_177412_();
    }

    /** Each dish feeds by its recipe's level and gives Well Fed only where that level calls for it. */
    @GameTest(m_177046_ = "empty")
    public static void dishesFeedByTheirLevel(GameTestHelper helper) {
        var player = player(helper);
        int checked = 0;
        // The raw casts adapt the cooking recipe type to the generic recipe lookup.
        for (ProfessionRecipe recipe : (List<ProfessionRecipe>) (List) helper.m_177100_().m_7465_()
                .m_44013_((RecipeType) CruiseRecipes.COOKING.get())) {
            var result = recipe.m_8043_(helper.m_177100_().m_9598_());
            if (!result.m_204117_(DishTooltips.DISHES)) continue;

            var food = result.m_41720_().getFoodProperties(result, player);
            // Drinks feed 70% of the level's nutrition, rounded. For example, nutrition 6 gives
            // 4.2, which rounds to 4.
            var expected = result.m_41720_() instanceof DrinkItem
                    ? Math.round(DishFood.nutrition(recipe.getLevel()) * 0.7F)
                    : DishFood.nutrition(recipe.getLevel());
            helper.m_246336_(food != null && food.m_38744_() == expected,
                    ForgeRegistries.ITEMS.getKey(result.m_41720_()) + " feeds " + (food == null ? 0 : food.m_38744_())
                            + ", its level " + recipe.getLevel() + " says " + expected);

            // Here food is non-null, because the assertion above throws when it is null.
            var wellFed = food.m_38749_().stream()
                    .anyMatch(pair -> pair.getFirst().m_19544_() == CruiseEffects.WELL_FED.get());
            // A negative DishFood.wellFed(level) means that level gives no Well Fed.
            helper.m_246336_(wellFed == (DishFood.wellFed(recipe.getLevel()) >= 0),
                    ForgeRegistries.ITEMS.getKey(result.m_41720_()) + (wellFed ? " should not give" : " should give") + " Well Fed");
            checked++;
        }
        // At least 15 dishes must be checked, or a broken recipe lookup would pass unnoticed.
        helper.m_246336_(checked >= 15, "only " + checked + " dishes checked");

        // Well Fed II halves the exhaustion that is settled
        player.m_7292_(new MobEffectInstance(CruiseEffects.WELL_FED.get(), 200, 1));
        // Exhaustion is zeroed and settled first, so only the 2.0 added next is measured.
        player.m_36324_().m_150378_(0.0F);
        SatietyEvents.settle(player);
        player.m_36324_().m_38703_(2.0F);
        SatietyEvents.settle(player);
        var left = player.m_36324_().m_150380_();
        helper.m_246336_(Math.abs(left - 1.0F) < 0.01F,
                "Well Fed II left " + left + " of 2.0 exhaustion, not 1.0");

        // the Special Pirate Soda carries Cola, which a plain player cannot take
        var soda = (DrinkItem) CruiseItems.SPECIAL_PIRATE_SODA.get();
        helper.m_246336_(soda.getCola() == 75, "no Cola in the soda");
        helper.m_277053_(AkumaStats.runsOnCola(player), "a plain player runs on Cola");
        helper.m_246336_(AkumaStats.addCola(player, 75) == 0, "a plain player got Cola");

        helper.m_177412_();
    }

    /** Dishes give Doriki by their tier, six times over on the first taste, up to the tier's cap. */
    @GameTest(m_177046_ = "empty")
    public static void dishesGiveDorikiByTier(GameTestHelper helper) {
        var player = player(helper);
        helper.m_246336_(EntityStatsCapability.get(player).isPresent(), "no Mine Mine no Mi stats on the test player");
        // Doriki starts from 0 so the first taste can be compared exactly.
        EntityStatsCapability.get(player).ifPresent(stats -> stats.setDoriki(0.0));

        var tier = DishBonuses.TIER_1;
        var dish = new ItemStack(CruiseItems.BROILED_KILLIFISH.get());
        eat(player, dish);
        var first = AkumaStats.getDoriki(player);
        // The first taste of a dish gives six times its tier's Doriki.
        helper.m_246336_(first == tier.doriki() * 6, "first taste gave " + first);

        // a dish already tasted gives its tier's Doriki once, and never past the tier's cap
        eat(player, dish);
        helper.m_246336_(AkumaStats.getDoriki(player) == first + tier.doriki(),
                "a second one gave " + (AkumaStats.getDoriki(player) - first));
        // Starting at the cap, another meal must leave Doriki exactly at the cap.
        EntityStatsCapability.get(player).ifPresent(stats -> stats.setDoriki(tier.cap()));
        eat(player, dish);
        helper.m_246336_(AkumaStats.getDoriki(player) == tier.cap(),
                "Doriki past the cap: " + AkumaStats.getDoriki(player));

        // Fighting Spirit adds a tenth to the Doriki a fight gives
        player.m_7292_(new MobEffectInstance(CruiseEffects.FIGHTING_SPIRIT.get(), 200, 1));
        var before = AkumaStats.getDoriki(player);
        AkumaStats.addDoriki(player, 100.0, StatChangeSource.KILL_NPC);
        helper.m_246336_(Math.abs(AkumaStats.getDoriki(player) - before - 110.0) < 0.01,
                "Fighting Spirit gave " + (AkumaStats.getDoriki(player) - before) + " for a fight worth 100");

        helper.m_177412_();
    }

    // Eats a copy of the dish on an empty stomach and fires the finished-use event as a real meal would.
    private static void eat(ServerPlayer player, ItemStack dish) {
        player.m_36324_().m_38705_(0);
        // The event gets an untouched copy and the result of eating a second copy, so the caller's
        // stack is never consumed and can be eaten again.
        var eaten = dish.m_41777_();
        var left = eaten.m_41777_().m_41671_(player.m_9236_(), player);
        ForgeEventFactory.onItemUseFinish(player, eaten, 0, left);
    }

    /** Crops survive only on their own ground, reap for the Farmer, and grow wild from their features. */
    @GameTest(m_177046_ = "empty")
    public static void plantationsGrowWhereTheyShould(GameTestHelper helper) {
        var level = helper.m_177100_();
        var player = player(helper);

        var ground = new BlockPos(1, 1, 1);
        var plant = ground.m_7494_();
        // The crops are placed on farmland. Rice must be refused until water sits beside the
        // ground.
        helper.m_177245_(ground, Blocks.f_50093_);
        var rice = ((CruiseCropBlock) CruiseBlocks.ANCIENT_RICE.crop().get()).m_49966_();
        helper.m_277053_(rice.m_60710_(level, helper.m_177449_(plant)), "rice grows away from water");
        helper.m_177245_(ground.m_122029_(), Blocks.f_49990_);
        helper.m_246336_(rice.m_60710_(level, helper.m_177449_(plant)), "rice does not grow beside water");

        var cactus = ((CruiseCropBlock) CruiseBlocks.CACTUS_PULP.crop().get()).m_49966_();
        // Cactus must be refused on farmland and accepted on sand.
        helper.m_277053_(cactus.m_60710_(level, helper.m_177449_(plant)), "cactus grows on farmland");
        helper.m_177245_(ground, Blocks.f_49992_);
        helper.m_246336_(cactus.m_60710_(level, helper.m_177449_(plant)), "cactus does not grow in sand");

        // The water is replaced and the farmland restored, then Bitter Grass is placed at its
        // maximum age.
        helper.m_177245_(ground.m_122029_(), Blocks.f_50440_);
        helper.m_177245_(ground, Blocks.f_50093_);
        var grass = (CruiseCropBlock) CruiseBlocks.BITTER_GRASS.crop().get();
        helper.m_177252_(plant, grass.m_52289_(grass.m_7419_()));

        var farmer = AkumaProfessions.canPractice(player, CruiseProfessions.FARMER.get());
        var before = AkumaProfessions.getProgress(player, CruiseProfessions.FARMER.get()).totalXp();

        var at = helper.m_177449_(plant);
        var ripe = level.m_8055_(at);
        // The block is removed first, then the player's destroy handling runs with no block entity
        // and an empty hand, as a break by hand would.
        level.m_7471_(at, false);
        grass.m_6240_(level, player, at, ripe, null, ItemStack.f_41583_);
        helper.m_246336_(!level.m_6443_(ItemEntity.class, new AABB(at).m_82400_(2.0),
                item -> item.m_32055_().m_150930_(CruiseBlocks.BITTER_GRASS.produce().get())).isEmpty(),
                "nothing reaped");

        if (farmer) {
            helper.m_246336_(AkumaProfessions.getProgress(player, CruiseProfessions.FARMER.get()).totalXp() > before,
                    "no Farmer XP");
        }

        // Each crop's produce must be the seeds item that plants that crop.
        for (var crop : CruiseBlocks.CROPS) {
            helper.m_246336_(((ProfessionSeedsItem) crop.produce().get()).m_40614_() == crop.crop().get(),
                    crop.crop().getId() + " is not sown by its produce, the Farmer's");
        }

        for (var crop : CruiseBlocks.CROPS) {
            // Each wild feature gets a fresh 5 by 5 floor, sand for cactus and grass otherwise,
            // with three clear layers above it.
            BlockPos.m_121940_(helper.m_177449_(new BlockPos(0, 1, 0)), helper.m_177449_(new BlockPos(4, 1, 4)))
                    .forEach(pos -> level.m_7731_(pos,
                            (crop == CruiseBlocks.CACTUS_PULP ? Blocks.f_49992_ : Blocks.f_50440_).m_49966_(), 2));
            BlockPos.m_121940_(helper.m_177449_(new BlockPos(0, 2, 0)), helper.m_177449_(new BlockPos(4, 4, 4)))
                    .forEach(pos -> level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2));

            // The feature id follows the produce's id. A produce with path "x" uses feature
            // inocruise:wild_x.
            var id = new ResourceLocation("inocruise", "wild_" + crop.produce().getId().m_135815_());
            var feature = level.m_9598_().m_175515_(Registries.f_256911_).m_7745_(id);
            helper.m_246336_(feature != null, "no feature " + id);

            // the feature may place nothing on a given try, so it gets a few
            var placed = false;
            // Only the layer directly above the floor is searched for the wild block.
            for (int i = 0; i < 5 && !placed; i++) {
                feature.m_224953_(level, level.m_7726_().m_8481_(), level.f_46441_,
                        helper.m_177449_(new BlockPos(2, 2, 2)));
                placed = BlockPos.m_121990_(helper.m_177449_(new BlockPos(0, 2, 0)),
                        helper.m_177449_(new BlockPos(4, 2, 4)))
                        .anyMatch(pos -> level.m_8055_(pos).m_60713_(crop.wild().get()));
            }
            helper.m_246336_(placed, id + " placed nothing");
        }

        helper.m_177412_();
    }

    /** Each profession's page lists what it unlocks and at which level. */
    @GameTest(m_177046_ = "empty")
    public static void professionPagesListTheirUnlocks(GameTestHelper helper) {
        // Unlocks are built from the running server's data. Each assertion names a profession, an
        // item and the level that unlocks it.
        var unlocks = ProfessionUnlocks.build(helper.m_177100_().m_7654_());
        assertUnlock(helper, unlocks, CruiseProfessions.FISHER.getId(), CruiseItems.BONE_FISH.get(), 20);
        assertUnlock(helper, unlocks, CruiseProfessions.FARMER.getId(),
                CruiseBlocks.GOLDEN_FRUIT_TREE.sapling().get().m_5456_(), 30);
        assertUnlock(helper, unlocks, CruiseProfessions.FARMER.getId(),
                CruiseBlocks.ANCIENT_RICE.produce().get(), 5);
        assertUnlock(helper, unlocks, CruiseProfessions.COOK.getId(), CruiseItems.BROILED_KILLIFISH.get(), 1);
        assertUnlock(helper, unlocks, CruiseProfessions.HUNTER.getId(), CruiseItems.FIRE_HERCULES.get(), 15);
        helper.m_177412_();
    }

}
