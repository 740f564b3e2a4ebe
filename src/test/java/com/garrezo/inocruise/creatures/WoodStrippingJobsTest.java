// Job of the wood families under an axe: Forge's strip event on a family log turns it into the stripped log along the same axis; other tool actions and other wood are left alone.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garrezo.inocruise.init.CruiseBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

class WoodStrippingJobsTest {
    /** The state Forge's tool-modification event ends with when the player's axe acts on the state. */
    private static BlockState modified(BlockState state, ToolAction action) {
        BlockPos pos = new BlockPos(440, 70, -298);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42386_));
        UseOnContext use = new UseOnContext(PLAYER, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
        BlockEvent.BlockToolModificationEvent event = new BlockEvent.BlockToolModificationEvent(state, use, action, false);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFinalState();
    }

    @Test
    void anAxeStripsAFamilyLogAlongItsAxisAndLeavesTheRestAlone() {
        Creatures.stand(440);
        BlockState palm = CruiseBlocks.PALM_WOOD.log().get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);
        BlockState stripped = modified(palm, ToolActions.AXE_STRIP);
        assertEquals(CruiseBlocks.PALM_WOOD.strippedLog().get(), stripped.m_60734_(), "a palm log was not stripped");
        assertEquals(Direction.Axis.X, stripped.m_61143_(RotatedPillarBlock.f_55923_), "the stripped log lost its axis");

        assertEquals(palm, modified(palm, ToolAction.get("shovel_flatten")), "another tool action stripped the log");
        BlockState oak = Blocks.f_50000_.m_49966_();
        assertEquals(oak, modified(oak, ToolActions.AXE_STRIP), "a log of no family was changed");
    }
}
