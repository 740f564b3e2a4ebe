// Stand-in for mineminenomi's BusoshokuHakiImbuingAbility: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.abilities.haki;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

/** The base mod's Busoshoku Haki: Imbuing ability, held by its NPCs (plain: no effect of its own). */
public class BusoshokuHakiImbuingAbility extends Ability {
    public static final RegistryObject<AbilityCore<BusoshokuHakiImbuingAbility>> INSTANCE = WyRegistry.ABILITIES.register("busoshoku_haki_imbuing",
            () -> new AbilityCore.Builder<>(new ResourceLocation("mineminenomi", "busoshoku_haki_imbuing"), "Busoshoku Haki: Imbuing", AbilityCategory.HAKI, BusoshokuHakiImbuingAbility::new).build("mineminenomi"));

    public BusoshokuHakiImbuingAbility(AbilityCore<BusoshokuHakiImbuingAbility> core) {
        super(core);
    }
}
