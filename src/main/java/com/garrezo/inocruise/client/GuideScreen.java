package com.garrezo.inocruise.client;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.client.BookScreen;
import com.garrezo.akumalib.client.MmnmGui;
import com.garrezo.akumalib.client.ProfessionIcons;
import com.garrezo.inocruise.guide.Guide;
import com.garrezo.inocruise.init.CruiseItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.common.crafting.IShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * The Cruise Guide, a book of {@link Guide.Chapter chapters}.
 *
 * Step 0 is the Contents: a title page with the welcome text and the general
 * chapters on the left, and the trade chapters with their {@link ProfessionIcons}
 * on the right. Every other step is one page of one section, with the chapter's
 * section list beside it; a section too long for one page runs over several steps.
 *
 * The book opens on the chapter asked for, or else on the step it was left on.
 * The arrows under the book go back, to the previous step and to the next; a
 * mouse wheel turns pages too. Keys: the arrow keys and page up/page down turn
 * pages, home goes to the Contents.
 *
 * The layout is rebuilt whenever the screen is initialised, so it fits the
 * current font.
 */
public class GuideScreen extends BookScreen
{
    /** The height a page's content may fill. */
    public static final int PAGE_HEIGHT = 142;

    private static final int LINE = 7;        // one line of text at the small scale
    private static final int WRAP = 149;      // the wrap width of text at that scale
    private static final int HEADING = 10;    // a heading line
    private static final int TITLE = 36;      // the title block at the top of a page: icon, then its name
    private static final int CELL = 14;       // one recipe cell at the small scale
    private static final int RECIPE = 3 * CELL + 2; // the cell grid plus a little room
    private static final int ROW = 18; // one row of items
    private static final int ENTRY = 11; // one general chapter on the Contents
    private static final int TRADE_ENTRY = 16; // one trade chapter on the Contents
    private static final int TRADE_NAME = 14;  // from a trade's icon to its name
    private static final int TRADES_INSET = 4;     // how far left of the page the trades heading sits
    private static final int LIST_TOP = 40;    // first section line, under the chapter's title
    private static final int LIST_INSET = 6;   // from the left edge of the list
    private static final int SECTION = 11;      // one section line in the chapter's own list
    private static final int SECTION_SMALL = 8; // the small-scale fallback
    private static int bookmark; // the step the book was left on, kept across openings

    @Nullable
    private final String opensAt; // a chapter to open on, or null to open where the book was left
    private boolean placed;       // the opening step has been chosen

    private record Step(int chapter, int section, int page, int pages, List<Piece> pieces)
    {
    }

    /* Rebuilt with the screen: the steps, which of them opens which chapter, and
     * each chapter's sections. */
    private final List<Step> steps = new ArrayList<>();
    private final Map<String, Integer> firstStep = new HashMap<>();
    private final List<List<Guide.Section>> sections = new ArrayList<>(); // one entry per chapter

    private int step;

    private boolean welcomeCut;
    private int recipesNotFound;

    public GuideScreen(@Nullable String opensAt, @Nullable Screen parent)
    {
        super(Component.m_237115_("inocruise.guide.title"), parent);
        this.opensAt = opensAt;
    }

    public static void open(@Nullable String chapter, @Nullable Screen parent)
    {
        Minecraft.m_91087_().m_91152_(new GuideScreen(chapter, parent));
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();
        layout();
        // The screen can be initialised more than once while it is open. The opening step is
        // chosen only the first time, and later layouts keep the current step.
        if (!placed)
        {
            placed = true;
            // Open on the chapter asked for when there is one, else where the
            // book was last left.
            final Integer first = opensAt == null ? null : firstStep.get(opensAt);
            step = first != null ? first : bookmark;
        }
        // The step count changes with the layout; the current step must still
        // exist in the new one.
        step = Mth.m_14045_(step, 0, steps.size() - 1);
    }

    @Override
    public void m_7379_()
    {
        // bookmark is static, so every GuideScreen shares it.
        bookmark = step;
        super.m_7379_();
    }

    // -------------------------------------------------------------- model access

    public int steps()
    {
        return steps.size();
    }

    public int step()
    {
        return step;
    }

    public int firstStep(String chapter)
    {
        return firstStep.getOrDefault(chapter, -1);
    }

    public String chapter()
    {
        final Step at = steps.get(step);
        return at.chapter < 0 ? "" : Guide.CHAPTERS.get(at.chapter).key();
    }

    public int section()
    {
        return steps.get(step).section;
    }

    public int sections()
    {
        final Step at = steps.get(step);
        return at.chapter < 0 ? 0 : sections.get(at.chapter).size();
    }

    /** How many steps are second or later pages of a section. */
    public int sectionsOverAPage()
    {
        return (int) steps.stream().filter(s -> s.page > 0).count();
    }

    /** The deepest any page, section list or Contents entry runs. */
    public int tallestPage()
    {
        int tallest = 0;
        for (Step s : steps)
            for (Piece p : s.pieces)
                tallest = Math.max(tallest, p.y + p.height());
        for (int i = 0; i < sections.size(); i++)
            tallest = Math.max(tallest, LIST_TOP + sections.get(i).size() * lineOf(i));
        for (Entry e : entries)
            tallest = Math.max(tallest, e.y + e.h - 14);
        return tallest;
    }

    /** How far the widest section title runs past the right edge of the list. */
    public int listOverhang()
    {
        int over = Integer.MIN_VALUE;
        for (int i = 0; i < sections.size(); i++)
        {
            final boolean small = lineOf(i) == SECTION_SMALL;
            for (Guide.Section s : sections.get(i))
            {
                final int width = f_96547_.m_92852_(Component.m_237115_(s.titleKey()));
                // Small titles are measured at 0.75, as drawn. A 120 px title gives 6 + 90 - 112 =
                // -16. With no sections the result stays Integer.MIN_VALUE.
                over = Math.max(over, LIST_INSET + (small ? (int) Math.ceil(width * 0.75F) : width) - 112);
            }
        }
        return over;
    }

    public boolean welcomeCut()
    {
        return welcomeCut;
    }

    public int recipesNotFound()
    {
        return recipesNotFound;
    }

    /** How far the widest trade title runs past the right edge of the page. */
    public int contentsOverhang()
    {
        int over = Integer.MIN_VALUE;
        for (Entry e : entries)
            if (e.chapter.trade() != null)
                over = Math.max(over, e.x + TRADE_NAME + (int) Math.ceil(f_96547_.m_92852_(e.chapter.title()) * 0.75F)
                    - 156 - 112);
        return over;
    }

    /** True when any entry's title runs into a trade entry beside it. */
    public boolean contentsOverlap()
    {
        for (Entry a : entries)
            for (Entry b : entries)
                if (a != b && a.y == b.y && a.x < b.x && b.chapter.trade() != null
                    && a.x + TRADE_NAME + f_96547_.m_92852_(a.chapter.title()) * 0.75F > b.x)
                    return true;
        return false;
    }

    /** The screen position of a chapter's Contents entry, or null when there is none. */
    @Nullable
    public int[] contentsLine(String chapter)
    {
        for (Entry e : entries)
            if (e.chapter.key().equals(chapter))
                return new int[] {left() + e.x + e.w / 2, top() + e.y + e.h / 2};
        return null;
    }

    /** The screen position of a line in the current chapter's section list. */
    public int[] sectionLine(int section)
    {
        final Step at = steps.get(step);
        final int line = at.chapter < 0 ? SECTION : lineOf(at.chapter);
        // 22 and 14 are the list's offsets in the book, and 56 is half its 112 px width. On the
        // Contents the full-size row height is used.
        return new int[] {left() + 22 + 56, top() + 14 + LIST_TOP + section * line + line / 2};
    }

    public int[] nextArrow()
    {
        return new int[] {nextArrowX() + 10, arrowY() + 6};
    }

    public int[] backArrow()
    {
        return new int[] {backArrowX() + 10, arrowY() + 6};
    }

    // ------------------------------------------------------------------ the plan

    /** A measured thing on a page: whatever does not fit flows to the next
     * step, which is what lets a section of any length span several pages. */
    private abstract static class Piece
    {
        int y;

        abstract int height();

        abstract void render(GuiGraphics g, GuideScreen screen, int x, int y);

        /**
         * The stack under the mouse when the piece is drawn at {@code x, y}
         * (top-left), or empty.
         */
        ItemStack hovered(int x, int y, double mouseX, double mouseY)
        {
            return ItemStack.f_41583_;
        }
    }

    private static final class HeadingPiece extends Piece
    {
        private final FormattedCharSequence text;

        HeadingPiece(FormattedCharSequence text)
        {
            this.text = text;
        }

        @Override
        int height()
        {
            return HEADING;
        }

        @Override
        void render(GuiGraphics g, GuideScreen screen, int x, int y)
        {
            g.m_280649_(screen.f_96547_, text, x, y, -12703980, false);
        }
    }

    private static final class RulePiece extends Piece
    {
        @Override
        int height()
        {
            return 5;
        }

        @Override
        void render(GuiGraphics g, GuideScreen screen, int x, int y)
        {
            g.m_280509_(x, y + 1, x + 112, y + 2, -7703200);
        }
    }

    private static final class LinePiece extends Piece
    {
        private final FormattedCharSequence text;

        LinePiece(FormattedCharSequence text)
        {
            this.text = text;
        }

        @Override
        int height()
        {
            return LINE;
        }

        @Override
        void render(GuiGraphics g, GuideScreen screen, int x, int y)
        {
            screen.small(g, text, x, y, -12703980);
        }
    }

    /** A crafting recipe laid out on a 3x3 grid. Each cell cycles through the
     * stacks its {@code Ingredient} accepts, one a second, since a cell can be
     * "any plank". */
    private static final class RecipePiece extends Piece
    {
        private final ItemStack result;
        private final List<Ingredient> grid;

        RecipePiece(ItemStack result, List<Ingredient> grid)
        {
            this.result = result;
            this.grid = grid;
        }

        @Override
        int height()
        {
            return RECIPE;
        }

        private ItemStack shown(int cell)
        {
            final ItemStack[] choices = grid.get(cell).m_43908_();
            // The choice follows the wall clock in whole seconds. With three choices, second 7
            // shows index 1. An ingredient with no stacks gives an empty stack rather than
            // dividing by zero.
            return choices.length == 0 ? ItemStack.f_41583_ : choices[(int) ((Util.m_137550_() / 1000L) % choices.length)];
        }

        @Override
        void render(GuiGraphics g, GuideScreen screen, int x, int y)
        {
            for (int cell = 0; cell < 9; cell++)
            {
                final int cx = x + (cell % 3) * CELL;
                final int cy = y + (cell / 3) * CELL;
                g.m_280509_(cx, cy, cx + CELL - 1, cy + CELL - 1, 0x22000000);
                final ItemStack stack = shown(cell);
                if (!stack.m_41619_())
                {
                    // Items are drawn at three quarters size to fit the cell.
                    g.m_280168_().m_85836_();
                    // A 16 px item at 0.75 is 12 px. Offset by half a pixel, it sits inside the 13
                    // px cell background with a pixel of border.
                    g.m_280168_().m_252880_(cx + 0.5F, cy + 0.5F, 0);
                    g.m_280168_().m_85841_(0.75F, 0.75F, 1);
                    g.m_280480_(stack, 0, 0);
                    g.m_280168_().m_85849_();
                }
            }
            // An arrow from the grid to the result.
            final int ax = x + 3 * CELL + 4;
            // 3 * CELL / 2 - 1 is y + 20, so the 2 px shaft straddles the grid's middle.
            final int ay = y + 3 * CELL / 2 - 1;
            g.m_280509_(ax, ay, ax + 9, ay + 2, -7703200);
            // Four columns, each one pixel shorter at both ends, form the arrowhead after the 9 px
            // shaft.
            for (int i = 0; i < 4; i++)
                g.m_280509_(ax + 9 + i, ay - 3 + i, ax + 10 + i, ay + 5 - i, -7703200);
            // The result at full size, centred on the grid's height.
            g.m_280480_(result, resultX(x), resultY(y));
        }

        private static int resultX(int x)
        {
            // 3 * CELL + 4 is where the arrow starts, and 9 + 9 clears its shaft and head: x + 64.
            // This must match the drawing in render.
            return x + 3 * CELL + 4 + 9 + 9;
        }

        private static int resultY(int y)
        {
            // 3 * CELL / 2 is 21, the grid's middle; minus 8 centres a 16 px item there, giving y
            // + 13.
            return y + 3 * CELL / 2 - 8;
        }

        @Override
        ItemStack hovered(int x, int y, double mouseX, double mouseY)
        {
            if (mouseX >= resultX(x) && mouseX < resultX(x) + 16
                && mouseY >= resultY(y) && mouseY < resultY(y) + 16)
                return result;
            // The bounds are checked before the cell is computed, so the index below is always
            // 0..8.
            if (mouseX < x || mouseY < y
                || mouseX >= x + 3 * CELL || mouseY >= y + 3 * CELL)
                return ItemStack.f_41583_;
            // Example: 20 px right and 30 px down gives row 2, column 1, cell 7.
            return shown((int) ((mouseY - y) / CELL) * 3 + (int) ((mouseX - x) / CELL));
        }
    }

    /** A row of items. */
    private static final class ItemsPiece extends Piece
    {
        private final List<ItemStack> stacks;

        ItemsPiece(List<ItemStack> stacks)
        {
            this.stacks = stacks;
        }

        @Override
        int height()
        {
            return ROW;
        }

        @Override
        void render(GuiGraphics g, GuideScreen screen, int x, int y)
        {
            for (int i = 0; i < stacks.size(); i++)
                g.m_280480_(stacks.get(i), x + i * ROW, y);
        }

        @Override
        ItemStack hovered(int x, int y, double mouseX, double mouseY)
        {
            if (mouseX < x || mouseY < y || mouseY >= y + 16)
                return ItemStack.f_41583_;
            final int index = (int) ((mouseX - x) / ROW);
            // Slots are 16 px wide on an 18 px pitch. A mouse in the 2 px gap hits nothing: at 40
            // px in, index 2 and 40 % 18 = 4, so it is a hit.
            return index < stacks.size() && (mouseX - x) % ROW < 16 ? stacks.get(index) : ItemStack.f_41583_;
        }
    }

    /** Where content goes, which pieces land on which page, and how far down the current page it has got. */
    private static final class Flow
    {
        final List<List<Piece>> pages = new ArrayList<>();
        private List<Piece> page;
        int y;

        Flow()
        {
            // Every section starts with one page, so a section with no elements still gets a step.
            newPage();
        }

        void newPage()
        {
            page = new ArrayList<>();
            pages.add(page);
            y = 0;
        }

        void put(Piece piece, int after)
        {
            // Only the piece's own height is tested. The trailing space from the previous put is
            // already in y, so it can push a piece over the break but never splits it.
            if (y + piece.height() > PAGE_HEIGHT)
                newPage();
            piece.y = y;
            page.add(piece);
            y += piece.height() + after;
        }

        /** A paragraph flows a LINE at a time, so a page is filled before the
         * paragraph goes over to the next one. */
        void paragraph(List<FormattedCharSequence> lines)
        {
            // The lines that still fit under the current depth. With y at 128 that is (142 - 128)
            // / 7 = 2. The floor at 0 is needed because the 3 px gap after a paragraph, or a
            // piece's trailing space, can push y past PAGE_HEIGHT, which would make the quotient
            // negative.
            int here = Math.max(0, (PAGE_HEIGHT - y) / LINE);
            // Never leave a single line on either side of a page break: one
            // line left over pulls another with it, and fewer than two lines
            // here move the whole paragraph to a new page.
            if (here < lines.size())
            {
                // Example: five lines with room for four becomes three here and two over. Room for
                // only one becomes none, so all five move.
                if (lines.size() - here == 1)
                    here--;
                if (here < 2)
                    here = 0;
            }
            for (int i = 0; i < lines.size(); i++)
            {
                // A break is only taken when the page already holds something, so a paragraph that
                // starts a fresh page never leaves a blank page in front of it. put still breaks
                // on its own once a paragraph is longer than a whole page.
                if (i == here && here < lines.size() && y > 0)
                    newPage();
                put(new LinePiece(lines.get(i)), 0);
            }
            // The gap goes after the last line and is not checked against the page height. The
            // next put or paragraph deals with any overrun.
            y += 3;
        }
    }

    private void layout()
    {
        steps.clear();
        firstStep.clear();
        sections.clear();
        recipesNotFound = 0;
        // Step 0 is the Contents.
        steps.add(new Step(-1, 0, 0, 1, List.of()));

        for (int c = 0; c < Guide.CHAPTERS.size(); c++)
        {
            final List<Guide.Section> its = Guide.CHAPTERS.get(c).sections();
            sections.add(its);
            // The chapter's first step is the step count before its sections are added. A chapter
            // with no sections therefore points at whatever step comes next.
            firstStep.put(Guide.CHAPTERS.get(c).key(), steps.size());
            for (int s = 0; s < its.size(); s++)
            {
                final Flow flow = new Flow();
                // The section's title, wrapped to the page width, above a rule.
                for (FormattedCharSequence line : f_96547_.m_92923_(
                    Component.m_237115_(its.get(s).titleKey()), 112))
                    flow.put(new HeadingPiece(line), 0);
                flow.put(new RulePiece(), 2);

                for (Guide.Element element : its.get(s).elements())
                {
                    if (element instanceof Guide.Text text)
                    {
                        // Body text wraps at WRAP because it is drawn at the small scale. At the
                        // 0.75 this class measures small text with, 149 is about the 112 px page.
                        flow.paragraph(f_96547_.m_92923_(Component.m_237115_(text.key()), WRAP));
                    }
                    else if (element instanceof Guide.Recipe recipe)
                    {
                        flow.put(recipe(recipe.item()), 3);
                    }
                    else if (element instanceof Guide.Items items)
                    {
                        final List<ItemStack> stacks = new ArrayList<>();
                        for (ResourceLocation id : items.items())
                        {
                            final Item item = ForgeRegistries.ITEMS.getValue(id);
                            // Ids that give null or Items.f_41852_ are dropped, so the row can be
                            // shorter than the list, or empty.
                            if (item != null && item != Items.f_41852_)
                                stacks.add(new ItemStack(item));
                        }
                        flow.put(new ItemsPiece(stacks), 2);
                    }
                }

                // Each page becomes its own step and carries its index and the section's page
                // count, which the "(2/3)" label reads.
                for (int p = 0; p < flow.pages.size(); p++)
                    steps.add(new Step(c, s, p, flow.pages.size(), flow.pages.get(p)));
            }
        }
        layoutContents();
    }

    /** The first crafting recipe in the level that makes the item, laid into a
     * 3x3 grid. */
    private RecipePiece recipe(ResourceLocation id)
    {
        final Item item = ForgeRegistries.ITEMS.getValue(id);
        // All nine cells start as Ingredient.f_43901_, so cells the recipe leaves unset still have
        // an ingredient to draw and hover.
        final NonNullList<Ingredient> grid = NonNullList.m_122780_(9, Ingredient.f_43901_);
        boolean found = false;
        if (item != null && f_96541_ != null && f_96541_.f_91073_ != null)
        {
            for (CraftingRecipe recipe : f_96541_.f_91073_.m_7465_().m_44013_(RecipeType.f_44107_))
            {
                // Only the first recipe whose result is the item is used. With no level loaded,
                // nothing is searched and the recipe counts as not found.
                if (!recipe.m_8043_(f_96541_.f_91073_.m_9598_()).m_150930_(item)) continue;
                final NonNullList<Ingredient> ingredients = recipe.m_7527_();
                // The recipe's own pattern: a one-wide or two-tall recipe
                // belongs in the top-left of the grid.
                final int width = recipe instanceof IShapedRecipe<?> shaped ? shaped.getRecipeWidth() : 3;
                // i / width < 3 stops at the third row, so grid indices stay within 0..8.
                for (int i = 0; i < ingredients.size() && i / width < 3; i++)
                    grid.set((i / width) * 3 + i % width, ingredients.get(i));
                found = true;
                break;
            }
        }
        // Counted, so an empty grid that should have held a recipe can be noticed.
        if (!found)
            recipesNotFound++;
        // An unknown id still yields a piece: an empty result over whatever the grid holds.
        return new RecipePiece(item == null ? ItemStack.f_41583_ : new ItemStack(item), grid);
    }

    // ------------------------------------------------------- the contents page

    /** A chapter entry on the Contents page. {@code x} and {@code y} are
     * relative to the book. */
    private record Entry(Guide.Chapter chapter, int x, int y, int w, int h)
    {
    }

    /* The laid-out page, rebuilt with the layout. */
    private final List<Entry> entries = new ArrayList<>();
    private final java.util.List<FormattedCharSequence> welcome = new java.util.ArrayList<>();

    /** The Contents, laid out relative to the book: the welcome and the general
     * chapters on the left page, the trade chapters in two columns on the right. */
    private void layoutContents()
    {
        entries.clear();
        welcome.clear();
        final java.util.List<Guide.Chapter> general = Guide.CHAPTERS.stream().filter(c -> c.trade() == null).toList();
        final java.util.List<Guide.Chapter> trades = Guide.CHAPTERS.stream().filter(c -> c.trade() != null).toList();

        // The welcome gets the room the general chapters leave; the rest of it is cut.
        final java.util.List<FormattedCharSequence> lines = f_96547_.m_92923_(
            Component.m_237115_("inocruise.guide.welcome"), WRAP);
        // Example: four general chapters leave (98 - 44) / 7 = 7 welcome lines. Nine or more give
        // a negative room, which the floor below turns into no welcome.
        final int room = (98 - general.size() * ENTRY) / LINE;
        welcome.addAll(lines.subList(0, Math.max(0, Math.min(lines.size(), room))));
        welcomeCut = lines.size() > welcome.size();

        // 52 is where renderHome starts the welcome: the 14 px top margin plus TITLE plus 2. The
        // chapters start 6 px under the last kept line.
        int y = 52 + welcome.size() * LINE + 6;
        for (Guide.Chapter c : general)
        {
            entries.add(new Entry(c, 22, y, 112, ENTRY));
            y += ENTRY;
        }

        // The trades fill the left column first, then the right; the right
        // column starts after the widest name in the left one.
        final int rows = (trades.size() + 1) / 2;
        int column = 0;
        for (Guide.Chapter c : trades.subList(0, Math.min(rows, trades.size())))
            column = Math.max(column, (int) Math.ceil(f_96547_.m_92852_(c.title()) * 0.75F));
        final int left = 152;
        final int right = left + TRADE_NAME + column + TRADES_INSET;
        for (int i = 0; i < trades.size(); i++)
        {
            final boolean right_ = i >= rows;
            // Left entries are as wide as the left column. Right entries run on to 270.
            entries.add(new Entry(trades.get(i), right_ ? right : left, 28 + (i % rows) * TRADE_ENTRY,
                right_ ? 270 - right : right - left, TRADE_ENTRY));
        }
    }

    /** The row height of chapter {@code i}'s section list: the small one when the list is too long
     * for the page or a title too wide for the list. */
    private int lineOf(int i)
    {
        final java.util.List<Guide.Section> its = sections.get(i);
        // Example: ten sections need 40 + 110 = 150 px at full size, more than 142, so the list
        // goes small. Nine fit in 139.
        if (LIST_TOP + its.size() * SECTION > PAGE_HEIGHT) return SECTION_SMALL;
        for (Guide.Section s : its)
            if (LIST_INSET + f_96547_.m_92852_(Component.m_237115_(s.titleKey())) > 112)
                return SECTION_SMALL;
        return SECTION;
    }

    /** The step holding a section's first page, or the current step if there is none. */
    private int stepOf(int chapter, int section)
    {
        for (int i = 0; i < steps.size(); i++)
        {
            final Step s = steps.get(i);
            if (s.chapter == chapter && s.section == section && s.page == 0) return i;
        }
        return this.step;
    }

    private void turnTo(int to)
    {
        final int clamped = Mth.m_14045_(to, 0, steps.size() - 1);
        // The sound plays only when the step really changes, so turning past either end is silent.
        if (clamped != step)
        {
            step = clamped;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1));
        }
    }

    // --------------------------------------------------------------------- input

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button)
    {
        if (button == 0)
        {
            final Step at = steps.get(step);
            // On the Contents the back arrow closes the book; anywhere else it goes to the
            // Contents.
            if (overArrow(mouseX, mouseY, backArrowX(), arrowY()))
            {
                if (at.chapter < 0)
                    m_7379_();
                else
                    turnTo(0);
                return true;
            }
            // The arrow is only live under the same condition render uses to draw it, so a click
            // where it is hidden falls through.
            if (step > 0 && overArrow(mouseX, mouseY, prevArrowX(), arrowY()))
            {
                turnTo(step - 1);
                return true;
            }
            if (step < steps.size() - 1 && overArrow(mouseX, mouseY, nextArrowX(), arrowY()))
            {
                turnTo(step + 1);
                return true;
            }

            if (at.chapter < 0)
            {
                final Entry hit = entryAt(mouseX, mouseY);
                if (hit != null)
                {
                    // Entries are built from the same chapters as firstStep, so the lookup finds a
                    // step.
                    turnTo(firstStep.get(hit.chapter.key()));
                    return true;
                }
            }
            else
            {
                final int section = sectionAt(at.chapter, mouseX, mouseY);
                if (section >= 0)
                {
                    turnTo(stepOf(at.chapter, section));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta)
    {
        // Scrolling down turns forward, scrolling up turns back.
        turnTo(step - (int) Math.signum(delta));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers)
    {
        if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_PAGE_DOWN || key == GLFW.GLFW_KEY_DOWN)
        {
            turnTo(step + 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_UP)
        {
            turnTo(step - 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_HOME)
        {
            turnTo(0);
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Nullable
    private Entry entryAt(double mouseX, double mouseY)
    {
        final double x = mouseX - left();
        final double y = mouseY - top();
        for (Entry e : entries)
            if (x >= e.x && x < e.x + e.w && y >= e.y && y < e.y + e.h)
                return e;
        return null;
    }

    /** Which section line a click lands on, from the same layout that is drawn. */
    private int sectionAt(int chapter, double mouseX, double mouseY)
    {
        // These offsets must match renderList's x + 22, y + 14, or clicks land on the wrong line.
        final double x = mouseX - left() - 22;
        final double y = mouseY - top() - 14 - LIST_TOP;
        if (x < 0 || x >= 112 || y < 0) return -1;
        final int section = (int) (y / lineOf(chapter));
        return section < sections.get(chapter).size() ? section : -1;
    }

    // ---------------------------------------------------------------- rendering

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick)
    {
        m_280273_(g);
        final int x = left();
        final int y = top();
        drawBook(g);

        final Step at = steps.get(step);
        // The tooltip of a hovered item is drawn last, over everything else.
        ItemStack hovered = ItemStack.f_41583_;
        if (at.chapter < 0)
            renderHome(g, x, y, mouseX, mouseY);
        else
        {
            renderList(g, at, x + 22, y + 14, mouseX, mouseY);
            for (Piece piece : at.pieces)
            {
                // Pieces are drawn and hit-tested from the same origin, the right page at x + 156.
                // Their y is relative to that page.
                piece.render(g, this, x + 156, y + 14 + piece.y);
                final ItemStack under = piece.hovered(x + 156, y + 14 + piece.y, mouseX, mouseY);
                // Where pieces overlap, the last one under the mouse wins.
                if (!under.m_41619_()) hovered = under;
            }
            final Component count = Component.m_237113_((at.section + 1) + " / " + sections.get(at.chapter).size()
                + (at.pages > 1 ? "  (" + (at.page + 1) + "/" + at.pages + ")" : ""));
            // Centred on the right page's middle, x + 156 + 56.
            g.m_280614_(f_96547_, count, x + 156 + 56 - f_96547_.m_92852_(count) / 2, arrowY() + 3, -7703200, false);
        }

        drawBackArrow(g, mouseX, mouseY);
        // The arrows turn one step at a time.
        if (step > 0)
            MmnmGui.arrow(g, false, prevArrowX(), arrowY(), 20, 13, overArrow(mouseX, mouseY, prevArrowX(), arrowY()));
        if (step < steps.size() - 1)
            MmnmGui.arrow(g, true, nextArrowX(), arrowY(), 20, 13, overArrow(mouseX, mouseY, nextArrowX(), arrowY()));

        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Drawn after super, so the tooltip covers widgets as well.
        if (!hovered.m_41619_()) g.m_280153_(f_96547_, hovered, mouseX, mouseY);
    }

    private void renderList(GuiGraphics g, Step at, int x, int y, int mouseX, int mouseY)
    {
        final Guide.Chapter chapter = Guide.CHAPTERS.get(at.chapter);
        // The chapter's own icon at double size and its name, so the page says which chapter it is.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(2, 2, 1);
        icon(g, chapter, 0, 0);
        g.m_280168_().m_85849_();
        final java.util.List<FormattedCharSequence> name = f_96547_.m_92923_(chapter.title(), 74);
        // One line of name sits at y + 12 and two at y + 6. Only the first two lines are drawn,
        // then the rule goes under the last.
        int line = y + (name.size() > 1 ? 6 : 12);
        for (FormattedCharSequence part : name.subList(0, Math.min(2, name.size())))
        {
            g.m_280649_(f_96547_, part, x + 38, line, -12703980, false);
            line += 10;
        }
        g.m_280509_(x + 38, line + 1, x + 112, line + 2, -7703200);

        final java.util.List<Guide.Section> its = sections.get(at.chapter);
        final int tall = lineOf(at.chapter);
        // -1 when the mouse is off the list, so no row gets the hover colour.
        final int over = sectionAt(at.chapter, mouseX, mouseY);
        for (int i = 0; i < its.size(); i++)
        {
            final int ly = y + LIST_TOP + i * tall;
            final boolean chosen = i == at.section;
            final int colour = chosen || i == over ? -12703980 : -7703200;
            final FormattedCharSequence title = Component.m_237115_(its.get(i).titleKey()).m_7532_();
            if (chosen)
                g.m_280509_(x, ly + 1, x + 2, ly + tall - 2, -12703980);
            if (tall == SECTION)
                // Full size when the rows are tall enough, else the small scale.
                g.m_280649_(f_96547_, title, x + LIST_INSET, ly + 1, colour, false);
            else
                small(g, title, x + LIST_INSET, ly + 1, colour);
        }
    }

    private void renderHome(GuiGraphics g, int x, int y, int mouseX, int mouseY)
    {
        // The title page: the Guide at double size with the book's title, the
        // welcome under it, then the chapters.
        final int px = x + 22;
        final int py = y + 14;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(px, py, 0);
        g.m_280168_().m_85841_(2, 2, 1);
        g.m_280480_(new ItemStack(CruiseItems.CRUISE_GUIDE.get()), 0, 0);
        g.m_280168_().m_85849_();
        g.m_280614_(f_96547_, f_96539_, px + 38, py + 12, -12703980, false);
        g.m_280509_(px + 38, py + 23, px + 112, py + 24, -7703200);

        int line = py + TITLE + 2;
        for (FormattedCharSequence w : welcome)
        {
            small(g, w, px, line, -12703980);
            line += LINE;
        }

        g.m_280614_(f_96547_, Component.m_237115_("inocruise.guide.contents.trades"), x + 156 - TRADES_INSET, py, -12703980, false);

        final Entry hit = entryAt(mouseX, mouseY);
        for (Entry e : entries)
        {
            final int ex = x + e.x;
            final int ey = y + e.y;
            final boolean over = e == hit;
            // A trade entry is the profession's own icon and name; a trade-less
            // chapter shows its title.
            final Profession trade = e.chapter.trade();
            if (trade == null)
            {
                g.m_280614_(f_96547_, e.chapter.title(), ex, ey + 1, over ? -12703980 : -7703200, false);
                if (over)
                    g.m_280509_(ex, ey + ENTRY - 1, ex + f_96547_.m_92852_(e.chapter.title()), ey + ENTRY, -12703980);
            }
            else
            {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(ex, ey + 1, 0);
                g.m_280168_().m_85841_(0.75F, 0.75F, 1);
                ProfessionIcons.render(g, trade, 0, 0);
                g.m_280168_().m_85849_();
                small(g, trade.getDisplayName().m_7532_(), ex + TRADE_NAME, ey + 4, over ? -12703980 : -7703200);
                if (over)
                    g.m_280509_(ex + TRADE_NAME, ey + 11,
                        ex + TRADE_NAME + (int) (f_96547_.m_92852_(trade.getDisplayName()) * 0.75F), ey + 12, -12703980);
            }
        }
    }

    /**
     * The chapter's icon. A profession draws its icon from {@link ProfessionIcons}, any other
     * chapter its item, if it has one.
     */
    private void icon(GuiGraphics g, Guide.Chapter chapter, int x, int y)
    {
        final Profession trade = chapter.trade();
        if (trade != null)
        {
            ProfessionIcons.render(g, trade, x, y);
            return;
        }
        // A chapter with neither a trade nor a known icon item draws nothing here.
        final Item item = chapter.icon() == null ? null : ForgeRegistries.ITEMS.getValue(chapter.icon());
        if (item != null)
            g.m_280480_(new ItemStack(item), x, y);
    }
}
