/*
 * Builds and animates a penguin model for FlyingPenguinEntity. createBodyLayer lays out a tree of
 * named boxes under a body part, the constructor looks up five of those parts by name, and m_6973_
 * poses them each frame. When entity.m_20096_() is true, the legs and flippers follow limbSwing
 * and limbSwingAmount; otherwise only the flippers move, beating from ageInTicks. The head turn
 * and tilt are applied after either branch.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.FlyingPenguinEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class FlyingPenguinModel<T extends FlyingPenguinEntity> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("inocruise", "flying_penguin"), "main");

    private final ModelPart root;
    private final ModelPart flipperRight;
    private final ModelPart flipperLeft;
    private final ModelPart legRight;
    private final ModelPart legLeft;
    private final ModelPart head;

    /**
     * Each name looked up here must exist under body exactly as spelled in createBodyLayer. These
     * five parts are kept as fields because m_6973_ writes to them on every frame.
     */
    public FlyingPenguinModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        this.flipperRight = body.m_171324_("flipper_r");
        this.flipperLeft = body.m_171324_("flipper_l");
        this.legRight = body.m_171324_("leg_r");
        this.legLeft = body.m_171324_("leg_l");
        this.head = body.m_171324_("head");
    }

    /**
     * Each child is added to the PartDefinition returned for its parent, so the tree follows the
     * nesting written here: cap and strap under head, beak_tip under beak, and each foot under its
     * leg.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-3f, -6f, -2.5f, 6f, 11f, 5f),
                PartPose.m_171419_(0f, 15f, 0f));
        // tail, cap, strap, goggles, beak and the feet get no field and are never touched by
        // m_6973_, so they only move with their parent part.
        body.m_171599_("tail",
                CubeListBuilder.m_171558_()
                        .m_171514_(28, 24).m_171481_(-2f, -0.5f, 0f, 4f, 1f, 3f),
                PartPose.m_171423_(0f, 5f, 2.5f, -0.5f, 0f, 0f));
        PartDefinition head = body.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(38, 0).m_171481_(-2.5f, -4f, -2.5f, 5f, 4f, 5f),
                PartPose.m_171419_(0f, -6f, 0f));
        PartDefinition pilotCap = head.m_171599_("cap",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171481_(-3f, -1.5f, -3f, 6f, 2f, 6f),
                PartPose.m_171419_(0f, -4f, 0f));
        pilotCap.m_171599_("strap",
                CubeListBuilder.m_171558_()
                        .m_171514_(24, 16).m_171481_(-1f, -0.5f, 0f, 2f, 1f, 7f),
                PartPose.m_171423_(0f, 0.5f, 3f, -0.45f, 0f, 0f));
        head.m_171599_("goggles",
                CubeListBuilder.m_171558_()
                        .m_171514_(50, 24).m_171481_(-2.5f, -1f, -0.5f, 5f, 2f, 1f),
                PartPose.m_171419_(0f, -1.5f, -2.5f));
        PartDefinition beak = head.m_171599_("beak",
                CubeListBuilder.m_171558_()
                        .m_171514_(42, 16).m_171481_(-1.5f, -1f, -3f, 3f, 2f, 3f),
                PartPose.m_171419_(0f, 0f, -2.5f));
        beak.m_171599_("beak_tip",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 29).m_171481_(-1f, -1f, 0f, 2f, 1f, 2f),
                PartPose.m_171423_(0f, 1f, -3f, 0.7f, 0f, 0f));
        // The flippers mirror each other. The right one hangs from x 3 with its box starting at x
        // 0, and the left one hangs from x -3 with its box ending at x 0. Their last pose values,
        // -0.12 and 0.12, have opposite signs, as do the changes m_6973_ applies to them.
        body.m_171599_("flipper_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(22, 0).m_171481_(0f, 0f, -1.5f, 1f, 8f, 3f),
                PartPose.m_171423_(3f, -4f, 0f, 0f, 0f, -0.12f));
        body.m_171599_("flipper_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(30, 0).m_171481_(-1f, 0f, -1.5f, 1f, 8f, 3f),
                PartPose.m_171423_(-3f, -4f, 0f, 0f, 0f, 0.12f));
        PartDefinition legRight = body.m_171599_("leg_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(42, 24).m_171481_(-0.5f, 0f, -0.5f, 1f, 3f, 1f),
                PartPose.m_171419_(1.5f, 5f, 0f));
        legRight.m_171599_("foot_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 24).m_171481_(-1.5f, -0.5f, -3f, 3f, 1f, 4f),
                PartPose.m_171419_(0f, 3f, 0f));
        PartDefinition legLeft = body.m_171599_("leg_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(46, 24).m_171481_(-0.5f, 0f, -0.5f, 1f, 3f, 1f),
                PartPose.m_171419_(-1.5f, 5f, 0f));
        legLeft.m_171599_("foot_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(14, 24).m_171481_(-1.5f, -0.5f, -3f, 3f, 1f, 4f),
                PartPose.m_171419_(0f, 3f, 0f));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Every part under the root goes through m_233569_ first, because the lines below use +=
        // and -= and add onto whatever values the parts hold after this pass.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        if (entity.m_20096_()) {
            // For example, if the m_14089_ result is 0.5 and limbSwingAmount is 1, stride is 0.5:
            // the right leg gets +0.5 and the left leg gets -0.5, so the legs swing opposite ways.
            float stride = Mth.m_14089_(limbSwing * 1.6F) * limbSwingAmount;
            legRight.f_104203_ += stride;
            legLeft.f_104203_ -= stride;
            // Math.abs makes both flippers flare the same way on every step, whichever leg leads.
            // With stride 0.5 or -0.5 each flipper moves by 0.2, in opposite signs.
            flipperRight.f_104205_ -= Math.abs(stride) * 0.4F;
            flipperLeft.f_104205_ += Math.abs(stride) * 0.4F;
        } else {
            // If m_14031_ returns 1, beat is 0.8; if it returns 0, beat is 0.4; if it returns -1,
            // beat is 0. The total flipper change 0.5 + beat then runs from 0.5 to 1.3 for those
            // inputs.
            float beat = (Mth.m_14031_(ageInTicks * 0.9F) * 0.5F + 0.5F) * 0.8F;
            flipperRight.f_104205_ -= 0.5F + beat;
            flipperLeft.f_104205_ += 0.5F + beat;
        }
        // Degrees are converted to radians and then damped: a netHeadYaw of 90 gives about 1.571 *
        // 0.4 = 0.628, and a headPitch of 30 gives about 0.524 * 0.3 = 0.157.
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F) * 0.4F;
        head.f_104203_ = headPitch * ((float) Math.PI / 180F) * 0.3F;
    }
}
