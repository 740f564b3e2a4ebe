/*
 * Keeps the cruise's advancement paths as constants, and award grants one of them by completing
 * all of its remaining criteria for a server player.
 */
package com.garrezo.inocruise.util;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The advancement paths the cruise grants, named in one place — each is
 * {@code inocruise:<path>}.
 */
public final class CruiseAdvancements {

    public static final String CONTRACT = "trade/a_deal_is_a_deal";
    public static final String AUCTION = "trade/going_once";
    public static final String TREASURE = "trade/x_marks_the_spot";
    public static final String LEGENDARY = "trade/legendary_treasure";

    public static final String WHOLE_WORLD = "navigation/the_whole_world";
    public static final String EVERY_PORT = "navigation/every_port_of_call";

    public static final String PERFORMANCE = "music/first_performance";
    public static final String FULL_HOUSE = "music/full_house";

    private CruiseAdvancements() {}

    /** Grants every remaining criterion of an {@code inocruise} advancement path; unknown paths are ignored. */
    public static void award(ServerPlayer player, String path) {
        // The path is looked up under the inocruise namespace in the server's advancement list.
        Advancement advancement = player.f_8924_
                .m_129889_()
                .m_136041_(new ResourceLocation("inocruise", path));
        // A path with no loaded advancement ends here without granting anything.
        if (advancement == null) return;
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        // An advancement that is already complete has no remaining criteria, so calling award
        // again does nothing.
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }
}
