/*
 * Exposes MinecraftServer's private storageSource field through a generated getter, so mod code
 * can reach the running world's storage access.
 */
package com.garrezo.inocruise.mixins;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives access to the server's level storage.
 */
@Mixin(MinecraftServer.class)
public interface MinecraftServerAccessor {

    @Accessor("storageSource")
    LevelStorageSource.LevelStorageAccess inocruise$storageSource();
}
