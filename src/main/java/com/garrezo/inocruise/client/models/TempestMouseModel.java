/*
 * Builds the client model for TempestMouseEntity and poses it every frame. createBodyLayer hangs a
 * head, tail, four small legs and a fur cover off a body cube, with nose, ears and fringe under
 * the head, all on a 64x64 texture; the constructor keeps the head, tail and body parts of the
 * baked tree. m_6973_ runs m_233569_ on every part, then drives the legs and body from one stride
 * value, turns the head with the look yaw and sways the tail over time. It reaches parts by the
 * names createBodyLayer gave them.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.TempestMouseEntity;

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
 * Modelo del ratón: chiquito y con cuatro patitas. Las patas en diagonal se
 * mueven juntas, como un trote, y con cada zancada el cuerpo se desplaza.
 */
public class TempestMouseModel<T extends TempestMouseEntity> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("inocruise", "tempest_mouse"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart tail;
    /**
     * Holds the body part itself, not a separate leg group: m_6973_ looks the four legs up from it
     * by name and also shifts its own Y offset.
     */
    private final ModelPart legs;

    public TempestMouseModel(ModelPart root) {
        this.root = root;
        // These names must match the strings in createBodyLayer exactly for each field to reach
        // the intended part.
        ModelPart body = root.m_171324_("body");
        this.head = body.m_171324_("head");
        this.tail = body.m_171324_("tail");
        this.legs = body;
    }

    /**
     * Positions are relative to each parent's pivot. The body pivot is at y 21 and the legs pivot
     * 2 below it with cubes 1 tall. The head pivot at z -3 lies on the body's front face, so the
     * head cube spanning z -3 to 0 sticks out forward.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Cuerpo (0,0)
        PartDefinition body = root.m_171599_(
                "body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-3.0F, -3.0F, -3.0F, 6.0F, 5.0F, 7.0F),
                PartPose.m_171419_(0.0F, 21.0F, 0.0F)
        );

        // Cabeza (14,12), con la cara mirando a -Z
        PartDefinition head = body.m_171599_(
                "head",
                CubeListBuilder.m_171558_()
                        .m_171514_(14, 12)
                        .m_171481_(-2.0F, -2.0F, -3.0F, 4.0F, 3.0F, 3.0F),
                PartPose.m_171419_(0.0F, -1.0F, -3.0F)
        );
        // naricita (52,12)
        head.m_171599_(
                "nose",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 12)
                        .m_171481_(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, 0.0F, -3.0F)
        );
        // orejitas (28,12 / 34,12)
        head.m_171599_(
                "ear_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(28, 12)
                        .m_171481_(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.m_171423_(1.5F, -2.0F, -1.0F, 0.0F, 0.0F, 0.3F)
        );
        head.m_171599_(
                "ear_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(34, 12)
                        .m_171481_(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.m_171423_(-1.5F, -2.0F, -1.0F, 0.0F, 0.0F, -0.3F)
        );

        // Cola (0,12): finita, hacia atrás
        body.m_171599_(
                "tail",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 12)
                        .m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F),
                PartPose.m_171423_(0.0F, 0.0F, 4.0F, -0.5F, 0.0F, 0.0F)
        );

        // Cuatro patitas (56,12 / 60,12 / 0,19 / 4,19): cubitos que rotan desde
        // su pivote con la zancada.
        body.m_171599_("leg_fr",
                CubeListBuilder.m_171558_().m_171514_(56, 12)
                        .m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(1.5F, 2.0F, -2.0F));
        // Leg pivots sit at x ±1.5 and z ±2, inside the body's footprint of x -3 to 3 and z -3 to
        // 4, and each leg cube is centred on its pivot in x and z.
        body.m_171599_("leg_fl",
                CubeListBuilder.m_171558_().m_171514_(60, 12)
                        .m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(-1.5F, 2.0F, -2.0F));
        body.m_171599_("leg_br",
                CubeListBuilder.m_171558_().m_171514_(0, 19)
                        .m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(1.5F, 2.0F, 2.0F));
        body.m_171599_("leg_bl",
                CubeListBuilder.m_171558_().m_171514_(4, 19)
                        .m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(-1.5F, 2.0F, 2.0F));

        // El shag: melenita sobre el lomo.
        body.m_171599_(
                "shag",
                CubeListBuilder.m_171558_()
                        .m_171514_(26, 0)
                        .m_171481_(-3.5F, -1.0F, -3.5F, 7.0F, 3.0F, 8.0F),
                PartPose.m_171419_(0.0F, -3.0F, 0.0F)
        );
        // Fleco (40,12) delante de la cabeza, inclinado un poco hacia delante.
        head.m_171599_(
                "fringe",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 12)
                        .m_171481_(-2.5F, 0.0F, -0.5F, 5.0F, 2.0F, 1.0F),
                PartPose.m_171423_(0.0F, -2.0F, -3.0F, 0.3F, 0.0F, 0.0F)
        );

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    /**
     * Beyond the legs, the head's yaw is half of netHeadYaw converted from degrees to radians, so
     * a 90 degree look turns it about 0.785. The tail's yaw is the sine of ageInTicks*0.3 times
     * 0.3, so it stays within ±0.3 and repeats about every 21 ticks.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // This comes before every pose write because the body's Y offset is changed below with +=
        // rather than assigned, so its result depends on the value this call leaves.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // One stride value drives both the legs and the body, scaled by limbSwingAmount. An idle
        // mouse with an amount of 0 gets swing 0, straight legs and no body shift. With m_14089_
        // at 1 and an amount of 0.5, swing is 0.5, which gives leg_fr and leg_bl 0.6, the other
        // two legs -0.6, and a body shift of 0.25.
        float swing = Mth.m_14089_(limbSwing * 2.6F) * limbSwingAmount;

        // la cabecita sigue a medias el giro de la mirada
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F) * 0.5F;

        // Diagonales en fase: delantera derecha + trasera izquierda juntas, y
        // sus parejas en contrafase. Las patas son hijas del body.
        ModelPart legs = this.legs;
        // The body shift below uses Math.abs(swing), so it peaks at both ends of the stride,
        // whichever diagonal pair is fully swung.
        legs.m_171324_("leg_fr").f_104203_ = swing * 1.2F;
        legs.m_171324_("leg_bl").f_104203_ = swing * 1.2F;
        legs.m_171324_("leg_fl").f_104203_ = -swing * 1.2F;
        legs.m_171324_("leg_br").f_104203_ = -swing * 1.2F;

        // Cola meciéndose con el tiempo.
        this.tail.f_104204_ = Mth.m_14031_(ageInTicks * 0.3F) * 0.3F;

        // El cuerpo se desplaza en Y con cada zancada.
        legs.f_104201_ += Math.abs(swing) * 0.5F;
    }
}
