package com.garrezo.inocruise.client;

import com.garrezo.inocruise.items.CreatureItem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a creature item with its entity's model, baked from the registered
 * model layer, and the creature's own texture.
 */
public final class CreatureItemRenderer extends BlockEntityWithoutLevelRenderer
{
	/**
	 * Each entity's model layer and model factory, registered by the client
	 * bootstrap.
	 */
	private static final Map<EntityType<?>, Layer> LAYERS = new HashMap<>();

	/**
	 * The shared renderer, built once.
	 */
	private static CreatureItemRenderer instance;

	/**
	 * Built models, one per entity type. A factory that returns null stores no entry, so a type
	 * without a layer is looked up again on every draw.
	 */
	private final Map<EntityType<?>, Model> models = new HashMap<>();

	private CreatureItemRenderer()
	{
		super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
	}

	/**
	 * The shared renderer.
	 *
	 * @return the shared renderer
	 */
	public static CreatureItemRenderer get()
	{
		// Built on the first call rather than at class load, then reused for every draw.
		if (instance == null)
		{
			instance = new CreatureItemRenderer();
		}
		return instance;
	}

	/**
	 * Registers the layer a kind of entity's body is built on.
	 *
	 * @param type  the kind of entity
	 * @param layer its model layer
	 * @param build the model built on its part
	 */
	public static void register(EntityType<?> type, ModelLayerLocation layer, Function<ModelPart, ? extends Model> build)
	{
		// Registering the same type again replaces its layer. A model already built for it stays
		// in use until the cache is cleared.
		LAYERS.put(type, new Layer(layer, build));
	}

	/**
	 * Drops every built model, so the next draw of each type bakes it again from its registered
	 * layer.
	 */
	public void m_6213_(ResourceManager resources)
	{
		this.models.clear();
	}

	@Override
	public void m_108829_(ItemStack stack, ItemDisplayContext display, PoseStack pose, MultiBufferSource buffers, int light, int overlay)
	{
		// Stacks of any other item draw nothing.
		if (!(stack.m_41720_() instanceof CreatureItem item))
		{
			return;
		}

		Model model = this.models.computeIfAbsent(item.getEntityType(), type -> {
			Layer layer = LAYERS.get(type);
			return layer == null ? null : layer.build().apply(Minecraft.m_91087_().m_167973_().m_171103_(layer.where()));
		});
		if (model == null)
		{
			// No layer was registered for this entity: draw nothing.
			return;
		}

		pose.m_85836_();
		// The frame every entity renderer is given: origin at the feet, up on -Y.
		pose.m_85837_(0.5, 0.0, 0.5);
		// Flips Y and Z into that frame, so the model is drawn the way its entity renderer would
		// draw it.
		pose.m_85841_(1.0F, -1.0F, -1.0F);
		// The usual offset of an entity model's origin.
		pose.m_85837_(0.0, -1.5, 0.0);

		// The texture comes from the item, not from the entity type.
		RenderType type = model.m_103119_(item.getModelTexture());
		model.m_7695_(pose, buffers.m_6299_(type), light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
		pose.m_85849_();
	}

	/**
	 * Where one kind of entity's body comes from.
	 *
	 * @param where its model layer
	 * @param build the model built on its part
	 */
	private record Layer(ModelLayerLocation where, Function<ModelPart, ? extends Model> build)
	{
	}
}
