/*
 * Defines the bee's mesh and animates its wings and abdomen from the entity's age. createBodyLayer
 * builds a part tree under "body", and the constructor keeps only the wings and abdomen, the parts
 * m_6973_ changes. Each frame m_6973_ runs m_233569_ over every part of the root, then adds a flap
 * to both wings and a sway to the abdomen.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.HiddenForestBeeEntity;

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

/**
 * The Hidden Forest Bee's model: body, abdomen with sting, head with small
 * antennae, two wings and six legs. The wings flap quickly and the abdomen
 * sways slowly - see {@link #m_6973_}.
 */
public class HiddenForestBeeModel<T extends HiddenForestBeeEntity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "hidden_forest_bee"), "main");

    /**
     * Kept for m_142109_; the other three fields are the only parts animated.
     */
    private final ModelPart root;
    private final ModelPart wingRight;
    private final ModelPart wingLeft;
    private final ModelPart abdomen;

    /**
     * The body is only a step toward its children and is not stored. Each name must match one from
     * createBodyLayer.
     */
    public HiddenForestBeeModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        this.wingRight = body.m_171324_("wing_r");
        this.wingLeft = body.m_171324_("wing_l");
        this.abdomen = body.m_171324_("abdomen");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(16, 0).m_171481_(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 3.0F),
                PartPose.m_171419_(0.0F, 19.0F, 0.0F));

        // abdomen starts pitched at 0.15 and is the parent of the sting and the back pair of legs,
        // so the sway in m_6973_ moves them too.
        PartDefinition abdomen = body.m_171599_("abdomen", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 5.0F),
                PartPose.m_171423_(0.0F, 0.0F, 1.0F, 0.15F, 0.0F, 0.0F));
        abdomen.m_171599_("sting", CubeListBuilder.m_171558_()
                .m_171514_(38, 0).m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 2.0F),
                PartPose.m_171423_(0.0F, 0.0F, 5.0F, 0.2F, 0.0F, 0.0F));

        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(28, 0).m_171481_(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 2.0F),
                PartPose.m_171419_(0.0F, 0.0F, -2.0F));
        // The antennae are zero-width planes, mirrored in x position and in y angle.
        head.m_171599_("antenna_r", CubeListBuilder.m_171558_()
                .m_171514_(44, 0).m_171481_(0.0F, -2.0F, 0.0F, 0.0F, 2.0F, 1.0F),
                PartPose.m_171423_(0.8F, -1.5F, -2.0F, -0.7F, -0.3F, 0.0F));
        head.m_171599_("antenna_l", CubeListBuilder.m_171558_()
                .m_171514_(46, 0).m_171481_(0.0F, -2.0F, 0.0F, 0.0F, 2.0F, 1.0F),
                PartPose.m_171423_(-0.8F, -1.5F, -2.0F, -0.7F, 0.3F, 0.0F));

        // Wings are flat 6 by 3 planes hinged at the body's upper sides. The left one extends
        // toward -x with negated y and z angles.
        body.m_171599_("wing_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 8).m_171481_(0.0F, 0.0F, 0.0F, 6.0F, 0.0F, 3.0F),
                PartPose.m_171423_(1.5F, -1.5F, -1.0F, 0.0F, -0.2F, -0.1F));
        body.m_171599_("wing_l", CubeListBuilder.m_171558_()
                .m_171514_(18, 8).m_171481_(-6.0F, 0.0F, 0.0F, 6.0F, 0.0F, 3.0F),
                PartPose.m_171423_(-1.5F, -1.5F, -1.0F, 0.0F, 0.2F, 0.1F));

        body.m_171599_("leg_r1", CubeListBuilder.m_171558_()
                .m_171514_(36, 8).m_171481_(0.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                PartPose.m_171423_(1.5F, 1.0F, -1.0F, 0.0F, -0.3F, 0.7F));
        body.m_171599_("leg_l1", CubeListBuilder.m_171558_()
                .m_171514_(42, 8).m_171481_(-2.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-1.5F, 1.0F, -1.0F, 0.0F, 0.3F, -0.7F));
        body.m_171599_("leg_r2", CubeListBuilder.m_171558_()
                .m_171514_(48, 8).m_171481_(0.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                PartPose.m_171423_(1.5F, 1.0F, 0.5F, 0.0F, 0.0F, 0.7F));
        body.m_171599_("leg_l2", CubeListBuilder.m_171558_()
                .m_171514_(54, 8).m_171481_(-2.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-1.5F, 1.0F, 0.5F, 0.0F, 0.0F, -0.7F));
        // The back legs hang off abdomen rather than body, so their pivots are in abdomen space, 2
        // behind its front face.
        abdomen.m_171599_("leg_r3", CubeListBuilder.m_171558_()
                .m_171514_(0, 11).m_171481_(0.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                PartPose.m_171423_(1.5F, 1.0F, 2.0F, 0.0F, 0.3F, 0.7F));
        abdomen.m_171599_("leg_l3", CubeListBuilder.m_171558_()
                .m_171514_(6, 11).m_171481_(-2.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-1.5F, 1.0F, 2.0F, 0.0F, -0.3F, -0.7F));

        return LayerDefinition.m_171565_(meshdefinition, 64, 64);
    }

    /**
     * Returns the root given to the constructor, which the animation pass walks over.
     */
    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    /**
     * Only ageInTicks drives the motion, so the wings and abdomen move even when the bee is
     * standing still; limbSwing, limbSwingAmount, netHeadYaw and headPitch go unused.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // This runs before the relative changes below, so they start from the pose it leaves
        // instead of piling up each frame.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // Wings flap quickly and in mirror image around their z axis.
        float wobble = Mth.m_14031_(ageInTicks * 2.2F) * 0.7F;
        // Right subtracts and left adds the same wobble, mirroring the flap. The 2.2 rate is about
        // 7 times the 0.3 rate of the abdomen sway below, and the sway's 0.05 scale is 14 times
        // smaller than the flap's 0.7.
        this.wingRight.f_104205_ -= wobble;
        this.wingLeft.f_104205_ += wobble;
        // Slow, gentle abdomen sway.
        this.abdomen.f_104203_ += Mth.m_14031_(ageInTicks * 0.3F) * 0.05F;
    }
}
