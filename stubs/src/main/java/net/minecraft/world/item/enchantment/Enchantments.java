// Stand-in for Minecraft's Enchantments: only the members this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

public class Enchantments {
    /** the vanilla enchantments, by name, for the enchantment registry */
    public static final Map<ResourceLocation, Enchantment> VANILLA = new LinkedHashMap<>();

    private static final Predicate<Item> WEAPON = i -> i instanceof SwordItem;
    private static final Predicate<Item> DIGGER = i -> i instanceof DiggerItem;
    private static final Predicate<Item> ARMOR = i -> i instanceof ArmorItem;

    public static final Enchantment f_44965_ = reg("protection", ARMOR);
    public static final Enchantment f_44977_ = reg("sharpness", WEAPON.or(i -> i instanceof AxeItem));
    public static final Enchantment f_44981_ = reg("fire_aspect", WEAPON);
    /**
     * Shears are not accepted here; the game's efficiency also enchants shears.
     */
    public static final Enchantment f_44984_ = reg("efficiency", DIGGER);
    public static final Enchantment f_44985_ = reg("silk_touch", DIGGER);
    public static final Enchantment f_44986_ = reg("unbreaking", i -> i.getMaxDamage(new net.minecraft.world.item.ItemStack(i)) > 0);

    private static Enchantment reg(String name, Predicate<Item> category) {
        Enchantment e = new Enchantment(category);
        VANILLA.put(new ResourceLocation("minecraft", name), e);
        EnchantmentHelper.BY_ID.put(new ResourceLocation("minecraft", name), e);
        return e;
    }
}
