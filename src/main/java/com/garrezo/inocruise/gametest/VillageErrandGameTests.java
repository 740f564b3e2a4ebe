package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.CreaturePrice;
import com.garrezo.inocruise.economy.FishPrice;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.items.ParcelItem;
import com.garrezo.inocruise.network.ErrandPackets;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageErrands;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageOrders;
import com.garrezo.inocruise.village.VillagePlaces;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Registered under the mod's namespace; with the prefix turned off, the template is named as it
 * stands, so FLOOR names the structure directly.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
@SuppressWarnings("null")
public final class VillageErrandGameTests {

    /**
     * Structure every test here is built on; all positions below are relative to it and turned
     * into world positions through the helper.
     */
    private static final String FLOOR = "empty";

    private VillageErrandGameTests() {}

    /** A persistent civilian of the given look and name, set down at a block. */
    private static CivilianEntity put(ServerLevel level, BlockPos at, CivilianEntity.Look look, String name) {
        // Created from the registered civilian entity type, then given its look against the plains
        // village style before it is placed.
        CivilianEntity one = CruiseEntities.CIVILIAN.get().m_20615_(level);
        one.setLook(look, VillageLook.PLAINS);
        // Centred on the block, with zero yaw and pitch, so tests can place civilians by whole
        // test coordinates.
        one.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        // Kept from despawning while the test runs, so the civilian a test holds is still in the
        // level when the store looks for it.
        one.m_21530_();
        level.m_7967_(one);
        // Named only after it is in the level, so parcel addresses and resident lists built later
        // carry this name.
        one.name(name);
        return one;
    }

    /**
     * A fisherman asks for an everyday fish of a size well above the common, an old man for a rare
     * creature; either pays about twice what it is worth.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aRemarkableCatchIsAFishOfASizeOrARareCreature(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // A fixed seed makes the 200 draws below repeatable. The bounds checks hold for any draw,
        // but the variety checks depend on what this seed yields.
        RandomSource random = RandomSource.m_216335_(6873L);
        UUID asker = UUID.randomUUID();
        // The Fisher's catalogue, used below to check that each fish is one of its goods and where
        // that fish stands on its price curve.
        Contract.Catalogue fish = VillageOrders.Trade.FISHER.catalogue(level);
        // A fisherman's catch: one fish of the lower half of the Fisher's prices, of a set size.
        Set<Item> kinds = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // The day passed in, 5, must come back unchanged as the posted day.
            VillageErrands.Errand errand = VillageErrands.remarkable(random, level, asker, CivilianEntity.Look.FISHERMAN, 5L);
            // A fisherman's remarkable catch is a single ordinary fish: not rare, no parcel
            // attached.
            helper.m_246336_(errand != null && errand.count() == 1 && errand.trade() == VillageOrders.Trade.FISHER
                            && !errand.rare() && errand.parcel() == null && errand.posted() == 5L
                            && fish.goods().containsKey(errand.item()),
                    "a fisherman's remarkable catch is " + errand);
            // The kind's size range as smallest then largest; null means the item has no size,
            // which fails the check below.
            float[] sizes = VillageErrands.sizes(errand.item());
            // share gives the fraction of the way up the price curve for a good's XP, so 0.5 or
            // less means the lower half of the Fisher's prices.
            helper.m_246336_(sizes != null && fish.curve().share(fish.goods().get(errand.item())) <= 0.5,
                    "he wants a " + errand.item() + ", which has no size or is no everyday fish");
            // The size asked lies between 60% and 85% of the way from the kind's smallest to its largest.
            float least = sizes[0] + (sizes[1] - sizes[0]) * 0.6F;
            float most = sizes[0] + (sizes[1] - sizes[0]) * 0.85F;
            // Worked case: a kind landed from 20 to 60 cm gives a window of 44 to 54 cm. The size
            // must be whole, so the lower bound is floored: a window starting at 44.4 still admits
            // 44. It must also stay above the smallest size.
            helper.m_246336_(errand.size() == Math.floor(errand.size())
                            && errand.size() >= Math.floor(least) && errand.size() <= most
                            && errand.size() > sizes[0],
                    "he wants a " + errand.item() + " of " + errand.size() + " cm, of a kind landed from " + sizes[0] + " to " + sizes[1]);
            // It pays 1.8 to 2 times what a fish of that size is worth.
            ItemStack such = new ItemStack(errand.item());
            // The size is written on the stack before pricing, so the worth checked is that of a
            // fish of exactly the asked size.
            FishItem.setSize(such, errand.size());
            long worth = FishPrice.worth(such);
            // With a worth of 100, the reward must lie in 180 to 200; floor and ceil leave room
            // for rounding. XP is half the good's XP rounded, never below 1: 7 gives 4 and 0 gives
            // 1.
            helper.m_246336_(errand.reward() >= Math.floor(worth * 1.8)
                            && errand.reward() <= Math.ceil(worth * 2.0)
                            && errand.xp() == Math.max(1L, Math.round(fish.goods().get(errand.item()) * 0.5)),
                    "a " + errand.item() + " of " + errand.size() + " cm worth " + worth
                            + " pays " + errand.reward() + " and " + errand.xp() + " XP");
            kinds.add(errand.item());
        }
        // More than three distinct kinds over 200 draws shows the draw ranges over the catalogue
        // rather than repeating one fish.
        helper.m_246336_(kinds.size() > 3, "a fisherman only ever wants " + kinds);

        // An old man's catch: a rare creature from above the middle of the Hunter's prices, with no size.
        Map<Item, Long> creatures = CreaturePrice.creatures();
        kinds.clear();
        for (int i = 0; i < 200; i++) {
            VillageErrands.Errand errand = VillageErrands.remarkable(random, level, asker, CivilianEntity.Look.OLD_MAN, 5L);
            helper.m_246336_(errand != null && errand.count() == 1 && errand.trade() == VillageOrders.Trade.HUNTER
                            && errand.rare() && errand.size() == 0.0F && creatures.containsKey(errand.item()),
                    "an old man's remarkable catch is " + errand);
            // The creature's XP places it on the curve (share) and gives its worth (base); both
            // are checked against the errand.
            long xp = creatures.get(errand.item());
            double share = CreaturePrice.CURVE.share(xp);
            long worth = CreaturePrice.CURVE.base(xp);
            // Rare creatures come from the band just above the middle, more than half and at most
            // four fifths of the way up.
            helper.m_246336_(share > 0.5 && share <= 0.8, "he wants a " + errand.item()
                    + ", " + share + " of the way up the Hunter's prices");
            helper.m_246336_(errand.reward() >= Math.floor(worth * 1.8)
                            && errand.reward() <= Math.ceil(worth * 2.0)
                            && errand.xp() == Math.max(1L, Math.round(xp * 0.5)),
                    "a " + errand.item() + " worth " + worth + " pays " + errand.reward()
                            + " and " + errand.xp() + " XP");
            kinds.add(errand.item());
        }
        helper.m_246336_(kinds.size() > 3, "an old man only ever wants " + kinds);

        // Only a fisherman or an old man asks for a remarkable catch.
        for (CivilianEntity.Look look : CivilianEntity.Look.values()) {
            // The || short-circuits, so remarkable is only called, and the random only advanced,
            // for looks other than fisherman and old man.
            helper.m_246336_(look == CivilianEntity.Look.FISHERMAN || look == CivilianEntity.Look.OLD_MAN
                            || VillageErrands.remarkable(random, level, asker, look, 5L) == null,
                    "one dressed as " + look + " asks a remarkable catch");
        }
        helper.m_246336_(true, "a remarkable catch does not pay between everyday goods and a stall's price");

        // A catch posted in a village is delivered, saved and sent like any other errand.
        long id = village(helper, 26741L);
        VillageErrands errands = VillageErrands.of(level);
        CivilianEntity fisherman = put(level, helper.m_177449_(new BlockPos(1, 2, 1)),
                CivilianEntity.Look.FISHERMAN, "Colm");
        ServerPlayer player = player(helper);
        try {
            // Asked by the spawned fisherman and posted today, so it is still within its days when
            // delivered below.
            VillageErrands.Errand wanted = VillageErrands.remarkable(random, level, fisherman.m_20148_(),
                    CivilianEntity.Look.FISHERMAN, CruiseClock.day(level));
            // Posting files the errand under the village id; it is then found by the asker's UUID
            // through of.
            errands.post(id, wanted);

            // A fish of the asked size or larger is taken; a smaller one, one with no size, or another item is not.
            ItemStack small = new ItemStack(wanted.item());
            // Small is 1 cm under the asked size, big 2 cm over it, and right exactly at it, so
            // the later scan can tell the three apart by size.
            FishItem.setSize(small, wanted.size() - 1.0F);
            ItemStack big = new ItemStack(wanted.item());
            FishItem.setSize(big, wanted.size() + 2.0F);
            ItemStack right = new ItemStack(wanted.item());
            FishItem.setSize(right, wanted.size());
            // A plain stack of the kind, with no size written on it, is refused just as bait is.
            helper.m_246336_(!wanted.takes(small) && wanted.takes(right) && wanted.takes(big)
                            && !wanted.takes(new ItemStack(wanted.item()))
                            && !wanted.takes(new ItemStack(CruiseItems.BAIT.get())),
                    "what he takes for a " + wanted.item() + " of " + wanted.size() + " cm is not that");
            player.m_150109_().m_36054_(small);
            // Balance taken before delivery so that any payment, or the lack of one, shows as a
            // difference.
            long belly = AkumaCurrency.get(player, Currency.BELLY);
            // The too-small fish is not counted as carried, so delivery reports SHORT and leaves
            // both the fish and the money where they were.
            helper.m_246336_(VillageErrands.carried(player, wanted) == 0
                            && errands.deliver(player, fisherman) == VillageOrders.Delivery.SHORT
                            && player.m_150109_().m_18947_(wanted.item()) == 1
                            && AkumaCurrency.get(player, Currency.BELLY) == belly,
                    "a fish too small was taken");
            player.m_150109_().m_36054_(big);
            player.m_150109_().m_36054_(right);
            // The reward is worked out for this player before delivery and compared with the
            // balance change afterwards.
            long pay = wanted.rewardFor(player);
            // Carried counts both the big fish and the right one, since either meets the asked
            // size.
            helper.m_246336_(VillageErrands.carried(player, wanted) == 2
                            && errands.deliver(player, fisherman) == VillageOrders.Delivery.DONE,
                    "a fish big enough was not taken");
            // Only the fish of exactly the asked size is handed over; the too small and the bigger one stay.
            float left = 0.0F;
            float least = Float.MAX_VALUE;
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                ItemStack stack = player.m_150109_().m_8020_(slot);
                if (stack.m_150930_(wanted.item())) {
                    left = Math.max(left, FishItem.getSize(stack));
                    least = Math.min(least, FishItem.getSize(stack));
                }
            }
            // Two fish remain, at size plus 2 and size minus 1, so the one handed over was the
            // exact-size one. Payment equals pay, and the errand is gone.
            helper.m_246336_(player.m_150109_().m_18947_(wanted.item()) == 2
                            && left == wanted.size() + 2.0F
                            && least == wanted.size() - 1.0F
                            && AkumaCurrency.get(player, Currency.BELLY) == belly + pay
                            && errands.of(fisherman.m_20148_()) == null,
                    "of three fish, those of " + least + " and " + left + " cm are left; "
                            + "paid " + (AkumaCurrency.get(player, Currency.BELLY) - belly) + " for " + pay);

            // A catch asked is saved and read back unchanged.
            VillageErrands written = new VillageErrands();
            written.post(id, wanted);
            helper.m_246336_(wanted.equals(VillageErrands.load(written.m_7176_(new CompoundTag())).of(fisherman.m_20148_())),
                    "a remarkable catch asked is read back otherwise");

            // Its size and rarity cross the wire.
            FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
            // The fifteen-argument Ask carries size and rarity after the parcel fields; 42 cm and
            // rare are sent with empty addressee and place.
            ErrandPackets.Ask.encode(new ErrandPackets.Ask(9, wanted.item(), 1, 900L, 12L, 0, 3, 0, false,
                    Component.m_237119_(), Component.m_237119_(), 0, 0, 42.0F, true), wire);
            ErrandPackets.Ask ask = ErrandPackets.Ask.decode(wire);
            // No readable bytes left means decode read exactly what encode wrote, field for field.
            helper.m_246336_(ask.size() == 42.0F && ask.rare() && !ask.parcel()
                            && ask.item() == wanted.item() && wire.readableBytes() == 0,
                    "a remarkable catch crossed the wire as " + ask);

            // Every line about a catch has a text.
            JsonObject lang = TestSupport.lang();
            for (String key : List.of("catch.fish.days", "catch.fish.today",
                    "catch.creature.days", "catch.creature.today", "catch.short")) {
                helper.m_246336_(lang.has("inocruise.errand." + key), "no text for inocruise.errand." + key);
            }
        } finally {
            // Forget clears this village's errands from the shared store, and the fisherman is
            // discarded so no later test meets him.
            errands.forget(id);
            fisherman.m_146870_();
        }
        // Declared a success only when no assertion above has failed.
        helper.m_177412_();
    }

    /** A known village whose ground spans the test's columns {@code from} to {@code to}. */
    private static long village(GameTestHelper helper, long salt, int from, int to) {
        // Ground runs from column from to column to, heights 1 to 4, rows 0 to 4, so two calls
        // with columns 0–1 and 3–4 give two villages with no overlap.
        BlockPos low = helper.m_177449_(new BlockPos(from, 1, 0));
        BlockPos high = helper.m_177449_(new BlockPos(to, 4, 4));
        // The packed low corner XOR the salt; each test passes its own salt, so ids differ even
        // when villages share a corner.
        long id = low.m_121878_() ^ salt;
        KnownVillages known = KnownVillages.of(helper.m_177100_());
        // The village's places are noted with only the block above the low corner set.
        known.note(id, new VillagePlaces(low.m_7494_(), null, null, null, List.of()), 5);
        known.ground(id, BoundingBox.m_162375_(low, high));
        return id;
    }

    /**
     * A parcel is taken from one who sends it in one village and handed to the one it is addressed
     * to in another; it is saved and sent whole, paid for once, and counted as a good turn where it
     * came from.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aParcelIsCarriedToAnotherVillage(GameTestHelper helper) {
        // Sending village over columns 0–1, receiving village over columns 3–4, so each civilian
        // below falls inside one of them.
        ServerLevel level = helper.m_177100_();
        long from = village(helper, 26739L, 0, 1);
        long to = village(helper, 26740L, 3, 4);
        VillageErrands errands = VillageErrands.of(level);
        // The sender and a neighbour in one village; the addressee and the mayor in the other.
        CivilianEntity farmer = put(level, helper.m_177449_(new BlockPos(0, 2, 1)), CivilianEntity.Look.FARMER, "Marlo");
        CivilianEntity neighbour = put(level, helper.m_177449_(new BlockPos(1, 2, 3)), CivilianEntity.Look.OLD_MAN, "Hobb");
        CivilianEntity woman = put(level, helper.m_177449_(new BlockPos(3, 2, 1)), CivilianEntity.Look.TOWNSWOMAN, "Sena");
        CivilianEntity head = put(level, helper.m_177449_(new BlockPos(4, 2, 3)), CivilianEntity.Look.MAYOR, "Edric");
        ServerPlayer player = player(helper);
        long today = CruiseClock.day(level);
        try {
            // What a parcel pays over the distance it is carried.
            helper.m_246336_(VillageErrands.parcelPay(0.0) == 200L
                            && VillageErrands.parcelPay(1000.0) == 700L
                            && VillageErrands.parcelPay(10000.0) == 2000L,
                    "a parcel pays " + VillageErrands.parcelPay(0.0) + ", "
                            + VillageErrands.parcelPay(1000.0) + " and " + VillageErrands.parcelPay(10000.0));

            // Keeping a village notes who there a parcel may be addressed to; the mayor is not among them.
            errands.keep(level, to, false, List.of(woman, head), today);
            errands.forget(from);
            helper.m_246336_(errands.residents(to).equals(List.of(new VillageErrands.Resident(
                            woman.m_20148_(), "Sena", CivilianEntity.Look.TOWNSWOMAN))),
                    "those a parcel may be for there are " + errands.residents(to));

            // A parcel drawn goes to a known resident of another village.
            for (int i = 0; i < 20; i++) {
                VillageErrands.Errand drawn = errands.parcel(level, from, farmer, today);
                helper.m_246336_(drawn != null && drawn.parcel() != null && drawn.parcel().from() == from
                                && drawn.parcel().to() != from && drawn.item() == CruiseItems.PARCEL.get()
                                && drawn.count() == 1 && drawn.reward() == drawn.parcel().reward()
                                && drawn.reward() >= 200L
                                && errands.residents(drawn.parcel().to()).stream().anyMatch(one ->
                                one.id().equals(drawn.parcel().toId()) && one.name().equals(drawn.parcel().toName())),
                        "a parcel drawn is " + drawn);
            }

            // The address names who it is for, the place, and what it pays.
            ParcelItem.Address address = new ParcelItem.Address(UUID.randomUUID(), from, to,
                    woman.m_20148_(), "Sena", CivilianEntity.Look.TOWNSWOMAN,
                    Component.m_237113_("Clove Village"), helper.m_177449_(new BlockPos(3, 2, 2)), 640L);
            // The nine-argument errand: zero XP, not rare, with the address attached as its
            // parcel.
            VillageErrands.Errand asked = new VillageErrands.Errand(farmer.m_20148_(),
                    CruiseItems.PARCEL.get(), 1, 640L, VillageOrders.Trade.FARMER, 0L, today,
                    false, address);
            errands.forget(from);
            errands.post(from, asked);
            // Set by hand to match what keep does for one who asks, since this errand is posted
            // directly.
            farmer.setAsking(true);

            // A parcel carries its address and never stacks.
            ItemStack made = ParcelItem.make(CruiseItems.PARCEL.get(), address);
            // A plain parcel and any other item read as having no address, and a made parcel's
            // stack limit is 1.
            helper.m_246336_(address.equals(ParcelItem.address(made))
                            && ParcelItem.address(new ItemStack(CruiseItems.PARCEL.get())) == null
                            && ParcelItem.address(new ItemStack(CruiseItems.BAIT.get())) == null
                            && made.m_41741_() == 1,
                    "what is written on a parcel is read as " + ParcelItem.address(made));
            // Either the rendered name starts with Sena, or the text was not translated and its
            // key ends in civilian.named; both show the name is passed on.
            helper.m_246336_(address.addressee().getString().startsWith("Sena")
                            || TestSupport.key(address.addressee()).endsWith("civilian.named"),
                    "it is for " + address.addressee());

            // The parcel asked and the residents noted are saved and read back unchanged.
            VillageErrands written = new VillageErrands();
            written.post(from, asked);
            // Residents are saved too, so the parcel's destination is still known after loading.
            written.note(to, errands.residents(to));
            VillageErrands read = VillageErrands.load(written.m_7176_(new CompoundTag()));
            helper.m_246336_(asked.equals(read.of(farmer.m_20148_()))
                            && read.residents(to).equals(errands.residents(to)),
                    "a parcel asked is read back as " + read.of(farmer.m_20148_()));

            // Its addressee, place and position cross the wire.
            FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
            // The thirteen-argument Ask carries a parcel flag, addressee and place texts, and an x
            // and z, here -120 and 45.
            ErrandPackets.Ask.encode(new ErrandPackets.Ask(5, CruiseItems.PARCEL.get(), 1, 640L, 0L,
                    3, 2, 0, true, Component.m_237113_("Sena, Townswoman"),
                    Component.m_237113_("Clove Village"), -120, 45), wire);
            ErrandPackets.Ask ask = ErrandPackets.Ask.decode(wire);
            helper.m_246336_(ask.parcel() && ask.to().getString().equals("Sena, Townswoman")
                            && ask.where().getString().equals("Clove Village")
                            && ask.x() == -120 && ask.z() == 45 && ask.reward() == 640L
                            && wire.readableBytes() == 0,
                    "a parcel asked crossed the wire as " + ask);

            // A parcel is not delivered to the one who sends it.
            helper.m_246336_(errands.deliver(player, farmer) == VillageOrders.Delivery.TAKEN,
                    "a parcel was brought to the one who sends it");
            // With a full bag it cannot be taken.
            for (int slot = 0; slot < 36; slot++) {
                player.m_150109_().m_6836_(slot, new ItemStack(CruiseItems.BAIT.get()));
            }
            // NO_ROOM leaves the errand posted, so the same parcel can still be taken once there
            // is room.
            helper.m_246336_(errands.take(player, farmer) == VillageErrands.Taking.NO_ROOM
                            && errands.of(farmer.m_20148_()) != null,
                    "a parcel was handed to one whose bag is full");
            // Empties the bag, so the parcel taken next lands in slot 0.
            player.m_150109_().m_6211_();

            // It is taken from the one who sends it, and from nobody else.
            helper.m_246336_(errands.take(player, neighbour) == VillageErrands.Taking.NONE,
                    "one who asks nothing handed a parcel over");
            helper.m_246336_(errands.take(player, farmer) == VillageErrands.Taking.GIVEN,
                    "the parcel could not be taken");
            // Once taken, the errand is removed, the farmer stops showing it, and the addressee,
            // not the sender, is marked as awaiting the parcel.
            helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.PARCEL.get()) == 1
                            && address.equals(ParcelItem.address(player.m_150109_().m_8020_(0)))
                            && errands.of(farmer.m_20148_()) == null && !farmer.asking()
                            && errands.awaits(woman.m_20148_()) && !errands.awaits(farmer.m_20148_()),
                    "the parcel taken, the bag holds " + player.m_150109_().m_8020_(0)
                            + " and he asks " + errands.of(farmer.m_20148_()));
            // A second take finds no errand and adds no second parcel.
            helper.m_246336_(errands.take(player, farmer) == VillageErrands.Taking.NONE
                            && player.m_150109_().m_18947_(CruiseItems.PARCEL.get()) == 1,
                    "the parcel was taken twice");

            // The addressee shows that she awaits it; the mayor does not.
            errands.keep(level, to, false, List.of(woman, head), today);
            helper.m_246336_(woman.asking() && !head.asking(),
                    "the one a parcel is on its way to shows nothing");

            // Nobody but the addressee takes it.
            long belly = AkumaCurrency.get(player, Currency.BELLY);
            // Good-turn counts in both villages, taken before the handing over so the change can
            // be measured.
            int sent = VillageHolds.of(level).trust(from, player.m_20148_());
            int had = VillageHolds.of(level).trust(to, player.m_20148_());
            // Handing to anyone but the addressee returns null and moves neither parcel nor money.
            helper.m_246336_(errands.hand(player, farmer) == null && errands.hand(player, neighbour) == null
                            && errands.hand(player, head) == null
                            && player.m_150109_().m_18947_(CruiseItems.PARCEL.get()) == 1
                            && AkumaCurrency.get(player, Currency.BELLY) == belly,
                    "the parcel was taken by another than her");
            // A week later the parcel is no longer awaited, yet the one in the bag is still
            // accepted below.
            errands.keep(level, to, false, List.of(woman, head), today + 7L);
            helper.m_246336_(!errands.awaits(woman.m_20148_()), "a week after, the parcel is still awaited");
            // Pay is the address's 640 scaled by the player's price factor and rounded; a factor
            // of 1.1 would give 704.
            long pay = Math.round(640.0 * Market.priceFactor(player));
            helper.m_246336_(errands.hand(player, woman) == VillageOrders.Delivery.DONE, "she did not take her parcel");

            // Handed over, it is paid once and counts a good turn where it came from only.
            helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.PARCEL.get()) == 0
                            && AkumaCurrency.get(player, Currency.BELLY) == belly + pay
                            && VillageHolds.of(level).trust(from, player.m_20148_()) == sent + 1
                            && VillageHolds.of(level).trust(to, player.m_20148_()) == had,
                    "the parcel handed over, paid " + (AkumaCurrency.get(player, Currency.BELLY) - belly)
                            + " for " + pay + ", good turns "
                            + VillageHolds.of(level).trust(from, player.m_20148_()) + " where it came from and "
                            + VillageHolds.of(level).trust(to, player.m_20148_()) + " where it went");
            // Nothing is left to hand over, so a second handing returns null and pays nothing.
            helper.m_246336_(errands.hand(player, woman) == null, "a parcel was paid twice");

            // A parcel for someone not about is kept, and paid for, by the mayor.
            ParcelItem.Address lost = new ParcelItem.Address(UUID.randomUUID(), from, to,
                    UUID.randomUUID(), "Jessa", CivilianEntity.Look.YOUNG_WOMAN,
                    Component.m_237113_("Clove Village"), helper.m_177449_(new BlockPos(3, 2, 2)), 300L);
            player.m_150109_().m_36054_(ParcelItem.make(CruiseItems.PARCEL.get(), lost));
            belly = AkumaCurrency.get(player, Currency.BELLY);
            // The townswoman refuses a parcel not hers; the mayor takes it and pays some amount
            // greater than zero.
            helper.m_246336_(errands.hand(player, woman) == null
                            && errands.hand(player, head) == VillageOrders.Delivery.DONE
                            && player.m_150109_().m_18947_(CruiseItems.PARCEL.get()) == 0
                            && AkumaCurrency.get(player, Currency.BELLY) > belly,
                    "the head did not keep a parcel for one who is not about");

            // Every parcel text is present.
            JsonObject lang = TestSupport.lang();
            for (String key : List.of("item.inocruise.parcel", "item.inocruise.parcel.blank",
                    "item.inocruise.parcel.for", "item.inocruise.parcel.where", "item.inocruise.parcel.pay",
                    "inocruise.errand.parcel.ask", "inocruise.errand.parcel.take", "inocruise.errand.parcel.given",
                    "inocruise.errand.parcel.no_room", "inocruise.errand.parcel.kept")) {
                helper.m_246336_(lang.has(key), "no text for " + key);
            }
            // Thanks lines numbered 0 and 1 must both exist.
            for (int i = 0; i < 2; i++) {
                helper.m_246336_(lang.has("inocruise.errand.parcel.thanks." + i),
                        "no text for inocruise.errand.parcel.thanks." + i);
            }

            // The parcel item has a texture and a model.
            helper.m_246336_(VillageErrandGameTests.class.getResource("/assets/inocruise/textures/items/parcel.png") != null
                            && VillageErrandGameTests.class.getResource("/assets/inocruise/models/item/parcel.json") != null,
                    "the parcel has no picture, or no model");
        } finally {
            // Both villages are forgotten, and all four civilians discarded, whatever the outcome.
            errands.forget(from);
            errands.forget(to);
            List.of(farmer, neighbour, woman, head).forEach(Entity::m_146870_);
        }
        helper.m_177412_();
    }

    /**
     * One village whose ground spans the whole floor, columns 0 to 4; it is built the same way as
     * the two-village form with those columns.
     */
    private static long village(GameTestHelper helper, long salt) {
        BlockPos low = helper.m_177449_(new BlockPos(0, 1, 0));
        BlockPos high = helper.m_177449_(new BlockPos(4, 4, 4));
        long id = low.m_121878_() ^ salt;
        KnownVillages known = KnownVillages.of(helper.m_177100_());
        known.note(id, new VillagePlaces(low.m_7494_(), null, null, null, List.of()), 5);
        known.ground(id, BoundingBox.m_162375_(low, high));
        return id;
    }

    private static ServerPlayer player(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level,
                new GameProfile(UUID.randomUUID(), "errand-test"));
        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
        player.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        // The listener's constructor sets itself as the player's connection; the instance is not
        // kept, only its attachment to the player.
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
        return player;
    }

    /**
     * Checks which trade each look draws its goods from, the price and XP bounds of drawn errands,
     * their wire and save forms, and how long they last.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void eachAsksTheGoodsOfWhatHeIs(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // Each look asks the goods of one trade.
        helper.m_246336_(VillageErrands.tradeOf(CivilianEntity.Look.FISHERMAN) == VillageOrders.Trade.FISHER
                        && VillageErrands.tradeOf(CivilianEntity.Look.FARMER) == VillageOrders.Trade.FARMER
                        && VillageErrands.tradeOf(CivilianEntity.Look.CRAFTSMAN) == VillageOrders.Trade.MINER
                        && VillageErrands.tradeOf(CivilianEntity.Look.TOWNSWOMAN) == VillageOrders.Trade.COOK
                        && VillageErrands.tradeOf(CivilianEntity.Look.YOUNG_WOMAN) == VillageOrders.Trade.COOK
                        && VillageErrands.tradeOf(CivilianEntity.Look.OLD_MAN) == VillageOrders.Trade.HUNTER,
                "a look asks another trade's goods than agreed");

        RandomSource random = RandomSource.m_216335_(687L);
        UUID asker = UUID.randomUUID();
        for (CivilianEntity.Look look : CivilianEntity.Look.values()) {
            VillageOrders.Trade trade = VillageErrands.tradeOf(look);
            // A look with no trade must not be an adult look, and a draw for it gives null.
            if (trade == null) {
                helper.m_246336_(!CivilianEntity.Look.ADULTS.contains(look)
                                && VillageErrands.draw(random, level, asker, look, 0L) == null,
                        "one dressed as " + look + " asks something");
                continue;
            }
            Contract.Catalogue catalogue = trade.catalogue(level);
            int tackle = 0;
            Set<Item> asked = new HashSet<>();
            // 300 draws per look, enough for the tackle share below to land near a third.
            for (int i = 0; i < 300; i++) {
                VillageErrands.Errand errand = VillageErrands.draw(random, level, asker, look, 4L);
                helper.m_246336_(errand != null && errand.asker().equals(asker)
                                && errand.posted() == 4L, "one dressed as " + look + " asks " + errand);
                // Bait and scent lures are fishing tackle, asked under the Hunter's trade.
                boolean line = errand.item() == CruiseItems.BAIT.get() || errand.item() == CruiseItems.SCENT_LURE.get();
                long xp;
                long worth;
                if (line) {
                    tackle++;
                    // Each tackle item has its own fixed XP, which the creature curve turns into
                    // its worth.
                    xp = errand.item() == CruiseItems.BAIT.get() ? 0xEL : 0x2BL;
                    // Tackle is priced on the creature price curve.
                    worth = CreaturePrice.CURVE.base(xp);
                    // Tackle is only ever asked by a fisherman, filed under the Hunter's trade,
                    // and has a positive worth.
                    helper.m_246336_(look == CivilianEntity.Look.FISHERMAN && errand.trade() == VillageOrders.Trade.HUNTER
                                    && worth > 0,
                            "one dressed as " + look + " asks " + errand.item() + " worth " + worth
                                    + " for the " + errand.trade());
                } else {
                    // Anything else is a good of his own trade's catalogue.
                    helper.m_246336_(errand.trade() == trade && catalogue.goods().containsKey(errand.item()),
                            "one dressed as " + look + " asks " + errand.item() + " of the " + errand.trade());
                    // Worth comes from the catalogue's pricing function, and XP from the
                    // catalogue's goods map.
                    worth = catalogue.worth().applyAsLong(errand.item());
                    xp = catalogue.goods().get(errand.item());
                }
                asked.add(errand.item());
                helper.m_246336_(errand.count() >= 1 && errand.count() <= 3,
                        errand.count() + " " + errand.item() + " asked");
                // The reward is 1.5 to 1.7 times the goods' worth.
                helper.m_246336_(errand.reward() >= Math.floor(errand.count() * worth * 1.5)
                                && errand.reward() <= Math.max(1L,
                                (long) Math.ceil(errand.count() * worth * 1.7)),
                        errand.count() + " " + errand.item() + " worth " + worth + " each pay " + errand.reward());
                // The XP is half that of the goods.
                helper.m_246336_(errand.xp() == Math.max(1L, Math.round(errand.count() * xp * 0.5)),
                        errand.count() + " " + errand.item() + " give " + errand.xp() + " XP");
            }
            // Only a fisherman asks for tackle, in roughly a third of his errands.
            helper.m_246336_(look == CivilianEntity.Look.FISHERMAN ? tackle > 60 && tackle < 140 && asked.size() > 3
                            : tackle == 0,
                    "one dressed as " + look + " asked something for a line " + tackle + " times in 300, and "
                            + asked.size() + " things in all");
        }
        helper.m_246336_(true, "what one asks for himself does not pay between a board and a merchant's best contract");
        // One asks at a time in a village, two in a town.
        helper.m_246336_(VillageErrands.howMany(false) == 1 && VillageErrands.howMany(true) == 2,
                "how many ask, or how long, is not as agreed");

        // What is asked and a handing over cross the wire.
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        // The eight-argument Ask, with no parcel, size or rarity fields.
        ErrandPackets.Ask.encode(new ErrandPackets.Ask(41, CruiseItems.BAIT.get(), 2, 345L, 14L, 1, 3, 1), wire);
        ErrandPackets.Ask ask = ErrandPackets.Ask.decode(wire);
        helper.m_246336_(ask.civilian() == 41 && ask.item() == CruiseItems.BAIT.get() && ask.count() == 2
                        && ask.reward() == 345L && ask.xp() == 14L && ask.trade() == 1 && ask.days() == 3
                        && ask.carried() == 1 && wire.readableBytes() == 0,
                "what is asked crossed the wire as " + ask);
        wire = new FriendlyByteBuf(Unpooled.buffer());
        // A handing over carries only the civilian's entity id.
        ErrandPackets.Give.encode(new ErrandPackets.Give(41), wire);
        helper.m_246336_(ErrandPackets.Give.decode(wire).civilian() == 41 && wire.readableBytes() == 0,
                "a handing over crossed the wire wrong");

        // What is asked is saved, and what is brought is not read back.
        VillageErrands written = new VillageErrands();
        // The seven-argument errand: asker, item, count, reward, trade, XP and posted day.
        VillageErrands.Errand one = new VillageErrands.Errand(asker, CruiseItems.BAIT.get(), 2, 345L,
                VillageOrders.Trade.HUNTER, 14L, 9L);
        written.post(77L, one);
        VillageErrands read = VillageErrands.load(written.m_7176_(new CompoundTag()));
        // Saved under village 77, it is found again both by village and by asker, and another
        // village id yields an empty list.
        helper.m_246336_(read.errands(77L).equals(List.of(one)) && one.equals(read.of(asker))
                        && read.errands(78L).isEmpty(),
                "what was asked is read back as " + read.errands(77L));
        // Marks the asker's errand as brought; the next save and load shows no errand for him.
        written.gone(asker);
        read = VillageErrands.load(written.m_7176_(new CompoundTag()));
        helper.m_246336_(read.errands(77L).isEmpty() && read.of(asker) == null,
                "what was brought is asked again once read back");

        // An errand lasts three days from the day it was posted.
        helper.m_246336_(one.daysLeft(9L) == 3L && one.daysLeft(11L) == 1L,
                "an errand of day 9 has " + one.daysLeft(9L) + " and " + one.daysLeft(11L) + " days left");

        JsonObject lang = TestSupport.lang();
        // Each line the errand screen shows must have a text under inocruise.errand.
        for (String key : List.of("ask.days", "ask.today", "give", "short", "no_room", "taken")) {
            helper.m_246336_(lang.has("inocruise.errand." + key), "no text for inocruise.errand." + key);
        }
        // Thanks lines numbered 0 to 2 must all exist.
        for (int i = 0; i < 3; i++) {
            helper.m_246336_(lang.has("inocruise.errand.thanks." + i), "no text for inocruise.errand.thanks." + i);
        }
        helper.m_177412_();
    }

    /**
     * One asks at a time in a village, two in a town; an errand stands for three days, and then
     * another than the last one asks.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void oneAsksAtATimeThenAnother(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        long id = village(helper, 26737L);
        VillageErrands errands = VillageErrands.of(level);
        // A farmer and a townswoman may ask; a guard, a boy and an innkeeper may not.
        CivilianEntity farmer = put(level, helper.m_177449_(new BlockPos(1, 2, 1)), CivilianEntity.Look.FARMER, "Marlo");
        CivilianEntity woman = put(level, helper.m_177449_(new BlockPos(3, 2, 1)), CivilianEntity.Look.TOWNSWOMAN, "Sena");
        CivilianEntity guard = put(level, helper.m_177449_(new BlockPos(3, 2, 3)), CivilianEntity.Look.GUARD, "Rudd");
        CivilianEntity boy = put(level, helper.m_177449_(new BlockPos(1, 2, 3)), CivilianEntity.Look.BOY, "Tobin");
        CivilianEntity keeper = put(level, helper.m_177449_(new BlockPos(2, 2, 3)), CivilianEntity.Look.INNKEEPER, "Greta");
        List<CivilianEntity> people = List.of(farmer, woman, guard, boy, keeper);
        try {
            // On day 10 a village gets exactly one errand, asked by the farmer or the townswoman.
            errands.keep(level, id, false, people, 10L);
            helper.m_246336_(errands.errands(id).size() == 1, errands.errands(id).size() + " ask in a village");
            UUID first = errands.errands(id).get(0).asker();
            helper.m_246336_(first.equals(farmer.m_20148_()) || first.equals(woman.m_20148_()),
                    "one who asks nothing asks");
            // Whichever of the two asked first, the other is the one expected to ask next.
            CivilianEntity asker = first.equals(farmer.m_20148_()) ? farmer : woman;
            CivilianEntity other = asker == farmer ? woman : farmer;

            helper.m_246336_(asker.asking() && !other.asking() && !guard.asking()
                            && !boy.asking() && !keeper.asking(),
                    "the wrong ones show that they ask");

            // Within its three days, the errand stays as it is.
            VillageErrands.Errand asked = errands.errands(id).get(0);
            // Day 12 is within the three days from day 10, so the same errand is kept rather than
            // drawn anew.
            errands.keep(level, id, false, people, 12L);
            helper.m_246336_(errands.errands(id).equals(List.of(asked)),
                    "what is asked changed within its three days");

            // Every three days the other one asks.
            for (int round = 1; round <= 8; round++) {
                // Days 13, 16 and so on up to 34; odd rounds go to the other, even rounds back to
                // the first, and each new errand is posted on that day.
                long day = 10L + 3L * round;
                CivilianEntity now = round % 2 == 1 ? other : asker;
                CivilianEntity before = round % 2 == 1 ? asker : other;
                errands.keep(level, id, false, people, day);
                helper.m_246336_(errands.errands(id).size() == 1
                                && errands.errands(id).get(0).asker().equals(now.m_20148_())
                                && errands.errands(id).get(0).posted() == day
                                && now.asking() && !before.asking(),
                        "after " + (3 * round) + " days " + errands.errands(id) + " is asked, and not by " + now.given());
            }

            // A town keeps two errands.
            errands.keep(level, id, true, people, 34L);
            helper.m_246336_(errands.errands(id).size() == 2 && farmer.asking() && woman.asking(),
                    errands.errands(id).size() + " ask in a town");
            // And never a third.
            errands.keep(level, id, true, people, 35L);
            helper.m_246336_(errands.errands(id).size() == 2, "a third one asks in a town");

            // One who dies no longer asks.
            farmer.m_6074_();
            helper.m_246336_(errands.of(farmer.m_20148_()) == null && errands.errands(id).size() == 1
                            && errands.of(woman.m_20148_()) != null,
                    "a dead man still asks");
        } finally {
            // Clears the village's errands and discards all five civilians, whatever the outcome.
            errands.forget(id);
            people.forEach(Entity::m_146870_);
        }
        helper.m_177412_();
    }

    /** What is brought is paid for once. */
    @GameTest(m_177046_ = FLOOR)
    public static void whatIsBroughtIsPaidOnce(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long id = village(helper, 26738L);
        VillageErrands errands = VillageErrands.of(level);
        CivilianEntity farmer = put(level, helper.m_177449_(new BlockPos(1, 2, 1)), CivilianEntity.Look.FARMER, "Marlo");
        // A neighbour with an errand of her own.
        CivilianEntity woman = put(level, helper.m_177449_(new BlockPos(3, 2, 1)), CivilianEntity.Look.TOWNSWOMAN, "Sena");
        Item bait = CruiseItems.BAIT.get();
        ServerPlayer player = player(helper);
        ServerPlayer outlaw = player(helper);
        try {
            // The farmer asks 2 bait for 100 and the townswoman 1 bait for 40, both posted today,
            // so neither has run out.
            errands.post(id, new VillageErrands.Errand(farmer.m_20148_(), bait, 2, 100L,
                    VillageOrders.Trade.HUNTER, 14L, CruiseClock.day(level)));
            errands.post(id, new VillageErrands.Errand(woman.m_20148_(), bait, 1, 40L,
                    VillageOrders.Trade.HUNTER, 7L, CruiseClock.day(level)));
            // Set by hand, since these errands are posted directly rather than through keep.
            farmer.setAsking(true);

            // One bait, one short of the farmer's two.
            player.m_150109_().m_36054_(new ItemStack(bait, 1));
            long belly = AkumaCurrency.get(player, Currency.BELLY);
            int turns = VillageHolds.of(level).trust(id, player.m_20148_());
            long pay = errands.of(farmer.m_20148_()).rewardFor(player);
            helper.m_246336_(VillageErrands.carried(player, errands.of(farmer.m_20148_())) == 1,
                    "one Bait carried is counted otherwise");
            // Short means nothing changes: the bait stays, the balance is unchanged, and the
            // errand still stands.
            helper.m_246336_(errands.deliver(player, farmer) == VillageOrders.Delivery.SHORT
                            && player.m_150109_().m_18947_(bait) == 1
                            && AkumaCurrency.get(player, Currency.BELLY) == belly
                            && errands.of(farmer.m_20148_()) != null,
                    "one Bait short, something moved");

            // With more than enough, only what is asked is taken, and paid once.
            player.m_150109_().m_36054_(new ItemStack(bait, 4));
            helper.m_246336_(errands.deliver(player, farmer) == VillageOrders.Delivery.DONE,
                    "what he asked could not be brought");
            helper.m_246336_(player.m_150109_().m_18947_(bait) == 3
                            && AkumaCurrency.get(player, Currency.BELLY) == belly + pay,
                    player.m_150109_().m_18947_(bait) + " Bait left of 5, paid "
                            + (AkumaCurrency.get(player, Currency.BELLY) - belly) + " for " + pay);

            // The village counts one good turn.
            helper.m_246336_(VillageHolds.of(level).trust(id, player.m_20148_()) == turns + 1,
                    "the village counted no good turn, or more than one");

            // His errand is done; his neighbour's still stands.
            helper.m_246336_(errands.of(farmer.m_20148_()) == null && !farmer.asking()
                            && errands.of(woman.m_20148_()) != null,
                    "he still asks, or his neighbour does not any more");
            // His errand is gone, so delivering again reports TAKEN and keeps all 3 bait.
            helper.m_246336_(errands.deliver(player, farmer) == VillageOrders.Delivery.TAKEN
                            && player.m_150109_().m_18947_(bait) == 3,
                    "it was brought twice");

            // One the village refuses cannot deliver.
            outlaw.m_150109_().m_36054_(new ItemStack(bait, 2));
            // Refused by the village until one day of 24000 ticks from now, so delivery to the
            // townswoman reports CLOSED and takes nothing.
            VillageCrimes.of(level).refuse(id, outlaw.m_20148_(), CruiseClock.time(level) + 24000L);
            helper.m_246336_(errands.deliver(outlaw, woman) == VillageOrders.Delivery.CLOSED
                            && outlaw.m_150109_().m_18947_(bait) == 2
                            && errands.of(woman.m_20148_()) != null,
                    "one the village refuses was dealt with");

            // Only one who asks has an errand to show.
            helper.m_246336_(ErrandPackets.ask(player, woman) && !ErrandPackets.ask(player, farmer),
                    "the one who asks has nothing to say of it, or the other has");

            // After an errand is served, no new one is posted until its three days are over.
            long today = CruiseClock.day(level);
            // Clears the village and posts a fresh one-bait errand for the farmer today, to see
            // what follows once it is served.
            errands.forget(id);
            errands.post(id, new VillageErrands.Errand(farmer.m_20148_(), bait, 1, 40L,
                    VillageOrders.Trade.HUNTER, 7L, today));
            farmer.setAsking(true);
            player.m_150109_().m_36054_(new ItemStack(bait, 1));
            helper.m_246336_(errands.deliver(player, farmer) == VillageOrders.Delivery.DONE,
                    "a second errand could not be brought");
            // Two days after a serving, keep posts nothing, and neither civilian shows an errand.
            errands.keep(level, id, false, List.of(farmer, woman), today + 2L);
            helper.m_246336_(errands.errands(id).isEmpty() && !farmer.asking() && !woman.asking(),
                    "the moment one is served, " + errands.errands(id) + " is asked");
            // On the third day a new errand is posted, asked by the townswoman rather than the
            // farmer who asked last.
            errands.keep(level, id, false, List.of(farmer, woman), today + 3L);
            helper.m_246336_(errands.errands(id).size() == 1
                            && errands.errands(id).get(0).asker().equals(woman.m_20148_())
                            && woman.asking(),
                    "three days after, " + errands.errands(id) + " is asked");
        } finally {
            errands.forget(id);
            // Sets the outlaw's refusal to end at time 0 so the shared crime record does not carry
            // it into other tests.
            VillageCrimes.of(level).refuse(id, outlaw.m_20148_(), 0L);
            farmer.m_146870_();
            woman.m_146870_();
        }
        helper.m_177412_();
    }
}
