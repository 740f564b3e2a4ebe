// Stand-in for Minecraft's Shapes: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    public static VoxelShape m_83040_() { return EMPTY; }
    /** a shape of one box; a box with no volume gives the empty shape */
    public static VoxelShape m_83064_(AABB box) {
        boolean flat = box.f_82291_ - box.f_82288_ < 1.0E-7 || box.f_82292_ - box.f_82289_ < 1.0E-7 || box.f_82293_ - box.f_82290_ < 1.0E-7;
        return flat ? EMPTY : new VoxelShape(List.of(box));
    }
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        List<AABB> all = new ArrayList<>(a.boxes); all.addAll(b.boxes); return new VoxelShape(all);
    }
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... more) {
        VoxelShape s = first;
        for (VoxelShape m : more) s = m_83110_(s, m);
        return s;
    }
}
