/*
 * Defines and animates a small frog model that wears a two-piece hat. createBodyLayer builds a
 * part tree under "body": a head carrying the eyes and hat pieces, two thighs that each carry a
 * foot, and two arms, all on a 64 by 64 texture. The constructor takes the baked root and keeps
 * the head and thighs, looking them up by the same names the layer definition gave them. Each
 * animation call first runs m_233569_ on every part and then adds hop and head-bob offsets, so
 * those additions depend on that reset happening first.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.UmbrellaFrogEntity;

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
 * A hopping frog wearing a little hat.
 */
public class UmbrellaFrogModel<T extends UmbrellaFrogEntity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "umbrella_frog"), "main");
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart thighRight;
    private final ModelPart thighLeft;

    public UmbrellaFrogModel(ModelPart root) {
        this.root = root;
        // The body is not kept in a field, and the animation method looks it up again by name each
        // frame, so renaming "body" means changing it there and in createBodyLayer as well.
        ModelPart body = root.m_171324_("body");
        this.head = body.m_171324_("head");
        this.thighRight = body.m_171324_("thigh_r");
        this.thighLeft = body.m_171324_("thigh_l");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();

        PartDefinition body = parts.m_171599_("body",
            CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.5F, -2.0F, -2.0F, 5.0F, 3.0F, 6.0F),
            PartPose.m_171423_(0.0F, 21.0F, 0.0F, -0.25F, 0.0F, 0.0F));

        PartDefinition head = body.m_171599_("head",
            CubeListBuilder.m_171558_()
                .m_171514_(10, 9).m_171481_(-2.5F, -1.0F, -3.0F, 5.0F, 2.0F, 3.0F),
            PartPose.m_171423_(0.0F, -1.0F, -2.0F, 0.25F, 0.0F, 0.0F));

        head.m_171599_("eye_r",
            CubeListBuilder.m_171558_()
                .m_171514_(42, 9).m_171481_(-1.0F, -1.5F, -1.0F, 2.0F, 2.0F, 2.0F),
            PartPose.m_171419_(1.5F, -1.0F, -2.0F));

        head.m_171599_("eye_l",
            CubeListBuilder.m_171558_()
                .m_171514_(50, 9).m_171481_(-1.0F, -1.5F, -1.0F, 2.0F, 2.0F, 2.0F),
            PartPose.m_171419_(-1.5F, -1.0F, -2.0F));

        // The two thighs mirror each other. Their pivots sit at x 2.5 and -2.5, their yaw is 0.3
        // and -0.3, and their cube origins are x 0 and -1, so each one-wide thigh sits outside its
        // pivot.
        PartDefinition thigh_r = body.m_171599_("thigh_r",
            CubeListBuilder.m_171558_()
                .m_171514_(50, 0).m_171481_(0.0F, -1.0F, -3.0F, 1.0F, 2.0F, 4.0F),
            PartPose.m_171423_(2.5F, 0.5F, 2.5F, 0.0F, 0.3F, 0.0F));
        thigh_r.m_171599_("foot_r",
            CubeListBuilder.m_171558_()
                .m_171514_(0, 15).m_171481_(-0.5F, 0.0F, -1.0F, 2.0F, 1.0F, 3.0F),
            PartPose.m_171419_(0.5F, 1.0F, -3.0F));

        PartDefinition thigh_l = body.m_171599_("thigh_l",
            CubeListBuilder.m_171558_()
                .m_171514_(0, 9).m_171481_(-1.0F, -1.0F, -3.0F, 1.0F, 2.0F, 4.0F),
            PartPose.m_171423_(-2.5F, 0.5F, 2.5F, 0.0F, -0.3F, 0.0F));
        thigh_l.m_171599_("foot_l",
            CubeListBuilder.m_171558_()
                .m_171514_(10, 15).m_171481_(-1.5F, 0.0F, -1.0F, 2.0F, 1.0F, 3.0F),
            PartPose.m_171419_(-0.5F, 1.0F, -3.0F));

        body.m_171599_("arm_r",
            CubeListBuilder.m_171558_()
                .m_171514_(20, 15).m_171481_(0.0F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
            PartPose.m_171423_(2.0F, 0.0F, -1.5F, 0.0F, 0.0F, -0.3F));
        body.m_171599_("arm_l",
            CubeListBuilder.m_171558_()
                .m_171514_(24, 15).m_171481_(-1.0F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
            PartPose.m_171423_(-2.0F, 0.0F, -1.5F, 0.0F, 0.0F, 0.3F));

        // Both hat pieces are children of the head, so they move with the head bob applied in the
        // animation method.
        head.m_171599_("hat_brim",
            CubeListBuilder.m_171558_()
                .m_171514_(22, 0).m_171481_(-3.5F, -0.5F, -3.5F, 7.0F, 1.0F, 7.0F),
            PartPose.m_171419_(0.0F, -1.5F, -1.0F));
        head.m_171599_("hat_top",
            CubeListBuilder.m_171558_()
                .m_171514_(26, 9).m_171481_(-2.0F, -1.0F, -2.0F, 4.0F, 1.0F, 4.0F),
            PartPose.m_171419_(0.0F, -2.5F, -1.0F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The lines below use += and -=, so without this pass over every part their offsets would
        // build up from frame to frame.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // Hops: body lifts, legs kick, head bobs.
        float hop = Math.max(0.0F, Mth.m_14031_(limbSwing * 1.2F)) * limbSwingAmount;
        // Any negative Mth.m_14031_ result is clamped to 0, so the frog rests between hops. If it
        // gives 0.8 and limbSwingAmount is 0.5, hop is 0.4, body y drops by 1.2 and each thigh's
        // f_104203_ grows by 0.48.
        m_142109_().m_171324_("body").f_104201_ -= hop * 3.0F;
        thighRight.f_104203_ += hop * 1.2F;
        thighLeft.f_104203_ += hop * 1.2F;
        // This uses ageInTicks rather than limb swing and is scaled by 0.03, so the head keeps
        // bobbing even while the frog stands still.
        head.f_104203_ += Mth.m_14031_(ageInTicks * 0.25F) * 0.03F;
    }
}
