package com.garrezo.inocruise.village;

import com.garrezo.inocruise.network.FeverPackets;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The village doctor. A visitor who shows the fever screen to players who talk to him.
 */
public class VillageDoctorEntity extends VillageVisitorEntity
{
	public static final ResourceLocation TEXTURE = new ResourceLocation("inocruise", "textures/models/village_doctor.png");

	public VillageDoctorEntity(final EntityType<? extends VillageDoctorEntity> type, final Level level)
	{
		super(type, level, TEXTURE);
	}

	/** Show the fever screen to the player, server side, on a main hand interaction. */
	@Override
	protected InteractionResult m_6071_(final Player player, final InteractionHand hand)
	{
		// Off-hand calls pass, so one click sends the screen once, from the main hand only.
		if (hand != InteractionHand.MAIN_HAND)
			return InteractionResult.PASS;

		// The screen is only sent from the server side; nothing is sent for a client-side player.
		if (player instanceof ServerPlayer asking)
			FeverPackets.show(asking, this);

		return InteractionResult.m_19078_(this.m_9236_().m_5776_());
	}

	@Override
	protected Component m_5677_()
	{
		return Component.m_237115_("entity.inocruise.village_doctor");
	}
}
