/*
 * Game tests for the Miner profession's talent web and for the perks and abilities it grants. The
 * first test reads the web and the bundled English language file, then checks node count, texts,
 * pictures, reachability and the nodes handed down by level. The second gives a fresh player
 * levels and nodes in a set order and measures drops, XP, dig speed and tool sparing against the
 * multipliers MinerTalents reports. The third takes the ability nodes, fires the three abilities
 * at two golems, then resets. Each test makes its own player, so no state is shared between tests.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.professions.talents.TalentNode;
import com.garrezo.akumalib.api.professions.talents.TalentWeb;
import com.garrezo.akumalib.api.professions.talents.TalentWebs;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.CruiseMod;
import com.garrezo.inocruise.entities.ThrownRockProjectile;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.mining.MinerTalents;
import com.garrezo.inocruise.mining.MiningEvents;
import com.garrezo.inocruise.mining.abilities.BlastRockAbility;
import com.garrezo.inocruise.mining.abilities.GroundBreakerAbility;
import com.garrezo.inocruise.mining.abilities.MinerAbilities;
import com.garrezo.inocruise.mining.abilities.PickStrikeAbility;
import com.garrezo.inocruise.star.StarCoreBlock;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/**
 * The Miner's talent web under test: that his thirty nodes have their texts
 * and pictures, that every node can be reached from the start, that the perks
 * give what the nodes say, that his abilities come with their nodes, and that
 * a reset gives them all back.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class MinerTalentGameTests {
    private static final String FLOOR = "empty";

    private MinerTalentGameTests() {
    }

    /**
     * Float multipliers cannot hold decimals such as 1.55 exactly, so they are compared within
     * 1e-4 rather than with ==.
     */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 1.0E-4;
    }

    /**
     * Whether the health lost lies within a quarter of the awaited damage.
     */
    private static boolean about(float lost, float real) {
        // With real 10, any loss from 7.5 to 12.5 passes, both ends included. The margin absorbs
        // rounding in scaled damage and armour.
        return lost >= real * 0.75F && lost <= real * 1.25F;
    }

    /**
     * Mines the block the given number of times and counts the dropped items
     * of the given kind, clearing the drops every fifty blocks and at the end.
     */
    private static int mined(ServerLevel level, BlockPos pos, BlockState state,
                             ServerPlayer player, int times, Item item) {
        // Each loop pass calls MiningEvents.mined once with the main-hand item. The block in the
        // world is not placed or removed by this helper.
        int fell = 0;
        for (int i = 0; i < times; i++) {
            MiningEvents.mined(level, pos, state, player, player.m_21205_());
            // Drops are swept at i = 49, 99, 149 and so on, and at the last pass. For 400 breaks
            // the last sweep at 399 is already a fiftieth, so no remainder is lost.
            if (i % 50 == 49 || i == times - 1) {
                for (ItemEntity drop : level.m_45976_(
                        ItemEntity.class, new AABB(pos).m_82400_(3))) {
                    // Stack sizes are summed, not entities, so one item entity holding two counts
                    // as two. Each drop is discarded after counting so the next sweep does not
                    // count it again.
                    fell += drop.m_32055_().m_150930_(item) ? drop.m_32055_().m_41613_() : 0;
                    drop.m_146870_();
                }
            }
        }
        return fell;
    }

    @GameTest(m_177046_ = FLOOR)
    public static void theMinersWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception {
        // The message reports "none" when no web is registered for the Miner's id.
        TalentWeb web = TalentWebs.get(CruiseProfessions.MINER.get().getId());
        helper.m_246336_(web != null && web.nodes().size() == 30 && web.starts().equals(Set.of("finds_1")),
                "the Miner's web: " + (web == null ? "none" : web.nodes().size() + " nodes, starts " + web.starts()));

        Set<String> given = new HashSet<>();
        JsonObject lang;
        // The language file is loaded from the classpath through CruiseMod's class, and
        // try-with-resources closes the reader.
        try (InputStreamReader reader = new InputStreamReader(
                CruiseMod.class.getResourceAsStream("/assets/inocruise/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Language keys are built from the node's bonus, not its id, so nodes sharing a bonus also
        // share one text.
        for (TalentNode node : web.nodes().values()) {
            given.add(node.bonus());
            String key = "talent.inocruise.miner." + node.bonus();
            helper.m_246336_(lang.has(key) && lang.has(key + ".desc"), "the node " + node.id() + " has no text: " + key);
            // The texts keep a plain style: no colons, no semicolons and no spaced dashes.
            String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
            helper.m_246336_(!text.contains(":") && !text.contains(";") && !text.contains(" - "),
                    "the text of " + key + " is not in the mod's plain style: " + text);
            // SMALL nodes must have no picture, and every other kind must have one.
            helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
                    "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
            helper.m_246336_(node.icon() == null || ForgeRegistries.ITEMS.containsKey(node.icon()),
                    "the node " + node.id() + " bears no item: " + node.icon());
            helper.m_246336_(node.y() > 0,
                    "the node " + node.id() + " stands over the way into the mine, at y " + node.y());
        }
        // Exact set equality: a bonus the code never reads and a key no node gives both fail.
        helper.m_246336_(given.equals(MinerTalents.KEYS),
                "the web gives " + given + ", the code reads " + MinerTalents.KEYS);

        // standing is asked about the full id set and must give all 30 back, as the message reads,
        // when every node is reachable.
        helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
                "some node cannot be reached from the way in: "
                        + web.standing(web.nodes().keySet()));

        // Below level 10 nothing is handed down. Levels 10, 25 and 40 hand down two, four and six
        // nodes, and each step keeps the earlier ones.
        helper.m_246336_(web.legacyFor(9).isEmpty()
                        && web.legacyFor(10).equals(Set.of("finds_1", "keen_pick"))
                        && web.legacyFor(25).equals(Set.of("finds_1", "keen_pick", "more_ore_1", "double_strike"))
                        && web.legacyFor(40).equals(Set.of("finds_1", "keen_pick", "more_ore_1", "double_strike",
                        "more_ore_2", "rich_vein")),
                "the legacy by level: 10 " + web.legacyFor(10) + ", 25 " + web.legacyFor(25)
                        + ", 40 " + web.legacyFor(40));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void aMinersTalentsDoWhatTheirNodesSay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        Profession miner = CruiseProfessions.MINER.get();
        // Player from the shared helper in ConcertGameTests, placed at the structure-relative spot
        // (1, 2, 1).
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));

        BlockPos spot = helper.m_177449_(new BlockPos(3, 2, 3));
        BlockState stone = Blocks.f_50069_.m_49966_();
        BlockState gold = Blocks.f_49995_.m_49966_();

        // One with no talent has none of the bonuses, and no ore pays him twice.
        helper.m_246336_(MinerTalents.finds(player, stone) == 1.0F && MinerTalents.secondOre(player) == 0.0F
                        && MinerTalents.oreXp(player) == 1.0 && MinerTalents.speed(player) == 1.0F
                        && MinerTalents.oneMore(player) == 0.0F,
                "one with no talent has some of their bonuses");
        // Over 200 breaks the counted item must not drop at all, which the message reads as no ore
        // paying twice.
        helper.m_246336_(mined(level, spot, gold, player, 200, Items.f_151053_) == 0,
                "an ore gave its drops twice to one with no talent");

        // The dig speed with the pickaxe and with the bare hand, before any talent.
        float slow = player.getDigSpeed(stone, spot);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Speeds with the tool and with an empty hand are taken before any talent. They are the
        // baselines for the checks at 233 and 236.
        float bare = player.getDigSpeed(stone, spot);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        // Level 60 followed by settle leaves six nodes taken and six points free. The six match
        // the level-40 legacy set checked at 141.
        AkumaProfessions.setLevel(player, miner, 60);
        AkumaTalents.settle(player);
        helper.m_246336_(AkumaTalents.taken(player, miner).size() == 6
                        && AkumaTalents.pointsLeft(player, miner) == 6,
                "a level 60 who meets the web has " + AkumaTalents.taken(player, miner)
                        + ", " + AkumaTalents.pointsLeft(player, miner) + " points left");

        // The nodes handed down by level give their perks.
        helper.m_246336_(near(MinerTalents.finds(player, stone), 1.55)
                        && near(MinerTalents.secondOre(player), 0.24),
                "the perks of before give: finds x" + MinerTalents.finds(player, stone)
                        + ", second ore " + MinerTalents.secondOre(player));
        // 400 breaks at a 0.24 chance give 96 extra drops on average. The window from 53 to 139
        // tolerates random spread.
        int twice = mined(level, spot, gold, player, 400, Items.f_151053_);
        helper.m_246336_(twice > 52 && twice < 140, "400 ores gave their drops twice " + twice + " times, 96 awaited");
        // A copper ore is placed and really broken, so the XP delta comes from the normal break
        // path and not from the helper.
        level.m_46597_(spot, Blocks.f_152505_.m_49966_());
        long before = AkumaProfessions.getProgress(player, miner).totalXp();
        helper.m_246336_(player.f_8941_.m_9280_(spot), "he could not break the copper ore");
        long plain = AkumaProfessions.getProgress(player, miner).totalXp() - before;
        // Two more nodes raise the XP an ore pays.
        for (String node : new String[] { "ore_xp_1", "prospector" }) {
            helper.m_246336_(AkumaTalents.take(player, miner, node), "the node " + node + " was refused");
        }
        level.m_46597_(spot, Blocks.f_152505_.m_49966_());
        before = AkumaProfessions.getProgress(player, miner).totalXp();
        helper.m_246336_(player.f_8941_.m_9280_(spot), "he could not break the second copper ore");
        long paid = AkumaProfessions.getProgress(player, miner).totalXp() - before;
        // paid must equal plain × 1.3 rounded: with plain 10, paid must be 13. With plain 1,
        // rounding gives 1, and paid > plain makes that case fail rather than pass unnoticed.
        helper.m_246336_(plain > 0 && paid == Math.round(plain * 1.3) && paid > plain,
                "a copper ore paid him " + plain + " XP, then " + paid + " with 30 % more");

        // Without Gem Cutter a Star Core gives one fragment.
        AkumaProfessions.setLevel(player, miner, 100);
        BlockState core = ((StarCoreBlock) CruiseBlocks.STAR_CORE.get()).m_49966_();
        // Without Gem Cutter each core gives exactly one fragment, so 400 breaks must count 400.
        int ones = mined(level, spot, core, player, 400, CruiseItems.STAR_FRAGMENT.get());
        helper.m_246336_(ones == 400, "400 Star Cores gave " + ones + " fragments to one without Gem Cutter");

        // A refusal message reports the points left, which shows whether points ran out.
        for (String node : new String[] { "speed_1", "stone_breaker", "tool_wear", "finds_2",
                "gem_cutter", "finds_3", "deep_digger", "finds_4", "seastone_sense" }) {
            helper.m_246336_(AkumaTalents.take(player, miner, node),
                    "the node " + node + " was refused to one with " + AkumaTalents.pointsLeft(player, miner) + " points");
        }
        // Ore block looked up by id in the mineminenomi registry.
        BlockState seastone = ForgeRegistries.BLOCKS
                .getValue(new ResourceLocation("mineminenomi", "deepslate_kairoseki_ore")).m_49966_();
        // After these nodes, finds read x1.7 in stone and in f_152468_, and double that, x3.4, in
        // the other three ores checked.
        helper.m_246336_(near(MinerTalents.finds(player, stone), 1.7)
                        && near(MinerTalents.finds(player, Blocks.f_152550_.m_49966_()), 3.4)
                        && near(MinerTalents.finds(player, Blocks.f_152496_.m_49966_()), 3.4)
                        && near(MinerTalents.finds(player, seastone), 3.4)
                        && near(MinerTalents.finds(player, Blocks.f_152468_.m_49966_()), 1.7),
                "his finds: in stone x" + MinerTalents.finds(player, stone)
                        + ", in deepslate x" + MinerTalents.finds(player, Blocks.f_152550_.m_49966_())
                        + ", in Kairoseki ore x" + MinerTalents.finds(player, seastone));
        helper.m_246336_(near(MinerTalents.oreXp(player), 1.3)
                        && near(MinerTalents.speed(player), 1.3)
                        && near(MinerTalents.oneMore(player), 0.2),
                "ore XP x" + MinerTalents.oreXp(player) + ", speed x" + MinerTalents.speed(player)
                        + ", one more " + MinerTalents.oneMore(player));
        // The speed bonus works with the pickaxe and not with the bare hand.
        float fast = player.getDigSpeed(stone, spot);
        // The speed talent multiplies the tool speed measured before any talent by 1.3.
        helper.m_246336_(near(fast, slow * 1.3f),
                "stone came away at " + slow + " under his pickaxe, and now at " + fast);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With an empty hand, speed must equal the pre-talent bare value, which was already below
        // the tool speed.
        helper.m_246336_(player.getDigSpeed(stone, spot) == bare && bare < slow,
                "stone came away at " + bare + " under his empty hand, and now at "
                        + player.getDigSpeed(stone, spot));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        // Gem Cutter's oneMore of 0.2 adds about 80 fragments over 400 cores, 480 in all. The
        // window from 440 to 520 allows random spread.
        int more = mined(level, spot, core, player, 400, CruiseItems.STAR_FRAGMENT.get());
        helper.m_246336_(more > 439 && more < 521,
                "400 Star Cores gave " + more + " fragments with Gem Cutter, 480 awaited");

        // A new pickaxe has nothing to mend; a worn one is sometimes spared.
        ItemStack pickaxe = new ItemStack(Items.f_42385_);
        MinerTalents.spare(player, pickaxe, level.f_46441_);
        helper.m_246336_(pickaxe.m_41773_() == 0, "a new pickaxe was mended under nothing");
        int mended = 0;
        // Each pass sets damage to 100 and sums however much spare took off. 80 of 1000 is
        // awaited, and the window is 37 to 123.
        for (int i = 0; i < 1000; i++) {
            pickaxe.m_41721_(100);
            MinerTalents.spare(player, pickaxe, level.f_46441_);
            mended += 100 - pickaxe.m_41773_();
        }
        helper.m_246336_(mended > 36 && mended < 124, "1 000 ores spared his pickaxe " + mended + " times, 80 awaited");

        // A reset gives the points back and the bonuses go with them.
        helper.m_246336_(AkumaTalents.reset(player, miner)
                        && MinerTalents.finds(player, stone) == 1.0F && MinerTalents.speed(player) == 1.0F,
                "after the reset his finds are x" + MinerTalents.finds(player, stone));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void theMinersAbilitiesComeWithTheirNodes(GameTestHelper helper) {
        Profession miner = CruiseProfessions.MINER.get();
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));
        // Level 100 plus settle gives the points for the twelve nodes below.
        AkumaProfessions.setLevel(player, miner, 100);
        AkumaTalents.settle(player);

        // orElseThrow ends the test at once if the player lacks the ability capability.
        IAbilityData abilities = AbilityCapability.get(player).orElseThrow();
        // The list includes the three ability nodes, pick_strike, ground_breaker and blast_rock,
        // along with the nodes leading to them.
        for (String node : new String[] { "ore_xp_1", "prospector", "ore_xp_2", "pick_strike",
                "ground_breaker", "ability_1", "ore_xp_3", "gem_cutter", "finds_2", "blast_rock",
                "ability_3", "ability_4" }) {
            helper.m_246336_(AkumaTalents.take(player, miner, node), "the node " + node + " was refused");
        }
        // Every core MinerAbilities lists must be unlocked once its node is taken.
        for (Supplier<? extends AbilityCore<?>> core : MinerAbilities.all()) {
            helper.m_246336_(abilities.hasUnlockedAbility(core.get()),
                    "the node of " + core.get().getId() + " is taken and the ability is not in his list");
        }
        // 10 HP becoming 11.5 is a 15 % rise, which the message credits to three Fighting Miner
        // nodes. The result is compared after the shared scaledDamage step.
        helper.m_246336_(Math.abs(MinerAbilities.damage(player, 10.0f) - AkumaAbilityHelper.scaledDamage(11.5f)) < 0.0001,
                "10 HP of an ability become " + MinerAbilities.damage(player, 10.0f) + " with three Fighting Miner nodes");

        IAbility strike = PickStrikeAbility.INSTANCE.get().createAbility();
        IAbility wave = GroundBreakerAbility.INSTANCE.get().createAbility();
        IAbility rock = BlastRockAbility.INSTANCE.get().createAbility();
        // The three abilities are equipped in slots 0 to 2, so the reset check at 351 can see
        // whether they are cleared from equipped slots too.
        abilities.setEquippedAbility(0, strike);
        abilities.setEquippedAbility(1, wave);
        abilities.setEquippedAbility(2, rock);

        // Two golems without AI: one ahead of him, one beside the way.
        IronGolem golem = (IronGolem) helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 4));
        IronGolem beside = (IronGolem) helper.m_177176_(EntityType.f_20460_, new BlockPos(4, 2, 2));
        // Both golems are made still, so the later hits land where they were placed.
        golem.m_21557_(true);
        beside.m_21557_(true);
        // The player faces the centre of the golem ahead, the one the strike and the wave must
        // reach.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());

        // Nothing is in hand yet, so every ability must refuse.
        helper.m_246336_(strike.canUse(player).isFail() && wave.canUse(player).isFail()
                        && rock.canUse(player).isFail(),
                "an ability of his may be used with no pickaxe in hand");
        // The tool given here opens all three abilities, and it stays in hand for the rest of the
        // test.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        helper.m_246336_(strike.canUse(player).isSuccess() && wave.canUse(player).isSuccess()
                        && rock.canUse(player).isSuccess(),
                "with a pickaxe: Pick Strike " + strike.canUse(player).getMessage());

        // Pick Strike hurts the golem and holds him still.
        float full = golem.m_21223_();
        ((PickStrikeAbility) strike).onUseEvent(player, strike);
        // The hold must last no more than 20 ticks.
        MobEffectInstance held = golem.m_21124_(ModEffects.MOVEMENT_BLOCKED.get());
        helper.m_246336_(about(full - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(25.3f))
                        && held != null && held.m_19557_() <= 20,
                "Pick Strike took " + (full - golem.m_21223_()) + " HP and holds for "
                        + (held == null ? "nothing" : held.m_19557_() + " ticks"));

        // Ground Breaker hurts the golem ahead and spares the one beside its way.
        golem.f_19802_ = 0;
        float his = golem.m_21223_();
        // Taken before the wave. The wave must leave it unchanged, so it still serves as the
        // baseline for the rock check at 331.
        float other = beside.m_21223_();
        ((GroundBreakerAbility) wave).onUseEvent(player, wave);
        helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(16.1f))
                        && other == beside.m_21223_(),
                "the wave took " + (his - golem.m_21223_()) + " HP off the golem ahead, "
                        + AkumaAbilityHelper.scaledDamage(16.1f) + " awaited, and "
                        + (other - beside.m_21223_()) + " off the one beside its way");

        // A rock that hits the golem also hurts the one near him.
        golem.f_19802_ = 0;
        float struck = golem.m_21223_();
        // The projectile is built and its entity hit fired directly, with no flight, to test the
        // splash on the golem near the target.
        new ThrownRockProjectile(helper.m_177100_(), player, rock)
                .triggerEntityHitEvents(new EntityHitResult(golem));
        helper.m_246336_(about(struck - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(18.4f))
                        && about(other - beside.m_21223_(), AkumaAbilityHelper.scaledDamage(18.4f)),
                "a rock that met the golem took " + (struck - golem.m_21223_()) + " HP off him and "
                        + (other - beside.m_21223_()) + " off the one near him, "
                        + AkumaAbilityHelper.scaledDamage(18.4f) + " awaited");
        golem.f_19802_ = 0;
        beside.f_19802_ = 0;
        // New baselines for the rock thrown through the ability itself.
        float before = golem.m_21223_();
        float near = beside.m_21223_();
        ((BlastRockAbility) rock).onUseEvent(player, rock);
        // The thrown rock needs a few ticks to land; a reset then takes the abilities back.
        helper.m_177306_(8L, () -> {
            // Every remaining check, the golem cleanup and the final call sit inside the delayed
            // block, so the test cannot finish before the rock lands.
            helper.m_246336_(about(before - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(18.4f))
                            && about(near - beside.m_21223_(), AkumaAbilityHelper.scaledDamage(18.4f)),
                    "the thrown rock's burst took " + (before - golem.m_21223_()) + " HP off the golem it landed on and "
                            + (near - beside.m_21223_()) + " off the one near him, "
                            + AkumaAbilityHelper.scaledDamage(18.4f) + " awaited");
            // The block under the golem at (2, 1, 4) must now be f_50440_.
            helper.m_246336_(helper.m_177232_(new BlockPos(2, 1, 4)).m_60713_(Blocks.f_50440_),
                    "the burst broke the ground under the golem");
            helper.m_246336_(AkumaTalents.reset(player, miner), "nothing to give back");
            // After the reset, every core must be neither unlocked nor still equipped.
            for (Supplier<? extends AbilityCore<?>> core : MinerAbilities.all()) {
                helper.m_246336_(!abilities.hasUnlockedAbility(core.get())
                                && !abilities.hasEquippedAbility(core.get()),
                        core.get().getId() + " is still his after the reset");
            }
            // Both golems are removed before the test ends.
            golem.m_146870_();
            beside.m_146870_();
            helper.m_177412_();
        });
    }

}
