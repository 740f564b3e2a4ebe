/*
 * Runs the fishing tournament judge screen between server and client. show reads the judge's
 * event, the catch thresholds, the leader and the player's own entry into a Show message for that
 * player, and the client passes it to the tournament screen. An Enter from the client reaches
 * enter, which resolves the judge again, submits the held item, reports the outcome and resends
 * the screen. After a successful entry, each other player that Readers.others returns for the same
 * judge gets a refreshed Show flagged upToDate, which skips the notice and reader bookkeeping of a
 * fresh open.
 */
package com.garrezo.inocruise.network;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.client.TournamentScreen;
import com.garrezo.inocruise.tournament.FishingTournament;
import com.garrezo.inocruise.tournament.TournamentEvent;
import com.garrezo.inocruise.tournament.TournamentJudgeEntity;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class TournamentPackets {

    /** Squared distance within which a judge accepts an entry. */
    public static final double REACH_SQR = 36.0;

    private TournamentPackets() {}

    private static Optional<WorldEvent> tournament(TournamentJudgeEntity judge) {
        // A judge with event id 0 has no tournament, and without a server there is nothing to look
        // the id up in.
        if (judge.eventId() == 0 || judge.m_20194_() == null) {
            return Optional.empty();
        }
        return AkumaWorldEvents.get(judge.m_20194_(), judge.eventId());
    }

    public static void show(ServerPlayer player, TournamentJudgeEntity judge) {
        // Opening from outside always counts as a fresh view, so the no-tournament notice can show
        // and the player is noted as a reader.
        show(player, judge, false);
    }

    private static void show(ServerPlayer player, TournamentJudgeEntity judge, boolean upToDate) {
        Optional<WorldEvent> tournament = tournament(judge);
        if (tournament.isEmpty()) {
            // A refresh pushed to another reader stays silent; only a player who opened the screen
            // is told there is no tournament.
            if (!upToDate) {
                player.m_5661_(Component.m_237115_("inocruise.tournament.no_tournament"), true);
            }
            // A Show with event 0, zero thresholds and an empty leader still goes out, so an open
            // screen can clear its board. Its zero gold threshold makes tierOf return NONE for any
            // size.
            CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new Show(judge.m_19879_(), 0, Items.f_41852_, 0, 0, 0, "", 0, 0,
                            0, upToDate));
            return;
        }
        if (!upToDate) {
            // Noting the reader here is done only for fresh views, since refreshes go to players
            // that Readers.others already returned for this judge.
            Readers.note(player, Readers.JUDGE, judge.m_19879_());
        }
        WorldEvent event = tournament.get();
        Item of = FishingTournament.catchOf(event);
        // Both leader and own entry may be null; a missing one is sent as an empty name, size 0
        // and tier ordinal 0.
        FishingTournament.Entry leader = FishingTournament.leader(event);
        FishingTournament.Entry own = FishingTournament.entry(event, player.m_20148_());
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Show(judge.m_19879_(), event.id(), of,
                        FishingTournament.threshold(of, FishingTournament.Tier.BRONZE),
                        FishingTournament.threshold(of, FishingTournament.Tier.SILVER),
                        FishingTournament.threshold(of, FishingTournament.Tier.GOLD),
                        leader != null ? leader.name() : "",
                        leader != null ? leader.size() : 0,
                        own != null ? own.size() : 0,
                        own != null ? own.tier().ordinal() : 0,
                        upToDate));
    }

    public record Show(int judge, int event, Item of, float bronze, float silver, float gold,
            String leader, float leaderSize, float measured, int tier, boolean upToDate) {

        /**
         * upToDate is written first, and the other fields follow in declaration order. The leader
         * name is capped at 64 characters both here and in decode.
         */
        public static void encode(Show msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.upToDate);
            buf.m_130130_(msg.judge);
            buf.m_130130_(msg.event);
            buf.m_236818_(BuiltInRegistries.f_257033_, msg.of);
            buf.writeFloat(msg.bronze);
            buf.writeFloat(msg.silver);
            buf.writeFloat(msg.gold);
            buf.m_130072_(msg.leader, 64);
            buf.writeFloat(msg.leaderSize);
            buf.writeFloat(msg.measured);
            buf.m_130130_(msg.tier);
        }

        public static Show decode(FriendlyByteBuf buf) {
            // This value is read into a local first because it leads the wire data but is the last
            // constructor argument. The remaining arguments are evaluated left to right, matching
            // encode.
            boolean upToDate = buf.readBoolean();
            return new Show(buf.m_130242_(), buf.m_130242_(),
                    buf.m_236816_(BuiltInRegistries.f_257033_),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.m_130136_(64), buf.readFloat(), buf.readFloat(), buf.m_130242_(),
                    upToDate);
        }

        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // As with the shop screen, the update runs on the main thread and only on the client.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> TournamentScreen.show(msg)));
            context.setPacketHandled(true);
        }

        /** The tier a size reaches against these thresholds; none without a size or a gold threshold. */
        public FishingTournament.Tier tierOf(float size) {
            // A gold threshold of zero or less means no thresholds were sent, as in the empty Show
            // for a judge without a tournament.
            if (size <= 0 || gold <= 0) {
                return FishingTournament.Tier.NONE;
            }
            // Thresholds are tried from the highest down. With bronze 20, silver 30 and gold 40, a
            // size of 35 fails gold and returns SILVER, and a size of 10 returns NONE.
            if (size >= gold) {
                return FishingTournament.Tier.GOLD;
            }
            if (size >= silver) {
                return FishingTournament.Tier.SILVER;
            }
            if (size >= bronze) {
                return FishingTournament.Tier.BRONZE;
            }
            return FishingTournament.Tier.NONE;
        }
    }

    public record Enter(int judge) {

        public static void encode(Enter msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.judge);
        }

        public static Enter decode(FriendlyByteBuf buf) {
            return new Enter(buf.m_130242_());
        }

        public static void handle(Enter msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            ServerPlayer player = context.getSender();
            // A packet without a sender has no server player to act for, and the entry itself runs
            // as queued work on the server thread.
            if (player != null) {
                context.enqueueWork(() -> enter(player, msg.judge));
            }
            context.setPacketHandled(true);
        }
    }

    /** Enters the held item into the judge's tournament, reports the verdict in chat and
     resends the screen at the same judge. */
    public static FishingTournament.Outcome enter(ServerPlayer player, int judgeId) {
        ServerLevel level = player.m_284548_();
        // The client-sent id is resolved again, and a missing, dead or out-of-reach judge fails as
        // GONE with the failed notice.
        if (!(level.m_6815_(judgeId) instanceof TournamentJudgeEntity judge) || !judge.m_6084_()
                || player.m_20280_(judge) > REACH_SQR) {
            return failed(player, FishingTournament.Result.GONE);
        }
        Optional<WorldEvent> tournament = tournament(judge);
        if (tournament.isEmpty()) {
            return failed(player, FishingTournament.Result.GONE);
        }
        // The stack is copied before the entry call, so the result message names the stack as it
        // was held when the request arrived, whatever that call does to the main hand.
        ItemStack held = player.m_21205_().m_41777_();
        FishingTournament.Outcome outcome = FishingTournament.enter(player, tournament.get());
        if (outcome.result() != FishingTournament.Result.DONE) {
            failed(player, outcome.result());
        } else {
            FishingTournament.Entry entry = outcome.entry();
            FishingTournament.Prize prize = outcome.prize();
            // The switch has no default, so adding a Tier constant fails compilation here until
            // that constant gets a colour.
            ChatFormatting colour = switch (entry.tier()) {
                case GOLD -> ChatFormatting.GOLD;
                case SILVER -> ChatFormatting.WHITE;
                case BRONZE -> ChatFormatting.YELLOW;
                case NONE -> ChatFormatting.GRAY;
            };
            player.m_5661_(Component.m_237110_("inocruise.tournament.result." + entry.tier().key(),
                    held.m_41786_(), TournamentEvent.cm(entry.size())).m_130940_(colour), false);
            // The prize line is skipped for an entry that reached no tier, while the title line
            // below depends only on the prize's title flag.
            if (entry.tier() != FishingTournament.Tier.NONE) {
                player.m_5661_(Component.m_237110_("inocruise.tournament.prize",
                        AkumaAmounts.grouped(prize.belly()), prize.xp())
                        .m_130940_(ChatFormatting.GREEN), false);
            }
            if (prize.title()) {
                player.m_5661_(Component.m_237110_("inocruise.contest.title_won",
                        Component.m_237115_("inocruise.title.golden_hook")).m_130940_(
                        ChatFormatting.GOLD), false);
            }
        }
        // The entrant's own screen is resent after every outcome that got past the judge checks,
        // whether it succeeded or failed.
        show(player, judge);
        if (outcome.result() == FishingTournament.Result.DONE) {
            // the board changed: refresh the screens of the other players reading this judge
            for (ServerPlayer reader : Readers.others(player, Readers.JUDGE, judgeId,
                    judge.m_20182_())) {
                // With upToDate set, these readers neither get the no-tournament notice nor are
                // noted as readers again.
                show(reader, judge, true);
            }
        }
        return outcome;
    }

    private static FishingTournament.Outcome failed(ServerPlayer player,
            FishingTournament.Result result) {
        // The key comes from the result name; for example, GONE gives
        // inocruise.tournament.failed.gone.
        player.m_5661_(Component.m_237115_("inocruise.tournament.failed."
                + result.name().toLowerCase(Locale.ROOT)), true);
        // Entry and prize are null on failure, so callers must check the result before using them.
        return new FishingTournament.Outcome(result, null, null);
    }
}
