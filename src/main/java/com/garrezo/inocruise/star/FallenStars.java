/*
 * Keeps the block records of meteorites that could not be removed yet and removes each one once
 * every chunk under it is loaded. Each record is a list written by Meteorite.write and is stored
 * in server saved data under NAME. keep adds a record and marks the data dirty so it gets saved. A
 * server tick handler calls clean every EVERY ticks, and clean removes each star whose chunks are
 * all loaded.
 */
package com.garrezo.inocruise.star;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Meteorites whose event ended while some of their chunks were not loaded.
 *
 * <p>Every so often we walk the kept blocks and take away the stars whose
 * chunks are now all loaded. Keeping them in overworld data means a restart
 * loses nothing.
 */
@Mod.EventBusSubscriber(modid = "inocruise")
public class FallenStars extends SavedData {
    private static final String NAME = "inocruise_fallen_stars";
    /**
     * Cleaning runs when the server tick count is a multiple of 40, so on ticks 0, 40, 80 and so
     * on.
     */
    private static final int EVERY = 40;

    private final List<ListTag> kept = new ArrayList<>();

    public static FallenStars of(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(FallenStars::load, FallenStars::new, NAME);
    }

    public void keep(List<Meteorite.Placed> placed) {
        // Empty lists are never stored, so waiting counts only stars that have blocks to take
        // away.
        if (placed.isEmpty()) return;
        kept.add(Meteorite.write(placed));
        m_77762_();
    }

    public int waiting() {
        return kept.size();
    }

    /**
     * True when the chunk of every placed block is loaded.
     */
    public static boolean loaded(ServerLevel level, List<Meteorite.Placed> placed) {
        for (Meteorite.Placed block : placed) {
            BlockPos at = block.pos();
            // Shifting by 4 turns a block coordinate into a chunk coordinate, so x = -17 gives
            // chunk -2. An empty list counts as loaded.
            if (!level.m_7232_(at.m_123341_() >> 4, at.m_123343_() >> 4)) return false;
        }
        return true;
    }

    public int clean(ServerLevel level) {
        int done = 0;
        // Walking backwards keeps each index valid after an entry is removed.
        for (int i = kept.size() - 1; i >= 0; i--) {
            List<Meteorite.Placed> placed = Meteorite.read(level, kept.get(i));
            if (!loaded(level, placed)) continue;
            Meteorite.remove(level, placed);
            kept.remove(i);
            done++;
            m_77762_();
        }
        return done;
    }

    @SubscribeEvent
    public static void theGroundComesBack(TickEvent.ServerTickEvent event) {
        // Runs only in the end phase of a tick whose count is divisible by EVERY.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % EVERY != 0) return;
        FallenStars stars = of(event.getServer());
        if (stars.waiting() > 0) stars.clean(event.getServer().m_129783_());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        ListTag all = new ListTag();
        all.addAll(kept);
        nbt.m_128365_("Stars", all);
        return nbt;
    }

    public static FallenStars load(CompoundTag nbt) {
        FallenStars stars = new FallenStars();
        // Type 9 is the list tag type, so each element read back is one star's ListTag.
        ListTag all = nbt.m_128437_("Stars", 9);
        for (int i = 0; i < all.size(); i++) stars.kept.add(all.m_128744_(i));
        return stars;
    }
}
