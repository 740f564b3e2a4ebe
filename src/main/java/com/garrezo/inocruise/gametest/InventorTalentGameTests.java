/*
 * Game tests for the Inventor's talent web. The first test checks the web's shape: its node count,
 * its start node, the language entries and icons of its nodes, and the legacy it grants at each
 * level. The second sets the Inventor's level and nodes, then measures the bonuses by repeating
 * crafts and throws many times. The third checks that taking nodes unlocks the Inventor abilities
 * and that a reset removes them. The helpers post ProfessionCraftEvent at the workshop, count what
 * comes back, and compare the counts with the expected rates within five standard deviations.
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
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.CruiseMod;
import com.garrezo.inocruise.chemistry.ChemistBall;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.util.InventorTalents;
import com.garrezo.inocruise.util.abilities.InventorAbilities;
import com.garrezo.inocruise.util.abilities.JetDashAbility;
import com.garrezo.inocruise.util.abilities.MagnetPullAbility;
import com.garrezo.inocruise.util.abilities.ShockProdAbility;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/**
 * The Inventor's web, measured: each perk by the rule of its node, each ability riding with its node.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class InventorTalentGameTests
{
    /**
     * Template name for every test. Because the class turns off template prefixing, the name is
     * used as written and not joined to the class name.
     */
    private static final String FLOOR = "empty";

    private InventorTalentGameTests()
    {
    }

    private static boolean near(double a, double b)
    {
        // Bonuses are floats compared with double literals, so exact equality could fail. The
        // float nearest 0.29 differs from the double 0.29 by about 1e-8, which is well inside this
        // 1e-4 tolerance.
        return Math.abs(a - b) < 1.0e-4;
    }

    /** Whether the health lost lies within a quarter of the awaited damage. */
    private static boolean about(float lost, float real)
    {
        // Both ends are inclusive. For an awaited 10 HP, any loss from 7.5 to 12.5 passes.
        return lost >= real * 0.75f && lost <= real * 1.25f;
    }

    /** A count away from {@code draws * chance} by more than five deviations does not happen by chance. */
    private static boolean fair(int count, int draws, double chance)
    {
        // For 400 draws at 0.29 the mean is 116 and the deviation is sqrt(400·0.29·0.71) ≈ 9.07,
        // so counts from about 71 to 161 pass. The second clause fails a zero count whenever the
        // chance is above zero, even if zero lies inside the band. At chance 0 the band has width
        // zero, so only a count of exactly 0 passes.
        return Math.abs(count - draws * chance) <= 5.0 * Math.sqrt(draws * chance * (1.0 - chance))
                && (chance == 0.0 || count > 0);
    }

    /** An item is made at the workshop from the first choice of each ingredient; the crafting event decides what comes out. */
    private static ItemStack make(GameTestHelper helper, ServerPlayer inventor, Item made)
    {
        ServerLevel level = helper.m_177100_();
        // Picks the first INVENTING recipe whose result is the wanted item. If no recipe matches,
        // orElseThrow throws and the test errors.
        ProfessionRecipe recipe = level.m_7465_()
                .m_44013_(CruiseRecipes.INVENTING.get()).stream()
                .filter(model -> model.m_8043_(level.m_9598_()).m_150930_(made))
                .findFirst().orElseThrow();
        // The ingredient list takes the first choice of each ingredient slot, and the starting
        // output is the recipe's own result.
        ProfessionCraftEvent craft = new ProfessionCraftEvent(inventor, recipe,
                CruiseBlocks.WORKSHOP.get(),
                recipe.m_7527_().stream().map(stuff -> stuff.m_43908_()[0].m_41777_()).toList(),
                recipe.m_8043_(level.m_9598_()).m_41777_());
        // Every listener on the Forge bus sees the event before getOutput is read. Listeners can
        // change the output and can give ingredients back through the player's inventory, which
        // the make helper never touches itself.
        MinecraftForge.EVENT_BUS.post(craft);
        return craft.getOutput();
    }

    /** The Unbreaking and the Efficiency count, which is what the two perks touch on a tool. */
    private static String work(ItemStack tool)
    {
        // Produces "unbreaking/efficiency", for example "2/1". The tests compare this text
        // directly.
        return tool.getEnchantmentLevel(Enchantments.f_44986_) + "/" + tool.getEnchantmentLevel(Enchantments.f_44984_);
    }

    /**
     * Indices into the three-slot array returned by the made helper.
     */
    private static final int BEFORE = 0;   // ingredients given back
    private static final int ALWAYS = 1;   // batches of bombs twice the plain size
    private static final int OTHER = 2;    // batches of any other size

    /**
     * Makes a pickaxe and a batch of bombs the given number of times; counts the ingredients given back,
     * the batches twice the plain size and those of any other size.
     */
    private static int[] made(GameTestHelper helper, ServerPlayer inventor, int times)
    {
        // Empties the inventory first so that the later count only sees ingredients given back
        // during this run. Crafted outputs are returned by the make helper and never put in the
        // inventory.
        inventor.m_150109_().m_6211_();
        int[] seen = new int[3];
        // The plain batch size is the stack count of the bombs recipe's own result, with no event
        // applied.
        int bag = helper.m_177100_().m_7465_()
                .m_44013_(CruiseRecipes.INVENTING.get()).stream()
                .map(model -> model.m_8043_(helper.m_177100_().m_9598_()))
                .filter(out -> out.m_150930_(CruiseItems.ENHANCED_BOMBS.get()))
                .findFirst().orElseThrow().m_41613_();
        for (int i = 0; i < times; i++)
            make(helper, inventor, CruiseItems.ENHANCED_PICKAXE.get());
        // Adds up stack sizes across every slot after the pickaxe crafts, so one crafting that
        // returns two items counts twice. Ingredients given back while crafting bombs are never
        // counted, because the inventory is cleared at the end.
        for (int slot = 0; slot < inventor.m_150109_().m_6643_(); slot++)
            seen[BEFORE] += inventor.m_150109_().m_8020_(slot).m_41613_();
        for (int i = 0; i < times; i++)
        {
            // A batch of exactly twice the plain size counts as doubled. Any size other than the
            // plain size or twice it counts as OTHER.
            int batch = make(helper, inventor, CruiseItems.ENHANCED_BOMBS.get()).m_41613_();
            seen[ALWAYS] += batch == bag * 2 ? 1 : 0;
            seen[OTHER] += batch != bag && batch != bag * 2 ? 1 : 0;
        }
        // Clears what the bomb crafts gave back, so nothing carries into the next call.
        inventor.m_150109_().m_6211_();
        return seen;
    }

    /** Bombs thrown one at a time; counts those left in hand after each throw and clears the thrown balls. */
    private static int kept(GameTestHelper helper, ServerPlayer inventor, int times)
    {
        int kept = 0;
        for (int i = 0; i < times; i++)
        {
            // Each throw starts from a fresh single bomb in the main hand. After using it, the
            // hand holds 1 if the bomb was kept and 0 if it was used up.
            ItemStack bomb = new ItemStack(CruiseItems.ENHANCED_BOMBS.get());
            inventor.m_21008_(InteractionHand.MAIN_HAND, bomb);
            bomb.m_41720_().m_7203_(helper.m_177100_(), inventor, InteractionHand.MAIN_HAND);
            kept += inventor.m_21205_().m_41613_();
            // Removes every ChemistBall within 16 blocks of the player after each throw, so
            // earlier balls cannot build up in the test area.
            helper.m_177100_().m_45976_(ChemistBall.class, new AABB(inventor.m_20183_()).m_82400_(16.0)).forEach(Entity::m_146870_);
        }
        // Leaves the main hand empty for whatever the test does next.
        inventor.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return kept;
    }

    // ------------------------------------------------------------- The structure

    @GameTest(m_177046_ = FLOOR)
    public static void theInventorsWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception
    {
        // The web must exist, hold exactly 30 nodes, and have "spare_1" as its only start. The
        // message shows "none" when the web is missing.
        TalentWeb web = TalentWebs.get(CruiseProfessions.INVENTOR.get().getId());
        helper.m_246336_(web != null && web.nodes().size() == 30 && web.starts().equals(Set.of("spare_1")),
                "the Inventor's web: " + (web == null ? "none" : web.nodes().size() + " nodes, starts " + web.starts()));

        Set<String> given = new HashSet<>();
        JsonObject lang;
        // Reads the English language file from the mod's classpath resources.
        try (InputStreamReader reader = new InputStreamReader(
                CruiseMod.class.getResourceAsStream("/assets/inocruise/lang/en_us.json"), StandardCharsets.UTF_8))
        {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Several nodes can share one bonus, so the given set holds each bonus key once.
        for (TalentNode node : web.nodes().values())
        {
            given.add(node.bonus());
            // Each bonus needs both a name entry and a ".desc" entry under this key prefix.
            String key = "talent.inocruise.inventor." + node.bonus();
            helper.m_246336_(lang.has(key) && lang.has(key + ".desc"),
                    "the node " + node.id() + " has no text: " + key);
            // The text of a node holds no colon, semicolon or dash.
            String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
            helper.m_246336_(!text.contains(":") && !text.contains(";") && !text.contains(" - "),
                    "the text of " + key + " is not in the mod's plain style: " + text);
            // Nodes of SMALL kind must have no icon, and nodes of any other kind must have one.
            helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
                    "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
            // The picture of a node is a registered item.
            helper.m_246336_(node.icon() == null || ForgeRegistries.ITEMS.containsKey(node.icon()),
                    "the node " + node.id() + " bears no item: " + node.icon());
            // Every node must sit at a negative y.
            helper.m_246336_(node.y() < 0,
                    "the node " + node.id() + " hangs under the base, at y " + node.y());
        }
        // Set equality fails both when the web gives a bonus the code never reads and when the
        // code reads a key that no node gives.
        helper.m_246336_(given.equals(InventorTalents.KEYS),
                "the web gives " + given + ", the code reads " + InventorTalents.KEYS);
        // Asks the web which of all its nodes count as standing. All 30 must, or the message lists
        // the ones that do.
        helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
                "some node cannot be reached from the base: " + web.standing(web.nodes().keySet()));

        // The legacy is chosen by the level of the Inventor.
        helper.m_246336_(web.legacyFor(9).isEmpty()
                        && web.legacyFor(10).equals(Set.of("spare_1", "spare_parts"))
                        && web.legacyFor(25).equals(Set.of("spare_1", "spare_parts", "inventor_xp_1", "sturdy_work"))
                        && web.legacyFor(40).equals(Set.of("spare_1", "spare_parts", "inventor_xp_1", "sturdy_work", "spare_2", "thrift")),
                "the legacy by level: 10 " + web.legacyFor(10) + ", 25 " + web.legacyFor(25)
                        + ", 40 " + web.legacyFor(40));

        helper.m_177412_();
    }

    // ------------------------------------------- The bonuses, by the nodes taken

    @GameTest(m_177046_ = FLOOR)
    public static void anInventorsTalentsDoWhatTheirNodesSay(GameTestHelper helper)
    {
        Profession trade = CruiseProfessions.INVENTOR.get();
        // The player is placed at the relative position (1, 2, 1), turned into an absolute
        // position by the helper.
        ServerPlayer inventor = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));

        // One with no talent has no bonus.
        helper.m_246336_(InventorTalents.spare(inventor) == 0.0f
                        && InventorTalents.sturdy(inventor) == 0
                        && InventorTalents.quick(inventor) == 0
                        && InventorTalents.batch(inventor) == 0.0f
                        && InventorTalents.fuse(inventor) == 0.0f
                        && InventorTalents.xp(inventor) == 1.0,
                "one with no talent has some of their bonuses");

        // At level 60, before the talents are settled, his work has no bonus.
        AkumaProfessions.setLevel(inventor, trade, 60);
        // At level 60 with no nodes taken yet, a pickaxe must carry no enchantments. 200 runs must
        // give back nothing and never change a batch, and 100 throws must keep no bomb.
        ItemStack bare = make(helper, inventor, CruiseItems.ENHANCED_PICKAXE.get());
        int[] plain = made(helper, inventor, 200);
        helper.m_246336_(work(bare).equals("0/0")
                        && plain[BEFORE] == 0 && plain[ALWAYS] == 0 && plain[OTHER] == 0
                        && kept(helper, inventor, 100) == 0,
                "a pickaxe made at 60 with no talent has Unbreaking/Efficiency " + work(bare)
                        + "; 200 makings gave " + plain[BEFORE] + " ingredients back, "
                        + plain[ALWAYS] + " batches of bombs twice as many, " + plain[OTHER] + " of another size");

        // Settling at level 60 takes six nodes and leaves six points.
        AkumaTalents.settle(inventor);
        // Settling at level 60 must take exactly six nodes and leave six points unspent.
        helper.m_246336_(AkumaTalents.taken(inventor, trade).size() == 6
                        && AkumaTalents.pointsLeft(inventor, trade) == 6,
                "a level 60 who meets the web has " + AkumaTalents.taken(inventor, trade)
                        + ", " + AkumaTalents.pointsLeft(inventor, trade) + " points left");
        helper.m_246336_(near(InventorTalents.spare(inventor), 0.29)
                        && InventorTalents.sturdy(inventor) == 1
                        && InventorTalents.quick(inventor) == 0
                        && near(InventorTalents.xp(inventor), 1.05),
                "the perks of before give: an ingredient back " + InventorTalents.spare(inventor)
                        + ", Unbreaking " + InventorTalents.sturdy(inventor)
                        + ", XP x" + InventorTalents.xp(inventor));
        ItemStack sturdy = make(helper, inventor, CruiseItems.ENHANCED_PICKAXE.get());
        // With 0.29 per crafting, 400 pickaxes should give back about 116 items, within roughly
        // ±45. No bomb batch may change size, since no batch node is taken yet.
        int[] old = made(helper, inventor, 400);
        helper.m_246336_(work(sturdy).equals("1/0")
                        && fair(old[BEFORE], 400, 0.29)
                        && old[ALWAYS] == 0 && old[OTHER] == 0,
                "a pickaxe of an Inventor of before has " + work(sturdy)
                        + "; 400 makings gave " + old[BEFORE] + " ingredients back (116 awaited), "
                        + old[ALWAYS] + " batches twice as many, " + old[OTHER] + " of another size");

        AkumaProfessions.setLevel(inventor, trade, 99);
        // Each take must succeed, and the message reports the points left at the moment a take is
        // refused.
        for (String node : new String[]{"spare_3", "fine_work", "batch_1", "spare_5", "ability_4",
                "spare_fuse", "batch_2", "ability_1", "quick_tools", "spare_4", "second_batch", "inventor_xp_3", "inventors_notes"})
            helper.m_246336_(AkumaTalents.take(inventor, trade, node),
                    "the node " + node + " was refused to one with " + AkumaTalents.pointsLeft(inventor, trade) + " points");
        // Expected totals after the extra nodes: spare 0.35, Unbreaking 2, Efficiency 1, second
        // batch 0.26, fuse 0.20, XP ×1.25.
        helper.m_246336_(near(InventorTalents.spare(inventor), 0.35)
                        && InventorTalents.sturdy(inventor) == 2
                        && InventorTalents.quick(inventor) == 1
                        && near(InventorTalents.batch(inventor), 0.26)
                        && near(InventorTalents.fuse(inventor), 0.20)
                        && near(InventorTalents.xp(inventor), 1.25),
                "an ingredient back " + InventorTalents.spare(inventor)
                        + ", Unbreaking " + InventorTalents.sturdy(inventor)
                        + ", Efficiency " + InventorTalents.quick(inventor)
                        + ", a second batch " + InventorTalents.batch(inventor)
                        + ", a fuse spared " + InventorTalents.fuse(inventor)
                        + ", XP x" + InventorTalents.xp(inventor));

        ItemStack fine = make(helper, inventor, CruiseItems.ENHANCED_PICKAXE.get());
        helper.m_246336_(work(fine).equals("2/1"),
                "a pickaxe of his has Unbreaking/Efficiency " + work(fine) + ", 2/1 awaited");

        // He gets back some of his ingredients, some batches turn out twice as large, and some bombs are not used up.
        int[] rich = made(helper, inventor, 400);
        int thrown = kept(helper, inventor, 300);
        helper.m_246336_(fair(rich[BEFORE], 400, 0.35)
                        && fair(rich[ALWAYS], 400, 0.26)
                        && rich[OTHER] == 0
                        && fair(thrown, 300, 0.20),
                "400 makings of his gave " + rich[BEFORE] + " ingredients back (140 awaited), "
                        + rich[ALWAYS] + " batches of bombs twice as many (104), " + rich[OTHER] + " of another size; of 300 bombs thrown "
                        + thrown + " were not used up (60)");

        // Each 100 XP of his take 25 more on his trade.
        long before = AkumaProfessions.getXp(inventor, trade);
        // At ×1.25, adding 100 XP must raise the stored XP by exactly 125.
        AkumaProfessions.addXp(inventor, trade, 100L);
        helper.m_246336_(AkumaProfessions.getXp(inventor, trade) - before == 125L,
                "100 Inventor XP came to " + (AkumaProfessions.getXp(inventor, trade) - before) + ", 125 awaited");

        // After the reset his pickaxe is bare again.
        helper.m_246336_(AkumaTalents.reset(inventor, trade)
                        && InventorTalents.sturdy(inventor) == 0
                        && work(make(helper, inventor, CruiseItems.ENHANCED_PICKAXE.get())).equals("0/0"),
                "after the reset a pickaxe of his has " + work(make(helper, inventor, CruiseItems.ENHANCED_PICKAXE.get())));
        helper.m_177412_();
    }

    // ------------------------------------------------------- The abilities of the web

    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void theInventorsAbilitiesComeWithTheirNodes(GameTestHelper helper)
    {
        Profession trade = CruiseProfessions.INVENTOR.get();
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));
        // Level 100 is set and the web settled before the extra nodes are taken, so the takes
        // spend the points left after settling.
        AkumaProfessions.setLevel(player, trade, 100);
        AkumaTalents.settle(player);

        IAbilityData abilities = AbilityCapability.get(player).orElseThrow();
        for (String node : new String[]{"batch_2", "ability_1", "quick_tools", "shock_prod",
                "spare_3", "fine_work", "ability_3", "magnet_pull",
                "spare_5", "inventor_xp_2", "inventors_notes", "ability_5", "jet_dash", "ability_2"})
            helper.m_246336_(AkumaTalents.take(player, trade, node), "the node " + node + " was refused");

        // Taking the node unlocks the ability.
        for (Supplier<? extends AbilityCore<?>> core : InventorAbilities.all())
            helper.m_246336_(abilities.hasUnlockedAbility(core.get()),
                    "the node of " + core.get().getId() + " is taken and the ability is not in his list");

        // With four Fighting Inventor nodes, 10 damage of an ability is scaled as 12.
        helper.m_246336_(Math.abs(InventorAbilities.damage(player, 10.0f) - AkumaAbilityHelper.scaledDamage(12.0f)) < 1.0e-4,
                "10 HP of an ability become " + InventorAbilities.damage(player, 10.0f) + " with four Fighting Inventor nodes");

        // New instances are equipped in slots 0 to 2. These are the same objects used later, both
        // for the usability checks and for the direct onUseEvent calls.
        IAbility prod = ShockProdAbility.INSTANCE.get().createAbility();
        IAbility magnet = MagnetPullAbility.INSTANCE.get().createAbility();
        IAbility dash = JetDashAbility.INSTANCE.get().createAbility();
        abilities.setEquippedAbility(0, prod);
        abilities.setEquippedAbility(1, magnet);
        abilities.setEquippedAbility(2, dash);

        // The player stands at (2,2,1). One golem is three blocks ahead along +z at (2,2,4), and
        // the other three blocks to the side along +x at (5,2,1).
        IronGolem golem = helper.m_177176_(EntityType.f_20460_, new BlockPos(2, 2, 4));
        IronGolem beside = helper.m_177176_(EntityType.f_20460_, new BlockPos(5, 2, 1));
        golem.m_21557_(true);
        beside.m_21557_(true);
        // Turns the player's eyes to the centre of the front golem's box, so the prod and the dash
        // are aimed along +z.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());
        // The main hand must be empty, and all three abilities must still report they can be used.
        helper.m_246336_(player.m_21205_().m_41619_()
                        && prod.canUse(player).isSuccess()
                        && magnet.canUse(player).isSuccess()
                        && dash.canUse(player).isSuccess(),
                "an ability of his is refused to empty hands: " + prod.canUse(player).getMessage());

        // Shock Prod hurts and stuns the golem he looks at.
        float his = golem.m_21223_();
        ((ShockProdAbility) prod).onUseEvent(player, prod);
        // The loss must be within 25% of the scaled 19.2. The golem must carry MOVEMENT_BLOCKED
        // lasting at most 30 ticks.
        helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(19.2f))
                        && golem.m_21023_(ModEffects.MOVEMENT_BLOCKED.get())
                        && golem.m_21124_(ModEffects.MOVEMENT_BLOCKED.get()).m_19557_() <= 30,
                "Shock Prod took " + (his - golem.m_21223_()) + " HP, " + AkumaAbilityHelper.scaledDamage(19.2f)
                        + " awaited, and stunned the golem "
                        + golem.m_21023_(ModEffects.MOVEMENT_BLOCKED.get()));

        // The magnet pulls and slows both golems without hurting them.
        his = golem.m_21223_();
        // Both healths are recorded so the check can demand exactly no loss from the magnet.
        float other = beside.m_21223_();
        ((MagnetPullAbility) magnet).onUseEvent(player, magnet);
        // Being pulled means moving toward the player. For the front golem that is negative z, and
        // for the side golem negative x, each faster than 0.2.
        helper.m_246336_(golem.m_20184_().f_82481_ < -0.2 && beside.m_20184_().f_82479_ < -0.2
                        && golem.m_21023_(MobEffects.f_19597_) && beside.m_21023_(MobEffects.f_19597_)
                        && his == golem.m_21223_() && other == beside.m_21223_(),
                "the magnet gave the golem before him a motion of " + golem.m_20184_()
                        + " and the one at his side " + beside.m_20184_()
                        + ", slowed " + golem.m_21023_(MobEffects.f_19597_) + " and " + beside.m_21023_(MobEffects.f_19597_)
                        + ", and took " + (his - golem.m_21223_()) + " HP");

        ((JetDashAbility) dash).onUseEvent(player, dash);
        // The dash must push the player forward along +z by more than 1 and upward by more than
        // 0.2, with sideways x motion under 0.2.
        helper.m_246336_(player.m_20184_().f_82481_ > 1.0 && player.m_20184_().f_82480_ > 0.2
                        && Math.abs(player.m_20184_().f_82479_) < 0.2,
                "his boots gave him a motion of " + player.m_20184_());

        // The reset takes the abilities away with their nodes.
        helper.m_246336_(AkumaTalents.reset(player, trade), "nothing to give back");
        // After the reset, each Inventor ability must be neither unlocked nor still equipped in a
        // slot.
        for (Supplier<? extends AbilityCore<?>> core : InventorAbilities.all())
            helper.m_246336_(!abilities.hasUnlockedAbility(core.get()) && !abilities.hasEquippedAbility(core.get()),
                    core.get().getId() + " is still his after the reset");
        // Both golems are removed before the test closes.
        golem.m_146870_();
        beside.m_146870_();
        helper.m_177412_();
    }
}
