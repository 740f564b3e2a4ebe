/*
 * Runs the client side of the merchant's selling menu, with two pages chosen by a flag held in the
 * menu. The sell page shows the offer slots, the amount offered and the purse. The contracts page
 * shows each contract's wanted goods, reward and a deliver button. Button presses never change
 * items on the client: they send menu button ids, SELL or DELIVER plus a contract index, through
 * the game mode to the server. Deliver buttons are built once per init from the menu's contract
 * list, and showPage runs on init and every container tick to keep visibility, labels and enabled
 * states in step with the menu.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.ParchmentNote;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.economy.SellMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.ui.widget.FactionButton;
import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * The merchant's sell screen, drawn on a parchment note.
 *
 * <p>A toggle in the head of the note switches between two pages: the sell page, with the offer
 * and the player's purse, and the contracts page, which lists each contract with its reward and a
 * button to deliver it. The merchant is drawn beside the note when there is room.
 */
public class SellScreen extends AbstractContainerScreen<SellMenu> {
  /** mineminenomi's currency sheet, which holds the belly icon. */
  private static final ResourceLocation CURRENCIES =
      new ResourceLocation("mineminenomi", "textures/gui/currencies.png");

  /**
   * Region of the currency sheet blitted as the belly icon beside the offer: offset (8, 7), size
   * 13 by 20.
   */
  private static final int BELLY_U = 8;
  private static final int BELLY_V = 7;
  private static final int BELLY_W = 13;
  private static final int BELLY_H = 20;

  private static final int INK = 0xFF4A2E16;
  private static final int FADED_INK = 0xFF6E5032;
  private static final int REWARD_INK = 0xFF2F6E1F;

  /**
   * Width of the deliver column at the note's right edge. Text widths, the reserved mark and the
   * taken label are all laid out against it.
   */
  private static final int DELIVER_WIDTH = 56;

  private static final ResourceLocation MERCHANT_ICON =
      new ResourceLocation("inocruise", "textures/gui/profession/merchant.png");
  private static final int MARK = 12;

  private static final int TOGGLE_WIDTH = 88;

  private PlankButton sell;
  private FactionButton toggle;
  /**
   * Built in the same order as getContracts(), so element i belongs to row i.
   */
  private final List<PlankButton> deliver = new ArrayList<>();

  public SellScreen(SellMenu menu, Inventory inventory, Component title) {
    super(menu, inventory, title);
    this.f_97726_ = SellMenu.WIDTH;
    this.f_97727_ = SellMenu.HEIGHT;
  }

  @Override
  protected void m_7856_() {
    super.m_7856_();
    sell =
        m_142416_(
            new PlankButton(
                f_97735_ + f_97726_ - SellMenu.MARGIN - 64,
                f_97736_ + SellMenu.BUTTON_Y,
                64,
                22,
                Component.m_237115_("inocruise.fishmonger.sell"),
                b -> {
                  if (f_96541_ != null && f_96541_.f_91072_ != null) {
                    // Sends the SELL button id to the server for this container; the offer is
                    // handled there.
                    f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, SellMenu.SELL);
                  }
                }));
    m_142416_(
        new FactionButton(
            f_97735_ + SellMenu.MARGIN,
            f_97736_ + SellMenu.BUTTON_Y,
            70,
            20,
            Component.m_237115_("inocruise.fishmonger.back"),
            b -> back()));
    toggle =
        m_142416_(
            new FactionButton(
                f_97735_ + f_97726_ - SellMenu.MARGIN - TOGGLE_WIDTH,
                f_97736_ + 6,
                TOGGLE_WIDTH,
                16,
                toggleLabel(),
                b -> {
                  // Flips the menu's page flag and relabels at once, so the toggle does not wait
                  // for the next tick's showPage to update.
                  f_97732_.showContracts(!f_97732_.showsContracts());
                  b.m_93666_(toggleLabel());
                }));
    deliver.clear();
    List<Contract.Shown> book = f_97732_.getContracts();
    for (int i = 0; i < book.size(); i++) {
      // The contract's own index is captured, not the row number, so the id sent is
      // SELL-independent: DELIVER + index.
      int index = book.get(i).index();
      deliver.add(
          m_142416_(
              new PlankButton(
                  f_97735_ + f_97726_ - SellMenu.MARGIN - DELIVER_WIDTH,
                  f_97736_ + SellMenu.CONTRACT_Y + i * SellMenu.CONTRACT_PITCH + 1,
                  DELIVER_WIDTH,
                  20,
                  Component.m_237115_("inocruise.contract.deliver"),
                  b -> {
                    if (f_96541_ != null && f_96541_.f_91072_ != null) {
                      f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, SellMenu.DELIVER + index);
                    }
                  })));
    }
    // Applies the initial page so buttons for the hidden page do not show before the first tick.
    showPage();
  }

  /**
   * On the contracts page the toggle leads back to selling. On the sell page it counts open
   * contracts; for example, 3 contracts with 1 delivered give a tab label showing 2.
   */
  private Component toggleLabel() {
    if (f_97732_.showsContracts()) {
      return Component.m_237115_("inocruise.fishmonger.sell");
    }
    long open = f_97732_.getContracts().stream().filter(c -> !f_97732_.isDone(c.index())).count();
    return Component.m_237110_("inocruise.contract.tab", open);
  }

  private void showPage() {
    boolean book = f_97732_.showsContracts();
    // The sell button is only visible on the sell page, but its enabled state is still updated on
    // either page.
    sell.f_93624_ = !book;
    toggle.m_93666_(toggleLabel());
    // Selling needs something on offer.
    sell.f_93623_ = f_97732_.getOffer() > 0L;
    List<Contract.Shown> shown = f_97732_.getContracts();
    for (int i = 0; i < deliver.size(); i++) {
      Contract.Shown contract = shown.get(i);
      PlankButton button = deliver.get(i);
      // A deliver button shows only on the contracts page and only for a contract not yet
      // delivered; a delivered row draws its taken label instead.
      button.f_93624_ = book && !f_97732_.isDone(contract.index());
      // Delivery needs the full count in the player's inventory.
      button.f_93623_ = carried(contract) >= contract.count();
    }
  }

  /**
   * Counts the wanted item across the local player's inventory, or 0 with no player, which keeps
   * every deliver button disabled.
   */
  private int carried(Contract.Shown contract) {
    return f_96541_ != null && f_96541_.f_91074_ != null
        ? f_96541_.f_91074_.m_150109_().m_18947_(contract.item())
        : 0;
  }

  private void back() {
    CruiseMerchantEntity trader = f_97732_.getMerchant();
    if (f_96541_ != null && f_96541_.f_91074_ != null) {
      // Closes this menu first, then reopens the trader's own screen only if the merchant is still
      // alive; otherwise the player is left with no screen.
      f_96541_.f_91074_.m_6915_();
      if (trader != null && trader.m_6084_()) {
        TraderScreens.reopen(f_96541_, trader);
      }
    }
  }

  @Override
  protected void m_181908_() {
    super.m_181908_();
    // Keeps the buttons in step with the menu while the screen is open.
    showPage();
  }

  @Override
  protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
    int x = f_97735_;
    int y = f_97736_;
    ParchmentNote.sheet(g, x, y, f_97726_, f_97727_);

    boolean book = f_97732_.showsContracts();
    // The player's three inventory rows and hotbar slots are drawn on both pages.
    for (int i = 0; i < SellMenu.SLOTS; i++) {
      int sx = x + SellMenu.MARGIN + i * SellMenu.SLOT;
      if (!book) {
        // The offer row only belongs to the sell page.
        ParchmentNote.slot(g, sx, y + SellMenu.FISH_Y);
      }
      for (int r = 0; r < 3; r++) {
        ParchmentNote.slot(g, sx, y + SellMenu.PLAYER_Y + r * SellMenu.SLOT);
      }
      ParchmentNote.slot(g, sx, y + SellMenu.HOTBAR_Y);
    }
    if (book) {
      // The goods each contract wants, drawn in their own slots on the parchment.
      List<Contract.Shown> shown = f_97732_.getContracts();
      for (int i = 0; i < shown.size(); i++) {
        int sx = x + SellMenu.MARGIN;
        int sy = y + SellMenu.CONTRACT_Y + i * SellMenu.CONTRACT_PITCH;
        ParchmentNote.slot(g, sx, sy);
        // A fresh single stack is made each frame just to draw the wanted item, inset 3 px inside
        // its slot.
        ItemStack item = new ItemStack(shown.get(i).item());
        g.m_280480_(item, sx + 3, sy + 3);
      }
    } else {
      g.m_280218_(
          CURRENCIES,
          x + SellMenu.MARGIN,
          y + SellMenu.OFFER_Y,
          BELLY_U,
          BELLY_V,
          BELLY_W,
          BELLY_H);
    }

    // The merchant, drawn to the left of the note when there is room.
    CruiseMerchantEntity merchant = f_97732_.getMerchant();
    // The merchant is drawn only when the note's left edge is more than 70 px from the screen
    // edge. It is drawn 40 px left of the note, 50 units tall, with the gaze offsets taken from
    // the mouse so it follows the pointer.
    if (merchant != null && x > 70) {
      int left = x - 40;
      InventoryScreen.m_274545_(
          g, left, y + 150, 50, left - mouseX, y + 70 - mouseY, merchant);
    }
  }

  @Override
  protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
    // Label coordinates here are relative to the note's top-left corner, unlike the background
    // pass.
    g.m_280614_(f_96547_, f_96539_, SellMenu.MARGIN, SellMenu.TITLE_Y, INK, false);

    if (f_97732_.showsContracts()) {
      renderContracts(g);
      return;
    }

    // The offer, enlarged beside the belly icon.
    g.m_280168_().m_85836_();
    // Translated before scaling, so the offer starts at (31, 59) and only its glyphs grow 1.5x,
    // beside the belly icon.
    g.m_280168_().m_252880_(31.0F, 59.0F, 0.0F);
    g.m_280168_().m_85841_(1.5F, 1.5F, 1.0F);
    g.m_280056_(f_96547_, AkumaAmounts.grouped(f_97732_.getOffer()), 0, 0, INK, false);
    g.m_280168_().m_85849_();

    g.m_280614_(
        f_96547_,
        Component.m_237110_("inocruise.fishmonger.purse", AkumaAmounts.grouped(f_97732_.getPurse())),
        SellMenu.MARGIN,
        SellMenu.PURSE_Y,
        FADED_INK,
        false);
  }

  private void renderContracts(GuiGraphics g) {
    List<Contract.Shown> shown = f_97732_.getContracts();
    boolean any = false;
    int textLeft = 39;
    // Text runs from x 39 up to 4 px short of the deliver column, so long lines are cut by fit
    // rather than running under the button.
    int textWidth = f_97726_ - SellMenu.MARGIN - DELIVER_WIDTH - 4 - textLeft;
    for (int i = 0; i < shown.size(); i++) {
      Contract.Shown contract = shown.get(i);
      int rowY = SellMenu.CONTRACT_Y + i * SellMenu.CONTRACT_PITCH;
      any = true;

      boolean done = f_97732_.isDone(contract.index());
      Component wanted =
          Component.m_237110_(
              "inocruise.contract.wanted", contract.count(), contract.item().m_41466_());
      g.m_280056_(
          f_96547_,
          fit(wanted.getString(), textWidth),
          textLeft,
          rowY + 2,
          done ? FADED_INK : INK,
          false);

      // The reward line names a map or recipe bonus where the contract carries one.
      Component reward =
          Component.m_237110_(
              Contract.isMap(contract.bonus())
                  ? "inocruise.contract.reward_map"
                  : Contract.isScoreRecipe(contract.bonus())
                      ? "inocruise.contract.reward_recipe"
                      : "inocruise.contract.reward",
              AkumaAmounts.grouped(contract.reward()));
      g.m_280056_(
          f_96547_,
          fit(reward.getString(), textWidth - (contract.reserved() ? 14 : 0)),
          textLeft,
          rowY + 12,
          done ? FADED_INK : REWARD_INK,
          false);

      if (contract.reserved()) {
        // Marks a reserved contract; the tooltip explains the mark.
        g.m_280411_(MERCHANT_ICON, markX(), rowY + 10, MARK, MARK, 0.0F, 0.0F, 64, 64, 64, 64);
      }

      if (done) {
        // A delivered contract shows a label in place of its button.
        Component taken = Component.m_237115_("inocruise.contract.taken_label");
        g.m_280614_(
            f_96547_,
            taken,
            f_97726_ - SellMenu.MARGIN - DELIVER_WIDTH / 2 - f_96547_.m_92852_(taken) / 2,
            rowY + 7,
            FADED_INK,
            false);
      } else {
        // How many of the wanted goods the player carries, drawn over the slot's bottom corner.
        String carried = carried(contract) + "/" + contract.count();
        g.m_280168_().m_85836_();
        // The counter is pushed 200 along z so it draws over the item rendered in the slot during
        // the background pass.
        g.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
        g.m_280056_(
            f_96547_,
            carried,
            34 - f_96547_.m_92895_(carried),
            rowY + 22 - 9,
            carried(contract) >= contract.count() ? 0xFF7CFC5A : 0xFFFFFFFF,
            true);
        g.m_280168_().m_85849_();
      }
    }
    // The footer starts 6 px below the last row. When no contracts are listed, the none line takes
    // 11 px first.
    int line = SellMenu.CONTRACT_Y + shown.size() * SellMenu.CONTRACT_PITCH + 6;
    if (!any) {
      g.m_280614_(
          f_96547_,
          Component.m_237115_("inocruise.contract.none"),
          SellMenu.MARGIN,
          line,
          FADED_INK,
          false);
      line += 11;
    }
    // Mentions the contracts that are not shown, when there is room for the line.
    if (f_97732_.getHiddenContracts() > 0 && line < 83) {
      g.m_280614_(
          f_96547_,
          Component.m_237115_("inocruise.contract.hidden"),
          SellMenu.MARGIN,
          line,
          FADED_INK,
          false);
    }
  }

  private int markX() {
    return f_97726_ - SellMenu.MARGIN - DELIVER_WIDTH - 3 - MARK;
  }

  private String fit(String text, int width) {
    return ParchmentNote.fit(f_96547_, text, width);
  }

  @Override
  protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
    super.m_280072_(g, mouseX, mouseY);
    if (!f_97732_.showsContracts()) {
      return;
    }
    // Tooltips for the contract goods and the reserved marks, which are not real slots.
    List<Contract.Shown> shown = f_97732_.getContracts();
    for (int i = 0; i < shown.size(); i++) {
      int sx = f_97735_ + SellMenu.MARGIN;
      int sy = f_97736_ + SellMenu.CONTRACT_Y + i * SellMenu.CONTRACT_PITCH;
      // The slot box is 22 px square from the row's top-left, matching the slot drawn for the
      // wanted item.
      if (mouseX >= sx && mouseX < sx + 22 && mouseY >= sy && mouseY < sy + 22) {
        g.m_280153_(f_96547_, new ItemStack(shown.get(i).item()), mouseX, mouseY);
      }
      int mx = f_97735_ + markX();
      // Hit box for the reserved mark: MARK by MARK at markX(), starting 10 px below the row top,
      // as it is drawn.
      if (shown.get(i).reserved() && mouseX >= mx && mouseX < mx + MARK
          && mouseY >= sy + 10 && mouseY < sy + 10 + MARK) {
        g.m_280557_(
            f_96547_, Component.m_237115_("inocruise.contract.reserved"), mouseX, mouseY);
      }
    }
  }

  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    m_280273_(g);
    super.m_88315_(g, mouseX, mouseY, partialTick);
    // Tooltips are drawn after the parent render so they sit above every widget and slot.
    m_280072_(g, mouseX, mouseY);
  }
}
