package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The standing vacancies left by deaths in villages — a civilian gone from
 * their house, a pet or penned animal that died — and what they left behind,
 * so time may bring a newcomer in their place.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageNewcomers extends SavedData {
    /** Ticks in a day. */
    public static final long DAY = 24000L;
    /** Full days before a vacancy may be filled. */
    public static final int DAYS = 3;
    /** Distance in blocks within which a player keeps a vacancy from filling. */
    public static final int SIGHT = 48;
    /** Ticks between settling checks. */
    public static final int EVERY = 100;

    /**
     * Data is saved per level, so each level keeps its own vacancies.
     */
    private static final String NAME = "inocruise_village_newcomers";
    private static final String VILLAGE = "Village";
    private static final String KILLER = "Killer";

    /** What kind of occupant a vacancy awaits. */
    public enum Kind { CIVILIAN, ANIMAL, PET }

    /** One remembered vacancy. */
    public record Vacancy(long due, BlockPos home, Kind kind, CompoundTag left) {}

    private final List<Vacancy> vacancies = new ArrayList<>();

    public static VillageNewcomers of(ServerLevel level) {
        // The data is created on first use. The tick handler only reads it, so quiet levels never
        // gain any.
        return level.m_8895_().m_164861_(VillageNewcomers::load,
                VillageNewcomers::new, NAME);
    }

    /** The first day boundary at least {@link #DAYS} full days later. */
    public static long dueAfter(long dayTime) {
        // This rounds up to a day boundary at least DAYS days ahead. For example, 30000 + 72000 +
        // 23999 = 125999, which floors to 5 days, giving 120000. An exact boundary such as 24000
        // gives 96000, exactly 72000 later.
        return Math.floorDiv(dayTime + DAYS * DAY + DAY - 1L, DAY) * DAY;
    }

    /** Trade looks, only ever kept and never drawn at random. */
    public static final List<CivilianEntity.Look> TRADES =
            List.of(CivilianEntity.Look.FISHERMAN, CivilianEntity.Look.FARMER,
                    CivilianEntity.Look.CRAFTSMAN);

    /** Whether a newcomer takes up the dead one's look unchanged. */
    public static boolean keepsLook(CivilianEntity.Look dead) {
        // Trade looks and these posts always pass to the newcomer unchanged.
        return TRADES.contains(dead)
                || dead == CivilianEntity.Look.MAYOR
                || dead == CivilianEntity.Look.GUARD
                || dead == CivilianEntity.Look.INNKEEPER
                || dead == CivilianEntity.Look.STOREKEEPER
                || dead == CivilianEntity.Look.CLERK;
    }

    /** The look a newcomer takes after the dead one. */
    public static CivilianEntity.Look lookAfter(CivilianEntity.Look dead,
                                                RandomSource random) {
        if (keepsLook(dead)) return dead;
        // A child is replaced from the children and a noble from the nobles. Anyone else is
        // replaced from the adults.
        List<CivilianEntity.Look> looks = new ArrayList<>(dead.child()
                ? CivilianEntity.Look.CHILDREN
                : dead.noble() ? CivilianEntity.Look.NOBLES : CivilianEntity.Look.ADULTS);
        // Trade looks are never drawn at random.
        looks.removeAll(TRADES);
        // The dead one's own look is dropped only while another remains, so the draw never runs on
        // a list emptied by this removal.
        if (looks.size() > 1) looks.remove(dead);
        return looks.get(random.m_188503_(looks.size()));
    }

    /** The open vacancies. */
    public List<Vacancy> vacancies() {
        // Callers get an unmodifiable snapshot. Every change goes through the methods below, so it
        // is flagged for saving.
        return List.copyOf(vacancies);
    }

    /** Open one. */
    public void open(Vacancy vacancy) {
        this.vacancies.add(vacancy);
        // Flag the data as changed so it is written out.
        this.m_77762_();
    }

    /** The civilian vacancies left behind by one village. */
    public List<Vacancy> goneFrom(long village) {
        List<Vacancy> gone = new ArrayList<>();
        for (Vacancy vacancy : this.vacancies) {
            // Vacancies opened outside a known village carry no Village key, so they never match
            // here.
            if (vacancy.kind() == Kind.CIVILIAN && vacancy.left().m_128441_(VILLAGE)
                    && vacancy.left().m_128454_(VILLAGE) == village) {
                gone.add(vacancy);
            }
        }
        return gone;
    }

    /** Forget every vacancy of a whole village. */
    public boolean forgetVillage(long village) {
        // Unlike goneFrom, this removes every kind, including animals and pets.
        boolean any = this.vacancies.removeIf(vacancy -> vacancy.left().m_128441_(VILLAGE)
                && vacancy.left().m_128454_(VILLAGE) == village);
        if (any) this.m_77762_();
        return any;
    }

    /** Remember the village of a vacancy, and whoever caused it. */
    public static Vacancy inVillage(Vacancy vacancy, long village,
                                    @Nullable UUID killer) {
        // This writes into the vacancy's own tag and returns the same record. Call it before open
        // so the tag is saved with these keys.
        vacancy.left().m_128356_(VILLAGE, village);
        if (killer != null) vacancy.left().m_128362_(KILLER, killer);
        return vacancy;
    }

    /** Who killed the one who left, if a player did. */
    @Nullable
    public static UUID killer(Vacancy vacancy) {
        return vacancy.left().m_128403_(KILLER) ? vacancy.left().m_128342_(KILLER) : null;
    }

    /** Close the vacancies of one house. */
    public boolean forget(BlockPos home) {
        // Every kind of vacancy at that exact position closes.
        boolean any = this.vacancies.removeIf(vacancy -> vacancy.home().equals(home));
        if (any) this.m_77762_();
        return any;
    }

    /**
     * The vacancy a death leaves, if the dead belonged to a home in a
     * village.
     */
    @Nullable
    public static Vacancy left(Entity dead, long dayTime) {
        long due = dueAfter(dayTime);
        if (dead instanceof CivilianEntity civilian) {
            // A homeless or hired civilian leaves no vacancy.
            if (civilian.home() == null || civilian.hired() != 0L) return null;
            CompoundTag left = new CompoundTag();
            left.m_128359_("Look", civilian.look().name());
            left.m_128359_("Dress", civilian.dress().key());
            left.m_128379_("Musician", civilian.isMusician());
            // Absent positions are not written, so get reads them back as null.
            put(left, "Square", civilian.square());
            put(left, "Tavern", civilian.tavern());
            put(left, "Work", civilian.work());
            return new Vacancy(due, civilian.home(), Kind.CIVILIAN, left);
        }
        if (dead instanceof Mob mob) {
            CompoundTag data = mob.getPersistentData();
            // A mob carrying both markers counts as a pet and is homed at its place.
            boolean pet = data.m_128441_("inocruise_village_place");
            if (!pet && !data.m_128441_("inocruise_village_pen")) return null;
            // Tamed animals belong to their owners, not to the village.
            if (mob instanceof TamableAnimal tame && tame.m_21805_() != null) return null;
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
            // A type with no registry key leaves no vacancy, since it could not be rebuilt later.
            if (type == null) return null;
            CompoundTag left = new CompoundTag();
            left.m_128359_("Type", type.toString());
            return new Vacancy(due,
                    BlockPos.m_122022_(data.m_128454_(pet ? "inocruise_village_place" : "inocruise_village_pen")),
                    pet ? Kind.PET : Kind.ANIMAL, left);
        }
        return null;
    }

    /**
     * Bring everything whose hour has come, unless its home is not
     * loaded, is watched, or has no room to stand in.
     * Returns every newcomer set down.
     */
    public List<Mob> settle(ServerLevel level, long dayTime,
                            Predicate<BlockPos> watching) {
        List<Mob> came = new ArrayList<>();
        Iterator<Vacancy> it = this.vacancies.iterator();
        while (it.hasNext()) {
            Vacancy vacancy = it.next();
            // A skipped vacancy stays open and is tried again on a later check.
            if (vacancy.due() > dayTime
                    || !level.m_143340_(vacancy.home())
                    || watching.test(vacancy.home())
                    || standable(level, vacancy.home()) == null) continue;
            // bring checks room again and may still return null.
            Mob newcomer = bring(level, vacancy);
            if (newcomer != null) came.add(newcomer);
            // Whether or not a newcomer came, the vacancy is closed.
            it.remove();
            // The data is flagged once per closed vacancy.
            this.m_77762_();
        }
        return came;
    }

    /** Is any player close enough to see the house settling? */
    public static boolean watched(ServerLevel level, BlockPos home) {
        for (Player player : level.m_6907_()) {
            // Squared distances are compared, so SIGHT 48 means 2304. The distance is measured to
            // the block's centre at its base height.
            if (player.m_20275_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5)
                    <= (double) SIGHT * SIGHT) return true;
        }
        return false;
    }

    /** Bring a newcomer for one vacancy to its home. */
    @Nullable
    private static Mob bring(ServerLevel level, Vacancy vacancy) {
        // The spot may be up to two blocks above home. The newcomer stands at that spot, not at
        // home itself.
        BlockPos at = standable(level, vacancy.home());
        if (at == null) return null;
        RandomSource random = level.m_213780_();
        Mob placed = switch (vacancy.kind()) {
            case CIVILIAN -> civilian(level, vacancy, random);
            case ANIMAL -> animal(level, vacancy);
            case PET -> VillageAnimals.pet(level, vacancy.home(), random);
        };
        if (placed == null) return null;
        // The newcomer is centred on the block and faces a random way between 0 and 360 degrees.
        placed.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, random.m_188501_() * 360.0F, 0.0F);
        // Set up as a structure spawn before being added to the level, so the setup is done when
        // it first appears.
        placed.m_6518_(level, level.m_6436_(at),
                MobSpawnType.STRUCTURE, null, null);
        // Civilians are housed by settle in civilian; animals and pets are tied to their home
        // here.
        if (vacancy.kind() != Kind.CIVILIAN) {
            VillageAnimals.settle(placed, vacancy.home(), vacancy.kind() == Kind.PET);
        }
        // The mob is added last, after position and setup.
        level.m_47205_(placed);
        return placed;
    }

    /** A civilian taking the dead one's place at home. */
    @Nullable
    private static CivilianEntity civilian(ServerLevel level, Vacancy vacancy,
                                           RandomSource random) {
        CivilianEntity civilian = CruiseEntities.CIVILIAN.get().m_20615_(level);
        if (civilian == null) return null;
        CompoundTag left = vacancy.left();
        CivilianEntity.Look dead;
        try {
            // An unknown look name falls back to TOWNSWOMAN rather than failing the newcomer.
            dead = CivilianEntity.Look.valueOf(left.m_128461_("Look"));
        } catch (IllegalArgumentException ignored) {
            dead = CivilianEntity.Look.TOWNSWOMAN;
        }
        CivilianEntity.Look look = lookAfter(dead, random);
        BlockPos home = vacancy.home();
        VillageLook dress = left.m_128441_("Dress")
                ? VillageLook.byKey(left.m_128461_("Dress")) : null;
        // When no dress comes of the saved key, the village's look at home is used.
        civilian.setLook(look, dress != null ? dress : KnownVillages.lookAt(level, home));
        civilian.settle(home);
        civilian.setMusician(left.m_128471_("Musician"));
        civilian.setWork(get(left, "Work"));
        List<VillageBuildingPiece> buildings = KnownVillages.buildingsAt(level, home);
        // Only the first building at home supplies places; with none, places are empty.
        VillagePlaces places = buildings.isEmpty() ? VillagePlaces.NONE : buildings.get(0).places();
        // The building's own places come before those the dead one knew.
        civilian.setSquare(places.square() != null ? places.square() : get(left, "Square"));
        civilian.setTavern(places.tavern() != null ? places.tavern() : get(left, "Tavern"));
        return civilian;
    }

    /** An animal of the kind that died. */
    @Nullable
    private static Mob animal(ServerLevel level, Vacancy vacancy) {
        // An unparsable type id yields no animal.
        ResourceLocation id = ResourceLocation.m_135820_(vacancy.left().m_128461_("Type"));
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        // A type whose entity is not a Mob also yields no animal.
        return type != null && type.m_20615_(level) instanceof Mob mob ? mob : null;
    }

    /** The first spot at a home or up to two blocks above with two free blocks to stand in, if any. */
    @Nullable
    private static BlockPos standable(ServerLevel level, BlockPos home) {
        // Offsets 0, 1 and 2 are tried in order. Both the spot and the block above need an empty
        // collision shape.
        for (int up = 0; up <= 2; up++) {
            BlockPos at = home.m_6630_(up);
            if (level.m_8055_(at).m_60812_(level, at).m_83281_()
                    && level.m_8055_(at.m_7494_()).m_60812_(level, at.m_7494_()).m_83281_()) {
                return at;
            }
        }
        return null;
    }

    /**
     * When one of a village's own dies, open its vacancy, noting the
     * village and a player killer; a civilian's death is then weighed
     * for the village's ruin.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void died(LivingDeathEvent event) {
        // Deaths outside server levels are ignored.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // This runs at the lowest priority, after handlers of higher priority.
        Vacancy left = VillageNewcomers.left(event.getEntity(), CruiseClock.time(level));
        if (left == null) return;
        Long village = VillageCrimes.village(level, left.home());
        // Outside a known village the vacancy opens with no village or killer noted and weighs on
        // no ruin.
        if (village == null) {
            VillageNewcomers.of(level).open(left);
            return;
        }
        KnownVillages.Village here = KnownVillages.noteAt(level, left.home());
        // A dead village opens no vacancy at all.
        if (here != null && here.dead()) return;
        Entity cause = event.getSource().m_7639_();
        // A killer is noted only for a player source for whom neither of the two player checks
        // holds.
        boolean felony = cause instanceof ServerPlayer shooter
                && !shooter.m_7500_() && !shooter.m_5833_();
        VillageNewcomers newcomers = VillageNewcomers.of(level);
        newcomers.open(VillageNewcomers.inVillage(left, village,
                felony ? cause.m_20148_() : null));
        // Only civilian deaths in a noted village feed the ruin check.
        if (left.kind() == Kind.CIVILIAN && here != null) {
            VillageRuin.afterDeath(level, KnownVillages.of(level), newcomers,
                    VillageCrimes.of(level), village, CruiseClock.time(level));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Only the end phase on server levels runs, and only once every EVERY ticks of game time.
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)
                || level.m_46467_() % EVERY != 0) return;
        // This reads without creating, so a level with no saved data stays without it.
        VillageNewcomers newcomers = level.m_8895_().m_164858_(VillageNewcomers::load, NAME);
        if (newcomers == null || newcomers.vacancies.isEmpty()) return;
        newcomers.settle(level, CruiseClock.time(level),
                home -> watched(level, home));
    }

    public static VillageNewcomers load(CompoundTag tag) {
        VillageNewcomers newcomers = new VillageNewcomers();
        // Entries are read as a list of compound tags.
        ListTag list = tag.m_128437_("Vacancies", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Kind kind;
            try {
                // An entry with an unknown kind is dropped on load and so disappears at the next
                // save.
                kind = Kind.valueOf(entry.m_128461_("Kind"));
            } catch (IllegalArgumentException skipped) {
                continue;
            }
            newcomers.vacancies.add(new Vacancy(entry.m_128454_("Due"),
                    NbtUtils.m_129239_(entry.m_128469_("Home")),
                    kind, entry.m_128469_("Left")));
        }
        return newcomers;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Vacancy vacancy : this.vacancies) {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Due", vacancy.due());
            entry.m_128365_("Home", NbtUtils.m_129224_(vacancy.home()));
            entry.m_128359_("Kind", vacancy.kind().name());
            entry.m_128365_("Left", vacancy.left());
            list.add(entry);
        }
        tag.m_128365_("Vacancies", list);
        return tag;
    }

    /**
     * Null positions are skipped and leave no key behind.
     */
    private static void put(CompoundTag tag, String key, @Nullable BlockPos pos) {
        if (pos != null) tag.m_128365_(key, NbtUtils.m_129224_(pos));
    }

    @Nullable
    private static BlockPos get(CompoundTag tag, String key) {
        return tag.m_128441_(key) ? NbtUtils.m_129239_(tag.m_128469_(key)) : null;
    }
}
