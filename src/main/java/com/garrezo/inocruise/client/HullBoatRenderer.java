/*
 * Draws custom-hulled boats with a texture chosen by hull and pattern, a model chosen by whether
 * the pattern has slots, and, unless wrecked, a hand-built mast and sail. The constructor fills
 * two lookup tables once, and getModelWithLocation reads them each frame. The render method calls
 * getModelWithLocation only after the pose is set up, so the hull, water mask and sail all share
 * one transform. Boats that are not HullBoatEntity instances fall through to the vanilla path in
 * both methods. The mast and sail are emitted through quad and vertex, which append four vertices
 * per face.
 */
package com.garrezo.inocruise.client;

import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.HullModule;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.datafixers.util.Pair;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.ChestBoatModel;
import net.minecraft.client.model.ListModel;
import net.minecraft.client.model.WaterPatchModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;

import org.joml.Quaternionf;

/**
 * Paints the boat texture matching the hull and shape, and raises a mast with the sail it carries.
 */
public class HullBoatRenderer extends BoatRenderer {

    /** How far a wrecked boat tips over, in degrees. */
    private static final float LIST = 24f;

    // Mast and sail, in the boat's model space where -y is up.
    /** The mast's lower end. */
    private static final float MAST_FOOT = 0.1f;
    /** The mast's top. */
    private static final float MAST_HEAD = -2.05f;
    /** Half the mast's thickness. */
    private static final float MAST_HALF = 0.05f;

    /** The sail's upper and lower edges. */
    private static final float SAIL_TOP = -1.9f;
    private static final float SAIL_FOOT = -0.55f;
    /** Half the sail's width. */
    private static final float SAIL_HALF_SPAN = 0.72f;

    /**
     * Sail texture for each sail module. A module missing from this table gets no mast or sail,
     * since the render step checks containsKey first.
     */
    private static final Map<HullModule, ResourceLocation> SAILS = new EnumMap<>(Map.of(
        HullModule.SAIL, new ResourceLocation("inocruise", "textures/entity/boat/sail_plain.png"),
        HullModule.FINE_SAIL, new ResourceLocation("inocruise", "textures/entity/boat/sail_fine.png"),
        HullModule.MASTER_SAIL, new ResourceLocation("inocruise", "textures/entity/boat/sail_master.png")));

    /**
     * One entry per pattern, but only two model instances exist: patterns with slots share the
     * chest model and the rest share the plain one. setupAnim is therefore called right before
     * each draw.
     */
    private final Map<HullBoatEntity.Pattern, ListModel<Boat>> models = new EnumMap<>(HullBoatEntity.Pattern.class);
    /**
     * Hull, then pattern, to texture path, built as textures/entity/boat/<hull id>_<pattern
     * id>.png. For example, hull id a and pattern id b give a_b.png.
     */
    private final Map<HullBoatEntity.Hull, Map<HullBoatEntity.Pattern, ResourceLocation>> sheets = new EnumMap<>(HullBoatEntity.Hull.class);

    public HullBoatRenderer(EntityRendererProvider.Context context) {
        super(context, false);
        // Both models are baked from the oak layers. The texture from sheets, not the layer,
        // decides how a boat looks.
        BoatModel plain = new BoatModel(context.m_174023_(ModelLayers.m_171289_(Boat.Type.OAK)));
        ChestBoatModel chest = new ChestBoatModel(context.m_174023_(ModelLayers.m_233550_(Boat.Type.OAK)));

        for (HullBoatEntity.Pattern pattern : HullBoatEntity.Pattern.values()) {
            this.models.put(pattern, pattern.slots() > 0 ? chest : plain);
            for (HullBoatEntity.Hull hull : HullBoatEntity.Hull.values()) {
                // computeIfAbsent creates the inner map on the first pattern and reuses it for the
                // rest, so each hull ends with one path per pattern.
                this.sheets.computeIfAbsent(hull, h -> new EnumMap<>(HullBoatEntity.Pattern.class))
                    .put(pattern, new ResourceLocation("inocruise",
                        "textures/entity/boat/" + hull.id() + "_" + pattern.id() + ".png"));
            }
        }
    }

    @Override
    public Pair<ResourceLocation, ListModel<Boat>> getModelWithLocation(Boat boat) {
        if (boat instanceof HullBoatEntity hulled) {
            // Both maps are filled for every enum constant in the constructor, so any non-null
            // hull and pattern pair resolves to a texture and a model.
            return Pair.of(this.sheets.get(hulled.getHull()).get(hulled.getPattern()), this.models.get(hulled.getPattern()));
        }
        return super.getModelWithLocation(boat);
    }

    @Override
    public void m_7392_(Boat boat, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        // The early return comes before the pose push, so the pop at the end stays paired with it.
        if (!(boat instanceof HullBoatEntity hulled)) {
            super.m_7392_(boat, yaw, partial, pose, buffer, light);
            return;
        }
        pose.m_85836_();
        // Lifts the model 0.375 blocks, then turns it by 180 minus yaw about the vertical axis.
        pose.m_252880_(0f, 0.375f, 0f);
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        float hurt = boat.m_38385_() - partial;
        // Damage is clamped at zero, and the tilt only runs while hurt is positive. For example,
        // hurt 5, damage 20 and direction 1 give sin(5) × 5 × 20 / 10 ≈ -9.6 degrees.
        float damage = Math.max(0f, boat.m_38384_() - partial);
        if (hurt > 0f) {
            // Rocks the hull while it is hurt.
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(hurt) * hurt * damage / 10f * boat.m_38386_()));
        }
        float bubble = boat.m_38352_(partial);
        if (!Mth.m_14033_(bubble, 0f)) {
            // The bubble angle is in degrees; 0.017453292 is pi/180, which turns it into radians
            // for setAngleAxis about the x+z diagonal.
            pose.m_252781_(new Quaternionf().setAngleAxis(bubble * 0.017453292f, 1f, 0f, 1f));
        }
        Pair<ResourceLocation, ListModel<Boat>> pair = this.getModelWithLocation(boat);
        // Flips x and y, so the model and the sail constants work in a space where -y is up.
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_252781_(Axis.f_252436_.m_252977_(90f));
        // Applied after the flip and the turn, so it stretches the model's own axes. The sail,
        // drawn later in this same pose, stretches with it.
        pose.m_85841_(hulled.getPattern().lengthScale(), 1f, hulled.getPattern().widthScale());
        // A wrecked vessel lies tipped over.
        if (hulled.isWrecked()) {
            // Rolls the model LIST degrees about z. The water patch is drawn in this rolled pose
            // too.
            pose.m_252781_(Axis.f_252403_.m_252977_(LIST));
        }
        ListModel<Boat> model = pair.getSecond();
        // Poses the shared model for this boat and frame before it is drawn.
        model.m_6973_(boat, partial, 0f, -0.1f, 0f, 0f);
        VertexConsumer hull = buffer.m_6299_(model.m_103119_(pair.getFirst()));
        model.m_7695_(pose, hull, light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        // Above water, a model that provides a water patch has it drawn with the water mask render
        // type, so the water surface is hidden inside the hull.
        if (!boat.m_5842_() && model instanceof WaterPatchModel patch) {
            patch.m_102282_().m_104301_(pose, buffer.m_6299_(RenderType.m_110478_()), light, OverlayTexture.f_118083_);
        }
        // Wrecks carry no sail.
        HullModule sail = hulled.isWrecked() ? null : HullModule.sailIn(hulled.getModules());
        // sailIn may give null when no sail is fitted. Both that case and a module without a
        // texture skip the mast and sail.
        if (sail != null && SAILS.containsKey(sail)) {
            renderSail(pose, buffer.m_6299_(RenderType.m_110458_(SAILS.get(sail))), light);
        }
        // Pops the pose pushed at the start, undoing every transform above.
        pose.m_85849_();
    }

    /**
     * Draws a mast and the sail beside it. Drawn in the boat's own space, so the model's hull scaling
     * stretches it along with the rest of her.
     */
    private static void renderSail(PoseStack pose, VertexConsumer sail, int light) {
        // Every face uses the current pose's matrices, so the mast follows the hull's lift, turn,
        // flip and scale.
        PoseStack.Pose last = pose.m_85850_();
        float m = MAST_HALF;
        // A u of 0.125 splits the sail texture: the left eighth wraps the mast, and 0.125 to 1
        // covers the sail.
        float u = 0.125f;
        // The four sides of the mast, on the texture's left strip.
        quad(last, sail, light, -m, MAST_HEAD, -m, -m, MAST_FOOT, -m, m, MAST_FOOT, -m, m, MAST_HEAD, -m, 0f, u, 0f, 0f, -1f);
        quad(last, sail, light, m, MAST_HEAD, m, m, MAST_FOOT, m, -m, MAST_FOOT, m, -m, MAST_HEAD, m, 0f, u, 0f, 0f, 1f);
        quad(last, sail, light, -m, MAST_HEAD, m, -m, MAST_FOOT, m, -m, MAST_FOOT, -m, -m, MAST_HEAD, -m, 0f, u, -1f, 0f, 0f);
        quad(last, sail, light, m, MAST_HEAD, -m, m, MAST_FOOT, -m, m, MAST_FOOT, m, m, MAST_HEAD, m, 0f, u, 1f, 0f, 0f);
        // The sail, set a little off the mast's side to stay clear of z-fighting.
        float b = m + 0.01f;
        float s = SAIL_HALF_SPAN;
        // The sail faces +x at x = 0.06, just outside the mast face at 0.05. It spans z from -0.72
        // to 0.72 (1.44 wide) and y from -1.9 to -0.55.
        quad(last, sail, light, b, SAIL_TOP, -s, b, SAIL_FOOT, -s, b, SAIL_FOOT, s, b, SAIL_TOP, s, u, 1f, 1f, 0f, 0f);
    }

    /**
     * Emits one quad. Corners 0 and 3 take v 0 and corners 1 and 2 take v 1, with u0 on the first
     * two corners and u1 on the last two, so passing the head height as y0 and y3 puts the
     * texture's top at the head.
     */
    private static void quad(PoseStack.Pose last, VertexConsumer out, int light, float x0, float y0, float z0,
                             float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
                             float u0, float u1, float nx, float ny, float nz) {
        vertex(last, out, light, x0, y0, z0, u0, 0f, nx, ny, nz);
        vertex(last, out, light, x1, y1, z1, u0, 1f, nx, ny, nz);
        vertex(last, out, light, x2, y2, z2, u1, 1f, nx, ny, nz);
        vertex(last, out, light, x3, y3, z3, u1, 0f, nx, ny, nz);
    }

    private static void vertex(PoseStack.Pose last, VertexConsumer out, int light, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz) {
        // Writes one vertex: position by the pose matrix, opaque white colour, texture
        // coordinates, no overlay, the given light, and normal by the normal matrix, then ends it.
        // The call order follows the buffer's vertex format.
        out.m_252986_(last.m_252922_(), x, y, z)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light)
            .m_252939_(last.m_252943_(), nx, ny, nz)
            .m_5752_();
    }
}
