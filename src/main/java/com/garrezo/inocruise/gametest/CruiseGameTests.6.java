package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.MaterialPrice;
import com.garrezo.inocruise.economy.MaterialsTraderEntity;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.MerchantTalents;
import com.garrezo.inocruise.economy.SellMenu;
import com.garrezo.inocruise.economy.Stall;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.farming.Crop;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.api.helpers.FactionHelper;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    // Every merchant is a civilian: the base mod's fighters take none of them for an enemy and
    // their blows do nothing, while a player's blow and a fall still hurt.
    @GameTest(m_177046_ = "empty")
    public static void nobodyButAPlayerHarmsAMerchant(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        List<String> fighters = List.of(
                "marine_grunt", "marine_captain", "pirate_grunt", "pirate_captain", "bandit_grunt");

        for (MerchantSpawner.Merchant kind : MerchantSpawner.MERCHANTS) {
            TraderEntity merchant = MerchantSpawner.spawnAt(
                    level, kind.type().get(), helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
            // The check stops the test when no merchant was made, before the next line reads its
            // stats.
            helper.m_246336_(merchant != null, "no " + kind.name() + " could be put down");
            helper.m_246336_(merchant.getEntityStats().getFaction().orElse(null) == ModFactions.CIVILIAN.get(),
                    "the " + kind.name() + " is not a civilian but " + merchant.getEntityStats().getFaction());

            for (String id : fighters) {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", id));
                helper.m_246336_(type != null, "the base mod has no " + id + " any more");
                Entity made = type.m_20615_(level);
                helper.m_246336_(made instanceof LivingEntity, id + " is no living fighter");
                LivingEntity fighter = (LivingEntity) made;
                fighter.m_6027_(merchant.m_20185_() + 1.0, merchant.m_20186_(), merchant.m_20189_());
                if (fighter instanceof Mob mob) {
                    // Only a Mob has this spawn setup; it runs before the faction check so the
                    // fighter carries whatever a spawn event assigns, and other living entities go
                    // without it.
                    mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.EVENT, null, null);
                }
                // Without a faction on the fighter, the enemy check below would report "not an
                // enemy" for any merchant and prove nothing, so the spawn must have given one
                // first.
                helper.m_246336_(EntityStatsCapability.get(fighter).flatMap(stats -> stats.getFaction()).isPresent(),
                        "a spawned " + id + " has no faction, so the check below would say nothing");
                helper.m_246336_(!FactionHelper.isEnemyFactions(fighter, merchant),
                        "a " + id + " takes the " + kind.name() + " for an enemy");
                float before = merchant.m_21223_();
                // Both must hold: the hurt call reports no damage and health is unchanged, so a
                // hit that returns false yet still lowers health fails.
                helper.m_246336_(!merchant.m_6469_(level.m_269111_().m_269333_(fighter), 5.0F)
                        && merchant.m_21223_() == before, "a " + id + "'s blow hurt the " + kind.name());
                // Each fighter is removed before the next one is made, so only one stands beside
                // the merchant at a time.
                fighter.m_146870_();
            }

            float before = merchant.m_21223_();
            merchant.m_6469_(level.m_269111_().m_269075_(player), 1.0F);
            helper.m_246336_(merchant.m_21223_() < before, "a player cannot hurt the " + kind.name() + " any more");

            before = merchant.m_21223_();
            // The player's blow just above leaves the merchant in its hurt cooldown, so a second
            // hit at once could be absorbed and read as "falls do not hurt"; zeroing it makes the
            // fall a fresh hit.
            merchant.f_19802_ = 0;
            merchant.m_6469_(level.m_269111_().m_268989_(), 1.0F);
            helper.m_246336_(merchant.m_21223_() < before, "a fall does not hurt the " + kind.name());

            merchant.m_146870_();
        }

        // The hook is checked by the name of the method it targets as well as by behaviour, so a
        // rename in the base mod fails here.
        helper.m_246336_(references("com/garrezo/inocruise/mixins/FactionHelperMixin", "isEnemyFactions"),
                "the merchants' faction hook does not name the base mod's isEnemyFactions");
        helper.m_177412_();
    }

    // -------------------------------------------------------------------------------------------
    //  The Materials Trader buys and resells the trades' raw materials
    // -------------------------------------------------------------------------------------------

    @GameTest(m_177046_ = "empty")
    public static void theMaterialsTraderBuysTheTradesRawMaterials(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        Map<Item, Long> prices = MaterialPrice.prices(level);

        // he prices every crop and fruit the trades grow
        for (Crop crop : CruiseBlocks.CROPS) {
            helper.m_246336_(prices.containsKey(crop.produce().get()), "no price for the crop " + crop.produce().get());
        }
        for (FruitTree tree : CruiseBlocks.FRUIT_TREES) {
            helper.m_246336_(prices.containsKey(tree.fruitItem().get()), "no price for the fruit " + tree.fruitItem().get());
        }

        // and buys the trades' other raw materials
        for (Item item : List.of(CruiseItems.SWEET_SAP.get(), CruiseItems.NECTAR.get(), CruiseItems.SLEEP_HONEY.get(),
                CruiseItems.MYSTERY_EGG.get(), CruiseItems.GOLDEN_EGG.get(),
                CruiseItems.FLAME_POWDER.get(), CruiseItems.ICE_POWDER.get(), CruiseItems.THUNDER_POWDER.get(),
                CruiseItems.CACTUS_FLOWER.get(), CruiseItems.GOLDEN_MATSUTAKE.get())) {
            helper.m_246336_(Wares.MATERIALS.buys(level, new ItemStack(item)), "the Materials Trader will not buy " + item);
        }

        // the golden items are priced above their plain kin
        helper.m_246336_(prices.get(CruiseItems.GOLDEN_EGG.get()) > 5L * prices.get(CruiseItems.MYSTERY_EGG.get()),
                "a Golden Egg (" + prices.get(CruiseItems.GOLDEN_EGG.get()) + ") is priced like a Mystery Egg ("
                        + prices.get(CruiseItems.MYSTERY_EGG.get()) + ")");
        helper.m_246336_(prices.get(CruiseItems.GOLDEN_MATSUTAKE.get()) > prices.get(CruiseBlocks.MYSTERY_MUSHROOM.produce().get()),
                "a Golden Matsutake is worth no more than the mushroom it comes with");
        // The test holds the Golden Fruit to exactly 300.
        helper.m_246336_(prices.get(CruiseItems.GOLDEN_FRUIT.get()) == 300L, "the Golden Fruit is not the dearest fruit");

        // and he buys none of these
        for (Item item : List.of(CruiseItems.FLOUR.get(), Items.f_42405_, Items.f_42402_, Items.f_151050_,
                CruiseItems.HERCULES_BEETLE.get(), CruiseItems.FORKEDTAIL_KILLIFISH.get())) {
            helper.m_246336_(!Wares.MATERIALS.buys(level, new ItemStack(item)), "the Materials Trader buys " + item);
        }

        // his goods tag and the prices he pays count the same items
        List<String> offTag = new ArrayList<>();
        for (Item item : prices.keySet()) {
            if (!new ItemStack(item).m_204117_(MaterialPrice.GOODS_TAG)) {
                offTag.add(String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
            }
        }
        for (Item item : ForgeRegistries.ITEMS.tags().getTag(MaterialPrice.GOODS_TAG)) {
            if (!prices.containsKey(item)) {
                offTag.add(ForgeRegistries.ITEMS.getKey(item) + " (tagged, not bought)");
            }
        }
        helper.m_246336_(offTag.isEmpty(), "the Materials Trader's goods tag and his prices disagree: " + offTag);

        // whatever his stall sells, he buys back for less
        RandomSource random = RandomSource.m_216335_(406L);
        Map<Item, Long> goods = MaterialPrice.goods(level);
        for (int i = 0; i < 200; i++) {
            for (TradeEntry entry : Stall.draw(random, goods, MaterialPrice.CURVE,
                    item -> MaterialPrice.worth(level, new ItemStack(item)))) {
                Item item = entry.getItemStack().m_41720_();
                // The buy-back must be strictly below the stall price; if it were equal or higher,
                // buying and selling straight back would pay.
                long back = Market.offer(player, Wares.MATERIALS, new ItemStack(item));
                helper.m_246336_(entry.getPrice() > back,
                        item + " is on his stall for " + entry.getPrice() + ", and bought back for " + back);
            }
        }

        // a spawned one leaves again, holds sap, and gets the base mod's Sell button
        var trader = MerchantSpawner.spawnAt(level, CruiseEntities.MATERIALS_TRADER.get(),
                helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(trader != null, "no Materials Trader could be put down");
        // Only a spawner-made trader is flagged to leave, which is why the spawn must set it.
        helper.m_246336_(trader.isSpawnedViaSpawner(), "a spawned Materials Trader would never leave");
        helper.m_246336_(trader.m_21205_().m_150930_(CruiseItems.SWEET_SAP.get()),
                "the Materials Trader holds no sap");
        // This is a freshly built entity, not the spawned trader, so the Sell button comes from
        // the type itself and not from spawn setup.
        helper.m_246336_(new MaterialsTraderEntity(CruiseEntities.MATERIALS_TRADER.get(), level).canBuyFromPlayers(),
                "the base mod's trader screen would hide the Materials Trader's Sell button");

        // his stall carries flour and at least one material
        List<TradeEntry> stall = trader.getTradingItems();
        helper.m_246336_(stall.stream().anyMatch(entry -> entry.getItemStack().m_150930_(CruiseItems.FLOUR.get())),
                "the Materials Trader sells no flour");
        helper.m_246336_(stall.stream().anyMatch(entry -> prices.containsKey(entry.getItemStack().m_41720_())),
                "the Materials Trader has no material on his stall");

        // his sale window takes sap, not wheat, and pays exactly what the deal offered
        SellMenu menu = new SellMenu(0, player.m_150109_(), trader);
        ItemStack sap = new ItemStack(CruiseItems.SWEET_SAP.get(), 3);
        helper.m_246336_(menu.takes(sap) && !menu.takes(new ItemStack(Items.f_42405_)),
                "the Materials Trader's sale window does not take sap, or takes wheat");

        // The offer is worked out before the sale from the trader's purse and the player's room
        // for Belly, so the payout must match it exactly, not merely be positive.
        long offer = Market.deal(player, Wares.MATERIALS, List.of(sap),
                trader.getPurse(), AkumaCurrency.getRoom(player, Currency.BELLY)).total();

        long before = AkumaCurrency.get(player, Currency.BELLY);
        // A copy goes into the slot so `sap`, already used for the offer, is not consumed by the
        // sale.
        menu.getFish().m_6836_(0, sap.m_41777_());
        menu.sell(player);

        helper.m_246336_(offer > 0L && AkumaCurrency.get(player, Currency.BELLY) == before + offer,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - before)
                        + " for sap offered at " + offer);

        trader.m_146870_();
        helper.m_177412_();
    }

    // -------------------------------------------------------------------------------------------
    //  The Merchant grows with his level
    // -------------------------------------------------------------------------------------------

    private static ServerPlayer merchant(GameTestHelper helper, int level) {
        ServerPlayer player = player(helper);
        Profession trade = CruiseProfessions.MERCHANT.get();
        if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
            AkumaProfessions.choose(player, trade);
        }
        // Talents are settled after the level is set, so Market reads the new level and not the
        // one before it.
        AkumaProfessions.setLevel(player, trade, level);
        AkumaTalents.settle(player);
        return player;
    }

    @GameTest(m_177046_ = "empty")
    public static void theMerchantTradesBetter(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Profession trade = CruiseProfessions.MERCHANT.get();

        // His selling price must sit below his buying price, or buying off a stall and selling
        // straight back would pay.
        double best = Market.merchantFactor(trade.getMaxLevel());
        double cheapest = 2.294999837875366;
        helper.m_246336_(best < cheapest,
                "a Merchant at his best sells at " + best + " and buys at "
                        + cheapest + ": off a stall and straight back would pay");

        // a master is offered clearly more than a novice
        ServerPlayer novice = merchant(helper, 1);
        ServerPlayer master = merchant(helper, 50);

        ItemStack fish = new ItemStack(CruiseItems.SHARK.get());
        long plain = Market.offer(novice, Wares.FISHMONGER, fish);
        long dear = Market.offer(master, Wares.FISHMONGER, fish);
        // The master must beat the novice by more than 20%: a novice offered 100 needs the master
        // offered at least 121.
        helper.m_246336_(dear > plain * 1.2,
                "a level 50 Merchant is offered " + dear + " for a shark, a novice " + plain);

        // the network comes at level 10
        helper.m_246336_(Market.glutScale(merchant(helper, 10)) == 32.0 && Market.glutScale(merchant(helper, 9)) == 16.0,
                "the Merchant's network does not come at level 10");

        // the bargain cuts stall prices from level 25, and only at this mod's traders
        FishmongerEntity fishmonger = MerchantSpawner.spawnAt(
                level, CruiseEntities.FISHMONGER.get(), helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        Entity baseTrader = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", "marine_trader"))
                .m_20615_(level);
        helper.m_246336_(fishmonger != null && baseTrader != null, "no traders to bargain with");
        // 1000 dropping to 850 is a 15% cut, checked at level 25 and not at 24, and never on the
        // base mod's marine trader even at level 50.
        helper.m_246336_(Market.stallPrice(merchant(helper, 25), fishmonger, 1000) == 850
                        && Market.stallPrice(merchant(helper, 24), fishmonger, 1000) == 1000
                        && Market.stallPrice(merchant(helper, 50), baseTrader, 1000) == 1000,
                "the Merchant's bargain is off, or reaches the base mod's traders");
        // The hook is matched by these generated lambda names, so a rename in the base mod's
        // packet fails here before the discount quietly stops applying.
        helper.m_246336_(
                references("xyz/pixelatedw/mineminenomi/packets/client/trade/CBuyFromTraderPacket", "lambda$handle$1")
                        && references("com/garrezo/inocruise/mixins/BuyFromTraderMixin", "lambda$handle$1")
                        && references("xyz/pixelatedw/mineminenomi/packets/client/trade/CBuyFromTraderPacket", "lambda$handle$0"),
                "the base mod's buy packet no longer has the lambda the Merchant's discount hooks");

        // from level 40 an empty purse still pays him, and the XP he gains follows the Belly earned
        ServerPlayer rich = merchant(helper, 40);
        // An empty purse would hold back any payment below level 40, so a positive payout here can
        // only come from the credit talent.
        fishmonger.setPurse(0L);
        SellMenu menu = new SellMenu(0, rich.m_150109_(), fishmonger);
        menu.getFish().m_6836_(0, fish.m_41777_());
        long before = AkumaCurrency.get(rich, Currency.BELLY);
        long xpBefore = AkumaProfessions.getXp(rich, trade);
        menu.sell(rich);
        long paid = AkumaCurrency.get(rich, Currency.BELLY) - before;
        helper.m_246336_(paid > 0L, "a level 40 Merchant could not sell to an empty purse");
        // Both sides of the boundary are checked: the purse stops binding at 40 and still binds at
        // 39.
        helper.m_246336_(!Market.purseBinds(rich) && Market.purseBinds(merchant(helper, 39)),
                "the Merchant's credit does not come at level 40");

        long gained = AkumaProfessions.getXp(rich, trade) - xpBefore;
        // XP is a tenth of the Belly paid, integer-divided, floored at 1, then scaled by the
        // talent factor and rounded: 45 Belly gives 4 times the factor, 7 Belly gives 1 times it.
        helper.m_246336_(gained == Math.round(Math.max(1L, paid / 10L) * MerchantTalents.xp(rich)),
                "selling " + paid + " Belly earned the Merchant " + gained + " XP");

        fishmonger.m_146870_();
        helper.m_177412_();
    }
}
