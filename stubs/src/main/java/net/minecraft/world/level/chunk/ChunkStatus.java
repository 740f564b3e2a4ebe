// Stand-in for Minecraft's ChunkStatus: the generation steps the mod names (chunks here are whole at once).
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62315_ = new ChunkStatus("structure_starts");
    public static final ChunkStatus f_62316_ = new ChunkStatus("structure_references");
    public static final ChunkStatus f_62322_ = new ChunkStatus("features");
    private final String name;
    private ChunkStatus(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
