package com.garrezo.inocruise.gametest;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.bestiary.BestiaryView;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.economy.DishPrice;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.SellMenu;
import com.garrezo.inocruise.economy.TravellingCookEntity;
import com.garrezo.inocruise.entities.MoleEntity;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEvents;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.items.CreatureItem;
import com.garrezo.inocruise.util.CatchLog;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /**
     * Merchants post contracts for their goods, show the one kept for Merchants
     * only to those allowed to see it, pay for what is delivered, and keep their
     * contracts across a save.
     */
    @GameTest(m_177046_ = "empty")
    public static void merchantsPostContractsAndPayForThem(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // The Merchant factor stops growing at level 50, and even at the top level a
        // contract pays him less than a stall charges for its goods.
        int top = CruiseProfessions.MERCHANT.get().getMaxLevel();
        // 1.8 is the top of the contract range checked below, so this bounds the best contract at
        // the top level.
        helper.m_246336_(1.8 * Market.merchantFactor(top) < 2.294999837875366
                        && Market.merchantFactor(top) == Market.merchantFactor(50),
                "a level " + top + " Merchant is paid more for a contract than he pays a stall for its goods");

        // Casting null does not throw, so the null check can follow the cast.
        TravellingCookEntity cook = (TravellingCookEntity) MerchantSpawner.spawnAt(level,
                CruiseEntities.TRAVELLING_COOK.get(), helper.m_177449_(new BlockPos(4, 1, 4)), level.f_46441_);
        helper.m_246336_(cook != null, "no Travelling Cook could be put down");

        Contract.Catalogue goods = cook.catalogue();
        List<Contract> bars = cook.contracts();
        helper.m_246336_(bars.size() == 3
                        && bars.get(2).reserved()
                        && bars.stream().filter(Contract::reserved).count() == 1,
                "the Cook came with " + bars + ", not 3 contracts, the last kept for Merchants");
        // He never hangs one dish on two bars of his wall.
        helper.m_246336_(bars.stream().map(Contract::item).distinct().count() == 3L,
                "the Cook ordered the same dish twice: " + bars);

        for (Contract bar : bars) {
            // The worth lookup below assumes the item is one of his goods.
            helper.m_246336_(goods.goods().containsKey(bar.item()),
                    bar.item() + " is no dish of his");

            // Each contract pays about 1.5 to 1.8 times the worth of its goods, the
            // reserved one near the top of that range.
            double gate = (double) bar.reward() / (bar.count() * goods.worth().applyAsLong(bar.item()));
            // The bounds sit 0.01 outside 1.5 and 1.8, so a reward that is not an exact multiple
            // of the goods' worth still passes.
            helper.m_246336_(gate >= 1.49
                            && gate <= 1.81
                            && (!bar.reserved() || gate >= 1.79)
                            && bar.count() >= 1 && bar.count() <= 8,
                    bar + " pays " + gate + " times the goods");
        }

        // The Cook also asks for dishes beyond the basic ones of his stall.
        helper.m_246336_(goods.goods().size() > DishPrice.basicDishes(level).size(),
                "the Cook's contracts ask only for the basic dishes of his stall, never a feast");

        // The commonest fish is ordered far more often than the rarest, which is only
        // ever ordered one at a time.
        FishmongerEntity fishmonger = CruiseEntities.FISHMONGER.get().m_20615_(level);
        Contract.Catalogue fish = fishmonger.catalogue();

        // The cheapest fish stands for the commonest and the dearest for the rarest; ties keep
        // whichever the map yields first.
        Item abundant = null;
        Item rarest = null;
        for (Map.Entry<Item, Long> entry : fish.goods().entrySet()) {
            if (abundant == null || entry.getValue() < fish.goods().get(abundant)) {
                abundant = entry.getKey();
            }
            if (rarest == null || entry.getValue() > fish.goods().get(rarest)) {
                rarest = entry.getKey();
            }
        }
        // A fixed seed makes the 2000 postings the same on every run.
        RandomSource rolls = RandomSource.m_216335_(1123L);
        int abundantOrder = 0;
        int rarestOrder = 0;
        for (int i = 0; i < 2000; i++) {
            for (Contract bar : Contract.post(rolls, fish)) {
                // With a single fish both names point at it, and the else-if then never counts the
                // rarest.
                if (bar.item() == abundant) {
                    abundantOrder++;
                } else if (bar.item() == rarest) {
                    rarestOrder++;
                    helper.m_246336_(bar.count() == 1,
                            "the rarest fish ordered " + bar.count() + " at a time");
                }
            }
        }
        // If the rarest is never ordered this only needs the commonest ordered at least once.
        helper.m_246336_(abundantOrder > rarestOrder * 5,
                "the commonest fish ordered " + abundantOrder + " times, the rarest " + rarestOrder);

        ServerPlayer traveller = player(helper);
        ServerPlayer climber = merchant(helper, 10);
        // Index 0 is the plain Sandwich bar and index 1 the reserved one; the deliveries below
        // rely on these positions.
        cook.setContracts(List.of(
                new Contract(CruiseItems.SANDWICH.get(), 3, 1000, false),
                new Contract(CruiseItems.HERCULES_BEETLE.get(), 1, 4000, true)));
        // The reserved contract is hidden from a player who is no Merchant, unless
        // he is allowed to see it anyway.
        boolean travellerSees = Contract.seesReserved(traveller);
        // The && terms bind tighter than ||, so a traveller allowed to see reserved contracts
        // skips all three checks, and deliver(traveller, 1) on the reserved bar only runs when he
        // is not.
        helper.m_246336_(travellerSees || cook.shownTo(traveller).size() == 1
                        && cook.hiddenFrom(traveller) == 1
                        && cook.deliver(traveller, 1) == CruiseMerchantEntity.Delivery.HIDDEN,
                "a player who is no Merchant sees the contract kept for Merchants");

        helper.m_246336_(cook.shownTo(climber).size() == 2 && cook.hiddenFrom(climber) == 0,
                "a level 10 Merchant is not shown the contract kept for him");

        // Two Sandwiches do not fill a contract for three.
        ItemStack finished = new ItemStack(CruiseItems.SANDWICH.get());
        DishQuality.set(finished, DishQuality.SUPERB);
        traveller.m_150109_().m_36054_(finished);
        traveller.m_150109_().m_36054_(new ItemStack(CruiseItems.SANDWICH.get()));
        helper.m_246336_(cook.deliver(traveller, 0) == CruiseMerchantEntity.Delivery.SHORT
                        && traveller.m_150109_().m_18947_(CruiseItems.SANDWICH.get()) == 2
                        && !cook.isDone(0),
                "a delivery two Sandwiches short went through");

        // Three plain Sandwiches are now on hand besides the Superb one, enough to fill the
        // contract without it.
        traveller.m_150109_().m_36054_(new ItemStack(CruiseItems.SANDWICH.get(), 2));

        // Delivering through the sell window pays exactly the contract's reward.
        cook.setPurse(0);
        long purseBefore = AkumaCurrency.get(traveller, Currency.BELLY);
        // The reward is read before delivering, since delivery marks the bar done.
        long because = cook.contracts().get(0).rewardFor(traveller);

        SellMenu window = new SellMenu(0, traveller.m_150109_(), cook);
        helper.m_246336_(window.m_6366_(traveller, 1),
                "the window has no Deliver button");

        long earned = AkumaCurrency.get(traveller, Currency.BELLY) - purseBefore;
        helper.m_246336_(cook.isDone(0) && earned == because,
                "the contract paid " + earned + ", not its " + because);

        // The plain Sandwiches are handed over and the Superb one is kept.
        ItemStack keptBack = ItemStack.f_41583_;
        // The last Sandwich slot found is kept; after delivery exactly one should remain, and an
        // empty stack fails the quality check.
        for (int slot = 0; slot < traveller.m_150109_().m_6643_(); slot++) {
            if (traveller.m_150109_().m_8020_(slot).m_150930_(CruiseItems.SANDWICH.get())) {
                keptBack = traveller.m_150109_().m_8020_(slot);
            }
        }
        helper.m_246336_(traveller.m_150109_().m_18947_(CruiseItems.SANDWICH.get()) == 1
                        && DishQuality.of(keptBack) == DishQuality.SUPERB,
                "the Superb Sandwich was handed over while plain ones would do");

        // A bar is taken once.
        climber.m_150109_().m_36054_(new ItemStack(CruiseItems.SANDWICH.get(), 3));
        // Bar 0 is already done, so the climber's three Sandwiches must stay where they are.
        helper.m_246336_(cook.deliver(climber, 0) == CruiseMerchantEntity.Delivery.TAKEN
                        && climber.m_150109_().m_18947_(CruiseItems.SANDWICH.get()) == 3,
                "a contract already done was delivered twice");

        // The reserved one pays the Merchant its reward times his factor.
        climber.m_150109_().m_36054_(new ItemStack(CruiseItems.HERCULES_BEETLE.get()));
        long climberBefore = AkumaCurrency.get(climber, Currency.BELLY);
        long climberOwed = cook.contracts().get(1).rewardFor(climber);

        helper.m_246336_(cook.deliver(climber, 1) == CruiseMerchantEntity.Delivery.DONE,
                "the Merchant could not deliver his");

        long climberPaid = AkumaCurrency.get(climber, Currency.BELLY) - climberBefore;
        // For a factor of 1.25 the reserved bar would pay 5000.
        helper.m_246336_(climberPaid == climberOwed
                        && climberOwed == Math.round(4000.0 * Market.merchantFactor(10)),
                "the reserved contract paid a level 10 Merchant " + climberPaid);

        // And all of it survives the world being saved.
        CompoundTag saved = new CompoundTag();
        cook.m_7380_(saved);
        TravellingCookEntity copy = (TravellingCookEntity) CruiseEntities.TRAVELLING_COOK.get().m_20615_(level);
        copy.m_7378_(saved);
        // Both bars are done by now, so the done state has to come back alongside the contracts.
        helper.m_246336_(copy.contracts().equals(cook.contracts()) && copy.doneMask() == cook.doneMask(),
                "the contracts came back from a save as " + copy.contracts());
        helper.m_177412_();
    }

    /**
     * The bestiary records landed fish and captured creatures, pays a reward for
     * each tenth of a kind that is known, does not pay again what an old save was
     * already paid, takes over what the catch log held, and survives being sent.
     */
    @GameTest(m_177046_ = "empty")
    public static void theBestiaryFillsWithCatchesAndPaysItsTiers(GameTestHelper helper) throws Exception {
        ServerLevel level = helper.m_177100_();

        // The bestiary opens from AkumaLib's profession page: check its size and
        // title from the class file rather than loading the class.
        String pageClass = "com.garrezo.akumalib.client.ProfessionPageScreen".replace('.', '/');
        ClassNode reading = new ClassNode();
        try (var source = CruiseGameTests.class.getClassLoader()
                .getResourceAsStream(pageClass + ".class")) {
            // This must come before ClassReader, which cannot read from a null stream.
            helper.m_246336_(source != null,
                    "AkumaLib's profession page is gone: the bestiary has no way in");
            new ClassReader(source).accept(reading, 0);
        }
        var statics = new HashMap<String, Object>();
        // ASM fills FieldNode.value only for constant-valued static fields, so WIDTH and HEIGHT
        // must stay compile-time constants or they read back as null.
        reading.fields.forEach(field -> statics.put(field.name, field.value));

        // Integer.valueOf on the left keeps a missing field a failed check rather than a
        // NullPointerException.
        helper.m_246336_(Integer.valueOf(290).equals(statics.get("WIDTH"))
                        && Integer.valueOf(182).equals(statics.get("HEIGHT")),
                "the profession page is no longer 290 x 182: " + statics);
        helper.m_246336_(references(pageClass, "getDisplayName"),
                "the profession page's title is no longer its trade's name");

        // Every page of fish is something a player can land.
        Bestiary.Kind fish = Bestiary.Kind.FISH;
        Bestiary.Kind creatures = Bestiary.Kind.CREATURES;
        helper.m_246336_(fish.species().size() > 20 && creatures.species().size() > 10,
                "the bestiary holds " + fish.species().size() + " fish and "
                        + creatures.species().size() + " creatures");

        for (Item species : fish.species()) {
            helper.m_246336_(FishingTable.INSTANCE.getEntries().stream()
                            .anyMatch(e -> e.item() == species && e.summons() == null),
                    species + " is a page of fish but is never landed");
        }

        // A Golden Hercules has a page of its own.
        Item golden = CruiseItems.GOLDEN_HERCULES.get();
        // The cast assumes the Golden Hercules item is a CreatureItem; its variant must map back
        // to the same item.
        helper.m_246336_(creatures.species().contains(golden)
                        && Bestiary.creatureItem(CruiseEntities.HERCULES_BEETLE.get(),
                        ((CreatureItem) golden).getVariant()) == golden,
                "a Golden Hercules is no page of its own");

        // Landing a fish records how many were landed and the largest size.
        ServerPlayer fisher = player(helper);
        // Only an entry with a positive maximum size gives a size to record; orElseThrow fails the
        // test if there is none.
        var landing = FishingTable.INSTANCE.getEntries().stream()
                .filter(e -> e.summons() == null && e.maxSize() > 0).findFirst().orElseThrow();
        // The method is private, hence getDeclaredMethod and setAccessible; invoking with a null
        // target works only while it stays static.
        var land = FishingEvents.class.getDeclaredMethod("land",
                ServerLevel.class, FishingHook.class, ServerPlayer.class, ItemStack.class);
        land.setAccessible(true);
        FishingHook hook = new FishingHook(fisher, level, 0, 0);

        RandomSource roll = RandomSource.m_216335_(52L);
        ItemStack minnow = landing.createCatch(roll, 0f);
        ItemStack whopper = landing.createCatch(roll, 1f);

        land.invoke(null, level, hook, fisher, minnow);
        helper.m_246336_(Bestiary.isKnown(fisher, landing.item())
                        && Bestiary.count(fisher, landing.item()) == 1
                        && Bestiary.best(fisher, landing.item()) == FishItem.getSize(minnow),
                "a landed " + landing.item() + " is not a page with its size");

        land.invoke(null, level, hook, fisher, whopper);
        // The larger of the two is taken rather than assuming a roll of 1 gives the bigger fish.
        float biggest = Math.max(FishItem.getSize(minnow), FishItem.getSize(whopper));
        helper.m_246336_(Bestiary.count(fisher, landing.item()) == 2
                        && Bestiary.best(fisher, landing.item()) == biggest,
                "two landed: counted " + Bestiary.count(fisher, landing.item())
                        + ", record " + Bestiary.best(fisher, landing.item()));
        hook.m_146870_();

        // Capturing a creature records it too.
        ServerPlayer beetleman = player(helper);
        MoleEntity mole = (MoleEntity) helper.m_177168_(CruiseEntities.MOLE.get(), 2, 1, 2);
        helper.m_246336_(mole.capture(beetleman, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())),
                "the capture failed");

        Item molePage = Bestiary.creatureItem(CruiseEntities.MOLE.get(), 0);
        // The null check short-circuits before the lookup.
        helper.m_246336_(molePage != null && Bestiary.isKnown(beetleman, molePage)
                        && Bestiary.count(beetleman, molePage) == 1,
                "a caught mole is no page of the bestiary");

        // The first tier is paid, in Belly and Fisher XP, once a tenth of the fish are known.
        ServerPlayer reader = player(helper);
        List<Item> everyFish = fish.species();
        // The loop stops one species short of the first tier; needed must be at least 1 or the
        // index below goes negative.
        int firstTenth = Bestiary.needed(everyFish.size(), 0);
        for (int i = 0; i < firstTenth - 1; i++) {
            Bestiary.record(reader, new ItemStack(everyFish.get(i)));
        }
        // The baselines are taken after the first records, which pay nothing yet.
        long hoard = AkumaCurrency.get(reader, Currency.BELLY);
        long experience = AkumaProfessions.getXp(reader, CruiseProfessions.FISHER.get());

        helper.m_246336_(Bestiary.tiersPaid(reader, fish) == 0,
                "a tier was paid one species short of a tenth");

        Bestiary.record(reader, new ItemStack(everyFish.get(firstTenth - 1)));
        long belly = AkumaCurrency.get(reader, Currency.BELLY) - hoard;
        long xp = AkumaProfessions.getXp(reader, CruiseProfessions.FISHER.get()) - experience;
        // Fisher XP is expected only from a player who can practise the trade.
        long experienceTier = AkumaProfessions.canPractice(reader, CruiseProfessions.FISHER.get())
                ? Bestiary.TIER_XP[0] : 0;
        helper.m_246336_(Bestiary.tiersPaid(reader, fish) == 1
                        && belly == Bestiary.TIER_BELLY[0] && xp == experienceTier,
                "a tenth of the fish paid " + belly + " Belly and " + xp + " XP");

        // A tier already paid is not paid again.
        Bestiary.record(reader, new ItemStack(everyFish.get(0)));
        Bestiary.checkTiers(reader, fish);
        helper.m_246336_(AkumaCurrency.get(reader, Currency.BELLY) - hoard == Bestiary.TIER_BELLY[0],
                "the tenth's tier was paid twice");

        // Ten tiers, a tenth of the book each, each paying more than the one before.
        helper.m_246336_(Bestiary.TIER_PERCENT.length == 10
                        && Bestiary.TIER_PERCENT[9] == 100,
                "the bestiary has " + Bestiary.TIER_PERCENT.length + " tiers, not one a tenth");
        // Both Belly and XP must rise strictly from each tier to the next.
        for (int tier = 1; tier < Bestiary.TIER_PERCENT.length; tier++) {
            helper.m_246336_(Bestiary.TIER_BELLY[tier] > Bestiary.TIER_BELLY[tier - 1]
                            && Bestiary.TIER_XP[tier] > Bestiary.TIER_XP[tier - 1],
                    "tier " + Bestiary.TIER_PERCENT[tier] + " % pays no more than the one before");
        }

        // A save that was paid one quarter counts as two tenths paid: those are not
        // paid again, and the next tier pays only its own reward.
        ServerPlayer old = player(helper);
        // One quarter paid covers the 10 % and 20 % tiers but not 30 %, so this save starts with
        // two tenths paid.
        Bestiary.setQuartersPaid(old, fish, 1);
        long oldHoard = AkumaCurrency.get(old, Currency.BELLY);
        for (int i = 0; i < Bestiary.needed(everyFish.size(), 1); i++) {
            Bestiary.record(old, new ItemStack(everyFish.get(i)));
        }
        helper.m_246336_(Bestiary.tiersPaid(old, fish) == 2
                        && AkumaCurrency.get(old, Currency.BELLY) == oldHoard,
                "a quarter paid in the old bestiary was paid again as tenths: "
                        + Bestiary.tiersPaid(old, fish));
        // This picks up where the last loop stopped, so each species is recorded once and only the
        // 30 % tier comes due.
        for (int i = Bestiary.needed(everyFish.size(), 1);
             i < Bestiary.needed(everyFish.size(), 2); i++) {
            Bestiary.record(old, new ItemStack(everyFish.get(i)));
        }
        helper.m_246336_(AkumaCurrency.get(old, Currency.BELLY) - oldHoard == Bestiary.TIER_BELLY[2],
                "the old save's next tier, 30 %, did not pay its own reward alone");

        // What the catch log held shows up in the bestiary.
        ServerPlayer upgrades = player(helper);
        // The catch log holds no count, so the fish is known with a count of 0.
        CatchLog.record(upgrades, landing.id());
        CatchLog.record(upgrades, EntityType.m_20613_(CruiseEntities.MOLE.get()));
        BestiaryView carried = Bestiary.view(upgrades);
        helper.m_246336_(Bestiary.isKnown(upgrades, landing.item())
                        && Bestiary.isKnown(upgrades, molePage)
                        && Bestiary.count(upgrades, landing.item()) == 0
                        && carried.section(fish).known() == 1
                        && carried.section(creatures).known() == 1,
                "what the catch log held is not in the bestiary");

        // And the book is what reaches the client, so what it says has to survive
        // the trip out.
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        carried.write(wire);
        BestiaryView opened = BestiaryView.read(wire);
        // Only page count, known count and the first page's location count are compared, not every
        // field.
        helper.m_246336_(opened.section(fish).pages().size() == everyFish.size()
                        && opened.section(fish).known() == 1
                        && opened.section(fish).pages().get(0).where().size()
                        == carried.section(fish).pages().get(0).where().size(),
                "the bestiary did not come back from the wire as it was sent");
        helper.m_177412_();
    }
}
