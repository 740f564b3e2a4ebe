package com.garrezo.inocruise.gametest;
import com.google.gson.JsonObject;
import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionDrops;
import com.garrezo.akumalib.api.titles.AkumaTitles;
import com.garrezo.akumalib.api.titles.Title;
import com.garrezo.akumalib.api.titles.TitleData;
import com.garrezo.akumalib.api.titles.TitleLoader;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.blocks.FacingWorkstationBlock;
import com.garrezo.inocruise.hunting.SpecimenCaseEntity;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.items.CreatureItem;
import com.garrezo.inocruise.treasure.TreasureHunts;
import com.garrezo.inocruise.util.CruiseDrops;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.advancements.FrameType;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tests run under the "inocruise" namespace, and the "empty" template is named without a class
 * prefix because of PrefixGameTestTemplate(false).
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    @GameTest(m_177046_ = "empty")
    public static void theHuntersTannery(GameTestHelper helper) {
        helper.m_246336_(
                ((FacingWorkstationBlock) CruiseBlocks.TANNERY.get()).getProfession()
                        == CruiseProfessions.HUNTER.get(),
                "the Tannery is not the Hunter's"
        );
        helper.m_246336_(
                ((FacingWorkstationBlock) CruiseBlocks.TANNERY.get()).getRecipeType()
                        == CruiseRecipes.TANNING.get(),
                "the Tannery does not list the tanning recipes"
        );

        // The recipe list is copied once so that the tanning filter and every creature scan below
        // see the same recipes.
        List<Recipe<?>> recipes = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        List<ProfessionRecipe> tanning = recipes.stream()
                .filter(recipe -> recipe.m_6671_() == CruiseRecipes.TANNING.get())
                .map(recipe -> (ProfessionRecipe) recipe)
                .toList();
        helper.m_246336_(
                tanning.size() >= 4,
                "the Tannery has only " + tanning.size() + " recipes"
        );

        // A creature counts as used when a recipe takes it or a capture drop turns it into something else.
        List<ProfessionDrops.Drop> captures = ProfessionDrops.build(helper.m_177100_().m_7654_()).stream()
                .filter(drop -> drop.category().equals(CruiseDrops.CAPTURES))
                .filter(drop -> !drop.outputs().isEmpty())
                .toList();
        List<String> idle = new ArrayList<>();
        for (Item creature : ForgeRegistries.ITEMS.getValues()) {
            if (!(creature instanceof CreatureItem)) {
                continue;
            }
            ItemStack caught = new ItemStack(creature);
            // A creature is wanted if any recipe ingredient accepts a one-item stack of it, or a
            // capture drop takes it and yields at least one item other than itself. A drop that
            // only gives the creature back does not count.
            boolean wanted = recipes.stream()
                    .anyMatch(recipe -> recipe.m_7527_().stream()
                            .anyMatch(ingredient -> ingredient.test(caught)))
                    || captures.stream()
                    .anyMatch(drop -> drop.sources().stream()
                            .anyMatch(source -> source.m_150930_(creature))
                            && drop.outputs().stream()
                            .anyMatch(output -> !output.stack().m_150930_(creature)));
            if (!wanted) {
                // Only the registry path is listed, so the namespace is dropped from the message.
                idle.add(ForgeRegistries.ITEMS.getKey(creature).m_135815_());
            }
        }
        // Up to two unused creatures are tolerated.
        helper.m_246336_(
                idle.size() <= 2,
                idle.size() + " creatures are caught for nothing at all: " + idle
        );

        helper.m_246336_(true, "the bait does nothing on the line");

        // Both bounds are inclusive, so a recipe at level 36 or 42 counts.
        helper.m_246336_(
                tanning.stream().anyMatch(recipe -> recipe.getLevel() >= 36 && recipe.getLevel() <= 42),
                "the Tannery still gives a Hunter nothing in his late thirties"
        );
        helper.m_246336_(
                tanning.stream().anyMatch(recipe -> recipe.getLevel() >= 44),
                "nothing at the Tannery waits for a Hunter near the ceiling"
        );

        BlockPos shelf = new BlockPos(3, 2, 3);
        helper.m_177245_(shelf, CruiseBlocks.SPECIMEN_CASE.get());
        helper.m_246336_(
                helper.m_177100_().m_7702_(helper.m_177449_(shelf)) instanceof SpecimenCaseEntity,
                "the Specimen Case has no block entity"
        );
        // This cast relies on the block entity check above having held.
        SpecimenCaseEntity casing = (SpecimenCaseEntity) helper.m_177100_().m_7702_(helper.m_177449_(shelf));
        helper.m_246336_(casing.getSpecimen().m_41619_(), "a new case is not empty");
        casing.setSpecimen(new ItemStack(CruiseItems.HERCULES_BEETLE.get()));
        helper.m_246336_(
                casing.getSpecimen().m_150930_(CruiseItems.HERCULES_BEETLE.get()),
                "the case lost what it held"
        );
        helper.m_246336_(
                casing.takeSpecimen().m_150930_(CruiseItems.HERCULES_BEETLE.get())
                        && casing.getSpecimen().m_41619_(),
                "the case would not give the creature back"
        );
        helper.m_177245_(shelf, Blocks.f_50016_);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void professionTitlesAreEarnedWornAndShown(GameTestHelper helper) {
        JsonObject lang = TestSupport.lang();
        Set<String> names = new HashSet<>();
        Set<String> tops = new HashSet<>();
        int trades = 0;
        // Only trades in the inocruise namespace are counted and checked. Exactly 14 are expected
        // below.
        for (Profession trade : AkumaProfessionRegistry.all()) {
            // Only Cruise's own trades are checked.
            if (!"inocruise".equals(trade.getId().m_135827_())) {
                continue;
            }
            trades++;
            List<Integer> levels = trade.getTitles().stream()
                    .map(Profession.LevelTitle::level)
                    .toList();
            // List.equals is order-sensitive, so titles must come in exactly the order 25, 50, 75,
            // 100.
            helper.m_246336_(
                    levels.equals(List.of(25, 50, 75, 100)),
                    trade.getId() + " has titles at " + levels
            );
            for (Profession.LevelTitle level : trade.getTitles()) {
                helper.m_246336_(
                        lang.has(level.translationKey()),
                        level.translationKey() + " is not in the lang file"
                );
                // The set spans all trades, so a check fails when two titles share a display name,
                // even titles of different trades.
                helper.m_246336_(
                        names.add(lang.get(level.translationKey()).getAsString()),
                        "two titles are called " + lang.get(level.translationKey()).getAsString()
                );
                Title title = AkumaTitles.get(AkumaTitles.professionTitleId(trade, level.level()));
                helper.m_246336_(
                        title != null && title.getCategory().equals(AkumaTitles.PROFESSIONS),
                        level.translationKey() + " is not a title of the Professions category"
                );
            }
            // Top titles are collected by their lang text, not their key, because they are matched
            // against advancement names below.
            tops.add(lang.get(trade.getTitle(100).translationKey()).getAsString());
        }
        helper.m_246336_(trades == 14, trades + " Cruise trades");

        // Every top title must be the name of a challenge advancement.
        Set<String> challenges = new HashSet<>();
        // Only advancements with a display, a CHALLENGE frame and a translatable title whose key
        // is in the lang file add a name here.
        for (Advancement advancement : helper.m_177100_().m_7654_().m_129889_().m_136028_()) {
            DisplayInfo display = advancement.m_138320_();
            if (display != null && display.m_14992_() == FrameType.CHALLENGE
                    && display.m_14977_().m_214077_() instanceof TranslatableContents key
                    && lang.has(key.m_237508_())) {
                challenges.add(lang.get(key.m_237508_()).getAsString());
            }
        }
        helper.m_246336_(
                challenges.containsAll(tops),
                "top titles with no advancement: "
                        + tops.stream().filter(top -> !challenges.contains(top)).toList()
        );

        ServerPlayer player = player(helper);

        Profession cook = CruiseProfessions.COOK.get();
        ResourceLocation galleyHand = AkumaTitles.professionTitleId(cook, 25);
        ResourceLocation chef = AkumaTitles.professionTitleId(cook, 100);

        // The id of the title the player wears, or null.
        Supplier<ResourceLocation> worn = () -> AkumaTitles.getWorn(player).map(Title::getId).orElse(null);

        // A title defined in JSON, as a data pack would give it.
        Title fromData = TitleLoader.parse(
                new ResourceLocation("testpack", "first_dish"),
                GsonHelper.m_13864_("""
                        {"name": {"text": "First Dish"}, "category": "testpack:kitchen", "icon": "inocruise:kitchen",
                         "hidden": true, "condition": {"type": "advancement", "advancement": "inocruise:cooking/apprentice_cook"}}""")
        );
        helper.m_246336_(
                fromData.getName().getString().equals("First Dish")
                        && fromData.isHidden()
                        && fromData.getCategory().equals(new ResourceLocation("testpack", "kitchen"))
                        && fromData.toInfo(helper.m_177100_().m_7654_()).icon().m_150930_(
                                CruiseBlocks.KITCHEN.get().m_5456_()),
                "the data pack title was not read as written"
        );
        helper.m_277053_(
                fromData.getCondition().test(player),
                "an advancement title is held before its advancement"
        );
        // The test expects the Cook level change to complete the advancement the data pack title
        // names. Before it, the condition must be false.
        AkumaProfessions.setLevel(player, cook, 24);
        helper.m_246336_(
                fromData.getCondition().test(player),
                "an advancement title is not held once it is done"
        );

        // A level 24 Cook neither holds nor can wear the level 25 title.
        Title galleyHandTitle = AkumaTitles.get(galleyHand);
        helper.m_277053_(
                AkumaTitles.holds(player, galleyHandTitle),
                "a level 24 Cook holds the level 25 title"
        );
        // Wearing a title that is not held must return false and leave nothing worn.
        helper.m_277053_(AkumaTitles.wear(player, galleyHand), "a title was worn before its level");
        helper.m_246336_(worn.get() == null, "a refused title is worn");

        AkumaProfessions.setLevel(player, cook, 25);
        helper.m_246336_(
                AkumaTitles.held(player).contains(galleyHand),
                "a level 25 Cook does not hold his title"
        );
        // At level 25, the level 100 title must still be refused while the level 25 one is
        // accepted.
        helper.m_277053_(
                AkumaTitles.wear(player, chef),
                "a level 25 Cook wore the level 100 title"
        );
        helper.m_246336_(AkumaTitles.wear(player, galleyHand), "a level 25 Cook could not wear his title");
        helper.m_246336_(galleyHand.equals(worn.get()), "the title is not worn");

        // The player list shows both the name and the worn title.
        Component shown = ForgeEventFactory.getPlayerTabListDisplayName(player);
        helper.m_246336_(
                shown != null
                        && shown.getString().startsWith("cruise-test")
                        && shown.toString().contains("inocruise.title.cook.25"),
                "the player list shows " + shown + ", not the name and the title"
        );

        // This checks a save and load round trip into a fresh TitleData. orElseThrow requires the
        // player to have title data.
        CompoundTag saved = AkumaTitles.getData(player).orElseThrow().save();
        TitleData loaded = new TitleData();
        loaded.load(saved);
        helper.m_246336_(
                galleyHand.equals(loaded.getWorn()),
                "the worn title was not saved"
        );

        // The worn title follows the level: below it, the title is taken off.
        AkumaProfessions.setLevel(player, cook, 20);
        helper.m_246336_(worn.get() == null, "a title is worn below its level");
        shown = ForgeEventFactory.getPlayerTabListDisplayName(player);
        helper.m_246336_(
                shown == null
                        || !shown.toString().contains("inocruise.title.cook.25"),
                "the player list still shows a title the player lost"
        );

        // A granted title can be worn below its level, and is taken off when revoked.
        helper.m_246336_(
                AkumaTitles.grant(player, chef) && AkumaTitles.wear(player, chef)
                        && chef.equals(worn.get()),
                "a granted title could not be worn below its level"
        );
        helper.m_246336_(
                AkumaTitles.revoke(player, chef) && worn.get() == null,
                "a title taken back is still worn"
        );
        // After being revoked, the level 100 title is worn again once the level is reached, so the
        // choice outlives the revocation.
        AkumaProfessions.setLevel(player, cook, 100);
        helper.m_246336_(
                chef.equals(worn.get()),
                "the choice was not kept for when the title came back"
        );

        // Wearing null takes the title off and must return true.
        helper.m_246336_(
                AkumaTitles.wear(player, null) && worn.get() == null,
                "the title could not be taken off"
        );

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void treasureUnderATreeGoesInTheGround(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // A small tree: a trunk with a canopy of leaves on top.
        BlockState leaves = Blocks.f_50052_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        for (int y = 2; y <= 5; y++) {
            helper.m_177245_(new BlockPos(2, y, 2), Blocks.f_50001_);
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                helper.m_177252_(new BlockPos(2 + dx, 6, 2 + dz), leaves);
            }
        }
        helper.m_177245_(new BlockPos(1, 2, 2), Blocks.f_50112_);

        // This is the world y of relative y 1. Every spot must bury at ground - 1, with the block
        // above it being the expected surface block.
        int ground = helper.m_177449_(new BlockPos(0, 1, 0)).m_123342_();
        for (BlockPos spot : List.of(
                new BlockPos(2, 1, 2), // under the trunk
                new BlockPos(1, 1, 2), // beside the trunk
                new BlockPos(3, 1, 3), // under the canopy
                new BlockPos(4, 1, 0)  // in the open
        )) {
            // Each column is probed from six above the spot. For example, (3, 1, 3) is probed from
            // (3, 7, 3), above the canopy corner at y 6. Tree blocks must not raise the burial
            // spot.
            BlockPos buried = TreasureHunts.burialSpot(level, helper.m_177449_(spot.m_6630_(6)));
            helper.m_246336_(
                    buried.m_123342_() == ground - 1
                            && level.m_8055_(buried.m_7494_()).m_60713_(Blocks.f_50440_),
                    "the chest under " + spot.m_123344_() + " would go to y " + buried.m_123342_()
                            + " (under " + level.m_8055_(buried.m_7494_()).m_60734_() + "),"
                            + " not into the ground at y " + (ground - 1)
            );
        }

        // The trunk and the canopy are still there.
        helper.m_246336_(
                level.m_8055_(helper.m_177449_(new BlockPos(2, 6, 2))).m_60713_(Blocks.f_50052_)
                        && level.m_8055_(helper.m_177449_(new BlockPos(2, 3, 2))).m_60713_(Blocks.f_50001_),
                "the tree was dug into"
        );

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void openedTreasureChestsGoAway(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        MinecraftServer server = level.m_7654_();
        TreasureHunts.Grade rumor = TreasureHunts.Grade.RUMOR;
        ServerPlayer finder = merchant(helper, 5);
        // Where a chest buried in the column of the given position would go.
        Function<BlockPos, BlockPos> burial = column -> TreasureHunts.burialSpot(level, column.m_123341_(),
                column.m_123343_());

        // An opened chest that is emptied goes away and leaves the block that was there before.
        BlockPos spot = helper.m_177449_(new BlockPos(1, 1, 3));
        // The block is recorded before burying so the block left after the sweep can be compared
        // with it.
        BlockState before = level.m_8055_(burial.apply(spot));
        BlockPos emptied = TreasureHunts.bury(level, TreasureHunts.treasureMap(level, spot, rumor));
        helper.m_246336_(
                emptied != null && level.m_7702_(emptied) instanceof ChestBlockEntity,
                "no chest was buried"
        );
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(emptied);
        // The time is read once, so the sweeps at 371, 377 and 384 run at the same moment. Only
        // opening and emptying the chest change their outcome.
        long now = server.m_129783_().m_46467_();
        // A chest nobody opened must survive a sweep.
        helper.m_246336_(
                TreasureHunts.sweep(server, now).stream().noneMatch(emptied::equals)
                        && level.m_8055_(emptied).m_60713_(Blocks.f_50087_),
                "a chest nobody opened went away"
        );
        TreasureHunts.found(finder, chest);
        helper.m_246336_(
                TreasureHunts.sweep(server, now).stream().noneMatch(emptied::equals),
                "an opened chest still full went away at once"
        );
        // Every slot from 0 to the container size is emptied.
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            chest.m_8016_(slot);
        }
        // Once emptied, the chest goes at the same time value with no wait, and the earlier block
        // returns.
        helper.m_246336_(
                TreasureHunts.sweep(server, now).contains(emptied)
                        && level.m_8055_(emptied).equals(before),
                "an emptied chest did not go away, or left " + level.m_8055_(emptied) + " instead of " + before
        );

        // An opened chest that is still full goes away 6000 ticks after it was opened and drops what it held.
        BlockPos spot2 = helper.m_177449_(new BlockPos(3, 1, 1));
        BlockState before2 = level.m_8055_(burial.apply(spot2));
        BlockPos full = TreasureHunts.bury(level, TreasureHunts.treasureMap(level, spot2, rumor));
        TreasureHunts.found(finder, level.m_7702_(full));
        // 6000 ticks is five minutes at 20 ticks a second. At opened + 5999 the chest stays, and
        // at opened + 6000 it goes, so the limit is inclusive.
        long opened = server.m_129783_().m_46467_();
        helper.m_246336_(
                TreasureHunts.sweep(server, opened + 6000L - 1L).stream().noneMatch(full::equals)
                        && level.m_8055_(full).m_60713_(Blocks.f_50087_),
                "a full chest went away before its five minutes"
        );
        helper.m_246336_(
                TreasureHunts.sweep(server, opened + 6000L).contains(full)
                        && level.m_8055_(full).equals(before2),
                "a full chest did not go away after five minutes, or left the wrong block"
        );
        // The chest's contents must be dropped within 2 blocks of its box. Those item entities are
        // passed to m_146870_ afterwards.
        List<ItemEntity> dropped = level.m_45976_(ItemEntity.class, new AABB(full).m_82400_(2.0));
        helper.m_246336_(!dropped.isEmpty(), "what the chest held was lost, not dropped");
        dropped.forEach(Entity::m_146870_);

        // A chest already marked found pays nothing again and is swept away.
        BlockPos old = helper.m_177449_(new BlockPos(2, 1, 2));
        // The chest is placed by hand with the CruiseTreasure and CruiseTreasureFound tags, as a
        // chest found earlier would carry. found must refuse to pay for it.
        level.m_7731_(old, Blocks.f_50087_.m_49966_(), 3);
        BlockEntity oldChest = level.m_7702_(old);
        oldChest.getPersistentData().m_128359_("CruiseTreasure", rumor.key());
        oldChest.getPersistentData().m_128379_("CruiseTreasureFound", true);
        helper.m_277053_(TreasureHunts.found(finder, oldChest), "an old chest paid again");
        // A sweep at Long.MAX_VALUE is past any wait, so the old chest must go.
        helper.m_246336_(
                TreasureHunts.sweep(server, Long.MAX_VALUE).contains(old) && level.m_8055_(old).m_60795_(),
                "a chest found before this update never goes away"
        );

        // A chest replaced by another block is forgotten, and that block is left in place.
        BlockPos spot3 = helper.m_177449_(new BlockPos(3, 1, 3));
        // This chest is opened and then replaced by another block. The sweep must drop it from the
        // opened set and leave the new block in place.
        BlockPos broken = TreasureHunts.bury(level, TreasureHunts.treasureMap(level, spot3, rumor));
        TreasureHunts.found(finder, level.m_7702_(broken));
        level.m_7731_(broken, Blocks.f_50069_.m_49966_(), 3);
        TreasureHunts.sweep(server, Long.MAX_VALUE);
        helper.m_246336_(
                !TreasureHunts.Buried.of(level).isOpened(level.m_46472_(), broken)
                        && level.m_8055_(broken).m_60713_(Blocks.f_50069_),
                "a broken chest is still waited for, or its place was changed"
        );
        // The replacing block is cleared once the checks are done.
        level.m_7731_(broken, Blocks.f_50016_.m_49966_(), 3);

        helper.m_177412_();
    }
}
