/*
 * Lets a player copy a note block's pitch and instrument into the item's tag and replay that sound
 * later. Using it on a note block writes both values to the stack on each side and plays the note
 * at the block from the server. Using it elsewhere reads them back and plays them louder at the
 * player's head. It then starts a short cooldown and counts a use. The shared play helper turns
 * the stored note into a pitch, and the tooltip reads the same tag.
 */
package com.garrezo.inocruise.items;

import com.garrezo.inocruise.cooking.DishTooltips;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * Tone dial: used on a note block it records that block's note and instrument; used in the air it plays the
 * recorded sound back at the player's position.
 */
public class ToneDialItem extends Item {
    /** The pitch held on the dial — absent until a block is struck. */
    public static final String NOTE_TAG = "Note";

    /** The voice held on the dial (one of {@code NoteBlockInstrument}'s entries). */
    public static final String INSTRUMENT_TAG = "Instrument";

    /** Volume used when playing the recorded sound back. */
    public static final float PLAYBACK_VOLUME = 3.0f;

    /** Ticks between playbacks. */
    public static final int COOLDOWN = 20;

    public ToneDialItem(Properties properties) {
        super(properties);
    }

    /**
     * A dial counts as recorded once its tag holds the note key; the instrument key is not checked
     * here, and an instrument name that matches none is later read as harp.
     */
    public static boolean hasSound(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(NOTE_TAG);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = level.m_8055_(pos);
        // Any other block passes, so that block's own interaction can still run.
        if (!(state.m_60734_() instanceof NoteBlock)) {
            return InteractionResult.PASS;
        }
        ItemStack stack = context.m_43722_();
        int note = state.m_61143_(NoteBlock.f_55013_);
        NoteBlockInstrument instrument = state.m_61143_(NoteBlock.f_55011_);
        // The tag is written on client and server alike, so the held stack shows the new sound at
        // once; striking another note block overwrites the earlier one.
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(NOTE_TAG, note);
        tag.m_128359_(INSTRUMENT_TAG, instrument.m_7912_());
        // The server plays the note at the block's centre with no excluded player, so the user
        // hears it too, at normal volume.
        if (!level.m_5776_()) {
            play(level, context.m_8083_().m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, note, instrument, 1.0f);
            Player player = context.m_43723_();
            if (player != null) {
                player.m_5661_(Component.m_237115_("inocruise.tone_dial.recorded"), true);
            }
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // An empty dial fails here, so it plays no sound, sets no cooldown and awards no stat.
        if (!hasSound(stack)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!level.m_5776_()) {
            CompoundTag tag = stack.m_41784_();
            play(level, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), tag.m_128451_(NOTE_TAG),
                    instrumentOf(tag.m_128461_(INSTRUMENT_TAG)), PLAYBACK_VOLUME);
        }
        // The twenty-tick cooldown is one second, and it is set on both sides together with the
        // item-used stat.
        player.m_36335_().m_41524_(this, COOLDOWN);
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private static void play(Level level, double x, double y, double z, int note, NoteBlockInstrument instrument, float volume) {
        // Tunable instruments map the note onto an equal-tempered scale around note 12: note 12
        // gives pitch 1.0, note 0 gives 0.5 and note 24 gives 2.0. Other instruments always play
        // at 1.0.
        float pitch = instrument.m_262503_() ? (float) Math.pow(2.0, (note - 12) / 12.0) : 1.0f;
        level.m_6263_(null, x, y, z, instrument.m_263188_().m_203334_(), SoundSource.RECORDS, volume, pitch);
    }

    /**
     * Compares the stored name with each instrument's serialized name in turn; a name that matches
     * none, such as one from a damaged tag, falls back to harp.
     */
    private static NoteBlockInstrument instrumentOf(String name) {
        for (NoteBlockInstrument instrument : NoteBlockInstrument.values()) {
            if (instrument.m_7912_().equals(name)) {
                return instrument;
            }
        }
        return NoteBlockInstrument.HARP;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.inocruise.tone_dial").m_130940_(DishTooltips.BONUS));
        if (hasSound(stack)) {
            CompoundTag tag = stack.m_41784_();
            // The instrument appears as its stored name with underscores turned into spaces,
            // followed by the raw note number.
            tooltip.add(Component.m_237110_("tooltip.inocruise.tone_dial.holds",
                    tag.m_128461_(INSTRUMENT_TAG).replace('_', ' '), tag.m_128451_(NOTE_TAG)).m_130940_(ChatFormatting.GRAY));
        }
    }
}
