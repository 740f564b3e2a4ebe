// Stand-in for Minecraft's StructureManager: the structure starts and references kept in a level's chunks.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) { this.level = level; }

    /** forWorldGenRegion: the same, read through the region's chunks. */
    public StructureManager m_220468_(WorldGenRegion region) { return new StructureManager(region); }

    /** The valid starts of the matching structures that reach the chunk. */
    public List<StructureStart> m_220477_(ChunkPos chunk, Predicate<Structure> which) {
        List<StructureStart> out = new ArrayList<>();
        for (Map.Entry<Structure, LongSet> e : level.m_6325_(chunk.f_45578_, chunk.f_45579_).m_62769_().entrySet()) {
            if (!which.test(e.getKey())) continue;
            for (long from : e.getValue()) {
                StructureStart start = level.m_6325_(ChunkPos.m_45592_(from), ChunkPos.m_45602_(from)).m_213652_(e.getKey());
                if (start != null && start.m_73603_()) out.add(start);
            }
        }
        return out;
    }
    /** getStructureAt: a start of the structure whose box holds the position. */
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        for (StructureStart start : m_220477_(new ChunkPos(pos), s -> s == structure)) if (start.m_73601_().m_71051_(pos)) return start;
        return StructureStart.f_73561_;
    }
    /** getStructureWithPieceAt: a start of the named structure with a piece over the position. */
    public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> key) {
        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(key);
        if (structure == null) return StructureStart.f_73561_;
        for (StructureStart start : m_220477_(new ChunkPos(pos), s -> s == structure)) {
            if (!start.m_73601_().m_71051_(pos)) continue;
            for (StructurePiece piece : start.m_73602_()) if (piece.m_73547_().m_71051_(pos)) return start;
        }
        return StructureStart.f_73561_;
    }
}
