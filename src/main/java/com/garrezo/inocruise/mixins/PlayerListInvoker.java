package com.garrezo.inocruise.mixins;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Asks the server to save a single player's data.
 */
@Mixin(PlayerList.class)
public interface PlayerListInvoker {

    /**
     * Invokes the list's private save for this one player only.
     */
    @Invoker("save")
    void inocruise$save(ServerPlayer player);
}
