package com.garrezo.inocruise.village;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.IForgeRegistry;

import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.crew.JollyRoger;
import xyz.pixelatedw.mineminenomi.api.crew.JollyRogerElement;

/**
 * The crews villager dens fly. Name and flag are drawn from a random seeded by
 * the world seed and the village, using only {@link JollyRogerElement}s that
 * anybody may use, so a village always gets the same crew.
 */
public final class VillageCrews {

    private static final String[] FIRST = { "Black", "Red", "Iron", "Storm", "Salt", "Rusty", "Laughing", "One-Eyed", "Howling",
            "Crimson", "Drowned", "Golden", "Grinning", "Wild", "Thunder", "Bone", "Ghost", "Bitter", "Scarlet", "Midnight" };
    private static final String[] SECOND = { "Gull", "Tide", "Hook", "Crow", "Shark", "Reef", "Anchor", "Kraken", "Barrel",
            "Cutlass", "Parrot", "Wave", "Skull", "Lantern", "Squall", "Keel", "Fang", "Serpent", "Gale", "Compass" };

    // Colours a colourable flag element may be painted with.
    private static final int[] COLOURS = { 0xFFFFFF, 0xC62828, 0xF9A825, 0x1565C0, 0x2E7D32, 0x6A1B9A, 0xEF6C00, 0x00838F,
            0xAD1457, 0x9E9E9E };

    /**
     * Built crews are kept for the life of the server process and never evicted, so each key gets
     * one Crew instance that is reused.
     */
    private static final Map<Long, Crew> KNOWN = new ConcurrentHashMap<>();

    private VillageCrews() {
    }

    /** The crew this village's dens fly, made once per world seed and village. */
    public static Crew of(ServerLevel level, long village) {
        return of(level.m_7654_().m_129783_().m_7328_(), village);
    }

    public static Crew of(long seed, long village) {
        // make() runs only on the first request for a key. Later calls return that same Crew, flag
        // included.
        return KNOWN.computeIfAbsent(seed * 31L + village, key -> make(seed, village));
    }

    public static String name(long seed, long village) {
        // Multiplication binds before XOR, so this is seed ^ (village * constant). Village 0 uses
        // the seed unchanged. There are 20 × 20 = 400 possible names.
        RandomSource random = RandomSource.m_216335_(seed ^ village * -7046029254386353131L);
        return FIRST[random.m_188503_(FIRST.length)] + " " + SECOND[random.m_188503_(SECOND.length)] + " Pirates";
    }

    private static Crew make(long seed, long village) {
        // The +1572 offset keeps the flag random apart from the name random. The call to name()
        // builds its own random and draws nothing from this one.
        RandomSource random = RandomSource.m_216335_((seed ^ village * -7046029254386353131L) + 1572L);
        // dens() recognises a den crew by the 1572 in the UUID's high bits. The village id goes in
        // the low bits.
        Crew crew = new Crew(name(seed, village), new UUID(1572L, village), "", 0L);
        JollyRoger flag = crew.getJollyRoger();
        // Draw order is base, background count, backgrounds, detail count, details. Reordering any
        // step changes the flag every existing village already has. get(0) cannot fail because
        // drawn() always returns a base.
        flag.setBase(drawn(JollyRogerElement.LayerType.BASE, crew, random, 1).get(0));
        // Zero to two backgrounds, or fewer if fewer are usable.
        List<JollyRogerElement> backgrounds = drawn(JollyRogerElement.LayerType.BACKGROUND, crew, random, random.m_188503_(3));
        for ( int i = 0; i < backgrounds.size(); i++ ) flag.setBackground(i, backgrounds.get(i));
        // One to three details, or fewer if fewer are usable.
        List<JollyRogerElement> details = drawn(JollyRogerElement.LayerType.DETAIL, crew, random, 1 + random.m_188503_(3));
        for ( int i = 0; i < details.size(); i++ ) flag.setDetail(i, details.get(i));
        return crew;
    }

    /** Draws up to {@code count} distinct elements of the given layer that anybody
     *  may use, tried in key order so the same random always draws the same ones. */
    private static List<JollyRogerElement> drawn(JollyRogerElement.LayerType layer, Crew crew, RandomSource random, int count) {
        List<Map.Entry<ResourceLocation, JollyRogerElement>> usable = new ArrayList<>();
        IForgeRegistry<JollyRogerElement> registry = WyRegistry.JOLLY_ROGER_ELEMENTS.get();
        for ( ResourceLocation key : registry.getKeys() ) {
            JollyRogerElement element = registry.getValue(key);
            if (element != null && element.getLayerType() == layer && element.getTexture() != null && anybodys(element, crew))
                usable.add(Map.entry(key, element));
        }
        // Sorting by key string makes the draw independent of registry iteration order.
        usable.sort(Comparator.comparing(entry -> entry.getKey().toString()));
        List<JollyRogerElement> out = new ArrayList<>();
        while (out.size() < count && !usable.isEmpty()) {
            // Removing the drawn entry keeps the picks distinct. A colour draw follows only for
            // colourable elements and a flip draw only for flippable ones, so these checks shift
            // every later draw.
            JollyRogerElement element = usable.remove(random.m_188503_(usable.size())).getValue().copy();
            if (element.canBeColored()) element.setColor(COLOURS[random.m_188503_(COLOURS.length)]);
            if (element.canBeFlippedHorizontally() && random.m_188499_()) element.setFlipHorizontally(true);
            out.add(element);
        }
        // If no base is usable, the crew keeps the base it already has.
        if (out.isEmpty() && layer == JollyRogerElement.LayerType.BASE) out.add(crew.getJollyRoger().getBase());
        return out;
    }

    private static boolean anybodys(JollyRogerElement element, Crew crew) {
        try {
            // The check runs with no player. An element whose check throws without one counts as
            // unusable.
            return element.canUse(null, crew);
        } catch (RuntimeException needsAPlayer) {
            return false;
        }
    }

    /** Is this a crew of villager dens? Their captain's UUID carries the marker in its high bits. */
    public static boolean dens( Crew crew ) {
        Crew.Member captain = crew.getCaptain();
        // A crew without a captain is never a den crew.
        return captain != null && captain.getUUID().getMostSignificantBits() == 1572L;
    }
}
