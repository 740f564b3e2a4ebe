/*
 * Runs a restaurant person whose role decides how it behaves. Seated guests and the pianist are
 * kept on a chair or piano seat, while standing guests, waiters and kitchen hands walk between
 * saved stops. Every 20 ticks the server tick checks that the person is still near its place and
 * puts a sitting role back on its seat; the pianist plays a randomly drawn tune one note at a
 * time. RoundsGoal picks a free stop through next(), walks there and then sets a pause from
 * stays(), and the pause and talking counters counted down in the tick decide when it can start
 * again. A player's click sends that player a line and holds off walking for TALKS ticks.
 */
package com.garrezo.inocruise.restaurant;

import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.music.GrandPianoBlock;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.Performer;
import com.garrezo.inocruise.music.PianoSeat;
import com.garrezo.inocruise.music.ScoreItem;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.network.CivilianPackets;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.VillageVisitorEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * A restaurant person: a guest at a table, a guest walking around, a waiter,
 * a kitchen hand, or the pianist.
 *
 * <p>People on rounds walk between block-position stops and face the yaw
 * recorded with each one. A stop is taken when another person already stands
 * on it or is heading for it.</p>
 *
 * <p>Seated people ride a {@link ChairSeat} or {@link PianoSeat} and are put
 * back on it when they are off their seat.</p>
 */
public class RestaurantPersonEntity extends VillageVisitorEntity implements Performer {
    /** The role this person plays in the restaurant. */
    public enum Part {
        /**
         * Only SEATED and PIANIST count as sitting roles: RoundsGoal never starts for them, and
         * keepHisPlace puts them back on their seat.
         */
        SEATED, STANDING, WAITER, KITCHEN_HAND, PIANIST;

        public boolean sits() {
            return this == SEATED || this == PIANIST;
        }
    }

    /** Which voice a look speaks in. */
    public enum Speech {
        /**
         * The number is how many line keys exist for that voice; lineFor picks among 1 to that
         * number, so WAITER uses inocruise.restaurant.line.waiter.1 to .4.
         */
        NOBLE(5), GUEST(5), WAITER(4), KITCHEN_HAND(4), PIANIST(4);

        private final int lines;

        Speech(int lines) {
            this.lines = lines;
        }

        public int lines() {
            return this.lines;
        }

        public String key() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }

    /** Who this person is; carries skin, name and voice. */
    public enum Look {
        // Nobles.
        GENTLEMAN("noble_gentleman", Speech.NOBLE),
        LADY("noble_lady", Speech.NOBLE),
        OLD_NOBLEMAN("noble_old_nobleman", Speech.NOBLE),
        YOUNG_LADY("noble_young_lady", Speech.NOBLE),
        // Village folk, with the civilian skins and names and the guest voice.
        FISHERMAN(CivilianEntity.Look.FISHERMAN),
        FARMER(CivilianEntity.Look.FARMER),
        CRAFTSMAN(CivilianEntity.Look.CRAFTSMAN),
        TOWNSWOMAN(CivilianEntity.Look.TOWNSWOMAN),
        YOUNG_WOMAN(CivilianEntity.Look.YOUNG_WOMAN),
        OLD_MAN(CivilianEntity.Look.OLD_MAN),
        // Staff.
        PIANIST("restaurant_pianist", Speech.PIANIST),
        WAITER("restaurant_waiter", Speech.WAITER),
        WAITRESS("restaurant_waitress", Speech.WAITER),
        KITCHEN_HAND("kitchen_hand_1", Speech.KITCHEN_HAND),
        KITCHEN_HAND_2("kitchen_hand_2", Speech.KITCHEN_HAND);

        public static final List<Look> NOBLES = List.of(GENTLEMAN, LADY, OLD_NOBLEMAN, YOUNG_LADY);
        public static final List<Look> CIVILIANS = List.of(FISHERMAN, FARMER, CRAFTSMAN, TOWNSWOMAN, YOUNG_WOMAN, OLD_MAN);

        private final ResourceLocation texture;
        private final String nameKey;
        private final Speech speech;

        Look(String skin, Speech speech) {
            // The path comes from the skin name, so "noble_lady" gives
            // inocruise:textures/models/noble_lady.png. look() maps textures back to looks by
            // scanning in order, so a look whose texture equals an earlier one's is never
            // returned.
            this.texture = new ResourceLocation("inocruise", "textures/models/" + skin + ".png");
            // Both kitchen-hand looks share the name key ending in "kitchen_hand"; every other
            // look uses its own lowercased constant name.
            this.nameKey = "entity.inocruise.restaurant_person."
                    + (this.name().startsWith("KITCHEN_HAND") ? "kitchen_hand" : this.key());
            this.speech = speech;
        }

        /**
         * Village looks take the civilian texture and name key but always speak in the GUEST
         * voice.
         */
        Look(CivilianEntity.Look civilian) {
            this.texture = civilian.texture();
            this.nameKey = "entity.inocruise.civilian." + civilian.key();
            this.speech = Speech.GUEST;
        }

        public String key() {
            return this.name().toLowerCase(Locale.ROOT);
        }

        public ResourceLocation texture() {
            return this.texture;
        }

        public String nameKey() {
            return this.nameKey;
        }

        public Speech speech() {
            return this.speech;
        }

        public boolean noble() {
            return this.speech == Speech.NOBLE;
        }

        public boolean maySmoke() {
            return this == GENTLEMAN || this == OLD_NOBLEMAN;
        }
    }

    /** One walking stop: where to stand, which way to face, and whether it
        is at a table - waiters carry their item only to tables. */
    public record Stop(BlockPos pos, float yaw, boolean table) {
        /**
         * Written as Pos, Yaw and Table; load reads the same three keys, so renaming one here
         * means saved stops no longer load.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("Pos", NbtUtils.m_129224_(this.pos));
            tag.m_128350_("Yaw", this.yaw);
            tag.m_128379_("Table", this.table);
            return tag;
        }

        static Stop load(CompoundTag tag) {
            return new Stop(NbtUtils.m_129239_(tag.m_128469_("Pos")), tag.m_128457_("Yaw"), tag.m_128471_("Table"));
        }
    }

    /** Items a smoker may hold. */
    public static final List<ResourceLocation> SMOKING = List.of(
            new ResourceLocation("mineminenomi", "cigar"),
            new ResourceLocation("mineminenomi", "cigarette"),
            new ResourceLocation("mineminenomi", "smoking_pipe"));
    public static final float SMOKES = 0.4F;

    /** How far the head may turn away from a seat's facing. */
    public static final float HEAD_TURN = 70.0F;
    /**
     * Ticks a clicked person keeps facing the player and keeps RoundsGoal from running or
     * continuing.
     */
    public static final int TALKS = 80;
    /**
     * Distance passed with the place in board and on load, and also the distance from the place
     * beyond which keepHisPlace moves the person back.
     */
    public static final int STRAYS = 40;
    /**
     * Height difference in blocks from the place's y beyond which keepHisPlace moves the person
     * back.
     */
    private static final double OFF_HIS_DECK = 1.5;
    /**
     * Horizontal radius around a stop's block centre that counts as arrived; arrived() compares it
     * squared.
     */
    private static final double REACHED = 0.75;
    /**
     * Ticks a walk may run before it ends; stalling also sets the counter to this to end the walk.
     */
    private static final int WALKS_AT_MOST = 200;
    /**
     * More than this many ticks in a row with the navigation check in RoundsGoal true ends the
     * walk.
     */
    private static final int STALLS_AT_MOST = 20;
    /**
     * Inclusive tick ranges for standing at a stop; stays() draws uniformly from them, so a waiter
     * stands 60 to 140 ticks.
     */
    private static final int[] GUEST_STAYS = { 160, 400 };
    private static final int[] WAITER_STAYS = { 60, 140 };
    private static final int[] KITCHEN_STAYS = { 100, 240 };
    /** The sitting spot is moved this far along the chair's facing and this
        high above the chair block. */
    private static final double OFF_THE_BACK = 0.2;
    private static final double CHAIR_HEIGHT = 0.5;

    /**
     * Synced so both sides can read it in playing(); only keepHisPlace on the server sets it.
     */
    private static final EntityDataAccessor<Boolean> AT_THE_KEYS = SynchedEntityData
            .m_135353_(RestaurantPersonEntity.class, EntityDataSerializers.f_135035_);

    private Part part = Part.STANDING;
    /**
     * The chair block for SEATED or the piano origin for PIANIST; stays null for walking roles
     * unless set by load.
     */
    @Nullable
    private BlockPos seat;
    private float seatYaw;
    private List<Stop> stops = new ArrayList<>();
    /**
     * Index into stops of the current target, or -1. next() and arrived() bounds-check it, and
     * other people read it to see which stop is taken.
     */
    private int stop = -1;
    /**
     * Ticks left before RoundsGoal may start; counted down once per server tick.
     */
    private int pause;
    private int talking;
    /**
     * Entity id of the player being talked to; looked up again every tick while talking.
     */
    private int talker = -1;
    /**
     * Hash code of the last line key said; lineFor skips a candidate with the same hash.
     */
    private int lastLine;
    /**
     * Item a waiter holds on the way to a table; a copy is stored and a further copy is equipped.
     */
    private ItemStack carried = ItemStack.f_41583_;

    @Nullable
    private Tune tune;
    /**
     * Index of the next note, 0 to 11, in the current tune.
     */
    private int beat;
    /**
     * Ticks before the pianist plays again; the first tune starts after 40.
     */
    private int rest = 40;

    public RestaurantPersonEntity(EntityType<? extends RestaurantPersonEntity> type, Level level) {
        // The default texture is GENTLEMAN's, so look() gives GENTLEMAN until setLook is called.
        super(type, level, Look.GENTLEMAN.texture());
        this.m_21409_(EquipmentSlot.HEAD, 0.0F);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The flag has to be registered here, before keepHisPlace or playing() touch it.
        this.f_19804_.m_135372_(AT_THE_KEYS, false);
    }

    @Override
    protected void m_8099_() {
        // Where goals share a control flag, lower numbers win; RoundsGoal holds MOVE and
        // CompanyGoal holds LOOK.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new RoundsGoal(this));
        this.f_21345_.m_25352_(4, new CompanyGoal(this));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 5.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
    }

    public Look look() {
        // The look is not stored separately; it is found by matching the current texture, falling
        // back to GENTLEMAN when nothing matches.
        ResourceLocation texture = this.getCurrentTexture();
        for (Look look : Look.values())
            if (look.texture().equals(texture))
                return look;
        return Look.GENTLEMAN;
    }

    public void setLook(Look look) {
        // Only the texture is stored, so name, voice and smoking all follow from it.
        this.setTexture(look.texture());
    }

    public Part part() {
        return this.part;
    }

    @Nullable
    public BlockPos seat() {
        return this.seat;
    }

    public List<Stop> stops() {
        // A copy is returned, so callers cannot change the rounds through it.
        return List.copyOf(this.stops);
    }

    @Override
    protected Component m_5677_() {
        // The name is the translatable key of the current look, so it changes with setLook.
        return Component.m_237115_(this.look().nameKey());
    }

    // ---------------- placement ----------------

    public void board(int id, BlockPos place) {
        // The place goes with STRAYS into the same call the load code repeats, so a freshly
        // boarded and a reloaded person get the same range.
        this.attend(id, place);
        this.m_21446_(place, STRAYS);
    }

    public void sitAt(BlockPos chair, float yaw) {
        // Only records the seat; the person is actually seated on the next keepHisPlace pass,
        // within 20 ticks, if it is not riding by then.
        this.part = Part.SEATED;
        this.seat = chair.m_7949_();
        this.seatYaw = yaw;
    }

    public void playAt(BlockPos origin, float yaw) {
        this.part = Part.PIANIST;
        // The origin is later passed to GrandPianoBlock.sit whenever the pianist has to be seated
        // again.
        this.seat = origin.m_7949_();
        this.seatYaw = yaw;
    }

    public void rounds(Part part, List<Stop> stops, ItemStack carried) {
        this.part = part;
        this.stops = new ArrayList<>(stops);
        this.carried = carried.m_41777_();
        // The current stop becomes the last stop on the block the person stands on, so next() will
        // not send it back there. If no stop matches, the earlier index stays.
        for (int i = 0; i < this.stops.size(); i++)
            if (this.stops.get(i).pos().equals(this.m_20183_()))
                this.stop = i;
        // The first pause is 20 plus a draw below stays(); for a stays() result of 100 that is 20
        // to 119 ticks.
        this.pause = 20 + this.m_217043_().m_188503_(this.stays());
    }

    public void smoke(ItemStack what) {
        this.m_8061_(EquipmentSlot.HEAD, what);
    }

    @Override
    public InstrumentItem.Style playing() {
        // Reads the synced flag rather than the part, so the client side gets the same answer;
        // null when not at the keys.
        return this.f_19804_.m_135370_(AT_THE_KEYS) ? InstrumentItem.Style.PIANO : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_213877_())
            return;
        // A seated person faces the way the seat does; the head may turn
        // within HEAD_TURN of it.
        Entity under = this.m_20202_();
        if (under instanceof ChairSeat || under instanceof PianoSeat) {
            float yaw = under.m_146908_();
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            // The head offset from the seat yaw is wrapped to -180 to 180 and clamped. With the
            // seat at 90 and the head at 200, the offset is 110, which is clamped to 70, so the
            // head ends at 160.
            this.f_20885_ = yaw + Mth.m_14036_(Mth.m_14177_(this.f_20885_ - yaw), -HEAD_TURN, HEAD_TURN);
        }
        // The seat facing above also runs on the client; everything below is server only.
        if (!(this.m_9236_() instanceof ServerLevel level))
            return;
        if (this.pause > 0)
            this.pause--;
        if (this.talking > 0) {
            this.talking--;
            // If the id no longer finds a player, nothing is looked at, but the countdown still
            // runs.
            if (level.m_6815_(this.talker) instanceof Player speaker)
                this.m_21563_().m_24960_(speaker, 30.0F, 30.0F);
        }
        // At ticks 1, 21, 41 and so on, the place, the seat and the piano flag are checked.
        if (this.f_19797_ % 20 == 1)
            this.keepHisPlace(level);
        if (this.part == Part.PIANIST)
            this.play(level);
        else if (this.part == Part.KITCHEN_HAND && this.pause > 0 && this.f_19797_ % 30 == 0)
            this.m_6674_(InteractionHand.MAIN_HAND);
    }

    private void keepHisPlace(ServerLevel level) {
        BlockPos place = this.place();
        // This applies only when a place exists and the person is not riding. Its path is dropped
        // and it is moved to the centre of the place block if the first check holds, if it is not
        // within STRAYS of the place, or if it is more than 1.5 blocks above or below it.
        if (place != null && !this.m_20159_()
                && (this.m_20069_() || !this.m_20183_().m_123314_(place, STRAYS)
                        || Math.abs(this.m_20186_() - place.m_123342_()) > OFF_HIS_DECK)) {
            this.m_21573_().m_26573_();
            this.m_6021_(place.m_123341_() + 0.5, place.m_123342_(), place.m_123343_() + 0.5);
        }
        if (this.part.sits() && this.seat != null && !this.m_20159_())
            this.sitDown(level);
        // Recomputed on every check, so it clears once the pianist leaves the piano seat or the
        // part changes.
        this.f_19804_.m_135381_(AT_THE_KEYS, this.part == Part.PIANIST && this.m_20202_() instanceof PianoSeat);
    }

    private void sitDown(ServerLevel level) {
        this.m_21573_().m_26573_();
        if (this.part == Part.PIANIST) {
            // The pianist is seated by the piano block's own code at the stored origin.
            GrandPianoBlock.sit(this, this.seat);
            return;
        }
        // An air block at the seat means no chair entity is made; the person stays standing and
        // the check repeats a second later.
        if (level.m_8055_(this.seat).m_60795_())
            return;
        // A new chair entity is created each time the person has to be seated again.
        ChairSeat chair = CruiseEntities.CHAIR_SEAT.get().m_20615_(level);
        if (chair == null)
            return;
        Vec3 at = sittingAt(this.seat, this.seatYaw);
        // The chair is turned to the seat yaw, so the tick code, which copies the chair's yaw,
        // keeps the same facing.
        chair.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, this.seatYaw, 0.0F);
        level.m_7967_(chair);
        // Facing is set before riding starts, so the person does not visibly turn after sitting
        // down.
        this.face(this.seatYaw);
        this.m_7998_(chair, true);
    }

    /** Where a sitter is placed on a chair: a little along its facing and
        half a block above the chair block. */
    public static Vec3 sittingAt(BlockPos chair, float yaw) {
        // Yaw 0 points along +z. A chair at (3,64,5) with yaw 0 gives the block centre
        // (3.5,64.5,5.5) plus (0,0.5,0.2), which is (3.5,65.0,5.7).
        Vec3 ahead = Vec3.m_82498_(0.0F, yaw);
        return Vec3.m_82539_(chair).m_82520_(ahead.f_82479_ * OFF_THE_BACK, CHAIR_HEIGHT, ahead.f_82481_ * OFF_THE_BACK);
    }

    private void face(float yaw) {
        this.m_146922_(yaw);
        // The previous yaw is set too, along with body and head, so the person snaps to the facing
        // instead of turning into it over a frame.
        this.f_19859_ = yaw;
        this.m_5618_(yaw);
        this.m_5616_(yaw);
    }

    // ---------------- the pianist plays ----------------

    private void play(ServerLevel level) {
        // The rest and beat counters do not advance unless the pianist is on a piano seat.
        if (!(this.m_20202_() instanceof PianoSeat))
            return;
        if (this.rest > 0) {
            this.rest--;
            return;
        }
        // Once resting is over, a note plays only on ticks divisible by 10, so at most two notes a
        // second.
        if (this.f_19797_ % 10 != 0)
            return;
        if (this.tune == null) {
            Tune[] all = Tune.values();
            // A tune is drawn once per phrase and kept until its 12 beats are played.
            this.tune = all[this.m_217043_().m_188503_(all.length)];
        }
        // Equal temperament in semitones, note 12 at pitch 1.0.
        int note = this.tune.note(this.beat);
        // For example, note 12 plays at 1.0, note 24 at 2.0 and note 0 at 0.5.
        float pitch = (float) Math.pow(2.0, (note - 12) / 12.0);
        // A null player means the sound is sent to every nearby client, including any player near
        // the pianist.
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                NoteBlockInstrument.HARP.m_263188_().m_203334_(), SoundSource.RECORDS, 1.5F, pitch);
        // Note particle over the keys, a little ahead of the pianist.
        Vec3 keys = this.m_20182_().m_82549_(Vec3.m_82498_(0.0F, this.m_146908_()).m_82490_(1.2));
        // With a count of 0, the first offset is passed to the particle as its value; here it is
        // note/24, so note 12 gives 0.5.
        level.m_8767_(ParticleTypes.f_123758_, keys.f_82479_, this.m_20186_() + 1.9, keys.f_82481_,
                0, note / 24.0, 0.0, 0.0, 1.0);
        // Every tune ends after 12 beats; a new tune is then drawn and the pianist rests 60 to 120
        // ticks.
        if (++this.beat >= 12) {
            this.beat = 0;
            this.tune = null;
            this.rest = 60 + this.m_217043_().m_188503_(61);
        }
    }

    // ---------------- walking the rounds ----------------

    private boolean arrived() {
        // No current stop, or an index beyond the list, never counts as arrived.
        if (this.stop < 0 || this.stop >= this.stops.size())
            return false;
        BlockPos pos = this.stops.get(this.stop).pos();
        double dx = pos.m_123341_() + 0.5 - this.m_20185_();
        double dz = pos.m_123343_() + 0.5 - this.m_20189_();
        // For a stop at (10,64,4) and a person at (10.9,64,4.5), dx is -0.4 and dz is 0. The
        // squared distance of 0.16 is under 0.5625, so the person has arrived.
        return dx * dx + dz * dz < REACHED * REACHED && Math.abs(pos.m_123342_() - this.m_20186_()) < 1.0;
    }

    /** The free stop to walk to, or -1. A stop is taken when someone stands
        on it or is heading for it; waiters switch between table and other
        stops. */
    private int next() {
        boolean atTable = this.stop >= 0 && this.stop < this.stops.size() && this.stops.get(this.stop).table();
        List<Integer> free = new ArrayList<>();
        List<RestaurantPersonEntity> others = this.m_9236_().m_6443_(RestaurantPersonEntity.class,
                this.m_20191_().m_82400_(48.0), other -> other != this);
        for (int i = 0; i < this.stops.size(); i++) {
            Stop there = this.stops.get(i);
            // The current stop is never chosen again, so a person always moves on to a different
            // stop.
            if (i == this.stop)
                continue;
            // A waiter with a current stop only takes stops whose table flag differs, so it
            // alternates between tables and other stops. With no current stop it may take any
            // stop.
            if (this.part == Part.WAITER && this.stop >= 0 && there.table() != atTable)
                continue;
            boolean taken = false;
            for (RestaurantPersonEntity other : others)
                taken |= !other.m_20159_() && other.m_20183_().equals(there.pos())
                        || other.stop >= 0 && other.stop < other.stops.size()
                                && other.stops.get(other.stop).pos().equals(there.pos());
            if (!taken)
                free.add(i);
        }
        // Picks uniformly among the free stops; -1 makes RoundsGoal wait 60 ticks and try again.
        return free.isEmpty() ? -1 : free.get(this.m_217043_().m_188503_(free.size()));
    }

    private int stays() {
        int[] range = this.part == Part.WAITER ? WAITER_STAYS : this.part == Part.KITCHEN_HAND ? KITCHEN_STAYS : GUEST_STAYS;
        // The range is inclusive: for a waiter it is 60 plus a draw from 0 to 80.
        return range[0] + this.m_217043_().m_188503_(range[1] - range[0] + 1);
    }

    /** Walk the rounds and stand at the stops, facing the stop's yaw. */
    private static final class RoundsGoal extends Goal {
        private final RestaurantPersonEntity person;
        private int walked;
        private int stalled;

        RoundsGoal(RestaurantPersonEntity person) {
            this.person = person;
            // Holds MOVE only, so looking goals can still run while walking.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            RestaurantPersonEntity p = this.person;
            // Starts only for walking roles that have stops, no pause or talk left, and are not
            // riding.
            return p.stops != null && !p.stops.isEmpty() && !p.part.sits() && p.pause <= 0 && p.talking <= 0
                    && !p.m_20159_();
        }

        @Override
        public void m_8056_() {
            RestaurantPersonEntity p = this.person;
            this.walked = 0;
            this.stalled = 0;
            int next = p.next();
            if (next < 0) {
                // With every stop taken, the person waits 60 ticks before asking next() again.
                p.pause = 60;
                return;
            }
            // The target is set before walking, so others at once see this stop as taken.
            p.stop = next;
            // Waiters carry their item on the way to a table; otherwise
            // hands stay empty.
            p.m_8061_(EquipmentSlot.MAINHAND, p.part == Part.WAITER && p.stops.get(next).table() ? p.carried.m_41777_()
                    : ItemStack.f_41583_);
            this.walk();
        }

        private void walk() {
            RestaurantPersonEntity p = this.person;
            if (p.stop < 0 || p.stop >= p.stops.size())
                return;
            BlockPos pos = p.stops.get(p.stop).pos();
            // The path aims at the stop block itself. A path is only followed when its check
            // passes; otherwise later ticks retry, and stalling ends the walk.
            Path way = p.m_21573_().m_7864_(pos, 0);
            if (way != null && way.m_77403_())
                p.m_21573_().m_26536_(way, p.part == Part.WAITER ? 0.85 : 0.6);
        }

        @Override
        public boolean m_8045_() {
            RestaurantPersonEntity p = this.person;
            // A click during the walk sets talking and ends the walk at once.
            return p.pause <= 0 && p.talking <= 0 && this.walked < WALKS_AT_MOST && !p.arrived();
        }

        @Override
        public void m_8037_() {
            boolean still = this.person.m_21573_().m_26571_();
            // Counts ticks in a row where the navigation check is true; any tick where it is false
            // resets the count.
            this.stalled = still ? this.stalled + 1 : 0;
            if (this.stalled > STALLS_AT_MOST) {
                // Stuck; give up on this walk.
                this.walked = WALKS_AT_MOST;
                return;
            }
            // The path is rebuilt every 20 ticks, and on every tick where the navigation check is
            // true.
            if (++this.walked % 20 == 0 || still)
                this.walk();
        }

        @Override
        public void m_8041_() {
            RestaurantPersonEntity p = this.person;
            p.m_21573_().m_26573_();
            // On arrival, the person faces the stop's yaw and stands for a stays() draw. Otherwise
            // it waits 40 ticks, unless a pause is already running. The unreached stop stays as
            // its target, so others still treat it as taken.
            if (p.arrived()) {
                p.face(p.stops.get(p.stop).yaw());
                p.pause = p.stays();
            } else if (p.pause <= 0) {
                p.pause = 40;
            }
        }
    }

    /** Now and then look at a nearby guest for a while. */
    private static final class CompanyGoal extends Goal {
        private final RestaurantPersonEntity person;
        @Nullable
        private RestaurantPersonEntity neighbour;
        private int left;

        CompanyGoal(RestaurantPersonEntity person) {
            this.person = person;
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            RestaurantPersonEntity p = this.person;
            // Only SEATED and STANDING people take part, each time with a 1 in 30 chance of
            // starting.
            if (p.talking > 0 || p.part == Part.WAITER || p.part == Part.KITCHEN_HAND || p.part == Part.PIANIST
                    || p.m_217043_().m_188503_(30) != 0)
                return false;
            // Searches 3 blocks out sideways and 1 block up and down, for guests only.
            List<RestaurantPersonEntity> near = p.m_9236_().m_6443_(RestaurantPersonEntity.class,
                    p.m_20191_().m_82377_(3.0, 1.0, 3.0),
                    other -> other != p && (other.part == Part.SEATED || other.part == Part.STANDING));
            this.neighbour = near.isEmpty() ? null : near.get(p.m_217043_().m_188503_(near.size()));
            return this.neighbour != null;
        }

        @Override
        public void m_8056_() {
            // Looks at the neighbour for 60 to 159 ticks.
            this.left = 60 + this.person.m_217043_().m_188503_(100);
        }

        @Override
        public boolean m_8045_() {
            // Ends when the time is used up, when a player starts talking, or when the neighbour
            // is gone.
            return this.left > 0 && this.person.talking <= 0 && this.neighbour != null && this.neighbour.m_6084_();
        }

        @Override
        public void m_8037_() {
            this.left--;
            if (this.neighbour != null)
                this.person.m_21563_().m_24960_(this.neighbour, 20.0F, 20.0F);
        }
    }

    // ---------------- talk ----------------

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    protected void m_6138_() {
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the main-hand call answers, so one click gives one line.
        if (hand != InteractionHand.MAIN_HAND)
            return InteractionResult.PASS;
        // A player holding a score is not talked to.
        if (player.m_21205_().m_41720_() instanceof ScoreItem || player.m_21206_().m_41720_() instanceof ScoreItem)
            return InteractionResult.PASS;
        if (player instanceof ServerPlayer speaker) {
            // The draw is from 0 to 65535 and picks the starting line; lastLine steers away from a
            // repeat.
            String line = lineFor(this.look().speech(), this.m_217043_().m_188503_(1 << 16), this.lastLine);
            this.lastLine = line.hashCode();
            // Talking makes RoundsGoal and CompanyGoal stop, and the tick turns the head to the
            // speaker.
            this.talking = TALKS;
            this.talker = speaker.m_19879_();
            this.m_21573_().m_26573_();
            // Only the player who clicked receives the line.
            CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> speaker),
                    new CivilianPackets.Talk(this.m_19879_(), line));
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    /** The line for the given draw, steered away from the last one. */
    public static String lineFor(Speech speech, int draw, int last) {
        String line = "";
        for (int i = 0; i < speech.lines(); i++) {
            line = "inocruise.restaurant.line." + speech.key() + "." + (1 + (draw + i) % speech.lines());
            if (line.hashCode() != last)
                return line;
        }
        // Reached only when every candidate matched last; then the last one tried is returned.
        return line;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Part", this.part.name());
        // Seat and yaw are written only when a seat is set; load keeps its null seat otherwise.
        if (this.seat != null) {
            tag.m_128365_("Seat", NbtUtils.m_129224_(this.seat));
            tag.m_128350_("SeatYaw", this.seatYaw);
        }
        ListTag stops = new ListTag();
        this.stops.forEach(stop -> stops.add(stop.save()));
        tag.m_128365_("Stops", stops);
        tag.m_128405_("Stop", this.stop);
        // An empty carried item is not written; load then falls back to the empty stack.
        if (!this.carried.m_41619_())
            tag.m_128365_("Carried", this.carried.m_41739_(new CompoundTag()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        try {
            // A missing or unknown part name throws, and the catch sets STANDING.
            this.part = Part.valueOf(tag.m_128461_("Part"));
        } catch (IllegalArgumentException e) {
            this.part = Part.STANDING;
        }
        if (tag.m_128441_("Seat")) {
            this.seat = NbtUtils.m_129239_(tag.m_128469_("Seat"));
            this.seatYaw = tag.m_128457_("SeatYaw");
        }
        this.stops = new ArrayList<>();
        // 10 selects list entries that are compounds, which is how Stop.save writes them.
        ListTag stops = tag.m_128437_("Stops", 10);
        for (int i = 0; i < stops.size(); i++)
            this.stops.add(Stop.load(stops.m_128728_(i)));
        // The saved index is clamped to -1 through size - 1, so 7 with three stops becomes 2. A
        // missing key gives -1.
        this.stop = tag.m_128441_("Stop") ? Math.max(-1, Math.min(tag.m_128451_("Stop"), this.stops.size() - 1)) : -1;
        this.carried = tag.m_128441_("Carried") ? ItemStack.m_41712_(tag.m_128469_("Carried")) : ItemStack.f_41583_;
        // Restore the home restriction around the place.
        if (this.place() != null)
            this.m_21446_(this.place(), STRAYS);
    }
}
