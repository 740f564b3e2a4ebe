package com.garrezo.inocruise.network;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.inocruise.blocks.NoticeBoardBlock;
import com.garrezo.inocruise.client.NoticeBoardScreen;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.PeopleNames;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageNotices;
import com.garrezo.inocruise.village.VillageOrders;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The notice board: what the villagers ask for, what it is worth, and the means of
 * delivering. The server decides everything and holds the books; the client only asks
 * questions and obeys the answers.
 */
public final class NoticeBoardPackets {

    /**
     * Squared distance: 8 blocks, measured from the block centre.
     */
    public static final double REACH_SQR = 64.0;

    private NoticeBoardPackets() {
    }

    /** One order on the board, with the villager who signed it. */
    public record Row(int index, Item item, int count, long reward, int trade, long xp,
            ItemStack bonus, boolean done, Component from) {

        /** An order without a signer. */
        public Row(int index, Item item, int count, long reward, int trade, long xp,
                ItemStack bonus, boolean done) {
            this(index, item, count, reward, trade, xp, bonus, done, Component.m_237119_());
        }
    }

    /** A line of news on the board; {@code left} is how long it still holds. */
    public record News(Component text, long left) {
    }

    /** The rumours heard near a board in the overworld. */
    public static List<News> news(ServerLevel level, BlockPos pos) {
        // Rumours exist only in the overworld. Boards in other dimensions get an empty list.
        if (level.m_46472_() != Level.f_46428_) {
            return List.of();
        }
        long now = level.m_46467_();
        // Clamped so a rumour past its end shows 0 rather than a negative time left.
        return AkumaWorldEvents.rumoursNear(level.m_7654_(), Vec3.m_82512_(pos)).stream()
                .map(rumour -> new News(rumour.text(), Math.max(0, rumour.event().remaining(now))))
                .toList();
    }

    /**
     * Open the board as {@code player} reads it: the village's orders, its current
     * notice, and the rumours nearby.
     */
    public static void show(ServerPlayer player, BlockPos pos) {
        show(player, pos, false);
    }

    /**
     * As {@link #show(ServerPlayer, BlockPos)}; with {@code upToDate} it only refreshes
     * a board the player already has open, without messages.
     */
    private static void show(ServerPlayer player, BlockPos pos, boolean upToDate) {
        // The checks run in this order and each one returns before the reader is noted. A player
        // turned away is therefore never refreshed later. In refresh mode, the refusal messages
        // are suppressed.
        ServerLevel level = player.m_284548_();
        Long village = VillageCrimes.village(level, pos);
        if (village == null) {
            if (!upToDate) {
                player.m_5661_(Component.m_237115_("inocruise.board.no_village"), true);
            }
            return;
        }
        if (KnownVillages.deadAt(level, pos)) {
            // A dead village sets no orders.
            if (!upToDate) {
                player.m_5661_(Component.m_237115_("inocruise.board.abandoned"), true);
            }
            return;
        }
        if (VillageCrimes.of(level).refuses(village, player.m_20148_(), CruiseClock.time(level))) {
            // The village refuses to deal with this player.
            if (!upToDate) {
                player.m_5661_(Component.m_237115_("inocruise.board.closed"), false);
            }
            return;
        }
        // Only a first open records the reader. Refreshes do not renew the timestamp, so a reader
        // stops being refreshed FORGOTTEN_AFTER ticks after their own last open.
        if (!upToDate) {
            // Remember the reader so later deliveries can refresh their view.
            Readers.note(player, Readers.BOARD, pos.m_121878_());
        }
        VillageOrders.Board board = VillageOrders.of(level).board(level, village);
        List<Row> rows = new ArrayList<>();
        // Row.index is the order's position in board.orders(). The client sends this same index
        // back in Deliver.
        for (int i = 0; i < board.orders().size(); i++) {
            VillageOrders.Order order = board.orders().get(i);
            // Each order is signed by a villager.
            rows.add(new Row(i, order.item(), order.count(), order.rewardFor(player),
                    order.trade().ordinal(), order.xp(), order.bonus(), board.isDone(i),
                    PeopleNames.signer(level, village, VillageOrders.today(level), i)));
        }
        List<News> told = new ArrayList<>();
        VillageNotices notices = VillageNotices.of(level);
        // The village's own notice, when there is one, goes ahead of the rumours.
        Component wanted = notices.told(level, village);
        if (wanted != null) {
            told.add(new News(wanted, notices.left(level, village)));
        }
        told.addAll(news(level, pos));
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Show(pos, rows, told, upToDate));
    }

    /**
     * Server → client: the page to draw. {@code upToDate} is for the players who were
     * already looking at it when something came off it.
     */
    public record Show(BlockPos pos, List<Row> rows, List<News> news, boolean upToDate) {

        public static void encode(Show msg, FriendlyByteBuf buf) {
            // Write order: flag, pos, row count, rows, news count, news. decode must follow it
            // field for field.
            buf.writeBoolean(msg.upToDate);
            buf.m_130064_(msg.pos);
            buf.m_130130_(msg.rows.size());
            for (Row row : msg.rows) {
                buf.m_130130_(row.index());
                // Items are sent by registry id.
                buf.m_236818_(BuiltInRegistries.f_257033_, row.item());
                buf.m_130130_(row.count());
                buf.m_130103_(row.reward());
                buf.m_130130_(row.trade());
                buf.m_130103_(row.xp());
                buf.m_130055_(row.bonus());
                buf.writeBoolean(row.done());
                buf.m_130083_(row.from());
            }
            buf.m_130130_(msg.news.size());
            for (News one : msg.news) {
                buf.m_130083_(one.text());
                buf.m_130103_(one.left());
            }
        }

        public static Show decode(FriendlyByteBuf buf) {
            boolean upToDate = buf.readBoolean();
            BlockPos pos = buf.m_130135_();
            int size = buf.m_130242_();
            List<Row> rows = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                rows.add(new Row(buf.m_130242_(), buf.<Item>m_236816_(BuiltInRegistries.f_257033_),
                        buf.m_130242_(), buf.m_130258_(), buf.m_130242_(), buf.m_130258_(),
                        buf.m_130267_(), buf.readBoolean(), buf.m_130238_()));
            }
            int told = buf.m_130242_();
            List<News> news = new ArrayList<>();
            for (int i = 0; i < told; i++) {
                news.add(new News(buf.m_130238_(), buf.m_130258_()));
            }
            return new Show(pos, rows, news, upToDate);
        }

        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> NoticeBoardScreen.show(
                            msg.pos, msg.rows, msg.news, msg.upToDate)));
            ctx.setPacketHandled(true);
        }
    }

    /** Client → server: deliver an order. */
    public record Deliver(BlockPos pos, int index) {

        public static void encode(Deliver msg, FriendlyByteBuf buf) {
            buf.m_130064_(msg.pos);
            buf.m_130130_(msg.index);
        }

        public static Deliver decode(FriendlyByteBuf buf) {
            return new Deliver(buf.m_130135_(), buf.m_130242_());
        }

        public static void handle(Deliver msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                // The index is not checked here; deliver does that on the main thread.
                ctx.enqueueWork(() -> deliver(player, msg.pos, msg.index));
            }
            ctx.setPacketHandled(true);
        }
    }

    /** Check and pay out on behalf of {@code player}, and show them how they stand. */
    public static VillageOrders.Delivery deliver(ServerPlayer player, BlockPos pos, int index) {
        ServerLevel level = player.m_284548_();
        // Position and index come from the client. The target must be a loaded NoticeBoardBlock
        // within REACH_SQR of the block centre (+0.5 on each axis). Otherwise TAKEN is returned
        // with no message.
        if (!level.m_46749_(pos)
                || !(level.m_8055_(pos).m_60734_() instanceof NoticeBoardBlock)
                || player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > REACH_SQR) {
            return VillageOrders.Delivery.TAKEN;
        }
        Long village = VillageCrimes.village(level, pos);
        if (village == null) {
            return VillageOrders.Delivery.TAKEN;
        }
        // A dead village takes no deliveries.
        if (KnownVillages.deadAt(level, pos)) {
            player.m_5661_(Component.m_237115_("inocruise.board.abandoned"), true);
            return VillageOrders.Delivery.CLOSED;
        }
        VillageOrders orders = VillageOrders.of(level);
        VillageOrders.Board page = orders.board(level, village);
        // An out-of-range index leaves ordered null and the reward 0. orders.deliver still
        // receives the raw index and decides the result.
        VillageOrders.Order ordered = index >= 0 && index < page.orders().size()
                ? page.orders().get(index) : null;
        // Read the reward before delivering, for the message afterwards.
        long reward = ordered == null ? 0 : ordered.rewardFor(player);
        VillageOrders.Delivery result = orders.deliver(player, village, index);
        // The thanks message needs the order read above, so it is sent only when that order was
        // found.
        if (result == VillageOrders.Delivery.DONE && ordered != null) {
            player.m_5661_(Component.m_237110_("inocruise.board.done",
                    ordered.count(), ordered.item().m_41466_(), reward), false);
        } else if (result == VillageOrders.Delivery.CLOSED) {
            player.m_5661_(Component.m_237115_("inocruise.board.closed"), false);
        } else {
            player.m_5661_(Component.m_237115_("inocruise.contract.failed." + result.name().toLowerCase(Locale.ROOT)),
                    true);
        }
        // CLOSED gets no refresh, only the closed message. Every other result re-sends the board,
        // failures included.
        if (result != VillageOrders.Delivery.CLOSED) {
            show(player, pos);
        }
        // Refresh the board for the other players reading it.
        if (result == VillageOrders.Delivery.DONE) {
            // Only a completed delivery changes what others see. They get upToDate = true, so they
            // receive no messages and are not noted again. The actor is not in this list.
            for (ServerPlayer reader : Readers.others(
                    player, Readers.BOARD, pos.m_121878_(), Vec3.m_82512_(pos))) {
                show(reader, pos, true);
            }
        }
        return result;
    }
}
