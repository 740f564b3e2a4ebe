// The started game as the creature, fishing, hunting and farming tests drive it: one start per JVM, a player set up in his trade.
package com.garrezo.inocruise.creatures;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import host.Host;
import host.Singleplayer;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.BlockHitResult;

final class Creatures {
    static final Singleplayer GAME = Host.start(Path.of("target/run"));
    static final ServerLevel LEVEL = GAME.level;
    static final ServerPlayer PLAYER = GAME.player;

    private Creatures() {}

    /** Puts the player, empty-handed in survival, on a cleared stone floor at (x, 70, -300), and returns that spot. */
    static BlockPos stand(int x) {
        BlockPos pos = new BlockPos(x, 70, -300);
        PLAYER.m_6915_();
        PLAYER.m_143403_(GameType.SURVIVAL);
        PLAYER.m_150109_().m_6211_();
        PLAYER.m_21153_(PLAYER.m_21233_());
        PLAYER.m_21219_();
        PLAYER.messages().clear();
        for (BlockPos p : BlockPos.m_121976_(x - 4, 66, -304, x + 4, 74, -296))
            LEVEL.m_46597_(p, p.m_123342_() == 69 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_());
        LEVEL.m_45976_(Entity.class, new AABB(pos).m_82400_(8)).stream().filter(e -> e != PLAYER).forEach(Entity::m_146870_);
        PLAYER.m_7678_(x + 0.5, 70, -299.5, 0, 0);
        return pos;
    }

    /** Sets the player's level in a trade (practising it), and returns his XP in it. */
    static long level(Profession trade, int level) {
        AkumaProfessions.setLevel(PLAYER, trade, level);
        return AkumaProfessions.getXp(PLAYER, trade);
    }

    static long xp(Profession trade) {
        return AkumaProfessions.getXp(PLAYER, trade);
    }

    /** A creature of the type, placed at pos and added to the level. */
    static <T extends Entity> T spawn(EntityType<T> type, BlockPos pos) {
        T made = type.m_20615_(LEVEL);
        made.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        LEVEL.m_7967_(made);
        return made;
    }

    /** The items lying loose within r of pos. */
    static List<ItemEntity> loose(BlockPos pos, double r) {
        return LEVEL.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(r));
    }

    /** The player's catch log is emptied, so his next catch of each kind is his first. */
    static void forgetCatches() {
        PLAYER.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_("inocruise").m_128473_("caught");
    }

    /** The translation key of a translatable text, else the text itself. */
    static String key(Component text) {
        return text.m_214077_() instanceof TranslatableContents t ? t.m_237508_() : text.getString();
    }

    /** The keys of the player's messages so far; clears them. */
    static List<String> said() {
        List<String> keys = PLAYER.messages().stream().map(Creatures::key).toList();
        PLAYER.messages().clear();
        return keys;
    }

    /** The player right-clicks the top of the block at pos with the stack in hand, as the use-on packet does. */
    static void useOn(BlockPos pos, ItemStack stack) {
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, stack);
        PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }
}
