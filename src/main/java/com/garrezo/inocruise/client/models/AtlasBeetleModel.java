/*
 * Builds and animates a six-legged horned beetle model for HerculesBeetleEntity. createBodyLayer
 * nests a dome and a thorax under body, gives the thorax two side horns and a head with its own
 * horn, and hangs six legs directly off body. The constructor keeps body and all six legs so the
 * animation can change them without name lookups. Each animation call applies m_233569_ to every
 * part, then either holds a fixed takeoff pose or moves the legs in two alternating tripods using
 * the swing and lift helpers.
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

public class AtlasBeetleModel<T extends HerculesBeetleEntity> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "atlas_beetle"), "main");
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart leg_r1;
    private final ModelPart leg_l1;
    private final ModelPart leg_r2;
    private final ModelPart leg_l2;
    private final ModelPart leg_r3;
    private final ModelPart leg_l3;

    public AtlasBeetleModel(ModelPart root) {
        this.root = root;

        // The parts are fetched by the names createBodyLayer gives them, so renaming a part there
        // requires the same change here.
        this.body = root.m_171324_("body");

        ModelPart body = this.body;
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

        PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4.0F, -4.0F, -2.0F, 8.0F, 4.0F, 10.0F), PartPose.m_171419_(0.0F, 22.0F, 0.0F));

        body.m_171599_("dome", CubeListBuilder.m_171558_().m_171514_(36, 0).m_171481_(-3.0F, -5.0F, -1.0F, 6.0F, 1.0F, 8.0F), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition thorax = body.m_171599_("thorax", CubeListBuilder.m_171558_().m_171514_(0, 14).m_171481_(-3.0F, -4.0F, -4.0F, 6.0F, 4.0F, 4.0F), PartPose.m_171419_(0.0F, 0.0F, -2.0F));

        // Each side horn has two segments: the tip's -6 offset matches the -6 start of the horn's
        // own cube, so the tip begins at the horn's end and bends further by its own rotation.
        PartDefinition horn_r = thorax.m_171599_("horn_r", CubeListBuilder.m_171558_().m_171514_(20, 14).m_171481_(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F), PartPose.m_171423_(2.5F, -3.5F, -3.5F, -0.2F, 0.3F, 0.0F));
        horn_r.m_171599_("horn_r_tip", CubeListBuilder.m_171558_().m_171514_(12, 22).m_171481_(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F), PartPose.m_171423_(0.0F, 0.0F, -6.0F, 0.1F, 0.6F, 0.0F));

        PartDefinition horn_l = thorax.m_171599_("horn_l", CubeListBuilder.m_171558_().m_171514_(34, 14).m_171481_(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F), PartPose.m_171423_(-2.5F, -3.5F, -3.5F, -0.2F, -0.3F, 0.0F));
        horn_l.m_171599_("horn_l_tip", CubeListBuilder.m_171558_().m_171514_(20, 22).m_171481_(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F), PartPose.m_171423_(0.0F, 0.0F, -6.0F, 0.1F, -0.6F, 0.0F));

        PartDefinition head = thorax.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(48, 14).m_171481_(-2.0F, -1.0F, -3.0F, 4.0F, 3.0F, 3.0F), PartPose.m_171419_(0.0F, -1.0F, -4.0F));

        // horn_head is tilted -0.7 on the first rotation value and its tip a further -0.5, so the
        // tip's tilt adds to its parent's and gives a curved horn.
        PartDefinition horn_head = head.m_171599_("horn_head", CubeListBuilder.m_171558_().m_171514_(0, 22).m_171481_(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F), PartPose.m_171423_(0.0F, 0.0F, -3.0F, -0.7F, 0.0F, 0.0F));
        horn_head.m_171599_("horn_head_tip", CubeListBuilder.m_171558_().m_171514_(28, 22).m_171481_(-0.5F, -0.5F, -2.0F, 1.0F, 1.0F, 2.0F), PartPose.m_171423_(0.0F, 0.0F, -4.0F, -0.5F, 0.0F, 0.0F));

        // The leg_r1/leg_l1 cubes span 7 while the other pairs span 6; each left leg negates its
        // right partner's first offset and its last two rotation values, for example 0.62 becoming
        // -0.62.
        body.m_171599_("leg_r1", CubeListBuilder.m_171558_().m_171514_(34, 22).m_171481_(0.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F), PartPose.m_171423_(3.0F, -1.0F, -5.0F, 0.0F, -0.55F, 0.62F));

        body.m_171599_("leg_l1", CubeListBuilder.m_171558_().m_171514_(0, 28).m_171481_(-7.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F), PartPose.m_171423_(-3.0F, -1.0F, -5.0F, 0.0F, 0.55F, -0.62F));

        body.m_171599_("leg_r2", CubeListBuilder.m_171558_().m_171514_(16, 28).m_171481_(0.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F), PartPose.m_171423_(4.0F, -1.0F, 1.0F, 0.0F, 0.1F, 0.62F));

        body.m_171599_("leg_l2", CubeListBuilder.m_171558_().m_171514_(30, 28).m_171481_(-6.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F), PartPose.m_171423_(-4.0F, -1.0F, 1.0F, 0.0F, -0.1F, -0.62F));

        body.m_171599_("leg_r3", CubeListBuilder.m_171558_().m_171514_(44, 28).m_171481_(0.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F), PartPose.m_171423_(4.0F, -1.0F, 5.0F, 0.0F, 0.6F, 0.62F));

        body.m_171599_("leg_l3", CubeListBuilder.m_171558_().m_171514_(0, 30).m_171481_(-6.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F), PartPose.m_171423_(-4.0F, -1.0F, 5.0F, 0.0F, -0.6F, -0.62F));

        return LayerDefinition.m_171565_(meshdefinition, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // The takeoff pose replaces walking entirely. Body's f_104203_ is set outright to -0.55
        // rather than added to, and every leg's f_104205_ is cut to a quarter, so 0.62 becomes
        // 0.155. The early return then skips all tripod motion.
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

        // leg_r1, leg_l2 and leg_r3 use tripod 1 and the other three use tripod 0, so legs
        // alternate along each side and the two legs of every pair are half a cycle apart.
        this.leg_r1.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_l1.f_104204_ += swing(limbSwing, limbSwingAmount, 0);

        this.leg_r2.f_104204_ += swing(limbSwing, limbSwingAmount, 0);
        this.leg_l2.f_104204_ += swing(limbSwing, limbSwingAmount, 1);

        this.leg_r3.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_l3.f_104204_ += swing(limbSwing, limbSwingAmount, 0);

        // Left legs take the negated lift to match the sign mirroring of their rotations in
        // createBodyLayer. With a lift of -0.15, the right leg's value drops by 0.15 and the
        // left's rises by 0.15, so both sides shift symmetrically.
        this.leg_r1.f_104205_ += lift(limbSwing, limbSwingAmount, 1);
        this.leg_l1.f_104205_ += -lift(limbSwing, limbSwingAmount, 0);

        this.leg_r2.f_104205_ += lift(limbSwing, limbSwingAmount, 0);
        this.leg_l2.f_104205_ += -lift(limbSwing, limbSwingAmount, 1);

        this.leg_r3.f_104205_ += lift(limbSwing, limbSwingAmount, 1);
        this.leg_l3.f_104205_ += -lift(limbSwing, limbSwingAmount, 0);
    }

    // tripod 1 runs half a cycle behind tripod 0
    private static float swing(float limbSwing, float amount, int tripod) {
        // The result scales linearly with amount and is bounded by 0.45 times the size of the
        // m_14089_ result; with amount 0 every leg gets no swing.
        return Mth.m_14089_(limbSwing * 1.8F + tripod * (float) Math.PI) * 0.45F * amount;
    }

    private static float lift(float limbSwing, float amount, int tripod) {
        // max clamps the inner m_14031_ result at 0 before negating, so lift is never positive for
        // a non-negative amount. A result of 0.5 with amount 1 gives -0.15, and any negative
        // result gives 0, so a leg lifts only while its inner result is positive.
        return -Math.max(0.0F, Mth.m_14031_(limbSwing * 1.8F + tripod * (float) Math.PI)) * 0.3F * amount;
    }
}
