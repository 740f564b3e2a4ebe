/*
 * A merchant that buys nothing and offers only lost-tune stock, and that, once joined to a concert
 * world event, moves between its stall and the stage's player spot. Each server tick looks the
 * concert up by its id. If the concert is gone, the entity discards itself; otherwise perform
 * decides from the cycle timing and whether a player holds the stage if it is his turn, walks
 * there with goTo and plays one note every ten ticks. The chosen instrument is synced to clients
 * as a byte that takeUp writes and playing reads. Only the event id and stall are saved.
 */
package com.garrezo.inocruise.economy;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.LostTunes;
import com.garrezo.inocruise.music.Performer;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.village.ConcertEvent;
import com.garrezo.inocruise.village.ConcertStage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.phys.AABB;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/** A musician who keeps to his stall during a concert and, when it is his turn, plays on the stage, one note every ten ticks. */
public class TravellingMusicianEntity extends CruiseMerchantEntity implements Performer
{
    /**
     * How many distinct lost tunes recipes draws, capped at the size of LostTunes.ALL.
     */
    public static final int RECIPES = 2;

    /** Length of one concert cycle, in ticks. */
    public static final int ROUND = 2_400;
    /** Ticks at the start of every cycle during which he may play. */
    public static final int SET = 1_000;
    /** How long after a player's tune he waits before he plays again. */
    public static final int GIVES_WAY = 1_200;

    /** Within this many blocks of a spot he counts as standing on it. */
    public static final double ON_HIS_SPOT = 0.4;
    /** Within this many blocks of a spot he walks straight to it instead of pathfinding. */
    public static final double LAST_STEPS = 2.0;

    /**
     * Notes in one tune; at ten ticks per note a tune lasts 120 ticks before the REST pause of 80
     * ticks.
     */
    public static final int NOTES = 12;
    /** Between tunes he stands quiet so two tunes never run into one another. */
    public static final int REST = 80;

    /**
     * Synced byte: 0 means no instrument, 1 to 3 mean STYLES index plus one.
     */
    private static final EntityDataAccessor<Byte> PLAYING = SynchedEntityData.m_135353_(TravellingMusicianEntity.class, EntityDataSerializers.f_135027_);

    /**
     * Order matters: the synced byte and the UUID-based pick in perform both index into this
     * array.
     */
    private static final InstrumentItem.Style[] STYLES = { InstrumentItem.Style.FLUTE, InstrumentItem.Style.VIOLIN, InstrumentItem.Style.GUITAR };

    /**
     * 0 means he belongs to no concert; only then may he despawn, and the tick skips all concert
     * logic.
     */
    private int eventId;
    /**
     * His home spot; null if never set or absent from saved data, in which case he does nothing
     * unless it is his turn.
     */
    private @Nullable BlockPos stall;
    /**
     * The remaining fields are not saved, so a reload restarts the tune, beat, rest and note
     * count.
     */
    private @Nullable Tune tune;
    private int beat;
    private int rest;
    private int notesPlayed;
    /**
     * Refreshed only every 20 ticks in perform, so a player stepping on or off the stage is
     * noticed with up to a second's delay.
     */
    private boolean stageTaken;

    public TravellingMusicianEntity(EntityType<? extends TravellingMusicianEntity> type, Level level)
    {
        super(type, level);
    }

    @Override
    protected void m_8097_()
    {
        super.m_8097_();
        // Starts at 0 so playing() returns null until takeUp is called.
        this.f_19804_.m_135372_(PLAYING, (byte) 0);
    }

    public void joinConcert(int eventId, BlockPos stall)
    {
        this.eventId = eventId;
        // An immutable copy, so a mutable position passed in cannot move the stall later.
        this.stall = stall.m_7949_();
        this.keepTo(this.stall);
    }

    public int eventId()
    {
        return this.eventId;
    }

    public int notesPlayed()
    {
        return this.notesPlayed;
    }

    @Override
    protected String merchantName()
    {
        return "travelling_musician";
    }

    @Override
    public boolean canBuyFromPlayers()
    {
        return false;
    }

    @Override
    public Wares wares()
    {
        return NOTHING;
    }

    /**
     * Prices everything at 0 and recognises nothing, so the default buys() is false for every
     * stack.
     */
    private static final Wares NOTHING = new Wares()
    {
        @Override
        public long worth(Level level, ItemStack stack)
        {
            return 0L;
        }

        @Override
        public boolean looksLike(Level level, ItemStack stack)
        {
            return false;
        }
    };

    @Override
    protected ItemStack heldItem()
    {
        return ItemStack.f_41583_;
    }

    @Override
    protected List<TradeEntry> stall(RandomSource rand)
    {
        return recipes(rand);
    }

    /** Draws up to RECIPES distinct lost tunes and offers their stock, in the order of LostTunes.ALL. */
    public static List<TradeEntry> recipes(RandomSource rand)
    {
        List<Tune> drawn = new ArrayList<>();
        // The min keeps the loop from needing more distinct tunes than exist; if ALL has one tune,
        // only one is drawn.
        while (drawn.size() < Math.min(RECIPES, LostTunes.ALL.size()))
        {
            Tune tune = LostTunes.pick(rand);
            // Repeated picks are discarded, so the loop keeps drawing until it has that many
            // different tunes.
            if (!drawn.contains(tune))
            {
                drawn.add(tune);
            }
        }
        // Sorting by position in ALL gives the same order whichever tune was drawn first.
        drawn.sort(Comparator.comparingInt(LostTunes.ALL::indexOf));

        List<TradeEntry> stock = new ArrayList<>();
        drawn.forEach(tune -> stock.add(new TradeEntry(LostTunes.stock(tune))));
        return stock;
    }

    @Override
    protected List<TradeEntry> extras(RandomSource rand)
    {
        return List.of();
    }

    @Override
    public Contract.Catalogue catalogue()
    {
        // No goods and a zero value for every item, so nothing can be sold under a contract here.
        return new Contract.Catalogue(Map.of(), new PriceCurve(0L, 0L, 1L, 1L, 1.0), item -> 0L);
    }

    @Override
    protected List<Contract> postContracts(RandomSource rand)
    {
        return List.of();
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer)
    {
        // Never despawns while tied to a concert; otherwise the base rule applies.
        return this.eventId == 0 && super.m_6785_(distanceToClosestPlayer);
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();

        if (this.m_9236_().m_5776_() || this.eventId == 0)
        {
            return;
        }
        if (this.m_20194_() == null)
        {
            return;
        }

        Optional<WorldEvent> concert = AkumaWorldEvents.get(this.m_20194_(), this.eventId);
        if (concert.isEmpty())
        {
            // Once the concert can no longer be found, he removes himself at the next tick count
            // divisible by 20.
            if (this.f_19797_ % 20 == 0)
            {
                this.m_146870_();
            }
            return;
        }

        // Nothing happens if the concert has no stage.
        concert.flatMap(ConcertEvent::stage).ifPresent(stage -> this.perform(concert.get(), stage));
    }

    /** Walk to a spot and hold still; true once he is there. */
    private boolean goTo(BlockPos spot)
    {
        double dx = spot.m_123341_() + 0.5;
        double dz = spot.m_123343_() + 0.5;
        // Squared horizontal distance to the block centre, compared with squared limits, e.g. 0.4
        // becomes 0.16.
        double far = (dx - this.m_20185_()) * (dx - this.m_20185_()) + (dz - this.m_20189_()) * (dz - this.m_20189_());
        if (far <= ON_HIS_SPOT * ON_HIS_SPOT)
        {
            return true;
        }

        // Lifting the movement block lets him walk; perform reads that effect to detect a
        // stationary trade.
        this.m_21195_(ModEffects.MOVEMENT_BLOCKED.get());

        // Within 2 blocks and 1.5 vertically he drops the path and steers straight to the centre.
        // Otherwise he repaths every 40 ticks, or every 10 once the current path is done.
        if (far <= LAST_STEPS * LAST_STEPS && Math.abs(this.m_20186_() - spot.m_123342_()) < 1.5)
        {
            this.m_21573_().m_26573_();
            this.m_21566_().m_6849_(dx, this.m_20186_(), dz, 1.0);
        }
        else if (this.f_19797_ % 40 == 0 || this.f_19797_ % 10 == 0 && this.m_21573_().m_26571_())
        {
            this.m_21573_().m_26536_(this.m_21573_().m_7864_(spot, 0), 1.0);
        }
        return false;
    }

    /**
     * Whether he may play, given how long since the concert opened and since a player's tune:
     * early enough in the concert cycle, and long enough after the player's tune.
     */
    public static boolean wouldPlay(long sinceTheOpening, long sinceAPlayersTune)
    {
        // floorMod keeps negative elapsed times in range. Example: 3500 ticks since the opening
        // gives 1100, which is not below 1000, so he may not play; 2500 gives 100, which is
        // allowed if 1200 ticks have passed since the player's tune.
        return Math.floorMod(sinceTheOpening, (long) ROUND) < SET && sinceAPlayersTune >= GIVES_WAY;
    }

    private void perform(WorldEvent concert, ConcertStage.Spot stage)
    {
        ServerLevel level = (ServerLevel) this.m_9236_();

        if (this.f_19797_ % 20 == 0)
        {
            // Any non-spectator player whose block position the stage holds counts, searched
            // inside the stage box grown by one block.
            this.stageTaken = !level.m_6443_(Player.class, AABB.m_82321_(stage.box()).m_82400_(1.0), player -> !player.m_5833_() && stage.holds(player.m_20183_())).isEmpty();
        }

        long now = level.m_46467_();
        boolean turn = !this.stageTaken && wouldPlay(now - concert.startTime(), now - ConcertEvent.lastTune(concert));

        BlockPos here = this.post();
        // a little wider than ON_HIS_SPOT
        boolean atRest = here != null && this.m_20275_(here.m_123341_() + 0.5, this.m_20186_(), here.m_123343_() + 0.5) <= (ON_HIS_SPOT + 0.2) * (ON_HIS_SPOT + 0.2);
        // Standing at his post with movement blocked and the stage free means he is held in place.
        // He then neither walks nor starts a new tune.
        boolean customer = !this.stageTaken && atRest && this.m_21023_(ModEffects.MOVEMENT_BLOCKED.get());

        if (!customer)
        {
            BlockPos spot = turn ? stage.player() : this.stall;
            if (spot == null)
            {
                return;
            }
            // keepTo is called only when the post changes, not every tick.
            if (!spot.equals(this.post()))
            {
                this.keepTo(spot);
            }
            // While walking he puts the instrument down.
            if (!this.goTo(spot))
            {
                if (this.playing() != null)
                {
                    this.takeUp(null);
                }
                return;
            }
            if (!turn)
            {
                if (this.playing() != null)
                {
                    this.takeUp(null);
                }
                return;
            }
        }
        else
        {
            // While held, he can only finish or drop the tune he was already playing.
            if (!turn && this.playing() != null)
            {
                this.takeUp(null);
            }
            if (this.playing() == null)
            {
                return;
            }
        }

        if (this.playing() == null)
        {
            // The UUID hash fixes the instrument, so a given musician always plays the same style;
            // the 20-tick rest delays the first note.
            this.takeUp(STYLES[Math.floorMod(this.m_20148_().hashCode(), STYLES.length)]);
            this.tune = null;
            this.beat = 0;
            this.rest = 20;
        }
        // Each tick while playing he stops pathing and faces along the stage front.
        this.m_21573_().m_26573_();
        float yaw = stage.front().m_122435_();
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;

        if (this.rest > 0)
        {
            this.rest--;
            return;
        }

        // Notes fall on tick counts divisible by 10, so the rest can end mid-interval and wait for
        // the next multiple.
        if (this.f_19797_ % 10 != 0)
        {
            return;
        }

        if (this.tune == null)
        {
            Tune[] all = Tune.values();
            this.tune = all[this.m_217043_().m_188503_(all.length)];
        }

        int note = this.tune.note(this.beat);
        // A note of 12 gives pitch 1.0, 0 gives 0.5 and 24 gives 2.0, one octave either side.
        float pitch = (float) Math.pow(2.0, (note - 12) / 12.0);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), voice(this.playing()).m_263188_().m_203334_(), SoundSource.RECORDS, 2.0F, pitch);
        // With a count of 0 the first offset is passed straight to the note particle as its
        // colour, note/24.
        level.m_8767_(ParticleTypes.f_123758_, this.m_20185_(), this.m_20186_() + 2.2, this.m_20189_(), 0, note / 24.0, 0.0, 0.0, 1.0);

        this.notesPlayed++;
        // After the twelfth note the beat resets, a new tune is drawn later and an 80-tick rest
        // starts.
        if (++this.beat >= NOTES)
        {
            this.beat = 0;
            this.tune = null;
            this.rest = REST;
        }
    }

    @Override
    @Nullable
    public InstrumentItem.Style playing()
    {
        int at = this.f_19804_.m_135370_(PLAYING);
        // Out-of-range bytes decode to null.
        return at > 0 && at <= STYLES.length ? STYLES[at - 1] : null;
    }

    private void takeUp(@Nullable InstrumentItem.Style style)
    {
        this.f_19804_.m_135381_(PLAYING, (byte) (style == null ? 0 : Arrays.asList(STYLES).indexOf(style) + 1));
    }

    private static NoteBlockInstrument voice(InstrumentItem.Style style)
    {
        return switch (style)
        {
            case VIOLIN -> ((InstrumentItem) CruiseItems.VIOLIN.get()).voice();
            case GUITAR -> ((InstrumentItem) CruiseItems.GUITAR.get()).voice();
            // The default branch covers FLUTE.
            default -> ((InstrumentItem) CruiseItems.BAMBOO_FLUTE.get()).voice();
        };
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        // PLAYING is not written, so after a reload he starts without an instrument.
        tag.m_128405_("Concert", this.eventId);
        if (this.stall != null)
        {
            tag.m_128365_("Stall", NbtUtils.m_129224_(this.stall));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        this.eventId = tag.m_128451_("Concert");
        this.stall = tag.m_128441_("Stall") ? NbtUtils.m_129239_(tag.m_128469_("Stall")) : null;
    }
}
