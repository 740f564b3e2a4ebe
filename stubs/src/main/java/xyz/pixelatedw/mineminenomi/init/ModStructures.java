// Stand-in for mineminenomi's structure pools: the sky island pools the add-on's templates join.
package xyz.pixelatedw.mineminenomi.init;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** The base mod's sky island template pools (empty here: the base mod's own pieces are data this stand-in lacks). */
public final class ModStructures {
    public static final DeferredRegister<StructureTemplatePool> POOLS = DeferredRegister.create(Registries.f_256948_, "mineminenomi");

    public static final RegistryObject<StructureTemplatePool> SKY_ISLANDS_EXTENSION = POOLS.register("sky_islands/extension",
            () -> new StructureTemplatePool(List.of()));
    public static final RegistryObject<StructureTemplatePool> SKY_ISLANDS_SINGLE = POOLS.register("sky_islands/single",
            () -> new StructureTemplatePool(List.of()));

    private ModStructures() {
    }
}
