package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.garrezo.inocruise.farming.AdamTreeSearch;
import com.garrezo.inocruise.util.CruiseCommands;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageSearch;
import com.garrezo.inocruise.village.VillageSize;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.slf4j.Logger;

/**
 * Game tests for the locate command and the searches behind it: villages by size and look, and Adam trees.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class LocateGameTests {

    /** The structure template the tests stand on. */
    private static final String FLOOR = "empty";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds only static tests and is never made.
     */
    private LocateGameTests() {
    }

    /**
     * Gathers the translation keys of a component, of its translated arguments and of its siblings.
     */
    private static void keys(final Component text, final Set<String> into) {
        // Only translatable contents add a key; literal text adds none, but its siblings are still
        // walked below.
        if (text.m_214077_() instanceof final TranslatableContents told) {
            into.add(told.m_237508_());
            for (final Object argument : told.m_237523_()) {

                if (argument instanceof final Component inner) {
                    keys(inner, into);
                }
            }
        }

        // Siblings are walked whatever the contents are, so a key inside a sibling of plain text
        // is still gathered.
        text.m_7360_().forEach(sibling -> keys(sibling, into));
    }

    /**
     * The command has exactly the branches of the sizes and looks, each of them runs something, and every message it
     * can send has text in the language file.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theLocateCommandHasItsBranches(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final CommandNode<CommandSourceStack> cruise = level.m_7654_().m_129892_().m_82094_().getRoot()
                .getChild("cruise");

        // A failed check throws, so cruise is known not to be null from here on.
        helper.m_246336_(cruise != null && cruise.getChild("seaking") != null, "no /cruise, or it lost its Sea King");

        // The server's own source, lowered to levels 2 and 1: only an operator may use the command.
        final CommandSourceStack source = level.m_7654_().m_129893_();
        helper.m_246336_(cruise.canUse(source.m_81325_(2)) && !cruise.canUse(source.m_81325_(1)),
                "/cruise is not an operator's alone");

        final CommandNode<CommandSourceStack> locate = cruise.getChild("locate");
        helper.m_246336_(locate != null, "no /cruise locate");

        // The branches expected are written out here, so a missing or extra one fails the test.
        final Set<String> expected = new HashSet<>(List.of("adam_tree"));
        final JsonObject lang = TestSupport.lang();
        final Set<String> words = new HashSet<>();

        for (final VillageLook look : VillageLook.values()) {
            expected.add(look.key());
            keys(CruiseCommands.kind(null, look), words); // a look asked for without a size
        }

        keys(CruiseCommands.kind(null, null), words); // neither size nor look asked for
        for (final VillageSize size : VillageSize.values()) {
            expected.add(size.key);
            final CommandNode<CommandSourceStack> sized = locate.getChild(size.key);

            // With sized null, the check throws before getChild is reached below.
            helper.m_246336_(sized != null && sized.getCommand() != null, "/cruise locate " + size.key + " does nothing");
            keys(CruiseCommands.kind(size, null), words);

            for (final VillageLook look : VillageLook.values()) {
                final CommandNode<CommandSourceStack> looked = sized.getChild(look.key());

                helper.m_246336_(looked != null && looked.getCommand() != null,
                        "/cruise locate " + size.key + " " + look.key() + " does nothing");
                keys(CruiseCommands.kind(size, look), words);
            }

            // Together with the lookups above, this count leaves room for no branch besides the
            // looks.
            helper.m_246336_(sized.getChildren().size() == VillageLook.values().length,
                    "/cruise locate " + size.key + " has other branches than the looks");
        }

        final Set<String> there = new HashSet<>();
        for (final CommandNode<CommandSourceStack> child : locate.getChildren()) {
            there.add(child.getName());

            // Every branch runs something on its own.
            helper.m_246336_(child.getCommand() != null, "/cruise locate " + child.getName() + " does nothing");
        }

        // The set comparison fails on a missing branch and on an extra one alike.
        helper.m_246336_(there.equals(expected), "/cruise locate has " + there + ", not " + expected);

        // The messages the command sends besides the names of the kinds.
        for (final String rest : List.of("busy", "failed", "village.searching", "village.found", "village.none",
                "adam.searching", "adam.found", "adam.none")) {
            words.add("commands.inocruise.locate." + rest);
        }

        for (final String key : words) {
            // A key that is present but holds only blank text fails like a missing one.
            helper.m_246336_(lang.has(key) && !lang.get(key).getAsString().isBlank(), "no text for " + key);
        }

        // Reached only when every check above has passed.
        helper.m_177412_();
    }

    /**
     * Only x and z count, and height is ignored: from (0, 64, 0) to (30, 70, 40) is 50 blocks.
     */
    private static double far(final BlockPos from, final BlockPos to) {
        return Math.hypot(to.m_123341_() - from.m_123341_(), to.m_123343_() - from.m_123343_());
    }

    /**
     * What the search found is checked against what the game generates at that chunk: a village of the same size and
     * look.
     */
    private static void made(final GameTestHelper helper, final ServerLevel level, final VillageSearch.Found found) {
        final Holder<Structure> village = level.m_9598_()
                .m_175515_(Registries.f_256944_).m_246971_(KnownVillages.STRUCTURE);
        // The found id is read as a packed chunk key.
        final ChunkPos chunk = new ChunkPos(found.id());

        // Generates the structure start at the found chunk the way the game would.
        final StructureStart start = ((Structure) village.m_203334_()).m_226596_(level.m_9598_(),
                level.m_7726_().m_8481_(), level.m_7726_().m_8481_().m_62218_(), level.m_7726_().m_214994_(),
                level.m_215082_(), level.m_7328_(), chunk, 0, level,
                ((Structure) village.m_203334_()).m_226559_()::m_203333_);

        helper.m_246336_(start.m_73603_(), "the game makes no village at " + chunk + ", where the search found one");

        final List<VillageBuildingPiece> buildings = new ArrayList<>();
        start.m_73602_().forEach(piece -> {

            if (piece instanceof final VillageBuildingPiece building) {
                buildings.add(building);
            }
        });

        // The first building piece that has a size decides it. With none, size stays null and the
        // check below fails for any sized find.
        final VillageSize size = buildings.stream().map(building -> building.places().size())
                .filter(s -> s != null).findFirst().orElse(null);

        helper.m_246336_(size == found.size() && KnownVillages.look(buildings) == found.look(),
                "at " + chunk + " the search says a " + found.look() + " " + found.size() + " and the game makes a "
                        + KnownVillages.look(buildings) + " " + size);
    }

    /**
     * A village search asked for a kind gives the nearest of that kind, and asked for a kind no place is, gives none.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 1200)
    public static void aSearchStopsAtTheKindAsked(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos from = new BlockPos(0, 64, 0);

        // The nearest village of any kind is checked against what the game makes there.
        final Optional<VillageSearch.Found> any = VillageSearch.nearest(level, from, 5000, id -> false).join();
        // A failed check throws here, so get below runs only when a place was found with both size
        // and look.
        helper.m_246336_(any.isPresent() && any.get().size() != null && any.get().look() != null,
                "the nearest place is " + any);
        final VillageSearch.Found nearest = any.get();
        made(helper, level, nearest);

        // Asked for the nearest's own kind, the search gives the same place.
        final Optional<VillageSearch.Found> same = VillageSearch.nearest(level, from, 5000, id -> false,
                found -> found.size() == nearest.size() && found.look() == nearest.look()).join();
        // Optional equality compares the found records themselves, not just their presence.
        helper.m_246336_(same.equals(any), "asked for a " + nearest.look() + " " + nearest.size()
                        + ", the search gave " + same + " and not " + any);

        // The nearest of the other size is another place, no nearer than the nearest one give or take 48 blocks.
        final VillageSize other = nearest.size() == VillageSize.TOWN ? VillageSize.VILLAGE : VillageSize.TOWN;
        final long t0 = System.nanoTime();
        // The other size may lie farther off, so the reach is larger. Finding none is logged and
        // is not a failure.
        final Optional<VillageSearch.Found> sized = VillageSearch.nearest(level, from, 8000, id -> false,
                found -> found.size() == other).join();

        LOGGER.info("[locate] the nearest place is a {} {} {} blocks off; the nearest {} is {} ({} ms)",
                nearest.look(), nearest.size(), (int) far(from, nearest.pos()), other,
                sized.map(found -> found.look() + ", " + (int) far(from, found.pos()) + " blocks off")
                        .orElse("none within 8000"), (System.nanoTime() - t0) / 1_000_000L);

        if (sized.isPresent()) {
            // The 48-block allowance means that with the nearest at 1000 blocks, the other must be
            // at least 952 blocks off.
            helper.m_246336_(sized.get().size() == other && sized.get().id() != nearest.id()
                            && far(from, sized.get().pos()) >= far(from, nearest.pos()) - 48.0,
                    "asked for a " + other + ", the search gave " + sized);
            made(helper, level, sized.get());
        }

        // A filter no place passes finds nothing.
        helper.m_246336_(VillageSearch.nearest(level, from, (int) far(from, nearest.pos()) + 64, id -> false,
                found -> false).join().isEmpty(), "asked for what no place is, the search gave one");
        helper.m_177412_();
    }

    /**
     * The seed's attempts come nearest first, about one in sixteen hundred chunks, one chunk each, the same when asked
     * twice; the search then finds an Adam tree standing on one of them.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 4000)
    public static void theNearestAdamTreeIsWhereTheSeedSaysOne(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos from = new BlockPos(0, 64, 0);
        final int reach = 12000;

        final List<AdamTreeSearch.Attempt> attempts = AdamTreeSearch.attempts(level, from, reach);

        // About one attempt per 1600 chunks of the disc searched, within thirty percent.
        final double chunks = Math.PI * (reach / 16.0) * (reach / 16.0);
        // With a reach of 12000 the disc is 750 chunks across in radius, about 1767146 chunks,
        // which gives about 1104 attempts. The bounds are then about 773 and 1436.
        helper.m_246336_(attempts.size() > chunks / 1600.0 * 0.7 && attempts.size() < chunks / 1600.0 * 1.3,
                attempts.size() + " attempts within " + reach + " blocks, of " + (int) chunks
                        + " chunks: not one in sixteen hundred");

        // Nearest first, within reach, each in its own chunk and no chunk twice.
        double last = -1.0;
        final Set<ChunkPos> seen = new HashSet<>();

        for (final AdamTreeSearch.Attempt attempt : attempts) {
            final double far = far(from, new BlockPos(attempt.x(), 0, attempt.z()));

            helper.m_246336_(far >= last && far <= reach, "the attempts are not given nearest first, within reach");
            // seen.add runs only when the chunk matches, because && short-circuits, and it returns
            // false on a chunk met before.
            helper.m_246336_(new ChunkPos(new BlockPos(attempt.x(), 0, attempt.z())).equals(attempt.chunk())
                    && seen.add(attempt.chunk()), "an attempt at " + attempt + " is not in its chunk, or its chunk has two");

            last = far;
        }

        // Asked twice, the attempts are the same.
        helper.m_246336_(AdamTreeSearch.attempts(level, from, reach).equals(attempts), "asked twice, the attempts differ");

        // The search runs on; it is checked until it has finished.
        final long t0 = System.nanoTime();
        // The timing covers the whole wait until the checks pass, not just the search.
        final CompletableFuture<AdamTreeSearch.Found> search = AdamTreeSearch.nearest(level, from, 30000, 16);

        // The helper reruns this block until every check in it passes or the 4000 ticks run out.
        // The isDone check must stay first, so that join below never blocks a tick waiting on the
        // search.
        helper.m_177361_(() -> {
            helper.m_246336_(search.isDone(), "the search for an Adam tree is still under way");

            final AdamTreeSearch.Found found = search.join();
            helper.m_246336_(found.pos() != null, "no Adam tree within 30000 blocks of the test world's origin, "
                    + found.looked() + " places looked at");

            // The tree found stands on one of the seed's attempts.
            final Optional<AdamTreeSearch.Attempt> match = AdamTreeSearch.attempts(level, found.pos(), 48).stream()
                    .filter(one -> one.x() == found.pos().m_123341_() && one.z() == found.pos().m_123343_()).findFirst();
            helper.m_246336_(match.isPresent(), "the tree found at " + found.pos()
                    + " is at none of the seed's attempts");

            // A tree stands at that attempt, at the position found.
            helper.m_246336_(AdamTreeSearch.standsAt(level, match.get()).map(found.pos()::equals).orElse(false),
                    "no Adam log at " + found.pos());

            LOGGER.info("[locate] the nearest Adam tree stands at {}, {} blocks off; {} attempts within {} blocks; {} chunks looked at, {} ms",
                    found.pos().m_123344_(), (int) far(from, found.pos()), attempts.size(), reach, found.looked(),
                    (System.nanoTime() - t0) / 1_000_000L);
        });
    }
}
