// Stand-in for mineminenomi's ModEffects: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The base mod's effects this mod uses. */
public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "mineminenomi");

    /** Holds its bearer in place (movement is not simulated here; the effect is kept and counts down). */
    public static final RegistryObject<MobEffect> MOVEMENT_BLOCKED = EFFECTS.register("movement_blocked",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x555555) {});

    private ModEffects() {
    }
}
