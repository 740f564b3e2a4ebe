package com.garrezo.inocruise.navigation;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseAdvancements;
import com.garrezo.inocruise.village.VillageNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The Navigator's Log Book. Two parallel checklists share the machinery: the whole world by biome
 * and every named place by structure. Each entry's first discovery banks navigator XP, places more
 * than biomes. Completing a section in tiers pays belly and XP, and the last tier grants an
 * advancement.
 *
 * <p>Which places count is data, not a hardcoded list: every overworld structure, minus the
 * {@code inocruise:log_book_hidden} tag.
 *
 * <p>Raw progress lives in plain lists under persisted data (biome ids, structure ids,
 * logged villages); both checklists run off one generic per-section method set.
 */
public final class LogBook {

    /** Banked on a biome's first discovery. */
    public static final long DISCOVERY_XP = 25;
    /** Banked on a named place's first discovery. */
    public static final long PLACE_XP = 50;

    /** Blocks a structure's bounds are widened by when checking where a player stands. */
    public static final int PLACE_MARGIN = 8;

    /** Structures in this tag never appear on the places checklist. */
    public static final TagKey<Structure> HIDDEN = TagKey.m_203882_(Registries.f_256944_,
            new ResourceLocation("inocruise", "log_book_hidden"));

    /**
     * Navigation keeps its charted chunks under this same compound, so every key stored here must
     * stay distinct from its keys.
     */
    private static final String ROOT = "inocruise";
    private static final String VILLAGES = "log_book_villages";

    /** The two checklists: every biome, and every named place. */
    public enum Section {
        /**
         * The seen and tiers key strings are saved per player; renaming one leaves existing
         * progress unread under the old key.
         */
        LANDS("log_book", "log_book_tiers", DISCOVERY_XP, CruiseAdvancements.WHOLE_WORLD),
        PLACES("log_book_places", "log_book_places_tiers", PLACE_XP, CruiseAdvancements.EVERY_PORT);

        private final String seenKey;
        private final String tiersKey;
        private final long xp;
        private final String advancement;

        Section(String seenKey, String tiersKey, long xp, String advancement) {
            this.seenKey = seenKey;
            this.tiersKey = tiersKey;
            this.xp = xp;
            this.advancement = advancement;
        }

        /** The section's key, equal to its enum name, lowercased. */
        public String key() {
            // Feeds the tier message key, for example "inocruise.log_book.tier.lands".
            return this.name().toLowerCase(java.util.Locale.ROOT);
        }

        /**
         * Recomputed from the live registries on every call, so adding or removing a biome or
         * structure changes the list without touching saved data.
         */
        public List<ResourceLocation> entries(MinecraftServer server) {
            return this == LANDS ? biomes(server) : places(server);
        }

        public Component name(ResourceLocation id) {
            // Vanilla biome key form: minecraft:plains reads "biome.minecraft.plains".
            return this == LANDS ? Component.m_237115_("biome." + id.m_135827_() + "." + id.m_135815_())
                    : placeName(id);
        }
    }

    private LogBook() {
    }

    /** Every biome the overworld's generator can produce, sorted by id. */
    public static List<ResourceLocation> biomes(MinecraftServer server) {
        List<ResourceLocation> all = new ArrayList<>();
        // Biomes without a registry key are skipped, since only ids can be stored.
        for (Holder<Biome> biome : server.m_129783_().m_7726_().m_8481_().m_62218_().m_207840_()) {
            biome.m_203543_().ifPresent(key -> all.add(key.m_135782_()));
        }
        // Sorting by the full "namespace:path" string keeps the order stable between calls and
        // between server and screen.
        all.sort(java.util.Comparator.comparing(ResourceLocation::toString));
        return all;
    }

    /**
     * Every structure that can generate in an overworld biome and is not {@link #HIDDEN}, sorted by id.
     */
    public static List<ResourceLocation> places(MinecraftServer server) {
        var overworld = server.m_129783_().m_7726_().m_8481_().m_62218_().m_207840_();
        var registry = server.m_206579_().m_175515_(Registries.f_256944_);
        List<ResourceLocation> all = new ArrayList<>();
        registry.m_203611_().forEach(structure -> {
            // The hidden tag is checked before the biome test, so a tagged structure never counts,
            // whatever biomes it spawns in.
            if (structure.m_203656_(HIDDEN)) return;
            // A structure counts once any one of its allowed biomes is an overworld biome.
            if (structure.m_203334_().m_226559_().m_203614_().anyMatch(overworld::contains)) {
                all.add(structure.m_205785_().m_135782_());
            }
        });
        all.sort(java.util.Comparator.comparing(ResourceLocation::toString));
        return all;
    }

    /** The name a structure earns on the page — its own key when translated, its id path otherwise. */
    public static Component placeName(ResourceLocation id) {
        String path = id.m_135815_();
        // Only the last path segment feeds the fallback, so "inocruise:ruins/sunken_ship" falls
        // back to "Sunken Ship".
        String last = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder fallback = new StringBuilder();
        for (String word : last.split("_")) {
            // Empty pieces from doubled or trailing underscores are skipped, so no stray spaces
            // appear.
            if (!word.isEmpty()) {
                fallback.append(fallback.isEmpty() ? "" : " ")
                        .append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        // The key keeps the full path with '/' turned into '.', as in
        // "inocruise.structure.inocruise.ruins.sunken_ship".
        return Component.m_264568_("inocruise.structure." + id.m_135827_() + "." + path.replace('/', '.'),
                fallback.toString());
    }

    /** The named, non-hidden place the player is standing in, or null. */
    @Nullable
    public static ResourceLocation placeAt(ServerLevel level, BlockPos pos) {
        var registry = level.m_9598_().m_175515_(Registries.f_256944_);
        // Only structure starts recorded for the player's own chunk are looked at.
        for (StructureStart start : level.m_215010_()
                .m_220477_(new net.minecraft.world.level.ChunkPos(pos), structure -> true)) {
            // Bounds are widened by PLACE_MARGIN on every side, so standing up to 8 blocks outside
            // a structure still counts as inside it.
            if (start.m_73603_() && start.m_73601_().m_191961_(PLACE_MARGIN).m_71051_(pos)) {
                var key = registry.m_7854_(start.m_226861_());
                // A hidden structure does not end the search; a later overlapping start may still
                // match, and the first match in list order wins.
                if (key.isPresent() && !registry.m_246971_(key.get()).m_203656_(HIDDEN)) {
                    return key.get().m_135782_();
                }
            }
        }
        return null;
    }

    /** Checks an overworld player's biome and surrounding place against both checklists. */
    public static void visit(ServerPlayer player) {
        // Spectators and players outside the overworld log nothing on either checklist.
        if (player.m_9236_().m_46472_() != Level.f_46428_ || player.m_5833_()) return;

        player.m_9236_().m_204166_(player.m_20183_()).m_203543_()
                .ifPresent(key -> discover(player, Section.LANDS, key.m_135782_()));
        ResourceLocation place = placeAt(player.m_284548_(), player.m_20183_());
        if (place != null) {
            discover(player, Section.PLACES, place);
        }
    }

    /** Records a biome and banks the navigator's XP. True on a first sighting. */
    public static boolean discover(ServerPlayer player, ResourceLocation biome) {
        return discover(player, Section.LANDS, biome);
    }

    public static boolean discover(ServerPlayer player, Section section, ResourceLocation id) {
        // Entries are compared by their "namespace:path" string, the same form they are stored in.
        if (seen(player, section).contains(id.toString())) {
            return false;
        }

        // Type 8 is the string tag; when the key is absent the list returned is not yet attached,
        // hence the put just after.
        ListTag list = root(player).m_128437_(section.seenKey, 8);
        list.add(StringTag.m_129297_(id.toString()));
        root(player).m_128365_(section.seenKey, list);

        // The entry is recorded even for players who cannot practise navigation; only the XP is
        // withheld.
        if (AkumaProfessions.canPractice(player, CruiseProfessions.NAVIGATOR.get())) {
            AkumaProfessions.addXp(player, CruiseProfessions.NAVIGATOR.get(), section.xp);
        }

        player.m_5661_(Component.m_237110_("inocruise.log_book.new", section.name(id))
                .m_130940_(ChatFormatting.AQUA), true);
        // Tiers are rechecked on every new entry, so one discovery can pay several tiers at once.
        checkTiers(player, section);

        return true;
    }

    /** The biomes already logged. */
    public static Set<String> seen(Player player) {
        return seen(player, Section.LANDS);
    }

    public static Set<String> seen(Player player, Section section) {
        Set<String> seen = new HashSet<>();
        for (Tag tag : root(player).m_128437_(section.seenKey, 8)) {
            seen.add(tag.m_7916_());
        }

        return seen;
    }

    public static int tiersPaid(Player player) {
        return tiersPaid(player, Section.LANDS);
    }

    public static int tiersPaid(Player player, Section section) {
        // Reads 0 when nothing has been paid yet.
        return root(player).m_128451_(section.tiersKey);
    }

    /** Pays each new completion tier once, then grants the advancement on the last. */
    public static void checkTiers(ServerPlayer player, Section section) {
        List<ResourceLocation> all = section.entries(player.f_8924_);
        Set<String> seen = seen(player, section);

        // Only entries still in the current list count, so a logged id whose biome or structure is
        // gone no longer adds progress.
        int done = (int) all.stream().filter(id -> seen.contains(id.toString())).count();
        int tiers = tiersPaid(player, section);

        // Belly is given last in this chain, so it is only paid once a tier is actually due; if
        // giving fails the loop stops and that tier is retried on a later check.
        while (tiers < Bestiary.TIER_PERCENT.length
                && !all.isEmpty()
                && done >= Bestiary.needed(all.size(), tiers)
                && AkumaCurrency.give(player, Currency.BELLY, Bestiary.TIER_BELLY[tiers])) {
            if (AkumaProfessions.canPractice(player, CruiseProfessions.NAVIGATOR.get())) {
                AkumaProfessions.addXp(player, CruiseProfessions.NAVIGATOR.get(), Bestiary.TIER_XP[tiers]);
            }

            player.m_213846_(Component.m_237110_("inocruise.log_book.tier." + section.key(),
                    Bestiary.TIER_PERCENT[tiers], AkumaAmounts.grouped(Bestiary.TIER_BELLY[tiers]))
                    .m_130940_(ChatFormatting.GREEN));

            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8F, 1.2F);
            tiers++;
        }

        // Written back on every call, including when no tier was paid.
        root(player).m_128405_(section.tiersKey, tiers);
        // Once every tier is paid, the advancement is awarded again on every later check.
        if (tiers == Bestiary.TIER_PERCENT.length) {
            CruiseAdvancements.award(player, section.advancement);
        }
    }

    public static final ResourceLocation VILLAGE = new ResourceLocation("inocruise", "village");

    // ---- Villages ----

    /**
     * Remembers a village by its packed position, for the log book's village list. True if it was
     * not logged before. No XP here.
     */
    public static boolean noteVillage(Player player, long village) {
        // A linear scan of all logged villages on every note.
        long[] known = villages(player);
        for (long k : known) {
            if (k == village) return false;
        }

        // The array grows by exactly one slot per new village.
        long[] all = java.util.Arrays.copyOf(known, known.length + 1);
        all[known.length] = village;
        root(player).m_128388_(VILLAGES, all);
        return true;
    }

    public static long[] villages(Player player) {
        return root(player).m_128467_(VILLAGES);
    }

    // ---- The screen's payload ----

    /**
     * One checklist, ready to show: every entry, which of them are the player's, and where the
     * completion ladder stands.
     */
    public record Page(List<ResourceLocation> entries, Set<String> seen, int tiersPaid) {
        /**
         * The order here (count, then id and seen flag per entry, then tiers) must match read
         * exactly.
         */
        public void write(FriendlyByteBuf buf) {
            buf.m_130130_(entries.size());
            for (ResourceLocation id : entries) {
                buf.m_130085_(id);
                // Only entries on the page send a seen flag, so logged ids no longer listed never
                // reach the client.
                buf.writeBoolean(seen.contains(id.toString()));
            }

            buf.m_130130_(tiersPaid);
        }

        public static Page read(FriendlyByteBuf buf) {
            int size = buf.m_130242_();
            List<ResourceLocation> entries = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (int i = 0; i < size; i++) {
                ResourceLocation id = buf.m_130281_();
                entries.add(id);
                if (buf.readBoolean()) {
                    seen.add(id.toString());
                }
            }

            return new Page(entries, seen, buf.m_130242_());
        }

        /** How many of the page's entries the player has actually seen. */
        public int known() {
            return (int) entries.stream().filter(id -> seen.contains(id.toString())).count();
        }
    }

    /**
     * Everything the log book screen shows for a player. Each logged village ships pre-resolved to
     * its name via {@link VillageNames#listed}, so the client never resolves a position.
     */
    public record View(Page lands, Page places, List<Component> villages) {
        public void write(FriendlyByteBuf buf) {
            lands.write(buf);
            places.write(buf);
            buf.m_130130_(villages.size());
            for (Component village : villages) {
                buf.m_130083_(village);
            }
        }

        /**
         * Reads lands, places, then villages, in the same order write sends them.
         */
        public static View read(FriendlyByteBuf buf) {
            Page lands = Page.read(buf);
            Page places = Page.read(buf);
            int count = buf.m_130242_();
            List<Component> villages = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                villages.add(buf.m_130238_());
            }

            return new View(lands, places, villages);
        }

        public Page page(Section section) {
            return section == Section.LANDS ? lands : places;
        }
    }

    public static View view(ServerPlayer player) {
        // Settle any earned tiers first.
        for (Section section : Section.values()) {
            checkTiers(player, section);
        }

        List<Component> villages = new ArrayList<>();
        for (long village : villages(player)) {
            // Villages are always resolved against the overworld, whichever dimension the player
            // is in.
            villages.add(VillageNames.listed(player.m_284548_().m_7654_().m_129783_(), village));
        }

        return new View(page(player, Section.LANDS), page(player, Section.PLACES), villages);
    }

    private static Page page(ServerPlayer player, Section section) {
        return new Page(section.entries(player.f_8924_), seen(player, section), tiersPaid(player, section));
    }

    private static CompoundTag root(Player player) {
        // "PlayerPersisted" is the compound Forge carries over to the new player entity on
        // respawn.
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag root = persisted.m_128469_(ROOT);
        // A missing compound comes back unattached, so both levels are put back; the returned root
        // is then the stored instance, and writes to it are saved.
        persisted.m_128365_(ROOT, root);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);

        return root;
    }
}
