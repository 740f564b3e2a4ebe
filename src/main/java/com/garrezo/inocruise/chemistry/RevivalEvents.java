/*
 * Cancels a server player's death when a revival elixir is anywhere in their inventory, then
 * spends one elixir and revives the player. The death handler runs at high priority and asks find
 * for the first elixir stack. It shrinks that same stack, so the vial leaves the inventory
 * directly. After cancelling, it resets the player's health, applies two effects, and plays
 * particles and a sound at the player's position.
 */
package com.garrezo.inocruise.chemistry;

import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RevivalEvents {

    private RevivalEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void playerDies(LivingDeathEvent event) {
        // Other living entities and non-server players die normally.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        DamageSource source = event.getSource();
        // Deaths from damage sources in this tag are never prevented, and no elixir is spent on
        // them.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return;

        ItemStack elixir = find(player);
        // With no elixir found, the death goes ahead untouched.
        if (elixir.m_41619_()) return;

        // The elixir saves the player: the death is cancelled and one vial is used up.
        event.setCanceled(true);
        elixir.m_41774_(1);

        player.m_21153_(player.m_21233_() / 2F);
        player.m_21219_();
        // The two effects last 600 and 100 ticks, both at amplifier 1, which is level II.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 600, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));

        ServerLevel level = player.m_284548_();
        // Spawns 40 particles centred one block above the player's feet, spread 0.5, 0.8 and 0.5
        // on the three axes, with speed 0.4.
        level.m_8767_(ParticleTypes.f_123767_,
                player.m_20185_(), player.m_20186_() + 1D, player.m_20189_(), 40, 0.5D, 0.8D, 0.5D, 0.4D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1F, 1.2F);
    }

    /** The first elixir anywhere in the inventory, or an empty stack. */
    public static ItemStack find(ServerPlayer player) {
        // Slots are scanned in index order, and the live stack is returned so the caller can
        // shrink it in place.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(CruiseItems.REVIVAL_ELIXIR.get())) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
}
