/*
 * Builds and animates an upright biped model for MoleEntity. createBodyLayer stacks body, chest,
 * scarf and head along y and adds arms with claws and two feet. The constructor keeps handles to
 * body, head, both arms and both feet. Each m_6973_ call runs m_233569_ on every part and sets the
 * head's f_104204_ from half of netHeadYaw. It then rocks body, feet and arms from one shared step
 * value and adds a small head bob from ageInTicks.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.MoleEntity;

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

public class MoleModel<T extends MoleEntity> extends HierarchicalModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("inocruise", "mole"), "main");
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart armRight;
    private final ModelPart armLeft;
    private final ModelPart footRight;
    private final ModelPart footLeft;

    public MoleModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.head = this.body.m_171324_("head");
        this.armRight = this.body.m_171324_("arm_r");
        this.armLeft = this.body.m_171324_("arm_l");
        this.footRight = this.body.m_171324_("foot_r");
        this.footLeft = this.body.m_171324_("foot_l");
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition defs = new MeshDefinition();
        final PartDefinition parts = defs.m_171576_();
        // The boxes stack upward from the body origin at y 23: body covers y -7 to 0, chest -10 to
        // -7 and scarf -12 to -10. The head is placed at -12, so its box (-5 to 0) sits on the
        // scarf.
        final PartDefinition body = parts.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.0F, -7.0F, -3.0F, 8.0F, 7.0F, 7.0F),
                PartPose.m_171419_(0.0F, 23.0F, 0.0F));
        body.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(26, 14).m_171481_(-3.0F, -10.0F, -2.0F, 6.0F, 3.0F, 5.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        body.m_171599_("scarf", CubeListBuilder.m_171558_()
                .m_171514_(0, 23).m_171481_(-4.0F, -12.0F, -3.0F, 8.0F, 2.0F, 6.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        final PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(30, 0).m_171481_(-3.0F, -5.0F, -3.0F, 6.0F, 5.0F, 5.0F),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));

        head.m_171599_("snout", CubeListBuilder.m_171558_()
                .m_171514_(44, 31).m_171481_(-1.0F, -2.0F, -2.0F, 2.0F, 2.0F, 2.0F),
                PartPose.m_171419_(0.0F, -1.0F, -3.0F));
        head.m_171599_("brim", CubeListBuilder.m_171558_()
                .m_171514_(28, 23).m_171481_(-4.0F, -4.0F, -4.0F, 8.0F, 1.0F, 7.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        head.m_171599_("crown", CubeListBuilder.m_171558_()
                .m_171514_(0, 14).m_171481_(-3.5F, -7.0F, -3.5F, 7.0F, 3.0F, 6.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        final PartDefinition armRight = body.m_171599_("arm_r", CubeListBuilder.m_171558_()
                .m_171514_(0, 31).m_171481_(-0.5F, 0.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.m_171423_(4.0F, -8.0F, -1.0F, -0.35F, 0.0F, -0.25F));
        final PartDefinition armLeft = body.m_171599_("arm_l", CubeListBuilder.m_171558_()
                .m_171514_(8, 31).m_171481_(-1.5F, 0.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.m_171423_(-4.0F, -8.0F, -1.0F, -0.35F, 0.0F, 0.25F));
        // Each claw is attached at y 4, the bottom of its arm's 4-unit box, so it follows the
        // arm's rotation.
        armRight.m_171599_("claw_r", CubeListBuilder.m_171558_()
                .m_171514_(52, 31).m_171481_(-0.5F, 0.0F, -1.5F, 2.0F, 1.0F, 2.0F),
                PartPose.m_171419_(0.0F, 4.0F, 0.0F));
        armLeft.m_171599_("claw_l", CubeListBuilder.m_171558_()
                .m_171514_(0, 37).m_171481_(-1.5F, 0.0F, -1.5F, 2.0F, 1.0F, 2.0F),
                PartPose.m_171419_(0.0F, 4.0F, 0.0F));

        body.m_171599_("foot_r", CubeListBuilder.m_171558_()
                .m_171514_(16, 31).m_171481_(-1.5F, 0.0F, -3.0F, 3.0F, 1.0F, 4.0F),
                PartPose.m_171419_(2.0F, 0.0F, 0.0F));
        body.m_171599_("foot_l", CubeListBuilder.m_171558_()
                .m_171514_(30, 31).m_171481_(-1.5F, 0.0F, -3.0F, 3.0F, 1.0F, 4.0F),
                PartPose.m_171419_(-2.0F, 0.0F, 0.0F));

        return LayerDefinition.m_171565_(defs, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public void m_6973_(final T entity, final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch) {
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // The π/180 factor turns degrees to radians and 0.5 halves the turn, e.g. netHeadYaw 60
        // gives about 0.524. Because head is a child of body, the body's rocking carries it as
        // well.
        this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F) * 0.5F;
        // A single step value drives every limb so they stay in lockstep; with limbSwingAmount 0
        // the body, feet and arm terms all become 0.
        final float step = Mth.m_14089_(limbSwing * 1.4F);
        this.body.f_104205_ = step * 0.18F * limbSwingAmount;
        // The feet take opposite signs, and each arm takes the sign opposite its own side's foot.
        // With step 0.5 and amount 1: right foot 0.45, left foot -0.45, right arm adds -0.3, left
        // arm adds 0.3, body 0.09.
        this.footRight.f_104203_ = step * 0.9F * limbSwingAmount;
        this.footLeft.f_104203_ = -step * 0.9F * limbSwingAmount;
        // Arms are the only parts built with the six-argument pose and non-zero angles, and the
        // only ones changed with += here. Whatever the m_233569_ pass leaves on them stays under
        // the swing.
        this.armRight.f_104203_ += -step * 0.6F * limbSwingAmount;
        this.armLeft.f_104203_ += step * 0.6F * limbSwingAmount;
        // The bob depends only on ageInTicks, so it runs even when the mole stands still; it
        // replaces the head's first angle rather than adding to it.
        this.head.f_104203_ = Mth.m_14031_(ageInTicks * 0.15F) * 0.04F;
    }
}
