package com.garrezo.inocruise.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * The species a player has caught, by {@link ResourceLocation}, kept in the
 * player's persisted data.
 */
public final class CatchLog {

    private static final String ROOT = "inocruise";
    private static final String CAUGHT = "caught";

    private CatchLog() {}

    public static boolean hasCaught(Player player, ResourceLocation species) {
        ListTag caught = caught(player);
        for (int i = 0; i < caught.size(); i++) {
            // Compared as strings, so an entry matches only the exact namespace:path form of the
            // id.
            if (caught.m_128778_(i).equals(species.toString())) return true;
        }
        return false;
    }

    /** Every caught species id, as the strings on the player's own NBT. */
    public static List<String> all(Player player) {
        ListTag caught = caught(player);
        List<String> ids = new ArrayList<>();
        // A fresh list, so changing it does not touch the player's data.
        for (int i = 0; i < caught.size(); i++) ids.add(caught.m_128778_(i));
        return ids;
    }

    /** Records a species. {@code true} only the first time. */
    public static boolean record(Player player, ResourceLocation species) {
        // Duplicates are refused, so each species appears at most once.
        if (hasCaught(player, species)) return false;
        ListTag caught = caught(player);
        caught.add(StringTag.m_129297_(species.toString()));
        // The list is put back under CAUGHT because a list read for a missing key is new and not
        // yet in the tag.
        root(player).m_128365_(CAUGHT, caught);
        return true;
    }

    private static ListTag caught(Player player) {
        // 8 is the string tag type
        return root(player).m_128437_(CAUGHT, 8);
    }

    /** The {@code inocruise} tag, kept inside the player's persistent data. */
    private static CompoundTag root(Player player) {
        CompoundTag data = player.getPersistentData();
        // Kept under the persisted sub-tag so the log outlives death. Each level is put back so
        // tags created on a read are kept.
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        CompoundTag root = persisted.m_128469_(ROOT);
        persisted.m_128365_(ROOT, root);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        return root;
    }
}
