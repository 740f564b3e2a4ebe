package com.garrezo.inocruise.client;

import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.tournament.FishTrophyBlock;
import com.garrezo.inocruise.tournament.FishTrophyItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the {@link FishTrophyBlock} as an item, where there is no placed block.
 *
 * The plaque is drawn through the block's own model facing north, and the fish
 * is mounted on it through {@link FishTrophyRenderer}, the same code the placed
 * block uses.
 */
public final class FishTrophyItemRenderer extends BlockEntityWithoutLevelRenderer
{
	private static FishTrophyItemRenderer instance;

	private FishTrophyItemRenderer()
	{
		super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
	}

	/**
	 * Built on the first call, then reused for every draw.
	 */
	public static FishTrophyItemRenderer get()
	{
		if (instance == null)
		{
			instance = new FishTrophyItemRenderer();
		}
		return instance;
	}

	/**
	 * The display context is ignored, so every context gets the same drawing.
	 */
	@Override
	public void m_108829_(ItemStack stack, ItemDisplayContext display, PoseStack pose, MultiBufferSource buffers, int light, int overlay)
	{
		// The plaque always faces NORTH, whatever the stack holds.
		BlockState plaque = CruiseBlocks.FISH_TROPHY.get().m_49966_().m_61124_(FishTrophyBlock.FACING, Direction.NORTH);
		Minecraft.m_91087_().m_91289_().m_110912_(plaque, pose, buffers, light, overlay);

		// Mount the fish as on a placed trophy facing north.
		FishTrophyRenderer.mount(FishTrophyItem.fish(stack), Direction.NORTH, pose, buffers, light, Minecraft.m_91087_().f_91073_);
	}
}
