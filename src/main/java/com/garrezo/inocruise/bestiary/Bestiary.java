package com.garrezo.inocruise.bestiary;

import com.garrezo.akumalib.api.entities.creatures.CreatureHabitats;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.CreaturePrice;
import com.garrezo.inocruise.economy.FishStock;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.hunting.BigGame;
import com.garrezo.inocruise.hunting.BigGameTable;
import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.items.CreatureItem;
import com.garrezo.inocruise.util.CatchLog;
import com.garrezo.inocruise.util.CruiseDrops;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The Bestiary. Every fish, creature and big game animal a player records,
 * into a book of pages.
 *
 * Catalogues the professions already hold (the fish in {@link FishStock}, the
 * creatures in {@link CreaturePrice}, the beasts in {@link BigGame}) become
 * collectable. Catching or hunting a species turns a blank page into a
 * counted one. Belly is paid at tiers of the catalogue, not per species: a
 * book pays when 10%, 20%, 30%… 100% of its species have been seen.
 *
 * Progress lives in the player's persisted data. The old {@link CatchLog} is
 * folded in once, as found.
 */
public final class Bestiary {

    /** The layered pay-outs: percent of the catalogue needed, belly, trade XP. */
    public static final int[] TIER_PERCENT = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
    /**
     * These arrays are indexed like TIER_PERCENT. Tier 0 (10%) pays 500 belly and 50 XP; tier 9
     * (100%) pays 100000 belly and 6000 XP. All three arrays must keep the same length, and
     * TIER_PERCENT must rise, because checkTiers and the quarter conversion walk them in order.
     */
    public static final long[] TIER_BELLY = {500, 1000, 2000, 3500, 5000, 8000, 12000, 20000, 35000, 100000};
    public static final long[] TIER_XP = {50, 100, 150, 250, 400, 600, 900, 1400, 2200, 6000};

    /** Percentages of the old four-tier ladder. */
    private static final int[] QUARTER_PERCENT = {25, 50, 75, 100};

    /**
     * These are keys under the player's PlayerPersisted tag, which Forge carries over when the
     * player respawns. Renaming any of them strands saved progress.
     */
    private static final String ROOT = "inocruise";
    private static final String PAGES = "bestiary";
    private static final String TIERS = "bestiary_tenths";
    /** Old four-tier progress, converted to tenths when first read. */
    private static final String QUARTER_TIERS = "bestiary_tiers";
    private static final String MIGRATED = "bestiary_migrated";
    private static final String COUNT = "Count";
    private static final String BEST = "Best";
    /**
     * OLD marks a page carried over from CatchLog. Such a page is known but has no Count or Best.
     */
    private static final String OLD = "Old";

    /** The books of the Bestiary, each tied to the trade it rewards. */
    public enum Kind {
        /**
         * CREATURES and BIG_GAME both reward HUNTER. Declaration order also decides kindOf.
         */
        FISH(CruiseProfessions.FISHER),
        CREATURES(CruiseProfessions.HUNTER),
        BIG_GAME(CruiseProfessions.HUNTER);

        private final RegistryObject<Profession> trade;

        Kind(RegistryObject<Profession> trade) {
            this.trade = trade;
        }

        public Profession trade() {
            return trade.get();
        }

        /**
         * The key is the NBT key for paid tiers and part of the translation key. Renaming a
         * constant loses that book's paid tiers.
         */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** The catalogue: each page with its value. */
        public Map<Item, Long> catalogue() {
            return switch (this) {
                case FISH -> FishStock.fish();
                case CREATURES -> CreaturePrice.creatures();
                case BIG_GAME -> BigGame.pages();
            };
        }

        /** The catalogue ordered the way the book lays it out: lowest value first, then by id. */
        public List<Item> species() {
            Map<Item, Long> catalogue = catalogue();
            List<Item> species = new ArrayList<>(catalogue.keySet());
            // Species of equal value are ordered by registry id, so the layout stays stable.
            species.sort(Comparator
                    .comparingLong((Item item) -> catalogue.get(item))
                    .thenComparing(item -> BuiltInRegistries.f_257033_.m_7981_(item).toString()));
            return species;
        }
    }

    private Bestiary() {
    }

    /** The book an item belongs in, if the professions pay for it. */
    @Nullable
    public static Kind kindOf(Item item) {
        // Kinds are checked in declaration order, so an item found in several catalogues counts
        // under the first: FISH, then CREATURES, then BIG_GAME.
        for (Kind kind : Kind.values()) {
            if (kind.catalogue().containsKey(item)) {
                return kind;
            }
        }
        return null;
    }

    /** A player caught a stack of a page's species. */
    public static void record(ServerPlayer player, ItemStack caught) {
        // Empty stacks are ignored. The whole stack count is added. Only fish have a size; every
        // other kind records 0.
        Kind kind = caught.m_41619_() ? null : kindOf(caught.m_41720_());
        if (kind != null) {
            record(player, kind, caught.m_41720_(), caught.m_41613_(),
                    kind == Kind.FISH ? FishItem.getSize(caught) : 0.0f, caught.m_41786_());
        }
    }

    /** A slain beast writes its big game page, if the catalogue has one. */
    public static void recordBeast(ServerPlayer hunter, EntityType<?> type) {
        // A beast may have no page item, and a page item may be missing from the catalogue. Both
        // cases are skipped.
        Item page = BigGame.page(EntityType.m_20613_(type));
        if (page != null && Kind.BIG_GAME.catalogue().containsKey(page)) {
            record(hunter, Kind.BIG_GAME, page, 1, 0.0f, type.m_20676_());
        }
    }

    private static void record(ServerPlayer player, Kind kind, Item item, int count, float size, Component name) {
        // Migration runs first so a species from the old CatchLog counts as known and is not
        // announced as new. Without this, the new page would also block its own migration, because
        // migrate skips species that already have a page.
        migrate(player);
        CompoundTag pages = pages(player);

        CompoundTag page = pages.m_128469_(id(item));
        boolean first = !known(page);
        page.m_128405_(COUNT, page.m_128451_(COUNT) + count);
        // Best only ever rises. Non-fish record 0, which never beats an unset 0, so they never
        // store a Best.
        if (size > page.m_128457_(BEST)) {
            page.m_128350_(BEST, size);
        }
        pages.m_128365_(id(item), page);

        // Tiers are checked only on a first sighting, because that is the only time knownCount
        // changes.
        if (first) {
            player.m_5661_(Component.m_237110_("inocruise.bestiary.new", name).m_130940_(ChatFormatting.GREEN), true);
            checkTiers(player, kind);
        }
    }

    /**
     * The name a page answers to. A beast's page answers to the beast, not to
     * the item standing for it.
     */
    public static Component pageName(Kind kind, Item item) {
        EntityType<?> beast = kind == Kind.BIG_GAME ? BigGame.beastOf(item) : null;
        return beast != null ? beast.m_20676_() : item.m_41466_();
    }

    /** Pages from the old logbook: caught before the Bestiary existed. Runs once. */
    public static void migrate(Player player) {
        CompoundTag root = root(player);
        if (root.m_128471_(MIGRATED)) {
            return;
        }

        CompoundTag pages = pages(player);
        // Ids that don't parse or don't map to a catalogue item are skipped. Species that already
        // have a page are left untouched.
        for (String logged : CatchLog.all(player)) {
            Item item = itemOf(ResourceLocation.m_135820_(logged));
            if (item != null && !pages.m_128441_(id(item))) {
                CompoundTag page = new CompoundTag();
                page.m_128379_(OLD, true);
                pages.m_128365_(id(item), page);
            }
        }
        // The flag is set after the loop, so CatchLog entries added later are never folded in.
        root.m_128379_(MIGRATED, true);
    }

    /** Maps an entry id, which can be an entity or a fish, to its catalogue item. */
    @Nullable
    private static Item itemOf(@Nullable ResourceLocation id) {
        if (id == null) {
            return null;
        }

        // The fishing table is searched first, and entries that summon something are not fish
        // pages. Otherwise the id is read as an entity type and mapped to its variant-0 creature.
        for (FishingEntry entry : FishingTable.INSTANCE.getEntries()) {
            if (entry.id().equals(id) && entry.summons() == null) {
                return entry.item();
            }
        }
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7804_(id)
                ? BuiltInRegistries.f_256780_.m_7745_(id) : null;
        return type == null ? null : creatureItem(type, 0);
    }

    /**
     * The creature item standing for a live animal: its own variant when the
     * catalogue has it, the plain one otherwise.
     */
    @Nullable
    public static Item creatureItem(EntityType<?> type, int variant) {
        // An exact variant returns at once. Otherwise the last variant-0 item of that type wins,
        // and the result is null if the catalogue has none.
        Item plain = null;
        for (Item item : CreaturePrice.creatures().keySet()) {
            if (item instanceof CreatureItem creature && creature.getEntityType() == type) {
                if (creature.getVariant() == variant) {
                    return item;
                }
                if (creature.getVariant() == 0) {
                    plain = item;
                }
            }
        }
        return plain;
    }

    /** How many pages a tier needs when the catalogue holds {@code total}. */
    public static int needed(int total, int tier) {
        // Example: with a total of 37, tier 0 needs ceil(3.7) = 4, tier 4 (50%) needs 19, and tier
        // 9 needs 37. With a total of 3, tier 0 needs ceil(0.3) = 1. The floor of 1 keeps a tier
        // from being met with no pages.
        return Math.max(1, (int) Math.ceil(total * TIER_PERCENT[tier] / 100.0));
    }

    public static int tiersPaid(Player player, Kind kind) {
        return tiers(player).m_128451_(kind.key());
    }

    /**
     * Tenths-tiers the player has been paid for. Progress kept on the old
     * four-tier ladder converts, once, to the tenths its percentage covers.
     */
    private static CompoundTag tiers(Player player) {
        CompoundTag root = root(player);
        // Example: 2 quarters cover 50%, which converts to 5 tenths; 3 quarters cover 75%, which
        // converts to 7; 4 convert to 10. Values above 4 are clamped. Converted tiers count as
        // paid, and their belly is not paid again.
        if (!root.m_128441_(TIERS) && root.m_128441_(QUARTER_TIERS)) {
            CompoundTag quarters = root.m_128469_(QUARTER_TIERS);
            CompoundTag tenths = new CompoundTag();
            for (Kind kind : Kind.values()) {
                int paid = Math.min(quarters.m_128451_(kind.key()), QUARTER_PERCENT.length);
                int covered = paid == 0 ? 0 : QUARTER_PERCENT[paid - 1];
                int converted = 0;
                while (converted < TIER_PERCENT.length && TIER_PERCENT[converted] <= covered) {
                    converted++;
                }
                tenths.m_128405_(kind.key(), converted);
            }
            root.m_128365_(TIERS, tenths);
            // Removing the quarter tag makes this conversion run only once.
            root.m_128473_(QUARTER_TIERS);
        }
        CompoundTag tiers = root.m_128469_(TIERS);
        root.m_128365_(TIERS, tiers); // store the tag so changes to it persist
        return tiers;
    }

    /** Sets progress on the old four-tier ladder; this book's tenths are recomputed from it. */
    public static void setQuartersPaid(Player player, Kind kind, int quarters) {
        CompoundTag root = root(player);
        // Dropping the tenths makes the read below rebuild from the quarter tag. Tenths other
        // books already had are kept.
        CompoundTag kept = root.m_128469_(TIERS);
        root.m_128473_(TIERS);
        CompoundTag old = root.m_128469_(QUARTER_TIERS);
        old.m_128405_(kind.key(), quarters);
        root.m_128365_(QUARTER_TIERS, old);
        CompoundTag tenths = tiers(player);
        for (Kind other : Kind.values()) {
            if (other != kind && kept.m_128441_(other.key())) {
                tenths.m_128405_(other.key(), kept.m_128451_(other.key()));
            }
        }
    }

    /** Pays every tier the player's book has earned, once each, the belly always. */
    public static void checkTiers(ServerPlayer player, Kind kind) {
        int total = kind.catalogue().size();
        int known = knownCount(player, kind);
        CompoundTag tiers = tiers(player);
        int paid = tiers.m_128451_(kind.key());

        // One call can pay several tiers, for example after migration adds many pages. The paid <
        // length test keeps the index in range, and total > 0 keeps an empty catalogue from
        // paying. Paid tiers are never taken back if the catalogue grows.
        while (paid < TIER_PERCENT.length && total > 0 && known >= needed(total, paid)) {
            if (!AkumaCurrency.give(player, Currency.BELLY, TIER_BELLY[paid])) {
                break; // not paid: retried on the next check
            }
            // XP is added only when the player can practise the book's trade. Otherwise the
            // belly-only message key is used.
            boolean practised = AkumaProfessions.canPractice(player, kind.trade());
            if (practised) {
                AkumaProfessions.addXp(player, kind.trade(), TIER_XP[paid]);
            }
            player.m_213846_(Component.m_237110_(
                    practised ? "inocruise.bestiary.tier" : "inocruise.bestiary.tier_belly",
                    TIER_PERCENT[paid], Component.m_237115_("inocruise.bestiary." + kind.key()),
                    AkumaAmounts.grouped(TIER_BELLY[paid]),
                    AkumaAmounts.grouped(TIER_XP[paid]),
                    kind.trade().getDisplayName()
            ).m_130940_(ChatFormatting.GREEN));
            // Passing null as the excluded player makes the sound reach this player as well as
            // anyone nearby.
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1.2f);
            paid++;
        }
        // This is stored even after a break, so tiers paid before a failed payment stay paid.
        tiers.m_128405_(kind.key(), paid);
    }

    public static boolean isKnown(Player player, Item item) {
        return known(pages(player).m_128469_(id(item)));
    }

    public static int count(Player player, Item item) {
        return pages(player).m_128469_(id(item)).m_128451_(COUNT);
    }

    /** The largest catch size recorded; only fish have one. */
    public static float best(Player player, Item item) {
        return pages(player).m_128469_(id(item)).m_128457_(BEST);
    }

    public static int knownCount(Player player, Kind kind) {
        int known = 0;
        CompoundTag pages = pages(player);
        for (Item item : kind.catalogue().keySet()) {
            // Only species in the current catalogue are counted. Pages for items no longer in it
            // are ignored.
            if (Bestiary.known(pages.m_128469_(id(item)))) {
                known++;
            }
        }
        return known;
    }

    /** The book laid out for the screen. */
    public static BestiaryView view(ServerPlayer player) {
        migrate(player);
        List<BestiaryView.Section> sections = new ArrayList<>();
        for (Kind kind : Kind.values()) {
            // Tiers are paid before tiersPaid is read, so the section shows any tier paid just
            // now.
            checkTiers(player, kind); // pays any tiers already earned
            List<BestiaryView.Page> pages = new ArrayList<>();
            for (Item item : kind.species()) {
                pages.add(page(player, kind, item));
            }
            sections.add(new BestiaryView.Section(kind, tiersPaid(player, kind), pages));
        }
        return new BestiaryView(sections);
    }

    private static BestiaryView.Page page(ServerPlayer player, Kind kind, Item item) {
        // Level 1 is the fallback for every book when no table gives a level.
        int level = 1;
        long xp = kind.catalogue().get(item);
        List<Component> where = new ArrayList<>();

        if (kind == Kind.FISH) {
            // Lowest level and every habitat over all entries that yield this fish.
            level = Integer.MAX_VALUE;
            for (FishingEntry entry : FishingTable.INSTANCE.getEntries()) {
                // Only entries that yield this item, summon nothing and live somewhere count. With
                // none, the level falls back to 1.
                if (entry.item() == item && entry.summons() == null && entry.livesSomewhere(player.f_8924_)) {
                    level = Math.min(level, entry.minLevel());
                    where.addAll(CruiseDrops.fishWhere(player.f_8924_, entry));
                }
            }
            if (level == Integer.MAX_VALUE) {
                level = 1;
            }
        } else if (kind == Kind.BIG_GAME) {
            EntityType<?> beast = BigGame.beastOf(item);
            if (beast != null) {
                BigGameTable.Entry entry = BigGameTable.INSTANCE.get(EntityType.m_20613_(beast));
                // A beast with no BigGameTable entry shows level 1.
                level = entry == null ? 1 : entry.minLevel();
                where.addAll(BigGame.habitat(player.f_8924_, beast));
            }
        } else if (item instanceof CreatureItem creature) {
            HuntingTable.Entry entry = HuntingTable.INSTANCE.get(EntityType.m_20613_(creature.getEntityType()));
            if (entry != null) {
                level = entry.minLevel();
                // The required-tool line is listed before the habitats.
                if (entry.tool() != null) {
                    where.add(Component.m_237110_("inocruise.drops.only_with", entry.tool().m_41466_())
                            .m_130940_(ChatFormatting.GOLD));
                }
            }
            where.addAll(CreatureHabitats.describe(player.f_8924_, creature.getEntityType()));
        }

        return new BestiaryView.Page(item, isKnown(player, item), count(player, item),
                best(player, item), level, xp, where);
    }

    private static boolean known(CompoundTag page) {
        // A page is known if it has a positive count or the OLD flag from migration.
        return page.m_128451_(COUNT) > 0 || page.m_128471_(OLD);
    }

    private static String id(Item item) {
        // Pages are keyed by the item's registry id string. Changing an item's id orphans its
        // page.
        return BuiltInRegistries.f_257033_.m_7981_(item).toString();
    }

    private static CompoundTag pages(Player player) {
        CompoundTag root = root(player);
        CompoundTag pages = root.m_128469_(PAGES);
        root.m_128365_(PAGES, pages); // a fresh tag stays unstored until this put
        return pages;
    }

    private static CompoundTag root(Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag root = persisted.m_128469_(ROOT);
        persisted.m_128365_(ROOT, root); // store the new tag, or it is lost on save
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        return root;
    }
}
