package com.garrezo.inocruise.util;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Rules for handing items out to a player.
 */
public final class Handing {

    private Handing() {
    }

    /**
     * Items can only be handed to a present, live player; a null or dead player takes nothing.
     */
    public static boolean canTake(@Nullable ServerPlayer player) {
        // A null player has no one to give to, and the second check rejects a player who is no
        // longer alive.
        return player != null && player.m_6084_();
    }
}
