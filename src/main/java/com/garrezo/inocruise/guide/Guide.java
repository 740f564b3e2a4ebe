package com.garrezo.inocruise.guide;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The Cruise Guide's contents, as pure data.
 *
 * <p>General chapters carry an icon; trade chapters answer to a profession.</p>
 *
 * <p>Prose is referenced by lang key rather than inlined, so the same data
 * renders in whatever the player speaks.</p>
 */
public final class Guide {
    /** Prefix of every guide lang key. */
    public static final String PREFIX = "inocruise.guide.";

    /** Heading for the text before a chapter's first heading. */
    public static final String OVERVIEW = PREFIX + "heading.overview";

    /**
     * Key of the opening chapter, the general(START, ...) chapter in CHAPTERS.
     */
    public static final String START = "start";

    private Guide() {}

    /** One element of a chapter. */
    public sealed interface Element permits Heading, Text, Recipe, Items { }

    /** A section heading. */
    public record Heading(String key) implements Element { }

    /** A paragraph of body text. */
    public record Text(String key) implements Element { }

    /** A recipe to show, by item id. */
    public record Recipe(ResourceLocation item) implements Element { }

    /** A strip of items. */
    public record Items(List<ResourceLocation> items) implements Element { }

    // --- Structure ----------------------------------------------------------

    /** A titled run of a chapter's elements. */
    public record Section(String titleKey, List<Element> elements) { }

    /**
     * One chapter. Built fluently below.
     *
     * <p>A trade chapter names its profession; a general chapter has an icon
     * instead.</p>
     */
    public static final class Chapter {
        private final String key;
        /**
         * The general and trade factories each set exactly one of trade and icon. The other is
         * always null.
         */
        @Nullable
        private final Supplier<? extends Profession> trade;
        @Nullable
        private final ResourceLocation icon;
        /**
         * Filled by the builder calls while CHAPTERS is initialised, and never cleared.
         */
        private final List<Element> elements = new ArrayList<>();

        /**
         * Private so that only general() and trade() build chapters. They are what keep the
         * trade-or-icon rule.
         */
        private Chapter(String key, @Nullable Supplier<? extends Profession> trade,
                        @Nullable ResourceLocation icon) {
            this.key = key;
            this.trade = trade;
            this.icon = icon;
        }

        public String key() {
            return key;
        }

        /** The trade this chapter answers to, or null for a general chapter. */
        @Nullable
        public Profession trade() {
            // The supplier is read on every call, never when CHAPTERS is built. Building the list
            // therefore never calls get().
            return trade == null ? null : trade.get();
        }

        /** This chapter's icon, or null for a trade chapter. */
        @Nullable
        public ResourceLocation icon() {
            return icon;
        }

        /**
         * For example, key "start" gives "inocruise.guide.start.title".
         */
        public String titleKey() {
            return PREFIX + key + ".title";
        }

        public Component title() {
            Profession t = trade();
            // Trade chapters take the profession's own name, so their titleKey is never rendered
            // here. This is why keys() lists titleKey only for general chapters.
            return t != null ? t.getDisplayName() : Component.m_237115_(titleKey());
        }

        /**
         * Returns the chapter's own list, not a copy.
         */
        public List<Element> elements() {
            return elements;
        }

        /**
         * The elements cut into sections.
         *
         * <p>A {@link Heading} opens a new section and is not itself its content:
         * everything that follows belongs to it until the next one. Body text
         * before the first heading is filed under {@link #OVERVIEW}.</p>
         */
        public List<Section> sections() {
            // For example, [Text a, Heading h1, Text b, Heading h2, Heading h3, Text c] gives
            // (OVERVIEW, [a]), (h1, [b]), (h3, [c]).
            List<Section> out = new ArrayList<>();
            String title = OVERVIEW;
            List<Element> held = new ArrayList<>();
            for (Element element : elements) {
                if (element instanceof Heading heading) {
                    // Empty runs are dropped. A chapter that opens with a heading has no overview
                    // section, and a heading followed straight by another heading vanishes.
                    if (!held.isEmpty()) {
                        // Copied, so a section never shares the working list.
                        out.add(new Section(title, List.copyOf(held)));
                    }
                    title = heading.key();
                    held = new ArrayList<>();
                } else {
                    held.add(element);
                }
            }
            // The last run has no closing heading, so it is flushed here.
            if (!held.isEmpty()) {
                out.add(new Section(title, List.copyOf(held)));
            }
            return out;
        }

        // --- Building --------------------------------------------------------

        /** Body text under the chapter's own name. */
        private Chapter text(String name) {
            // In chapter "fisher", name "intro" gives "inocruise.guide.fisher.intro".
            this.elements.add(new Text(PREFIX + key + "." + name));
            return this;
        }

        /** A section of the chapter's own: {@code <chapter>.<name>.title}. */
        private Chapter section(String name) {
            // In chapter "start", section("book") adds heading "inocruise.guide.start.book.title"
            // and then text "inocruise.guide.start.book". A heading made this way is never empty.
            this.elements.add(new Heading(PREFIX + key + "." + name + ".title"));
            return text(name);
        }

        /** A section shared across chapters: {@code inocruise.guide.heading.<name>}. */
        private Chapter common(String name) {
            // The heading is shared, but the text still carries the chapter key. In chapter
            // "fisher", common("xp") adds heading "inocruise.guide.heading.xp" and text
            // "inocruise.guide.fisher.xp".
            this.elements.add(new Heading(PREFIX + "heading." + name));
            return text(name);
        }

        /**
         * The recipe adds no lang key, so keys() skips it.
         */
        private Chapter recipe(String recipe) {
            this.elements.add(new Recipe(id(recipe)));
            return this;
        }

        private Chapter items(String... items) {
            List<ResourceLocation> ids = new ArrayList<>();
            for (String item : items) {
                ids.add(id(item));
            }
            // The strip is copied, so it cannot change once built.
            this.elements.add(new Items(List.copyOf(ids)));
            return this;
        }
    }

    /** A bare name is ours; anything with a namespace is taken as it stands. */
    private static ResourceLocation id(String value) {
        // "bug_catcher_net" gives inocruise:bug_catcher_net, while "minecraft:fishing_rod" is kept
        // as it is.
        return value.contains(":") ? new ResourceLocation(value) : new ResourceLocation("inocruise", value);
    }

    private static Chapter general(String key, String icon) {
        return new Chapter(key, null, id(icon));
    }

    private static Chapter trade(String key, Supplier<? extends Profession> trade) {
        return new Chapter(key, trade, null);
    }

    // --- The contents -------------------------------------------------------

    public static final List<Chapter> CHAPTERS = List.of(
        // General: what the mod is for, whatever the trade.
        general(START, "cruise_guide").text("intro")
            .section("book").section("levels").section("talents").section("benches").section("first")
            .items("bug_catcher_net", "minecraft:fishing_rod", "workshop", "sieve", "kitchen"),
        general("modes", "potion_of_forgetting").text("intro")
            .section("solo").section("crew").section("change"),

        // Profession: the trades.
        trade("fisher", CruiseProfessions.FISHER).text("intro")
            .common("start").items("minecraft:fishing_rod", "forkedtail_killifish", "striped_clam").common("xp").common("later")
            .items("reel", "sounding_lead", "bait"),
        trade("hunter", CruiseProfessions.HUNTER).text("intro")
            .common("start").recipe("bug_catcher_net").common("xp")
            .section("tannery").recipe("tannery").common("later").items("traps", "enhanced_bug_catcher_net", "specimen_case"),
        trade("farmer", CruiseProfessions.FARMER).text("intro")
            .common("start").items("red_fruit_sapling", "red_fruit", "blue_fruit_sapling", "blue_fruit", "bitter_grass", "medicinal_herb").common("xp").common("later")
            .items("golden_fruit_sapling", "golden_fruit"),
        trade("miner", CruiseProfessions.MINER).text("intro")
            .common("start").items("diamond_fragment", "marble", "pure_iron_ore")
            .section("masonry").recipe("masonry").common("later").items("explosive_rock", "enhanced_pickaxe", "star_fragment"),
        trade("lumberjack", CruiseProfessions.LUMBERJACK).text("intro")
            .common("start").common("xp").common("later").items("kuuigosu_sapling", "burning_tree_sapling", "adam_sapling", "woodsmans_axe", "felling_saw"),
        trade("navigator", CruiseProfessions.NAVIGATOR).text("intro")
            .common("start").recipe("chart_table").common("xp").common("later").items("log_pose", "sounding_lead", "barometer", "sea_chart", "eternal_pose"),
        trade("cook", CruiseProfessions.COOK).text("intro")
            .common("start").recipe("kitchen")
            .section("salt").items("sieve", "crystallised_salt", "broiled_killifish", "hardtack_ration")
            .section("quality").common("later"),
        trade("inventor", CruiseProfessions.INVENTOR).text("intro")
            .common("start").recipe("workshop").section("materials").items("iron_scrap", "mysterious_parts")
            .section("bench").recipe("upgrade_bench"),
        trade("chemist", CruiseProfessions.CHEMIST).text("intro")
            .common("start").recipe("laboratory").items("mystery_mushroom", "sweet_sap", "mix_candy", "medicinal_herb", "healing_candy")
            .section("remedies").common("later").items("revival_elixir", "rumble_ball", "potion_of_forgetting", "potion_of_second_thoughts"),
        trade("blacksmith", CruiseProfessions.BLACKSMITH).text("intro")
            .common("start").recipe("forge").items("mineminenomi:katana", "mineminenomi:broadsword", "mineminenomi:spear", "mineminenomi:bullet").common("later"),
        trade("carpenter", CruiseProfessions.CARPENTER).text("intro")
            .common("start").recipe("shipyard").items("reinforced_boat", "reinforced_locker", "auction_house")
            .section("mending").common("later").items("kuuigosu_boat", "burning_boat", "adam_boat", "boat_sail"),
        trade("tailor", CruiseProfessions.TAILOR).text("intro")
            .common("start").recipe("sewing_table").items("scrap_of_cloak", "mineminenomi:bandana", "boat_sail").common("later"),
        trade("musician", CruiseProfessions.MUSICIAN).text("intro")
            .common("start").recipe("music_stand")
            .section("playing").items("swift_shanty_score", "bamboo_flute").common("later"),
        trade("merchant", CruiseProfessions.MERCHANT).text("intro")
            .common("start").common("xp").common("later").items("torn_rumor_map", "torn_old_map", "torn_legendary_map"),

        // General again.
        general("commerce", "torn_rumor_map")
            .section("merchants").section("contracts").section("auction").items("auction_house")
            .section("treasure").items("torn_rumor_map", "torn_old_map", "torn_legendary_map"),
        general("collections", "specimen_case")
            .section("bestiary").section("logbook").section("titles").section("advancements"),
        general("villages", "notice_board").text("intro")
            .section("towns").section("board").items("notice_board")
            .section("peace").section("mending")
            .section("town_hall").section("flag").section("events"),
        general("events", "barometer").text("intro")
            .section("ship").section("restaurant").section("distress").section("wreck")
            .section("seaking").section("tournament").section("school")
            .section("storm").section("fog").section("migration").section("star")
    );

    /** The chapter behind a key, or null. */
    @Nullable
    public static Chapter chapter(String key) {
        // The first chapter in list order with this key wins.
        for (Chapter chapter : CHAPTERS) {
            if (chapter.key().equals(key)) {
                return chapter;
            }
        }
        return null;
    }

    /** The chapter teaching a trade, or null. */
    @Nullable
    public static Chapter chapterOf(Profession trade) {
        for (Chapter chapter : CHAPTERS) {
            // Compared by reference. Each call resolves the suppliers in order up to the match. A
            // null trade matches the first general chapter, "start".
            if (chapter.trade() == trade) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * Every lang key the guide renders.
     *
     * <p>A missing key does not crash anything: the lang system returns the key
     * itself, so the book would simply print {@code inocruise.guide.x.y} with no
     * mark that anything is wrong.</p>
     */
    public static List<String> keys() {
        // Keys read outside the chapters. "given" is the message GuideGift sends when it hands the
        // book over.
        List<String> keys = new ArrayList<>(List.of(
            PREFIX + "title", PREFIX + "welcome", PREFIX + "contents.trades",
            PREFIX + "plank", PREFIX + "given", PREFIX + "read", OVERVIEW));
        for (Chapter chapter : CHAPTERS) {
            // Trade chapters are titled by their profession, so they have no title key of their
            // own.
            if (chapter.trade() == null) {
                keys.add(chapter.titleKey());
            }
            // Recipe and Items elements render no lang keys and are skipped.
            for (Element element : chapter.elements()) {
                if (element instanceof Heading heading) {
                    if (!keys.contains(heading.key())) {
                        keys.add(heading.key()); // shared sections, listed once
                    }
                } else if (element instanceof Text text) {
                    // Text keys are not checked for repeats. Each one carries its chapter key, so
                    // two chapters never produce the same text key.
                    keys.add(text.key());
                }
            }
        }
        // A new list on each call, in book order.
        return keys;
    }
}
