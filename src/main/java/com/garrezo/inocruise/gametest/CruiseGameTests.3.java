package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.ProfessionKind;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.api.workstations.WorkstationBlock;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.FishPrice;
import com.garrezo.inocruise.economy.FishStock;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.SellMenu;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.hunting.BigGameTable;
import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.mining.MiningEntry;
import com.garrezo.inocruise.mining.MiningTable;
import com.garrezo.inocruise.util.BaseRecipeCondition;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.CruiseRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests
{
    // Every taken-over base mod item is made through one of the trades, and stays on the crafting
    // table only when the config keeps it there.
    @GameTest(m_177046_ = "empty")
    public static void theBaseModsWeaponsComeThroughATrade(GameTestHelper helper)
    {
        var taken = List.of("jitte", "mace", "pipe", "scissors", "cannon", "cannon_ball", "bullet",
                "kairoseki_bullet", "handcuffs", "kairoseki_handcuffs",
                "clima_tact", "perfect_clima_tact", "sorcery_clima_tact",
                "umbrella", "medic_bag", "flag");

        // Advancement folders for the items whose recipe advancement is not under "combat".
        var folder = Map.of("flag", "building_blocks");

        // A snapshot taken once, because it is scanned once per item and again for the level-1
        // weapons.
        var recipes = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        var stranded = new ArrayList<String>();
        var untaken = new ArrayList<String>();
        var orphaned = new ArrayList<String>();

        for (var path : taken)
        {
            var item = (Item) ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", path));
            // An unknown key in the item registry comes back as air rather than null, so both
            // cases are rejected.
            helper.m_246336_(item != null && item != Items.f_41852_, "there is no mineminenomi:" + path + " to take over");

            var forge = false;
            var elsewhere = false;
            for (var recipe : recipes)
            {
                if (!recipe.m_8043_(helper.m_177100_().m_9598_()).m_150930_(item))
                {
                    continue;
                }
                // A recipe that takes its own result as an ingredient is not a supply.
                if (recipe.m_7527_().stream().anyMatch(i -> i.test(new ItemStack(item))))
                {
                    continue;
                }
                if (recipe.m_6671_() == CruiseRecipes.FORGING.get()
                        || recipe.m_6671_() == CruiseRecipes.INVENTING.get()
                        || recipe.m_6671_() == CruiseRecipes.TAILORING.get())
                {
                    forge = true;
                }
                else
                {
                    elsewhere = true;
                }
            }

            // A kept item must still have its base recipe and advancement; a taken one must have neither.
            var key = new ResourceLocation("mineminenomi", path);
            var keeps = BaseRecipeCondition.keeps(key);
            // The base mod's recipe advancement for the item.
            var research = helper.m_177100_().m_7654_().m_129889_()
                    .m_136041_(new ResourceLocation("mineminenomi",
                            "recipes/" + folder.getOrDefault(path, "combat") + "/" + path)) != null;
            if (keeps)
            {
                if (!elsewhere || !research)
                {
                    untaken.add(path);
                }
            }
            else if (elsewhere || research)
            {
                stranded.add(path);
            }
            // This check is independent of keeps: even an item left on the crafting table must
            // also be made through a trade.
            if (!forge)
            {
                orphaned.add(path);
            }
        }

        // The three lists are filled before anything is asserted, so a single run names every
        // offending item instead of stopping at the first.
        helper.m_246336_(stranded.isEmpty(), stranded.size() + " can still be made without the trade that owns them: " + stranded);
        helper.m_246336_(untaken.isEmpty(), untaken.size() + " are meant to stay on the crafting table by config, and did not: " + untaken);
        helper.m_246336_(orphaned.isEmpty(), orphaned.size() + " were taken off the crafting table and given to no trade: " + orphaned);

        // The plain weapons can be forged from level 1.
        for (var weapon : List.of("axe", "spear", "katana", "broadsword"))
        {
            // The && short-circuits, so the cast to ProfessionRecipe only happens once the type is
            // known to be FORGING.
            helper.m_246336_(recipes.stream().anyMatch(r -> r.m_6671_() == CruiseRecipes.FORGING.get()
                    && ((ProfessionRecipe) r).getLevel() == 1
                    && ForgeRegistries.ITEMS.getKey(r.m_8043_(helper.m_177100_().m_9598_()).m_41720_()).m_135815_().equals(weapon)),
                    "the " + weapon + " is not forgeable at level 1");
        }

        helper.m_177412_();
    }

    // Every profession has something to reach in each five-level band up to level 50.
    @GameTest(m_177046_ = "empty")
    public static void notradehasanemptystretch(GameTestHelper helper)
    {
        var recipes = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        var holes = new ArrayList<String>();

        // Crafting professions are checked through the levels of their workstation's recipes.
        for (var brv : CruiseRegistry.BLOCKS.getEntries())
        {
            if (!(brv.get() instanceof WorkstationBlock station)
                    || station.getProfession().getKind() != ProfessionKind.CRAFTING)
            {
                continue;
            }
            var ranks = recipes.stream()
                    .filter(r -> r.m_6671_() == station.getRecipeType())
                    .map(r -> ((ProfessionRecipe) r).getLevel())
                    .toList();
            bands(station.getProfession().getDisplayName().getString(), ranks, holes);
        }

        bands("Fisher", FishingTable.INSTANCE.getEntries().stream().map(FishingEntry::minLevel).toList(), holes);

        bands("Miner", MiningTable.INSTANCE.getEntries().stream()
                .flatMap(f -> f.finds().stream()).map(MiningEntry.Find::minLevel).toList(), holes);

        var hunting = new ArrayList<Integer>();
        // Both tables feed one list, so a band covered by either one counts for the Hunter.
        HuntingTable.INSTANCE.entries().values().forEach(e -> hunting.add(e.minLevel()));
        BigGameTable.INSTANCE.entries().values().forEach(e -> hunting.add(e.minLevel()));
        bands("Hunter", hunting, holes);

        helper.m_246336_(holes.isEmpty(), String.join("; ", holes));
        helper.m_177412_();
    }

    /**
     * Checks ten bands, 1-5, 6-10, up to 46-50; a level below 1 or above 50 falls in none. An
     * empty list reports all ten bands. For example, levels 1, 3 and 12 leave 6-10 and 16-20
     * through 46-50 missing.
     */
    private static void bands(String who, List<Integer> levels, List<String> holes)
    {
        var missing = new ArrayList<String>();
        for (int lo = 1; lo < 50; lo += 5)
        {
            // The loop variable changes, so the lambda needs this effectively final copy.
            final int from = lo;
            if (levels.stream().noneMatch(l -> l >= from && l < from + 5))
            {
                missing.add(from + "-" + (from + 4));
            }
        }
        if (!missing.isEmpty())
        {
            holes.add(who + " gets nothing at " + String.join(", ", missing));
        }
    }

    // Taking over the base mod's recipes is a config switch, with a list of items to keep.
    @GameTest(m_177046_ = "empty")
    public static void theTakeoverHasASwitch(GameTestHelper helper)
    {
        var jitte = new ResourceLocation("mineminenomi", "jitte");
        var bullet = new ResourceLocation("mineminenomi", "bullet");

        // The overload takes the switch and keep list as arguments, so these cases do not depend
        // on the live config.
        helper.m_277053_(BaseRecipeCondition.keeps(jitte, true, List.of()),
                "the takeover is on and the Jitte stays");

        // Naming the Bullet keeps the Bullet and nothing else.
        helper.m_246336_(BaseRecipeCondition.keeps(bullet, true, List.of(bullet.toString())),
                "a kept item was taken anyway");
        helper.m_277053_(BaseRecipeCondition.keeps(jitte, true, List.of(bullet.toString())),
                "keeping the Bullet kept the Jitte too");

        // Switching it off keeps every one of them.
        helper.m_246336_(BaseRecipeCondition.keeps(jitte, false, List.of()),
                "the takeover is off and the Jitte went");

        // The recipe condition follows the current config.
        helper.m_246336_(new BaseRecipeCondition(jitte).test(null)
                        == BaseRecipeCondition.keeps(jitte, CruiseConfig.TAKE_OVER_BASE_RECIPES.get(), CruiseConfig.KEEP_BASE_RECIPES.get()),
                "the recipe condition does not follow the config");

        helper.m_177412_();
    }

    // Fishmonger
    // A fish's price follows its experience, from 30 for the commonest to 20000 for the rarest.
    @GameTest(m_177046_ = "empty")
    public static void fishHaveAPriceOnTheBaseModsScale(GameTestHelper helper)
    {
        helper.m_246336_(FishPrice.base(10) == 30, "the commonest fish is worth " + FishPrice.base(10) + ", not 30");
        // Allows one coin of rounding at the rare end, where the commonest price must be exact.
        helper.m_246336_(Math.abs(FishPrice.base(108) - 20000) <= 1, "the rarest fish is worth " + FishPrice.base(108) + ", not 20000");
        // And it never falls in between.
        for (long xp = 10; xp < 108; xp++)
        {
            helper.m_246336_(FishPrice.base(xp + 1) >= FishPrice.base(xp), "a rarer fish is worth less at " + xp);
        }

        // The rarest fish is worth more than a base-mod sword.
        helper.m_246336_(FishPrice.base(108) > 8000,
                "the rarest fish is worth " + FishPrice.base(108) + ", no more than a base-mod sword");

        // The curve bends up toward the rare end.
        var middle = FishPrice.base(59);
        // XP 59 is halfway between 10 and 108, and sqrt(600000), about 774.6, is the geometric
        // mean of 30 and 20000. That is what a straight exponential curve would give there, so a
        // lower middle price means the curve rises faster than exponential toward the rare end.
        helper.m_246336_(middle < Math.sqrt(600000.0),
                "the curve does not bend up toward the rare end: the middle fish is worth " + middle);

        // Size scales the price from a runt to a trophy.
        helper.m_246336_(FishPrice.sizeFactor(10, 10, 20) == 0.75f
                        && FishPrice.sizeFactor(20, 10, 20) == 1.5f
                        && FishPrice.sizeFactor(0, 0, 0) == 1f,
                "size does not scale the price from a runt to a trophy");

        // Every caught fish has a price; the summons are checked as well.
        var unpriced = new ArrayList<String>();
        for (var entry : FishingTable.INSTANCE.getEntries())
        {
            var stack = new ItemStack(entry.item());
            // Priced at the midpoint of the size range so the size factor stays well inside its
            // bounds. For example, sizes 10 to 20 give 15. The 2f keeps the half that integer
            // division would drop.
            FishItem.setSize(stack, (entry.minSize() + entry.maxSize()) / 2f);
            if (entry.summons() == null && FishPrice.worth(stack) <= 0)
            {
                unpriced.add(entry.id().m_135815_());
            }
            // A summons entry is flagged when FishPrice still counts its stack as a fish although
            // entriesOf finds nothing for the item.
            if (entry.summons() != null && FishPrice.isFish(stack) && FishPrice.entriesOf(entry.item()).isEmpty())
            {
                unpriced.add(entry.id().m_135815_() + " (a summons that was priced)");
            }
        }
        helper.m_246336_(unpriced.isEmpty(), "no price for: " + unpriced);

        helper.m_177412_();
    }

    // A spawned Fishmonger buys fish from a player beside him, out of a purse that refills each day.
    @GameTest(m_177046_ = "empty")
    public static void theFishmongerBuysFish(GameTestHelper helper)
    {
        var level = helper.m_177100_();
        var fish = MerchantSpawner.spawnAt(level, CruiseEntities.FISHMONGER.get(),
                helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(fish != null, "no Fishmonger could be put down");
        // Runs only if the line above passed, since a failed assertion throws and so fish is never
        // dereferenced when null.
        helper.m_246336_(fish.isSpawnedViaSpawner(), "a spawned Fishmonger would never leave");
        // He holds a fish in his hand.
        helper.m_246336_(fish.m_21205_().m_150930_(CruiseItems.FORKEDTAIL_KILLIFISH.get()),
                "the Fishmonger has no fish in his hand");

        // He tells the base mod's trader screen that he buys, so it shows the Sell button.
        helper.m_246336_(fish.canBuyFromPlayers()
                        && new FishmongerEntity(CruiseEntities.FISHMONGER.get(), level).canBuyFromPlayers(),
                "the base mod's trader screen would hide the Fishmonger's Sell button");

        // His purse starts full, within set bounds.
        helper.m_246336_(fish.getFullPurse() >= 5000 && fish.getFullPurse() <= 100000,
                "a Fishmonger came with a purse of " + fish.getFullPurse());
        helper.m_246336_(fish.getPurse() == fish.getFullPurse(), "a new Fishmonger's purse is not full");

        var player = player(helper);
        var backpack = new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get());
        // A fixed size makes the offer, and every offer compared with it, the same on each run.
        FishItem.setSize(backpack, 6f);
        // Priced before any sale, because selling records a glut that lowers every later offer for
        // this player.
        var base = Market.offer(player, Wares.FISHMONGER, backpack);
        helper.m_246336_(base > 0, "the Fishmonger offers nothing for a killifish");

        // Selling through the menu pays the offer out of his purse.
        var money = AkumaCurrency.get(player, Currency.BELLY);
        var trade = new SellMenu(0, player.m_150109_(), fish);
        // A copy goes into the slot so backpack keeps its size and count for the later offers and
        // the resale.
        trade.getFish().m_6836_(0, backpack.m_41777_());

        trade.sell(player);
        // Exact equality: the player receives the whole offer, with nothing rounded off or
        // withheld.
        helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == money + base,
                "the player was paid " + (AkumaCurrency.get(player, Currency.BELLY) - money) + " for an offer of " + base);
        helper.m_246336_(trade.getFish().m_8020_(0).m_41619_(), "the sold fish is still in the slot");
        helper.m_246336_(fish.getPurse() == fish.getFullPurse() - base, "his purse did not pay for it");

        // What he spent stays spent for the day and is back the next.
        var today = fish.today();
        // The purse is read for a given day, so today must show the spend and the next day a full
        // purse.
        helper.m_246336_(fish.purseOn(today) == fish.getFullPurse() - base,
                "his purse crept back up within the day");
        helper.m_246336_(fish.purseOn(today + 1) == fish.getFullPurse(),
                "his purse is not full again the next day");

        // A second killifish fetches less.
        var second = Market.offer(player, Wares.FISHMONGER, backpack);
        helper.m_246336_(second < base, "a second killifish fetched " + second + ", no less than the first " + base);

        // A purse that cannot pay leaves the player unpaid and the fish in the slot.
        fish.setPurse(second - 1);
        var broke = AkumaCurrency.get(player, Currency.BELLY);
        // The successful sale emptied the slot, so it is filled again before the failed attempt.
        trade.getFish().m_6836_(0, backpack.m_41777_());
        trade.sell(player);
        helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == broke, "a purse that could not pay, paid");
        helper.m_277053_(trade.getFish().m_8020_(0).m_41619_(), "he took a fish he could not pay for");

        // A glut fades by half over a day.
        var days = level.m_46467_();
        var gluted = Market.glut(player, backpack, days);
        // 24000 ticks is one game day, so the glut must decay with a half-life of exactly one day.
        // The tolerance only absorbs floating-point error.
        helper.m_246336_(Math.abs(Market.glut(player, backpack, days + 24000L) - gluted / 2.0) < 0.000001,
                "a glut does not fade by half over a day");

        helper.m_246336_(fish.canSellTo(player), "a player beside the Fishmonger cannot sell to him");
        fish.openSale(player);
        helper.m_246336_(player.f_36096_ instanceof SellMenu open && open.getMerchant() == fish,
                "the Fishmonger's sale window did not open");
        player.m_6915_();

        // Only a player nearby can sell to him.
        player.m_6021_(player.m_20185_() + 20.0, player.m_20186_(), player.m_20189_());
        helper.m_277053_(fish.canSellTo(player), "a player twenty blocks away can still sell to him");

        // Removes the spawned merchant before the test succeeds.
        fish.m_146870_();
        helper.m_177412_();
    }

    // The Fishmonger's stall sells fish dearer than he buys them, and rare fish turn up on it less
    // often than common ones.
    @GameTest(m_177046_ = "empty")
    public static void theFishmongerSellsFishDearAndRareFishSeldom(GameTestHelper helper)
    {
        var level = helper.m_177100_();
        var player = player(helper);
        var stocked = FishStock.fish();

        helper.m_246336_(stocked.size() > 10, "the Fishmonger has only " + stocked.size() + " fish to sell");

        // Availability runs from 0.85 for the commonest fish to 0.04 for the rarest,
        helper.m_246336_(Math.abs(FishStock.availability(10L) - 0.85f) < 0.0001
                && Math.abs(FishStock.availability(108L) - 0.04f) < 0.0001, "the stall's curve does not run from the commonest to the rarest");
        // and falls all the way between them.
        for (long xp = 10; xp < 108; xp++)
        {
            helper.m_246336_(FishStock.availability(xp + 1) < FishStock.availability(xp),
                    "a fish of " + (xp + 1) + " XP is on the stall as often as one of " + xp);
        }

        // The commonest and the rarest fish, by experience.
        Item common = null;
        Item rare = null;
        for (var entry : stocked.entrySet())
        {
            // The strict comparisons keep the first fish seen on a tie, so which of two equal fish
            // is chosen follows the map's iteration order.
            if (common == null || entry.getValue() < stocked.get(common))
            {
                common = entry.getKey();
            }
            if (rare == null || entry.getValue() > stocked.get(rare))
            {
                rare = entry.getKey();
            }
        }

        // A fixed seed keeps the draws repeatable.
        var repeatable = RandomSource.m_216335_(384L);
        int commonOnStall = 0;
        int rareOnStall = 0;
        for (int day = 0; day < 400; day++)
        {
            for (var offer : FishStock.draw(repeatable))
            {
                var item = offer.getItemStack().m_41720_();
                // Unboxing throws if a drawn item is not a key of FishStock.fish(), so every item
                // drawn must be stocked.
                long xp = stocked.get(item);

                // Each lot costs at least the cheapest price for its fish, more than he pays for it,
                // and comes in a limited stock.
                helper.m_246336_(offer.getPrice() >= FishStock.cheapest(xp),
                        item + " is sold for " + offer.getPrice() + ", under " + FishStock.cheapest(xp));
                // This stack carries no size, so it is compared at whatever price FishPrice gives
                // an unsized fish.
                long fetches = Market.offer(player, Wares.FISHMONGER, new ItemStack(item));
                helper.m_246336_(offer.getPrice() > fetches,
                        item + " is sold for " + offer.getPrice() + " and bought back for " + fetches);
                helper.m_246336_(!offer.hasInfiniteStock() && offer.getCount() >= 1,
                        item + " is on the stall " + offer.getCount() + " at a time, infinite " + offer.hasInfiniteStock());

                commonOnStall += item == common ? 1 : 0;
                rareOnStall += item == rare ? 1 : 0;
            }
        }

        // The commonest fish comes about as often as its availability says, the rarest far less.
        var commonWants = stocked.get(common);
        var rareWants = stocked.get(rare);
        // If the commonest fish has 10 XP, its availability is 0.85, so 400 stalls expect about
        // 340 and must show more than 272. A rarest fish at 0.04 expects 16 and must stay under
        // 34, and also under half the common count.
        helper.m_246336_(commonOnStall > 400 * FishStock.availability(commonWants) * 0.8
                        && rareOnStall < 400 * FishStock.availability(rareWants) * 1.5 + 10
                        && rareOnStall < commonOnStall / 2,
                "over 400 stalls, the commonest fish came " + commonOnStall + " times and the rarest " + rareOnStall);

        // A spawned Fishmonger's stall holds fish beside his trade table's goods.
        var merchant = MerchantSpawner.spawnAt(level, CruiseEntities.FISHMONGER.get(),
                helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(merchant != null, "no Fishmonger could be put down");
        var buying = merchant.getTradingItems();
        // The stall must hold at least one fish and at least one item that is not a fish.
        helper.m_246336_(buying.stream().filter(e -> stocked.containsKey(e.getItemStack().m_41720_())).count() > 0,
                "the Fishmonger has no fish on his stall");
        helper.m_246336_(buying.stream().filter(e -> stocked.containsKey(e.getItemStack().m_41720_())).count() < buying.size(),
                "the Fishmonger lost his trade table's goods");
        // The stall comes back from a save as it was.
        var saved = new CompoundTag();
        // Written to a tag and read into a fresh entity, so only saved state can carry the stall
        // across.
        merchant.m_20240_(saved);
        var reloaded = new FishmongerEntity(CruiseEntities.FISHMONGER.get(), level);
        reloaded.m_20258_(saved);
        var restored = reloaded.getTradingItems();
        helper.m_246336_(restored.size() == buying.size(), "his stall of " + buying.size() + " came back as " + restored.size());
        // Lots are compared by position, so their order must survive the save as well.
        for (int i = 0; i < buying.size(); i++)
        {
            helper.m_246336_(restored.get(i).getItemStack().m_41720_() == buying.get(i).getItemStack().m_41720_()
                    && restored.get(i).getPrice() == buying.get(i).getPrice()
                    && restored.get(i).getCount() == buying.get(i).getCount(),
                    buying.get(i).getItemStack() + " did not come back from a save as it was");
        }

        merchant.m_146870_();
        helper.m_177412_();
    }

    // Each merchant wears a skin of his own.
    @GameTest(m_177046_ = "empty")
    public static void theMerchantsWearTheirOwnSkins(GameTestHelper helper)
    {
        for (var name : List.of("fishmonger", "hunting_merchant", "travelling_cook", "prospector", "materials_trader"))
        {
            wearsHisOwnSkin(helper, name);
        }
        helper.m_177412_();
    }

}
