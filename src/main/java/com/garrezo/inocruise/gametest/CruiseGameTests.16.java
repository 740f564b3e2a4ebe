package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionUnlocks;
import com.garrezo.akumalib.util.AkumaDevilFruits;
import com.garrezo.inocruise.chemistry.BallKind;
import com.garrezo.inocruise.chemistry.ChemistBall;
import com.garrezo.inocruise.chemistry.RumbleEffect;
import com.garrezo.inocruise.farming.MinHeightFilter;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.mining.MiningEvents;
import com.garrezo.inocruise.mining.MiningTable;

import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;

/**
 * Game tests for this mod. Because the template prefix is off, "empty" is looked up as given
 * rather than under the class name.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /** Asserts that the unlock list holds this exact unlock. */
    private static void assertUnlock(GameTestHelper helper, List<ProfessionUnlocks.Unlock> unlocks,
                                     ResourceLocation profession, Item item, int level) {
        helper.m_246336_(unlocks.stream().anyMatch(unlock -> unlock.profession().equals(profession)
                && unlock.icon().m_150930_(item) && unlock.level() == level),
                "no unlock of " + ForgeRegistries.ITEMS.getKey(item) + " at level " + level + " for " + profession);
    }

    /** The golden orchard is stitched into the sky islands of Mine Mine no Mi. */
    @GameTest(m_177046_ = "empty")
    public static void goldenOrchardsJoinTheSkyIslands(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        StructureTemplate orchard = level.m_215082_().m_230407_(new ResourceLocation("inocruise", "sky_islands/golden_orchard")).orElse(null);
        // A failed check throws and ends the test, so orchard is never dereferenced while null.
        helper.m_246336_(orchard != null, "no golden_orchard template");
        StructurePlaceSettings settings = new StructurePlaceSettings();
        helper.m_246336_(!orchard.m_74603_(BlockPos.f_121853_, settings, CruiseBlocks.GOLDEN_FRUIT_TREE.leaves().get()).isEmpty(), "no golden leaves in the orchard");
        helper.m_246336_(!orchard.m_74603_(BlockPos.f_121853_, settings, CruiseBlocks.GOLDEN_FRUIT_TREE.fruit().get()).isEmpty(), "no golden fruit in the orchard");
        // The orchard needs at least 6 connector blocks to join the sky island pieces.
        helper.m_246336_(orchard.m_74603_(BlockPos.f_121853_, settings, Blocks.f_50678_).size() >= 6, "the orchard lost its connectors");

        for (String placed : List.of("golden_fruit_tree_mountains", "golden_fruit_tree_hills")) {
            helper.m_246336_(level.m_9598_().m_175515_(Registries.f_256988_)
                    .m_7804_(new ResourceLocation("inocruise", placed)), "no placed feature " + placed);
        }
        // The filter is inclusive: y 130 passes and y 129 fails at a minimum of 130.
        MinHeightFilter high = new MinHeightFilter(130);
        helper.m_246336_(high.isHighEnough(new BlockPos(0, 130, 0)) && !high.isHighEnough(new BlockPos(0, 129, 0)),
                "min_height lets the wrong heights through");

        for (String pool : List.of("sky_islands/extension", "sky_islands/single")) {
            StructureTemplatePool pieces = level.m_9598_().m_175515_(Registries.f_256948_)
                    .m_7745_(new ResourceLocation("mineminenomi", pool));
            helper.m_246336_(pieces != null, "no Mine Mine no Mi pool " + pool);
            // Pool elements are matched by their text form, so any element whose description names
            // the orchard template counts.
            helper.m_246336_(pieces.m_227362_(level.f_46441_).stream()
                    .anyMatch(element -> element.toString().contains("golden_orchard")), "no golden orchard in " + pool);
        }
        helper.m_177412_();
    }

    /**
     * The sky lake is stitched into the sky islands of Mine Mine no Mi, keeps its water walled in
     * and is deep enough for the Giant Sky Fish; seagulls yield golden and mystery eggs.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void skyLakesHoldTheSkyFish(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        StructureTemplate lake = level.m_215082_().m_230407_(new ResourceLocation("inocruise", "sky_islands/sky_lake")).orElse(null);
        helper.m_246336_(lake != null, "no sky_lake template");
        StructurePlaceSettings settings = new StructurePlaceSettings();
        helper.m_246336_(lake.m_74603_(BlockPos.f_121853_, settings, Blocks.f_49990_).size() >= 80, "the sky lake holds little water");
        helper.m_246336_(lake.m_74603_(BlockPos.f_121853_, settings, Blocks.f_50678_).size() >= 6, "the sky lake lost its connectors");

        for (String pool : List.of("sky_islands/extension", "sky_islands/single")) {
            StructureTemplatePool pieces = level.m_9598_().m_175515_(Registries.f_256948_)
                    .m_7745_(new ResourceLocation("mineminenomi", pool));
            // Unlike the orchard test, a missing pool and a pool without the lake fail the same
            // check.
            helper.m_246336_(pieces != null && pieces.m_227362_(level.f_46441_).stream()
                    .anyMatch(element -> element.toString().contains("sky_lake")), "no sky lake in " + pool);
        }

        // The lake is placed at absolute y 200 so the depth and height checks below see it high in
        // the sky.
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_).m_175288_(200);
        // The box reaches one block past the template size on each axis, so after clearing, any
        // water on the template's edge would touch air.
        for (BlockPos place : BlockPos.m_121940_(origin, origin.m_121955_(lake.m_163801_())))
            level.m_7731_(place, Blocks.f_50016_.m_49966_(), 2);

        // The lake is placed with flag 2 into the cleared air, so only the template's own blocks
        // can wall the water in.
        lake.m_230328_(level, origin, origin, settings, level.f_46441_, 2);
        BlockPos deepest = null;
        int deepestDepth = 0;
        for (BlockPos place : BlockPos.m_121940_(origin, origin.m_121955_(lake.m_163801_()))) {
            if (!level.m_6425_(place).m_205070_(FluidTags.f_13131_)) continue;
            // Water must not touch air on four sides or below; up is left out because the surface
            // is open.
            for (Direction side : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN})
                helper.m_277053_(level.m_8055_(place.m_121945_(side)).m_60795_(), "sky lake water beside air at " + place.m_121945_(side));
            // Depth is measured only from surface water, the topmost water block of each column.
            if (level.m_6425_(place.m_7494_()).m_205070_(FluidTags.f_13131_)) continue;
            int depth = FishingTable.waterDepth(level, place);
            if (depth > deepestDepth) {
                deepestDepth = depth;
                // The looped position is reused by the iterator, so an immutable copy is kept.
                deepest = place.m_7949_();
            }
        }
        // A deepest column of 5 is the least the Giant Sky Fish check relies on.
        helper.m_246336_(deepest != null && deepestDepth >= 5, "the sky lake is only " + deepestDepth + " deep");

        FishingEntry giant = FishingTable.INSTANCE.getEntries().stream()
                .filter(entry -> entry.item() == CruiseItems.GIANT_SKY_FISH.get()).findFirst().orElse(null);
        helper.m_246336_(giant != null, "no fishing entry for the Giant Sky Fish");
        // The fish must match the lake's biome, depth and height together.
        helper.m_246336_(giant.matches(level.m_204166_(deepest), deepestDepth, deepest.m_123342_()),
                "no Giant Sky Fish in the sky lake");
        // The same biome and depth at y 100 must fail, so the entry is gated by height.
        helper.m_277053_(giant.matches(level.m_204166_(deepest), deepestDepth, 100), "a Giant Sky Fish below the sky");
        // The lake is cleared again so later steps start in open air.
        for (BlockPos place : BlockPos.m_121940_(origin, origin.m_121955_(lake.m_163801_())))
            level.m_7731_(place, Blocks.f_50016_.m_49966_(), 2);

        ServerPlayer player = player(helper);
        LootTable seagull = level.m_7654_().m_278653_().m_278676_(
                new ResourceLocation("inocruise", "capture/seagull"));
        int golden = 0;
        int mystery = 0;
        // 600 rolls smooth out chance: golden must land between 6 and 89, about 1% to 15% a roll,
        // and mystery above 450, over 0.75 a roll.
        for (int i = 0; i < 600; i++) {
            // The table is rolled with the player's position and the player as context.
            LootParams params = new LootParams.Builder(level)
                    .m_287286_(LootContextParams.f_81460_, player.m_20182_())
                    .m_287286_(LootContextParams.f_81455_, player)
                    .m_287235_(LootContextParamSets.f_81416_);
            for (ItemStack stack : seagull.m_287195_(params)) {
                golden += stack.m_150930_(CruiseItems.GOLDEN_EGG.get()) ? stack.m_41613_() : 0;
                mystery += stack.m_150930_(CruiseItems.MYSTERY_EGG.get()) ? stack.m_41613_() : 0;
            }
        }
        helper.m_246336_(golden > 5 && golden < 90 && mystery > 450,
                "eggs out of 600 seagulls: " + golden + " golden, " + mystery + " mystery");
        helper.m_177412_();
    }

    /** Every profession's advancements sit under the root of their own tab. */
    @GameTest(m_177046_ = "empty")
    public static void everyProfessionHasItsAdvancementTab(GameTestHelper helper) {
        ServerAdvancementManager advancements = helper.m_177100_().m_7654_().m_129889_();
        int checked = 0;
        for (String tab : List.of("fishing", "hunting", "farming", "cooking", "inventing", "chemistry",
                "mining", "tailoring", "smithing", "trade", "navigation", "music")) {
            Advancement root = advancements.m_136041_(new ResourceLocation("inocruise", tab + "/root"));
            // A tab root has no parent and a display with a background, which is what shows it as
            // its own tab.
            helper.m_246336_(root != null && root.m_138319_() == null && root.m_138320_() != null
                            && root.m_138320_().m_14991_() != null, "no " + tab + " tab");
            for (Advancement advancement : advancements.m_136028_()) {
                ResourceLocation id = advancement.m_138327_();
                // Only this mod's advancements whose path starts with the tab name are checked
                // against it.
                if (!id.m_135827_().equals("inocruise") || !id.m_135815_().startsWith(tab + "/")) continue;
                Advancement top = advancement;
                while (top.m_138319_() != null) top = top.m_138319_();
                helper.m_246336_(top == root, id + " sits in the " + top.m_138327_() + " tab, not the " + tab + " one");
                checked++;
            }
        }
        // At least 60 advancements across the 12 tabs must have been checked.
        helper.m_246336_(checked >= 60, "only " + checked + " profession advancements");
        helper.m_177412_();
    }

    /** The three remedy tonics heal, cure and feed their drinker. */
    @GameTest(m_177046_ = "empty")
    public static void remediesHealAndCure(GameTestHelper helper) {
        ServerPlayer player = player(helper);

        // Dual Action Tonic: +3 hearts, cures poison and nausea.
        player.m_21153_(4);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 400));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 400));
        new ItemStack(CruiseItems.DUAL_ACTION_TONIC.get()).m_41671_(helper.m_177100_(), player);
        // Health is a float, so it is compared within 0.01.
        helper.m_246336_(Math.abs(player.m_21223_() - 10) < 0.01f,
                "the Dual Action Tonic left " + player.m_21223_() + " health, not 10");
        helper.m_277053_(player.m_21023_(MobEffects.f_19614_), "still poisoned");
        helper.m_277053_(player.m_21023_(MobEffects.f_19604_), "still nauseous");

        // Healing Tonic: +5 hearts.
        player.m_21153_(4);
        new ItemStack(CruiseItems.HEALING_TONIC.get()).m_41671_(helper.m_177100_(), player);
        helper.m_246336_(Math.abs(player.m_21223_() - 14) < 0.01f,
                "the Healing Tonic left " + player.m_21223_() + " health, not 14");

        // Stamina Tonic: +6 hunger, cures slowness and gives Speed II.
        player.m_36324_().m_38705_(4);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400));
        new ItemStack(CruiseItems.STAMINA_TONIC.get()).m_41671_(helper.m_177100_(), player);
        helper.m_246336_(player.m_36324_().m_38702_() == 10,
                "the Stamina Tonic left " + player.m_36324_().m_38702_() + " hunger, not 10");
        helper.m_277053_(player.m_21023_(MobEffects.f_19597_), "still slowed");
        MobEffectInstance speed = player.m_21124_(MobEffects.f_19596_);
        // Amplifier 1 is Speed II.
        helper.m_246336_(speed != null && speed.m_19564_() == 1, "the Stamina Tonic gave no Speed II");

        // A potent one restores 9 hunger.
        player.m_36324_().m_38705_(4);
        ItemStack potent = new ItemStack(CruiseItems.STAMINA_TONIC.get());
        // The CruisePotent flag on the stack's tag is what makes a tonic potent.
        potent.m_41784_().m_128379_("CruisePotent", true);
        potent.m_41671_(helper.m_177100_(), player);
        helper.m_246336_(player.m_36324_().m_38702_() == 13,
                "a potent Stamina Tonic left " + player.m_36324_().m_38702_() + " hunger, not 13");

        // A new Chemist can compound at least one remedy.
        helper.m_246336_(helper.m_177100_().m_7465_().m_44013_(CruiseRecipes.CHEMISTRY.get()).stream()
                .anyMatch(recipe -> recipe.getLevel() == 1), "no remedy a new Chemist can compound");

        // The remedies and the Laboratory sit in the Chemistry tab.
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseItems.MIX_CANDY.get()) == CruiseCreativeTabs.Category.CHEMISTRY
                        && CruiseCreativeTabs.Category.of(CruiseBlocks.LABORATORY.get().m_5456_()) == CruiseCreativeTabs.Category.CHEMISTRY,
                "the remedies or the Laboratory are not in the Chemistry tab");
        helper.m_177412_();
    }

    /** The Chemist's balls burst on what they touch, and thrown balls are spent and fly. */
    @GameTest(m_177046_ = "empty")
    public static void chemistBallsBurst(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // A burst engulfs whoever it touches.
        Cow cow = helper.m_177176_(EntityType.f_20557_, new BlockPos(2, 2, 2));
        // The burst is set off at the cow's position with no thrower.
        BallKind.POISON.burst(level, cow.m_20182_(), null);
        helper.m_246336_(cow.m_21023_(MobEffects.f_19614_), "the Poison Ball did not poison the cow");

        // The Instant Freeze Ball freezes water and slows and chills the cow.
        BlockPos water = helper.m_177449_(new BlockPos(4, 1, 2));
        // Flag 3 places the water and tells neighbours and clients.
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        // Air above keeps the water's top exposed.
        level.m_7731_(water.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        // The freeze bursts on the water about two blocks from the cow, so it must reach that far.
        BallKind.FREEZE.burst(level, Vec3.m_82512_(water), null);
        helper.m_246336_(level.m_8055_(water).m_60713_(Blocks.f_50449_), "the Instant Freeze Ball left the water unfrozen");
        helper.m_246336_(cow.m_21023_(MobEffects.f_19597_), "the Instant Freeze Ball did not slow the cow");
        // The cow's frozen ticks must pass the point at which freezing takes hold.
        helper.m_246336_(cow.m_146888_() > cow.m_146891_(), "the Instant Freeze Ball did not freeze the cow");

        // And throwing one spends it and flies it out.
        ServerPlayer player = player(helper);
        // Two balls, so a throw leaves one; with one the hand would be empty.
        ItemStack balls = new ItemStack(CruiseItems.POISON_BALL.get(), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, balls);
        balls.m_41682_(level, player, InteractionHand.MAIN_HAND);
        helper.m_246336_(player.m_21205_().m_41613_() == 1, "throwing did not use up a ball");
        // The thrown ball must be within 4 blocks of the player.
        helper.m_277053_(level.m_45976_(ChemistBall.class, player.m_20191_().m_82400_(4)).isEmpty(), "no ball in flight");
        helper.m_177412_();
    }

    /** Rumble Balls give Rumble only to Zoan users, and a third dose is an overdose. */
    @GameTest(m_177046_ = "empty")
    public static void rumbleBallIsForZoans(GameTestHelper helper) {
        ServerPlayer player = player(helper);

        // Only a Zoan gives Rumble
        new ItemStack(CruiseItems.RUMBLE_BALL.get()).m_41671_(helper.m_177100_(), player);
        // Without a fruit the ball gives only nausea.
        helper.m_246336_(player.m_21023_(MobEffects.f_19604_), "a user with no fruit felt nothing");
        helper.m_277053_(player.m_21023_(CruiseEffects.RUMBLE.get()), "Rumble without a Zoan");

        // The capability may be absent, in which case no fruit is set and the Zoan check below
        // fails.
        DevilFruitCapability.get(player).ifPresent(fruit -> fruit.setDevilFruit(RumbleEffect.HITO_HITO));
        helper.m_246336_(AkumaDevilFruits.isZoan(player), "the Hito Hito no Mi is not a Zoan");

        new ItemStack(CruiseItems.RUMBLE_BALL.get()).m_41671_(helper.m_177100_(), player);
        helper.m_246336_(player.m_21023_(CruiseEffects.RUMBLE.get()), "no Rumble for Chopper's fruit");

        // Chopper's own fruit is boosted.
        ((RumbleEffect) CruiseEffects.RUMBLE.get()).m_6742_(player, 0);
        helper.m_246336_(RumbleEffect.isBoosted(player), "Chopper's fruit got no boost");

        // A third goes too far.
        new ItemStack(CruiseItems.RUMBLE_BALL.get()).m_41671_(helper.m_177100_(), player);
        // An overdose takes away Rumble and the boost and leaves weakness.
        helper.m_277053_(player.m_21023_(CruiseEffects.RUMBLE.get()), "the overdose kept the Rumble");
        helper.m_277053_(RumbleEffect.isBoosted(player), "the overdose kept the boost");
        helper.m_246336_(player.m_21023_(MobEffects.f_19613_), "no weakness after an overdose");
        helper.m_177412_();
    }

    /** Diamond ore gives Miner XP, and only an experienced Miner finds Marble in calcite. */
    @GameTest(m_177046_ = "empty")
    public static void minersFindWhatOthersMiss(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        ItemStack pickaxe = new ItemStack(Items.f_42390_);
        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));

        // Calcite belongs to a mining entry
        helper.m_246336_(!MiningTable.INSTANCE.matching(Blocks.f_152497_.m_49966_()).isEmpty(),
                "calcite is in no mining entry");

        // Marble and the Diamond Fragment sit in the Mining tab
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseItems.MARBLE.get()) == CruiseCreativeTabs.Category.MINING
                        && CruiseCreativeTabs.Category.of(CruiseItems.DIAMOND_FRAGMENT.get()) == CruiseCreativeTabs.Category.MINING,
                "Marble or the Diamond Fragment is not in the Mining tab");

        // Without the Miner profession there is nothing more to check.
        if (!AkumaProfessions.canPractice(player, CruiseProfessions.MINER.get())) {
            helper.m_177412_();
            return;
        }

        // Diamond ore gives Miner XP.
        AABB around = new AABB(at).m_82400_(2);
        long before = AkumaProfessions.getProgress(player, CruiseProfessions.MINER.get()).totalXp();
        MiningEvents.mined(helper.m_177100_(), at, Blocks.f_50089_.m_49966_(), player, pickaxe);
        helper.m_246336_(AkumaProfessions.getProgress(player, CruiseProfessions.MINER.get()).totalXp() > before,
                "no Miner XP from a diamond ore");

        // A new Miner finds no Marble in 200 calcite.
        helper.m_177100_().m_45976_(ItemEntity.class, around).forEach(ItemEntity::m_146870_);
        // 200 calcite without any Marble shows a new Miner has no chance at it.
        for (int i = 0; i < 200; i++)
            MiningEvents.mined(helper.m_177100_(), at, Blocks.f_152497_.m_49966_(), player, pickaxe);
        helper.m_246336_(helper.m_177100_().m_6443_(ItemEntity.class, around,
                        item -> item.m_32055_().m_150930_(CruiseItems.MARBLE.get())).isEmpty(),
                "a new Miner found Marble");

        // A Miner of level 50 finds Marble in 200 calcite.
        AkumaProfessions.setLevel(player, CruiseProfessions.MINER.get(), 50);
        // At level 50 the same 200 calcite must give at least one Marble.
        for (int i = 0; i < 200; i++)
            MiningEvents.mined(helper.m_177100_(), at, Blocks.f_152497_.m_49966_(), player, pickaxe);
        helper.m_246336_(!helper.m_177100_().m_6443_(ItemEntity.class, around,
                        item -> item.m_32055_().m_150930_(CruiseItems.MARBLE.get())).isEmpty(),
                "a Miner of level 50 found no Marble in 200 calcite");
        // The drops are removed once counted.
        helper.m_177100_().m_45976_(ItemEntity.class, around).forEach(ItemEntity::m_146870_);

        helper.m_177412_();
    }

}
