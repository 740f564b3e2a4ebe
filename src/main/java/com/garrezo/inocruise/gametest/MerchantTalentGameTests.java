/*
 * Game tests that check the Merchant's talent web against its data, its perks and its abilities.
 * The first test loads the web for the Merchant profession id, reads the English lang file from
 * the mod's resources, and checks every node's text, icon, position, reachability and the legacy
 * nodes given at each level. The second test sets a test player's Merchant level, settles the web,
 * takes more nodes and resets, comparing the market, contract, auction, treasure and warehouse
 * values at each step. The third test unlocks, equips and uses the three abilities against two
 * golems.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.professions.talents.TalentNode;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.CruiseMod;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.MerchantTalents;
import com.garrezo.inocruise.economy.abilities.BribeAbility;
import com.garrezo.inocruise.economy.abilities.CoinTossAbility;
import com.garrezo.inocruise.economy.abilities.GoldenBulwarkAbility;
import com.garrezo.inocruise.economy.abilities.MerchantAbilities;
import com.garrezo.inocruise.economy.auction.AuctionRules;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.treasure.TreasureHunts;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.WarehouseOrders;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/**
 * Game tests for the Merchant's talent web: its nodes and texts, the perks the nodes give,
 * and the abilities they unlock.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class MerchantTalentGameTests {

    /**
     * Template name passed to every test here, so each one runs on the same structure.
     */
    private static final String FLOOR = "empty";

    private MerchantTalentGameTests() {
    }

    /**
     * Absolute tolerance of 1e-4 for comparing computed doubles such as glut scales and auction
     * fees, where an exact == could fail on rounding.
     */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 1.0e-4;
    }

    /** A damage between {@code -25%} and {@code +25%} of the reference. */
    private static boolean about(float lost, float real) {
        // Bounds are inclusive: for a reference of 12.5 any loss from 9.375 to 15.625 passes.
        return lost >= real * 0.75f && lost <= real * 1.25f;
    }

    /**
     * The web and the lang file speak of the same nodes, every node can be reached, and the
     * legacy falls at the right levels.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theMerchantsWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception {
        // The web is looked up by the Merchant profession's id, so it is the same web the
        // profession uses at runtime.
        var web = com.garrezo.akumalib.api.professions.talents.TalentWebs.get(CruiseProfessions.MERCHANT.get().getId());

        // The web must hold exactly 30 nodes and have merchant_xp_1 as its only start. The message
        // reports "none" when no web is found.
        helper.m_246336_(web != null && web.nodes().size() == 30 && web.starts().equals(Set.of("merchant_xp_1")),
                "the Merchant's web: " + (web == null ? "none" : web.nodes().size()
                        + " nodes, starts " + web.starts()));

        // Every node is known by the code, has its text, and answers to what it shows.
        Set<String> bonuses = new HashSet<>();
        // The lang file is read straight from the mod's resources, so the check sees the shipped
        // text.
        JsonObject lang;
        // Try-with-resources closes the reader once the JSON is parsed. The file is decoded as
        // UTF-8.
        try (var reader = new java.io.InputStreamReader(
                CruiseMod.class.getResourceAsStream("/assets/inocruise/lang/en_us.json"),
                java.nio.charset.StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Bonuses go into a set, so two nodes sharing one bonus key count once in the comparison
        // below.
        for (var node : web.nodes().values()) {
            bonuses.add(node.bonus());

            // Both the name key and its .desc key must exist before either is read, because get()
            // on a missing key would give null.
            String key = "talent.inocruise.merchant." + node.bonus();
            helper.m_246336_(lang.has(key) && lang.has(key + ".desc"),
                    "the node " + node.id() + " has no text: " + key);
            // In the plain style of the mod: no colon, no cut-up clause.
            String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
            // The description and name are joined so that one check covers both texts. A colon, a
            // semicolon or a spaced dash in either one fails it.
            helper.m_246336_(!text.contains(":") && !text.contains(";") && !text.contains(" - "),
                    "the text of " + key + " is not in the mod's plain style: " + text);

            // A frame exactly when there is something to show; the thing has to exist.
            helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
                    "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
            // A null icon passes here because SMALL nodes are required to have none by the check
            // above.
            helper.m_246336_(node.icon() == null || ForgeRegistries.ITEMS.containsKey(node.icon()),
                    "the node " + node.id() + " bears no item: " + node.icon());

            // Every node lies above the foot of the web.
            helper.m_246336_(node.y() < 0,
                    "the node " + node.id() + " lies under the foot, at y " + node.y());
        }
        // Exact set equality: a bonus the web gives that the code never reads fails this, and so
        // does a key the code reads that no node gives.
        helper.m_246336_(bonuses.equals(MerchantTalents.KEYS),
                "the web gives " + bonuses + ", the code reads " + MerchantTalents.KEYS);

        // Every node can be reached from the foot.
        helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
                "some node cannot be reached from the foot: " + web.standing(web.nodes().keySet()));

        // The legacy grows at levels 10, 25 and 40.
        helper.m_246336_(web.legacyFor(9).isEmpty()
                        && web.legacyFor(10).equals(Set.of("merchant_xp_1", "trade_network"))
                        && web.legacyFor(25).equals(Set.of("merchant_xp_1", "trade_network", "auction_fee_1", "bargain"))
                        && web.legacyFor(39).size() == 4
                        && web.legacyFor(40).equals(Set.of("merchant_xp_1", "trade_network", "auction_fee_1", "bargain",
                                "merchant_xp_2", "credit")),
                "the legacy by level: 10 " + web.legacyFor(10) + ", 25 " + web.legacyFor(25)
                        + ", 40 " + web.legacyFor(40));

        // Reached only if every check above held.
        helper.m_177412_();
    }

    /**
     * The Merchant's perks at level 60 with no talent, after settling the web, after more
     * nodes at level 99, and after the reset.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aMerchantsTalentsDoWhatTheirNodesSay(GameTestHelper helper) {
        // The fishmonger below needs the level and its random source to be spawned.
        ServerLevel level = helper.m_177100_();
        var merchant = CruiseProfessions.MERCHANT.get();
        // The buyer is a test player at relative position (1, 2, 1), made by the concert tests'
        // helper.
        var buyer = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
        Entity fishmonger = MerchantSpawner.spawnAt(level, CruiseEntities.FISHMONGER.get(),
                helper.m_177449_(new BlockPos(4, 2, 4)), level.f_46441_);

        // Config values are read once, and each expectation below is scaled from them, so the test
        // keeps passing if the config changes.
        double tax = CruiseConfig.AUCTION_TAX.get();
        int lots = CruiseConfig.AUCTION_LISTINGS.get();
        var tale = TreasureHunts.Grade.RUMOR;

        // At level 60 with no talent taken, only the base values apply.
        AkumaProfessions.setLevel(buyer, merchant, 60);
        // Base values at level 60 with no talent: glut scale 16, a stall asks 100 for 100, the
        // purse binds, the fee is a quarter of the tax, and there are lots + 12 listings. Treasure
        // XP and warehouse XP pass through unchanged.
        helper.m_246336_(Market.glutScale(buyer) == 16.0
                        && !Contract.seesReserved(buyer)
                        && Market.stallPrice(buyer, fishmonger, 100) == 100
                        && Market.purseBinds(buyer)
                        && near(AuctionRules.tax(buyer), tax * 0.25)
                        && AuctionRules.maxListings(buyer) == lots + 12
                        && TreasureHunts.xpFor(buyer, tale) == tale.xp()
                        && WarehouseOrders.merchantXp(buyer, 100) == 100,
                "a level 60 with no talent: glut " + Market.glutScale(buyer)
                        + ", sees the reserved contract " + Contract.seesReserved(buyer)
                        + ", pays " + Market.stallPrice(buyer, fishmonger, 100) + " for 100"
                        + ", bound by the purse " + Market.purseBinds(buyer)
                        + ", fee " + AuctionRules.tax(buyer) + " (" + tax * 0.25 + ")"
                        + ", " + AuctionRules.maxListings(buyer) + " lots (" + (lots + 12) + ")"
                        + ", a rumour pays " + TreasureHunts.xpFor(buyer, tale)
                        + ", an order of 100 XP pays " + WarehouseOrders.merchantXp(buyer, 100));

        // Settling the web gives the nodes a level 60 is owed, with points left over.
        AkumaTalents.settle(buyer);
        // At level 60, settling takes 6 nodes and leaves 6 points. Those 6 points pay for part of
        // the 13 nodes taken at level 99.
        helper.m_246336_(AkumaTalents.taken(buyer, merchant).size() == 6
                        && AkumaTalents.pointsLeft(buyer, merchant) == 6,
                "a level 60 who meets the web has " + AkumaTalents.taken(buyer, merchant)
                        + ", " + AkumaTalents.pointsLeft(buyer, merchant) + " points left");
        // After settling, the glut scale doubles from 16 to 32, a stall asks 85 for 100, the purse
        // no longer binds, and the fee factor becomes 0.25 × 0.97.
        helper.m_246336_(near(Market.glutScale(buyer), 32.0)
                        && Contract.seesReserved(buyer)
                        && Market.stallPrice(buyer, fishmonger, 100) == 85
                        && !Market.purseBinds(buyer)
                        && near(AuctionRules.tax(buyer), tax * 0.25 * 0.97),
                "the perks of before give: glut " + Market.glutScale(buyer)
                        + " (32.0 awaited), sees the reserved contract " + Contract.seesReserved(buyer)
                        + ", pays " + Market.stallPrice(buyer, fishmonger, 100) + " for 100 (85)"
                        + ", bound by the purse " + Market.purseBinds(buyer)
                        + ", fee " + AuctionRules.tax(buyer) + " (" + tax * 0.25 * 0.97 + ")");

        // At level 99 he takes thirteen more nodes.
        AkumaProfessions.setLevel(buyer, merchant, 99);
        // Each node is taken and checked in turn, so a refusal names the node and the points left
        // at that moment.
        for (String node : new String[] {"merchant_xp_4", "merchants_notes", "ability_1", "auction_fee_2",
                "auctioneer", "lots_1", "treasure_sense", "network_3", "wide_network", "ability_2",
                "auction_fee_3", "bulk_dealer", "network_1"}) {
            helper.m_246336_(AkumaTalents.take(buyer, merchant, node),
                    "the node " + node + " was refused to one with " + AkumaTalents.pointsLeft(buyer, merchant)
                            + " points");
        }

        // A hundred Merchant XP come to 130 with the XP nodes.
        long was = AkumaProfessions.getXp(buyer, merchant);
        // XP is measured as the difference around addXp, so any XP the buyer already had does not
        // affect it. With the XP nodes, 100 becomes 130.
        AkumaProfessions.addXp(buyer, merchant, 100);
        long paid = AkumaProfessions.getXp(buyer, merchant) - was;
        // At level 99 with the new nodes, the glut scale goes from 32 to 51.2, the fee factor from
        // 0.97 to 0.81, and listings reach lots + 19 + 4. A rumour pays twice its XP, a 100 XP
        // order pays 150, and the stall price stays at 85.
        helper.m_246336_(near(Market.glutScale(buyer), 51.2)
                        && near(AuctionRules.tax(buyer), tax * 0.25 * 0.81)
                        && AuctionRules.maxListings(buyer) == lots + 19 + 4
                        && TreasureHunts.xpFor(buyer, tale) == tale.xp() * 2L
                        && WarehouseOrders.merchantXp(buyer, 100) == 150
                        && paid == 130
                        && Market.stallPrice(buyer, fishmonger, 100) == 85,
                "glut " + Market.glutScale(buyer) + " (51.2 awaited), fee " + AuctionRules.tax(buyer)
                        + " (" + tax * 0.25 * 0.81 + "), " + AuctionRules.maxListings(buyer)
                        + " lots (" + (lots + 19 + 4) + "), a rumour pays " + TreasureHunts.xpFor(buyer, tale)
                        + " (" + tale.xp() * 2L + "), an order of 100 XP pays "
                        + WarehouseOrders.merchantXp(buyer, 100) + " (150), 100 Merchant XP came to "
                        + paid + ", a stall asks " + Market.stallPrice(buyer, fishmonger, 100) + " for 100 (85)");

        // The reset takes everything back, and the market falls back to its level.
        helper.m_246336_(AkumaTalents.reset(buyer, merchant)
                        && Market.glutScale(buyer) == 16.0
                        && !Contract.seesReserved(buyer)
                        && Market.purseBinds(buyer)
                        && Market.stallPrice(buyer, fishmonger, 100) == 100
                        && AuctionRules.maxListings(buyer) == lots + 19,
                "after the reset: glut " + Market.glutScale(buyer)
                        + ", sees the reserved contract " + Contract.seesReserved(buyer)
                        + ", bound by the purse " + Market.purseBinds(buyer));

        // The spawned fishmonger is dealt with before the test ends.
        fishmonger.m_146870_();
        helper.m_177412_();
    }

    /**
     * The three abilities that come with their nodes, and {@code reset} that takes them back.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void theMerchantsAbilitiesComeWithTheirNodes(GameTestHelper helper) {
        var merchant = CruiseProfessions.MERCHANT.get();

        // A level 100 Merchant settles his web.
        var buyer = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));
        // Level 100 gives exactly enough points for settling plus the 14 nodes below. The check
        // after the loop expects 0 points left.
        AkumaProfessions.setLevel(buyer, merchant, 100);
        AkumaTalents.settle(buyer);
        // The player must carry the ability capability. orElseThrow ends the test with an
        // exception otherwise.
        IAbilityData data = AbilityCapability.get(buyer).orElseThrow();

        // We take the nodes leading to the three abilities, one after the other, in the order
        // of the web.
        for (String node : new String[] {"merchant_xp_3", "golden_bulwark", "merchant_xp_4",
                "merchants_notes", "ability_1", "network_4", "ability_3", "coin_toss", "network_3",
                "wide_network", "ability_2", "ability_4", "ability_5", "bribe"}) {
            // A node taken before the one that leads to it would be refused. The list therefore
            // follows the web's order, and a failure names the node.
            helper.m_246336_(AkumaTalents.take(buyer, merchant, node),
                    "the node " + node + " was refused");
        }
        // Every ability listed by MerchantAbilities must be unlocked once its node is taken.
        for (Supplier<? extends AbilityCore<?>> ability : MerchantAbilities.all()) {
            helper.m_246336_(data.hasUnlockedAbility(ability.get()),
                    "the node of " + ability.get().getId() + " is taken and the ability is not"
                            + " in his list");
        }

        // With the five ability nodes, 10 HP becomes 12.5 before library scaling, a 25% rise. The
        // check compares against scaledDamage(12.5) within 1e-4.
        helper.m_246336_(AkumaTalents.pointsLeft(buyer, merchant) == 0
                        && Math.abs(MerchantAbilities.damage(buyer, 10f) - AkumaAbilityHelper.scaledDamage(12.5f)) < 1.0e-4,
                "10 HP of an ability become " + MerchantAbilities.damage(buyer, 10f)
                        + " with the five Fighting Merchant nodes, and he has "
                        + AkumaTalents.pointsLeft(buyer, merchant) + " points left");

        // Equip the three abilities.
        var coins = CoinTossAbility.INSTANCE.get().createAbility();
        var bribe = BribeAbility.INSTANCE.get().createAbility();
        var shield = GoldenBulwarkAbility.INSTANCE.get().createAbility();
        // Slots 0 to 2 hold the three abilities, so the reset check below can see whether they are
        // still equipped.
        data.setEquippedAbility(0, coins);
        data.setEquippedAbility(1, bribe);
        data.setEquippedAbility(2, shield);

        // golemLooked stands straight ahead of the buyer along z. golemClose stands beside him
        // along x, so only the first is in his line of sight.
        IronGolem golemLooked = helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 4));
        IronGolem golemClose = helper.m_177176_(EntityType.f_20460_, new BlockPos(4, 2, 1));
        golemLooked.m_21557_(true);
        golemClose.m_21557_(true);
        // The buyer is turned, by eye height, toward golemLooked before any ability is used.
        buyer.m_7618_(EntityAnchorArgument.Anchor.EYES, golemLooked.m_20191_().m_82399_());
        // According to its message, the first clause checks that the buyer's hands are empty. All
        // three abilities must then report that they can be used.
        helper.m_246336_(buyer.m_21205_().m_41619_()
                        && coins.canUse(buyer).isSuccess()
                        && bribe.canUse(buyer).isSuccess()
                        && shield.canUse(buyer).isSuccess(),
                "with empty hands: Coin Toss " + coins.canUse(buyer).isSuccess() + ", Bribe "
                        + bribe.canUse(buyer).isSuccess() + ", Golden Bulwark "
                        + shield.canUse(buyer).isSuccess());

        // Coin Toss is a ranged attack: it takes its 12.5 HP, scaled by the library, to what it looks at, and to it
        // only; the one at his side does not flinch.
        float lookedBefore = golemLooked.m_21223_();
        float closeBefore = golemClose.m_21223_();
        ((CoinTossAbility) coins).onUseEvent(buyer, coins);
        // The looked-at golem must lose within ±25% of the scaled 12.5 HP, and the side golem must
        // lose exactly nothing.
        helper.m_246336_(about(lookedBefore - golemLooked.m_21223_(), AkumaAbilityHelper.scaledDamage(12.5f))
                        && closeBefore == golemClose.m_21223_(),
                "the coins took " + (lookedBefore - golemLooked.m_21223_()) + " HP off the golem he"
                        + " looks at, " + AkumaAbilityHelper.scaledDamage(12.5f) + " awaited, and "
                        + (closeBefore - golemClose.m_21223_())
                        + " off the one at his side");

        // Bribe turns the golem he looks at away from him for good; the golem at his side
        // still takes him on.
        golemLooked.m_6710_(buyer);
        ((BribeAbility) bribe).onUseEvent(buyer, bribe);
        // The target is recorded right after the bribe. The looked-at golem is then set on the
        // buyer again, to show that the bribe keeps working after the first use.
        var lostAfterClosing = golemLooked.m_5448_();
        golemLooked.m_6710_(buyer);
        golemClose.m_6710_(buyer);
        // The side golem must keep the buyer as its target, which shows the bribe reaches only the
        // golem being looked at.
        helper.m_246336_(lostAfterClosing == null && golemLooked.m_5448_() == null
                        && golemClose.m_5448_() == buyer,
                "after the bribe the golem is after " + lostAfterClosing + ", then after "
                        + golemLooked.m_5448_() + " when set on him; the one at his side after "
                        + golemClose.m_5448_());

        // The Golden Bulwark gives 6 absorption, and a larger absorption is left as it is.
        buyer.m_7911_(0);
        ((GoldenBulwarkAbility) shield).onUseEvent(buyer, shield);
        // Absorption is set to 0 first, so this reading shows exactly what the Bulwark gives: 6.
        float absorption = buyer.m_6103_();
        // A larger absorption of 8 is set before the second use, which must leave it at 8 rather
        // than lower it to 6.
        buyer.m_7911_(8.0f);
        ((GoldenBulwarkAbility) shield).onUseEvent(buyer, shield);
        helper.m_246336_(absorption == 6.0f && buyer.m_6103_() == 8.0f,
                "the shield of gold gave " + absorption + " (6 awaited), and left one of 8 at"
                        + " " + buyer.m_6103_());

        // Reset must report that it took something back, and afterwards every Merchant ability
        // must be neither unlocked nor equipped.
        helper.m_246336_(AkumaTalents.reset(buyer, merchant),
                "nothing to give back");
        for (Supplier<? extends AbilityCore<?>> ability : MerchantAbilities.all()) {
            helper.m_246336_(!data.hasUnlockedAbility(ability.get()) && !data.hasEquippedAbility(ability.get()),
                    ability.get().getId() + " is still his after the reset");
        }

        // Absorption is put back to 0 and both golems are dealt with before the test ends.
        buyer.m_7911_(0f);
        golemLooked.m_146870_();
        golemClose.m_146870_();
        helper.m_177412_();
    }

}
