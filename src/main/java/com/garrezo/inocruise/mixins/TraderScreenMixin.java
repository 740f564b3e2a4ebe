package com.garrezo.inocruise.mixins;

import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.OpenSellPacket;

import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;
import xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen;

/**
 * Selling to a cruise merchant. Switching the trader screen to its Buy state
 * asks the server to open the sell screen instead.
 */
@Mixin(value = TraderScreen.class, remap = false)
public abstract class TraderScreenMixin {

    @Shadow(remap = false)
    private TraderEntity trader;

    /**
     * The state comes in as Object and is matched by its constant name, so a renamed Buy constant
     * would stop this from firing.
     */
    @Inject(method = "switchToState", at = @At("HEAD"), cancellable = true, remap = false)
    private void cruise$sellToTheFishmonger(@Coerce Object state, CallbackInfo ci) {
        if (this.trader instanceof CruiseMerchantEntity merchant && state instanceof Enum<?> which
                && "Buy".equals(which.name())) {
            // Cancelled so the screen keeps its current state while the server is asked to open
            // selling.
            ci.cancel();
            CruiseNetwork.CHANNEL.sendToServer(new OpenSellPacket(merchant.m_19879_()));
        }
    }

    /**
     * For a merchant that buys from players, clicks go straight to the
     * screen's child widgets; the first one that takes the click gets focus
     * and, for the left button, starts a drag.
     */
    @Inject(method = {"mouseClicked", "m_6375_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void cruise$clickTheFishmongersButtons(double x, double y, int button, CallbackInfoReturnable<Boolean> cir) {
        // Other traders, and merchants that don't buy from players, keep the screen's own click
        // handling.
        if (this.trader instanceof CruiseMerchantEntity merchant && merchant.canBuyFromPlayers()) {
            final ContainerEventHandler screen = (ContainerEventHandler) (Object) this;
            for (final GuiEventListener child : screen.m_6702_()) {
                if (child.m_6375_(x, y, button)) {
                    screen.m_7522_(child);
                    if (button == 0) {
                        screen.m_7897_(true);
                    }
                    cir.setReturnValue(true);
                    return;
                }
            }
            // No child took the click; it is reported unhandled and the original handler does not
            // run.
            cir.setReturnValue(false);
        }
    }
}
