// Stand-in for Forge's FMLJavaModLoadingContext: the mod being loaded and its own event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.IModBusEvent;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext active;
    private final String modId;
    private final IEventBus modEventBus = new EventBus(IModBusEvent.class);
    Class<?> modClass;

    public FMLJavaModLoadingContext(String modId) { this.modId = modId; }

    /** The context of the mod being loaded (made for the inocruise mod when nothing loaded one yet). */
    public static synchronized FMLJavaModLoadingContext get() {
        if (active == null) active = new FMLJavaModLoadingContext("inocruise");
        return active;
    }

    static synchronized void activate(FMLJavaModLoadingContext context) { active = context; }

    public IEventBus getModEventBus() { return modEventBus; }

    public String getModId() { return modId; }

    public Class<?> getModClass() { return modClass; }
}
