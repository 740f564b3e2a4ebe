/*
 * Builds and animates a model with flat wings: createBodyLayer puts two antennae, two forewings
 * and two hind wings under one body part, and each hind wing carries a ribbon. The constructor
 * caches the wing, hind and ribbon parts from the baked root, using the names that createBodyLayer
 * declares, so the two sets of names must stay in step. Each animation call first returns every
 * part to its built pose. It then moves all four wing parts by one shared beat value, with
 * opposite signs on the two sides, and swings the two ribbons against each other. The reset has to
 * come first because the later steps add to the current angles.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.RainbowPhoenixEntity;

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

public class RainbowPhoenixModel<T extends RainbowPhoenixEntity> extends HierarchicalModel<T> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			new ResourceLocation("inocruise", "rainbow_phoenix"), "main");

	private final ModelPart root;
	private final ModelPart wingRight;
	private final ModelPart hindRight;
	private final ModelPart wingLeft;
	private final ModelPart hindLeft;
	private final ModelPart ribbonRight;
	private final ModelPart ribbonLeft;

	/**
	 * The ribbons sit one level deeper than the wings, under hind_r and hind_l, so they are
	 * reached through those parts rather than straight from body.
	 */
	public RainbowPhoenixModel(ModelPart root) {
		this.root = root;
		ModelPart body = root.m_171324_("body");
		this.wingRight = body.m_171324_("wing_r");
		this.hindRight = body.m_171324_("hind_r");
		this.wingLeft = body.m_171324_("wing_l");
		this.hindLeft = body.m_171324_("hind_l");
		this.ribbonRight = body.m_171324_("hind_r").m_171324_("ribbon_r");
		this.ribbonLeft = body.m_171324_("hind_l").m_171324_("ribbon_l");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition parts = mesh.m_171576_();

		// Body is the parent of every other part, so any pose given to it carries the antennae,
		// wings and ribbons along.
		PartDefinition body = parts.m_171599_("body",
				CubeListBuilder.m_171558_()
						.m_171514_(44, 0).m_171481_(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 6.0F),
				PartPose.m_171419_(0.0F, 18.0F, 0.0F));

		// side = 0x3x1 each
		body.m_171599_("antenna_r", CubeListBuilder.m_171558_()
				.m_171514_(56, 15).m_171481_(0.0F, -3.0F, 0.0F, 0.0F, 3.0F, 1.0F),
				PartPose.m_171423_(0.3F, -0.5F, -3.0F, -0.6F, 0.0F, 0.3F));
		body.m_171599_("antenna_l", CubeListBuilder.m_171558_()
				.m_171514_(58, 15).m_171481_(0.0F, -3.0F, 0.0F, 0.0F, 3.0F, 1.0F),
				PartPose.m_171423_(-0.3F, -0.5F, -3.0F, -0.6F, 0.0F, -0.3F));

		// Right parts sit at positive x with cubes reaching toward +x, and left parts mirror them
		// with negative offsets, cube origins and angles; a change to one side needs the matching
		// sign change on the other.
		body.m_171599_("wing_r", CubeListBuilder.m_171558_()
				.m_171514_(0, 9).m_171481_(0.0F, 0.0F, -5.0F, 9.0F, 0.0F, 6.0F),
				PartPose.m_171423_(0.5F, 0.0F, 0.0F, 0.0F, 0.0F, -0.3F));
		// Kept in a variable so the ribbon can be added as its child; the ribbon then follows
		// every flap of this hind wing as well as its own ripple.
		PartDefinition hindRight = body.m_171599_("hind_r", CubeListBuilder.m_171558_()
				.m_171514_(30, 9).m_171481_(0.0F, 0.0F, 0.0F, 7.0F, 0.0F, 6.0F),
				PartPose.m_171423_(0.5F, 0.0F, 0.5F, 0.0F, 0.0F, -0.3F));
		// hind = 2x0x9 (ribbon length off the base)
		hindRight.m_171599_("ribbon_r", CubeListBuilder.m_171558_()
				.m_171514_(0, 0).m_171481_(-1.0F, 0.0F, 0.0F, 2.0F, 0.0F, 9.0F),
				PartPose.m_171423_(3.0F, 0.0F, 6.0F, 0.2F, 0.0F, 0.0F));

		body.m_171599_("wing_l", CubeListBuilder.m_171558_()
				.m_171514_(0, 15).m_171481_(-9.0F, 0.0F, -5.0F, 9.0F, 0.0F, 6.0F),
				PartPose.m_171423_(-0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.3F));
		PartDefinition hindLeft = body.m_171599_("hind_l", CubeListBuilder.m_171558_()
				.m_171514_(30, 15).m_171481_(-7.0F, 0.0F, 0.0F, 7.0F, 0.0F, 6.0F),
				PartPose.m_171423_(-0.5F, 0.0F, 0.5F, 0.0F, 0.0F, 0.3F));
		hindLeft.m_171599_("ribbon_l", CubeListBuilder.m_171558_()
				.m_171514_(22, 0).m_171481_(-1.0F, 0.0F, 0.0F, 2.0F, 0.0F, 9.0F),
				PartPose.m_171423_(-3.0F, 0.0F, 6.0F, 0.2F, 0.0F, 0.0F));

		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	@Override
	public ModelPart m_142109_() {
		return root;
	}

	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Every part is put back first because the lines below use += and -=, which would
		// otherwise build up from frame to frame.
		this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

		// Wings held raised while on the ground, flapping otherwise
		float beat = entity.m_20096_() ? 0.9F : Mth.m_14031_(ageInTicks * 0.7F) * 0.9F;
		// The right side subtracts and the left side adds the same beat, so the wings mirror each
		// other, and fore and hind wings on a side move as one; for example, a wave value of 0.5
		// gives a beat of 0.45, which takes 0.45 off the right parts and adds 0.45 to the left
		// ones.
		this.wingRight.f_104205_ -= beat;
		this.hindRight.f_104205_ -= beat;
		this.wingLeft.f_104205_ += beat;
		this.hindLeft.f_104205_ += beat;

		// Slower than the wing beat (0.25 against 0.7 on ageInTicks) and applied whether or not
		// the entity is grounded; the opposite signs make the two ribbons ripple as mirror images.
		float ripple = Mth.m_14031_(ageInTicks * 0.25F) * 0.35F;
		this.ribbonRight.f_104203_ += ripple;
		this.ribbonLeft.f_104203_ -= ripple;
	}
}
