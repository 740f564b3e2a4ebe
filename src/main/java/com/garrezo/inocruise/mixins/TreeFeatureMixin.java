package com.garrezo.inocruise.mixins;

import com.garrezo.inocruise.village.VillageClearing;

import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Where the game grows a tree while the land is made: no tree grows on or
 * beside a village's ground.
 */
@Mixin(TreeFeature.class)
public abstract class TreeFeatureMixin {

    /**
     * Runs at HEAD, before anything is placed. Returning false reports the tree as not grown.
     */
    @Inject(method = "m_142674_", at = @At("HEAD"), cancellable = true)
    private void inocruise$keepOffVillages(FeaturePlaceContext<TreeConfiguration> context,
                                           CallbackInfoReturnable<Boolean> cir) {
        if (VillageClearing.keepsOff(context.m_159774_(), context.m_159777_(), VillageClearing.NO_TREE)) {
            cir.setReturnValue(false);
        }
    }
}
