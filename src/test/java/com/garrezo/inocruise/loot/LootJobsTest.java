// Jobs that roll the mod's loot tables: a netted creature gives its capture loot, a rare one its own; a Fishmonger's stall fills from his trade table with prices; a broken Ship's Locker drops itself and spills, a double slab two slabs; an opened Adventure Fish gives a torn map; a buried treasure holds a pouch of Belly; vanilla fishing junk brings up the scrap the mod adds to it; a wreck's chest holds all its salvage.
package com.garrezo.inocruise.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.ship.ShipCargo;
import com.garrezo.inocruise.entities.HerculesBeetleEntity;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.treasure.TreasureHunts;
import host.Host;
import host.Singleplayer;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * This class starts its own host. Its tests stand at x = 0, 20, 40 and so on up to 120, and each
 * clear reaches only 4 blocks each way, so no test's area touches another's.
 */
class LootJobsTest {
    static final Singleplayer GAME = Host.start(Path.of("target/run"));
    static final ServerLevel LEVEL = GAME.level;
    static final ServerPlayer PLAYER = GAME.player;

    /** The player, empty-handed in survival, on a cleared stone floor at (x, 70, -500); returns that spot. */
    private static BlockPos stand(int x) {
        BlockPos pos = new BlockPos(x, 70, -500);
        PLAYER.m_143403_(GameType.SURVIVAL);
        PLAYER.m_150109_().m_6211_();
        // The box spans x plus or minus 4, y 66 to 74 and z -504 to -496. Only y 69 is set to the
        // floor block, so a player at y 70 stands right on it, with air above and below.
        for (BlockPos p : BlockPos.m_121976_(x - 4, 66, -504, x + 4, 74, -496))
            LEVEL.m_46597_(p, p.m_123342_() == 69 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_());
        // Every entity within 8 blocks except the player is removed, so drops and creatures left
        // by earlier tests are not counted.
        LEVEL.m_45976_(Entity.class, new AABB(pos).m_82400_(8)).stream().filter(e -> e != PLAYER).forEach(Entity::m_146870_);
        // The player is put at the centre of block (x, 70, -500).
        PLAYER.m_7678_(x + 0.5, 70, -499.5, 0, 0);
        return pos;
    }

    /** The player right-clicks the creature with a bug net, as the game's interact packet does. */
    private static void net(CatchableCreature creature) {
        ItemStack net = new ItemStack(CruiseItems.BUG_CATCHER_NET.get());
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, net);
        // If the creature's own handling of the click does not report success, the net item's
        // handling is tried next, as the javadoc describes.
        if (!creature.m_6096_(PLAYER, InteractionHand.MAIN_HAND).m_19077_()) net.m_41720_().m_6880_(net, PLAYER, creature, InteractionHand.MAIN_HAND);
        // The assertion message makes a successful netting one that removes the creature from the
        // world.
        assertTrue(creature.m_213877_(), "the creature was not netted");
    }

    private static <T extends CatchableCreature> T spawn(EntityType<T> type, BlockPos at) {
        // The creature appears 1.5 blocks along x and z from the spot, beside the player and not
        // on him.
        T made = type.m_20615_(LEVEL);
        made.m_7678_(at.m_123341_() + 1.5, at.m_123342_(), at.m_123343_() + 1.5, 0, 0);
        LEVEL.m_7967_(made);
        return made;
    }

    /**
     * Counts every stack of the item across the whole inventory, not just the hand.
     */
    private static int held(Item item) { return PLAYER.m_150109_().m_18947_(item); }

    @Test
    void aNettedMoleGivesItsCaptureLootAndAGoldenHerculesItsOwn() {
        BlockPos at = stand(0);
        // The Hunter level is set to 50 before any netting, and both captures below are checked
        // under that level.
        AkumaProfessions.setLevel(PLAYER, CruiseProfessions.HUNTER.get(), 50);
        net(spawn(CruiseEntities.MOLE.get(), at));
        assertEquals(1, held(CruiseItems.MOLE.get()), "the netted mole is not in the bag");
        // The mole must sit in the inventory once, with 1 or 2 raw iron beside it.
        assertTrue(held(Items.f_151050_) >= 1 && held(Items.f_151050_) <= 2, "the mole's capture did not bring 1 to 2 raw iron");

        HerculesBeetleEntity beetle = spawn(CruiseEntities.HERCULES_BEETLE.get(), at);
        // The variant is set before netting; the zero count below shows that the golden beetle
        // takes the plain beetle's place rather than adding to it.
        beetle.setVariant(HerculesBeetleEntity.GOLDEN);
        net(beetle);
        assertEquals(1, held(CruiseItems.GOLDEN_HERCULES.get()), "a golden beetle did not give the Golden Hercules");
        assertEquals(0, held(CruiseItems.HERCULES_BEETLE.get()), "a golden beetle gave a plain one");
    }

    @Test
    void aSpawnedFishmongersStallFillsFromHisTradeTableWithPrices() {
        BlockPos at = stand(20);
        // The Fishmonger is put down 2 blocks along x and z from the player; spawnAt may give
        // null, which the next line checks.
        FishmongerEntity monger = MerchantSpawner.spawnAt(LEVEL, CruiseEntities.FISHMONGER.get(), at.m_7918_(2, 0, 2), LEVEL.f_46441_);
        assertNotNull(monger, "no Fishmonger was put down");
        // The finally block removes the Fishmonger even when an assertion fails.
        try {
            List<TradeEntry> stall = monger.getTradingItems();
            TradeEntry bait = stall.stream().filter(e -> e.getItemStack().m_150930_(CruiseItems.BAIT.get())).findFirst().orElse(null);
            assertNotNull(bait, "no bait from his table on the stall: " + stall.size() + " entries");
            // The bait must cost exactly 40 and never run out, while the reel must cost 400 to 500
            // and have limited stock.
            assertEquals(40, bait.getPrice(), "the bait's table price");
            assertTrue(bait.hasInfiniteStock(), "the bait is not sold without end");
            TradeEntry reel = stall.stream().filter(e -> e.getItemStack().m_150930_(CruiseItems.REEL.get())).findFirst().orElse(null);
            assertTrue(reel != null && reel.getPrice() >= 400 && reel.getPrice() <= 500 && !reel.hasInfiniteStock(),
                    "the reel is not stocked at 400 to 500 Belly");
        } finally {
            monger.m_146870_();
        }
    }

    @Test
    void aBrokenShipsLockerDropsItselfAndSpillsWhatItHeld() {
        BlockPos at = stand(40);
        BlockPos pos = at.m_7918_(0, 0, 2);
        LEVEL.m_46597_(pos, CruiseBlocks.SHIPS_LOCKER.get().m_49966_());
        ((Container) LEVEL.m_7702_(pos)).m_6836_(0, new ItemStack(Items.f_42415_));
        // The player is in survival from stand, so breaking the locker gives its normal drops.
        assertTrue(PLAYER.f_8941_.m_9280_(pos), "the locker could not be broken");
        // Only item entities within 2 blocks of the locker are gathered.
        List<ItemStack> loose = LEVEL.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2)).stream().map(ItemEntity::m_32055_).toList();
        // Counts are summed across stacks, so the locker must drop once and only once.
        assertEquals(1, loose.stream().filter(s -> s.m_150930_(CruiseBlocks.SHIPS_LOCKER.get().m_5456_())).mapToInt(ItemStack::m_41613_).sum(),
                "the broken locker did not drop itself once");
        assertTrue(loose.stream().anyMatch(s -> s.m_150930_(Items.f_42415_)), "the locker's diamond was not spilled");
    }

    @Test
    void anOpenedAdventureFishGivesATornMap() {
        stand(60);
        // Two fish are held, so opening one must leave exactly one in the hand.
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.ADVENTURE_FISH.get(), 2));
        CruiseItems.ADVENTURE_FISH.get().m_7203_(LEVEL, PLAYER, InteractionHand.MAIN_HAND);
        assertEquals(1, PLAYER.m_21120_(InteractionHand.MAIN_HAND).m_41613_(), "opening did not spend one fish");
        // The two torn map kinds are summed, so exactly one map of either kind must appear.
        assertEquals(1, held(CruiseItems.TORN_RUMOR_MAP.get()) + held(CruiseItems.TORN_OLD_MAP.get()), "the fish held no torn map");
    }

    @Test
    void aBuriedLegendaryTreasureHoldsAPouchOfBelly() {
        BlockPos at = stand(80);
        // The map is made as LEGENDARY at the player's spot, and bury gives the chest's position,
        // or null if nothing was buried.
        BlockPos buried = TreasureHunts.bury(LEVEL, TreasureHunts.treasureMap(LEVEL, at, TreasureHunts.Grade.LEGENDARY));
        assertNotNull(buried, "no chest was buried");
        Container chest = (Container) LEVEL.m_7702_(buried);
        int pouches = 0;
        // Pouch counts are summed across every slot, so several stacks add up: for example, stacks
        // of 2 and 1 give 3.
        for (int i = 0; i < chest.m_6643_(); i++) pouches += chest.m_8020_(i).m_150930_(ForgeRegistries.ITEMS.getValue(ShipCargo.BELLY_POUCH)) ? chest.m_8020_(i).m_41613_() : 0;
        assertTrue(pouches >= 3 && pouches <= 5, "a legendary chest held " + pouches + " pouches of Belly, not 3 to 5");
    }

    @Test
    void vanillaFishingJunkBringsUpTheModsScrapAboutHalfTheTime() {
        LootTable junk = GAME.server.m_278653_().m_278676_(BuiltInLootTables.f_78721_);
        LootParams params = new LootParams.Builder(LEVEL).m_287286_(LootContextParams.f_81460_, PLAYER.m_20182_())
                .m_287286_(LootContextParams.f_81463_, new ItemStack(Items.f_42523_)).m_287235_(LootContextParamSets.f_81414_);
        int scrap = 0;
        // Roll i uses seed i, so the 200 rolls come out the same on every run. Scrap turning up in
        // about half of them gives roughly 100, and the test accepts anything from 61 to 139.
        for (int i = 0; i < 200; i++) scrap += junk.m_287214_(params, i).stream().filter(s -> s.m_150930_(CruiseItems.IRON_SCRAP.get())).count();
        assertTrue(scrap > 60 && scrap < 140, scrap + " Iron Scrap in 200 junk catches, about 100 expected");
    }

    @Test
    void aBrokenDoubleSlabDropsTwoSlabsAndASingleOne() {
        BlockPos at = stand(100);
        SlabBlock slab = CruiseBlocks.RED_FRUIT_WOOD.slab().get();
        for (SlabType type : new SlabType[] {SlabType.DOUBLE, SlabType.BOTTOM}) {
            // The double slab sits at x offset 0 and the bottom slab two blocks along, both two
            // blocks along z from the player.
            BlockPos pos = at.m_7918_(type == SlabType.DOUBLE ? 0 : 2, 0, 2);
            LEVEL.m_46597_(pos, slab.m_49966_().m_61124_(SlabBlock.f_56353_, type));
            assertTrue(PLAYER.f_8941_.m_9280_(pos), "the slab could not be broken");
            // The block's box widened by 0.9 reaches from 0.9 before it to 1.9 past its start,
            // which stops short of a slab two blocks away, so the other slab's drops are never
            // counted here.
            int dropped = LEVEL.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(0.9)).stream().map(ItemEntity::m_32055_)
                    .filter(st -> st.m_150930_(slab.m_5456_())).mapToInt(ItemStack::m_41613_).sum();
            assertEquals(type == SlabType.DOUBLE ? 2 : 1, dropped, "a broken " + type + " slab");
        }
    }

    @Test
    void aWrecksChestHoldsAllItsSalvage() {
        BlockPos pos = stand(120).m_7918_(0, 0, 2);
        LEVEL.m_46597_(pos, Blocks.f_50087_.m_49966_());
        Container chest = (Container) LEVEL.m_7702_(pos);
        // Forty seeds are tried, and the chest is emptied before each one.
        for (long seed = 0; seed < 40; seed++) {
            chest.m_6211_();
            // The expected count is drawn from a fresh random with the same seed as the load on
            // the next line.
            int salvage = ShipCargo.salvage(RandomSource.m_216335_(seed), ShipCargo.trades(LEVEL)).size();
            ShipCargo.loadSalvage(LEVEL, new BoundingBox(pos), BlockPos.f_121853_, true, RandomSource.m_216335_(seed));
            int held = 0;
            // Each slot that is not empty counts once, so every salvage entry must fill a slot of
            // its own.
            for (int i = 0; i < chest.m_6643_(); i++) held += chest.m_8020_(i).m_41619_() ? 0 : 1;
            assertEquals(salvage, held, "a wreck's chest lost salvage, seed " + seed);
        }
    }
}
