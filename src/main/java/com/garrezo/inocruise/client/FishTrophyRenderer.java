package com.garrezo.inocruise.client;

import com.garrezo.inocruise.tournament.FishTrophyBlock;
import com.garrezo.inocruise.tournament.FishTrophyEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Renders the fish a trophy block displays, fitted to the block's panel.
 */
public class FishTrophyRenderer implements BlockEntityRenderer<FishTrophyEntity> {

    // The space on the panel the fish is fitted into.
    private static final double PANEL = 6.5 / 16;
    /**
     * The largest extent the fish is scaled into, in blocks: 19/32 = 0.59375 across, 13/32 =
     * 0.40625 up, and 1/4 deep (DEPTH).
     */
    private static final float WIDTH = 19f / 32;
    private static final float HEIGHT = 13f / 32;
    private static final float DEPTH = 1f / 4;

    // How far the fish stands off the panel.
    private static final double RAISED = 1f / 64;

    // The transform used for a model that draws no quads.
    private static final float[] UNMEASURED = {0.6f, 0.6f, 0f, 0f, -0.1f};

    // Each model's fit, measured once and released together with the model.
    private static final Map<BakedModel, float[]> FITS = new WeakHashMap<>();

    public FishTrophyRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(FishTrophyEntity trophy, float partial, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        // The facing comes from the block state. The level goes along so the item's model is
        // resolved for this world.
        mount(trophy.fish(), trophy.m_58900_().m_61143_(FishTrophyBlock.FACING), pose, buffer, light, trophy.m_58904_());
    }

    /**
     * Draws a fish on a panel facing {@code facing}, fitted to the panel. Public so other renderers can
     * show a trophy the same way.
     */
    public static void mount(ItemStack fish, Direction facing, PoseStack pose, MultiBufferSource buffer, int light, @Nullable Level level) {
        // An empty stack draws nothing and is never measured.
        if (fish.m_41619_()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // The fit is keyed by the model the stack resolves to, so stacks sharing a model share one
        // measurement. Weak keys let an entry go once its model is no longer held.
        float[] fit = FITS.computeIfAbsent(minecraft.m_91291_().m_174264_(fish, level, null, 0), FishTrophyRenderer::measure);

        pose.m_85836_();
        // Height: (16 - 8.5) / 16 = 0.46875, plus 0.5 / 16 = 0.03125, plus RAISED 1/64 gives
        // 0.515625 blocks.
        pose.m_85837_(0.5, (16 - 8.5) / 16.0 + 0.5 / 16 + RAISED, 0.5);
        // Turns the panel to the block's facing.
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - facing.m_122435_()));
        // Out to the panel's front.
        pose.m_85837_(0, 0, 0.40225);
        // X and Y share one scale so the fish keeps its proportions. Depth uses its own scale,
        // which is never larger.
        pose.m_85841_(fit[0], fit[0], fit[1]);
        // This comes after the scale, so it is in model units. The measured box centre goes to the
        // panel's centre, and the model's largest Z goes to the panel plane.
        pose.m_252880_(fit[2], fit[3], fit[4]);
        // The FIXED context must match the one used in measure. This call applies that display
        // transform again, and the fit was measured through it.
        minecraft.m_91291_().m_269128_(fish, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_, pose, buffer, level, 0);
        pose.m_85849_();
    }

    /**
     * The fit of an item's fixed-display shape to the panel: the scale across, the scale in depth, the
     * offsets that centre it, and the shift that brings its front to the panel.
     */
    private static float[] measure(BakedModel model) {
        PoseStack frame = new PoseStack();
        BakedModel shown = model.applyTransform(ItemDisplayContext.FIXED, frame, false);
        frame.m_252880_(-0.5f, -0.5f, -0.5f); // centred the way item rendering centres a model
        Matrix4f matrix = frame.m_85850_().m_252922_();

        // Layout is {minX, minY, minZ, maxX, maxY, maxZ}.
        float[] box = bounds(shown, matrix, false);
        if (box == null) {
            return UNMEASURED;
        }
        // A nearly flat model: width and height come from its edge quads only, not its front and back faces.
        if (box[5] - box[2] < 0.07f) {
            // Only X and Y are replaced; depth still comes from the full box. If the model has no
            // edge quads, the full box is kept.
            float[] front = bounds(shown, matrix, true);
            if (front != null) {
                box[0] = front[0];
                box[1] = front[1];
                box[3] = front[3];
                box[4] = front[4];
            }
        }

        // Taking the smaller ratio makes the fish fit both width and height. The 0.01 floor stops
        // a zero extent from dividing by zero. Example: a 0.5 × 0.25 box gives min(1.1875, 1.625)
        // = 1.1875.
        float scale = Math.min(WIDTH / Math.max(box[3] - box[0], 0.01f), HEIGHT / Math.max(box[4] - box[1], 0.01f));
        // Depth can only be squashed below the shared scale, never stretched past it.
        float thin = Math.min(scale, DEPTH / Math.max(box[5] - box[2], 0.01f));
        // Order is scale, depth scale, X offset, Y offset, Z shift, as read in mount.
        return new float[] {scale, thin, -(box[0] + box[3]) / 2, -(box[1] + box[4]) / 2, -box[5]};
    }

    /**
     * The bounding box of the model's quads after {@code matrix}, over every side and the unsided quads;
     * with {@code edgesOnly}, quads facing along Z are skipped. Null if no quad is drawn.
     */
    @Nullable
    private static float[] bounds(BakedModel model, Matrix4f matrix, boolean edgesOnly) {
        // Bounds start inverted so the first corner sets every one of them.
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        // A fixed seed makes a model with random variants give the same quads at every
        // measurement.
        RandomSource random = RandomSource.m_216335_(42);
        Vector4f at = new Vector4f();
        boolean any = false;
        Direction[] sides = Direction.values();
        // The loop runs one past the last side. That final pass asks for the unsided quads with a
        // null side.
        for (int s = 0; s <= sides.length; s++) {
            for (BakedQuad quad : model.m_213637_(null, s < sides.length ? sides[s] : null, random)) {
                if (edgesOnly && quad.m_111306_().m_122434_() == Direction.Axis.Z) {
                    continue;
                }
                int[] vertices = quad.m_111303_();
                // A quad has four vertices. The first three ints of each vertex are its position,
                // stored as float bits.
                int stride = vertices.length / 4;
                for (int corner = 0; corner < 4; corner++) {
                    at.set(Float.intBitsToFloat(vertices[corner * stride]), Float.intBitsToFloat(vertices[corner * stride + 1]),
                            Float.intBitsToFloat(vertices[corner * stride + 2]), 1);
                    at.mul(matrix);
                    box[0] = Math.min(box[0], at.x());
                    box[1] = Math.min(box[1], at.y());
                    box[2] = Math.min(box[2], at.z());
                    box[3] = Math.max(box[3], at.x());
                    box[4] = Math.max(box[4], at.y());
                    box[5] = Math.max(box[5], at.z());
                    any = true;
                }
            }
        }
        // Null here makes measure fall back to UNMEASURED.
        return any ? box : null;
    }
}
