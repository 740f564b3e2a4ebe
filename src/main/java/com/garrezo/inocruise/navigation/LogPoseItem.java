package com.garrezo.inocruise.navigation;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruisePerks;
import com.mojang.datafixers.util.Pair;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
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
import net.minecraft.world.level.biome.Biome;

/**
 * The Log Pose: each use points it at the nearest biome of a whole category ("the nearest
 * jungle") rather than one exact spot. Which categories it can hold depends on the navigator's
 * level.
 */
public class LogPoseItem extends Item {
    public static final String TAG = "CruiseLogPose";
    /** Base search radius, in blocks. */
    public static final int REACH = 2400;
    /** Base cooldown, in ticks. */
    public static final int COOLDOWN = 60;

    /** The search radius, scaled by the navigator's talents. */
    public static int reach(net.minecraft.world.entity.player.Player player) {
        // Rounded to whole blocks: a 1.25 multiplier gives 3000.
        return (int) Math.round(REACH * NavigatorTalents.poseReach(player));
    }

    /** The cooldown, divided by the navigator's bearings talent. */
    public static int cooldown(net.minecraft.world.entity.player.Player player) {
        // Integer division truncates, so bearings of 7 gives 8 ticks; bearings must be at least 1.
        return COOLDOWN / NavigatorTalents.bearings(player);
    }

    public LogPoseItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack pose = player.m_21120_(hand);
        // The client passes; the search, the cooldown and the messages all happen on the server.
        if (!(player instanceof ServerPlayer server) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19090_(pose);
        }

        // Non-navigators fail without any cooldown being applied.
        if (!AkumaProfessions.canPractice(server, CruiseProfessions.NAVIGATOR.get())) {
            player.m_5661_(Component.m_237110_("inocruise.log_pose.not_a_navigator",
                    CruiseProfessions.NAVIGATOR.get().getDisplayName()).m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(pose);
        }

        // Sneaking re-searches the current category; a bare click advances to the next one the
        // navigator's level can read.
        int navigator = CruisePerks.level(server, CruiseProfessions.NAVIGATOR);
        BiomeGroup current = group(pose);
        BiomeGroup group = player.m_36341_() && current != null
                ? current : BiomeGroup.next(current, Math.max(1, navigator));
        // No category available means no cooldown either.
        if (group == null) return InteractionResultHolder.m_19100_(pose);

        // Applied before the search, so a search that finds nothing still costs the cooldown.
        player.m_36335_().m_41524_(this, cooldown(server));

        int reach = reach(server);
        BlockPos found = set(serverLevel, pose, group, player.m_20183_(), reach);
        Component kind = Component.m_237115_("inocruise.biome_group." + group.key());
        if (found == null) {
            player.m_5661_(Component.m_237110_("inocruise.log_pose.none", kind, reach)
                    .m_130940_(ChatFormatting.GRAY), true);
        } else {
            // Horizontal distance only: the player's position is taken at the target's height, so
            // 300 by 400 blocks away reads 500.
            int distance = (int) Math.sqrt(found.m_123331_(new BlockPos(player.m_146903_(), found.m_123342_(),
                    player.m_146907_())));
            player.m_5661_(Component.m_237110_("inocruise.log_pose.set", kind, distance)
                    .m_130940_(ChatFormatting.AQUA), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12107_, SoundSource.PLAYERS, 0.8F, 1.2F);
        }

        return InteractionResultHolder.m_19096_(pose);
    }

    /**
     * Pins the pose on the nearest spot satisfying {@code group}'s predicate within {@code reach}.
     * The pose stores the category and, when one is found, the spot and its dimension.
     */
    @Nullable
    public static BlockPos set(ServerLevel level, ItemStack pose, BiomeGroup group, BlockPos from, int reach) {
        CompoundTag tag = pose.m_41698_(TAG);
        tag.m_128359_("Group", group.key());
        // The old target is cleared before searching, so a failed search leaves only the category
        // stored.
        tag.m_128473_("Target");

        // Samples every 32 blocks horizontally; vertically every 16 for underground groups, else 64.
        Pair<BlockPos, Holder<Biome>> nearest = level.m_215069_(group.matcher(), from, reach, 32,
                group.underground() ? 16 : 64);
        if (nearest == null) return null;

        tag.m_128365_("Target", NbtUtils.m_129224_(nearest.getFirst()));
        // The dimension is stored beside the target so target() can build a full GlobalPos.
        tag.m_128359_("Dimension", level.m_46472_().m_135782_().toString());

        return nearest.getFirst();
    }

    // ---- Reading it back ----

    @Nullable
    public static BiomeGroup group(ItemStack pose) {
        // Returns null when the stack has never been set.
        CompoundTag tag = pose.m_41737_(TAG);
        return tag == null ? null : BiomeGroup.of(tag.m_128461_("Group"));
    }

    @Nullable
    public static GlobalPos target(ItemStack pose) {
        CompoundTag tag = pose.m_41737_(TAG);
        // A stack whose last search found nothing has a category but no target.
        if (tag == null || !tag.m_128441_("Target")) return null;

        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("Dimension")));
        return GlobalPos.m_122643_(dimension, NbtUtils.m_129239_(tag.m_128469_("Target")));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        BiomeGroup group = group(stack);
        tooltip.add(group == null
                ? Component.m_237115_("tooltip.inocruise.log_pose.unset").m_130940_(ChatFormatting.GRAY)
                : Component.m_237110_("tooltip.inocruise.log_pose.set",
                        Component.m_237115_("inocruise.biome_group." + group.key())).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.inocruise.log_pose.use").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
