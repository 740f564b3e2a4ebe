package com.garrezo.inocruise.gametest;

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
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.util.BlacksmithTalents;
import com.garrezo.inocruise.util.Forged;
import com.garrezo.inocruise.util.abilities.BlacksmithAbilities;
import com.garrezo.inocruise.util.abilities.HammerBlowAbility;
import com.garrezo.inocruise.util.abilities.SunderAbility;
import com.garrezo.inocruise.util.abilities.TemperedGuardAbility;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/**
 * Game tests for the Blacksmith's talent web, the bonuses its nodes give at the forge and the
 * abilities its nodes teach.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class BlacksmithTalentGameTests {
    private static final String FLOOR = "empty";

    private BlacksmithTalentGameTests() {}

    private static boolean near(double a, double b) {
        // Bonuses such as 0.27 or 1.35 are sums of doubles, so they are compared within a small
        // tolerance, never exactly.
        return Math.abs(a - b) < 1.0e-4;
    }

    // Damage varies from hit to hit, so a loss within a quarter of the awaited value counts.
    private static boolean about(float lost, float real) {
        // Both bounds are inclusive.
        return lost >= real * 0.75f && lost <= real * 1.25f;
    }

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    /** Forges by the profession's own recipe, through the craft event. */
    private static ItemStack forge(GameTestHelper helper, ServerPlayer smith, String made) {
        var level = helper.m_177100_();
        // The recipe is found by the item it makes; if no forging recipe makes it the test fails
        // here.
        ProfessionRecipe recipe = level.m_7465_().m_44013_(CruiseRecipes.FORGING.get()).stream()
                .filter(r -> r.m_8043_(level.m_9598_()).m_150930_(item("mineminenomi:" + made)))
                .findFirst().orElseThrow();
        ProfessionCraftEvent craft = new ProfessionCraftEvent(smith, recipe,
                (WorkstationBlock) CruiseBlocks.FORGE.get(),
                recipe.m_7527_().stream().map(i -> i.m_43908_()[0].m_41777_()).toList(),
                recipe.m_8043_(level.m_9598_()).m_41777_());
        // Posting the event lets the talent listeners change the output and hand ingredients back.
        MinecraftForge.EVENT_BUS.post(craft);
        // The output is read from the event, so bonuses the listeners applied are in it.
        return craft.getOutput();
    }

    private static String edge(ItemStack blade) {
        return blade.getEnchantmentLevel(Enchantments.f_44986_) + "/"
                + blade.getEnchantmentLevel(Enchantments.f_44977_) + "/"
                + blade.getEnchantmentLevel(Enchantments.f_44981_);
    }

    /** Forges a batch and says what came back - extra ingredients, doubled bullets. */
    private static int[] forged(GameTestHelper helper, ServerPlayer smith, int times) {
        smith.m_150109_().m_6211_(); // the rounds of before would muddy what the forge gave back
        int[] seen = new int[3]; // ingredients returned, bullet rounds doubled, bullet rounds of another size
        // The plain count of the bullet recipe, the count that doubling is measured against.
        int plain = helper.m_177100_().m_7465_().m_44013_(CruiseRecipes.FORGING.get()).stream()
                .map(r -> r.m_8043_(helper.m_177100_().m_9598_()))
                .filter(made -> made.m_150930_(item("mineminenomi:bullet"))).findFirst().orElseThrow().m_41613_();
        for (int i = 0; i < times; i++) {
            forge(helper, smith, "katana");
        }
        for (int slot = 0; slot < smith.m_150109_().m_6643_(); slot++) {
            // Items are counted one by one, not by stack, so every ingredient handed back adds
            // one.
            seen[0] += smith.m_150109_().m_8020_(slot).m_41613_();
        }
        for (int i = 0; i < times; i++) {
            int round = forge(helper, smith, "bullet").m_41613_();
            // A round counts as doubled only when it is exactly twice the plain count.
            seen[1] += round == plain * 2 ? 1 : 0;
            // Any round that is neither plain nor doubled counts here; tests await zero.
            seen[2] += round != plain && round != plain * 2 ? 1 : 0;
        }
        // Ingredients handed back during the bullet rounds are cleared so the next batch starts
        // empty.
        smith.m_150109_().m_6211_();
        return seen;
    }

    // The Blacksmith's web matches its texts, its icons and the bonus keys the code reads.
    @GameTest(m_177046_ = FLOOR)
    public static void theBlacksmithsWebIsWhatHisTalentsRead(GameTestHelper helper) throws Exception {
        TalentWeb web = TalentWebs.get(CruiseProfessions.BLACKSMITH.get().getId());
        // The web has 30 nodes and a single start, smith_xp_1.
        helper.m_246336_(web != null && web.nodes().size() == 30 && web.starts().equals(Set.of("smith_xp_1")),
                "the Blacksmith's web: " + (web == null
                        ? "none" : web.nodes().size() + " nodes, starts " + web.starts()));

        // Every node has a name and a description, written in the mod's plain style
        java.util.Set<String> given = new java.util.HashSet<>();
        com.google.gson.JsonObject lang;
        try (java.io.InputStreamReader reader = new java.io.InputStreamReader(
                CruiseMod.class.getResourceAsStream("/assets/inocruise/lang/en_us.json"),
                java.nio.charset.StandardCharsets.UTF_8)) {
            lang = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (TalentNode node : web.nodes().values()) {
            given.add(node.bonus());
            String key = "talent.inocruise.blacksmith." + node.bonus();
            helper.m_246336_(lang.has(key) && lang.has(key + ".desc"),
                    "the node " + node.id() + " has no text: " + key);
            // Name and description are joined so one check covers both.
            String text = lang.get(key + ".desc").getAsString() + lang.get(key).getAsString();
            helper.m_246336_(!text.contains(":") && !text.contains(";") && !text.contains(" - "),
                    "the text of " + key + " is not in the mod's plain style: " + text);

            // Only non-small nodes show an icon, and it must be a registered item; every node lies
            // above the pommel
            helper.m_246336_((node.kind() != TalentNode.Kind.SMALL) == (node.icon() != null),
                    "the node " + node.id() + " of kind " + node.kind() + " has picture " + node.icon());
            helper.m_246336_(node.icon() == null || net.minecraftforge.registries.ForgeRegistries.ITEMS
                    .containsKey(node.icon()),
                    "the node " + node.id() + " bears no item: " + node.icon());
            // A y below zero lies above the pommel.
            helper.m_246336_(node.y() < 0,
                    "the node " + node.id() + " hangs under the pommel, at y " + node.y());
        }

        // The web gives exactly the bonuses the code reads
        helper.m_246336_(given.equals(BlacksmithTalents.KEYS),
                "the web gives " + given + ", the code reads " + BlacksmithTalents.KEYS);

        // Every node is reachable from the pommel, and the legacy grows with the level, nothing at 9
        helper.m_246336_(web.standing(web.nodes().keySet()).size() == 30,
                "some node cannot be reached from the pommel: " + web.standing(web.nodes().keySet()));
        // The legacy grows by two nodes at 10, 25 and 40 and is empty at 9. At level 60 settling
        // therefore takes the six nodes of level 40 (line 188).
        helper.m_246336_(web.legacyFor(9).isEmpty()
                        && web.legacyFor(10).equals(Set.of("smith_xp_1", "tempering"))
                        && web.legacyFor(25).equals(Set.of("smith_xp_1", "tempering", "smith_xp_2", "keen_edge"))
                        && web.legacyFor(40).equals(
                                Set.of("smith_xp_1", "tempering", "smith_xp_2", "keen_edge", "scrap_1", "scrap")),
                "the legacy by level: 10 " + web.legacyFor(10) + ", 25 " + web.legacyFor(25)
                        + ", 40 " + web.legacyFor(40));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void aBlacksmithsTalentsDoWhatTheirNodesSay(GameTestHelper helper) {
        Profession trade = CruiseProfessions.BLACKSMITH.get();
        ServerPlayer smith = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(1, 2, 1)));
        // With no talents every bonus is still nothing
        helper.m_246336_(BlacksmithTalents.temper(smith) == 0 && BlacksmithTalents.edge(smith) == 0
                        && BlacksmithTalents.fire(smith) == 0 && BlacksmithTalents.scrap(smith) == 0
                        && BlacksmithTalents.mould(smith) == 0 && BlacksmithTalents.xp(smith) == 1,
                "one with no talent has some of their bonuses");

        // At level 60 with no talents a forged katana has no enchantment, and no forging gives
        // ingredients back or bullets of another count
        AkumaProfessions.setLevel(smith, trade, 60);
        ItemStack bare = forge(helper, smith, "katana");
        // With every bonus at nothing, all three counts must be exactly zero over 200 forgings.
        int[] plain = forged(helper, smith, 200);
        helper.m_246336_(edge(bare).equals("0/0/0") && Forged.isForged(bare)
                        && plain[0] == 0 && plain[1] == 0 && plain[2] == 0,
                "a katana forged at 60 with no talent has Unbreaking/Sharpness/Fire Aspect " + edge(bare)
                        + "; 200 forgings gave " + plain[0]
                        + " ingredients back, " + plain[1] + " rounds of bullets came out twice as many, "
                        + plain[2] + " of another size");

        // Settling takes the six legacy nodes of level 60 and leaves six points
        AkumaTalents.settle(smith);
        // Level 60 holds twelve points; the six legacy nodes use six of them.
        helper.m_246336_(AkumaTalents.taken(smith, trade).size() == 6
                        && AkumaTalents.pointsLeft(smith, trade) == 6,
                "a level 60 who meets the web has " + AkumaTalents.taken(smith, trade) + ", "
                        + AkumaTalents.pointsLeft(smith, trade) + " points left");
        // The six legacy nodes give one level each of Unbreaking and Sharpness, a scrap chance of
        // 0.27 and XP x1.1, and still no Fire Aspect.
        helper.m_246336_(BlacksmithTalents.temper(smith) == 1 && BlacksmithTalents.edge(smith) == 1
                        && BlacksmithTalents.fire(smith) == 0 && near(BlacksmithTalents.scrap(smith), 0.27)
                        && near(BlacksmithTalents.xp(smith), 1.1),
                "the perks of before give: Unbreaking " + BlacksmithTalents.temper(smith) + ", Sharpness "
                        + BlacksmithTalents.edge(smith) + ", scrap " + BlacksmithTalents.scrap(smith)
                        + ", XP x" + BlacksmithTalents.xp(smith));
        // The legacy nodes show at the forge
        ItemStack keen = forge(helper, smith, "katana");
        int[] old = forged(helper, smith, 400);
        // 400 forgings at a scrap chance of 0.27 await 108 ingredients back. The band from 62 to
        // 154 leaves room for chance, and no bullet count may change without a mould node.
        helper.m_246336_(edge(keen).equals("1/1/0")
                        && old[0] > 62 && old[0] < 154
                        && old[1] == 0 && old[2] == 0,
                "a katana of a Blacksmith of before has " + edge(keen) + "; 400 forgings gave " + old[0]
                        + " ingredients back (108 awaited), " + old[1] + " rounds twice as many, "
                        + old[2] + " of another size");

        // At level 99 there are points enough for the rest of the forging nodes
        AkumaProfessions.setLevel(smith, trade, 99);
        for (String node : new String[] {
                "mould_1", "fine_temper", "full_mould", "honed_edge",
                "mould_3", "hot_iron", "smith_xp_3", "smiths_notes",
                "mould_2", "mould_4", "scrap_4", "scrap_5", "smith_xp_4"}) {
            helper.m_246336_(AkumaTalents.take(smith, trade, node),
                    "the node " + node + " was refused to one with " + AkumaTalents.pointsLeft(smith, trade)
                            + " points");
        }
        // After the thirteen nodes Unbreaking and Sharpness reach 2 and Fire Aspect 1. Scrap rises
        // to 0.31, mould reaches 0.32 and XP x1.35.
        helper.m_246336_(BlacksmithTalents.temper(smith) == 2 && BlacksmithTalents.edge(smith) == 2
                        && BlacksmithTalents.fire(smith) == 1
                        && near(BlacksmithTalents.scrap(smith), 0.31)
                        && near(BlacksmithTalents.mould(smith), 0.32)
                        && near(BlacksmithTalents.xp(smith), 1.35),
                "Unbreaking " + BlacksmithTalents.temper(smith) + ", Sharpness " + BlacksmithTalents.edge(smith)
                        + ", Fire Aspect " + BlacksmithTalents.fire(smith) + ", scrap "
                        + BlacksmithTalents.scrap(smith) + ", mould " + BlacksmithTalents.mould(smith)
                        + ", XP x" + BlacksmithTalents.xp(smith));
        ItemStack fine = forge(helper, smith, "katana");
        helper.m_246336_(edge(fine).equals("2/2/1"),
                "a katana of his has Unbreaking/Sharpness/Fire Aspect " + edge(fine) + ", 2/2/1 awaited");
        // Now forging gives ingredients back and sometimes doubles the bullets, never another count
        int[] rich = forged(helper, smith, 400);
        // A scrap chance of 0.31 awaits 124 ingredients of 400, and a mould chance of 0.32 awaits
        // 128 doubled rounds. The bands of about 48 either way absorb chance; a count other than
        // plain or double always fails.
        helper.m_246336_(rich[0] > 76 && rich[0] < 172 && rich[1] > 80 && rich[1] < 176 && rich[2] == 0,
                "400 forgings of his gave " + rich[0] + " ingredients back (124 awaited), "
                        + rich[1] + " rounds of bullets twice as many (128), " + rich[2]
                        + " of another size");

        // The XP bonus applies to gained profession XP
        long before = AkumaProfessions.getXp(smith, trade);
        AkumaProfessions.addXp(smith, trade, 100L);
        // With an XP factor of 1.35, 100 XP must come in as exactly 135.
        helper.m_246336_(AkumaProfessions.getXp(smith, trade) - before == 135L,
                "100 Blacksmith XP came to " + (AkumaProfessions.getXp(smith, trade) - before) + ", 135 awaited");
        // After a reset the talents no longer touch what is forged
        helper.m_246336_(AkumaTalents.reset(smith, trade) && BlacksmithTalents.temper(smith) == 0
                        && edge(forge(helper, smith, "katana")).equals("0/0/0"),
                "after the reset a katana of his has " + edge(forge(helper, smith, "katana")));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR, m_177042_ = 300)
    public static void theBlacksmithsAbilitiesComeWithTheirNodes(GameTestHelper helper) {
        Profession trade = CruiseProfessions.BLACKSMITH.get();
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 1)));

        AkumaProfessions.setLevel(player, trade, 100);
        AkumaTalents.settle(player);
        IAbilityData abilities = AbilityCapability.get(player).orElseThrow();

        // The ability nodes and the nodes on the way to them
        for (String node : new String[] {
                "mould_1", "fine_temper", "mould_2",
                "hammer_blow", "hot_iron", "sunder",
                "ability_1", "ability_4",
                "tempered_guard", "ability_3", "ability_2"}) {
            helper.m_246336_(AkumaTalents.take(player, trade, node), "the node " + node + " was refused");
        }
        // Every Blacksmith ability is unlocked once its node is taken
        for (var core : BlacksmithAbilities.all()) {
            // Each ability must be unlocked by its node alone, before any is equipped.
            helper.m_246336_(abilities.hasUnlockedAbility(core.get()),
                    "the node of " + core.get().getId() + " is taken and the ability is not in his list");
        }
        // The damage nodes raise the damage of an ability
        helper.m_246336_(Math.abs(BlacksmithAbilities.damage(player, 10.0F)
                        - AkumaAbilityHelper.scaledDamage(12.0F)) < 1.0e-4,
                "10 HP of an ability become " + BlacksmithAbilities.damage(player, 10.0F)
                        + " with four Fighting Blacksmith nodes");

        IAbility blow = HammerBlowAbility.INSTANCE.get().createAbility();
        IAbility sunder = SunderAbility.INSTANCE.get().createAbility();
        IAbility guard = TemperedGuardAbility.INSTANCE.get().createAbility();
        abilities.setEquippedAbility(0, blow);
        abilities.setEquippedAbility(1, sunder);
        abilities.setEquippedAbility(2, guard);
        net.minecraft.world.entity.animal.IronGolem golem
                = helper.m_177176_(net.minecraft.world.entity.EntityType.f_20460_, new BlockPos(2, 2, 4));
        golem.m_21557_(true); // no AI, so the golem stands still
        // Ten armour points give Sunder something to strip, so the drop from 10 to 7 can be
        // measured.
        golem.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_).m_22100_(10.0);
        // He looks at the centre of the golem's box so that abilities aimed where he looks strike
        // it.
        player.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                golem.m_20191_().m_82399_());
        // A katana that no forge made: no ability may be used
        player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(item("mineminenomi:katana")));
        // An unforged katana must fail all three abilities.
        helper.m_246336_(blow.canUse(player).isFail() && sunder.canUse(player).isFail() && guard.canUse(player).isFail(),
                "an ability of his may be used with a weapon no Forge made");
        // A forged katana in hand: every ability may be used
        ItemStack blade = new ItemStack(item("mineminenomi:katana"));
        // This blade comes from no forge; only the mark sets it apart from the katana at line 290.
        Forged.mark(blade, "another");
        player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, blade);
        helper.m_246336_(blow.canUse(player).isSuccess() && sunder.canUse(player).isSuccess()
                        && guard.canUse(player).isSuccess(),
                "with a forged katana: Hammer Blow " + blow.canUse(player).getMessage());

        // Hammer Blow hurts the golem and knocks it back
        float his = golem.m_21223_();
        ((HammerBlowAbility) blow).onUseEvent(player, blow);
        // Hammer Blow is checked for about 28.8 HP scaled by the library, so at a scale of 1 any
        // loss from 21.6 to 36.0 passes; the golem must also be thrown back faster than 1.0 a tick.
        helper.m_246336_(about(his - golem.m_21223_(), AkumaAbilityHelper.scaledDamage(28.8f))
                        && golem.m_20184_().f_82481_ > 1.0,
                "Hammer Blow took " + (his - golem.m_21223_()) + " HP, "
                        + AkumaAbilityHelper.scaledDamage(28.8f) + " awaited, and threw the golem "
                        + "back at " + golem.m_20184_().f_82481_ + " a tick");

        // Sunder hurts the golem and strips three of its ten armour points
        golem.f_19802_ = 0;
        his = golem.m_21223_();
        // The golem starts with its full 10 armour and unsundered, so the drop below is Sunder's
        // own.
        helper.m_246336_(!BlacksmithAbilities.sundered(golem) && golem.m_21230_() == 10,
                "the golem has " + golem.m_21230_() + " armour before the blow");
        ((SunderAbility) sunder).onUseEvent(player, sunder);
        helper.m_246336_(his - golem.m_21223_() > 0 && BlacksmithAbilities.sundered(golem)
                        && golem.m_21230_() == 7,
                "Sunder took " + (his - golem.m_21223_()) + " HP and left the golem " + golem.m_21230_()
                        + " armour of 10, 7 awaited");

        // Tempered Guard lowers the damage he takes to 70%, measured through the hurt event
        float bare = ForgeHooks.onLivingHurt(player, helper.m_177100_().m_269111_().m_269264_(), 10f);
        ((TemperedGuardAbility) guard).onUseEvent(player, guard);
        float kept = ForgeHooks.onLivingHurt(player, helper.m_177100_().m_269111_().m_269264_(), 10f);
        helper.m_246336_(bare > 0 && BlacksmithAbilities.guarded(player)
                        && Math.abs(kept - bare * 0.7f) < 0.01f && !BlacksmithAbilities.guarded(golem),
                "a blow of 10 came to him as " + bare + " and as " + kept + " behind his guard");

        // After six seconds both the sunder and the guard have run out
        helper.m_177306_(6 * 21L, () -> {
            float after = ForgeHooks.onLivingHurt(player, helper.m_177100_().m_269111_().m_269264_(), 10f);
            // The blow is compared exactly with the one taken before the guard, so it must go
            // through the same hurt path with the same source.
            helper.m_246336_(!BlacksmithAbilities.sundered(golem) && golem.m_21230_() == 10
                            && !BlacksmithAbilities.guarded(player) && after == bare,
                    "6 seconds later the golem has " + golem.m_21230_() + " armour, sundered "
                            + BlacksmithAbilities.sundered(golem) + ", and a blow of 10 comes to him "
                            + "as " + after);
            // A reset takes the abilities away again, unlocked and equipped
            helper.m_246336_(AkumaTalents.reset(player, trade), "nothing to give back");
            for (var core : BlacksmithAbilities.all()) {
                // A reset must take each ability away twice over, from the unlocked list and from
                // the equipped slots.
                helper.m_246336_(!abilities.hasUnlockedAbility(core.get())
                                && !abilities.hasEquippedAbility(core.get()),
                        core.get().getId() + " is still his after the reset");
            }
            golem.m_146870_();
            helper.m_177412_();
        });
    }
}
