/*
 * Defines an item that stands for one caught creature, fixed by an entity type supplier, a variant
 * number and a model texture, and puts the creature back into the world when used on a block. Only
 * the server releases the creature, the stack shrinks only after a successful release, and the
 * client draws the item through a custom renderer.
 */
package com.garrezo.inocruise.items;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.inocruise.client.CreatureItemRenderer;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * An item holding a caught creature. Using it on a block releases the
 * creature next to the clicked face.
 * <p>
 * The item keeps the creature's entity type, variant and model texture, and
 * is drawn by {@link CreatureItemRenderer}.
 */
public class CreatureItem extends Item {
    private final ResourceLocation modelTexture;
    /**
     * Read through getEntityType on each call, so the entity type is looked up when needed rather
     * than when the item is built.
     */
    private final Supplier<? extends EntityType<? extends CatchableCreature>> entityType;
    private final int variant;

    public CreatureItem(Properties properties, ResourceLocation modelTexture,
                        Supplier<? extends EntityType<? extends CatchableCreature>> entityType, int variant) {
        super(properties);
        this.modelTexture = modelTexture;
        this.entityType = entityType;
        this.variant = variant;
    }

    public int getVariant() {
        return variant;
    }

    /** Texture of the creature's model. */
    public ResourceLocation getModelTexture() {
        return modelTexture;
    }

    public EntityType<? extends CatchableCreature> getEntityType() {
        return entityType.get();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // The client reports success without releasing anything, leaving the release to the
        // server.
        if (!(context.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }

        // The spot is the block next to the clicked face: clicking the top of the block at 4, 64,
        // 7 gives 4, 65, 7, and the creature goes to the bottom center of that block.
        var pos = context.m_8083_().m_121945_(context.m_43719_());
        var player = context.m_43723_();
        // Adding 180 to the player's yaw turns the creature to face the player; yaw 90 gives 270.
        // Without a player the facing is 0.
        var facing = player == null ? 0.0f : player.m_146908_() + 180.0f;
        if (CatchableCreature.release(getEntityType(), level, Vec3.m_82539_(pos), facing, variant) == null) {
            return InteractionResult.FAIL; // The creature could not be released.
        }

        // A use without a player always consumes the item.
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return CreatureItemRenderer.get();
            }
        });
    }
}
