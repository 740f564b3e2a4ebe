/*
 * Builds and animates a six-legged model with a pair of jointed pincers, for any
 * HerculesBeetleEntity type. createBodyLayer describes the part tree once. The constructor
 * receives the built root and keeps handles to body and its six legs, fetched under the same
 * strings the layer registers. Each m_6973_ call first runs m_233569_ over every part. It then
 * either holds a fixed take-off pose or adds a tripod walking cycle to the legs, which swing and
 * lift compute from limbSwing and limbSwingAmount.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.HerculesBeetleEntity;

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

public class IceStagBeetleModel<T extends HerculesBeetleEntity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "ice_stag_beetle"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart leg_r1;
    private final ModelPart leg_l1;
    private final ModelPart leg_r2;
    private final ModelPart leg_l2;
    private final ModelPart leg_r3;
    private final ModelPart leg_l3;

    public IceStagBeetleModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        ModelPart body = this.body;
        // The legs are fetched from body, not root, because createBodyLayer attaches them to body;
        // a leg renamed or moved there has to be changed here too.
        this.leg_r1 = body.m_171324_("leg_r1");
        this.leg_l1 = body.m_171324_("leg_l1");
        this.leg_r2 = body.m_171324_("leg_r2");
        this.leg_l2 = body.m_171324_("leg_l2");
        this.leg_r3 = body.m_171324_("leg_r3");
        this.leg_l3 = body.m_171324_("leg_l3");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.0F, -4.0F, -2.0F, 8.0F, 4.0F, 10.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));

        body.m_171599_("dome", CubeListBuilder.m_171558_()
                .m_171514_(36, 0).m_171481_(-3.0F, -5.0F, -1.0F, 6.0F, 1.0F, 8.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition thorax = body.m_171599_("thorax", CubeListBuilder.m_171558_()
                .m_171514_(0, 14).m_171481_(-3.0F, -4.0F, -4.0F, 6.0F, 4.0F, 4.0F),
                PartPose.m_171419_(0.0F, 0.0F, -2.0F));

        PartDefinition head = thorax.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(48, 14).m_171481_(-2.0F, -1.0F, -3.0F, 4.0F, 3.0F, 3.0F),
                PartPose.m_171419_(0.0F, -1.0F, -4.0F));

        // The pincer box runs 6 units toward -z and its tip is attached at z -6, where that box
        // ends; the left pincer repeats these numbers with x and the second angle negated, and its
        // tip uses 0.9 where this one uses -0.9.
        PartDefinition pincer_r = head.m_171599_("pincer_r", CubeListBuilder.m_171558_()
                .m_171514_(20, 14).m_171481_(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F),
                PartPose.m_171423_(1.5F, 0.0F, -3.0F, -0.1F, 0.35F, 0.0F));
        pincer_r.m_171599_("pincer_r_tip", CubeListBuilder.m_171558_()
                .m_171514_(0, 22).m_171481_(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, -6.0F, 0.0F, -0.9F, 0.0F));

        PartDefinition pincer_l = head.m_171599_("pincer_l", CubeListBuilder.m_171558_()
                .m_171514_(34, 14).m_171481_(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F),
                PartPose.m_171423_(-1.5F, 0.0F, -3.0F, -0.1F, -0.35F, 0.0F));
        pincer_l.m_171599_("pincer_l_tip", CubeListBuilder.m_171558_()
                .m_171514_(8, 22).m_171481_(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, -6.0F, 0.0F, 0.9F, 0.0F));

        // Each left leg mirrors its right partner: box, x offset and the second and third angles
        // all change sign, so edit both sides together.
        body.m_171599_("leg_r1", CubeListBuilder.m_171558_()
                .m_171514_(16, 22).m_171481_(0.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(3.0F, -1.0F, -5.0F, 0.0F, -0.55F, 0.62F));
        body.m_171599_("leg_l1", CubeListBuilder.m_171558_()
                .m_171514_(32, 22).m_171481_(-7.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-3.0F, -1.0F, -5.0F, 0.0F, 0.55F, -0.62F));
        body.m_171599_("leg_r2", CubeListBuilder.m_171558_()
                .m_171514_(48, 22).m_171481_(0.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                PartPose.m_171423_(4.0F, -1.0F, 1.0F, 0.0F, 0.1F, 0.62F));
        body.m_171599_("leg_l2", CubeListBuilder.m_171558_()
                .m_171514_(0, 26).m_171481_(-6.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-4.0F, -1.0F, 1.0F, 0.0F, -0.1F, -0.62F));
        body.m_171599_("leg_r3", CubeListBuilder.m_171558_()
                .m_171514_(14, 26).m_171481_(0.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                PartPose.m_171423_(4.0F, -1.0F, 5.0F, 0.0F, 0.6F, 0.62F));
        body.m_171599_("leg_l3", CubeListBuilder.m_171558_()
                .m_171514_(28, 26).m_171481_(-6.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-4.0F, -1.0F, 5.0F, 0.0F, -0.6F, -0.62F));

        return LayerDefinition.m_171565_(meshdefinition, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // This pass must come first: the branches below multiply or add onto each part's current
        // value, so without it they would compound frame after frame.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // isTakingOff is the only entity member used here and relies on T's HerculesBeetleEntity
        // bound. The body gets a fixed -0.55, and each leg value shrinks to a quarter, e.g. 0.62
        // becomes 0.155. The return skips the walk cycle.
        if (entity.isTakingOff()) {
            this.body.f_104203_ = -0.55F;
            this.leg_r1.f_104205_ *= 0.25F;
            this.leg_l1.f_104205_ *= 0.25F;
            this.leg_r2.f_104205_ *= 0.25F;
            this.leg_l2.f_104205_ *= 0.25F;
            this.leg_r3.f_104205_ *= 0.25F;
            this.leg_l3.f_104205_ *= 0.25F;
            return;
        }

        // Tripod 1 holds r1, l2 and r3 and tripod 0 holds l1, r2 and l3, so each side's front and
        // rear legs move with the other side's middle leg; with limbSwingAmount 0 every term is 0.
        this.leg_r1.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_l1.f_104204_ += swing(limbSwing, limbSwingAmount, 0);
        this.leg_r2.f_104204_ += swing(limbSwing, limbSwingAmount, 0);
        this.leg_l2.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_r3.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_l3.f_104204_ += swing(limbSwing, limbSwingAmount, 0);

        this.leg_r1.f_104205_ += lift(limbSwing, limbSwingAmount, 1);
        // Left lift is negated to match the left legs' sign-flipped third angle: a lift of -0.3
        // takes 0.62 to 0.32 on the right and -0.62 to -0.32 on the left, so both move toward
        // zero.
        this.leg_l1.f_104205_ += -lift(limbSwing, limbSwingAmount, 0);
        this.leg_r2.f_104205_ += lift(limbSwing, limbSwingAmount, 0);
        this.leg_l2.f_104205_ += -lift(limbSwing, limbSwingAmount, 1);
        this.leg_r3.f_104205_ += lift(limbSwing, limbSwingAmount, 1);
        this.leg_l3.f_104205_ += -lift(limbSwing, limbSwingAmount, 0);
    }

    // Tripod gait: the two leg groups move half a cycle apart.
    private static float swing(float limbSwing, float amount, int tripod) {
        // The factor 1.8 sets how fast the phase advances with limbSwing, and the result is scaled
        // by 0.45 and by amount, so it is 0 when amount is 0.
        return Mth.m_14089_(limbSwing * 1.8F + tripod * 3.1415927F) * 0.45F * amount;
    }

    private static float lift(float limbSwing, float amount, int tripod) {
        // Uses the same phase as swing. Math.max drops any negative Mth.m_14031_ value, so lift is
        // 0 for that part of the cycle. The leading minus keeps the result at or below 0 whenever
        // amount is non-negative.
        return -Math.max(0.0F, Mth.m_14031_(limbSwing * 1.8F + tripod * 3.1415927F)) * 0.3F * amount;
    }
}
