// Jobs of BestiaryPackets and LogBookPackets: the open book asks the server, which answers with the player's own book.
package com.garrezo.inocruise.jobs;

import static com.garrezo.inocruise.jobs.Jobs.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.bestiary.BestiaryView;
import com.garrezo.inocruise.client.BestiaryScreen;
import com.garrezo.inocruise.client.LogBookScreen;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.navigation.LogBook;
import java.lang.reflect.Field;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The fields hold the player's state from before each test, so putBack can undo what the test
 * records.
 */
class BookPacketsJobsTest {
    private CompoundTag persisted;
    private long belly;
    private int hunter;

    /** The player's books, purse and Hunter level are put back as they were: the player is shared. */
    @BeforeEach
    void keep() {
        // The persistent data is kept as it stands now, for putBack to rebuild from after the
        // test.
        persisted = PLAYER.getPersistentData().m_6426_();
        belly = AkumaCurrency.get(PLAYER, Currency.BELLY);
        hunter = AkumaProfessions.getLevel(PLAYER, CruiseProfessions.HUNTER.get());
    }

    @AfterEach
    void putBack() {
        // Closes whatever screen a test left open.
        Minecraft.m_91087_().m_91152_(null);
        CompoundTag data = PLAYER.getPersistentData();
        // The keys are taken into an array before any is removed, so the loop does not remove from
        // the key set it is walking.
        for (String key : data.m_128431_().toArray(String[]::new)) data.m_128473_(key);
        // Every key that was saved is then put back, leaving exactly the saved keys.
        for (String key : persisted.m_128431_()) data.m_128365_(key, persisted.m_128423_(key));
        long now = AkumaCurrency.get(PLAYER, Currency.BELLY);
        // Only belly gained is taken back: 500 before and 800 now takes 300, while a lower balance
        // is left as it is.
        if (now > belly) AkumaCurrency.take(PLAYER, Currency.BELLY, now - belly);
        AkumaProfessions.setLevel(PLAYER, CruiseProfessions.HUNTER.get(), hunter);
    }

    private static Object received(Class<?> screen) throws ReflectiveOperationException {
        Field view = screen.getDeclaredField("view");
        view.setAccessible(true);
        // get(null) reads a static field, so the answer can be read from the class without the
        // screen instance; null means the screen asked but was never answered.
        return view.get(null);
    }

    @Test
    void theOpenBestiaryIsAnsweredWithThePlayersOwnBook() throws ReflectiveOperationException {
        Item creature = Bestiary.Kind.CREATURES.species().get(0);
        // Three of the first creature are recorded, so its page must arrive known with a count of
        // 3.
        Bestiary.record(PLAYER, new ItemStack(creature, 3));
        // Setting the screen makes it ask the server; the answer is read right after.
        Minecraft.m_91087_().m_91152_(new BestiaryScreen(Bestiary.Kind.CREATURES, null));
        BestiaryView view = (BestiaryView) received(BestiaryScreen.class);
        assertNotNull(view, "the bestiary screen asked and was never answered");
        // One section per Bestiary kind, and below, one page per creature species whether it is
        // known or not.
        assertEquals(Bestiary.Kind.values().length, view.sections().size());
        BestiaryView.Page page = view.section(Bestiary.Kind.CREATURES).pages().stream()
                .filter(p -> p.item() == creature).findFirst().orElseThrow();
        assertTrue(page.known() && page.count() == 3, "the page of the creature caught arrived as " + page);
        assertEquals(Bestiary.Kind.CREATURES.species().size(), view.section(Bestiary.Kind.CREATURES).pages().size());
    }

    @Test
    void theOpenLogBookIsAnsweredWithThePlayersOwnLog() throws ReflectiveOperationException {
        // The count is taken first, so the check holds whatever villages earlier tests logged.
        int before = LogBook.villages(PLAYER).length;
        // noteVillage must return true, or the village was not newly logged.
        assertTrue(LogBook.noteVillage(PLAYER, 0x10_6B00CL));
        Minecraft.m_91087_().m_91152_(new LogBookScreen(null));
        LogBook.View view = (LogBook.View) received(LogBookScreen.class);
        assertNotNull(view, "the log book screen asked and was never answered");
        // The new village is expected last, at index before.
        assertEquals(before + 1, view.villages().size(), "the villages logged did not all arrive");
        assertFalse(view.villages().get(before).getString().isEmpty(), "the village logged arrived without a name");
        // The lands sent to the screen must match a view built on the server for the same player.
        assertEquals(LogBook.view(PLAYER).lands().entries(), view.lands().entries());
    }
}
