// Replacement for akumalib's internal wiring (listeners, network, its own registers), written from this mod's calls.
package com.garrezo.akumalib;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.akumalib.api.effects.AkumaEffectGroups;
import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.factions.CivilianFaction;
import com.garrezo.akumalib.api.entities.creatures.CreatureSpawns;
import com.garrezo.akumalib.api.professions.talents.TalentEvent;
import com.garrezo.akumalib.api.traps.TrapCatches;
import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionData;
import com.garrezo.akumalib.api.professions.ProfessionLevelTrigger;
import com.garrezo.akumalib.api.titles.AkumaTitles;
import com.garrezo.akumalib.api.titles.TitleLoader;
import com.garrezo.akumalib.api.traps.TrapBlockEntity;
import com.garrezo.akumalib.api.workstations.WorkstationMenu;
import com.garrezo.akumalib.client.WorkstationScreen;
import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.akumalib.events.SatietyEvents;
import com.garrezo.akumalib.util.AkumaRegistry;
import com.garrezo.akumalib.util.GatedUnlocks;
import com.garrezo.akumalib.util.ServerScopedMap;
import com.garrezo.akumalib.worldgen.AkumaJigsaw;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The library's own start: its Forge listeners, its config, its advancement trigger, its sync channel, its block entity type and its workstation menu. */
public final class AkumaLib {
    public static final String MODID = "akumalib";
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    private static boolean started;

    private AkumaLib() {}

    /** Run by the first AkumaRegistry, during the owning mod's construction. */
    public static synchronized void init() {
        if (started) return;
        started = true;
        AkumaServerConfig.register();
        CriteriaTriggers.m_10595_(ProfessionLevelTrigger.INSTANCE);
        CHANNEL.registerMessage(0, Sync.class, Sync::encode, Sync::decode, Sync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        MinecraftForge.EVENT_BUS.register(AkumaLib.class);
    }

    /** The library's own entries (the trap block entity type, the workstation menu type and its screen), on the bus of the mod being constructed. */
    public static synchronized void registries(AkumaRegistry registry) {
        if (TrapBlockEntity.TYPE != null) return;
        DeferredRegister<BlockEntityType<?>> types = DeferredRegister.create(ResourceKey.<BlockEntityType<?>>m_135788_(new ResourceLocation("minecraft", "block_entity_type")), MODID);
        TrapBlockEntity.TYPE = types.register("trap", TrapBlockEntity::createType);
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        types.register(bus);
        DeferredRegister<MenuType<?>> menus = DeferredRegister.create(ResourceKey.<MenuType<?>>m_135788_(new ResourceLocation("minecraft", "menu")), MODID);
        WorkstationMenu.TYPE = menus.register("workstation", () -> IForgeMenuType.create(WorkstationMenu::new));
        menus.register(bus);
        if (FMLEnvironment.dist == Dist.CLIENT) bus.addListener(EventPriority.NORMAL, false, FMLClientSetupEvent.class, WorkstationScreen::clientSetup);
    }

    public static void sync(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Sync(player.m_20148_(), AkumaProfessions.data(player).save()));
    }

    @SubscribeEvent
    public static void serverStarting(ServerStartingEvent event) {
        AkumaServerConfig.reconcile();
        AkumaJigsaw.apply(event.getServer());
        AkumaWorldEvents.load(event.getServer());
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        AkumaWorldEvents.unload();
        ServerScopedMap.clearAll();
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        AkumaWorldEvents.tick(event.getServer());
        boolean spawn = event.getServer().m_129783_().m_46467_() % CreatureSpawns.PERIOD == 0;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            SatietyEvents.settle(player);
            if (spawn) CreatureSpawns.spawnAround(player.m_284548_(), player);
        }
    }

    @SubscribeEvent
    public static void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AkumaProfessions.changed(player);
            AkumaCurrency.sync(player);
            AkumaTitles.levelChanged(player);
            GatedUnlocks.recheckAll(player);
        }
    }

    @SubscribeEvent
    public static void reload(AddReloadListenerEvent event) {
        event.addListener(CreatureSpawns.INSTANCE);
        event.addListener(TrapCatches.INSTANCE);
        event.addListener(TitleLoader.INSTANCE);
    }

    @SubscribeEvent
    public static void livingTick(LivingEvent.LivingTickEvent event) {
        if (!event.getEntity().m_9236_().m_5776_()) AkumaEffectGroups.enforce(event.getEntity());
    }

    @SubscribeEvent
    public static void talentTaken(TalentEvent.Taken event) { GatedUnlocks.recheckAll(event.getEntity()); }

    @SubscribeEvent
    public static void talentReset(TalentEvent.Reset event) { GatedUnlocks.recheckAll(event.getEntity()); }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) { CivilianFaction.struck(event); }

    @SubscribeEvent
    public static void tabName(PlayerEvent.TabListNameFormat event) { AkumaTitles.tabName(event); }

    @SubscribeEvent
    public static void blockBroken(BlockEvent.BreakEvent event) { CatchableCreature.perchBroken(event.getLevel(), event.getPos()); }

    /** Sends one player's trade data to his client. */
    public record Sync(UUID player, CompoundTag data) {
        public static void encode(Sync msg, FriendlyByteBuf buf) { buf.writeLong(msg.player.getMostSignificantBits()); buf.writeLong(msg.player.getLeastSignificantBits()); buf.m_130079_(msg.data); }
        public static Sync decode(FriendlyByteBuf buf) { return new Sync(new UUID(buf.readLong(), buf.readLong()), buf.m_130260_()); }
        public static void handle(Sync msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ProfessionData d = new ProfessionData();
                d.load(msg.data);
                AkumaProfessions.setClientData(msg.player, d);
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
