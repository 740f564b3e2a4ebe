package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.NoteScreen;
import com.garrezo.inocruise.network.ContestPackets;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.restaurant.CookingContest;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/** The contest sheet: the bar set by the chef's dish, and the place to present our own dish. */
public class ContestScreen extends NoteScreen {

    /** Ink colours of the medal tiers. */
    private static final int GOLD_INK = 0xFF8A5A00;
    private static final int SILVER_INK = 0xFF5E6470;
    private static final int BRONZE_INK = 0xFF8A4A22;
    /** No medal. */
    private static final int LACKING_INK = 0xFFA52A1E;

    public static final int WIDTH = 344;
    public static final int HEIGHT = 150;

    /** The bar of the chef's dish. */
    public static final int BAR_Y = 26;
    /** The three ranks and the rule of the medals. */
    public static final int TIERS_Y = 54;
    /** Height of one line -- the three ranks and the rule take four. */
    public static final int LINE = 11;
    /** Our dish, or the one that we present. */
    public static final int YOURS_Y = 102;

    /** Width of the present button. */
    public static final int BUTTON_WIDTH = 60;

    private final int chef;
    private ContestPackets.Show contest;
    /** The present button: it is only there when nothing is entered yet. */
    @Nullable
    private PlankButton present;
    private int x0;
    private int y0;

    public ContestScreen(ContestPackets.Show contest) {
        super(Component.m_237115_("inocruise.contest.title"));
        this.chef = contest.chef();
        this.contest = contest;
    }

    /** A contest update: opens, refreshes or closes the sheet. */
    public static void show(ContestPackets.Show contest) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The sheet only counts as open for the same chef. A packet from another chef replaces the
        // screen, or is ignored if its bar is 0 or less.
        boolean open = minecraft.f_91080_ instanceof ContestScreen existing && existing.chef == contest.chef();
        // A bar of 0 or less only closes this chef's open sheet and never opens one.
        if (contest.bar() <= 0) {
            // No bar any more: the sheet is closed.
            if (open) {
                minecraft.m_91152_(null);
            }
        } else if (open) {
            // The open screen is kept and its contest swapped, instead of a new screen being
            // created.
            ContestScreen current = (ContestScreen) minecraft.f_91080_;
            current.contest = contest;
            current.m_232761_();
        } else {
            minecraft.m_91152_(new ContestScreen(contest));
        }
    }

    /** The contest that is painted. */
    public ContestPackets.Show contest() {
        return contest;
    }

    /** The present button, or null once a dish is entered. */
    @Nullable
    public PlankButton presentButton() {
        return present;
    }

    private boolean entered() {
        // Items.f_41852_ is the value that means no dish has been entered.
        return contest.entered() != Items.f_41852_;
    }

    /** The main-hand stack if it scores as a dish, otherwise empty. */
    private ItemStack held() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = f_96541_.f_91074_.m_21205_();
        // A negative score means the stack is not a dish, and a score of 0 still counts.
        return CookingContest.score(f_96541_.f_91074_.m_9236_(), stack) < 0 ? ItemStack.f_41583_ : stack;
    }

    @Override
    protected void m_7856_() {
        x0 = (f_96543_ - WIDTH) / 2;
        y0 = (f_96544_ - HEIGHT) / 2;
        // The button is cleared first, so after entry no stale button is kept or returned by
        // presentButton().
        present = null;
        // The present button only exists until a dish is entered.
        if (!entered()) {
            // The button is right-aligned: x0 + 344 - 13 - 60 = x0 + 271.
            present = this.m_142416_(new PlankButton(x0 + WIDTH - 13 - BUTTON_WIDTH, y0 + YOURS_Y + 1,
                    BUTTON_WIDTH, 20, Component.m_237115_("inocruise.contest.present"),
                    pressed -> CruiseNetwork.CHANNEL.sendToServer(new ContestPackets.Enter(chef))));
        }
        // This sets the button's initial active state from the stack held now.
        refresh();
    }

    @Override
    protected void refresh() {
        // Presenting needs a scoring dish in hand.
        if (present != null) {
            // Pressing only sends the chef id, so whatever dish is entered is settled on the
            // server.
            present.f_93623_ = !held().m_41619_();
        }
    }

    private static int ink(CookingContest.Tier tier) {
        return switch (tier) {
            case GOLD -> GOLD_INK;
            case SILVER -> SILVER_INK;
            case BRONZE -> BRONZE_INK;
            case NONE -> LACKING_INK;
        };
    }

    private static Component medal(CookingContest.Tier tier) {
        return Component.m_237115_("inocruise.contest.medal." + tier.key());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        sheet(graphics, x0, y0, WIDTH, HEIGHT);
        title(graphics, x0, y0);

        ItemStack hovered = ItemStack.f_41583_;
        // textX = x0 + 39: the 22 px slot at x0 + 13, plus a 4 px gap.
        int textX = x0 + 13 + 22 + 4;

        // The bar of the chef's dish.
        int bar = contest.bar();
        int y = y0 + BAR_Y;
        ItemStack chefs = new ItemStack(contest.barDish());
        slot(graphics, x0 + 13, y);
        graphics.m_280480_(chefs, x0 + 13 + 3, y + 3);
        graphics.m_280614_(f_96547_, Component.m_237110_("inocruise.contest.chef_dish", contest.barDish().m_41466_()), textX, y + 3, 0xFF4A2E16, false);
        graphics.m_280614_(f_96547_, Component.m_237110_("inocruise.contest.bar", bar), textX, y + 13, 0xFF6E5032, false);
        if (mouseX >= x0 + 13 && mouseX < x0 + 13 + 22
                && mouseY >= y && mouseY < y + 22) {
            hovered = chefs;
        }

        // The three ranks and their scores, and the rule of the medals.
        y = y0 + TIERS_Y;
        graphics.m_280614_(f_96547_, Component.m_237110_("inocruise.contest.tier.gold", bar), x0 + 13, y, GOLD_INK, false);
        // The silver and bronze lines sit 10 and 20 below the bar, clamped at 0. For example, a
        // bar of 15 gives 15, 5 and 0.
        graphics.m_280614_(f_96547_, Component.m_237110_("inocruise.contest.tier.silver", Math.max(0, bar - CookingContest.SILVER_UNDER)), x0 + 13, y + LINE, SILVER_INK, false);
        graphics.m_280614_(f_96547_, Component.m_237110_("inocruise.contest.tier.bronze", Math.max(0, bar - CookingContest.BRONZE_UNDER)), x0 + 13, y + 2 * LINE, BRONZE_INK, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("inocruise.contest.rule"), x0 + 13, y + 3 * LINE + 2, 0xFF6E5032, false);

        // Our entered dish, or the held one with the medal it would get.
        y = y0 + YOURS_Y;
        slot(graphics, x0 + 13, y);
        if (entered()) {
            ItemStack dish = new ItemStack(contest.entered());
            // The entered dish's tier comes from the packet, while the held dish's tier is worked
            // out locally below.
            CookingContest.Tier tier = CookingContest.Tier.of(contest.tier());
            graphics.m_280480_(dish, x0 + 13 + 3, y + 3);
            graphics.m_280614_(f_96547_, Component.m_237110_("inocruise.contest.entered", contest.entered().m_41466_()), textX, y + 3, 0xFF4A2E16, false);
            graphics.m_280614_(f_96547_, Component.m_237110_("inocruise.contest.judged", contest.score(), medal(tier)), textX, y + 13, ink(tier), false);
            if (mouseX >= x0 + 13 && mouseX < x0 + 13 + 22
                    && mouseY >= y && mouseY < y + 22) {
                hovered = dish;
            }
        } else {
            ItemStack dish = held();
            if (dish.m_41619_()) {
                graphics.m_280614_(f_96547_, Component.m_237115_("inocruise.contest.hold"), textX, y + 7, 0xFF6E5032, false);
            } else {
                // f_96541_ and its player are non-null here, because held() returned a non-empty
                // stack.
                int score = CookingContest.score(f_96541_.f_91074_.m_9236_(), dish);
                CookingContest.Tier tier = CookingContest.tier(score, bar);
                graphics.m_280480_(dish, x0 + 13 + 3, y + 3);
                graphics.m_280614_(f_96547_, Component.m_237110_("inocruise.contest.yours", dish.m_41786_()), textX, y + 3, 0xFF4A2E16, false);
                graphics.m_280614_(f_96547_, Component.m_237110_("inocruise.contest.would", score, medal(tier)), textX, y + 13, ink(tier), false);
                if (mouseX >= x0 + 13 && mouseX < x0 + 13 + 22
                        && mouseY >= y && mouseY < y + 22) {
                    hovered = dish;
                }
            }
        }

        // The footer sits 28 px below YOURS_Y, which clears the 22 px slot.
        graphics.m_280614_(f_96547_, Component.m_237115_("inocruise.contest.footer"), x0 + 13, y0 + YOURS_Y + 28, 0xFF6E5032, false);

        renderOver(graphics, mouseX, mouseY, partialTick, hovered, null);
    }

    public Item barDish() {
        return contest.barDish();
    }
}
