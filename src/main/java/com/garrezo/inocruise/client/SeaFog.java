package com.garrezo.inocruise.client;

import com.garrezo.inocruise.fog.FlorianFog;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The sea fog on the client: a strength set through {@link #tell}, eased from tick to tick, and laid
 * over the view as a nearer fog, a grey fog colour and a veil drawn over the sky.
 */
@Mod.EventBusSubscriber(modid = "inocruise", value = Dist.CLIENT)
public final class SeaFog {

    /** Forgotten if it is not told again — sixty ticks, three seconds. */
    private static final int FORGOTTEN_AFTER = 60;
    /** The share of the gap to the told strength the fog closes each tick. */
    private static final float EASE = 0.06f;

    /** Where the fog begins, as a share of its far distance, at full thickness. */
    private static final float BEGINS = 0.1f;

    /** The strength at which the veil hides the sky entirely. */
    private static final float SKY_GONE = 0.4f;

    /** Half the side of the cube drawn around the camera over the sky. */
    private static final float VEIL = 48f;

    /** The colour of the fog — a grey sea air. */
    private static final float RED = 0.27f;
    private static final float GREEN = 0.31f;
    private static final float BLUE = 0.36f;

    /** The strength last told, until it is forgotten. */
    private static float told;
    /**
     * Ticks since the last tell. Past FORGOTTEN_AFTER the told strength drops to nothing.
     */
    private static int sinceTold;

    /** The strength shown, easing toward what was told. */
    private static float shown;
    /** The strength shown last tick, so a frame may ease between ticks. */
    private static float before;

    /** The fog colour last computed, which the sky veil is drawn in. */
    private static float red = RED;
    private static float green = GREEN;
    private static float blue = BLUE;

    private SeaFog() {}

    /** Sets how thick the fog is to be; it is forgotten unless told again. */
    public static void tell(float strength) {
        told = Mth.m_14036_(strength, 0f, 1f);
        sinceTold = 0;
    }

    /** The fog's strength at {@code partialTick}. */
    public static float shown(float partialTick) {
        // Eases from last tick's strength to this tick's; a partialTick of 0 gives the one before.
        return Mth.m_14179_(partialTick, before, shown);
    }

    /**
     * Eases the shown strength toward the told one once a tick. Without a level it is all reset, and
     * while the game is paused it stands still.
     */
    @SubscribeEvent
    @SuppressWarnings("null")
    public static void onSeaFogTick(TickEvent.ClientTickEvent event) {
        // Once a tick, at its end.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        if (minecraft.f_91073_ == null) {
            // Leaving a world clears everything, so the next one starts without fog.
            before = shown = told = 0f;
            return;
        }

        if (minecraft.m_91104_()) {
            return;
        }

        // A strength that has not been told for a while is forgotten.
        if (++sinceTold > FORGOTTEN_AFTER) {
            // Reached on the 61st tick without a tell. The fog then eases away rather than
            // vanishing at once.
            told = 0f;
        }

        // Must be taken first, or the frames between ticks would ease from the new value.
        before = shown;
        // Closes 6% of the gap each tick. From 0 toward 1 it shows 0.06, then 0.1164.
        shown += (told - shown) * EASE;

        // Easing alone never quite arrives. Within 0.002 it snaps, so a forgotten fog reaches
        // exactly 0 and the handlers stop acting.
        if (Math.abs(told - shown) < 0.002f) {
            shown = told;
        }
    }

    /**
     * Pulls the fog in over open air as it thickens, leaving fog under water, lava or snow as it is.
     */
    @SubscribeEvent
    @SuppressWarnings("null")
    public static void onSeaFogDistance(ViewportEvent.RenderFog event) {
        float thick = shown((float) event.getPartialTick());

        if (thick <= 0f || event.getType() != FogType.NONE) {
            return;
        }

        float clear = event.getFarPlaneDistance();
        float far = FlorianFog.sight(clear, thick);

        // A fog that would come no nearer than the game's own is left alone.
        if (far >= clear) {
            return;
        }

        // The fog begins nearer as it thickens; the sky's fog starts at once.
        float begins = clear <= 0f ? 0f : Mth.m_14036_(event.getNearPlaneDistance() / clear, 0f, 1f);

        // The near edge moves from the game's own share of the far distance toward 0.1 of it as
        // the fog thickens. At half strength with a share of 0.8 it begins at 0.45 of far.
        event.setNearPlaneDistance(event.getMode() == FogRenderer.FogMode.FOG_SKY ? 0f
                : far * Mth.m_14179_(thick, begins, BEGINS));
        event.setFarPlaneDistance(far);

        // A thick fog is round around the camera.
        if (thick > 0.5f) {
            event.setFogShape(FogShape.SPHERE);
        }

        // Cancelling is what makes the changed distances take effect.
        event.setCanceled(true);
    }

    /**
     * Blends the fog colour toward the sea fog's grey by how thick the fog is.
     */
    @SubscribeEvent
    @SuppressWarnings("null")
    public static void onSeaFogColour(ViewportEvent.ComputeFogColor event) {
        float thick = shown((float) event.getPartialTick());

        if (thick <= 0f || event.getCamera().m_167685_() != FogType.NONE) {
            return;
        }

        // Kept in the fields as well, for the sky veil drawn later in the frame.
        red = Mth.m_14179_(thick, event.getRed(), RED);
        green = Mth.m_14179_(thick, event.getGreen(), GREEN);
        blue = Mth.m_14179_(thick, event.getBlue(), BLUE);

        event.setRed(red);
        event.setGreen(green);
        event.setBlue(blue);
    }

    /** How much of the sky the veil hides at {@code partialTick}, from none to all. */
    public static float veil(float partialTick) {
        // Full at 0.4; at a strength of 0.2 the veil hides half the sky.
        return Math.min(1.0F, shown(partialTick) / SKY_GONE);
    }

    /**
     * Draws a translucent cube in the fog's colour around the camera after the sky, so the sky fades
     * out as the fog thickens.
     */
    @SubscribeEvent
    @SuppressWarnings("null")
    public static void onSeaFogSky(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }

        float hidden = veil(event.getPartialTick());

        if (hidden <= 0f || event.getCamera().m_167685_() != FogType.NONE) {
            return;
        }

        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

        // Blended so that the sky shows through by the veil's alpha. No depth is written, so
        // nothing drawn later is hidden behind the cube.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        // Each face is seen from inside.
        RenderSystem.disableCull();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();

        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        float v = VEIL;

        float[][][] faces = {
                {{-v, -v, -v}, {v, -v, -v}, {v, v, -v}, {-v, v, -v}},
                {{-v, -v, v}, {v, -v, v}, {v, v, v}, {-v, v, v}},
                {{-v, -v, -v}, {-v, -v, v}, {-v, v, v}, {-v, v, -v}},
                {{v, -v, -v}, {v, -v, v}, {v, v, v}, {v, v, -v}},
                {{-v, -v, -v}, {v, -v, -v}, {v, -v, v}, {-v, -v, v}},
                {{-v, v, -v}, {v, v, -v}, {v, v, v}, {-v, v, v}}
        };

        for (float[][] face : faces) {
            for (float[] corner : face) {
                // The alpha on every corner is the share of sky hidden.
                buffer.m_252986_(matrix, corner[0], corner[1], corner[2]).m_85950_(red, green, blue, hidden).m_5752_();
            }
        }

        BufferUploader.m_231202_(buffer.m_231175_());

        // Puts back the state the rest of the frame is drawn with.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }
}
