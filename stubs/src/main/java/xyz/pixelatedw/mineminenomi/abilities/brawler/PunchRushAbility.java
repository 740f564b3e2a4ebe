// Stand-in for mineminenomi's PunchRushAbility: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.abilities.brawler;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCategory;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

/** The base mod's Punch Rush ability, held by its NPCs (plain: no effect of its own). */
public class PunchRushAbility extends Ability {
    public static final RegistryObject<AbilityCore<PunchRushAbility>> INSTANCE = WyRegistry.ABILITIES.register("punch_rush",
            () -> new AbilityCore.Builder<>(new ResourceLocation("mineminenomi", "punch_rush"), "Punch Rush", AbilityCategory.STYLE, PunchRushAbility::new).build("mineminenomi"));

    public PunchRushAbility(AbilityCore<PunchRushAbility> core) {
        super(core);
    }
}
