// Stand-in for Minecraft's EnchantmentHelper: only the members this mod calls; enchantments live in the stack's "Enchantments" list.
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** id to enchantment, for the vanilla ones */
    static final Map<ResourceLocation, Enchantment> BY_ID = new HashMap<>();

    @Nullable private static ResourceLocation idOf(Enchantment e) {
        Enchantments.VANILLA.size();
        for (var en : BY_ID.entrySet()) if (en.getValue() == e) return en.getKey();
        return null;
    }
    @Nullable private static Enchantment byId(String id) { Enchantments.VANILLA.size(); return BY_ID.get(ResourceLocation.m_135820_(id)); }

    /** the list entry for an enchantment at a level */
    public static CompoundTag entry(Enchantment e, int level) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", String.valueOf(idOf(e)));
        t.m_128405_("lvl", level);
        return t;
    }
    public static int levelOf(Enchantment e, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ResourceLocation id = idOf(e);
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            if (id != null && id.equals(ResourceLocation.m_135820_(t.m_128461_("id")))) return t.m_128451_("lvl");
        }
        return 0;
    }

    public static Map<Enchantment, Integer> m_44882_(ListTag list) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Enchantment e = byId(t.m_128461_("id"));
            if (e != null) out.put(e, t.m_128451_("lvl"));
        }
        return out;
    }
    /**
     * Reads only the Enchantments list; the game reads StoredEnchantments for an enchanted book.
     */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) { return m_44882_(stack.m_41785_()); }
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((e, lvl) -> { if (e != null) list.add(entry(e, lvl)); });
        // An enchanted book gets an Enchantments list here; the game puts its entries in
        // StoredEnchantments instead.
        if (list.isEmpty()) stack.m_41749_("Enchantments"); else stack.m_41784_().m_128365_("Enchantments", list);
    }
    /** whether the tool has Silk Touch */
    public static boolean m_272262_(ItemStack stack) { return levelOf(Enchantments.f_44985_, stack) > 0; }
}
