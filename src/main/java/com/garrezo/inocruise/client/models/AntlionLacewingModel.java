/*
 * Defines the geometry and per-frame animation of a six-legged, winged model for
 * AntlionLacewingEntity. createBodyLayer builds a part tree rooted at body, with thorax, head, two
 * jaws and four wings nested under it and six legs attached directly to body. The constructor
 * walks that tree by part name to keep the jaws and the body, so the names there and in
 * createBodyLayer must match. Each animation call applies m_233569_ to every part, then adds a jaw
 * motion driven by ageInTicks and an alternating leg swing driven by limbSwing.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.AntlionLacewingEntity;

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

public class AntlionLacewingModel<T extends AntlionLacewingEntity> extends HierarchicalModel<T> {

    /**
     * The key combines the inocruise namespace, the antlion_lacewing path and the main layer name;
     * whatever bakes this model must use the same key that createBodyLayer's geometry is paired
     * with.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "antlion_lacewing"), "main");
    private final ModelPart root;
    private final ModelPart jawRight;
    private final ModelPart jawLeft;
    private final ModelPart legs;

    public AntlionLacewingModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        // Both jaws sit under head, which sits under thorax, which sits under body, matching the
        // nesting built in createBodyLayer.
        this.jawRight = body.m_171324_("thorax").m_171324_("head").m_171324_("jaw_r");
        this.jawLeft = body.m_171324_("thorax").m_171324_("head").m_171324_("jaw_l");
        // legs holds the body part itself, because all six legs are direct children of body; the
        // animation looks each leg up by name from here on every call.
        this.legs = body;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();
        PartDefinition body = partdefinition.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-2.0F, -2.0F, -1.0F, 4.0F, 3.0F, 7.0F),
                PartPose.m_171419_(0.0F, 21.0F, 0.0F));

        PartDefinition thorax = body.m_171599_("thorax",
                CubeListBuilder.m_171558_()
                        .m_171514_(22, 20)
                        .m_171481_(-1.5F, -1.5F, -3.0F, 3.0F, 2.0F, 3.0F),
                PartPose.m_171419_(0.0F, -0.5F, -1.0F));

        PartDefinition head = thorax.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(54, 20)
                        .m_171481_(-1.5F, -1.0F, -2.0F, 3.0F, 2.0F, 2.0F),
                PartPose.m_171419_(0.0F, 0.0F, -3.0F));

        // jaw_l mirrors jaw_r by negating the first offset and the rotation, so 1.0 and 0.45
        // become -1.0 and -0.45 and the jaws angle apart symmetrically.
        head.m_171599_("jaw_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(34, 20)
                        .m_171481_(-0.5F, -0.5F, -4.0F, 1.0F, 1.0F, 4.0F),
                PartPose.m_171423_(1.0F, 0.5F, -2.0F, 0.0F, 0.45F, 0.0F));

        head.m_171599_("jaw_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 20)
                        .m_171481_(-0.5F, -0.5F, -4.0F, 1.0F, 1.0F, 4.0F),
                PartPose.m_171423_(-1.0F, 0.5F, -2.0F, 0.0F, -0.45F, 0.0F));

        // The wings hang from thorax rather than body, so they follow any thorax pose; each left
        // wing negates its right partner's first offset and its last two rotation values.
        thorax.m_171599_("wing_r1",
                CubeListBuilder.m_171558_()
                        .m_171514_(22, 0)
                        .m_171481_(0.0F, 0.0F, 0.0F, 2.0F, 0.0F, 10.0F),
                PartPose.m_171423_(0.5F, -1.6F, -1.0F, 0.0F, 0.12F, -0.08F));

        thorax.m_171599_("wing_r2",
                CubeListBuilder.m_171558_()
                        .m_171514_(24, 10)
                        .m_171481_(0.0F, 0.0F, 0.0F, 2.0F, 0.0F, 9.0F),
                PartPose.m_171423_(0.5F, -1.4F, -0.5F, 0.0F, 0.28F, -0.12F));

        thorax.m_171599_("wing_l1",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 10)
                        .m_171481_(-2.0F, 0.0F, 0.0F, 2.0F, 0.0F, 10.0F),
                PartPose.m_171423_(-0.5F, -1.6F, -1.0F, 0.0F, -0.12F, 0.08F));

        thorax.m_171599_("wing_l2",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 20)
                        .m_171481_(-2.0F, 0.0F, 0.0F, 2.0F, 0.0F, 9.0F),
                PartPose.m_171423_(-0.5F, -1.4F, -0.5F, 0.0F, -0.28F, 0.12F));

        // The legs attach to body in right/left pairs at three depths along the third offset (-1,
        // 1 and 3); the animation splits them into two groups by these names.
        body.m_171599_("leg_r1",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 29)
                        .m_171481_(0.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(1.5F, 0.0F, -1.0F, 0.0F, -0.4F, 0.7F));

        body.m_171599_("leg_l1",
                CubeListBuilder.m_171558_()
                        .m_171514_(8, 29)
                        .m_171481_(-3.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-1.5F, 0.0F, -1.0F, 0.0F, 0.4F, -0.7F));

        body.m_171599_("leg_r2",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 29)
                        .m_171481_(0.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(2.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.7F));

        body.m_171599_("leg_l2",
                CubeListBuilder.m_171558_()
                        .m_171514_(24, 29)
                        .m_171481_(-3.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-2.0F, 0.0F, 1.0F, 0.0F, 0.0F, -0.7F));

        body.m_171599_("leg_r3",
                CubeListBuilder.m_171558_()
                        .m_171514_(32, 29)
                        .m_171481_(0.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(2.0F, 0.0F, 3.0F, 0.0F, 0.4F, 0.7F));

        body.m_171599_("leg_l3",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 29)
                        .m_171481_(-3.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-2.0F, 0.0F, 3.0F, 0.0F, -0.4F, -0.7F));

        return LayerDefinition.m_171565_(meshdefinition, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // This runs before any offsets are applied; the adjustments below use += and -=, so they
        // build on the values this leaves rather than setting angles outright.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // legSwing is scaled by limbSwingAmount, so when limbSwingAmount is 0 the legs get no
        // added swing however large limbSwing is.
        float legSwing = Mth.m_14089_(limbSwing * 2.0F) * limbSwingAmount;
        // jawPulse depends only on ageInTicks, so the jaws keep moving while the entity stands
        // still; a m_14031_ result of 0.5 gives 0.06.
        float jawPulse = Mth.m_14031_(ageInTicks * 0.15F) * 0.12F;

        this.jawRight.f_104204_ += jawPulse;
        this.jawLeft.f_104204_ -= jawPulse;

        // tripodA (leg_r1, leg_l2, leg_r3) and tripodB (the other three) get offsets of opposite
        // sign, so one group moves one way while the other moves back; for example, a legSwing of
        // 0.5 adds 0.2 to tripodA and subtracts 0.2 from tripodB.
        String[] tripodA = { "leg_r1", "leg_l2", "leg_r3" };
        for (String name : tripodA) {
            this.legs.m_171324_(name).f_104204_ += legSwing * 0.4F;
        }
        String[] tripodB = { "leg_l1", "leg_r2", "leg_l3" };
        for (String name : tripodB) {
            this.legs.m_171324_(name).f_104204_ -= legSwing * 0.4F;
        }
    }
}
