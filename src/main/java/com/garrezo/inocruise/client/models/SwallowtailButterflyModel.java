package com.garrezo.inocruise.client.models;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;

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
 * Modelo de la mariposa cola de golondrina: un cuerpo horizontal con dos
 * pares de alas finas a izquierda y derecha y dos antenas. Las alas aletean
 * con una oscilación seno mientras vuela.
 */
public class SwallowtailButterflyModel<T extends CatchableFlyingCreature> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("inocruise", "swallowtail_butterfly"), "main");

    private final ModelPart root;
    // Las alas se guardan aparte para mecerlas sin buscarlas en el árbol de
    // partes en cada fotograma.
    private final ModelPart wingRight;
    private final ModelPart hindRight;
    private final ModelPart wingLeft;
    private final ModelPart hindLeft;

    /**
     * These part names must match the ones built in createBodyLayer exactly.
     */
    public SwallowtailButterflyModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        this.wingRight = body.m_171324_("wing_r");
        this.hindRight = body.m_171324_("hind_r");
        this.wingLeft = body.m_171324_("wing_l");
        this.hindLeft = body.m_171324_("hind_l");
    }

    // Textura de 64x64: cada pieza lleva su región del lienzo.
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition body = root.m_171599_(
                "body",
                // Torso (0,0)
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 6.0F),
                PartPose.m_171419_(0.0F, 18.0F, 0.0F)
        );

        // Antenas (48,7 / 50,7)
        body.m_171599_(
                "antenna_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 7)
                        .m_171481_(0.0F, -3.0F, 0.0F, 0.0F, 3.0F, 1.0F),
                PartPose.m_171423_(0.3F, -0.5F, -3.0F, -0.6F, 0.0F, 0.3F)
        );
        body.m_171599_(
                "antenna_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(50, 7)
                        .m_171481_(0.0F, -3.0F, 0.0F, 0.0F, 3.0F, 1.0F),
                PartPose.m_171423_(-0.3F, -0.5F, -3.0F, -0.6F, 0.0F, -0.3F)
        );

        // Alas anteriores, inclinadas un poco sobre Z.
        body.m_171599_(
                "wing_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 7)
                        .m_171481_(0.0F, 0.0F, -4.0F, 7.0F, 0.0F, 5.0F),
                PartPose.m_171423_(0.5F, 0.0F, 0.0F, 0.0F, 0.0F, -0.3F)
        );
        body.m_171599_(
                "wing_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(24, 7)
                        .m_171481_(-7.0F, 0.0F, -4.0F, 7.0F, 0.0F, 5.0F),
                PartPose.m_171423_(-0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.3F)
        );

        // Alas posteriores.
        body.m_171599_(
                "hind_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(14, 0)
                        .m_171481_(0.0F, 0.0F, 1.0F, 5.0F, 0.0F, 6.0F),
                PartPose.m_171423_(0.5F, 0.0F, 0.0F, 0.0F, 0.0F, -0.3F)
        );
        body.m_171599_(
                "hind_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 0)
                        .m_171481_(-5.0F, 0.0F, 1.0F, 5.0F, 0.0F, 6.0F),
                PartPose.m_171423_(-0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.3F)
        );

        // The UV offsets pack the 64x64 sheet with no gaps. The fore wings take 24 columns each
        // (at 0 and 24), the antennas 2 each (at 48 and 50) and the hind wings 22 each (at 14 and
        // 36), so growing any box pushes it onto its neighbour's region.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    /**
     * Worked numbers: on the ground flap is a flat 0.9, so the right wings end at -0.3 - 0.9 =
     * -1.2 rad on Z and the left ones at +1.2. In flight sin(ageInTicks * 0.8) repeats every
     * 2π/0.8 ≈ 7.9 ticks, and the right wings sweep between -1.2 and +0.6.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part goes back to its built pose first. The wing lines below add to the rotation,
        // so without this reset the flap would pile up frame after frame.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // Aleteo: posada → las alas quedan fijas a 0,9 rad;
        // volando → oscilación seno con los ticks.
        float flap = entity.m_20096_()
                ? 0.9F
                : Mth.m_14031_(ageInTicks * 0.8F) * 0.9F;
        // Alas delanteras y traseras de cada lado se mueven juntas.
        this.wingRight.f_104205_ -= flap;
        this.hindRight.f_104205_ -= flap;
        // The left wings get the opposite sign because their built tilt and their boxes are
        // mirrored on X, so both sides move symmetrically.
        this.wingLeft.f_104205_ += flap;
        this.hindLeft.f_104205_ += flap;
    }
}
