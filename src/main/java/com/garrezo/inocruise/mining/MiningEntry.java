package com.garrezo.inocruise.mining;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One mining entry: the blocks it matches, the tool it answers to, the XP it pays and the
 * finds it can roll.
 */
public record MiningEntry(
        ResourceLocation id,
        List<Block> blocks,
        List<TagKey<Block>> tags,
        long xp,
        List<MiningEntry.Find> finds,
        
        /** The tool this answers to — a tag or an item; with neither, any tool matches. */
        @Nullable TagKey<Item> toolTag,
        @Nullable Item toolItem,
        
        /** Whether the block's own drops are replaced when a find is possible. */
        boolean replacesDrops) {

    /**
     * @param minLevel the Miner level that opens this find
     */
    public record Find(Item item, float chance, int minLevel, int min, int max, long xp) {
    }

    /**
     * Reads an entry from its JSON form.
     *
     * @throws JsonParseException if a required field is missing, an item or tool is unknown
     *                            or a find is inconsistent
     */
    public static MiningEntry fromJson(ResourceLocation id, JsonObject json) {

        List<Block> blocks = new ArrayList<>();
        List<TagKey<Block>> tags = new ArrayList<>();
        // The blocks field is required. A value starting with # is a block tag, kept as a key and
        // checked per state. Plain ids missing from the registry are dropped without error, so an
        // entry can end up matching only through its tags, or nothing.
        for (JsonElement element : GsonHelper.m_13933_(json, "blocks")) {
            String value = element.getAsString();
            if (value.startsWith("#")) {
                tags.add(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(value.substring(1))));
                continue;
            }
            ResourceLocation blockId = new ResourceLocation(value);
            // Unknown blocks are skipped.
            if (!ForgeRegistries.BLOCKS.containsKey(blockId))
                continue;
            blocks.add(ForgeRegistries.BLOCKS.getValue(blockId));
        }

        List<Find> finds = new ArrayList<>();
        // The finds field is optional and defaults to empty. An entry without finds still pays its
        // own XP.
        for (JsonElement element : GsonHelper.m_13832_(json, "finds", new JsonArray())) {
            JsonObject find = element.getAsJsonObject();
            ResourceLocation itemId = new ResourceLocation(GsonHelper.m_13906_(find, "item"));
            // Unlike an unknown block, an unknown find item rejects the whole entry.
            if (!ForgeRegistries.ITEMS.containsKey(itemId))
                throw new JsonParseException("Unknown item " + itemId);
            int min = 1;
            int max = 1;
            // The count is an inclusive [min, max] pair, and only its first two elements are read.
            // Without it a find yields exactly one.
            if (find.has("count")) {
                JsonArray count = GsonHelper.m_13933_(find, "count");
                min = count.get(0).getAsInt();
                max = count.get(1).getAsInt();
            }
            float chance = GsonHelper.m_13915_(find, "chance");
            // A count of [2, 4] with chance 0.5 passes; [0, 1], [3, 2] or chance 1.2 reject the
            // entry.
            if (chance < 0 || chance > 1 || min < 1 || max < min)
                throw new JsonParseException("Inconsistent find in " + id);
            // A min_level below 1 is raised to 1, matching hasFindFor, which opens nothing at
            // level 0.
            finds.add(new Find(ForgeRegistries.ITEMS.getValue(itemId), chance,
                    Math.max(1, GsonHelper.m_13824_(find, "min_level", 1)), min, max,
                    GsonHelper.m_13828_(find, "xp", 0L)));
        }

        TagKey<Item> toolTag = null;
        Item toolItem = null;
        if (json.has("tool")) {
            String tool = GsonHelper.m_13906_(json, "tool");
            if (tool.startsWith("#")) {
                toolTag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(tool.substring(1)));
            } else {
                // An unknown tool id rejects the entry instead of leaving it matching no tool.
                toolItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation(tool));
                if (toolItem == null || toolItem == Items.f_41852_)
                    throw new JsonParseException("Unknown tool " + tool);
            }
        }

        // The lists are stored as unmodifiable copies, so a loaded entry cannot change later.
        return new MiningEntry(id, List.copyOf(blocks), List.copyOf(tags),
                GsonHelper.m_13828_(json, "xp", 0L), List.copyOf(finds), toolTag, toolItem,
                GsonHelper.m_13855_(json, "replaces_drops", false));
    }

    /** Whether the held tool answers to this entry. */
    public boolean toolMatches(ItemStack tool) {

        // A tool tag wins over a tool item. With neither set, any held stack matches, including an
        // empty hand.
        if (toolTag != null)
            return tool.m_204117_(toolTag);
        return toolItem == null || tool.m_150930_(toolItem);
    }
    
    /** Whether the given Miner level opens at least one find. */
    public boolean hasFindFor(int level) {
        // Level 0 or below never opens a find. An entry with no finds always returns false.
        return level > 0 && finds.stream().anyMatch(find -> level >= find.minLevel());
    }

    /** Whether the entry applies to this block. */
    public boolean matches(BlockState state) {

        // Explicit blocks are checked before tags, and one hit is enough.
        for (Block block : blocks) {
            if (state.m_60713_(block))
                return true;
        }
        for (TagKey<Block> tag : tags) {
            if (state.m_204336_(tag))
                return true;
        }
        return false;
    }
}
