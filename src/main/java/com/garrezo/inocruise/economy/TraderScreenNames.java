package com.garrezo.inocruise.economy;

/**
 * Names of members in Mine Mine no Mi's trader screen, for looking them up
 * by reflection.
 */
public final class TraderScreenNames {
    public static final String SCREEN = "xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen";
    public static final String STATES = SCREEN + "$TradeState";
    public static final String SWITCH = "switchToState";
    public static final String TRADER = "trader";
    /**
     * The trade state switched to when selling is named Buy.
     */
    public static final String SELL = "Buy";
    public static final String I18N = "xyz.pixelatedw.mineminenomi.init.i18n.ModI18n";
    public static final String SELL_LABEL = "GUI_SELL";
    public static final String BUY_LABEL = "GUI_BUY";
    /** The method that sets the screen up. */
    public static final String SETUP = "setupScreen";
    public static final String CLICK = "mouseClicked";
    /**
     * The click method is looked up under either of these two names.
     */
    public static final String CLICK_SRG = "m_6375_";

    private TraderScreenNames() {
    }
}
