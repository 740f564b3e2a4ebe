package com.garrezo.inocruise.client.music;

import com.garrezo.inocruise.music.Instrument;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.ScoreItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Client extensions for the score: while it is being played on an instrument, the holder takes the
 * instrument's arm pose and the first-person hand is moved into place with a slight sway.
 * The piano gets no first-person transform.
 */
public class ScoreClientExtensions implements IClientItemExtensions {
    /**
     * Angles are in degrees and the bob amount is a translation. There is no PIANO entry, because
     * applyForgeHandTransform returns before the lookup for the piano.
     */
    public static final Map<InstrumentItem.Style, float[]> TUNING = new EnumMap<>(Map.of(
        // {x, y, z, xRot°, yRot°, zRot°, bob amount}
        InstrumentItem.Style.FLUTE, new float[]{0.0F, -0.1F, -0.55F, 0.0F, 0.0F, -8.0F, 0.02F},
        InstrumentItem.Style.VIOLIN, new float[]{-0.25F, -0.24F, -0.6F, 100.0F, 30.0F, 180.0F, 0.02F},
        InstrumentItem.Style.GUITAR, new float[]{0.35F, -0.38F, -0.8F, 10.0F, 20.0F, 50.0F, 0.03F}));

    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        Instrument instrument = playing(entity, hand, stack);
        // Null leaves the arm pose to the default handling.
        return instrument == null ? null : InstrumentPoses.of(instrument.style());
    }

    @Override
    public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
                                           ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
        Instrument instrument = playing(player, player.m_7655_(), stack);
        if (instrument == null || instrument.style() == InstrumentItem.Style.PIANO) {
            // False keeps the default first-person transform.
            return false;
        }
        var style = instrument.style();
        float[] t = TUNING.get(style);
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        float time = player.f_19797_ + partialTick;
        // The bob is t[6]·sin(time·0.35). Example for the guitar: ±0.03 in y, one cycle every
        // 2π/0.35 ≈ 18 ticks.
        pose.m_252880_(t[0] * side, t[1] + Mth.m_14031_(time * 0.35F) * t[6], t[2]);
        pose.m_252781_(Axis.f_252436_.m_252977_(t[4] * side)); // mirrored for the left hand
        pose.m_252781_(Axis.f_252529_.m_252977_(t[3]));
        // gentle roll sway while playing
        pose.m_252781_(Axis.f_252403_.m_252977_(t[5] * side + Mth.m_14031_(time * 0.2F) * 2.0F));
        return true;
    }

    private static Instrument playing(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        // A null entity, an entity not using an item, or use of the other hand all mean no
        // instrument.
        if (entity == null || !entity.m_6117_() || entity.m_7655_() != hand) {
            return null;
        }
        return ScoreItem.playingOn(stack);
    }
}
