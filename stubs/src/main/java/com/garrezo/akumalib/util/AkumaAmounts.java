// Replacement for akumalib's AkumaAmounts, written from this mod's calls.
package com.garrezo.akumalib.util;

import java.util.Locale;

public class AkumaAmounts {
    private AkumaAmounts() {}

    /** Digits grouped by thousands: 1234567 -> "1,234,567". */
    public static String grouped(long amount) { return String.format(Locale.ROOT, "%,d", amount); }
}
