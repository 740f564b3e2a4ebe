/*
 * Builds and animates a low four-legged model with a crest of spikes and a two-segment tail.
 * createBodyLayer places the head, tail and four legs directly under one body part. It adds a
 * crown on the head, three spikes on the body, and a tip plus a fourth spike on the tail. The
 * constructor caches the head and tail and keeps the body itself as the legs holder. Each
 * animation call resets every part and derives one step value from walking progress. That value
 * swings the legs in diagonal pairs, sways the tail and twists the whole body, while the head
 * follows netHeadYaw.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.RockLizardEntity;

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

/**
 * Low, long body, short legs, spiked crest and a long tail.
 */
public class RockLizardModel<T extends RockLizardEntity> extends HierarchicalModel<T> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			new ResourceLocation("inocruise", "rock_lizard"), "main");

	private final ModelPart root;
	private final ModelPart head;
	private final ModelPart tail;
	/**
	 * Holds the body part itself, because the four legs are its direct children and are looked up
	 * through it by name on each call.
	 */
	private final ModelPart legs;

	public RockLizardModel(ModelPart root) {
		this.root = root;
		ModelPart body = root.m_171324_("body");
		this.head = body.m_171324_("head");
		this.tail = body.m_171324_("tail");
		this.legs = body;
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition parts = mesh.m_171576_();

		PartDefinition body = parts.m_171599_("body",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 0).m_171481_(-2.0F, -2.0F, -4.0F, 4.0F, 2.0F, 8.0F),
				PartPose.m_171419_(0.0F, 22.0F, 0.0F));

		PartDefinition head = body.m_171599_("head",
				CubeListBuilder.m_171558_()
						.m_171514_(38, 0).m_171481_(-1.5F, -1.5F, -3.0F, 3.0F, 2.0F, 3.0F),
				PartPose.m_171419_(0.0F, -0.5F, -4.0F));
		head.m_171599_("crown", CubeListBuilder.m_171558_()
				.m_171514_(0, 10).m_171481_(-1.5F, -2.0F, -1.0F, 3.0F, 2.0F, 2.0F),
				PartPose.m_171419_(0.0F, -1.5F, -1.0F));

		// Kept in a variable so tail_tip and spike_4 hang from it and follow its sway.
		PartDefinition tail = body.m_171599_("tail",
				CubeListBuilder.m_171558_()
						.m_171514_(24, 0).m_171481_(-1.0F, -0.5F, 0.0F, 2.0F, 1.0F, 5.0F),
				PartPose.m_171419_(0.0F, -1.0F, 4.0F));
		tail.m_171599_("tail_tip", CubeListBuilder.m_171558_()
				.m_171514_(50, 0).m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 4.0F),
				PartPose.m_171419_(0.0F, 0.0F, 5.0F));

		// The legs are splayed outward by ±0.6 at rest; setup assigns a different angle with =, so
		// this splay is kept.
		body.m_171599_("leg_fr", CubeListBuilder.m_171558_()
				.m_171514_(10, 10).m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
				PartPose.m_171423_(2.0F, 0.0F, -3.0F, 0.0F, 0.0F, -0.6F));
		body.m_171599_("leg_fl", CubeListBuilder.m_171558_()
				.m_171514_(14, 10).m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
				PartPose.m_171423_(-2.0F, 0.0F, -3.0F, 0.0F, 0.0F, 0.6F));
		body.m_171599_("leg_br", CubeListBuilder.m_171558_()
				.m_171514_(18, 10).m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
				PartPose.m_171423_(2.0F, 0.0F, 3.0F, 0.0F, 0.0F, -0.6F));
		body.m_171599_("leg_bl", CubeListBuilder.m_171558_()
				.m_171514_(22, 10).m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
				PartPose.m_171423_(-2.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.6F));

		body.m_171599_("spike_1", CubeListBuilder.m_171558_()
				.m_171514_(26, 10).m_171481_(-0.5F, -1.5F, -0.5F, 1.0F, 2.0F, 1.0F),
				PartPose.m_171419_(0.0F, -2.0F, -2.0F));
		body.m_171599_("spike_2", CubeListBuilder.m_171558_()
				.m_171514_(30, 10).m_171481_(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
				PartPose.m_171419_(0.0F, -2.0F, 0.5F));
		body.m_171599_("spike_3", CubeListBuilder.m_171558_()
				.m_171514_(34, 10).m_171481_(-0.5F, -1.5F, -0.5F, 1.0F, 2.0F, 1.0F),
				PartPose.m_171419_(0.0F, -2.0F, 3.0F));
		tail.m_171599_("spike_4", CubeListBuilder.m_171558_()
				.m_171514_(38, 10).m_171481_(-0.5F, -1.0F, -0.5F, 1.0F, 1.0F, 1.0F),
				PartPose.m_171419_(0.0F, -0.5F, 2.0F));

		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	@Override
	public ModelPart m_142109_() {
		return root;
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

		// When limbSwingAmount is 0, as when standing still, step is 0 and the legs rest at their
		// built pose; the 2.2 factor sets how fast the gait cycles over limbSwing.
		float step = Mth.m_14089_(limbSwing * 2.2F) * limbSwingAmount;
		// Converts degrees to radians and halves the result, so a netHeadYaw of 40 gives about
		// 0.35.
		this.head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F) * 0.5F;
		// The tail swings against the step at half strength, and a slow ageInTicks sway is added
		// that stays even when step is 0.
		this.tail.f_104204_ = -step * 0.5F + Mth.m_14031_(ageInTicks * 0.08F) * 0.1F;

		// Diagonal leg pairs move together
		this.legs.m_171324_("leg_fr").f_104203_ = step * 1.0F;
		this.legs.m_171324_("leg_bl").f_104203_ = step * 1.0F;
		this.legs.m_171324_("leg_fl").f_104203_ = -step * 1.0F;
		this.legs.m_171324_("leg_br").f_104203_ = -step * 1.0F;
		// Because legs is the body, this twists the whole model, head and tail included, by 0.15
		// of step on top of their own angles.
		this.legs.f_104204_ = step * 0.15F;
	}
}
