/*
 * Describes a scorpion-shaped mesh for ClawedScorpionEntity and moves it each frame.
 * createBodyLayer nests every part under a "body" part, the constructor keeps handles to the tail
 * base, both arms and the body, and m_6973_ adjusts those handles. Part names are the only link
 * between the three, so renaming a part in createBodyLayer means changing the constructor and the
 * leg name arrays too. The tail moves with ageInTicks, while the claws and legs move with
 * limbSwing and limbSwingAmount.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.ClawedScorpionEntity;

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

public class ClawedScorpionModel<T extends ClawedScorpionEntity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "clawed_scorpion"), "main");

    private final ModelPart root;
    private final ModelPart tail;
    private final ModelPart clawRight;
    private final ModelPart clawLeft;
    /**
     * Holds the body part, not a leg; m_6973_ looks up each leg from it by name on every call.
     */
    private final ModelPart legs;

    public ClawedScorpionModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        this.tail = body.m_171324_("tail_1");
        this.clawRight = body.m_171324_("arm_r");
        this.clawLeft = body.m_171324_("arm_l");
        this.legs = body;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();

        // The body box spans z -4..4 around a pivot at y 22, so the head at z -4 and tail_1 at z 4
        // sit on its front and back faces.
        PartDefinition body = parts.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.5F, -2.0F, -4.0F, 5.0F, 2.0F, 8.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));

        body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(10, 10).m_171481_(-2.0F, -1.5F, -2.0F, 4.0F, 2.0F, 2.0F),
                PartPose.m_171419_(0.0F, 0.0F, -4.0F));

        // The arms pivot at x ±2 just ahead of the body (z -5) with opposite y pose (-0.5 right,
        // 0.5 left); each claw is offset z -3, the arm's full depth, so it starts at the arm tip
        // and turns back by 0.4 the other way.
        PartDefinition armR = body.m_171599_("arm_r", CubeListBuilder.m_171558_()
                .m_171514_(22, 10).m_171481_(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
                PartPose.m_171423_(2.0F, -1.0F, -5.0F, 0.0F, -0.5F, 0.0F));
        armR.m_171599_("claw_r", CubeListBuilder.m_171558_()
                .m_171514_(26, 0).m_171481_(-1.5F, -1.0F, -3.0F, 3.0F, 2.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, -3.0F, 0.0F, 0.4F, 0.0F));

        PartDefinition armL = body.m_171599_("arm_l", CubeListBuilder.m_171558_()
                .m_171514_(30, 10).m_171481_(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
                PartPose.m_171423_(-2.0F, -1.0F, -5.0F, 0.0F, 0.5F, 0.0F));
        armL.m_171599_("claw_l", CubeListBuilder.m_171558_()
                .m_171514_(38, 0).m_171481_(-1.5F, -1.0F, -3.0F, 3.0F, 2.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, -3.0F, 0.0F, -0.4F, 0.0F));

        // The tail is a chain: each segment is created from the previous PartDefinition and offset
        // along z by that segment's box depth (3, 3, then 2 for the stinger), so each starts where
        // the last ends; the x pose values 0.7, 0.8, 0.8 and 0.9 are set per link.
        PartDefinition tail = body.m_171599_("tail_1", CubeListBuilder.m_171558_()
                .m_171514_(50, 0).m_171481_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 3.0F),
                PartPose.m_171423_(0.0F, -1.0F, 4.0F, 0.7F, 0.0F, 0.0F));
        PartDefinition tail2 = tail.m_171599_("tail_2", CubeListBuilder.m_171558_()
                .m_171514_(0, 10).m_171481_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, 3.0F, 0.8F, 0.0F, 0.0F));
        PartDefinition tail3 = tail2.m_171599_("tail_3", CubeListBuilder.m_171558_()
                .m_171514_(38, 10).m_171481_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 2.0F),
                PartPose.m_171423_(0.0F, 0.0F, 3.0F, 0.8F, 0.0F, 0.0F));
        tail3.m_171599_("stinger", CubeListBuilder.m_171558_()
                .m_171514_(46, 10).m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 2.0F),
                PartPose.m_171423_(0.0F, 0.0F, 2.0F, 0.9F, 0.0F, 0.0F));

        // Legs form three pairs at z -2, 0.5 and 3; right boxes extend toward +x from the pivot
        // and left ones toward -x, with z pose ±0.6 mirrored by side, and the front and back pairs
        // get opposite y pose (-0.3 on leg_r1, 0.3 on leg_r3).
        body.m_171599_("leg_r1", CubeListBuilder.m_171558_()
                .m_171514_(52, 10).m_171481_(0.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(2.5F, 0.0F, -2.0F, 0.0F, -0.3F, 0.6F));
        body.m_171599_("leg_l1", CubeListBuilder.m_171558_()
                .m_171514_(0, 15).m_171481_(-3.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-2.5F, 0.0F, -2.0F, 0.0F, 0.3F, -0.6F));
        body.m_171599_("leg_r2", CubeListBuilder.m_171558_()
                .m_171514_(8, 15).m_171481_(0.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(2.5F, 0.0F, 0.5F, 0.0F, 0.0F, 0.6F));
        body.m_171599_("leg_l2", CubeListBuilder.m_171558_()
                .m_171514_(16, 15).m_171481_(-3.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-2.5F, 0.0F, 0.5F, 0.0F, 0.0F, -0.6F));
        body.m_171599_("leg_r3", CubeListBuilder.m_171558_()
                .m_171514_(24, 15).m_171481_(0.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(2.5F, 0.0F, 3.0F, 0.0F, 0.3F, 0.6F));
        body.m_171599_("leg_l3", CubeListBuilder.m_171558_()
                .m_171514_(32, 15).m_171481_(-3.0F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-2.5F, 0.0F, 3.0F, 0.0F, -0.3F, -0.6F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every later step adds to or subtracts from the current field values, so this pass over
        // the parts from m_171331_ has to run before them.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // walk is scaled by limbSwingAmount, so with limbSwingAmount 0 every claw and leg offset
        // below is 0 and only the tail moves.
        float walk = Mth.m_14089_(limbSwing * 2.0F) * limbSwingAmount;
        // This depends only on ageInTicks, so the tail keeps moving when the scorpion stands
        // still; only tail_1 is changed, and the later segments are nested under it.
        tail.f_104203_ += Mth.m_14031_(ageInTicks * 0.12F) * 0.08F;
        // The claws get the same amount with opposite signs: with walk 1.0 the right claw's
        // f_104204_ rises by 0.3 and the left's falls by 0.3.
        clawRight.f_104204_ += walk * 0.3F;
        clawLeft.f_104204_ -= walk * 0.3F;
        // The six legs split into two alternating sets (right-front, left-middle, right-back
        // against left-front, right-middle, left-back); with walk 1.0 this set's f_104204_ gains
        // 0.4 and the other set's loses 0.4.
        for (String leg : new String[]{"leg_r1", "leg_l2", "leg_r3"}) {
            legs.m_171324_(leg).f_104204_ += walk * 0.4F;
        }
        for (String leg : new String[]{"leg_l1", "leg_r2", "leg_l3"}) {
            legs.m_171324_(leg).f_104204_ -= walk * 0.4F;
        }
    }
}
