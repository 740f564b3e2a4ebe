package com.garrezo.inocruise.client;

import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.ErrandPackets;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.init.i18n.ModI18n;
import xyz.pixelatedw.mineminenomi.ui.screens.DialogueScreen;

/**
 * A villager's errand, asked through the dialogue screen: the request as the
 * message, a button to give the items or take the parcel, and one to leave.
 */
public class ErrandDialogueScreen extends DialogueScreen
{
	private final ErrandPackets.Ask asked;

	public ErrandDialogueScreen(LivingEntity civilian, ErrandPackets.Ask asked)
	{
		super(civilian);
		this.asked = asked;
	}

	/**
	 * The request as the villager says it: a parcel to carry to someone, or a
	 * count of items to bring.
	 *
	 * @return the line of it
	 */
	public Component line()
	{
		if (this.asked.parcel())
		{
			return Component.m_237110_(
				"inocruise.errand.parcel.ask",
				this.asked.to(), this.asked.where(), this.asked.x(), this.asked.z(), AkumaAmounts.grouped(this.asked.reward())
			);
		}

		// The key depends on what is asked (a fish of a size, a rare creature, or
		// plain items) and on whether it is due today.
		String what = this.asked.size() > 0 ? "catch.fish."
			: this.asked.rare() ? "catch.creature." : "ask.";
		// Any value of 1 or less, including 0, reads as due today.
		String time = this.asked.days() <= 1 ? "today" : "days";
		// Every key receives the same five arguments in this order. The size is truncated to a
		// whole number.
		return Component.m_237110_(
			"inocruise.errand." + what + time,
			this.asked.count(), this.asked.item().m_41466_(), AkumaAmounts.grouped(this.asked.reward()), this.asked.days(), (int) this.asked.size()
		);
	}

	/**
	 * @return what is asked
	 */
	public ErrandPackets.Ask asked()
	{
		return this.asked;
	}

	/**
	 * @return whether there is something to give yet
	 */
	public boolean ready()
	{
		// A parcel can always be taken. Items need the full count carried.
		return this.asked.parcel() || this.asked.carried() >= this.asked.count();
	}

	/**
	 * Sends the give request for this errand to the server.
	 */
	public void give()
	{
		CruiseNetwork.CHANNEL.sendToServer(new ErrandPackets.Give(this.asked.civilian()));
	}

	@Override
	public void setupDialogue()
	{
		this.setMessage(this.line());

		// Shows how much of the asked count is carried; disabled until there is enough.
		InteractionAction give = new InteractionAction(
			this.asked.parcel()
				? Component.m_237115_("inocruise.errand.parcel.take")
				: Component.m_237110_("inocruise.errand.give", Math.min(this.asked.carried(), this.asked.count()), this.asked.count()),
			button -> this.give()
		);
		if (!this.ready())
		{
			give.disable();
		}

		this.addInteraction(give);
		this.addInteraction(new InteractionAction(ModI18n.GUI_QUIT, button -> this.m_7379_()));
	}

	/**
	 * The game keeps running behind the dialogue.
	 */
	@Override
	public boolean m_7043_()
	{
		return false;
	}

	/**
	 * Opens the dialogue for the asking villager, if it is loaded.
	 *
	 * @param asked what is asked
	 */
	public static void open(ErrandPackets.Ask asked)
	{
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
		{
			return;
		}
		// If the villager is not loaded here, or is not a living entity, nothing opens.
		Entity entity = mc.f_91073_.m_6815_(asked.civilian());
		if (entity instanceof LivingEntity speaker)
		{
			mc.m_91152_(new ErrandDialogueScreen(speaker, asked));
		}
	}
}
