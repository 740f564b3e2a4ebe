package com.garrezo.inocruise.gametest;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.economy.DishPrice;
import com.garrezo.inocruise.economy.Loops;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.MineralPrice;
import com.garrezo.inocruise.economy.ProspectorEntity;
import com.garrezo.inocruise.economy.SellMenu;
import com.garrezo.inocruise.economy.Stall;
import com.garrezo.inocruise.economy.TravellingCookEntity;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /**
     * The Travelling Cook buys every dish, sells basic ones on his stall, and
     * buys them back for less than he sells them.
     */
    @GameTest(m_177046_ = "empty")
    public static void theTravellingCookBuysDishesAndSellsBasicOnes(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        // He buys the dish of every cooking recipe,
        List<ProfessionRecipe> recipes = DishPrice.recipes(level);
        helper.m_246336_(recipes.size() > 20, "only " + recipes.size() + " cooking recipes are known");
        for (ProfessionRecipe recipe : recipes) {
            // The dish is copied, so setting a quality later never touches the recipe's own
            // result.
            ItemStack dish = recipe.getResult().m_41777_();
            String name = ForgeRegistries.ITEMS.getKey(dish.m_41720_()).m_135815_();
            long worth = Wares.DISHES.worth(level, dish);
            helper.m_246336_(worth > 0L && Wares.DISHES.looksLike(level, dish),
                    "the Travelling Cook will not buy " + name);

            // for at least 200, and at least 2.5 times its raw ingredients
            // unless Loops gives the recipe an endless cost,
            helper.m_246336_(worth >= 200L && (Loops.infiniteCost(level, (Recipe<?>) recipe) >= 0L
                            || worth >= Math.round(2.5 * DishPrice.ingredients(level, recipe))),
                    name + " sells for " + worth + ", under 2.5 times its ingredients raw ("
                            + DishPrice.ingredients(level, recipe) + ") or under 200");

            // and a Superb dish must not fetch more than a Travelling Cook
            // can carry, or nobody could buy it.
            ItemStack superbDish = dish.m_41777_();
            DishQuality.set(superbDish, DishQuality.SUPERB);
            // This 250,000 cap is the top of the Travelling Cook's purse range checked further
            // down.
            helper.m_246336_(Wares.DISHES.worth(level, superbDish) <= 250_000L,
                    "a Superb " + name + " fetches " + Wares.DISHES.worth(level, superbDish)
                            + ", more than any Travelling Cook can carry: nobody could buy it");
        }

        // A Fine dish is worth more than a plain one, a Superb one more still.
        ItemStack soup = new ItemStack(CruiseItems.BROILED_KILLIFISH.get());
        long normal = Wares.DISHES.worth(level, soup);
        // The same stack is retagged in place, so the three worths differ only by quality.
        DishQuality.set(soup, DishQuality.FINE);
        long fine = Wares.DISHES.worth(level, soup);
        DishQuality.set(soup, DishQuality.SUPERB);
        long superb = Wares.DISHES.worth(level, soup);
        helper.m_246336_(normal < fine && fine < superb,
                "a Fine or Superb dish is worth no more: " + normal + ", " + fine + ", " + superb);

        // The Cook buys no raw fish, and the Fishmonger no dish.
        helper.m_246336_(!Wares.DISHES.buys(level, new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get()))
                        && !Wares.FISHMONGER.buys(level, new ItemStack(CruiseItems.BROILED_KILLIFISH.get())),
                "the Cook buys a raw fish, or the Fishmonger a dish");

        // The basic dishes are those of the Cook's first 15 levels.
        Map<Item, Long> basic = DishPrice.basicDishes(level);
        // The count of recipes at level 15 or below must equal the number of basic dishes. This
        // assumes each of those recipes gives a distinct dish.
        helper.m_246336_(basic.size() >= 5 && recipes.stream()
                        .filter(recipe -> recipe.getLevel() <= 15).count() == basic.size(),
                "the basic dishes are not the Cook's first 15 levels: " + basic.keySet());

        // He prices what he holds, and buys it back from the player for less.
        RandomSource random = RandomSource.m_216335_(398L);
        for (int i = 0; i < 200; i++) {
            for (TradeEntry entry : Stall.draw(random, basic, DishPrice.CURVE,
                    item -> DishPrice.worth(level, new ItemStack(item)))) {
                Item item = entry.getItemStack().m_41720_();
                long back = Market.offer(player, Wares.DISHES, new ItemStack(item));
                // The price must be strictly greater, so buying from the stall and selling back
                // always loses Belly.
                helper.m_246336_(entry.getPrice() > back,
                        item + " is on his stall for " + entry.getPrice() + ", and bought back for " + back);
            }
        }

        // A Travelling Cook put down by the spawner is marked as spawned, so
        // he leaves again,
        TravellingCookEntity cook = MerchantSpawner.spawnAt(level, CruiseEntities.TRAVELLING_COOK.get(),
                helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(cook != null, "no Travelling Cook could be put down");
        helper.m_246336_(cook.isSpawnedViaSpawner(), "a spawned Travelling Cook would never leave");

        // holds a Sandwich and a purse of his own,
        helper.m_246336_(cook.m_21205_().m_150930_(CruiseItems.SANDWICH.get()),
                "the Travelling Cook holds no Sandwich");
        // A purse outside 20,000 to 250,000 fails. The upper bound is the same cap a Superb dish
        // must stay under.
        helper.m_246336_(cook.getFullPurse() >= 20_000L && cook.getFullPurse() <= 250_000L,
                "the Travelling Cook came with a purse of " + cook.getFullPurse() + ", not his own fat one");

        // buys from players, so the base mod's trader screen shows his Sell
        // button,
        helper.m_246336_(new TravellingCookEntity(CruiseEntities.TRAVELLING_COOK.get(), level).canBuyFromPlayers(),
                "the base mod's trader screen would hide the Travelling Cook's Sell button");

        // sells bread,
        List<TradeEntry> stall = cook.getTradingItems();
        helper.m_246336_(stall.stream().anyMatch(entry -> entry.getItemStack().m_150930_(Items.f_42406_)),
                "the Travelling Cook sells no bread");
        // and a basic dish of the table above, nothing higher,
        helper.m_246336_(stall.stream().anyMatch(entry -> basic.containsKey(entry.getItemStack().m_41720_())),
                "the Travelling Cook has no dish on his stall");
        helper.m_246336_(stall.stream()
                        .noneMatch(entry -> Wares.DISHES.looksLike(level, entry.getItemStack())
                                && !basic.containsKey(entry.getItemStack().m_41720_())),
                "the Travelling Cook sells a dish past the basic ones");

        // has a sale window that takes a dish, not a raw fish,
        SellMenu menu = new SellMenu(0, player.m_150109_(), cook);
        ItemStack dish = new ItemStack(CruiseItems.SANDWICH.get());
        helper.m_246336_(menu.takes(dish) && !menu.takes(new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get())),
                "the Travelling Cook's sale window does not take a dish, or takes a raw fish");

        // and pays in Belly what he offered.
        long offer = Market.offer(player, Wares.DISHES, dish);
        long before = AkumaCurrency.get(player, Currency.BELLY);
        // The dish goes into slot 0 of the menu's container before selling.
        menu.getFish().m_6836_(0, dish.m_41777_());
        menu.sell(player);
        helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == before + offer,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - before)
                        + " for a dish offered at " + offer);

        // The spawned merchant is removed so he does not outlive the test.
        cook.m_146870_();
        helper.m_177412_();
    }

    /**
     * The Prospector buys what a mine gives and nothing else, and sells
     * torches and mined goods on his stall.
     */
    @GameTest(m_177046_ = "empty")
    public static void theProspectorBuysWhatAMineGives(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);
        Map<Item, Long> goods = MineralPrice.minerals();

        // He buys ores, minerals and the mod's mined goods,
        for (Item item : List.of(Items.f_151050_, Items.f_42415_, Items.f_42419_,
                CruiseItems.MYSTERIOUS_PARTS.get(), CruiseItems.PURE_IRON_ORE.get(),
                CruiseItems.MARBLE.get(), CruiseItems.DIAL_FRAGMENT.get())) {
            helper.m_246336_(goods.containsKey(item) && Wares.MINERALS.buys(level, new ItemStack(item)),
                    "the Prospector will not buy " + item);
        }
        // and not these,
        for (Item item : List.of(Items.f_42616_, Items.f_42792_, Items.f_42416_, Items.f_42417_,
                CruiseItems.FORKEDTAIL_KILLIFISH.get())) {
            helper.m_246336_(!Wares.MINERALS.buys(level, new ItemStack(item)), "the Prospector buys " + item);
        }

        // Netherite Scrap is at the top of his curve,
        helper.m_246336_(MineralPrice.worth(level, new ItemStack(Items.f_42419_)) == 6_000L,
                "Netherite Scrap is not at the top of the Prospector's curve");
        // Kairoseki is priced under Dense Kairoseki,
        Item kairoseki = ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "kairoseki"));
        Item dense = ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "dense_kairoseki"));
        // Both lookups are checked for null before the comparison, because unboxing a missing Long
        // would throw instead of failing the test.
        helper.m_246336_(goods.get(kairoseki) != null && goods.get(dense) != null
                        && goods.get(kairoseki) < goods.get(dense),
                "Kairoseki is priced at " + goods.get(kairoseki) + " XP, not under Dense Kairoseki's "
                        + goods.get(dense));
        // and lapis sells to him for little.
        long lapis = MineralPrice.worth(level, new ItemStack(Items.f_42534_));
        // Lapis must be worth something, but less than 20.
        helper.m_246336_(lapis > 0 && lapis < 20,
                "lapis sells to him for " + lapis + ", as much as the base mod's traders sell it for");

        // His goods tag holds exactly the goods he prices.
        List<String> offTag = new ArrayList<>();
        for (Item item : goods.keySet()) {
            // These are items he prices that are missing from the goods tag.
            if (!new ItemStack(item).m_204117_(MineralPrice.GOODS_TAG)) {
                offTag.add(String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
            }
        }
        // These are tagged items he does not price. Star Fragments are the one allowed exception.
        for (Item item : ForgeRegistries.ITEMS.tags().getTag(MineralPrice.GOODS_TAG)) {
            // Star Fragments are tagged but not bought
            if (!goods.containsKey(item) && item != CruiseItems.STAR_FRAGMENT.get()) {
                offTag.add(ForgeRegistries.ITEMS.getKey(item) + " (tagged, not bought)");
            }
        }
        helper.m_246336_(offTag.isEmpty(),
                "the Prospector's goods tag and his prices disagree: " + offTag);

        // He prices what he holds, and buys it back from the player for less.
        RandomSource random = RandomSource.m_216335_(403L);
        for (int i = 0; i < 200; i++) {
            for (TradeEntry entry : Stall.draw(random, goods, MineralPrice.CURVE,
                    item -> MineralPrice.worth(level, new ItemStack(item)))) {
                Item item = entry.getItemStack().m_41720_();
                long back = Market.offer(player, Wares.MINERALS, new ItemStack(item));
                helper.m_246336_(entry.getPrice() > back,
                        item + " is on his stall for " + entry.getPrice() + ", and bought back for " + back);
            }
        }

        // A Prospector put down by the spawner is marked as spawned, so he
        // leaves again, and carries a purse of his own,
        ProspectorEntity prospector = MerchantSpawner.spawnAt(level, CruiseEntities.PROSPECTOR.get(),
                helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(prospector != null, "no Prospector could be put down");
        helper.m_246336_(prospector.isSpawnedViaSpawner(), "a spawned Prospector would never leave");

        // The Prospector's purse range tops out at 100,000, lower than the Cook's.
        helper.m_246336_(prospector.getFullPurse() >= 20_000L && prospector.getFullPurse() <= 100_000L,
                "the Prospector came with a purse of " + prospector.getFullPurse());
        // with his pickaxe in hand,
        helper.m_246336_(prospector.m_21205_().m_150930_(Items.f_42385_),
                "the Prospector holds no pickaxe");
        // buys from players, so the base mod's trader screen shows his Sell
        // button,
        helper.m_246336_(new ProspectorEntity(CruiseEntities.PROSPECTOR.get(), level).canBuyFromPlayers(),
                "the base mod's trader screen would hide the Prospector's Sell button");
        // and sells torches and what a mine gives,
        List<TradeEntry> stall = prospector.getTradingItems();
        helper.m_246336_(stall.stream().anyMatch(entry -> entry.getItemStack().m_150930_(Items.f_42000_)),
                "the Prospector sells no torches");
        helper.m_246336_(stall.stream().anyMatch(entry -> goods.containsKey(entry.getItemStack().m_41720_())),
                "the Prospector has nothing a mine gives on his stall");

        // has a sale window that takes raw iron, not an emerald,
        SellMenu menu = new SellMenu(0, player.m_150109_(), prospector);
        ItemStack ore = new ItemStack(Items.f_151050_, 4);
        helper.m_246336_(menu.takes(ore) && !menu.takes(new ItemStack(Items.f_42616_)),
                "the Prospector's sale window does not take raw iron, or takes an emerald");

        // and pays in Belly what he offered.
        long offer = Market.deal(player, Wares.MINERALS, List.of(ore), prospector.getPurse(),
                AkumaCurrency.getRoom(player, Currency.BELLY)).total();
        long before = AkumaCurrency.get(player, Currency.BELLY);
        menu.getFish().m_6836_(0, ore.m_41777_());
        menu.sell(player);
        // Requiring offer > 0 keeps the check from passing when nothing was paid and nothing was
        // expected.
        helper.m_246336_(offer > 0 && AkumaCurrency.get(player, Currency.BELLY) == before + offer,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - before)
                        + " for raw iron offered at " + offer);

        // The spawned merchant is removed so he does not outlive the test.
        prospector.m_146870_();
        helper.m_177412_();
    }

    /**
     * A deal pays what selling thing by thing would pay, and asks what a thing
     * is worth once per stack at most.
     */
    @GameTest(m_177046_ = "empty")
    public static void aDealPricesAStackOnce(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);

        List<ItemStack> goods = List.of(
                new ItemStack(Items.f_151050_, 64), new ItemStack(Items.f_151053_, 40),
                ItemStack.f_41583_, new ItemStack(Items.f_42616_, 5),
                new ItemStack(Items.f_151050_, 17), new ItemStack(Items.f_151051_, 64));
        // Without raw iron being bought, every comparison below would match on zeros.
        helper.m_246336_(Wares.MINERALS.worth(level, goods.get(0)) > 0L,
                "the Prospector buys no raw iron: the test would hold nothing");

        // A Wares that counts how often it is asked what a thing is worth.
        int[] asked = {0};
        Wares counting = new Wares() {
            @Override
            public long worth(Level world, ItemStack stack) {
                asked[0]++;
                return Wares.MINERALS.worth(world, stack);
            }

            @Override
            public boolean looksLike(Level world, ItemStack stack) {
                return Wares.MINERALS.looksLike(world, stack);
            }
        };

        long whole = 0L;
        // Round 0 runs with no recorded sales, and round 1 runs after the sales recorded at the
        // end of round 0.
        for (int round = 0; round < 2; round++) {
            // Each purse in turn: no limit, a third of what no limit sold,
            // one Belly, nothing. The second round runs after recent sales.
            for (long purseCap : new long[]{Long.MAX_VALUE, -1L, 1L, 0L}) {
                // The -1 entry stands for a third of what the unlimited purse sold. It relies on
                // Long.MAX_VALUE coming first in the array, so that whole is already set for this
                // round. For example, if whole is 900, the purse is 300.
                long purse = purseCap == -1L ? whole / 3 : purseCap;
                // Room is set equal to the purse so that the deal faces the same single limit as
                // the thing-by-thing loop below, which only checks the purse.
                long room = purse;

                // There is one count per stack index. The empty stack at index 2 always stays at
                // 0, and the deal's array must match that.
                int[] sold = new int[goods.size()];
                Map<Item, Integer> batch = new HashMap<>();
                long total = 0L;
                done:
                for (int i = 0; i < goods.size(); i++) {
                    ItemStack stack = goods.get(i);
                    // An empty stack has a count of 0, so this loop does not run for it.
                    for (int n = 0; n < stack.m_41613_(); n++) {
                        int already = batch.getOrDefault(stack.m_41720_(), 0);
                        // Passing the count already sold in this batch makes both raw iron stacks
                        // (index 0 and 4) share one running count, just as the deal must.
                        long price = Market.offer(player, Wares.MINERALS, stack, already);
                        if (price <= 0L) {
                            // Only this stack is abandoned. The following stacks are still priced.
                            continue done;               // the rest of this stack fetches nothing
                        }
                        if (total + price > purse) {
                            // The whole sale ends at the first unit the purse cannot hold. Cheaper
                            // later stacks are not tried, and the deal must stop at the same
                            // point.
                            break done;                  // the purse cannot hold another
                        }
                        total += price;
                        sold[i]++;
                        batch.put(stack.m_41720_(), already + 1);
                    }
                }

                // Only the unlimited pass records whole. The -1, 1 and 0 purses are derived from
                // it or fixed.
                if (purseCap == Long.MAX_VALUE) {
                    whole = total;
                }

                // The same goods in one deal.
                asked[0] = 0;
                Market.Deal deal = Market.deal(player, counting, goods, purse, room);
                helper.m_246336_(deal.total() == total && Arrays.equals(deal.sold(), sold),
                        "round " + round + ", a purse of " + purse + ": the deal pays " + deal.total()
                                + " for " + Arrays.toString(deal.sold())
                                + ", thing by thing " + total + " for " + Arrays.toString(sold));
                // There are five non-empty stacks, since index 2 is empty. Raw iron appears twice
                // and still counts as two stacks, so five asks is the most one-per-stack allows.
                helper.m_246336_(asked[0] <= 5,
                        "a deal of five stacks asked what a thing is worth " + asked[0] + " times");
            }
            // Without this check, every comparison above could pass with nothing sold.
            helper.m_246336_(whole > 0L, "nothing was sold at all");

            // Recent sales, for the next round.
            for (int i = 0; i < 30; i++) {
                // Sales dated 3,000 and 500 ticks ago are recorded here. The second round
                // therefore checks that the deal still matches thing-by-thing selling once recent
                // sales are on record.
                Market.sold(player, new ItemStack(Items.f_151050_), level.m_46467_() - 3_000L);
            }
            for (int i = 0; i < 7; i++) {
                Market.sold(player, new ItemStack(Items.f_151053_), level.m_46467_() - 500L);
            }
        }

        helper.m_177412_();
    }

    /**
     * No recipe turns goods into more Belly than they cost: neither one made
     * of the traders' endless goods nor an open recipe of priced goods.
     */
    @GameTest(m_177046_ = "empty")
    public static void noRecipeMintsBelly(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Map<Item, Long> endless = Loops.infiniteGoods(level.m_7654_().m_177941_());

        // The endless goods follow the traders' tables.
        helper.m_246336_(endless.containsKey(CruiseItems.FLOUR.get())
                        && endless.containsKey(Items.f_42000_) && !endless.containsKey(Items.f_42416_),
                "the traders' endless goods are not what their tables say: " + endless.keySet());
        List<Wares> buyers = List.of(Wares.FISHMONGER, Wares.HUNTING, Wares.DISHES,
                Wares.MINERALS, Wares.MATERIALS);
        // This counts open recipes of priced goods that were actually checked.
        int open = 0;
        List<String> mints = new ArrayList<>();
        for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
            ItemStack result = recipe.m_8043_(level.m_9598_());
            // skip recipes with no result or no ingredients
            if (result.m_41619_() || recipe.m_7527_().isEmpty()) {
                continue;
            }
            // the most any buyer pays for the result
            long fetches = 0L;
            for (Wares wares : buyers) {
                fetches = Math.max(fetches, wares.worth(level, result));
            }
            // Worth is per item, so a recipe yielding 4 items at 50 each fetches 200.
            fetches *= result.m_41613_();
            if (fetches <= 0L) {
                continue;
            }
            long bought = 0L;
            long sells = 0L;
            boolean allEndless = true;
            boolean allPriced = true;
            int counted = 0;
            for (Ingredient ingredient : recipe.m_7527_()) {
                // An empty ingredient is skipped without being counted, so it neither clears
                // allEndless nor adds to the cost.
                if (ingredient.m_43947_()) {                    // holds nothing
                    continue;
                }
                long cheapest = Long.MAX_VALUE;
                long lowest = Long.MAX_VALUE;
                for (ItemStack option : ingredient.m_43908_()) {
                    Long price = endless.get(option.m_41720_());
                    if (price != null) {
                        cheapest = Math.min(cheapest, price);
                    }
                    long worth = Loops.rawValue(level, option.m_41720_());
                    if (worth > 0L) {
                        lowest = Math.min(lowest, worth);
                    }
                }
                // A single slot with no endless option clears the flag for the whole recipe. Each
                // slot costs its cheapest endless option.
                allEndless &= cheapest != Long.MAX_VALUE;
                allPriced &= lowest != Long.MAX_VALUE;
                // Adding 0 for a slot with no endless option is harmless, since allEndless is then
                // false and bought is never used.
                bought += cheapest == Long.MAX_VALUE ? 0L : cheapest;
                sells += lowest == Long.MAX_VALUE ? 0L : lowest;
                counted++;
            }
            // If every ingredient was empty, both sums stay 0, and any result worth anything would
            // be reported as minting.
            if (counted == 0) {
                continue;
            }
            // For endless goods, breaking even also counts as minting, because fetches equal to
            // bought is reported. Open recipes below use a strict greater-than.
            if (allEndless && fetches >= bought) {
                mints.add(recipe.m_6423_()
                        + " (endless goods: " + bought + " in, " + fetches + " out)");
            }
            // Profession recipes are left out here; an open recipe of priced
            // goods must not sell for more than its ingredients.
            if (allPriced && !(recipe instanceof ProfessionRecipe)) {
                open++;
                if (fetches > sells) {
                    mints.add(recipe.m_6423_()
                            + " (open recipe: " + sells + " in, " + fetches + " out)");
                }
            }
        }

        // This guards against a pass where no recipe qualified and nothing was actually checked.
        helper.m_246336_(open > 0, "no open recipe of priced goods was found: the check checked nothing");
        helper.m_246336_(mints.isEmpty(), "recipes that mint Belly: " + mints);
        helper.m_177412_();
    }
}
