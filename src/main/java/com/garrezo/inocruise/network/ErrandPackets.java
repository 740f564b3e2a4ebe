/*
 * Carries a villager's errand offer to the client and the player's acceptance back to the server.
 * ask builds an Ask from the villager's current errand and sends it to that one player, whose
 * client opens the dialogue screen on the main thread. A returning Give is queued onto the server
 * thread and handled by give, which re-resolves the villager and checks reach. give then either
 * hands out the errand's parcel or takes in the asked items, and answers with a Talk line. hand
 * passes a parcel to a villager through VillageErrands and replies the same way.
 */
package com.garrezo.inocruise.network;

import com.garrezo.inocruise.client.ErrandDialogueScreen;
import com.garrezo.inocruise.items.ParcelItem;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.VillageErrands;
import com.garrezo.inocruise.village.VillageOrders;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/** The errand dialogue between a villager and the player: the offer read out
 *  on one side, the acceptance on the other. */
public final class ErrandPackets {

    /**
     * Holds only static members and nested records, so it is never instantiated.
     */
    private ErrandPackets() {}

    /** What a villager is asking of the player. The parcel fields are empty when
     *  no parcel is involved. */
    public record Ask(int civilian, Item item, int count, long reward, long xp,
                      int trade, int days, int carried, boolean parcel,
                      Component to, Component where, int x, int z,
                      float size, boolean rare) {

        /** A plain errand: no parcel, no size, not rare. */
        public Ask(int civilian, Item item, int count, long reward, long xp,
                   int trade, int days, int carried) {
            // Empty components and zero coordinates fill the parcel fields, so every Ask still
            // carries all fifteen fields that encode writes.
            this(civilian, item, count, reward, xp, trade, days, carried, false,
                    Component.m_237119_(), Component.m_237119_(), 0, 0, 0f, false);
        }

        /** An errand that may carry a parcel, with no size and not rare. */
        public Ask(int civilian, Item item, int count, long reward, long xp,
                   int trade, int days, int carried, boolean parcel,
                   Component to, Component where, int x, int z) {
            // Size 0f and rare false are the defaults here; in give, only an errand size above
            // zero counts as sized.
            this(civilian, item, count, reward, xp, trade, days, carried, parcel,
                    to, where, x, z, 0f, false);
        }

        /**
         * Every field is written, including the parcel fields when parcel is false, so decode can
         * read one fixed sequence; adding or reordering a field needs the same change in decode.
         */
        public static void encode(Ask msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.civilian);
            // The item travels as its registry id, so both sides resolve it against the same Forge
            // item registry.
            buf.writeRegistryId(ForgeRegistries.ITEMS, msg.item);
            buf.m_130130_(msg.count);
            buf.m_130103_(msg.reward);
            buf.m_130103_(msg.xp);
            buf.m_130130_(msg.trade);
            buf.m_130130_(msg.days);
            buf.m_130130_(msg.carried);
            buf.writeBoolean(msg.parcel);
            buf.m_130083_(msg.to);
            buf.m_130083_(msg.where);
            buf.writeInt(msg.x);
            buf.writeInt(msg.z);
            buf.writeFloat(msg.size);
            buf.writeBoolean(msg.rare);
        }

        public static Ask decode(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, which makes these reads follow
            // the exact order encode wrote them in.
            return new Ask(buf.m_130242_(), buf.readRegistryIdSafe(Item.class),
                    buf.m_130242_(), buf.m_130258_(), buf.m_130258_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean(),
                    buf.m_130238_(), buf.m_130238_(), buf.readInt(), buf.readInt(),
                    buf.readFloat(), buf.readBoolean());
        }

        public static void handle(Ask msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // enqueueWork moves the screen opening onto the main thread, and unsafeRunWhenOn with
            // the nested supplier runs it only on a client dist.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ErrandDialogueScreen.open(msg)));
            // The packet is marked handled straight away; the screen itself opens later, when the
            // queued work runs.
            ctx.setPacketHandled(true);
        }
    }

    /** "Accept", from the dialogue. */
    public record Give(int civilian) {

        public static void encode(Give msg, FriendlyByteBuf buf) { buf.m_130130_(msg.civilian); }
        public static Give decode(FriendlyByteBuf buf) { return new Give(buf.m_130242_()); }

        public static void handle(Give msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // getSender gives no player for a packet that did not come from one; such a Give is
            // dropped without a reply.
            ServerPlayer player = ctx.getSender();
            // give reads and changes entities and world data, so it runs as queued work on the
            // server thread rather than on the network thread.
            if (player != null) ctx.enqueueWork(() -> give(player, msg.civilian));
            ctx.setPacketHandled(true);
        }
    }

    /** Blocks squared: how close the player has to stand to the villager. */
    public static final double REACH_SQR = 8 * 8;
    /** How many thank-you lines there are for a handed-over parcel. */
    public static final int PARCEL_THANKS = 2;
    /** How many thank-you lines there are for a finished errand. */
    public static final int THANKS = 3;

    /** Open the errand dialogue: the villager's standing request, if any, to read out.
     *  Returns whether there was something to say. */
    public static boolean ask(ServerPlayer player, CivilianEntity civilian) {
        ServerLevel level = player.m_284548_();
        VillageErrands errands = VillageErrands.peek(level);
        // A null errand store from peek is treated the same as a villager with no errand: nothing
        // is sent, and false tells the caller there was nothing to say.
        VillageErrands.Errand errand = errands == null ? null : errands.of(civilian.m_20148_());
        if (errand == null) return false;
        ParcelItem.Address parcel = errand.parcel();
        // Without a parcel, the address fields fall back to empty components and coordinates 0,0.
        // The reward comes from rewardFor(player), so different players can see different amounts,
        // and the days left are counted from CruiseClock.day(level).
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Ask(civilian.m_19879_(), errand.item(), errand.count(),
                        errand.rewardFor(player), errand.xp(), errand.trade().ordinal(),
                        (int) errand.daysLeft(CruiseClock.day(level)),
                        VillageErrands.carried(player, errand),
                        parcel != null,
                        parcel == null ? Component.m_237119_() : parcel.addressee(),
                        parcel == null ? Component.m_237119_() : parcel.where(),
                        parcel == null ? 0 : parcel.at().m_123341_(),
                        parcel == null ? 0 : parcel.at().m_123343_(),
                        errand.size(), errand.rare()));
        return true;
    }

    /** Hands a parcel to a villager: the mayor keeps it, anyone else thanks the player.
     *  Returns false when there was nothing to hand over; @see VillageErrands#hand. */
    public static boolean hand(ServerPlayer player, CivilianEntity civilian) {
        ServerLevel level = player.m_284548_();
        VillageErrands errands = VillageErrands.peek(level);
        VillageOrders.Delivery result = errands == null ? null : errands.hand(player, civilian);
        // No errand store, or a null result from VillageErrands.hand, means nothing was handed
        // over, and no Talk is sent.
        if (result == null) return false;

        String base = "inocruise.errand.";
        // DONE picks parcel.kept for the mayor; anyone else gets a thanks key whose suffix comes
        // from the level's random source called with PARCEL_THANKS. CLOSED reuses the civilian
        // refusal line, and every other result reads as no_room.
        CivilianPackets.Talk talk = switch (result) {
            case DONE -> new CivilianPackets.Talk(civilian.m_19879_(), base +
                    (civilian.isMayor() ? "parcel.kept"
                            : "parcel.thanks." + level.m_213780_().m_188503_(PARCEL_THANKS)));
            case CLOSED -> new CivilianPackets.Talk(civilian.m_19879_(), "inocruise.civilian.refusal.1");
            default -> new CivilianPackets.Talk(civilian.m_19879_(), base + "no_room");
        };
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), talk);
        return true;
    }

    /**
     * Resolves an accepted errand on the server. A parcel errand is a pickup: only GIVEN reports
     * DONE, and anything else reports TAKEN. Any other errand goes through VillageErrands.deliver,
     * and its result is returned unchanged after the matching Talk is sent.
     */
    public static VillageOrders.Delivery give(ServerPlayer player, int id) {
        ServerLevel level = player.m_284548_();
        // The id arrives in the packet, so the entity is looked up again here, and its type, the
        // m_6084_ check and the squared distance against REACH_SQR are all checked again.
        if (!(level.m_6815_(id) instanceof CivilianEntity civilian) ||
                !civilian.m_6084_() || player.m_20280_(civilian) > REACH_SQR) {
            // This path sends no Talk, so the client gets no reply.
            return VillageOrders.Delivery.TAKEN;
        }
        // The errand is read before take or deliver runs, and the replies below are built from
        // this captured value.
        VillageErrands.Errand errand = VillageErrands.of(level).of(civilian.m_20148_());

        //  A parcel errand: the player picks the parcel up rather than delivering.
        if (errand != null && errand.parcel() != null) {
            VillageErrands.Taking taking = VillageErrands.of(level).take(player, civilian);
            // GIVEN passes the addressee and the place as arguments to its translation key;
            // NO_ROOM and CLOSED have their own lines, and any other outcome reads as already
            // taken.
            CivilianPackets.Talk word = switch (taking) {
                case GIVEN -> new CivilianPackets.Talk(id, "inocruise.errand.parcel.given",
                        List.of(errand.parcel().addressee(), errand.parcel().where()));
                case NO_ROOM -> new CivilianPackets.Talk(id, "inocruise.errand.parcel.no_room");
                case CLOSED -> new CivilianPackets.Talk(id, "inocruise.civilian.refusal.1");
                default -> new CivilianPackets.Talk(id, "inocruise.errand.taken");
            };
            CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), word);
            return taking == VillageErrands.Taking.GIVEN
                    ? VillageOrders.Delivery.DONE : VillageOrders.Delivery.TAKEN;
        }

        VillageOrders.Delivery result = VillageErrands.of(level).deliver(player, civilian);

        String base = "inocruise.errand.";
        CivilianPackets.Talk said = switch (result) {
            case DONE -> new CivilianPackets.Talk(id, base +
                    "thanks." + level.m_213780_().m_188503_(THANKS));
            case CLOSED -> new CivilianPackets.Talk(id, "inocruise.civilian.refusal.1");
            // A sized errand names the size cut to an int, so a size of 12.7 shows as "12".
            // Otherwise the count and the item name are given, or no arguments at all when there
            // was no errand.
            case SHORT -> {
                //  Errands with a size name the size wanted rather than the count.
                if (errand != null && errand.size() > 0) {
                    yield new CivilianPackets.Talk(id, base + "catch.short",
                            List.of(errand.item().m_41466_(),
                                    Component.m_237113_(String.valueOf((int) errand.size()))));
                }
                yield new CivilianPackets.Talk(id, base + "short",
                        errand == null ? List.of()
                                : List.of(Component.m_237113_(String.valueOf(errand.count())),
                                errand.item().m_41466_()));
            }
            // NO_ROOM and REFUSED share the same no_room line.
            case NO_ROOM, REFUSED -> new CivilianPackets.Talk(id, base + "no_room");
            default -> new CivilianPackets.Talk(id, base + "taken");
        };
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), said);
        return result;
    }
}
