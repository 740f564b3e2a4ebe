/*
 * Pins a pose item to a block position and later reads it back as a named destination.
 * Right-clicking a pinned pose reports the horizontal distance to it, or a note that it lies in
 * another world. On a blank pose, a player who can practise Navigator gets one item calibrated and
 * earns experience. calibrate writes the target, dimension and a place or biome id into the
 * compound under TAG. target rebuilds the position from that compound, and placeName and the
 * tooltip turn it into text.
 */
package com.garrezo.inocruise.navigation;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Eternal Pose. A Navigator right-clicking a blank pose calibrates it to the
 * current position. Using a calibrated pose reports the place name and the
 * horizontal distance to it, or that it lies in another world.
 */
public class EternalPoseItem extends Item {

    /**
     * Every read and write of pose data goes through the item compound with this name, so changing
     * it orphans poses already calibrated.
     */
    public static final String TAG = "CruiseEternalPose";

    /** Navigator experience gained per pose calibrated. */
    public static final long CALIBRATE_XP = 40;

    public EternalPoseItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack pose = player.m_21120_(hand);
        // All the work happens on the server; the client returns at once with the stack unchanged.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19090_(pose);
        }
        GlobalPos home = target(pose);
        // A calibrated pose is read before any profession check, so anyone can read one; only
        // calibrating needs the Navigator profession.
        if (home != null) {
            Component name = placeName(pose);
            if (home.m_122640_() == level.m_46472_()) {
                BlockPos target = home.m_122646_();
                // The player's X and Z are paired with the target's own Y, so height is ignored. A
                // target at (100, 64, 0) and a player at (103, 80, 4) give sqrt(9 + 16) = 5. The
                // root is truncated toward zero.
                int distance = (int) Math.sqrt(target.m_123331_(
                        new BlockPos(player.m_146903_(), target.m_123342_(), player.m_146907_())));
                player.m_5661_(Component.m_237110_("inocruise.eternal_pose.distance", name, distance)
                        .m_130940_(ChatFormatting.AQUA), true);
            } else {
                player.m_5661_(Component.m_237110_("inocruise.eternal_pose.other_world", name)
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResultHolder.m_19090_(pose);
        }
        if (!AkumaProfessions.canPractice(serverPlayer, CruiseProfessions.NAVIGATOR.get())) {
            player.m_5661_(Component.m_237110_("inocruise.eternal_pose.not_a_navigator",
                    CruiseProfessions.NAVIGATOR.get().getDisplayName()).m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(pose);
        }
        // Calibrate: one blank pose becomes this place's pose.
        ItemStack calibrated = pose;
        // Splitting one item off a stack leaves the rest blank; a single item is calibrated in
        // place.
        if (pose.m_41613_() > 1) {
            calibrated = pose.m_41620_(1);
        }
        calibrate(serverLevel, calibrated, player.m_20183_());
        // Identity tells a split-off item from the held one. Only the split item is added to the
        // inventory, and it is dropped at the player if that fails.
        if (calibrated != pose && !player.m_150109_().m_36054_(calibrated)) {
            player.m_36176_(calibrated, false);
        }
        AkumaProfessions.addXp(serverPlayer, CruiseProfessions.NAVIGATOR.get(), CALIBRATE_XP);
        player.m_5661_(Component.m_237110_("inocruise.eternal_pose.calibrated", placeName(calibrated))
                .m_130940_(ChatFormatting.AQUA), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12107_, SoundSource.PLAYERS, 1.0F, 0.8F);
        return InteractionResultHolder.m_19096_(pose);
    }

    /** Pins a pose to a position, recording the charted place there, or else the biome. */
    public static void calibrate(ServerLevel level, ItemStack pose, BlockPos pos) {
        // The compound is created when absent, so blank stacks work here. Target and Dimension are
        // always written, and target needs only Target to treat the pose as calibrated.
        CompoundTag tag = pose.m_41698_(TAG);
        tag.m_128365_("Target", NbtUtils.m_129224_(pos));
        tag.m_128359_("Dimension", level.m_46472_().m_135782_().toString());
        // A charted place from LogBook wins. A biome id is written only when there is no place and
        // the biome holder has a key; otherwise neither is stored, and placeName falls back to
        // somewhere.
        ResourceLocation place = LogBook.placeAt(level, pos);
        if (place != null) {
            tag.m_128359_("Place", place.toString());
        } else {
            level.m_204166_(pos).m_203543_().ifPresent(biome ->
                    tag.m_128359_("Biome", biome.m_135782_().toString()));
        }
    }

    /** The pose's target, or null if it is still blank. */
    @Nullable
    public static GlobalPos target(ItemStack pose) {
        CompoundTag tag = pose.m_41737_(TAG);
        // A missing compound or Target entry means the pose is blank; both use and the tooltip
        // branch on this null.
        if (tag == null || !tag.m_128441_("Target")) {
            return null;
        }
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(tag.m_128461_("Dimension")));
        return GlobalPos.m_122643_(dimension, NbtUtils.m_129239_(tag.m_128469_("Target")));
    }

    /** A human name for the calibrated place: custom name, charted place, or biome. */
    public static Component placeName(ItemStack pose) {
        // The order is the custom item name, then Place, then Biome, then the generic somewhere
        // key.
        if (pose.m_41788_()) {
            return pose.m_41786_();
        }
        CompoundTag tag = pose.m_41737_(TAG);
        if (tag != null && tag.m_128441_("Place")) {
            return LogBook.placeName(new ResourceLocation(tag.m_128461_("Place")));
        }
        if (tag != null && tag.m_128441_("Biome")) {
            ResourceLocation biome = new ResourceLocation(tag.m_128461_("Biome"));
            // Builds the standard biome translation key: minecraft:plains becomes
            // biome.minecraft.plains.
            return Component.m_237115_("biome." + biome.m_135827_() + "." + biome.m_135815_());
        }
        return Component.m_237115_("inocruise.eternal_pose.somewhere");
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        GlobalPos home = target(stack);
        if (home == null) {
            tooltip.add(Component.m_237115_("tooltip.inocruise.eternal_pose.blank").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("tooltip.inocruise.eternal_pose.use_blank").m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.add(Component.m_237110_("tooltip.inocruise.eternal_pose.calibrated", placeName(stack))
                .m_130940_(ChatFormatting.AQUA));
        // The world line appears only for targets outside the overworld and shows just the id's
        // path, e.g. the_nether for minecraft:the_nether.
        if (home.m_122640_() != Level.f_46428_) {
            ResourceLocation dimension = home.m_122640_().m_135782_();
            tooltip.add(Component.m_237110_("tooltip.inocruise.eternal_pose.world", dimension.m_135815_())
                    .m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237115_("tooltip.inocruise.eternal_pose.use").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
