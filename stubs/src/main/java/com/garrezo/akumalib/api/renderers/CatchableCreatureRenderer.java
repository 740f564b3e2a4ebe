// Replacement for akumalib's CatchableCreatureRenderer, written from this mod's calls.
package com.garrezo.akumalib.api.renderers;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** A catchable creature's renderer: one texture per variant (the plain one first). */
public class CatchableCreatureRenderer<T extends CatchableCreature, M extends EntityModel<T>> extends MobRenderer<T, M> {
    private final ResourceLocation[] textures;

    public CatchableCreatureRenderer(EntityRendererProvider.Context context, M model, float shadowRadius, ResourceLocation... textures) {
        super(context, model, shadowRadius);
        this.textures = textures;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        int v = entity.getVariant();
        return textures[v >= 0 && v < textures.length ? v : 0];
    }
}
