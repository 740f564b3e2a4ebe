package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.NoteScreen;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.distress.ShipRepair;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.DistressPackets;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * The note a ship in distress shows: what its repair asks for, what the player
 * carries of each need, and how far the repair has come.
 */
public class DistressScreen extends NoteScreen
{
	/** Ink of a line whose need is complete. */
	private static final int DONE_INK = 0xFF2E6B2E;

	/**
	 * Need rows start at NEEDS_Y + ordinal × ROW. With three needs, the last starts at 36 + 2 × 25
	 * = 86, and its 22-pixel slot ends at 108, above the state lines at STATE_Y.
	 */
	public static final int WIDTH = 344;
	public static final int HEIGHT = 186;
	public static final int NEEDS_Y = 36;
	public static final int ROW = 25;
	public static final int STATE_Y = 114;
	public static final int LINE = 11;
	public static final int BUTTON_Y = 136;
	public static final int FOOTER_Y = 160;
	public static final int BUTTON_WIDTH = 60;

	/**
	 * Fixed at construction. show() matches updates against it, so an update for another captain
	 * never touches this note.
	 */
	private final int captain;

	/**
	 * The latest state of the repair, replaced when an update arrives.
	 */
	private DistressPackets.Show repair;

	@Nullable
	private PlankButton deliver;

	private int x0;
	private int y0;

	public DistressScreen(DistressPackets.Show repair)
	{
		super(Component.m_237115_("inocruise.distress.title"));
		this.captain = repair.captain();
		this.repair = repair;
	}

	/**
	 * Open on the repair, refresh the note that is already open, or close it.
	 *
	 * @param repair every line of it
	 */
	public static void show(DistressPackets.Show repair)
	{
		Minecraft mc = Minecraft.m_91087_();
		boolean open = mc.f_91080_ instanceof DistressScreen screen && screen.captain == repair.captain();

		// No event any more: close the note if it is open.
		if (repair.event() == 0)
		{
			if (open)
			{
				mc.m_91152_(null);
			}
			return;
		}

		// An open note for the same captain keeps its screen and takes the new state. A second
		// note is never opened over it.
		if (open)
		{
			DistressScreen screen = (DistressScreen) mc.f_91080_;
			screen.repair = repair;
			screen.m_232761_();
			return;
		}
		// Only open a new note when this update is not already up to date.
		if (!repair.upToDate())
		{
			mc.m_91152_(new DistressScreen(repair));
		}
	}

	/**
	 * @return what is asked
	 */
	public DistressPackets.Show repair()
	{
		return this.repair;
	}

	/**
	 * @return the deliver button, or null once the ship is repaired
	 */
	@Nullable
	public PlankButton deliverButton()
	{
		return this.deliver;
	}

	/**
	 * What the player carries of each need.
	 *
	 * @return what is carried, indexed like {@link ShipRepair.Need#values()}
	 */
	private int[] carried()
	{
		// Without a player every count is zero, which leaves the deliver button disabled.
		if (this.f_96541_ == null || this.f_96541_.f_91074_ == null)
		{
			return new int[ShipRepair.Need.values().length];
		}
		// Indexed by need ordinal, like the loop in refresh().
		return ShipRepair.carried(this.f_96541_.f_91074_.m_150109_());
	}

	/**
	 * How much of the repair is done, measured by pay value.
	 *
	 * @return a whole percentage
	 */
	private int percent()
	{
		// Summed as a long so the products cannot overflow an int before the division. The
		// percentage truncates: 399 paid of 400 shows 99, not 100.
		long paid = 0;
		for (ShipRepair.Need need : ShipRepair.Need.values())
		{
			paid += this.repair.delivered(need) * need.pay();
		}
		return (int) (100 * paid / ShipRepair.listPay());
	}

	@Override
	protected void m_7856_()
	{
		this.x0 = (this.f_96543_ - WIDTH) / 2;
		this.y0 = (this.f_96544_ - HEIGHT) / 2;

		// Reset first, so a repaired ship leaves no button behind and deliverButton() returns
		// null.
		this.deliver = null;
		if (!this.repair.repaired())
		{
			// Right-aligned inside a 13-pixel margin: x0 + 344 − 13 − 60 = x0 + 271.
			this.deliver = this.m_142416_(new PlankButton(
				this.x0 + WIDTH - 13 - BUTTON_WIDTH, this.y0 + BUTTON_Y, BUTTON_WIDTH, 20,
				Component.m_237115_("inocruise.distress.deliver"),
				pressed -> CruiseNetwork.CHANNEL.sendToServer(new DistressPackets.Deliver(this.captain))
			));
		}
		// The button's state depends on the new repair state, so it is worked out again every time
		// the screen is laid out.
		this.refresh();
	}

	/**
	 * Enable the deliver button only when something carried is still lacking.
	 */
	protected void refresh()
	{
		if (this.deliver == null)
		{
			return;
		}
		int[] carried = this.carried();
		boolean useful = false;
		for (ShipRepair.Need need : ShipRepair.Need.values())
		{
			// Carrying only needs that are already complete does not count.
			useful |= carried[need.ordinal()] > 0 && this.repair.lacking(need) > 0;
		}
		this.deliver.f_93623_ = useful;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick)
	{
		this.m_280273_(g);
		sheet(g, this.x0, this.y0, WIDTH, HEIGHT);

		int left = this.x0 + 13;
		// Text starts after the 22-pixel slot and a 4-pixel gap.
		int textX = left + 22 + 4;

		title(g, this.x0, this.y0);

		// What is asked:

		g.m_280614_(this.f_96547_, Component.m_237115_("inocruise.distress.asks"), left, this.y0 + LINE * 2 + 1, 0xFF6E5032, false);

		ItemStack hovered = ItemStack.f_41583_;
		int[] carried = this.carried();
		for (ShipRepair.Need need : ShipRepair.Need.values())
		{
			int rowY = this.y0 + NEEDS_Y + need.ordinal() * ROW;
			ItemStack icon = new ItemStack(need.icon());
			boolean complete = this.repair.lacking(need) == 0;

			slot(g, left, rowY);
			g.m_280480_(icon, left + 3, rowY + 3);

			// What is still wanted, and what is here to give it.
			g.m_280614_(this.f_96547_, Component.m_237110_(
				"inocruise.distress.count",
				Component.m_237115_("inocruise.distress.need." + need.key()),
				this.repair.delivered(need), need.wanted()
			), textX, rowY + 3, complete ? DONE_INK : 0xFF4A2E16, false);

			Component carrying;
			if (complete)
			{
				carrying = Component.m_237115_("inocruise.distress.complete");
			}
			else
			{
				// Planks use their own carry line. Every other need shares the plain key.
				String key = "inocruise.distress.carry" + (need == ShipRepair.Need.PLANKS ? ".planks" : "");
				carrying = Component.m_237110_(key, carried[need.ordinal()], need.pay());
			}
			g.m_280614_(this.f_96547_, carrying, textX, rowY + 13, complete ? DONE_INK : 0xFF6E5032, false);

			// The hover box is the 22 × 22 slot, not the text beside it.
			if (mouseX >= left && mouseX < left + 22 && mouseY >= rowY && mouseY < rowY + 22)
			{
				hovered = icon;
			}
		}

		// The work as it stands:

		int y = this.y0 + STATE_Y;
		g.m_280614_(this.f_96547_,
			this.repair.repaired()
				? Component.m_237115_("inocruise.distress.repaired_window")
				: Component.m_237110_("inocruise.distress.progress", this.percent()),
			left, y, this.repair.repaired() ? DONE_INK : 0xFF4A2E16, false);
		g.m_280614_(this.f_96547_,
			Component.m_237110_("inocruise.distress.paid", AkumaAmounts.grouped(this.repair.paid())),
			left, y + LINE, 0xFF4A2E16, false);

		// Footer:

		g.m_280614_(this.f_96547_, Component.m_237115_("inocruise.distress.footer.1"), left, this.y0 + FOOTER_Y, 0xFF6E5032, false);
		g.m_280614_(this.f_96547_, Component.m_237115_("inocruise.distress.footer.2"), left, this.y0 + FOOTER_Y + LINE - 1, 0xFF6E5032, false);

		this.renderOver(g, mouseX, mouseY, partialTick, hovered, null);
	}
}
