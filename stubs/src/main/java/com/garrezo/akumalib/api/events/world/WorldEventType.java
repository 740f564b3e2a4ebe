// Replacement for akumalib's WorldEventType, written from this mod's calls.
package com.garrezo.akumalib.api.events.world;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/** A kind of world event. The scheduler asks it when and where, and runs its events through start, tick and end. */
public abstract class WorldEventType {
    private final ResourceLocation id;

    protected WorldEventType(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }

    public boolean isEnabled() { return true; }
    public long nextStartDelay(RandomSource random) { return EventClock.days(random, 3, 7); }
    /** The wait before trying again when no place was found. */
    public long retryDelay() { return 1200L; }
    public long duration(RandomSource random) { return EventClock.hours(6); }
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data) { return Optional.empty(); }
    public boolean start(ServerLevel level, WorldEvent event) { return true; }
    public void tick(ServerLevel level, WorldEvent event) {}
    public void end(ServerLevel level, WorldEvent event) {}
    @Nullable public Component startMessage(WorldEvent event) { return null; }
    @Nullable public Component warningMessage(WorldEvent event) { return null; }
    @Nullable public Component endMessage(WorldEvent event) { return null; }
    @Nullable public Component rumour(WorldEvent event) { return null; }
    /** The radius within which villages pass the event on as a rumour. */
    public int rumourRange() { return 1000; }

    @Override public String toString() { return id.toString(); }
}
