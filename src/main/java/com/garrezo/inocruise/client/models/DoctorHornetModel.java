/*
 * Describes a hornet mesh for DoctorHornetEntity and animates it each frame. createBodyLayer roots
 * everything at a "thorax" part carrying a head, a flange, a tube ending in a needle, two flat
 * wings and four legs. The constructor keeps the thorax, the tube and the wings by those names,
 * and m_6973_ moves them. entity.isPerched() picks one of two modes: a slow tube sway alone, or
 * wing flapping with a thorax bob and a faster tube sway.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.DoctorHornetEntity;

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

public class DoctorHornetModel<T extends DoctorHornetEntity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "doctor_hornet"), "main");

    private final ModelPart root;
    /**
     * Kept both to reach its children and because m_6973_ shifts its f_104201_, which moves every
     * other part, since all of them hang off the thorax.
     */
    private final ModelPart thorax;
    private final ModelPart tube;
    private final ModelPart wingRight;
    private final ModelPart wingLeft;

    public DoctorHornetModel(ModelPart root) {
        this.root = root;
        this.thorax = root.m_171324_("thorax");
        this.tube = thorax.m_171324_("tube");
        this.wingRight = thorax.m_171324_("wing_r");
        this.wingLeft = thorax.m_171324_("wing_l");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();

        // The thorax is a 4-unit cube centred on its pivot at y 16, so its faces lie at ±2: the
        // head attaches at z -2 and the flange at z 2.
        PartDefinition thorax = parts.m_171599_("thorax", CubeListBuilder.m_171558_()
                .m_171514_(20, 0).m_171481_(-2.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F),
                PartPose.m_171419_(0.0F, 16.0F, 0.0F));

        PartDefinition head = thorax.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(36, 0).m_171481_(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.0F),
                PartPose.m_171419_(0.0F, 0.0F, -2.0F));
        head.m_171599_("antenna_r", CubeListBuilder.m_171558_()
                .m_171514_(60, 10).m_171481_(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.m_171423_(1.0F, -1.5F, -2.5F, -0.7F, 0.0F, 0.35F));
        head.m_171599_("antenna_l", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.m_171423_(-1.0F, -1.5F, -2.5F, -0.7F, 0.0F, -0.35F));

        thorax.m_171599_("flange", CubeListBuilder.m_171558_()
                .m_171514_(48, 0).m_171481_(-2.5F, -2.5F, 0.0F, 5.0F, 5.0F, 1.0F),
                PartPose.m_171419_(0.0F, 0.0F, 2.0F));

        // The tube pivots at z 3, one unit behind the flange, tilts -0.35 about x and is 7 deep,
        // so the needle at z 7 starts at its far end and shares its tilt and sway.
        PartDefinition tube = thorax.m_171599_("tube", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 7.0F),
                PartPose.m_171423_(0.0F, 0.0F, 3.0F, -0.35F, 0.0F, 0.0F));
        tube.m_171599_("needle", CubeListBuilder.m_171558_()
                .m_171514_(4, 16).m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 3.0F),
                PartPose.m_171419_(0.0F, 0.0F, 7.0F));

        // The wings are zero-height 9 by 6 sheets on top of the thorax (y -2), the right reaching
        // toward +x and the left toward -x, with mirrored z pose -0.6 / 0.6.
        thorax.m_171599_("wing_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 10).m_171481_(0.0F, 0.0F, -1.0F, 9.0F, 0.0F, 6.0F),
                PartPose.m_171423_(1.0F, -2.0F, -1.0F, 0.0F, 0.0F, -0.6F));
        thorax.m_171599_("wing_l", CubeListBuilder.m_171558_()
                .m_171514_(30, 10).m_171481_(-9.0F, 0.0F, -1.0F, 9.0F, 0.0F, 6.0F),
                PartPose.m_171423_(-1.0F, -2.0F, -1.0F, 0.0F, 0.0F, 0.6F));

        // Four legs sit under the thorax (y 2), paired at front z -1 and back z 1 with opposite x
        // pose 0.2 / -0.2; m_6973_ never changes them.
        thorax.m_171599_("leg_r1", CubeListBuilder.m_171558_()
                .m_171514_(12, 16).m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.m_171423_(1.5F, 2.0F, -1.0F, 0.2F, 0.0F, -0.5F));
        thorax.m_171599_("leg_l1", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.m_171423_(-1.5F, 2.0F, -1.0F, 0.2F, 0.0F, 0.5F));
        thorax.m_171599_("leg_r2", CubeListBuilder.m_171558_()
                .m_171514_(20, 16).m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.m_171423_(1.5F, 2.0F, 1.0F, -0.2F, 0.0F, -0.5F));
        thorax.m_171599_("leg_l2", CubeListBuilder.m_171558_()
                .m_171514_(24, 16).m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.m_171423_(-1.5F, 2.0F, 1.0F, -0.2F, 0.0F, 0.5F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every later step adds to the current field values, so this pass over the parts has to
        // run first.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // While perched only the tube sways slightly
        if (entity.isPerched()) {
            tube.f_104203_ += Mth.m_14031_(ageInTicks * 0.1F) * 0.04F;
            // Returning here skips the wing, thorax and tube steps below, so a perched hornet gets
            // only the tube sway, at half the 0.08 factor used in flight and a third of its 0.3
            // rate.
            return;
        }
        // Both wings take one flap value with opposite signs: with flap 0.45 the right wing's
        // f_104205_ gains 0.45 and the left's loses 0.45; the 2.6 rate on ageInTicks is far above
        // every other rate in these models.
        float flap = Mth.m_14031_(ageInTicks * 2.6F) * 0.45F;
        wingRight.f_104205_ += flap;
        wingLeft.f_104205_ -= flap;
        // Changing f_104201_ on the thorax moves the whole mesh, because every other part is
        // nested under it; the 0.8 factor sets how far it bobs.
        thorax.f_104201_ += Mth.m_14031_(ageInTicks * 0.2F) * 0.8F;
        tube.f_104203_ += Mth.m_14031_(ageInTicks * 0.3F) * 0.08F;
    }
}
