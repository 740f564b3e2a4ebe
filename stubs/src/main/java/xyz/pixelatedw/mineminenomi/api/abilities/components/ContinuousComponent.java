// Stand-in for mineminenomi's ContinuousComponent: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/** Keeps an ability going for a number of ticks: tick events each tick, end events once when it stops. */
public class ContinuousComponent extends AbilityComponent {
    private final boolean stoppable;
    private final List<Ability.IOnUse> tickEvents = new ArrayList<>();
    private final List<Ability.IOnUse> endEvents = new ArrayList<>();
    private boolean continuous;
    private float threshold;
    private int elapsed;

    public ContinuousComponent(IAbility owner, boolean stoppable) {
        super(owner);
        this.stoppable = stoppable;
    }

    public static AbilityDescriptionLine.IDescriptionLine getTooltip(float ticks) {
        return (entity, ability) -> Component.m_237113_("Duration: " + ticks / 20.0F + " seconds");
    }

    public ContinuousComponent addTickEvent(Ability.IOnUse event) {
        this.tickEvents.add(event);
        return this;
    }

    public ContinuousComponent addEndEvent(Ability.IOnUse event) {
        this.endEvents.add(event);
        return this;
    }

    public boolean isContinuous() {
        return this.continuous;
    }

    public void startContinuity(LivingEntity user, float ticks) {
        this.continuous = true;
        this.threshold = ticks;
        this.elapsed = 0;
    }

    public void stopContinuity(LivingEntity user) {
        if (!this.continuous) return;
        this.continuous = false;
        for (Ability.IOnUse event : this.endEvents) event.onUse(user, this.owner);
    }

    @Override
    public void tick(LivingEntity user) {
        if (!this.continuous) return;
        this.elapsed++;
        for (Ability.IOnUse event : this.tickEvents) {
            event.onUse(user, this.owner);
            if (!this.continuous) return;
        }
        if (this.threshold > 0 && this.elapsed >= this.threshold) this.stopContinuity(user);
    }
}
