/*
 * Drives a player's own acts through the game as Forge events, and checks what the village code
 * makes of them: a blow at a moored boat, a night in an inn bed, a spawn check for a raider, and a
 * crew's changed Jolly Roger. Each case builds what it needs in a village from VillageGame's
 * helpers, acts through the player's entity or game mode, or through the spawn rules, and then
 * checks the said keys and world state. Cases that add a hold, a crew or effects remove them
 * before they end.
 */
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.inocruise.init.CruiseEffects;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;

/** What the player's own deeds do in a village as the host turns them into Forge's events: a blow, a night at the inn, a spawn check, a crew's new flag. */
class PlayerDeedsTest {

    @Test
    void strikingAMooredBoatIsTheft() {
        var game = game();
        // The boat is moored six blocks east and six south of the square, and spawned into the
        // level before the player acts on it.
        BlockPos marker = square(village(VillageSize.VILLAGE, 6)).m_7918_(6, 0, 6);
        var boat = VillageBoats.moor(game.level, marker, false, 0.0F);
        game.level.m_7967_(boat);
        said();
        game.player.m_5706_(boat);
        assertTrue(said().contains("inocruise.village.boat.stolen"), "a blow at a moored boat was no theft");
        // Once stolen, the boat has no mooring left.
        assertNull(VillageBoats.mooring(boat));
    }

    @Test
    void anInnBedTakesOnlyItsTenantRestsHimAndIsNoSpawn() {
        var game = game();
        long village = generated(VillageSize.VILLAGE, 6);
        // The bed's head lies three blocks east and three south of the square, and the foot is the
        // neighbouring block given by m_122019_ from the head.
        BlockPos head = square(village).m_7918_(3, 0, 3), foot = head.m_122019_();
        ChunkPos chunk = new ChunkPos(village);
        StructureStart start = game.level.m_6325_(chunk.f_45578_, chunk.f_45579_).m_213652_(structure());
        // A new inn piece is built at the bed's head and appended to the pieces of the village's
        // structure start. That start is then stored again in the chunk, so the bed lies inside an
        // inn piece of the village.
        var inn = new VillageBuildingPiece(game.level.m_215082_(), VillagePiece.INN, head, Rotation.NONE, false, (BlockPos) null);
        List<net.minecraft.world.level.levelgen.structure.StructurePiece> pieces = new java.util.ArrayList<>(start.m_73602_());
        pieces.add(inn);
        game.level.m_6325_(chunk.f_45578_, chunk.f_45579_).m_213792_(structure(), new StructureStart(structure(), chunk, 0, new PiecesContainer(pieces)));
        game.level.m_46597_(head, Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH).m_61124_(BedBlock.f_49440_, BedPart.HEAD));
        game.level.m_46597_(foot, Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH).m_61124_(BedBlock.f_49440_, BedPart.FOOT));
        long t = game.level.m_46468_();
        // The clock jumps to tick 18000 of the next day. For example, t = 5000 gives 5000 + 24000
        // - 5000 + 18000 = 42000.
        game.level.m_8615_(t + 24000L - Math.floorMod(t, 24000L) + 18000L);
        // The player stands half a block into x and one and a half blocks into z from the foot,
        // and one tick passes before the said keys are emptied.
        game.player.m_6021_(foot.m_123341_() + 0.5, foot.m_123342_(), foot.m_123343_() + 1.5);
        game.tick();
        said();
        var bed = new BlockHitResult(Vec3.m_82512_(foot), Direction.UP, foot, false);

        // The same use of the empty hand on the bed's foot is made twice: first by a stranger,
        // then by the tenant.
        game.player.f_8941_.m_7179_(game.player, game.level, ItemStack.f_41583_, InteractionHand.MAIN_HAND, bed);
        assertFalse(game.player.m_5803_(), "a stranger slept in an inn bed");
        assertTrue(said().contains("inocruise.inn.bed"));

        // The room is given until the end InnRooms.until computes from the current clock time.
        InnRooms.of(game.level).give(village, game.player.m_20148_(), InnRooms.until(com.garrezo.inocruise.util.CruiseClock.time(game.level)));
        game.player.f_8941_.m_7179_(game.player, game.level, ItemStack.f_41583_, InteractionHand.MAIN_HAND, bed);
        assertTrue(game.player.m_5803_(), "the tenant did not lie down in his inn bed");
        assertNull(game.player.m_8961_(), "the inn bed became the tenant's spawn");
        // The loop runs at most ASLEEP + 2 ticks and stops as soon as the player is no longer
        // asleep.
        for (int i = 0; i < InnRooms.ASLEEP + 2 && game.player.m_5803_(); i++) game.tick();
        assertFalse(game.player.m_5803_(), "the night was not slept through");
        assertTrue(game.player.m_21023_(CruiseEffects.RESTED.get()), "the tenant woke unrested");
        // m_21219_ is called on the player after the effect check, to drop the rested state before
        // later cases.
        game.player.m_21219_();
    }

    @Test
    void raidersMayNotSpawnInsideAVillage() {
        long village = village(VillageSize.VILLAGE, 6);
        var pirate = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", "pirate_grunt"));
        BlockPos in = square(village);
        // The same pirate_grunt event spawn check is made twice: it must fail on the square and
        // pass 500 blocks east.
        assertFalse(SpawnPlacements.m_217074_(pirate, level(), MobSpawnType.EVENT, in, RandomSource.m_216327_()), "a raider may spawn in a village");
        assertTrue(SpawnPlacements.m_217074_(pirate, level(), MobSpawnType.EVENT, in.m_7918_(500, 0, 0), RandomSource.m_216327_()));
    }

    @Test
    void aCrewsNewJollyRogerIsRedrawnOnTheFlagItFlies() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        // The hall is noted six blocks south of the square.
        VillageHalls.of(game.level).note(village, square(village).m_7918_(0, 0, 6), Direction.NORTH, VillageHalls.Presence.NOBODY);
        Crew crew = new Crew("Roger Testers", game.player);
        FactionsWorldData.get().addCrew(crew);
        try {
            // A crew's hold is keyed as "crew:" followed by the crew's name, and is owned by the
            // player.
            VillageHolds.of(game.level).put(village, new VillageHolds.Hold("crew:Roger Testers", game.player.m_20148_(), 0L, 0L, VillageHolds.Rule.TRUST, 60, 0L));
            var hall = VillageHalls.of(game.level).get(village);
            VillageFlag.cells(hall).forEach(cell -> game.level.m_46597_(cell, Blocks.f_50016_.m_49966_())); // open air where the flag hangs, not the ground
            assertTrue(VillageFlag.keep(game.level, hall, false), "no flag was raised for the crew");
            // A second keep with nothing changed must report no redraw.
            assertFalse(VillageFlag.keep(game.level, hall, false));
            // Setting the base to its own value still counts as a change, so the next keep must
            // redraw.
            crew.getJollyRoger().setBase(crew.getJollyRoger().getBase());
            assertTrue(VillageFlag.keep(game.level, hall, false), "the crew's changed Jolly Roger was not redrawn");
        } finally {
            VillageHolds.of(game.level).forget(village);
            // The hold and the crew are removed in the finally block, since the crew sits in the
            // shared factions data.
            FactionsWorldData.get().removeCrew(crew);
        }
    }
}
