package com.garrezo.inocruise.network;

import com.garrezo.inocruise.client.InnDialogueScreen;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.InnRooms;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Renting a room at an inn. The server decides; the client only shows the dialogue
 * and says which button was pressed.
 *
 * <p>A keeper may also refuse, and the reason drives how the screen is drawn.
 */
public final class InnPackets {

    private InnPackets() {
    }

    /** Dialogue states sent to the client. */
    public static final int OFFER = 0;
    public static final int YOURS = 1;
    public static final int FULL = 2;
    public static final int POOR = 3;
    public static final int LET = 4;
    public static final int CLOSED = 5;

    /**
     * Compared against a squared distance, so the limit is 8 blocks, tested as 64.
     */
    public static final double REACH = 8.0;

    /** Maps a refusal to a dialogue state; {@code rented} is whether the player asked to rent. */
    public static int state(InnRooms.Refusal refusal, boolean rented) {
        // POOR and NONE only differ once the player has tried to rent. On first opening, both show
        // the offer. The switch has no default, so a new Refusal constant will not compile until
        // it is mapped here.
        return switch (refusal) {
            case NONE -> rented ? LET : OFFER;
            case HAS_ROOM -> YOURS;
            case FULL -> FULL;
            case POOR -> rented ? POOR : OFFER;
            case CLOSED -> CLOSED;
        };
    }

    /** Opens the keeper's dialogue for the player. */
    public static void show(ServerPlayer player, CivilianEntity keeper) {
        // Opening always passes rented = false, so this dialogue can never start as LET or POOR.
        send(player, keeper, state(InnRooms.mayLet(player.m_284548_(), player, keeper), false));
    }

    private static void send(ServerPlayer player, CivilianEntity keeper, int state) {
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Show(keeper.m_19879_(), state));
    }

    /** Rent one of her rooms. Returns whether the room was let. */
    public static boolean rent(ServerPlayer player, int keeper) {
        ServerLevel level = player.m_284548_();
        // The entity id comes from the client, so the server checks it again before letting. An
        // unknown id gives null, which fails the instanceof. A match must also be an innkeeper and
        // within REACH (64 squared).
        if (!(level.m_6815_(keeper) instanceof CivilianEntity civilian) || !civilian.isInnkeeper()
                || !civilian.m_6084_() || civilian.m_20280_(player) > REACH * REACH) {
            player.m_5661_(Component.m_237115_("inocruise.keeper.away"), true);
            return false;
        }
        InnRooms.Refusal refusal = InnRooms.let(level, player, civilian);
        // The dialogue is shown again with the outcome, good or ill.
        send(player, civilian, state(refusal, true));
        // True only when the let went through. Every refusal still re-sends the dialogue above.
        return refusal == InnRooms.Refusal.NONE;
    }

    /** Server → client: open the keeper's dialogue in the given state. */
    public record Show(int innkeeper, int state) {

        public static void encode(Show msg, FriendlyByteBuf buf) {
            // Both fields are var ints, and decode must read them in this same order.
            buf.m_130130_(msg.innkeeper);
            buf.m_130130_(msg.state);
        }

        public static Show decode(FriendlyByteBuf buf) {
            return new Show(buf.m_130242_(), buf.m_130242_());
        }

        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> InnDialogueScreen.open(msg.innkeeper, msg.state)));
            ctx.setPacketHandled(true);
        }
    }

    /** Client → server: rent the room. */
    public record Rent(int innkeeper) {

        public static void encode(Rent msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.innkeeper);
        }

        public static Rent decode(FriendlyByteBuf buf) {
            return new Rent(buf.m_130242_());
        }

        public static void handle(Rent msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> {
                // The sender is read inside the queued work here. A null sender still does
                // nothing.
                ServerPlayer player = ctx.getSender();
                if (player != null) {
                    rent(player, msg.innkeeper);
                }
            });
            ctx.setPacketHandled(true);
        }
    }
}
