/*
 * Builds the Sea King's part tree and poses it every frame. createBodyLayer lays out a torso with
 * a neck, head and jaw chain at the front and a three-segment tail chain at the back, then hangs
 * flippers, fins, flukes, a brow and plates off those. The constructor fetches the seven animated
 * parts by the same names. m_6973_ sets an idle swim first, lets the entity's state overwrite
 * parts of it, and then lets the sweep phase overwrite the tail yaw.
 */
package com.garrezo.inocruise.client.models;

import com.garrezo.inocruise.entities.SeaKingEntity;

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
 * Sea King — a long, sinuous serpent with a neck, jaw and three-segment tail.
 * <p>
 * The animation is driven by {@link SeaKingEntity#getState()} with an idle swim and a
 * tail sweep overlaid.
 */
public class SeaKingModel<T extends SeaKingEntity> extends HierarchicalModel<T> {
 public static final ModelLayerLocation LAYER = new ModelLayerLocation(
 new ResourceLocation("inocruise", "sea_king"), "main");
 private final ModelPart root;
 /**
  * Only these seven parts are posed in m_6973_; the flippers, fins, flukes, brow and plates have
  * no fields and move only with the parent they hang from.
  */
 private final ModelPart body, neck, head, jaw, tail1, tail2, tail3;

 /**
  * Each name must match the one given in createBodyLayer, and each lookup starts from the same
  * parent used there, so jaw is found under head and tail3 under tail2.
  */
 public SeaKingModel(ModelPart root) {
  this.root = root;
  this.body = root.m_171324_("body");
  this.neck = body.m_171324_("neck");
  this.head = neck.m_171324_("head");
  this.jaw = head.m_171324_("jaw");
  this.tail1 = body.m_171324_("tail1");
  this.tail2 = tail1.m_171324_("tail2");
  this.tail3 = tail2.m_171324_("tail3");
 }

 public static LayerDefinition createBodyLayer() {
  MeshDefinition mesh = new MeshDefinition();
  PartDefinition parts = mesh.m_171576_();

  // --- TORSO (horizontal serpent, long along Z) ---
  PartDefinition body = parts.m_171599_("body", CubeListBuilder.m_171558_()
   .m_171514_(0, 0).m_171481_(-5.0F, -5.0F, -7.0F, 10.0F, 10.0F, 14.0F),
   PartPose.m_171419_(0.0F, 16.0F, 0.0F));

  // --- NECK (angled up-forward) ---
  PartDefinition neck = body.m_171599_("neck", CubeListBuilder.m_171558_()
   .m_171514_(0, 24).m_171481_(-4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 8.0F),
   PartPose.m_171423_(0.0F, 0.0F, -7.0F, -0.18F, 0.0F, 0.0F));

  // --- HEAD (maw) ---
  PartDefinition head = neck.m_171599_("head", CubeListBuilder.m_171558_()
   .m_171514_(48, 0).m_171481_(-5.5F, -4.5F, -11.0F, 11.0F, 9.0F, 11.0F),
   PartPose.m_171423_(0.0F, 0.0F, -8.0F, 0.2F, 0.0F, 0.0F));
  head.m_171599_("brow", CubeListBuilder.m_171558_()
   .m_171514_(64, 40).m_171481_(-5.5F, -2.0F, -6.0F, 11.0F, 2.0F, 6.0F),
   PartPose.m_171419_(0.0F, -4.5F, -5.0F));
  // jaw — hinged under the head, opened by the animation
  head.m_171599_("jaw", CubeListBuilder.m_171558_()
   .m_171514_(0, 40).m_171481_(-5.0F, -2.5F, -10.0F, 10.0F, 3.0F, 10.0F),
   PartPose.m_171423_(0.0F, 4.5F, -1.0F, 0.28F, 0.0F, 0.0F));

  // --- TAIL (3 tapering segments) ---
  PartDefinition tail1 = body.m_171599_("tail1", CubeListBuilder.m_171558_()
   .m_171514_(92, 0).m_171481_(-3.5F, -3.5F, 0.0F, 7.0F, 7.0F, 10.0F),
   PartPose.m_171423_(0.0F, 0.0F, 7.0F, 0.1F, 0.0F, 0.0F));
  // Each tail pivot's z equals the depth of the segment before it: tail1 is 10 deep so tail2 joins
  // at 10, tail2 is 10 deep so tail3 joins at 10, and the flukes join tail3's 9-deep end at 9.
  PartDefinition tail2 = tail1.m_171599_("tail2", CubeListBuilder.m_171558_()
   .m_171514_(32, 24).m_171481_(-2.5F, -2.5F, 0.0F, 5.0F, 5.0F, 10.0F),
   PartPose.m_171423_(0.0F, 0.0F, 10.0F, 0.14F, 0.0F, 0.0F));
  PartDefinition tail3 = tail2.m_171599_("tail3", CubeListBuilder.m_171558_()
   .m_171514_(40, 40).m_171481_(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 9.0F),
   PartPose.m_171423_(0.0F, 0.0F, 10.0F, 0.16F, 0.0F, 0.0F));
  // tail flukes
  tail3.m_171599_("fluke_up", CubeListBuilder.m_171558_()
   .m_171514_(62, 24).m_171481_(-0.5F, -7.0F, 0.0F, 1.0F, 7.0F, 7.0F),
   PartPose.m_171423_(0.0F, 0.0F, 9.0F, -0.5F, 0.0F, 0.0F));
  tail3.m_171599_("fluke_low", CubeListBuilder.m_171558_()
   .m_171514_(78, 24).m_171481_(-0.5F, 0.0F, 0.0F, 1.0F, 7.0F, 7.0F),
   PartPose.m_171423_(0.0F, 0.0F, 9.0F, 0.5F, 0.0F, 0.0F));

  // --- FLIPPERS ---
  body.m_171599_("flipper_l", CubeListBuilder.m_171558_()
   .m_171514_(0, 53).m_171481_(-8.0F, -0.5F, -3.0F, 8.0F, 1.0F, 6.0F),
   PartPose.m_171423_(-5.0F, 3.0F, -3.0F, 0.0F, 0.0F, -0.35F));
  // The flipper pivots at x -5 and 5 sit on the torso's sides, which is 10 wide from -5; the left
  // box runs toward -x from its pivot and the right box toward +x, so both point outward.
  body.m_171599_("flipper_r", CubeListBuilder.m_171558_()
   .m_171514_(28, 53).m_171481_(0.0F, -0.5F, -3.0F, 8.0F, 1.0F, 6.0F),
   PartPose.m_171423_(5.0F, 3.0F, -3.0F, 0.0F, 0.0F, 0.35F));
  // rear fins on the first tail segment
  tail1.m_171599_("fin_l", CubeListBuilder.m_171558_()
   .m_171514_(76, 53).m_171481_(-5.0F, -0.5F, -2.0F, 5.0F, 1.0F, 4.0F),
   PartPose.m_171423_(-3.5F, 0.0F, 4.0F, 0.0F, 0.0F, -0.5F));
  tail1.m_171599_("fin_r", CubeListBuilder.m_171558_()
   .m_171514_(94, 53).m_171481_(0.0F, -0.5F, -2.0F, 5.0F, 1.0F, 4.0F),
   PartPose.m_171423_(3.5F, 0.0F, 4.0F, 0.0F, 0.0F, 0.5F));

  // --- dorsal plates ---
  body.m_171599_("plate0", CubeListBuilder.m_171558_()
   .m_171514_(56, 53).m_171481_(-1.0F, -4.0F, -1.5F, 2.0F, 4.0F, 3.0F),
   PartPose.m_171419_(0.0F, -5.0F, -6.0F));
  // The four torso plates sit at z -6, -2, 2 and 6, spread along the torso's 14-unit length from
  // -7 to 7, on its top face at y -5.
  body.m_171599_("plate1", CubeListBuilder.m_171558_()
   .m_171514_(98, 40).m_171481_(-1.0F, -5.0F, -1.5F, 2.0F, 5.0F, 3.0F),
   PartPose.m_171419_(0.0F, -5.0F, -2.0F));
  body.m_171599_("plate2", CubeListBuilder.m_171558_()
   .m_171514_(108, 40).m_171481_(-1.0F, -5.0F, -1.5F, 2.0F, 5.0F, 3.0F),
   PartPose.m_171419_(0.0F, -5.0F, 2.0F));
  body.m_171599_("plate3", CubeListBuilder.m_171558_()
   .m_171514_(66, 53).m_171481_(-1.0F, -4.0F, -1.5F, 2.0F, 4.0F, 3.0F),
   PartPose.m_171419_(0.0F, -5.0F, 6.0F));
  tail1.m_171599_("tailplate0", CubeListBuilder.m_171558_()
   .m_171514_(112, 53).m_171481_(-0.5F, -3.0F, -1.0F, 1.0F, 3.0F, 2.0F),
   PartPose.m_171419_(0.0F, -3.5F, 1.0F));
  tail1.m_171599_("tailplate1", CubeListBuilder.m_171558_()
   .m_171514_(118, 53).m_171481_(-0.5F, -2.0F, -1.0F, 1.0F, 2.0F, 2.0F),
   PartPose.m_171419_(0.0F, -3.5F, 5.0F));

  return LayerDefinition.m_171565_(mesh, 128, 128);
 }

 public ModelPart m_142109_() {
  return root;
 }

 @Override
 public void m_6973_(T entity, float limbSwing, float limbSwingAmount,
                       float ageInTicks, float netHeadYaw, float headPitch) {
  this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

  // Amplitude grows with limbSwingAmount: the factor is 0.12 at 0 and 0.37 at 1, and the neck and
  // all three tail segments share this one value.
  float swim = Mth.m_14031_(ageInTicks * 0.1F) * (0.12F + limbSwingAmount * 0.25F);
  float age = entity.getStateAge(0.0F);

  // --- IDLE baseline: the lazy serpent swim ---
  body.f_104203_ = 0.0F;
  neck.f_104203_ = 0.0F;
  // The neck swings against the tail (negative swim) and adds a quarter of netHeadYaw, converted
  // from degrees to radians by 0.017453292F.
  neck.f_104204_ = -swim * 0.8F + netHeadYaw * 0.017453292F * 0.25F;
  // The 0.2F here and the 0.28F for the jaw equal the pitches set in createBodyLayer, so the idle
  // pose keeps those rest angles and adds to them.
  head.f_104203_ = 0.2F + headPitch * 0.017453292F * 0.25F;
  jaw.f_104203_ = 0.28F + (Mth.m_14031_(ageInTicks * 0.2F) + 1.0F) * 0.12F;
  // The multipliers grow toward the tip and each segment is a child of the one before, so the yaws
  // add up along the chain and the tip swings widest.
  tail1.f_104204_ = swim;
  tail2.f_104204_ = swim * 1.6F;
  tail3.f_104204_ = swim * 2.2F;

  // --- STATE OVERLAYS ---
  switch (entity.getState()) {
   case WINDUP -> {
    // the spine rears up over the first 20 ticks of the state
    float rear = Mth.m_14036_(age / 20.0F, 0.0F, 1.0F);
    // At a state age of 10, rear is 0.5, which gives body -0.15, neck -0.275, head 0.4 and jaw
    // 0.58.
    body.f_104203_ = -0.3F * rear;
    neck.f_104203_ = -0.55F * rear;
    // Scales the idle neck yaw set above instead of replacing it, keeping 30% of the swim and the
    // head turn.
    neck.f_104204_ *= 0.3F;
    head.f_104203_ = 0.2F + 0.4F * rear;
    jaw.f_104203_ = 0.28F + 0.6F * rear;
    // tail swung to one side, coiling
    tail1.f_104204_ = 0.5F * rear;
    tail2.f_104204_ = 0.65F * rear;
    tail3.f_104204_ = 0.8F * rear;
   }
   case CHARGING -> {
    // body pitched forward, fast tail beat
    float beat = Mth.m_14031_(ageInTicks * 0.9F);
    body.f_104203_ = 0.1F;
    neck.f_104203_ = 0.12F;
    neck.f_104204_ = beat * 0.1F;
    head.f_104203_ = 0.05F;
    jaw.f_104203_ = 0.8F; // the maw gapes wide
    tail1.f_104204_ = beat * 0.45F;
    tail2.f_104204_ = beat * 0.7F;
    tail3.f_104204_ = beat * 0.95F;
   }
   case SURFACED -> {
    // wallowing at the surface — long, slow breathing sway
    float slump = Mth.m_14036_(age / 15.0F, 0.0F, 1.0F);
    float breath = Mth.m_14031_(ageInTicks * 0.09F) * 0.06F;
    body.f_104203_ = 0.12F * slump;
    neck.f_104203_ = 0.35F * slump + breath;
    // Once slump is full after 15 ticks, the head pitch has gone from 0.2 to -0.1 while the neck
    // pitch has risen to 0.35 plus breath.
    head.f_104203_ = 0.2F - 0.3F * slump;
    jaw.f_104203_ = 0.18F + breath * 3.0F;
    tail1.f_104204_ = swim * 0.3F;
    tail2.f_104204_ = swim * 0.4F;
    tail3.f_104204_ = swim * 0.5F;
   }
   default -> {
   }
  }

  // tail sweep: overrides the tail pose while the phase is non-zero
  int sweep = entity.getSweepPhase();
  // Runs after the switch, so a non-zero phase replaces the tail yaw of every state; a phase of 0
  // leaves the state's pose.
  if (sweep > 0) {
   // positive phase: tail drawn back to one side
   float draw = Mth.m_14036_(sweep / 24.0F, 0.0F, 1.0F);
   // The int sweep is divided by 24.0F, so a phase of 12 gives draw 0.5 and yaws of -0.5, -0.6 and
   // -0.65.
   tail1.f_104204_ = -1.0F * draw;
   tail2.f_104204_ = -1.2F * draw;
   tail3.f_104204_ = -1.3F * draw;
  } else if (sweep < 0) {
   // negative phase: tail whips across from the drawn-back pose
   float through = 1.0F + (sweep / 6.0F);
   // At -6, through is 0 and the yaws are -1.0, -1.2 and -1.3, the same as a full positive draw;
   // at -3, through is 0.5 and all three yaws come to 0.1.
   tail1.f_104204_ = -1.0F + 2.2F * through;
   tail2.f_104204_ = -1.2F + 2.6F * through;
   tail3.f_104204_ = -1.3F + 2.8F * through;
  }
 }
}
