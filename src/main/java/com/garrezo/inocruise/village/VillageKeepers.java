package com.garrezo.inocruise.village;

import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The saved roster of keepers fielded at each village's assault posts: which entity type
 * holds each place, who stands there now, when a fallen one went down and what he is called.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageKeepers extends SavedData {

    private static final String NAME = "inocruise_village_keepers";

    /** Persistent-data key holding the village id of a fielded keeper. */
    public static final String MARK = "inocruise_keeper";
    /** Persistent-data key holding the keeper's place in the roster. */
    public static final String PLACE = "inocruise_keeper_place";
    /** Days before a fallen keeper takes the field again. */
    public static final int RELIEF = 3;
    /** Leash radius around the post for keepers that hold it. */
    public static final int AT_POST = 8;
    /** Checks a keeper may go unfound in a loaded post before his place is freed. */
    private static final int LOST_AFTER = 36;

    /** One roster place: the post it belongs to, the entity type fielded there, the living
     *  keeper's id, the day he fell and the name he was given. */
    public static final class Keeper {
        private final int post;
        private final String type;
        @Nullable private UUID id;
        private long down = -1;
        private int unseen;
        private String name = "";

        Keeper(int post, String type) { this.post = post; this.type = type; }

        /** The index of the post this keeper belongs to. */
        public int post() { return post; }
        /** The entity type id this keeper is fielded as. */
        public String type() { return type; }
        /** The living keeper's UUID, or null while down, lost or never fielded. */
        @Nullable public UUID id() { return id; }
        /** Game day the keeper went down, or {@code -1} while standing / never fielded. */
        public long down() { return down; }
        /** The name the keeper is known by ("" until first fielded). */
        public String name() { return name; }
    }

    private final Map<Long, List<Keeper>> rosters = new HashMap<>();

    public static VillageKeepers of(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(VillageKeepers::load, VillageKeepers::new, NAME);
    }

    @Nullable
    public static VillageKeepers peek(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164858_(VillageKeepers::load, NAME);
    }

    /** The roster of a village: one place for each spawner's spawnLimit (at least one) at
     *  every post, rebuilt whenever the count no longer matches the posts. */
    public List<Keeper> roster(long village, List<VillageAssaults.Post> posts) {
        int places = 0;
        // A spawnLimit of zero or less still counts as one place, so posts with limits 0 and 3
        // give 1 + 3 = 4 places.
        for (VillageAssaults.Post post : posts) places += Math.max(1, post.spawner().m_128451_("spawnLimit"));
        List<Keeper> roster = rosters.get(village);
        // Only the total and the post indices are compared: a roster whose post types changed but
        // whose place count still matches and whose posts all still exist is kept. A rebuild drops
        // every id, fall day and name, and mobs already standing keep PLACE marks that now index
        // the new list.
        if (roster != null && (roster.size() != places
                || roster.stream().anyMatch(kept -> kept.post >= posts.size()))) roster = null;
        if (roster == null) {
            roster = new ArrayList<>();
            for (int index = 0; index < posts.size(); index++) {
                // Places are laid out post by post in post order, so the places of one post sit
                // next to each other.
                for (int copy = 0; copy < Math.max(1, posts.get(index).spawner().m_128451_("spawnLimit")); copy++) {
                    roster.add(new Keeper(index, posts.get(index).spawner().m_128461_("entityToSpawn")));
                }
            }
            rosters.put(village, roster);
            // Marks the data as changed so the rebuilt roster is written out with the next save.
            m_77762_();
        }
        return roster;
    }

    /** The roster as held, or empty if none was built. */
    public List<Keeper> roster(long village) {
        return rosters.getOrDefault(village, List.of());
    }

    /** How many of the rostered keepers yet stand. */
    public int standing(long village) {
        int up = 0;
        // Counts recorded ids whether or not the mob is loaded or found.
        for (Keeper keeper : roster(village)) up += keeper.id != null ? 1 : 0;
        return up;
    }

    /** Whether every keeper has fallen and none stands or waits to be first fielded. */
    public boolean allDown(long village, List<VillageAssaults.Post> posts) {
        for (Keeper keeper : roster(village, posts)) {
            // A place never fielded, lost, or freed by onLeave has down at -1, so it blocks this.
            // An empty roster, from an empty posts list, counts as all down.
            if (keeper.id != null || keeper.down < 0) return false;
        }
        return true;
    }

    /** Fields the roster for the current day. */
    public void keep(ServerLevel level, VillageHalls.Hall hall, List<VillageAssaults.Post> posts) {
        keep(level, hall, posts, CruiseClock.day(level));
    }

    /** Fields the roster: at each loaded post a keeper unfound for too long loses his place,
     *  and an empty place whose relief has passed gets a freshly spawned, named keeper. */
    public void keep(ServerLevel level, VillageHalls.Hall hall, List<VillageAssaults.Post> posts, long day) {
        List<Keeper> roster = roster(hall.village(), posts);
        for (int place = 0; place < roster.size(); place++) {
            Keeper keeper = roster.get(place);
            BlockPos at = posts.get(keeper.post).pos();
            // Posts in unloaded chunks are skipped entirely, so their keepers' unseen count does
            // not grow there.
            if (!level.m_46749_(at)) continue;
            if (keeper.id != null) {
                if (level.m_8791_(keeper.id) != null) keeper.unseen = 0;
                else if (++keeper.unseen > LOST_AFTER) {
                    keeper.id = null;
                    keeper.unseen = 0;
                    m_77762_();
                }
                continue;
            }
            // A keeper who fell on day 10 is refielded from day 13 on.
            if (keeper.down >= 0 && day < keeper.down + RELIEF) continue;
            // If the spawn fails, the place stays empty and is tried again on the next call.
            Entity posted = post(level, hall, keeper.type, at, place);
            if (posted != null) {
                keeper.id = posted.m_20148_();
                keeper.down = -1;
                Set<String> taken = new HashSet<>();
                // Empty names and this place's own previous name are in the set too, since only
                // fell and dismiss clear a name.
                roster.forEach(other -> taken.add(other.name));
                keeper.name = KeeperNames.draw(hall.presence(), level.f_46441_, taken);
                posted.m_6593_(Component.m_237110_("entity.inocruise.civilian.named",
                        keeper.name, posted.m_6095_().m_20676_()));
                // The marks are written only after the spawn has put the mob in the level, so
                // onJoin missed them. The mob is wired here directly instead.
                if (posted instanceof PathfinderMob walker) arm(level, walker, hall.village(), place);
                m_77762_();
            }
        }
    }

    /** Spawns a keeper of the given type at the first free spot near the post, or null. */
    @Nullable
    private static Entity post(ServerLevel level, VillageHalls.Hall hall, String type, BlockPos at, int place) {
        EntityType<?> kind = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(type));
        // getValue may return the registry's default type for an unknown id, so the key itself is
        // checked as well.
        if (kind == null || !ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation(type))) return null;
        // Spread keepers around the post by their place before trying the post itself and above it.
        BlockPos spot = null;
        // The offset cycles every nine places. Place 0 goes to (-1, -1), place 4 to the post
        // itself and place 5 to (+1, 0) in x and z. After that the post, then one and two blocks
        // above it, are tried.
        for (BlockPos tried : List.of(at.m_7918_(place % 3 - 1, 0, place / 3 % 3 - 1), at,
                at.m_7494_(), at.m_6630_(2))) {
            // Both the block and the one above it must have no collision shape, which leaves room
            // for a two-block-tall mob.
            if (level.m_8055_(tried).m_60812_(level, tried).m_83281_()
                    && level.m_8055_(tried.m_7494_()).m_60812_(level, tried.m_7494_()).m_83281_()) {
                spot = tried;
                break;
            }
        }
        if (spot == null) return null;
        Entity one = kind.m_262455_(level, (CompoundTag) null, null, spot, MobSpawnType.EVENT, false, false);
        if (one instanceof Mob mob) {
            // Keeps the mob from despawning.
            mob.m_21530_();
            // MARK and PLACE are how onJoin, onDeath and onLeave find the roster place again.
            // PLACE is only an index into the current list.
            mob.getPersistentData().m_128356_(MARK, hall.village());
            mob.getPersistentData().m_128405_(PLACE, place);
            // Pirate and revolutionary keepers are also marked with their den.
            if (hall.presence().pirates() || hall.presence().revolutionaries()) {
                mob.getPersistentData().m_128356_("inocruise_den", hall.village());
            }
        }
        return one;
    }

    /** Captain and admiral types lead, and always hold their post. */
    public static boolean leads(String type) {
        // Matches a "_captain" suffix or "admiral" anywhere in the id.
        return type.endsWith("_captain") || type.contains("admiral");
    }

    /**
     * Whether the keeper of a given roster place holds his post. Leaders, unknown places and
     * the first non-leader of each post stay; every further non-leader at the same post walks
     * the village instead.
     */
    public boolean stays(long village, int place) {
        List<Keeper> roster = roster(village);
        // Out-of-range places, including a negative PLACE, always hold their post.
        if (place < 0 || place >= roster.size() || leads(roster.get(place).type)) return true;
        // With a post's places as [captain, a, b], the captain and a stay and b walks.
        for (int before = 0; before < place; before++) {
            if (roster.get(before).post == roster.get(place).post
                    && !leads(roster.get(before).type)) return false;
        }
        return true;
    }

    /**
     * Wires a keeper to his post: keepers that stay are leashed to it, the others get a
     * {@link Walk} goal once the village bounds are known.
     */
    static void arm(ServerLevel level, PathfinderMob mob, long village, int place) {
        VillageKeepers keepers = peek(level);
        VillageAssaults assaults = VillageAssaults.peek(level);
        List<VillageAssaults.Post> posts = assaults == null ? null : assaults.posts(village);
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village there = known == null ? null : known.get(village);
        // If any of this data is missing, the mob is neither leashed nor given a Walk.
        if (keepers == null || posts == null || place < 0 || place >= keepers.roster(village).size()
                || keepers.roster(village).get(place).post >= posts.size()) return;
        BlockPos post = posts.get(keepers.roster(village).get(place).post).pos();
        // Saved data here lives in the overworld's storage whichever level is passed in, as in of
        // and peek.
        VillageHalls halls = VillageHalls.peek(level.m_7654_().m_129783_());
        VillageHalls.Hall hall = halls == null ? null : halls.get(village);
        // Revolutionary keepers always hold their posts.
        boolean camp = hall != null && hall.presence().revolutionaries();
        if (camp || keepers.stays(village, place) || there == null || there.box() == null) {
            mob.m_21446_(post, AT_POST);
            return;
        }
        // onJoin re-arms on every join, so a second Walk is not added.
        if (mob.f_21345_.m_148105_().stream().noneMatch(goal -> goal.m_26015_() instanceof Walk)) {
            mob.f_21345_.m_25352_(3, new Walk(mob, post, there));
        }
    }

    /** Re-wires a keeper to his post whenever he joins a server level. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof PathfinderMob mob) || !mob.getPersistentData().m_128441_(MARK)) return;
        arm(level, mob, mob.getPersistentData().m_128454_(MARK), mob.getPersistentData().m_128451_(PLACE));
    }

    /** Walks a keeper between his post by night and the village square, or the tavern in
     *  the evening, by day. */
    public static final class Walk extends Goal {
        public static final int ABOUT = 9;

        private final PathfinderMob mob;
        private final BlockPos post;
        private final BlockPos square;
        private final int reach;
        @Nullable private BlockPos tavern;
        private boolean looked;
        private int timer;

        Walk(PathfinderMob mob, BlockPos post, KnownVillages.Village village) {
            this.mob = mob;
            this.post = post;
            this.square = village.square();
            BoundingBox box = village.box();
            // Half the horizontal diagonal plus 16. A 64 by 48 box gives hypot 80, so 40 + 16 = 56
            // blocks.
            this.reach = (int) Math.ceil(Math.hypot(box.m_71056_(), box.m_71058_()) / 2.0) + 16;
            m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        /** Where the keeper heads: his post by night, the tavern in the evening if the
         *  village has one, otherwise the square. */
        public BlockPos bound(ServerLevel level) {
            if (VillageBell.night(level)) return post;
            // The tavern is searched for once, the first time the square is loaded, and a miss is
            // kept for the life of the goal.
            if (!looked && level.m_46749_(square)) {
                looked = true;
                VillageBuildingPiece house = KnownVillages.building(
                        KnownVillages.buildingsAt(level, square), VillagePiece.TAVERN);
                // The target is one block above the bottom of the tavern piece's box.
                tavern = house == null ? null : new BlockPos(house.m_73547_().m_162394_().m_123341_(),
                        house.m_73547_().m_162396_() + 1, house.m_73547_().m_162394_().m_123343_());
            }
            return tavern != null
                    && CivilianEntity.Period.at(level.m_46468_(), 0) == CivilianEntity.Period.EVENING
                    ? tavern : square;
        }

        @Override
        public boolean m_8036_() {
            // The walk does not start while the mob has a target.
            return mob.m_5448_() == null && mob.m_6084_();
        }

        @Override
        public void m_8056_() {
            // A zero timer makes the first tick plan at once.
            timer = 0;
        }

        @Override
        public void m_8037_() {
            // After that, planning runs every 30 to 59 ticks.
            if (--timer > 0 || !(mob.m_9236_() instanceof ServerLevel level)) return;
            timer = 30 + mob.m_217043_().m_188503_(30);
            BlockPos to = bound(level);
            // Reference comparison holds because bound returns the post field itself.
            boolean home = to == post;
            double away = Math.sqrt(mob.m_20275_(to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5));
            // Leash tightly once near the post, otherwise loosely around the square.
            if (home && away <= ABOUT) mob.m_21446_(post, AT_POST);
            else mob.m_21446_(square, reach);
            // Near the post, within 3 blocks, the mob stops. Near the square it skips a move one
            // time in three.
            if (home ? away <= 3 : away <= ABOUT && mob.m_217043_().m_188503_(3) == 0) return;
            Vec3 centre = Vec3.m_82539_(to);
            // Head straight for the post; far from the square move towards it, near it wander.
            Vec3 spot = home ? centre : (away > ABOUT
                    ? DefaultRandomPos.m_148412_(mob, 12, 5, centre, Math.PI / 3)
                    : LandRandomPos.m_148488_(mob, 7, 3));
            // The random position helpers can find nothing, and then the mob heads for the
            // target's centre.
            if (spot == null) spot = centre;
            mob.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 0.85);
        }

        @Override
        public void m_8041_() {
            // Stops any path still running when the goal ends.
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * Makes every standing keeper of a village glow for a minute. Returns the number of
     * standing keepers.
     */
    public int pointOut(ServerLevel level, long village) {
        int up = 0;
        for (Keeper keeper : roster(village)) {
            if (keeper.id == null) continue;
            up++;
            // Only loaded keepers glow, but every recorded id is counted.
            if (level.m_8791_(keeper.id) instanceof LivingEntity one) {
                one.m_7292_(new MobEffectInstance(MobEffects.f_19619_, SHOWN, 0, false, false));
            }
        }
        return up;
    }

    /** How many glowing ticks a pointed-out keeper carries - a minute. */
    public static final int SHOWN = 1200;

    /** Set while dismiss discards keepers, so onLeave leaves the roster alone. */
    private boolean dismissing;

    /** Discards every standing keeper of a village and clears all its places, fallen ones
     *  included, so the roster can be fielded afresh. */
    public void dismiss(ServerLevel level, long village) {
        List<Keeper> roster = rosters.get(village);
        if (roster == null) return;
        dismissing = true;
        // The finally clears the flag even when a discard throws, so later discards still free
        // their places.
        try {
            for (Keeper keeper : roster) {
                Entity one = keeper.id == null ? null : level.m_8791_(keeper.id);
                if (one != null) one.m_146870_();
                // The data is marked changed only when a place actually held a keeper or a fall.
                if (keeper.id != null || keeper.down >= 0) m_77762_();
                keeper.id = null;
                keeper.down = -1;
                keeper.name = "";
            }
        } finally {
            dismissing = false;
        }
    }

    /** Marks a place as fallen on the given day; it is fielded again {@link #RELIEF} days later. */
    public void fell(long village, int place, long day) {
        List<Keeper> roster = rosters.get(village);
        if (roster == null || place < 0 || place >= roster.size()) return;
        roster.get(place).id = null;
        roster.get(place).down = day;
        roster.get(place).name = "";
        m_77762_();
    }

    /** Records the keeper now standing at a place. */
    public void filled(long village, int place, UUID id) {
        // Callers must pass a place of a roster already built. With no roster the empty list makes
        // get throw.
        roster(village).get(place).id = id;
        roster(village).get(place).down = -1;
        m_77762_();
    }

    /** The place is known by the given name from now on. */
    public void named(long village, int place, String name) {
        roster(village).get(place).name = name;
        m_77762_();
    }


    /** Drops the roster of a village. */
    public void forget(long village) {
        // Marked changed only when a roster was present.
        if (rosters.remove(village) != null) m_77762_();
    }

    /** Reports a fallen keeper and marks his place down. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        if (!event.getEntity().getPersistentData().m_128441_(MARK)) return;
        VillageKeepers keepers = peek(level);
        if (keepers == null) return;
        long village = event.getEntity().getPersistentData().m_128454_(MARK);
        int place = event.getEntity().getPersistentData().m_128451_(PLACE);
        // A keeper whose place another now holds is neither reported nor marked down.
        if (place >= 0 && place < keepers.roster(village).size() && keepers.roster(village).get(place).id != null
                && !event.getEntity().m_20148_().equals(keepers.roster(village).get(place).id)) return;
        // Read the name before fell clears it; the killer is passed on only when a player.
        VillageNotices notices = VillageNotices.peek(level);
        // The notice is skipped for an invalid place, but fell still runs and checks bounds
        // itself.
        if (notices != null && place >= 0 && place < keepers.roster(village).size()) {
            notices.fell(level, village, place, keepers.roster(village).get(place).name(),
                    event.getSource().m_7639_() instanceof ServerPlayer killer ? killer : null);
        }
        keepers.fell(village, place, CruiseClock.day(level));
    }

    /** Frees the place of a keeper discarded outside {@link #dismiss}, without counting it
     *  as a fall. */
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        Entity one = event.getEntity();
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only discards free a place here. Deaths go through onDeath, and mobs unloaded with their
        // chunk keep their place until the unseen count runs out.
        if (one.m_146911_() != Entity.RemovalReason.DISCARDED
                || !one.getPersistentData().m_128441_(MARK)) return;
        VillageKeepers keepers = peek(level);
        List<Keeper> roster = keepers == null || keepers.dismissing
                ? null : keepers.rosters.get(one.getPersistentData().m_128454_(MARK));
        int place = one.getPersistentData().m_128451_(PLACE);
        if (roster != null && place >= 0 && place < roster.size()
                && one.m_20148_().equals(roster.get(place).id)) {
            roster.get(place).id = null;
            keepers.m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag villages = new ListTag();
        for (Map.Entry<Long, List<Keeper>> entry : rosters.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128356_("Village", entry.getKey());
            ListTag places = new ListTag();
            for (Keeper keeper : entry.getValue()) {
                CompoundTag place = new CompoundTag();
                place.m_128405_("Post", keeper.post);
                place.m_128359_("Type", keeper.type);
                // Id is left out while null, and load reads it back only when present.
                if (keeper.id != null) place.m_128362_("Id", keeper.id);
                // Down is written even at -1. unseen is not saved, so it starts again at zero
                // after a load.
                place.m_128356_("Down", keeper.down);
                place.m_128359_("Name", keeper.name);
                places.add(place);
            }
            one.m_128365_("Places", places);
            villages.add(one);
        }
        tag.m_128365_("Villages", villages);
        return tag;
    }

    public static VillageKeepers load(CompoundTag tag) {
        VillageKeepers keepers = new VillageKeepers();
        // 10 is the compound tag type, so entries of any other type are not read.
        ListTag villages = tag.m_128437_("Villages", 10);
        for (int i = 0; i < villages.size(); i++) {
            List<Keeper> roster = new ArrayList<>();
            ListTag places = villages.m_128728_(i).m_128437_("Places", 10);
            for (int k = 0; k < places.size(); k++) {
                Keeper keeper = new Keeper(places.m_128728_(k).m_128451_("Post"),
                        places.m_128728_(k).m_128461_("Type"));
                keeper.id = places.m_128728_(k).m_128403_("Id") ? places.m_128728_(k).m_128342_("Id") : null;
                keeper.down = places.m_128728_(k).m_128454_("Down");
                keeper.name = places.m_128728_(k).m_128461_("Name");
                roster.add(keeper);
            }
            keepers.rosters.put(villages.m_128728_(i).m_128454_("Village"), roster);
        }
        return keepers;
    }
}
