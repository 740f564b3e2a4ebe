package com.garrezo.inocruise.mixins;

import com.mojang.datafixers.util.Either;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Gets at a single pool element - its template source, and the template
 * itself as loaded from a template manager.
 */
@Mixin(SinglePoolElement.class)
public interface SinglePoolElementInvoker {

    /**
     * Loads through the given manager when the source is a location; a template held inline comes
     * back as is.
     */
    @Invoker("getTemplate")
    StructureTemplate inocruise$template(StructureTemplateManager manager);

    /**
     * Left holds a template id, right an in-memory template.
     */
    @Accessor("template")
    Either<ResourceLocation, StructureTemplate> inocruise$source();
}
