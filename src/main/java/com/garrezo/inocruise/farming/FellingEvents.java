package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.village.VillageMending;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Wires logs into the Lumberjack profession.
 *
 * Chopping grown logs earns lumberjack XP; logs placed by an entity are
 * tracked by {@link PlacedLogs} and pay nothing. Broken leaves roll extra
 * saplings, and planting a sapling pays a little XP.
 *
 * Adam logs cannot be broken until the lumberjack has reached level 50.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FellingEvents {

    private FellingEvents() {}

    /** XP per log, by grade. */
    private static final int ANY = 1;
    private static final int FRUIT = 2;
    private static final int KUUIGOSU = 3;
    private static final int BURNING = 4;
    private static final int ADAM = 6;
    /** Base XP for planting a sapling. */
    private static final int PLANTED = 1;
    /** How many logs up the trunk are searched for leaves. */
    private static final int TRUNK_SCAN = 24;

    /** The {@code inocruise:adam_logs} tag — logs that need lumberjack level 50 to break. */
    private static final TagKey<Block> ADAM_LOGS = BlockTags.create(new ResourceLocation("inocruise", "adam_logs"));

    /**
     * Built on the first call to worth() and null until then. It is not guarded, so two threads
     * building at once would each build the same table.
     */
    private static Map<Block, Integer> worth;

    @SubscribeEvent
    public static void blockBroken(BlockEvent.BreakEvent event) {
        // Breaks that are already canceled, that are not made by a server player, or that happen
        // outside a server level are ignored, so nothing is gated or paid twice.
        if (event.isCanceled() || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level))
            return;
        BlockState state = event.getState();

        if (player.m_7500_()) {
            // A creative player breaking a log clears its placed mark but earns nothing.
            if (state.m_204336_(BlockTags.f_13106_))
                PlacedLogs.forget(level, event.getPos());
            return;
        }

        // Adam logs stay unbreakable below lumberjack level 50.
        if (state.m_204336_(ADAM_LOGS) && CruisePerks.level(player, CruiseProfessions.LUMBERJACK) < CruisePerks.LUMBERJACK_ADAM) {
            // Canceling keeps the block in place.
            event.setCanceled(true);
            player.m_5661_(
                    Component.m_237110_("inocruise.felling.adam", CruisePerks.LUMBERJACK_ADAM), true);
            return;
        }
        // The block is still in the world during this event, so felled can read its neighbours and
        // loot.
        felled(level, event.getPos(), state, player);
    }

    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        // The existing new speed is multiplied, not replaced, so other speed changes stack with
        // the talent.
        if (event.getState().m_204336_(BlockTags.f_13106_))
            event.setNewSpeed(event.getNewSpeed() * LumberjackTalents.swing(event.getEntity()));
    }

    @SubscribeEvent
    public static void blockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Logs placed by an entity are remembered so they pay no XP later;
        // saplings planted by a survival player pay planting XP.
        if (event.getEntity() == null || event.getLevel().m_5776_())
            return;
        // Any placing entity marks a log. Only saplings need a survival server player.
        if (event.getPlacedBlock().m_204336_(BlockTags.f_13106_))
            PlacedLogs.remember(event.getLevel(), event.getPos());
        else if (event.getEntity() instanceof ServerPlayer player && !player.m_7500_()
                && event.getPlacedBlock().m_204336_(BlockTags.f_13104_)) {
            AkumaProfessions.addXp(player, CruiseProfessions.LUMBERJACK.get(),
                    PLANTED + LumberjackTalents.plantingXp(player));
            // The placed sapling is handed back when the roll falls under saplingKept.
            if (player.m_217043_().m_188501_() < LumberjackTalents.saplingKept(player))
                player.m_150109_().m_150079_(new ItemStack(event.getPlacedBlock().m_60734_()));
        }
    }

    @SubscribeEvent
    public static void attachCapabilities(AttachCapabilitiesEvent<LevelChunk> event) {
        // Each chunk gets its own provider. The listener invalidates it along with the chunk's
        // other capabilities.
        PlacedLogs.Provider provider = new PlacedLogs.Provider();
        event.addCapability(PlacedLogs.ID, provider);
        event.addListener(provider::invalidate);
    }

    /** Capability registration runs on the mod bus. */
    @Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBus {

        private ModBus() {}

        @SubscribeEvent
        public static void registerCapabilities(RegisterCapabilitiesEvent event) {
            event.register(PlacedLogs.class);
        }
    }

    /** Whether the player may break this block under the Adam log level gate. */
    public static boolean mayFell(Player player, BlockState state) {
        // This mirrors the gate in blockBroken: players who pass the first check, logs outside the
        // tag, and level 50 or above may always break.
        return player.m_7500_() || !state.m_204336_(ADAM_LOGS)
                || CruisePerks.level(player, CruiseProfessions.LUMBERJACK) >= CruisePerks.LUMBERJACK_ADAM;
    }

    private static void felled(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player) {
        // Blocks the village mending rules exempt yield nothing.
        if (VillageMending.yieldsNothing(level, pos, state))
            return;
        ItemStack tool = player.m_21205_();
        // Leaves return early, so they never reach log XP or the placed-log check.
        if (state.m_204336_(BlockTags.f_13035_)) {
            // Broken leaves roll extra sapling drops.
            for (int rolls = LumberjackTalents.saplingRolls(player, level.f_46441_); rolls > 0; rolls--)
                Block.m_49874_(state, level, pos, level.m_7702_(pos), player, tool).stream()
                        // Only saplings among the drops count.
                        .filter(drop -> drop.m_41720_() instanceof BlockItem block
                                && block.m_40614_().m_49966_().m_204336_(BlockTags.f_13104_))
                        .forEach(drop -> Block.m_49840_(level, pos, drop));
            return;
        }
        // Zero means the block is not a log.
        int xp = worth(state);
        if (xp <= 0)
            return;

        // Only grown logs pay: not placed by an entity, and part of a standing tree.
        boolean grown = !PlacedLogs.forget(level, pos) && standing(level, pos);
        if (!grown)
            return;
        // For example, secondLog 0.4 with the woodsman's axe gives a 0.5 chance.
        float again = LumberjackTalents.secondLog(player) * ((tool.m_41720_() instanceof WoodsmansAxeItem) ? 1.25F : 1.0F);
        // xp >= KUUIGOSU covers the Kuuigosu, Burning and Adam grades (3, 4 and 6).
        double each = xp * LumberjackTalents.logXp(player, xp >= KUUIGOSU, LumberjackTalents.tall(level, pos));
        float sap = LumberjackTalents.sweetSap(player);

        // This counts the cut log itself. Each log the saw takes adds one, so 2.4 XP each over 5
        // logs rounds to 12.
        int logs = 1;
        // spare is called once per break, never per sawn log.
        LumberjackTalents.spare(player, tool, level.f_46441_);
        if (level.f_46441_.m_188501_() < again)
            drop(level, pos, state, player, tool);   // chance of a second drop
        if (level.f_46441_.m_188501_() < sap)
            Block.m_49840_(level, pos, new ItemStack(CruiseItems.SWEET_SAP.get()));

        // Each sawn log rolls its own second drop and sap.
        if (tool.m_41720_() instanceof FellingSawItem)
            for (BlockPos log : FellingSawItem.fell(level, pos, state, player, tool)) {
                logs++;
                if (level.f_46441_.m_188501_() < again)
                    drop(level, log, state, player, tool);
                if (level.f_46441_.m_188501_() < sap)
                    Block.m_49840_(level, log, new ItemStack(CruiseItems.SWEET_SAP.get()));
            }

        // XP per log times every log felled.
        AkumaProfessions.addXp(player, CruiseProfessions.LUMBERJACK.get(), Math.round(each * logs));
    }

    /**
     * The block's full loot is dropped again while the block stays where it is.
     */
    private static void drop(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player, ItemStack tool) {
        Block.m_49874_(state, level, pos, level.m_7702_(pos), player, tool)
                .forEach(drop -> Block.m_49840_(level, pos, drop));
    }

    /**
     * The grade of a log, in lumberjack experience.
     *
     * The mod's own wood families pay by grade, with logs, stripped logs,
     * wood and stripped wood alike; any other log pays the base rate and
     * anything else pays nothing.
     */
    public static int worth(BlockState state) {
        // The table calls get() on registry objects, so the first call must come after the blocks
        // are registered.
        if (worth == null) {
            Map<Block, Integer> table = new HashMap<>();
            for (WoodFamily family : CruiseBlocks.WOODS) {
                // Any family not named here pays FRUIT.
                int tier = family == CruiseBlocks.ADAM_WOOD
                        ? ADAM
                        : family == CruiseBlocks.BURNING_WOOD ? BURNING
                        : family == CruiseBlocks.KUUIGOSU_WOOD ? KUUIGOSU
                        : FRUIT;
                for (RegistryObject<WoodBlocks.Pillar> pillar : List.of(
                        family.log(), family.strippedLog(), family.woodBlock(), family.strippedWood()))
                    table.put(pillar.get(), tier);
            }
            // Built once, then kept as an immutable snapshot.
            worth = Map.copyOf(table);
        }
        // An exact block match wins over the tag, so a mod wood that is also in the log tag keeps
        // its grade.
        Integer own = worth.get(state.m_60734_());
        if (own != null)
            return own;
        return state.m_204336_(BlockTags.f_13106_) ? ANY : 0;
    }

    /**
     * Climbs the trunk up to {@link #TRUNK_SCAN} logs looking for leaves
     * beside it; a column that ends before any leaves is not a tree.
     */
    private static boolean standing(BlockGetter level, BlockPos pos) {
        // The climb starts at the broken log itself, so leaves beside it already count.
        BlockPos.MutableBlockPos up = pos.m_122032_();
        // Up to 24 positions are checked. A column of 24 or more logs without leaves still counts
        // as standing.
        for (int step = 0; step < TRUNK_SCAN; step++) {
            // Direction.values() includes up and down, so leaves directly above or below also
            // count.
            for (Direction side : Direction.values())
                if (level.m_8055_(up.m_121945_(side)).m_204336_(BlockTags.f_13035_))
                    return true;
            up.m_122173_(Direction.UP);
            // The column ended before any leaves were found beside it.
            if (!level.m_8055_(up).m_204336_(BlockTags.f_13106_))
                return false;
        }
        return true;
    }
}
