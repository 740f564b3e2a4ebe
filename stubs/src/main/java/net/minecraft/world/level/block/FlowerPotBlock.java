// Stand-in for Minecraft's FlowerPotBlock: a pot with a plant in it, which an empty hand takes out.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class FlowerPotBlock extends Block {
    private final Supplier<Block> empty, plant;
    /** A pot holding the plant, which leaves the empty pot when taken out. */
    public FlowerPotBlock(Supplier<Block> empty, Supplier<Block> plant, BlockBehaviour.Properties properties) { super(properties); this.empty = empty; this.plant = plant; }
    /** use: an empty hand is given the plant, and the pot is left empty. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!player.m_21120_(hand).m_41619_()) return InteractionResult.PASS;
        player.m_21008_(hand, new ItemStack(plant.get()));
        level.m_7731_(pos, empty.get().m_49966_(), 3);
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
