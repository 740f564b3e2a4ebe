// Stand-in for mineminenomi's ModFactions: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.init;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryBuilder;
import net.minecraftforge.registries.RegistryObject;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;

/** The factions, in their own registry. */
public final class ModFactions {
    public static final DeferredRegister<Faction> FACTIONS = DeferredRegister.create(new ResourceLocation("mineminenomi", "factions"), "mineminenomi");
    public static final Supplier<IForgeRegistry<Faction>> REGISTRY = FACTIONS.makeRegistry(RegistryBuilder::new);

    public static final RegistryObject<Faction> PIRATE = register("pirate", true, 1, 0xFF1A1A1A);
    public static final RegistryObject<Faction> MARINE = register("marine", true, 2, 0xFFF0F0F0);
    public static final RegistryObject<Faction> BOUNTY_HUNTER = register("bounty_hunter", true, 3, 0xFF3C6E3C);
    public static final RegistryObject<Faction> REVOLUTIONARY_ARMY = register("revolutionary_army", true, 4, 0xFF9E1B1B);
    public static final RegistryObject<Faction> CIVILIAN = register("civilian", true, 5, 0xFF8A5A2E);
    public static final RegistryObject<Faction> WORLD_GOVERNMENT = register("world_government", false, -1, 0xFFFFFFFF);

    private ModFactions() {
    }

    private static RegistryObject<Faction> register(String name, boolean inBook, int order, int colour) {
        return FACTIONS.register(name, () -> new Faction(new ResourceLocation("mineminenomi", name), inBook, order, colour));
    }

    /** The faction registered under this id, or null. */
    public static Faction byId(ResourceLocation id) {
        return REGISTRY.get().getValue(id);
    }
}
