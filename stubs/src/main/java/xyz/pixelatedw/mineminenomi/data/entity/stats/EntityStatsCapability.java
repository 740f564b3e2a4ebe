// Stand-in for mineminenomi's EntityStatsCapability: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.data.entity.stats;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.api.events.stats.CurrencyEvent;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/** Every living entity's stats, kept in its persistent data (so they are saved with it). */
public final class EntityStatsCapability {
    private static final String KEY = "mineminenomi_stats";

    private EntityStatsCapability() {
    }

    public static Optional<IEntityStats> get(LivingEntity entity) {
        return entity == null ? Optional.empty() : Optional.of(new Stats(entity));
    }

    /** Outlaws are given bounties. */
    public static boolean canReceiveBounty(Player player) {
        return get(player).map(stats -> stats.isPirate() || stats.isRevolutionary()).orElse(false);
    }

    /** The law is given loyalty. */
    public static boolean canReceiveLoyalty(Player player) {
        return get(player).map(stats -> stats.isMarine()
                || stats.getFaction().orElse(null) == ModFactions.WORLD_GOVERNMENT.get()).orElse(false);
    }

    private record Stats(LivingEntity entity) implements IEntityStats {
        private CompoundTag tag() {
            CompoundTag data = this.entity.getPersistentData();
            if (!data.m_128441_(KEY)) data.m_128365_(KEY, new CompoundTag());
            return data.m_128469_(KEY);
        }

        @Override
        public void setFaction(Faction faction) {
            if (faction == null) this.tag().m_128473_("Faction");
            else this.tag().m_128359_("Faction", faction.getId().toString());
        }

        @Override
        public Optional<Faction> getFaction() {
            CompoundTag tag = this.tag();
            return tag.m_128441_("Faction") ? Optional.ofNullable(ModFactions.byId(new ResourceLocation(tag.m_128461_("Faction")))) : Optional.empty();
        }

        private boolean is(Faction faction) {
            return this.getFaction().orElse(null) == faction;
        }

        @Override
        public boolean isPirate() {
            return this.is(ModFactions.PIRATE.get());
        }

        @Override
        public boolean isMarine() {
            return this.is(ModFactions.MARINE.get());
        }

        @Override
        public boolean isBountyHunter() {
            return this.is(ModFactions.BOUNTY_HUNTER.get());
        }

        @Override
        public boolean isRevolutionary() {
            return this.is(ModFactions.REVOLUTIONARY_ARMY.get());
        }

        @Override
        public boolean isCivilian() {
            return this.is(ModFactions.CIVILIAN.get());
        }

        @Override
        public boolean isSwordsman() {
            return this.tag().m_128471_("Swordsman");
        }

        @Override
        public void setSwordsman(boolean swordsman) {
            this.tag().m_128379_("Swordsman", swordsman);
        }

        @Override
        public double getDoriki() {
            return this.tag().m_128459_("Doriki");
        }

        @Override
        public void setDoriki(double doriki) {
            this.tag().m_128347_("Doriki", Math.max(0, doriki));
        }

        @Override
        public long getBounty() {
            return this.tag().m_128454_("Bounty");
        }

        @Override
        public void setBounty(long bounty) {
            this.tag().m_128356_("Bounty", Math.max(0, bounty));
        }

        @Override
        public boolean alterBounty(long amount, StatChangeSource source) {
            long before = this.getBounty();
            this.setBounty(before + amount);
            return this.getBounty() != before;
        }

        @Override
        public double getLoyalty() {
            return this.tag().m_128459_("Loyalty");
        }

        @Override
        public boolean alterLoyalty(double amount, StatChangeSource source) {
            double before = this.getLoyalty();
            this.tag().m_128347_("Loyalty", Math.max(0, before + amount));
            return this.getLoyalty() != before;
        }

        @Override
        public long getBelly() {
            return this.tag().m_128454_("Belly");
        }

        @Override
        public void setBelly(long belly) {
            this.tag().m_128356_("Belly", Math.max(0, Math.min(Currency.BELLY.getMax(), belly)));
        }

        @Override
        public boolean alterBelly(long amount, StatChangeSource source) {
            CurrencyEvent.Pre event = new CurrencyEvent.Pre(this.entity, Currency.BELLY, amount, source);
            if (MinecraftForge.EVENT_BUS.post(event)) return false;
            long before = this.getBelly();
            this.setBelly(before + event.getAmount());
            return this.getBelly() != before;
        }
    }
}
