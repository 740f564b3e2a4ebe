package com.garrezo.inocruise.navigation;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.init.CruiseProfessions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Navigator's event hooks: XP scaling by talents, spare ingredients on crafts, and charting
 * the chunks a player travels through.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Navigation {
    public static final float FAIR_WIND = 1.01F;
    public static final float TRADE_WINDS = 1.02F;
    public static final float MAX_WAY = 1.075F;

    /** Banked for each newly charted chunk, before talents multiply it. */
    public static final long CHUNK_XP = 2;
    /** How often, in ticks, a player's position is checked against the log book. */
    public static final int EVERY = 40;
    /** How often, in ticks, a player's position is read for villages and charting. */
    public static final int CHUNK_EVERY = 10;

    private static final String ROOT = "inocruise";
    private static final String SAILED = "inocruise_sailed";

    private Navigation() {
    }

    /** The helmsman's multiplier from navigator talents. */
    public static float helmFactor(Player helmsman) {
        return (float) NavigatorTalents.helm(helmsman);
    }

    /** Scales navigator XP by the earner's talents. */
    @SubscribeEvent
    public static void paid(com.garrezo.akumalib.api.professions.ProfessionXpEvent event) {
        // Rounded to the nearest whole point: 25 XP at a 1.1 multiplier banks 28.
        if (event.getProfession() == CruiseProfessions.NAVIGATOR.get()) {
            event.setAmount(Math.round(event.getAmount() * NavigatorTalents.xp(event.getEntity())));
        }
    }

    /**
     * On a navigator craft, a talent roll may hand back one of the used ingredients.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void charted(com.garrezo.akumalib.api.workstations.ProfessionCraftEvent event) {
        net.minecraft.world.entity.player.Player player = event.getEntity();
        if (event.getWorkstation().getProfession() != CruiseProfessions.NAVIGATOR.get()) {
            return;
        }

        // The talent value is a chance tested against a float in [0, 1): 0 never triggers and 1 or
        // more always does.
        if (player.m_217043_().m_188501_() < NavigatorTalents.ingredients(player)) {
            // Return one random non-empty ingredient; damageable ones are never given back.
            java.util.List<net.minecraft.world.item.ItemStack> spare = event.getIngredients().stream()
                    .filter(stack -> !stack.m_41619_() && !stack.m_41763_()).toList();
            if (!spare.isEmpty()) {
                player.m_150109_().m_150079_(spare.get(player.m_217043_().m_188503_(spare.size())).m_255036_(1));
            }
        }
    }

    /** The last position each player was read at, to tell whether they moved. */
    private static final java.util.Map<java.util.UUID, Long> STOOD = new java.util.concurrent.ConcurrentHashMap<>();

    /** The last position each player was checked against the log book at. */
    private static final java.util.Map<java.util.UUID, Long> VISITED = new java.util.concurrent.ConcurrentHashMap<>();

    @SubscribeEvent
    public static void left(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping both entries on logout keeps the maps from growing with every player who has
        // ever joined.
        STOOD.remove(event.getEntity().m_20148_());
        VISITED.remove(event.getEntity().m_20148_());
    }

    /** Periodically reads each player's position for villages, the log book and charting. */
    @SubscribeEvent
    public static void travelled(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player) || player.m_5833_()) {
            return;
        }

        // EVERY must stay a multiple of CHUNK_EVERY, or the nested log-book check fires less often
        // or never.
        if (player.f_19797_ % CHUNK_EVERY == 0) {
            // The block position mixed with the dimension, so the same coordinates in another dimension differ.
            long here = player.m_20183_().m_121878_() ^ ((long) player.m_9236_().m_46472_().m_135782_().hashCode() << 40);

            Long stood = STOOD.put(player.m_20148_(), here);
            // The first read after login always counts as moving.
            boolean moved = stood == null || stood != here;

            // Villages are counted in the overworld only.
            if (moved && player.m_9236_().m_46472_() == Level.f_46428_) {
                com.garrezo.inocruise.village.VillageNames.walked(player);
            }

            if (player.f_19797_ % EVERY == 0) {
                Long visited = VISITED.put(player.m_20148_(), here);
                // The log book is rechecked only if the player stood elsewhere at the previous
                // log-book check.
                if (visited == null || visited != here) {
                    com.garrezo.inocruise.navigation.LogBook.visit(player);
                }
                // Cleared every EVERY ticks, whether or not the player moved.
                player.getPersistentData().m_128473_(SAILED);
            }

            if (moved) {
                // Charting uses the chunk the player stands in; standing still never reaches it.
                explored(player, player.m_9236_().m_46472_(), player.m_146902_());
            }
        }
    }

    /** What you have charted, per dimension, per region of 32×32 chunks (one 16-long bit set each). */
    private static final String CHARTED = "charted_chunks";

    /**
     * Marks a chunk as known to the Navigator, banking the first read of it. Idempotent: charting
     * something twice is not a second discovery. True when this was new ground.
     */
    public static boolean explored(ServerPlayer player, net.minecraft.resources.ResourceKey<Level> dimension, net.minecraft.world.level.ChunkPos chunk) {
        // Non-navigators chart nothing, so their travel is not remembered for later.
        if (!AkumaProfessions.canPractice(player, CruiseProfessions.NAVIGATOR.get())) return false;

        CompoundTag charted = root(player).m_128469_(CHARTED);
        CompoundTag world = charted.m_128469_(dimension.m_135782_().toString());
        // The arithmetic shift floors negatives: chunk x -1 falls in region -1, not 0.
        String region = (chunk.f_45578_ >> 5) + "," + (chunk.f_45579_ >> 5);
        // 16 longs = 1024 bits: every chunk of a 32×32 region has a bit of its own.
        long[] bits = world.m_128425_(region, 12) ? world.m_128467_(region) : new long[16];
        // An array of the wrong length is replaced, so the index below always stays in bounds.
        if (bits.length != 16) bits = new long[16];

        // Index runs 0 to 1023; chunk (-1, 2) gives 31 + 64 = 95, which is bit 31 of word 1.
        int index = ((chunk.f_45578_ & 31) + ((chunk.f_45579_ & 31) << 5));
        long mask = 1L << (index & 63);
        if ((bits[index >> 6] & mask) != 0) return false;
        bits[index >> 6] |= mask;

        world.m_128365_(region, new net.minecraft.nbt.LongArrayTag(bits));
        charted.m_128365_(dimension.m_135782_().toString(), world);
        // Each compound is put back into its parent, since a missing one comes back unattached.
        root(player).m_128365_(CHARTED, charted);

        // Two points per chunk times the chunks talent; the talent event then scales the total
        // again.
        AkumaProfessions.addXp(player, CruiseProfessions.NAVIGATOR.get(), CHUNK_XP * NavigatorTalents.chunks(player));

        return true;
    }

    private static CompoundTag root(Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag root = persisted.m_128469_(ROOT);
        persisted.m_128365_(ROOT, root);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);

        return root;
    }
}
