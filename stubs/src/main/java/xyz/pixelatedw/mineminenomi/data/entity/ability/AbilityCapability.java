// Stand-in for mineminenomi's AbilityCapability: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/** Every living entity's ability data, held for as long as the entity lives in this process. */
public final class AbilityCapability {
    public static final int SLOTS = 8;
    private static final Map<LivingEntity, IAbilityData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private AbilityCapability() {
    }

    public static Optional<IAbilityData> get(LivingEntity entity) {
        return entity == null ? Optional.empty() : Optional.of(DATA.computeIfAbsent(entity, e -> new Data()));
    }

    /** The abilities on a player's bar tick once every player tick, on the server: cooldowns run out and lasting abilities go on. */
    @Mod.EventBusSubscriber(modid = "mineminenomi")
    public static final class Ticks {
        private Ticks() {
        }

        @SubscribeEvent
        public static void playerTick(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
            IAbilityData data = get(event.player).orElseThrow();
            for (int slot = 0; slot < SLOTS; slot++) {
                IAbility ability = data.getEquippedAbility(slot);
                if (ability != null) ability.tick(event.player);
            }
        }
    }

    private static final class Data implements IAbilityData {
        private final Map<AbilityCore<?>, AbilityUnlock> unlocked = new LinkedHashMap<>();
        private final IAbility[] equipped = new IAbility[SLOTS];

        @Override
        public synchronized boolean hasUnlockedAbility(AbilityCore<?> core) {
            return this.unlocked.containsKey(core);
        }

        @Override
        public synchronized AbilityUnlock getUnlockTypeForAbility(AbilityCore<?> core) {
            return this.unlocked.get(core);
        }

        @Override
        public synchronized void addUnlockedAbility(AbilityCore<?> core, AbilityUnlock unlock) {
            if (core != null) this.unlocked.put(core, unlock);
        }

        @Override
        public synchronized void removeUnlockedAbility(AbilityCore<?> core) {
            this.unlocked.remove(core);
        }

        @Override
        public synchronized void setEquippedAbility(int slot, IAbility ability) {
            if (slot >= 0 && slot < SLOTS) this.equipped[slot] = ability;
        }

        @Override
        public synchronized IAbility getEquippedAbility(int slot) {
            return slot >= 0 && slot < SLOTS ? this.equipped[slot] : null;
        }

        @Override
        public synchronized boolean hasEquippedAbility(AbilityCore<?> core) {
            for (IAbility ability : this.equipped) if (ability != null && ability.getCore() == core) return true;
            return false;
        }

        @Override
        public synchronized void removeEquippedAbility(AbilityCore<?> core) {
            for (int i = 0; i < SLOTS; i++) if (this.equipped[i] != null && this.equipped[i].getCore() == core) this.equipped[i] = null;
        }
    }
}
