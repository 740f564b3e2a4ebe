package com.garrezo.inocruise.treasure;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.economy.MerchantTalents;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseAdvancements;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.village.VillageMending;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Treasure hunts for Merchants.
 *
 * <p>A Merchant deciphers a treasure map of one of three {@link Grade grades}, pointing at a random
 * spot in the overworld. When the holder comes near the spot, {@link #bury} places a loot chest under
 * the ocean floor there (once per map, guarded by the {@link Buried} register), and the action bar
 * hints how close the holder is. Opening or breaking the chest marks it found and awards Merchant XP
 * and advancements; {@link #sweep} later removes opened chests, restoring the ground they replaced and
 * dropping any items left inside.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TreasureHunts {

    /** The map's NBT key: a compound with the map id, the target X/Z, the grade key, and, once the
     * chest is placed, a Buried flag and the chest's Y. Also the chest's persistent-data key for its grade. */
    public static final String TAG = "CruiseTreasure";
    /** Set in the chest's persistent data once it has paid out. */
    public static final String FOUND = "CruiseTreasureFound";
    /** The block state the chest replaced, restored when the chest vanishes. */
    public static final String GROUND = "CruiseTreasureGround";
    /** How long, in ticks, an opened chest stays before it vanishes. */
    public static final long LINGER = 6_000L;

    /* Distances for the chest placement and the proximity hints. */

    public static final double NEAR   = 24.0;
    /**
     * The thresholds nest as HERE < VERY_CLOSE < CLOSE < NEAR.
     */
    public static final double CLOSE  =  8.0;
    public static final double VERY_CLOSE = 4.0;
    public static final double HERE   =  1.5;

    private TreasureHunts() {}

    /* =====================================================================
     * The grade ladder — distance, rank, and the XP a find hands its Merchant
     * ===================================================================== */

    /** The three grades, weakest first, each locked behind a Merchant level. */
    public enum Grade {
        /**
         * The columns are the Merchant level, the nearest and farthest distance in blocks, and the
         * base XP.
         */
        RUMOR    (1,  150,  400, 100L),
        OLD      (20, 400,  900, 400L),
        LEGENDARY(75, 900, 1800, 1200L);

        /** The lowest Merchant level that can decipher this grade. */
        private final int level;
        /** The range, in blocks from the player, of the target's distance. */
        private final int nearest;
        private final int farthest;
        /** Base Merchant XP for finding the chest, scaled by {@link MerchantTalents#treasure}. */
        private final long xp;

        Grade(int level, int nearest, int farthest, long xp) {
            this.level = level;
            this.nearest = nearest;
            this.farthest = farthest;
            this.xp = xp;
        }

        public int level() {
            return level;
        }

        public int nearest() {
            return nearest;
        }

        public int farthest() {
            return farthest;
        }

        public long xp() {
            return xp;
        }

        /** The key used in the loot-table path, the item NBT and the lang keys. */
        public String key() {
            // Locale.ROOT keeps the key the same on every system locale, for example "legendary".
            return name().toLowerCase(Locale.ROOT);
        }

        /** The loot table its chest rolls. */
        public ResourceLocation lootTable() {
            // For example, OLD rolls inocruise:chests/treasure/old.
            return new ResourceLocation("inocruise", "chests/treasure/" + key());
        }

        /** Reads a saved grade key, falling back to {@link #RUMOR} for unknown keys. */
        public static Grade of(String key) {
            // An unknown or missing key falls back to RUMOR, so its chest rolls RUMOR loot and
            // pays RUMOR XP.
            for (var g : values()) {
                if (g.key().equals(key)) return g;
            }
            return RUMOR;
        }
    }

    /* =====================================================================
     * Decode
     * ===================================================================== */

    /** The outcome of {@link #decipher}. */
    public enum Result {
        /** A map was given. */
        DONE,
        /** The player cannot practise the {@link CruiseProfessions#MERCHANT Merchant} profession. */
        NOT_A_MERCHANT,
        /** The Merchant's level is below the grade's. */
        TOO_GREEN,
        /** The player is not in the overworld. */
        NOT_HERE
    }

    /**
     * Gives the player a treasure map to a random spot at a grade-scaled distance in a random
     * direction, placed in their inventory (or dropped if it is full).
     */
    public static Result decipher(ServerPlayer player, Grade grade) {
        // These checks run in this order, so a non-Merchant is reported before a low level or the
        // wrong dimension.
        if (!AkumaProfessions.canPractice(player, CruiseProfessions.MERCHANT.get())) return Result.NOT_A_MERCHANT;
        if (CruisePerks.level(player, CruiseProfessions.MERCHANT) < grade.level()) return Result.TOO_GREEN;
        if (player.m_9236_().m_46472_() != Level.f_46428_) return Result.NOT_HERE;

        RandomSource random = player.m_217043_();
        double angle = random.m_188500_() * Math.PI * 2.0;
        // For example, a RUMOR target lies between 150 and 400 blocks from the player.
        double distance = Mth.m_216263_(random, grade.nearest(), grade.farthest());
        // Y is resolved later, when the chest is buried.
        BlockPos target = BlockPos.m_274561_(
                player.m_20185_() + Math.cos(angle) * distance, 0, player.m_20189_() + Math.sin(angle) * distance);

        player.m_150109_().m_150079_(treasureMap(player.m_284548_(), target, grade));
        return Result.DONE;
    }

    /** A map of the target with a red X, named after its grade, carrying the treasure compound
     * with a fresh UUID. */
    public static ItemStack treasureMap(ServerLevel level, BlockPos target, Grade grade) {
        ItemStack map = MapItem.m_42886_(
                level, target.m_123341_(), target.m_123343_(), (byte) 2, true, true);
        MapItem.m_42850_(level, map);
        MapItemSavedData.m_77925_(map, target, "+", MapDecoration.Type.RED_X);
        map.m_41714_(Component.m_237115_("item.inocruise.treasure_map." + grade.key())
                .m_130938_(s -> s.m_131155_(false)));
        CompoundTag handle = new CompoundTag();
        // Copies of one map share this id, so the Buried register lets only one of them bury a
        // chest.
        handle.m_128362_("Id", UUID.randomUUID());
        handle.m_128405_("X", target.m_123341_());
        handle.m_128405_("Z", target.m_123343_());
        handle.m_128359_("Grade", grade.key());
        map.m_41784_().m_128365_(TAG, handle);
        return map;
    }

    /* =====================================================================
     * Carrying — the proximity hints, and the burial of the chest
     * ===================================================================== */

    /** Once a second, checks the first treasure map held in either hand: buries its chest when the
     * holder is near, and shows a proximity hint while the chest is waiting. */
    @SubscribeEvent
    public static void carried(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0) {
            return;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            CompoundTag tag = held.m_150930_(Items.f_42573_) && held.m_41783_() != null
                    ? held.m_41783_().m_128469_(TAG) : null;
            // A map without the treasure compound reads an empty tag here and is skipped.
            if (tag == null || tag.m_128456_()) continue;

            double dx = player.m_20185_() - (tag.m_128451_("X") + 0.5);
            double dz = player.m_20189_() - (tag.m_128451_("Z") + 0.5);
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Burial is tried within NEAR (24 blocks), well before the first hint at CLOSE (8
            // blocks), so the chest already stands when hints begin.
            if (!tag.m_128471_("Buried") && distance <= NEAR
                    && player.m_9236_().m_46472_() == Level.f_46428_
                    && bury(player.m_284548_(), held) != null) {
                player.m_5661_(
                        Component.m_237115_("inocruise.treasure.near").m_130940_(ChatFormatting.GOLD), false);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12211_.m_203334_(),
                        SoundSource.PLAYERS, 1f, 1.2f);
            }

            String hint = hintFor(distance);
            // This returns rather than continuing, so only the first tagged map in hand order is
            // handled; a treasure map in the other hand is ignored.
            if (hint == null || !tag.m_128441_("Y")) return;
            // Hints only while an unfound treasure chest stands at the buried spot.
            BlockPos dug = new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
            // A found, broken or vanished chest gives no hint, even though the map still carries
            // Y.
            if (waiting(player.m_284548_(), dug)) {
                player.m_5661_(Component.m_237115_(hint).m_130940_(ChatFormatting.GOLD), true);
            }
            return;
        }
    }

    /** The action-bar hint lang key for a distance, or {@code null} when too far. */
    @Nullable
    public static String hintFor(double distance) {
        // The smallest threshold is tested first. At 3 blocks the result is very_close; at 1 block
        // it is here.
        if (distance <= HERE) return "inocruise.treasure.hint.here";
        if (distance <= VERY_CLOSE) return "inocruise.treasure.hint.very_close";
        if (distance <= CLOSE) return "inocruise.treasure.hint.close";
        return null;
    }

    /** Whether an unfound treasure chest stands at the point. False when the chunk is not loaded. */
    private static boolean waiting(ServerLevel level, BlockPos at) {
        return level.m_46805_(at) && level.m_7702_(at) instanceof ChestBlockEntity chest
                && chest.getPersistentData().m_128441_(TAG)
                && !chest.getPersistentData().m_128471_(FOUND);
    }

    /* =====================================================================
     * The burial
     * ===================================================================== */

    /**
     * Places the treasure chest for {@code map} under the ocean floor at its X/Z, once per map id.
     * The map is marked Buried and its id claimed in the {@link Buried} register before placement;
     * the replaced block state is stored on the chest. Returns the chest position, or {@code null}
     * when the map has no treasure, the column is not loaded, or the id was already claimed.
     */
    @Nullable
    public static BlockPos bury(ServerLevel level, ItemStack map) {
        CompoundTag tag = map.m_41783_() == null ? null : map.m_41783_().m_128469_(TAG);
        // A tag without an Id cannot be claimed, so it never buries a chest.
        if (tag == null || tag.m_128456_() || !tag.m_128403_("Id")) return null;

        int x = tag.m_128451_("X");
        int z = tag.m_128451_("Z");
        // The loaded check comes before the claim, so a column that isn't loaded yet does not use
        // up the id; the next second tries again.
        if (!level.m_46805_(new BlockPos(x, 0, z))) return null;
        Buried buried = Buried.of(level);
        // Buried is set before the claim, so a map whose id was already claimed stays marked and
        // is not retried every second. That map gets no Y, so it never shows hints either.
        tag.m_128379_("Buried", true);
        if (!buried.claim(tag.m_128342_("Id"))) return null;

        BlockPos at = burialSpot(level, x, z);
        // Writing Y onto the held stack's own tag is what lets carried build the chest position
        // for the hints.
        tag.m_128405_("Y", at.m_123342_());

        // Remembered so the spot can be restored when the chest vanishes.
        BlockState ground = level.m_8055_(at);

        VillageMending.asGuest(() -> level.m_7731_(at, Blocks.f_50087_.m_49966_(), 3));
        if (level.m_7702_(at) instanceof ChestBlockEntity chest) {
            Grade grade = Grade.of(tag.m_128461_("Grade"));
            // Each chest gets its loot seed from the level's random source.
            chest.m_59626_(grade.lootTable(), level.m_213780_().m_188505_());
            // On the chest, TAG holds the grade key as a string, not the map's compound.
            chest.getPersistentData().m_128359_(TAG, grade.key());
            chest.getPersistentData().m_128365_(GROUND, NbtUtils.m_129202_(ground));
            chest.m_6596_();
        }
        return at;
    }

    /** The burial spot below the ocean floor at the column. */
    public static BlockPos burialSpot(ServerLevel level, int x, int z) {
        // Example: an ocean-floor height of 40 starts the walk at 39. If 39 is ground, the chest
        // goes at 38.
        return burialSpot(level, new BlockPos(x, level.m_6924_(
                Heightmap.Types.OCEAN_FLOOR, x, z) - 1, z));
    }

    /** Walks down from {@code from} to the first ground block and returns the spot one below it,
     * never lower than one above the world's minimum height. */
    public static BlockPos burialSpot(ServerLevel level, BlockPos from) {
        // Example: with a minimum height of -64, keel is -63. A column with no ground all the way
        // down ends at -63, since max(-63, -64) is -63.
        int keel = level.m_141937_() + 1;
        BlockPos.MutableBlockPos where = from.m_122032_();
        while (where.m_123342_() > keel && !isGround(level, where)) where.m_122173_(Direction.DOWN);
        return new BlockPos(from.m_123341_(), Math.max(keel, where.m_123342_() - 1), from.m_123343_());
    }

    /** Ground fit for a burial: a solid, full-faced block outside the excluded tags and blocks. */
    private static boolean isGround(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60838_(level, pos)
                && !state.m_204336_(BlockTags.f_13035_)
                && !state.m_204336_(BlockTags.f_13106_)
                && !state.m_204336_(BlockTags.f_13090_)
                && !state.m_204336_(BlockTags.f_13078_)
                && !state.m_60713_(Blocks.f_50180_)
                && !state.m_60713_(Blocks.f_50181_)
                && !state.m_60713_(Blocks.f_50182_);
    }

    /* =====================================================================
     * Opening — the payoff, then the vanishing
     * ===================================================================== */

    @SubscribeEvent
    public static void opened(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player
                && event.getLevel().m_7702_(event.getPos()) instanceof ChestBlockEntity chest) {
            found(player, chest);
        }
    }

    /** Breaking a treasure chest counts as finding it. */
    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player
                && event.getLevel().m_7702_(event.getPos()) instanceof ChestBlockEntity chest) {
            found(player, chest);
        }
    }

    /** XP a found chest pays its Merchant — the grade's base, scaled by {@link MerchantTalents#treasure}. */
    public static long xpFor(Player player, Grade grade) {
        // Example: OLD's 400 XP with a multiplier of 1.25 gives 500.
        return Math.round(grade.xp() * MerchantTalents.treasure(player));
    }

    /**
     * Records {@code chest} as opened (it vanishes after {@link #LINGER} ticks or once emptied),
     * and on the first opening marks it found and rewards the player with Merchant XP and the
     * advancements. Returns whether this opening found the treasure.
     */
    public static boolean found(ServerPlayer player, BlockEntity chest) {
        CompoundTag tag = chest.getPersistentData();
        if (!tag.m_128441_(TAG)) return false;

        // Recorded on every opening, before the FOUND check. Because the register keeps the first
        // expiry, opening again never extends the linger: a chest first opened at game time 10000
        // vanishes at 16000 at the latest.
        Buried.of(player.m_284548_()).opened(
                chest.m_58904_().m_46472_(), chest.m_58899_(),
                player.f_8924_.m_129783_().m_46467_() + LINGER);

        // FOUND is set before any reward, so a second event for the same chest (another click, or
        // a click followed by a break) returns false and pays nothing.
        if (tag.m_128471_(FOUND)) return false;
        tag.m_128379_(FOUND, true);
        chest.m_6596_();

        Grade grade = Grade.of(tag.m_128461_(TAG));
        // Only the XP needs the profession; the advancements below are awarded to anyone who finds
        // the chest.
        if (AkumaProfessions.canPractice(player, CruiseProfessions.MERCHANT.get())) {
            AkumaProfessions.addXp(player, CruiseProfessions.MERCHANT.get(), xpFor(player, grade));
        }

        CruiseAdvancements.award(player, CruiseAdvancements.TREASURE);
        if (grade == Grade.LEGENDARY) {
            CruiseAdvancements.award(player, CruiseAdvancements.LEGENDARY);
        }

        player.m_9236_().m_5594_(null, chest.m_58899_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 0.9f);
        player.m_5661_(Component.m_237110_("inocruise.treasure.found",
                Component.m_237115_("item.inocruise.treasure_map." + grade.key()))
                .m_130940_(ChatFormatting.GOLD), false);
        return true;
    }

    /* =====================================================================
     * The sweep — opened chests vanish once emptied or after their linger time
     * ===================================================================== */

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // The sweep runs on every 20th server tick, at the end of the tick.
        if (event.phase == TickEvent.Phase.END && event.getServer().m_129921_() % 20 == 0) {
            sweep(event.getServer(), event.getServer().m_129783_().m_46467_());
        }
    }

    /** Removes opened treasure chests that are empty and closed, or past their time, and drops
     * register entries whose chest is gone. Entries in unloaded chunks are kept. Returns the
     * positions of the chests removed. */
    public static List<BlockPos> sweep(MinecraftServer server, long now) {
        Buried buried = Buried.of(server.m_129783_());
        List<BlockPos> gone = new ArrayList<>();
        boolean changed = false;
        Iterator<Map.Entry<Opened, Long>> it = buried.opened.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Opened, Long> entry = it.next();
            ServerLevel level = server.m_129880_(entry.getKey().dimension());
            BlockPos pos = entry.getKey().pos();
            // Entries in unloaded chunks are kept for a later pass. A null level (a dimension no
            // longer present) falls through and the entry is dropped.
            if (level != null && !level.m_46805_(pos)) continue;
            // If the block is no longer a treasure chest, only the entry is dropped and the world
            // is left untouched.
            if (level != null && level.m_7702_(pos) instanceof ChestBlockEntity chest
                    && chest.getPersistentData().m_128441_(TAG)) {
                boolean emptied = chest.m_7983_() && ChestBlockEntity.m_59086_(level, pos) == 0;
                // The chest stays while it still holds items or is open, until its expiry time
                // passes.
                if (!emptied && now < entry.getValue()) continue;
                vanish(level, pos, chest);
                gone.add(pos);
                // Removal goes through the iterator, because removing from the HashMap while
                // iterating it would throw ConcurrentModificationException.
                it.remove();
                changed = true;
                continue;
            }
            it.remove();
            changed = true;
        }
        // The data is marked dirty once per sweep, and only if an entry was removed.
        if (changed) buried.m_77762_();
        return gone;
    }

    /** Empties the chest, restores the stored ground (air if none), and drops the leftover items
     * above it with a puff of particles and a sound. */
    private static void vanish(ServerLevel level, BlockPos pos, ChestBlockEntity chest) {
        List<ItemStack> left = new ArrayList<>();
        // Slots are emptied before the block is swapped, so the leftover stacks are held here and
        // dropped only by this method.
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            ItemStack stack = chest.m_8016_(slot);
            if (!stack.m_41619_()) left.add(stack);
        }
        CompoundTag data = chest.getPersistentData();
        // A chest with no stored ground becomes air.
        BlockState ground = data.m_128441_(GROUND)
                ? NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), data.m_128469_(GROUND))
                : Blocks.f_50016_.m_49966_();
        VillageMending.asGuestLeaving(() -> level.m_7731_(pos, ground, 3));
        // The drop is one block above, so items do not spawn inside the restored ground.
        Vec3 drop = Vec3.m_82512_(pos.m_7494_());
        left.forEach(stack -> Containers.m_18992_(level, drop.f_82479_, drop.f_82480_, drop.f_82481_, stack));
        Vec3 centre = Vec3.m_82512_(pos);
        level.m_8767_(ParticleTypes.f_123759_, centre.f_82479_, centre.f_82480_ + 0.5, centre.f_82481_,
                12, 0.3, 0.3, 0.3, 0.02);
        level.m_5594_(null, pos, SoundEvents.f_12630_, SoundSource.BLOCKS, 0.8f, 0.8f);
    }

    /** One opened chest in the {@link Buried} register: its dimension and position. */
    public record Opened(ResourceKey<Level> dimension, BlockPos pos) {}

    /** Saved data on the overworld: the claimed map ids and the opened chests with their expiry times. */
    public static final class Buried extends SavedData {

        private static final String NAME = "inocruise_treasures";

        /** Map ids whose chest has already been buried. */
        private final Set<UUID> ids = new HashSet<>();
        /** Opened chests and the game time after which they vanish. */
        private final Map<Opened, Long> opened = new HashMap<>();

        /**
         * Storage always lives on the overworld, whatever level is passed in.
         */
        public static Buried of(ServerLevel level) {
            return level.m_7654_().m_129783_().m_8895_()
                    .m_164861_(Buried::load, Buried::new, NAME);
        }

        /** Records an opened chest until {@code until}, keeping the first time recorded. */
        public void opened(ResourceKey<Level> chest, BlockPos pos, long until) {
            // The data is marked dirty only when a new chest is recorded.
            if (opened.putIfAbsent(new Opened(chest, pos.m_7949_()), until) == null) m_77762_();
        }

        public boolean isOpened(ResourceKey<Level> chest, BlockPos pos) {
            return opened.containsKey(new Opened(chest, pos));
        }

        /** Claims a map id; false if it was already claimed. */
        public boolean claim(UUID key) {
            boolean fresh = ids.add(key);
            // An id that is already present changes nothing, so the data is not marked dirty.
            if (fresh) m_77762_();
            return fresh;
        }

        public static Buried load(CompoundTag tag) {
            Buried buried = new Buried();
            // Only int-array entries are read, matching what save writes for each id.
            for (Tag id : tag.m_128437_("Ids", Tag.TAG_INT_ARRAY)) {
                buried.ids.add(NbtUtils.m_129233_(id));
            }
            for (Tag opened : tag.m_128437_("Opened", Tag.TAG_COMPOUND)) {
                CompoundTag chest = (CompoundTag) opened;
                var dimension = ResourceLocation.m_135820_(chest.m_128461_("Dimension"));
                // An entry whose dimension doesn't parse is skipped on load and is lost at the
                // next save.
                if (dimension != null) {
                    buried.opened.put(new Opened(
                            ResourceKey.m_135785_(Registries.f_256858_, dimension),
                            BlockPos.m_122022_(chest.m_128454_("Pos"))), chest.m_128454_("Until"));
                }
            }
            return buried;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            ids.forEach(id -> list.add(NbtUtils.m_129226_(id)));
            tag.m_128365_("Ids", list);

            ListTag openeds = new ListTag();
            opened.forEach((chest, until) -> {
                CompoundTag opened = new CompoundTag();
                opened.m_128359_("Dimension", chest.dimension().m_135782_().toString());
                opened.m_128356_("Pos", chest.pos().m_121878_());
                opened.m_128356_("Until", until);
                openeds.add(opened);
            });
            tag.m_128365_("Opened", openeds);
            return tag;
        }

    }
}
