/*
 * Drives the cooking contest screen from the server and takes entries from the client. Both show
 * and enter first resolve the chef's world event through visit, which yields a value only for a
 * placed restaurant or a feast that holds a contest. show sends a Show record built from
 * CookingContest data, or an empty Show when there is no such event. An Enter from the client is
 * run on the server thread through enter. enter checks the chef, passes the entry to
 * CookingContest.enter, reports the result in chat and finally calls show to refresh the screen.
 */
package com.garrezo.inocruise.network;

import com.garrezo.inocruise.restaurant.HeadChefEntity;
import com.garrezo.inocruise.restaurant.RestaurantEvent;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The cooking contest, between the head chef and the player.
 *
 * <p>{@link Show} tells the client the contest's bar dish, the bar to clear, and
 * what the player has already entered, if anything.
 *
 * <p>{@link Enter} enters the dish the player is holding; the judging is the
 * server's call.
 */
public final class ContestPackets {

    /** Squared reach a contest is used from. */
    public static final double REACH_SQR = 36.0D;

    private ContestPackets() {
    }

    /**
     * The world event this chef belongs to, if it is a placed restaurant or a feast
     * that holds a contest.
     */
    private static java.util.Optional<com.garrezo.akumalib.api.events.world.WorldEvent> visit(HeadChefEntity chef) {
        // An eventId of 0 counts as no event, and a null from m_20194_() also gives empty, so
        // AkumaWorldEvents.get is never reached in either case.
        if (chef.eventId() == 0 || chef.m_20194_() == null) return java.util.Optional.empty();
        return com.garrezo.akumalib.api.events.world.AkumaWorldEvents
                .get(chef.m_20194_(), chef.eventId())
                .filter(visit -> RestaurantEvent.isPlaced(visit)
                        || com.garrezo.inocruise.village.FeastEvent.holdsContest(visit));
    }

    /** Opens the contest screen for this player. */
    public static void show(ServerPlayer player, HeadChefEntity chef) {
        java.util.Optional<com.garrezo.akumalib.api.events.world.WorldEvent> visit = visit(chef);
        if (visit.isEmpty()) {
            // The player gets a message, and the client still receives a Show with Items.f_41852_
            // for both dishes and zero for bar, score and tier, so the screen opens with nothing
            // in it.
            player.m_5661_(Component.m_237115_("inocruise.contest.no_contest"), true);
            // An empty view: no contest to show.
            CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new Show(chef.m_19879_(), Items.f_41852_, 0, Items.f_41852_, 0, 0));
            return;
        }
        // entry returns null when this player has not entered yet; each null then falls back to
        // the same empty values used above.
        com.garrezo.inocruise.restaurant.CookingContest.Entry entered = com.garrezo.inocruise.restaurant.CookingContest.entry(visit.get(), player.m_20148_());
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Show(chef.m_19879_(),
                        com.garrezo.inocruise.restaurant.CookingContest.barDish(visit.get()),
                        com.garrezo.inocruise.restaurant.CookingContest.bar(visit.get()),
                        entered == null ? Items.f_41852_ : entered.dish(),
                        entered == null ? 0 : entered.score(),
                        entered == null ? 0 : entered.tier().ordinal()));
    }

    /** Contest screen data; {@code tier} is the ordinal of the entry's tier. */
    public record Show(int chef, net.minecraft.world.item.Item barDish, int bar,
                       net.minecraft.world.item.Item entered, int score, int tier) {
        /**
         * Six fields in this order: chef id, bar dish, bar, entered dish, score, tier; decode
         * reads them back in the same order, and both items go through the f_257033_ registry.
         */
        public static void encode(Show msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.chef);
            buf.m_236818_(net.minecraft.core.registries.BuiltInRegistries.f_257033_, msg.barDish);
            buf.m_130130_(msg.bar);
            buf.m_236818_(net.minecraft.core.registries.BuiltInRegistries.f_257033_, msg.entered);
            buf.m_130130_(msg.score);
            buf.m_130130_(msg.tier);
        }

        public static Show decode(FriendlyByteBuf buf) {
            return new Show(buf.m_130242_(),
                    buf.m_236816_(net.minecraft.core.registries.BuiltInRegistries.f_257033_), buf.m_130242_(),
                    buf.m_236816_(net.minecraft.core.registries.BuiltInRegistries.f_257033_), buf.m_130242_(),
                    buf.m_130242_());
        }

        /**
         * DistExecutor runs the screen call only on the client dist, so this handler never reaches
         * ContestScreen on a server.
         */
        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> com.garrezo.inocruise.client.ContestScreen.show(msg)));
            ctx.setPacketHandled(true);
        }
    }

    /** A player entering the contest at this chef. */
    public record Enter(int chef) {
        public static void encode(Enter msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.chef);
        }

        public static Enter decode(FriendlyByteBuf buf) {
            return new Enter(buf.m_130242_());
        }

        public static void handle(Enter msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // With no sender there is no player to enter, so nothing is queued.
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                ctx.enqueueWork(() -> enter(player, msg.chef));
            }
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Enters the player in the contest at this chef and tells them the result and
     * the prize.
     */
    public static com.garrezo.inocruise.restaurant.CookingContest.Outcome enter(ServerPlayer player, int chefId) {
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        // The chef is looked up by id in the player's level. An id that is not a HeadChefEntity, a
        // chef that fails m_6084_(), or a value from m_20280_ above REACH_SQR of 36 all end as
        // GONE, and the screen is not refreshed.
        if (!(level.m_6815_(chefId) instanceof HeadChefEntity chef)
                || !chef.m_6084_() || player.m_20280_(chef) > REACH_SQR) {
            return failed(player, com.garrezo.inocruise.restaurant.CookingContest.Result.GONE);
        }
        java.util.Optional<com.garrezo.akumalib.api.events.world.WorldEvent> visit = visit(chef);
        if (visit.isEmpty()) {
            return failed(player, com.garrezo.inocruise.restaurant.CookingContest.Result.GONE);
        }
        // A copy of the held dish, taken before entering, to name it in the result.
        net.minecraft.world.item.ItemStack cooked = player.m_21205_().m_41777_();
        com.garrezo.inocruise.restaurant.CookingContest.Outcome outcome =
                com.garrezo.inocruise.restaurant.CookingContest.enter(player, visit.get());
        // A result other than DONE is reported through failed, but the outcome from
        // CookingContest.enter is still the one returned, and the screen is still refreshed below.
        if (outcome.result() != com.garrezo.inocruise.restaurant.CookingContest.Result.DONE) {
            failed(player, outcome.result());
        } else {
            com.garrezo.inocruise.restaurant.CookingContest.Entry entry = outcome.entry();
            com.garrezo.inocruise.restaurant.CookingContest.Prize prize = outcome.prize();
            // The switch covers all four tiers; SILVER shows as WHITE and BRONZE shows as YELLOW.
            net.minecraft.ChatFormatting colour = switch (entry.tier()) {
                case GOLD -> net.minecraft.ChatFormatting.GOLD;
                case SILVER -> net.minecraft.ChatFormatting.WHITE;
                case BRONZE -> net.minecraft.ChatFormatting.YELLOW;
                case NONE -> net.minecraft.ChatFormatting.GRAY;
            };
            // The result key ends in the tier's key(). Its three arguments are the dish's name,
            // taken from the copy made before entering, the score and the current bar.
            player.m_5661_(Component.m_237110_(
                    "inocruise.contest.result." + entry.tier().key(),
                    new Object[]{cooked.m_41786_(), entry.score(),
                            com.garrezo.inocruise.restaurant.CookingContest.bar(visit.get())}).m_130940_(colour), false);
            net.minecraft.network.chat.MutableComponent paid = Component.m_237110_(
                    "inocruise.contest.prize",
                    new Object[]{com.garrezo.akumalib.util.AkumaAmounts.grouped(prize.belly()), prize.xp()});
            // Each prize ingredient's name is appended after ", ", one per stack; an empty list
            // leaves just the belly and xp text.
            for (net.minecraft.world.item.ItemStack item : prize.ingredients()) {
                paid.m_130946_(", ").m_7220_(item.m_41786_());
            }
            player.m_5661_(paid.m_130940_(net.minecraft.ChatFormatting.GREEN), false);
            if (prize.title()) {
                player.m_5661_(Component.m_237110_("inocruise.contest.title_won",
                        new Object[]{Component.m_237115_("inocruise.title.golden_ladle")}).m_130940_(net.minecraft.ChatFormatting.GOLD), false);
            }
        }
        // Shows the contest screen again with the current state.
        show(player, chef);
        return outcome;
    }

    /**
     * Sends a key built from the lower-cased result name, so GONE becomes
     * inocruise.contest.failed.gone. It returns an Outcome with null entry and prize, so callers
     * must check result() before reading either.
     */
    private static com.garrezo.inocruise.restaurant.CookingContest.Outcome failed(
            ServerPlayer player, com.garrezo.inocruise.restaurant.CookingContest.Result result) {
        player.m_5661_(Component.m_237115_(
                "inocruise.contest.failed." + result.name().toLowerCase(java.util.Locale.ROOT)), true);
        return new com.garrezo.inocruise.restaurant.CookingContest.Outcome(result, null, null);
    }
}
