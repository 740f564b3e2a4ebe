package com.garrezo.inocruise.music;

import com.garrezo.inocruise.client.music.ScoreClientExtensions;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A sheet of written music for a {@link Tune}, played on use.
 */
public class ScoreItem extends Item {
  /** Tag naming the instrument this score is being played on. */
  public static final String PLAYING_ON = "CruisePlayingOn";

  private final Tune tune;
  /** How well written: 1 to 3. */
  private final int tier;

  public ScoreItem(Item.Properties properties, Tune tune, int tier) {
    super(properties);
    this.tune = tune;
    this.tier = tier;
  }

  /** The tune it plays. */
  public Tune tune() {
    return tune;
  }

  /** How well written. */
  public int tier() {
    return tier;
  }

  @Override
  public boolean m_5812_(ItemStack stack) {
    // A tier 3 score and a lost tune always glint.
    return tier == 3 || tune.isLost() || super.m_5812_(stack);
  }

  /**
   * Starts playing, recording the instrument played on in the score's tag.
   * 
   * @param level where
   * @param player playing
   * @param hand holding it
   * @return the held score
   */
  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack score = player.m_21120_(hand);

    // If the player can't play it, say why and fail.
    Component refusal = Music.refusal(player, tune, tier);

    if (refusal != null) {
      // Told on the server only, so the message appears once.
      if (!level.m_5776_())
        player.m_5661_(refusal, true);

      // A failed use leaves the score untouched and does not start playing.
      return InteractionResultHolder.m_19100_(score);
    }

    ItemStack instrument = Music.instrument(player);

    // The refusal check above ensures there is an instrument. Its registry name is stored as a
    // string; for a grand piano this is the piano's item.
    score.m_41784_().m_128359_(PLAYING_ON, String.valueOf(ForgeRegistries.ITEMS.getKey(instrument.m_41720_())));
    player.m_6672_(hand);
    return InteractionResultHolder.m_19096_(score);
  }

  /**
   * The instrument this score is being played on, as recorded by {@link #m_7203_}, or {@code null} when it isn't
   * being played.
   * 
   * @param stack inspected
   * @return the instrument, or null
   */
  @Nullable
  public static Instrument playingOn(ItemStack stack) {
    if (!stack.m_41782_() || !stack.m_41783_().m_128441_(PLAYING_ON))
      return null;

    // Parsing gives null for a malformed string, which ends in null below.
    ResourceLocation key = ResourceLocation.m_135820_(stack.m_41783_().m_128461_(PLAYING_ON));

    if (key != null && ForgeRegistries.ITEMS.getValue(key) instanceof Instrument instrument)
      return instrument;

    return null;
  }

  /** Playing was stopped early: forget the instrument. */
  @Override
  public void m_5551_(ItemStack stack, Level level, LivingEntity user, int leftEffective) {
    // Releasing early also clears the tag, so a half-played score stacks like any other.
    stack.m_41749_(PLAYING_ON);
  }

  /**
   * Forgets the instrument on the server as soon as this score is no longer the item its holder is using.
   *
   * @param stack held
   * @param level where
   * @param holder carrying it
   * @param slot  its slot
   * @param held  true in the main hand
   */
  @Override
  public void m_6883_(ItemStack stack, Level level, Entity holder, int slot,
      boolean held) {
    // Runs on the server only, and only while the tag is present.
    if (level.m_5776_() || !stack.m_41782_() || !stack.m_41783_().m_128441_(PLAYING_ON))
      return;

    // Kept while this exact stack is the one its holder is using.
    if (holder instanceof LivingEntity living
        && living.m_6117_() && living.m_21211_() == stack)
      return;

    stack.m_41749_(PLAYING_ON);
  }

  @Override
  public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    consumer.accept(new ScoreClientExtensions());
  }

  /**
   * One tick of playing: {@link Music#playing} sounds the note due at this point.
   * 
   * @param level where
   * @param user playing
   * @param stack being played
   * @param leftUseTicks ticks of playing left
   */
  @Override
  public void m_5929_(Level level, LivingEntity user, ItemStack stack, int leftUseTicks) {
    // Elapsed ticks are the duration minus what is left: a quick player with 30 of 40 ticks left
    // is at tick 10, note step 1.
    if (user instanceof ServerPlayer player)
      Music.playing(player, tune, Music.playTicks(player) - leftUseTicks);
  }

  /**
   * Playing finished: forgets the instrument and performs the tune.
   * 
   * @param stack played
   * @param level where
   * @param entity playing
   * @return the stack
   */
  @Override
  public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
    // Cleared before performing, so the tag is gone even when the performance is refused.
    stack.m_41749_(PLAYING_ON);

    if (entity instanceof ServerPlayer player)
      Music.perform(player, tune, stack);

    return stack;
  }

  @Override
  public int m_8105_(ItemStack stack) {
    // The base length; the quick handler in Music replaces it when a use starts.
    return Music.PLAY_TICKS;
  }

  @Override
  public UseAnim m_6164_(ItemStack stack) {
    return UseAnim.NONE;
  }

  @Override
  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    tooltip.add(Component.m_237110_("tooltip.inocruise.tune." + tune.key(), tune.shown(tier)).m_130940_(ChatFormatting.GREEN));
    tooltip.add(Component.m_237110_("tooltip.inocruise.score.family",
      Component.m_237115_("inocruise.tune_family." + tune.family().key()), tune.level(tier)).m_130940_(ChatFormatting.GRAY));
    tooltip.add(Component.m_237115_("tooltip.inocruise.score.use").m_130940_(ChatFormatting.DARK_GRAY));
  }
}
