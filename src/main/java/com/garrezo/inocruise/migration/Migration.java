package com.garrezo.inocruise.migration;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.entities.creatures.CreatureSpawns;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.traps.TrapCatches;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * The data of a {@linkplain MigrationEvent migration}: which species migrate, where they live, what an event stores about
 * its party, and how its creatures are marked.
 */
public final class Migration
{

    /**
     * The species a migration may bring.
     */
    public static final TagKey<EntityType<?>> MIGRATES = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("inocruise", "migrates"));

    /**
     * The radius, in blocks, around the event's position within which its creatures settle.
     */
    public static final int RADIUS = 20;

    /**
     * The most creatures a party has out at once.
     */
    public static final int AT_ONCE = 12;

    /**
     * The chance that a creature comes as its rare variant.
     */
    public static final float RARE = 0.2F;

    /**
     * What a {@linkplain com.garrezo.inocruise.hunting.HunterTalents#keenEye keen eye} adds to that chance.
     */
    public static final float PERK = 0.05F;

    /**
     * Only spawn entries whose lowest Y lies below this count as habitats.
     */
    private static final int GROUND_UNDER = 120;

    /**
     * The persistent-data key that ties a creature to the id of its event.
     */
    public static final String MARK = "CruiseMigration";

    /**
     * The keys under which write, take and caughtOut keep an event's species, remaining count and
     * caught-out flag; data saved under an old key name is no longer read.
     */
    private static final String CREATURE = "Creature";
    private static final String LEFT = "Left";
    private static final String CAUGHT_OUT = "CaughtOut";

    private Migration()
    {

    }

    /**
     * Every species tagged {@link #MIGRATES}.
     *
     * @return such species, sorted by registry name
     */
    public static List<EntityType<?>> species()
    {
        // Every call rebuilds the list from the tag, so it always reflects the current tag
        // contents.
        List<EntityType<?>> types = new ArrayList<>();
        BuiltInRegistries.f_256780_.m_206058_(Migration.MIGRATES).forEach(holder -> types.add(holder.m_203334_()));
        // Sorting by registry name fixes the order whatever order the tag yields, so living and
        // the random pick in findPlace see the same list for the same tag contents.
        types.sort(Comparator.comparing(type -> BuiltInRegistries.f_256780_.m_7981_(type).toString()));
        return types;
    }

    /**
     * Where a species lives: its biomes, whether it needs the sky, and how high above the surface it settles.
     */
    public record Habitat(List<ResourceLocation> biomeIds, List<TagKey<Biome>> biomeTags, boolean requiresSky, int minAltitude, int maxAltitude)
    {

        /**
         * If a biome is part of this habitat. A habitat without biomes holds everywhere.
         *
         * @param biome the biome to ask about
         * @return if it holds
         */
        public boolean holds(Holder<Biome> biome)
        {
            // A habitat with neither ids nor tags holds in any biome; otherwise one matching id or
            // one matching tag is enough.
            return (this.biomeIds.isEmpty() && this.biomeTags.isEmpty()) || this.biomeIds.stream().anyMatch(biome::m_203373_) || this.biomeTags.stream().anyMatch(biome::m_203656_);
        }
    }

    /**
     * The overworld habitats of a species, read from its surface entries in {@link CreatureSpawns}, or from
     * {@link TrapCatches} where it has none.
     *
     * @param type the type to ask after
     * @return its habitats, empty for none
     */
    public static List<Habitat> habitats(EntityType<?> type)
    {
        List<Habitat> habitats = new ArrayList<>();
        for (CreatureSpawns.Entry choice : CreatureSpawns.INSTANCE.entries())
        {
            // Skips other types, underground entries, and entries whose lowest Y is GROUND_UNDER
            // or more; a minY of 120 is skipped, 119 is kept.
            if (choice.entity() != type || choice.underground() || choice.minY() >= Migration.GROUND_UNDER)
            {
                continue;
            }
            // An entry listing no dimensions counts for all of them; otherwise it must list the
            // overworld.
            if (!choice.dimensions().isEmpty() && !choice.dimensions().contains(Level.f_46428_))
            {
                continue;
            }
            habitats.add(new Habitat(choice.biomeIds(), choice.biomeTags(), choice.requiresSky(), choice.minAltitude(), choice.maxAltitude()));
        }
        // Trap catches are read only when no spawn entry qualified. Their habitats get altitude 0
        // to 0, so such creatures settle on the surface.
        if (habitats.isEmpty())
        {
            for (TrapCatches.Entry catchable : TrapCatches.INSTANCE.entries())
            {
                if (catchable.entity() == type && (catchable.dimensions().isEmpty() || catchable.dimensions().contains(Level.f_46428_)))
                {
                    habitats.add(new Habitat(catchable.biomeIds(), catchable.biomeTags(), catchable.requiresSky(), 0, 0));
                }
            }
        }
        return habitats;
    }

    /**
     * The first habitat of {@code type} that holds {@code biome}.
     *
     * @param type the type to ask after
     * @param biome the biome to ask about
     * @return its habitat there, null where there is none
     */
    @Nullable
    public static Habitat habitat(EntityType<?> type, Holder<Biome> biome)
    {
        // Habitats are rebuilt on each call and keep the order of the entries, so the first
        // matching entry decides altitude and sky.
        List<Habitat> habitats = Migration.habitats(type);
        for (Habitat habitat : habitats)
        {
            if (habitat.holds(biome))
            {
                return habitat;
            }
        }
        return null;
    }

    /**
     * The migrating species with a habitat in {@code biome}.
     *
     * @param biome the biome to ask about
     * @return such species, empty where there are none
     */
    public static List<EntityType<?>> living(Holder<Biome> biome)
    {
        // Each species rebuilds its habitats here, so the cost grows with species times entries.
        List<EntityType<?>> types = new ArrayList<>();
        for (EntityType<?> type : Migration.species())
        {
            if (Migration.habitat(type, biome) != null)
            {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * The chance that a settling creature comes as its rare variant.
     *
     * @param watched if a hunter with a keen eye is near
     * @return such chance
     */
    public static float rareChance(boolean watched)
    {
        // With the constants as set, 0.2 unwatched and 0.25 watched.
        return Migration.RARE + (watched ? Migration.PERK : 0);
    }

    /**
     * Rolls the variant of a settling creature.
     *
     * @param random the random source
     * @param watched if a hunter with a keen eye is near
     * @return {@code 1} for the rare variant, {@code 0} for the common one
     */
    public static int variant(RandomSource random, boolean watched)
    {
        float roll = random.m_188501_();
        return roll < Migration.rareChance(watched) ? 1 : 0;
    }

    /**
     * Stores the species of an event and how many of its creatures are left, at least one.
     *
     * @param data the payload to write into
     * @param type what travels
     * @param left how many creatures remain
     * @return {@code data}
     */
    public static CompoundTag write(CompoundTag data, EntityType<?> type, int left)
    {
        data.m_128359_(Migration.CREATURE, BuiltInRegistries.f_256780_.m_7981_(type).toString());
        // Left is stored as at least 1, so a zero or negative count still gives data that isOne
        // accepts; 0 is stored as 1.
        data.m_128405_(Migration.LEFT, Math.max(1, left));
        return data;
    }

    /**
     * The species stored in an event's data.
     *
     * @param data the payload to read
     * @return such, null where none is stored or it is not registered
     */
    @Nullable
    public static EntityType<?> creature(CompoundTag data)
    {
        // The registry is asked first, so an unregistered name gives null rather than whatever the
        // registry returns for unknown keys.
        ResourceLocation key = ResourceLocation.m_135820_(data.m_128461_(Migration.CREATURE));
        return (key != null && BuiltInRegistries.f_256780_.m_7804_(key)) ? BuiltInRegistries.f_256780_.m_7745_(key) : null;
    }

    /**
     * The species of an event.
     *
     * @param event the event
     * @return such, null where there is none
     */
    @Nullable
    public static EntityType<?> creature(WorldEvent event)
    {
        return Migration.creature(event.data());
    }

    /**
     * If the data names a species with creatures left.
     *
     * @param data the payload to read
     * @return such
     */
    public static boolean isOne(CompoundTag data)
    {
        // start refuses an event whose data fails this.
        return Migration.creature(data) != null && data.m_128451_(Migration.LEFT) > 0;
    }

    /**
     * How many creatures of {@code event} remain.
     *
     * @param event the event
     * @return such
     */
    public static int left(WorldEvent event)
    {
        // A count never written reads as 0.
        return event.data().m_128451_(Migration.LEFT);
    }

    /**
     * Takes {@code n} from what remains and, once nothing does, marks the event as caught out.
     *
     * @param event the event
     * @param n how many to take
     * @return if nothing remains
     */
    public static boolean take(WorldEvent event, int n)
    {
        // A negative n takes nothing, and the count never drops below 0; 1 left minus 3 taken
        // gives 0.
        int left = Math.max(0, Migration.left(event) - Math.max(0, n));
        event.data().m_128405_(Migration.LEFT, left);
        if (left == 0)
        {
            // The flag is set here and never cleared in this class; end reads it to pick its
            // message.
            event.data().m_128379_(Migration.CAUGHT_OUT, true);
        }
        // Also true when nothing was left before the call, and the flag is set again then.
        return left == 0;
    }

    /**
     * If every creature of the event was taken.
     *
     * @param event the event
     * @return such
     */
    public static boolean caughtOut(WorldEvent event)
    {
        return event.data().m_128471_(Migration.CAUGHT_OUT);
    }

    /**
     * Marks a creature as part of an event.
     *
     * @param entity the creature to mark
     * @param id the id of the event
     */
    public static void mark(Entity entity, int id)
    {
        // Kept in the entity's persistent data, so it is saved with the entity.
        entity.getPersistentData().m_128405_(Migration.MARK, id);
    }

    /**
     * The event a creature is {@link #mark marked} with.
     *
     * @param entity the creature to ask
     * @return the id of its event, or {@code -1} for an unmarked one
     */
    public static int markOf(Entity entity)
    {
        CompoundTag data = entity.getPersistentData();
        // Only an int under the key counts; any other tag reads as unmarked. Event ids must not be
        // negative, since -1 means unmarked.
        return data.m_128425_(Migration.MARK, Tag.TAG_INT) ? data.m_128451_(Migration.MARK) : -1;
    }

    /**
     * Removes the {@link #mark mark} from a creature.
     *
     * @param entity the creature to unmark
     */
    public static void unmark(Entity entity)
    {
        entity.getPersistentData().m_128473_(Migration.MARK);
    }

    /**
     * If an entity is a catchable creature marked with a particular event.
     *
     * @param entity the creature to ask
     * @param id the id of the event
     * @return such
     */
    public static boolean isOf(Entity entity, int id)
    {
        // Both must hold: a marked entity that is not catchable never belongs to an event.
        return entity instanceof CatchableCreature && Migration.markOf(entity) == id;
    }
}
