/*
 * Shows a book screen where the player picks one profession they have spent talents on and asks
 * the server to give those talents back. Each init rebuilds the list from the profession registry,
 * keeping only professions where the local player has at least one taken talent, and sorts it by
 * display name. Clicks on the left page set the selected index and disarm the button. The button
 * needs two presses, and the second sends a Choose packet with the profession id and closes the
 * screen. Rendering reads the same list and index, so the row hit test and the drawn rows must
 * share their geometry.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.client.BookScreen;
import com.garrezo.akumalib.client.ProfessionIcons;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.SecondThoughtsPackets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * Lets the player take back the talents spent on a profession. The left page lists the
 * professions with taken talents; the right page names the chosen one and what comes back.
 *
 * <p>The single button asks first: one press arms it, a second press sends the choice to the
 * server.
 */
public class SecondThoughtsScreen extends BookScreen {
  /**
   * Row height in pixels, used both by the hit test in rowAt and by the row drawing in the render
   * method, so changing it moves both together.
   */
  private static final int ROW = 11;
  /**
   * Gap between the title line and the first profession row; rowAt and the render method both add
   * it to top() + 14.
   */
  private static final int LIST_Y = 13;
  private static final int BUTTON_H = 18;

  private final List<Profession> professions = new ArrayList<>();

  /**
   * Index into professions, not a profession. It starts at 0, so the first row is chosen when the
   * screen opens, and selected() yields null whenever it is out of range, as with an empty list.
   */
  private int selected;
  /**
   * True after the first press of the button; a row click resets it, so a new choice must be armed
   * again before it is sent.
   */
  private boolean confirming;
  private PlankButton button;

  public SecondThoughtsScreen() {
    super(Component.m_237115_("inocruise.second_thoughts.title"), null);
  }

  public static void open() {
    Minecraft.m_91087_().m_91152_(new SecondThoughtsScreen());
  }

  /** A copy of the professions on offer to take back. */
  public List<Profession> professions() {
    return List.copyOf(professions);
  }

  @Override
  protected void m_7856_() {
    super.m_7856_();
    // Without a client player the list stays empty, and the render method then shows the none
    // message.
    Player player = f_96541_ == null ? null : f_96541_.f_91074_;

    professions.clear();
    if (player != null) {
      for (Profession profession : AkumaProfessionRegistry.all()) {
        // Only professions with at least one taken talent have anything to give back.
        if (!AkumaTalents.taken(player, profession).isEmpty()) {
          professions.add(profession);
        }
      }
    }
    // Sorting by the shown name makes the rows read alphabetically, and the selected index refers
    // to this sorted order.
    professions.sort(Comparator.comparing(p -> p.getDisplayName().getString()));

    // The button sits at top() + 140 on the right page, starting at left() + 156, the same x where
    // the chosen profession is drawn.
    int buttonY = top() + 182 - 42;
    button =
        m_142416_(
            new PlankButton(left() + 156, buttonY, 112, BUTTON_H, Component.m_237119_(), p -> press()));
    // Must run after the button is created, since refreshButton writes to it.
    refreshButton();
  }

  private @Nullable Profession selected() {
    return selected >= 0 && selected < professions.size() ? professions.get(selected) : null;
  }

  /**
   * The first press only arms the button; the second sends the choice to the server and closes
   * the screen.
   */
  public void press() {
    Profession chosen = selected();
    if (chosen == null) {
      return;
    }
    // The first press only arms; nothing is sent until confirming is already true on a later
    // press.
    if (!confirming) {
      confirming = true;
      refreshButton();
      return;
    }
    CruiseNetwork.CHANNEL.sendToServer(new SecondThoughtsPackets.Choose(chosen.getId()));
    m_7379_();
  }

  private void refreshButton() {
    // The button is active only with a selection. Its label is empty without one, and otherwise
    // shows the confirm key when armed or the take-back key when not.
    button.f_93623_ = selected() != null;
    button.m_93666_(
        selected() == null
            ? Component.m_237119_()
            : Component.m_237115_(
                confirming
                    ? "inocruise.second_thoughts.confirm"
                    : "inocruise.second_thoughts.take_back"));
  }

  @Override
  public boolean m_6375_(double mouseX, double mouseY, int button) {
    if (button == 0) {
      // The back arrow is tested before the rows, so a click on it closes the screen even if it
      // overlaps the list.
      if (overArrow(mouseX, mouseY, backArrowX(), arrowY())) {
        m_7379_();
        return true;
      }
      int row = rowAt(mouseX, mouseY);
      if (row >= 0) {
        selected = row;
        confirming = false;
        refreshButton();
        return true;
      }
    }
    return super.m_6375_(mouseX, mouseY, button);
  }

  /**
   * Maps a mouse position to a row index, or -1 if the position is outside the 112-pixel list
   * column, above the first row or below the last. Example: a mouse 25 px below the list top gives
   * (int) (25 / 11) = 2, which is valid only with at least three professions.
   */
  private int rowAt(double mouseX, double mouseY) {
    int listX = left() + 22;
    int listY = top() + 14 + LIST_Y;
    if (mouseX < listX || mouseX >= listX + 112 || mouseY < listY) {
      return -1;
    }
    int row = (int) ((mouseY - listY) / ROW);
    return row < professions.size() ? row : -1;
  }

  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    m_280273_(g);
    drawBook(g);

    Player player = f_96541_ == null ? null : f_96541_.f_91074_;
    int x = left() + 22;
    int y = top() + 14;

    g.m_280614_(f_96547_, f_96539_, x, y, 0xFF3E2714, false);

    // With nothing to offer, the none message is wrapped to the 112-pixel column, one ROW per line
    // under the title.
    if (professions.isEmpty()) {
      for (FormattedCharSequence part :
          f_96547_.m_92923_(Component.m_237115_("inocruise.second_thoughts.none"), 112)) {
        y += ROW;
        g.m_280649_(f_96547_, part, x, y + 2, 0xFF8A7560, false);
      }
    }
    int hovered = rowAt(mouseX, mouseY);
    // Rows are skipped entirely without a player, since each row's count needs one.
    for (int i = 0; i < professions.size() && player != null; i++) {
      Profession profession = professions.get(i);
      int rowY = y + LIST_Y + i * ROW;
      // The selected row gets the stronger tint, and hover tinting shows only on the other rows.
      if (i == selected) {
        g.m_280509_(x - 2, rowY - 1, x + 112, rowY + ROW - 1, 0x40704A20);
      } else if (i == hovered) {
        g.m_280509_(x - 2, rowY - 1, x + 112, rowY + ROW - 1, 0x20704A20);
      }
      // The icon is scaled inside its own pose push, so the 0.625 scale does not carry over to the
      // text drawn next.
      g.m_280168_().m_85836_();
      g.m_280168_().m_252880_(x, rowY, 0);
      g.m_280168_().m_85841_(0.625F, 0.625F, 1F);
      ProfessionIcons.render(g, profession, 0, 0);
      g.m_280168_().m_85849_();
      Component name =
          Component.m_237110_(
              "inocruise.second_thoughts.row",
              profession.getDisplayName(),
              AkumaTalents.taken(player, profession).size());
      // The name is clipped to 98 px, so starting at x + 13 it ends by x + 111, inside the
      // 112-wide column.
      g.m_280056_(
          f_96547_, f_96547_.m_92834_(name.getString(), 98), x + 13, rowY + 1, 0xFF3E2714, false);
    }

    Profession chosen = selected();
    if (chosen != null && player != null) {
      int rightX = left() + 156;
      int rightY = top() + 14;
      g.m_280168_().m_85836_();
      g.m_280168_().m_252880_(rightX, rightY, 0);
      g.m_280168_().m_85841_(1.5F, 1.5F, 1F);
      ProfessionIcons.render(g, chosen, 0, 0);
      g.m_280168_().m_85849_();
      g.m_280614_(f_96547_, chosen.getDisplayName(), rightX + 28, rightY + 8, 0xFF3E2714, false);

      int line = rightY + 34;
      Component what =
          Component.m_237110_(
              "inocruise.second_thoughts.what",
              AkumaTalents.taken(player, chosen).size(),
              chosen.getDisplayName());
      for (FormattedCharSequence part : f_96547_.m_92923_(what, 149)) {
        small(g, part, rightX, line, 0xFF2E7D32);
        line += 7;
      }
    }

    drawBackArrow(g, mouseX, mouseY);
    // The parent render runs last, after all the page content.
    super.m_88315_(g, mouseX, mouseY, partialTick);
  }
}
