// Stand-in for Minecraft's SoundEvents: only the sounds this mod names (each named by its own field, as no sound plays).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}
    private static final ResourceKey<Registry<SoundEvent>> KEY = ResourceKey.m_135788_(new ResourceLocation("minecraft", "sound_event"));
    /**
     * Only the holder fields below go into this registry, which the class keeps to itself, whereas
     * Minecraft registers every sound in the game's built-in sound registry.
     */
    private static final Registry<SoundEvent> HELD = new Registry<>(KEY);
    private static Holder.Reference<SoundEvent> holder(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        Registry.m_122965_(HELD, id, SoundEvent.m_262824_(id));
        return HELD.m_246971_(ResourceKey.m_135785_(KEY, id));
    }

    /**
     * The plain sound events are registered nowhere in this stub, so no registry lookup finds
     * them, unlike Minecraft's, each of which is in the built-in sound registry.
     */
    public static final SoundEvent f_11668_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11668_"));
    public static final SoundEvent f_11676_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11676_"));
    public static final SoundEvent f_11677_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11677_"));
    public static final SoundEvent f_11678_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11678_"));
    public static final SoundEvent f_11686_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11686_"));
    public static final SoundEvent f_11687_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11687_"));
    public static final SoundEvent f_11690_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11690_"));
    public static final SoundEvent f_11691_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11691_"));
    public static final SoundEvent f_11692_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11692_"));
    public static final SoundEvent f_11699_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11699_"));
    public static final SoundEvent f_11705_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11705_"));
    public static final SoundEvent f_11713_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11713_"));
    public static final SoundEvent f_11725_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11725_"));
    public static final SoundEvent f_11736_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11736_"));
    public static final SoundEvent f_11740_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11740_"));
    public static final SoundEvent f_11741_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11741_"));
    public static final SoundEvent f_11744_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11744_"));
    public static final SoundEvent f_11747_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11747_"));
    public static final SoundEvent f_11749_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11749_"));
    public static final SoundEvent f_11769_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11769_"));
    public static final SoundEvent f_11770_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11770_"));
    public static final SoundEvent f_11893_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11893_"));
    public static final SoundEvent f_11911_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11911_"));
    public static final SoundEvent f_11912_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11912_"));
    public static final SoundEvent f_11913_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11913_"));
    public static final SoundEvent f_11917_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11917_"));
    public static final SoundEvent f_11932_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11932_"));
    public static final SoundEvent f_11937_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11937_"));
    public static final SoundEvent f_11938_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11938_"));
    public static final SoundEvent f_11939_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11939_"));
    public static final SoundEvent f_11940_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11940_"));
    public static final SoundEvent f_11941_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11941_"));
    public static final SoundEvent f_11983_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_11983_"));
    public static final SoundEvent f_12018_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12018_"));
    public static final SoundEvent f_12052_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12052_"));
    public static final SoundEvent f_12089_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12089_"));
    public static final SoundEvent f_12090_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12090_"));
    public static final SoundEvent f_12107_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12107_"));
    public static final Holder.Reference<SoundEvent> f_12169_ = holder("f_12169_");
    public static final SoundEvent f_12188_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12188_"));
    public static final SoundEvent f_12192_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12192_"));
    public static final Holder.Reference<SoundEvent> f_12211_ = holder("f_12211_");
    public static final Holder.Reference<SoundEvent> f_12216_ = holder("f_12216_");
    public static final SoundEvent f_12275_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12275_"));
    public static final SoundEvent f_12313_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12313_"));
    public static final SoundEvent f_12314_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12314_"));
    public static final SoundEvent f_12317_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12317_"));
    public static final SoundEvent f_12331_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12331_"));
    public static final SoundEvent f_12344_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12344_"));
    public static final SoundEvent f_12347_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12347_"));
    public static final SoundEvent f_12432_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12432_"));
    public static final SoundEvent f_12433_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12433_"));
    public static final SoundEvent f_12434_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12434_"));
    public static final SoundEvent f_12436_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12436_"));
    public static final SoundEvent f_12437_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12437_"));
    public static final SoundEvent f_12442_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12442_"));
    public static final SoundEvent f_12456_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12456_"));
    public static final SoundEvent f_12471_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12471_"));
    public static final SoundEvent f_12473_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12473_"));
    public static final SoundEvent f_12493_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12493_"));
    public static final SoundEvent f_12509_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12509_"));
    public static final SoundEvent f_12513_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12513_"));
    public static final SoundEvent f_12520_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12520_"));
    public static final SoundEvent f_12522_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12522_"));
    public static final SoundEvent f_12630_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12630_"));
    public static final SoundEvent f_12634_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12634_"));
    public static final SoundEvent f_12635_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12635_"));
    public static final SoundEvent f_12644_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_12644_"));
    public static final SoundEvent f_215690_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_215690_"));
    public static final SoundEvent f_215695_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "f_215695_"));
}
