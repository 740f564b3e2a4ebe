// Stand-in for mineminenomi's OPHumanoidRenderer: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.renderers.entities.mobs;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;

/** A humanoid renderer (a bare humanoid model): draws the set skin, else the entity's own current one. */
public class OPHumanoidRenderer<T extends Mob, M extends HumanoidModel<T>> extends MobRenderer<T, M> {
    private final float scaleX;
    private final float scaleY;
    private final float scaleZ;
    private ResourceLocation texture;

    @SuppressWarnings("unchecked")
    public OPHumanoidRenderer(EntityRendererProvider.Context context, float scaleX, float scaleY, float scaleZ, ResourceLocation texture) {
        super(context, (M) new HumanoidModel<T>(new ModelPart(PartPose.m_171419_(0.0F, 0.0F, 0.0F), List.of(), Map.of())), 0.5F);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        this.texture = texture;
    }

    public void setTexture(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        if (this.texture != null) return this.texture;
        return entity instanceof OPEntity op ? op.getCurrentTexture() : null;
    }

    @Override
    protected void m_7546_(T entity, PoseStack pose, float partialTick) {
        pose.m_85841_(this.scaleX, this.scaleY, this.scaleZ);
    }

    /** Builds the renderer for a registered entity type. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class Factory implements EntityRendererProvider {
        private final float scaleX;
        private final float scaleY;
        private final float scaleZ;
        private ResourceLocation texture;

        public Factory(EntityRendererProvider.Context context) {
            this(context, 1.0F, 1.0F, 1.0F);
        }

        public Factory(EntityRendererProvider.Context context, float scaleX, float scaleY, float scaleZ) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.scaleZ = scaleZ;
        }

        public Factory setTexture(ResourceLocation texture) {
            this.texture = texture;
            return this;
        }

        @Override
        public OPHumanoidRenderer m_174009_(EntityRendererProvider.Context context) {
            return new OPHumanoidRenderer(context, this.scaleX, this.scaleY, this.scaleZ, this.texture);
        }
    }
}
