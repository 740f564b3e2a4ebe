package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.farming.WoodFamily;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/** Cross-feature checks. */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /**
     * The last Laboratory and Workshop recipes: each at its level and made so many at a
     * time, and the two bombs among them telling apart by power and by blinding.
     */
    @GameTest(m_177046_ = "empty")
    public static void theLastBrewsAndTheBombs(GameTestHelper helper) {
        // Each row is recipe type, item made, required level, count made per craft. The casts
        // below read them in that order, so a reordered row fails with a ClassCastException at run
        // time.
        Object[][] wanted = {
                {CruiseRecipes.CHEMISTRY.get(), CruiseItems.MEDICINE.get(), 46, 1},
                {CruiseRecipes.CHEMISTRY.get(), CruiseItems.EXPERIMENT_EQUIPMENT.get(), 50, 1},
                {CruiseRecipes.INVENTING.get(), CruiseItems.ENHANCED_BOMBS.get(), 42, 4},
                {CruiseRecipes.INVENTING.get(), CruiseItems.BLIND_SPOT_CANNONBALL.get(), 48, 1},
        };

        for (Object[] row : wanted) {
            // Unchecked cast. row[0] must hold a RecipeType of profession recipes.
            var type = (RecipeType<ProfessionRecipe>) row[0];
            net.minecraft.world.item.Item made = (net.minecraft.world.item.Item) row[1];

            // Takes the first recipe whose result is the item. If two recipes make the same item,
            // only the first in stream order is checked. A missing recipe gives null.
            ProfessionRecipe recipe = helper.m_177100_()
                    .m_7465_().m_44013_(type).stream()
                    .filter(r -> r.m_8043_(helper.m_177100_().m_9598_()).m_150930_(made))
                    .findFirst().orElse(null);

            helper.m_246336_(recipe != null, "no recipe for " + ForgeRegistries.ITEMS.getKey(made));
            helper.m_246336_(recipe.getLevel() == (int) row[2],
                    ForgeRegistries.ITEMS.getKey(made) + " does not take level " + row[2]);
            // Compares the size of the result stack. For example, the enhanced bombs row expects 4
            // per craft.
            helper.m_246336_(recipe.m_8043_(helper.m_177100_().m_9598_()).m_41613_() == (int) row[3],
                    ForgeRegistries.ITEMS.getKey(made) + " is not made " + row[3] + " at a time);");
        }

        // The cannonball bursts harder than the bomb, and it is the one that blinds.
        var bomb = (com.garrezo.inocruise.items.BombItem) CruiseItems.ENHANCED_BOMBS.get();
        // Both items must be BombItem instances, or this cast fails.
        var shot = (com.garrezo.inocruise.items.BombItem) CruiseItems.BLIND_SPOT_CANNONBALL.get();
        // Strictly greater, so equal power fails.
        helper.m_246336_(shot.getPower() > bomb.getPower(), "a cannonball bursts no harder than a bomb");
        helper.m_246336_(shot.blinds() && !bomb.blinds(),
                "the wrong one of the two blinds");

        // The Laboratory holds at least twenty recipes.
        helper.m_246336_(helper.m_177100_().m_7465_()
                        .m_44013_((RecipeType) CruiseRecipes.CHEMISTRY.get()).size() >= 20,
                "the Laboratory is short of the game's remedies");

        helper.m_177412_();
    }

    /**
     * The materials the Inventor's Workshop recipes are built from: the Rubber Fruit tree,
     * Pure Iron Ore from the Miner, and the Tone Dial keeping the note stored on it.
     */
    @GameTest(m_177046_ = "empty")
    public static void theMaterialsThatUnblockTheInventor(GameTestHelper helper) {
        var level = helper.m_177100_();

        // The Rubber Fruit tree.
        helper.m_246336_(CruiseBlocks.FRUIT_TREES.contains(CruiseBlocks.RUBBER_FRUIT_TREE),
                "the Rubber Fruit tree is not one of the Farmer's");
        // Identity comparison against the registered item instance.
        helper.m_246336_(CruiseBlocks.RUBBER_FRUIT_TREE.fruitItem().get() == CruiseItems.RUBBER_FRUIT.get(),
                "the Rubber Fruit tree gives something else");

        // Pure Iron Ore, found by the Miner at level 25.
        com.garrezo.inocruise.mining.MiningEntry.Find pure = com.garrezo.inocruise.mining.MiningTable.INSTANCE
                .getEntries().stream().flatMap(e -> e.finds().stream())
                .filter(f -> f.item() == CruiseItems.PURE_IRON_ORE.get()).findFirst().orElse(null);
        // Only the first Pure Iron Ore find across all entries is checked. An earlier find at
        // another level fails this even if a later one is at 25.
        helper.m_246336_(pure != null && pure.minLevel() == 25, "no Miner finds Pure Iron Ore at 25");

        // Each Workshop recipe at its Inventor level, built from the material beside it.
        Object[][] wanted = {
                {CruiseItems.LENS.get(), CruiseItems.DIAMOND_FRAGMENT.get(), 28},
                {CruiseItems.MAGNET.get(), CruiseItems.PURE_IRON_ORE.get(), 30},
                {CruiseItems.TONE_DIAL.get(), CruiseItems.MYSTERIOUS_DIAL.get(), 44},
        };
        // Each row is item made, material expected among its ingredients, Inventor level.
        for (Object[] row : wanted) {
            net.minecraft.world.item.Item made = (net.minecraft.world.item.Item) row[0];
            // The cast through RecipeType<?> lets the unchecked narrowing to ProfessionRecipe
            // compile.
            var recipe = level.m_7465_()
                    .m_44013_((RecipeType<ProfessionRecipe>) (RecipeType<?>) CruiseRecipes.INVENTING.get()).stream()
                    .filter(r -> r.m_8043_(level.m_9598_()).m_150930_(made))
                    .findFirst().orElse(null);
            helper.m_246336_(recipe != null, "no Workshop recipe for " + ForgeRegistries.ITEMS.getKey(made));
            helper.m_246336_(recipe.getLevel() == (int) row[2],
                    ForgeRegistries.ITEMS.getKey(made) + " does not take Inventor " + row[2]);
            // Passes if any one ingredient accepts a single item of the material. The other
            // ingredients are not checked.
            helper.m_246336_(recipe.m_7527_().stream().anyMatch(i -> i.test(new ItemStack((net.minecraft.world.item.Item) row[1]))),
                    ForgeRegistries.ITEMS.getKey(made) + " is built out of nothing the Miner found");
        }

        // A fresh Tone Dial holds no note, and keeps one once it is stored.
        var dial = new ItemStack(CruiseItems.TONE_DIAL.get());
        // Expects false: a stack that has never been written to must report no sound.
        helper.m_277053_(com.garrezo.inocruise.items.ToneDialItem.hasSound(dial),
                "a fresh Tone Dial holds a note");
        // Writes 12 under the key "Note". The check below relies on hasSound reading that key.
        dial.m_41784_().m_128405_("Note", 12);
        helper.m_246336_(com.garrezo.inocruise.items.ToneDialItem.hasSound(dial),
                "a Tone Dial forgets its note");

        helper.m_177412_();
    }

    /** Every wood family is whole, and every block of it counts as wood to the game. */
    @GameTest(m_177046_ = "empty")
    public static void woodFamiliesAreWholeAndCountAsWood(GameTestHelper helper) {
        // Without this, an empty list would let the loop below pass with nothing checked.
        helper.m_246336_(!CruiseBlocks.WOODS.isEmpty(), "no wood family at all");
        for (WoodFamily wood : CruiseBlocks.WOODS) {
            // Thirteen blocks to a family, each present and each with its item.
            helper.m_246336_(wood.all().size() == 13, wood.name() + " is not the whole set of thirteen");
            for (var block : wood.all()) {
                helper.m_246336_(block.isPresent(), wood.name() + " is missing a block");
                // A block that maps to Items.f_41852_ counts as having no item.
                helper.m_246336_(block.get().m_5456_() != net.minecraft.world.item.Items.f_41852_,
                        ForgeRegistries.BLOCKS.getKey(block.get()) + " has no item");
            }
            // And it is wood to the rest of the game, by the vanilla block tags.
            helper.m_246336_(wood.planks().get().m_49966_().m_204336_(BlockTags.f_13090_),
                    wood.name() + " planks are not planks");
            helper.m_246336_(wood.log().get().m_49966_().m_204336_(BlockTags.f_13105_),
                    wood.name() + " logs are not logs");
            helper.m_246336_(wood.fence().get().m_49966_().m_204336_(BlockTags.f_13098_)
                            && wood.door().get().m_49966_().m_204336_(BlockTags.f_13095_),
                    wood.name() + " carpentry is not wooden to the game");
            // Logs and wood strip to their stripped forms, and nothing else of the family's strips.
            helper.m_246336_(wood.strippedOf(wood.log().get()) == wood.strippedLog()
                    && wood.strippedOf(wood.woodBlock().get()) == wood.strippedWood(),
                    wood.name() + " cannot be stripped");
            // Any block outside the family must map to null.
            helper.m_246336_(wood.strippedOf(Blocks.f_50069_) == null,
                    wood.name() + " strips a stone");
        }
        // The Red Fruit has a wood of its own.
        helper.m_246336_(CruiseBlocks.RED_FRUIT_WOOD.log().isPresent(), "the Red Fruit has no log");
        helper.m_177412_();
    }

    /**
     * Every tree the Lumberjack grows comes up from the feature its sapling names, with a
     * trunk of its own log and leaves of its own; the Adam is thirteen blocks through,
     * hollow and climbable, and its leaves, sapling and planks behave as its own.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 400)
    public static void theLumberjacksTrees(GameTestHelper helper) {
        var level = helper.m_177100_();
        // The absolute position of relative (2, 2, 2). Every clear, growth and count below is
        // measured from it.
        var origin = helper.m_177449_(new BlockPos(2, 2, 2));

        // Each row is tree, wood, minimum trunk height, x offset of the column counted. The Adam
        // is hollow at its centre, so its trunk is counted five blocks west of the origin, in the
        // wall.
        Object[][] trees = {
                {CruiseBlocks.ADAM_TREE, CruiseBlocks.ADAM_WOOD, 40, -5},
                {CruiseBlocks.BURNING_TREE, CruiseBlocks.BURNING_WOOD, 4, 0},
                {CruiseBlocks.KUUIGOSU_TREE, CruiseBlocks.KUUIGOSU_WOOD, 4, 0},
        };
        for (Object[] row : trees) {
            com.garrezo.inocruise.farming.PlainTree tree =
                    (com.garrezo.inocruise.farming.PlainTree) row[0];
            WoodFamily wood = (WoodFamily) row[1];

            // A fresh stage each time: air above, grass beneath.
            BlockPos.m_121940_(origin.m_7918_(-16, 0, -16), origin.m_7918_(16, 95, 16))
                    .forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2));
            // Grass 17 by 17 one block below the origin, under an air box 33 wide, 96 high and 33
            // deep. Flag 2 sends each change to clients.
            BlockPos.m_121940_(origin.m_7918_(-8, -1, -8), origin.m_7918_(8, -1, 8))
                    .forEach(p -> level.m_7731_(p, Blocks.f_50440_.m_49966_(), 2));

            // Grown from the configured feature the sapling names.
            net.minecraft.resources.ResourceLocation id =
                    ((com.garrezo.inocruise.farming.FruitSaplingBlock) tree.sapling().get())
                            .getFeature().m_135782_();
            // The lookup gives null for an unknown id, which the next check catches.
            var configured = level.m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_256911_)
                    .m_7745_(id);
            helper.m_246336_(configured != null, "no configured feature " + id);
            // Fails when the feature reports it placed nothing.
            helper.m_246336_(configured.m_224953_(level, level.m_7726_().m_8481_(),
                            level.f_46441_, origin),
                    id + " did not grow");

            // The trunk, counted upwards along the column at the given offset.
            int wall = (int) row[3];
            int height = 0;
            // Stops at the first block that is not the log, so a gap in the trunk shortens the
            // count. It is capped at 95, the top of the cleared box.
            while (height < 95
                    && level.m_8055_(origin.m_7918_(wall, height, 0)).m_60713_(wood.log().get())) {
                height++;
            }
            // A minimum height, so taller trees pass.
            helper.m_246336_(height >= (int) row[2],
                    id + " stands " + height + " blocks of its own log, and should stand " + row[2]);

            // And it grew leaves of its own.
            boolean hasLeaves = BlockPos.m_121990_(origin.m_7918_(-16, 1, -16),
                            origin.m_7918_(16, 90, 16))
                    .anyMatch(p -> level.m_8055_(p).m_60713_(tree.leaves().get()));
            helper.m_246336_(hasLeaves, id + " grew no leaves of its own");
        }

        // The Adam, grown once more on a fresh stage.
        BlockPos.m_121940_(origin.m_7918_(-16, 0, -16), origin.m_7918_(16, 95, 16))
                .forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2));
        // All three trees grew at the same origin, each on a cleared stage, so the Adam from the
        // loop is gone. It must be grown again before its shape is measured.
        BlockPos.m_121940_(origin.m_7918_(-8, -1, -8), origin.m_7918_(8, -1, 8))
                .forEach(p -> level.m_7731_(p, Blocks.f_50440_.m_49966_(), 2));
        var adam = level.m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_256911_)
                .m_7745_(((com.garrezo.inocruise.farming.FruitSaplingBlock)
                        CruiseBlocks.ADAM_TREE.sapling().get()).getFeature().m_135782_());
        helper.m_246336_(adam != null && adam.m_224953_(level, level.m_7726_().m_8481_(),
                level.f_46441_, origin), "the Adam tree did not grow");

        // The Adam is thirteen blocks through, hollow, and has a way up inside.
        int west = 99;
        int east = -99;
        // Scans x from -10 to 10 at height 20. West and east start at 99 and -99, so a row with no
        // log gives a width of -197 and fails. Logs from -6 to 6 give 13.
        for (int x = -10; x <= 10; x++) {
            if (level.m_8055_(origin.m_7918_(x, 20, 0)).m_60713_(CruiseBlocks.ADAM_WOOD.log().get())) {
                west = Math.min(west, x);
                east = Math.max(east, x);
            }
        }
        int width = east - west + 1;
        helper.m_246336_(width >= 13, "the Adam's trunk is " + width + " blocks through, and should be thirteen");
        // The block twelve up in the centre column must be empty, or the trunk is taken as solid.
        helper.m_246336_(level.m_8055_(origin.m_6630_(12)).m_60795_(), "the Adam is not hollow");

        // Counts Adam logs in a 7 by 55 by 7 box around the centre. More than twenty is taken as a
        // way up.
        long climb = BlockPos.m_121990_(origin.m_7918_(-3, 1, -3), origin.m_7918_(3, 55, 3))
                .filter(p -> level.m_8055_(p).m_60713_(CruiseBlocks.ADAM_WOOD.log().get())).count();
        helper.m_246336_(climb > 20, "the Adam has " + climb + " logs inside it, and should have a way up");

        // The crown's leaves, at one sapling in two thousand, are worth one to three saplings.
        long leaves = BlockPos.m_121990_(origin.m_7918_(-16, 0, -16), origin.m_7918_(16, 95, 16))
                .filter(p -> level.m_8055_(p).m_60713_(CruiseBlocks.ADAM_TREE.leaves().get())).count();
        // 0.0005 is one in two thousand. Between 2000 and 6000 leaves pass, and 4000 leaves give
        // 2.0.
        double fill = leaves * 0.0005;
        helper.m_246336_(fill >= 1.0 && fill <= 3.0,
                "the Adam's " + leaves + " leaves are worth " + Math.round(fill * 10.0) / 10.0
                        + " saplings, and should be worth one to three");

        // The leaves have a loot table of their own.
        net.minecraft.world.level.storage.loot.LootTable loot = level.m_7654_()
                .m_278653_().m_278676_(CruiseBlocks.ADAM_TREE.leaves().get().m_60589_());
        // An identity comparison with LootTable.f_79105_.
        helper.m_246336_(loot != net.minecraft.world.level.storage.loot.LootTable.f_79105_,
                "the Adam's leaves have no loot table of their own");

        // Bone meal does not work on the Adam's sapling, and does on the Kuuigosu's.
        var adamSapling = ((com.garrezo.inocruise.farming.FruitSaplingBlock)
                CruiseBlocks.ADAM_TREE.sapling().get()).m_49966_();
        // Both saplings are asked with their default state at the origin. Nothing is placed there,
        // so only each block's own answer is checked.
        helper.m_277053_(((com.garrezo.inocruise.farming.FruitSaplingBlock)
                        CruiseBlocks.ADAM_TREE.sapling().get()).m_7370_(level, origin, adamSapling, false),
                "bone meal hurries the Adam along");
        helper.m_246336_(((com.garrezo.inocruise.farming.FruitSaplingBlock)
                        CruiseBlocks.KUUIGOSU_TREE.sapling().get()).m_7370_(level, origin,
                        ((com.garrezo.inocruise.farming.FruitSaplingBlock)
                                CruiseBlocks.KUUIGOSU_TREE.sapling().get()).m_49966_(), false),
                "bone meal does not work on the Kuuigosu, and should");

        // The Burning Tree's leaves give light.
        helper.m_246336_(CruiseBlocks.BURNING_TREE.leaves().get()
                .m_49966_().m_60791_() > 0, "the Burning Tree's leaves are dark");

        // The Burning Tree's planks do not catch fire.
        var burningPlanks = CruiseBlocks.BURNING_WOOD.planks().get().m_49966_();
        // Expects false: checked at the origin, facing up.
        helper.m_277053_(burningPlanks.isFlammable(level, origin, Direction.UP),
                "the Burning Tree's planks catch fire, and it is the one wood that cannot");

        // The Adam's planks do.
        var adamPlanks = CruiseBlocks.ADAM_WOOD.planks().get().m_49966_();
        helper.m_246336_(adamPlanks.isFlammable(level, origin, Direction.UP),
                "Adam's planks do not burn, and the wiki says its one weakness is fire");

        helper.m_177412_();
    }

    /**
     * The Lumberjack's trade: felling a standing tree pays, a lone or hand-stood log does not,
     * the Adam gives way only at fifty, and his trees are planted by him.
     */
    @GameTest(m_177046_ = "empty")
    public static void theLumberjacksTrade(GameTestHelper helper) {
        var level = helper.m_177100_();
        var player = player(helper);
        var trade = CruiseProfessions.LUMBERJACK.get();

        // The standing Adam does not give way to a Lumberjack of no level.
        for (var pillar : List.of(CruiseBlocks.ADAM_WOOD.log(), CruiseBlocks.ADAM_WOOD.strippedLog(),
                CruiseBlocks.ADAM_WOOD.woodBlock(), CruiseBlocks.ADAM_WOOD.strippedWood())) {
            // All four standing forms of the Adam, stripped or not, must be refused at no level.
            helper.m_277053_(com.garrezo.inocruise.farming.FellingEvents.mayFell(player, pillar.get().m_49966_()),
                    pillar.getId().m_135815_() + " gives way to a Lumberjack of no level at all");
        }
        // Its planks are not locked...
        helper.m_246336_(com.garrezo.inocruise.farming.FellingEvents.mayFell(player, CruiseBlocks.ADAM_WOOD.planks().get().m_49966_()),
                "the Adam's planks are locked, and only the standing tree should be");
        // ...and the Adam is the only wood that is.
        helper.m_246336_(com.garrezo.inocruise.farming.FellingEvents.mayFell(player, CruiseBlocks.KUUIGOSU_WOOD.log().get().m_49966_()),
                "the Kuuigosu is locked, and the Adam is the only wood that is");

        // A Kuuigosu log with its leaves on top stands for a grown tree.
        var kuuigosu = new BlockPos(2, 2, 2);
        // The log with persistent-flagged leaves above it at relative (2, 3, 2) stands for a grown
        // tree.
        helper.m_177245_(kuuigosu, CruiseBlocks.KUUIGOSU_WOOD.log().get());
        helper.m_177252_(kuuigosu.m_7494_(), CruiseBlocks.KUUIGOSU_TREE.leaves().get().m_49966_()
                .m_61124_(net.minecraft.world.level.block.LeavesBlock.f_54419_, true));
        // ...and a Red Fruit log standing on its own does not.
        var lonely = new BlockPos(5, 2, 5);
        helper.m_177245_(lonely, CruiseBlocks.RED_FRUIT_WOOD.log().get());

        // The whole XP section runs only if the player may practise the trade. Otherwise it is
        // skipped and the test still succeeds.
        if (com.garrezo.akumalib.api.professions.AkumaProfessions.canPractice(player, trade)) {
            long before = com.garrezo.akumalib.api.professions.AkumaProfessions.getProgress(player, trade).totalXp();
            // Posting the event only notifies listeners. The block stays in place, which is why it
            // is cleared by hand afterwards.
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(
                    level, helper.m_177449_(kuuigosu), level.m_8055_(helper.m_177449_(kuuigosu)), player));
            long grown = com.garrezo.akumalib.api.professions.AkumaProfessions.getProgress(player, trade).totalXp();
            helper.m_246336_(grown > before, "felling a standing Kuuigosu paid no Lumberjack XP");

            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(
                    level, helper.m_177449_(lonely), level.m_8055_(helper.m_177449_(lonely)), player));
            // XP must be unchanged from after the Kuuigosu felling, so the lone log paid nothing.
            helper.m_246336_(com.garrezo.akumalib.api.professions.AkumaProfessions.getProgress(player, trade).totalXp() == grown,
                    "a log standing on its own paid, and place-and-break is not a trade");

            // A log stood by hand beside the tree's leaves is marked as placed, and felling it pays nothing.
            var stood = new BlockPos(3, 3, 2);
            helper.m_177245_(stood, CruiseBlocks.KUUIGOSU_WOOD.log().get());
            var at = helper.m_177449_(stood);
            // Setting a block through the helper fires no place event, so one is posted with air
            // as the block placed against. That lets the mark be recorded.
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(
                    net.minecraftforge.common.util.BlockSnapshot.create(level.m_46472_(), level, at),
                    Blocks.f_50016_.m_49966_(), player));
            helper.m_246336_(com.garrezo.inocruise.farming.PlacedLogs.placed(level, at),
                    "a log stood by hand carries no mark");
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(
                    level, at, level.m_8055_(at), player));
            // Still equal to the total after the Kuuigosu felling.
            helper.m_246336_(com.garrezo.akumalib.api.professions.AkumaProfessions.getProgress(player, trade).totalXp() == grown,
                    "a log stood against a tree's leaves paid, and that is wood out of nothing");
            // Breaking the log clears its mark.
            helper.m_277053_(com.garrezo.inocruise.farming.PlacedLogs.placed(level, at),
                    "the mark stayed on a log that was broken");
            // The posted break did not remove the log, so it is removed here.
            helper.m_177245_(stood, net.minecraft.world.level.block.Blocks.f_50016_);

            // At fifty the Adam gives way.
            com.garrezo.akumalib.api.professions.AkumaProfessions.setLevel(player, trade, 50);
            // Checks only the log once the level is fifty. The other Adam forms are not rechecked.
            helper.m_246336_(com.garrezo.inocruise.farming.FellingEvents.mayFell(player, CruiseBlocks.ADAM_WOOD.log().get().m_49966_()),
                    "the Adam holds out against a Lumberjack of fifty");
            com.garrezo.akumalib.api.professions.AkumaProfessions.setLevel(player, trade, 1);
        }

        // Clear what was placed.
        helper.m_177245_(kuuigosu.m_7494_(), net.minecraft.world.level.block.Blocks.f_50016_);
        // The leaves above were cleared first, then the log they sat on.
        helper.m_177245_(kuuigosu, net.minecraft.world.level.block.Blocks.f_50016_);
        helper.m_177245_(lonely, net.minecraft.world.level.block.Blocks.f_50016_);

        // Each of the Lumberjack's own trees is planted by him alone.
        for (com.garrezo.inocruise.farming.PlainTree plain : CruiseBlocks.WOOD_TREES) {
            // Exactly one requirement, and it must be the Lumberjack. A sapling whose item is not
            // a ProfessionBlockItem fails.
            helper.m_246336_(plain.sapling().get().m_5456_() instanceof com.garrezo.akumalib.api.gathering.ProfessionBlockItem sapling
                            && sapling.getRequirements().size() == 1
                            && sapling.getRequirements().get(0).profession().get() == trade,
                    "one of the Lumberjack's own trees is not his alone to plant");
        }

        // A fruit tree is planted by a Farmer and a Lumberjack alike.
        var fruit = (com.garrezo.akumalib.api.gathering.ProfessionBlockItem)
                CruiseBlocks.RED_FRUIT_TREE.sapling().get().m_5456_();
        // Both the Farmer and the Lumberjack must be among the requirements. Other requirements
        // are allowed. The cast above fails if the item is not a ProfessionBlockItem.
        helper.m_246336_(fruit.getRequirements().stream().anyMatch(r -> r.profession().get() == CruiseProfessions.FARMER.get())
                        && fruit.getRequirements().stream().anyMatch(r -> r.profession().get() == trade),
                "a fruit tree is not planted by a Farmer and a Lumberjack alike");

        helper.m_177412_();
    }
}
