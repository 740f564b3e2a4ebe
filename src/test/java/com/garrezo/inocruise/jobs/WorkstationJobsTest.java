// Job of FacingWorkstationBlock: every trade's bench is set down facing its placer, and used it works as its trade's workstation.
package com.garrezo.inocruise.jobs;

import static com.garrezo.inocruise.jobs.Jobs.LEVEL;
import static com.garrezo.inocruise.jobs.Jobs.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.workstations.WorkstationMenu;
import com.garrezo.inocruise.blocks.FacingWorkstationBlock;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class WorkstationJobsTest {
    private static final BlockPos AT = Jobs.spot(540);

    @Test
    void everyBenchIsSetDownFacingItsPlacerAndWorksForItsTrade() {
        // Every registered block that is a FacingWorkstationBlock is tested, whatever mod
        // registers it.
        List<FacingWorkstationBlock> benches = ForgeRegistries.BLOCKS.getValues().stream()
                .filter(FacingWorkstationBlock.class::isInstance).map(FacingWorkstationBlock.class::cast).toList();
        // The test fails if fewer than 10 benches are registered.
        assertTrue(benches.size() >= 10, "only " + benches.size() + " trades' benches are registered");
        for (FacingWorkstationBlock bench : benches) {
            String name = ForgeRegistries.BLOCKS.getKey(bench).toString();
            assertNotNull(bench.getProfession(), name + " belongs to no trade");
            assertNotNull(bench.getRecipeType(), name + " makes nothing");
            // The area is cleared and the player set down again for each bench, so every bench is
            // placed on a fresh spot from the same stance.
            Jobs.clear(AT, 3);
            Jobs.stand(AT, 90F); // facing west
            // The bench is placed against the block one down and two west, and the test expects it
            // to land two west of AT at the same height.
            BlockPos pos = Jobs.placeOn(AT.m_7918_(-2, -1, 0), new ItemStack(bench));
            BlockState placed = LEVEL.m_8055_(pos);
            assertTrue(placed.m_60713_(bench), name + " could not be set down");
            // The player faces west, so a bench facing EAST faces back toward the player standing
            // east of it.
            assertEquals(Direction.EAST, placed.m_61143_(FacingWorkstationBlock.FACING), name + " does not face who set it down");
        }
        // The kitchen is checked by name as well, tied to the cook trade and the cooking recipe
        // type.
        assertEquals(CruiseProfessions.COOK.get(), CruiseBlocks.KITCHEN.get().getProfession());
        assertEquals(CruiseRecipes.COOKING.get(), CruiseBlocks.KITCHEN.get().getRecipeType());

        // used with nothing to make, the bench answers as a workstation does (a recipe chosen from its menu, if it opens one, is refused)
        PLAYER.messages().clear();
        // Only the start of each loop pass clears the area, so the bench used here is the one the
        // last pass placed two west of AT.
        assertEquals(InteractionResult.CONSUME, Jobs.use(AT.m_7918_(-2, 0, 0)));
        // If no WorkstationMenu opened, this step is skipped, and the message must come from the
        // use alone.
        if (PLAYER.f_36096_ instanceof WorkstationMenu menu) Minecraft.m_91087_().f_91072_.m_105208_(menu.f_38840_, 0);
        PLAYER.m_6915_();
        // Translatable messages are matched by their key and other messages by their plain text,
        // so any message starting with "akumalib.workstation" passes.
        assertTrue(PLAYER.messages().stream().map(m -> m.m_214077_() instanceof TranslatableContents t ? t.m_237508_() : m.getString()).anyMatch(m -> m.startsWith("akumalib.workstation")),
                "using a bench with nothing to make told the player nothing: " + PLAYER.messages());
        Jobs.clear(AT, 3);
    }
}
