package com.garrezo.inocruise.village;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.Forged;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The Wano swordsmith, a visitor who pitches a stall in a village's market square and takes
 * commissions: a forged base blade, some materials and a belly price buy one of his named blades,
 * which can be collected once it is finished and keeps those of the base's enchantments that fit it.
 */
public final class SwordsmithEvent extends WorldEventType {

    public static final ResourceLocation ID = new ResourceLocation("inocruise", "swordsmith");
    public static final SwordsmithEvent INSTANCE = new SwordsmithEvent();

    /** How far from the player a village may be to host him. */
    public static final int REACH = 800;

    /**
     * How many lesser and how many great blades a visit offers, drawn anew each time he is placed.
     */
    public static final int LESSER_OFFERED = 2;
    public static final int GREAT_OFFERED = 2;

    /** How long a commission takes, on the cruise clock. */
    public static final long FORGING = 6000L;

    /** What a commission costs, belly — and a great blade costs twice a lesser one. */
    public static final long LESSER_PRICE = 10_000;
    public static final long GREAT_PRICE = 2 * LESSER_PRICE;

    public static final double REACH_SQR = 64.0;

    /**
     * Candidate stand positions within the market square piece, tried in order: an x offset and two
     * z offsets, one for each end of the stand.
     */
    private static final int[][] SPOTS = {
            {  4 + 2, 2, 1 + 2 },
            { 10 + 2, 2, 1 + 2 },
            {  7 + 2, 5, 2 + 2 }
    };

    private static final String VILLAGE = "Village";
    private static final String SQUARE = "Square";
    private static final String NAME = "Name";
    private static final String PLACED = "Placed";
    private static final String SMITH = "Smith";
    private static final String OFFERS = "Offers";

    /**
     * A blade he can make: its item, the base item it is made from, and whether it is a great blade
     * (dearer, and asking for more materials).
     */
    public record Blade(ResourceLocation id, ResourceLocation base, boolean great) { }

    private static Blade blade(String name, String base, boolean great) {
        return new Blade(new ResourceLocation("mineminenomi", name), new ResourceLocation("mineminenomi", base), great);
    }

    /** Every blade he can make; a visit offers a few of these. */
    public static final List<Blade> BLADES = List.of(
            // the lesser blades
            blade("sandai_kitetsu", "katana", false),
            blade("kikoku", "katana", false),
            blade("durandal", "broadsword", false),
            // the great blades
            blade("wado_ichimonji", "warabide_sword", true),
            blade("nidai_kitetsu", "warabide_sword", true),
            blade("shusui", "warabide_sword", true),
            blade("enma", "warabide_sword", true),
            blade("ame_no_habakiri", "warabide_sword", true)
    );

    /** A priced commission: the blade made, the base it needs, the materials it takes and its price. */
    public record Commission(Item blade, Item base, List<ItemStack> materials, long price, boolean great) { }

    public enum Result {
        /** The order was placed, or the finished blade was handed over. */
        DONE,
        /** The player already has an order waiting. */
        PENDING,
        /** The player carries no forged base of the right kind. */
        NO_BLADE,
        /** The player does not carry the materials it needs. */
        SHORT,
        /** The player cannot afford the price. */
        POOR,
        /** Taking the payment failed. */
        REFUSED,
        /** The village refuses to deal with the player. */
        CLOSED,
        /** The smith is not placed, or there is no such offer. */
        GONE,
        /** The order is not finished yet. */
        NOT_READY,
        /** The player has no order to collect. */
        NOTHING
    }

    private SwordsmithEvent() {
        super(ID);
    }

    private static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
    }

    /**
     * A commission for one of his blades, or {@code null} if any item it needs is not registered.
     */
    @Nullable
    public static Commission commission(Blade blade) {
        Item made = BuiltInRegistries.f_257033_.m_7745_(blade.id());
        Item base = BuiltInRegistries.f_257033_.m_7745_(blade.base());
        Item pureIron = item("inocruise:pure_iron_ore");
        Item fragment = item("inocruise:diamond_fragment");
        Item denseKairoseki = item("mineminenomi:dense_kairoseki");
        if (made == Items.f_41852_ || base == Items.f_41852_ || pureIron == Items.f_41852_ || fragment == Items.f_41852_
                || denseKairoseki == Items.f_41852_) {
            return null;
        }
        List<ItemStack> materials = blade.great()
                ? List.of(new ItemStack(pureIron, 6), new ItemStack(fragment, 4), new ItemStack(denseKairoseki, 2))
                : List.of(new ItemStack(pureIron, 4), new ItemStack(fragment, 2));
        return new Commission(made, base, materials, blade.great() ? GREAT_PRICE : LESSER_PRICE, blade.great());
    }

    @Override
    public boolean isEnabled() {
        return CruiseConfig.SWORDSMITH.get();
    }

    @Override
    public long nextStartDelay(RandomSource random) {
        return EventClock.days(random, CruiseConfig.SWORDSMITH_LEAST_DAYS.get(), CruiseConfig.SWORDSMITH_MOST_DAYS.get());
    }

    @Override
    public long duration(RandomSource random) {
        return EventClock.hours(CruiseConfig.SWORDSMITH_STAY_HOURS.get());
    }

    @Override
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data) {
        // Takes the first village from near() that no concert, fever or other swordsmith visit is
        // using; the event data is filled in only for that one.
        for (KnownVillages.Village village : KnownVillages.of(level).near(player.m_20183_(), REACH)) {
            MinecraftServer server = level.m_7654_();
            if (ConcertEvent.heldAt(server, village.square()) || FeverEvent.heldAt(server, village.square())
                    || heldAt(server, village.square())) {
                continue;
            }
            // start() depends on SQUARE being written here, and the village's name is saved now so
            // the messages can show it later.
            write(data, village.id(), village.square(), VillageNames.name(level, village.id()));
            return Optional.of(village.square());
        }
        return Optional.empty();
    }

    public static CompoundTag write(CompoundTag data, long village, BlockPos square, @Nullable Component name) {
        data.m_128356_(VILLAGE, village);
        data.m_128365_(SQUARE, NbtUtils.m_129224_(square));
        if (name != null) {
            data.m_128359_(NAME, Component.Serializer.m_130703_(name));
        }
        return data;
    }

    @Override
    public boolean start(ServerLevel level, WorldEvent event) {
        // Data without a square never came through findPlace, so the event does not start. With a
        // square it starts even if he cannot be placed yet, and tick keeps retrying.
        if (!event.data().m_128441_(SQUARE)) {
            return false;
        }
        tryToPlace(level, event);
        return true;
    }

    @Override
    public void tick(ServerLevel level, WorldEvent event) {
        if (!isPlaced(event)) {
            tryToPlace(level, event);
        }
    }

    public static boolean isPlaced(WorldEvent event) {
        return event.data().m_128471_(PLACED);
    }

    private static BlockPos square(WorldEvent event) {
        return NbtUtils.m_129239_(event.data().m_128469_(SQUARE));
    }

    private static void tryToPlace(ServerLevel level, WorldEvent event) {
        BlockPos square = square(event);
        // Until the square passes both level checks nothing is done, and the next tick tries
        // again.
        if (!level.m_46749_(square) || !level.m_143340_(square)) {
            return;
        }
        List<VillageBuildingPiece> buildings = KnownVillages.buildingsAt(level, square);
        // Without the market square piece there is nowhere to pitch the stall.
        VillageBuildingPiece piece = KnownVillages.building(buildings, VillagePiece.MARKET_SQUARE);
        if (piece == null) {
            return;
        }
        // A dead village, or a square with no room, ends the visit.
        if (KnownVillages.deadAt(level, square) || !place(level, event, piece)) {
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
        }
    }

    /** Put the smith at the first free stand spot and draw this visit's stock. */
    public static boolean place(ServerLevel level, WorldEvent event, VillageBuildingPiece square) {
        // Stands go one block above the market square's ground layer.
        int layer = VillagePiece.MARKET_SQUARE.ground + 1;
        for (int[] spot : SPOTS) {
            VillageStalls.Stand stand = new VillageStalls.Stand(
                    square.at(spot[0], layer, spot[1]),
                    square.at(spot[0], layer, spot[2]));
            // A spot is skipped if its stall position is taken or if a village visitor already
            // stands there.
            if (!VillageStalls.free(level, stand.at())) {
                continue;
            }
            if (!level.m_45976_(VillageVisitorEntity.class, new AABB(stand.at())).isEmpty()) {
                continue;
            }
            WanoSwordsmithEntity smith = CruiseEntities.WANO_SWORDSMITH.get().m_20615_(level);
            // If the entity cannot be created, he is not placed and tryToPlace stops the visit.
            if (smith == null) {
                return false;
            }
            BlockPos at = stand.at();
            smith.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, stand.yaw(), 0.0F);
            smith.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);
            smith.m_5618_(stand.yaw());
            smith.m_5616_(stand.yaw());
            smith.attend(event.id(), at);
            level.m_47205_(smith);

            CompoundTag data = event.data();
            // His UUID is kept so end() can remove him.
            data.m_128362_(SMITH, smith.m_20148_());
            ListTag offers = new ListTag();
            // The stock is drawn once, when he is placed, and saved as blade ids, so it stays the
            // same for the whole visit.
            draw(level.m_213780_()).forEach(blade -> offers.add(StringTag.m_129297_(blade.id().toString())));
            data.m_128365_(OFFERS, offers);
            // PLACED is set only after the smith and the offers are stored, so tick stops retrying
            // only once the visit is complete.
            data.m_128379_(PLACED, true);
            return true;
        }
        // No free spot.
        return false;
    }

    /**
     * Which blades the visit carries: up to {@link #LESSER_OFFERED} lesser and {@link #GREAT_OFFERED}
     * great blades from {@link #BLADES}, each drawn without repeat from those that can be commissioned.
     */
    public static List<Blade> draw(RandomSource random) {
        List<Blade> lesser = new ArrayList<>();
        List<Blade> great = new ArrayList<>();
        for (Blade blade : BLADES) {
            // This is the same check order() meets later, through offers().
            if (commission(blade) == null) {
                continue; // an item it needs is missing — it cannot be bought, so it is not offered
            }
            (blade.great() ? great : lesser).add(blade);
        }
        List<Blade> drawn = new ArrayList<>();
        // remove() takes each drawn blade out of its pool, so a visit never offers the same blade
        // twice. With three lesser and five great blades this gives 2 + 2. A smaller pool gives
        // fewer.
        for (int i = 0; i < LESSER_OFFERED && !lesser.isEmpty(); i++) {
            drawn.add(lesser.remove(random.m_188503_(lesser.size())));
        }
        for (int i = 0; i < GREAT_OFFERED && !great.isEmpty(); i++) {
            drawn.add(great.remove(random.m_188503_(great.size())));
        }
        return drawn;
    }

    @Override
    public void end(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        if (!data.m_128403_(SMITH)) {
            return;
        }
        // The smith is removed only if the level can find him by his UUID.
        Entity smith = level.m_8791_(data.m_128342_(SMITH));
        if (smith != null) {
            smith.m_146870_();
        }
    }

    // --- the rules of the stand --------------------------------------------------------------

    public static boolean heldAt(MinecraftServer server, BlockPos square) {
        for (WorldEvent event : AkumaWorldEvents.running(server, INSTANCE)) {
            // Any running swordsmith visit whose square lies within 8 blocks counts as held at
            // this square.
            if (event.data().m_128441_(SQUARE) && square(event).m_123314_(square, 8.0D)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The commissions on offer this visit, in their stored order; empty until he has been placed.
     */
    public static List<Commission> offers(WorldEvent event) {
        // 8 is the string tag type
        ListTag saved = event.data().m_128437_(OFFERS, 8);
        List<Commission> offers = new ArrayList<>();
        for (int i = 0; i < saved.size(); i++) {
            // Ids that no longer parse or match a registered blade are dropped. order() indexes
            // into this rebuilt list, so its positions can differ from the saved one.
            ResourceLocation id = ResourceLocation.m_135820_(saved.m_128778_(i));
            for (Blade blade : BLADES) {
                // Ids are matched against BLADES, so a saved id that is not in the list gives no
                // offer.
                Commission commission = blade.id().equals(id) ? commission(blade) : null;
                if (commission != null) {
                    offers.add(commission);
                }
            }
        }
        return offers;
    }

    /** Replaces the visit's offers with the given blades. */
    public static void setOffers(WorldEvent event, List<Blade> blades) {
        ListTag offers = new ListTag();
        blades.forEach(blade -> offers.add(StringTag.m_129297_(blade.id().toString())));
        event.data().m_128365_(OFFERS, offers);
    }

    /**
     * The slot of a forged base for this commission, preferring the one carrying the most enchantment
     * levels. {@code -1} for none.
     */
    public static int forgedBlade(Inventory inventory, Commission commission) {
        int best = -1;
        int bestLevels = -1;
        // Because the test is strict, the first slot wins a tie. An unenchanted base (sum 0) still
        // beats the starting -1.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_150930_(commission.base()) || !Forged.isForged(stack)) {
                continue;
            }
            int levels = EnchantmentHelper.m_44831_(stack).values().stream().mapToInt(Integer::intValue).sum();
            if (levels > bestLevels) {
                best = slot;
                bestLevels = levels;
            }
        }
        return best;
    }

    /** Does the player carry all the materials this commission needs, in full? */
    public static boolean hasMaterials(Inventory inventory, Commission commission) {
        // Counts are summed over the whole inventory, so materials split across several stacks
        // count together.
        return commission.materials().stream().allMatch(material ->
                inventory.m_18947_(material.m_41720_()) >= material.m_41613_());
    }

    /**
     * Order one of the visit's blades: take the price, the base and the materials, and record an
     * order that is ready after {@link #FORGING}.
     */
    public static Result order(ServerPlayer player, WorldEvent event, int index) {
        ServerLevel level = player.m_284548_();
        // The checks come before anything is taken. Their order decides which Result the player
        // sees when several would apply.
        if (!isPlaced(event)) {
            return Result.GONE;
        }
        if (VillageCrimes.refuses(level, square(event), player)) {
            return Result.CLOSED;
        }
        SwordsmithOrders orders = SwordsmithOrders.of(level);
        // One order per player. A second must wait until the first is collected.
        if (orders.get(player.m_20148_()) != null) {
            return Result.PENDING;
        }
        List<Commission> offers = offers(event);
        if (index < 0 || index >= offers.size()) {
            return Result.GONE;
        }
        Commission commission = offers.get(index);
        Inventory inventory = player.m_150109_();
        int slot = forgedBlade(inventory, commission);
        if (slot < 0) {
            return Result.NO_BLADE;
        }
        if (!hasMaterials(inventory, commission)) {
            return Result.SHORT;
        }
        // Only after every item check passes is the price taken. A failed take returns before the
        // base or materials are touched.
        if (!AkumaCurrency.canAfford(player, Currency.BELLY, commission.price())) {
            return Result.POOR;
        }
        if (!AkumaCurrency.take(player, Currency.BELLY, commission.price())) {
            return Result.REFUSED;
        }
        // The base and the materials are taken now; the base's enchantments travel with the order.
        ItemStack blade = inventory.m_8020_(slot);
        // The enchantments are copied before the slot is emptied, because the order needs them
        // after the base is gone.
        ListTag enchantments = blade.m_41785_().m_6426_();
        inventory.m_6836_(slot, ItemStack.f_41583_);
        for (ItemStack material : commission.materials()) {
            int owed = material.m_41613_();
            // Materials are taken from the first matching stacks onward. hasMaterials() has
            // already confirmed the full count, so owed reaches zero.
            for (int i = 0; i < inventory.m_6643_() && owed > 0; i++) {
                ItemStack stack = inventory.m_8020_(i);
                if (stack.m_150930_(material.m_41720_())) {
                    int taken = Math.min(owed, stack.m_41613_());
                    stack.m_41774_(taken);
                    owed -= taken;
                }
            }
        }
        // Marks the inventory changed after stacks were shrunk in place.
        inventory.m_6596_();
        orders.put(player.m_20148_(),
                new SwordsmithOrders.Order(commission.blade(), CruiseClock.time(level) + FORGING, enchantments));
        return Result.DONE;
    }

    /**
     * Hand over the player's order, if there is one and it is finished. It needs no village and no
     * stall.
     */
    public static Result collect(ServerPlayer player) {
        return collect(player, CruiseClock.time(player.m_284548_()));
    }

    public static Result collect(ServerPlayer player, long dayTime) {
        SwordsmithOrders orders = SwordsmithOrders.of(player.m_284548_());
        SwordsmithOrders.Order order = orders.get(player.m_20148_());
        if (order == null) {
            return Result.NOTHING;
        }
        if (!order.ready(dayTime)) {
            return Result.NOT_READY;
        }
        // The order is removed before the blade is given, so a repeated call cannot hand it over
        // twice.
        orders.take(player.m_20148_());
        // Into the inventory, or dropped if there is no room.
        player.m_150109_().m_150079_(forged(order));
        return Result.DONE;
    }

    /** The finished blade, carrying those of its base's enchantments that can apply to it. */
    public static ItemStack forged(SwordsmithOrders.Order order) {
        ItemStack blade = new ItemStack(order.blade());
        Map<Enchantment, Integer> kept = new LinkedHashMap<>();
        // Enchantments the new blade cannot take are dropped. The LinkedHashMap keeps the rest in
        // their stored order.
        EnchantmentHelper.m_44882_(order.enchantments()).forEach((enchantment, level) -> {
            if (enchantment.m_6081_(blade)) {
                kept.put(enchantment, level);
            }
        });
        // With nothing kept, the blade is left exactly as created.
        if (!kept.isEmpty()) {
            EnchantmentHelper.m_44865_(kept, blade);
        }
        return blade;
    }

    // --- the messages ------------------------------------------------------------------------

    private static Component village(WorldEvent event) {
        // The name is stored as serialized component JSON by write().
        String name = event.data().m_128461_(NAME);
        if (!name.isEmpty()) {
            try {
                Component read = Component.Serializer.m_130701_(name);
                if (read != null) {
                    return read;
                }
            } catch (RuntimeException ignored) {
                // An unreadable name falls back to the generic one.
            }
        }
        return Component.m_237115_("inocruise.swordsmith.a_village");
    }

    @Nullable
    @Override
    public Component startMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.swordsmith.started",
                village(event), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    @Override
    public Component warningMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.swordsmith.ending",
                village(event), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    @Override
    public Component endMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.swordsmith.ended", village(event));
    }

    @Nullable
    @Override
    public Component rumour(WorldEvent event) {
        // Alternates between the two rumour texts by event id.
        int variant = 1 + event.id() % 2;
        return Component.m_237110_("inocruise.swordsmith.rumour." + variant,
                village(event), event.pos().m_123341_(), event.pos().m_123343_());
    }
}
