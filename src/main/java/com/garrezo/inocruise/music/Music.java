package com.garrezo.inocruise.music;

import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionXpEvent;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseAdvancements;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.ConcertEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiPredicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;

/**
 * The musician's trade: who may play, what they play on, who hears it and what it pays.
 * 
 * <p>{@link #refusal(Player, Tune)} says why a tune won't sound, for the action bar, and {@link #perform} is the whole
 * act of playing: listeners in earshot get the tune's effect and are told who played it.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Music {
  /** Ticks a performance takes to play. */
  public static final int PLAY_TICKS = 60;
  /** Ticks a performance takes with quick fingers. */
  public static final int QUICK_TICKS = 40;
  /** Ticks between notes over {@link Tune#note}'s stream. */
  public static final int NOTE_EVERY = 10;

  /** XP paid for a performance before the tune's level and the crowd. */
  public static final long PLAY_XP = 10L;
  /** XP paid per listener. */
  public static final long LISTENER_XP = 10L;
  /** Beyond this many listeners a crowd pays no more. */
  public static final int MOST_LISTENERS = 8;
  /** Beyond this many listeners a stage crowd pays no more. */
  public static final int STAGE_LISTENERS = 16;
  /** How many times over a stage performance pays. */
  public static final int STAGE_XP = 2;
  /** Listeners besides the musician that make a full house. */
  public static final int FULL_HOUSE = 3;

  /** The work song's break speed multiplier per strength step. */
  public static final float WORK_SONG_SPEED = 1.2F;
  /** The leaping jig's extra jump motion per strength step. */
  public static final double JIG_JUMP = 0.1;
  /** The leaping jig's fall distance removed per strength step. */
  public static final float JIG_FALL = 3f;

  private Music() {
  }

  /**
   * The reason {@code tune} won't sound for {@code player}, or null when it will.
   * 
   * @param player performing
   * @param tune playing
   * @return the refusal for the action bar, or null
   */
  @Nullable
  public static Component refusal(Player player, Tune tune) {
    // The one-argument form checks the level asked for at tier 1.
    return refusal(player, tune, 1);
  }

  /**
   * The reason {@code tune} at a written {@code tier} won't sound for {@code player}, or null when it will. The level
   * asked for is that tier's own.
   * 
   * @param player performing
   * @param tune playing
   * @param tier how well written it is, 1..3
   * @return the refusal for the action bar, or null
   */
  @Nullable
  public static Component refusal(Player player, Tune tune, int tier) {
    // The trade is checked first, so a non-musician hears only that, whatever their level or
    // instrument.
    if (!AkumaProfessions.canPractice(player, CruiseProfessions.MUSICIAN.get()))
      return Component
          .m_237110_("inocruise.music.not_a_musician", CruiseProfessions.MUSICIAN.get().getDisplayName())
          .m_130940_(ChatFormatting.RED);

    // The bar is the tier's own level, so a tier 3 copy of a tune can be refused where its tier 1
    // copy sounds.
    if (CruisePerks.level(player, CruiseProfessions.MUSICIAN) < tune.level(tier))
      return Component.m_237110_("inocruise.music.too_hard", tune.level(tier)).m_130940_(ChatFormatting.RED);

    // Checked last: a musician of the right level with nothing to play on is told only that.
    if (instrument(player).m_41619_())
      return Component.m_237115_("inocruise.music.no_instrument").m_130940_(ChatFormatting.RED);

    return null;
  }

  /**
   * The instrument {@code player} plays with right now: the grand piano they sit at, else the best instrument in the
   * inventory, else nothing.
   * 
   * @param player performing
   * @return whatever is playing, or the empty stack
   */
  public static ItemStack instrument(Player player) {
    // A grand piano being sat at wins over anything carried in the inventory.
    ItemStack piano = PianoSeat.pianoOf(player);

    if (!piano.m_41619_())
      return piano;

    ItemStack best = ItemStack.f_41583_;

    // Every inventory slot is scanned; a later instrument replaces the current best only when
    // betterThan says it is better.
    for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
      ItemStack stack = player.m_150109_().m_8020_(slot);

      // best is only ever set to a stack whose item is an InstrumentItem, so the cast is reached
      // only for such a stack.
      if (stack.m_41720_() instanceof InstrumentItem instrument
          && (best.m_41619_() || instrument.betterThan((Instrument) best.m_41720_())))
        best = stack;
    }

    return best;
  }

  /**
   * One note of {@code tune} sounding, with note particles over and in front of the player.
   * 
   * @param player performing
   * @param tune in the air
   * @param ticks how long it has been playing -- the stream steps every {@link #NOTE_EVERY}th tick
   */
  public static void playing(ServerPlayer player, Tune tune, int ticks) {
    // Sounds only every NOTE_EVERY ticks, starting at tick 0, and stays silent if no instrument is
    // found on that tick.
    if (ticks % NOTE_EVERY != 0 || !(instrument(player).m_41720_() instanceof Instrument thrown))
      return;

    // Tick 30 plays step 3 of the stream. Note 24 gives pitch 2.0, an octave up; note 0 gives 0.5.
    int note = tune.note(ticks / NOTE_EVERY);
    // Note 12 sounds at the instrument's own pitch; each step is a semitone.
    float pitch = (float) Math.pow(2.0, (note - 12) / 12.0);
    ServerLevel level = player.m_284548_();

    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
        thrown.voice().m_263188_().m_203334_(), SoundSource.RECORDS, 1.5f, pitch);
    // With a count of 0 the offsets are sent as a speed, and the note particle takes the first one
    // as its colour. note/24 keeps it in 0..1, as a note block does, and a speed of 1.0 leaves it
    // unchanged.
    level.m_8767_(ParticleTypes.f_123758_, player.m_20185_(), player.m_20186_() + 2.1D, player.m_20189_(), 0,
        note / 24.0D, 0.0D, 0.0D, 1.0D);

    // A point 1.2 blocks out from the eyes along the look direction.
    Vec3 beside = player.m_146892_().m_82549_(player.m_20154_().m_82490_(1.2D));

    // Jittered by up to 0.3 each way on x and z.
    level.m_8767_(ParticleTypes.f_123758_, beside.f_82479_ + (level.f_46441_.m_188500_() - 0.5D) * 0.6D, beside.f_82480_ + 0.2D,
        beside.f_82481_ + (level.f_46441_.m_188500_() - 0.5D) * 0.6D, 0, note / 24.0D, 0.0D, 0.0D, 1.0D);
  }

  /**
   * How far {@code piano} carries for {@code player}.
   * 
   * @param player playing it
   * @param piano played
   * @return how far its sound carries
   */
  public static int radius(Player player, Instrument piano) {
    // A radius of 16 with a reach of 1.25 carries 20 blocks.
    return (int) Math.round(piano.radius() * MusicianTalents.reach(player));
  }

  /**
   * How many ticks the effect from {@code piano} lasts for {@code player}.
   * 
   * @param player playing it
   * @param piano played
   * @return how long the effect lasts
   */
  public static int ticks(Player player, Instrument piano) {
    // 1200 ticks to a minute: 2 minutes with a lasting of 1.5 gives 3600 ticks.
    return (int) Math.round(piano.minutes() * 1200 * MusicianTalents.lasting(player));
  }

  /**
   * How long a performance takes {@code player}.
   * 
   * @param player playing
   * @return ticks of holding
   */
  public static int playTicks(Player player) {
    // Any positive quick_fingers total gives the short time; there is no scale between the two.
    return MusicianTalents.quick(player) ? QUICK_TICKS : PLAY_TICKS;
  }

  /**
   * The crowd bonus for {@code listeners}: {@link #LISTENER_XP} each, scaled by the crowd talent.
   * 
   * @param player playing
   * @param listeners counted
   * @return the whole bonus
   */
  private static long crowd(Player player, int listeners) {
    // Negative counts become 0. With no crowd_pleaser talent the factor is 0, so there is no bonus
    // at all. Four listeners at 0.5 give 20.
    return Math.round(LISTENER_XP * Math.max(0, listeners) * MusicianTalents.crowd(player));
  }

  /**
   * The XP of one performance -- tune XP for the written {@code tier}, plus the crowd bonus.
   * 
   * @param player playing
   * @param tune played
   * @param tier how it was written, 1..3
   * @param listeners counted
   * @return the whole pay
   */
  public static long pay(Player player, Tune tune, int tier, int listeners) {
    // Listeners count twice: once inside xp and once in the talent-scaled crowd bonus, both capped
    // at 8. A level 5 tune with 3 listeners and crowd 0.5 pays 45 + 15 = 60.
    return xp(tune, tier, listeners) + crowd(player, Math.min(MOST_LISTENERS, listeners));
  }

  /**
   * The stage's version of {@link #pay}.
   * 
   * @param player performing
   * @param tune played
   * @param tier how it was written, 1..3
   * @param listeners counted
   * @return the whole pay
   */
  public static long stagePay(Player player, Tune tune, int tier, int listeners) {
    // Both halves are doubled and capped at 16. A level 5 tune with 20 listeners and crowd 0.5
    // pays 350 + 160 = 510.
    return stageXp(tune, tier, listeners) + STAGE_XP * crowd(player, Math.min(STAGE_LISTENERS, listeners));
  }

  /**
   * Plays {@code tune} from {@code score}: the tune's effect at amplifier tier-1 goes to everyone listening within the
   * instrument's radius, the musician is paid, and the score and instrument may be used up.
   * <p>
   * On a concert stage everyone in earshot listens; elsewhere only the musician's crewmates do.
   * 
   * @param player playing
   * @param tune played
   * @param score in hand
   * @return who listened, the musician first, or nobody if refused
   */
  public static List<ServerPlayer> perform(ServerPlayer player, Tune tune, ItemStack score) {
    // The instrument is looked up again when playing ends, so one put away during play gets no
    // listeners, no pay and no use of the score.
    ItemStack held = instrument(player);
    // Anything that isn't a ScoreItem plays as tier 1.
    int tier = score.m_41720_() instanceof ScoreItem sheet ? sheet.tier() : 1;

    if (!(held.m_41720_() instanceof Instrument piano) || refusal(player, tune, tier) != null)
      return List.of();

    int radius = radius(player, piano);
    int ticks = ticks(player, piano);
    List<ServerPlayer> found = new ArrayList<>();

    // Every player in the level is a candidate, the musician included. Squared distances avoid a
    // square root, and spectators never hear.
    for (ServerPlayer candidate : player.m_284548_().m_6907_()) {
      if (candidate.m_20280_(player) <= (double) radius * radius && !candidate.m_5833_())
        found.add(candidate);
    }

    // A stage is looked for at the musician's own block.
    Optional<WorldEvent> event = ConcertEvent.onStage(player.m_284548_(), player.m_20183_());
    boolean staged = event.isPresent();
    // On a stage every candidate passes; elsewhere only crewmates of the musician do.
    List<ServerPlayer> listeners = audience(player, found, staged ? (heard, ear) -> true : Music::sameCrew);
    Component name = Component.m_237115_("inocruise.tune." + tune.key());

    for (ServerPlayer listener : listeners) {
      // Tier 1 gives amplifier 0. The effect is not ambient, and shows particles and its icon.
      listener.m_7292_(new MobEffectInstance(tune.effect(), ticks, tier - 1, false, true, true));

      // The musician gets the summary below instead of this message.
      if (listener != player)
        listener.m_5661_(Component.m_237110_(staged ? "inocruise.music.heard_on_stage" : "inocruise.music.heard", player.m_5446_(), name).m_130940_(ChatFormatting.AQUA), true);
    }

    // audience always puts the musician first, so this is never below zero.
    int others = listeners.size() - 1;

    if (staged) {
      // Villagers in earshot count toward a stage crowd too.
      int all = others + player.m_284548_()
          .m_6443_(CivilianEntity.class, player.m_20191_().m_82400_(radius),
              other -> other.m_6084_() && other.m_20280_(player) <= (double) radius * radius)
          .size();

      // all adds living villagers inside the radius, first filtered by a box grown by the radius.
      // The message and the stage pay use all; the full house check below uses players only.
      player.m_5661_(Component.m_237110_("inocruise.music.played_on_stage", name, all).m_130940_(ChatFormatting.AQUA), true);
      AkumaProfessions.addXp(player, CruiseProfessions.MUSICIAN.get(), stagePay(player, tune, tier, all));
      // Hands the concert event the level's current game time.
      ConcertEvent.played(event.get(), player.m_284548_().m_46467_());
    } else {
      player.m_5661_((others == 0 ? Component.m_237110_("inocruise.music.played_alone", name)
          : Component.m_237110_("inocruise.music.played", name, others)).m_130940_(ChatFormatting.AQUA), true);
      // Off stage only crewmates are counted, and villagers never are.
      AkumaProfessions.addXp(player, CruiseProfessions.MUSICIAN.get(), pay(player, tune, tier, others));
    }

    CruiseAdvancements.award(player, CruiseAdvancements.PERFORMANCE);

    // Villagers don't count toward the full house.
    if (others >= FULL_HOUSE)
      CruiseAdvancements.award(player, CruiseAdvancements.FULL_HOUSE);

    // One roll decides whether the score is kept. An encore talent of 0.25 keeps it a quarter of
    // the time; a total of 1 or more always keeps it.
    boolean encore = player.m_217043_().m_188501_() < MusicianTalents.encore(player);

    // Creative mode never spends the score.
    if (!player.m_150110_().f_35937_ && !encore)
      score.m_41774_(1);

    // Creative mode skips both rolls. Wear happens when the roll is at or above light_touch, and
    // this branch runs only when that wear breaks the instrument. A grand piano comes as a new
    // stack from the seat, so wear on it changes no stored item.
    if (!player.m_150110_().f_35937_ && player.m_217043_().m_188501_() >= MusicianTalents.lightTouch(player) && held.m_220157_(1, player.m_217043_(), player)) {
      held.m_41774_(1);
      player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    return listeners;
  }

  /**
   * The XP of one performance at the first tier.
   */
  public static long xp(Tune tune, int listeners) {
    // Tier 1 form, priced by the tune's tier 1 level.
    return xp(tune, 1, listeners);
  }

  /**
   * The XP of one performance of {@code tune}: its {@link Tune#level} at the written {@code tier}, plus
   * {@link #LISTENER_XP} per listener up to {@link #MOST_LISTENERS}.
   * 
   * @param tune played
   * @param tier how it was written, 1..3
   * @param listeners counted
   * @return the XP
   */
  public static long xp(Tune tune, int tier, int listeners) {
    // A base of 10 plus the tier's level plus 10 per listener, capped at 8. A level 5 tune with 12
    // listeners gives 10 + 5 + 80 = 95; a negative count adds nothing.
    return PLAY_XP + tune.level(tier) + LISTENER_XP * Math.min(MOST_LISTENERS, Math.max(0, listeners));
  }

  /**
   * The stage's version of {@link #xp(Tune, int, int)}: {@link #STAGE_XP} times over, counting up to
   * {@link #STAGE_LISTENERS} listeners.
   * 
   * @param tune played
   * @param tier how it was written, 1..3
   * @param listeners counted
   * @return the XP
   */
  public static long stageXp(Tune tune, int tier, int listeners) {
    // The same sum doubled with a cap of 16: a level 5 tune with 20 listeners gives 2 × (15 + 160)
    // = 350.
    return STAGE_XP * (PLAY_XP + tune.level(tier) + LISTENER_XP * Math.min(STAGE_LISTENERS, Math.max(0, listeners)));
  }

  /**
   * Who listens: the singer, and the bystanders {@code allowed} lets through.
   * <p>
   * The singer is always among them, first.
   */
  public static List<ServerPlayer> audience(ServerPlayer singer, List<ServerPlayer> nearby,
      BiPredicate<ServerPlayer, ServerPlayer> allowed) {
    List<ServerPlayer> audience = new ArrayList<>();
    // Put in first, so callers can count the others as size - 1.
    audience.add(singer);

    // The singer is skipped by identity if found among the nearby, so they never appear twice.
    for (ServerPlayer candidate : nearby)
      if (candidate != singer && allowed.test(singer, candidate))
        audience.add(candidate);

    return audience;
  }

  /** Whether both players are in the same crew. */
  public static boolean sameCrew(ServerPlayer a, ServerPlayer b) {
    return sameCrew(a.m_20148_(), b.m_20148_());
  }

  /**
   * The uuid form of {@link #sameCrew(ServerPlayer, ServerPlayer)}; false if the crew lookup fails.
   */
  public static boolean sameCrew(UUID a, UUID b) {
    // Any runtime failure of the lookup counts as "not crewmates", so a performance carries on
    // with only the musician listening.
    try {
      Crew crew = FactionsWorldData.get().getCrewWithMember(a);
      // A player with no crew shares a crew with nobody.
      return crew != null && crew.hasMember(b);
    } catch (RuntimeException lookup) {
      return false;
    }
  }

  /**
   * With the fair copy talent, a score crafted at the musician's workstation sometimes comes out doubled, up to the
   * stack limit.
   * 
   * @param event fired
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void fairCopy(ProfessionCraftEvent event) {
    // LOWEST priority, so this sees the output after other handlers have set it. Each craft is
    // rolled once.
    ItemStack book = event.getOutput();

    if (event.getWorkstation().getProfession() == CruiseProfessions.MUSICIAN.get()
        && book.m_41720_() instanceof ScoreItem
        && event.getEntity().m_217043_().m_188501_() < MusicianTalents.fairCopy(event.getEntity()))
      event.setOutput(book.m_255036_(Math.min(book.m_41741_(), book.m_41613_() * 2)));
  }

  /**
   * The musician XP talents scale what the musician trade pays.
   * 
   * @param event fired
   */
  @SubscribeEvent
  public static void paid(ProfessionXpEvent event) {
    // Every musician XP gain passes through here, performance pay included. A multiplier of 1.5
    // turns 60 into 90, rounded to the nearest whole.
    if (event.getProfession() == CruiseProfessions.MUSICIAN.get())
      event.setAmount(Math.round(event.getAmount() * MusicianTalents.xp(event.getEntity())));
  }

  /**
   * Sets how long playing a score takes, shortened by {@code quick_fingers}.
   * 
   * @param event started
   */
  @SubscribeEvent
  public static void quick(LivingEntityUseItemEvent.Start event) {
    // This overrides the fixed PLAY_TICKS from getUseDuration. ScoreItem's tick handler reckons
    // elapsed ticks from playTicks, so the two must agree.
    if (event.getItem().m_41720_() instanceof ScoreItem && event.getEntity() instanceof Player player)
      event.setDuration(playTicks(player));
  }

  /**
   * The work song speeds up breaking blocks by its strength.
   */
  @SubscribeEvent
  public static void workSong(PlayerEvent.BreakSpeed event) {
    MobEffectInstance song = event.getEntity().m_21124_(CruiseEffects.WORK_SONG.get());

    // A strength of 2 gives 1 + 0.2 × 2 = 1.4 times the speed. Other handlers' changes are kept,
    // since it scales the new speed.
    if (song != null)
      event.setNewSpeed(event.getNewSpeed() * (1f + (WORK_SONG_SPEED - 1f) * Tune.strengthOf(song.m_19564_())));
  }

  /**
   * The leaping jig raises each jump by its strength.
   */
  @SubscribeEvent
  public static void jig(LivingEvent.LivingJumpEvent event) {
    MobEffectInstance song = event.getEntity().m_21124_(CruiseEffects.LEAPING_JIG.get());

    if (song != null) {
      Vec3 motion = event.getEntity().m_20184_();

      // Only vertical motion changes: a strength of 2 adds 0.2.
      event.getEntity()
          .m_20334_(motion.f_82479_, motion.f_82480_ + JIG_JUMP * Tune.strengthOf(song.m_19564_()), motion.f_82481_);
    }
  }

  /**
   * The leaping jig shortens falls by its strength, never below zero.
   */
  @SubscribeEvent
  public static void jigLanding(LivingFallEvent event) {
    MobEffectInstance song = event.getEntity().m_21124_(CruiseEffects.LEAPING_JIG.get());

    // A strength of 2 removes 6 blocks of fall; a fall of 4 becomes 0, never negative.
    if (song != null)
      event.setDistance(Math.max(0f, event.getDistance() - JIG_FALL * Tune.strengthOf(song.m_19564_())));
  }
}
