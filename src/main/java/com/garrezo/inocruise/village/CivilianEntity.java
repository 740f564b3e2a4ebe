package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.Performer;
import com.garrezo.inocruise.music.ScoreItem;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.network.CivilianPackets;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.ErrandPackets;
import com.garrezo.inocruise.network.InnPackets;
import com.garrezo.inocruise.network.TownHallPackets;
import com.garrezo.inocruise.network.WarehousePackets;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * A townsperson of a village. He keeps a home and a daily round between work, square and tavern, shelters from danger,
 * night and fever, may hold a post in the village (mayor, guard, innkeeper, storekeeper, clerk) and, as a musician,
 * plays at his home in the evening.
 */
public class CivilianEntity extends OPEntity implements Performer {

    /** Every look a villager may wear. */
    public enum Look {FISHERMAN, FARMER, CRAFTSMAN, TOWNSWOMAN, YOUNG_WOMAN, OLD_MAN, BOY, GIRL, MAYOR, GUARD, INNKEEPER, STOREKEEPER, CLERK, NOBLEMAN("noble_gentleman"), NOBLEWOMAN("noble_lady"), OLD_NOBLEMAN("noble_old_nobleman"), YOUNG_NOBLEWOMAN("noble_young_lady");

        /** The texture each dress paints this look in, by {@link VillageLook#ordinal()}. */
        private final ResourceLocation[] skins = new ResourceLocation[VillageLook.values().length];

        /**
         * Fields run before the constructor body, so skins is ready here. PLAINS has no dress
         * part. Example: FARMER gives civilian_farmer.png in PLAINS and civilian_k_farmer.png in a
         * dress whose key is k.
         */
        Look() {
            for (VillageLook dress : VillageLook.values())
                skins[dress.ordinal()] = new ResourceLocation("inocruise", "textures/models/civilian_" + (dress == VillageLook.PLAINS ? "" : dress.key() + "_") + name().toLowerCase(java.util.Locale.ROOT) + ".png");
        }

        /** A one-texture look — every dress shows the same skin. */
        Look(String skin) {
            // Every slot holds the same location, so WEARERS maps it to the first dress in
            // VillageLook order.
            java.util.Arrays.fill(skins, new ResourceLocation("inocruise", "textures/models/" + skin + ".png"));
        }

        /**
         * The constructors must not read these lists, since enum constants are built before static
         * fields are set.
         */
        public static final List<Look> ADULTS = List.of(FISHERMAN, FARMER, CRAFTSMAN, TOWNSWOMAN, YOUNG_WOMAN, OLD_MAN);
        public static final List<Look> CHILDREN = List.of(BOY, GIRL);
        public static final List<Look> NOBLES = List.of(NOBLEMAN, NOBLEWOMAN, OLD_NOBLEMAN, YOUNG_NOBLEWOMAN);

        /**
         * child() names BOY and GIRL directly; keep it in step with CHILDREN.
         */
        public boolean noble() { return NOBLES.contains(this); }

        public boolean child() { return this == BOY || this == GIRL; }

        private final String key = name().toLowerCase(java.util.Locale.ROOT);

        public String key() {
            return key;
        }

        /** The texture in the plains dress. */
        public ResourceLocation texture() { return skins[VillageLook.PLAINS.ordinal()]; }

        /** The texture in the given dress. */
        public ResourceLocation texture(VillageLook dress) { return skins[dress.ordinal()]; }
    }

    /** The plains textures of the common folk and children only — officers and nobles are set by their post. */
    private static final ResourceLocation[] TEXTURES = Arrays.stream(Look.values()).filter(look -> look != Look.MAYOR && look != Look.GUARD && look != Look.INNKEEPER && look != Look.STOREKEEPER && look != Look.CLERK && !look.noble()).map(Look::texture).toArray(ResourceLocation[]::new);

    public static final int ROAM = 40;
    /** How near a villager stays to his home when he has no other place. */
    public static final int ABOUT_HOME = 14;
    public static final int AT_WORK = 6;
    /** How near a villager wanders the square at noon. */
    public static final int ON_SQUARE = 9;
    public static final int AT_TAVERN = 6;

    public static final long NOON_AT = 5_000L;
    public static final long AFTERNOON_AT = 7_500L;
    public static final long EVENING_AT = 10_000L;

    /** The most a villager's day runs behind the clock, in ticks. */
    public static final int LATEST = 500;

    /** How near two villagers must be to stop and talk. */
    public static final double MEET_REACH = 2.5;

    /** How long two villagers stand talking, in ticks. */
    public static final int MEET_LEAST = 60;
    public static final int MEET_MOST = 120;

    /** The least wait before a villager stops to talk again, in ticks. */
    public static final int MEET_PAUSE = 600;

    /** The bounty from which a villager is wary of a player. */
    public static final long WARY_BOUNTY = 100_000L;

    /** How near a feared player must come for a villager to shun him. */
    public static final double SHUN = 6;

    /** How long a villager holds back from his place after shunning someone, in ticks. */
    public static final int HANG_BACK = 200;

    public static final int WARY_LINES = 3;
    public static final int MARINE_LINES = 3;
    public static final int SICK_LINES = 3;
    public static final int WORRIED_LINES = 3;

    /** How much slower a villager sick without a bed walks. */
    public static final double FEVER_SLOWNESS = -0.4;

    /** How far around his home a villager looks for a bed. */
    public static final int BED_AROUND = 6;
    /** How near a villager must be to lie down in his bed. */
    public static final double BED_REACH = 2.5;
    /** How near he must be to lie down once he has walked to his bed for too long. */
    public static final double BED_NEAR = 10.0;
    /** How long he walks to his bed before taking what is near enough, in ticks. */
    public static final int PUT_TO_BED = 400;

    /** How a villager regards a player. */
    public enum Regard {PLAIN, WARY, WARM;

        public static Regard of(boolean marine, long bounty) {
            // Being a marine outranks any bounty. Example: 99,999 is PLAIN, 100,000 is WARY.
            return marine ? WARM : bounty >= WARY_BOUNTY ? WARY : PLAIN;
        }

        /** Nobles are wary of any pirate with a bounty. */
        public static Regard ofNoble(boolean marine, boolean pirate, long bounty) {
            // A noble is wary of a pirate with a bounty of even 1; others fall back to the common
            // rule.
            return marine ? WARM : pirate && bounty > 0L ? WARY : of(false, bounty);
        }

        public static Regard of(ServerLevel level, BlockPos at, Player player) {
            return of(level, at, player, false);
        }

        public static Regard of(ServerLevel level, BlockPos at, Player player, boolean noble) {
            // Being feared at this spot makes him wary even of a marine.
            return VillageHolds.feared(level, at, player) ? WARY : of(player, noble);
        }

        public static Regard of(Player player) {
            return of(player, false);
        }

        public static Regard of(Player player, boolean noble) {
            // A player without stats is PLAIN.
            return EntityStatsCapability.get(player).map(stats -> noble ? ofNoble(stats.isMarine(), stats.isPirate(), stats.getBounty()) : of(stats.isMarine(), stats.getBounty())).orElse(PLAIN);
        }
    }

    private static final UUID FEVER_SLOW = UUID.fromString("5d0a3c1e-7b54-4f0e-9a6d-2c8f1b7e0507");

    public static final double STAGE = 2.0;

    /** How many notes a musician plays before he rests. */
    public static final int NOTES = 12;
    /** How long a musician rests between tunes, in ticks. */
    public static final int REST_LEAST = 60;
    public static final int REST_MOST = 120;

    /** How loud a musician plays. */
    public static final float MUSIC_VOLUME = 1.5F;

    /** Which instrument is in a villager's hands (0 = none), as an index into {@link #STYLES} plus one. */
    private static final EntityDataAccessor<Byte> PLAYING = SynchedEntityData.m_135353_(CivilianEntity.class, EntityDataSerializers.f_135027_);

    private static final EntityDataAccessor<Boolean> ASKING = SynchedEntityData.m_135353_(CivilianEntity.class, EntityDataSerializers.f_135035_);

    private static final InstrumentItem.Style[] STYLES = {InstrumentItem.Style.FLUTE, InstrumentItem.Style.VIOLIN, InstrumentItem.Style.GUITAR};

    /** How near a keeper stays to his counter. */
    public static final int AT_COUNTER = 2;

    /** How long a villager stays frightened, in ticks. */
    public static final int FRIGHT = 600;
    /** How near a hostile thing must come for a villager to stay in. */
    public static final double DANGER = 14;

    /** How long a villager stands talking to a player, in ticks. */
    public static final int CHAT = 80;

    /** How far a child may roam from home. */
    public static final int CHILD_ROAM = 90;

    /** The hour children go home. */
    public static final long BEDTIME = 11_000L;

    /** How far from the square children play, and how near a tag reaches. */
    public static final int PLAYGROUND = 9;
    public static final double TAG = 1.6;

    /** How many ticks without getting nearer before a villager gives up on a way. */
    public static final int STUCK = 300;

    /** How long a villager rests after giving up the way home, in ticks. */
    public static final int HOME_AGAIN = 600;

    public static final int COMMON_LINES = 8;
    public static final int LOOK_LINES = 3;
    public static final int NIGHT_LINES = 2;
    public static final int SCARED_LINES = 3;
    public static final int REFUSAL_LINES = 3;
    public static final int CHILD_LINES = 4;

    /** The parts of a villager's day. */
    public enum Period {MORNING, NOON, AFTERNOON, EVENING;

        /** The period at the given time, held back by {@code late} ticks. */
        public static Period at(long time, int late) {
            // The late shift is taken after wrapping to the 24,000-tick day, so the hour can go
            // negative just after the wrap, and a negative hour falls in MORNING. Example: time
            // 5,200 with late 300 gives 4,900, still MORNING; time 24,100 with late 300 gives
            // -200, also MORNING. EVENING therefore starts up to 499 ticks late but always ends at
            // the wrap.
            long hour = Math.floorMod(time, CruiseClock.DAY) - late;
            return hour < NOON_AT ? MORNING : hour < AFTERNOON_AT ? NOON : hour < EVENING_AT ? AFTERNOON : EVENING;
        }
    }

    /** Where a villager should be just now, and how far the place keeps him. */
    public record Place(BlockPos centre, int radius) {}

    /** The place for the period — work by day, the square at noon, the tavern in the evening, home where there is none; null only without a home. */
    @Nullable
    public static Place placeFor(Period period, @Nullable BlockPos home, @Nullable BlockPos work, @Nullable BlockPos square, @Nullable BlockPos tavern) {
        // A missing work, square or tavern falls back to the home range; the result is null only
        // when that place and the home are both missing.
        Place about = home == null ? null : new Place(home, ABOUT_HOME);
        return switch (period) {
            case MORNING, AFTERNOON -> work != null ? new Place(work, AT_WORK) : about;
            case NOON -> square != null ? new Place(square, ON_SQUARE) : about;
            case EVENING -> tavern != null ? new Place(tavern, AT_TAVERN) : about;
        };
    }

    @Nullable
    private BlockPos home;
    @Nullable
    private BlockPos square;
    @Nullable
    private BlockPos tavern;
    @Nullable
    private BlockPos work;
    @Nullable
    private Place place;
    private boolean it;
    private int tagPause;
    private int fright;
    @Nullable
    private LivingEntity threat;
    private boolean danger;
    /** Whether a raid rages at his home. */
    private boolean raided;
    private int chatting;
    @Nullable
    private CivilianEntity partner;
    private int meetCooldown;
    private boolean shunning;
    private int hangBack;
    @Nullable
    private Vec3 lastSpot;
    private int stillFor;
    private int noNearer;

    /** How long after a player's blow his death is still laid on that player, in ticks. */
    public static final int DEATH_AFTER = 600;

    private long struckAt;
    private java.lang.ref.WeakReference<ServerPlayer> striker = new java.lang.ref.WeakReference<>(null);

    /** The last player to strike him. */
    @Nullable
    private UUID struckBy;

    /** The hash of the last line said to a player (-1 before the first), so he does not say it twice running. */
    private int lastLine = -1;

    public CivilianEntity(EntityType<? extends CivilianEntity> type, Level level) {
        super(type, level, TEXTURES);
        ((GroundPathNavigation) this.m_21573_()).m_26477_(true);
        // Trapdoors are not walked onto.
        this.m_21441_(BlockPathTypes.TRAPDOOR, -1.0F);

        // The faction is set only on the server.
        if (level != null && !level.m_5776_())
            this.getEntityStats().setFaction(ModFactions.CIVILIAN.get());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return OPEntity.createAttributes().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22277_, 64.0);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win the MOVE flag: HomeGoal outranks ShunGoal, and both outrank play and
        // the day's round.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new CivilianEntity.HomeGoal(this));
        this.f_21345_.m_25352_(2, new OpenDoorGoal(this, true));
        this.f_21345_.m_25352_(2, new CivilianEntity.ShunGoal(this));
        this.f_21345_.m_25352_(3, new CivilianEntity.PlayGoal(this));
        this.f_21345_.m_25352_(3, new CivilianEntity.DayGoal(this));
        // No strolling while staying in, talking or at his music.
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.8) {
            @Override
            public boolean m_8036_() {
                // Tested both at start and while running, so a stroll stops as soon as he must
                // stay in, talks or plays.
                return !CivilianEntity.this.staysIn() && CivilianEntity.this.chatting <= 0 && !CivilianEntity.this.atHisMusic() && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !CivilianEntity.this.staysIn() && CivilianEntity.this.chatting <= 0 && !CivilianEntity.this.atHisMusic() && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PLAYING, (byte) 0);
        this.f_19804_.m_135372_(ASKING, false);
    }

    public boolean asking() {
        return this.f_19804_.m_135370_(ASKING);
    }

    public void setAsking(boolean asking) {
        // Writes only when the value changes.
        if (this.asking() != asking)
            this.f_19804_.m_135381_(ASKING, asking);
    }

    /** The mayor keeps his living village's errands. */
    private void lookAtErrands() {
        if (!(this.m_9236_() instanceof ServerLevel world))
            return;
        KnownVillages.Village village = KnownVillages.at(world, this.home != null ? this.home : this.m_20183_());
        if (village == null || village.dead())
            return;
        VillageErrands.of(world).keep(world, village.id(), village.town(), PeopleNames.people(world, village.id()), CruiseClock.day(world));
    }

    public void setMusician(boolean musician) {
        this.musician = musician;
    }

    public boolean isMusician() {
        return this.musician;
    }

    /** The style he is playing, read from the synced data. */
    @Override
    @Nullable
    public InstrumentItem.Style playing() {
        int at = this.f_19804_.m_135370_(PLAYING);
        // Values outside 1 to STYLES.length read as no instrument.
        return at > 0 && at <= STYLES.length ? STYLES[at - 1] : null;
    }

    /** Whether the hour has him at his music. */
    private boolean atHisMusic() {
        return this.onDuty(Period.at(this.m_9236_().m_46468_(), this.late()));
    }

    public void takeUp(@Nullable InstrumentItem.Style style) {
        // A style outside STYLES gives indexOf -1, which stores 0 and reads back as no instrument.
        this.f_19804_.m_135381_(PLAYING, (byte) (style == null ? 0 : Arrays.asList(STYLES).indexOf(style) + 1));
    }

    /** The style he plays — fixed by his UUID, so he always takes up the same instrument. */
    public InstrumentItem.Style instrument() {
        // floorMod keeps the index at 0 or above even for a negative hash; the same UUID always
        // gives the same style.
        return STYLES[Math.floorMod(this.m_20148_().hashCode(), STYLES.length)];
    }

    public int notesPlayed() {
        return this.notesPlayed;
    }

    /** Whether he should be playing at the given period — a grown musician with a home, in the evening, not staying in or shunning. */
    private boolean onDuty(Period period) {
        return this.musician && period == Period.EVENING && this.home != null && !this.m_6162_() && !this.staysIn() && !this.shunning;
    }

    /** Whether he would play now — on duty, not talking, and at his home. */
    public boolean wouldPlay(Period period) {
        // home is read only after onDuty, which requires it to be non-null. 4.0 is a squared
        // distance, so he plays within 2 blocks of the home's centre.
        return this.onDuty(period) && this.chatting <= 0 && this.m_20275_(this.home.m_123341_() + 0.5, this.home.m_123342_(), this.home.m_123343_() + 0.5) <= 4.0;
    }

    /** A musician's evening: walks home if on duty and away, otherwise plays tunes at his home with rests between them. */
    private void perform() {
        if (!this.musician)
            return;

        Period period = Period.at(this.m_9236_().m_46468_(), this.late());
        if (!this.wouldPlay(period)) {
            if (this.playing() != null)
                this.takeUp(null);
            // The tick count mod 20 reaches 0 once a second, so he asks for a way at least that
            // often. He also asks sooner when he has stopped and his last way reached home.
            if (this.onDuty(period) && this.chatting <= 0 && this.wantsWay(this.f_19797_ % 20))
                this.walk(this.home.m_123341_() + 0.5, this.home.m_123342_(), this.home.m_123343_() + 0.5, 0.9);

            return;
        }
        // Taking up the instrument starts a 20-tick rest, so the first note comes a second after
        // he begins.
        if (this.playing() == null) {
            this.takeUp(this.instrument());

            this.tune = null;
            this.beat = 0;
            this.rest = 20;
            // Face away from a music stand beside his home, if there is one.
            this.facing = null;
            // When stands stand on several sides, the last one found decides which way he faces.
            for (Direction side : Direction.Plane.HORIZONTAL)
                if (this.m_9236_().m_8055_(this.home.m_121945_(side)).m_60713_(CruiseBlocks.MUSIC_STAND.get()))
                    this.facing = side.m_122424_();
        }
        // Navigation is stopped every tick while he plays, so nothing walks him off his spot.
        this.m_21573_().m_26573_();
        // Turn body and head together so he faces the same way at once.
        if (this.facing != null) {
            float yaw = this.facing.m_122435_();
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }

        if (this.rest > 0) {
            this.rest--;
            return;
        }
        // A note every half second.
        if (this.f_19797_ % 10 != 0 || !(this.m_9236_() instanceof ServerLevel level))
            return;

        if (this.tune == null) {
            Tune[] all = Tune.values();
            this.tune = all[this.m_217043_().m_188503_(all.length)];
        }
        int note = this.tune.note(this.beat);
        // Equal-tempered pitch around note 12: note 12 plays at 1.0, note 0 at 0.5 and note 24 at
        // 2.0. The particle below takes note / 24 as its colour value.
        float pitch = (float) Math.pow(2.0, (note - 12) / 12.0);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), voice(this.playing()).m_263188_().m_203334_(), SoundSource.RECORDS, MUSIC_VOLUME, pitch);
        // A note particle above him, coloured by the note.
        level.m_8767_(ParticleTypes.f_123758_, this.m_20185_(), this.m_20186_() + 2.2, this.m_20189_(), 0, note / 24.0, 0.0, 0.0, 1.0);
        this.notesPlayed++;

        // After NOTES notes the tune is dropped and he rests 60 to 120 ticks; the next tune is
        // drawn at random when the rest ends.
        if (++this.beat >= NOTES) {
            this.beat = 0;
            this.tune = null;
            this.rest = REST_LEAST + this.m_217043_().m_188503_(REST_MOST - REST_LEAST + 1);
        }
    }

    /** The sound of the instrument of the given style. */
    private static NoteBlockInstrument voice(InstrumentItem.Style style) {
        // Called only while playing() is non-null; a null style would throw in the switch.
        return switch (style) {
            case VIOLIN -> ((InstrumentItem) CruiseItems.VIOLIN.get()).voice();
            case GUITAR -> ((InstrumentItem) CruiseItems.GUITAR.get()).voice();
            default -> ((InstrumentItem) CruiseItems.BAMBOO_FLUTE.get()).voice();
        };
    }

    /** The look and dress a texture belongs to. */
    private record Wearer(Look look, VillageLook dress) {}

    private static final Map<ResourceLocation, Wearer> WEARERS = new HashMap<>();

    @Nullable
    private ResourceLocation readSkin;
    private Look readLook = Look.FISHERMAN;
    private VillageLook readDress = VillageLook.PLAINS;

    public static final TagKey<Item> GUARD_WEAPONS;

    public static final int INTRO_LINES = 4;
    public static final int CHILD_INTRO_LINES = 2;
    public static final int NEIGHBOUR_LINES = 4;

    /** The fever levels handed to {@link #lineFor(Look, boolean, boolean, boolean, Regard, int, int, int)}. */
    public static final int FEVER_ABOUT = 1;
    public static final int FEVER_HIS = 2;

    /** How often a villager checks whether he leaves his dead village, in ticks. */
    public static final int LEAVE_EVERY = 100;

    static {
        // A texture shared by several dresses reads as the first of them.
        for (VillageLook dress : VillageLook.values())
            for (Look look : Look.values())
                WEARERS.putIfAbsent(look.texture(dress), new Wearer(look, dress));
        GUARD_WEAPONS = ItemTags.create(new ResourceLocation("inocruise", "guard_weapons"));
    }

    /** Reads look and dress back from the current texture, when it has changed. */
    private void readSkin() {
        ResourceLocation texture = this.getCurrentTexture();
        // The identity test is only a cache: an equal location in another instance just costs one
        // map lookup. An unknown texture reads as FISHERMAN in PLAINS.
        if (texture == this.readSkin)
            return;
        Wearer wearer = texture == null ? null : WEARERS.get(texture);
        this.readLook = wearer == null ? Look.FISHERMAN : wearer.look();
        this.readDress = wearer == null ? VillageLook.PLAINS : wearer.dress();
        this.readSkin = texture;
    }

    public Look look() {
        this.readSkin();
        return this.readLook;
    }

    public VillageLook dress() {
        this.readSkin();
        return this.readDress;
    }

    public boolean isChatting() {
        return this.chatting > 0;
    }

    public boolean isMayor() {
        return this.look() == Look.MAYOR;
    }

    public boolean isNoble() {
        return this.look().noble();
    }

    public boolean isGuard() {
        return this.look() == Look.GUARD;
    }

    public boolean isInnkeeper() {
        return this.look() == Look.INNKEEPER;
    }

    public boolean isStorekeeper() {
        return this.look() == Look.STOREKEEPER;
    }

    public boolean isClerk() {
        return this.look() == Look.CLERK;
    }

    private boolean innLooked;

    /**
     * Makes a grown common villager the innkeeper, storekeeper or clerk when his home is that post of the building it stands in.
     */
    public boolean takeHisPlace() {
        this.innLooked = true;
        // innLooked is set before any check, so he is tried once even when he is turned down.
        if (this.m_6162_() || this.isMayor() || this.isGuard() || this.isInnkeeper() || this.isStorekeeper() || this.isClerk() || this.home == null || !(this.m_9236_() instanceof ServerLevel level) || !level.m_46749_(this.home))
            return false;
        VillageBuildingPiece building = KnownVillages.buildingHolding(level, this.home);
        // The innkeeper post is checked first, then the storekeeper, then the clerk; a home listed
        // under several takes the first.
        Look keeper = building == null ? null : building.posts("innkeeper").contains(this.home) ? Look.INNKEEPER : building.posts("storekeeper").contains(this.home) ? Look.STOREKEEPER : building.posts("clerk").contains(this.home) ? Look.CLERK : null;
        if (keeper == null) return false;
        this.setLook(keeper, this.dress());
        this.setWork(this.home);
        return true;
    }

    @Nullable
    private TownGuards.Duty duty;
    private long hired;
    private boolean enlisted;

    /** A guard's duty, made on first asking on the server; a hired guard is posted to the village that hired him. */
    @Nullable
    public TownGuards.Duty duty() {
        // A duty is made only on the server and only for a guard, so on the client this is always
        // null.
        if (this.duty == null && !this.m_9236_().m_5776_() && this.isGuard()) {
            this.duty = new TownGuards.Duty();
            TownGuards.takeUp(this);
            if (this.hired != 0L && this.m_9236_() instanceof ServerLevel world) {
                KnownVillages known = KnownVillages.peek(world);
                // A hired guard is posted even when no village list is known, with a null village.
                this.duty.post(-1, 0, known == null ? null : known.get(this.hired));
            }
        }

        return this.duty;
    }

    /** The id of the village that hired him, 0 if none. */
    public long hired() {
        return this.hired;
    }

    public void setHired(long village) {
        this.hired = village;
    }

    public boolean enlisted() {
        return this.enlisted;
    }

    /** Forgets his place and takes the one his post now gives him. */
    void backToPost() {
        this.place = null;
        this.followTheHour();
    }

    private void arm() {
        // An arm already in hand is kept.
        if (this.m_9236_().m_5776_() || !this.m_21205_().m_41619_())
            return;
        ITagManager<Item> weapons = ForgeRegistries.ITEMS.tags();
        if (weapons != null)
            weapons.getTag(GUARD_WEAPONS).getRandomElement(this.m_217043_()).ifPresent(weapon -> this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(weapon)));
        // The weapon is never dropped.
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    public void setLook(Look look) {
        // A new look keeps the dress.
        this.setLook(look, this.dress());
    }

    public void setLook(Look look, VillageLook dress) {
        // The texture is set first, because the box, the title and the home range read the look
        // back from it.
        this.setTexture(look.texture(dress));
        this.m_6210_(); // A child's box differs from a grown one's.

        // A title is set only once a name has been drawn, and only on the server.
        if (!this.given.isEmpty() && !this.m_9236_().m_5776_())
            this.title();

        if (look == Look.GUARD)
            this.arm();

        // Resettle so the home range fits the new look.
        if (this.home != null)
            this.settle(this.home);
    }

    @Override
    public boolean m_6162_() {
        return this.look().child();
    }

    /** Refreshes the box on the client once the texture is known. */
    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        super.readSpawnData(buffer);
        this.m_6210_();
    }

    /** His given name, empty until drawn. */
    private String given = "";

    public String given() {
        return this.given;
    }

    public boolean woman() {
        Look look = this.look();
        return look == Look.TOWNSWOMAN || look == Look.YOUNG_WOMAN || look == Look.GIRL;
    }

    /**
     * Draws a given name from his dress's pool, avoiding the names of villagers around him; otherwise makes sure his title is shown.
     */
    private void nameHim() {
        if (this.given.isEmpty()) {
            Set<String> taken = new HashSet<>();
            for (CivilianEntity other : this.m_9236_().m_6443_(CivilianEntity.class, this.m_20191_().m_82400_(PeopleNames.ABOUT), o -> o != this))
                taken.add(other.given);
            this.given = PeopleNames.draw(this.dress(), this.woman(), this.m_217043_(), taken);
            this.title();
        } else if (!this.m_8077_())
            this.title();
    }

    public void name(String given) {
        this.given = given;
        this.title();
    }

    private void title() {
        this.m_6593_(Component.m_237110_("entity.inocruise.civilian.named", this.given, this.m_5677_()));
    }

    @Override
    protected Component m_5677_() {
        return this.isMayor() ? this.dress().head() : Component.m_237115_("entity.inocruise.civilian." + this.look().key());
    }

    /** Makes the place his home and keeps him within range of it. */
    public void settle(BlockPos pos) {
        // Children get CHILD_ROAM (90) and grown folk ROAM (40); setLook calls this again when the
        // look changes.
        this.home = pos.m_7949_();
        // Children roam further than grown folk.
        this.m_21446_(this.home, this.m_6162_() ? CHILD_ROAM : ROAM);
    }

    public void setSquare(@Nullable BlockPos pos) {
        this.square = pos == null ? null : pos.m_7949_();
    }

    @Nullable
    public BlockPos square() {
        return this.square;
    }

    public void setTavern(@Nullable BlockPos pos) {
        this.tavern = pos == null ? null : pos.m_7949_();
    }

    public void setWork(@Nullable BlockPos pos) {
        this.work = pos == null ? null : pos.m_7949_();
    }

    @Nullable
    public BlockPos tavern() {
        return this.tavern;
    }

    @Nullable
    public BlockPos work() {
        return this.work;
    }

    /** Whether he has given up reaching his place. */
    public boolean gaveUp() {
        return this.gaveUp;
    }

    /** How many ways he has set out on. */
    public int waysAsked() {
        return this.waysAsked;
    }

    /** Sets out for somewhere, and remembers whether the way reaches it. */
    boolean walk(double x, double y, double z, double speed) {
        boolean going = this.m_21573_().m_26519_(x, y, z, speed);
        return this.asked(going);
    }

    /** Sets out for an entity, and remembers whether the way reaches it. */
    boolean walk(Entity to, double speed) {
        boolean going = this.m_21573_().m_5624_(to, speed);
        return this.asked(going);
    }

    private boolean asked(boolean going) {
        Path way = this.m_21573_().m_26570_();
        // wayReaches is true only when a path was made and the path itself reports that it reaches
        // the target.
        this.wayReaches = going && way != null && way.m_77403_();
        this.waysAsked++;
        return going;
    }

    /** Whether to ask for a way again — the wait is over, or he stands still and the last way reached. */
    boolean wantsWay(int left) {
        // If the last way fell short, he waits out the countdown instead of asking again as soon
        // as he stops.
        return left <= 0 || this.m_21573_().m_26571_() && this.wayReaches;
    }

    /** Whether the last way he asked for reaches its end. */
    private boolean wayReaches = true;
    private int waysAsked;

    /** How far his day runs behind the clock, fixed by his UUID. */
    public int late() {
        // 0 to 499 ticks, taken from the UUID, so it stays the same for the same villager.
        return Math.floorMod(this.m_20148_().hashCode(), LATEST);
    }

    @Nullable
    public Place place() {
        return this.place;
    }

    /**
     * Sets his place for the hour. Common folk follow their day (or a feast or concert on the square); keepers and guards keep to their post.
     */
    private void followTheHour() {
        if (!this.isGuard() && !this.isInnkeeper() && !this.isStorekeeper() && !this.isClerk()) {
            this.concert = this.square != null && this.m_20194_() != null ? ConcertEvent.stageOf(this.m_20194_(), this.square) : null;
            // Children, villagers without a home and those with no square, tavern or work get no
            // place, so DayGoal never runs for them. PlayGoal and DayGoal share priority 3 for
            // this reason. The concert is still read first, so children keep off the stage too.
            if (this.m_6162_() || this.home == null || this.square == null && this.tavern == null && this.work == null) {
                this.place = null;
                return;
            }
            Period period = Period.at(this.m_9236_().m_46468_(), this.late());
            // A musician spends the evening at his music.
            if (this.musician && period == Period.EVENING) {
                this.place = null;
                return;
            }
            Place now = placeFor(period, this.home, this.work, this.square, this.tavern);
            // A feast overrides the period, and a concert overrides the feast.
            if (this.square != null && this.m_20194_() != null && FeastEvent.feastOn(this.m_20194_(), this.square))
                now = new Place(this.square, ON_SQUARE);
            if (this.concert != null)
                now = new Place(this.concert.audience(), ConcertEvent.AUDIENCE);
            // The restriction and the stuck counters are reset only when the place changes.
            // Clearing place, as backToPost and ShunGoal do, forces the next call to apply it
            // again.
            if (now != null && !now.equals(this.place)) {
                this.place = now;
                this.m_21446_(now.centre(), now.radius());
                this.gaveUp = false;
                this.nearestToPlace = Double.MAX_VALUE;
                this.noNearer = 0;
            }
            return;
        }
        BlockPos post = TownGuards.post(this);
        Place now = post == null ? null : new Place(post, this.isGuard() ? 3 : AT_COUNTER);
        // Keepers are also put back when the restriction is gone or centred elsewhere. Guards
        // never count as astray, so for them only a changed post applies it again.
        boolean astray = !this.isGuard() && now != null && (!this.m_21536_() || !now.centre().equals(this.m_21534_()));
        if (now != null && (!now.equals(this.place) || astray)) {
            // A fighting guard is not held to his post.
            if (this.duty == null || !this.duty.fighting())
                this.m_21446_(now.centre(), now.radius());
            this.gaveUp = false;
            this.nearestToPlace = Double.MAX_VALUE;
            this.noNearer = 0;
        }
        this.place = now;
        this.concert = null;
    }

    /** Steps down from a concert stage into the audience. */
    private void stepOffTheStage() {
        if (this.concert == null || !this.concert.holds(this.m_20183_()) || this.staysIn())
            return;
        BlockPos to = this.concert.audience();
        this.chatting = 0;
        this.partner = null;
        this.m_21573_().m_26519_(to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5, 0.9);
    }

    /** Whether he has given up reaching his place. */
    private boolean gaveUp;

    /** The nearest he has come to the square or his place, for telling when he is stuck. */
    private double nearestToSquare = Double.MAX_VALUE;
    private double nearestToPlace = Double.MAX_VALUE;

    private int beat;
    private int rest;
    private int notesPlayed;
    private boolean musician;
    @Nullable
    private Tune tune;

    /** The way he faces while he plays, if any. */
    @Nullable
    private Direction facing;

    /** 0 when well, 1 when sick and kept to his bed, 2 when sick with no bed to go to (and slowed). */
    private int fever;

    /** Whether a fever goes about his village. */
    private boolean feverAbout;

    /** The bed nearest his home, found when he falls sick. */
    @Nullable
    private BlockPos bed;

    /** Whether a bed has already been looked for. */
    private boolean bedLooked;

    /** How long he has been walking to his bed, in ticks. */
    private int toBed;

    /** The bed head nearest his home, looked for once. */
    @Nullable
    private BlockPos bed() {
        // Searched once until he is well again. The box runs 6 blocks each way in x and z and from
        // 2 below (6 / 3) to 5 above the home. The nearest head by squared distance wins, and the
        // first found keeps a tie.
        if (!this.bedLooked && this.home != null) {
            this.bedLooked = true;
            double best = Double.MAX_VALUE;
            for (BlockPos pos : BlockPos.m_121940_(this.home.m_7918_(-BED_AROUND, -BED_AROUND / 3, -BED_AROUND), this.home.m_7918_(BED_AROUND, BED_AROUND - 1, BED_AROUND)))
                if (this.isBedHead(pos) && pos.m_123331_(this.home) < best) {
                    best = pos.m_123331_(this.home);
                    this.bed = pos.m_7949_();
                }
        }
        return this.bed;
    }

    private boolean isBedHead(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        return state.m_60734_() instanceof BedBlock && state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD;
    }

    public int fever() {
        return this.fever;
    }

    /** Where he goes to stay in — his bed when sick in bed, otherwise his home. */
    @Nullable
    private BlockPos shelter() {
        return this.fever == 1 && this.bed != null ? this.bed : this.home;
    }

    /** Updates his fever from the village's fever event, sending him to bed or slowing him, and shows it. */
    private void feverTick() {
        MinecraftServer server = this.m_20194_();
        boolean about = server != null && this.square != null && FeverEvent.at(server, this.square).isPresent();
        int now = about && !this.m_6162_() ? FeverEvent.sickness(server, this.square, this.m_20148_()) : 0;
        this.feverAbout = about;
        // Without a bed he is sick on his feet.
        if (now == 1 && this.bed() == null)
            now = 2;

        if (now != this.fever) {
            this.fever = now;
            this.toBed = 0;
            AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
            if (speed != null) {
                // The same id is removed before it is added, so the slowdown is never stacked and
                // leaving fever 2 takes it off. -0.4 with MULTIPLY_TOTAL leaves 60% of his speed.
                speed.m_22120_(FEVER_SLOW);
                if (now == 2)
                    speed.m_22118_(new AttributeModifier(FEVER_SLOW, "Village fever", FEVER_SLOWNESS, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
            // Well again: look for a bed afresh next time.
            if (now == 0) {
                this.bed = null;
                this.bedLooked = false;
            }
        }

        if (this.fever == 1) {
            if (!this.m_5803_() && this.fright <= 0 && this.bed != null) {
                // feverTick runs every 20 ticks, so this counts ticks; PUT_TO_BED (400) is reached
                // after 20 checks.
                this.toBed += 20;
                double far = this.m_20275_(this.bed.m_123341_() + 0.5, this.bed.m_123342_() + 0.5, this.bed.m_123343_() + 0.5);
                boolean taken = !this.isBedHead(this.bed) || this.m_9236_().m_8055_(this.bed).m_61143_(BedBlock.f_49441_);
                // A missing bed is dropped at once, but a taken one only after PUT_TO_BED. Once
                // dropped, shelter() falls back to his home.
                if (taken) {
                    // Give up a bed that is gone, or taken for too long.
                    if (this.toBed >= PUT_TO_BED || !this.isBedHead(this.bed))
                        this.bed = null;
                } else if (far <= BED_REACH * BED_REACH || this.toBed >= PUT_TO_BED && far <= BED_NEAR * BED_NEAR) {
                    this.m_21573_().m_26573_();
                    this.m_5802_(this.bed);
                }
            }
        } else if (this.m_5803_()) {
            this.m_5796_();
        }

        // feverTick runs only on multiples of 20, so this fires on every other call.
        if (this.fever != 0 && this.f_19797_ % 40 == 0 && this.m_9236_() instanceof ServerLevel level)
            level.m_8767_(ParticleTypes.f_123763_, this.m_20185_(), this.m_20186_() + (this.m_5803_() ? 0.45 : this.m_20206_() * 0.85), this.m_20189_(), 2, 0.12, 0.05, 0.12, 0.01);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Everything below runs on the server only, once every 20 ticks.
        if (this.m_9236_().m_5776_() || this.f_19797_ % 20 != 0)
            return;

        this.feverTick();
    }

    /** A sleeping villager does not move. */
    @Override
    protected boolean m_6107_() {
        return super.m_6107_() || this.m_5803_();
    }

    /** A sleeping villager cannot be pushed. */
    @Override
    public boolean m_6094_() {
        return !this.m_5803_() && super.m_6094_();
    }

    @Override
    public float m_5610_(BlockPos pos, LevelReader level) {
        // Keep off the concert stage.
        return this.concert != null && this.concert.holds(pos) ? -1.0F : super.m_5610_(pos, level);
    }

    /** The concert stage on his square, if one is on. */
    @Nullable
    private ConcertStage.Spot concert;

    public boolean isIt() {
        return this.it;
    }

    @Nullable
    public BlockPos home() {
        return this.home;
    }

    public boolean frightened() {
        return this.fright > 0;
    }

    public boolean staysIn() {
        Level level = this.m_9236_();
        if (this.isGuard())
            return this.fever == 1;
        // A guard stays in only when sick in bed; fright, danger and night do not hold him. The
        // children's bedtime uses the raw clock, not the late shift, so all children stay in from
        // 11,000 until the wrap.
        return this.fright > 0 || this.danger || VillageBell.night(level) || level.m_46470_() || this.fever == 1 || this.m_6162_() && Math.floorMod(level.m_46468_(), CruiseClock.DAY) >= BEDTIME;
    }

    /** Frightens him, breaking off any talk and stopping him where he is. */
    public void alarm(@Nullable LivingEntity from) {
        if (this.isGuard())
            return;

        // Guards return before this, so they never get fright or a threat.
        this.fright = FRIGHT;
        this.threat = from;
        this.chatting = 0;
        this.m_21573_().m_26573_();
    }

    @Override
    public void m_8024_() {
        super.m_8024_();

        // The threat is cleared exactly when fright runs out. alarm may also set it to null, and
        // HomeGoal then has nothing to flee from when he has no home.
        if (this.fright > 0 && --this.fright == 0)
            this.threat = null;

        if (this.chatting > 0)
            this.chatting--;

        if (this.tagPause > 0)
            this.tagPause--;

        if (this.meetCooldown > 0)
            this.meetCooldown--;

        // Leaving discards him and skips the rest of the tick.
        if (this.f_19797_ % LEAVE_EVERY == 0 && this.leaves()) {
            this.m_146870_();
            return;
        }

        this.perform();

        if (this.partner != null) {
            if (this.chatting > 0 && this.partner.m_6084_())
                this.m_21563_().m_24960_(this.partner, 30.0F, 30.0F);
            else
                this.partner = null;
        }

        // A new night gives a stuck villager another try.
        if (this.gaveUp && VillageBell.night(this.m_9236_())) {
            this.gaveUp = false;
            this.nearestToSquare = Double.MAX_VALUE;
            this.noNearer = 0;
        }

        // Adding the entity id spreads the every-20, every-40 and every-200 work across villagers
        // instead of running it on the same tick for all.
        int beat = this.f_19797_ + this.m_19879_(); // Stagger the heavier work across villagers.

        if (beat % 20 == 0) {
            this.nameHim();
            this.followTheHour();
            this.stepClear();
            this.lookForCompany();
            this.stepOffTheStage();
        }

        if (beat % ERRANDS_EVERY == 0 && this.isMayor())
            this.lookAtErrands();

        if (beat % 10 == 0 && this.isGuard() && this.duty() != null) {
            if (!this.enlisted)
                this.enlisted = TownGuards.enlist(this);
            TownGuards.keep(this);
            // Checked inside the every-10 branch, so a guard who gave up is sent back to his post
            // once every 600 ticks of beat.
            if (this.gaveUp && beat % 600 == 0)
                this.backToPost();
        }

        // Uses the tick count alone, not beat. innLooked is set on the first try, so takeHisPlace
        // runs once per loaded entity whatever it returns.
        if (!this.innLooked && this.f_19797_ % 100 == 60)
            this.takeHisPlace();

        if (beat % 40 == 0) {
            this.raided = this.home != null && this.m_9236_() instanceof ServerLevel world && VillageRaids.raging(world, this.home);
            // The box reaches 14 blocks each way horizontally and 6 up and down. A raid at his
            // home counts as danger without any enemy in sight.
            this.danger = this.raided || !this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(DANGER, 6.0, DANGER), other -> other.m_6084_() && (other instanceof Enemy || VillagePeace.raider(other.m_6095_()))).isEmpty();
        }
    }

    /** Whether he is free to stop and talk with another villager. */
    private boolean freeToMeet() {
        return !this.m_6162_() && this.m_6084_() && this.chatting <= 0 && this.meetCooldown <= 0 && !this.staysIn() && !this.atHisMusic() && (this.duty == null || !this.duty.fighting() && !this.duty.onHisRound());
    }

    @Nullable
    public CivilianEntity partner() {
        return this.partner;
    }

    /** Stops to talk with a free villager close by, if one is in sight. */
    private void lookForCompany() {
        if (!this.freeToMeet())
            return;

        // The box is 2.5 blocks wide and 1.5 high, and the other must also be free and in sight.
        // Only the first match is taken. Both get the same talking time so they part together, but
        // each draws his own pause.
        for (CivilianEntity other : this.m_9236_().m_6443_(CivilianEntity.class, this.m_20191_().m_82377_(MEET_REACH, 1.5, MEET_REACH), o -> o != this && o.freeToMeet() && o.m_20280_(this) <= MEET_REACH * MEET_REACH && this.m_142582_(o))) {
            int time = MEET_LEAST + this.m_217043_().m_188503_(MEET_MOST - MEET_LEAST + 1);
            this.stopFor(other, time);
            other.stopFor(this, time);
            return;
        }
    }

    private void stopFor(CivilianEntity other, int time) {
        this.partner = other;
        this.chatting = time;
        // Example: 90 ticks of talk gives a cooldown of 690 to 1,289 ticks.
        this.meetCooldown = time + MEET_PAUSE + this.m_217043_().m_188503_(MEET_PAUSE);
        this.m_21573_().m_26573_();
    }

    /** How often the mayor keeps the errands, in ticks. */
    public static final int ERRANDS_EVERY = 200;

    /**
     * A villager that has stood still on a path for three checks is moved onto the path's next node, if it is near.
     */
    private void stepClear() {
        Path path = this.m_21573_().m_26570_();
        if (path == null || path.m_77392_() || this.m_21573_().m_26571_()) {
            this.stillFor = 0;
            this.lastSpot = null;
            return;
        }
        Vec3 here = this.m_20182_();
        if (this.lastSpot != null && here.m_82557_(this.lastSpot) < 0.01) {
            if (++this.stillFor >= 3) {
                Vec3 next = Vec3.m_82539_(path.m_77400_());
                // 9.0 is squared: the node must lie within 3 blocks. Three still checks, made
                // every 20 ticks, is about 60 ticks of moving less than 0.1 block.
                if (next.m_82557_(here) <= 9.0)
                    this.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
                this.stillFor = 0;
            }
        } else
            this.stillFor = 0;
        this.lastSpot = here;
    }

    /**
     * Takes a villager who stays in back to his shelter, or away from his threat when he has no home; rests a while when he gets no nearer.
     */
    private static final class HomeGoal extends Goal {
        private final CivilianEntity civilian;
        private int repath;
        private double nearest = Double.MAX_VALUE;
        private int noNearer;
        private int restsUntil;

        HomeGoal(CivilianEntity civilian) {
            this.civilian = civilian;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        private boolean farFromHome() {
            BlockPos home = this.civilian.shelter();
            // 2.25 is a squared distance: 1.5 blocks from the shelter's centre.
            return home != null && this.civilian.m_20275_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5) > 2.25;
        }

        @Override
        public boolean m_8036_() {
            // restsUntil holds him back for HOME_AGAIN ticks after he stuck. Because m_8045_
            // repeats this test, the goal ends as soon as he is within 1.5 blocks of his shelter.
            if (!this.civilian.staysIn() || this.civilian.f_19797_ < this.restsUntil)
                return false;
            // Without a home he only runs from a threat.
            return this.civilian.home != null ? this.farFromHome() : this.civilian.fright > 0 && this.civilian.threat != null;
        }

        @Override
        public boolean m_8045_() {
            return this.m_8036_();
        }

        @Override
        public void m_8056_() {
            this.repath = 0;
            this.nearest = Double.MAX_VALUE;
            this.noNearer = 0;
        }

        @Override
        public void m_8037_() {
            BlockPos home = this.civilian.shelter();
            if (home != null) {
                double away = Math.sqrt(this.civilian.m_20275_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5));
                // He must gain a whole block on his best within STUCK ticks. These counters are
                // the goal's own and are reset each time it starts.
                if (away < this.nearest - 1.0) {
                    this.nearest = away;
                    this.noNearer = 0;
                } else if (++this.noNearer > STUCK) {
                    // Stuck: rest a while before trying again.
                    this.restsUntil = this.civilian.f_19797_ + HOME_AGAIN;
                    this.civilian.m_21573_().m_26573_();
                    return;
                }
            }

            if (!this.civilian.wantsWay(--this.repath))
                return;
            this.repath = 20;
            // A frightened child runs at 1.9 and a frightened adult at 1.5; staying in for any
            // other reason walks at 1.0.
            double speed = this.civilian.fright > 0 ? this.civilian.m_6162_() ? 1.9 : 1.5 : 1.0;
            if (home != null)
                this.civilian.walk(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, speed);
            else if (this.civilian.threat != null) {
                // Flees up to 16 blocks horizontally and 7 vertically, away from where the threat
                // stands.
                Vec3 away = DefaultRandomPos.m_148407_(this.civilian, 16, 7, this.civilian.threat.m_20182_());
                if (away != null)
                    this.civilian.walk(away.f_82479_, away.f_82480_, away.f_82481_, speed);
            }
        }

        @Override
        public void m_8041_() {
            this.civilian.m_21573_().m_26573_();
        }
    }

    /**
     * Children play tag on the square: the one who is it chases the nearest child, the others run from him, and with no one to play they wander about the square.
     */
    private static final class PlayGoal extends Goal {
        private final CivilianEntity child;
        private int repath;

        PlayGoal(CivilianEntity child) {
            this.child = child;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            return this.child.m_6162_() && this.child.square != null && !this.child.gaveUp && !this.child.staysIn() && this.child.chatting <= 0;
        }

        @Override
        public void m_8056_() {
            this.repath = 0;
        }

        @Override
        public void m_8041_() {
            this.child.it = false;
            this.child.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            CivilianEntity child = this.child;
            BlockPos square = child.square;
            if (square == null)
                return;
            double fromSquare = Math.sqrt(child.m_20275_(square.m_123341_() + 0.5, square.m_123342_(), square.m_123343_() + 0.5));
            // Away from the square: make for it, giving up when he gets no nearer.
            if (fromSquare > 15.0 || Math.abs(child.m_20186_() - square.m_123342_()) > 3.0) {
                if (fromSquare < child.nearestToSquare - 1.0) {
                    child.nearestToSquare = fromSquare;
                    child.noNearer = 0;
                } else if (++child.noNearer > STUCK) {
                    // gaveUp turns PlayGoal off, and only a new night clears it again.
                    child.gaveUp = true;
                    return;
                }
                if (child.wantsWay(--this.repath)) {
                    this.repath = 40;
                    child.walk(square.m_123341_() + 0.5, square.m_123342_(), square.m_123343_() + 0.5, 1.0);
                }
                return;
            }

            CivilianEntity other = null;
            double nearest = Double.MAX_VALUE;
            for (CivilianEntity c : child.m_9236_().m_6443_(CivilianEntity.class, child.m_20191_().m_82377_(16.0, 4.0, 16.0), c1 -> c1 != child && c1.m_6162_() && c1.m_6084_() && !c1.staysIn())) {
                double d = c.m_20280_(child);
                if (d < nearest) {
                    nearest = d;
                    other = c;
                }
            }
            if (other == null) {
                child.it = false;
                this.wander(square);
                return;
            }
            // With no one it, the child with the lower id becomes it.
            if (!child.it && !other.it && child.m_19879_() < other.m_19879_())
                child.it = true;

            if (child.it) {
                if (child.tagPause > 0)
                    return;
                // TAG is compared squared: 1.6 blocks gives 2.56. The tagged child is stopped and
                // waits 30 ticks before he chases.
                if (nearest <= TAG * TAG) {
                    child.it = false;
                    other.it = true;
                    other.tagPause = 30;
                    other.m_21573_().m_26573_();
                    this.repath = 0;
                    return;
                }
                if (--this.repath <= 0) {
                    this.repath = 8;
                    child.walk(other, 1.45);
                }
            } else if (other.it && nearest < 49.0) {
                if (child.wantsWay(--this.repath)) {
                    this.repath = 15;
                    Vec3 away = DefaultRandomPos.m_148407_(child, 8, 3, other.m_20182_());
                    // Run away, but not off the square.
                    if (away != null && away.m_82531_(square.m_123341_() + 0.5, away.f_82480_, square.m_123343_() + 0.5) <= 169.0)
                        child.walk(away.f_82479_, away.f_82480_, away.f_82481_, 1.35);
                    else
                        child.walk(square.m_123341_() + 0.5, square.m_123342_(), square.m_123343_() + 0.5, 1.35);
                }
            } else
                this.wander(square);
        }

        /** Walks to a random spot within {@link #PLAYGROUND} blocks of the square. */
        private void wander(BlockPos square) {
            if (!this.child.wantsWay(--this.repath))
                return;
            // Waits 60 to 119 ticks between spots. 19 gives offsets from -PLAYGROUND to +PLAYGROUND.
            this.repath = 60 + this.child.m_217043_().m_188503_(60);
            double x = square.m_123341_() + 0.5 + this.child.m_217043_().m_188503_(19) - PLAYGROUND;
            double z = square.m_123343_() + 0.5 + this.child.m_217043_().m_188503_(19) - PLAYGROUND;
            this.child.walk(x, square.m_123342_(), z, 0.9);
        }
    }

    /**
     * Walks a common villager away from a nearby player he is wary of.
     */
    private static final class ShunGoal extends Goal {
        private final CivilianEntity civilian;
        @Nullable
        private Player feared;
        private int repath;

        ShunGoal(CivilianEntity civilian) {
            this.civilian = civilian;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            CivilianEntity c = this.civilian;
            // Children, the mayor, guards and keepers never shun; they keep their posts.
            if (c.m_6162_() || c.staysIn() || c.chatting > 0 || c.isMayor() || c.isGuard() || c.isInnkeeper() || c.isStorekeeper() || c.isClerk())
                return false;
            this.feared = c.m_9236_().m_5788_(c.m_20185_(), c.m_20186_(), c.m_20189_(), SHUN, p -> {
                if (p.m_5833_() || p.m_20275_(c.m_20185_(), c.m_20186_(), c.m_20189_()) >= SHUN * SHUN || !(p instanceof Player player))
                    return false;
                Level level = c.m_9236_();
                return (level instanceof ServerLevel world ? Regard.of(world, c.m_20183_(), player, c.isNoble()) : Regard.of(player, c.isNoble())) == Regard.WARY;
            });
            return this.feared != null;
        }

        @Override
        public boolean m_8045_() {
            CivilianEntity c = this.civilian;
            // Keeps fleeing until the feared player is 9 blocks off (81 squared).
            return this.feared != null && this.feared.m_6084_() && !this.feared.m_5833_() && !c.staysIn() && c.chatting <= 0 && c.m_20280_(this.feared) < 81.0;
        }

        @Override
        public void m_8056_() {
            this.repath = 0;
            // shunning makes onDuty false, so a musician stops playing while he flees.
            this.civilian.shunning = true;
            this.civilian.m_147271_();
        }

        @Override
        public void m_8041_() {
            this.feared = null;
            this.civilian.shunning = false;
            this.civilian.m_21573_().m_26573_();
            // DayGoal waits until hangBack. Clearing place makes followTheHour apply his place
            // again after the home range is restored here.
            this.civilian.hangBack = this.civilian.f_19797_ + HANG_BACK;
            if (this.civilian.home != null)
                this.civilian.m_21446_(this.civilian.home, ROAM);
            this.civilian.place = null;
        }

        @Override
        public void m_8037_() {
            if (!this.civilian.wantsWay(--this.repath))
                return;
            this.repath = 15;
            // Flees up to 10 blocks horizontally and 4 vertically from the player's position.
            Vec3 away = DefaultRandomPos.m_148407_(this.civilian, 10, 4, this.feared.m_20182_());
            if (away != null)
                this.civilian.walk(away.f_82479_, away.f_82480_, away.f_82481_, 1.15);
        }
    }

    /**
     * Takes a villager to his place for the hour, then to a random spot within it; gives up when he gets no nearer.
     */
    private static final class DayGoal extends Goal {
        private final CivilianEntity civilian;
        private int repath;

        DayGoal(CivilianEntity civilian) {
            this.civilian = civilian;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        private double away() {
            BlockPos centre = this.civilian.place.centre();
            double dx = this.civilian.m_20185_() - (centre.m_123341_() + 0.5);
            double dz = this.civilian.m_20189_() - (centre.m_123343_() + 0.5);
            return Math.sqrt(dx * dx + dz * dz);
        }

        /** Whether he stands too far above or below his place. */
        private boolean off() {
            return Math.abs(this.civilian.m_20186_() - this.civilian.place.centre().m_123342_()) > 4.0;
        }

        private boolean out() {
            CivilianEntity c = this.civilian;
            return c.place != null && !c.gaveUp && !c.staysIn() && c.chatting <= 0 && c.f_19797_ >= c.hangBack;
        }

        @Override
        public boolean m_8036_() {
            // out() is tested first because away() and off() read place, and out() is what rules
            // out a null place.
            return this.out() && (this.away() > this.civilian.place.radius() + 1 || this.off());
        }

        @Override
        public boolean m_8045_() {
            // Distance is not checked again while walking; only arrival, staying in, talking, a
            // hang-back or giving up end the goal.
            return this.out() && !this.arrived;
        }

        /** How long he has walked to his spot. */
        private int settling;

        private boolean arrived;
        @Nullable
        private Vec3 spot;

        @Override
        public void m_8056_() {
            this.repath = 0;
            this.spot = null;
            this.arrived = false;
        }

        @Override
        public void m_8041_() {
            this.civilian.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            CivilianEntity c = this.civilian;
            if (this.spot != null) {
                // Once a spot is chosen he counts as arrived when navigation is done or after
                // STUCK ticks of walking, whichever comes first; m_8045_ then ends the goal.
                this.arrived = c.m_21573_().m_26571_() || ++this.settling > STUCK;
                return;
            }
            double away = this.away();
            // The goal starts only beyond radius + 1 but picks a spot once within max(2, radius -
            // 1). Example: at work (radius 6) it starts beyond 7 blocks and settles within 5; at a
            // counter (radius 2) it starts beyond 3 and settles within 2.
            if (away <= Math.max(2, c.place.radius() - 1) && !this.off()) {
                this.spot = LandRandomPos.m_148488_(c, c.place.radius(), 4);
                this.settling = 0;
                if (this.spot == null)
                    this.arrived = true;
                else
                    c.m_21573_().m_26519_(this.spot.f_82479_, this.spot.f_82480_, this.spot.f_82481_, 0.8);
                return;
            }

            // He must get a whole block nearer than his best to reset the count. noNearer and
            // nearestToPlace are shared with PlayGoal's square count, but a child never has a
            // place, so only one goal counts at a time.
            if (away < c.nearestToPlace - 1.0) {
                c.nearestToPlace = away;
                c.noNearer = 0;
            } else if (++c.noNearer > STUCK) {
                // Stuck: stay about where he stands.
                c.gaveUp = true;
                // The restriction moves to where he stands, and the goal stays off until gaveUp is
                // cleared: by a new place in followTheHour, or at night.
                c.m_21446_(c.m_20183_(), ABOUT_HOME);
                return;
            }

            if (!c.wantsWay(--this.repath))
                return;
            this.repath = 40;
            BlockPos centre = c.place.centre();
            c.walk(centre.m_123341_() + 0.5, centre.m_123342_(), centre.m_123343_() + 0.5, 0.9);
        }
    }

    /**
     * Talking to a villager: errands, the mayor's town hall, the inn, the warehouse and the clerk's stalls come first; otherwise he says a line.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the main hand is handled, so one click is not answered twice.
        if (hand != InteractionHand.MAIN_HAND)
            return InteractionResult.PASS;
        // A held score is used on him, not talked with.
        if (player.m_21205_().m_41720_() instanceof ScoreItem || player.m_21206_().m_41720_() instanceof ScoreItem)
            return InteractionResult.PASS;
        if (!(player instanceof ServerPlayer talker) || !(this.m_9236_() instanceof ServerLevel level))
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        // Refusal is read at his home when he has one. It shuts every service below and leaves
        // only the refusal line.
        boolean refused = VillageCrimes.refuses(level, this.home != null ? this.home : this.m_20183_(), talker);

        // Handing in an errand comes before every post, so officers take errands too.
        if (!refused && this.fright <= 0 && ErrandPackets.hand(talker, this)) {
            this.partner = null;
            this.chatting = CHAT;
            this.m_21573_().m_26573_();
            this.m_21563_().m_24960_(talker, 30.0F, 30.0F);
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        if (this.isMayor() && !refused && this.fright <= 0) {
            this.partner = null;
            this.chatting = CHAT;
            this.m_21573_().m_26573_();
            this.m_21563_().m_24960_(talker, 30.0F, 30.0F);
            TownHallPackets.show(talker, this);
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        if (this.isInnkeeper() && !refused && this.fright <= 0) {
            this.partner = null;
            this.chatting = CHAT;
            this.m_21573_().m_26573_();
            this.m_21563_().m_24960_(talker, 30.0F, 30.0F);
            InnPackets.show(talker, this);
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        if (this.isStorekeeper() && !refused && this.fright <= 0) {
            this.partner = null;
            this.chatting = CHAT;
            this.m_21573_().m_26573_();
            this.m_21563_().m_24960_(talker, 30.0F, 30.0F);
            WarehousePackets.show(talker, this);
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        if (this.isClerk() && !refused && this.fright <= 0 && HallStalls.show(talker, this)) {
            this.partner = null;
            this.chatting = CHAT;
            this.m_21573_().m_26573_();
            this.m_21563_().m_24960_(talker, 30.0F, 30.0F);
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        Regard regard = Regard.of(level, this.m_20183_(), talker, this.isNoble());
        // Offering an errand also needs him well and not wary of the player.
        if (this.fright <= 0 && !refused && this.fever == 0 && regard != Regard.WARY && ErrandPackets.ask(talker, this)) {
            this.partner = null;
            this.chatting = CHAT;
            this.m_21573_().m_26573_();
            this.m_21563_().m_24960_(talker, 30.0F, 30.0F);
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        String line = lineFor(this.look(), this.fright > 0, refused, VillageBell.night(level), regard, this.fever != 0 ? FEVER_HIS : this.feverAbout ? FEVER_ABOUT : 0, this.m_217043_().m_188503_(65536), this.lastLine);
        List<Component> said = List.of();

        if (this.fright <= 0 && !refused && this.fever == 0 && regard != Regard.WARY && !this.given.isEmpty()) {
            CivilianEntity neighbour = this.neighbour();
            String about = namedLine(this.look().child(), neighbour != null, this.m_217043_().m_188503_(65536));
            // A line with his own and a neighbour's name, unless it was the last one said.
            if (about != null && about.hashCode() != this.lastLine) {
                line = about;
                said = List.of(Component.m_237113_(this.given), Component.m_237113_(neighbour == null ? "" : neighbour.given));
            }
        }

        this.partner = null;

        // Remember what was said, so it is not said again next time.
        this.lastLine = line.hashCode();

        // A frightened villager answers without stopping.
        if (this.fright <= 0) {
            this.chatting = CHAT;
            this.m_21573_().m_26573_();
            this.m_21563_().m_24960_(talker, 30.0F, 30.0F);
        }

        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> talker), new CivilianPackets.Talk(this.m_19879_(), line, said));

        // A refusing mayor tells how long the village stays closed.
        if (refused && this.isMayor()) {
            Long village = VillageCrimes.village(level, this.home != null ? this.home : this.m_20183_());
            long left = village == null ? 0L : VillageCrimes.of(level).refusedUntil(village, talker.m_20148_()) - CruiseClock.time(level);
            if (left > 0L)
                talker.m_5661_(closedFor(left), false);
        }

        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    /** How long the village stays closed, in hours (rounded up) below a day, otherwise in days. */
    public static Component closedFor(long ticks) {
        // Hours round up: 1 tick is 1 hour and 23,000 ticks are 23 hours. From 24 hours on, days
        // also round up: 47,500 ticks are 48 hours and 2 days.
        long hours = (ticks + 999) / 1000;
        return hours < 24 ? Component.m_237110_("inocruise.village.closed.hours", hours) : Component.m_237110_("inocruise.village.closed.days", (hours + 23) / 24);
    }

    /**
     * A line naming people, by a draw: one in five introduces himself, one in five (grown, with a neighbour) names a neighbour; otherwise null.
     */
    @Nullable
    public static String namedLine(boolean child, boolean neighbour, int draw) {
        String base = "inocruise.civilian.";
        // Example: draw 10 gives which 0 and line 2, so a grown villager says intro.2 and a child
        // intro_child.0. Draw 11 gives neighbour.2 for a grown villager with a neighbour, and draw
        // 17 gives null.
        int which = Math.floorMod(draw, 5);
        int line = Math.floorDiv(draw, 5);
        if (which == 0)
            return child ? base + "intro_child." + Math.floorMod(line, CHILD_INTRO_LINES) : base + "intro." + Math.floorMod(line, INTRO_LINES);
        if (which == 1 && neighbour && !child)
            return base + "neighbour." + Math.floorMod(line, NEIGHBOUR_LINES);
        return null;
    }

    /** A random named grown villager near him. */
    @Nullable
    private CivilianEntity neighbour() {
        List<CivilianEntity> about = this.m_9236_().m_6443_(CivilianEntity.class, this.m_20191_().m_82377_(48.0, 12.0, 48.0), o -> o != this && !o.m_6162_() && !o.given.isEmpty());
        return about.isEmpty() ? null : about.get(this.m_217043_().m_188503_(about.size()));
    }

    public static String lineFor(Look look, boolean frightened, boolean refused, boolean night, int draw, int last) {
        return lineFor(look, frightened, refused, night, Regard.PLAIN, draw, last);
    }

    public static String lineFor(Look look, boolean frightened, boolean refused, boolean night, Regard regard, int draw, int last) {
        return lineFor(look, frightened, refused, night, regard, 0, draw, last);
    }

    /**
     * Picks a line key by the draw, avoiding the one whose hash is {@code last} where another can be had.
     */
    public static String lineFor(Look look, boolean frightened, boolean refused, boolean night, Regard regard, int fever, int draw, int last) {
        String base = "inocruise.civilian.";
        List<String> lines = new ArrayList<>();
        // The first matching case decides the list: fright, then refusal, then his own fever, then
        // childhood, then wariness; only the last case mixes lists.
        if (frightened) {
            for (int i = 0; i < SCARED_LINES; i++)
                lines.add(base + "scared." + i);
        } else if (refused) {
            for (int i = 0; i < REFUSAL_LINES; i++)
                lines.add(base + "refusal." + i);
        } else if (fever == FEVER_HIS) {
            for (int i = 0; i < SICK_LINES; i++)
                lines.add(base + "sick." + i);
        } else if (look.child()) {
            for (int i = 0; i < CHILD_LINES; i++)
                lines.add(base + "child." + i);
        } else if (regard == Regard.WARY) {
            for (int i = 0; i < WARY_LINES; i++)
                lines.add(base + "wary." + i);
        } else {
            // Lines added several times weigh more in the draw.
            if (regard == Regard.WARM) {
                for (int i = 0; i < MARINE_LINES; i++) {
                    lines.add(base + "marine." + i);
                    lines.add(base + "marine." + i);
                    lines.add(base + "marine." + i);
                }
            }
            if (fever == FEVER_ABOUT) {
                for (int i = 0; i < WORRIED_LINES; i++) {
                    lines.add(base + "worried." + i);
                    lines.add(base + "worried." + i);
                    lines.add(base + "worried." + i);
                }
            }
            if (night) {
                for (int i = 0; i < NIGHT_LINES; i++) {
                    lines.add(base + "night." + i);
                    lines.add(base + "night." + i);
                }
            }
            // Example: a plain grown farmer by day has 8 common and 6 look entries, 14 in all, so
            // each look line has 2 chances in 14. A warm regard adds 9 marine entries, and each
            // marine line then has 3 chances in 23.
            for (int i = 0; i < COMMON_LINES; i++) {
                lines.add(base + "line." + i);
            }
            for (int i = 0; i < LOOK_LINES; i++) {
                lines.add(base + look.key() + "." + i);
                lines.add(base + look.key() + "." + i);
            }
        }
        // floorMod keeps a negative draw in range. A repeat steps forward through the list,
        // wrapping round, and keeps the same line only when every entry has the last hash.
        String line = lines.get(Math.floorMod(draw, lines.size()));
        if (line.hashCode() == last)
            for (int step = 1; step < lines.size(); step++) {
                String other = lines.get(Math.floorMod(draw + step, lines.size()));
                if (other.hashCode() != last)
                    return other;
            }
        return line;
    }

    /**
     * Whether he leaves: his village is dead, its time to be left has come, and no player watches him.
     */
    public boolean leaves() {
        if (this.home == null || !(this.m_9236_() instanceof ServerLevel level))
            return false;
        KnownVillages known = KnownVillages.peek(level);
        // anyDead is a quick way out before the village is looked up.
        if (known == null || !known.anyDead())
            return false;

        Long id = VillageCrimes.village(level, this.home);
        KnownVillages.Village village = id == null ? null : known.get(id);
        return village != null && village.dead() && CruiseClock.time(level) >= VillageRuin.leavesAt(village.deadSince()) && !VillageNewcomers.watched(level, this.m_20183_());
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity attacker = source.m_7639_();
        boolean guard = this.isGuard();
        // Only players may hurt villagers other than guards.
        if (!guard && attacker instanceof LivingEntity && !(attacker instanceof Player))
            return false;

        // During a raid, only damage that bypasses invulnerability hurts a villager who is not a guard.
        if (!guard && this.raided && !source.m_269533_(DamageTypeTags.f_268738_))
            return false;

        boolean hurt = super.m_6469_(source, amount);
        // Only a blow he survives is recorded; a killing blow is laid on the killer at death.
        if (hurt && attacker instanceof ServerPlayer player && this.m_6084_() && !this.excused(source, player)) {
            this.struckBy = player.m_20148_();
            this.striker = new java.lang.ref.WeakReference<>(player);
            this.struckAt = this.m_9236_().m_46467_();
            VillageCrimes.struck(player, this, false);
        }

        return hurt;
    }

    /** A guard struck by a thorns reaction, or by a player at war with him or at his side, is no crime. */
    private boolean excused(DamageSource source, ServerPlayer player) {
        // Only guards can be excused; every blow to anyone else counts.
        return this.isGuard() && (source.m_276093_(DamageTypes.f_268440_) || TownGuards.atWar(this, player) || TownGuards.atHisSide(this, player));
    }

    /** The player to blame for his death — the killer, the owner of the killer, or his recent striker. */
    @Nullable
    private ServerPlayer killer(DamageSource source) {
        if (source.m_7639_() instanceof ServerPlayer player)
            return player;
        if (source.m_7639_() instanceof OwnableEntity owned && owned.m_269323_() instanceof ServerPlayer owner)
            return owner;
        // The blow must fall within DEATH_AFTER ticks of game time. An online player is looked up
        // first; the weak reference may by then hold nothing.
        if (this.struckBy != null && this.m_9236_().m_46467_() - this.struckAt <= DEATH_AFTER && this.m_20194_() != null) {
            ServerPlayer online = this.m_20194_().m_6846_().m_11259_(this.struckBy);
            return online != null ? online : this.striker.get();
        } else
            return null;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        ServerPlayer player = this.killer(source);
        if (player != null && !this.excused(source, player))
            VillageCrimes.struck(player, this, true);
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        this.m_21530_(); // Never despawns.
        this.f_21364_ = 0; // Drops no experience.
        return result;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.home != null)
            tag.m_128365_("Home", NbtUtils.m_129224_(this.home));
        if (this.square != null)
            tag.m_128365_("Square", NbtUtils.m_129224_(this.square));
        if (this.tavern != null)
            tag.m_128365_("Tavern", NbtUtils.m_129224_(this.tavern));
        if (this.work != null)
            tag.m_128365_("Work", NbtUtils.m_129224_(this.work));
        tag.m_128405_("Fright", this.fright);

        if (!this.given.isEmpty())
            tag.m_128359_("GivenName", this.given);

        tag.m_128379_("Musician", this.musician);

        if (this.enlisted)
            tag.m_128379_("Enlisted", true);

        // A 0 means no village hired him, so it is left out.
        if (this.hired != 0L)
            tag.m_128356_("Hired", this.hired);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.m_6210_(); // Fit the box to the loaded texture.
        // Through settle, so the home range is restored with the home.
        if (tag.m_128441_("Home"))
            this.settle(NbtUtils.m_129239_(tag.m_128469_("Home")));
        if (tag.m_128441_("Square"))
            this.square = NbtUtils.m_129239_(tag.m_128469_("Square"));
        this.tavern = tag.m_128441_("Tavern") ? NbtUtils.m_129239_(tag.m_128469_("Tavern")) : null;
        this.work = tag.m_128441_("Work") ? NbtUtils.m_129239_(tag.m_128469_("Work")) : null;
        AttributeInstance range = this.m_21051_(Attributes.f_22277_);
        // The value is raised to the 64.0 from createAttributes whenever the loaded one is lower.
        if (range != null && range.m_22115_() < 64.0)
            range.m_22100_(64.0);
        this.fright = tag.m_128451_("Fright");

        // A missing key reads back as empty, 0 or false, matching the values m_7380_ leaves out.
        this.given = tag.m_128461_("GivenName");

        this.musician = tag.m_128471_("Musician");
        this.enlisted = tag.m_128471_("Enlisted");
        this.hired = tag.m_128454_("Hired");
    }

}
