// Stand-in for the mineminenomi mod's entry point: registers the registries the stand-ins above fill.
package xyz.pixelatedw.mineminenomi;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import xyz.pixelatedw.mineminenomi.abilities.brawler.PunchRushAbility;
import xyz.pixelatedw.mineminenomi.abilities.brawler.TackleAbility;
import xyz.pixelatedw.mineminenomi.abilities.haki.BusoshokuHakiHardeningAbility;
import xyz.pixelatedw.mineminenomi.abilities.haki.BusoshokuHakiImbuingAbility;
import xyz.pixelatedw.mineminenomi.abilities.haki.KenbunshokuHakiFutureSightAbility;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.init.ModBlocks;
import xyz.pixelatedw.mineminenomi.init.ModEffects;
import xyz.pixelatedw.mineminenomi.init.ModFactions;
import xyz.pixelatedw.mineminenomi.init.ModItems;
import xyz.pixelatedw.mineminenomi.init.ModMobs;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.init.ModStructures;
import xyz.pixelatedw.mineminenomi.init.ModWeapons;

@Mod("mineminenomi")
public class ModMain {
    public ModMain() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // The base abilities' entries are named when their classes load, so they load now, before the events
        // (and the channel, whose messages are registered as it loads).
        Object[] abilities = {ModNetwork.CHANNEL, PunchRushAbility.INSTANCE, TackleAbility.INSTANCE, BusoshokuHakiHardeningAbility.INSTANCE,
                BusoshokuHakiImbuingAbility.INSTANCE, KenbunshokuHakiFutureSightAbility.INSTANCE};
        WyRegistry.ABILITIES.register(bus);
        WyRegistry.JOLLY_ROGER.register(bus);
        ModFactions.FACTIONS.register(bus);
        ModEffects.EFFECTS.register(bus);
        ModBlocks.BLOCKS.register(bus);
        ModBlocks.ITEMS.register(bus);
        ModBlocks.BLOCK_ENTITIES.register(bus);
        ModWeapons.WEAPONS.register(bus);
        ModItems.ITEMS.register(bus);
        ModMobs.ENTITY_TYPES.register(bus);
        ModStructures.POOLS.register(bus);
        bus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class, ModMobs::attributes);
    }
}
