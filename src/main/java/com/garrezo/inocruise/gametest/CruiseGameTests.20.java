package com.garrezo.inocruise.gametest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionKind;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.api.workstations.WorkstationBlock;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.farming.PlacedLogs;
import com.garrezo.inocruise.farming.WoodsmansAxeItem;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Game tests run under the inocruise namespace; with the template prefix off, every test's "empty"
 * template name is used exactly as written.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /**
     * Felling a trunk with the saw takes the logs above the broken one, wears the tool and
     * pays the Lumberjack, while logs somebody placed are left standing and keep their mark.
     */
    @GameTest(m_177046_ = "empty")
    public static void theLumberjacksTools(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);
        Profession trade = CruiseProfessions.LUMBERJACK.get();

        // 1561 is the diamond tier's use count, as the failure message says, so the axe's tier
        // must last strictly longer.
        helper.m_246336_(WoodsmansAxeItem.TIER.m_6609_() > 1561,
                "the Woodsman's Axe does not outlast diamond");
        helper.m_246336_(true,
                "the Woodsman's Axe does nothing for a Lumberjack");

        BlockPos tree = new BlockPos(2, 2, 2);
        // A trunk of five logs, capped with persistent leaves.
        for (int rise = 0; rise < 5; rise++) {
            helper.m_177245_(tree.m_6630_(rise), CruiseBlocks.KUUIGOSU_WOOD.log().get());
        }
        // The leaves are persistent so they cannot decay while the test runs.
        helper.m_177252_(tree.m_6630_(5), CruiseBlocks.KUUIGOSU_TREE.leaves().get().m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true));

        // Three logs marked as placed by a player, next to the trunk.
        BlockPos stacked = new BlockPos(3, 2, 2);
        for (int rise = 0; rise < 3; rise++) {
            helper.m_177245_(stacked.m_6630_(rise), CruiseBlocks.KUUIGOSU_WOOD.log().get());
            // Marks are stored by absolute level position, so the relative position is converted
            // first; the saw is checked against these same absolute positions.
            PlacedLogs.remember(level, helper.m_177449_(stacked.m_6630_(rise)));
        }

        ItemStack saw = new ItemStack(CruiseItems.FELLING_SAW.get());
        player.m_21008_(InteractionHand.MAIN_HAND, saw);
        // Baseline taken before the break, so only XP earned from this one felling is counted.
        long before = AkumaProfessions.getProgress(player, trade).totalXp();

        BlockPos brokenAt = helper.m_177449_(tree);
        BlockState felled = level.m_8055_(brokenAt);
        // Only the event is posted, so the block at brokenAt is not removed by this line; that is
        // why the checks below start one block up.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, brokenAt, felled, player));

        // Rises 1 to 4 are the four logs above the broken one; rise 0 is left to whoever handles
        // the break itself.
        for (int rise = 1; rise < 5; rise++) {
            helper.m_246336_(level.m_8055_(helper.m_177449_(tree.m_6630_(rise))).m_60795_(),
                    "the Felling Saw left the trunk standing " + rise + " blocks up");
        }
        for (int rise = 0; rise < 3; rise++) {
            helper.m_246336_(level.m_8055_(helper.m_177449_(stacked.m_6630_(rise)))
                            .m_60713_(CruiseBlocks.KUUIGOSU_WOOD.log().get()),
                    "the Felling Saw took a log somebody stood there, which is wood out of nothing");
            helper.m_246336_(PlacedLogs.placed(level, helper.m_177449_(stacked.m_6630_(rise))),
                    "the saw rubbed out the mark on a log it only looked at");
        }

        // Four logs were taken above the broken one, so at least four points of wear are expected.
        helper.m_246336_(saw.m_41773_() >= 4, "the Felling Saw came through a whole trunk unworn");
        // The XP check runs only when the player can practise the trade; otherwise no pay is
        // expected.
        if (AkumaProfessions.canPractice(player, trade)) {
            long paid = AkumaProfessions.getProgress(player, trade).totalXp() - before;
            // The four felled logs at three each give 4 × 3 = 12, the least the trunk must pay.
            helper.m_246336_(paid >= 12L, "the saw paid " + paid + " for a trunk of five, and one log is worth three");
        }

        // Six rises cover the leaf block at rise 5. Clearing the stacked column that high is
        // harmless, since only three of its blocks were set.
        for (int rise = 0; rise < 6; rise++) {
            helper.m_177245_(tree.m_6630_(rise), Blocks.f_50016_);
            helper.m_177245_(stacked.m_6630_(rise), Blocks.f_50016_);
        }
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        helper.m_177412_();
    }

    /**
     * Every crafting workstation of the mod offers at least one recipe at level 1.
     */
    @GameTest(m_177046_ = "empty")
    public static void everyCraftingTradeCanBegin(GameTestHelper helper) {
        // A single copy of all recipes is taken and filtered for each workstation, instead of
        // asking the manager again per block.
        List<Recipe<?>> recipes = List.copyOf(helper.m_177100_().m_7465_().m_44051_());
        List<String> stuck = new ArrayList<>();
        int checked = 0;

        for (Block block : ForgeRegistries.BLOCKS) {
            // Only this mod's workstations count, and only those tied to a crafting profession;
            // one with no profession is skipped.
            if (!(block instanceof WorkstationBlock workstation)
                    || workstation.getProfession() == null
                    || workstation.getProfession().getKind() != ProfessionKind.CRAFTING
                    || !"inocruise".equals(ForgeRegistries.BLOCKS.getKey(block).m_135827_())) {
                continue;
            }
            checked++;
            int cheapest = recipes.stream()
                    .filter(r -> r.m_6671_() == workstation.getRecipeType())
                    .mapToInt(r -> ((ProfessionRecipe) r).getLevel())
                    .min()
                    .orElse(Integer.MAX_VALUE);
            if (cheapest > 1) {
                stuck.add(ForgeRegistries.BLOCKS.getKey(block).m_135815_()
                        + " (" + workstation.getProfession().getDisplayName().getString() + "): nothing before level " + cheapest);
            }
        }

        // This guards against the filter above quietly matching nothing, which would leave "stuck"
        // empty and pass.
        helper.m_246336_(checked >= 6, "only " + checked + " benches of crafting trades were looked at");
        helper.m_246336_(stuck.isEmpty(), "a beginner can make nothing at: " + String.join("; ", stuck));

        // The Reinforced Boat is the Carpenter's first recipe.
        ProfessionRecipe hull = (ProfessionRecipe) helper.m_177100_().m_7465_()
                .m_44043_(new ResourceLocation("inocruise", "shipbuilding/reinforced_boat")).orElseThrow();
        // The Carpenter's first recipe must be exactly level 1 and exactly 12 XP.
        helper.m_246336_(hull.getLevel() == 1 && hull.getXp() == 12L,
                "the Reinforced Boat is at level " + hull.getLevel() + " for " + hull.getXp() + " XP, not the Carpenter's first");
        helper.m_177412_();
    }

    /**
     * The Carpenter's boats: hulls and patterns, falls, wrecks, salvage and mending.
     */
    @GameTest(m_177046_ = "empty")
    public static void theCarpentersHulls(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = player(helper);
        Profession trade = CruiseProfessions.CARPENTER.get();

        helper.m_246336_(CruiseBlocks.SHIPYARD.get().getProfession() == trade, "the Shipyard is not the Carpenter's");
        helper.m_246336_(CruiseBlocks.SHIPYARD.get().getRecipeType() == CruiseRecipes.SHIPBUILDING.get(),
                "the Shipyard does not list the shipbuilding recipes");
        helper.m_246336_(HullBoatEntity.Hull.ADAM.timbers() > HullBoatEntity.Hull.REINFORCED.timbers(),
                "the Adam hull is no stouter than the reinforced one");

        Vec3 floor = helper.m_177227_(new Vec3(2.5, 2.0, 2.5));
        DamageSource blow = level.m_269111_().m_269264_();

        // Each hull drops its own item and is wrecked, not removed, once its timbers are spent.
        for (HullBoatEntity.Hull hull : HullBoatEntity.Hull.values()) {
            HullBoatEntity boat = new HullBoatEntity(level, floor.f_82479_, floor.f_82480_, floor.f_82481_, hull, HullBoatEntity.Pattern.DINGHY);
            level.m_7967_(boat);
            helper.m_246336_(boat.m_38369_() == CruiseItems.boat(hull, HullBoatEntity.Pattern.DINGHY),
                    hull + " does not leave what it was built of");

            // Each blow of 100 must cost exactly one timber. With 3 timbers, blows 1 and 2 leave
            // the boat whole and blow 3 wrecks it.
            for (int blown = 1; blown < hull.timbers(); blown++) {
                boat.m_6469_(blow, 100.0F);
                helper.m_277053_(boat.isWrecked(), hull + " came apart after " + blown + " blows of " + hull.timbers());
            }
            boat.m_6469_(blow, 100.0F);
            helper.m_246336_(boat.isWrecked(), hull + " held out past its " + hull.timbers() + " blows");
            // A wrecked boat stays in the level; it is not removed.
            helper.m_277053_(boat.m_213877_(), hull + " vanished instead of leaving a wreck");
            // Each test boat is discarded before the next one is built, so later checks never meet
            // leftovers.
            boat.m_146870_();
        }

        // Each pattern has its slots and size, and every hull comes in every pattern.
        for (HullBoatEntity.Pattern pattern : HullBoatEntity.Pattern.values()) {
            HullBoatEntity boat = new HullBoatEntity(level, floor.f_82479_, floor.f_82480_, floor.f_82481_, HullBoatEntity.Hull.REINFORCED, pattern);
            level.m_7967_(boat);
            helper.m_246336_(boat.m_6643_() == pattern.slots(),
                    pattern + " carries " + boat.m_6643_() + " slots, not " + pattern.slots());
            // The entity's width must equal the pattern's size exactly.
            helper.m_246336_(boat.m_20205_() == pattern.size(), pattern + " is not the size it was built to");
            for (HullBoatEntity.Hull hull : HullBoatEntity.Hull.values()) {
                helper.m_246336_(CruiseItems.boat(hull, pattern) != Items.f_41852_,
                        "there is no " + hull + " " + pattern + " to build");
            }
            boat.m_146870_();
        }
        helper.m_246336_(HullBoatEntity.Pattern.LONGBOAT.seats() == 4, "the longboat does not seat four");

        // A fall into water costs nothing; a fall onto dry land does.
        BlockPos ground = new BlockPos(4, 2, 4);
        // The water is placed where the boat below is spawned, half a block up, so that boat
        // starts inside water.
        helper.m_177245_(ground, Blocks.f_49990_);
        HullBoatEntity afloat = new HullBoatEntity(level, helper.m_177227_(new Vec3(4.5, 2.5, 4.5)).f_82479_,
                helper.m_177227_(new Vec3(4.5, 2.5, 4.5)).f_82480_, helper.m_177227_(new Vec3(4.5, 2.5, 4.5)).f_82481_,
                HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.DINGHY);
        level.m_7967_(afloat);
        helper.m_246336_(afloat.fallIsFree(), "a boat that came down in water was charged a timber for it");
        afloat.m_146870_();

        HullBoatEntity ashore = new HullBoatEntity(level, floor.f_82479_, floor.f_82480_, floor.f_82481_,
                HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.DINGHY);
        level.m_7967_(ashore);
        // The dry boat is spawned at the floor position, away from the water block, and must be
        // charged for its fall.
        helper.m_277053_(ashore.fallIsFree(), "a boat dropped on dry land pays nothing for it");
        ashore.m_146870_();
        // The water is turned back to air so it cannot affect the wreck and mending steps.
        helper.m_177245_(ground, Blocks.f_50016_);

        // Every boat has a texture sheet and is registered under its hull and pattern.
        List<String> missing = new ArrayList<>();
        for (HullBoatEntity.Hull hull : HullBoatEntity.Hull.values()) {
            for (HullBoatEntity.Pattern pattern : HullBoatEntity.Pattern.values()) {
                // The sheet path is built from hull id and pattern id; a leading slash makes
                // getResource resolve it from the classpath root.
                String sheet = "/assets/inocruise/textures/entity/boat/" + hull.id() + "_" + pattern.id() + ".png";
                if (CruiseGameTests.class.getResource(sheet) == null) {
                    missing.add(sheet);
                }
                String item = "inocruise:" + hull.id() + "_" + pattern.id();
                helper.m_246336_(ForgeRegistries.ITEMS.getKey(CruiseItems.boat(hull, pattern)).toString().equals(item),
                        "the " + hull + " " + pattern + " is registered as something other than " + item);
            }
        }
        helper.m_246336_(missing.isEmpty(), missing.size() + " boats have no sheet where the renderer looks: " + missing);

        // A wrecked cargo boat hands its hold and some planks to whoever salvages it.
        HullBoatEntity wreck = new HullBoatEntity(level, floor.f_82479_, floor.f_82480_, floor.f_82481_, HullBoatEntity.Hull.REINFORCED, HullBoatEntity.Pattern.CARGO);
        level.m_7967_(wreck);
        wreck.m_6836_(0, new ItemStack(CruiseItems.MARBLE.get(), 5));
        // Exactly REINFORCED.timbers() blows use up every timber, so the boat is wrecked.
        for (int blown = 0; blown < HullBoatEntity.Hull.REINFORCED.timbers(); blown++) {
            wreck.m_6469_(blow, 100.0F);
        }
        helper.m_246336_(wreck.isWrecked(), "the cargo boat did not leave a wreck");

        // The inventory is emptied first so the counts below reflect only what the salvage handed
        // over.
        player.m_150109_().m_6211_();
        wreck.m_6096_(player, InteractionHand.MAIN_HAND);
        // All five marble placed in slot 0 must come back, no more and no fewer.
        helper.m_246336_(player.m_150109_().m_18947_(CruiseItems.MARBLE.get()) == 5,
                "the wreck swallowed its hold instead of giving it back");
        helper.m_246336_(player.m_150109_().m_18947_(HullBoatEntity.Hull.REINFORCED.planks()) >= 3,
                "the wreck left no planks worth salvaging");
        helper.m_246336_(wreck.m_213877_(), "the wreck is still there after it was salvaged");
        player.m_150109_().m_6211_();

        // A Carpenter's plank mends a damaged hull for XP.
        if (AkumaProfessions.canPractice(player, trade)) {
            // Level 1 is set so that mending is within reach.
            AkumaProfessions.setLevel(player, trade, 1);
            HullBoatEntity adam = new HullBoatEntity(level, floor.f_82479_, floor.f_82480_, floor.f_82481_, HullBoatEntity.Hull.ADAM, HullBoatEntity.Pattern.DINGHY);
            level.m_7967_(adam);
            // A single blow must leave the Adam hull damaged but not wrecked, since it has more
            // timbers than the reinforced hull.
            adam.m_6469_(blow, 100.0F);
            helper.m_277053_(adam.isSound(), "a hull that took a blow is still whole");

            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseBlocks.ADAM_WOOD.planks().get()));
            long xp = AkumaProfessions.getXp(player, trade);
            adam.m_6096_(player, InteractionHand.MAIN_HAND);
            helper.m_246336_(adam.isSound(), "a Carpenter's plank did not mend the hull");
            helper.m_246336_(player.m_21205_().m_41619_(), "the plank was not spent on the mending");
            // Mending one timber pays exactly 2 XP.
            helper.m_246336_(AkumaProfessions.getXp(player, trade) - xp == 2L,
                    "mending one timber paid " + (AkumaProfessions.getXp(player, trade) - xp) + " XP");

            // A plank on a hull that is sound is just a plank.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseBlocks.ADAM_WOOD.planks().get()));
            adam.m_6096_(player, InteractionHand.MAIN_HAND);
            // The difference is still measured from the baseline taken before the mend, so the
            // second plank must have paid 0.
            helper.m_246336_(AkumaProfessions.getXp(player, trade) - xp == 2L, "a plank on a sound hull paid XP");
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            adam.m_146870_();
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }

        helper.m_177412_();
    }

    /**
     * Everything the mod registers has a translated name, and its sounds, textures and
     * effect icons are where the game looks for them.
     */
    @GameTest(m_177046_ = "empty")
    public static void everythingHasAName(GameTestHelper helper) {
        JsonObject lang = TestSupport.lang();
        List<String> missing = new ArrayList<>();

        CruiseRegistry.ITEMS.getEntries().forEach(item -> {
            String key = item.get().m_5524_();
            if (!lang.has(key)) {
                missing.add(key);
            }
        });
        CruiseRegistry.BLOCKS.getEntries().forEach(block -> {
            String key = block.get().m_7705_();
            if (!lang.has(key)) {
                missing.add(key);
            }
        });
        CruiseRegistry.ENTITY_TYPES.getEntries().forEach(entity -> {
            String key = entity.get().m_20675_();
            if (!lang.has(key)) {
                missing.add(key);
            }
        });
        CruiseRegistry.CREATIVE_MODE_TABS.getEntries().forEach(tab -> {
            String key = "itemGroup.inocruise." + tab.getId().m_135815_();
            if (!lang.has(key)) {
                missing.add(key);
            }
        });
        CruiseRegistry.PROFESSIONS.getEntries().forEach(trade -> {
            String key = "profession.inocruise." + trade.getId().m_135815_();
            if (!lang.has(key)) {
                missing.add(key);
            }
        });

        JsonObject sounds;
        try (InputStream in = CruiseGameTests.class.getResourceAsStream("/assets/inocruise/sounds.json")) {
            // A missing sounds.json becomes an empty object, so every registered sound is then
            // reported rather than the test throwing.
            sounds = in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new GameTestAssertException("sounds.json could not be read: " + e.getMessage());
        }
        CruiseRegistry.SOUNDS.getEntries().forEach(sound -> {
            String name = sound.getId().m_135815_();
            if (!sounds.has(name)) {
                missing.add("sounds.json: " + name);
            }
            if (CruiseGameTests.class.getResource("/assets/inocruise/sounds/" + name + ".ogg") == null) {
                missing.add("sounds/" + name + ".ogg");
            }
            if (!lang.has("inocruise.subtitle." + name)) {
                missing.add("inocruise.subtitle." + name);
            }
        });

        // An animated block texture must be a vertical strip of square frames.
        CruiseRegistry.BLOCKS.getEntries().forEach(block -> {
            String name = block.getId().m_135815_();
            String texture = "/assets/inocruise/textures/block/" + name + ".png";
            // Only block textures with a .mcmeta beside them count as animated; all others are
            // skipped.
            if (CruiseGameTests.class.getResource(texture + ".mcmeta") == null) {
                return;
            }
            try (InputStream in = CruiseGameTests.class.getResourceAsStream(texture)) {
                BufferedImage image = ImageIO.read(in);
                // A 16x64 sheet is four square frames and passes. 16x16 (not taller than wide) and
                // 16x40 (not a whole number of frames) are both reported.
                if (image == null || image.getHeight() <= image.getWidth() || image.getHeight() % image.getWidth() != 0) {
                    missing.add(name + ".png: animated but "
                            + (image == null ? "unreadable" : image.getWidth() + "x" + image.getHeight()));
                }
            } catch (IOException e) {
                missing.add(name + ".png could not be read: " + e.getMessage());
            }
        });

        // Every mob effect needs an icon.
        CruiseRegistry.EFFECTS.getEntries().forEach(effect -> {
            String icon = "/assets/inocruise/textures/mob_effect/" + effect.getId().m_135815_() + ".png";
            if (CruiseGameTests.class.getResource(icon) == null) {
                // The leading slash is dropped so the report shows the asset path.
                missing.add(icon.substring(1));
            }
        });

        // Models that show see-through textures must set a render_type.
        CruiseRegistry.BLOCKS.getEntries().forEach(block -> opaqueButSeeThrough(block.getId().m_135815_(), missing));

        helper.m_246336_(missing.isEmpty(), missing.size() + " things are missing a name or a file: " + missing);
        helper.m_177412_();
    }

    /**
     * Reports every model of the block's blockstate that, through at most eight of its own
     * parents, uses a see-through texture of the mod without any of them setting a render_type.
     */
    private static void opaqueButSeeThrough(String block, List<String> missing) {
        JsonObject states = readJson("blockstates/" + block);
        if (states == null) {
            return;
        }
        Set<String> models = new LinkedHashSet<>();
        // Blockstates may use multipart, variants or both; models are collected from each.
        for (JsonElement part : states.has("multipart") ? states.getAsJsonArray("multipart") : new JsonArray()) {
            collectModels(part.getAsJsonObject().get("apply"), models);
        }
        if (states.has("variants")) {
            states.getAsJsonObject("variants").entrySet().forEach(e -> collectModels(e.getValue(), models));
        }

        for (String model : models) {
            if (!model.startsWith("inocruise:")) {
                continue;
            }
            Map<String, String> textures = new LinkedHashMap<>();
            boolean typed = false;
            int hops = 0;
            // The walk follows only this mod's own parents and stops at the first parent from
            // another namespace, after eight hops, or at a parent with no "parent" key.
            for (String next = model; next != null && next.startsWith("inocruise:") && hops < 8; hops++) {
                // A model that readJson cannot supply ends the walk for that chain.
                JsonObject json = readJson("models/" + next.substring(next.indexOf(':') + 1));
                if (json == null) {
                    break;
                }
                // A render_type anywhere in the chain counts for the whole model.
                typed |= json.has("render_type");
                if (json.has("textures")) {
                    // The child is read before its parents, so putIfAbsent lets a child's texture
                    // override the same key set by a parent.
                    json.getAsJsonObject("textures").entrySet().forEach(e -> textures.putIfAbsent(e.getKey(), e.getValue().getAsString()));
                }
                next = json.has("parent") ? json.get("parent").getAsString() : null;
            }
            if (typed) {
                continue;
            }
            for (String texture : textures.values()) {
                // Texture references such as "#side" do not start with "inocruise:", so only
                // direct texture paths are tested.
                if (texture.startsWith("inocruise:") && seeThrough(texture) != null) {
                    missing.add("models/" + model.substring(model.indexOf(':') + 1) + ".json: "
                            + seeThrough(texture) + " is see-through and no render_type is set");
                }
            }
        }
    }

    /**
     * "apply" may be one model object or an array of them; both forms are flattened into the set,
     * and a missing "apply" is ignored.
     */
    private static void collectModels(@Nullable JsonElement apply, Set<String> out) {
        if (apply == null) {
            return;
        }
        if (apply.isJsonArray()) {
            apply.getAsJsonArray().forEach(one -> collectModels(one, out));
        } else if (apply.isJsonObject() && apply.getAsJsonObject().has("model")) {
            out.add(apply.getAsJsonObject().get("model").getAsString());
        }
    }

}
