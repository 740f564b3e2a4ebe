// Stand-in for Minecraft's ChunkAccess: a chunk's position, structure starts and references.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess extends net.minecraftforge.common.capabilities.CapabilityProvider<LevelChunk> implements BlockGetter {
    protected final ChunkPos f_187604_;
    private final Map<Structure, StructureStart> starts = new HashMap<>();
    private final Map<Structure, LongSet> references = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos pos) { super(LevelChunk.class); this.f_187604_ = pos; }

    public ChunkPos m_7697_() { return f_187604_; }
    public Map<Structure, StructureStart> m_6633_() { return java.util.Collections.unmodifiableMap(starts); }
    public void m_8040_(Map<Structure, StructureStart> all) { starts.clear(); starts.putAll(all); unsaved = true; }
    public StructureStart m_213652_(Structure structure) { return starts.get(structure); }
    public void m_213792_(Structure structure, StructureStart start) { starts.put(structure, start); unsaved = true; }
    public Map<Structure, LongSet> m_62769_() { return java.util.Collections.unmodifiableMap(references); }
    public void m_62737_(Map<Structure, LongSet> all) { references.clear(); references.putAll(all); unsaved = true; }
    public LongSet m_213649_(Structure structure) { return references.getOrDefault(structure, new LongOpenHashSet()); }
    /** The height in this chunk's column at local or world x/z. */
    public abstract int m_5885_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z);
    public void m_213843_(Structure structure, long chunk) { references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(chunk); unsaved = true; }
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }
}
