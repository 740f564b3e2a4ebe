package com.garrezo.inocruise.client;

import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.guide.Guide;
import com.garrezo.inocruise.init.CruiseProfessions;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * Adds the guide, bestiary and log book buttons to AkumaLib's profession page, without editing
 * that screen: the buttons are placed along the page's lower edge.
 */
@Mod.EventBusSubscriber(modid = "inocruise", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BestiaryButtons {

    private BestiaryButtons() {
    }

    /** AkumaLib's profession page, matched by class name. */
    public static final String PAGE_SCREEN = "com.garrezo.akumalib.client.ProfessionPageScreen";

    public static final int BOOK_WIDTH = 290;
    public static final int BOOK_HEIGHT = 182;

    /** Guide button, measured from the book's left edge. */
    private static final int GUIDE_X = 44;
    private static final int GUIDE_W = 34;

    /** Trade-specific button, right of the guide button. */
    private static final int BUTTON_X = 81;
    private static final int BUTTON_W = 53;
    private static final int BUTTON_H = 16;

    @SubscribeEvent
    public static void pageOpened(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        // Only this exact class matches, so a subclass of the page gets no buttons.
        if (!screen.getClass().getName().equals(PAGE_SCREEN)) {
            return;
        }
        // Along the book's lower edge.
        int y = (screen.f_96544_ - BOOK_HEIGHT) / 2 + BOOK_HEIGHT - BUTTON_H - 7;

        // The guide comes first, on the left.
        Guide.Chapter chapter = chapterOf(screen.m_96636_());
        if (chapter != null) {
            // The guide button spans 44 to 78, which leaves a 3 px gap before the trade button at
            // 81.
            int guideX = (screen.f_96543_ - BOOK_WIDTH) / 2 + GUIDE_X;
            event.addListener(new PlankButton(guideX, y, GUIDE_W, BUTTON_H, Component.m_237115_("inocruise.guide.plank"),
                    button -> GuideScreen.open(chapter.key(), screen)));
        }

        int x = (screen.f_96543_ - BOOK_WIDTH) / 2 + BUTTON_X;
        // The navigator gets the log book; the other trades get their bestiary.
        if (CruiseProfessions.NAVIGATOR.get().getDisplayName().getString().equals(screen.m_96636_().getString())) {
            event.addListener(new PlankButton(x, y, BUTTON_W, BUTTON_H, Component.m_237115_("inocruise.log_book.title"),
                    button -> Minecraft.m_91087_().m_91152_(new LogBookScreen(screen))));
            return;
        }
        Bestiary.Kind kind = kindOf(screen.m_96636_());
        if (kind == null) {
            return;
        }

        event.addListener(new PlankButton(x, y, BUTTON_W, BUTTON_H, Component.m_237115_("inocruise.bestiary.title"),
                // The page is kept as the screen to go back to.
                button -> Minecraft.m_91087_().m_91152_(new BestiaryScreen(kind, screen))));
    }

    /** The guide chapter of the trade with this title, or null. */
    @Nullable
    static Guide.Chapter chapterOf(Component title) {
        // Chapters without a trade are skipped. The first chapter in CHAPTERS order whose trade
        // title equals the page title wins.
        for (Guide.Chapter chapter : Guide.CHAPTERS) {
            if (chapter.trade() != null && chapter.trade().getDisplayName().getString().equals(title.getString())) {
                return chapter;
            }
        }
        return null;
    }

    /** The bestiary kind whose trade has this title, or null if it is another trade's page. */
    @Nullable
    static Bestiary.Kind kindOf(Component title) {
        // Titles are compared as plain strings. If two kinds share a title, the first in
        // declaration order wins.
        for (Bestiary.Kind kind : Bestiary.Kind.values()) {
            if (kind.trade().getDisplayName().getString().equals(title.getString())) {
                return kind;
            }
        }
        return null;
    }
}
