// Job of the mod's common config file: run/config/inocruise-common.toml is written at the start and read again when it changes, so the auction house follows its days; a value out of range is refused and its default kept.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.economy.auction.AuctionRules;
import com.garrezo.inocruise.util.CruiseConfig;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class ConfigFileJobsTest {
    private static final Path FILE = Path.of("target/run/config/inocruise-common.toml");

    /** Rewrites the file in place (same length, as an editor saving it would), then waits for the game to read it. */
    private static void edit(String from, String to, int daysUp) throws IOException, InterruptedException {
        String text = Files.readString(FILE, StandardCharsets.UTF_8);
        assertTrue(text.contains(from), () -> "the config file holds no " + from);
        try (RandomAccessFile file = new RandomAccessFile(FILE.toFile(), "rw")) { file.write(text.replace(from, to).getBytes(StandardCharsets.UTF_8)); }
        for (int i = 0; i < 200 && CruiseConfig.AUCTION_DAYS.get() != daysUp; i++) Thread.sleep(50);
    }

    @Test
    void aChangedDaysUpIsFollowedAndAListingFeeOutOfRangeRefused() throws IOException, InterruptedException {
        Core.GAME.tick();
        long days = AuctionRules.days(PLAYER);
        try {
            edit("daysUp = 30\n", "daysUp = 12\n", 12);
            edit("listingFee = 0.02\n", "listingFee = 9.99\n", 12);
            assertEquals(days - 18, AuctionRules.days(PLAYER), "the auction house did not follow the file's days");
            for (int i = 0; i < 200 && !Files.readString(FILE).contains("listingFee = 0.02\n"); i++) Thread.sleep(50);
            assertEquals(0.02D, CruiseConfig.AUCTION_TAX.get(), "a listing fee out of range was taken");
            assertTrue(Files.readString(FILE).contains("listingFee = 0.02\n"), "the refused fee was not put back in the file");
        } finally {
            edit("daysUp = 12\n", "daysUp = 30\n", 30);
        }
        assertEquals(days, AuctionRules.days(PLAYER));
    }
}
