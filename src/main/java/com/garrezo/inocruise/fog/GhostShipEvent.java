package com.garrezo.inocruise.fog;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.Whereabouts;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.inocruise.distress.DistressEvent;
import com.garrezo.inocruise.economy.ship.Berth;
import com.garrezo.inocruise.economy.ship.MerchantShip;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.economy.ship.ShipCargo;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.FogPackets;
import com.garrezo.inocruise.star.FallingStarEvent;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageRumours;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A world event: at nightfall a ghost ship is anchored at sea, hidden in fog that thickens
 * towards it. Once a player stands in the thick of it the ship is placed and manned by a
 * spawned crew; with dawn the fog lifts, the crew is discarded and the ship removed.
 */
public final class GhostShipEvent extends WorldEventType {

    public static final ResourceLocation ID = new ResourceLocation("inocruise", "ghost_ship");
    public static final GhostShipEvent INSTANCE = new GhostShipEvent();

    /** The structure template placed as the ghost ship. */
    public static final ResourceLocation STRUCTURE = new ResourceLocation("inocruise", "ghost_ship");

    /** Radius, in blocks, within which players are told about the fog. */
    public static final int TOLD = 1000;

    /** Day time from which a ghost ship may start. */
    public static final long NIGHTFALL = 13000L;

    /** Day time of dawn. */
    public static final long DAWN = 23000L;

    /** Ticks after {@link #NIGHTFALL} within which a ghost ship may start. */
    public static final long FALLS_WITHIN = 1400L;

    /** Persistent-data key naming the event a spawned crew member belongs to. */
    public static final String CREW_OF = "CruiseGhostShip";

    private static final String PLACED = "Placed";
    private static final String SOUNDED = "Sounded";
    private static final String CREW = "Crew";
    private static final String UNTIL_DAWN = "UntilDawn";

    /** Players currently shown fog, with the event it belongs to and its strength. */
    private static final Map<UUID, Sent> IN_IT = new HashMap<>();

    /** The fog last sent to a player: which event, and how thick. */
    private record Sent(int event, float strength) {}

    private GhostShipEvent() {
        super(ID);
    }

    public static Optional<StructureTemplate> template(ServerLevel level) {
        return level.m_215082_().m_230407_(STRUCTURE);
    }

    // === SCHEDULING ===

    public boolean isEnabled() {
        return CruiseConfig.GHOST_SHIP.get();
    }

    /** Days until the next ghost ship, between the configured least and most. */
    public long nextStartDelay(RandomSource random) {
        return EventClock.days(random,
                CruiseConfig.GHOST_SHIP_LEAST_DAYS.get(),
                CruiseConfig.GHOST_SHIP_MOST_DAYS.get());
    }

    @Override
    public long retryDelay() {
        return SeaSpots.retryDelay("ghost_ship", super.retryDelay());
    }

    /**
     * The length is fixed and the random is unused. A start at 13000 runs to 23000, the value of
     * DAWN; a start at 14399 runs to 24399.
     */
    public long duration(RandomSource random) {
        return 10000L;
    }

    /**
     * Whether {@code dayTime} falls in the window after {@link #NIGHTFALL} in which a ghost ship
     * may start. {@code Math.floorMod} keeps negative day counters on the right clock face.
     */
    public static boolean isNightfall(long dayTime) {
        // Math.floorMod keeps the hour in 0..23999 even for a negative counter, so -11000 reads as
        // 13000. The window runs from 13000 to 14399.
        long hour = Math.floorMod(dayTime, 24000L);
        return hour >= NIGHTFALL && hour < NIGHTFALL + FALLS_WITHIN;
    }

    /**
     * Looks for a spot at sea ahead of the player, clear of other ships and known villages,
     * and writes the berth into {@code data}. The event's position is the ship's centre.
     */
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data) {
        if (!isNightfall(level.m_46468_()))return Optional.empty();
        Optional<StructureTemplate> template = template(level);
        if (template.isEmpty())return Optional.empty();

        Vec3i size = MerchantShip.size(template.get(), Rotation.NONE);
        Optional<SeaSpots.Spot> spot = SeaSpots.readAhead("ghost_ship", level, player, random,
                (from, dice, ahead) -> SeaSpots.atSea(level, from, dice, size, 4, ahead));
        if (spot.isEmpty())return Optional.empty();

        BoundingBox box = MerchantShip.box(template.get(), spot.get().rotation(), spot.get().corner());
        if (!DistressEvent.clearOfShips(level.m_7654_(), box, -1)
            || !KnownVillages.of(level).near(box.m_162394_(), 80).isEmpty()) {
            return Optional.empty();
        }

        write(data, spot.get().corner(), spot.get().rotation(), true);
        // The returned position is the box centre, the same point middle() falls back to.
        return Optional.of(box.m_162394_());
    }

    /** The anchoring of a ghost ship, and whether it lifts at dawn. */
    public static CompoundTag write(CompoundTag data, BlockPos corner, Rotation rotation, boolean untilDawn) {
        Berth.write(data, corner, rotation);
        data.m_128379_(UNTIL_DAWN, untilDawn);
        return data;
    }

    /** Where the ghost ship lies, or {@code null} if no berth is written. */
    @Nullable
    public static BoundingBox box(WorldEvent event) {
        return Berth.box(event.data());
    }

    /** The centre of the ship, or the event's position if no berth is written. */
    public static BlockPos middle(WorldEvent event) {
        BoundingBox box = box(event);
        return box == null ? event.pos() : box.m_162394_();
    }

    // === RUNNING ===

    /**
     * Fixes the berth's box, spreads the rumour and tells nearby players. Placing the ship
     * waits for {@link #tryToPlace}.
     */
    public boolean start(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        Optional<StructureTemplate> template = template(level);
        if (template.isEmpty() || !Berth.isWritten(data))return false;
        // The box is stored with the berth so box() can read it without the template.
        Berth.keep(data, MerchantShip.box(template.get(), Berth.rotation(data), Berth.corner(data)));

        VillageRumours.from(level, event, INSTANCE.rumourRange());
        for (ServerPlayer player : level.m_6907_()) {
            if (Whereabouts.within(player, event.pos(), TOLD)) {
                player.m_5661_(told(player.m_20185_(), player.m_20189_(), event)
                    .m_130940_(ChatFormatting.DARK_AQUA), false);
            }
        }
        // The first tick runs at once, so fog goes out as the event starts.
        tick(level, event);
        return true;
    }

    /** Whether an event that ends at dawn should lift at {@code dayTime}. */
    public static boolean lifts(WorldEvent event, long dayTime) {
        // A missing UntilDawn key reads as false, so such an event is never stopped here by
        // daylight.
        return event.data().m_128471_(UNTIL_DAWN) && !FallingStarEvent.isNight(dayTime);
    }

    /** Stops at dawn; otherwise updates the fog, then tries to place the ship or sounds it. */
    public void tick(ServerLevel level, WorldEvent event) {
        // Lifting is checked before the fog is sent, so no fog goes out on the tick the event
        // stops; end() then clears it.
        if (lifts(event, level.m_46468_())) {
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
            return;
        }
        fog(level, event);

        if (!isPlaced(event)) {
            tryToPlace(level, event);
        } else if (level.m_46467_() / 20L % FlorianFog.BELL_EVERY == 0L) {
            // Every six seconds, an ambient sound above the placed ship.
            BlockPos middle = middle(event);
            if (level.m_46749_(middle)) {
                level.m_6263_(null, middle.m_123341_() + 0.5, level.m_5736_() + 8.0, middle.m_123343_() + 0.5,
                    SoundEvents.f_11699_, SoundSource.AMBIENT, 4.0F, 0.6F);
            }
        }
    }

    public static boolean isPlaced(WorldEvent event) {
        return event.data().m_128471_(PLACED);
    }

    private static void tryToPlace(ServerLevel level, WorldEvent event) {
        BoundingBox box = box(event);
        Optional<StructureTemplate> template = template(level);
        if (box == null || template.isEmpty()
            || !level.m_151572_(box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_())) {
            return;
        }
        if (!event.data().m_128471_(SOUNDED)) {
            // The sounding runs only until it first succeeds. SOUNDED is not set on failure, and
            // sound() may already have stopped the event.
            if (!sound(level, event, template.get()))return;
            event.data().m_128379_(SOUNDED, true);
        }

        // The ship is only placed once a player stands in the thickest fog.
        if (someoneInTheThick(level, middle(event))) comeDown(level, event);
    }

    /** Whether a non-spectator player stands where the fog is at full strength. */
    public static boolean someoneInTheThick(ServerLevel level, BlockPos middle) {
        for (ServerPlayer player : level.m_6907_()) {
            // Spectators never count, so they cannot bring the ship down.
            if (!player.m_5833_() && FlorianFog.strength(middle, player.m_20185_(), player.m_20189_()) >= 1.0F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that there is sea under the berth; if not, moves the berth to deeper water, or
     * stops the event when none is found.
     */
    private static boolean sound(ServerLevel level, WorldEvent event, StructureTemplate template) {
        CompoundTag data = event.data();
        BoundingBox box = box(event);
        if (box == null)return false;

        if (SeaSpots.seaUnder(level, new BlockPos(box.m_162395_(), box.m_162396_(), box.m_162398_()), box.m_71056_(),
                box.m_71058_())) {
            return true;
        }

        Optional<BlockPos> deeper = DistressEvent.deeperWater(level, event, template);
        // Without deeper water the event is stopped, and false tells callers not to go on.
        if (deeper.isEmpty()) {
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
            return false;
        }
        Berth.moveTo(data, deeper.get());
        // The box is recomputed at the new corner so later reads follow the move.
        Berth.keep(data, MerchantShip.box(template, Berth.rotation(data), deeper.get()));
        return true;
    }

    /**
     * Places the ship when its chunks are loaded, no player is in the way and the sea under
     * it has been sounded; then loads its chests and spawns the crew.
     */
    public static boolean comeDown(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        Optional<StructureTemplate> template = template(level);
        BoundingBox box = box(event);
        if (isPlaced(event) || box == null || template.isEmpty()
            || !level.m_151572_(box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_())) {
            return false;
        }

        // Players are checked before sounding because sounding may move the berth.
        if (!SeaSpots.clearOfPlayers(level, box) || !sound(level, event, template.get())) {
            return false;
        }

        // The box is read again because sound() may have moved the berth. The player check repeats
        // against the new box.
        box = box(event);
        Rotation rotation = Berth.rotation(data);
        BlockPos corner = Berth.corner(data);
        if (box == null || !SeaSpots.clearOfPlayers(level, box)
            || !MerchantShip.place(level, template.get(), rotation, corner)) {
            return false;
        }

        // Set right after placing, so tick() turns to the ambient sound and a later comeDown()
        // returns false instead of placing twice.
        data.m_128379_(PLACED, true);

        FlorianFog.load(level, box,
            MerchantShip.at(template.get(), rotation, corner, ShipCargo.HIDDEN_CHEST),
            MerchantShip.at(template.get(), rotation, corner, FlorianFog.CAPTAINS_CHEST),
            level.m_213780_());
        ListTag crew = new ListTag();
        man(level, event, box, template.get(), FlorianFog.BRUTE, FlorianFog.BRUTE_POSTS,
            CruiseConfig.GHOST_SHIP_BRUTES.get(), crew);
        man(level, event, box, template.get(), FlorianFog.GRUNT, FlorianFog.GRUNT_POSTS,
            CruiseConfig.GHOST_SHIP_GRUNTS.get(), crew);
        // Replaces any earlier crew list; crew() reads it back as int-array tags.
        data.m_128365_(CREW, crew);
        return true;
    }

    /**
     * Spawns {@code count} crew of the given type at the posts, reusing posts when there are
     * more crew than posts. Each is tagged with {@link #CREW_OF}, kept from despawning and
     * recorded in {@code crew}.
     */
    private static void man(ServerLevel level, WorldEvent event, BoundingBox box, StructureTemplate template,
                            ResourceLocation pirate, List<BlockPos> posts, int count, ListTag crew) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(pirate);
        // If the registry returns a type under a different key, no crew of this kind is spawned.
        if (type == null || !pirate.equals(ForgeRegistries.ENTITY_TYPES.getKey(type)))return;

        CompoundTag data = event.data();
        for (int i = 0; i < count; i++) {
            BlockPos post = DistressEvent.standing(level, box,
                MerchantShip.at(template, Berth.rotation(data), Berth.corner(data), posts.get(i % posts.size())));
            Entity drowned = type.m_262455_(level, (CompoundTag) null, null, post, MobSpawnType.EVENT, false, false);
            // A failed spawn is skipped, so the crew list may hold fewer than count.
            if (drowned == null)continue;
            // The event id lets GhostCrewWatch refuse this entity once the event no longer runs,
            // for example when its chunk loads later.
            drowned.getPersistentData().m_128405_(CREW_OF, event.id());
            if (drowned instanceof Mob mob) {
                mob.m_21530_();
            }
            // Stored as an int-array tag, which is the tag type 11 that crew() filters on.
            crew.add(NbtUtils.m_129226_(drowned.m_20148_()));
        }
    }

    /** The crew members that are still loaded and alive. */
    public static List<Entity> crew(ServerLevel level, WorldEvent event) {
        List<Entity> crew = new ArrayList<>();
        // 11: int-array tags, as UUIDs are stored.
        for (Tag tag : event.data().m_128437_(CREW, 11)) {
            Entity drowned = level.m_8791_(NbtUtils.m_129233_(tag));
            // Unloaded or dead crew are left out, so callers act only on loaded, living ones.
            if (drowned != null && drowned.m_6084_()) crew.add(drowned);
        }
        return crew;
    }

    // === THE FOG ===

    /**
     * Sends each player in the fog its strength, and clears it for those who left. Players
     * no longer in the level are forgotten.
     */
    private static void fog(ServerLevel level, WorldEvent event) {
        BlockPos middle = middle(event);
        for (ServerPlayer player : level.m_6907_()) {
            float strength = FlorianFog.strength(middle, player.m_20185_(), player.m_20189_());
            if (strength > 0.0F) {
                // Sent on every tick while the player is in the fog, not only when the strength
                // changes.
                send(player, strength);
                IN_IT.put(player.m_20148_(), new Sent(event.id(), strength));
            } else if (leaves(player, event)) {
                send(player, 0.0F);
            }
        }

        // Only this event's entries are dropped, and only for players the level can no longer
        // find. Other events' entries are left alone.
        IN_IT.entrySet().removeIf(sent -> sent.getValue().event() == event.id()
            && level.m_46003_(sent.getKey()) == null);
    }

    private static boolean leaves(ServerPlayer player, WorldEvent event) {
        Sent sent = IN_IT.get(player.m_20148_());
        // A player whose last fog came from another event is not cleared here, so overlapping
        // events do not wipe each other's fog. The entry is removed so the clear is sent once.
        if (sent == null || sent.event() != event.id())return false;
        IN_IT.remove(player.m_20148_());
        return true;
    }

    private static void send(ServerPlayer player, float strength) {
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FogPackets.Fog(strength));
    }

    /** The fog strength last sent to the player, or 0 if none. */
    public static float sentTo(Player player) {
        Sent sent = IN_IT.get(player.m_20148_());
        return sent == null ? 0.0F : sent.strength();
    }

    /** The running ghost ship whose fog covers this position; only ever in the Overworld. */
    @Nullable
    public static WorldEvent at(ServerLevel level, BlockPos pos) {
        // Outside the Overworld no position is ever in a ghost ship's fog.
        if (level.m_46472_() != Level.f_46428_)return null;
        for (WorldEvent event : AkumaWorldEvents.running(level.m_7654_(), INSTANCE)) {
            // Measured from the block's centre, as for players.
            if (FlorianFog.strength(middle(event), pos.m_123341_() + 0.5, pos.m_123343_() + 0.5) > 0.0F) {
                return event;
            }
        }
        return null;
    }

    /** Lifts the fog off everyone who stood in it, removes the crew and the ship. */
    public void end(ServerLevel level, WorldEvent event) {
        for (ServerPlayer player : level.m_6907_()) {
            // Clears the fog only for players whose last fog came from this event.
            if (leaves(player, event)) send(player, 0.0F);
            if (Whereabouts.within(player, event.pos(), TOLD)) {
                player.m_5661_(Component.m_237115_("inocruise.fog.lifted")
                    .m_130940_(ChatFormatting.DARK_AQUA), false);
            }
        }
        // Only loaded crew are discarded here. Crew in unloaded chunks are refused by
        // GhostCrewWatch when they next join, since this event no longer runs.
        crew(level, event).forEach(Entity::m_146870_);
        BoundingBox box = box(event);
        // The ship is removed only if it was placed; an event that never came down leaves the
        // world untouched.
        if (box != null && isPlaced(event))MerchantShip.remove(level, box);
    }

    // === GHOST CREW ===

    /**
     * Refuses crew members tagged with {@link #CREW_OF} whose ghost ship event is no longer
     * running.
     */
    @Mod.EventBusSubscriber(modid = "inocruise")
    public static final class GhostCrewWatch {

        private GhostCrewWatch() {}

        @SubscribeEvent
        public static void onGhostCrewJoins(EntityJoinLevelEvent join) {
            // Only living entities are checked for the tag.
            if (!(join.getEntity() instanceof LivingEntity))return;
            if (!(join.getLevel() instanceof ServerLevel level)
                || !join.getEntity().getPersistentData().m_128441_(CREW_OF))return;
            int id = join.getEntity().getPersistentData().m_128451_(CREW_OF);
            // The id must also belong to a ghost ship, so an id of another event type does not
            // keep the crew.
            if (AkumaWorldEvents.get(level.m_7654_(), id)
                .filter(event -> ID.equals(event.type()))
                .isEmpty()) {
                // Cancelling the join keeps crew from outliving their event.
                join.setCanceled(true);
            }
        }
    }

    // === THE WHISPERS ===

    /** Tells a player at {@code x, z} which way and how far the fog lies. */
    public static MutableComponent told(double x, double z, WorldEvent event) {
        // The direction and distance are measured to the event's position, which findPlace sets to
        // the ship's centre.
        double dx = event.pos().m_123341_() + 0.5 - x;
        double dz = event.pos().m_123343_() + 0.5 - z;
        return Component.m_237110_("inocruise.fog.fallen",
            new Object[]{Whereabouts.wind(Whereabouts.way(dx, dz)), Whereabouts.about(Math.sqrt(dx * dx + dz * dz))});
    }

    @Nullable
    public Component startMessage(WorldEvent event) {
        return null;
    }

    @Nullable
    public Component warningMessage(WorldEvent event) {
        return null;
    }

    @Nullable
    public Component endMessage(WorldEvent event) {
        return null;
    }

    /** The rumour villagers pass on; a generic one when the event cannot be placed. */
    @Nullable
    public Component rumour(WorldEvent event) {
        Whereabouts.From from = Whereabouts.rumourOf(event);
        // Without a known source place the wild rumour is used.
        return from != null
            ? Component.m_237110_("inocruise.fog.rumour", new Object[]{from.far(), from.wind(), from.place()})
            : Component.m_237115_("inocruise.fog.rumour.wild");
    }
}
