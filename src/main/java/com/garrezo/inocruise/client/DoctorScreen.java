package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.NoteScreen;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.FeverPackets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * A doctor's note: the remedies asked for, one row each, with what the player
 * carries of each, what it pays, and a button to deliver it.
 */
public class DoctorScreen extends NoteScreen
{
	private static final ResourceLocation CHEMIST = new ResourceLocation("inocruise", "textures/gui/profession/chemist.png");

	public static final int WIDTH = 286;
	public static final int ROW_Y = 26;
	public static final int PITCH = 24;
	public static final int DELIVER_WIDTH = 56;

	/** Side of the profession XP mark. */
	private static final int MARK = 10;

	private final int doctor;
	/**
	 * Replaced by show() when an update arrives for this doctor.
	 */
	private List<FeverPackets.Row> rows;
	private int sick;

	/**
	 * One deliver button per row, rebuilt with the screen.
	 */
	private final List<PlankButton> deliver = new ArrayList<>();

	private int left;
	private int top;
	private int height;

	public DoctorScreen(int doctor, List<FeverPackets.Row> rows, int sick)
	{
		super(Component.m_237115_("inocruise.doctor.title"));
		this.doctor = doctor;
		this.rows = rows;
		this.sick = sick;
	}

	/**
	 * Opens the note, refreshes the one already open for this doctor, or closes
	 * it once nothing is asked.
	 *
	 * @param doctor   which doctor
	 * @param rows     what is asked, one row per remedy
	 * @param sick     the count shown in the footer
	 * @param upToDate whether the player already has this state; if set, no new
	 *                 note is opened
	 */
	public static void show(int doctor, List<FeverPackets.Row> rows, int sick, boolean upToDate)
	{
		Minecraft mc = Minecraft.m_91087_();
		if (rows.isEmpty())
		{
			// Nothing left to ask for: close the note.
			if (mc.f_91080_ instanceof DoctorScreen screen && screen.doctor == doctor)
			{
				mc.m_91152_(null);
			}
			return;
		}
		if (mc.f_91080_ instanceof DoctorScreen screen && screen.doctor == doctor)
		{
			screen.rows = rows;
			screen.sick = sick;
			screen.m_232761_();
			return;
		}
		// Only open a new note when this update is not already up to date.
		if (!upToDate)
		{
			mc.m_91152_(new DoctorScreen(doctor, rows, sick));
		}
	}

	/**
	 * @return what is asked, top to bottom
	 */
	public List<FeverPackets.Row> rows()
	{
		return this.rows;
	}

	/**
	 * The deliver button of one row.
	 *
	 * @param row which row
	 * @return its button
	 */
	public PlankButton deliverButton(int row)
	{
		return this.deliver.get(row);
	}

	@Override
	protected void m_7856_()
	{
		// Leaves room for at least one row even when none are asked. Three rows give 26 + 3 × 24 +
		// 22 = 120.
		this.height = ROW_Y + Math.max(1, this.rows.size()) * PITCH + 22;
		this.left = (this.f_96543_ - WIDTH) / 2;
		this.top = (this.f_96544_ - this.height) / 2;

		// Cleared before rebuilding, so button i always belongs to row i. deliverButton() relies
		// on that and throws for an index past the last row.
		this.deliver.clear();
		for (int row = 0; row < this.rows.size(); row++)
		{
			// The row index, not the item, is what is sent with the deliver request.
			final int index = row;
			// Right-aligned inside the 13-pixel margin: left + 286 − 13 − 56 = left + 217.
			PlankButton button = this.m_142416_(new PlankButton(
				this.left + WIDTH - 13 - DELIVER_WIDTH,
				this.top + ROW_Y + row * PITCH + 1,
				DELIVER_WIDTH, 20,
				Component.m_237115_("inocruise.contract.deliver"),
				pressed -> CruiseNetwork.CHANNEL.sendToServer(new FeverPackets.Deliver(this.doctor, index))
			));
			this.deliver.add(button);
		}
		this.refresh();
	}

	/**
	 * Show each button while its row still lacks something, and enable it when
	 * the player carries the item.
	 */
	protected void refresh()
	{
		// Visibility and enablement are set independently. A finished row hides its button even
		// while the item is carried.
		for (int row = 0; row < this.rows.size(); row++)
		{
			FeverPackets.Row line = this.rows.get(row);
			PlankButton button = this.deliver.get(row);
			button.f_93624_ = line.left() > 0;
			button.f_93623_ = this.carried(line) > 0;
		}
	}

	/**
	 * What is on the player for this line.
	 *
	 * @param line the line
	 * @return how many, right now, straight off the inventory
	 */
	private int carried(FeverPackets.Row line)
	{
		return this.f_96541_ == null || this.f_96541_.f_91074_ == null
			? 0
			: this.f_96541_.f_91074_.m_150109_().m_18947_(line.item());
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick)
	{
		this.m_280273_(g);
		sheet(g, this.left, this.top, WIDTH, this.height);

		title(g, this.left, this.top);

		int textX = this.left + 13 + 22 + 4;
		// Text starts at left + 39, so 174 pixels end at left + 213, 4 pixels short of the deliver
		// button.
		int textWidth = 174;
		ItemStack hovered = ItemStack.f_41583_;
		Component hoveredNote = null;

		for (int row = 0; row < this.rows.size(); row++)
		{
			FeverPackets.Row line = this.rows.get(row);
			boolean done = line.left() == 0;
			int top = this.top + ROW_Y + row * PITCH;

			int ink = done ? 0xFF6E5032 : 0xFF4A2E16;
			slot(g, this.left + 13, top);
			ItemStack remedy = new ItemStack(line.item());
			g.m_280480_(remedy, this.left + 13 + 3, top + 3);

			Component wanted = Component.m_237110_("inocruise.doctor.wanted", line.item().m_41466_(), line.got(), line.count());
			g.m_280056_(this.f_96547_, fit(wanted.getString(), textWidth), textX, top + 2, ink, false);

			String pay = Component.m_237110_("inocruise.doctor.pay", AkumaAmounts.grouped(line.pay()), line.xp()).getString();
			// Keeps room for the mark and its 2-pixel gap after the pay line.
			pay = fit(pay, textWidth - MARK - 2);
			g.m_280056_(this.f_96547_, pay, textX, top + 12, done ? 0xFF6E5032 : 0xFF2F6E1F, false);

			// Mark of the profession this row's XP goes to
			int markX = textX + this.f_96547_.m_92895_(pay) + 2;
			// The whole 64 × 64 image, drawn at MARK × MARK.
			g.m_280411_(CHEMIST, markX, top + 11, MARK, MARK, 0, 0, 64, 64, 64, 64);

			if (mouseX >= markX && mouseX < markX + MARK && mouseY >= top + 11 && mouseY < top + 11 + MARK)
			{
				hoveredNote = Component.m_237110_("inocruise.board.xp_in", Component.m_237115_("profession.inocruise.chemist"));
			}

			if (done)
			{
				Component taken = Component.m_237115_("inocruise.contract.taken_label");
				// Centred where the deliver button would sit: left + 286 − 13 − 28, less half the
				// label's width.
				g.m_280614_(this.f_96547_, taken, this.left + WIDTH - 13 - DELIVER_WIDTH / 2 - this.f_96547_.m_92852_(taken) / 2, top + 7, 0xFF6E5032, false);
			}
			else
			{
				// What is carried, over this row's icon
				String carried = String.valueOf(this.carried(line));
				g.m_280168_().m_85836_();
				// The 200 depth offset puts the count in front of the item icon.
				g.m_280168_().m_252880_(0, 0, 200);
				// Right-aligned 1 pixel inside the slot's right edge. It turns green once any of
				// the item is carried.
				g.m_280056_(this.f_96547_, carried, this.left + 13 + 22 - 1 - this.f_96547_.m_92895_(carried), top + 22 - 9, this.carried(line) > 0 ? 0xFF7CFC5A : 0xFFFFFFFF, true);
				g.m_280168_().m_85849_();
			}

			if (mouseX >= this.left + 13 && mouseX < this.left + 13 + 22 && mouseY >= top && mouseY < top + 22)
			{
				hovered = remedy;
			}
		}

		// Sits 5 pixels below where the next row would start, inside the 22 pixels the height adds
		// after the last row.
		int footerY = this.top + ROW_Y + this.rows.size() * PITCH + 5;
		Component footer = Component.m_237110_("inocruise.doctor.footer", this.sick);
		g.m_280056_(this.f_96547_, fit(footer.getString(), WIDTH - 13 * 2), this.left + 13, footerY, 0xFF6E5032, false);

		this.renderOver(g, mouseX, mouseY, partialTick, hovered, hoveredNote);
	}
}
