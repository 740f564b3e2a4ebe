// Stand-in for Minecraft's HumanoidModel: only the members this mod calls; keeps its arm poses and parts, never drawn.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public ArmPose f_102815_ = ArmPose.EMPTY;
    public ArmPose f_102816_ = ArmPose.EMPTY;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = part(root, "head");
        this.f_102810_ = part(root, "body");
        this.f_102811_ = part(root, "right_arm");
        this.f_102812_ = part(root, "left_arm");
    }

    // A root baked without vanilla's humanoid geometry has no such children: plain parts stand in.
    private static ModelPart part(ModelPart root, String name) {
        try {
            return root.m_171324_(name);
        } catch (java.util.NoSuchElementException missing) {
            return new ModelPart(PartPose.m_171419_(0f, 0f, 0f), List.of(), Map.of());
        }
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102811_.m_233569_();
        f_102812_.m_233569_();
        if (f_102816_.transformer != null) f_102816_.transformer.applyTransform(this, entity, HumanoidArm.RIGHT);
        if (f_102815_.transformer != null) f_102815_.transformer.applyTransform(this, entity, HumanoidArm.LEFT);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) {
    }

    /** Arm poses; Forge lets mods add more at run time, so this is a class rather than a fixed enum. */
    public static final class ArmPose {
        public static final ArmPose EMPTY = new ArmPose("EMPTY", false, null);

        private final String name;
        private final boolean twoHanded;
        private final Transformer transformer;

        private ArmPose(String name, boolean twoHanded, Transformer transformer) {
            this.name = name;
            this.twoHanded = twoHanded;
            this.transformer = transformer;
        }

        public static ArmPose create(String name, boolean twoHanded, Transformer transformer) {
            return new ArmPose(name, twoHanded, transformer);
        }

        @Override
        public String toString() {
            return name;
        }

        /** Moves the model's arms for this pose. */
        @FunctionalInterface
        public interface Transformer {
            void applyTransform(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm);
        }
    }
}
