/*
 * Game test that checks the block state JSON of every stair block registered in the inocruise
 * namespace against a table of the 40 variants the game's own stairs use. For each such block it
 * loads /assets/inocruise/blockstates/<path>.json from the classpath and requires exactly the
 * table's state keys. For each variant it rebuilds a string of model kind, x, y and uvlock and
 * compares it with the table entry. A count of the stairs looked at keeps the test from passing
 * when the loop finds none.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every stair block of ours has a block state file whose variants are turned as the game's own
 * stairs are.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class StairsGameTests {

    /**
     * The game's own states of a stair, as {@code model x y uvlock}, where the model is
     * inner, outer or straight.
     */
    private static final Map<String, String> TURNED = Map.ofEntries(
        Map.entry("facing=east,half=bottom,shape=inner_left", "inner 0 270 true"),
        Map.entry("facing=east,half=bottom,shape=inner_right", "inner 0 0 false"),
        Map.entry("facing=east,half=bottom,shape=outer_left", "outer 0 270 true"),
        Map.entry("facing=east,half=bottom,shape=outer_right", "outer 0 0 false"),
        Map.entry("facing=east,half=bottom,shape=straight", "straight 0 0 false"),
        Map.entry("facing=east,half=top,shape=inner_left", "inner 180 0 true"),
        Map.entry("facing=east,half=top,shape=inner_right", "inner 180 90 true"),
        Map.entry("facing=east,half=top,shape=outer_left", "outer 180 0 true"),
        Map.entry("facing=east,half=top,shape=outer_right", "outer 180 90 true"),
        Map.entry("facing=east,half=top,shape=straight", "straight 180 0 true"),
        Map.entry("facing=north,half=bottom,shape=inner_left", "inner 0 180 true"),
        Map.entry("facing=north,half=bottom,shape=inner_right", "inner 0 270 true"),
        Map.entry("facing=north,half=bottom,shape=outer_left", "outer 0 180 true"),
        Map.entry("facing=north,half=bottom,shape=outer_right", "outer 0 270 true"),
        Map.entry("facing=north,half=bottom,shape=straight", "straight 0 270 true"),
        Map.entry("facing=north,half=top,shape=inner_left", "inner 180 270 true"),
        Map.entry("facing=north,half=top,shape=inner_right", "inner 180 0 true"),
        Map.entry("facing=north,half=top,shape=outer_left", "outer 180 270 true"),
        Map.entry("facing=north,half=top,shape=outer_right", "outer 180 0 true"),
        Map.entry("facing=north,half=top,shape=straight", "straight 180 270 true"),
        Map.entry("facing=south,half=bottom,shape=inner_left", "inner 0 0 false"),
        Map.entry("facing=south,half=bottom,shape=inner_right", "inner 0 90 true"),
        Map.entry("facing=south,half=bottom,shape=outer_left", "outer 0 0 false"),
        Map.entry("facing=south,half=bottom,shape=outer_right", "outer 0 90 true"),
        Map.entry("facing=south,half=bottom,shape=straight", "straight 0 90 true"),
        Map.entry("facing=south,half=top,shape=inner_left", "inner 180 90 true"),
        Map.entry("facing=south,half=top,shape=inner_right", "inner 180 180 true"),
        Map.entry("facing=south,half=top,shape=outer_left", "outer 180 90 true"),
        Map.entry("facing=south,half=top,shape=outer_right", "outer 180 180 true"),
        Map.entry("facing=south,half=top,shape=straight", "straight 180 90 true"),
        Map.entry("facing=west,half=bottom,shape=inner_left", "inner 0 90 true"),
        Map.entry("facing=west,half=bottom,shape=inner_right", "inner 0 180 true"),
        Map.entry("facing=west,half=bottom,shape=outer_left", "outer 0 90 true"),
        Map.entry("facing=west,half=bottom,shape=outer_right", "outer 0 180 true"),
        Map.entry("facing=west,half=bottom,shape=straight", "straight 0 180 true"),
        Map.entry("facing=west,half=top,shape=inner_left", "inner 180 180 true"),
        Map.entry("facing=west,half=top,shape=inner_right", "inner 180 270 true"),
        Map.entry("facing=west,half=top,shape=outer_left", "outer 180 180 true"),
        Map.entry("facing=west,half=top,shape=outer_right", "outer 180 270 true"),
        Map.entry("facing=west,half=top,shape=straight", "straight 180 180 true")
    );

    private StairsGameTests() {}

    /**
     * Each check ends the test on failure, so the first wrong stair stops the run and later stairs
     * go unreported.
     */
    @GameTest(m_177046_ = "empty")
    public static void theStairsAreTurnedAsTheGamesOwn(GameTestHelper helper) throws Exception {
        int stairs = 0;
        // Walks the blocks of every mod; the namespace and StairBlock test below keep only this
        // mod's stairs.
        for (var entry : ForgeRegistries.BLOCKS.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            if (!id.m_135827_().equals("inocruise") || !(entry.getValue() instanceof StairBlock)) continue;
            // Counted before any check, so the final threshold reflects how many stairs were
            // looked at.
            stairs++;
            JsonObject variants;
            // The try-with-resources block closes the stream when it ends, so the JSON must be
            // parsed inside it.
            try (InputStream in = StairsGameTests.class.getResourceAsStream(
                    "/assets/inocruise/blockstates/" + id.m_135815_() + ".json")) {
                // A missing file gives a null stream; the failed check ends the test before the
                // parse would use it.
                helper.m_246336_(in != null, id + " has no block state file");
                variants = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("variants");
            }
            // The table holds 4 facings × 2 halves × 5 shapes = 40 keys. Equal size, together with
            // every table key being present, means the file has no extra or misspelt state.
            helper.m_246336_(variants.size() == TURNED.size(),
                id + " has " + variants.size() + " states written, not " + TURNED.size());
            for (var want : TURNED.entrySet()) {
                // Presence is checked first, so a missing state is reported by name instead of
                // failing on a null object in the lines below.
                helper.m_246336_(variants.has(want.getKey()), id + " has no state " + want.getKey());
                JsonObject drawn = variants.getAsJsonObject(want.getKey());
                // The model's suffix tells its kind; missing rotations count as 0, missing uvlock as false.
                String model = drawn.get("model").getAsString();
                // For example, a variant with model "inocruise:block/<path>_inner", x 180, y 90
                // and uvlock true becomes "inner 180 90 true", matching
                // facing=east,half=top,shape=inner_right. A variant giving only a model with
                // neither suffix becomes "straight 0 0 false".
                String is = (model.endsWith("_inner") ? "inner" : model.endsWith("_outer") ? "outer" : "straight")
                    + " " + (drawn.has("x") ? drawn.get("x").getAsInt() : 0)
                    + " " + (drawn.has("y") ? drawn.get("y").getAsInt() : 0)
                    + " " + (drawn.has("uvlock") && drawn.get("uvlock").getAsBoolean());
                // The prefix test ties the model to this block's own path while still accepting
                // the _inner and _outer suffixes.
                helper.m_246336_(is.equals(want.getValue()) && model.startsWith("inocruise:block/" + id.m_135815_()),
                    id + " [" + want.getKey() + "] is drawn \"" + is + "\" with " + model
                    + ", the game's own stairs \"" + want.getValue() + "\"");
            }
        }
        // At least ten stairs are required, so a registry walk that matched none, or only a few,
        // cannot pass for lack of anything to check.
        helper.m_246336_(stairs >= 10, "only " + stairs + " stairs of ours were looked at");
        helper.m_177412_();
    }
}
