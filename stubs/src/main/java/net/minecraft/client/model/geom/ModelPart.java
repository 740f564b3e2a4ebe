// Stand-in for Minecraft's ModelPart: only the members this mod calls; keeps its pose, boxes and children, never drawn.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_;
    public float f_233553_ = 1f, f_233554_ = 1f, f_233555_ = 1f;
    private final PartPose initial;
    private final List<float[]> boxes;
    private final Map<String, ModelPart> children;

    public ModelPart(PartPose initial, List<float[]> boxes, Map<String, ModelPart> children) {
        this.initial = initial;
        this.boxes = List.copyOf(boxes);
        this.children = new LinkedHashMap<>(children);
        m_233569_();
    }

    /** The boxes of this part (u, v, x, y, z, width, height, depth each). */
    public List<float[]> boxes() {
        return boxes;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    public void m_233569_() {
        x = initial.x; f_104201_ = initial.y; f_104202_ = initial.z;
        f_104203_ = initial.xRot; f_104204_ = initial.yRot; f_104205_ = initial.zRot;
        f_233553_ = f_233554_ = f_233555_ = 1f;
    }

    public void m_104299_(PoseStack pose) {
        pose.m_252880_(x / 16f, f_104201_ / 16f, f_104202_ / 16f);
        if (f_104203_ != 0f || f_104204_ != 0f || f_104205_ != 0f) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1f || f_233554_ != 1f || f_233555_ != 1f) pose.m_85841_(f_233553_, f_233554_, f_233555_);
    }

    /**
     * Empty in this stub; Minecraft applies the part's pose and draws its boxes and children.
     */
    public void m_104301_(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
    }
}
