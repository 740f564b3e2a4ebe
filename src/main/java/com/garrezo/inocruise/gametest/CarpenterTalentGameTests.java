package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.professions.talents.TalentNode;
import com.garrezo.akumalib.api.professions.talents.TalentWeb;
import com.garrezo.akumalib.api.professions.talents.TalentWebs;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.api.workstations.WorkstationBlock;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.CruiseMod;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.ThrownNailsProjectile;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.util.CarpenterTalents;
import com.garrezo.inocruise.util.abilities.CarpenterAbilities;
import com.garrezo.inocruise.util.abilities.MalletSwingAbility;
import com.garrezo.inocruise.util.abilities.NailShotAbility;
import com.garrezo.inocruise.util.abilities.QuickRepairAbility;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/**
 * Game tests of the Carpenter's talent web, of what his talents give him and
 * of the abilities that come with its nodes.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CarpenterTalentGameTests {
    private static final String FLOOR = "empty";
    /**
     * One hull kind for every boat here, so plank items, timber counts and blow counts all come
     * from the same Hull.
     */
    private static final HullBoatEntity.Hull WOOD = HullBoatEntity.Hull.REINFORCED;

    private CarpenterTalentGameTests() {
    }

    /**
     * Talent bonuses are sums of doubles, so a value like 0.29 is matched within 1.0E-4 and never
     * with ==.
     */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 1.0E-4D;
    }

    /**
     * Whether a count, out of the draws, may come from the given chance:
     * within five of its standard deviations of what it awaits, and not zero
     * unless the chance is.
     */
    private static boolean fair(int count, int draws, double chance) {
        // For 400 draws at 0.29, the mean is 116 and the spread is 5 * sqrt(82.36), about 45.4, so
        // counts from 71 to 161 pass.
        double mean = draws * chance;
        double spread = 5.0D * Math.sqrt(draws * chance * (1.0D - chance));
        // A count of zero fails for any nonzero chance, even where the spread alone would allow
        // it.
        return Math.abs(count - mean) <= spread && (chance == 0.0D || count > 0);
    }

    /**
     * With a null launcher, no Carpenter's bonus goes onto the hull. With a launcher, his talents
     * at that moment decide how many blows it carries.
     */
    private static HullBoatEntity hull(GameTestHelper helper, BlockPos at, ServerPlayer by) {
        Vec3 spot = helper.m_177227_(Vec3.m_82539_(at));
        HullBoatEntity boat = new HullBoatEntity(helper.m_177100_(),
                spot.f_82479_, spot.f_82480_, spot.f_82481_, WOOD, HullBoatEntity.Pattern.DINGHY);
        if (by != null) {
            boat.launchedBy(by, new ItemStack(CruiseItems.boat(WOOD, HullBoatEntity.Pattern.DINGHY)));
        }
        helper.m_177100_().m_7967_(boat);
        return boat;
    }

    /**
     * Strikes a hull and mends it with one plank the given number of times;
     * returns how many planks were kept, and how many mendings did not pay the
     * given XP or did not leave the hull sound.
     */
    private static int[] mended(GameTestHelper helper, ServerPlayer carpenter, int times, long xp) {
        Profession trade = CruiseProfessions.CARPENTER.get();
        int[] seen = new int[2];
        // The boat has no launcher, so any extra blow from stout never comes into what this
        // counts.
        HullBoatEntity boat = hull(helper, new BlockPos(3, 2, 3), null);
        for (int i = 0; i < times; i++) {
            // A 100 damage blow before each mending makes sure the hull is not sound when the
            // plank is used.
            boat.m_6469_(helper.m_177100_().m_269111_().m_269264_(), 100.0F);
            // Exactly one plank is put in the hand each round, so the stack left after the mending
            // is 0 or 1. Summed over the rounds, it counts the planks kept.
            carpenter.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(WOOD.planks()));
            long before = AkumaProfessions.getXp(carpenter, trade);
            boat.m_6096_(carpenter, InteractionHand.MAIN_HAND);
            seen[0] += carpenter.m_21205_().m_41613_();
            // A round counts as failed unless it paid exactly the expected XP and left the hull
            // sound.
            seen[1] += AkumaProfessions.getXp(carpenter, trade) - before == xp && boat.isSound() ? 0 : 1;
        }
        // The hand is emptied and the boat discarded so the next step starts with neither.
        carpenter.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        boat.m_146870_();
        return seen;
    }

    /**
     * Crafts the ship's locker for the Carpenter the given number of times and
     * counts the ingredients that came back to his inventory.
     */
    private static int saved(GameTestHelper helper, ServerPlayer carpenter, int times) {
        ServerLevel level = helper.m_177100_();
        ProfessionRecipe recipe = level.m_7465_()
                .m_44013_((RecipeType<ProfessionRecipe>) CruiseRecipes.SHIPBUILDING.get()).stream()
                .filter(r -> r.m_6423_().m_135815_().endsWith("ships_locker"))
                .findFirst().orElseThrow();
        // The inventory is emptied first, so the sum below holds only ingredients handed back by
        // the craft events.
        carpenter.m_150109_().m_6211_();
        for (int i = 0; i < times; i++) {
            // Only the event is posted and no block is used, so whatever comes back comes from the
            // event's listeners. Ingredients and result are copies, so the recipe's own stacks
            // stay as they are.
            MinecraftForge.EVENT_BUS.post(new ProfessionCraftEvent(carpenter, recipe,
                    (WorkstationBlock) CruiseBlocks.SHIPYARD.get(),
                    recipe.m_7527_().stream().map(in -> in.m_43908_()[0].m_41777_()).toList(),
                    recipe.m_8043_(level.m_9598_()).m_41777_()));
        }
        int back = 0;
        for (int slot = 0; slot < carpenter.m_150109_().m_6643_(); slot++) {
            back += carpenter.m_150109_().m_8020_(slot).m_41613_();
        }
        // Emptied again so the returned ingredients do not carry into later checks.
        carpenter.m_150109_().m_6211_();
        return back;
    }

    /** The planks a Carpenter takes out of a wreck, or -1 if the wreck stays. */
    private static int salvaged(GameTestHelper helper, ServerPlayer carpenter) {
        HullBoatEntity wreck = hull(helper, new BlockPos(3, 2, 1), null);
        // One 100 damage blow per timber turns the hull into a wreck before the Carpenter uses it.
        for (int struck = 0; struck < WOOD.timbers(); struck++) {
            wreck.m_6469_(helper.m_177100_().m_269111_().m_269264_(), 100.0F);
        }
        // The inventory and hand are emptied so the plank count below holds only what the wreck
        // gave.
        carpenter.m_150109_().m_6211_();
        carpenter.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        wreck.m_6096_(carpenter, InteractionHand.MAIN_HAND);
        // A wreck that is still there after the use counts as a failed salvage and gives -1, not
        // 0.
        int planks = wreck.m_213877_()
                ? carpenter.m_150109_().m_18947_(WOOD.planks()) : -1;
        carpenter.m_150109_().m_6211_();
        wreck.m_146870_();
        return planks;
    }

    @GameTest(m_177046_ = FLOOR)
    public static void theCarpentersWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception {
        TalentWeb web = TalentWebs.get(CruiseProfessions.CARPENTER.get().getId());
        // The web must have exactly 30 nodes and a single start, thrift_1.
        helper.m_246336_(web != null && web.nodes().size() == 30 && web.starts().equals(Set.of("thrift_1")),
                "the Carpenter's web: " + (web == null ? "none" : web.nodes().size()
                        + " nodes, starts " + web.starts()));

        // Every node's bonus has its text in the mod's lang file, in the plain
        // style, and the bonuses the web gives are the keys the code reads.
        Set<String> given = new HashSet<>();
        JsonObject lang;
        try (InputStreamReader reader = new InputStreamReader(
                CruiseMod.class.getResourceAsStream("/assets/inocruise/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (TalentNode node : web.nodes().values()) {
            given.add(node.bonus());
            String key = "talent.inocruise.carpenter." + node.bonus();
            helper.m_246336_(lang.has(key) && lang.has(key + ".desc"),
                    "the node " + node.id() + " has no text: " + key);
            String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
            // Plain style here means no colon, no semicolon and no spaced dash in either the name
            // or the description of a bonus.
            helper.m_246336_(!text.contains(":") && !text.contains(";") && !text.contains(" - "),
                    "the text of " + key + " is not in the mod's plain style: " + text);
            // Nodes of kind SMALL carry no icon, and every other kind must carry one.
            helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
                    "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
            helper.m_246336_(node.icon() == null || ForgeRegistries.ITEMS.containsKey(node.icon()),
                    "the node " + node.id() + " bears no item: " + node.icon());
            // Every node must sit at a negative y. Any node at y 0 or above fails.
            helper.m_246336_(node.y() < 0, "the node " + node.id()
                    + " lies under the keel, at y " + node.y());
        }
        // The set of bonus keys in the web must equal CarpenterTalents.KEYS. A key on only one
        // side fails.
        helper.m_246336_(given.equals(CarpenterTalents.KEYS),
                "the web gives " + given + ", the code reads " + CarpenterTalents.KEYS);

        // Every node stands in a line from the starting one.
        helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
                "some node cannot be reached from the stern: "
                        + web.standing(web.nodes().keySet()));

        // The legacy by level, read from the web itself: nothing below 10,
        // then two, four and six nodes at 10, 25 and 40.
        helper.m_246336_(web.legacyFor(9).isEmpty()
                        && web.legacyFor(10).equals(Set.of("thrift_1", "stout_hull"))
                        && web.legacyFor(25).equals(Set.of("thrift_1", "stout_hull", "carpenter_xp_1", "quick_mending"))
                        && web.legacyFor(40).equals(Set.of("thrift_1", "stout_hull", "carpenter_xp_1", "quick_mending",
                                "thrift_2", "thrift")),
                "the legacy by level: 10 " + web.legacyFor(10) + ", 25 " + web.legacyFor(25)
                        + ", 40 " + web.legacyFor(40));
        // Reached only if none of the checks above stopped the test.
        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void aCarpentersTalentsDoWhatTheirNodesSay(GameTestHelper helper) {
        Profession trade = CruiseProfessions.CARPENTER.get();
        ServerPlayer carpenter = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
        // With no talent, the multiplying bonuses are 1 and the adding ones are 0.
        helper.m_246336_(CarpenterTalents.stout(carpenter) == 0
                        && CarpenterTalents.mended(carpenter) == 1
                        && CarpenterTalents.pride(carpenter) == 1
                        && CarpenterTalents.timber(carpenter) == 0
                        && CarpenterTalents.salvage(carpenter) == 0
                        && CarpenterTalents.thrift(carpenter) == 0
                        && CarpenterTalents.xp(carpenter) == 1,
                "one with no talent has some of their bonuses");

        // At level 60, before he meets the web, he has no talent yet.
        AkumaProfessions.setLevel(carpenter, trade, 60);
        // Launched at level 60 before settle, so this hull must carry only WOOD.timbers() blows.
        HullBoatEntity bare = hull(helper, new BlockPos(1, 2, 3), carpenter);
        // With no talent, each of the 100 mendings must use up its plank and pay 2 XP.
        int[] plain = mended(helper, carpenter, 100, 2);
        // Also with no talent: 200 lockers give back nothing, and a wreck gives 3 planks.
        helper.m_246336_(bare.getWhole() == WOOD.timbers()
                        && plain[0] == 0 && plain[1] == 0
                        && saved(helper, carpenter, 200) == 0
                        && salvaged(helper, carpenter) == 3,
                "with no talent at 60: a hull he launches carries "
                        + bare.getWhole() + " blows of " + WOOD.timbers()
                        + "; of 100 mendings " + plain[0] + " kept their plank and "
                        + plain[1] + " did not pay 2 XP for a hull made sound");
        bare.m_146870_();

        // Meeting the web gives him his legacy nodes and leaves him six points.
        AkumaTalents.settle(carpenter);
        // At level 60, settle grants the six nodes of legacyFor(40) and must leave 6 points
        // unspent.
        helper.m_246336_(AkumaTalents.taken(carpenter, trade).size() == 6
                        && AkumaTalents.pointsLeft(carpenter, trade) == 6,
                "a level 60 who meets the web has " + AkumaTalents.taken(carpenter, trade)
                        + ", " + AkumaTalents.pointsLeft(carpenter, trade) + " points left");
        // Those six nodes give one extra blow, two timbers per plank, thrift 0.29 and XP x1.05.
        helper.m_246336_(CarpenterTalents.stout(carpenter) == 1
                        && CarpenterTalents.mended(carpenter) == 2
                        && near(CarpenterTalents.thrift(carpenter), 0.29D)
                        && near(CarpenterTalents.xp(carpenter), 1.05D),
                "the perks of before give: " + CarpenterTalents.stout(carpenter) + " more blow, "
                        + CarpenterTalents.mended(carpenter) + " timbers a plank, thrift "
                        + CarpenterTalents.thrift(carpenter) + ", XP x" + CarpenterTalents.xp(carpenter));

        // A hull he launches carries one more blow, thrift gives ingredients
        // back, and one plank makes a twice struck hull sound and pays 4 XP.
        HullBoatEntity stout = hull(helper, new BlockPos(1, 2, 3), carpenter);
        // At thrift 0.29, 400 lockers should give back about 116 ingredients, which fair checks.
        int back = saved(helper, carpenter, 400);
        helper.m_246336_(stout.getWhole() == WOOD.timbers() + 1
                        && stout.getTimbers() == stout.getWhole()
                        && fair(back, 400, 0.29D),
                "a hull of a Carpenter of before carries " + stout.getWhole() + " blows, "
                        + (WOOD.timbers() + 1) + " awaited; 400 lockers gave " + back
                        + " ingredients back (116 awaited)");
        // Two blows, and a plank mends two timbers, so one plank must make the hull sound again.
        stout.m_6469_(helper.m_177100_().m_269111_().m_269264_(), 100.0F);
        stout.m_6469_(helper.m_177100_().m_269111_().m_269264_(), 100.0F);
        carpenter.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(WOOD.planks()));
        long before = AkumaProfessions.getXp(carpenter, trade);
        stout.m_6096_(carpenter, InteractionHand.MAIN_HAND);
        // The plank must be used up, since the hand is checked for empty, and the mending must pay
        // exactly 4 XP.
        helper.m_246336_(stout.isSound() && carpenter.m_21205_().m_41619_()
                        && AkumaProfessions.getXp(carpenter, trade) - before == 4L,
                "one plank left the hull at " + stout.getTimbers() + " of "
                        + stout.getWhole() + " and paid "
                        + (AkumaProfessions.getXp(carpenter, trade) - before) + " XP");
        stout.m_146870_();

        // At level 99 he takes thirteen more nodes, in the order of the web.
        AkumaProfessions.setLevel(carpenter, trade, 99);
        // Each node is taken in turn and each must be accepted, so the order must follow the web's
        // links from nodes already held.
        for (String node : new String[]{"timber_1", "sound_timber", "salvager",
                "carpenter_xp_2", "ironwood", "carpenter_xp_3", "shipwrights_notes",
                "carpenter_xp_4", "menders_pride", "timber_2", "timber_3", "carpenter_xp_5",
                "thrift_4"}) {
            helper.m_246336_(AkumaTalents.take(carpenter, trade, node),
                    "the node " + node + " was refused to one with "
                            + AkumaTalents.pointsLeft(carpenter, trade) + " points");
        }
        // After the thirteen nodes: two extra blows, mending XP x2, plank kept 0.34, two extra
        // salvage planks, thrift 0.31 and XP x1.4.
        helper.m_246336_(CarpenterTalents.stout(carpenter) == 2
                        && CarpenterTalents.pride(carpenter) == 2
                        && near(CarpenterTalents.timber(carpenter), 0.34D)
                        && CarpenterTalents.salvage(carpenter) == 2
                        && near(CarpenterTalents.thrift(carpenter), 0.31D)
                        && near(CarpenterTalents.xp(carpenter), 1.4D),
                CarpenterTalents.stout(carpenter) + " more blows, mending XP x"
                        + CarpenterTalents.pride(carpenter) + ", a plank kept "
                        + CarpenterTalents.timber(carpenter) + ", "
                        + CarpenterTalents.salvage(carpenter) + " more planks of a wreck, thrift "
                        + CarpenterTalents.thrift(carpenter) + ", XP x"
                        + CarpenterTalents.xp(carpenter));

        // His hull carries two more blows, a mending keeps its plank about a
        // third of the time and pays 6 XP, a wreck gives him 5 planks, and his
        // Carpenter XP is scaled.
        HullBoatEntity iron = hull(helper, new BlockPos(1, 2, 3), carpenter);
        // At 0.34, 400 mendings should keep about 136 planks. Every round must also pay 6 XP.
        int[] rich = mended(helper, carpenter, 400, 6);
        int planks = salvaged(helper, carpenter);
        // The XP is read just before the grant, so the mendings and salvage above do not count.
        // 100 XP at x1.4 must come to 140.
        before = AkumaProfessions.getXp(carpenter, trade);
        AkumaProfessions.addXp(carpenter, trade, 100L);
        helper.m_246336_(iron.getWhole() == WOOD.timbers() + 2
                        && fair(rich[0], 400, 0.34D) && rich[1] == 0
                        && planks == 5
                        && AkumaProfessions.getXp(carpenter, trade) - before == 140L,
                "a hull of his carries " + iron.getWhole() + " blows, " + (WOOD.timbers() + 2)
                        + " awaited; of 400 mendings " + rich[0] + " kept their plank (136 awaited) and "
                        + rich[1] + " did not pay 6 XP"
                        + "; a wreck gave him " + planks + " planks, 5 awaited"
                        + "; 100 Carpenter XP came to "
                        + (AkumaProfessions.getXp(carpenter, trade) - before));
        iron.m_146870_();

        // After the reset his bonuses are gone.
        helper.m_246336_(AkumaTalents.reset(carpenter, trade)
                        && CarpenterTalents.stout(carpenter) == 0
                        && CarpenterTalents.mended(carpenter) == 1,
                "after the reset a hull of his carries " + CarpenterTalents.stout(carpenter)
                        + " more blows");
        helper.m_177412_();
    }

    // ---- The abilities that come with the nodes ----

    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void theCarpentersAbilitiesComeWithTheirNodes(GameTestHelper helper) {
        Profession trade = CruiseProfessions.CARPENTER.get();
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));
        // Level 100 leaves enough points for the twelve nodes below on top of the legacy ones.
        AkumaProfessions.setLevel(player, trade, 100);
        AkumaTalents.settle(player);

        // He takes the nodes of the three abilities and those on the way to them.
        IAbilityData abilities = AbilityCapability.get(player).orElseThrow();
        // Each must be accepted, in order, so every node has to be linked to one already held.
        for (String node : new String[]{"nail_shot", "ability_1", "timber_1", "ability_5",
                "ability_4", "mallet_swing", "ability_3", "carpenter_xp_4", "menders_pride",
                "timber_2", "ability_2", "quick_repair"}) {
            helper.m_246336_(AkumaTalents.take(player, trade, node), "the node " + node + " was refused");
        }
        for (Supplier<? extends AbilityCore<?>> core : CarpenterAbilities.all()) {
            helper.m_246336_(abilities.hasUnlockedAbility(core.get()),
                    "the node of " + core.get().getId() + " is taken and the ability is not in his list");
        }

        // The Fighting Carpenter nodes raise the damage of his abilities.
        helper.m_246336_(Math.abs(CarpenterAbilities.damage(player, 10.0F)
                        - AkumaAbilityHelper.scaledDamage(12.5F)) < 1.0E-4,
                "10 HP of an ability become " + CarpenterAbilities.damage(player, 10.0F)
                        + " with the five Fighting Carpenter nodes");

        // The three abilities, equipped in his first three slots.
        IAbility swing = MalletSwingAbility.INSTANCE.get().createAbility();
        IAbility nails = NailShotAbility.INSTANCE.get().createAbility();
        IAbility repair = QuickRepairAbility.INSTANCE.get().createAbility();
        abilities.setEquippedAbility(0, swing);
        abilities.setEquippedAbility(1, nails);
        abilities.setEquippedAbility(2, repair);

        IronGolem golem = helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 4));
        IronGolem beside = helper.m_177176_(EntityType.f_20460_, new BlockPos(4, 2, 1));
        // Both golems have their AI turned off so they stay in place. Any velocity or health
        // change then comes only from the abilities.
        golem.m_21557_(true);
        beside.m_21557_(true);
        // The player faces the centre of the first golem, which is the target of the swing and the
        // nails. The golem at his side is out of that line.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());

        // With nothing in his hands and no hull: the two offences may be used,
        // and the one that needs a hull may not.
        helper.m_246336_(player.m_21205_().m_41619_()
                        && swing.canUse(player).isSuccess()
                        && nails.canUse(player).isSuccess()
                        && repair.canUse(player).isFail(),
                "with empty hands and no hull: Mallet Swing " + swing.canUse(player).isSuccess()
                        + ", Nail Shot " + nails.canUse(player).isSuccess()
                        + ", Quick Repair " + repair.canUse(player).isSuccess());

        // Mallet Swing throws back the one before him and leaves the one at
        // his side be.
        float his = golem.m_21223_();
        float other = beside.m_21223_();
        ((MalletSwingAbility) swing).onUseEvent(player, swing);
        // The hit must be within a quarter of 17.5 scaled by the library (13.125 to 21.875 at a scale
        // of 1), and push the golem along +z faster than 0.8 a tick. The golem at his side must take no
        // damage and no push.
        helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(17.5F))
                        && golem.m_20184_().f_82481_ > 0.8D
                        && other == beside.m_21223_() && beside.m_20184_().m_82556_() == 0.0D,
                "the swing took " + (his - golem.m_21223_()) + " HP off the golem before him, "
                        + AkumaAbilityHelper.scaledDamage(17.5F) + " awaited, and threw it back at "
                        + golem.m_20184_().f_82481_ + " a tick; it took "
                        + (other - beside.m_21223_()) + " off the one at his side");

        // A thrown nail meets, and slows.
        golem.f_19802_ = 0;
        his = golem.m_21223_();
        new ThrownNailsProjectile(helper.m_177100_(), player, nails,
                CarpenterAbilities.damage(player, 12.0F)).triggerEntityHitEvents(new EntityHitResult(golem));
        // Slowness from a single nail must last no more than 3 * 20 ticks and must not spread to
        // the golem at his side.
        helper.m_246336_(golem.m_21023_(MobEffects.f_19597_)
                        && golem.m_21124_(MobEffects.f_19597_).m_19557_() <= 3 * 20
                        && !beside.m_21023_(MobEffects.f_19597_),
                "nails that met the golem slowed it " + golem.m_21023_(MobEffects.f_19597_)
                        + ", and the one at his side " + beside.m_21023_(MobEffects.f_19597_));
        // The slowness is removed so the next check sees only what the Nail Shot gives.
        golem.m_21195_(MobEffects.f_19597_);

        // Nail Shot thrown at the golem; its nails land a few ticks later.
        golem.f_19802_ = 0;
        float before = golem.m_21223_();
        ((NailShotAbility) nails).onUseEvent(player, nails);
        // The rest of the test runs 8 ticks later, after the nails land, within the 200 tick limit
        // set on this test.
        helper.m_177306_(8, () -> {
            // The loss must be within a quarter of 15 scaled by the library, 11.25 to 18.75 at a
            // scale of 1.
            helper.m_246336_(about(before - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(15.0F))
                            && golem.m_21023_(MobEffects.f_19597_),
                    "the thrown nails took " + (before - golem.m_21223_())
                            + " HP off the golem, " + AkumaAbilityHelper.scaledDamage(15.0F)
                            + " awaited, and slowed it "
                            + golem.m_21023_(MobEffects.f_19597_));
            golem.m_146870_();
            beside.m_146870_();

            // Quick Repair: a sound hull before him is not for it, a struck
            // one is mended a timber at a time.
            HullBoatEntity boat = hull(helper, new BlockPos(2, 2, 4), null);
            player.m_7618_(EntityAnchorArgument.Anchor.EYES, boat.m_20191_().m_82399_());
            // Quick Repair must find the sound hull within 5 blocks and still refuse to work on
            // it.
            helper.m_246336_(CarpenterAbilities.hull(player, 5.0) == boat
                            && repair.canUse(player).isFail(),
                    "a sound hull before him: he sees it "
                            + (CarpenterAbilities.hull(player, 5.0) == boat)
                            + ", and Quick Repair may be used " + repair.canUse(player).isSuccess());

            // The second hull is spawned before the first is discarded, at the same spot, so the
            // player's view aims at it alone.
            HullBoatEntity adam = hull(helper, new BlockPos(2, 2, 4), null);
            boat.m_146870_();
            adam.setHull(HullBoatEntity.Hull.ADAM);
            player.m_7618_(EntityAnchorArgument.Anchor.EYES, adam.m_20191_().m_82399_());
            int whole = adam.getWhole();
            for (int struck = 0; struck < 3; struck++) {
                adam.m_6469_(helper.m_177100_().m_269111_().m_269264_(), 100.0F);
            }
            // Three blows must leave the hull three timbers short, and only then may Quick Repair
            // be used.
            helper.m_246336_(adam.getTimbers() == whole - 3 && repair.canUse(player).isSuccess(),
                    "a hull of " + whole + " that took 3 blows has " + adam.getTimbers()
                            + " timbers, and Quick Repair may be used " + repair.canUse(player).isSuccess());
            ((QuickRepairAbility) repair).onUseEvent(player, repair);
            int once = adam.getTimbers();
            ((QuickRepairAbility) repair).onUseEvent(player, repair);
            // From three timbers short, the first use must leave the hull one short and the second
            // must make it whole, so each use here restores up to two timbers. Once the hull is
            // sound, the ability must be refused.
            helper.m_246336_(once == whole - 1 && adam.getTimbers() == whole && adam.isSound()
                            && repair.canUse(player).isFail(),
                    "Quick Repair left the hull at " + once + " then " + adam.getTimbers()
                            + " of " + whole + ", and may be used on it sound " + repair.canUse(player).isSuccess());
            adam.m_146870_();

            // After the reset the three abilities are no longer his, neither
            // unlocked nor equipped.
            helper.m_246336_(AkumaTalents.reset(player, trade), "nothing to give back");
            // reset must take each ability away entirely, from both the unlocked list and the
            // equipped slots.
            for (Supplier<? extends AbilityCore<?>> core : CarpenterAbilities.all()) {
                helper.m_246336_(!abilities.hasUnlockedAbility(core.get())
                                && !abilities.hasEquippedAbility(core.get()),
                        core.get().getId() + " is still his after the reset");
            }
            helper.m_177412_();
        });
    }

    /** Within a quarter of what it should be. */
    private static boolean about(float lost, float real) {
        // The range is inclusive on both ends. For 17.5, it runs from 13.125 to 21.875.
        return lost >= real * 0.75F && lost <= real * 1.25F;
    }
}
