package com.garrezo.inocruise.hunting.abilities;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaTargeting;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.items.BugNetItem;
import com.garrezo.inocruise.util.TradeAbilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/** Shared helpers for the hunter abilities: talent lookups, use checks, the
 * hunter's mark and the traps that spring on the first foe that comes near. */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HunterAbilities
{
    /** Extra damage a marked target takes from the hunter who marked it. */
    public static final float MARK_BONUS = 0.15F;
    /** Horizontal reach at which a laid trap springs. */
    public static final double TRAP_REACH = 1.2;

    private HunterAbilities() {}

    /**
     * These are the hunter abilities handed to TradeAbilities in register(). A new hunter ability
     * must be added here to be registered.
     */
    public static List<Supplier<? extends AbilityCore<?>>> all()
    {
        return List.of(NetThrowAbility.INSTANCE, SnapTrapAbility.INSTANCE,
                HuntersMarkAbility.INSTANCE, HornetSwarmAbility.INSTANCE);
    }

    public static void register()
    {
        TradeAbilities.add("hunter", all());
    }

    // ---- Talents ----

    /** Sum of the given hunter talent bonus for players, zero for anyone else. */
    private static double total(LivingEntity user, String bonus)
    {
        // Non-players get zero, so every talent factor of the form 1 + total is exactly 1 for
        // them.
        return user instanceof Player player
                ? AkumaTalents.total(player, CruiseProfessions.HUNTER.get(), bonus) : 0.0D;
    }

    /** Unlocks when the player owns the given hunter talent node. */
    static AbilityCore.ICanUnlock node(String bonus)
    {
        return entity -> entity instanceof Player player
                && AkumaTalents.has(player, CruiseProfessions.HUNTER.get(), bonus);
    }

    // ---- Use checks ----

    /** Fails unless a bug net is held in either hand. */
    static Result net(LivingEntity entity, IAbility ability)
    {
        // The main hand and the offhand both count.
        boolean armed = entity.m_21205_().m_41720_() instanceof BugNetItem
                || entity.m_21206_().m_41720_() instanceof BugNetItem;
        return armed ? Result.success()
                : Result.fail(Component.m_237115_("ability.inocruise.needs_net"));
    }

    /** The first entity in sight within reach that the user may fight. */
    @Nullable
    static LivingEntity target(LivingEntity user, float reach, AbilityCore<?> core)
    {
        // This returns null when nothing in sight passes mayFight, for example when the only
        // entity in view is one the user may not fight.
        return AkumaTargeting.firstInSight(user, reach, target -> AkumaAim.mayFight(user, target, core));
    }

    /** Fails on the server when nothing fightable is in sight. */
    static Result seen(LivingEntity entity, float reach, AbilityCore<?> core)
    {
        // The client always passes, and the server makes the real decision. This keeps the client
        // from refusing a use the server would allow.
        if (entity.m_9236_().m_5776_() || target(entity, reach, core) != null)
            return Result.success();
        return Result.fail(Component.m_237115_("ability.inocruise.needs_target"));
    }

    /** Raises the damage by the ability damage talent, then scales it. */
    public static float damage(LivingEntity user, float real)
    {
        // Example: real 3.0 with an ability_damage total of 0.2 becomes 3.6, and then goes to
        // scaledDamage.
        return AkumaAbilityHelper.scaledDamage((float)
                (real * (1.0D + total(user, "ability_damage"))));
    }

    /** How long a body is held with talents; strong bodies are held half as long. */
    public static int hold(LivingEntity user, LivingEntity body, int ticks)
    {
        // Talents are applied first, then the halving. Example: 60 ticks with hold_lasts 0.5 gives
        // 90, and a strong body gets 45. The result is rounded to the nearest tick.
        double held = ticks * (1.0D + total(user, "hold_lasts"));
        return (int) Math.round(StrongBodies.is(body) ? held / 2.0D : held);
    }

    /** The mark's duration with talents. */
    public static int markTicks(LivingEntity user, int ticks)
    {
        // Example: 400 ticks with mark_lasts 0.25 gives 500.
        return (int) Math.round(ticks * (1.0D + total(user, "mark_lasts")));
    }

    // ---- The hunter's mark ----

    private record Mark(UUID hunter, long until) {}

    /**
     * This is keyed by the target, so each target carries at most one mark. Marking it again, even
     * by another hunter, replaces the earlier mark. Expired entries are removed only when marked()
     * reads them or when the server stops.
     */
    private static final Map<UUID, Mark> MARKS = new ConcurrentHashMap<>();

    /** Drops all marks and traps when the server stops. */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event)
    {
        MARKS.clear();
        TRAPS.clear();
    }

    public static void mark(LivingEntity hunter, LivingEntity target, int ticks)
    {
        // The expiry is an absolute game time in the target's level at the moment of marking.
        MARKS.put(target.m_20148_(), new Mark(hunter.m_20148_(), target.m_9236_().m_46467_() + ticks));
    }

    /** True while {@code hunter}'s mark on {@code target} has not expired; expired marks are dropped. */
    public static boolean marked(LivingEntity hunter, LivingEntity target)
    {
        var mark = MARKS.get(target.m_20148_());
        // A mark still counts on the tick equal to until and expires on the tick after.
        if (mark != null && mark.until() < target.m_9236_().m_46467_())
        {
            MARKS.remove(target.m_20148_());
            return false;
        }
        // Only the hunter who set the mark gets true; any other hunter gets false.
        return mark != null && mark.hunter().equals(hunter.m_20148_());
    }

    @SubscribeEvent
    public static void hurtingTheMarked(LivingHurtEvent event)
    {
        // This uses the source's entity, so hits count as long as they are credited to the marking
        // hunter. Example: 10 damage becomes 11.5.
        if (event.getSource().m_7639_() instanceof LivingEntity hunter
                && marked(hunter, event.getEntity()))
            event.setAmount(event.getAmount() * (1.0F + MARK_BONUS));
    }

    // ---- Traps ----

    private record Trap(ServerLevel level, Entity sign, LivingEntity hunter,
                        long until, Consumer<LivingEntity> spring, AbilityCore<?> core) {}

    /**
     * Traps are only touched from server events. They leave the list when sprung, when they
     * expire, when their marker dies, or when the server stops.
     */
    private static final List<Trap> TRAPS = new ArrayList<>();

    /** Lays a trap around a marker entity, sprung by the first foe that comes near. */
    public static void lay(ServerLevel level, Entity sign, LivingEntity hunter,
                           long until, AbilityCore<?> core, Consumer<LivingEntity> spring)
    {
        // until is a game time in the given level, checked with >=, so the trap is gone on that
        // very tick.
        TRAPS.add(new Trap(level, sign, hunter, until, spring, core));
    }

    /** How many traps are currently laid. */
    public static int traps()
    {
        return TRAPS.size();
    }

    @SubscribeEvent
    public static void traps(TickEvent.ServerTickEvent event)
    {
        // This runs once per server tick, at the end phase only.
        if (event.phase != TickEvent.Phase.END || TRAPS.isEmpty())
            return;

        var spent = TRAPS.iterator();
        while (spent.hasNext())
        {
            var trap = spent.next();
            if (!trap.sign().m_6084_() || trap.level().m_46467_() >= trap.until())
            {
                // The marker is discarded even when it is already dead, so no marker is left
                // behind for an expired trap.
                trap.sign().m_146870_();
                spent.remove();
                continue;
            }
            // A trap whose hunter is gone stays laid but does not spring.
            if (trap.hunter().m_213877_() || !trap.hunter().m_6084_())
                continue;
            // The search box is the marker's box grown by TRAP_REACH sideways and by 1 block up
            // and down.
            for (var victim : trap.level().m_45976_(LivingEntity.class,
                    trap.sign().m_20191_().m_82377_(TRAP_REACH, 1.0D, TRAP_REACH)))
            {
                // Never spring on the hunter who laid it.
                if (victim == trap.hunter() || !victim.m_6084_()
                        || !AkumaAim.mayFight(trap.hunter(), victim, trap.core()))
                    continue;
                // Only the first eligible victim in the level's query order is sprung on. The
                // break is needed because the trap has already been removed from the iterator.
                trap.spring().accept(victim);
                trap.sign().m_146870_();
                spent.remove();
                break;
            }
        }
    }
}
