// Stand-in for Minecraft's MobEffect: only the members this mod calls or overrides.
package net.minecraft.world.effect;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();
    @Nullable private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    public MobEffectCategory m_19483_() { return category; }
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }
    public String m_19481_() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this);
            // An unregistered effect gives effect.unregistered and nothing is cached, so a later
            // call retries; vanilla yields effect.unregistered_sadface, and also turns any / in
            // the path into dots, which the next line does not.
            if (key == null) return "effect.unregistered";
            descriptionId = "effect." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }
    public Component m_19482_() { return Component.m_237115_(m_19481_()); }

    /** the vanilla effects' work each due tick (plain: damage, healing, hunger) */
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Only the four effects compared here do anything; vanilla's base method also handles
        // others, such as instant health, instant damage and saturation.
        if (this == MobEffects.f_19605_) { if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F); }
        else if (this == MobEffects.f_19614_) { if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F); }
        else if (this == MobEffects.f_19615_) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        else if (this == MobEffects.f_19612_ && entity instanceof Player p) p.m_36399_(0.005F * (amplifier + 1));
    }
    public boolean m_6584_(int duration, int amplifier) {
        int every = this == MobEffects.f_19605_ ? 50 : this == MobEffects.f_19614_ ? 25 : this == MobEffects.f_19615_ ? 40 : this == MobEffects.f_19612_ ? 1 : 0;
        if (every == 0) return false;
        int k = every >> amplifier;
        return k <= 0 || duration % k == 0;
    }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation op) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect", amount, op));
        return this;
    }
    public double m_7048_(int amplifier, AttributeModifier modifier) { return modifier.m_22218_() * (amplifier + 1); }
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        for (var e : modifiers.entrySet()) {
            AttributeInstance i = attributes.m_22146_(e.getKey());
            if (i == null) continue;
            AttributeModifier m = e.getValue();
            i.m_22120_(m.m_22209_());
            i.m_22118_(new AttributeModifier(m.m_22209_(), m_19481_() + " " + amplifier, m_7048_(amplifier, m), m.m_22217_()));
        }
        if (this == MobEffects.f_19617_) entity.m_7911_(entity.m_6103_() + 4 * (amplifier + 1));
    }
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        for (var e : modifiers.entrySet()) {
            AttributeInstance i = attributes.m_22146_(e.getKey());
            if (i != null) i.m_22120_(e.getValue().m_22209_());
        }
        if (this == MobEffects.f_19617_) entity.m_7911_(Math.max(0, entity.m_6103_() - 4 * (amplifier + 1)));
    }

    /** a stable modifier id for a vanilla effect's attribute modifier */
    static String idFor(String name) { return UUID.nameUUIDFromBytes(("effect." + name).getBytes(StandardCharsets.UTF_8)).toString(); }
}
