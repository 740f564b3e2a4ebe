// Stand-in for Minecraft's BlockPlaceContext: only the members this mod calls; where a block goes when an item is used on another.
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext c) {
        super(c.m_43725_(), c.m_43723_(), c.m_43724_(), c.m_43722_(), c.m_43718_());
        this.replaceClicked = c.m_43725_().m_8055_(c.m_8083_()).m_60629_(this);
    }

    @Override public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : super.m_8083_().m_121945_(m_43719_()); }
    public boolean m_7059_() { return replaceClicked || m_43725_().m_8055_(m_8083_()).m_60629_(this); }
    /** the directions nearest to where the player looks, first the nearest */
    public Direction[] m_6232_() {
        Vec3 look = m_43723_() == null ? new Vec3(0, -1, 0) : m_43723_().m_20154_();
        return Arrays.stream(Direction.values())
                .sorted(Comparator.comparingDouble(d -> -(d.m_122429_() * look.f_82479_ + d.m_122430_() * look.f_82480_ + d.m_122431_() * look.f_82481_)))
                .toArray(Direction[]::new);
    }
}
