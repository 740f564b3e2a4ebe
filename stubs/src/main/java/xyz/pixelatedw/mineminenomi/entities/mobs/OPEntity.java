// Stand-in for mineminenomi's OPEntity: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.entities.mobs;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;
import xyz.pixelatedw.mineminenomi.api.helpers.FactionHelper;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/** A humanoid with stats: a faction (the base mod's fighters by their kind, others by their faction init at spawn), a skin drawn from its list. */
public class OPEntity extends PathfinderMob {
    private ResourceLocation[] textures = new ResourceLocation[0];
    private ResourceLocation texture;
    private Consumer<OPEntity> factionInit;

    protected OPEntity(EntityType<? extends OPEntity> type, Level level) {
        super(type, level);
        // The base mod's own fighters are of their side from the start, by their kind's id.
        ResourceLocation kind = ForgeRegistries.ENTITY_TYPES.getKey(type);
        String path = kind == null || !"mineminenomi".equals(kind.m_135827_()) ? "" : kind.m_135815_();
        IEntityStats stats = this.getEntityStats();
        if (path.startsWith("marine_")) stats.setFaction(ModFactions.MARINE.get());
        else if (path.startsWith("pirate_") || path.startsWith("bandit_")) stats.setFaction(ModFactions.PIRATE.get());
    }

    protected OPEntity(EntityType<? extends OPEntity> type, Level level, ResourceLocation[] textures) {
        this(type, level);
        this.setTextures(textures);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22281_, 2.0D).m_22268_(Attributes.f_22279_, 0.25D).m_22268_(Attributes.f_22277_, 32.0D);
    }

    public IEntityStats getEntityStats() {
        return EntityStatsCapability.get(this).orElse(null);
    }

    public ResourceLocation getCurrentTexture() {
        return this.texture;
    }

    public void setTexture(ResourceLocation texture) {
        this.texture = texture;
    }

    /** A new skin list; the current skin is drawn from it. */
    public void setTextures(ResourceLocation[] textures) {
        this.textures = textures == null ? new ResourceLocation[0] : textures;
        if (this.textures.length > 0) this.texture = this.textures[this.m_217043_().m_188503_(this.textures.length)];
    }

    /** Runs at spawn, in place of the faction the kind would give. */
    public void setFactionInit(Consumer<OPEntity> init) {
        this.factionInit = init;
    }

    public ItemStack getRandomSword(List<Supplier<? extends Item>> blades) {
        if (blades == null || blades.isEmpty()) return ItemStack.f_41583_;
        return new ItemStack(blades.get(this.m_217043_().m_188503_(blades.size())).get());
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        IEntityStats stats = this.getEntityStats();
        if (this.m_217043_().m_188503_(3) == 0) stats.setSwordsman(true);
        if (this.factionInit != null) this.factionInit.accept(this);
        return result;
    }

    /** A blow from a living attacker that is not its enemy (FactionHelper) does not land; a player is asked only when he has a faction. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_7639_() instanceof LivingEntity attacker
                && (!(attacker instanceof Player) || EntityStatsCapability.get(attacker).flatMap(IEntityStats::getFaction).isPresent())
                && !FactionHelper.isEnemyFactions(attacker, this)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.texture != null) tag.m_128359_("Texture", this.texture.toString());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Texture")) this.texture = new ResourceLocation(tag.m_128461_("Texture"));
    }

    /** The skin goes to the client with the spawn. */
    public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.writeBoolean(this.texture != null);
        if (this.texture != null) buffer.m_130085_(this.texture);
    }

    public void readSpawnData(FriendlyByteBuf buffer) {
        this.texture = buffer.readBoolean() ? buffer.m_130281_() : null;
    }
}
