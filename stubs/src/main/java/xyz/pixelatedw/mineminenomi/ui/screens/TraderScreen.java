// Stand-in for mineminenomi's TraderScreen: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.ui.screens;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.init.i18n.ModI18n;
import xyz.pixelatedw.mineminenomi.packets.client.trade.CBuyFromTraderPacket;
import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/** A trader's exchange: the Buy and Sell tabs, and in the Sell state (the trader sells) one button per lot. */
public class TraderScreen extends Screen {
    private TraderEntity trader;
    private TradeState state = TradeState.Sell;

    public TraderScreen(TraderEntity trader) {
        super(trader.m_5446_());
        this.trader = trader;
    }

    @Override
    protected void m_7856_() {
        this.setupScreen();
    }

    private void setupScreen() {
        int x = this.f_96543_ / 2 - 100;
        this.m_142416_(new PlankButton(x, 10, 98, 20, ModI18n.GUI_BUY, button -> this.switchToState(TradeState.Sell)));
        this.m_142416_(new PlankButton(x + 102, 10, 98, 20, ModI18n.GUI_SELL, button -> this.switchToState(TradeState.Buy)));
        if (this.state != TradeState.Sell) return;
        int y = 40;
        for (TradeEntry entry : this.trader.getTradingItems()) {
            Component label = Component.m_237113_(entry.getItemStack().m_41786_().getString() + " - " + entry.getPrice()
                    + (entry.hasInfiniteStock() ? "" : " (" + entry.getCount() + ")"));
            this.m_142416_(new PlankButton(x, y, 200, 20, label, button -> ModNetwork.CHANNEL.sendToServer(
                    new CBuyFromTraderPacket(this.trader.m_19879_(), entry.getItemStack().m_41777_(), 1))));
            y += 22;
        }
    }

    private void switchToState(TradeState state) {
        this.state = state;
        this.m_232761_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** Named from the trader's side: Sell is the player buying, Buy the player selling. */
    public enum TradeState {
        Sell, Buy
    }
}
