// Stand-in for Minecraft's CompassItemPropertyFunction: only the members this mod calls; the needle's angle toward the target, 0..1.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class CompassItemPropertyFunction implements ItemPropertyFunction {
    private final CompassTarget target;

    public CompassItemPropertyFunction(CompassTarget target) {
        this.target = target;
    }

    @Override
    public float call(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        // No entity means spinning here; the game returns 0.
        GlobalPos pos = entity == null ? null : target.getPos(level, stack, entity);
        if (pos == null) {
            long time = level == null ? 0L : level.m_46467_();
            // Steady 64-tick cycle (time 96 gives 0.5); the game's spin is random per seed.
            return (time % 64L) / 64f; // no target: the needle spins
        }
        double toward = Math.atan2(pos.m_122646_().m_123343_() + 0.5 - entity.m_20189_(), pos.m_122646_().m_123341_() + 0.5 - entity.m_20185_());
        double turn = (entity.m_146908_() / 360.0) - toward / (Math.PI * 2) - 0.25;
        return (float) (turn - Math.floor(turn));
    }

    @FunctionalInterface
    public interface CompassTarget {
        GlobalPos getPos(ClientLevel level, ItemStack stack, Entity entity);
    }
}
