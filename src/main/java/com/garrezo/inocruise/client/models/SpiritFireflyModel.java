/*
 * Builds a tiny flying body with a head, two flat wings and a lantern that holds a glow cube, and
 * animates it every frame: the wings buzz and the glow cube scales up and down. The constructor
 * keeps only the wings and the glow, because those are the only parts m_6973_ changes.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;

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
 * Spirit Firefly — tiny body with two buzzing wings and a glowing abdomen whose scale
 * pulses gently.
 */
public class SpiritFireflyModel<T extends CatchableFlyingCreature> extends HierarchicalModel<T> {
 public static final ModelLayerLocation LAYER = new ModelLayerLocation(
 new ResourceLocation("inocruise", "spirit_firefly"), "main");
 private final ModelPart root;
 private final ModelPart wingRight, wingLeft, glow;

 public SpiritFireflyModel(ModelPart root) {
  this.root = root;
  ModelPart body = root.m_171324_("body");
  this.wingRight = body.m_171324_("wing_r");
  this.wingLeft = body.m_171324_("wing_l");
  // glow hangs under lantern, not body, so it has to be reached through lantern.
  this.glow = body.m_171324_("lantern").m_171324_("glow");
 }

 public static LayerDefinition createBodyLayer() {
  MeshDefinition mesh = new MeshDefinition();
  PartDefinition parts = mesh.m_171576_();
  PartDefinition body = parts.m_171599_("body", CubeListBuilder.m_171558_()
   .m_171514_(22, 0).m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 1.0F, 3.0F),
   PartPose.m_171419_(0.0F, 18.0F, 0.0F));
  body.m_171599_("head", CubeListBuilder.m_171558_()
   .m_171514_(56, 0).m_171481_(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 1.0F),
   PartPose.m_171419_(0.0F, 0.0F, -1.0F));
  PartDefinition lantern = body.m_171599_("lantern", CubeListBuilder.m_171558_()
   .m_171514_(12, 0).m_171481_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 3.0F),
   PartPose.m_171423_(0.0F, 0.0F, 2.0F, 0.2F, 0.0F, 0.0F));
  // The 3-unit glow cube is centered at z 1.5, the middle of the 3-deep lantern, and is wider than
  // the lantern's 2 by 2 section, so it wraps around it.
  lantern.m_171599_("glow", CubeListBuilder.m_171558_()
   .m_171514_(0, 0).m_171481_(-1.5F, -1.5F, -1.5F, 3.0F, 3.0F, 3.0F),
   PartPose.m_171419_(0.0F, 0.0F, 1.5F));
  // A height of zero makes each wing a flat plane; the rest tilts of -0.3 and 0.3 mirror each
  // other, as do their x extents.
  body.m_171599_("wing_r", CubeListBuilder.m_171558_()
   .m_171514_(32, 0).m_171481_(0.0F, 0.0F, -1.0F, 3.0F, 0.0F, 3.0F),
   PartPose.m_171423_(1.0F, -1.0F, 0.0F, 0.0F, 0.0F, -0.3F));
  body.m_171599_("wing_l", CubeListBuilder.m_171558_()
   .m_171514_(44, 0).m_171481_(-3.0F, 0.0F, -1.0F, 3.0F, 0.0F, 3.0F),
   PartPose.m_171423_(-1.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.3F));
  return LayerDefinition.m_171565_(mesh, 64, 64);
 }

 public ModelPart m_142109_() { return root; }

 @Override
 public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
  this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
  // a fast wing buzz
  float buzz = Mth.m_14031_(ageInTicks * 2.5F) * 0.6F;
  // Applied with -= and +=, relative to what the pass above left, and with opposite signs because
  // the wings are mirrored.
  wingRight.f_104205_ -= buzz;
  wingLeft.f_104205_ += buzz;
  // gentle abdomen breathing
  float breath = 1.0F + Mth.m_14031_(ageInTicks * 0.2F) * 0.15F;
  // The same factor on all three axes keeps the cube's shape, and the 0.2 rate makes it far slower
  // than the 2.5 wing buzz.
  glow.f_233553_ = breath;
  glow.f_233554_ = breath;
  glow.f_233555_ = breath;
 }
}
