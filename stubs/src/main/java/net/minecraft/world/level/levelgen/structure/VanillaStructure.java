// Stand-in for Minecraft's own structure kinds (shipwreck, ocean ruin, monument, temples, hut, igloo, mansion, stronghold, ruined portal, jigsaw): a start of one empty piece of the kind's size on the ground, on the sea floor under water.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class VanillaStructure extends Structure {
    /** The game's structure types the vanilla data names, each with its piece's size (x, y, z), plainly. */
    private static final Map<String, int[]> SIZES = new LinkedHashMap<>();
    static {
        SIZES.put("shipwreck", new int[] {9, 9, 24});
        SIZES.put("ocean_ruin", new int[] {16, 8, 16});
        SIZES.put("ocean_monument", new int[] {58, 23, 58});
        SIZES.put("desert_pyramid", new int[] {21, 15, 21});
        SIZES.put("jungle_temple", new int[] {12, 14, 15});
        SIZES.put("swamp_hut", new int[] {7, 7, 9});
        SIZES.put("igloo", new int[] {7, 5, 8});
        SIZES.put("woodland_mansion", new int[] {64, 24, 64});
        SIZES.put("stronghold", new int[] {48, 24, 48});
        SIZES.put("ruined_portal", new int[] {12, 12, 12});
        SIZES.put("jigsaw", new int[] {48, 16, 48});
    }
    private final StructureType<?> type;
    private final int[] size;

    private VanillaStructure(StructureSettings settings, StructureType<?> type, int[] size) { super(settings); this.type = type; this.size = size; }

    /** Registers the game's structure types under their ids. */
    public static void register(Registry<StructureType<?>> types) {
        SIZES.forEach((id, size) -> {
            List<StructureType<VanillaStructure>> type = new ArrayList<>(1);
            Codec<VanillaStructure> codec = m_226607_(settings -> new VanillaStructure(settings, type.get(0), size));
            type.add(() -> codec);
            Registry.m_122965_(types, new ResourceLocation("minecraft", id), type.get(0));
        });
    }

    @Override public StructureType<?> m_213658_() { return type; }

    /** One piece centred on the chunk, standing on the ground there (the sea floor under water). */
    @Override protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        ChunkPos chunk = context.f_226628_();
        int x = chunk.m_151390_(), z = chunk.m_151393_();
        int y = context.f_226622_().m_214096_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, context.f_226629_(), context.f_226624_());
        BoundingBox box = new BoundingBox(x - size[0] / 2, y, z - size[2] / 2, x - size[0] / 2 + size[0] - 1, y + size[1] - 1, z - size[2] / 2 + size[2] - 1);
        return Optional.of(new GenerationStub(new BlockPos(x, y, z), builder -> builder.m_142679_(new Piece(box))));
    }

    /** The structure's one piece: its box, placing nothing (its templates are scenes). */
    public static class Piece extends StructurePiece {
        public static final StructurePieceType TYPE = (StructurePieceType.ContextlessType) Piece::new;
        Piece(BoundingBox box) { super(TYPE, 0, box); }
        Piece(CompoundTag tag) { super(TYPE, tag); }
        @Override protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {}
        @Override public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot) {}
    }
}
