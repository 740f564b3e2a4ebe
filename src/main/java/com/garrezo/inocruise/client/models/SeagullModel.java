package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.SeagullEntity;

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
 * Seagull — body + neck-head + two wings + stubby legs. The wings flap while airborne with
 * the legs tucked; on the ground or in water the legs walk and the wings open briefly at
 * regular intervals.
 */
public class SeagullModel<T extends SeagullEntity> extends HierarchicalModel<T> {
 public static final ModelLayerLocation LAYER = new ModelLayerLocation(
 new ResourceLocation("inocruise", "seagull"), "main");
 private final ModelPart root;
 private final ModelPart neck, wingRight, wingLeft, legRight, legLeft;

 /**
  * These lookups must match the names and nesting in createBodyLayer.
  */
 public SeagullModel(ModelPart root) {
  this.root = root;
  ModelPart body = root.m_171324_("body");
  this.neck = body.m_171324_("neck");
  this.wingRight = body.m_171324_("wing_r");
  this.wingLeft = body.m_171324_("wing_l");
  this.legRight = body.m_171324_("leg_r");
  this.legLeft = body.m_171324_("leg_l");
 }

 public static LayerDefinition createBodyLayer() {
  MeshDefinition mesh = new MeshDefinition();
  PartDefinition parts = mesh.m_171576_();

  // --- BODY ---
  PartDefinition body = parts.m_171599_("body", CubeListBuilder.m_171558_()
   .m_171514_(0, 0).m_171481_(-3.0F, -4.0F, -4.0F, 6.0F, 5.0F, 9.0F),
   PartPose.m_171419_(0.0F, 19.0F, 0.0F));

  // --- NECK/HEAD --- the neck rotates on its join
  PartDefinition neck = body.m_171599_("neck", CubeListBuilder.m_171558_()
   .m_171514_(38, 14).m_171481_(-1.5F, -3.0F, -1.5F, 3.0F, 3.0F, 3.0F),
   PartPose.m_171419_(0.0F, -3.0F, -3.0F));
  PartDefinition head = neck.m_171599_("head", CubeListBuilder.m_171558_()
   .m_171514_(20, 14).m_171481_(-2.0F, -4.0F, -3.0F, 4.0F, 4.0F, 5.0F),
   PartPose.m_171419_(0.0F, -3.0F, 0.0F));
  head.m_171599_("beak", CubeListBuilder.m_171558_()
   .m_171514_(24, 27).m_171481_(-1.0F, -0.5F, -3.0F, 2.0F, 1.0F, 3.0F),
   PartPose.m_171419_(0.0F, -1.5F, -3.0F));

  // --- WINGS (pivot at shoulder) ---
  body.m_171599_("wing_r", CubeListBuilder.m_171558_()
   .m_171514_(30, 0).m_171481_(0.0F, 0.0F, 0.0F, 1.0F, 4.0F, 9.0F),
   PartPose.m_171419_(3.0F, -3.5F, -2.0F));
  body.m_171599_("wing_l", CubeListBuilder.m_171558_()
   .m_171514_(0, 14).m_171481_(-1.0F, 0.0F, 0.0F, 1.0F, 4.0F, 9.0F),
   PartPose.m_171419_(-3.0F, -3.5F, -2.0F));

  // --- TAIL ---
  body.m_171599_("tail", CubeListBuilder.m_171558_()
   .m_171514_(0, 27).m_171481_(-2.0F, 0.0F, 0.0F, 4.0F, 1.0F, 4.0F),
   PartPose.m_171423_(0.0F, -3.5F, 5.0F, 0.2F, 0.0F, 0.0F));

  // --- LEGS (short; tuck mid-air) ---
  PartDefinition leg_r = body.m_171599_("leg_r", CubeListBuilder.m_171558_()
   .m_171514_(16, 27).m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
   PartPose.m_171419_(1.5F, 1.0F, 0.0F));
  PartDefinition leg_l = body.m_171599_("leg_l", CubeListBuilder.m_171558_()
   .m_171514_(20, 27).m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
   PartPose.m_171419_(-1.5F, 1.0F, 0.0F));
  leg_r.m_171599_("foot_r", CubeListBuilder.m_171558_()
   .m_171514_(34, 27).m_171481_(-1.0F, -1.0F, -2.0F, 2.0F, 1.0F, 3.0F),
   PartPose.m_171419_(0.0F, 4.0F, 0.0F));
  leg_l.m_171599_("foot_l", CubeListBuilder.m_171558_()
   .m_171514_(44, 27).m_171481_(-1.0F, -1.0F, -2.0F, 2.0F, 1.0F, 3.0F),
   PartPose.m_171419_(0.0F, 4.0F, 0.0F));

  return LayerDefinition.m_171565_(mesh, 64, 64);
 }

 public ModelPart m_142109_() {
  return root;
 }

 @Override
 public void m_6973_(T entity, float limbSwing, float limbSwingAmount,
                       float ageInTicks, float netHeadYaw, float headPitch) {
  // Resets every part to its layer pose first. The bob below uses -=, so it needs this rest value
  // to start from.
  this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

  // the neck turns with the head yaw
  neck.f_104204_ = netHeadYaw * 0.017453292F * 0.6F;

  // Counts as airborne only when neither on the ground nor in water.
  if (!entity.m_20096_() && !entity.m_20069_()) {
   // AIRBORNE: steady wing flap
   float beat = Mth.m_14031_(ageInTicks * 0.9F) * 0.9F;
   // the wings are mirrored, so their zRot changes in opposite directions
   wingRight.f_104205_ = -1.1F - beat;
   wingLeft.f_104205_ = 1.1F + beat;
   // legs tuck in flight
   legRight.f_104203_ = 1.2F;
   legLeft.f_104203_ = 1.2F;
  } else {
   // GROUND/WATER: folded wings; the walk cycle
   float step = Mth.m_14089_(limbSwing * 1.2F);
   legRight.f_104203_ = step * 1.1F * limbSwingAmount;
   legLeft.f_104203_ = -step * 1.1F * limbSwingAmount;
   // the head bobs back with each step
   neck.f_104202_ -= Math.abs(step) * limbSwingAmount;

   // for the first 20 ticks of every 120 the wings open and close once
   float cycle = ageInTicks % 120.0F;
   if (cycle < 20.0F) {
    // The half sine goes 0, 1, 0 across the window. The fast flutter factor holds the peak between
    // 0.6 and 1.2.
    float open = Mth.m_14031_(cycle / 20.0F * 3.1415927F) * (0.9F + Mth.m_14031_(ageInTicks * 1.5F) * 0.3F);
    wingRight.f_104205_ = -open;
    wingLeft.f_104205_ = open;
   }
  }
 }
}
