package com.garrezo.inocruise.util;

import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.farming.AdamTreeSearch;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageNames;
import com.garrezo.inocruise.village.VillageSearch;
import com.garrezo.inocruise.village.VillageSize;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * The {@code /cruise} commands.
 *
 * <p>{@code /cruise seaking} summons a Sea King ahead of where the source is
 * looking, the large variant unless another is named.</p>
 *
 * <p>{@code /cruise locate} finds the nearest village of a given size and/or
 * look, or the nearest Adam tree. Only one search runs at a time.</p>
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CruiseCommands {

    /** Blocks ahead of the source a sea king is summoned. */
    private static final int AHEAD = 12;

    /** Blocks straight down the search looks for water. */
    private static final int LOOK_DOWN = 24;

    /** The radius, in blocks, that {@code /cruise locate} searches for a village. */
    public static final int VILLAGE_REACH = 10000;

    /** The radius, in blocks, that {@code /cruise locate adam_tree} searches. */
    public static final int ADAM_REACH = 30_000;

    /** The look count the Adam tree search is given. */
    public static final int ADAM_LOOKS = 16;

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String LOCATE = "commands.inocruise.locate.";

    /** Set while a search runs, so commands wait their turn. */
    private static final AtomicBoolean SEARCHING = new AtomicBoolean();

    private CruiseCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // With no variant named, the bare seaking literal summons the large one.
        LiteralArgumentBuilder<CommandSourceStack> king = Commands.m_82127_("seaking")
                .executes(context -> summon(context.getSource(), SeaKingEntity.Variant.LARGE));
        // Each variant gets its own literal under seaking, named by getName, so any variant can be
        // chosen by name.
        for (SeaKingEntity.Variant variant : SeaKingEntity.Variant.values()) {
            king = king.then(Commands.m_82127_(variant.getName())
                    .executes(context -> summon(context.getSource(), variant)));
        }

        // One literal per village size, each optionally followed by a look.
        LiteralArgumentBuilder<CommandSourceStack> locate = Commands.m_82127_("locate");
        for (VillageSize size : VillageSize.values()) {
            // Stopping at the size runs with no look, which matches villages of any look.
            LiteralArgumentBuilder<CommandSourceStack> sized = Commands.m_82127_(size.key)
                    .executes(context -> village(context.getSource(), size, null));
            for (VillageLook look : VillageLook.values()) {
                sized = sized.then(Commands.m_82127_(look.key())
                        .executes(context -> village(context.getSource(), size, look)));
            }
            locate = locate.then(sized);
        }
        // A look with no size before it finds the nearest of that look, any size.
        for (VillageLook look : VillageLook.values()) {
            // These look literals share a level with the size literals and adam_tree. Brigadier
            // merges nodes of the same name and the later executes wins, so all those keys must
            // differ.
            locate = locate.then(Commands.m_82127_(look.key())
                    .executes(context -> village(context.getSource(), null, look)));
        }
        locate = locate.then(Commands.m_82127_("adam_tree")
                .executes(context -> adamTree(context.getSource())));

        // Every /cruise branch, summon and locate alike, sits behind this one permission check at
        // level 2.
        event.getDispatcher().register(Commands.m_82127_("cruise")
                .requires(source -> source.m_6761_(2))
                .then(king)
                .then(locate));
    }

    private static int summon(CommandSourceStack source, SeaKingEntity.Variant variant) {
        ServerLevel level = source.m_81372_();
        // A source with no entity, such as the server console, faces +Z.
        Vec3 look = source.m_81373_() == null ? new Vec3(0, 0, 1) : source.m_81373_().m_20154_();
        // Only the horizontal part of the look is used, and it is not rescaled, so the reach
        // shrinks as the source looks up or down. A look of (0.6, -0.5, 0.8) moves 7.2 east and
        // 9.6 south, and a look straight down barely moves at all.
        Vec3 ahead = source.m_81371_().m_82520_(look.f_82479_ * AHEAD, 0, look.f_82481_ * AHEAD);

        // With no water in the 24 blocks below, the king is summoned at the point ahead itself,
        // which is then not a water block.
        BlockPos water = findWater(level, BlockPos.m_274446_(ahead));
        Vec3 where = water == null ? ahead : Vec3.m_82512_(water);

        SeaKingEntity king = SeaKingEntity.summon(
                level, where, variant, BlockPos.m_274446_(where));
        // A null king means the summon did not happen, and returning 0 marks the command as
        // failed.
        if (king == null) {
            source.m_81352_(Component.m_237115_("commands.inocruise.seaking.failed"));
            return 0;
        }

        // Only this reply passes true, so the summon is also broadcast to other operators. The
        // locate replies go to the source alone.
        source.m_288197_(() -> Component.m_237110_(
                "commands.inocruise.seaking.summoned", king.m_5446_(), king.m_20183_().m_123344_()), true);
        return 1;
    }

    /** Walks down {@link #LOOK_DOWN} blocks looking for water. */
    private static BlockPos findWater(ServerLevel level, BlockPos from) {
        // The cursor is mutable, so a hit is returned as an immutable copy. After every miss the
        // loop moves the cursor down one block.
        BlockPos.MutableBlockPos cursor = from.m_122032_();
        // Checks the start block and the 23 below it, 24 in all.
        for (int i = 0; i < LOOK_DOWN; i++) {
            // Any water fluid counts, flowing water and waterlogged blocks included.
            if (level.m_6425_(cursor).m_205070_(FluidTags.f_13131_)) {
                return cursor.m_7949_();
            }
            cursor.m_122184_(0, -1, 0);
        }
        return null;
    }

    /**
     * Names the kind of village searched for: its size, or any size, and
     * optionally the look it must have.
     */
    public static MutableComponent kind(@Nullable VillageSize size, @Nullable VillageLook look) {
        // Keys are built as commands.inocruise.locate.kind.<size key or any>. A look wraps that in
        // kind.of_look together with the look's name.
        MutableComponent what = Component.m_237115_(LOCATE + "kind."
                + (size == null ? "any" : size.key));
        return look == null ? what
                : Component.m_237110_(LOCATE + "kind.of_look", what,
                        Component.m_237115_(LOCATE + "look." + look.key()));
    }

    /** The coordinates as the chat wants them: green, and click to suggest a teleport. */
    private static Component coordinates(BlockPos pos) {
        // The click only suggests the /tp command in the chat box, and the player still has to
        // send it.
        return ComponentUtils.m_130748_(Component.m_237110_("chat.coordinates",
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_()))
                .m_130938_(style -> style.m_131140_(ChatFormatting.GREEN)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("chat.coordinates.tooltip"))));
    }

    /** Horizontal distance, ignoring height. */
    private static int flatDistance(BlockPos a, BlockPos b) {
        // Height is ignored and the result is rounded, so 300 east and 400 south is 500.
        return (int) Math.round(Math.hypot(a.m_123341_() - b.m_123341_(), a.m_123343_() - b.m_123343_()));
    }

    /** takes the search slot, or tells the player the slot is taken. */
    private static boolean begin(CommandSourceStack source) {
        // compareAndSet lets exactly one caller take the slot even if two searches start together.
        // Whoever takes it must clear it when its search ends.
        if (SEARCHING.compareAndSet(false, true)) return true;
        source.m_81352_(Component.m_237115_(LOCATE + "busy"));
        return false;
    }

    private static int village(CommandSourceStack source, @Nullable VillageSize size,
                               @Nullable VillageLook look) {
        if (!begin(source)) return 0;
        ServerLevel level = source.m_81372_();
        BlockPos from = BlockPos.m_274446_(source.m_81371_());
        source.m_288197_(() -> Component.m_237110_(LOCATE + "village.searching",
                kind(size, look)), false);

        // A null size or look lets any value through, so a locate naming only a look matches
        // villages of every size.
        VillageSearch.nearest(level, from, VILLAGE_REACH, id -> false,
                found -> (size == null || found.size() == size)
                        && (look == null || found.look() == look))
                .whenComplete((result, failed) -> level.m_7654_().execute(() -> {
                    // The completion is handed to the server thread before the level or the source
                    // are touched. The slot is freed first, so every path below releases it,
                    // failures included.
                    SEARCHING.set(false);
                    // A null result counts as a failure, like an exception. An empty result means
                    // the search finished and found nothing within VILLAGE_REACH.
                    if (failed != null || result == null) {
                        LOGGER.error("/cruise locate: the search for a {} {} failed", look, size, failed);
                        source.m_81352_(Component.m_237115_(LOCATE + "failed"));
                        return;
                    }
                    if (result.isEmpty()) {
                        source.m_81352_(Component.m_237110_(LOCATE + "village.none",
                                kind(size, look), VILLAGE_REACH));
                        return;
                    }
                    VillageSearch.Found found = result.get();
                    Component name = VillageNames.name(level.m_7328_(), new ChunkPos(found.id()), found.size());
                    // The reply names the found village's own size and look, which an any-size or
                    // any-look request does not know in advance.
                    source.m_288197_(() -> Component.m_237110_(LOCATE + "village.found",
                            kind(found.size(), found.look()), name,
                            coordinates(found.pos()), flatDistance(from, found.pos())), false);
                }));
        // Returns 1 as soon as the search starts. The outcome arrives later as a chat message.
        return 1;
    }

    private static int adamTree(CommandSourceStack source) {
        if (!begin(source)) return 0;
        ServerLevel level = source.m_81372_();
        BlockPos from = BlockPos.m_274446_(source.m_81371_());
        source.m_288197_(() -> Component.m_237115_(LOCATE + "adam.searching"), false);

        AdamTreeSearch.nearest(level, from, ADAM_REACH, ADAM_LOOKS)
                .whenComplete((found, failed) -> level.m_7654_().execute(() -> {
                    // As with villages, the slot is freed first on the server thread, so no
                    // outcome leaves it taken.
                    SEARCHING.set(false);
                    if (failed != null || found == null) {
                        LOGGER.error("/cruise locate: the search for an Adam tree failed", failed);
                        source.m_81352_(Component.m_237115_(LOCATE + "failed"));
                        return;
                    }
                    // A result with no position means the search ended without finding a tree.
                    // looked() is reported alongside the reach.
                    if (found.pos() == null) {
                        source.m_81352_(Component.m_237110_(LOCATE + "adam.none",
                                ADAM_REACH, found.looked()));
                        return;
                    }
                    source.m_288197_(() -> Component.m_237110_(LOCATE + "adam.found",
                            coordinates(found.pos()), flatDistance(from, found.pos())), false);
                }));
        return 1;
    }
}
