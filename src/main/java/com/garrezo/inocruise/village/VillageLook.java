package com.garrezo.inocruise.village;

import java.util.Locale;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The look a village is built in, chosen from the biomes it stands on. Each look has its own
 * path and earth blocks, a biome tag that claims lands for it, and its own template folder
 * for pieces that carry the {@code dressed} flag.
 */
public enum VillageLook {
    /**
     * Order matters: ordinals are the ids byId reads, and earlier looks win both overlapping tags
     * and tied votes.
     */
    PLAINS(Blocks.f_152481_::m_49966_, Blocks.f_50493_::m_49966_),
    DESERT(Blocks.f_50471_::m_49966_, Blocks.f_50062_::m_49966_),
    SNOWY(Blocks.f_152481_::m_49966_, Blocks.f_50493_::m_49966_),
    SAVANNA(Blocks.f_152481_::m_49966_, Blocks.f_50493_::m_49966_),
    TAIGA(Blocks.f_152481_::m_49966_, Blocks.f_50493_::m_49966_);

    private static final String FOLDER = "village/";

    private final Supplier<BlockState> path;
    private final Supplier<BlockState> earth;
    public final TagKey<Biome> lands;

    VillageLook(Supplier<BlockState> path, Supplier<BlockState> earth) {
        this.path = path;
        this.earth = earth;
        // Tag path is "village_look/" plus key(), so DESERT reads "village_look/desert". key()
        // already works here because name() is set before the constructor runs.
        this.lands = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("inocruise", "village_look/" + key()));
    }

    /** The lower-case folder/tag name - the seam that ties data tags, files and translations together. */
    public String key() {
        // Locale.ROOT keeps the result fixed; under a Turkish locale "TAIGA" would lower to a
        // dotless i and match no folder or tag.
        return name().toLowerCase(Locale.ROOT);
    }

    public BlockState path() {
        return path.get();
    }

    public BlockState earth() {
        return earth.get();
    }

    /** Whether this look's path should lay itself on a given ground. */
    public boolean laidOn(BlockState ground) {
        if (this == DESERT) {
            return ground.m_60713_(Blocks.f_49992_) || ground.m_60713_(Blocks.f_49993_) || ground.m_60713_(Blocks.f_50062_);
        }
        return ground.m_60713_(Blocks.f_50440_) || ground.m_60713_(Blocks.f_50493_) || ground.m_60713_(Blocks.f_50546_)
                || ground.m_60713_(Blocks.f_50599_) || ground.m_60713_(Blocks.f_152549_) || ground.m_60713_(Blocks.f_50195_);
    }

    /**
     * The template a piece is laid with on this look. Plains always takes the bare style; every
     * other look takes its own dressed folder when the piece carries the overlay.
     */
    public ResourceLocation template(VillagePiece piece) {
        return new ResourceLocation("inocruise",
                FOLDER + (this == PLAINS || !piece.dressed() ? "" : key() + "/") + piece.fileName());
    }

    /** The look a template was cut in, read back from its look folder; plains when there is none. */
    public static VillageLook of(@Nullable ResourceLocation template) {
        if (template == null || !template.m_135815_().startsWith(FOLDER))
            return PLAINS;

        // For "village/desert/house", rest is "desert/house" and slash is 6, giving DESERT. For
        // "village/house" there is no slash, so PLAINS is returned.
        String rest = template.m_135815_().substring(FOLDER.length());
        int slash = rest.indexOf('/');
        // Zero means an empty folder name, as in "village//house".
        if (slash <= 0)
            return PLAINS;

        VillageLook look = byKey(rest.substring(0, slash));
        return look == null ? PLAINS : look;
    }

    /** The bare file name of a template, without any folders. */
    public static String fileName(ResourceLocation template) {
        String path = template.m_135815_();
        // With no slash, lastIndexOf gives -1 and the whole path comes back.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Nullable
    public static VillageLook byKey(String key) {
        for (VillageLook look : values())
            if (look.key().equals(key))
                return look;
        return null;
    }

    public static VillageLook byId(int id) {
        // Out-of-range ids fall back to PLAINS instead of throwing.
        return id >= 0 && id < values().length ? values()[id] : PLAINS;
    }

    /** The look whose tag holds a land, or null when none does. */
    @Nullable
    public static VillageLook of(Holder<Biome> land) {
        for (VillageLook look : values())
            if (land.m_203656_(look.lands))
                return look;
        return null;
    }

    /** The look most of the given lands belong to; plains when none match, earlier looks win ties. */
    public static VillageLook of(Iterable<Holder<Biome>> lands) {
        int[] votes = new int[values().length];
        for (Holder<Biome> land : lands) {
            // Lands that no look's tag holds cast no vote.
            VillageLook look = of(land);
            if (look != null)
                votes[look.ordinal()]++;
        }

        VillageLook best = PLAINS;
        for (VillageLook look : values())
            if (votes[look.ordinal()] > votes[best.ordinal()])
                best = look;
        return best;
    }

    public MutableComponent head() {
        return Component.m_237115_("inocruise.village.head." + key());
    }

    public MutableComponent headLower() {
        return Component.m_237115_("inocruise.village.head." + key() + ".lower");
    }

    public MutableComponent hall() {
        return Component.m_237115_("inocruise.village.hall." + key());
    }

    public MutableComponent hallLower() {
        return Component.m_237115_("inocruise.village.hall." + key() + ".lower");
    }

    /** The readable name of a piece cut in this look. */
    public MutableComponent own(VillagePiece piece) {
        return Component.m_237115_("inocruise.village." + piece.fileName() + "." + key());
    }
}
