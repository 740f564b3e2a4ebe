/*
 * Defines the beetle's mesh and animates it each frame from the entity's state. createBodyLayer
 * builds a part tree under "body", and the constructor later picks the body and six legs out of
 * the baked root by those same names. Each frame m_6973_ first runs m_233569_ over every part. If
 * isTakingOff is true it applies the take-off pose; otherwise it adds a walking offset from swing
 * and lift to each leg.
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

/**
 * The Hercules Beetle's model: a body with a dome and thorax, an upper and a
 * lower horn, six legs and a crossed pair of flat "flame" planes at the back.
 * While taking off the whole body tilts instead of animating the legs - see
 * {@link #m_6973_}.
 */
public class HerculesBeetleModel<T extends HerculesBeetleEntity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "hercules_beetle"), "main");

    private final ModelPart root;
    private final ModelPart body;
    /**
     * m_6973_ changes these six legs every frame; the horns, dome, head and flames are never
     * touched after building.
     */
    private final ModelPart leg_r1;
    private final ModelPart leg_l1;
    private final ModelPart leg_r2;
    private final ModelPart leg_l2;
    private final ModelPart leg_r3;
    private final ModelPart leg_l3;

    /**
     * Each string must equal a name given in createBodyLayer. The legs are fetched from body
     * rather than root because createBodyLayer attaches them there.
     */
    public HerculesBeetleModel(ModelPart root) {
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

        // The body pivots at y 22 and is the parent of every other part, directly or through
        // thorax and head. Any rotation of body, such as the take-off tilt, therefore carries the
        // whole beetle with it.
        PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(14, 0).m_171481_(-4.0F, -4.0F, -2.0F, 8.0F, 4.0F, 10.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));

        body.m_171599_("dome", CubeListBuilder.m_171558_()
                .m_171514_(22, 16).m_171481_(-3.0F, -5.0F, -1.0F, 6.0F, 1.0F, 8.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition thorax = body.m_171599_("thorax", CubeListBuilder.m_171558_()
                .m_171514_(18, 27).m_171481_(-3.0F, -4.0F, -4.0F, 6.0F, 4.0F, 4.0F),
                PartPose.m_171419_(0.0F, 0.0F, -2.0F));

        // horn_upper hangs off thorax and horn_tip off horn_upper. The tip's 0.75 x rotation is
        // relative to the horn's -0.22, so the tip bends the other way, about 0.53 net.
        PartDefinition horn_upper = thorax.m_171599_("horn_upper", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-1.0F, -1.0F, -9.0F, 2.0F, 2.0F, 9.0F),
                PartPose.m_171423_(0.0F, -3.0F, -4.0F, -0.22F, 0.0F, 0.0F));
        horn_upper.m_171599_("horn_tip", CubeListBuilder.m_171558_()
                .m_171514_(14, 36).m_171481_(-1.0F, -1.0F, -3.0F, 2.0F, 2.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, -9.0F, 0.75F, 0.0F, 0.0F));

        PartDefinition head = thorax.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 36).m_171481_(-2.0F, -1.0F, -3.0F, 4.0F, 3.0F, 3.0F),
                PartPose.m_171419_(0.0F, -1.0F, -4.0F));
        head.m_171599_("horn_lower", CubeListBuilder.m_171558_()
                .m_171514_(38, 27).m_171481_(-1.0F, -1.0F, -5.0F, 2.0F, 2.0F, 5.0F),
                PartPose.m_171423_(0.0F, 0.0F, -3.0F, -0.5F, 0.0F, 0.0F));

        // Right legs extend toward +x from their pivot and left legs toward -x, with negated y and
        // z angles, so each left leg mirrors its right partner. The front pair is 7 long and the
        // rest 6.
        body.m_171599_("leg_r1", CubeListBuilder.m_171558_()
                .m_171514_(24, 36).m_171481_(0.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(3.0F, -1.0F, -5.0F, 0.0F, -0.55F, 0.62F));
        body.m_171599_("leg_l1", CubeListBuilder.m_171558_()
                .m_171514_(40, 36).m_171481_(-7.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-3.0F, -1.0F, -5.0F, 0.0F, 0.55F, -0.62F));
        body.m_171599_("leg_r2", CubeListBuilder.m_171558_()
                .m_171514_(0, 42).m_171481_(0.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                PartPose.m_171423_(4.0F, -1.0F, 1.0F, 0.0F, 0.1F, 0.62F));
        body.m_171599_("leg_l2", CubeListBuilder.m_171558_()
                .m_171514_(14, 42).m_171481_(-6.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-4.0F, -1.0F, 1.0F, 0.0F, -0.1F, -0.62F));
        body.m_171599_("leg_r3", CubeListBuilder.m_171558_()
                .m_171514_(28, 42).m_171481_(0.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                PartPose.m_171423_(4.0F, -1.0F, 5.0F, 0.0F, 0.6F, 0.62F));
        body.m_171599_("leg_l3", CubeListBuilder.m_171558_()
                .m_171514_(42, 42).m_171481_(-6.0F, -0.5F, -0.5F, 6.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-4.0F, -1.0F, 5.0F, 0.0F, -0.6F, -0.62F));

        // The two flame planes have zero depth and zero width respectively and share one pose, so
        // they cross along their local y axis, tilted back by 0.45.
        body.m_171599_("flame", CubeListBuilder.m_171558_()
                .m_171514_(0, 27).m_171481_(-4.5F, -9.0F, 0.0F, 9.0F, 9.0F, 0.0F),
                PartPose.m_171423_(0.0F, -1.0F, 7.0F, 0.45F, 0.0F, 0.0F));
        body.m_171599_("flame_x", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(0.0F, -9.0F, -2.0F, 0.0F, 9.0F, 7.0F),
                PartPose.m_171423_(0.0F, -1.0F, 7.0F, 0.45F, 0.0F, 0.0F));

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
     * Only limbSwing and limbSwingAmount, passed into swing and lift, and the entity's isTakingOff
     * affect the pose; ageInTicks, netHeadYaw and headPitch go unused.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every += and *= below is relative to the pose this pass leaves, so it must come first.
        // Without it, offsets would pile up from frame to frame.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // Take-off replaces the walk cycle. The body's x angle is set outright rather than added
        // to, and the return skips every swing and lift offset.
        if (entity.isTakingOff()) {
            // Tilt the whole body and fold the legs mostly in.
            this.body.f_104203_ = -0.55F;
            // Quartering the z angle brings a leg toward level: a leg holding its defined 0.62
            // ends at 0.155.
            this.leg_r1.f_104205_ *= 0.25F;
            this.leg_l1.f_104205_ *= 0.25F;
            this.leg_r2.f_104205_ *= 0.25F;
            this.leg_l2.f_104205_ *= 0.25F;
            this.leg_r3.f_104205_ *= 0.25F;
            this.leg_l3.f_104205_ *= 0.25F;
            return;
        }
        // The groups form two tripods, r1, l2 and r3 in group 1 and l1, r2 and l3 in group 0, so
        // along each side the front, middle and back legs alternate.
        this.leg_r1.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_l1.f_104204_ += swing(limbSwing, limbSwingAmount, 0);
        this.leg_r2.f_104204_ += swing(limbSwing, limbSwingAmount, 0);
        this.leg_l2.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_r3.f_104204_ += swing(limbSwing, limbSwingAmount, 1);
        this.leg_l3.f_104204_ += swing(limbSwing, limbSwingAmount, 0);
        // Left legs take the negated lift because their z angles are mirrored, which keeps the two
        // sides symmetric.
        this.leg_r1.f_104205_ += lift(limbSwing, limbSwingAmount, 1);
        this.leg_l1.f_104205_ += -lift(limbSwing, limbSwingAmount, 0);
        this.leg_r2.f_104205_ += lift(limbSwing, limbSwingAmount, 0);
        this.leg_l2.f_104205_ += -lift(limbSwing, limbSwingAmount, 1);
        this.leg_r3.f_104205_ += lift(limbSwing, limbSwingAmount, 1);
        this.leg_l3.f_104205_ += -lift(limbSwing, limbSwingAmount, 0);
    }

    // Legs move in two alternating groups, half a cycle apart.
    private static float swing(float limbSwing, float amount, int group) {
        // The phase is limbSwing * 1.8, plus pi for group 1. At limbSwing 1 that is 1.8 for group
        // 0 and about 4.94 for group 1. The result is scaled by 0.45 and by amount, so it is 0
        // when amount is 0.
        return Mth.m_14089_(limbSwing * 1.8F + group * (float) Math.PI) * 0.45F * amount;
    }

    private static float lift(float limbSwing, float amount, int group) {
        // This uses the same phase as swing, but negative outputs of m_14031_ are clamped to 0
        // before negating. For amount 0 or more the result is therefore never above 0, and it is
        // exactly 0 wherever m_14031_ is negative.
        return -Math.max(0.0F, Mth.m_14031_(limbSwing * 1.8F + group * (float) Math.PI)) * 0.3F * amount;
    }
}
