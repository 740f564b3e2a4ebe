package com.garrezo.inocruise.fishing;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.garrezo.akumalib.api.common.BiomeNames;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One species in the fishing table.
 *
 * <p>JSON shape: {@code {"item": "inocruise:cod", "biomes": ["#minecraft:is_ocean", ...],
 * "min_depth": 1, "max_depth": 256, "chance": 0.25, "xp": 5, "size": {"min": 20, "max": 95},
 * "min_level": 1}}.
 *
 * <p>{@code chance} is this species' weight in the catch roll (0..1); {@code min_depth} /
 * {@code max_depth} bound the hook depth; {@code min_level} is the Fisher level needed to bite;
 * {@code size} is the range rolled per catch. An empty or missing {@code biomes} list makes the
 * species catchable in any biome.
 */
public record FishingEntry(ResourceLocation id, Item item,
                           List<ResourceLocation> biomeIds, List<TagKey<Biome>> biomeTags,
                           int minDepth, int maxDepth, float chance, long xp, long firstCatchXp,
                           float minSize, float maxSize, int minLevel,
                           int minY, int maxY, boolean lava,
                           @Nullable EntityType<?> summons, int summonsVariant) {

    /** Parses a fishing entry, throwing on unknown ids or inconsistent values. */
    public static FishingEntry fromJson(ResourceLocation id, JsonObject json) {
        ResourceLocation itemId = new ResourceLocation(GsonHelper.m_13906_(json, "item"));
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        // The registry lookup alone is not enough to reject an id, so containsKey confirms the
        // item is really registered.
        if (item == null || !ForgeRegistries.ITEMS.containsKey(itemId)) {
            throw new JsonParseException("Unknown item " + itemId);
        }
        List<ResourceLocation> ids = new ArrayList<>();
        List<TagKey<Biome>> tags = new ArrayList<>();
        for (JsonElement element : GsonHelper.m_13832_(json, "biomes", new JsonArray())) {
            String value = element.getAsString();
            // A leading "#" marks a biome tag; any other value is a single biome id.
            if (value.startsWith("#")) {
                tags.add(TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(value.substring(1))));
            } else {
                ids.add(new ResourceLocation(value));
            }
        }
        int minDepth = GsonHelper.m_13824_(json, "min_depth", 1);
        int maxDepth = GsonHelper.m_13824_(json, "max_depth", 256);
        float chance = GsonHelper.m_13820_(json, "chance", 0.25f);
        long xp = GsonHelper.m_13828_(json, "xp", 5L);
        // By default, a first catch pays five times the base, e.g. xp 5 gives 25.
        long firstCatchXp = GsonHelper.m_13828_(json, "first_catch_xp", xp * 5);
        JsonObject size = GsonHelper.m_13841_(json, "size", new JsonObject());
        float minSize = GsonHelper.m_13820_(size, "min", 0f);
        // Without a size object, both bounds are 0, which turns the size roll off in createCatch.
        float maxSize = GsonHelper.m_13820_(size, "max", minSize);
        // A depth or size range that is backwards, a chance outside 0..1, or a negative size
        // rejects the whole entry.
        if (minDepth > maxDepth || chance < 0f || chance > 1f || minSize > maxSize || minSize < 0f) {
            throw new JsonParseException("Inconsistent fishing entry " + id);
        }
        EntityType<?> type = null;
        if (json.has("summons")) {
            ResourceLocation sid = new ResourceLocation(GsonHelper.m_13906_(json, "summons"));
            type = ForgeRegistries.ENTITY_TYPES.getValue(sid);
            if (type == null || !ForgeRegistries.ENTITY_TYPES.containsKey(sid)) {
                throw new JsonParseException("Unknown entity " + sid);
            }
        }
        // The biome lists are copied into unmodifiable lists. A min_level below 1 is raised to 1,
        // and a missing y range leaves y unbounded.
        return new FishingEntry(id, item, List.copyOf(ids), List.copyOf(tags),
                minDepth, maxDepth, chance, xp, firstCatchXp, minSize, maxSize,
                Math.max(1, GsonHelper.m_13824_(json, "min_level", 1)),
                GsonHelper.m_13824_(json, "min_y", Integer.MIN_VALUE),
                GsonHelper.m_13824_(json, "max_y", Integer.MAX_VALUE),
                "lava".equals(GsonHelper.m_13851_(json, "fluid", "water")),
                type, GsonHelper.m_13824_(json, "summons_variant", 0));
    }

    /** Whether the declared biomes resolve to at least one biome in this world. */
    public boolean livesSomewhere(MinecraftServer server) {
        // With no biomes declared, the species lives everywhere.
        return (biomeIds.isEmpty() && biomeTags.isEmpty())
                || !BiomeNames.resolve(server, biomeIds, biomeTags).isEmpty();
    }

    /** Whether this species bites on this spot of water. */
    public boolean matches(Holder<Biome> biome, int depth, int y) {
        return matches(biome, depth, y, false);
    }

    /** The variant that also checks which fluid the hook is in. */
    public boolean matches(Holder<Biome> biome, int depth, int y, boolean inLava) {
        // Water entries never bite in lava, and lava entries never bite in water.
        if (lava != inLava) return false;
        // All depth and y bounds are inclusive.
        if (depth < minDepth || depth > maxDepth || y < minY || y > maxY) return false;
        if (biomeIds.isEmpty() && biomeTags.isEmpty()) return true;
        for (ResourceLocation id : biomeIds) {
            if (biome.m_203373_(id)) return true;
        }
        for (TagKey<Biome> tag : biomeTags) {
            if (biome.m_203656_(tag)) return true;
        }
        return false;
    }

    /**
     * A fresh catch of this species: the item, with its size rolled by a triangular distribution
     * around 0.5 shifted toward the maximum by {@code bonus} (clamped to 0..1).
     */
    public ItemStack createCatch(RandomSource random, float bonus) {
        ItemStack stack = new ItemStack(item);
        if (maxSize > 0f) {
            // The average of two uniform rolls peaks at 0.5 and is rarely near 0 or 1.
            float t = (random.m_188501_() + random.m_188501_()) / 2f;
            // Bonus pulls t toward 1: with t 0.5 and bonus 0.4, t becomes 0.7. A bonus of 1 or
            // more always gives t = 1.
            t = t + (1f - t) * Math.max(0f, Math.min(1f, bonus));
            // With size 20..95 and t 0.7, this gives 20 + 75 * 0.7 = 72.5.
            FishItem.setSize(stack, minSize + (maxSize - minSize) * t);
        }
        return stack;
    }

    /**
     * How much Fisher xp a catch of this size carries: 75%-125% of the base by size.
     */
    public long xpFor(float size) {
        // This also avoids dividing by zero when the range is empty. A sizeless catch earns the
        // plain base.
        if (maxSize <= minSize || size <= 0f) return xp;
        float t = Math.max(0f, Math.min(1f, (size - minSize) / (maxSize - minSize)));
        // With base 8, the smallest catch gives 6, the midpoint 8, and the largest 10. Once sizes
        // apply, at least 1 is always paid.
        return Math.max(1, Math.round(xp * (0.75 + 0.5 * t)));
    }
}
