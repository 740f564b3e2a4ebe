// Jobs that rest on the mod's own data: a planted mod sapling pays the Lumberjack, a red fruit tree grown from its sapling bears fruit to pick, the Enhanced Pickaxe finds at the Star's Core, and the stall's and sale's texts read right.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.economy.ProspectorEntity;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.SellMenu;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.Harvest;
import com.garrezo.inocruise.farming.LumberjackTalents;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.OpenSellPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class ModDataJobsTest {
    @Test
    void plantingAModSaplingPaysTheLumberjack() {
        // Each test in this class stands at its own x (2800, 2820, 2840, 2860) through
        // Creatures.stand, so the blocks one test sets down stay apart from another's in the
        // shared LEVEL.
        BlockPos soil = Creatures.stand(2800).m_7918_(0, -1, 2);
        Creatures.level(CruiseProfessions.LUMBERJACK.get(), 10);
        LEVEL.m_46597_(soil, Blocks.f_50440_.m_49966_());
        // The XP is read after the level is set at 10, so the difference checked below counts the
        // planting alone and not any change that setting the level made.
        long before = Creatures.xp(CruiseProfessions.LUMBERJACK.get());
        Creatures.useOn(soil, new ItemStack(CruiseBlocks.RED_FRUIT_TREE.sapling().get()));
        assertTrue(LEVEL.m_8055_(soil.m_7494_()).m_60713_(CruiseBlocks.RED_FRUIT_TREE.sapling().get()), "the sapling was not planted");
        // The expected gain is one point plus LumberjackTalents.plantingXp(PLAYER): if the talents
        // add nothing, the planting must pay exactly 1.
        assertEquals(1 + LumberjackTalents.plantingXp(PLAYER), Creatures.xp(CruiseProfessions.LUMBERJACK.get()) - before,
                "planting a red fruit sapling paid no Lumberjack XP");
    }

    @Test
    void aRedFruitTreeGrownFromItsSaplingHangsFruitToPickUnderItsLeaves() {
        BlockPos root = Creatures.stand(2820).m_7918_(0, 0, 2);
        // The box between the corners (−3,0,−3) and (3,9,3) around root is emptied first, so
        // nothing left from an earlier run stands in the tree's way; the fruit search below scans
        // the same box.
        BlockPos.m_121990_(root.m_7918_(-3, 0, -3), root.m_7918_(3, 9, 3)).forEach(p -> LEVEL.m_46597_(p, Blocks.f_50016_.m_49966_()));
        LEVEL.m_46597_(root.m_7495_(), Blocks.f_50440_.m_49966_());
        LEVEL.m_46597_(root, CruiseBlocks.RED_FRUIT_TREE.sapling().get().m_49966_());
        // A fixed seed makes the random ticks, and so the tree's shape and the fruit's place, the
        // same on every run.
        RandomSource random = RandomSource.m_216335_(2820L);
        // Random ticks are given until root no longer holds the sapling; the cap of 400 keeps the
        // loop finite if the sapling never grows.
        for (int tick = 0; tick < 400 && LEVEL.m_8055_(root).m_60713_(CruiseBlocks.RED_FRUIT_TREE.sapling().get()); tick++)
            LEVEL.m_8055_(root).m_222972_(LEVEL, root, random);
        BlockPos fruit = BlockPos.m_121990_(root.m_7918_(-3, 0, -3), root.m_7918_(3, 9, 3))
                .filter(p -> LEVEL.m_8055_(p).m_60713_(CruiseBlocks.RED_FRUIT_TREE.fruit().get())).findFirst().map(BlockPos::m_7949_).orElse(null);
        assertTrue(fruit != null, "the grown red fruit tree hangs no fruit");
        assertTrue(LEVEL.m_8055_(fruit.m_7494_()).m_60713_(CruiseBlocks.RED_FRUIT_TREE.leaves().get()), "the fruit does not hang under a leaf");
        // The fruit is ticked until its HangingFruitBlock.AGE reaches 3, the age at which the test
        // expects it to be picked and pay; again at most 400 ticks.
        for (int tick = 0; tick < 400 && LEVEL.m_8055_(fruit).m_61143_(HangingFruitBlock.AGE) < 3; tick++)
            LEVEL.m_8055_(fruit).m_222972_(LEVEL, fruit, random);
        Creatures.level(CruiseProfessions.FARMER.get(), 5);
        long before = Creatures.xp(CruiseProfessions.FARMER.get());
        Creatures.useOn(fruit, ItemStack.f_41583_);
        // The expected pay is Harvest.paid for one fruit's FruitTree.xpPerFruit(1), one fruit, and
        // Farmer level 5, which matches the level set just above.
        assertEquals(Harvest.paid(FruitTree.xpPerFruit(1), 1, 5), Creatures.xp(CruiseProfessions.FARMER.get()) - before, "the ripe fruit did not pay its picking");
    }

    @Test
    void theEnhancedPickaxeFindsFragmentsAtTheStarCore() {
        BlockPos core = Creatures.stand(2840).m_7918_(0, 0, 2);
        LEVEL.m_46597_(core, CruiseBlocks.STAR_CORE.get().m_49966_());
        // The Miner level is saved here and set back at the end, so later tests do not run with
        // level 50.
        int was = AkumaProfessions.getLevel(PLAYER, CruiseProfessions.MINER.get());
        long before = Creatures.level(CruiseProfessions.MINER.get(), 50);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.ENHANCED_PICKAXE.get()));
        PLAYER.f_8941_.m_9280_(core);
        // The drops are looked for within 2 of the core.
        assertTrue(Creatures.loose(core, 2).stream().anyMatch(e -> e.m_32055_().m_150930_(CruiseItems.STAR_FRAGMENT.get())), "no star fragment found");
        // Only some gain is required here, not an exact amount.
        assertTrue(Creatures.xp(CruiseProfessions.MINER.get()) > before, "the core paid the Miner nothing");
        Creatures.level(CruiseProfessions.MINER.get(), was);
    }

    @Test
    void theStallsNotesAndAProspectorsSaleReadRight() {
        // The stall's screen shows these with no argument, the server sends them with the rent: both read alike.
        for (String key : new String[] {"inocruise.stall.failed.early", "inocruise.stall.failed.not_merchant"})
            assertEquals(Component.m_237110_(key, "2,000").getString(), Component.m_237115_(key).getString(), key + " reads otherwise without the rent");
        // The pace text is built with 12 and the factor "1.51"; the factor must not be followed by
        // the word belly.
        assertFalse(Component.m_237110_("inocruise.stall.pace", 12, "1.51").getString().contains("1.51 belly"), "the price factor reads as belly");

        BlockPos at = Creatures.stand(2860);
        ProspectorEntity merchant = MerchantSpawner.spawnAt(LEVEL, CruiseEntities.PROSPECTOR.get(), at.m_7918_(0, 0, -3), LEVEL.f_46441_);
        merchant.m_21557_(true);
        try {
            // The menu is checked on the very next line, so the packet is expected to open
            // SellMenu on PLAYER before sendToServer returns.
            CruiseNetwork.CHANNEL.sendToServer(new OpenSellPacket(merchant.m_19879_()));
            SellMenu menu = assertInstanceOf(SellMenu.class, PLAYER.f_36096_);
            // The first sale runs with nothing in the fish slots; the second runs after a star
            // fragment is put in slot 0. The two together must leave exactly 2 messages.
            menu.sell(PLAYER);
            menu.getFish().m_6836_(0, new ItemStack(CruiseItems.STAR_FRAGMENT.get()));
            menu.m_38946_();
            menu.sell(PLAYER);
            assertEquals(2, PLAYER.messages().size());
            // The goods here are a star fragment, so no message of either sale may speak of fish.
            PLAYER.messages().forEach(m -> assertFalse(m.getString().contains("fish"), "a prospector's sale says " + m.getString()));
        } finally {
            // The finally block runs these two cleanup calls on the player and the merchant even
            // when an assertion fails.
            PLAYER.m_6915_();
            merchant.m_146870_();
        }
    }
}
