/*
 * Game tests for the Swordsmith world event, in two parts. theSwordsmithsRules checks fixed rules
 * without a running visit: config timings, the blade list with prices and materials, how offers
 * are drawn, the Forge mark on crafted blades, enchantments carried into a forged blade, saving
 * and loading orders, and the English texts. aBladeIsOrderedAndCollected runs one full visit on a
 * village square: it starts and places the event, sends commission requests through
 * SwordsmithPackets.ask in an order where each request fails for exactly one reason, then collects
 * the blade and leaves a second order across two visits. Both tests share the level-wide
 * SwordsmithOrders book, keyed by player UUID, so the second test empties its entry and stops
 * nearby visits in a finally block.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.network.SwordsmithPackets;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.Forged;
import com.garrezo.inocruise.village.ConcertEvent;
import com.garrezo.inocruise.village.FeverEvent;
import com.garrezo.inocruise.village.SwordsmithEvent;
import com.garrezo.inocruise.village.SwordsmithOrders;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.WanoSwordsmithEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Game tests for the Swordsmith: his visits, the blades he offers, the
 * commissions he takes, and the blades he hands back.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class SwordsmithGameTests {
    /**
     * Template name used by both tests, so each runs on the same template.
     */
    private static final String FLOOR = "empty";

    /**
     * Holds only static tests and helpers and is never instantiated.
     */
    private SwordsmithGameTests() {}

    /**
     * Looks up a registered item by its full id; the tests compare the result with == against
     * blades and bases, so identity is the point.
     */
    private static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
    }

    /** Stops the Swordsmith's visits on a square, then clears it as the Concert tests do. */
    private static void clear(ServerLevel level, VillageBuildingPiece square) {
        // Walks a copy of the running Swordsmith events, so stopping one inside the loop does not
        // change the collection being iterated.
        for (WorldEvent event : List.copyOf(AkumaWorldEvents.running(
                level.m_7654_(), SwordsmithEvent.INSTANCE))) {
            // The test point takes x and z from the event and y from the square's own box, so only
            // the horizontal position decides. An event within 4 blocks of the square's footprint
            // counts as on it.
            if (square.m_73547_().m_191961_(4).m_260866_(event.pos().m_123341_(),
                    square.m_73547_().m_162396_(), event.pos().m_123343_())) {
                AkumaWorldEvents.stop(level.m_7654_(), event.id());
            }
        }
        // Stops the Swordsmith's events first, then lets the Concert tests' clear do the rest of
        // the square.
        ConcertGameTests.clear(level, square);
    }

    /**
     * His list of blades and their prices, the offers of his visits, the
     * Forge's mark, orders saved, and the texts for all of it.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theSwordsmithsRules(GameTestHelper helper) {
        // The access is needed below to read each recipe's result item.
        ServerLevel level = helper.m_177100_();
        RegistryAccess access = level.m_9598_();

        // The event type must be registered under SwordsmithEvent.ID, or no visit can ever start.
        helper.m_246336_(AkumaWorldEvents.type(SwordsmithEvent.ID).isPresent(),
                "the swordsmith is no world event");
        // All four config values must keep their defaults, because the tick ranges checked below
        // are derived from them.
        helper.m_246336_(CruiseConfig.SWORDSMITH.get()
                        && CruiseConfig.SWORDSMITH_LEAST_DAYS.get() == 8
                        && CruiseConfig.SWORDSMITH_MOST_DAYS.get() == 12
                        && CruiseConfig.SWORDSMITH_STAY_HOURS.get() == 48,
                "the swordsmith does not come every 8 to 12 days for two days");
        // Fifty draws of the delay to the next visit. At 24000 ticks a day, 8 days is 192000 ticks
        // and 12 days is 288000, so every draw must fall within those bounds, ends included.
        for (int attempt = 0; attempt < 50; attempt++) {
            long wait = SwordsmithEvent.INSTANCE.nextStartDelay(level.f_46441_);
            helper.m_246336_(wait >= 192_000 && wait <= 288_000,
                    "the next swordsmith is in " + wait + " ticks");
        }
        // 48 hours at 1000 ticks an hour gives 48000. The 6000 ticks of forging named in the
        // message matches the readyAt offset checked in the second test.
        helper.m_246336_(SwordsmithEvent.INSTANCE.duration(level.f_46441_) == 48_000,
                "he stays " + SwordsmithEvent.INSTANCE.duration(level.f_46441_)
                        + " ticks and forges in 6000");

        // Grade tags from the mineminenomi namespace; a blade's tags decide whether it counts as
        // great.
        TagKey<Item> supreme = TagKey.m_203882_(Registries.f_256913_,
                new ResourceLocation("mineminenomi", "supreme_grade"));
        TagKey<Item> great = TagKey.m_203882_(Registries.f_256913_,
                new ResourceLocation("mineminenomi", "great_grade"));
        // A snapshot of every recipe of every type is used to prove that no recipe yields a
        // Swordsmith blade. The Forge recipes alone are used to find each blade's base.
        List<Recipe<?>> all = List.copyOf(level.m_7465_().m_44051_());
        List<ProfessionRecipe> forges = level.m_7465_()
                .m_44013_(CruiseRecipes.FORGING.get());

        // The list must hold exactly eight blades. The draw check below depends on that count.
        helper.m_246336_(SwordsmithEvent.BLADES.size() == 8,
                "he forges " + SwordsmithEvent.BLADES.size() + " blades");
        Set<Item> offered = new HashSet<>();
        for (SwordsmithEvent.Blade listed : SwordsmithEvent.BLADES) {
            SwordsmithEvent.Commission order = SwordsmithEvent.commission(listed);
            // A null commission fails here. So does a repeated blade, because HashSet.add returns
            // false when the item is already present.
            helper.m_246336_(order != null && offered.add(order.blade()),
                    listed.id() + " is not in the game, or twice on his list");

            ItemStack blade = new ItemStack(order.blade());
            // No blade may be Supreme Grade, and carrying the Great Grade tag must match the
            // list's great flag.
            helper.m_246336_(!blade.m_204117_(supreme) && blade.m_204117_(great) == listed.great(),
                    listed.id() + ": Supreme Grade " + blade.m_204117_(supreme)
                            + ", Great Grade " + blade.m_204117_(great)
                            + ", listed as great " + listed.great());
            // No recipe anywhere may output the blade, which leaves a commission as its only
            // source.
            helper.m_246336_(all.stream().noneMatch(recipe -> recipe.m_8043_(access).m_150930_(order.blade())),
                    listed.id() + " has a recipe: he is not the only one to make it");

            // Finds the Forge recipe for the base. A base of level 30 or higher must go with a
            // great blade, and a lower one with a plain blade. For example, a level-30 base listed
            // as plain fails.
            ProfessionRecipe from = forges.stream()
                    .filter(recipe -> recipe.m_8043_(access).m_150930_(order.base()))
                    .findFirst().orElse(null);
            helper.m_246336_(from != null && (from.getLevel() >= 30) == listed.great(),
                    listed.id() + " is made from " + listed.base() + ", which the Forge "
                            + (from == null ? "does not make" : "makes at level " + from.getLevel()));

            // Prices and materials in a fixed order. A plain blade costs 10000 Belly, 4 pure iron
            // ore and 2 diamond fragments. A great blade costs 20000 Belly, 6 ore, 4 fragments and
            // a third stack of 2 dense kairoseki. Index 2 is read only for great blades.
            helper.m_246336_(order.price() == (listed.great() ? 20_000 : 10_000)
                            && order.materials().size() == (listed.great() ? 3 : 2)
                            && order.materials().get(0).m_150930_(item("inocruise:pure_iron_ore"))
                            && order.materials().get(0).m_41613_() == (listed.great() ? 6 : 4)
                            && order.materials().get(1).m_150930_(item("inocruise:diamond_fragment"))
                            && order.materials().get(1).m_41613_() == (listed.great() ? 4 : 2)
                            && (!listed.great() || order.materials().get(2).m_150930_(item("mineminenomi:dense_kairoseki"))
                                        && order.materials().get(2).m_41613_() == 2),
                    listed.id() + " costs " + order.price() + " Belly and " + order.materials());
        }

        // Over sixty visits every blade appears; each visit offers four, two
        // plain then two great, never twice on one list.
        Set<ResourceLocation> drawn = new HashSet<>();
        // Each draw must have four distinct entries, with plain ones at positions 0 and 1 and
        // great ones at 2 and 3.
        for (int visit = 0; visit < 60; visit++) {
            List<SwordsmithEvent.Blade> offers = SwordsmithEvent.draw(level.f_46441_);
            helper.m_246336_(offers.size() == 4
                            && new HashSet<>(offers).size() == offers.size()
                            && !offers.get(0).great() && !offers.get(1).great()
                            && offers.get(2).great() && offers.get(3).great(),
                    "a visit's blades are " + offers);
            // Collects ids across all sixty draws.
            offers.forEach(blade -> drawn.add(blade.id()));
        }
        // With eight blades, every id must have turned up at least once in the sixty visits.
        helper.m_246336_(drawn.size() == SwordsmithEvent.BLADES.size(),
                "over sixty visits he offered only " + drawn);

        // A Blacksmith's katana out of the Forge carries the Forge's mark; a bullet does not.
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 2)));
        // Picks the Blacksmith only when the mode is not SOLO, then sets level 1 in either case,
        // so the craft events below come from a Blacksmith.
        if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
            AkumaProfessions.choose(player, CruiseProfessions.BLACKSMITH.get());
        }
        AkumaProfessions.setLevel(player, CruiseProfessions.BLACKSMITH.get(), 1);
        // One blade and one non-blade are each run through the Forge craft event.
        for (String id : List.of("katana", "bullet")) {
            ProfessionRecipe recipe = forges.stream()
                    .filter(filter -> filter.m_8043_(access).m_150930_(item("mineminenomi:" + id)))
                    .findFirst().orElseThrow();
            // Builds the craft event by hand. Each ingredient becomes a copy of its first matching
            // stack, and the output is a copy of the recipe result, so handlers that mark the
            // output never change the recipe's own stack.
            ProfessionCraftEvent event = new ProfessionCraftEvent(player, recipe,
                    CruiseBlocks.FORGE.get(),
                    recipe.m_7527_().stream()
                            .map(ingredient -> ingredient.m_43908_()[0].m_41777_())
                            .toList(),
                    recipe.m_8043_(access).m_41777_());

            // Posting runs every subscribed handler. The mark is then read back from the event's
            // output, not from the recipe.
            MinecraftForge.EVENT_BUS.post(event);
            boolean isBlade = id.equals("katana");
            // The katana must carry the mark with smith name "cruise-test", and the bullet must
            // carry none.
            helper.m_246336_(Forged.isForged(event.getOutput()) == isBlade
                            && (!isBlade || "cruise-test".equals(Forged.smith(event.getOutput()))),
                    "a " + id + " out of the Forge carries " + event.getOutput().m_41783_());
        }

        // A katana not from the Forge is unmarked, and a stack of several takes no mark.
        helper.m_246336_(!Forged.isForged(new ItemStack(item("mineminenomi:katana")))
                        && !Forged.mark(new ItemStack(Items.f_42749_, 3), "x"),
                "a katana found is a forged one, or what stacks takes the mark");

        // A blade he forges keeps the enchantments of the katana it was made
        // from, and carries no Forge mark.
        ItemStack edged = new ItemStack(item("mineminenomi:katana"));
        // Two enchantments, each at level 1, whose list becomes the order's enchantments below.
        edged.m_41663_(Enchantments.f_44977_, 1);
        edged.m_41663_(Enchantments.f_44986_, 1);
        // An order holding a copy of the katana's enchantment list, with readyAt 0. forged builds
        // the finished blade from that list.
        ItemStack smithed = SwordsmithEvent.forged(new SwordsmithOrders.Order(
                item("mineminenomi:sandai_kitetsu"), 0L, edged.m_41785_().m_6426_()));
        // An empty enchantment list must give an unenchanted blade.
        ItemStack plain = SwordsmithEvent.forged(new SwordsmithOrders.Order(
                item("mineminenomi:sandai_kitetsu"), 0L, new ListTag()));
        // Both enchantments must survive at level 1. The plain result must be unenchanted, and the
        // Swordsmith's blade must not carry the Forge's mark.
        helper.m_246336_(smithed.m_150930_(item("mineminenomi:sandai_kitetsu"))
                        && smithed.getEnchantmentLevel(Enchantments.f_44977_) == 1
                        && smithed.getEnchantmentLevel(Enchantments.f_44986_) == 1
                        && !plain.m_41793_()
                        && !Forged.isForged(smithed),
                "a blade made from a keen, tempered katana comes out as " + smithed.m_41783_()
                        + ", from a plain one as " + plain.m_41783_());

        // An order is saved and read back whole.
        SwordsmithOrders orders = new SwordsmithOrders();
        // A fresh UUID keys the order, as a player's UUID does in the live book.
        UUID born = UUID.randomUUID();
        orders.put(born, new SwordsmithOrders.Order(item("mineminenomi:shusui"),
                54_000, edged.m_41785_().m_6426_()));
        // Round trip: saved into a new CompoundTag, loaded into a new book, then looked up by the
        // same key.
        SwordsmithOrders.Order back = SwordsmithOrders.load(orders.m_7176_(new CompoundTag())).get(born);
        // The boundary shows readiness includes readyAt itself: 53999 is not ready and 54000 is.
        helper.m_246336_(back != null && back.blade() == item("mineminenomi:shusui")
                        && back.readyAt() == 54_000 && back.enchantments().size() == 2
                        && !back.ready(53_999) && back.ready(54_000),
                "an order saved is read back as " + back);

        // Every text the swordsmith shows has an English entry.
        try (InputStream in = SwordsmithGameTests.class
                .getResourceAsStream("/assets/inocruise/lang/en_us.json")) {
            // Reads the bundled English lang file from the classpath. The try-with-resources
            // closes the stream whether the checks pass or fail.
            JsonObject lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // Each key is checked under the inocruise.swordsmith. prefix.
            for (String key : List.of("a_village", "started", "ending", "ended",
                    "rumour.1", "rumour.2", "title", "order", "collect", "yours", "ready",
                    "ready_in", "great", "forged_blade", "price", "footer", "footer.none",
                    "ordered", "collected", "closed", "no_visit")) {
                helper.m_246336_(lang.has("inocruise.swordsmith." + key),
                        "no text for swordsmith." + key);
            }
            // Every Result other than DONE and CLOSED needs a failure text, named by the
            // lowercased enum name. A new Result value without a text fails here.
            for (SwordsmithEvent.Result result : SwordsmithEvent.Result.values()) {
                helper.m_246336_(result == SwordsmithEvent.Result.DONE
                                || result == SwordsmithEvent.Result.CLOSED
                                || lang.has("inocruise.swordsmith.failed." + result.name().toLowerCase(Locale.ROOT)),
                        "no text for a commission that ends " + result);
            }
            helper.m_246336_(lang.has("entity.inocruise.wano_swordsmith")
                            && lang.has("tooltip.inocruise.forged"),
                    "the swordsmith or the Forge's mark has no name");
        } catch (IOException unreadable) {
            // An unreadable lang file ends the test with an unchecked exception.
            throw new IllegalStateException(unreadable);
        }

        helper.m_177412_();
    }

    /**
     * He sets up on a square, takes an order, hands the blade over once it is
     * forged, and an order left with him is kept for the next visit.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "swordsmith_event")
    public static void aBladeIsOrderedAndCollected(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Square number 3 of the template's village. clear stops leftover visits and resets it
        // before this test uses it.
        VillageBuildingPiece square = ConcertGameTests.square(helper, 3);
        clear(level, square);

        ConcertGameTests.square(helper, 3);
        BlockPos middle = ConcertGameTests.middle(square);
        // The player stands at the square's middle, where the visit is started.
        ServerPlayer player = ConcertGameTests.player(helper, middle);
        // The finally block below runs even when a check throws, so no order or visit outlives
        // this test.
        try {
            // Starts the visit at the middle with freshly written data: time 0, the middle as
            // position, and no offers.
            WorldEvent visit = AkumaWorldEvents.startAt(level, SwordsmithEvent.INSTANCE,
                    middle, SwordsmithEvent.write(new CompoundTag(), 0L, middle, null)).orElseThrow();
            // Started, but not yet placed on the square.
            helper.m_246336_(!SwordsmithEvent.isPlaced(visit)
                            && SwordsmithEvent.heldAt(level.m_7654_(), middle),
                    "he set up on a square with no village");

            // place must find room on the square. Offers, duration and the entity only exist after
            // this call.
            helper.m_246336_(SwordsmithEvent.place(level, visit, square),
                    "the swordsmith found no room on the square");
            // After placing there are four offers and 48000 ticks of stay, and neither a Concert
            // nor a Fever is held at the same spot.
            helper.m_246336_(SwordsmithEvent.isPlaced(visit)
                            && SwordsmithEvent.offers(visit).size() == 4
                            && visit.endTime() - visit.startTime() == 48_000
                            && !ConcertEvent.heldAt(level.m_7654_(), middle)
                            && !FeverEvent.heldAt(level.m_7654_(), middle),
                    "his visit offers " + SwordsmithEvent.offers(visit).size()
                            + " blades and lasts " + (visit.endTime() - visit.startTime()));

            // His start message and rumour say where he is.
            String news = SwordsmithEvent.INSTANCE.startMessage(visit).getString()
                    + SwordsmithEvent.INSTANCE.rumour(visit).getString();
            // Both news texts joined must contain the middle's x and z as plain numbers.
            helper.m_246336_(news.contains(String.valueOf(middle.m_123341_()))
                            && news.contains(String.valueOf(middle.m_123343_())),
                    "his news do not say where he is: " + news);

            // One swordsmith stands at his place on the square with a katana in
            // hand; he does not despawn and takes no harm.
            List<WanoSwordsmithEntity> placed = level.m_45976_(
                    WanoSwordsmithEntity.class, AABB.m_82321_(square.m_73547_()).m_82400_(4));
            // Exactly one entity within 4 blocks of the square's box.
            helper.m_246336_(placed.size() == 1, placed.size() + " swordsmiths came");
            WanoSwordsmithEntity borrow = placed.get(0);
            BlockPos starts = borrow.m_20183_();
            // The block one step in front of him, taken from his facing, and the player is set on
            // its centre. The damage check below then comes from right beside him.
            BlockPos before = starts.m_121945_(Direction.m_122364_(borrow.m_146908_()));
            player.m_6034_(before.m_123341_() + 0.5, before.m_123342_(), before.m_123343_() + 0.5);
            // He must belong to this visit and stand at his place. He must not be removed when far
            // away, and a 50-point player attack must do no harm. He must also be alive, hold a
            // katana and stand inside the square.
            helper.m_246336_(borrow.eventId() == visit.id()
                            && borrow.m_20183_().equals(borrow.place())
                            && !borrow.m_6785_(500)
                            && !borrow.m_6469_(level.m_269111_().m_269075_(player), 50)
                            && borrow.m_6084_()
                            && borrow.m_6844_(EquipmentSlot.MAINHAND).m_150930_(item("mineminenomi:katana"))
                            && square.m_73547_().m_71051_(borrow.m_20183_()),
                    "the swordsmith is at " + borrow.m_20183_()
                            + ", his place " + borrow.place()
                            + ", in his hand " + borrow.m_6844_(EquipmentSlot.MAINHAND));

            // Two offers set by hand: a Sandai Kitetsu and a Wado Ichimonji.
            SwordsmithEvent.setOffers(visit, List.of(
                    SwordsmithEvent.BLADES.get(0), SwordsmithEvent.BLADES.get(3)));
            // Offers keep the order they were set in.
            SwordsmithEvent.Commission basic = SwordsmithEvent.offers(visit).get(0);
            SwordsmithEvent.Commission best = SwordsmithEvent.offers(visit).get(1);
            helper.m_246336_(basic.blade() == item("mineminenomi:sandai_kitetsu")
                            && basic.base() == item("mineminenomi:katana")
                            && best.blade() == item("mineminenomi:wado_ichimonji")
                            && best.base() == item("mineminenomi:warabide_sword"),
                    "his offers are not the two set");

            // The same book the packets write to. The entity id is how ask finds the Swordsmith.
            SwordsmithOrders book = SwordsmithOrders.of(level);
            int stands = borrow.m_19879_();

            // A katana not from the Forge is not taken as the base.
            ItemStack mine = new ItemStack(basic.base());
            // An enchanted katana without the Forge mark, given with full materials and 60000
            // Belly, so the missing mark is the only reason to refuse.
            mine.m_41663_(Enchantments.f_44977_, 3);
            player.m_150109_().m_36054_(mine);
            basic.materials().forEach(stack -> player.m_150109_().m_36054_(stack.m_41777_()));
            AkumaCurrency.give(player, Currency.BELLY, 60_000);
            helper.m_246336_(SwordsmithPackets.ask(player, stands, 0) == SwordsmithEvent.Result.NO_BLADE,
                    "a katana found was taken for a Blacksmith's");
            // Empties the inventory; the Belly balance is left as it is.
            player.m_150109_().m_6211_();

            // Two forged katanas, but no materials.
            ItemStack forged = new ItemStack(basic.base());
            // Slot 0 holds a marked plain katana and slot 1 a marked enchanted one. With no
            // materials, SHORT is the only reason to refuse.
            forged.m_41663_(Enchantments.f_44977_, 1);
            Forged.mark(forged, "a smith");
            ItemStack unforged = new ItemStack(basic.base());
            Forged.mark(unforged, "a smith");
            player.m_150109_().m_6836_(0, unforged);
            player.m_150109_().m_6836_(1, forged);
            helper.m_246336_(SwordsmithPackets.ask(player, stands, 0) == SwordsmithEvent.Result.SHORT,
                    "a commission was taken with no materials");
            // Materials restored, so only money and distance are tested next.
            basic.materials().forEach(stack -> player.m_150109_().m_36054_(stack.m_41777_()));

            // One Belly short is refused, and so is an order from thirty blocks away.
            long belly = AkumaCurrency.get(player, Currency.BELLY);
            // Takes all but 9999 Belly, one short of the 10000 plain price. The refusal must leave
            // no order and both katanas.
            AkumaCurrency.take(player, Currency.BELLY, belly - 9999L);
            helper.m_246336_(SwordsmithPackets.ask(player, stands, 0) == SwordsmithEvent.Result.POOR
                            && book.get(player.m_20148_()) == null
                            && player.m_150109_().m_18947_(basic.base()) == 2,
                    "a commission was taken for 9 999 Belly");
            // 9999 plus 50001 brings the balance back to 60000. The player then stands 30 blocks
            // off on x, which must be refused as GONE.
            AkumaCurrency.give(player, Currency.BELLY, 50001L);
            player.m_6034_(borrow.m_20185_() + 30, borrow.m_20186_(), borrow.m_20189_());
            helper.m_246336_(SwordsmithPackets.ask(player, stands, 0) == SwordsmithEvent.Result.GONE,
                    "a commission was taken from thirty blocks away");
            // One block away, within reach for the successful request.
            player.m_6034_(borrow.m_20185_() + 1, borrow.m_20186_(), borrow.m_20189_());

            // Everything clear, and he takes it.
            belly = AkumaCurrency.get(player, Currency.BELLY);
            // Time read just before the request; the order must be ready at this time plus 6000.
            long forging = CruiseClock.time(level);
            helper.m_246336_(SwordsmithPackets.ask(player, stands, 0) == SwordsmithEvent.Result.DONE,
                    "a full commission was refused");
            SwordsmithOrders.Order order = book.get(player.m_20148_());
            // Exactly the price is charged and every material is used up. Of the two katanas, the
            // unenchanted one is left in slot 0, so the enchanted one from slot 1 was taken as the
            // base.
            helper.m_246336_(belly - AkumaCurrency.get(player, Currency.BELLY) == basic.price()
                            && order != null && order.blade() == basic.blade()
                            && order.readyAt() == forging + 6000L
                            && player.m_150109_().m_18947_(basic.base()) == 1
                            && player.m_150109_().m_8020_(0).m_150930_(basic.base())
                            && !player.m_150109_().m_8020_(0).m_41793_()
                            && basic.materials().stream()
                                    .allMatch(stack -> player.m_150109_().m_18947_(stack.m_41720_()) == 0),
                    "the order took " + (belly - AkumaCurrency.get(player, Currency.BELLY)) + " Belly and left "
                            + player.m_150109_().m_18947_(basic.base()) + " katana; the order " + order);

            // With one order waiting he takes no second.
            basic.materials().forEach(stack -> player.m_150109_().m_36054_(stack.m_41777_()));
            // A second request is refused as PENDING while the first order is outstanding, and no
            // katana is taken.
            helper.m_246336_(SwordsmithPackets.ask(player, stands, 0) == SwordsmithEvent.Result.PENDING
                            && player.m_150109_().m_18947_(basic.base()) == 1,
                    "a second order was taken while the first is forged");

            // He hands it over only when it is forged.
            helper.m_246336_(SwordsmithPackets.ask(player, stands, -1) == SwordsmithEvent.Result.NOT_READY
                            && SwordsmithEvent.collect(player, forging + 6000L - 1L)
                                    == SwordsmithEvent.Result.NOT_READY,
                    "the blade was handed over before its hour");
            // Index -1 asks to collect rather than order. One tick before readyAt gives NOT_READY,
            // and at readyAt collection succeeds and removes the order from the book.
            helper.m_246336_(SwordsmithEvent.collect(player, forging + 6000L)
                            == SwordsmithEvent.Result.DONE
                            && book.get(player.m_20148_()) == null,
                    "the blade was not handed over at its hour");
            // The blade handed over carries the base katana's keen edge.
            ItemStack got = ItemStack.f_41583_;
            // Scans every slot for the blade; if several matched, the last one would be kept.
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                if (player.m_150109_().m_8020_(slot).m_150930_(basic.blade())) {
                    got = player.m_150109_().m_8020_(slot);
                }
            }
            // The blade carries the enchantment of the slot-1 katana at level 1, showing that the
            // base's enchantments pass through the order.
            helper.m_246336_(!got.m_41619_()
                            && got.getEnchantmentLevel(Enchantments.f_44977_) == 1,
                    "he was handed " + got + " " + got.m_41783_()
                            + ", not a Sandai Kitetsu with his katana's keen edge");
            // With the order gone, a second collection finds NOTHING.
            helper.m_246336_(SwordsmithPackets.ask(player, stands, -1) == SwordsmithEvent.Result.NOTHING,
                    "a second blade was handed over");

            // A Great Grade commission is taken too.
            player.m_150109_().m_6211_();
            // A marked great base in slot 0 and its three material stacks; index 1 selects the
            // great offer.
            ItemStack best2 = new ItemStack(best.base());
            Forged.mark(best2, "a smith");
            player.m_150109_().m_6836_(0, best2);
            best.materials().forEach(stack -> player.m_150109_().m_36054_(stack.m_41777_()));
            helper.m_246336_(SwordsmithPackets.ask(player, stands, 1) == SwordsmithEvent.Result.DONE
                            && book.get(player.m_20148_()).blade() == best.blade(),
                    "the Great Grade commission was refused");

            // His visit over, he is gone but the order is kept.
            helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), visit.id())
                            && !borrow.m_6084_() && !SwordsmithEvent.heldAt(level.m_7654_(), middle)
                            && book.get(player.m_20148_()) != null,
                    "his visit over, he is still there or the blade is lost");

            // The next visit's swordsmith hands over the blade ordered from the first.
            WorldEvent next = AkumaWorldEvents.startAt(level, SwordsmithEvent.INSTANCE,
                    middle, SwordsmithEvent.write(new CompoundTag(), 0L, middle, null)).orElseThrow();
            // A second visit at the same middle must also find room once the first has stopped.
            helper.m_246336_(SwordsmithEvent.place(level, next, square), "the next swordsmith found no room");
            // Takes the first Swordsmith near the square; the first one is no longer alive by now.
            WanoSwordsmithEntity another = level.m_45976_(WanoSwordsmithEntity.class,
                    AABB.m_82321_(square.m_73547_()).m_82400_(4)).get(0);
            // Replaces the order with one that is ready at the current time, so collection works
            // without waiting 6000 ticks.
            book.put(player.m_20148_(), new SwordsmithOrders.Order(best.blade(), CruiseClock.time(level), new ListTag()));
            // A different entity hands over the order left with the first one. The blade ends up
            // in the inventory once, and the book entry is removed.
            helper.m_246336_(another != borrow
                            && SwordsmithPackets.ask(player, another.m_19879_(), -1) == SwordsmithEvent.Result.DONE
                            && player.m_150109_().m_18947_(best.blade()) == 1
                            && book.get(player.m_20148_()) == null,
                    "the next swordsmith did not hand over the blade left with the first");
            // Stops the second visit before the finally block's clear runs.
            AkumaWorldEvents.stop(level.m_7654_(), next.id());
        } finally {
            // Removes this player's entry from the shared book, then stops visits and resets the
            // square, so later tests start without leftovers.
            SwordsmithOrders.of(level).take(player.m_20148_());
            clear(level, square);
        }

        helper.m_177412_();
    }
}
