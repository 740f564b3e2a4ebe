/*
 * Builds and animates a small four-limbed model: createBodyLayer hangs a head with two eyes, two
 * thighs each carrying a foot, and two arms off one body part, and the constructor caches the head
 * and both thighs from the baked root. Each animation call returns all parts to their built pose,
 * then turns walking progress into a hop that shifts the body and bends both thighs by the same
 * amount. It also adds a slow idle nod to the head. Eyes, feet and arms are never animated on
 * their own and move only with their parents.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.RedEyedSpottedFrogEntity;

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

public class RedEyedSpottedFrogModel<T extends RedEyedSpottedFrogEntity> extends HierarchicalModel<T> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			new ResourceLocation("inocruise", "red_eyed_spotted_frog"), "main");

	private final ModelPart root;
	private final ModelPart head;
	private final ModelPart thighRight;
	private final ModelPart thighLeft;

	public RedEyedSpottedFrogModel(ModelPart root) {
		this.root = root;
		ModelPart body = root.m_171324_("body");
		this.head = body.m_171324_("head");
		this.thighRight = body.m_171324_("thigh_r");
		this.thighLeft = body.m_171324_("thigh_l");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition parts = mesh.m_171576_();

		// The body is pitched by -0.25 and its child head by +0.25, so the two cancel and the head
		// sits level while the body leans.
		PartDefinition body = parts.m_171599_("body",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 0).m_171481_(-2.5F, -2.0F, -2.0F, 5.0F, 3.0F, 6.0F),
				PartPose.m_171423_(0.0F, 21.0F, 0.0F, -0.25F, 0.0F, 0.0F));

		PartDefinition head = body.m_171599_("head",
				CubeListBuilder.m_171558_()
						.m_171514_(42, 0).m_171481_(-2.5F, -1.0F, -3.0F, 5.0F, 2.0F, 3.0F),
				PartPose.m_171423_(0.0F, -1.0F, -2.0F, 0.25F, 0.0F, 0.0F));
		head.m_171599_("eye_r", CubeListBuilder.m_171558_()
				.m_171514_(0, 9).m_171481_(-1.0F, -1.5F, -1.0F, 2.0F, 2.0F, 2.0F),
				PartPose.m_171419_(1.5F, -1.0F, -2.0F));
		head.m_171599_("eye_l", CubeListBuilder.m_171558_()
				.m_171514_(8, 9).m_171481_(-1.0F, -1.5F, -1.0F, 2.0F, 2.0F, 2.0F),
				PartPose.m_171419_(-1.5F, -1.0F, -2.0F));

		// The thighs are turned by 0.3 in opposite directions, and each foot is the child of its
		// thigh, so bending a thigh during setup carries the foot with it.
		PartDefinition thighR = body.m_171599_("thigh_r", CubeListBuilder.m_171558_()
				.m_171514_(22, 0).m_171481_(0.0F, -1.0F, -3.0F, 1.0F, 2.0F, 4.0F),
				PartPose.m_171423_(2.5F, 0.5F, 2.5F, 0.0F, 0.3F, 0.0F));
		thighR.m_171599_("foot_r", CubeListBuilder.m_171558_()
				.m_171514_(16, 9).m_171481_(-0.5F, 0.0F, -1.0F, 2.0F, 1.0F, 3.0F),
				PartPose.m_171419_(0.5F, 1.0F, -3.0F));
		PartDefinition thighL = body.m_171599_("thigh_l", CubeListBuilder.m_171558_()
				.m_171514_(32, 0).m_171481_(-1.0F, -1.0F, -3.0F, 1.0F, 2.0F, 4.0F),
				PartPose.m_171423_(-2.5F, 0.5F, 2.5F, 0.0F, -0.3F, 0.0F));
		thighL.m_171599_("foot_l", CubeListBuilder.m_171558_()
				.m_171514_(26, 9).m_171481_(-1.5F, 0.0F, -1.0F, 2.0F, 1.0F, 3.0F),
				PartPose.m_171419_(-0.5F, 1.0F, -3.0F));

		// The arms are never looked up by the model, so they only follow the body.
		body.m_171599_("arm_r", CubeListBuilder.m_171558_()
				.m_171514_(36, 9).m_171481_(0.0F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
				PartPose.m_171423_(2.0F, 0.0F, -1.5F, 0.0F, 0.0F, -0.3F));
		body.m_171599_("arm_l", CubeListBuilder.m_171558_()
				.m_171514_(40, 9).m_171481_(-1.0F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
				PartPose.m_171423_(-2.0F, 0.0F, -1.5F, 0.0F, 0.0F, 0.3F));

		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	@Override
	public ModelPart m_142109_() {
		return root;
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Resetting first matters because the hop and nod below are added with += and -=, which
		// would otherwise build up across calls.
		this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

		// Only the positive half of the wave lifts the body, giving a hopping motion
		float hop = Math.max(0.0F, Mth.m_14031_(limbSwing * 1.2F)) * limbSwingAmount;
		// Body is looked up by name on each call instead of being cached; with limbSwingAmount 1
		// and a wave value of 0.5, hop is 0.5, which moves the body by 1.5 and turns each thigh by
		// 0.6, while a wave value of -0.5 clamps hop to 0 and leaves the built pose.
		this.m_142109_().m_171324_("body").f_104201_ -= hop * 3.0F;
		this.thighRight.f_104203_ += hop * 1.2F;
		this.thighLeft.f_104203_ += hop * 1.2F;
		// Driven by ageInTicks rather than limbSwing, so the nod goes on while the model stands
		// still; the 0.03 scale keeps it far smaller than the hop.
		this.head.f_104203_ += Mth.m_14031_(ageInTicks * 0.25F) * 0.03F;
	}
}
