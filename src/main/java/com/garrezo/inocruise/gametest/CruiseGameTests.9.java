package com.garrezo.inocruise.gametest;

import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.chemistry.CrewOnly;
import com.garrezo.inocruise.chemistry.ForgettingPotionItem;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.auction.AuctionHouse;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.treasure.TornTreasureMapItem;
import com.garrezo.inocruise.treasure.TreasureHunts;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Template names are used without a class prefix, so each test's "empty" refers to the structure
 * named just that, in the inocruise namespace.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    @GameTest(m_177046_ = "empty")
    public static void thePotionOfForgettingChangesTradeInCrewModeOnly(GameTestHelper helper) {
        ServerLevel world = helper.m_177100_();
        ForgettingPotionItem potion = (ForgettingPotionItem) CruiseItems.FORGETTING_POTION.get();

        helper.m_246336_(ForgettingPotionItem.usable(ProfessionMode.CREW) && !ForgettingPotionItem.usable(ProfessionMode.SOLO),
                "the Potion of Forgetting is not Crew mode's alone");
        helper.m_246336_(CruiseCreativeTabs.Category.of(potion) == CruiseCreativeTabs.Category.CHEMISTRY,
                "the Potion of Forgetting is not in the Chemistry tab");

        // The recipe is read from its JSON file, apart from the live recipe manager.
        RegistryAccess registries = world.m_9598_();
        // The recipe id drops the "recipes/" prefix and ".json" suffix that the file path at line
        // 84 carries.
        ResourceLocation recipeId = new ResourceLocation("inocruise", "chemistry/potion_of_forgetting");
        Recipe<?> recipe;

        try (Reader data = world.m_7654_().m_177941_().m_215593_(
                        new ResourceLocation("inocruise", "recipes/chemistry/potion_of_forgetting.json"))
                .m_215508_()) {
            recipe = RecipeManager.m_44045_(recipeId, JsonParser.parseReader(data).getAsJsonObject());
        }
        catch (IOException e) {
            throw new IllegalStateException("the Potion of Forgetting's recipe cannot be read", e);
        }

        // The recipe must be marked Crew-only, be a profession recipe at level 30, and list
        // exactly five ingredients.
        helper.m_246336_(CrewOnly.isCrewOnly(recipe, registries)
                        && recipe instanceof ProfessionRecipe chemistry && chemistry.getLevel() == 30
                        && chemistry.m_7527_().size() == 5,
                "the Potion of Forgetting's recipe is not the Chemist's level 30 one: " + recipe);

        // A Solo world keeps every other recipe and loses this one alone.
        List<Recipe<?>> live = new ArrayList<>(world.m_7465_().m_44051_());

        // The live copy is swapped for the parsed one, so the list holds the potion's recipe
        // exactly once whether this world is Crew or Solo. The expected sizes below then do not
        // depend on the world's mode.
        live.removeIf(r -> r.m_6423_().equals(recipeId));
        live.add(recipe);

        List<Recipe<?>> solo = CrewOnly.keep(live, ProfessionMode.SOLO, registries);
        List<Recipe<?>> crew = CrewOnly.keep(live, ProfessionMode.CREW, registries);

        // With N recipes, Solo must keep N - 1 and Crew all N; the message reports how many Solo
        // actually dropped.
        helper.m_246336_(solo.size() == live.size() - 1 && !solo.contains(recipe) && crew.size() == live.size(),
                "a Solo world keeps " + (live.size() - solo.size()) + " recipes fewer, not just the potion's");

        // The live recipe manager holds the potion's recipe only in a Crew world.
        boolean crewWorld = AkumaProfessions.getMode(world.m_7654_()) == ProfessionMode.CREW;

        // The recipe's presence must match the mode: present in a Crew world, absent in a Solo
        // one.
        helper.m_246336_(crewWorld == world.m_7465_().m_44043_(recipeId).isPresent(),
                "the test world is " + (crewWorld ? "Crew" : "Solo") + " and "
                        + (crewWorld ? "lost" : "still has") + " the Potion of Forgetting's recipe");

        // Forgetting needs Crew mode and a potion in the inventory.
        ServerPlayer player = player(helper);
        // Every later forget call passes this Crew mode explicitly, so these checks do not depend
        // on the test world's own mode.
        ProfessionMode mode = ProfessionMode.CREW;

        player.m_150109_().m_36054_(new ItemStack(potion));

        // A Solo-mode attempt must leave the one potion in the inventory untouched.
        helper.m_246336_(ForgettingPotionItem.forget(player, CruiseProfessions.CHEMIST.getId(), ProfessionMode.SOLO)
                        == ForgettingPotionItem.Result.SOLO_MODE
                        && player.m_150109_().m_18947_(potion) == 1,
                "a Potion of Forgetting worked in Solo mode");

        // This clears every potion from the inventory, so the next call has none to spend.
        player.m_150109_().m_36022_(stack -> stack.m_150930_(potion), -1, player.f_36095_.m_39730_());

        // Fisher is chosen and raised to level 20, so a forget that wrongly went through would
        // show as a lost level.
        AkumaProfessions.choose(player, CruiseProfessions.FISHER.get());
        AkumaProfessions.setLevel(player, CruiseProfessions.FISHER.get(), 20);

        helper.m_246336_(ForgettingPotionItem.forget(player, CruiseProfessions.CHEMIST.getId(), mode)
                        == ForgettingPotionItem.Result.NO_POTION
                        && AkumaProfessions.getLevel(player, CruiseProfessions.FISHER.get()) == 20,
                "a trade was forgotten with no potion");

        // Drinking only opens the choice; a potion is spent once a new trade is picked.
        ItemStack potions = new ItemStack(potion, 2);

        player.m_150109_().m_36054_(potions);
        // Only the first slot holding the potion is used; the two potions were added as a single
        // stack of 2.
        ItemStack inHand = player.m_150109_().m_8020_(player.m_150109_().m_36030_(new ItemStack(potion)));

        potion.m_5922_(inHand, world, player);

        // Drinking must not consume anything; the count stays at 2 until a trade is picked.
        helper.m_246336_(player.m_150109_().m_18947_(potion) == 2,
                "drinking the potion spent it before any choice");

        // Re-picking the current trade returns SAME and an unknown id returns UNKNOWN. Neither may
        // spend a potion, so the count must still be 2.
        helper.m_246336_(ForgettingPotionItem.forget(player, CruiseProfessions.FISHER.getId(), mode)
                        == ForgettingPotionItem.Result.SAME
                        && ForgettingPotionItem.forget(player, new ResourceLocation("inocruise", "no_such_trade"), mode)
                                == ForgettingPotionItem.Result.UNKNOWN
                        && player.m_150109_().m_18947_(potion) == 2,
                "a potion was spent on the same trade, or on none");

        helper.m_246336_(ForgettingPotionItem.forget(player, CruiseProfessions.CHEMIST.getId(), mode)
                        == ForgettingPotionItem.Result.DONE,
                "the Potion of Forgetting refused a new trade");

        // After the switch, the old trade's XP is wiped and the new one starts at zero. Exactly
        // one of the two potions is gone.
        helper.m_246336_(AkumaProfessions.getChosen(player).map(trade -> trade == CruiseProfessions.CHEMIST.get()).orElse(false)
                        && AkumaProfessions.getXp(player, CruiseProfessions.FISHER.get()) == 0L
                        && AkumaProfessions.getXp(player, CruiseProfessions.CHEMIST.get()) == 0L
                        && player.m_150109_().m_18947_(potion) == 1,
                "after the potion: chosen " + AkumaProfessions.getChosen(player)
                        + ", Fisher XP " + AkumaProfessions.getXp(player, CruiseProfessions.FISHER.get())
                        + ", potions " + player.m_150109_().m_18947_(potion));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void theMerchantHuntsTreasure(GameTestHelper helper) {
        ServerLevel world = helper.m_177100_();

        // The grades climb in level, distance and XP.
        TreasureHunts.Grade rumor = TreasureHunts.Grade.RUMOR;
        TreasureHunts.Grade old = TreasureHunts.Grade.OLD;
        TreasureHunts.Grade legendary = TreasureHunts.Grade.LEGENDARY;

        helper.m_246336_(rumor.level() < old.level() && old.level() < legendary.level()
                        && rumor.farthest() < legendary.farthest() && rumor.xp() < old.xp() && old.xp() < legendary.xp(),
                "the maps' grades do not climb");

        // A level 1 Merchant is too green to read an old map.
        ServerPlayer deckHand = merchant(helper, 1);

        // A refused read must also hand out nothing of that item.
        helper.m_246336_(TreasureHunts.decipher(deckHand, old) == TreasureHunts.Result.TOO_GREEN
                        && deckHand.m_150109_().m_18947_(Items.f_42573_) == 0,
                "a level 1 Merchant read an old map");

        // The captain's level is taken from the legendary grade itself, so raising that threshold
        // keeps this check valid.
        ServerPlayer captain = merchant(helper, legendary.level());

        helper.m_246336_(TreasureHunts.decipher(captain, legendary) == TreasureHunts.Result.DONE,
                "a level 40 Merchant could not read a legendary map");

        ItemStack read = ItemStack.f_41583_;

        // If several slots match, the last one wins.
        for (int i = 0; i < captain.m_150109_().m_6643_(); i++) {
            if (captain.m_150109_().m_8020_(i).m_150930_(Items.f_42573_)) {
                read = captain.m_150109_().m_8020_(i);
            }
        }

        // A map with no tag yields an empty compound, whose missing "Id" fails the check below.
        CompoundTag mark = read.m_41783_() == null ? new CompoundTag() : read.m_41783_().m_128469_("CruiseTreasure");
        // Only horizontal distance counts; Y is ignored. For an X offset of 300 and a Z offset of
        // 400, away is 500.
        double away = Math.hypot(mark.m_128451_("X") - captain.m_20185_(), mark.m_128451_("Z") - captain.m_20189_());

        // The ±1 slack covers X and Z being stored as whole numbers while the player stands at a
        // fractional position. List type 10 is the NBT compound tag, and there must be exactly one
        // decoration.
        helper.m_246336_(mark.m_128403_("Id") && "legendary".equals(mark.m_128461_("Grade"))
                        && away >= legendary.nearest() - 1 && away <= legendary.farthest() + 1
                        && read.m_41783_().m_128437_("Decorations", 10).size() == 1,
                "the legendary map points " + (int) away + " blocks off, or carries no X: " + read.m_41783_());

        // Burying places one chest; a copy of the same map buries nothing.
        BlockPos station = helper.m_177449_(new BlockPos(4, 1, 4));
        ItemStack map = TreasureHunts.treasureMap(world, station, rumor);
        // The copy is taken before burying, so it is the map as it was before any chest was
        // placed.
        ItemStack decoy = map.m_41777_();
        BlockPos buried = TreasureHunts.bury(world, map);

        helper.m_246336_(buried != null && world.m_7702_(buried) instanceof ChestBlockEntity
                        && map.m_41783_().m_128469_("CruiseTreasure").m_128471_("Buried"),
                "the rumour's chest was not buried under its X");
        helper.m_246336_(TreasureHunts.bury(world, decoy) == null,
                "a copy of the map buried a second chest");

        // Found: the dig pays its finder, once.
        ServerPlayer finder = merchant(helper, 5);
        long xpBefore = AkumaProfessions.getXp(finder, CruiseProfessions.MERCHANT.get());
        BlockEntity chest = world.m_7702_(buried);

        // The first find pays and the second must return false. The XP gained must equal the
        // rumour grade's XP exactly, not a multiple of it.
        helper.m_246336_(TreasureHunts.found(finder, chest)
                        && !TreasureHunts.found(finder, chest)
                        && AkumaProfessions.getXp(finder, CruiseProfessions.MERCHANT.get()) - xpBefore == rumor.xp(),
                "the treasure did not pay its finder its " + rumor.xp() + " XP, once");

        // A player's tick with the map in hand buries its chest and records its depth.
        world.m_7731_(buried, Blocks.f_50016_.m_49966_(), 3);
        BlockPos ledge = helper.m_177449_(new BlockPos(1, 1, 1));
        ItemStack held = TreasureHunts.treasureMap(world, ledge, rumor);
        ServerPlayer hunter = player(helper);

        hunter.m_21008_(InteractionHand.MAIN_HAND, held);
        hunter.f_19797_ = 40;

        // The END phase event is posted directly, so the burying does not wait on a real server
        // tick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, hunter));

        helper.m_246336_(hunter.m_21205_().m_41783_().m_128469_("CruiseTreasure").m_128471_("Buried"),
                "a player's tick near the X, the map in hand, buried nothing");
        helper.m_246336_(hunter.m_21205_().m_41783_().m_128469_("CruiseTreasure").m_128441_("Y"),
                "the map does not know how deep its chest went: the hints have nothing to point at");
        // Distance thresholds: 20 gives no hint, 7 gives close, 3 gives very close, 1 gives here.
        helper.m_246336_(TreasureHunts.hintFor(20.0) == null
                        && "inocruise.treasure.hint.close".equals(TreasureHunts.hintFor(7.0))
                        && "inocruise.treasure.hint.very_close".equals(TreasureHunts.hintFor(3.0))
                        && "inocruise.treasure.hint.here".equals(TreasureHunts.hintFor(1.0)),
                "the treasure's hints do not warm up as the X comes near");

        // Clear the chests left in the map's column.
        for (BlockPos tile : BlockPos.m_121976_(ledge.m_123341_(), world.m_141937_() + 1, ledge.m_123343_(), ledge.m_123341_(), world.m_151558_() - 1, ledge.m_123343_())) {
            // The whole column is scanned from just above the bottom to just below the top,
            // because the tick chose the chest's depth.
            if (world.m_8055_(tile).m_60713_(Blocks.f_50087_)) {
                world.m_7731_(tile, Blocks.f_50016_.m_49966_(), 3);
            }
        }

        // Every loot roll below uses the station as its origin and the chest parameter set.
        LootParams loot = new LootParams.Builder(world)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(station))
                .m_287235_(LootContextParamSets.f_81411_);

        // Every treasure holds a pouch of Belly; counts the chests that also hold a Devil Fruit box.
        ToIntFunction<String> devilFruits = grade -> {
            LootTable table = world.m_7654_().m_278653_().m_278676_(TreasureHunts.Grade.of(grade).lootTable());
            int withFruit = 0;

            for (int roll = 0; roll < 400; roll++) {
                // Seeds combine the roll with the grade's hash, so each grade gets its own
                // repeatable sequence. For roll 2 the seed is 62 plus the hash.
                List<ItemStack> contents = table.m_287214_(loot, RandomSource.m_216335_(roll * 31L + grade.hashCode()).m_188505_());

                // Only the item's path is compared, so a "belly_pouch" from any namespace passes.
                helper.m_246336_(contents.stream().anyMatch(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_().equals("belly_pouch")),
                        "a " + grade + " treasure came up with no pouch of Belly");

                // Any item whose path ends in "_box" counts as a Devil Fruit box.
                if (contents.stream().anyMatch(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_().endsWith("_box"))) {
                    withFruit++;
                }
            }

            return withFruit;
        };

        int rumorDevilFruits = devilFruits.applyAsInt("rumor");
        int legendaryDevilFruits = devilFruits.applyAsInt("legendary");

        // Accepted bands out of 400 rolls are 11–79 for rumours (about 3–20%) and 101–179 for
        // legendary maps (about 25–45%).
        helper.m_246336_(rumorDevilFruits > 10 && rumorDevilFruits < 80
                        && legendaryDevilFruits > 100 && legendaryDevilFruits < 180,
                "Devil Fruit boxes in 400 chests: " + rumorDevilFruits + " rumours', " + legendaryDevilFruits + " legendary");

        // About half of the merchants' stalls offer a torn map.
        RandomSource stall = RandomSource.m_216335_(4242L);
        int maps = 0;

        for (int voyages = 0; voyages < 1000; voyages++) {
            maps += CruiseMerchantEntity.treasureMaps(stall).size();
        }

        // The accepted band is 401–599 maps over 1000 stalls.
        helper.m_246336_(maps > 400 && maps < 600, maps + " torn maps on 1000 stalls");

        // Some posted contracts pay a map as their bonus.
        int paidInMaps = 0;
        FishmongerEntity monger = CruiseEntities.FISHMONGER.get().m_20615_(world);

        for (int board = 0; board < 500; board++) {
            for (Contract posted : Contract.post(stall, monger.catalogue())) {
                if (Contract.isMap(posted.bonus())) {
                    paidInMaps++;
                }
            }
        }

        // The accepted band is 251–499 map bonuses.
        helper.m_246336_(paidInMaps > 250 && paidInMaps < 500,
                paidInMaps + " contracts of 1500 paid a map");

        // A contract that pays a map hands it over, and rich chests hold torn maps.
        ServerPlayer earner = player(helper);

        monger.m_6034_(earner.m_20185_(), earner.m_20186_(), earner.m_20189_());
        // The fifth argument is the rumour grade's ordinal, so the paid map must be the torn
        // rumour map.
        monger.setContracts(List.of(new Contract(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 1, 10L, false, rumor.ordinal())));
        earner.m_150109_().m_36054_(new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get()));

        helper.m_246336_(monger.deliver(earner, 0) == CruiseMerchantEntity.Delivery.DONE
                        && earner.m_150109_().m_18947_(CruiseItems.TORN_RUMOR_MAP.get()) == 1,
                "a contract that pays a map did not hand it over");

        LootTable trinkets = world.m_7654_().m_278653_().m_278676_(
                new ResourceLocation("inocruise", "inject/torn_maps_rich"));
        int trinketsFound = 0;

        for (int roll = 0; roll < 200; roll++) {
            trinketsFound += trinkets.m_287214_(loot, RandomSource.m_216335_(roll).m_188505_()).stream()
                    .filter(stack -> stack.m_41720_() instanceof TornTreasureMapItem)
                    .count();
        }

        // The accepted band is 61–139 torn maps over seeds 0–199.
        helper.m_246336_(trinketsFound > 60 && trinketsFound < 140,
                trinketsFound + " torn maps in 200 captains' chests");
        helper.m_246336_(CruiseCreativeTabs.Category.of(CruiseItems.TORN_LEGENDARY_MAP.get())
                        == CruiseCreativeTabs.Category.TRADE,
                "the torn maps are not in the Merchant's tab");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void everyTradeHasItsAdvancements(GameTestHelper helper) {
        ServerLevel world = helper.m_177100_();
        ServerAdvancementManager advancements = world.m_7654_().m_129889_();

        // Jack of All Trades has a criterion named after each of the mod's professions.
        Advancement jack = advancements.m_136041_(new ResourceLocation("inocruise", "jack_of_all_trades"));
        List<String> uncounted = new ArrayList<>();

        // Only this mod's professions are checked, and each criterion key must equal the
        // profession id's path.
        for (Profession profession : AkumaProfessionRegistry.all()) {
            if (profession.getId().m_135827_().equals("inocruise")
                    && !jack.m_138325_().containsKey(profession.getId().m_135815_())) {
                uncounted.add(profession.getId().m_135815_());
            }
        }

        helper.m_246336_(uncounted.isEmpty(), "Jack of All Trades does not count " + uncounted);

        // True only once every criterion of the named advancement is done.
        BiPredicate<ServerPlayer, String> has = (player, path) -> player.m_8960_()
                .m_135996_(advancements.m_136041_(new ResourceLocation("inocruise", path))).m_8193_();

        // Delivering a contract.
        ServerPlayer trader = merchant(helper, 10);
        FishmongerEntity monger = CruiseEntities.FISHMONGER.get().m_20615_(world);

        monger.m_6034_(trader.m_20185_(), trader.m_20186_(), trader.m_20189_());
        monger.setContracts(List.of(new Contract(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 1, 10L, false)));
        trader.m_150109_().m_36054_(new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get()));

        // The contract advancement must not be granted before the delivery.
        helper.m_277053_(has.test(trader, "trade/a_deal_is_a_deal"), "the contract's advancement came first");
        monger.deliver(trader, 0);
        helper.m_246336_(has.test(trader, "trade/a_deal_is_a_deal"), "a delivered contract granted nothing");

        // Selling a lot at the auction house.
        AuctionHouse house = new AuctionHouse();
        ServerPlayer buyer = player(helper);

        // Both players get enough Belly that no step fails for lack of funds.
        AkumaCurrency.give(buyer, Currency.BELLY, 10000L);
        AkumaCurrency.give(trader, Currency.BELLY, 10000L);
        house.list(trader, new ItemStack(CruiseItems.MYSTERY_EGG.get(), 16), 16, 800L, 1000L);

        helper.m_246336_(house.listingsOf(trader.m_20148_()).size() == 1, "the lot was not listed");

        for (AuctionHouse.Listing lot : house.listingsOf(trader.m_20148_())) {
            // Each lot is bought at its own listed price.
            house.buy(buyer, lot.id(), lot.price(), 1000L);
        }

        // The seller claims the proceeds before the advancement is checked.
        house.claimBelly(trader);
        helper.m_246336_(has.test(trader, "trade/going_once"), "a lot sold granted nothing");

        // Finding treasure: a rumour's grants only its own advancement, a legendary one its own.
        BlockPos station = helper.m_177449_(new BlockPos(3, 1, 3));

        // The rumour grade runs first. The check inside then sees the legendary advancement still
        // ungranted, so a rumour alone cannot grant it.
        for (TreasureHunts.Grade grade : List.of(TreasureHunts.Grade.RUMOR, TreasureHunts.Grade.LEGENDARY)) {
            ItemStack map = TreasureHunts.treasureMap(world, station, grade);
            BlockPos buried = TreasureHunts.bury(world, map);

            TreasureHunts.found(trader, world.m_7702_(buried));
            // The chest is cleared each pass, so the next grade buries from the same station
            // again.
            world.m_7731_(buried, Blocks.f_50016_.m_49966_(), 3);

            if (grade == TreasureHunts.Grade.RUMOR) {
                helper.m_246336_(has.test(trader, "trade/x_marks_the_spot")
                                && !has.test(trader, "trade/legendary_treasure"),
                        "a rumour's treasure granted the wrong advancements");
            }
        }

        helper.m_246336_(has.test(trader, "trade/legendary_treasure"), "a legendary treasure granted nothing");

        helper.m_177412_();
    }
}
