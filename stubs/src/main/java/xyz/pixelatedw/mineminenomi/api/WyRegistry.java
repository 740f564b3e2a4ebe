// Stand-in for mineminenomi's WyRegistry: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryBuilder;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.crew.JollyRogerElement;
import xyz.pixelatedw.mineminenomi.api.crew.JollyRogerElement.LayerType;

/** The base mod's own registries: abilities and Jolly Roger elements. */
public final class WyRegistry {
    public static final DeferredRegister<AbilityCore<?>> ABILITIES = DeferredRegister.create(new ResourceLocation("mineminenomi", "abilities"), "mineminenomi");
    public static final Supplier<IForgeRegistry<AbilityCore<?>>> ABILITIES_REGISTRY = ABILITIES.makeRegistry(RegistryBuilder::new);
    public static final DeferredRegister<JollyRogerElement> JOLLY_ROGER = DeferredRegister.create(new ResourceLocation("mineminenomi", "jolly_roger_elements"), "mineminenomi");
    public static final Supplier<IForgeRegistry<JollyRogerElement>> JOLLY_ROGER_ELEMENTS = JOLLY_ROGER.makeRegistry(RegistryBuilder::new);

    static {
        element("skull", LayerType.BASE, true, false);
        element("skull_and_bones", LayerType.BASE, true, false);
        element("grinning_skull", LayerType.BASE, true, true);
        element("circle", LayerType.BACKGROUND, true, false);
        element("cross", LayerType.BACKGROUND, true, false);
        element("stripes", LayerType.BACKGROUND, true, true);
        element("wave", LayerType.BACKGROUND, true, true);
        element("crossed_swords", LayerType.DETAIL, true, false);
        element("straw_hat", LayerType.DETAIL, true, false);
        element("flames", LayerType.DETAIL, true, true);
        element("anchor", LayerType.DETAIL, true, false);
        element("eyepatch", LayerType.DETAIL, false, true);
        element("scar", LayerType.DETAIL, true, true);
    }

    private WyRegistry() {
    }

    private static void element(String name, LayerType layer, boolean colorable, boolean flippable) {
        ResourceLocation id = new ResourceLocation("mineminenomi", name);
        JOLLY_ROGER.register(name, () -> new JollyRogerElement(id, layer,
                new ResourceLocation("mineminenomi", "textures/jolly_roger/" + layer.name().toLowerCase(java.util.Locale.ROOT) + "/" + name + ".png"), colorable, flippable));
    }
}
