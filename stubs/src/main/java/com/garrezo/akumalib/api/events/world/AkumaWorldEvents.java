// Replacement for akumalib's AkumaWorldEvents, written from this mod's calls.
package com.garrezo.akumalib.api.events.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/** The world-event types and the per-server scheduler that starts, ticks, warns about and ends their events. */
public class AkumaWorldEvents {
    private static final Map<ResourceLocation, WorldEventType> TYPES = new LinkedHashMap<>();
    private static final String NAME = "akumalib_world_events";
    private static MinecraftServer server;
    private static State state;

    private AkumaWorldEvents() {}

    public static synchronized void register(WorldEventType type) { TYPES.put(type.getId(), type); }

    public static synchronized Optional<WorldEventType> type(ResourceLocation id) { return Optional.ofNullable(TYPES.get(id)); }

    /** A heard rumour: its text and the event it tells of. */
    public record Rumour(Component text, WorldEvent event) {}

    /** The scheduler's saved state: running events, next start per type, the next number. */
    public static class State extends SavedData {
        final Map<Integer, WorldEvent> running = new LinkedHashMap<>();
        final Map<ResourceLocation, Long> nextStart = new HashMap<>();
        int nextId = 1;

        public State() {}

        public static State load(CompoundTag tag) {
            State s = new State();
            s.nextId = Math.max(1, tag.m_128451_("NextId"));
            ListTag list = tag.m_128437_("Running", 10);
            for (int i = 0; i < list.size(); i++) { WorldEvent e = WorldEvent.load(list.m_128728_(i)); s.running.put(e.id(), e); }
            CompoundTag next = tag.m_128469_("NextStart");
            for (String k : next.m_128431_()) s.nextStart.put(new ResourceLocation(k), next.m_128454_(k));
            return s;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("NextId", nextId);
            ListTag list = new ListTag();
            for (WorldEvent e : running.values()) list.add(e.save());
            tag.m_128365_("Running", list);
            CompoundTag next = new CompoundTag();
            nextStart.forEach((k, v) -> next.m_128356_(k.toString(), v));
            tag.m_128365_("NextStart", next);
            return tag;
        }
    }

    private static synchronized State state(MinecraftServer s) {
        if (server != s || state == null) {
            server = s;
            state = s.m_129783_().m_8895_().m_164861_(State::load, State::new, NAME);
        }
        return state;
    }

    public static synchronized void load(MinecraftServer s) { state(s); }

    public static synchronized void unload() { server = null; state = null; }

    private static long now(MinecraftServer s) { return s.m_129783_().m_46467_(); }

    /** One server tick: due types try to start near a random online player; running events tick, warn and end. */
    public static synchronized void tick(MinecraftServer s) {
        State st = state(s);
        long now = now(s);
        RandomSource random = s.m_129783_().f_46441_;
        for (WorldEventType type : List.copyOf(TYPES.values())) {
            if (!type.isEnabled()) continue;
            Long due = st.nextStart.get(type.getId());
            if (due == null) { st.nextStart.put(type.getId(), now + type.nextStartDelay(random)); st.m_77762_(); continue; }
            if (now < due) continue;
            List<ServerPlayer> players = s.m_6846_().m_11314_();
            Optional<WorldEvent> started = Optional.empty();
            if (!players.isEmpty()) {
                ServerPlayer player = players.get(random.m_188503_(players.size()));
                ServerLevel level = player.m_284548_();
                CompoundTag data = new CompoundTag();
                Optional<BlockPos> place = type.findPlace(level, player, random, data);
                if (place.isPresent()) started = startAt(level, type, place.get(), data);
            }
            st.nextStart.put(type.getId(), started.map(e -> e.endTime() + type.nextStartDelay(random)).orElse(now + Math.max(1, type.retryDelay())));
            st.m_77762_();
        }
        for (WorldEvent event : List.copyOf(st.running.values())) {
            if (!st.running.containsKey(event.id())) continue;
            WorldEventType type = TYPES.get(event.type());
            ServerLevel level = s.m_129880_(event.dimension());
            if (type == null || level == null) continue;
            type.tick(level, event);
            if (!st.running.containsKey(event.id())) continue;
            long left = event.remaining(now);
            long warnAt = Math.min(2400L, (event.endTime() - event.startTime()) / 4);
            if (!event.warned && left <= warnAt && left > 0) {
                event.warned = true;
                tell(level, type.warningMessage(event));
                st.m_77762_();
            }
            if (left <= 0) finish(s, event);
        }
    }

    private static void tell(ServerLevel level, Component message) {
        if (message == null) return;
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_())
            if (p.m_9236_() == level) p.m_213846_(message);
    }

    private static synchronized void finish(MinecraftServer s, WorldEvent event) {
        State st = state(s);
        if (st.running.remove(event.id()) == null) return;
        st.m_77762_();
        WorldEventType type = TYPES.get(event.type());
        ServerLevel level = s.m_129880_(event.dimension());
        if (type == null || level == null) return;
        type.end(level, event);
        tell(level, type.endMessage(event));
    }

    /** Starts an event of this type here and now with this data; empty if the type refused. */
    public static synchronized Optional<WorldEvent> startAt(ServerLevel level, WorldEventType type, BlockPos pos, CompoundTag data) {
        MinecraftServer s = level.m_7654_();
        State st = state(s);
        long now = now(s);
        int id = st.nextId++;
        WorldEvent event = new WorldEvent(id, type.getId(), level.m_46472_(), pos, now, now + Math.max(1, type.duration(level.f_46441_)), data == null ? new CompoundTag() : data);
        st.running.put(id, event);
        st.m_77762_();
        if (!type.start(level, event)) { st.running.remove(id); return Optional.empty(); }
        tell(level, type.startMessage(event));
        return Optional.of(event);
    }

    public static boolean stop(MinecraftServer s, int id) {
        WorldEvent event;
        synchronized (AkumaWorldEvents.class) { event = state(s).running.get(id); }
        if (event == null) return false;
        finish(s, event);
        return true;
    }

    public static synchronized Optional<WorldEvent> get(MinecraftServer s, int id) { return Optional.ofNullable(state(s).running.get(id)); }

    public static synchronized Collection<WorldEvent> running(MinecraftServer s, WorldEventType type) {
        List<WorldEvent> out = new ArrayList<>();
        for (WorldEvent e : state(s).running.values()) if (e.type().equals(type.getId())) out.add(e);
        return out;
    }

    /** Every running event, of every type. */
    public static synchronized Collection<WorldEvent> running(MinecraftServer s) { return List.copyOf(state(s).running.values()); }

    /** Whether the event this entity belongs to is over (an entity of no event, id 0, belongs to none). */
    public static boolean hasEnded(Entity entity, int eventId) {
        if (eventId <= 0 || entity.m_9236_().m_5776_() || entity.m_20194_() == null) return false;
        return get(entity.m_20194_(), eventId).isEmpty();
    }

    /** The rumours heard here: events told of within their type's range, from the event or the village that tells it. */
    public static synchronized Collection<Rumour> rumoursNear(MinecraftServer s, Vec3 pos) {
        List<Rumour> out = new ArrayList<>();
        for (WorldEvent e : state(s).running.values()) {
            WorldEventType type = TYPES.get(e.type());
            if (type == null) continue;
            Whereabouts.From from = Whereabouts.rumourOf(e);
            double range = type.rumourRange();
            boolean near = dist(pos, e.pos()) <= range || (from != null && dist(pos, from.square()) <= range);
            if (!near) continue;
            Component text = type.rumour(e);
            if (text != null) out.add(new Rumour(text, e));
        }
        out.sort(Comparator.comparingDouble(r -> dist(pos, r.event().pos())));
        return out;
    }

    /** The text of the nearest running event that is told of at all. */
    public static synchronized Optional<Component> nearestRumour(MinecraftServer s, Vec3 pos) {
        Component best = null;
        double bestDist = Double.MAX_VALUE;
        for (WorldEvent e : state(s).running.values()) {
            WorldEventType type = TYPES.get(e.type());
            if (type == null) continue;
            double d = dist(pos, e.pos());
            if (d >= bestDist) continue;
            Component text = type.rumour(e);
            if (text != null) { best = text; bestDist = d; }
        }
        return Optional.ofNullable(best);
    }

    private static double dist(Vec3 a, BlockPos b) {
        double dx = a.f_82479_ - (b.m_123341_() + 0.5), dz = a.f_82481_ - (b.m_123343_() + 0.5);
        return Math.sqrt(dx * dx + dz * dz);
    }
}
