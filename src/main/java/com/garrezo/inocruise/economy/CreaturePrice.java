package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.items.CreatureItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What a hunted creature is worth on a stall: the hunting table's xp for the creature, read on a {@link PriceCurve price curve}.
 */
public final class CreaturePrice {
    /**
     * The price curve for creatures: from {@link #FLOOR} at {@link #FLOOR_XP} up to {@link #CEILING} at {@link #CEILING_XP}, bent by {@link #BEND}.
     */
    public static final long FLOOR = 40;
    public static final long FLOOR_XP = 14;
    public static final long CEILING = 15_000;
    public static final long CEILING_XP = 92;
    public static final double BEND = 1.25;

    public static final PriceCurve CURVE = new PriceCurve(FLOOR, FLOOR_XP, CEILING, CEILING_XP, BEND);

    private CreaturePrice() {
    }

    /**
     * What a creature item is worth in xp, with the rare-variant multiplier for variants; 0 for anything else.
     */
    public static long xpOf(Item item) {
        if (item instanceof CreatureItem creature) {
            HuntingTable.Entry entry = HuntingTable.INSTANCE.get(EntityType.m_20613_(creature.getEntityType()));
            // A creature missing from the hunting table is worth 0 and is left out of creatures().
            if (entry == null) {
                return 0;
            }
            // A variant's xp is scaled. For example, xp 40 at a multiplier of 1.5 gives 60.
            return creature.getVariant() > 0 ? Math.round(entry.xp() * entry.rareVariantMultiplier()) : entry.xp();
        }
        return 0;
    }

    /**
     * A creature's base price on the curve, or 0 for an empty stack or a non-creature.
     */
    public static long worth(ItemStack stack) {
        long xp = stack.m_41619_() ? 0 : xpOf(stack.m_41720_());
        // Only positive xp reaches the curve. An empty stack or a non-creature gets 0.
        return xp > 0 ? CURVE.base(xp) : 0;
    }

    /**
     * Every registered creature item with xp in the hunting table, mapped to that xp.
     */
    public static Map<Item, Long> creatures() {
        // This keeps the registry's iteration order. The whole registry is scanned on every call.
        Map<Item, Long> creatures = new LinkedHashMap<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            long xp = xpOf(item);
            if (xp > 0) {
                creatures.put(item, xp);
            }
        }
        return creatures;
    }
}
