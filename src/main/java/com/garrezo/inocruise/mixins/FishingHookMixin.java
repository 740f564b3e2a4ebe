package com.garrezo.inocruise.mixins;

import com.garrezo.inocruise.fishing.FisherTalents;
import com.garrezo.inocruise.school.SchoolOfFish;
import com.garrezo.inocruise.school.SchoolOfFishEvent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The waits on a line: the Fisher's patience shortens the wait for a fish, and a school of fish
 * under the hook halves the wait and the fish's swim to the hook (the bite itself keeps its
 * length).
 */
@Mixin(FishingHook.class)
public abstract class FishingHookMixin {

    @Redirect(method = "m_37145_",
              at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;m_216271_(Lnet/minecraft/util/RandomSource;II)I"))
    private int inocruise$shorterWaits(RandomSource random, int least, int most) {
        int wait = Mth.m_216271_(random, least, most);
        FishingHook hook = (FishingHook) (Object) this;
        // Only the wait for a fish, drawn from 100 to 600 ticks, answers to the Fisher's patience.
        if (least == 100 && most == 600 && hook.m_19749_() instanceof Player angler) {
            wait = Math.max(1, Math.round(wait * FisherTalents.wait(angler)));
        }
        if (hook.m_9236_() instanceof ServerLevel level && SchoolOfFishEvent.at(level, hook.m_20183_()) != null) {
            wait = SchoolOfFish.sooner(wait, least, most);
        }
        return wait;
    }
}
