/*
 * Builds and animates a six-legged model with a three-segment horn rising from the thorax, for any
 * HerculesBeetleEntity type. createBodyLayer defines the tree, and the constructor takes body and
 * the six legs out of the built root by the names given there. m_6973_ runs m_233569_ on every
 * part. It then either applies the take-off pose and returns, or adds the alternating leg gait
 * from swing and lift. The gait numbers are the same as in IceStagBeetleModel.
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

public class LightningBeetleModel<T extends HerculesBeetleEntity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "lightning_beetle"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart leg_r1;
    private final ModelPart leg_l1;
    private final ModelPart leg_r2;
    private final ModelPart leg_l2;
    private final ModelPart leg_r3;
    private final ModelPart leg_l3;

    public LightningBeetleModel(ModelPart root) {
        this.root = root;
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

        // Every other part descends from body, which is placed at y 22 with its box reaching from
        // 0 up to -4, so this offset positions the whole model.
        PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.0F, -4.0F, -2.0F, 8.0F, 4.0F, 9.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));

        body.m_171599_("dome", CubeListBuilder.m_171558_()
                .m_171514_(34, 0).m_171481_(-3.0F, -5.0F, -1.0F, 6.0F, 1.0F, 7.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition thorax = body.m_171599_("thorax", CubeListBuilder.m_171558_()
                .m_171514_(0, 13).m_171481_(-3.0F, -4.0F, -4.0F, 6.0F, 4.0F, 4.0F),
                PartPose.m_171419_(0.0F, 0.0F, -2.0F));

        // Each horn segment is attached where its parent's box ends on z (-4, then -3). All three
        // turn only on the first angle, so the angles add up along the chain: -1.2, then -1.2 +
        // 1.5 = 0.3, then 0.3 - 1.6 = -1.3.
        PartDefinition horn_1 = thorax.m_171599_("horn_1", CubeListBuilder.m_171558_()
                .m_171514_(20, 13).m_171481_(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F),
                PartPose.m_171423_(0.0F, -3.5F, -3.0F, -1.2F, 0.0F, 0.0F));
        PartDefinition horn_2 = horn_1.m_171599_("horn_2", CubeListBuilder.m_171558_()
                .m_171514_(46, 13).m_171481_(-1.0F, -1.0F, -3.0F, 2.0F, 2.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, -4.0F, 1.5F, 0.0F, 0.0F));
        horn_2.m_171599_("horn_3", CubeListBuilder.m_171558_()
                .m_171514_(0, 21).m_171481_(-0.5F, -0.5F, -4.0F, 1.0F, 1.0F, 4.0F),
                PartPose.m_171423_(0.0F, 0.0F, -3.0F, -1.6F, 0.0F, 0.0F));

        // The head hangs from thorax beside horn_1, not under it, so changing the horn chain
        // leaves the head where it is.
        thorax.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(32, 13).m_171481_(-2.0F, -1.0F, -3.0F, 4.0F, 3.0F, 3.0F),
                PartPose.m_171419_(0.0F, -1.0F, -4.0F));

        // Left legs copy the right ones with box, x offset and the second and third angles
        // negated. Leg texture offsets differ from IceStagBeetleModel's only for the first three
        // legs.
        body.m_171599_("leg_r1", CubeListBuilder.m_171558_()
                .m_171514_(10, 21).m_171481_(0.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(3.0F, -1.0F, -5.0F, 0.0F, -0.55F, 0.62F));
        body.m_171599_("leg_l1", CubeListBuilder.m_171558_()
                .m_171514_(26, 21).m_171481_(-7.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-3.0F, -1.0F, -5.0F, 0.0F, 0.55F, -0.62F));
        body.m_171599_("leg_r2", CubeListBuilder.m_171558_()
                .m_171514_(42, 21).m_171481_(0.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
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
        // Must precede the branch below, whose *= and += work on each part's current value;
        // without it the take-off scaling and gait offsets would pile up across frames.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // While taking off, the body gets a fixed -0.55 and each leg value is quartered, say 0.62
        // to 0.155; returning here leaves the gait unapplied.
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

        // r1, l2 and r3 share tripod 1 and the other three share tripod 0, so the phase term of
        // the two groups differs by 3.1415927.
        this.leg_r1.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_l1.f_104204_ += swing(limbSwing, limbSwingAmount, 0);
        this.leg_r2.f_104204_ += swing(limbSwing, limbSwingAmount, 0);
        this.leg_l2.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_r3.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_l3.f_104204_ += swing(limbSwing, limbSwingAmount, 0);

        this.leg_r1.f_104205_ += lift(limbSwing, limbSwingAmount, 1);
        // The left calls are negated because left legs are built with the opposite third angle, so
        // both sides move toward zero together, e.g. ±0.62 becomes ±0.32 for a lift of -0.3.
        this.leg_l1.f_104205_ += -lift(limbSwing, limbSwingAmount, 0);
        this.leg_r2.f_104205_ += lift(limbSwing, limbSwingAmount, 0);
        this.leg_l2.f_104205_ += -lift(limbSwing, limbSwingAmount, 1);
        this.leg_r3.f_104205_ += lift(limbSwing, limbSwingAmount, 1);
        this.leg_l3.f_104205_ += -lift(limbSwing, limbSwingAmount, 0);
    }

    // Tripod gait: the two leg groups move half a cycle apart.
    private static float swing(float limbSwing, float amount, int tripod) {
        // With limbSwing 1 the argument is 1.8 for tripod 0 and 1.8 + 3.1415927 for tripod 1. The
        // product with amount means that with amount 0 the swing is 0.
        return Mth.m_14089_(limbSwing * 1.8F + tripod * 3.1415927F) * 0.45F * amount;
    }

    private static float lift(float limbSwing, float amount, int tripod) {
        // Only non-negative Mth.m_14031_ values survive the Math.max, so lift is zero for the rest
        // of the cycle and never positive for a non-negative amount.
        return -Math.max(0.0F, Mth.m_14031_(limbSwing * 1.8F + tripod * 3.1415927F)) * 0.3F * amount;
    }
}
