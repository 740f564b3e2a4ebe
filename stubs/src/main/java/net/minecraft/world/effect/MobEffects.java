// Stand-in for Minecraft's MobEffects: only the members this mod calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Unlike the game, which registers each effect into the built-in effect registry, this stub only
 * files it in VANILLA by name, and modifier ids come from MobEffect.idFor instead of the game's
 * fixed UUID strings.
 */
public class MobEffects {
    /** the vanilla effects, by name, for the effect registry */
    public static final Map<ResourceLocation, MobEffect> VANILLA = new LinkedHashMap<>();

    public static final MobEffect f_19596_ = reg("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF)
            .m_19472_(Attributes.f_22279_, MobEffect.idFor("speed"), 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19597_ = reg("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0)
            .m_19472_(Attributes.f_22279_, MobEffect.idFor("slowness"), -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19599_ = reg("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217)
            .m_19472_(Attributes.f_22283_, MobEffect.idFor("mining_fatigue"), -0.1, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19604_ = reg("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final MobEffect f_19605_ = reg("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect f_19609_ = reg("invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6);
    public static final MobEffect f_19610_ = reg("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19611_ = reg("night_vision", MobEffectCategory.BENEFICIAL, 0xC2FF66);
    public static final MobEffect f_19612_ = reg("hunger", MobEffectCategory.HARMFUL, 0x587653);
    public static final MobEffect f_19613_ = reg("weakness", MobEffectCategory.HARMFUL, 0x484D48)
            .m_19472_(Attributes.f_22281_, MobEffect.idFor("weakness"), -4.0, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19614_ = reg("poison", MobEffectCategory.HARMFUL, 0x87A363);
    public static final MobEffect f_19615_ = reg("wither", MobEffectCategory.HARMFUL, 0x736156);
    public static final MobEffect f_19617_ = reg("absorption", MobEffectCategory.BENEFICIAL, 0x2552A5);
    public static final MobEffect f_19619_ = reg("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final MobEffect f_216964_ = reg("darkness", MobEffectCategory.HARMFUL, 0x292721);

    private static MobEffect reg(String name, MobEffectCategory category, int color) {
        MobEffect e = new MobEffect(category, color);
        VANILLA.put(new ResourceLocation("minecraft", name), e);
        return e;
    }
}
