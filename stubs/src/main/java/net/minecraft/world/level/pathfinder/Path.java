// Stand-in for Minecraft's Path: a list of path nodes walked in order (pathfinding itself is plain).
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int next;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) { this.nodes = List.copyOf(nodes); this.target = target; this.reached = reached; }

    public boolean m_77392_() { return next >= nodes.size(); }
    public BlockPos m_77400_() { return nodes.get(Math.min(next, nodes.size() - 1)); }
    public boolean m_77403_() { return reached; }
}
