// Stand-in for Forge's NetworkHooks: opens a menu on the server and, for this process's client, its copy and screen.
package net.minecraftforge.network;

import java.util.OptionalInt;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    /** The server's menu opens; the extra data goes with it to the player's client, which builds its own menu from it. */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        OptionalInt window = player.m_5893_(provider);
        if (window.isEmpty()) return;
        FriendlyByteBuf extra = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extra);
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(player.m_20148_())) return; // another player's client
        MenuType<?> type = player.f_36096_.m_6772_();
        if (type == null) return;
        AbstractContainerMenu menu = type.create(window.getAsInt(), mc.f_91074_.m_150109_(), extra);
        mc.f_91074_.f_36096_ = menu;
        MenuScreens.open(type, menu, provider.m_5446_());
    }
}
