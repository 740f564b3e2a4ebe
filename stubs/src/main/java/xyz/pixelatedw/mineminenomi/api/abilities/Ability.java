// Stand-in for mineminenomi's Ability: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.events.ability.AbilityUseEvent;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/** An ability made of components, can-use checks and use events. */
public abstract class Ability implements IAbility {
    private final AbilityCore<?> core;
    private final List<AbilityComponent> components = new ArrayList<>();
    private final List<ICanUseCheck> canUseChecks = new ArrayList<>();
    private final List<IOnUse> useEvents = new ArrayList<>();
    protected final CooldownComponent cooldownComponent = new CooldownComponent(this);

    protected Ability(AbilityCore<?> core) {
        this.core = core;
        this.components.add(this.cooldownComponent);
    }

    @Override
    public AbilityCore<?> getCore() {
        return this.core;
    }

    public CooldownComponent getCooldownComponent() {
        return this.cooldownComponent;
    }

    public void addComponents(AbilityComponent... components) {
        for (AbilityComponent component : components) {
            if (!this.components.contains(component)) this.components.add(component);
        }
    }

    public void addCanUseCheck(ICanUseCheck check) {
        this.canUseChecks.add(check);
    }

    public void addUseEvent(IOnUse event) {
        this.useEvents.add(event);
    }

    @Override
    public Result canUse(LivingEntity user) {
        for (ICanUseCheck check : this.canUseChecks) {
            Result result = check.canUse(user, this);
            if (result != null && result.isFail()) return result;
        }
        return Result.success();
    }

    @Override
    public Result use(LivingEntity user) {
        if (this.cooldownComponent.isOnCooldown()) return Result.fail(Component.m_237113_("On cooldown"));
        Result result = this.canUse(user);
        if (result.isFail()) return result;
        for (IOnUse event : this.useEvents) event.onUse(user, this);
        MinecraftForge.EVENT_BUS.post(new AbilityUseEvent.Post(user, this));
        return result;
    }

    @Override
    public void tick(LivingEntity user) {
        for (AbilityComponent component : List.copyOf(this.components)) component.tick(user);
    }

    @FunctionalInterface
    public interface ICanUseCheck {
        Result canUse(LivingEntity user, IAbility ability);
    }

    @FunctionalInterface
    public interface IOnUse {
        void onUse(LivingEntity user, IAbility ability);
    }
}
