package com.garrezo.inocruise.client.music;

import com.garrezo.inocruise.music.Instrument;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.ScoreItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the instrument a player is playing from a score: the flute at the head, the others on the
 * body, plus the bow on an arm for the violin. The piano is not drawn. See
 * {@link PerformerInstrumentLayer} for the variant used on mobs.
 */
public class InstrumentLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Angles are in degrees and place() reads the indices in this order. There is no PIANO entry,
     * because render returns before the lookup for the piano.
     */
    public static final Map<InstrumentItem.Style, float[]> TUNING = new EnumMap<>(Map.of(
        // {x, y, z, xRot°, yRot°, zRot°, scale}
        InstrumentItem.Style.FLUTE, new float[]{-0.12F, -0.12F, -0.32F, 0.0F, 0.0F, 0.0F, 0.6F},
        InstrumentItem.Style.VIOLIN, new float[]{0.12F, -0.06F, -0.37F, 90.0F, 30.0F, 180.0F, 0.8F},
        InstrumentItem.Style.GUITAR, new float[]{0.02F, 0.45F, -0.25F, 0.0F, 0.0F, 60.0F, 0.65F}));

    /** Placement of the violin bow, drawn on an arm. */
    public static final float[] BOW = {0.35F, 0.62F, -0.05F, 0.0F, 0.0F, 90.0F, 0.75F};
    public static final ResourceLocation BOW_MODEL = new ResourceLocation("inocruise", "item/violin_bow");

    public InstrumentLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // only while playing a score
        if (!player.m_6117_() || !(player.m_21211_().m_41720_() instanceof ScoreItem)) {
            return;
        }
        // playingOn may yield null, for example when the score has no instrument; nothing is drawn
        // then.
        Instrument instrument = ScoreItem.playingOn(player.m_21211_());
        if (instrument == null || instrument.style() == InstrumentItem.Style.PIANO) {
            return; // the piano is not drawn
        }
        var style = instrument.style();
        // Every style that gets past the piano check needs an entry here, or place() fails on a
        // null array.
        float[] t = TUNING.get(style);
        // true when the score is held in the left arm
        boolean left = (player.m_7655_() == InteractionHand.MAIN_HAND)
            == (player.m_5737_() == HumanoidArm.LEFT);
        // The score is on the left when the main hand is used with a left main arm, or the off
        // hand with a right main arm.
        float side = left ? -1.0F : 1.0F; // mirrors the placement for the left arm

        ItemStack stack = new ItemStack((Item) instrument);
        // This push is paired with the pop below, so the bow block starts again from the
        // unmodified pose stack.
        pose.m_85836_();
        // the flute sits at the head, the others on the body
        if (style == InstrumentItem.Style.FLUTE) {
            m_117386_().f_102808_.m_104299_(pose);
        } else {
            m_117386_().f_102810_.m_104299_(pose);
        }
        place(pose, t, side);
        Minecraft.m_91087_().m_91291_().m_269491_(player, stack, ItemDisplayContext.NONE,
            left, pose, buffers, player.m_9236_(), light, OverlayTexture.f_118083_, player.m_19879_());
        pose.m_85849_();

        if (style == InstrumentItem.Style.VIOLIN) {
            pose.m_85836_();
            // The arm is chosen with the same left flag used for mirroring, so the bow flips sides
            // together with the violin.
            ModelPart hand = left ? m_117386_().f_102812_ : m_117386_().f_102811_;
            hand.m_104299_(pose);
            place(pose, BOW, side);
            Minecraft.m_91087_().m_91291_().m_115143_(stack, ItemDisplayContext.NONE,
                left, pose, buffers, light, OverlayTexture.f_118083_,
                Minecraft.m_91087_().m_91304_().getModel(BOW_MODEL));
            pose.m_85849_();
        }
    }

    /**
     * Only the x offset, the y rotation and the z rotation are mirrored; the x rotation is kept as
     * is. Rotations do not commute, so the order here (fixed 180° turn, then y, then x, then z)
     * shapes the result. Scaling comes last so it does not shrink the offset.
     */
    private static void place(PoseStack pose, float[] t, float side) {
        pose.m_252880_(t[0] * side, t[1], t[2]);
        // turn the item over to match the model part's orientation
        pose.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        // y and z rotations are mirrored for the left arm
        pose.m_252781_(Axis.f_252436_.m_252977_(t[4] * side));
        pose.m_252781_(Axis.f_252529_.m_252977_(t[3]));
        pose.m_252781_(Axis.f_252403_.m_252977_(t[5] * side));
        pose.m_85841_(t[6], t[6], t[6]);
    }
}
