package com.garrezo.inocruise.village;

import com.garrezo.inocruise.navigation.LogBook;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Deterministic village names, and the title shown when a player walks into a village.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageNames {

    /** Words for names of the form "[word] village" or "[word] town". */
    static final String[] WORDS = {
        "Honey", "Maple", "Lemon", "Olive", "Pepper", "Ginger", "Plum", "Cherry", "Almond",
        "Clover", "Barley", "Saffron", "Mint", "Peach", "Walnut", "Thyme", "Pearl", "Coral",
        "Anchor", "Gull", "Tide", "Driftwood", "Lantern", "Kettle", "Biscuit", "Butter",
        "Cinnamon", "Vanilla", "Sugar", "Caramel", "Marmalade", "Nutmeg", "Hazel", "Willow",
        "Heather", "Poppy", "Cider", "Mustard", "Pumpkin", "Chestnut",
    };

    /**
     * A syllable name is one FIRST, an optional MIDDLE and one LAST, so "Ko" + "ra" + "mura" gives
     * "Koramura" and "Ko" + "mura" gives "Komura".
     */
    static final String[] FIRST = {
        "Ko", "Shi", "Ha", "Mi", "Na", "To", "Ka", "Su", "Yo", "Ta", "Ho", "Ki", "Ma", "Ri",
        "Sa", "O", "U", "A", "No", "Hi", "Mo", "Ku", "Te",
    };
    static final String[] MIDDLE = {
        "ra", "mo", "shi", "ka", "na", "zu", "ri", "to", "ya", "ko", "mi", "se", "ne", "ha",
    };
    static final String[] LAST = {
        "mura", "saki", "shima", "nami", "hama", "ura", "zaki", "no", "ya", "ko", "ri", "ma",
        "da", "ne", "be",
    };

    public static final int SHOWN = 60;

    private VillageNames() {
    }

    /**
     * The name of the village starting in {@code chunk}, deterministic in the seed and the chunk.
     */
    public static Component name(long seed, ChunkPos chunk) {
        // With no size, the random draw alone decides between village and town.
        return name(seed, chunk, null);
    }

    /**
     * Derived from the chunk's own coordinates, so a village keeps its name from visit to visit.
     */
    public static Component name(long seed, ChunkPos chunk, @Nullable VillageSize size) {
        // Operator precedence makes this seed ^ (x * 341873128712 + z * 132897987541) ^ 0x51a6e.
        // The same seed and chunk always replay the same draws, so changing the order or number of
        // draws below renames every village.
        RandomSource random = RandomSource.m_216335_(
            seed ^ chunk.f_45578_ * 341873128712L + chunk.f_45579_ * 132897987541L ^ 0x51a6eL);
        if (random.m_188499_()) {
            String word = WORDS[random.m_188503_(WORDS.length)];
            // One in three is a town, unless the ledger already knows the size.
            boolean town = random.m_188503_(3) == 0;
            // The word is drawn before this, so learning the size can turn "[word] village" into
            // "[word] town" but never changes the word.
            if (size != null) {
                town = size == VillageSize.TOWN;
            }
            return Component.m_237110_(town
                ? "inocruise.village.name.town" : "inocruise.village.name.village", word);
        }
        String own = FIRST[random.m_188503_(FIRST.length)]
            + (random.m_188499_() ? MIDDLE[random.m_188503_(MIDDLE.length)] : "")
            + LAST[random.m_188503_(LAST.length)];
        // Syllable names are not translated.
        return Component.m_237113_(own);
    }

    /**
     * The village is a packed chunk position. The ledger's size, if any, overrides the drawn town
     * flag.
     */
    public static Component name(ServerLevel level, long village) {
        // Read the ledger, never write it.
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village one = known == null ? null : known.get(village);
        return name(level.m_7328_(), new ChunkPos(village), one == null ? null : one.size());
    }

    /**
     * A name as it appears in a list: marked when the ledger knows the village is a town,
     * and greyed out when the village is abandoned.
     */
    public static Component listed(ServerLevel level, long village) {
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village one = known == null ? null : known.get(village);
        // This name already carries the ledger's size; the town marker below wraps it once more.
        Component name = name(level, village);
        if (one != null && one.town()) {
            name = Component.m_237110_("inocruise.village.listed.town", name);
        }
        // The abandoned wrapper goes outermost, so the grey covers the town marker too.
        return known != null && known.isDead(village)
            ? Component.m_237110_("inocruise.village.abandoned.name", name)
                .m_130940_(ChatFormatting.DARK_GRAY)
            : name;
    }

    /**
     * The name of the village {@code pos} stands in, or {@code null} outside any village.
     */
    @Nullable
    public static Component nameAt(ServerLevel level, BlockPos pos) {
        Long village = VillageCrimes.village(level, pos);
        return village == null ? null : name(level, village);
    }

    /**
     * The village each player is currently inside.
     */
    private static final Map<UUID, Long> INSIDE = new ConcurrentHashMap<>();

    /**
     * When each village was last shown to a player, in game time.
     */
    private static final Map<UUID, Map<Long, Long>> SHOWN_AT = new ConcurrentHashMap<>();

    /** Ticks between two announcements of the same place. */
    public static final long AGAIN = 3600L;

    /** Announces the village a player has just walked into. */
    public static void walked(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Long village = VillageCrimes.village(level, player.m_20183_());
        // The map is updated on every call. Walking straight from one village into a neighbour
        // still announces the neighbour, and leaving clears the entry so that coming back passes
        // this check.
        Long before = village == null
            ? INSIDE.remove(player.m_20148_()) : INSIDE.put(player.m_20148_(), village);
        if (village == null || village.equals(before)) {
            return;
        }
        // Record the village in the player's log.
        LogBook.noteVillage(player, village);
        // The result may be null, and then the title is gold with an empty subtitle.
        KnownVillages.Village known = KnownVillages.noteAt(level, player.m_20183_());
        boolean dead = known != null && known.dead();
        Map<Long, Long> shown = SHOWN_AT.computeIfAbsent(player.m_20148_(),
            id -> new ConcurrentHashMap<>());
        // The key for a dead village is its bitwise complement: ~n is never equal to n,
        // so the living and the abandoned showing of a village never share an entry.
        long sight = dead ? ~village : village;
        Long last = shown.get(sight);
        long now = level.m_46467_();
        // At 20 ticks a second, 3600 ticks is three minutes. A village shown at tick 1000 stays
        // silent on re-entry at 4000 (3000 < 3600) and is shown again from 4600.
        if (last != null && now - last < AGAIN) {
            return;
        }
        shown.put(sight, now);
        // Timing comes first so it applies to this title: 10 ticks fade in, 60 stay, 20 fade out.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, SHOWN, 20));
        // The subtitle is sent before the title so it is in place when the title appears. The
        // empty one clears any subtitle left from an earlier title.
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(dead
            ? Component.m_237115_("inocruise.village.abandoned").m_130940_(ChatFormatting.GRAY)
            : known != null && known.town()
                ? Component.m_237115_("inocruise.village.town").m_130940_(ChatFormatting.GRAY)
                : Component.m_237119_()));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
            name(level, village).m_6881_().m_130940_(dead ? ChatFormatting.DARK_GRAY : ChatFormatting.GOLD)));
    }

    /**
     * Clearing both maps means the first village after the next login is announced whatever AGAIN
     * says, and the maps do not keep entries for players who have gone.
     */
    @SubscribeEvent
    public static void left(PlayerEvent.PlayerLoggedOutEvent event) {
        INSIDE.remove(event.getEntity().m_20148_());
        SHOWN_AT.remove(event.getEntity().m_20148_());
    }
}
