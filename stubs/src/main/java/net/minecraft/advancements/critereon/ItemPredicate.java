// Stand-in for Minecraft's ItemPredicate: only the members this mod calls; items, tag, count and NBT to match.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemPredicate {
    private final Set<Item> items;
    private final TagKey<Item> tag;
    private final int minCount, maxCount;
    private final CompoundTag nbt;

    private ItemPredicate(Set<Item> items, TagKey<Item> tag, int minCount, int maxCount, CompoundTag nbt) {
        this.items = items; this.tag = tag; this.minCount = minCount; this.maxCount = maxCount; this.nbt = nbt;
    }

    public static ItemPredicate m_45051_(JsonElement json) {
        if (json == null || json.isJsonNull()) return new ItemPredicate(null, null, Integer.MIN_VALUE, Integer.MAX_VALUE, null);
        JsonObject o = json.getAsJsonObject();
        Set<Item> items = null;
        if (o.has("items")) {
            items = new HashSet<>();
            for (JsonElement e : o.getAsJsonArray("items")) items.add(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(e.getAsString())));
        }
        TagKey<Item> tag = o.has("tag") ? TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(o.get("tag").getAsString())) : null;
        int min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;
        if (o.has("count")) {
            JsonElement c = o.get("count");
            if (c.isJsonPrimitive()) min = max = c.getAsInt();
            else { JsonObject r = c.getAsJsonObject(); if (r.has("min")) min = r.get("min").getAsInt(); if (r.has("max")) max = r.get("max").getAsInt(); }
        }
        // Durability, enchantments, stored enchantments and potion keys are ignored here, unlike
        // the game, which matches them too.
        CompoundTag nbt = o.has("nbt") ? TagParser.m_129359_(o.get("nbt").getAsString()) : null;
        return new ItemPredicate(items, tag, min, max, nbt);
    }

    public boolean m_45049_(ItemStack stack) {
        if (items != null && !items.contains(stack.m_41720_())) return false;
        if (tag != null && !stack.m_204117_(tag)) return false;
        if (stack.m_41613_() < minCount || stack.m_41613_() > maxCount) return false;
        return nbt == null || NbtUtils.m_129235_(nbt, stack.m_41783_(), true);
    }
}
