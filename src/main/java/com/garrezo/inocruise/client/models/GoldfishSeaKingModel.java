/*
 * Builds and animates a large fish model for SeaKingEntity, with a head, jaw, eyes, a tail segment
 * carrying two fan fins, a dorsal fin and two pectoral fins. m_6973_ first sets a baseline
 * swimming pose from ageInTicks and limbSwingAmount. Next, the state from getState() overrides
 * parts of that pose, with time ramps taken from getStateAge(0.0F). Finally, getSweepPhase()
 * overrides the tail and fans. Each later stage assigns rather than adds, so it replaces what an
 * earlier stage wrote for the parts it touches.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.SeaKingEntity;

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

public class GoldfishSeaKingModel<T extends SeaKingEntity> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("inocruise", "goldfish_sea_king"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tail1;
    private final ModelPart fan_up;
    private final ModelPart fan_low;
    private final ModelPart pec_l;
    private final ModelPart pec_r;

    /**
     * jaw and the two fans are nested, so they are reached through head and tail1, matching the
     * nesting in createBodyLayer.
     */
    public GoldfishSeaKingModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.head = body.m_171324_("head");
        this.jaw = body.m_171324_("head").m_171324_("jaw");
        this.tail1 = body.m_171324_("tail1");
        this.fan_up = body.m_171324_("tail1").m_171324_("fan_up");
        this.fan_low = body.m_171324_("tail1").m_171324_("fan_low");
        this.pec_l = body.m_171324_("pec_l");
        this.pec_r = body.m_171324_("pec_r");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(54, 0).m_171481_(-6f, -6f, -3f, 12f, 12f, 12f),
                PartPose.m_171419_(0f, 12f, 2f));
        PartDefinition head = body.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-7.5f, -7.5f, -12f, 15f, 15f, 12f),
                PartPose.m_171419_(0f, 0f, -3f));
        head.m_171599_("jaw",
                CubeListBuilder.m_171558_()
                        .m_171514_(78, 27).m_171481_(-6.5f, -1f, -9f, 13f, 4f, 9f),
                PartPose.m_171423_(0f, 7.5f, -3f, 0.22f, 0f, 0f));
        // The head spans x -7.5 to 7.5. eye_l pivots at -7.5 with a box from -1 to 0, and eye_r
        // pivots at 7.5 with a box from 0 to 1, so each eye sits just outside a side of the head.
        head.m_171599_("eye_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 50).m_171481_(-1f, -3f, -3f, 1f, 6f, 6f),
                PartPose.m_171419_(-7.5f, -3f, -8f));
        head.m_171599_("eye_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(14, 50).m_171481_(0f, -3f, -3f, 1f, 6f, 6f),
                PartPose.m_171419_(7.5f, -3f, -8f));
        PartDefinition tail1 = body.m_171599_("tail1",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 27).m_171481_(-3.5f, -4f, 0f, 7f, 8f, 8f),
                PartPose.m_171419_(0f, 0f, 9f));
        tail1.m_171599_("fan_up",
                CubeListBuilder.m_171558_()
                        .m_171514_(102, 0).m_171481_(-0.5f, -11f, 0f, 1f, 11f, 12f),
                PartPose.m_171423_(0f, -1f, 8f, -0.3f, 0f, 0f));
        tail1.m_171599_("fan_low",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 27).m_171481_(-0.5f, 0f, 0f, 1f, 11f, 12f),
                PartPose.m_171423_(0f, 1f, 8f, 0.3f, 0f, 0f));
        // dorsal and the eyes have no field, so they only follow body and head.
        body.m_171599_("dorsal",
                CubeListBuilder.m_171558_()
                        .m_171514_(26, 27).m_171481_(-0.5f, -7f, -4f, 1f, 7f, 10f),
                PartPose.m_171419_(0f, -6f, 1f));
        body.m_171599_("pec_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(28, 50).m_171481_(-8f, -0.5f, -3f, 8f, 1f, 7f),
                PartPose.m_171423_(-6f, 4f, -1f, 0f, 0f, -0.45f));
        body.m_171599_("pec_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(58, 50).m_171481_(0f, -0.5f, -3f, 8f, 1f, 7f),
                PartPose.m_171423_(6f, 4f, -1f, 0f, 0f, 0.45f));
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Every part is passed through m_233569_ before the values below are assigned.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // The amplitude grows with movement: at limbSwingAmount 0 it is 0.16, and at 1 it is 0.46.
        float scull = Mth.m_14031_(ageInTicks * 0.14F) * (0.16F + limbSwingAmount * 0.3F);
        float flutter = Mth.m_14031_(ageInTicks * 0.18F) * 0.25F;
        // The value from getStateAge(0.0F) is divided by 20 in WINDUP and by 15 in SURFACED to
        // ramp those poses in.
        float age = entity.getStateAge(0.0F);
        // body and head are zeroed here so that on this axis only WINDUP, CHARGING and SURFACED
        // give them a tilt.
        body.f_104203_ = 0F;
        head.f_104203_ = 0F;
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F) * 0.2F;
        // The jaw ranges from 0.22, the same value its pose is built with in createBodyLayer, up
        // to 0.22 + 2 * 0.14 = 0.5 when m_14031_ returns 1.
        jaw.f_104203_ = 0.22F + (Mth.m_14031_(ageInTicks * 0.22F) + 1F) * 0.14F;
        tail1.f_104204_ = scull;
        fan_up.f_104204_ = scull * 1.5F;
        fan_low.f_104204_ = scull * 1.5F;
        // The base values -0.45 and 0.45 match the last pose values of pec_l and pec_r in
        // createBodyLayer, and flutter adds at most 0.25 either way.
        pec_l.f_104205_ = -0.45F - flutter;
        pec_r.f_104205_ = 0.45F + flutter;
        switch (entity.getState()) {
            case WINDUP -> {
                // At an age of 10, rear is 0.5, giving body -0.175, head 0.15, jaw 0.57, pecs -0.7
                // and 0.7, and tail 0.275. From an age of 20 the pose is complete. The fans keep
                // the baseline scull * 1.5.
                float rear = Mth.m_14036_(age / 20.0F, 0.0F, 1.0F);
                body.f_104203_ = -0.35F * rear;
                head.f_104203_ = 0.3F * rear;
                jaw.f_104203_ = 0.22F + 0.7F * rear;
                pec_l.f_104205_ = -0.45F - 0.5F * rear;
                pec_r.f_104205_ = 0.45F + 0.5F * rear;
                tail1.f_104204_ = 0.55F * rear;
            }
            case CHARGING -> {
                // This is a fixed pose with the jaw at 0.95. The tail and fans beat at ageInTicks
                // * 0.9, much faster than the 0.14 baseline.
                float beat = Mth.m_14031_(ageInTicks * 0.9F);
                body.f_104203_ = 0.15F;
                head.f_104203_ = -0.12F;
                jaw.f_104203_ = 0.95F;
                pec_l.f_104205_ = -0.15F;
                pec_r.f_104205_ = 0.15F;
                tail1.f_104204_ = beat * 0.5F;
                fan_up.f_104204_ = beat * 0.85F;
                fan_low.f_104204_ = beat * 0.85F;
            }
            case SURFACED -> {
                // At an age of 7.5, slump is 0.5, giving body 0.05 and 0.125 on its two set axes.
                // breath adds at most 0.06 to the head and 0.18 to the jaw.
                float slump = Mth.m_14036_(age / 15.0F, 0.0F, 1.0F);
                float breath = Mth.m_14031_(ageInTicks * 0.09F) * 0.06F;
                body.f_104203_ = 0.1F * slump;
                body.f_104205_ = 0.25F * slump;
                head.f_104203_ = 0.2F * slump + breath;
                jaw.f_104203_ = 0.15F + breath * 3.0F;
                pec_l.f_104205_ = -0.2F - flutter * 0.3F;
                pec_r.f_104205_ = 0.2F + flutter * 0.3F;
                tail1.f_104204_ = scull * 0.3F;
                fan_up.f_104204_ = scull * 0.4F;
                fan_low.f_104204_ = scull * 0.4F;
            }
            // In any other state, body f_104205_ is set back to 0. SURFACED is the only other
            // branch that writes it.
            default -> {
                body.f_104205_ = 0F;
            }
        }
        // Positive sweep phase draws the tail back, negative swings it through
        int sweep = entity.getSweepPhase();
        // Because the sweep runs after the state switch, it overrides the tail and fan values set
        // by the state. A sweep of 12 gives draw 0.5, so tail -0.45 and fans -0.55; from 24
        // upward, the values stay at -0.9 and -1.1.
        if (sweep > 0) {
            float draw = Mth.m_14036_(sweep / 24.0F, 0.0F, 1.0F);
            tail1.f_104204_ = -0.9F * draw;
            fan_up.f_104204_ = -1.1F * draw;
            fan_low.f_104204_ = -1.1F * draw;
        } else if (sweep < 0) {
            // At a sweep of -6, through is 0, so the tail and fans start at -0.9 and -1.1, where a
            // full draw ends. At -3 they reach 0.1 and 0.1, and at -1 about 0.767 and 0.9.
            float through = 1.0F + sweep / 6.0F;
            tail1.f_104204_ = -0.9F + 2.0F * through;
            fan_up.f_104204_ = -1.1F + 2.4F * through;
            fan_low.f_104204_ = -1.1F + 2.4F * through;
        }
    }
}
