/*
 * Handles axe stripping on the Forge bus by finding which registered family owns the struck block
 * and swapping in that block's stripped twin.
 */
package com.garrezo.inocruise.farming;

import com.garrezo.inocruise.init.CruiseBlocks;

import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Lets an axe strip the mod's logs and wood blocks, keeping the block's axis.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WoodEvents {

    private WoodEvents() {
    }

    @SubscribeEvent
    public static void strip(final BlockEvent.BlockToolModificationEvent event) {
        // Other tool actions return at once and leave the event as it was.
        if (!ToolActions.AXE_STRIP.equals(event.getToolAction())) {
            return;
        }

        final BlockState state = event.getState();
        // Families are tried in CruiseBlocks.WOODS order and the first non-null strippedOf wins;
        // if none match, the event stays unchanged, as for a stripped log, which strippedOf maps
        // to null.
        for (final WoodFamily family : CruiseBlocks.WOODS) {
            final RegistryObject<WoodBlocks.Pillar> stripped = family.strippedOf(state.m_60734_());
            if (stripped != null) {
                // Copies the f_55923_ value from the old state onto the stripped block's m_49966_
                // state, so a log lying along X stays along X.
                event.setFinalState(stripped.get().m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_,
                                state.m_61143_(RotatedPillarBlock.f_55923_)));
                return;
            }
        }
    }
}
