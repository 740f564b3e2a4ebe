/*
 * Builds the town hall sheet a player sees at a village mayor, sends it to that player's client,
 * and carries out the actions the client sends back. On the server, show finds the mayor's
 * village. On a first opening it also notes the reader and lets the hold pass on. Then of gathers
 * buildings, hold, siege, assault, discount, guard and plot state into a Show record, which encode
 * writes field by field in the order decode reads. An Act from the client runs act on the server
 * thread, which checks the mayor, picks a branch by action code, and resends the sheet with
 * upToDate set.
 */
package com.garrezo.inocruise.network;

import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.client.TownHallScreen;
import com.garrezo.inocruise.economy.MerchantTalents;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.HiredGuards;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.PeopleNames;
import com.garrezo.inocruise.village.TownPlots;
import com.garrezo.inocruise.village.VillageAssaults;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageCrews;
import com.garrezo.inocruise.village.VillageHalls;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageKeepers;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageNames;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillageRaids;
import com.garrezo.inocruise.village.VillageSieges;
import com.garrezo.inocruise.village.VillageThanks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** The village's town hall: {@link #of} assembles the sheet from the village's records, {@link
 * Show} carries it to the screen, {@link Act} carries the player's actions back. Nothing here keeps
 * records of its own — it gathers them and states what the player may do. */
public final class TownHallPackets {
    /**
     * act drops any action when the mayor-to-player distance check returns more than this.
     */
    private static final double REACH_SQR = 64.0;

    /** The reader's standing with a village: none, friend of the holder, or the holder. */
    public static final int STRANGER = 0, FRIEND = 1, ENTITLED = 2;

    /** Taking a village by trust or by fear; also the first two actions. */
    public static final int BY_TRUST = 0, BY_FEAR = 1;

    /** The other actions; BUY_PLOT is followed by the codes for the next two plots. */
    public static final int GIVE_BACK = 2, COLLECT = 3, THREATEN = 4, EARN_TRUST = 5, ASSAULT = 6, SIEGE = 7,
            CALL_OFF = 8, WHERE = 9, HIRE = 10, SEND_AWAY = 11, BUY_PLOT = 12;

    /** A plot's state as seen by the reader. */
    public static final int PLOT_FREE = 0, PLOT_MINE = 1, PLOT_TAKEN = 2;

    /** Why a discount applies. */
    public static final int FULL_PRICE = 0, BARGAIN = 1, THANKED = 2, FRIENDS = 3;

    /** A plot as the screen lists it: its sign's x and z, its state for the reader, and its name. */
    public record PlotRow(int x, int z, int state, Component owner) {}

    /** The town's plots, as seen by the reader. */
    public static List<PlotRow> plots(ServerLevel level, KnownVillages.Village town, ServerPlayer reader) {
        // One row per plot, in the order TownPlots returns them; the client's BUY_PLOT codes pick
        // plots by this same position.
        List<PlotRow> rows = new ArrayList<>();
        // An unsold plot is free whatever its owner field holds. A sold plot is mine only when its
        // owner equals the reader's m_20148_ value; otherwise it is taken.
        for (TownPlots.Plot plot : TownPlots.of(level).plots(level, town))
            rows.add(new PlotRow(plot.sign().m_123341_(), plot.sign().m_123343_(),
                    !plot.sold() ? PLOT_FREE : reader.m_20148_().equals(plot.owner()) ? PLOT_MINE : PLOT_TAKEN,
                    Component.m_237113_(plot.name())));
        return rows;
    }

    /**
     * Only static members and nested records, so the class is never instantiated.
     */
    private TownHallPackets() {}

    /** Opens the hall by its mayor: notes the reader, lets the village's hold pass on if due, and
     * sends the sheet. Without a village the player is told so. */
    public static void show(ServerPlayer player, CivilianEntity mayor) {
        // A direct opening counts as a first opening, so it notes the reader and may send the
        // no-village message.
        show(player, mayor, false);
    }

    /** As above; {@code upToDate} is a refresh after an action, which notes and says nothing. */
    private static void show(ServerPlayer player, CivilianEntity mayor, boolean upToDate) {
        ServerLevel level = player.m_284548_();
        KnownVillages.Village village = villageOf(level, mayor);
        if (village == null) {
            // The message goes only on a first opening; a refresh after an action that finds no
            // village just returns.
            if (!upToDate) player.m_5661_(Component.m_237115_("inocruise.town_hall.no_village"), true);
            return;
        }
        if (!upToDate) {
            // Records the player as a reader of this mayor's entity id under MAYOR. act later
            // passes the same key to Readers.others to find whom to refresh.
            Readers.note(player, Readers.MAYOR, mayor.m_19879_());
            // Runs before the sheet is built, so the sheet already shows the hold after any
            // passing on.
            VillageHolds.of(level).inherit(level, player, village.id());
        }
        // Sent to this one player only; other readers get their own sheets, built for their own
        // standing.
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                of(level, mayor.m_19879_(), village, home(mayor), player, upToDate));
    }

    /** Where the mayor lives, or where he stands if he has no home. */
    private static BlockPos home(CivilianEntity mayor) {
        // The home is looked up twice; a mayor with no home is placed where he stands now.
        return mayor.home() != null ? mayor.home() : mayor.m_20183_();
    }

    /** The known village at the mayor's home, else one noted there now. */
    @Nullable private static KnownVillages.Village villageOf(ServerLevel level, CivilianEntity mayor) {
        KnownVillages.Village village = KnownVillages.at(level, home(mayor));
        // noteAt may record a village at the home now; if it still returns null, callers treat
        // that as no village.
        return village != null ? village : KnownVillages.noteAt(level, home(mayor));
    }

    /** The sheet for the village around {@code within}, as seen by the reader. */
    public static Show of(ServerLevel level, int mayor, KnownVillages.Village village, BlockPos within,
            ServerPlayer reader, boolean upToDate) {
        List<VillageBuildingPiece> buildings = KnownVillages.buildingsAt(level, within);
        // One bit per trade building by its place in TRADES, the manor in the bit after them.
        int trades = 0;
        // Bit i is set when the i-th entry of TRADES is present. With five trades where the second
        // and fifth stand, trades is 2 + 16 = 18. A manor then sets bit 5, giving 50. Show.has
        // reads the same indices, so both sides rely on the same TRADES order.
        for (int i = 0; i < VillagePiece.TRADES.size(); i++) {
            if (KnownVillages.building(buildings, VillagePiece.TRADES.get(i)) != null) trades |= 1 << i;
        }
        if (KnownVillages.building(buildings, VillagePiece.MANOR) != null) trades |= 1 << VillagePiece.TRADES.size();

        VillageHalls.Hall hall = VillageHalls.of(level).get(village.id());
        // A village with no hall record counts as having nobody present.
        VillageHalls.Presence presence = hall == null ? VillageHalls.Presence.NOBODY : hall.presence();

        VillageHolds holds = VillageHolds.of(level);
        VillageHolds.Hold hold = holds.hold(village.id());
        String group = VillageHolds.groupOf(reader);
        // Only fetched when the village is occupied; a null here becomes the NOBODYS refusal and
        // zero waits in the sheet.
        VillageAssaults assaults = presence.occupied() ? VillageAssaults.of(level) : null;
        // With a hold: entitled readers are ENTITLED, readers in the hold's group are FRIEND, and
        // the rest are STRANGER. Without a hold: a reader whose group matches the present friends
        // is FRIEND. A reader with no group is always STRANGER when the village is unheld.
        int mine = hold != null ? VillageHolds.entitled(reader, hold) ? ENTITLED
                : hold.group().equals(group) ? FRIEND : STRANGER
                : (group != null && group.equals(presence.friends())) ? FRIEND : STRANGER;
        // True only for an entitled reader of a held village. It gates the coffer, the threaten
        // and earn-trust flags, and the guard count below.
        boolean his = hold != null && mine == ENTITLED;

        // The day number by floor division; a time of two days plus a fraction gives 2.
        long today = Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY);
        VillageSieges sieges = VillageSieges.of(level);
        VillageSieges.Siege siege = sieges.siege(village.id());
        VillageSieges.Refusal bySiege = sieges.mayDeclare(level, reader, village.id());
        // If the siege is refused as SPARED, this is the sparing count for today. If it is refused
        // as TOO_SOON and the reader has a group, it is that group's wait. Otherwise it is 0. Both
        // long results are cast to int.
        int spared = bySiege == VillageSieges.Refusal.SPARED ? (int) sieges.spared(village.id(), today)
                : bySiege == VillageSieges.Refusal.TOO_SOON && group != null
                        ? (int) sieges.waits(village.id(), group, today) : 0;

        // Computed once; index 0 is the percentage and index 1 the reason code.
        int[] discount = discount(level, within, reader);
        // Arguments follow the record's field order. The occupant is named only when pirates are
        // present. Both take refusals read HELD once the village is held. The coffer is shown only
        // to the entitled holder, and rent is 0 when unheld. Raid is -1 unless the village is
        // held, the reader is no stranger and raids exist. The head is named only if the mayor id
        // resolves to a CivilianEntity.
        return new Show(mayor, VillageNames.name(level, village.id()), village.people(), trades,
                village.port(), KnownVillages.building(buildings, VillagePiece.WINDMILL) != null,
                presence, presence.pirates() ? Component.m_237113_(VillageCrews.of(level, village.id()).getName())
                        : Component.m_237119_(), hold != null,
                hold == null ? Component.m_237119_() : VillageHolds.nameOf(hold.group()), mine,
                hold == null ? -1 : hold.rule().ordinal(), hold == null ? 0 : hold.loyalty(),
                hold != null ? VillageHolds.Refusal.HELD : holds.mayTake(level, reader, village.id(), VillageHolds.Rule.TRUST),
                hold != null ? VillageHolds.Refusal.HELD : holds.mayTake(level, reader, village.id(), VillageHolds.Rule.FEAR),
                holds.trustOf(village.id(), reader), VillageHolds.bountyOf(reader),
                VillageHolds.threat(level, village.id()), his ? hold.coffer() : 0L,
                hold == null ? 0L : holds.rent(level, village.id()),
                his && holds.mayThreaten(level, reader, village.id()),
                his && holds.mayEarnTrust(reader, village.id()),
                hold != null && mine != STRANGER && VillageRaids.peek(level) != null
                        ? VillageRaids.peek(level).expected(village.id(), Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY)) : -1,
                assaults == null ? VillageAssaults.Refusal.NOBODYS : assaults.mayDeclare(level, reader, village.id()),
                assaults == null || group == null ? 0
                        : (int) assaults.waits(village.id(), group, Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY)),
                bySiege, sieges.due(level, village.id()),
                siege == null ? Component.m_237119_() : VillageHolds.nameOf(siege.group()),
                siege == null ? 0 : siege.putOff(), sieges.mayCallOff(reader, village.id()), spared,
                KnownVillages.look(buildings), village.town(),
                level.m_6815_(mayor) instanceof CivilianEntity head ? Component.m_237113_(head.given()) : Component.m_237119_(),
                PeopleNames.keepers(level, village, KnownVillages.look(buildings)),
                discount[0], discount[1], his && HiredGuards.peek(level) != null ? HiredGuards.peek(level).count(village.id()) : 0,
                hold == null ? 0L : HiredGuards.pay(hold.rule()), plots(level, village, reader),
                upToDate);
    }

    /** The best discount the player trades under here: 15% for the bargain talent, the village's
     * thanks if larger, and at least 10% as a friend of the holder. Two ints the wire can carry:
     * the percentage, then why it applies. */
    public static int[] discount(ServerLevel level, BlockPos at, ServerPlayer reader) {
        // Thanks replace the bargain only when strictly larger. The friend rate is a 10% floor and
        // never lowers a better discount.
        double off = MerchantTalents.bargain(reader) ? 0.15 : 0.0;
        // The reason starts as BARGAIN only when the talent gave its 15%.
        int why = off > 0 ? BARGAIN : FULL_PRICE;
        // With the bargain at 0.15 and thanks at 0.20, the result becomes 0.20 and THANKED; thanks
        // at 0.10 leave BARGAIN in place.
        if (VillageThanks.thanks(level, at, reader) && VillageThanks.discountFor(reader) > off) {
            off = VillageThanks.discountFor(reader);
            why = THANKED;
        }
        // Runs last, so it can only raise a smaller rate. A friend with no talent and no thanks
        // gets FRIEND and the FRIENDS reason, while a friend holding the bargain keeps 15% and
        // BARGAIN.
        if (off < VillageHolds.FRIEND && VillageHolds.friend(level, at, reader)) {
            off = VillageHolds.FRIEND;
            why = FRIENDS;
        }
        // Rounding rather than a cast keeps binary fractions from losing a point; for example,
        // 0.29 * 100 is just under 29 and would truncate to 28.
        return new int[] { (int) Math.round(off * 100), why };
    }

    /** Everything the hall screen shows, as seen by one reader. */
    public record Show(
            int mayor, Component name, int people, int trades, boolean port, boolean mill,
            VillageHalls.Presence presence, Component occupant,
            boolean held, Component holder, int mine, int rule, int loyalty,
            VillageHolds.Refusal byTrust, VillageHolds.Refusal byFear, int trust, long bounty,
            long threat, long coffer, long rent, boolean again, boolean earn,
            int raid, VillageAssaults.Refusal byForce, int waits,
            VillageSieges.Refusal bySiege, int siege, Component assailant, int putOffs,
            boolean callOff, int spared, VillageLook look, boolean town, Component head,
            Component keepers, int discount, int why, int guards, long guardPay,
            List<PlotRow> plots, boolean upToDate) {
        /**
         * Write order must match decode's read order one for one; a field added or moved here must
         * be added or moved in the same place there.
         */
        public static void encode(Show msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.mayor);
            buf.m_130083_(msg.name);
            buf.m_130130_(msg.people);
            buf.m_130130_(msg.trades);
            buf.writeBoolean(msg.port);
            buf.writeBoolean(msg.mill);
            buf.m_130068_(msg.presence);
            buf.m_130083_(msg.occupant);
            buf.writeBoolean(msg.held);
            buf.m_130083_(msg.holder);
            buf.m_130130_(msg.mine);
            // Written as a single byte. Unheld villages send -1, and readByte is signed, so -1
            // survives the trip; values outside -128 to 127 would not.
            buf.writeByte(msg.rule);
            buf.m_130130_(msg.loyalty);
            buf.m_130068_(msg.byTrust);
            buf.m_130068_(msg.byFear);
            buf.m_130130_(msg.trust);
            buf.m_130103_(msg.bounty);
            buf.m_130103_(msg.threat);
            buf.m_130103_(msg.coffer);
            buf.m_130103_(msg.rent);
            buf.writeBoolean(msg.again);
            buf.writeBoolean(msg.earn);
            // Also a single signed byte, so the -1 for no expected raid comes back as -1.
            buf.writeByte(msg.raid);
            buf.m_130068_(msg.byForce);
            buf.m_130130_(msg.waits);
            buf.m_130068_(msg.bySiege);
            buf.writeByte(msg.siege);
            buf.m_130083_(msg.assailant);
            buf.m_130130_(msg.putOffs);
            buf.writeBoolean(msg.callOff);
            buf.m_130130_(msg.spared);
            buf.m_130068_(msg.look);
            buf.writeBoolean(msg.town);
            buf.m_130083_(msg.head);
            buf.m_130083_(msg.keepers);
            buf.m_130130_(msg.discount);
            buf.m_130130_(msg.why);
            buf.m_130130_(msg.guards);
            buf.m_130103_(msg.guardPay);
            // Each row is written as x and z as plain ints (coordinates may be negative), then the
            // state and the owner's name; decode's lambda reads them in the same order.
            buf.m_236828_(msg.plots, (to, row) -> {
                to.writeInt(row.x());
                to.writeInt(row.z());
                to.m_130130_(row.state());
                to.m_130083_(row.owner());
            });
            // Written last, so decode must read it last.
            buf.writeBoolean(msg.upToDate);
        }

        /**
         * Java evaluates constructor arguments left to right, so the reads here happen in exactly
         * the order encode wrote them.
         */
        public static Show decode(FriendlyByteBuf buf) {
            return new Show(buf.m_130242_(), buf.m_130238_(), buf.m_130242_(), buf.m_130242_(),
                    buf.readBoolean(), buf.readBoolean(),
                    buf.m_130066_(VillageHalls.Presence.class), buf.m_130238_(),
                    buf.readBoolean(), buf.m_130238_(), buf.m_130242_(), buf.readByte(),
                    buf.m_130242_(), buf.m_130066_(VillageHolds.Refusal.class),
                    buf.m_130066_(VillageHolds.Refusal.class), buf.m_130242_(), buf.m_130258_(),
                    buf.m_130258_(), buf.m_130258_(), buf.m_130258_(), buf.readBoolean(),
                    buf.readBoolean(), buf.readByte(), buf.m_130066_(VillageAssaults.Refusal.class),
                    buf.m_130242_(), buf.m_130066_(VillageSieges.Refusal.class), buf.readByte(), buf.m_130238_(),
                    buf.m_130242_(), buf.readBoolean(), buf.m_130242_(),
                    buf.m_130066_(VillageLook.class), buf.readBoolean(), buf.m_130238_(),
                    buf.m_130238_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130258_(),
                    buf.m_236845_(from -> new PlotRow(from.readInt(), from.readInt(), from.m_130242_(), from.m_130238_())),
                    buf.readBoolean());
        }

        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The screen is opened on the main thread and only on the client side, so the server
            // never reaches TownHallScreen.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> TownHallScreen.show(msg)));
            // Marked handled at once; the screen work is already queued.
            ctx.setPacketHandled(true);
        }

        /** Whether the village has this trade building; the manor has the bit after the trades. */
        public boolean has(VillagePiece trade) {
            // A manor maps to the bit after all trades. A piece in neither list gets index -1 from
            // indexOf and reports false instead of shifting by a negative amount.
            int index = trade == VillagePiece.MANOR ? VillagePiece.TRADES.size() : VillagePiece.TRADES.indexOf(trade);
            return index >= 0 && (trades & (1 << index)) != 0;
        }

        /** The village is held by fear. */
        public boolean feared() {
            // An unheld village sends rule -1, which matches no ordinal, so it never counts as
            // feared.
            return rule == VillageHolds.Rule.FEAR.ordinal();
        }
    }

    /** Carries out an action from the hall screen, then refreshes the sheet for the player and, if
     * it worked, for the others reading the same mayor. */
    public static boolean act(ServerPlayer player, int mayor, int action) {
        ServerLevel level = player.m_284548_();
        // The mayor id comes from the client, so it is checked before anything changes. It must
        // resolve to a living mayor within reach, and any failure returns false with no refresh.
        if (!(level.m_6815_(mayor) instanceof CivilianEntity civilian)
                || !civilian.isMayor() || !civilian.m_6084_()
                || civilian.m_20280_(player) > REACH_SQR) return false;
        KnownVillages.Village village = villageOf(level, civilian);
        // No village means no action and no message.
        if (village == null) return false;

        VillageHolds holds = VillageHolds.of(level);
        boolean done;
        // Checked ahead of the dispatch, so the GIVE_BACK and COLLECT branches below run only when
        // the village is not sealed. A refused attempt still refreshes the actor's sheet.
        if ((action == GIVE_BACK || action == COLLECT) && VillageHolds.sealed(level, village.id())) {
            done = false;
            player.m_5661_(Component.m_237115_("inocruise.flag.siege.sealed"), true);
        } else if (action == BY_TRUST || action == BY_FEAR) {
            // Refusal messages use keys built from the enum name, lower-cased under Locale.ROOT so
            // the key does not change with the server's default locale.
            VillageHolds.Refusal refusal = holds.take(level, player, village.id(),
                    action == BY_TRUST ? VillageHolds.Rule.TRUST : VillageHolds.Rule.FEAR);
            done = refusal == VillageHolds.Refusal.NONE;
            if (!done) player.m_5661_(Component.m_237115_("inocruise.flag.refused."
                    + refusal.name().toLowerCase(Locale.ROOT)), true);
        } else if (action == GIVE_BACK) {
            done = holds.giveBack(level, player, village.id());
        } else if (action == COLLECT) {
            // Counts as done only when something positive was handed over; zero gives no message.
            long handed = holds.collect(player, village.id());
            done = handed > 0;
            if (done) player.m_5661_(Component.m_237110_("inocruise.flag.collected",
                    new Object[]{ AkumaAmounts.grouped(handed), civilian.dress().headLower() }), false);
        } else if (action == THREATEN) {
            done = holds.threaten(level, player, village.id());
            if (done) player.m_5661_(Component.m_237110_("inocruise.flag.threatened",
                    new Object[]{ civilian.dress().headLower() }), false);
        } else if (action == EARN_TRUST) {
            done = holds.earnTrust(level, player, village.id());
        } else if (action >= BUY_PLOT && action < BUY_PLOT + 3) {
            // Actions BUY_PLOT to BUY_PLOT + 2 pick plot 0, 1 or 2; for example 13 buys plot 1.
            // Both messages quote the price, and the second argument is true only on refusal.
            TownPlots.Refusal refusal = TownPlots.of(level).buy(level, player, village, action - BUY_PLOT);
            done = refusal == TownPlots.Refusal.NONE;
            player.m_5661_(done
                            ? Component.m_237110_("inocruise.plot.bought", new Object[]{ AkumaAmounts.grouped(TownPlots.PRICE) })
                            : Component.m_237110_("inocruise.plot.refused." + refusal.name().toLowerCase(Locale.ROOT),
                            new Object[]{ AkumaAmounts.grouped(TownPlots.PRICE) }),
                    !done);
        } else if (action == HIRE) {
            // The player is told either way; the success message quotes the guard pay for the
            // hold's rule.
            HiredGuards.Refusal refusal = HiredGuards.of(level).hire(level, player, village, civilian);
            done = refusal == HiredGuards.Refusal.NONE;
            player.m_5661_(done ? Component.m_237110_("inocruise.flag.guard.hired",
                            new Object[]{ AkumaAmounts.grouped(HiredGuards.pay(holds.hold(village.id()).rule())) })
                    : Component.m_237115_("inocruise.flag.guard.refused." + refusal.name().toLowerCase(Locale.ROOT)),
                    !done);
        } else if (action == SEND_AWAY) {
            // No message is sent here; the refreshed sheet shows the outcome.
            done = HiredGuards.of(level).sendAway(level, player, village.id());
        } else if (action == ASSAULT) {
            VillageAssaults.Refusal refusal = VillageAssaults.of(level).declare(level, player, village.id());
            done = refusal == VillageAssaults.Refusal.NONE;
            if (!done) player.m_5661_(Component.m_237115_("inocruise.flag.assault.refused."
                    + refusal.name().toLowerCase(Locale.ROOT)), true);
        } else if (action == SIEGE) {
            VillageSieges.Refusal refusal = VillageSieges.of(level).declare(level, player, village.id());
            done = refusal == VillageSieges.Refusal.NONE;
            if (!done) player.m_5661_(Component.m_237115_("inocruise.flag.siege.refused."
                    + refusal.name().toLowerCase(Locale.ROOT)), true);
        } else if (action == CALL_OFF) {
            done = VillageSieges.of(level).callOff(level, player, village.id());
        } else if (action == WHERE) {
            VillageHalls.Hall hall = VillageHalls.of(level).get(village.id());
            // Pointing out keepers only applies to an occupied, unheld village. Otherwise it
            // returns false before any refresh.
            if (hall == null || !hall.presence().occupied() || holds.hold(village.id()) != null) return false;
            // The count picks the message key: 0 gives none, 1 gives one, and 3 gives some, with 3
            // passed as the argument.
            int left = VillageKeepers.of(level).pointOut(level, village.id());
            player.m_5661_(Component.m_237110_("inocruise.town_hall.where."
                    + (left == 0 ? "none" : left == 1 ? "one" : "some"), new Object[]{left}), false);
            // Returns here, so WHERE never refreshes any sheet; nothing it does changes the sheet.
            return left > 0;
        } else return false;

        // Every other handled branch reaches this point; unknown codes have already returned
        // false. The actor is refreshed even after a refusal. Other readers near the mayor's
        // position are refreshed only on success.
        show(player, civilian, true);
        if (done) for (ServerPlayer reader : Readers.others(player, Readers.MAYOR, mayor, civilian.m_20182_()))
            show(reader, civilian, true);
        return done;
    }

    /** An action the player chose on the hall screen of the given mayor. */
    public record Act(int mayor, int action) {
        /**
         * Only the mayor's entity id and the action code travel; act rebuilds everything else on
         * the server.
         */
        public static void encode(Act msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.mayor);
            buf.m_130130_(msg.action);
        }

        public static Act decode(FriendlyByteBuf buf) {
            // Reads both ints in the order encode wrote them.
            return new Act(buf.m_130242_(), buf.m_130242_());
        }

        public static void handle(Act msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                // With no sender the packet is ignored. Otherwise act runs on the main thread,
                // where the queued work executes.
                if (player != null) act(player, msg.mayor, msg.action);
            });
            // Marked handled immediately; the real work waits in the queue.
            ctx.setPacketHandled(true);
        }
    }
}
