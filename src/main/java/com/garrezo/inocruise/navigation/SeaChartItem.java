package com.garrezo.inocruise.navigation;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageSearch;
import com.garrezo.inocruise.village.VillageSize;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * <b>The Navigator's sea chart.</b> A plain use steps to the next {@link StructureGroup} the
 * Navigator's level can reach; a sneaking use draws a map pinned to the nearest structure of the
 * selected group. Villages are searched off the server thread and fall back to the village tag.
 *
 * <p>Each drawing puts the chart on cooldown (base {@value #COOLDOWN} ticks) and a successful one
 * grants <b>{@value #DRAW_XP} navigator XP</b>.</p>
 */
public class SeaChartItem extends Item {

    /** Tag the chosen {@link StructureGroup} is stored under. */
    public static final String TAG = "CruiseSeaChart";
    /** The structure search radius around the player, in chunks. */
    public static final int REACH_CHUNKS = 100;
    /** XP the Navigator gains for each chart drawn. */
    public static final long DRAW_XP = 20;
    /** Base ticks the chart is locked after each drawing, whether or not it found anything. */
    public static final int COOLDOWN = 60;

    /** The cooldown divided by {@code 1 + quick_bearings}, odd ticks dropping. */
    public static int cooldown(Player player) {
        // Integer division drops the remainder: 60 / 2 = 30, and 60 / 7 = 8.
        return COOLDOWN / NavigatorTalents.bearings(player);
    }

    /**
     * Whether a drawing uses up one chart: never in creative, otherwise unless the
     * {@code spare_paper + chart_kept} chance keeps it.
     */
    public static boolean spends(Player player) {
        // The roll is in [0, 1) and the chart is spent when the roll is at or above the chance.
        // With a chance of 0.25, about three uses in four spend a chart.
        return !player.m_150110_().f_35937_
            && player.m_217043_().m_188501_() >= NavigatorTalents.chartKept(player);
    }

    public SeaChartItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack charts = player.m_21120_(hand);
        // All charting runs on the server, and the client only passes the stack back.
        if (!(player instanceof ServerPlayer serverPlayer)
            || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19090_(charts);
        }

        // Only a player who may practise the Navigator profession can use the chart
        if (!AkumaProfessions.canPractice(serverPlayer, CruiseProfessions.NAVIGATOR.get())) {
            player.m_5661_(Component.m_237110_(
                "inocruise.sea_chart.not_a_navigator",
                CruiseProfessions.NAVIGATOR.get().getDisplayName()).m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(charts);
        }

        // A stored kind above the Navigator's level counts as none
        int navigatorLevel = Math.max(1, CruisePerks.level(serverPlayer, CruiseProfessions.NAVIGATOR));
        StructureGroup kind = group(charts);
        // This covers a chart set by a higher-level player and then used by a lower-level one.
        if (kind != null && kind.level() > navigatorLevel) {
            kind = null;
        }

        // Only a sneaking use with a reachable stored kind goes on to draw. Every other use only
        // cycles the kind.
        if (!player.m_36341_() || kind == null) {
            // Plain use, or no reachable kind yet: step to the next reachable kind
            kind = StructureGroup.next(kind, navigatorLevel);
            if (kind == null) {
                return InteractionResultHolder.m_19100_(charts);
            }
            // The kind is stored by key, so renaming an enum constant orphans charts that already
            // hold it.
            charts.m_41698_(TAG).m_128359_("Kind", kind.key());
            player.m_5661_(Component.m_237110_(
                "inocruise.sea_chart.kind", name(kind)).m_130940_(ChatFormatting.AQUA), true);
            level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11713_, SoundSource.PLAYERS, 0.8f, 1.0f);
            return InteractionResultHolder.m_19096_(charts);
        }

        // The cooldown applies whether or not anything is found
        player.m_36335_().m_41524_(this, cooldown(serverPlayer));

        if (kind == StructureGroup.VILLAGE) {
            // Villages are searched asynchronously, skipping the ones not to be charted again;
            // the result is handed over back on the server thread.
            KnownVillages knownVillages = KnownVillages.of(serverLevel);
            Set<Long> held = knownVillages.notToChart();
            BlockPos here = player.m_20183_();
            // The player is kept by UUID and looked up again later, because the player object may
            // be gone by the time the search completes.
            UUID who = serverPlayer.m_20148_();
            MinecraftServer server = serverLevel.m_7654_();

            player.m_5661_(Component.m_237110_(
                "inocruise.sea_chart.drawing", name(kind)).m_130940_(ChatFormatting.GRAY), true);

            VillageSearch.nearest(serverLevel, here, 1600, held::contains)
                .whenComplete((result, failure) -> server.execute(() -> {
                    ServerPlayer navigator = server.m_6846_().m_11259_(who);
                    // The player left or changed dimension while the search ran: no chart.
                    if (navigator == null || navigator.m_9236_() != serverLevel) {
                        return;
                    }
                    // A found village is marked as charted; otherwise fall back to the nearest
                    // structure in the village tag.
                    BlockPos found = result == null ? null
                        : result.map(VillageSearch.Found::pos).orElse(null);
                    boolean toTown = false;
                    if (found != null) {
                        // The village is recorded in KnownVillages as charted, under its id.
                        knownVillages.chart(result.get().id());
                        toTown = result.get().size() == VillageSize.TOWN;
                    } else {
                        // The fallback searches from the player's current position, not from where
                        // the chart was used.
                        found = serverLevel.m_215011_(
                            StructureGroup.VILLAGE.tag(), navigator.m_20183_(), REACH_CHUNKS, true);
                    }
                    handOver(navigator, serverLevel, StructureGroup.VILLAGE, found, toTown ? TOWN : name(StructureGroup.VILLAGE));
                }));
            // This returns at once. The map arrives later through handOver, which finds a chart
            // again.
            return InteractionResultHolder.m_19096_(charts);
        }

        BlockPos from = player.m_20183_();
        BlockPos nearest = serverLevel.m_215011_(kind.tag(), from, REACH_CHUNKS, true);
        return handOver(serverPlayer, serverLevel, kind, nearest)
            ? InteractionResultHolder.m_19096_(charts)
            : InteractionResultHolder.m_19100_(charts);
    }

    /** Label for a chart drawn to a town-sized village. */
    public static final Component TOWN = Component.m_237115_("inocruise.sea_chart.town");

    /**
     * Take what the search brought: spend a chart, hand the map over, grant the XP and say how far
     * it lies. Shared by every kind whether the search ran here or on another thread.
     */
    private boolean handOver(ServerPlayer serverPlayer, ServerLevel level, StructureGroup kind, @Nullable BlockPos nearest) {
        return handOver(serverPlayer, level, kind, nearest, name(kind));
    }

    private boolean handOver(ServerPlayer serverPlayer, ServerLevel level, StructureGroup kind, @Nullable BlockPos nearest, Component label) {
        if (nearest == null) {
            serverPlayer.m_5661_(Component.m_237110_(
                "inocruise.sea_chart.none", name(kind), REACH_CHUNKS * 16).m_130940_(ChatFormatting.GRAY), true);
            return false;
        }

        // A chart held in either hand first, then anywhere in the inventory
        ItemStack charts = ItemStack.f_41583_;
        for (InteractionHand hand : InteractionHand.values()) {
            if (charts.m_41619_() && serverPlayer.m_21120_(hand).m_150930_(this)) {
                charts = serverPlayer.m_21120_(hand);
            }
        }
        // The loop stops at the first chart found, because the emptiness check is part of the loop
        // condition.
        for (int slot = 0; charts.m_41619_() && slot < serverPlayer.m_150109_().m_6643_(); slot++) {
            if (serverPlayer.m_150109_().m_8020_(slot).m_150930_(this)) {
                charts = serverPlayer.m_150109_().m_8020_(slot);
            }
        }
        if (charts.m_41619_()) {
            return false;
        }

        ItemStack map = draw(level, kind, nearest, label);
        if (spends(serverPlayer)) {
            charts.m_41774_(1);
        }
        // When the inventory is full, the map is dropped at the player instead.
        if (!serverPlayer.m_150109_().m_36054_(map)) {
            serverPlayer.m_36176_(map, false);
        }
        AkumaProfessions.addXp(serverPlayer, CruiseProfessions.NAVIGATOR.get(), DRAW_XP);

        // Horizontal distance, measured at the target's height
        int distance = (int) Math.sqrt(nearest.m_123331_(
            new BlockPos(serverPlayer.m_146903_(), nearest.m_123342_(), serverPlayer.m_146907_())));
        serverPlayer.m_5661_(Component.m_237110_(
            "inocruise.sea_chart.drawn", label, distance).m_130940_(ChatFormatting.AQUA), true);

        level.m_5594_(null, serverPlayer.m_20183_(),
            SoundEvents.f_12493_, SoundSource.PLAYERS, 1.0f, 1.0f);
        return true;
    }

    /** A map pinned to a target, titled by its structure group. */
    public static ItemStack draw(ServerLevel level, StructureGroup kind, BlockPos target) {
        return draw(level, kind, target, name(kind));
    }

    /** Same, but titled by the given label. */
    public static ItemStack draw(ServerLevel level, StructureGroup kind, BlockPos target, Component label) {
        // Scale 2 is 4 blocks per pixel, so the map spans 512 blocks centred on the target.
        ItemStack map = MapItem.m_42886_(level, target.m_123341_(), target.m_123343_(),
            (byte) 2, true, true);
        MapItem.m_42850_(level, map);
        // The "+" id is the only decoration this method adds to the map.
        MapItemSavedData.m_77925_(map, target, "+", kind.decoration());
        net.minecraft.network.chat.MutableComponent title = Component.m_237110_(
            "item.inocruise.sea_chart.drawn", label);
        // Custom item names render italic by default, so this turns italic off.
        map.m_41714_(title.m_130938_(style -> style.m_131155_(false)));
        return map;
    }

    public static Component name(StructureGroup kind) {
        return Component.m_237115_("inocruise.structure_group." + kind.key());
    }

    @Nullable
    public static StructureGroup group(ItemStack charts) {
        CompoundTag tag = charts.m_41737_(TAG);
        // A missing tag or an unknown key both read as no kind.
        return tag == null ? null : StructureGroup.of(tag.m_128461_("Kind"));
    }

    @Override
    public void m_7373_(ItemStack charts, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        StructureGroup kind = group(charts);
        if (kind != null) {
            tooltip.add(Component.m_237110_("tooltip.inocruise.sea_chart.kind", name(kind))
                .m_130940_(ChatFormatting.AQUA));
        }
        tooltip.add(Component.m_237115_("tooltip.inocruise.sea_chart.use")
            .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
