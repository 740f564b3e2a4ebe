/*
 * Provides the Blacksmith trade's three abilities and the helpers they share: unlock checks tied
 * to Blacksmith talents, a forged-item use check, target finding, talent-scaled damage and two
 * timed effects. Sunder puts a multiplicative armour modifier under one fixed UUID and records an
 * expiry per entity UUID in SUNDERED_UNTIL, and the tick handler strips the modifier once that
 * expiry has passed. Guard records an expiry in GUARDED_UNTIL, and the hurt handler cuts incoming
 * damage while it holds, dropping stale entries as they are checked. Both maps are emptied when
 * the server stops.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaTargeting;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.Forged;
import com.garrezo.inocruise.util.TradeAbilities;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/**
 * The Blacksmith's trade abilities and their shared helpers.
 *
 * <p>Also tracks the timed effects: sundered armour and guarded entities, both kept in
 * server-side maps keyed by entity UUID and cleared when the server stops.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlacksmithAbilities {

    /** Fraction of armour a sundered target loses. */
    public static final double SUNDERED = 0.30;

    /** Fraction of incoming damage a guarded entity shrugs off. */
    public static final float GUARD = 0.30F;

    /**
     * One fixed modifier UUID lets sunder replace its own modifier, and lets sundered and the tick
     * handler find and remove it.
     */
    private static final UUID SUNDER_ID = UUID.fromString("5b0f4a52-6f0c-4f3e-9d1e-603603603a01");
    /**
     * Values are the level clock reading at which the effect ends, keyed by entity UUID, so each
     * entity has at most one entry and re-applying overwrites it.
     */
    private static final Map<UUID, Long> SUNDERED_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> GUARDED_UNTIL = new ConcurrentHashMap<>();

    private BlacksmithAbilities() {
    }

    /**
     * The three cores in this order; register hands this list to TradeAbilities.add, which keeps
     * it for reconciling and builds the "blacksmith" ability group from it.
     */
    public static List<Supplier<? extends AbilityCore<?>>> all() {
        return List.of(HammerBlowAbility.INSTANCE, SunderAbility.INSTANCE, TemperedGuardAbility.INSTANCE);
    }

    public static void register() {
        TradeAbilities.add("blacksmith", all());
    }

    /** Unlock check: the player has the given Blacksmith talent. */
    static AbilityCore.ICanUnlock node(String bonus) {
        // Non-player entities never pass, whatever their state.
        return player -> player instanceof Player p
                && AkumaTalents.has(p, CruiseProfessions.BLACKSMITH.get(), bonus);
    }

    /**
     * Succeeds when either stack read from the user (m_21205_ or m_21206_) is forged, otherwise
     * fails with the needs_forged message.
     */
    static Result forged(LivingEntity user, IAbility ability) {
        return Forged.isForged(user.m_21205_()) || Forged.isForged(user.m_21206_())
                ? Result.success() : Result.fail(Component.m_237115_("ability.inocruise.needs_forged"));
    }

    /** The first entity in sight within reach that the user may fight. */
    @Nullable
    static LivingEntity target(LivingEntity user, float reach, AbilityCore<?> ability) {
        // The ability is passed into the predicate so AkumaAim can decide per ability which
        // entities may be fought.
        return AkumaTargeting.firstInSight(user, reach, e -> AkumaAim.mayFight(user, e, ability));
    }

    static Result seen(LivingEntity user, float reach, AbilityCore<?> ability) {
        // When m_5776_ is true on the user's level the check succeeds without any target search;
        // otherwise a fightable entity within reach is required.
        return user.m_9236_().m_5776_() || target(user, reach, ability) != null
                ? Result.success() : Result.fail(Component.m_237115_("ability.inocruise.needs_target"));
    }

    /**
     * The damage model for the Blacksmith's abilities — base, then the ability_damage talent bonus.
     */
    public static float damage(LivingEntity user, float base) {
        // Worked example: base 24 with an ability_damage total of 0.25 gives 24 * 1.25 = 30 before
        // scaledDamage; non-players get no bonus.
        double bonus = user instanceof Player p
                ? AkumaTalents.total(p, CruiseProfessions.BLACKSMITH.get(), "ability_damage") : 0;
        return AkumaAbilityHelper.scaledDamage((float) (base * (1.0 + bonus)));
    }

    /**
     * Cuts a target's armour for a number of ticks. Re-striking refreshes the duration rather than
     * stacking the modifier.
     */
    static void sunder(LivingEntity target, int ticks) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) {
            return;
        }
        // Removing first keeps a single modifier, so a second strike refreshes the expiry instead
        // of stacking another cut.
        armor.m_22120_(SUNDER_ID);
        // MULTIPLY_TOTAL with -0.30 scales the final armour value by 0.7, so 20 armour becomes 14.
        armor.m_22118_(new AttributeModifier(SUNDER_ID, "Sunder",
                -SUNDERED, AttributeModifier.Operation.MULTIPLY_TOTAL));
        // Expiry is the current clock plus ticks: clock 1000 with 100 ticks stores 1100, cleared
        // on the first tick where the clock exceeds 1100.
        SUNDERED_UNTIL.put(target.m_20148_(), target.m_9236_().m_46467_() + ticks);
    }

    public static boolean sundered(LivingEntity living) {
        AttributeInstance armor = living.m_21051_(Attributes.f_22284_);
        // Reads the attribute rather than the map, so this reports true until the tick handler
        // actually strips the modifier.
        return armor != null && armor.m_22111_(SUNDER_ID) != null;
    }

    /**
     * Marks an entity as guarded for a number of ticks.
     */
    static void guard(LivingEntity user, int ticks) {
        // Overwrites any earlier expiry, so re-guarding resets the duration from now rather than
        // adding to it.
        GUARDED_UNTIL.put(user.m_20148_(), user.m_9236_().m_46467_() + ticks);
    }

    public static boolean guarded(LivingEntity user) {
        Long until = GUARDED_UNTIL.get(user.m_20148_());
        // Expired entries are removed lazily here; the strict comparison keeps the entity guarded
        // on its expiry tick itself.
        if (until != null && until < user.m_9236_().m_46467_()) {
            GUARDED_UNTIL.remove(user.m_20148_());
            return false;
        }
        return until != null;
    }

    @SubscribeEvent
    public static void hurtingTheGuarded(LivingHurtEvent event) {
        // The isEmpty test skips the map lookup on every hurt event while nobody is guarded.
        if (!GUARDED_UNTIL.isEmpty() && guarded(event.getEntity())) {
            // With GUARD at 0.30, a 10-damage hit becomes 7.
            event.setAmount(event.getAmount() * (1.0F - GUARD));
        }
    }

    @SubscribeEvent
    public static void sunderedNoMore(LivingEvent.LivingTickEvent event) {
        // Skips all work while nothing is sundered and whenever m_5776_ is true for the level.
        if (SUNDERED_UNTIL.isEmpty() || event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        LivingEntity living = event.getEntity();
        Long until = SUNDERED_UNTIL.get(living.m_20148_());
        // Only the entity's own tick clears its entry, so a sundered entity that stops ticking
        // keeps its entry and modifier until the server stops.
        if (until != null && until < living.m_9236_().m_46467_()) {
            SUNDERED_UNTIL.remove(living.m_20148_());
            AttributeInstance armor = living.m_21051_(Attributes.f_22284_);
            if (armor != null) {
                armor.m_22120_(SUNDER_ID);
            }
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Expiries are measured against one run's level clock, so they are dropped rather than
        // carried into the next server start.
        SUNDERED_UNTIL.clear();
        GUARDED_UNTIL.clear();
    }
}
