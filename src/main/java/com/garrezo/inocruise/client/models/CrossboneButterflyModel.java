/*
 * Describes a butterfly mesh for CrossboneButterflyEntity and poses its four wings each frame.
 * createBodyLayer hangs a head with two antennae and four flat wings off a "body" part, and the
 * constructor picks out the wings by the names used there. m_6973_ tilts all four by one shared
 * flap value, chosen by whether the entity is grounded.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.CrossboneButterflyEntity;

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

public class CrossboneButterflyModel<T extends CrossboneButterflyEntity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "crossbone_butterfly"), "main");

    private final ModelPart root;
    private final ModelPart wingRight;
    private final ModelPart hindRight;
    private final ModelPart wingLeft;
    private final ModelPart hindLeft;

    /**
     * The lookups must match the names in createBodyLayer; the wings are children of "body", not
     * of the root.
     */
    public CrossboneButterflyModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        this.wingRight = body.m_171324_("wing_r");
        this.hindRight = body.m_171324_("hind_r");
        this.wingLeft = body.m_171324_("wing_l");
        this.hindLeft = body.m_171324_("hind_l");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();

        // The body box spans z -3..3 around a pivot at y 18, so the head at z -3 sits on its front
        // face.
        PartDefinition body = parts.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(40, 30).m_171481_(-1.0F, -0.5F, -3.0F, 2.0F, 1.0F, 6.0F),
                PartPose.m_171419_(0.0F, 18.0F, 0.0F));

        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 40).m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 1.0F),
                PartPose.m_171419_(0.0F, 0.0F, -3.0F));
        // The antenna boxes have zero x size, making each a single flat plane; the pair mirrors
        // its x offset and its z pose (0.3 / -0.3).
        head.m_171599_("antenna_r", CubeListBuilder.m_171558_()
                .m_171514_(56, 30).m_171481_(0.0F, -3.0F, 0.0F, 0.0F, 3.0F, 1.0F),
                PartPose.m_171423_(0.5F, -1.0F, -1.0F, -0.6F, 0.0F, 0.3F));
        head.m_171599_("antenna_l", CubeListBuilder.m_171558_()
                .m_171514_(58, 30).m_171481_(0.0F, -3.0F, 0.0F, 0.0F, 3.0F, 1.0F),
                PartPose.m_171423_(-0.5F, -1.0F, -1.0F, -0.6F, 0.0F, -0.3F));

        // Each wing box has zero height, making it a flat 10 by 10 sheet; right wings reach toward
        // +x and left ones toward -x, with mirrored z pose -0.3 / 0.3. The forewing runs z -8..2
        // from a pivot at z -1 and the hindwing -1..9 from z 0, so the two overlap near the body.
        body.m_171599_("wing_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(0.0F, 0.0F, -8.0F, 10.0F, 0.0F, 10.0F),
                PartPose.m_171423_(1.0F, 0.0F, -1.0F, 0.0F, 0.0F, -0.3F));
        body.m_171599_("hind_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 10).m_171481_(0.0F, 0.0F, -1.0F, 10.0F, 0.0F, 10.0F),
                PartPose.m_171423_(1.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.3F));
        body.m_171599_("wing_l", CubeListBuilder.m_171558_()
                .m_171514_(0, 20).m_171481_(-10.0F, 0.0F, -8.0F, 10.0F, 0.0F, 10.0F),
                PartPose.m_171423_(-1.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.3F));
        body.m_171599_("hind_l", CubeListBuilder.m_171558_()
                .m_171514_(0, 30).m_171481_(-10.0F, 0.0F, -1.0F, 10.0F, 0.0F, 10.0F),
                PartPose.m_171423_(-1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.3F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every step below adds to or subtracts from the current f_104205_ values, so this pass
        // over the parts has to run first.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // Wings stay raised while grounded and beat while airborne
        float flap = entity.m_20096_() ? 0.9F : Mth.m_14031_(ageInTicks * 0.8F) * 0.9F;
        // The fore and hind wings on one side get the same offset and move as one; with flap 0.9
        // the right pair's f_104205_ drops by 0.9 and the left pair's rises by 0.9, matching the
        // mirrored rest pose.
        wingRight.f_104205_ -= flap;
        hindRight.f_104205_ -= flap;
        wingLeft.f_104205_ += flap;
        hindLeft.f_104205_ += flap;
    }
}
