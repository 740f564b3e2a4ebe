// Stand-in for mineminenomi's CooldownComponent: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/** Counts an ability's cooldown down, one per tick. */
public class CooldownComponent extends AbilityComponent {
    private float cooldown;

    public CooldownComponent(IAbility owner) {
        super(owner);
    }

    public static AbilityDescriptionLine.IDescriptionLine getTooltip(float cooldownTicks) {
        return (entity, ability) -> Component.m_237113_("Cooldown: " + cooldownTicks / 20.0F + " seconds");
    }

    public void startCooldown(LivingEntity user, float ticks) {
        this.cooldown = ticks;
    }

    public boolean isOnCooldown() {
        return this.cooldown > 0;
    }

    @Override
    public void tick(LivingEntity user) {
        if (this.cooldown > 0) this.cooldown = Math.max(0, this.cooldown - 1);
    }
}
