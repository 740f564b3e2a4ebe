/*
 * Draws the specimen stored in a specimen case as a fixed-display item, turning once every 160
 * ticks about the vertical axis. Nothing is drawn for an empty stack.
 */
package com.garrezo.inocruise.client;

import com.garrezo.inocruise.hunting.SpecimenCaseEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the specimen held by a specimen case as an item, turning slowly about the vertical axis.
 */
public class SpecimenCaseRenderer implements BlockEntityRenderer<SpecimenCaseEntity> {
  /** Ticks for one full turn. */
  private static final float TURN_TICKS = 160F;

  public SpecimenCaseRenderer(BlockEntityRendererProvider.Context context) {}

  @Override
  public void m_6922_(
      SpecimenCaseEntity casing,
      float tick,
      PoseStack pose,
      MultiBufferSource buffers,
      int light,
      int overlay) {
    ItemStack specimen = casing.getSpecimen();
    if (specimen.m_41619_()) {
      return;
    }

    // Game time is folded into one turn before the partial tick is added. For example, a game time
    // of 1000 with a partial tick of 0.5 gives 40.5, and 40.5 / 160 × 360 = 91.125°. With no level
    // the angle stays at 0.
    float time = casing.m_58904_() == null ? 0F : casing.m_58904_().m_46467_() % (long) TURN_TICKS + tick;

    pose.m_85836_();
    // Moves to the block's horizontal centre, 0.45 up; rotation and scale then act about that
    // point.
    pose.m_85837_(0.5, 0.45, 0.5);
    pose.m_252781_(Axis.f_252436_.m_252977_(time / TURN_TICKS * 360F));
    // The scale is applied after the rotation, so the item shrinks to 0.55 of its size in place
    // rather than drifting off-centre.
    pose.m_85841_(0.55F, 0.55F, 0.55F);
    Minecraft.m_91087_()
        .m_91291_()
        .m_269128_(
            specimen,
            ItemDisplayContext.FIXED,
            light,
            OverlayTexture.f_118083_,
            pose,
            buffers,
            casing.m_58904_(),
            0);
    pose.m_85849_();
  }
}
