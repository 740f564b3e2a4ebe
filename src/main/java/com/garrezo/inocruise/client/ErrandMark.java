package com.garrezo.inocruise.client;

import com.garrezo.inocruise.village.CivilianEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws a bold "!" over a villager who is asking for an errand.
 */
@Mod.EventBusSubscriber(modid = "inocruise", value = Dist.CLIENT)
public final class ErrandMark
{
	/**
	 * Furthest distance from the camera, in blocks, at which the mark is drawn.
	 */
	public static final double SEEN = 24.0D;

	/** How far above the head the mark draws, in blocks. */
	public static final float OVER = 1.2F;
	/** Scale the mark is drawn at. */
	public static final float SCALE = 0.05F;
	/** The mark's colour. */
	public static final int COLOUR = 0xFFD23C;
	/** Outline colour of the mark. */
	public static final int RIM = 0x4A2C00;

	/**
	 * Built once and shared by every draw.
	 */
	private static final FormattedCharSequence MARK = Component.m_237113_("!").m_130940_(ChatFormatting.BOLD).m_7532_();

	private ErrandMark()
	{
	}

	/**
	 * Should the mark be drawn?
	 *
	 * @param civilian    who may be asking
	 * @param distanceSqr squared distance from the camera
	 * @return whether to draw it
	 */
	public static boolean shown(CivilianEntity civilian, double distanceSqr)
	{
		// Comparing squared distances avoids a square root. The limit is 24² = 576.
		return civilian.asking() && civilian.m_6084_() && !civilian.m_20145_() && distanceSqr <= SEEN * SEEN;
	}

	@SubscribeEvent
	public static void onRender(RenderLivingEvent.Post<?, ?> event)
	{
		Minecraft mc = Minecraft.m_91087_();
		if (!(event.getEntity() instanceof CivilianEntity civilian)
			|| !shown(civilian, mc.m_91290_().m_114471_(civilian)))
		{
			return;
		}

		Font font = mc.f_91062_;
		PoseStack pose = event.getPoseStack();
		pose.m_85836_();
		// Measured from the feet: the entity's height plus OVER.
		pose.m_252880_(0.0F, civilian.m_20206_() + OVER, 0.0F);
		pose.m_252781_(mc.m_91290_().m_253208_());
		// At 0.05, twenty font pixels span one block.
		pose.m_85841_(-SCALE, -SCALE, SCALE);
		// Full brightness, so the mark reads in the dark.
		font.m_168645_(MARK, -font.m_92724_(MARK) / 2.0F, 0.0F, COLOUR, RIM, pose.m_85850_().m_252922_(),
			event.getMultiBufferSource(), 15728880);
		pose.m_85849_();
	}
}
