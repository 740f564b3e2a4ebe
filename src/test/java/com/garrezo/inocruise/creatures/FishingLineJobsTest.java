// Jobs of the line: a rod cast at water waits for a bite and reels in a catch of the mod's fishing table; a lava rod's hook floats and fishes in lava, a plain rod's sinks and lands nothing there.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.GAME;
import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import java.lang.reflect.Field;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import org.junit.jupiter.api.Test;

class FishingLineJobsTest {
    /** A pool 3 deep on stone, 1 to 4 blocks ahead of the player, its top at the floor's height; returns its top centre block. */
    private static BlockPos pool(BlockPos at, Block fluid) {
        for (BlockPos p : BlockPos.m_121976_(at.m_123341_() - 1, 66, at.m_123343_() + 1, at.m_123341_() + 1, 69, at.m_123343_() + 4))
            LEVEL.m_46597_(p, p.m_123342_() == 66 ? Blocks.f_50069_.m_49966_() : fluid.m_49966_());
        return at.m_7918_(0, -1, 3);
    }

    /** Casts the held rod, waits (ticking the game) for a bite, and reels in; where the hook was, or null when nothing bit (no FishingHook in a signature: JUnit would load it before the mixins). */
    private static BlockPos castAndReel() throws ReflectiveOperationException {
        Field nibble = FishingHook.class.getDeclaredField("nibble");
        nibble.setAccessible(true);
        if (PLAYER.f_36083_ != null) PLAYER.f_36083_.m_146870_(); // a hook other tests made and left on the player
        PLAYER.m_21205_().m_41682_(LEVEL, PLAYER, InteractionHand.MAIN_HAND);
        FishingHook hook = PLAYER.f_36083_;
        for (int tick = 0; tick < 800 && !hook.m_213877_() && nibble.getInt(hook) == 0; tick++) GAME.tick();
        boolean bit = nibble.getInt(hook) > 0;
        PLAYER.m_21205_().m_41682_(LEVEL, PLAYER, InteractionHand.MAIN_HAND);
        return bit && hook.m_213877_() ? hook.m_20183_() : null;
    }

    private static List<Item> landed(BlockPos at) {
        return Creatures.loose(at, 3).stream().map(e -> e.m_32055_().m_41720_()).toList();
    }

    @Test
    void aRodCastAtWaterReelsInTheModsFish() throws ReflectiveOperationException {
        BlockPos water = pool(Creatures.stand(650), Blocks.f_49990_);
        var biome = LEVEL.m_204166_(water).m_203543_().orElseThrow();
        LEVEL.setBiome(new ChunkPos(water), Biomes.f_48174_); // the bone fish's biome: the world has land here
        try {
            Creatures.level(CruiseProfessions.FISHER.get(), 20);
            PLAYER.m_7678_(PLAYER.m_20185_(), 70, PLAYER.m_20189_(), 0, 30);
            PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
            for (int cast = 0; cast < 8 && !landed(water).contains(CruiseItems.BONE_FISH.get()); cast++) {
                BlockPos hook = castAndReel();
                assertTrue(hook != null && LEVEL.m_6425_(hook).m_205070_(FluidTags.f_13131_), "nothing bit on a hook in the water: " + hook);
            }
            assertTrue(landed(water).contains(CruiseItems.BONE_FISH.get()), "no bone fish came up in 8 casts: " + landed(water));
        } finally {
            LEVEL.setBiome(new ChunkPos(water), biome);
        }
    }

    @Test
    void aSeaKingRodFishesInLavaAndAPlainRodNot() throws ReflectiveOperationException {
        BlockPos lava = pool(Creatures.stand(670), Blocks.f_49991_);
        Creatures.level(CruiseProfessions.FISHER.get(), 1);
        PLAYER.m_7678_(PLAYER.m_20185_(), 70, PLAYER.m_20189_(), 0, 30);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.SEA_KING_FISHING_ROD.get()));
        BlockPos hook = castAndReel();
        assertTrue(hook != null && hook.m_123342_() == lava.m_123342_(), "the Sea King rod's hook does not float and fish in lava: " + hook);
        List<Item> fire = landed(lava);
        assertTrue(!fire.isEmpty() && (fire.contains(CruiseItems.FLAME_POWDER.get()) || fire.contains(CruiseItems.BURNING_DRAGON.get())),
                "a Fisher 1's empty roll in lava did not land the lava table: " + fire);
        Creatures.loose(lava, 3).forEach(e -> e.m_146870_());

        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
        if (PLAYER.f_36083_ != null) PLAYER.f_36083_.m_146870_();
        PLAYER.m_21205_().m_41682_(LEVEL, PLAYER, InteractionHand.MAIN_HAND);
        FishingHook sunk = PLAYER.f_36083_;
        for (int tick = 0; tick < 60; tick++) GAME.tick();
        assertTrue(sunk.m_20186_() < lava.m_123342_(), "a plain rod's hook floats on lava at " + sunk.m_20182_());
        assertTrue(MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(List.of(new ItemStack(Items.f_42526_)), 1, sunk)),
                "a catch posted from lava on a plain rod was not stopped");
        assertEquals(List.of(), landed(lava), "a plain rod landed something from lava");
        sunk.m_146870_();
    }
}
