// Job of /cruise locate adam_tree: the typed search says it is searching, then where the nearest Adam tree stands or that none grows within its reach, and gives its slot back.
package com.garrezo.inocruise.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

class CommandsJobsTest {
    /** Whether a printed line is the English text of the key, whatever its arguments. */
    private static boolean said(List<String> lines, String key) {
        String[] parts = Component.m_237110_(key, "\u0001", "\u0001", "\u0001", "\u0001").getString().split("\u0001", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) regex.append(i == 0 ? "" : ".*").append(Pattern.quote(parts[i]));
        Pattern text = Pattern.compile(regex.toString(), Pattern.DOTALL);
        return lines.stream().anyMatch(line -> text.matcher(line).matches());
    }

    @Test
    void locatingAnAdamTreeSaysWhereOneStandsOrThatNoneGrowsAndFreesTheSearch() throws InterruptedException {
        Core.locate("/cruise locate adam_tree");
        List<String> lines = new ArrayList<>(Core.GAME.flush());
        for (int i = 0; i < 3000 && !said(lines, "commands.inocruise.locate.adam.none") && !said(lines, "commands.inocruise.locate.adam.found"); i++) {
            // the search works off the server thread between ticks; the server's own tick runs its answer, kept unflushed
            Thread.sleep(10);
            Core.LEVEL.m_7654_().tick();
            lines.addAll(Core.GAME.flush());
        }
        assertTrue(said(lines, "commands.inocruise.locate.adam.searching"), lines.toString());
        assertTrue(said(lines, "commands.inocruise.locate.adam.none") || said(lines, "commands.inocruise.locate.adam.found"), lines.toString());
        assertFalse(said(Core.GAME.type("/cruise locate adam_tree"), "commands.inocruise.locate.busy"), "the search slot was kept");
    }
}
