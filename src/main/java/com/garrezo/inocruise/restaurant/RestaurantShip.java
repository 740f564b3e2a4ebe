package com.garrezo.inocruise.restaurant;

import com.garrezo.inocruise.economy.ship.MerchantShip;
import com.garrezo.inocruise.init.CruiseEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The restaurant ship's layout: every place a person stands, sits or serves from, relative to the
 * template's origin and mapped through the build's rotation.
 */
public final class RestaurantShip {
    public static final ResourceLocation FILE = new ResourceLocation("inocruise", "restaurant_ship");
    public static final int WATERLINE = 4;

    public static final BlockPos STEWARD_SPOT = new BlockPos(17, 8, 5);
    public static final BlockPos CHEF_SPOT = new BlockPos(18, 12, 10);

    /** A table's zone of the floor. */
    public enum Room {
        DINING, LOUNGE, TERRACE
    }

    /**
     * One chair, whole: where to stand it, where it looks, which table it belongs to and the room
     * it is in. Positions are the template's; rotation is applied where the seat is taken.
     */
    public record Seat(BlockPos pos, Direction looks, int table, Room room) {
    }

    public static final List<Seat> SEATS = List.of(
            // the dining room
            new Seat(new BlockPos(14, 8, 9), Direction.EAST, 0, Room.DINING),
            new Seat(new BlockPos(16, 8, 9), Direction.WEST, 0, Room.DINING),
            new Seat(new BlockPos(21, 8, 7), Direction.EAST, 1, Room.DINING),
            new Seat(new BlockPos(23, 8, 7), Direction.WEST, 1, Room.DINING),
            new Seat(new BlockPos(25, 8, 7), Direction.EAST, 2, Room.DINING),
            new Seat(new BlockPos(27, 8, 7), Direction.WEST, 2, Room.DINING),
            new Seat(new BlockPos(26, 8, 12), Direction.SOUTH, 3, Room.DINING),
            new Seat(new BlockPos(26, 8, 14), Direction.NORTH, 3, Room.DINING),
            // the lounge
            new Seat(new BlockPos(34, 8, 7), Direction.EAST, 4, Room.LOUNGE),
            new Seat(new BlockPos(36, 8, 7), Direction.WEST, 4, Room.LOUNGE),
            new Seat(new BlockPos(34, 8, 13), Direction.EAST, 5, Room.LOUNGE),
            new Seat(new BlockPos(36, 8, 13), Direction.WEST, 5, Room.LOUNGE),
            new Seat(new BlockPos(37, 8, 10), Direction.EAST, 6, Room.LOUNGE),
            new Seat(new BlockPos(39, 8, 10), Direction.WEST, 6, Room.LOUNGE),
            // the terrace
            new Seat(new BlockPos(31, 8, 8), Direction.NORTH, 7, Room.TERRACE),
            new Seat(new BlockPos(31, 8, 12), Direction.SOUTH, 8, Room.TERRACE)
    );

    /** The number of tables; the seats' table indices count from zero. */
    public static final int TABLES = 9;

    /** Where the pianist plays. */
    public static final BlockPos PIANO = new BlockPos(14, 8, 13);

    /** The way the piano faces. */
    public static final Direction PIANO_FACING = Direction.EAST;

    /** Where someone on rounds stands, where it looks, and whether the post is at a table. */
    public record Post(BlockPos pos, Direction looks, boolean table) {
    }

    /** The dining floor's rounds for the waiters. */
    public static final List<Post> WAITERS_POSTS = List.of(
            new Post(new BlockPos(19, 8, 7), Direction.NORTH, false),
            new Post(new BlockPos(16, 8, 7), Direction.NORTH, false),
            new Post(new BlockPos(15, 8, 8), Direction.SOUTH, true),
            new Post(new BlockPos(22, 8, 8), Direction.NORTH, true),
            new Post(new BlockPos(26, 8, 8), Direction.NORTH, true),
            new Post(new BlockPos(27, 8, 13), Direction.WEST, true)
    );

    /** The galley's rounds for the kitchen hands. */
    public static final List<Post> KITCHEN_POSTS = List.of(
            new Post(new BlockPos(17, 12, 8), Direction.NORTH, false),
            new Post(new BlockPos(19, 12, 8), Direction.NORTH, false),
            new Post(new BlockPos(22, 12, 8), Direction.NORTH, false),
            new Post(new BlockPos(17, 12, 12), Direction.WEST, false),
            new Post(new BlockPos(23, 12, 9), Direction.NORTH, false)
    );

    /** Where the standing guests walk their rounds on the terrace. */
    public static final List<Post> TERRACE_POSTS = List.of(
            new Post(new BlockPos(30, 8, 9), Direction.EAST, false),
            new Post(new BlockPos(32, 8, 9), Direction.WEST, false),
            new Post(new BlockPos(30, 8, 11), Direction.EAST, false),
            new Post(new BlockPos(32, 8, 11), Direction.WEST, false),
            new Post(new BlockPos(33, 8, 10), Direction.EAST, false)
    );

    /** How many guests are seated. */
    public static final int LEAST_SEATED = 7;
    public static final int MOST_SEATED = 8;

    /** The guests walking instead, out on the terrace. */
    public static final int LEAST_STANDING = 2;
    public static final int MOST_STANDING = 3;

    /** The share of guests that are nobles. */
    public static final float NOBLE = 0.6F;

    /** The chance that a table with two chairs gets two guests. */
    public static final float IN_COMPANY = 0.75F;

    private RestaurantShip() {
    }

    public static Optional<StructureTemplate> template(ServerLevel level) {
        return MerchantShip.template(level, FILE);
    }

    /** The facing a rotation gives a node drawn facing south: turn it as the build turns. */
    public static float facing(Rotation rotation) {
        return rotation.m_55954_(Direction.SOUTH).m_122435_();
    }

    /**
     * Sets the way a mob looks everywhere at once: the body, the head and the previous rotation,
     * so it does not swing back before it moves.
     */
    private static void face(Mob who, float yaw) {
        who.m_146922_(yaw);
        who.f_19859_ = yaw;
        who.m_5618_(yaw);
        who.m_5616_(yaw);
    }

    /**
     * Takes up to {@code seated} seats: tables in random order, each taking one guest or, with
     * chance {@link #IN_COMPANY}, two.
     */
    public static List<Seat> seatsTaken(RandomSource random, int seated) {
        List<Integer> tables = new ArrayList<>();
        for (int table = 0; table < TABLES; table++) {
            tables.add(table);
        }
        // Tables are visited in shuffled order, and filling stops at seated, so the tables late in
        // the order stay empty.
        Collections.shuffle(tables, new Random(random.m_188505_()));

        List<Seat> taken = new ArrayList<>();
        for (int table : tables) {
            // Each table's chairs are shuffled too, so a table taking one guest uses a random
            // chair of its pair.
            List<Seat> chairs = new ArrayList<>(SEATS.stream().filter(seat -> seat.table() == table).toList());
            Collections.shuffle(chairs, new Random(random.m_188505_()));
            // Tables 7 and 8 have a single chair and never take two. With one guest at each of the
            // 9 tables the total is already 9, above MOST_SEATED, so the result always reaches
            // seated with these constants.
            int here = chairs.size() > 1 && random.m_188501_() < IN_COMPANY ? 2 : 1;
            // The cap can split a pair, leaving one chair of a two-guest table empty. The chance
            // is still drawn for tables after the list is full.
            for (int i = 0; i < here && taken.size() < seated; i++) {
                taken.add(chairs.get(i));
            }
        }
        return taken;
    }

    /**
     * Dresses one guest per room entry: about {@link #NOBLE} of them nobles, give or take one. Each
     * kind is dealt from its own shuffled deck.
     */
    public static List<RestaurantPersonEntity.Look> guests(RandomSource random, List<Room> rooms) {
        // Example: 8 seated plus 2 standing is 10 guests; 10 × 0.6 rounds to 6, so 5 to 7 nobles
        // after the give-or-take. The result is clamped to between zero and the guest count.
        long map = Math.round(rooms.size() * NOBLE);
        int count = Math.max(0,
                Math.min(rooms.size(), (int) map + random.m_188503_(3) - 1));

        List<Boolean> nobility = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            // The first count entries are nobles; the shuffle below spreads them over the guests.
            nobility.add(i < count);
        }
        Collections.shuffle(nobility, new Random(random.m_188505_()));

        List<RestaurantPersonEntity.Look> nobles = new ArrayList<>();
        List<RestaurantPersonEntity.Look> civilians = new ArrayList<>();
        List<RestaurantPersonEntity.Look> looks = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            boolean noble = nobility.get(i);
            List<RestaurantPersonEntity.Look> deck = noble ? nobles : civilians;
            // Each kind refills only when emptied, so a look repeats only after every look of that
            // kind has been dealt. Look.NOBLES and Look.CIVILIANS must not be empty, or the remove
            // below is called with index -1.
            if (deck.isEmpty()) {
                deck.addAll(noble ? RestaurantPersonEntity.Look.NOBLES : RestaurantPersonEntity.Look.CIVILIANS);
                Collections.shuffle(deck, new Random(random.m_188505_()));
            }
            // Prefer a look not yet worn in this room; if every one is, take the last card.
            int pick = deck.size() - 1;
            // The scan runs from the top card down, so the default pick is the same card a plain
            // deal would give.
            for (int j = deck.size() - 1; j >= 0; j--) {
                if (!inRoom(looks, rooms, rooms.get(i), deck.get(j))) {
                    pick = j;
                    break;
                }
            }
            looks.add(deck.remove(pick));
        }
        return looks;
    }

    private static boolean inRoom(List<RestaurantPersonEntity.Look> looks, List<Room> rooms, Room room,
                                  RestaurantPersonEntity.Look look) {
        // looks and rooms line up by index. Only the guests dressed so far, indices below
        // looks.size(), are compared.
        for (int i = 0; i < looks.size(); i++) {
            if (rooms.get(i) == room && looks.get(i) == look) {
                return true;
            }
        }
        return false;
    }

    private static List<RestaurantPersonEntity.Stop> stops(StructureTemplate template, Rotation rotation,
                                                           BlockPos corner, List<Post> posts) {
        List<RestaurantPersonEntity.Stop> stops = new ArrayList<>();
        for (Post post : posts) {
            // A post's facing is turned by the build's rotation, like the chairs and the piano.
            stops.add(new RestaurantPersonEntity.Stop(MerchantShip.at(template, rotation, corner, post.pos()),
                    rotation.m_55954_(post.looks()).m_122435_(), post.table()));
        }
        return stops;
    }

    /**
     * Creates one person at its place, dressed and facing {@code yaw}; it is not yet added to the
     * level.
     */
    @Nullable
    private static RestaurantPersonEntity person(ServerLevel level, BlockPos at, float yaw, int eventId,
                                                 RestaurantPersonEntity.Look look) {
        RestaurantPersonEntity person = CruiseEntities.RESTAURANT_PERSON.get().m_20615_(level);
        if (person == null) {
            return null;
        }
        // The half-block offsets centre the person on the block. y is the block's own height.
        person.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, yaw, 0.0F);
        person.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);
        person.setLook(look);
        person.board(eventId, at);
        // face runs after the position is set, so the body and head end up on yaw as well.
        face(person, yaw);
        return person;
    }

    /**
     * Brings a cast aboard: the pianist plays, the waiters and the kitchen hands take their rounds,
     * and of the guests some take their seats and the rest walk the terrace. {@code dish} is the
     * dish each waiter carries. Returns how many were added to the level.
     */
    public static int populate(ServerLevel level, StructureTemplate template, Rotation rotation, BlockPos corner,
                               int eventId, Item dish) {
        RandomSource random = level.m_213780_();
        int came = 0;

        BlockPos piano = MerchantShip.at(template, rotation, corner, PIANO);
        float pianoYaw = rotation.m_55954_(PIANO_FACING).m_122435_();
        RestaurantPersonEntity pianist = person(level, piano, pianoYaw, eventId, RestaurantPersonEntity.Look.PIANIST);
        if (pianist != null) {
            pianist.playAt(piano, pianoYaw);
            // Only people the level accepted are counted.
            came += level.m_7967_(pianist) ? 1 : 0;
        }

        List<RestaurantPersonEntity.Stop> floor = stops(template, rotation, corner, WAITERS_POSTS);
        List<RestaurantPersonEntity.Stop> kitchen = stops(template, rotation, corner, KITCHEN_POSTS);

        // Row one works the dining floor, row two the kitchen.
        RestaurantPersonEntity.Look[][] staff = {
                {RestaurantPersonEntity.Look.WAITER, RestaurantPersonEntity.Look.WAITRESS},
                {RestaurantPersonEntity.Look.KITCHEN_HAND, RestaurantPersonEntity.Look.KITCHEN_HAND_2}};
        // Each staff member starts at the post with its own index: the waiters at floor posts 0
        // and 1, the hands at kitchen posts 0 and 1. Both post lists need at least as many posts
        // as a row has looks. Each one gets the whole list as its rounds.
        for (int kind = 0; kind < staff.length; kind++) {
            List<RestaurantPersonEntity.Stop> rounds = kind == 0 ? floor : kitchen;
            for (int i = 0; i < staff[kind].length; i++) {
                RestaurantPersonEntity.Stop from = rounds.get(i);
                RestaurantPersonEntity one = person(level, from.pos(), from.yaw(), eventId, staff[kind][i]);
                if (one != null) {
                    // The waiters bring the dish asked for; the hands bring nothing.
                    one.rounds(kind == 0 ? RestaurantPersonEntity.Part.WAITER : RestaurantPersonEntity.Part.KITCHEN_HAND,
                            rounds, kind == 0 ? new ItemStack(dish) : ItemStack.f_41583_);
                    came += level.m_7967_(one) ? 1 : 0;
                }
            }
        }

        // Some guests sit, the rest walk the terrace.
        int seated = LEAST_SEATED + random.m_188503_(MOST_SEATED - LEAST_SEATED + 1);
        int standing = LEAST_STANDING + random.m_188503_(MOST_STANDING - LEAST_STANDING + 1);
        List<Seat> chairs = seatsTaken(random, seated);

        // Each guest's room, so looks can avoid repeating within a room.
        List<Room> rooms = new ArrayList<>(chairs.stream().map(Seat::room).toList());
        for (int i = 0; i < standing; i++) {
            rooms.add(Room.TERRACE);
        }
        List<RestaurantPersonEntity.Look> looks = guests(random, rooms);

        List<RestaurantPersonEntity.Stop> terrace = stops(template, rotation, corner, TERRACE_POSTS);
        // The loop runs over looks rather than seated, so it follows how many chairs were actually
        // taken.
        for (int i = 0; i < looks.size(); i++) {
            RestaurantPersonEntity guest;
            if (i < chairs.size()) {
                BlockPos chair = MerchantShip.at(template, rotation, corner, chairs.get(i).pos());
                float yaw = rotation.m_55954_(chairs.get(i).looks()).m_122435_();
                guest = person(level, chair, yaw, eventId, looks.get(i));
                if (guest != null) {
                    guest.sitAt(chair, yaw);
                }
            } else {
                // Standing guests start at successive terrace posts, wrapping around.
                RestaurantPersonEntity.Stop from = terrace.get((i - chairs.size()) % terrace.size());
                guest = person(level, from.pos(), from.yaw(), eventId, looks.get(i));
                if (guest != null) {
                    guest.rounds(RestaurantPersonEntity.Part.STANDING, terrace, ItemStack.f_41583_);
                }
            }
            if (guest != null) {
                // Some of the looks that may smoke get something to smoke.
                if (looks.get(i).maySmoke() && random.m_188501_() < RestaurantPersonEntity.SMOKES) {
                    smoke(random).ifPresent(guest::smoke);
                }
                // A guest the level refuses is not counted, but its smoke item has already been
                // drawn.
                came += level.m_7967_(guest) ? 1 : 0;
            }
        }
        return came;
    }

    /**
     * Picks a random registered item from {@link RestaurantPersonEntity#SMOKING} that can be worn
     * on the head; {@link Optional#empty} when none is available.
     */
    public static Optional<ItemStack> smoke(RandomSource random) {
        List<Item> has = new ArrayList<>();
        for (ResourceLocation id : RestaurantPersonEntity.SMOKING) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // The key must map back to the same id, so an id that resolves to some other entry is
            // dropped. Only items that can be equipped on the head are kept.
            if (item != null && id.equals(ForgeRegistries.ITEMS.getKey(item))
                    && item.canEquip(new ItemStack(item), EquipmentSlot.HEAD, null)) {
                has.add(item);
            }
        }
        // Each usable item is equally likely. An empty list gives no smoke and draws nothing from
        // random.
        return has.isEmpty() ? Optional.empty()
                : Optional.of(new ItemStack(has.get(random.m_188503_(has.size()))));
    }

    /** Spawns the named steward at {@code spot}, facing {@code yaw}, and adds it to the level. */
    @Nullable
    public static RestaurantStewardEntity spawnSteward(ServerLevel level, BlockPos spot, float yaw, int eventId) {
        RestaurantStewardEntity steward = CruiseEntities.RESTAURANT_STEWARD.get().m_20615_(level);
        if (steward == null) {
            return null;
        }
        steward.m_7678_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, yaw, 0.0F);
        steward.m_6518_(level, level.m_6436_(spot), MobSpawnType.EVENT, null, null);
        steward.boardShip(eventId, spot);
        face(steward, yaw);
        steward.m_6593_(Component.m_237115_("entity.inocruise.restaurant_steward"));
        steward.m_20340_(true);
        level.m_47205_(steward);
        return steward;
    }

    /** Spawns the named head chef at {@code spot}, facing {@code yaw}, and adds it to the level. */
    @Nullable
    public static HeadChefEntity spawnChef(ServerLevel level, BlockPos spot, float yaw, int eventId) {
        HeadChefEntity chef = CruiseEntities.HEAD_CHEF.get().m_20615_(level);
        if (chef == null) {
            return null;
        }
        chef.m_7678_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, yaw, 0.0F);
        chef.m_6518_(level, level.m_6436_(spot), MobSpawnType.EVENT, null, null);
        chef.attend(eventId, spot);
        face(chef, yaw);
        chef.m_6593_(Component.m_237115_("entity.inocruise.head_chef"));
        chef.m_20340_(true);
        level.m_47205_(chef);
        return chef;
    }
}
