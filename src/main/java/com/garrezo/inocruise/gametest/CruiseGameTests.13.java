package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.ProfessionDrops;
import com.garrezo.inocruise.entities.MoleEntity;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingEvents;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.fishing.RodUpgrade;
import com.garrezo.inocruise.fishing.UpgradeBenchMenu;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.items.CruiseRodItem;
import com.garrezo.inocruise.util.CruiseDrops;

import java.util.List;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The mod's game tests.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /** Shipwreck treasure chests hold Iron Scrap and Mysterious Parts, supply
        chests Hardtack Rations. */
    @GameTest(m_177046_ = "empty")
    public static void shipwreckChestsHoldScrapAndParts(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        LootTable treasure = level.m_7654_().m_278653_().m_278676_(BuiltInLootTables.f_78695_);
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, helper.m_177227_(new Vec3(2, 1, 2)))
                .m_287235_(LootContextParamSets.f_81411_);
        int scrap = 0;
        int parts = 0;
        // Loot is random, so one roll could miss an item. A hundred rolls make a zero count a real
        // absence rather than bad luck.
        for (int i = 0; i < 100; i++) {
            for (ItemStack stack : treasure.m_287195_(params)) {
                // Stack sizes are added here, not a count of stacks.
                scrap += stack.m_150930_(CruiseItems.IRON_SCRAP.get()) ? stack.m_41613_() : 0;
                parts += stack.m_150930_(CruiseItems.MYSTERIOUS_PARTS.get()) ? stack.m_41613_() : 0;
            }
        }
        helper.m_246336_(scrap > 0, "no Iron Scrap in 100 shipwreck treasure chests");
        helper.m_246336_(parts > 0, "no Mysterious Parts in 100 shipwreck treasure chests");

        // The supply table reuses the params built for the treasure table, which use the same
        // chest context.
        LootTable supply = level.m_7654_().m_278653_().m_278676_(BuiltInLootTables.f_78694_);
        int hardtack = 0;
        for (int i = 0; i < 100; i++) {
            for (ItemStack stack : supply.m_287195_(params)) {
                hardtack += stack.m_150930_(CruiseItems.HARDTACK_RATION.get()) ? stack.m_41613_() : 0;
            }
        }
        helper.m_246336_(hardtack > 0, "no Hardtack Ration in 100 shipwreck supply chests");
        helper.m_177412_();
    }

    /** The bench fits a part on any rod and says what it will do; a part already
        on the rod is not fitted again; each part does more or less by rod; and
        the bench refuses what is neither a tool nor a part. */
    @GameTest(m_177046_ = "empty")
    public static void theBenchFitsPartsOnAnyRod(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        // Slot 0 takes the tool, slot 1 the part, and slot 2 shows the result.
        UpgradeBenchMenu bench = new UpgradeBenchMenu(1, player.m_150109_());
        ItemStack rod = new ItemStack(Items.f_42523_);
        // The damage of 10 lets line 102 check that the bench hands back the same rod with its
        // wear kept, not a fresh one.
        rod.m_41721_(10);
        bench.f_38839_.get(0).m_5852_(rod);
        bench.f_38839_.get(1).m_5852_(new ItemStack(CruiseItems.FISHING_LINE_UPGRADE.get()));
        ItemStack fitted = bench.f_38839_.get(2).m_7993_();
        helper.m_246336_(fitted.m_150930_(Items.f_42523_) && fitted.m_41773_() == 10, "not the same rod back");
        // These are exact float comparisons against literals. The rod effects must return these
        // very values: 1.5 on a plain rod, 1.25 on the Sea King, 1.35 on the Whopper.
        helper.m_246336_(RodUpgrade.LINE.isOn(fitted) && RodUpgrade.chanceMultiplier(fitted) == 1.5F,
                "no line on the rod, or not the plain rod's share of it");
        helper.m_246336_(!bench.preview().isEmpty(), "the bench says nothing about what the part will do");

        // the same line again on a rod that has it
        bench.f_38839_.get(0).m_5852_(fitted.m_41777_());
        helper.m_246336_(bench.f_38839_.get(2).m_7993_().m_41619_(), "the line was fitted twice");
        helper.m_246336_(bench.preview().stream().anyMatch(line -> mentions(line, "inocruise.rod_upgrade.already")),
                "the bench does not say the part is already on the rod");

        // These two stacks are reused by several effect checks and by the Sea King fit, so none of
        // those calls may change them.
        ItemStack whopper = new ItemStack(CruiseItems.WHOPPER_FISHING_ROD.get());
        ItemStack seaKing = new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get());
        // A null result from fitOn means the part is refused, so any non-null stack counts as
        // fitted.
        helper.m_246336_(RodUpgrade.WHOPPER.fitOn(new ItemStack(Items.f_42523_)) != null,
                "the Whopper part does not fit a plain rod any more");
        helper.m_246336_(RodUpgrade.WHOPPER.effectOn(whopper).sizeBonus() == 0.25F
                        && RodUpgrade.WHOPPER.effectOn(new ItemStack(Items.f_42523_)).sizeBonus() == 0.1F
                        && RodUpgrade.WHOPPER.effectOn(seaKing).sizeBonus() == 0.15F,
                "the Whopper part does the same on every rod");
        helper.m_246336_(RodUpgrade.LINE.effectOn(seaKing).chanceMultiplier() == 1.25F
                && RodUpgrade.LINE.effectOn(whopper).chanceMultiplier() == 1.35F, "the line does the same on every rod");
        ItemStack royal = RodUpgrade.SEA_KING.fitOn(seaKing);
        helper.m_246336_(royal != null && RodUpgrade.sizeBonus(royal) == 0.3F, "no Sea King part on the Sea King");

        // what the bench's slots take
        helper.m_277053_(bench.f_38839_.get(0).m_5857_(new ItemStack(Items.f_42398_)),
                "the bench takes a stick for a tool");
        helper.m_277053_(bench.f_38839_.get(1).m_5857_(new ItemStack(Items.f_42398_)),
                "the bench takes a stick for a part");
        helper.m_246336_(bench.f_38839_.get(1).m_5857_(new ItemStack(CruiseItems.SEA_KING_ROD_UPGRADE.get())),
                "the bench refuses the Sea King part");
        // The bench block must have an item form, or it could not be placed to fit anything.
        helper.m_246336_(CruiseBlocks.UPGRADE_BENCH.get().m_5456_() != Items.f_41852_,
                "no Upgrade Bench to fit anything on");

        // the advancement's predicate takes only a rod with both parts
        ItemPredicate both = ItemPredicate.m_45051_(GsonHelper.m_13864_("{\"nbt\": \"{CruiseUpgrades:[\\\"fishing_rod_upgrade\\\",\\\"fishing_line_upgrade\\\"]}\"}"));
        ItemStack rigged = RodUpgrade.ROD.fitOn(fitted);
        helper.m_246336_(rigged != null && both.m_45049_(rigged), "Fully Rigged misses a rod with both parts");
        helper.m_277053_(both.m_45049_(fitted), "Fully Rigged takes a rod with the line alone");
        helper.m_177412_();
    }

    /** The enhanced net catches a mole and gives reach in the main hand only;
        the plain net gives none. */
    @GameTest(m_177046_ = "empty")
    public static void enhancedNetCatchesAndReaches(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        ItemStack net = new ItemStack(CruiseItems.ENHANCED_BUG_CATCHER_NET.get());

        // The mole is spawned inside the test structure, relative to its origin.
        MoleEntity mole = helper.m_177168_(CruiseEntities.MOLE.get(), 2, 1, 2);
        helper.m_246336_(mole.capture(player, net), "the capture failed");

        helper.m_246336_(net.m_41638_(EquipmentSlot.MAINHAND)
                .containsKey(ForgeMod.ENTITY_REACH.get()), "no reach in the main hand");
        helper.m_277053_(net.m_41638_(EquipmentSlot.OFFHAND)
                .containsKey(ForgeMod.ENTITY_REACH.get()), "reach in the off hand");
        ItemStack basic = new ItemStack(CruiseItems.BUG_CATCHER_NET.get());
        helper.m_277053_(basic.m_41638_(EquipmentSlot.MAINHAND)
                .containsKey(ForgeMod.ENTITY_REACH.get()), "the plain net reaches farther");
        helper.m_177412_();
    }

    /** About half of the fishing junk is Iron Scrap. */
    @GameTest(m_177046_ = "empty")
    public static void fishingJunkBringsUpScrap(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        LootTable junk = level.m_7654_().m_278653_().m_278676_(BuiltInLootTables.f_78721_);
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, helper.m_177227_(new Vec3(2, 1, 2)))
                .m_287286_(LootContextParams.f_81463_, new ItemStack(Items.f_42523_))
                .m_287235_(LootContextParamSets.f_81414_);
        int scrap = 0;
        for (int i = 0; i < 100; i++) {
            for (ItemStack stack : junk.m_287195_(params)) {
                // This counts stacks, not items, so the total compares to the number of catches.
                // The open window of 20 to 80 around the expected 50 keeps random runs from
                // failing.
                scrap += stack.m_150930_(CruiseItems.IRON_SCRAP.get()) ? 1 : 0;
            }
        }
        helper.m_246336_(scrap > 20 && scrap < 80,
                scrap + " Iron Scrap in 100 junk catches, about 50 expected");
        helper.m_177412_();
    }

    /** The fish of the seashore take their Fisher level, have a size, bite only
        where they live, and the drops list shows where that is. */
    @GameTest(m_177046_ = "empty")
    public static void shoreFishBiteWhereTheyLive(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // each fish and the Fisher level it takes
        for (Object[] fish : new Object[][]{
                {CruiseItems.CUTIE_PIRANHA.get(), 8},
                {CruiseItems.GLISTENING_SAURY.get(), 9},
                {CruiseItems.SCISSOR_SHRIMP.get(), 10},
                {CruiseItems.AUTUMN_LEAVES_SALMON.get(), 11},
                {CruiseItems.BUTTERFLYFISH.get(), 12},
                {CruiseItems.PUMPKIN_OCTOPUS.get(), 14},
        }) {
            Item item = (Item) fish[0];
            // The assertion throws when entry is null, so entry is never dereferenced below on a
            // missing fish.
            FishingEntry entry = fishingEntry(item);
            helper.m_246336_(entry != null, "no fishing entry for " + ForgeRegistries.ITEMS.getKey(item));
            // Each level is stored boxed in an Object array and must be cast back to int to
            // compare.
            helper.m_246336_(entry.minLevel() == (int) fish[1] && entry.maxSize() > entry.minSize(),
                    ForgeRegistries.ITEMS.getKey(item) + " does not take Fisher " + fish[1] + " and have a size");
        }

        Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        Holder<Biome> jungle = biomes.m_246971_(Biomes.f_48222_);
        Holder<Biome> desert = biomes.m_246971_(Biomes.f_48203_);
        Holder<Biome> warmOcean = biomes.m_246971_(Biomes.f_48166_);
        FishingEntry piranha = fishingEntry(CruiseItems.CUTIE_PIRANHA.get());
        helper.m_246336_(piranha.matches(jungle, 4, 63),
                "the Cutie Piranha does not bite in a jungle river");
        helper.m_277053_(piranha.matches(desert, 4, 63),
                "the Cutie Piranha bites in a desert");
        FishingEntry octopus = fishingEntry(CruiseItems.PUMPKIN_OCTOPUS.get());
        helper.m_246336_(octopus.matches(warmOcean, 4, 62),
                "the Pumpkin Octopus does not bite in a warm sea");
        // The same fish bites at depth 4 but not at depth 2 in the same biome, so it has a minimum
        // water depth above 2.
        helper.m_277053_(octopus.matches(warmOcean, 2, 62),
                "the Pumpkin Octopus bites in two blocks of water");

        // the drops list shows the Butterflyfish's level and biome
        List<ProfessionDrops.Drop> drops = ProfessionDrops.build(level.m_7654_());
        // The filter reads the first output of every fishing drop, so each of those drops needs at
        // least one output.
        ProfessionDrops.Drop butterflyfish = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.FISHING)
                        && drop.outputs().get(0).stack().m_150930_(CruiseItems.BUTTERFLYFISH.get()))
                .findFirst().orElse(null);
        // The level 12 here has to agree with the Butterflyfish's Fisher level in the table above.
        helper.m_246336_(butterflyfish != null && butterflyfish.level() == 12
                        && butterflyfish.where().stream().anyMatch(line -> mentions(line, "biome.minecraft.warm_ocean")),
                "the Butterflyfish does not show Fisher 12 in the warm ocean");
        helper.m_177412_();
    }

    /** The fish of the fire: their levels, lava-only bites, the rods that fish in
        lava, a hook that floats on it, fish that do not burn, the lava loot table
        and what the drops list says of it. */
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void theFireFishComeOutOfTheLava(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // each fish and the Fisher level it takes
        for (Object[] fish : new Object[][]{
                {CruiseItems.GUIDANCE_MONKFISH.get(), 24},
                {CruiseItems.ICEFISH.get(), 27},
                {CruiseItems.LAVA_FLOUNDER.get(), 40},
                {CruiseItems.BURNING_DRAGON.get(), 47},
        }) {
            FishingEntry entry = fishingEntry((Item) fish[0]);
            helper.m_246336_(entry != null && entry.minLevel() == (int) fish[1],
                    ForgeRegistries.ITEMS.getKey((Item) fish[0]) + " does not take Fisher " + fish[1]);
        }

        // the flounder only in lava
        Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        Holder<Biome> plains = biomes.m_246971_(Biomes.f_48202_);
        Holder<Biome> frozen = biomes.m_246971_(Biomes.f_48212_);
        FishingEntry flounder = fishingEntry(CruiseItems.LAVA_FLOUNDER.get());
        // The four-argument form takes a lava flag. The three-argument form used for the Icefish
        // is the water case, which its lava check at 263 must not match.
        helper.m_246336_(flounder.lava() && flounder.matches(plains, 2, 40, true),
                "the Lava Flounder does not bite in lava");
        helper.m_277053_(flounder.matches(plains, 2, 40, false),
                "the Lava Flounder bites in water");
        // the icefish never in lava
        FishingEntry icefish = fishingEntry(CruiseItems.ICEFISH.get());
        helper.m_246336_(icefish.matches(frozen, 1, 60),
                "the Icefish does not bite in a frozen river");
        helper.m_277053_(icefish.matches(frozen, 1, 60, true),
                "the Icefish bites in lava");

        // only the Sea King rod fishes in lava
        helper.m_246336_(CruiseRodItem.fishesInLava(new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get())),
                "the Sea King Fishing Rod does not fish in lava");
        helper.m_277053_(CruiseRodItem.fishesInLava(new ItemStack(CruiseItems.WHOPPER_FISHING_ROD.get())),
                "the Whopper Fishing Rod fishes in lava");
        helper.m_277053_(CruiseRodItem.fishesInLava(new ItemStack(Items.f_42523_)),
                "a plain rod fishes in lava");

        // the pool of lava, 3x3 and two blocks deep
        for (int x = 1; x <= 3; x++) {
            for (int z = 1; z <= 3; z++) {
                // Both layers are set so the pool is two blocks deep under its top block, which is
                // what the depth check on the next assert counts.
                helper.m_177245_(new BlockPos(x, 1, z), Blocks.f_49991_);
                helper.m_177245_(new BlockPos(x, 2, z), Blocks.f_49991_);
            }
        }
        // Holds the absolute position of the top lava block in the centre column, used as the spot
        // for the picks, the hooks and the thrown fish.
        BlockPos pool = helper.m_177449_(new BlockPos(2, 2, 2));
        helper.m_246336_(FishingTable.fluidDepth(level, pool, FluidTags.f_13132_) == 2,
                "the lava pool is not two blocks deep");
        // up to 200 picks until something bites, which must be a lava fish
        FishingEntry caught = null;
        // Picks are random and may return null, meaning nothing bit. Up to 200 tries give a lava
        // fish many chances, and the first non-null result ends the loop.
        for (int tries = 0; tries < 200 && caught == null; tries++) {
            caught = FishingTable.INSTANCE.pick(level, pool, level.f_46441_, 1, 50);
        }
        helper.m_246336_(caught != null && caught.lava(), "nothing of the fire bites in a pool of lava");

        ServerPlayer player = player(helper);

        // a hook on a Sea King rod floats in the lava's top block
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get()));
        FishingHook buoyant = new FishingHook(player, level, 0, 0);
        // The hook starts one block above the top lava block's centre with no motion and is ticked
        // by hand. To count as floating it must end inside that top block, in its upper half. For
        // example, with the top block at y 2 it must stay above 2.5.
        buoyant.m_6034_(pool.m_123341_() + 0.5, pool.m_123342_() + 1.5, pool.m_123343_() + 0.5);
        buoyant.m_20256_(Vec3.f_82478_);
        level.m_7967_(buoyant);
        for (int tick = 0; tick < 60; tick++) {
            buoyant.m_8119_();
        }
        helper.m_246336_(buoyant.m_6084_(), "the hook did not survive the lava");
        helper.m_246336_(level.m_6425_(buoyant.m_20183_()).m_205070_(FluidTags.f_13132_)
                        && buoyant.m_20183_().equals(pool) && buoyant.m_20186_() > pool.m_123342_() + 0.5,
                "the hook does not float on the lava: it is at "
                        + buoyant.m_20182_() + ", the lava's top block being " + pool);

        // the same spot on a plain rod: the hook sinks
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
        FishingHook bare = new FishingHook(player, level, 0, 0);
        bare.m_6034_(pool.m_123341_() + 0.5, pool.m_123342_() + 1.5, pool.m_123343_() + 0.5);
        bare.m_20256_(Vec3.f_82478_);
        level.m_7967_(bare);
        for (int tick = 0; tick < 60; tick++) {
            bare.m_8119_();
        }
        // Ending below the top block's y means the plain rod's hook sank into the lower lava layer
        // or further.
        helper.m_246336_(bare.m_20186_() < pool.m_123342_(),
                "a plain rod's hook floats on lava, at " + bare.m_20182_());
        // Both hooks are removed and the hand emptied, so they cannot act on the thrown fish that
        // follows.
        bare.m_146870_();
        buoyant.m_146870_();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // the fire's fish are fire resistant
        helper.m_246336_(((FishItem) CruiseItems.LAVA_FLOUNDER.get()).m_41475_()
                        && ((FishItem) CruiseItems.BURNING_DRAGON.get()).m_41475_(),
                "the fire's fish burn in the lava they live in");

        // a Lava Flounder dropped in the lava survives
        ItemEntity thrown = new ItemEntity(level, pool.m_123341_() + 0.5, pool.m_123342_() + 0.5,
                pool.m_123343_() + 0.5, new ItemStack(CruiseItems.LAVA_FLOUNDER.get()));
        level.m_7967_(thrown);
        for (int tick = 0; tick < 40; tick++) {
            thrown.m_8119_();
        }
        helper.m_246336_(thrown.m_6084_(), "the Lava Flounder burned in the lava it came out of");
        thrown.m_146870_();

        // the lava fishing loot table, rolled 100 times with a Sea King rod
        LootTable lootTable = level.m_7654_().m_278653_().m_278676_(FishingEvents.LAVA_FISHING);
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, helper.m_177227_(new Vec3(2, 3, 2)))
                .m_287286_(LootContextParams.f_81463_, new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get()))
                .m_287235_(LootContextParamSets.f_81414_);
        int rolled = 0;
        for (int i = 0; i < 100; i++) {
            for (ItemStack stack : lootTable.m_287195_(params)) {
                // Every catch from the lava table must lie outside the tag checked here.
                helper.m_277053_(stack.m_204117_(ItemTags.f_13156_),
                        "the lava table brought up " + stack.m_41720_());
                rolled++;
            }
        }
        // Counting more than 90 stacks over 100 rolls allows for a few empty rolls while still
        // catching a table that rarely gives anything.
        helper.m_246336_(rolled > 90, "the lava table gave only " + rolled + " catches in 100 rolls");

        // the drops list shows the lava and the one rod that fishes it
        List<ProfessionDrops.Drop> drops = ProfessionDrops.build(level.m_7654_());
        ProfessionDrops.Drop lavaDrop = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.FISHING)
                        && drop.outputs().get(0).stack().m_150930_(CruiseItems.LAVA_FLOUNDER.get()))
                .findFirst().orElse(null);
        helper.m_246336_(lavaDrop != null
                        && lavaDrop.where().stream().anyMatch(line -> mentions(line, "inocruise.drops.in_lava"))
                        && lavaDrop.where().stream().anyMatch(line -> mentions(line, "inocruise.drops.only_with"))
                        && lavaDrop.sources().size() == 1
                        && lavaDrop.sources().get(0).m_150930_(CruiseItems.SEA_KING_FISHING_ROD.get()),
                "the Lava Flounder's waters do not say the lava and the one rod that fishes it");
        helper.m_177412_();
    }
}
