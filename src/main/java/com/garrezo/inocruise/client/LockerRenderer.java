/*
 * Draws a locker's lid as a separate baked model, turned to the block's facing and swung about a
 * hinge by the block entity's interpolated openness. Lid model names are resolved once per block
 * and kept in a static map shared by all lockers.
 */
package com.garrezo.inocruise.client;

import com.garrezo.inocruise.blocks.LockerBlock;
import com.garrezo.inocruise.blocks.LockerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Swings the locker's lid open and shut on its block entity's openness. Only the lid is drawn here,
 * turned to the block's facing.
 */
public class LockerRenderer implements BlockEntityRenderer<LockerEntity> {

    public LockerRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** The lid model for each locker block. */
    private static final Map<Block, ResourceLocation> LIDS = new IdentityHashMap<>();

    @Override
    public void m_6922_(LockerEntity locker, float partialTick, PoseStack pose, MultiBufferSource buffers,
                        int light, int overlay) {
        // Skips block entities whose state does not hold a locker block, since FACING is read from
        // that state below.
        if (!(locker.m_58900_().m_60734_() instanceof LockerBlock)) {
            return;
        }
        // computeIfAbsent does not store a null result, so a block without a registry key is
        // looked up again next frame and skipped again.
        ResourceLocation name = LIDS.computeIfAbsent(locker.m_58900_().m_60734_(), (barrel) -> {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(barrel);
            return id == null ? null : LockerBlock.lidModel(id);
        });
        if (name == null) {
            return;
        }
        BakedModel lid = Minecraft.m_91087_().m_91304_().getModel(name);
        Direction facing = locker.m_58900_().m_61143_(LockerBlock.FACING);
        float openness = locker.m_6683_(partialTick);

        pose.m_85836_();
        pose.m_85837_(0.5D, 0.5D, 0.5D);
        // Turns about the block centre: north (180) gives 0, south (0) gives -180, and east (270)
        // gives -90.
        pose.m_252781_(Axis.f_252436_.m_252977_(-((facing.m_122435_() + 180F) % 360F)));
        pose.m_85837_(-0.5D, -0.5D, -0.5D);
        // The hinge sits along the lid's top-back edge (the back is the south face in the model's space).
        pose.m_85837_(0D, 0.625D, 0.9375D);
        // Openness 0 leaves the lid shut, and 1 swings it 90 degrees about x; 0.5 gives 45.
        pose.m_252781_(Axis.f_252529_.m_252977_(90F * openness));
        pose.m_85837_(0D, -0.625D, -0.9375D);

        // Drawn with a white tint, so the lid's texture colours pass through unchanged.
        Minecraft.m_91087_().m_91289_().m_110937_().renderModel(pose.m_85850_(),
            buffers.m_6299_(RenderType.m_110463_()), locker.m_58900_(), lid, 1F, 1F, 1F, light, overlay,
            ModelData.EMPTY, RenderType.m_110463_());
        pose.m_85849_();
    }
}
