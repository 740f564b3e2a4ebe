// Stand-in for mineminenomi's CurrencyEvent: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.events.stats;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;

/** Posted around a change to an entity's money. */
public class CurrencyEvent extends Event {
    private final LivingEntity entity;
    private final Currency currency;
    private final StatChangeSource source;
    private long amount;

    public CurrencyEvent(LivingEntity entity, Currency currency, long amount, StatChangeSource source) {
        this.entity = entity;
        this.currency = currency;
        this.amount = amount;
        this.source = source;
    }

    public LivingEntity getEntity() {
        return this.entity;
    }

    public Currency getCurrency() {
        return this.currency;
    }

    public StatChangeSource getSource() {
        return this.source;
    }

    public long getAmount() {
        return this.amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    /** Before the change: cancel it, or rewrite the amount. */
    @Cancelable
    public static class Pre extends CurrencyEvent {
        public Pre(LivingEntity entity, Currency currency, long amount, StatChangeSource source) {
            super(entity, currency, amount, source);
        }
    }
}
