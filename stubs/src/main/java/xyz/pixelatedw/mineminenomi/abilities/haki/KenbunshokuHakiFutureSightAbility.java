// Stand-in for mineminenomi's KenbunshokuHakiFutureSightAbility: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.abilities.haki;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

/** The base mod's Kenbunshoku Haki: Future Sight ability, held by its NPCs (plain: no effect of its own). */
public class KenbunshokuHakiFutureSightAbility extends Ability {
    public static final RegistryObject<AbilityCore<KenbunshokuHakiFutureSightAbility>> INSTANCE = WyRegistry.ABILITIES.register("kenbunshoku_haki_future_sight",
            () -> new AbilityCore.Builder<>(new ResourceLocation("mineminenomi", "kenbunshoku_haki_future_sight"), "Kenbunshoku Haki: Future Sight", AbilityCategory.HAKI, KenbunshokuHakiFutureSightAbility::new).build("mineminenomi"));

    public KenbunshokuHakiFutureSightAbility(AbilityCore<KenbunshokuHakiFutureSightAbility> core) {
        super(core);
    }
}
