package com.garrezo.inocruise.hunting;

import com.garrezo.akumalib.api.traps.TrapBlock;
import com.garrezo.inocruise.items.BugNetItem;
import com.garrezo.inocruise.items.HuntingGearItem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * Accessories for the hunter's nets and traps, stored as a tag on the tool
 * stack:
 * <ul>
 *     <li>{@link #POLE extension pole} — +2.5 reach to a held net, a multiplier on a
 *             trap's reset delay.</li>
 *     <li>{@link #FRAME reinforced frame} — a chance to spare the tool.</li>
 *     <li>{@link #GRIP steady grip} — waives some levels of a catch's skill gate.</li>
 *     <li>{@link #BAG catch bag} — a catch may ship with copies, its own odds,
 *             apart from the hand's double-drops.</li>
 * </ul>
 */
public enum HuntingGear {
    /**
     * These ids are stored on tool stacks. Renaming one makes tools that already carry it lose
     * that gear.
     */
    POLE("extension_pole"),
    FRAME("reinforced_frame"),
    GRIP("steady_grip"),
    BAG("catch_bag");

    /** The stack-tag key: a list of gear ids, so a tool may bear several. */
    public static final String TAG = "CruiseGear";

    /** Reach a pole adds to a held net. */
    public static final float POLE_REACH = 2.5f;

    /** A pole's multiplier on a trap's reset delay. */
    public static final float POLE_DELAY = 0.65f;

    /** Chance a frame spares the tool. */
    public static final float FRAME_CHANCE = 0.5f;

    /** Levels of the skill gate a grip waives. */
    public static final int GRIP_LEVELS = 5;

    /** Chance a bag adds to a catch. */
    public static final float BAG_CHANCE = 0.25f;

    private final String id;

    HuntingGear(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The translation key of this gear's item. */
    public String getDescriptionId() {
        return "item.inocruise." + id;
    }

    /** Whether the stack can bear accessories at all: the nets and the traps. */
    public static boolean isKit(ItemStack stack) {
        return stack.m_41720_() instanceof BugNetItem
                || stack.m_41720_() instanceof BlockItem block
                        && block.m_40614_() instanceof TrapBlock;
    }

    public boolean fits(ItemStack tool) {
        return isKit(tool);
    }

    public boolean isOn(ItemStack tool) {
        CompoundTag tag = tool.m_41783_();
        // The list is read with the same type id that fitOn uses to write it, so the StringTag ids
        // added there are found again here.
        return tag != null && tag.m_128437_(TAG, 8).stream()
                .anyMatch(t -> t.m_7916_().equals(id));
    }

    /**
     * Fits the gear to a one-item copy of the tool, or {@code null} when it
     * does not fit or is already there.
     */
    @Nullable
    public ItemStack fitOn(ItemStack tool) {
        // A second copy of the same gear is refused with null rather than added, so callers must
        // treat null as a refusal.
        if (!fits(tool) || isOn(tool)) {
            return null;
        }
        // Works on a one-item copy; the caller decides what happens to the original stack.
        ItemStack out = tool.m_255036_(1);
        CompoundTag tag = out.m_41784_();
        ListTag list = tag.m_128437_(TAG, 8);
        list.add(StringTag.m_129297_(id));
        // Written back so that a newly created list is stored on the tag as well.
        tag.m_128365_(TAG, list);
        return out;
    }

    /** The gear fitted on the tool. */
    public static List<HuntingGear> on(ItemStack tool) {
        List<HuntingGear> out = new ArrayList<>();
        CompoundTag tag = tool.m_41783_();
        if (tag == null) {
            return out;
        }
        // Ids that match no gear are skipped. Each stored id yields at most one gear.
        for (Tag t : tag.m_128437_(TAG, 8)) {
            for (HuntingGear gear : HuntingGear.values()) {
                if (gear.id.equals(t.m_7916_())) {
                    out.add(gear);
                }
            }
        }
        return out;
    }

    /** The gear an accessory item stands for. */
    @Nullable
    public static HuntingGear of(ItemStack stack) {
        return stack.m_41720_() instanceof HuntingGearItem gear
                ? gear.getGear() : null;
    }

    /** The extra reach a pole lends to the net in the hand. */
    public static double reachBonus(ItemStack net) {
        return POLE.isOn(net) ? POLE_REACH : 0.0;
    }

    /** The pole's multiplier on a trap's reset (1 while bare). */
    public static float delayMultiplier(ItemStack trap) {
        // A pole cuts a reset of 100 ticks to 65.
        return POLE.isOn(trap) ? POLE_DELAY : 1.0f;
    }

    /** Whether a frame spares the tool this time. */
    public static boolean spares(ItemStack tool,
            RandomSource random) {
        // With no frame the roll is never drawn, because the && stops first.
        return FRAME.isOn(tool) && random.m_188501_() < FRAME_CHANCE;
    }

    /** The levels of the skill gate a grip waives. */
    public static int levelAllowance(ItemStack tool) {
        // HuntingEvents subtracts this from an entry's min_level.
        return GRIP.isOn(tool) ? GRIP_LEVELS : 0;
    }

    /** Chance the bag ships the loot twice. */
    public static float extraLootChance(ItemStack tool) {
        return BAG.isOn(tool) ? BAG_CHANCE : 0.0f;
    }
}
