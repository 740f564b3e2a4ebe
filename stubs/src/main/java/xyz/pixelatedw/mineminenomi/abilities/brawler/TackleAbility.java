// Stand-in for mineminenomi's TackleAbility: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.abilities.brawler;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

/** The base mod's Tackle ability, held by its NPCs (plain: no effect of its own). */
public class TackleAbility extends Ability {
    public static final RegistryObject<AbilityCore<TackleAbility>> INSTANCE = WyRegistry.ABILITIES.register("tackle",
            () -> new AbilityCore.Builder<>(new ResourceLocation("mineminenomi", "tackle"), "Tackle", AbilityCategory.STYLE, TackleAbility::new).build("mineminenomi"));

    public TackleAbility(AbilityCore<TackleAbility> core) {
        super(core);
    }
}
