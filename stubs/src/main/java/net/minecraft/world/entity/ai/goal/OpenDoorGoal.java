// Stand-in for Minecraft's OpenDoorGoal: movement is plain here, so it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class OpenDoorGoal extends Goal {
    public OpenDoorGoal(Mob mob, boolean close) {}

    @Override public boolean m_8036_() { return false; }
}
