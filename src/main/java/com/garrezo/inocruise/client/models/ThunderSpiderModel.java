/*
 * Builds the client model for ThunderSpiderEntity and animates it every frame. createBodyLayer
 * hangs two fangs, a tilted abdomen and eight two-segment legs off a small body cube on a 64x64
 * texture; the constructor keeps the abdomen and the body, which parents every upper leg segment.
 * m_6973_ runs m_233569_ on all parts, then adds a stride-driven Y rotation to the eight legs in
 * two opposing groups of four and a slow breathing tilt to the abdomen. Legs are found through the
 * body by the names createBodyLayer gave them.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.ThunderSpiderEntity;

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
 * Modelo de la araña: cefalotórax diminuto, un abdomen gordito, dos
 * colmillos y ocho patas de dos segmentos.
 */
public class ThunderSpiderModel<T extends ThunderSpiderEntity> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("inocruise", "thunder_spider"), "main");

    private final ModelPart root;
    private final ModelPart abdomen;
    // El cuerpo, padre de las ocho patas, guardado para mecerlas en
    // m_6973_ en grupos alternos.
    private final ModelPart legs;

    /**
     * Expects the baked tree from createBodyLayer: a part named body with an abdomen child.
     */
    public ThunderSpiderModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        this.abdomen = body.m_171324_("abdomen");
        this.legs = body;
    }

    /**
     * Textura de 64x64 con cuerpo, abdomen, colmillos y patas.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Cefalotórax (26,0), con la cara hacia -Z.
        PartDefinition body = root.m_171599_(
                "body",
                CubeListBuilder.m_171558_()
                        .m_171514_(26, 0)
                        .m_171481_(-2.0F, -2.0F, -2.5F, 4.0F, 3.0F, 5.0F),
                PartPose.m_171419_(0.0F, 21.0F, 0.0F)
        );

        // Colmillos (44,0 / 48,0) asomando por delante
        body.m_171599_(
                "fang_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 0)
                        .m_171481_(-0.5F, 0.0F, -1.0F, 1.0F, 2.0F, 1.0F),
                PartPose.m_171423_(1.0F, 0.0F, -2.5F, 0.3F, 0.0F, 0.0F)
        );
        // The left fang differs from the right only in its x position of -1, so both keep the same
        // 0.3 tilt.
        body.m_171599_(
                "fang_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 0)
                        .m_171481_(-0.5F, 0.0F, -1.0F, 1.0F, 2.0F, 1.0F),
                PartPose.m_171423_(-1.0F, 0.0F, -2.5F, 0.3F, 0.0F, 0.0F)
        );

        // Abdomen (0,0) detrás del cefalotórax, algo inclinado.
        body.m_171599_(
                "abdomen",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-3.0F, -3.0F, 0.0F, 6.0F, 5.0F, 7.0F),
                PartPose.m_171423_(0.0F, -1.0F, 2.5F, -0.25F, 0.0F, 0.0F)
        );

        // Patas: cada una con un segmento superior y una tibia doblada hacia abajo.
        PartDefinition leg_r1 = body.m_171599_("leg_r1",
                CubeListBuilder.m_171558_().m_171514_(52, 0).m_171481_(0.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F),
                PartPose.m_171423_(2.0F, -1.0F, -2.0F, 0.0F, 1.0F, -0.55F));
        // Each shin is a child of its upper segment, with its pivot at x 5, the far end of the
        // 5-long upper cube, so it turns at that joint. Its z rotation of 1.55 is applied on top
        // of the upper segment's -0.55, and it inherits any yaw the animation adds to that
        // segment.
        leg_r1.m_171599_("shin_r1",
                CubeListBuilder.m_171558_().m_171514_(0, 12).m_171481_(0.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.55F));
        // The left legs mirror the right: cubes extend toward -x, pivots sit at x -2 and -5, and
        // the y and z rotations flip sign, so both sides splay symmetrically.
        PartDefinition leg_l1 = body.m_171599_("leg_l1",
                CubeListBuilder.m_171558_().m_171514_(16, 12).m_171481_(-5.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-2.0F, -1.0F, -2.0F, 0.0F, -1.0F, 0.55F));
        leg_l1.m_171599_("shin_l1",
                CubeListBuilder.m_171558_().m_171514_(28, 12).m_171481_(-7.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-5.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.55F));
        // The four pairs step back along z at -2, -0.8, 0.4 and 1.6, 1.2 apart. The right side's
        // resting y rotation runs 1.0, 0.35, -0.35, -1.0, which fans the pairs out from front to
        // back.
        PartDefinition leg_r2 = body.m_171599_("leg_r2",
                CubeListBuilder.m_171558_().m_171514_(44, 12).m_171481_(0.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F),
                PartPose.m_171423_(2.0F, -1.0F, -0.8F, 0.0F, 0.35F, -0.55F));
        leg_r2.m_171599_("shin_r2",
                CubeListBuilder.m_171558_().m_171514_(0, 14).m_171481_(0.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.55F));
        PartDefinition leg_l2 = body.m_171599_("leg_l2",
                CubeListBuilder.m_171558_().m_171514_(16, 14).m_171481_(-5.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-2.0F, -1.0F, -0.8F, 0.0F, -0.35F, 0.55F));
        leg_l2.m_171599_("shin_l2",
                CubeListBuilder.m_171558_().m_171514_(28, 14).m_171481_(-7.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-5.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.55F));
        PartDefinition leg_r3 = body.m_171599_("leg_r3",
                CubeListBuilder.m_171558_().m_171514_(44, 14).m_171481_(0.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F),
                PartPose.m_171423_(2.0F, -1.0F, 0.4F, 0.0F, -0.35F, -0.55F));
        leg_r3.m_171599_("shin_r3",
                CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(0.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.55F));
        PartDefinition leg_l3 = body.m_171599_("leg_l3",
                CubeListBuilder.m_171558_().m_171514_(16, 16).m_171481_(-5.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-2.0F, -1.0F, 0.4F, 0.0F, 0.35F, 0.55F));
        leg_l3.m_171599_("shin_l3",
                CubeListBuilder.m_171558_().m_171514_(28, 16).m_171481_(-7.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-5.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.55F));
        PartDefinition leg_r4 = body.m_171599_("leg_r4",
                CubeListBuilder.m_171558_().m_171514_(44, 16).m_171481_(0.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F),
                PartPose.m_171423_(2.0F, -1.0F, 1.6F, 0.0F, -1.0F, -0.55F));
        leg_r4.m_171599_("shin_r4",
                CubeListBuilder.m_171558_().m_171514_(0, 18).m_171481_(0.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.55F));
        PartDefinition leg_l4 = body.m_171599_("leg_l4",
                CubeListBuilder.m_171558_().m_171514_(16, 18).m_171481_(-5.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-2.0F, -1.0F, 1.6F, 0.0F, 1.0F, 0.55F));
        leg_l4.m_171599_("shin_l4",
                CubeListBuilder.m_171558_().m_171514_(28, 18).m_171481_(-7.0F, -0.5F, -0.5F, 7.0F, 1.0F, 1.0F),
                PartPose.m_171423_(-5.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.55F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    /**
     * Only limbSwing, limbSwingAmount and ageInTicks shape this pose; netHeadYaw and headPitch are
     * unused. The abdomen gains the sine of ageInTicks*0.1 times 0.05, about ±0.05 around its
     * built-in -0.25 tilt, with one cycle every 63 ticks or so.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // This runs first because the leg and abdomen updates below use += and -=, adding to
        // whatever rotation this call leaves rather than assigning it.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // Paso alterno: un grupo de cuatro patas (r1/l2/r3/l4) gira en Y en
        // un sentido y el otro (l1/r2/l3/r4) en el contrario.
        float gait = Mth.m_14089_(limbSwing * 2.4F) * limbSwingAmount;
        // If limbSwingAmount is 0, gait is 0 and the legs stay at their resting yaw. With m_14089_
        // at 1 and an amount of 1, each leg in this group gains 0.45, taking leg_r1 from 1.0 to
        // 1.45. The other group loses 0.45, taking leg_l1 from -1.0 to -1.45.
        for (String r : new String[]{"leg_r1", "leg_l2", "leg_r3", "leg_l4"}) {
            // Each group alternates sides pair by pair, so each side has two legs turning each way
            // at any moment.
            this.legs.m_171324_(r).f_104204_ += gait * 0.45F;
        }
        for (String r : new String[]{"leg_l1", "leg_r2", "leg_l3", "leg_r4"}) {
            this.legs.m_171324_(r).f_104204_ -= gait * 0.45F;
        }

        // Respiración suave del abdomen
        this.abdomen.f_104203_ += Mth.m_14031_(ageInTicks * 0.1F) * 0.05F;
    }
}
