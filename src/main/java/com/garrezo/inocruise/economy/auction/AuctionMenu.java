package com.garrezo.inocruise.economy.auction;

import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The auction house's menu. The panel has a fixed size, so the goods slot and
 * the inventory rows sit at fixed pixels.
 */
public class AuctionMenu extends AbstractContainerMenu {

	/** One slot, its outline and the gap between two of them. */
	public static final int SLOT = 22;

	/** From the window's edge to anything drawn inside it. */
	public static final int MARGIN = 13;

	/** The panel's size. */
	public static final int WIDTH = 224, HEIGHT = 222;

	/** The gap between a slot's outline and the item drawn in it. */
	public static final int INSET = 3;

	/** The goods slot outline's top-left. */
	public static final int INPUT_X = MARGIN, INPUT_Y = 30;

	/** The player inventory's three rows of nine, from its top row. */
	public static final int PLAYER_Y = 120;

	/**
	 * The hotbar sits 4 px below the third inventory row: 120 + 3 * 22 + 4 = 190.
	 */
	public static final int HOTBAR_Y = PLAYER_Y + 3 * SLOT + 4;

	private final BlockPos pos;
	/**
	 * Any change to the goods slot is passed on to this menu's slot-changed hook, so the menu
	 * reacts when the goods are swapped.
	 */
	private final Container goods = new SimpleContainer(1) {
		@Override
		public void m_6596_() {
			super.m_6596_();
			AuctionMenu.this.m_6199_(this);
		}
	};

	/** Only read on the client; on the server the slots are always shown. */
	private boolean showSlots;

	/** What the server has listed last — on the pane the client might still be on. */
	private AuctionView.Tab reading = AuctionView.Tab.BUY;
	/**
	 * Defaults to the first category until the server reports one.
	 */
	private AuctionCategory readingCategory = AuctionCategory.values()[0];

	/**
	 * Maps the action the server last answered to the tab it fills. MINE, CANCEL and CLAIM go to
	 * MINE; SELL_INFO and LIST go to SELL; any other action goes to BUY.
	 */
	public void reads(AuctionActions.Action action, AuctionCategory category) {
		this.reading = switch (action) {
			case MINE, CANCEL, CLAIM -> AuctionView.Tab.MINE;
			case SELL_INFO, LIST -> AuctionView.Tab.SELL;
			default -> AuctionView.Tab.BUY;
		};
		this.readingCategory = category;
	}

	public AuctionView.Tab reading() {
		return reading;
	}

	public AuctionCategory readingCategory() {
		return readingCategory;
	}

	public AuctionMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
		// The block position is the only thing read from the opening buffer, so the server must
		// write exactly that.
		this(id, inventory, buffer.m_130135_());
	}

	public AuctionMenu(int id, Inventory inventory, BlockPos pos) {
		super(CruiseMenus.AUCTION.get(), id);
		this.pos = pos;

		m_38897_(new Slot(this.goods, 0, INPUT_X + INSET, INPUT_Y + INSET) {
			@Override
			public boolean m_6659_() {
				return slotsShown(inventory.f_35978_);
			}
		});

		// Menu slots 1 to 27 hold inventory slots 9 to 35, the three main rows. Menu slots 28 to
		// 36 hold the hotbar, inventory slots 0 to 8.
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 9; column++)
				m_38897_(new Slot(inventory, column + row * 9 + 9,
						INPUT_X + INSET + column * SLOT, PLAYER_Y + INSET + row * SLOT) {
					@Override
					public boolean m_6659_() {
						return slotsShown(inventory.f_35978_);
					}
				});

		for (int column = 0; column < 9; column++)
			m_38897_(new Slot(inventory, column, INPUT_X + INSET + column * SLOT, HOTBAR_Y + INSET) {
				@Override
				public boolean m_6659_() {
					return slotsShown(inventory.f_35978_);
				}
			});
	}

	/** On the server the slots always count; on the client only while the
	 * screen shows them. */
	private boolean slotsShown(Player player) {
		return !player.m_9236_().m_5776_() || showSlots;
	}

	public void showSlots(boolean shown) {
		this.showSlots = shown;
	}

	public ItemStack goods() {
		return goods.m_8020_(0);
	}

	public Container goodsContainer() {
		return goods;
	}

	public BlockPos pos() {
		return pos;
	}

	@Override
	public boolean m_6875_(Player player) {
		// The menu stays open only while the block is still an auction house and the player is
		// within 8 blocks of its centre (squared distance under 64).
		return player.m_9236_().m_8055_(pos).m_60713_(CruiseBlocks.AUCTION_HOUSE.get())
				&& player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < 64;
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		Slot slot = f_38839_.get(index);
		if (!slot.m_6657_()) return ItemStack.f_41583_;
		ItemStack stack = slot.m_7993_();
		ItemStack moved = stack.m_41777_();

		if (index == 0) {
			// The goods slot's stack goes into the whole inventory, hotbar first.
			if (!m_38903_(stack, 1, f_38839_.size(), true)) return ItemStack.f_41583_;
		} else if (!m_38903_(stack, 0, 1, false)) {
			return ItemStack.f_41583_;
		}

		// An emptied source slot is cleared; a partly moved one is only marked changed.
		if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
		return moved;
	}

	@Override
	public void m_6877_(Player player) {
		super.m_6877_(player);
		// Only the server hands the goods slot's stack back to the player on close; the client
		// leaves the container alone.
		if (!player.m_9236_().m_5776_()) m_150411_(player, goods);
	}
}
