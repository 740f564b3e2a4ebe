package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.entities.creatures.CreatureSpawns;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionDrops;
import com.garrezo.inocruise.entities.LightningBeetleEntity;
import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.init.CruiseWorldFeatures;
import com.garrezo.inocruise.mining.MiningEvents;
import com.garrezo.inocruise.util.CruiseDrops;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.BlockStateConfiguration;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tests are registered under the "inocruise" namespace. With the class prefix turned off, each
 * test's template "empty" is looked up by that name alone, not prefixed with the class name.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /**
     * The drop viewers show the mining drops and the captures next to the fish, with where one may
     * find each creature and its habitat.
     */
    @GameTest(m_177046_ = "empty")
    public static void viewersShowMiningAndCaptures(GameTestHelper helper) {
        // The drop list is built once here, and every check below filters this same list.
        List<ProfessionDrops.Drop> drops = ProfessionDrops.build(helper.m_177100_().m_7654_());

        // The category lookups are checked first so that a missing category fails with its own
        // message, not with an empty search below.
        helper.m_246336_(
                ProfessionDrops.category(CruiseDrops.MINING) != null
                        && ProfessionDrops.category(CruiseDrops.CAPTURES) != null,
                "the Mining or Captures category is not registered");

        // A mining drop is known by the block it is broken from.
        ProfessionDrops.Drop calcite = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.MINING)
                        && drop.sources().stream().anyMatch(stack -> stack.m_150930_(Items.f_151047_)))
                .findFirst().orElse(null);
        // The lines below read calcite.outputs() without a null check, so this check has to come
        // before them.
        helper.m_246336_(calcite != null, "no mining drop from calcite");

        // Marble at eight in a hundred, from Miner level 10.
        ProfessionDrops.Output marble = calcite.outputs().stream()
                .filter(output -> output.stack().m_150930_(CruiseItems.MARBLE.get()))
                .findFirst().orElse(null);
        // Chances are floats and 0.08 has no exact float form, so it is compared within 0.0001
        // rather than with ==.
        helper.m_246336_(marble != null && Math.abs(marble.chance() - 0.08F) < 0.0001
                        && marble.minLevel() == 10,
                "calcite does not show Marble at 8 % from Miner 10");

        // A capture is known by the creature it yields.
        ProfessionDrops.Drop mole = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.CAPTURES)
                        && drop.sources().get(0).m_150930_(CruiseItems.MOLE.get()))
                .findFirst().orElse(null);
        // The Mole checks below use mole directly, so a missing Mole capture has to fail here
        // first.
        helper.m_246336_(mole != null, "no capture drop for the Mole");

        // The Mole capture always yields the Mole.
        helper.m_246336_(chance(mole, CruiseItems.MOLE.get()) == 1.0F,
                "the Mole capture does not always give the Mole");

        // The other outputs of the Mole capture.
        helper.m_246336_(chance(mole, Items.f_151050_) == 1.0F
                        && mole.outputs().stream().anyMatch(output -> output.stack().m_150930_(Items.f_151050_)
                        && output.min() == 1 && output.max() == 2),
                "the Mole capture does not show 1 to 2 Raw Iron");
        // 9.5 % and 0.5 % are compared with a tolerance because neither is exact as a float.
        // chance() gives -1 for an absent item, which is far outside the tolerance, so an absent
        // egg fails.
        helper.m_246336_(Math.abs(chance(mole, CruiseItems.MYSTERY_EGG.get()) - 0.095F) < 0.0001,
                "the Mystery Egg chance is not 9.5 %");
        helper.m_246336_(Math.abs(chance(mole, CruiseItems.GOLDEN_EGG.get()) - 0.005F) < 0.0001,
                "the Golden Egg chance is not 0.5 %");

        // Every Captures drop must have at least one source, because get(0) throws on an empty
        // list.
        helper.m_246336_(drops.stream().anyMatch(drop -> drop.category().equals(CruiseDrops.CAPTURES)
                        && drop.sources().get(0).m_150930_(CruiseItems.GOLDEN_HERCULES.get())),
                "no capture drop for the Golden Hercules");

        // Where it is to be found.
        helper.m_246336_(where(mole, "akumalib.habitat.wild") && !where(mole, "akumalib.habitat.traps"),
                "the Mole's habitat is not the wild alone");
        // This finds a capture by the first source item, the same way the Mole is found above.
        ProfessionDrops.Drop mouse = capture(drops, CruiseItems.TEMPEST_MOUSE.get());
        // where() only looks at the top-level contents of each line, so a habitat key nested
        // inside another component does not count here.
        helper.m_246336_(mouse != null && where(mouse, "akumalib.habitat.traps")
                        && !where(mouse, "akumalib.habitat.wild"),
                "the Tempest Mouse's habitat is not traps alone");
        // Biome names may sit inside a larger line, so mentions() also searches the siblings.
        // mouse was null-checked just above.
        helper.m_246336_(mouse.where().stream().anyMatch(line -> mentions(line, "biome.minecraft.plains")),
                "the Tempest Mouse's biomes do not name the plains");

        // A fish shows where it is caught beside its chance.
        ProfessionDrops.Drop killifish = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.FISHING)
                        && drop.outputs().get(0).stack().m_150930_(CruiseItems.FORKEDTAIL_KILLIFISH.get()))
                .findFirst().orElse(null);
        // The fish's own item is taken as outputs().get(0), so every Fishing drop must have at
        // least one output.
        helper.m_246336_(killifish != null
                        && Math.abs(killifish.outputs().get(0).chance() - 0.35F) < 0.0001
                        && killifish.where().stream().anyMatch(line -> mentions(line, "biome.minecraft.river")),
                "the killifish does not show 35 % in the rivers");
        ProfessionDrops.Drop skyFish = drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.FISHING)
                        && drop.outputs().get(0).stack().m_150930_(CruiseItems.SKY_FISH.get()))
                .findFirst().orElse(null);
        // Only the presence of the min_y line is checked, not the height it shows.
        helper.m_246336_(skyFish != null && skyFish.level() == 38
                        && skyFish.where().stream().anyMatch(line -> mentions(line, "inocruise.drops.min_y")),
                "the Sky Fish does not show Fisher 38 from height 150");

        // The Seagull is found both in the wild and in traps.
        ProfessionDrops.Drop seagull = capture(drops, CruiseItems.SEAGULL.get());
        // Both habitat keys must appear on separate top-level lines of the same drop.
        helper.m_246336_(seagull != null && where(seagull, "akumalib.habitat.wild")
                        && where(seagull, "akumalib.habitat.traps"),
                "the Seagull is not both in the wild and in traps");

        helper.m_177412_();
    }

    /**
     * Returns the first Captures drop whose first source is this creature, or null when there is
     * none.
     */
    private static @Nullable ProfessionDrops.Drop capture(List<ProfessionDrops.Drop> drops, Item creature) {
        return drops.stream()
                .filter(drop -> drop.category().equals(CruiseDrops.CAPTURES)
                        && drop.sources().get(0).m_150930_(creature))
                .findFirst().orElse(null);
    }

    /**
     * Whether the line, or any of its siblings at any depth, is a translatable component with
     * this key.
     */
    private static boolean mentions(Component line, String key) {
        // A line counts when its own contents are a translatable component with exactly this key.
        if (line.m_214077_() instanceof TranslatableContents contents && contents.m_237508_().equals(key)) {
            return true;
        }
        // Otherwise the search recurses into the siblings, so a key nested at any depth is found.
        return line.m_7360_().stream().anyMatch(part -> mentions(part, key));
    }

    /**
     * One line of the box names exactly this place.
     */
    private static boolean where(ProfessionDrops.Drop drop, String key) {
        // Unlike mentions(), siblings are not searched, so a line matches only when it is itself
        // the key.
        return drop.where().stream().anyMatch(line ->
                line.m_214077_() instanceof TranslatableContents contents && contents.m_237508_().equals(key));
    }

    /**
     * The chance shown for one specific item, because an entry may give several; -1 when absent.
     */
    private static float chance(ProfessionDrops.Drop drop, Item item) {
        // When several outputs match, the first one's chance is returned.
        return drop.outputs().stream()
                .filter(output -> output.stack().m_150930_(item))
                .map(ProfessionDrops.Output::chance)
                .findFirst().orElse(-1.0F);
    }

    /**
     * The golden sapling takes root on a sky block, a red one does not.
     */
    @GameTest(m_177046_ = "empty")
    public static void goldenSaplingTakesRootInTheSky(GameTestHelper helper) {
        Block sky = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("mineminenomi", "sky_block"));
        // Both null and air are treated as "not found", since a registry lookup for an unknown id
        // may return either.
        helper.m_246336_(sky != null && sky != Blocks.f_50016_, "no sky block in Mine Mine no Mi");

        BlockPos ground = new BlockPos(2, 1, 2);
        helper.m_177245_(ground, sky);
        // The sapling's spot, right on top of the sky block.
        BlockPos above = helper.m_177449_(ground.m_7494_());

        // The sapling's survival check runs on its default state at the spot above the sky block,
        // so no sapling is placed.
        helper.m_246336_(CruiseBlocks.GOLDEN_FRUIT_TREE.sapling().get().m_49966_()
                        .m_60710_(helper.m_177100_(), above),
                "the Golden Fruit sapling does not take root in a sky block");
        helper.m_277053_(CruiseBlocks.RED_FRUIT_TREE.sapling().get().m_49966_()
                        .m_60710_(helper.m_177100_(), above),
                "a Red Fruit sapling takes root in a sky block");
        helper.m_177412_();
    }

    /**
     * The Explosive Rock is mined safely only with a pickaxe by a Miner of level 10, and a broken
     * dial shatters into a fragment.
     */
    @GameTest(m_177046_ = "empty")
    public static void explosiveRockAndShatteredDials(GameTestHelper helper) {
        ServerPlayer player = player(helper);
        BlockState rock = CruiseBlocks.EXPLOSIVE_ROCK.get().m_49966_();
        ItemStack pickaxe = new ItemStack(Items.f_42385_);

        // Without a tool the rock must never count as safe, whatever the player's profession.
        helper.m_277053_(MiningEvents.minesSafely(player, rock, ItemStack.f_41583_),
                "the Explosive Rock is safe without a pickaxe");
        // A player who cannot practise Miner ends the test here as passed, so the level checks
        // below never run for them.
        if (!AkumaProfessions.canPractice(player, CruiseProfessions.MINER.get())) {
            helper.m_177412_();
            return;
        }

        player.m_21008_(InteractionHand.MAIN_HAND, pickaxe);
        // This runs at the starting level, before setLevel below. Reversing the order would test
        // level 10 twice.
        helper.m_277053_(MiningEvents.minesSafely(player, rock, pickaxe),
                "a new Miner breaks the Explosive Rock safely");

        AkumaProfessions.setLevel(player, CruiseProfessions.MINER.get(), 10);
        helper.m_246336_(MiningEvents.minesSafely(player, rock, pickaxe),
                "a Miner of level 10 with a pickaxe sets the Explosive Rock off");

        // The dial is shattered when broken and drops nothing of itself, only a fragment.
        Block dial = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("mineminenomi", "impact_dial"));
        helper.m_246336_(dial != null && dial != Blocks.f_50016_, "no impact dial in Mine Mine no Mi");
        BlockPos dialPos = new BlockPos(2, 2, 2);
        helper.m_177245_(dialPos, dial);
        BlockPos at = helper.m_177449_(dialPos);

        // The break event is posted directly rather than breaking the block, so the handler alone
        // has to clear the dial.
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(
                helper.m_177100_(), at, helper.m_177100_().m_8055_(at), player);
        MinecraftForge.EVENT_BUS.post(event);

        // The dial counts as shattered only if the event was cancelled and the block is air
        // afterwards.
        helper.m_246336_(event.isCanceled() && helper.m_177100_().m_8055_(at).m_60795_(),
                "the dial was not shattered");

        // The box is the dial's one block grown by 2 on every side, which makes it 5×5×5.
        AABB around = new AABB(at).m_82400_(2.0D);
        helper.m_246336_(!helper.m_177100_().m_6443_(ItemEntity.class, around,
                        item -> item.m_32055_().m_150930_(CruiseItems.DIAL_FRAGMENT.get())).isEmpty(),
                "no Dial Fragment from a shattered dial");
        // The dial's own item must not be among the drops, only the fragment.
        helper.m_246336_(helper.m_177100_().m_6443_(ItemEntity.class, around,
                        item -> item.m_32055_().m_150930_(dial.m_5456_())).isEmpty(),
                "the shattered dial dropped itself too");
        // Leftover item entities in the box are discarded so that they do not outlive the test.
        helper.m_177100_().m_45976_(ItemEntity.class, around).forEach(Entity::m_146870_);
        helper.m_177412_();
    }

    /**
     * A boulder forms on sand and not over thin air.
     */
    @GameTest(m_177046_ = "empty")
    public static void explosiveRockBouldersForm(GameTestHelper helper) {
        BlockState rock = CruiseBlocks.EXPLOSIVE_ROCK.get().m_49966_();

        // Resting on sand, a boulder appears.
        helper.m_177245_(new BlockPos(2, 1, 2), Blocks.f_49992_);
        BlockPos origin = helper.m_177449_(new BlockPos(2, 2, 2));
        BlockStateConfiguration config = new BlockStateConfiguration(rock);

        // A fixed seed of 42 makes the placement reproducible. The refused case below uses the
        // same seed, so only the support underneath differs.
        boolean placed = CruiseWorldFeatures.BOULDER.get().m_142674_(new FeaturePlaceContext<>(
                Optional.empty(), helper.m_177100_(), helper.m_177100_().m_7726_().m_8481_(),
                RandomSource.m_216335_(42L), origin, config));
        // Success needs both the true return value and the rock actually standing at origin.
        helper.m_246336_(placed && helper.m_177100_().m_8055_(origin).m_60713_(rock.m_60734_()),
                "no boulder on the sand");

        // Nothing to rest on, nothing appears.
        BlockPos high = helper.m_177449_(new BlockPos(2, 6, 2));
        // At height 6 nothing is placed underneath, so the feature has no ground to rest on.
        boolean refused = CruiseWorldFeatures.BOULDER.get().m_142674_(new FeaturePlaceContext<>(
                Optional.empty(), helper.m_177100_(), helper.m_177100_().m_7726_().m_8481_(),
                RandomSource.m_216335_(42L), high, config));
        helper.m_277053_(refused, "a boulder over thin air");
        helper.m_177412_();
    }

    /**
     * Each invention resolves to the item it is meant to yield, by a recipe that fits the
     * bench it belongs to.
     */
    @GameTest(m_177046_ = "empty")
    public static void minersInventionsWork(GameTestHelper helper) {
        RecipeManager recipes = helper.m_177100_().m_7465_();

        var gunpowder = recipes.m_44013_(CruiseRecipes.CHEMISTRY.get()).stream()
                .anyMatch(recipe -> recipe.getResult().m_150930_(Items.f_42403_));
        helper.m_246336_(gunpowder, "no Gunpowder at the Laboratory");

        var pickaxe = recipes.m_44013_(CruiseRecipes.INVENTING.get()).stream()
                .anyMatch(recipe -> recipe.getResult().m_150930_(CruiseItems.ENHANCED_PICKAXE.get())
                        && recipe.m_7527_().size() <= 9);
        helper.m_246336_(pickaxe, "no Enhanced Pick-axe at the Workshop");
        helper.m_246336_(new ItemStack(CruiseItems.ENHANCED_PICKAXE.get())
                        .m_41735_(Blocks.f_50080_.m_49966_()),
                "the Enhanced Pick-axe does not harvest obsidian");

        ItemStack dial = new ItemStack(CruiseItems.MYSTERIOUS_DIAL.get());
        // Any recipe of this type that accepts the Mysterious Dial and yields the impact dial is
        // enough.
        var impact = recipes.m_44013_(RecipeType.f_44113_).stream()
                .anyMatch(recipe -> recipe.m_266343_(dial)
                        && recipe.m_8043_(helper.m_177100_().m_9598_())
                        .m_150930_(ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", "impact_dial"))));
        helper.m_246336_(impact, "the Mysterious Dial is no base for the impact dial");
        helper.m_177412_();
    }

    /**
     * The sky creatures spawn on the sky islands and elsewhere, and at Hunter 30 only the Enhanced
     * Net catches the Lightning Beetle.
     */
    @GameTest(m_177046_ = "empty")
    public static void skyCreaturesLiveOnTheIslands(GameTestHelper helper) {
        Block sky = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("mineminenomi", "sky_block"));
        helper.m_177245_(new BlockPos(2, 1, 2), sky);
        // A quartz pillar beside the spawn spot.
        helper.m_177245_(new BlockPos(3, 2, 2), Blocks.f_50283_);

        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
        // The spawn rule is checked with a sky block below and a quartz pillar one block to the
        // side.
        helper.m_246336_(LightningBeetleEntity.checkLightningSpawnRules(CruiseEntities.LIGHTNING_BEETLE.get(),
                        helper.m_177100_(), MobSpawnType.NATURAL, at, helper.m_177100_().m_213780_()),
                "no Lightning Beetle on a sky block by a quartz pillar");

        // Each creature spawns both at or above y=150 and below it.
        List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();
        for (EntityType<?> type : List.of(
                CruiseEntities.LIGHTNING_BEETLE.get(),
                CruiseEntities.THUNDER_SPIDER.get(),
                CruiseEntities.RAINBOW_PHOENIX.get())) {
            // Two entries are required per creature, since no single entry can have minY both at
            // least 150 and below 150.
            helper.m_246336_(spawns.stream().anyMatch(entry ->
                            entry.entity() == type && entry.minY() >= 150),
                    type.m_20675_() + " does not spawn on the sky islands");
            helper.m_246336_(spawns.stream().anyMatch(entry ->
                            entry.entity() == type && entry.minY() < 150),
                    type.m_20675_() + " has no home off the sky islands");
        }

        helper.m_246336_(helper.m_177100_().m_7465_().m_44013_(CruiseRecipes.CHEMISTRY.get()).stream()
                        .anyMatch(recipe -> recipe.getResult().m_150930_(CruiseItems.THUNDER_POWDER.get())),
                "no Thunder Powder at the Laboratory");

        // A plain net fails, the Enhanced Net catches the beetle and gives Thunder Powder.
        ServerPlayer player = player(helper);
        // Without the Hunter profession the capture part is skipped and the test still passes.
        if (AkumaProfessions.canPractice(player, CruiseProfessions.HUNTER.get())) {
            AkumaProfessions.setLevel(player, CruiseProfessions.HUNTER.get(), 30);

            LightningBeetleEntity beetle = CruiseEntities.LIGHTNING_BEETLE.get().m_20615_(helper.m_177100_());
            // Adding 0.5 puts the beetle in the middle of the block, not on its corner.
            beetle.m_6027_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D);
            helper.m_177100_().m_7967_(beetle);

            // The plain net is tried first, so the Enhanced Net is tried on a beetle that the
            // plain net did not catch.
            helper.m_277053_(beetle.capture(player, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())),
                    "a plain net caught the Lightning Beetle");
            helper.m_246336_(beetle.capture(player, new ItemStack(CruiseItems.ENHANCED_BUG_CATCHER_NET.get())),
                    "the Enhanced Net did not catch the Lightning Beetle");
            helper.m_246336_(player.m_150109_().m_36063_(
                            new ItemStack(CruiseItems.THUNDER_POWDER.get())),
                    "no Thunder Powder from the capture");
        }
        helper.m_177412_();
    }

    /**
     * The swamp creatures spawn, the Spirit Firefly by night, and the Revival Elixir is made at the
     * Laboratory and saves a dying player.
     */
    @GameTest(m_177046_ = "empty")
    public static void swampCreaturesAndTheRevivalElixir(GameTestHelper helper) {
        List<CreatureSpawns.Entry> spawns = CreatureSpawns.INSTANCE.entries();

        for (EntityType<?> type : List.of(
                CruiseEntities.CROSSBONE_BUTTERFLY.get(),
                CruiseEntities.GIANT_DEVIL_HAND_MOTH.get(),
                CruiseEntities.RED_EYED_SPOTTED_FROG.get(),
                CruiseEntities.SPIRIT_FIREFLY.get())) {
            // Only that some entry exists is checked, not where or when the creature spawns.
            helper.m_246336_(spawns.stream().anyMatch(entry -> entry.entity() == type),
                    type.m_20675_() + " never spawns");
        }

        helper.m_246336_(spawns.stream().anyMatch(entry ->
                        entry.entity() == CruiseEntities.SPIRIT_FIREFLY.get()
                                && entry.time() == CreatureSpawns.Time.NIGHT),
                "the Spirit Firefly is no night creature");

        var hunting = HuntingTable.INSTANCE.get(new ResourceLocation("inocruise", "spirit_firefly"));
        helper.m_246336_(hunting.tool() == CruiseItems.ENHANCED_BUG_CATCHER_NET.get(),
                "the Spirit Firefly does not ask for the Enhanced Net");

        RecipeManager recipes = helper.m_177100_().m_7465_();
        helper.m_246336_(recipes.m_44013_(CruiseRecipes.CHEMISTRY.get()).stream()
                        .anyMatch(recipe -> recipe.getResult().m_150930_(CruiseItems.REVIVAL_ELIXIR.get())),
                "no Revival Elixir at the Laboratory");
        helper.m_246336_(recipes.m_44013_(CruiseRecipes.INVENTING.get()).stream()
                        .anyMatch(recipe -> recipe.getResult()
                                .m_150930_(ForgeRegistries.ITEMS.getValue(
                                        new ResourceLocation("mineminenomi", "flame_dial")))),
                "no Flame Dial at the Workshop");

        // The elixir saves the player from death and is used up.
        ServerPlayer player = player(helper);
        player.m_150109_().m_36054_(new ItemStack(CruiseItems.REVIVAL_ELIXIR.get()));
        // With health set to 0.5, a death is what's being simulated, and the elixir is already in
        // the inventory before it.
        player.m_21153_(0.5F);

        // ForgeHooks.onLivingDeath returns true when the death event is cancelled, so saved means
        // the player did not die.
        boolean saved = ForgeHooks.onLivingDeath(player,
                helper.m_177100_().m_269111_().m_269264_());
        // The player must come back with at least half of max health, minus 0.01 for float error.
        // With a max of 20 that is 9.99.
        helper.m_246336_(saved && player.m_21223_() >= player.m_21233_() / 2.0F - 0.01F,
                "the Revival Elixir did not bring the player back");
        // Expected: no Revival Elixir is left in the inventory after the save.
        helper.m_277053_(player.m_150109_().m_36063_(new ItemStack(CruiseItems.REVIVAL_ELIXIR.get())),
                "the Revival Elixir was not used up");
        helper.m_177412_();
    }
}
