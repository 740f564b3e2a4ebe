/*
 * Runs one client-side falling-star effect at a time, held in static state. fall records the
 * horizontal direction and distance to a target and the world time at which it began. After the
 * sky is rendered, theStreakIsDrawn builds a tapering quad strip with additive blending. The strip
 * follows a path on a fixed dome, from high and off to one side down to just above the horizon in
 * the target's direction. theImpactIsHeard plays two sounds once the flight has lasted FLIGHT
 * ticks, and it clears the state when the world or player is gone or the fade has ended. A new
 * call to fall replaces any streak in progress.
 */
package com.garrezo.inocruise.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A falling star drawn arcing down the sky toward a point, with the impact heard once it lands. */

@Mod.EventBusSubscriber(modid = "inocruise", value = Dist.CLIENT)
public final class StarStreak {
    /** Ticks from the start of the fall to the impact. */
    public static final int FLIGHT = 50;

    /** How much of the path is tail, in the same units as the path itself. */
    private static final float TAIL = 0.42F;

    /** Ticks over which the streak fades out after the impact. */
    private static final int FADING = 12;

    /** Radius of the sky dome the path is drawn on. */
    private static final float DOME = 100.0F;
    /**
     * The number of quads the tail is cut into, and the tail's half-width at the head end before
     * theStreakIsDrawn adds 0.04.
     */
    private static final int PIECES = 16;
    private static final float HEAD = 1.5F;

    /** Path angles: how far round from the heading it starts, and the heights it starts and ends at. */
    private static final double FROM_ASIDE = Math.toRadians(52.0);
    /**
     * The path drops from 58 degrees up to 2 degrees, just above the horizon.
     */
    private static final double FROM_HIGH = Math.toRadians(58.0);
    private static final double TO_LOW = Math.toRadians(2.0);

    /**
     * began holds the world time of the last fall and is -1 when no streak runs; struck makes sure
     * the impact sounds play only once.
     */
    private static long began = -1L;
    private static double heading;
    private static double distance;
    private static boolean struck;

    private StarStreak() {
    }

    /** Starts a fall toward the given position. */
    public static void fall(double x, double z) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a player or world nothing is recorded, and any earlier streak carries on.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }

        double dx = x - minecraft.f_91074_.m_20185_();
        double dz = z - minecraft.f_91074_.m_20189_();
        // atan2(dz, dx) matches at, which puts the angle's cosine on x and its sine on z. A target
        // exactly at the player gives a heading of 0.
        StarStreak.heading = Math.atan2(dz, dx);
        StarStreak.distance = Math.sqrt(dx * dx + dz * dz);

        StarStreak.began = minecraft.f_91073_.m_46467_();
        // Resetting struck together with began lets a new fall replace a streak that is still
        // flying or fading.
        StarStreak.struck = false;
    }

    /** How far through the flight we are, 1 at the impact. -1 is no streak. */
    public static float progress(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (StarStreak.began < 0L || minecraft.f_91073_ == null) {
            return -1.0F;
        }

        // The result is not capped at 1. At 25 ticks in with partialTick 0 it gives 0.5, and at 56
        // ticks in it gives 1.12, which the fade uses.
        return (minecraft.f_91073_.m_46467_() - StarStreak.began + partialTick) / FLIGHT;
    }

    public static double heading() {
        return StarStreak.heading;
    }

    private static Vector3f at(float along) {
        // Values outside 0 to 1 are clamped, so tail points behind the start all land on the start
        // point.
        double t = Math.max(0.0F, Math.min(1.0F, along));
        // At t = 0 the point is 52 degrees round from the heading and 58 degrees up. At t = 1 it
        // lies straight along the heading, 2 degrees up. Both angles change linearly with t.
        double round = StarStreak.heading + FROM_ASIDE * (1.0 - t);
        double high = FROM_HIGH + (TO_LOW - FROM_HIGH) * t;

        // Turns the two angles into a point at distance DOME from the origin of the pose matrix.
        return new Vector3f(
                (float) (Math.cos(high) * Math.cos(round)) * DOME,
                (float) Math.sin(high) * DOME,
                (float) (Math.cos(high) * Math.sin(round)) * DOME);
    }

    @SubscribeEvent
    public static void theImpactIsHeard(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only the END phase is handled, so this check runs once per tick.
        if (event.phase != TickEvent.Phase.END || StarStreak.began < 0L) {
            return;
        }

        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            StarStreak.began = -1L;
            return;
        }

        long age = minecraft.f_91073_.m_46467_() - StarStreak.began;
        // A negative age means the world time went back below began. Past FLIGHT + FADING, which
        // is 62 ticks, the fade is over. In either case the streak ends.
        if (age < 0L || age > FLIGHT + FADING) {
            StarStreak.began = -1L;
            return;
        }

        // Before 50 ticks nothing plays; from then on struck blocks any repeat.
        if (age < FLIGHT || StarStreak.struck) {
            return;
        }

        StarStreak.struck = true;

        // Both sounds come from the direction of the fall, quieter the further away it landed.
        float loud = (float) Math.max(0.5, 2.2 - StarStreak.distance / 320.0);
        // The sounds are placed 12 blocks from the player along the heading, at the player's
        // height, whatever the real distance.
        double x = minecraft.f_91074_.m_20185_() + Math.cos(StarStreak.heading) * 12.0;
        double z = minecraft.f_91074_.m_20189_() + Math.sin(StarStreak.heading) * 12.0;

        minecraft.f_91073_.m_7785_(x, minecraft.f_91074_.m_20186_(), z, SoundEvents.f_11913_,
                SoundSource.AMBIENT, loud, 0.55F, false);
        minecraft.f_91073_.m_7785_(x, minecraft.f_91074_.m_20186_(), z, SoundEvents.f_12090_,
                SoundSource.AMBIENT, loud * 0.7F, 0.5F, false);
    }

    @SubscribeEvent
    public static void theStreakIsDrawn(RenderLevelStageEvent event) {
        // The streak is drawn only at the AFTER_SKY stage and only while one is set.
        if (StarStreak.began < 0L || event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }

        float along = StarStreak.progress(event.getPartialTick());
        // 1.24 is (FLIGHT + FADING) / FLIGHT, the end of the fade in progress units.
        if (along < 0.0F || along > 1.24F) {
            return;
        }

        // Fades out over the FADING ticks after the impact instead of vanishing at once.
        float fade = along <= 1.0F ? 1.0F : Math.max(0.0F, 1.0F - (along - 1.0F) * FLIGHT / (float) FADING);

        // The head stops at the end of the path while the streak fades. At along 1.12 the fade is
        // 1 - 0.12 * 50 / 12 = 0.5, and the head stays at 1.
        float head = Math.min(1.0F, along);
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE adds the colour onto what is already drawn. depthMask(false) stops
        // the streak writing depth, and disableCull lets both faces show. All of these are undone
        // after the upload.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        Vector3f side = new Vector3f();
        Vector3f run = new Vector3f();

        // Piece 0 starts at the head and the last piece ends TAIL behind it. Early in the flight
        // the tail points clamp to the start, and the resulting zero-length pieces are skipped by
        // the check below.
        for (int piece = 0; piece < PIECES; piece++) {
            float nearer = piece / (float) PIECES;
            float further = (piece + 1) / (float) PIECES;

            Vector3f a = at(head - TAIL * nearer);
            Vector3f b = at(head - TAIL * further);

            b.sub(a, run);
            if (run.lengthSquared() < 1.0E-6F) {
                continue;
            }

            // The side vector is perpendicular both to the point's direction from the origin and
            // to the run, so each quad spreads across the path as seen from the centre.
            a.cross(run, side).normalize();

            // The half-width is 1.5 + 0.04 = 1.54 at the head end and narrows to 0.04 at the tail
            // tip.
            float wide = HEAD * (1.0F - nearer) + 0.04F;
            float narrow = HEAD * (1.0F - further) + 0.04F;

            int[] hot = colour(nearer);
            int[] cool = colour(further);
            // Alpha falls away from the head, from 255 at the head to 255 * 0.15, about 38, at the
            // tail tip; both are scaled by fade.
            int bright = (int) (255.0F * fade * (1.0F - nearer * 0.85F));
            int dim = (int) (255.0F * fade * (1.0F - further * 0.85F));

            // The corners go out on one side at a, back across on the other side at a, then on to
            // b, so the four form an unbroken quad.
            buffer.m_252986_(matrix, a.x + side.x * wide, a.y + side.y * wide, a.z + side.z * wide)
                    .m_6122_(hot[0], hot[1], hot[2], bright).m_5752_();
            buffer.m_252986_(matrix, a.x - side.x * wide, a.y - side.y * wide, a.z - side.z * wide)
                    .m_6122_(hot[0], hot[1], hot[2], bright).m_5752_();
            buffer.m_252986_(matrix, b.x - side.x * narrow, b.y - side.y * narrow, b.z - side.z * narrow)
                    .m_6122_(cool[0], cool[1], cool[2], dim).m_5752_();
            buffer.m_252986_(matrix, b.x + side.x * narrow, b.y + side.y * narrow, b.z + side.z * narrow)
                    .m_6122_(cool[0], cool[1], cool[2], dim).m_5752_();
        }

        // The glowing head of the star, drawn as a diamond across its direction of travel.
        Vector3f star = at(head);
        // A point just behind the head gives the direction of travel. At along 0 both points clamp
        // to the same place, and the diamond is skipped.
        Vector3f back = at(head - 0.02F);
        star.sub(back, run);
        if (run.lengthSquared() > 1.0E-6F) {
            run.normalize();
            star.cross(run, side).normalize();

            float glow = 3.3000002F;
            // At full fade the diamond's alpha is 150, lower than the tail's 255 at the head.
            int light = (int) (150.0F * fade);

            buffer.m_252986_(matrix, star.x + side.x * glow, star.y + side.y * glow, star.z + side.z * glow)
                    .m_6122_(255, 246, 214, light).m_5752_();
            buffer.m_252986_(matrix, star.x + run.x * glow, star.y + run.y * glow, star.z + run.z * glow)
                    .m_6122_(255, 246, 214, light).m_5752_();
            buffer.m_252986_(matrix, star.x - side.x * glow, star.y - side.y * glow, star.z - side.z * glow)
                    .m_6122_(255, 246, 214, light).m_5752_();
            buffer.m_252986_(matrix, star.x - run.x * glow, star.y - run.y * glow, star.z - run.z * glow)
                    .m_6122_(255, 246, 214, light).m_5752_();
        }

        // All tail quads and the diamond go out in a single upload before the render state is
        // restored.
        BufferUploader.m_231202_(buffer.m_231175_());

        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Gives the colour along the tail. It goes from (255, 252, 232) at the head to (255, 220, 120)
     * at one quarter, then to (255, 100, 30) at the tip, with each stretch linear.
     */
    private static int[] colour(float down) {
        if (down < 0.25F) {
            float t = down / 0.25F;

            return new int[]{255, (int) (252.0F - 32.0F * t), (int) (232.0F - 112.0F * t)};
        }

        float t = (down - 0.25F) / 0.75F;
        return new int[]{255, (int) (220.0F - 120.0F * t), (int) (120.0F - 90.0F * t)};
    }
}
