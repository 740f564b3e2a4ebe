package com.garrezo.inocruise.fishing;

import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.items.RodUpgradeItem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;

/**
 * Fishing rod upgrades, stored as ids in a rod's {@code CruiseUpgrades} list and fitted by an
 * {@link RodUpgradeItem upgrade part} in the {@link UpgradeBenchMenu upgrade bench}. Each upgrade
 * adds a size bonus and a catch chance multiplier that depend on the rod it is on.
 */
public enum RodUpgrade {
    /**
     * These ids are what rods store; renaming one makes on() ignore it on rods that already carry
     * the old id.
     */
    ROD("fishing_rod_upgrade"),
    LINE("fishing_line_upgrade"),
    WHOPPER("whopper_rod_upgrade"),
    SEA_KING("sea_king_rod_upgrade");

    /**
     * Changing this key detaches every upgrade already saved on rods.
     */
    public static final String TAG = "CruiseUpgrades";

    /**
     * What an upgrade does to one specific rod: {@code sizeBonus} is added to the catch size and
     * {@code chanceMultiplier} scales the catch chances.
     */
    public record Effect(float sizeBonus, float chanceMultiplier) {
        /** True when the upgrade changes nothing on the rod. */
        public boolean isNothing() {
            return sizeBonus == 0.0F && chanceMultiplier == 1.0F;
        }
    }

    private final String id;

    RodUpgrade(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** {@code item.inocruise.<part>}. */
    public String getDescriptionId() {
        return "item.inocruise." + id;
    }

    /** Fishing rods carry upgrades. */
    public boolean fits(ItemStack tool) {
        return tool.m_41720_() instanceof FishingRodItem;
    }

    /** What this upgrade does to {@code tool}, decided by the rod it is on. */
    public Effect effectOn(ItemStack tool) {
        // The ternaries test seaKing first, so a stack matching both rods takes the sea king
        // values.
        boolean whopper = tool.m_150930_(CruiseItems.WHOPPER_FISHING_ROD.get());
        boolean seaKing = tool.m_150930_(CruiseItems.SEA_KING_FISHING_ROD.get());
        // Each value is picked for a sea king rod, a whopper rod, or any other rod.
        return switch (this) {
            // ROD gives +0.20 size on a plain rod, +0.10 on a whopper rod and +0.05 on a sea king
            // rod.
            case ROD -> new Effect(seaKing ? 0.05f : whopper ? 0.10f : 0.20f, 1.0f);
            case LINE -> new Effect(0.0f, seaKing ? 1.25f : whopper ? 1.35f : 1.5f);
            case WHOPPER -> new Effect(seaKing ? 0.15f : whopper ? 0.25f : 0.10f, 1.0f);
            case SEA_KING -> new Effect(seaKing ? 0.30f : whopper ? 0.20f : 0.10f,
                    seaKing ? 1.25f : whopper ? 1.15f : 1.10f);
        };
    }

    /** True when this upgrade is already on {@code tool}. */
    public boolean isOn(ItemStack tool) {
        // A rod without a tag carries no upgrades.
        CompoundTag tag = tool.m_41783_();
        // 8 is the string tag type.
        return tag != null && tag.m_128437_(TAG, 8).stream().anyMatch(t -> t.m_7916_().equals(id));
    }

    /** {@code tool} with this upgrade fitted — {@code null} when it does not fit or is already there. */
    public @Nullable ItemStack fitOn(ItemStack tool) {
        if (!fits(tool) || isOn(tool)) {
            return null;
        }
        ItemStack result = tool.m_255036_(1); // a copy of a single rod
        CompoundTag tag = result.m_41784_();
        // The list is taken from the copy and put back below, so the copy holds it even when the
        // rod started without one.
        ListTag list = tag.m_128437_(TAG, 8);
        list.add(StringTag.m_129297_(id));
        tag.m_128365_(TAG, list);
        return result;
    }

    /** The upgrades fitted on {@code tool}. */
    public static List<RodUpgrade> on(ItemStack tool) {
        List<RodUpgrade> upgrades = new ArrayList<>();
        CompoundTag tag = tool.m_41783_();
        if (tag == null) {
            return upgrades;
        }
        // Follows the stored order; ids matching no constant are skipped, and a repeated id is
        // listed as many times as it is stored.
        for (Tag entry : tag.m_128437_(TAG, 8)) {
            for (RodUpgrade upgrade : values()) {
                if (upgrade.id.equals(entry.m_7916_())) {
                    upgrades.add(upgrade);
                }
            }
        }
        return upgrades;
    }

    /** The summed size bonus of the upgrades on {@code tool}. */
    public static float sizeBonus(ItemStack tool) {
        float bonus = 0.0F;
        for (RodUpgrade upgrade : on(tool)) {
            // Bonuses add: ROD and WHOPPER on a plain rod give 0.20 + 0.10 = 0.30.
            bonus += upgrade.effectOn(tool).sizeBonus();
        }
        return bonus;
    }

    /** The multiplier on {@code tool}'s catch chances. */
    public static float chanceMultiplier(ItemStack tool) {
        float multiplier = 1.0F;
        for (RodUpgrade upgrade : on(tool)) {
            // Multipliers compound: LINE and SEA_KING on a plain rod give 1.5 × 1.10 = 1.65.
            multiplier *= upgrade.effectOn(tool).chanceMultiplier();
        }
        return multiplier;
    }

    /** The upgrade {@code part} is made of, or {@code null} when it is not one. */
    public static @Nullable RodUpgrade of(ItemStack part) {
        return part.m_41720_() instanceof RodUpgradeItem upgradeItem ? upgradeItem.getUpgrade() : null;
    }
}
