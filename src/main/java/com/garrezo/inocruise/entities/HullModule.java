package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.items.HullModuleItem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * Modules that can be fitted onto a hull item. Fitted modules are stored as a string list in the
 * hull item's NBT under {@link #TAG}; only one sail can be fitted at a time.
 */
public enum HullModule {

    /** Extra timbers per piece. */
    PLATING("iron_plating"),
    /**
     * Adds contact damage (RAM_DAMAGE) at speeds of at least RAM_SPEED.
     */
    RAM("hull_ram"),
    /** A sail: scales the hull's forward speed. Only one sail is fitted at a time. */
    SAIL("boat_sail", 1.03F),
    /**
     * Triggered with cola through HullModuleEvents, and limited by BURST_COOLDOWN.
     */
    BURST("burst_dial"),
    /**
     * Enum order sets each module's bit in pack(), so reordering or inserting constants changes
     * the meaning of packed values already stored.
     */
    FINE_SAIL("fine_sail", 1.04F),
    MASTER_SAIL("masters_sail", 1.05F);

    /** The item-NBT list of fitted modules on a hull item. */
    public static final String TAG = "CruiseModules";
    /** Extra timbers per plating piece. */
    public static final int PLATING_TIMBERS = 2;
    /** Contact damage per ram. */
    public static final float RAM_DAMAGE = 6.0F;
    /** Minimum speed for a ram to hit. */
    public static final double RAM_SPEED = 0.28D;
    /** Forward-speed multiple of the basic sail. */
    public static final float SAIL_SPEED = 1.03F;
    /** Push strength of a burst. */
    public static final double BURST_PUSH = 2.2D;
    /** Upward kick of a burst. */
    public static final double BURST_LIFT = 0.35D;
    /** Ticks between bursts. */
    public static final int BURST_COOLDOWN = 100;

    private final String id;
    /** Forward-speed multiple of this module; 0 for modules that aren't sails. */
    private final float sailSpeed;

    HullModule(String id) {
        this(id, 0.0F);
    }

    HullModule(String id, float sailSpeed) {
        this.id = id;
        this.sailSpeed = sailSpeed;
    }

    /** Whether this module is a sail. */
    public boolean isSail() {
        // Any positive speed marks a sail, so a sail constant must never be given 0.
        return this.sailSpeed > 0.0F;
    }

    /** Forward-speed factor of this module: its sail speed, else 1.0. */
    public float sailSpeed() {
        // Non-sails return 1.0, which makes them neutral in sailSpeed(int)'s max.
        return isSail() ? this.sailSpeed : 1.0F;
    }

    /** Forward-speed factor of a packed set: the best of its modules, never accumulated. */
    public static float sailSpeed(int packed) {
        float speed = 1.0F;
        for (HullModule module : unpack(packed)) {
            speed = Math.max(speed, module.sailSpeed());
        }
        return speed;
    }

    /** The first sail in a packed set, if any. */
    @Nullable
    public static HullModule sailIn(int packed) {
        // Returns the lowest-ordinal sail, since unpack walks the modules in enum order.
        for (HullModule module : unpack(packed)) {
            if (module.isSail()) {
                return module;
            }
        }
        return null;
    }

    /**
     * The other sail that fitting this one would replace on the given hull item. Null for
     * non-sails and when no other sail is fitted.
     */
    @Nullable
    public HullModule replacedOn(ItemStack boat) {
        if (!isSail()) {
            return null;
        }
        // Reads the original stack. fitOn calls this before changing its copy, so the answer
        // reflects the sails already fitted.
        for (HullModule fitted : on(boat)) {
            if (fitted.isSail() && fitted != this) {
                return fitted;
            }
        }
        return null;
    }

    public String getId() {
        return this.id;
    }

    public String getDescriptionId() {
        return "item.inocruise." + this.id;
    }

    /** Whether the stack is a hull item that takes modules. */
    public boolean fits(ItemStack boat) {
        return boat.m_41720_() instanceof HullBoatItem;
    }

    /** Whether this module is listed in the hull item's NBT. */
    public boolean isOn(ItemStack boat) {
        CompoundTag tag = boat.m_41783_();
        // A stack with no tag has nothing fitted. Entries match on the module id string.
        return tag != null && tag.m_128437_(TAG, 8).stream()
                .anyMatch(entry -> entry.m_7916_().equals(this.id));
    }

    /**
     * A copy of the hull item with this module fitted, or null when it doesn't fit or is already
     * fitted. Fitting a sail replaces any other fitted sail.
     */
    @Nullable
    public ItemStack fitOn(ItemStack boat) {
        // Returns null for a non-hull item or a module already present, so callers can tell that
        // nothing changed.
        if (!fits(boat) || isOn(boat)) {
            return null;
        }
        // The copy is a single item, so fitting works on one hull out of a stack and leaves the
        // input stack alone.
        ItemStack fitted = boat.m_255036_(1);
        CompoundTag tag = fitted.m_41784_();
        ListTag list = tag.m_128437_(TAG, 8);
        HullModule replaced = replacedOn(boat);
        if (replaced != null) {
            // The old sail's entry is removed before the new one is added, which keeps at most one
            // sail in the list.
            list.removeIf(entry -> entry.m_7916_().equals(replaced.id));
        }
        list.add(StringTag.m_129297_(this.id));
        // The list is written back so the entry also lands on a tag that had no list yet.
        tag.m_128365_(TAG, list);
        return fitted;
    }

    /** The modules fitted in a hull item's NBT. */
    public static List<HullModule> on(ItemStack boat) {
        List<HullModule> modules = new ArrayList<>();
        CompoundTag tag = boat.m_41783_();
        if (tag == null) {
            return modules;
        }
        for (Tag entry : tag.m_128437_(TAG, 8)) {
            for (HullModule module : values()) {
                if (module.id.equals(entry.m_7916_())) {
                    modules.add(module);
                }
            }
        }
        return modules;
    }

    @Nullable
    public static HullModule of(ItemStack stack) {
        return stack.m_41720_() instanceof HullModuleItem part ? part.getModule() : null;
    }

    /** Pack modules into a bit set — bit n ↔ {@link #ordinal()}. */
    public static int pack(List<HullModule> fitted) {
        int packed = 0;
        for (HullModule module : fitted) {
            // Six modules use bits 0 to 5. Example: PLATING (0) plus BURST (3) gives 1 + 8 = 9. A
            // module listed twice sets its bit only once.
            packed |= 1 << module.ordinal();
        }
        return packed;
    }

    /** Whether this module's bit is set in a packed set. */
    public boolean in(int packed) {
        return (packed & (1 << this.ordinal())) != 0;
    }

    /** The modules in a packed set. */
    public static List<HullModule> unpack(int packed) {
        List<HullModule> modules = new ArrayList<>();
        for (HullModule module : values()) {
            if (module.in(packed)) {
                modules.add(module);
            }
        }
        return modules;
    }
}
