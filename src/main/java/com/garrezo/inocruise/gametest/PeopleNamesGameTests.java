/*
 * Game tests for the civilians' names: the per-land name lists, how a free name is drawn, when a
 * spoken line carries a name, and how names are given, shown, saved and sent. The first test works
 * on the lists and line keys alone. The second spawns civilians and checks their names after a
 * delay. The third round-trips two packet types through a byte buffer, then records a village with
 * four named civilians to test who signs board orders and who the town hall names as keeper. The
 * two tests that spawn entities discard them in a finally block, so a failed check leaves none
 * behind.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.network.CivilianPackets;
import com.garrezo.inocruise.network.NoticeBoardPackets;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.PeopleNames;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillagePlaces;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Tests for the names civilians bear and for the places where those names are shown.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("inocruise")
public final class PeopleNamesGameTests {

    /**
     * Structure template each test runs on; since the class turns prefixing off, this name is
     * looked up exactly as written.
     */
    private static final String FLOOR = "empty";

    /** Names of the story's own people; no civilian may bear one. */
    static final Set<String> CANON = Set.of(
            "Luffy", "Zoro", "Nami", "Usopp", "Sanji", "Chopper", "Robin",
            "Franky", "Brook", "Jinbe", "Vivi", "Cobra", "Koza", "Toto",
            "Pell", "Chaka", "Igaram", "Dalton", "Kureha", "Wapol", "Dorry", "Brogy",
            "Hajrudin", "Loki", "Gerd", "Oimo", "Kashii", "Shanks", "Makino", "Kaya",
            "Nojiko", "Genzo", "Zeff", "Gin", "Patty", "Carne", "Ace", "Sabo",
            "Garp", "Koby", "Helmeppo", "Smoker", "Tashigi", "Hina", "Rebecca", "Kyros",
            "Viola", "Law", "Kid", "Bege", "Bonney", "Hawkins", "Drake", "Urouge",
            "Apoo", "Killer", "Bepo", "Marco", "Jozu", "Vista", "Thatch", "Izo",
            "Buggy", "Alvida", "Kuro", "Krieg", "Arlong", "Hachi", "Crocodile", "Enel",
            "Wyper", "Conis", "Gan", "Lucci", "Kaku", "Kalifa", "Iceburg", "Paulie",
            "Tom", "Kokoro", "Chimney", "Perona", "Absalom", "Moria", "Kuma", "Hancock",
            "Rayleigh", "Shakky", "Duval", "Camie", "Ivankov", "Magellan", "Doflamingo", "Vergo",
            "Monet", "Sugar", "Kaido", "Linlin", "Katakuri", "Pudding", "Tama", "Kiku",
            "Momo", "Hiyori", "Yamato", "Oden", "Toki", "Uta", "Dadan", "Oda",
            "Lulu", "Brand", "Mihawk", "Dragon", "Roger", "Teach", "Bellamy", "Cavendish",
            "Bartolomeo", "Rob", "Blueno", "Jabra", "Spandam", "Foxy", "Porche", "Noland",
            "Calgara", "Laki", "Aisa", "Gedatsu", "Shura", "Ohm", "Satori", "Pagaya",
            "Lola", "Keimi", "Otohime", "Neptune", "Shirahoshi", "Hody", "Caesar", "Kinemon",
            "Raizo", "Kanjuro", "Pedro", "Carrot", "Wanda", "Reiju");

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private PeopleNamesGameTests() {}

    // =====================================================================
    // The lists
    // =====================================================================

    @GameTest(m_177046_ = FLOOR)
    public static void everyLandHasItsNames(GameTestHelper helper) {
        // Gathers every name of every list, so a repeat is caught even across lands and sexes,
        // e.g. one name in both desert men and taiga women.
        Set<String> all = new HashSet<>();
        for (VillageLook land : VillageLook.values()) {
            for (boolean women : new boolean[] {false, true}) {
                List<String> names = PeopleNames.of(land, women);
                // Each land has exactly 36 names per sex; a longer or shorter list fails here with
                // its count.
                helper.m_246336_(names.size() == 36,
                        land + (women ? " women" : " men") + " have " + names.size() + " names");
                for (String name : names) {
                    // One capital letter then 1 to 11 lowercase letters, so a name has 2 to 12
                    // letters and no spaces, accents or hyphens.
                    helper.m_246336_(name.matches("[A-Z][a-z]{1,11}"),
                            "\"" + name + "\" is no plain name");
                    helper.m_246336_(!CANON.contains(name),
                            name + " is a name of the story's own people");
                    helper.m_246336_(all.add(name), name + " is in two lists");
                }
            }
        }

        // A name already borne is not drawn while another one is free.
        RandomSource random = RandomSource.m_216335_(0x2AB);
        // Marks all 36 taiga women's names as borne except "Yrsa", leaving exactly one free name.
        Set<String> taken = new HashSet<>(PeopleNames.of(VillageLook.TAIGA, true));
        taken.remove("Yrsa");
        // Forty draws from one seeded source must each return that single free name, so a draw
        // that ignores the taken set fails almost at once.
        for (int n = 0; n < 40; n++) {
            helper.m_246336_(PeopleNames.draw(VillageLook.TAIGA, true, random, taken).equals("Yrsa"),
                    "a name already borne was drawn while one was free");
        }
        // With every name borne, one of the list is still drawn.
        taken.add("Yrsa");
        // With all 36 borne, the draw must still return a name from the list rather than nothing
        // or a name from outside it.
        helper.m_246336_(PeopleNames.of(VillageLook.TAIGA, true)
                .contains(PeopleNames.draw(VillageLook.TAIGA, true, random, taken)),
                "nobody is named once every name is borne");

        // The lines that carry a name: which draws give one, and that each has a text.
        JsonObject lang = TestSupport.lang();
        String base = "inocruise.civilian.";
        Set<String> said = new HashSet<>();
        // Draw values 0 to 199 cover forty full cycles of five, so every remainder is tested for
        // both ages.
        for (int draw = 0; draw < 200; draw++) {
            for (boolean child : new boolean[] {false, true}) {
                // The middle argument says whether the speaker has a neighbour; here one is always
                // present.
                String key = CivilianEntity.namedLine(child, true, draw);
                // A grown one speaks a name on draws 0 and 1 of every five, a child only on draw 0.
                helper.m_246336_((key != null) == (draw % 5 <= 1 && (!child || draw % 5 != 1)),
                        "draw " + draw + (child ? " of a child" : "") + " says " + key);
                // Worked case: draw 6 gives remainder 1, so a grown speaker gets a "neighbour."
                // key and a child gets null; draw 10 gives remainder 0, so both get a key, the
                // child's under "intro_child.".
                if (key != null) {
                    helper.m_246336_(lang.has(key), "no text for " + key);
                    helper.m_246336_(key.startsWith(base
                            + (child
                            ? "intro_child."
                            : (draw % 5 == 0 ? "intro." : "neighbour."))),
                            key + " for draw " + draw);
                    // Collects distinct keys so the total count of named lines can be checked
                    // after the loop.
                    said.add(key);
                }
            }
            // Without a neighbour, the neighbour's draw says nothing.
            helper.m_246336_(draw % 5 != 1 || CivilianEntity.namedLine(false, false, draw) == null,
                    "one with no neighbour speaks of one");
        }
        // Across all draws and both ages exactly ten distinct keys appear; adding or dropping a
        // named line variant changes this count.
        helper.m_246336_(said.size() == 10, said.size() + " lines with a name are ever said");

        // The keys that show names must each have a text.
        for (String key : new String[] {
                "entity.inocruise.civilian.named",
                "inocruise.board.from",
                "inocruise.town_hall.village.head",
                "inocruise.town_hall.village.keepers.1",
                "inocruise.town_hall.village.keepers.2",
                "inocruise.town_hall.village.keepers.3"
        }) {
            // These keys are the templates that put a name into a civilian's label, a board row
            // and the town hall screen.
            helper.m_246336_(lang.has(key), "no text for " + key);
        }
        // Reached only if no check above failed, since a failed check ends the test first.
        helper.m_177412_();
    }

    // =====================================================================
    // One man — one name
    // =====================================================================

    private static CivilianEntity put(ServerLevel level, BlockPos at, CivilianEntity.Look look, VillageLook dress) {
        // Creates the civilian without adding it, so the look and dress are set before it joins
        // the level.
        CivilianEntity one = CruiseEntities.CIVILIAN.get().m_20615_(level);
        one.setLook(look, dress);
        // The half offsets put it at the centre of the block rather than on its corner.
        one.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0f, 0.0f);
        one.m_21530_();
        // Adding it to the level is the last step, after look, position and the flag set just
        // above.
        level.m_7967_(one);
        return one;
    }

    /** How a civilian's custom name reads: "name / trade", or why he shows none. */
    private static String shown(CivilianEntity one) {
        // Reads the custom name component; a civilian not yet named has none.
        Component name = one.m_7770_();
        // Anything other than the two-argument "named" template counts as no name, and the
        // returned text then shows what was found instead.
        if (name == null || !(name.m_214077_() instanceof TranslatableContents told)
                || !told.m_237508_().equals("entity.inocruise.civilian.named") || told.m_237523_().length != 2) {
            return "no name: " + name;
        }
        // The trade argument may itself be a component; render it as text.
        return told.m_237523_()[0] + " / "
                + (told.m_237523_()[1] instanceof Component trade
                ? trade.getString()
                : told.m_237523_()[1]);
    }

    /**
     * The second number gives the test 200 ticks, enough for the 45-tick wait below.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void everyoneHasANameOfHisLand(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // One of each kind, each dressed for another land.
        CivilianEntity farmer = put(level, helper.m_177449_(new BlockPos(1, 2, 1)),
                CivilianEntity.Look.FARMER, VillageLook.DESERT);
        CivilianEntity woman = put(level, helper.m_177449_(new BlockPos(3, 2, 1)),
                CivilianEntity.Look.TOWNSWOMAN, VillageLook.SNOWY);
        CivilianEntity girl = put(level, helper.m_177449_(new BlockPos(1, 2, 3)),
                CivilianEntity.Look.GIRL, VillageLook.TAIGA);
        CivilianEntity guard = put(level, helper.m_177449_(new BlockPos(3, 2, 3)),
                CivilianEntity.Look.GUARD, VillageLook.PLAINS);

        // Thirty made on one spot at once, to see that no name is given twice.
        List<CivilianEntity> crowd = new ArrayList<>();
        // Thirty fishermen of the savanna draw from 36 men's names, so all thirty can get distinct
        // names; beyond 36 the draw would have to reuse a name.
        for (int n = 0; n < 30; n++) {
            crowd.add(put(level, helper.m_177449_(new BlockPos(2, 2, 2)),
                    CivilianEntity.Look.FISHERMAN, VillageLook.SAVANNA));
        }
        // Right after creation there is neither a given name nor a custom name; both appear only
        // after the civilian has been in the level for a while.
        helper.m_246336_(farmer.given().isEmpty() && farmer.m_7770_() == null,
                "one just made has a name already: " + farmer.given());

        // Names are given some ticks after joining, so look again later.
        helper.m_177306_(45, () -> {
            // One list of everything spawned, so the finally block can discard all of them
            // whatever check fails.
            List<CivilianEntity> all = new ArrayList<>(List.of(farmer, woman, girl, guard));
            all.addAll(crowd);
            try {
                // Each bears a name of his land and sex.
                helper.m_246336_(PeopleNames.of(VillageLook.DESERT, false).contains(farmer.given()),
                        "a desert farmer is called \"" + farmer.given() + "\"");
                helper.m_246336_(PeopleNames.of(VillageLook.SNOWY, true).contains(woman.given()),
                        "a townswoman under the snow is called \"" + woman.given() + "\"");
                helper.m_246336_(PeopleNames.of(VillageLook.TAIGA, true).contains(girl.given()),
                        "a girl of the taiga is called \"" + girl.given() + "\"");
                helper.m_246336_(PeopleNames.of(VillageLook.PLAINS, false).contains(guard.given()),
                        "a guard of the plains is called \"" + guard.given() + "\"");

                // No two of the crowd share a name.
                Set<String> borne = new HashSet<>();
                // A false result from add means two fishermen were given the same name.
                for (CivilianEntity one : crowd) {
                    helper.m_246336_(borne.add(one.given()),
                            "two of thirty fishermen side by side are called " + one.given());
                }

                // The name is shown with the trade, but not always visible.
                helper.m_246336_(shown(farmer).equals(farmer.given() + " / "
                                + Component.m_237115_("entity.inocruise.civilian.farmer").getString())
                                && !farmer.m_20151_(),
                        "a farmer is shown as " + shown(farmer));

                // The name survives a save and load.
                String was = farmer.given();
                // Writes the farmer to a fresh tag and reads it into a new civilian that is never
                // added to the level; both the given name and the shown label must match.
                CompoundTag saved = farmer.m_20240_(new CompoundTag());
                CivilianEntity again = CruiseEntities.CIVILIAN.get().m_20615_(level);
                again.m_20258_(saved);
                helper.m_246336_(again.given().equals(was) && shown(again).equals(shown(farmer)),
                        "read again he is " + again.given() + ", shown as " + shown(again));

                // A new trade keeps the name and shows the new trade.
                farmer.setLook(CivilianEntity.Look.CLERK, VillageLook.DESERT);
                // Changing the look must keep the given name and rebuild the label with the
                // clerk's trade text.
                helper.m_246336_(farmer.given().equals(was)
                                && shown(farmer).equals(was + " / "
                                + Component.m_237115_("entity.inocruise.civilian.clerk").getString()),
                        "made a clerk he is shown as " + shown(farmer));
            } finally {
                // Runs even when a check throws, so no civilian is left in the level.
                all.forEach(Entity::m_146870_);
            }
            // Outside the finally, so success is reported only when every check passed.
            helper.m_177412_();
        });
    }

    // =====================================================================
    // Names on the wire and at the desk
    // =====================================================================

    @GameTest(m_177046_ = FLOOR)
    public static void theNamesAreToldWhereTheyServe(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // A line with names carries them over the wire; a plain line carries none.
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        // The third argument holds the names the line's text will fill in; here two of them.
        CivilianPackets.Talk.encode(new CivilianPackets.Talk(7, "inocruise.civilian.neighbour.2",
                List.of(Component.m_237113_("Marlo"), Component.m_237113_("Sena, Innkeeper"))), wire);
        // Decodes from the same buffer the encoder wrote to.
        CivilianPackets.Talk talk = CivilianPackets.Talk.decode(wire);
        // Zero readable bytes afterwards proves the decoder read exactly what the encoder wrote,
        // no more and no less.
        helper.m_246336_(talk.civilian() == 7 && talk.line().endsWith("neighbour.2")
                        && talk.named().size() == 2 && talk.named().get(1).getString().equals("Sena, Innkeeper")
                        && wire.readableBytes() == 0,
                "a line with names crossed the wire as " + talk);

        wire = new FriendlyByteBuf(Unpooled.buffer());
        // A talk built without names must decode with an empty name list, not null, and still
        // consume every byte.
        CivilianPackets.Talk.encode(new CivilianPackets.Talk(8, "inocruise.civilian.common.0"), wire);
        helper.m_246336_(CivilianPackets.Talk.decode(wire).named().isEmpty() && wire.readableBytes() == 0,
                "a plain line crossed the wire with names");

        // The board's rows carry who asked for the work.
        wire = new FriendlyByteBuf(Unpooled.buffer());
        // The first row passes a sender name as its last argument; the second omits it and is
        // marked done by its final boolean.
        NoticeBoardPackets.Show.encode(new NoticeBoardPackets.Show(BlockPos.f_121853_, List.of(
                new NoticeBoardPackets.Row(0, Items.f_42526_, 4, 120L, 0, 30L,
                        ItemStack.f_41583_, false, Component.m_237113_("Dag, Fisherman")),
                new NoticeBoardPackets.Row(1, Items.f_42413_, 8, 60L, 2, 10L,
                        ItemStack.f_41583_, true)), List.of(), false), wire);
        NoticeBoardPackets.Show board = NoticeBoardPackets.Show.decode(wire);
        // A row sent without a sender must decode with an empty name, and its done flag must
        // survive the trip.
        helper.m_246336_(board.rows().size() == 2
                        && board.rows().get(0).from().getString().equals("Dag, Fisherman")
                        && board.rows().get(1).from().getString().isEmpty() && board.rows().get(1).done()
                        && wire.readableBytes() == 0,
                "the board's orders crossed the wire as " + board.rows());

        // --- A known village with four civilians in it ------------------------
        BlockPos low = helper.m_177449_(new BlockPos(0, 1, 0));
        BlockPos high = helper.m_177449_(new BlockPos(4, 4, 4));
        // Any id works for the record as long as the same id is used below; the mix only makes it
        // differ from the raw packed position.
        long id = low.m_121878_() ^ 0x683;
        KnownVillages known = KnownVillages.of(level);
        // Records the village under that id, with its first place one block above the low corner
        // and every other place left empty.
        known.note(id, new VillagePlaces(low.m_7494_(), null, null, null, List.of()), 5);
        // Bounds the village from relative (0,1,0) to (4,4,4); all four civilians stand at
        // relative height 2, inside it.
        known.ground(id, BoundingBox.m_162375_(low, high));

        CivilianEntity farmer = put(level, helper.m_177449_(new BlockPos(1, 2, 1)),
                CivilianEntity.Look.FARMER, VillageLook.PLAINS);
        CivilianEntity innkeeper = put(level, helper.m_177449_(new BlockPos(3, 2, 1)),
                CivilianEntity.Look.INNKEEPER, VillageLook.PLAINS);
        CivilianEntity guard = put(level, helper.m_177449_(new BlockPos(3, 2, 3)),
                CivilianEntity.Look.GUARD, VillageLook.PLAINS);
        CivilianEntity boy = put(level, helper.m_177449_(new BlockPos(1, 2, 3)),
                CivilianEntity.Look.BOY, VillageLook.PLAINS);
        // Names are set by hand here; drawing them is tested above.
        farmer.name("Marlo");
        // Names are set directly so the checks below can look for known strings.
        innkeeper.name("Sena");
        guard.name("Rudd");
        boy.name("Tobin");
        try {
            // Each order is signed by the farmer or the innkeeper, the same one all day;
            // the guard and the boy never sign.
            Set<String> asking = new HashSet<>();
            // Forty days of five orders each give 200 signer lookups.
            for (int day = 0; day < 40; day++) {
                for (int index = 0; index < 5; index++) {
                    String who = PeopleNames.signer(level, id, day, index).getString();
                    helper.m_246336_(who.equals(PeopleNames.signer(level, id, day, index).getString()),
                            "an order changes hands within the day");
                    helper.m_246336_(who.startsWith("Marlo") || who.startsWith("Sena"),
                            "an order of the board is asked by \"" + who + "\"");
                    // The first four letters tell the two signers apart ("Marl" or "Sena") even if
                    // a trade follows the name.
                    asking.add(who.substring(0, 4));
                }
            }
            // Two distinct prefixes mean both the farmer and the innkeeper sign at least once over
            // the 200 orders, never just one of them.
            helper.m_246336_(asking.size() == 2, "of two grown people only " + asking + " ever ask");

            // An unknown village signs nothing.
            helper.m_246336_(PeopleNames.signer(level, id ^ 0x55, 3, 1).getString().isEmpty(),
                    "an order of a village nobody knows is signed");

            // The innkeeper is named as the village's keeper; once he is gone, nobody is.
            Component keepers = PeopleNames.keepers(level, known.get(id), VillageLook.PLAINS);
            // The keepers line must use the one-keeper template with two arguments, the first
            // being the innkeeper's name.
            helper.m_246336_(keepers.m_214077_() instanceof TranslatableContents told
                            && told.m_237508_().endsWith("town_hall.village.keepers.1") && told.m_237523_().length == 2
                            && "Sena".equals(told.m_237523_()[0]),
                    "of a village with an innkeeper its head says " + keepers);
            // Discarding the innkeeper leaves no one to name as keeper, so the next lookup must
            // return an empty text.
            innkeeper.m_146870_();
            helper.m_246336_(PeopleNames.keepers(level, known.get(id), VillageLook.PLAINS).getString().isEmpty(),
                    "with no keeper its head still names one");
        } finally {
            // Discards all four even if a check failed.
            List.of(farmer, innkeeper, guard, boy).forEach(Entity::m_146870_);
            // Removes the village record made above under the same id, so the test leaves it
            // behind in neither outcome.
            known.kill(id, 0L);
        }
        // Reported after the cleanup, and only when no check threw.
        helper.m_177412_();
    }
}
