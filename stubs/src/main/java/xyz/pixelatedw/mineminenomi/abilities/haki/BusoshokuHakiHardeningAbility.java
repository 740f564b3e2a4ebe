// Stand-in for mineminenomi's BusoshokuHakiHardeningAbility: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.abilities.haki;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

/** The base mod's Busoshoku Haki: Hardening ability, held by its NPCs (plain: no effect of its own). */
public class BusoshokuHakiHardeningAbility extends Ability {
    public static final RegistryObject<AbilityCore<BusoshokuHakiHardeningAbility>> INSTANCE = WyRegistry.ABILITIES.register("busoshoku_haki_hardening",
            () -> new AbilityCore.Builder<>(new ResourceLocation("mineminenomi", "busoshoku_haki_hardening"), "Busoshoku Haki: Hardening", AbilityCategory.HAKI, BusoshokuHakiHardeningAbility::new).build("mineminenomi"));

    public BusoshokuHakiHardeningAbility(AbilityCore<BusoshokuHakiHardeningAbility> core) {
        super(core);
    }
}
