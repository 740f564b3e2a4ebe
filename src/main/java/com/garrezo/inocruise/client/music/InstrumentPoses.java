package com.garrezo.inocruise.client.music;

import com.garrezo.inocruise.music.InstrumentItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * Per-style arm poses for playing an instrument, with a light sway on the playing arm over time.
 */
public final class InstrumentPoses {
    /**
     * Values are radians added to the arm rotations. The sway is t[4]·sin(time·t[5]). Example for
     * the violin: ±0.3 rad, one cycle every 2π/0.45 ≈ 14 ticks.
     */
    public static final Map<InstrumentItem.Style, float[]> TUNING = new EnumMap<>(Map.of(
        // {playing arm xRot, playing arm yRot, holding arm xRot, holding arm yRot, sway amount, sway speed}
        InstrumentItem.Style.FLUTE, new float[]{-1.75F, -0.35F, -1.7F, 0.45F, 0.05F, 0.3F},
        InstrumentItem.Style.VIOLIN, new float[]{-1.3F, -0.7F, -1.4F, 0.15F, 0.3F, 0.45F},
        InstrumentItem.Style.GUITAR, new float[]{-0.6F, -0.6F, -1.2F, 0.25F, 0.18F, 0.9F},
        InstrumentItem.Style.PIANO, new float[]{-0.95F, -0.25F, -0.95F, 0.25F, 0.12F, 0.8F}));

    /**
     * This stays empty until init() runs, and of() returns null before that.
     */
    private static final Map<InstrumentItem.Style, HumanoidModel.ArmPose> POSES = new EnumMap<>(InstrumentItem.Style.class);

    private InstrumentPoses() {}

    /** Creates the arm pose for every style. */
    public static void init() {
        // init must run before any of() call. Each pose is registered under "INOCRUISE_" plus the
        // style name, and the true flag marks it two-handed.
        for (var style : InstrumentItem.Style.values()) {
            POSES.put(style, HumanoidModel.ArmPose.create("INOCRUISE_" + style.name(), true,
                (model, entity, arm) -> pose(style, model, entity, arm)));
        }
    }

    public static HumanoidModel.ArmPose of(InstrumentItem.Style style) {
        return POSES.get(style);
    }

    private static void pose(InstrumentItem.Style style, HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
        float[] t = TUNING.get(style);
        boolean right = arm == HumanoidArm.RIGHT;
        ModelPart play = right ? model.f_102811_ : model.f_102812_;  // the melody hand
        ModelPart hold = right ? model.f_102812_ : model.f_102811_;
        float side = right ? 1.0F : -1.0F;
        // Tick count plus the client's fractional offset. For the guitar (speed 0.9) one sway
        // cycle lasts about 7 ticks.
        float time = entity.f_19797_ + Minecraft.m_91087_().m_91296_();
        float sway = Mth.m_14031_(time * t[5]) * t[4];
        switch (style) {
            case FLUTE -> {
                // Both flute arms follow the head's rotations, so the flute tracks where the head
                // looks.
                play.f_104203_ = model.f_102808_.f_104203_ + t[0] + sway;
                play.f_104204_ = model.f_102808_.f_104204_ + t[1] * side;
                hold.f_104203_ = model.f_102808_.f_104203_ + t[2] + sway;
                hold.f_104204_ = model.f_102808_.f_104204_ + t[3] * side;
            }
            case VIOLIN -> {
                play.f_104203_ = t[0];             // the bowing arm is absolute, not relative to the head
                play.f_104204_ = (t[1] + sway) * side;
                hold.f_104203_ = t[2];             // fingerboard hand
                hold.f_104204_ = t[3] * side;
            }
            case GUITAR -> {
                play.f_104203_ = t[0] + sway;      // strumming hand
                play.f_104204_ = t[1] * side;
                hold.f_104203_ = t[2];             // the fretting hand reaches up the neck
                hold.f_104204_ = t[3] * side;
            }
            case PIANO -> {
                play.f_104203_ = t[0] + sway;      // keys reached forward
                play.f_104204_ = t[1] * side;
                // The holding arm sways opposite to the playing arm, so the hands alternate on the
                // keys.
                hold.f_104203_ = t[2] - sway;
                hold.f_104204_ = t[3] * side;
            }
        }
        play.f_104205_ = 0.0F;  // no roll on either arm
        hold.f_104205_ = 0.0F;
    }
}
