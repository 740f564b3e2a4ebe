package com.garrezo.inocruise.client.music;

import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.Performer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the instrument a {@link Performer} is playing on humanoid mob models, and sets the matching
 * arm pose before the entity is rendered. The violin also gets its bow on the right arm.
 */
@Mod.EventBusSubscriber(modid = "inocruise", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PerformerInstrumentLayer<T extends LivingEntity> extends RenderLayer<T, HumanoidModel<T>> {
    public PerformerInstrumentLayer(RenderLayerParent<T, HumanoidModel<T>> parent) {
        super(parent);
    }

    /**
     * Puts the instrument pose on the right arm while the performer plays (nothing otherwise)
     * and clears the left arm's pose.
     */
    @SubscribeEvent
    public static void arms(RenderLivingEvent.Pre<?, ?> event) {
        // This runs for every living renderer and only acts on a Performer drawn with a humanoid
        // model.
        if (!(event.getEntity() instanceof Performer performer) || !(event.getRenderer().m_7200_() instanceof HumanoidModel<?> model)) {
            return;
        }
        var style = performer.playing();
        // Both fields are written on every event for a Performer. A pose left on this renderer's
        // model by an earlier entity is therefore overwritten.
        model.f_102816_ = style == null ? HumanoidModel.ArmPose.EMPTY : InstrumentPoses.of(style);
        model.f_102815_ = HumanoidModel.ArmPose.EMPTY;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Entities that are not Performers, Performers that are not playing, and the piano draw
        // nothing.
        var style = entity instanceof Performer performer ? performer.playing() : null;
        if (style == null || style == InstrumentItem.Style.PIANO) {
            return;
        }
        // This reuses the player placement table, so a change there moves mob instruments too.
        float[] t = InstrumentLayer.TUNING.get(style);
        InstrumentItem instrument;
        switch (style) {
            case VIOLIN -> instrument = CruiseItems.VIOLIN.get();
            case GUITAR -> instrument = CruiseItems.GUITAR.get();
            default -> instrument = CruiseItems.BAMBOO_FLUTE.get();
        }
        ItemStack stack = new ItemStack(instrument);
        pose.m_85836_();
        // the flute sits at the head, the others on the body
        if (style == InstrumentItem.Style.FLUTE) {
            m_117386_().f_102808_.m_104299_(pose);
        } else {
            m_117386_().f_102810_.m_104299_(pose);
        }
        place(pose, t);
        // The left-hand flag is always false: mobs are drawn unmirrored, on the right arm named in
        // the class note.
        Minecraft.m_91087_().m_91291_().m_269491_(entity, stack, ItemDisplayContext.NONE,
            false, pose, buffers, entity.m_9236_(), light, OverlayTexture.f_118083_, entity.m_19879_());
        pose.m_85849_();

        if (style == InstrumentItem.Style.VIOLIN) {
            pose.m_85836_();
            m_117386_().f_102811_.m_104299_(pose);
            place(pose, InstrumentLayer.BOW);
            Minecraft.m_91087_().m_91291_().m_115143_(stack, ItemDisplayContext.NONE,
                false, pose, buffers, light, OverlayTexture.f_118083_,
                Minecraft.m_91087_().m_91304_().getModel(InstrumentLayer.BOW_MODEL));
            pose.m_85849_();
        }
    }

    /** Applies a {@link InstrumentLayer#TUNING} entry without mirroring. */
    private static void place(PoseStack pose, float[] t) {
        // Same steps as InstrumentLayer.place with side fixed at 1. Keep both in step, or mob and
        // player placement drift apart.
        pose.m_252880_(t[0], t[1], t[2]);
        pose.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(t[4]));
        pose.m_252781_(Axis.f_252529_.m_252977_(t[3]));
        pose.m_252781_(Axis.f_252403_.m_252977_(t[5]));
        pose.m_85841_(t[6], t[6], t[6]);
    }
}
