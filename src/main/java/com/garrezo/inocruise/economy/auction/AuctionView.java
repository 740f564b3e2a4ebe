/*
 * Carries one player's auction screen contents across the network. write puts the tab, each row,
 * the claim totals, the lot counts, tax, cheapest prices and average into the buffer, and read
 * takes them back in exactly that order. A field added to one method must go in the same place in
 * the other.
 */
package com.garrezo.inocruise.economy.auction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** Everything the auction screen shows, gathered for one player. */
public record AuctionView(
		Tab tab,
		List<Row> rows,
		long claimBelly,
		int claimLots,
		int myLots,
		int maxLots,
		double tax,
		long[] cheapest,
		double average) {

	/** The most rows read from the network. */
	public static final int MAX_ROWS = 300;

	public enum Tab {
		BUY,
		SELL,
		MINE
	}

	public record Row(ItemStack stack, long id, long price, int available, long millisLeft, double average) {
	}

	public void write(FriendlyByteBuf buf) {
		buf.m_130068_(tab);
		buf.m_130130_(rows.size());
		for (Row row : rows) {
			buf.m_130055_(row.stack());
			buf.writeLong(row.id());
			buf.writeLong(row.price());
			buf.m_130130_(row.available());
			buf.writeLong(row.millisLeft());
			buf.writeDouble(row.average());
		}
		buf.writeLong(claimBelly);
		buf.m_130130_(claimLots);
		buf.m_130130_(myLots);
		buf.m_130130_(maxLots);
		buf.writeDouble(tax);
		buf.m_130091_(cheapest);
		buf.writeDouble(average);
	}

	public static AuctionView read(FriendlyByteBuf buf) {
		Tab tab = buf.m_130066_(Tab.class);
		// The row loop runs at most MAX_ROWS times, whatever count the buffer holds.
		int size = Math.min(MAX_ROWS, buf.m_130242_());
		List<Row> rows = new ArrayList<>();
		// Java evaluates constructor arguments left to right, so each row's fields come off the
		// buffer in the order write put them.
		for (int i = 0; i < size; i++)
			rows.add(new Row(buf.m_130267_(), buf.readLong(), buf.readLong(),
					buf.m_130242_(), buf.readLong(), buf.readDouble()));

		return new AuctionView(tab, rows, buf.readLong(), buf.m_130242_(), buf.m_130242_(),
				buf.m_130242_(), buf.readDouble(), buf.m_178381_(), buf.readDouble());
	}
}
