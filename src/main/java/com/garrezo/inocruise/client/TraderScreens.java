/*
 * Replaces whatever screen is showing with a new TraderScreen for the given trader, reopening that
 * trader's exchange page.
 */
package com.garrezo.inocruise.client;

import net.minecraft.client.Minecraft;

import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;
import xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen;

/**
 * Opens a trader's own exchange screen.
 */
public final class TraderScreens {
    private TraderScreens() {}

    public static void reopen(Minecraft minecraft, TraderEntity trader) {
        minecraft.m_91152_(new TraderScreen(trader));
    }
}
