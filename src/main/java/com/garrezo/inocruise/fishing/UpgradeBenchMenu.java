/*
 * Backs the upgrade bench screen with a two-slot input container and a one-slot result container
 * at menu indices 0 to 2, followed by 27 main inventory slots and 9 hotbar slots. Any change to
 * the inputs reaches the menu's change hook, which rebuilds the result by asking the part to fit
 * itself on the tool. Taking the result removes one tool and one part, and that change rebuilds
 * the result again. preview reads the same two slots to describe the outcome, and closing the menu
 * hands the inputs back.
 */
package com.garrezo.inocruise.fishing;

import com.garrezo.inocruise.entities.HullBoatItem;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.hunting.HuntingGear;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseMenus;
import com.garrezo.inocruise.items.BugNetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;

/**
 * The upgrade bench's menu: a tool (fishing rod, hull boat or hunting kit) and a part go in, the
 * fitted tool comes out. Taking the result consumes one of each input.
 */
public class UpgradeBenchMenu extends AbstractContainerMenu {
    /** The slot of the tool to upgrade. */
    public static final int TOOL_SLOT = 0;
    /** The slot of the upgrade part. */
    public static final int PART_SLOT = 1;

    /**
     * Counts the tool, part and result slots at menu indices 0, 1 and 2; player slots start at 3,
     * so quick-move uses this as the boundary.
     */
    private static final int INPUT_SLOTS = 3;

    private final ContainerLevelAccess access;
    /**
     * Its change hook forwards to the menu, so any insertion, removal or count change in either
     * input slot rebuilds the result.
     */
    private final Container inputs = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            UpgradeBenchMenu.this.m_6199_(this);
        }
    };
    private final ResultContainer result = new ResultContainer();

    /** Client-side constructor, without level access. */
    public UpgradeBenchMenu(int id, Inventory inventory) {
        // With this access, callbacks never run, so the client copy plays no sound and returns no
        // inputs on close.
        this(id, inventory, ContainerLevelAccess.f_39287_);
    }

    public UpgradeBenchMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(CruiseMenus.UPGRADE_BENCH.get(), id);
        this.access = access;

        m_38897_(new Slot(inputs, TOOL_SLOT, 27, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // A rod, hull boat or hunting kit may sit here even when the part cannot fit it;
                // createResult then offers nothing.
                return stack.m_41720_() instanceof FishingRodItem
                        || stack.m_41720_() instanceof HullBoatItem || HuntingGear.isKit(stack);
            }
        });
        m_38897_(new Slot(inputs, PART_SLOT, 76, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Accepts any stack that one of the three part lookups recognises.
                return RodUpgrade.of(stack) != null || HullModule.of(stack) != null || HuntingGear.of(stack) != null;
            }
        });
        m_38897_(new Slot(result, 0, 134, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false; // the result is an offer, never a place to deposit
            }

            @Override
            public void m_142406_(Player player, ItemStack taken) {
                // A replaced hull module goes back to the player as its item.
                HullModule part = HullModule.of(inputs.m_8020_(PART_SLOT));
                // Worked out before the inputs shrink, since afterwards the tool slot may be empty
                // or hold the next tool.
                HullModule replaced = part == null ? null : part.replacedOn(inputs.m_8020_(TOOL_SLOT));
                // Only the server hands the module back, so the client copy does not create an
                // item of its own.
                if (replaced != null && !player.m_9236_().m_5776_()) {
                    player.m_150109_().m_150079_(new ItemStack(CruiseItems.module(replaced)));
                }
                // Removing one of each marks the inputs changed, so the result is rebuilt for what
                // remains and is empty once either slot runs out.
                inputs.m_7407_(TOOL_SLOT, 1);
                inputs.m_7407_(PART_SLOT, 1);
                // Runs only where the access has a level, so only the server copy plays the sound.
                UpgradeBenchMenu.this.access.m_39292_((level, pos) -> level.m_5594_(null, pos,
                        SoundEvents.f_12471_, SoundSource.BLOCKS, 1.0F, 1.0F));
                super.m_142406_(player, taken);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices 9 to 35 in three rows of nine, 18 pixels apart.
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0 to 8 on their own row below the main inventory.
            m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }

    @Override
    public void m_6199_(Container container) {
        super.m_6199_(container);
        if (container == inputs) {
            // Changes to the result container are ignored here, so setting the result does not
            // start another rebuild.
            createResult();
        }
    }

    private void createResult() {
        ItemStack tool = inputs.m_8020_(TOOL_SLOT);
        ItemStack part = inputs.m_8020_(PART_SLOT);
        RodUpgrade upgrade = RodUpgrade.of(part);
        HullModule module = HullModule.of(part);
        HuntingGear gear = HuntingGear.of(part);
        // If a stack counted as more than one kind of part, a rod upgrade wins over a module and a
        // module over gear. A null from fitOn (wrong tool or part already fitted) leaves the
        // result empty.
        ItemStack fitted = tool.m_41619_() ? null
                : upgrade != null ? upgrade.fitOn(tool)
                : module != null ? module.fitOn(tool)
                : gear != null ? gear.fitOn(tool) : null;
        result.m_6836_(0, fitted == null ? ItemStack.f_41583_ : fitted);
        // Sends the new result to the client.
        m_38946_();
    }

    /** The stack in the tool slot. */
    public ItemStack tool() {
        return inputs.m_8020_(TOOL_SLOT);
    }

    /**
     * What the combination does to the tool, for the screen to show before it is taken: the effect
     * lines of the part, a warning when it is already fitted, or {@code nothing} when a rod upgrade
     * changes nothing. Empty until both slots hold something that fits.
     */
    public List<Component> preview() {
        ItemStack tool = tool();
        HullModule module = HullModule.of(inputs.m_8020_(PART_SLOT));
        // Checked in the order module, gear, rod upgrade, and each branch returns, so only one
        // kind of part is ever described.
        if (module != null) {
            if (tool.m_41619_() || !module.fits(tool)) {
                return List.of();
            }
            if (module.isOn(tool)) {
                return List.of(Component.m_237110_("inocruise.rod_upgrade.already",
                        Component.m_237115_(module.getDescriptionId())).m_130940_(ChatFormatting.RED));
            }
            HullModule replaced = module.replacedOn(tool);
            Component effect = Component.m_237115_("inocruise.hull_module." + module.getId() + ".effect")
                    .m_130940_(ChatFormatting.GREEN);
            return replaced == null ? List.of(effect)
                    : List.of(effect, Component.m_237110_("inocruise.hull_module.replaces",
                            Component.m_237115_(replaced.getDescriptionId())).m_130940_(ChatFormatting.YELLOW));
        }
        HuntingGear gear = HuntingGear.of(inputs.m_8020_(PART_SLOT));
        if (gear != null) {
            if (tool.m_41619_() || !gear.fits(tool)) {
                return List.of();
            }
            if (gear.isOn(tool)) {
                return List.of(Component.m_237110_("inocruise.hunting_gear.already",
                        Component.m_237115_(gear.getDescriptionId())).m_130940_(ChatFormatting.RED));
            }
            // A bug net gets the net wording of the part's effect key and every other kit the trap
            // wording, for example inocruise.hunting_gear.<id>.net.
            String line = tool.m_41720_() instanceof BugNetItem ? ".net" : ".trap";
            return List.of(Component.m_237115_("inocruise.hunting_gear." + gear.getId() + line)
                    .m_130940_(ChatFormatting.GREEN));
        }
        RodUpgrade upgrade = RodUpgrade.of(inputs.m_8020_(PART_SLOT));
        if (tool.m_41619_() || upgrade == null || !upgrade.fits(tool)) {
            return List.of();
        }
        if (upgrade.isOn(tool)) {
            return List.of(Component.m_237110_("inocruise.rod_upgrade.already",
                    Component.m_237115_(upgrade.getDescriptionId())).m_130940_(ChatFormatting.RED));
        }
        RodUpgrade.Effect effect = upgrade.effectOn(tool);
        List<Component> lines = new ArrayList<>();
        // Shown only for a positive bonus, as a whole percent: a bonus of 0.20 gives 20.
        if (effect.sizeBonus() > 0.0F) {
            lines.add(Component.m_237110_("inocruise.upgrade_bench.size",
                    Math.round(effect.sizeBonus() * 100)).m_130940_(ChatFormatting.GREEN));
        }
        if (effect.chanceMultiplier() != 1.0F) {
            // Two decimals with a dot in every locale: 1.5 shows as 1.50.
            lines.add(Component.m_237110_("inocruise.upgrade_bench.chance",
                    String.format(Locale.ROOT, "%.2f", effect.chanceMultiplier())).m_130940_(ChatFormatting.GREEN));
        }
        // Reached only by an effect with no positive size bonus and a multiplier of exactly 1.
        if (lines.isEmpty()) {
            lines.add(Component.m_237115_("inocruise.upgrade_bench.nothing").m_130940_(ChatFormatting.RED));
        }
        return lines;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack moved = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            moved = stack.m_41777_();
            // Leaving the tool, part or result slot: the stack goes into the player slots, filled
            // from the hotbar end backwards.
            if (index < INPUT_SLOTS) {
                if (!m_38903_(stack, INPUT_SLOTS, f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
                // Hands the slot both the moved stack and its earlier copy so it can tell how many
                // items left.
                slot.m_40234_(stack, moved);
            } else if (!m_38903_(stack, TOOL_SLOT, PART_SLOT + 1, false)) {
                return ItemStack.f_41583_;
            }
            if (stack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            // An unchanged count means nothing moved, so the take handler below must not run.
            if (stack.m_41613_() == moved.m_41613_()) {
                return ItemStack.f_41583_; // nothing moved
            }
            // For the result slot this is the take handler above, so shift-clicking the result
            // also uses up one tool and one part and plays the sound.
            slot.m_142406_(player, stack);
        }
        return moved;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Gives the tool and part back to the player; runs only where the access has a level.
        access.m_39292_((level, pos) -> m_150411_(player, inputs));
    }

    @Override
    public boolean m_6875_(Player player) {
        // Closes the menu once the bench block is gone or the player has moved too far from it.
        return m_38889_(access, player, CruiseBlocks.UPGRADE_BENCH.get());
    }
}
