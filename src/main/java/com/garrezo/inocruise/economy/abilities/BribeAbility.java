/*
 * Lets a merchant pay off the Mob in sight so that it drops the merchant as a target and, until
 * the bribe runs out, cannot switch back onto them. Two can-use checks are added: an enemy must be
 * in sight, and that enemy must be a Mob that StrongBodies does not flag. onUseEvent writes the
 * shared static BRIBED map, keyed by the mob's uuid. retarget reads that map on every
 * LivingChangeTargetEvent and cancels a switch onto the merchant who paid, leaving the expiry test
 * to bribed.
 */
package com.garrezo.inocruise.economy.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.Pair;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AnimationComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.api.util.Result;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * Pay off the enemy you look at: for ten seconds it stops fighting you and will
 * not pick you again.
 *
 * <p>The bribe is remembered by target uuid in a concurrent map with an expiry;
 * expired entries are removed the next time they are asked for. The retarget
 * handler that reads the map is subscribed to the Forge event bus and returns
 * at once while the map is empty.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BribeAbility extends Ability {

    /**
     * Reach in blocks, passed to both the sight check and the target lookup in onUseEvent, so the
     * two use the same range.
     */
    public static final float REACH = 8.0F;
    /**
     * Length of a bribe, added to the level's m_46467_ value to get the expiry; the description
     * divides it by 20, so 200 reads as 10 seconds.
     */
    public static final int PAID = 200;
    public static final float COOLDOWN = 400.0F;

    /** target uuid -> who paid, and when the bribe runs out. */
    private static final Map<UUID, Paid> BRIBED = new ConcurrentHashMap<>();

    /**
     * until is a point on the m_46467_ scale, not a remaining count, so nothing needs to count it
     * down; a bribe holds while now is below it.
     */
    private record Paid(UUID merchant, long until) {}

    /**
     * The description text is built from the constants at registration, so changing REACH or PAID
     * changes the text too: (int) 8.0F gives 8, and 200 / 20 gives 10.
     */
    public static final RegistryObject<AbilityCore<BribeAbility>> INSTANCE = CruiseRegistry.registerAbility("bribe",
            "Bribe",
            (id, name) -> new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, BribeAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            Pair.of("Pay off the enemy you look at within " + (int) REACH + " blocks. For " + (PAID / 20)
                                    + " seconds it stops fighting you and will not pick you again. Not a player or a boss",
                                    null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            ContinuousComponent.getTooltip(PAID),
                            RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/bribe.png"))
                    .setSourceType(SourceType.FRIENDLY)
                    .setSourceHakiNature(SourceHakiNature.SPECIAL)
                    .setUnlockCheck(MerchantAbilities.node("bribe"))
                    .build("inocruise"));

    private final AnimationComponent animationComponent;

    public BribeAbility(AbilityCore<BribeAbility> core) {
        super(core);
        this.animationComponent = new AnimationComponent(this);
        this.addComponents(this.animationComponent);
        // Fails when MerchantAbilities.target finds no enemy in sight within REACH for this
        // ability's core.
        this.addCanUseCheck((entity, ability) -> MerchantAbilities.seen(entity, REACH, INSTANCE.get()));
        // Then rejects a sighted target that is not a Mob or that StrongBodies flags, which
        // matches the guard in onUseEvent.
        this.addCanUseCheck(BribeAbility::bribable);
        this.addUseEvent(this::onUseEvent);
    }

    /** Nobody pays a player off, and a boss wasn't for sale to begin with. */
    static Result bribable(LivingEntity entity, IAbility ability) {
        // When m_5776_ is true for the level, the lookup is skipped and target stays null, so the
        // check passes there.
        LivingEntity target = entity.m_9236_().m_5776_()
                ? null
                : MerchantAbilities.target(entity, REACH, INSTANCE.get());
        // A null target passes and leaves the no-target case to the sight check; a non-null target
        // fails with the not_bribable message if it is not a Mob or if StrongBodies.is returns
        // true.
        return target != null && (!(target instanceof Mob) || StrongBodies.is(target))
                ? Result.fail(Component.m_237115_("ability.inocruise.not_bribable"))
                : Result.success();
    }

    /** Whether this merchant's bribe on the creature still holds; an expired bribe is dropped. */
    public static boolean bribed(LivingEntity creature, LivingEntity merchant, long now) {
        Paid paid = BRIBED.get(creature.m_20148_());
        // until <= now counts as expired: a bribe paid at 1000 with PAID 200 gives until 1200, so
        // now 1199 still holds and now 1200 drops the entry.
        if (paid != null && paid.until() <= now) {
            BRIBED.remove(creature.m_20148_());
            return false;
        }
        // A live bribe from a different merchant returns false and stays in the map, so only the
        // merchant who paid is protected.
        return paid != null && paid.merchant().equals(merchant.m_20148_());
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // The target is looked up again here, and the guard below repeats the Mob and StrongBodies
        // test, so an unfit target returns with no bribe and no cooldown.
        LivingEntity target = MerchantAbilities.target(entity, REACH, INSTANCE.get());
        if (!(entity.m_9236_() instanceof ServerLevel level) || !(target instanceof Mob mob)
                || StrongBodies.is(target)) {
            return;
        }
        // put replaces any earlier entry for this mob, so a second payment, even from another
        // merchant, restarts the timer and moves the protection to the new payer.
        BRIBED.put(mob.m_20148_(), new Paid(entity.m_20148_(), level.m_46467_() + PAID));
        // The map only acts when a LivingChangeTargetEvent arrives, so a mob whose m_5448_ is
        // already this merchant is cleared here with m_6710_(null); a mob aimed at someone else
        // keeps its target.
        if (mob.m_5448_() == entity) {
            mob.m_6710_(null);
        }
        // Runs on every bribed mob, not only on one that was aimed at the merchant.
        mob.m_21573_().m_26573_();
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42417_)),
                mob.m_20185_(), mob.m_20227_(1.0D), mob.m_20189_(), 12, 0.3D, 0.3D, 0.3D, 0.05D);
        level.m_5594_(null, mob.m_20183_(), SoundEvents.f_12509_, SoundSource.PLAYERS, 1.0F, 1.0F);
        this.animationComponent.start(entity, ModAnimations.POINT_RIGHT_ARM, 10);
        // Reached only after a bribe is recorded, because every early return above skips the
        // cooldown.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }

    /** A paid-off creature will not turn back on the merchant who paid it. */
    @SubscribeEvent
    public static void retarget(LivingChangeTargetEvent event) {
        // The null and isEmpty tests come first, so most target changes never reach the map
        // lookup; now comes from the creature's own level, and an expired entry is removed by
        // bribed along the way.
        if (event.getNewTarget() != null && !BRIBED.isEmpty()
                && bribed(event.getEntity(), event.getNewTarget(), event.getEntity().m_9236_().m_46467_())) {
            event.setCanceled(true);
        }
    }
}
