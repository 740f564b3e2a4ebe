// Stand-in for mineminenomi's AbilityCore: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;

/** A registered kind of ability: makes its instances and says who may unlock it. */
public class AbilityCore<T extends IAbility> {
    private final ResourceLocation id;
    private final String name;
    private final AbilityCategory category;
    private final IFactory<T> factory;
    private final ICanUnlock unlockCheck;

    protected AbilityCore(Builder<T> builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.category = builder.category;
        this.factory = builder.factory;
        this.unlockCheck = builder.unlockCheck;
    }

    public ResourceLocation getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public AbilityCategory getCategory() {
        return this.category;
    }

    public T createAbility() {
        return this.factory.create(this);
    }

    public boolean canUnlock(LivingEntity entity) {
        return this.unlockCheck != null && this.unlockCheck.canUnlock(entity);
    }

    @Override
    public String toString() {
        return String.valueOf(this.id);
    }

    @FunctionalInterface
    public interface ICanUnlock {
        boolean canUnlock(LivingEntity entity);
    }

    /** Makes an ability instance for its core. */
    @FunctionalInterface
    public interface IFactory<T extends IAbility> {
        T create(AbilityCore<T> core);
    }

    public static class Builder<T extends IAbility> {
        private final ResourceLocation id;
        private final String name;
        private final AbilityCategory category;
        private final IFactory<T> factory;
        private final List<Component> description = new ArrayList<>();
        private final List<AbilityDescriptionLine.IDescriptionLine> advanced = new ArrayList<>();
        private ResourceLocation icon;
        private SourceType[] sourceTypes = new SourceType[0];
        private SourceHakiNature hakiNature;
        private ICanUnlock unlockCheck;

        public Builder(ResourceLocation id, String name, AbilityCategory category, IFactory<T> factory) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.factory = factory;
        }

        public Builder<T> addDescriptionLine(Component... lines) {
            this.description.addAll(List.of(lines));
            return this;
        }

        public Builder<T> addAdvancedDescriptionLine(AbilityDescriptionLine.IDescriptionLine... lines) {
            this.advanced.addAll(List.of(lines));
            return this;
        }

        public Builder<T> setIcon(ResourceLocation icon) {
            this.icon = icon;
            return this;
        }

        public Builder<T> setSourceType(SourceType... types) {
            this.sourceTypes = types;
            return this;
        }

        public Builder<T> setSourceHakiNature(SourceHakiNature nature) {
            this.hakiNature = nature;
            return this;
        }

        public Builder<T> setUnlockCheck(ICanUnlock check) {
            this.unlockCheck = check;
            return this;
        }

        public AbilityCore<T> build(String modId) {
            return new AbilityCore<>(this);
        }
    }
}
