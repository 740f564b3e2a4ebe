// Stand-in for Forge's IClientItemExtensions: an item's client-side hooks (custom renderer, arm pose, hand transform).
package net.minecraftforge.client.extensions.common;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }

    /** null keeps the pose the item would have anyway. */
    default HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) { return null; }

    /** false keeps the default first-person transform. */
    default boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, net.minecraft.world.entity.HumanoidArm arm, ItemStack itemInHand,
            float partialTick, float equipProcess, float swingProcess) { return false; }
}
