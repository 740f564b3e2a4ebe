/*
 * Two in-game tests of big-game hunting. The first checks the beast table against fixed rules
 * (size, pages, habitats, levels, first-kill bonus and level bands) and the big-game section of a
 * new player's bestiary. The second drives BigGame.hunted step by step: it sets the Hunter level
 * before each hunt, measures XP as a before-and-after difference, and makes one real kill through
 * damage to show that an actual death pays the Hunter and records the beast in the bestiary. Both
 * tests share the XP reader and a helper that builds beasts without spawning them.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.bestiary.BestiaryView;
import com.garrezo.inocruise.hunting.BigGame;
import com.garrezo.inocruise.hunting.BigGameTable;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.Pace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.Item;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * In-game checks of the big game: the base mod's beasts, and what a Hunter
 * makes of them.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class BigGameGameTests {
    private static final String FLOOR = "empty";

    /**
     * The base mod's beasts these tests name directly; each must be in the table, and the Lapahn's
     * page must ask for level 42.
     */
    private static final ResourceLocation LAPAHN = new ResourceLocation("mineminenomi", "lapahn");
    private static final ResourceLocation BLAGORI = new ResourceLocation("mineminenomi", "blagori");
    private static final ResourceLocation WHITE_WALKIE = new ResourceLocation("mineminenomi", "white_walkie");

    private BigGameGameTests() {
    }

    /**
     * Only differences of this value are compared, so whatever XP the player starts with does not
     * matter.
     */
    private static long hunterXp(ServerPlayer player) {
        return AkumaProfessions.getXp(player, CruiseProfessions.HUNTER.get());
    }

    /**
     * Builds the beast of the given type and places it at the centre of the relative block (2, 2,
     * 2) without adding it to the world; the cast fails with ClassCastException if the type is not
     * a living entity.
     */
    private static LivingEntity beast(GameTestHelper helper, ResourceLocation type) {
        LivingEntity made = (LivingEntity) ForgeRegistries.ENTITY_TYPES.getValue(type)
                .m_20615_(helper.m_177100_());
        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
        made.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0, 0);
        return made;
    }

    /**
     * The table holds fourteen of the base mod's beasts, each with a page, a
     * habitat, a level from 30 to 50 and a first kill worth four times a
     * plain one, with something to hunt in every band of five levels; the
     * bestiary's big game section lists them all.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theBigGameIsTheBaseModsBeasts(GameTestHelper helper) {
        Map<ResourceLocation, BigGameTable.Entry> table = BigGameTable.INSTANCE.entries();

        helper.m_246336_(table.size() == 14,
                "the big game counts " + table.size() + " beasts: " + table.keySet());

        // Gathers every fault so that a single failure reports all of them instead of only the
        // first.
        List<String> wrong = new ArrayList<>();
        table.forEach((type, entry) -> {
            // The page has to lead back to the same entity type, so a page shared by two beasts or
            // pointing to the wrong one shows up here.
            if (!ForgeRegistries.ENTITY_TYPES.containsKey(type)
                    || BigGame.page(type) == null
                    || BigGame.beastOf(BigGame.page(type)) != ForgeRegistries.ENTITY_TYPES.getValue(type)) {
                wrong.add(type + " has no page");
            }
            // The habitat is checked only for registered types, so a type already flagged as
            // unregistered is not reported a second time.
            if (ForgeRegistries.ENTITY_TYPES.containsKey(type)
                    && BigGame.habitat(helper.m_177100_().m_7654_(), ForgeRegistries.ENTITY_TYPES.getValue(type)).isEmpty()) {
                wrong.add(type + " lives nowhere");
            }
            // For example, a beast paying 50 XP must pay exactly 200 for its first kill.
            if (entry.minLevel() < 30 || entry.minLevel() > 50
                    || entry.xp() <= 0 || entry.firstKillXp() != entry.xp() * 4) {
                wrong.add(type + " at " + entry.minLevel() + " for " + entry.xp()
                        + " + " + entry.firstKillXp());
            }
        });
        // The bands start at 30, 35, 40, 45 and 50; since no level goes above 50, the last band
        // needs a beast at exactly 50.
        for (int band = 30; band <= 50; band += 5) {
            // A copy of band that never changes, so the lambda can use it.
            int from = band;
            if (table.values().stream().noneMatch(entry -> entry.minLevel() >= from && entry.minLevel() < from + 5)) {
                wrong.add("nothing to hunt from " + from + " to " + (from + 4));
            }
        }
        helper.m_246336_(wrong.isEmpty(), wrong.toString());

        // A new player has seen nothing, so the section must report zero known pages.
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 2)));
        BestiaryView.Section section = Bestiary.view(player).section(Bestiary.Kind.BIG_GAME);
        Item lapahn = BigGame.page(LAPAHN);

        helper.m_246336_(section.pages().size() == 14 && section.known() == 0
                        && Bestiary.Kind.BIG_GAME.trade() == CruiseProfessions.HUNTER.get(),
                "the bestiary's big game: " + section.pages().size() + " pages, " + section.known() + " known");

        // If the Lapahn has no page, orElseThrow throws and the test fails there.
        BestiaryView.Page page = section.pages().stream()
                .filter(one -> one.item() == lapahn).findFirst().orElseThrow();
        helper.m_246336_(page.level() == 42 && !page.known(),
                "the Lapahn's page asks for level " + page.level());
        helper.m_246336_(page.where().size() >= 2,
                "the Lapahn's page does not say where it lives: " + page.where());
        // Habitat is worked out for any entity type, not only big game: per the message, the cow
        // must live in at least two places and the dragon in none.
        helper.m_246336_(BigGame.habitat(helper.m_177100_().m_7654_(), EntityType.f_20557_).size() >= 2
                        && BigGame.habitat(helper.m_177100_().m_7654_(), EntityType.f_20565_).isEmpty(),
                "a cow lives nowhere, or the dragon somewhere");
        // The page must carry the beast's name rather than the page item's own name.
        helper.m_246336_(Bestiary.pageName(Bestiary.Kind.BIG_GAME, lapahn).getString()
                        .equals(ForgeRegistries.ENTITY_TYPES.getValue(LAPAHN).m_20676_().getString())
                        && !Bestiary.pageName(Bestiary.Kind.BIG_GAME, lapahn).getString().equals(lapahn.m_41466_().getString()),
                "the Lapahn's page is called " + Bestiary.pageName(Bestiary.Kind.BIG_GAME, lapahn).getString());
        helper.m_246336_(Bestiary.kindOf(lapahn) == Bestiary.Kind.BIG_GAME,
                "a Lapahn's page is of the kind " + Bestiary.kindOf(lapahn));

        helper.m_177412_();
    }

    /**
     * A kill pays only at the beast's level: the first pays the paced reward
     * plus the first-kill bonus and writes the beast into the bestiary, every
     * kill after pays the paced reward alone, and owned or young beasts pay
     * nothing.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theKillingBlowPaysTheHunter(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 2)));
        helper.m_246336_(AkumaProfessions.canPractice(player, CruiseProfessions.HUNTER.get()),
                "the test's player is no Hunter");

        BigGameTable.Entry lapahn = BigGameTable.INSTANCE.get(LAPAHN);
        Item page = BigGame.page(LAPAHN);

        // A level short, a hunt pays nothing and writes nothing in the bestiary.
        AkumaProfessions.setLevel(player, CruiseProfessions.HUNTER.get(), lapahn.minLevel() - 1);
        long before = hunterXp(player);
        // hunted is called directly on a beast that was never spawned, so no kill takes place.
        BigGame.Result early = BigGame.hunted(player, beast(helper, LAPAHN));

        helper.m_246336_(early == BigGame.Result.TOO_HARD
                        && hunterXp(player) == before
                        && !Bestiary.isKnown(player, page),
                "a Lapahn hunted a level short: " + early + ", " + (hunterXp(player) - before) + " XP");

        // The first kill, a real one, pays the paced reward plus the first-kill
        // bonus and writes the Lapahn into the bestiary.
        AkumaProfessions.setLevel(player, CruiseProfessions.HUNTER.get(), lapahn.minLevel());
        before = hunterXp(player);
        LivingEntity first = beast(helper, LAPAHN);
        // Only this beast is added to the world and killed by the player's damage, which tests the
        // reward through a real death rather than a direct call to hunted.
        level.m_7967_(first);
        // The damage is far more than the beast's health, so one hit kills it, and the player
        // damage source credits the kill to the player.
        first.m_6469_(level.m_269111_().m_269075_(player), 100000.0F);

        long got = hunterXp(player) - before;

        // The reward must be the paced XP plus the bonus exactly, so the bonus is paid on its own
        // and not run through Pace.
        helper.m_246336_(first.m_21224_()
                        && got == Pace.HUNTER.paid(lapahn.xp()) + lapahn.firstKillXp(),
                "a first Lapahn killed (dead " + first.m_21224_() + ") paid " + got
                        + ", not " + Pace.HUNTER.paid(lapahn.xp()) + " + " + lapahn.firstKillXp());
        helper.m_246336_(Bestiary.isKnown(player, page)
                        && Bestiary.count(player, page) == 1,
                "the Lapahn is not in the bestiary");

        // Every kill after pays the paced reward alone, and the page counts one more.
        before = hunterXp(player);
        // The Lapahn is already recorded, so this call must pay without the bonus and raise the
        // count from 1 to 2.
        BigGame.Result again = BigGame.hunted(player, beast(helper, LAPAHN));
        got = hunterXp(player) - before;

        helper.m_246336_(again == BigGame.Result.HUNTED
                        && got == Pace.HUNTER.paid(lapahn.xp())
                        && Bestiary.count(player, page) == 2,
                "a second Lapahn: " + again + ", " + got + " XP, "
                        + Bestiary.count(player, page) + " on its page");

        // A beast above the Hunter's level pays nothing.
        before = hunterXp(player);
        // The player is still at the Lapahn's minimum level, so this passes only if the Blagori
        // asks for a higher one.
        helper.m_246336_(BigGame.hunted(player, beast(helper, BLAGORI)) == BigGame.Result.TOO_HARD
                        && hunterXp(player) == before,
                "a Blagori paid a Hunter of " + lapahn.minLevel());

        // An owned or a young beast is no game, a wild one is.
        AkumaProfessions.setLevel(player, CruiseProfessions.HUNTER.get(), 50);
        // One baseline serves the owned, young and wild cases, so the owned and young hunts must
        // together add nothing.
        before = hunterXp(player);
        LivingEntity walkie = beast(helper, WHITE_WALKIE);

        // A failed check throws, so the cast below is reached only when the beast is a
        // TamableAnimal.
        helper.m_246336_(walkie instanceof TamableAnimal, "the White Walkie cannot be owned any more");
        ((TamableAnimal) walkie).m_21816_(player.m_20148_());
        BigGame.Result owned = BigGame.hunted(player, walkie);

        LivingEntity young = beast(helper, LAPAHN);
        helper.m_246336_(young instanceof AgeableMob, "the Lapahn does not grow up any more");
        ((AgeableMob) young).m_6863_(true);

        // The young beast is a Lapahn, which the level-50 player could otherwise hunt, so YOUNG
        // can only come from its age.
        BigGame.Result baby = BigGame.hunted(player, young);

        helper.m_246336_(owned == BigGame.Result.OWNED
                        && baby == BigGame.Result.YOUNG
                        && hunterXp(player) == before,
                "an owned White Walkie: " + owned + ", a young Lapahn: " + baby
                        + ", " + (hunterXp(player) - before) + " XP");

        // A new, unowned White Walkie at the same level must pay, which shows the owner alone
        // blocked the earlier hunt.
        BigGame.Result wild = BigGame.hunted(player, beast(helper, WHITE_WALKIE));
        helper.m_246336_(wild == BigGame.Result.HUNTED
                        && hunterXp(player) > before,
                "a wild White Walkie: " + wild);

        // The cow is not in the table, so the result must be NOT_GAME; the cow is built but never
        // added to the world.
        helper.m_246336_(BigGame.hunted(player,
                        (LivingEntity) EntityType.f_20557_.m_20615_(level)) == BigGame.Result.NOT_GAME,
                "a cow is big game");

        // Removes the one beast this test added to the world.
        first.m_146870_();

        helper.m_177412_();
    }
}
