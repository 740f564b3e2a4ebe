// Stand-in for mineminenomi's AnimationComponent: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/** Plays an arm animation; nothing is drawn here, the animation and its ticks are only remembered. */
public class AnimationComponent extends AbilityComponent {
    private ResourceLocation animation;
    private int ticksLeft;

    public AnimationComponent(IAbility owner) {
        super(owner);
    }

    public void start(LivingEntity user, ResourceLocation animation, int ticks) {
        this.animation = animation;
        this.ticksLeft = ticks;
    }

    @Override
    public void tick(LivingEntity user) {
        if (this.ticksLeft > 0 && --this.ticksLeft == 0) this.animation = null;
    }
}
