// Stand-in for Forge's NetworkHooks: opens a menu on the server and, for this process's client, its copy and screen; closes them there.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    /** The extra data of the menu being opened by openScreen; none for a menu opened plainly. */
    private static Consumer<FriendlyByteBuf> extraData;

    /** The server's menu opens; the extra data goes with it to the player's client, which builds its own menu from it. */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        extraData = extraDataWriter;
        try { player.m_5893_(provider); } finally { extraData = null; }
    }

    /** The client's half of a menu the server opened: its copy (from the extra data, if any), synced from the server's, and its screen. */
    public static void openClient(Player player, int window, Component title) {
        FriendlyByteBuf extra = null;
        if (extraData != null) {
            extra = new FriendlyByteBuf(Unpooled.buffer());
            extraData.accept(extra);
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(player.m_20148_())) return; // another player's client
        MenuType<?> type = player.f_36096_.m_6772_();
        if (type == null) return;
        AbstractContainerMenu menu = type.create(window, mc.f_91074_.m_150109_(), extra);
        mc.f_91074_.f_36096_ = menu;
        player.f_36096_.sendTo(menu);
        MenuScreens.open(type, menu, title);
    }

    /** The client's half of a menu the server closed (the close-container packet): back to the inventory's menu, and its screen goes. */
    public static void closeClient(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(player.m_20148_())) return; // another player's client
        mc.f_91074_.f_36096_ = mc.f_91074_.f_36095_;
        mc.m_91152_(null);
    }
}
