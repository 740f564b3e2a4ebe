package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseEntities;
import host.Host;
import host.Singleplayer;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** The started game shared by the village tests, and villages noted in its ledger as generation notes them. */
final class VillageGame {
    private static int next = 200;

    private VillageGame() {}

    /** The game, as a test starts with it: its player in survival, with empty hands and pockets. */
    static Singleplayer game() {
        Singleplayer game = started();
        game.player.m_143403_(GameType.SURVIVAL);
        // what other tests left in the shared player's hands and pockets is not this test's
        game.player.m_150109_().m_6211_();
        return game;
    }

    static Singleplayer started() { return Host.start(Path.of("target/run")); }

    static ServerLevel level() { return started().level; }

    static ServerPlayer player() { return started().player; }

    /** A fresh village of its own (its square chunk is its id), noted with its ground as the market square's piece does. */
    static long village(VillageSize size, int people) {
        BlockPos square = nextSquare();
        next += 8;
        return village(square, size, people);
    }

    /** A village of its own with its square at the spot, noted as village(size, people) notes one, the next villages' spots left as they were. */
    static long village(BlockPos square, VillageSize size, int people) {
        ChunkPos chunk = new ChunkPos(square);
        KnownVillages known = KnownVillages.of(level());
        known.note(chunk.m_45588_(), new VillagePlaces(square, null, null, null, List.of(), size), people);
        known.ground(chunk.m_45588_(), new BoundingBox(square.m_123341_() - 40, 60, square.m_123343_() - 40,
                square.m_123341_() + 40, 80, square.m_123343_() + 40));
        return chunk.m_45588_();
    }

    /** The translation keys of the messages the player was sent since the last call (plain text as it is). */
    static List<String> said() {
        Singleplayer game = started();
        List<String> keys = new java.util.ArrayList<>();
        for (Component c : game.player.messages())
            keys.add(c.m_214077_() instanceof TranslatableContents t ? t.m_237508_() : c.getString());
        game.flush();
        return keys;
    }

    /** Where the next village's square will be: blocks built there before it is noted are the village's own. */
    static BlockPos nextSquare() { return new BlockPos(next * 16 + 8, 64, next * 16 + 8); }

    /**
     * The village structure, read from its data file through its codec as a data pack load reads it, when the
     * registry does not hold it yet.
     */
    static Structure structure() {
        Registry<Structure> structures = level().m_9598_().m_175515_(Registries.f_256944_);
        Structure known = structures.m_6246_(KnownVillages.STRUCTURE);
        if (known != null) return known;
        try (var in = VillageGame.class.getResourceAsStream("/data/inocruise/worldgen/structure/village.json")) {
            var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            return Registry.m_122965_(structures, KnownVillages.STRUCTURE.m_135782_(),
                    CruiseVillageStructure.CODEC.parse(JsonOps.INSTANCE, json).result().orElseThrow());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A village as generation leaves it: noted, and its start (square and ground) written in the square's chunk. */
    static long generated(VillageSize size, int people) {
        long id = village(size, people);
        ServerLevel level = level();
        var village = KnownVillages.of(level).get(id);
        ChunkPos chunk = new ChunkPos(id);
        var square = new VillageBuildingPiece(level.m_215082_(), VillagePiece.MARKET_SQUARE, village.square(), Rotation.NONE,
                false, new VillagePlaces(village.square(), null, null, null, List.of(), size));
        var ground = new VillageLanePiece(village.box(), new int[0], village.square().m_123342_());
        Structure structure = structure();
        level.m_6325_(chunk.f_45578_, chunk.f_45579_).m_213792_(structure,
                new StructureStart(structure, chunk, 0, new PiecesContainer(List.of(square, ground))));
        level.m_6325_(chunk.f_45578_, chunk.f_45579_).m_213843_(structure, id);
        return id;
    }

    static BlockPos square(long village) { return KnownVillages.of(level()).get(village).square(); }

    /** The village's market square: a 19 by 19 stone floor around its middle, and its building piece. */
    static VillageBuildingPiece marketSquare(long village) {
        BlockPos origin = square(village).m_7918_(-9, -1, -9);
        for (int x = 0; x < 19; x++)
            for (int z = 0; z < 19; z++) level().m_46597_(origin.m_7918_(x, 0, z), Blocks.f_50069_.m_49966_());
        return new VillageBuildingPiece(level().m_215082_(), VillagePiece.MARKET_SQUARE, origin, Rotation.NONE, false, VillagePlaces.NONE);
    }

    /** A villager of the village, at home on its square, added to the level; the player stands beside him. */
    static CivilianEntity civilian(long village, CivilianEntity.Look look) {
        ServerLevel level = level();
        BlockPos at = square(village);
        CivilianEntity civilian = CruiseEntities.CIVILIAN.get().m_20615_(level);
        civilian.setLook(look);
        civilian.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        civilian.settle(at);
        level.m_7967_(civilian);
        player().m_6021_(at.m_123341_() + 2.5, at.m_123342_(), at.m_123343_() + 0.5);
        return civilian;
    }
}
