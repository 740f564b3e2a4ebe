// The host's game, as singleplayer runs it: the mods loaded on both sides, one server, level and player, ticked, typed lines run.
package host;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class Singleplayer {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    /**
     * Tick events get a supplier that always answers true, whereas the game's server passes one
     * that reports whether time is left in the current tick.
     */
    private static final BooleanSupplier HAVE_TIME = () -> true;
    public final List<IEventBus> modBuses = new ArrayList<>();
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    /** What the client setup events gave: renderers, tints and extra models (kept; nothing is drawn). */
    public final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new LinkedHashMap<>();
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new LinkedHashMap<>();
    public final Map<Block, BlockColor> blockColors = new HashMap<>();
    public final Map<Item, ItemColor> itemColors = new HashMap<>();
    public final Set<ResourceLocation> extraModels = new HashSet<>();
    private final LevelStorageSource.LevelStorageAccess storage;
    private boolean stopped;

    /** modIds as mods.toml names them: the mod first, then what it depends on (loaded before it). */
    Singleplayer(Path runDir, List<String> modIds) {
        // 2. the mods, dependencies first, each with its subscribers on their buses
        List<String> order = new ArrayList<>(modIds.subList(1, modIds.size()));
        order.add(modIds.get(0));
        Map<String, String> modClasses = modClasses();
        for (String id : order) {
            if (!modClasses.containsKey(id)) continue; // minecraft and akumalib have no @Mod class of their own
            try {
                modBuses.add(FMLModContainer.construct(Class.forName(modClasses.get(id))).getEventBus());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // 3. registries, then the setup events the mods listen to (the client's too: this is the client dist)
        RegisterEvent.fireAll(modBuses);
        post(new RegisterCapabilitiesEvent());
        post(new EntityAttributeCreationEvent(DefaultAttributes.FORGE));
        post(new SpawnPlacementRegisterEvent());
        FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
        post(clientSetup);
        clientSetup.runQueuedWork();
        post(new EntityRenderersEvent.RegisterLayerDefinitions());
        Map<EntityType<?>, EntityRendererProvider<?>> entities = new LinkedHashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities = new LinkedHashMap<>();
        post(new EntityRenderersEvent.RegisterRenderers(entities, blockEntities));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        entities.forEach((type, provider) -> entityRenderers.put(type, provider.m_174009_(context)));
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context();
        blockEntities.forEach((type, provider) -> blockEntityRenderers.put(type, provider.create(blockContext)));
        Map<String, EntityRenderer<? extends Player>> skins = new LinkedHashMap<>();
        skins.put("default", new PlayerRenderer(context, false));
        skins.put("slim", new PlayerRenderer(context, true));
        post(new EntityRenderersEvent.AddLayers(entityRenderers, skins));
        post(new RegisterColorHandlersEvent.Block(blockColors));
        post(new RegisterColorHandlersEvent.Item(itemColors));
        post(new ModelEvent.RegisterAdditional(extraModels));
        post(new net.minecraftforge.client.event.RegisterClientReloadListenersEvent(Minecraft.m_91087_().reloadListeners));
        Minecraft.m_91087_().reloadResources(); // the client's first resource load

        // 4. the integrated server: its data loaded, one overworld with a patch of sea, one opped player at spawn
        Path world = runDir.resolve("world");
        storage = new LevelStorageSource.LevelStorageAccess(world);
        RegistryAccess registries = new RegistryAccess();
        ResourceManager resources = new ResourceManager(dataRoots());
        RecipeManager recipes = new RecipeManager();
        server = new MinecraftServer(world, storage, new PrimaryLevelData(), registries, resources, recipes,
                new LootDataManager(), new ServerAdvancementManager(advancements(resources)));
        ServerLifecycleHooks.setCurrentServer(server);
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        recipes.reload(resources);
        server.m_278653_().reload(resources); // the loot tables in data/<ns>/loot_tables
        for (SimpleJsonResourceReloadListener listener : reload.getListeners()) listener.reload(resources);
        net.minecraftforge.common.loot.LootModifierManager.load(resources); // Forge's own data: global loot modifiers

        // The seed is the hash of the world folder's name, so a folder named world always gives
        // the same seed, unlike the game, which picks a random seed unless one is given.
        long seed = world.getFileName().toString().hashCode(); // the same world wherever the run folder lies
        Set<ResourceLocation> biomeIds = new java.util.LinkedHashSet<>();
        for (java.lang.reflect.Field f : Biomes.class.getFields()) { // every vanilla biome the mod names, and the world's; snowy, frozen and icy ones cold
            try { biomeIds.add(((net.minecraft.resources.ResourceKey<?>) f.get(null)).m_135782_()); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
        for (String id : SEA) biomeIds.add(new ResourceLocation(id));
        for (String id : LAND) biomeIds.add(new ResourceLocation(id));
        for (String id : HILLS) biomeIds.add(new ResourceLocation(id));
        for (ResourceLocation id : biomeIds) {
            // Each biome gets temperature 0.0 if its path contains snowy, frozen or ice, else 0.5,
            // and empty generation and spawn settings. In the game, biomes carry their own
            // temperatures, such as 2.0 for desert, and their own features and mob spawns.
            float temperature = id.m_135815_().matches(".*(snowy|frozen|ice).*") ? 0.0F : 0.5F;
            Registry.m_122965_(registries.m_175515_(Registries.f_256952_), id, new Biome(temperature, new BiomeGenerationSettings(List.of()), new MobSpawnSettings(Map.of())));
        }
        structures(registries, resources);
        structureSets(registries, resources);
        net.minecraft.world.level.levelgen.placement.PlacementModifierType.VANILLA.forEach((path, type) -> Registry.m_122965_(registries.m_175515_(Registries.f_256843_), new ResourceLocation(path), type));
        Registry.m_122965_(registries.m_175515_(Registries.f_256833_), new ResourceLocation("ore"), new net.minecraft.world.level.levelgen.feature.OreFeature(net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration.CODEC));
        configuredFeatures(registries, resources);
        placedFeatures(registries, resources);
        landFeatures(registries); // the game's own ores and trees, before any mod's
        net.minecraftforge.common.world.ForgeBiomeModifiers.apply(server); // Forge's biome modifiers add the placed features to the biomes
        ServerLifecycleHooks.loadStructureModifiers(server); // Forge's structure modifiers, run on the structures just read
        ServerLifecycleHooks.runStructureModifiers(server);
        Registry<Biome> biomeRegistry = registries.m_175515_(Registries.f_256952_);
        BiomeSource biomes = new MultiNoiseBiomeSource( // the sea at spawn, land beside it in big regions (Climate.Sampler)
                Stream.of(SEA).map(id -> (Holder<Biome>) biomeRegistry.m_246971_(net.minecraft.resources.ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id)))).toList(),
                Stream.of(LAND).map(id -> (Holder<Biome>) biomeRegistry.m_246971_(net.minecraft.resources.ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id)))).toList());
        ChunkGenerator generator = new NoiseBasedChunkGenerator(biomes, Holder.m_205709_(new NoiseGeneratorSettings(
                NoiseSettings.OVERWORLD, Blocks.f_50069_.m_49966_(), Blocks.f_49990_.m_49966_(), 63)));
        RandomState random = new RandomState(seed);
        level = new ServerLevel(server, Level.f_46428_, seed, world.resolve("data").toFile(), generator, random,
                ChunkGeneratorStructureState.m_255081_(random, seed, biomes, registries.m_255025_(Registries.f_256998_)),
                new StructureTemplateManager(), StructureManager::new);
        level.setDefaultBiome(Biomes.f_48174_);
        PrimaryLevelData settings = (PrimaryLevelData) level.m_6106_();
        // When no listener cancels the event, the spawn is fixed at 0, 63, 0 with angle 0, whereas
        // the game searches the generated terrain for a spawn point.
        if (!MinecraftForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(level, settings))) settings.m_7250_(new BlockPos(0, 63, 0), 0.0F);
        // A 49 by 49 patch of water, from -24 to 24 on x and z at height 62, is set block by block
        // rather than coming from terrain generation.
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) level.m_46597_(new BlockPos(x, 62, z), Blocks.f_49990_.m_49966_());
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));

        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
        BlockPos spawn = settings.spawn;
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, settings.spawnAngle, 0.0F);
        new ServerGamePacketListenerImpl(server, new Connection(PacketFlow.SERVERBOUND), player); // the player's connection
        server.m_6846_().add(player);
        level.m_7967_(player);
        Minecraft client = Minecraft.m_91087_(); // the client's side of the join, ready for what the server sends it
        client.f_91073_ = new ClientLevel(level);
        client.f_91074_ = new LocalPlayer(client.f_91073_, player.m_36316_(), player);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        flush();
    }

    /** Runs the lines read from in, one tick every 50 ms, until `stop` or the end of input; then stops. */
    public void run(InputStream in) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.err.println(e);
            }
            lines.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Dev joined the game; type /cruise ..., a chat line, or stop");
        long next = System.nanoTime();
        try {
            while (!stopped) {
                String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (line != null) type(line);
                // A tick runs once next is reached, and next then moves on by 50 ms. After a
                // stall, the missed ticks therefore run one after another, whereas the game's
                // server skips ahead when it falls more than two seconds behind.
                if (System.nanoTime() - next >= 0 && !stopped) {
                    tick();
                    next += 50_000_000L;
                }
            }
        } catch (InterruptedException e) {
            stop();
        }
    }

    /** The chat line: `/...` runs as the player's command, `stop` stops the server, anything else is said. Returns what was printed. */
    public List<String> type(String line) {
        line = line.strip();
        if (line.equals("stop")) stop();
        else if (line.startsWith("/")) server.m_129892_().m_230957_(source(), line);
        else if (!line.isEmpty()) player.m_213846_(Component.m_237113_("<" + player.m_36316_().getName() + "> " + line));
        return flush();
    }

    /** The player as a command source: at his place, permission level 4 (the singleplayer owner is an operator). */
    public CommandSourceStack source() {
        // Permission level 4 is given unconditionally, whereas in the game a singleplayer owner
        // gets operator rights only when cheats are allowed.
        return new CommandSourceStack(server, player.m_284548_(), player.m_20182_(), player, 4, player.m_36316_().getName());
    }

    /** One tick of both sides, with Forge's tick events around the server's, its levels' and the client's. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, HAVE_TIME, server));
        for (ServerLevel l : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, l, HAVE_TIME));
        server.tick();
        if (player.m_21224_() && player.f_20919_ >= 20) server.m_6846_().m_11236_(player, false); // the death screen's respawn, pressed at once
        for (ServerLevel l : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, l, HAVE_TIME));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, HAVE_TIME, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        Minecraft.m_91087_().tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        flush();
    }

    /** Prints the player's new messages (feedback, errors, chat) as their text, and returns them. */
    public List<String> flush() {
        List<String> out = new ArrayList<>();
        for (Component message : player == null ? List.<Component>of() : player.messages()) out.add(message.getString());
        if (player != null) player.messages().clear();
        out.forEach(System.out::println);
        return out;
    }

    /** The player leaves, the world is saved, and the server stops. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        System.out.println("Stopping the server");
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().remove(player);
        server.saveAll();
        storage.m_78290_(server.m_206579_(), (PrimaryLevelData) level.m_6106_(), player.m_20240_(new net.minecraft.nbt.CompoundTag()));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        flush();
    }

    private void post(Event event) {
        for (IEventBus bus : modBuses) bus.post(event);
    }

    /** The @Mod classes beside mods.toml, by mod id, found by reading class files (none is loaded). */
    private static Map<String, String> modClasses() {
        Map<String, String> found = new HashMap<>();
        try (Stream<Path> files = Files.walk(root())) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        return !MOD.equals(desc) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                found.put((String) value, reader.getClassName().replace('/', '.'));
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot scan the mod's classes", e);
        }
        return found;
    }

    /** The game's and the data packs' worldgen/placed_feature files into their registry: the configured feature named, and each placement modifier read by its type's codec (one of no known type is left out, and said). */
    private static void placedFeatures(RegistryAccess registries, ResourceManager resources) {
        withGame(resources, "worldgen/placed_feature").forEach((file, resource) -> {
            try (java.io.Reader in = resource.m_215508_()) {
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
                String path = file.m_135815_().substring("worldgen/placed_feature/".length(), file.m_135815_().length() - ".json".length());
                registries.m_175515_(Registries.f_256911_).m_203636_(net.minecraft.resources.ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation(json.get("feature").getAsString()))).ifPresent(feature -> {
                    List<net.minecraft.world.level.levelgen.placement.PlacementModifier> placement = new ArrayList<>();
                    for (com.google.gson.JsonElement modifier : json.getAsJsonArray("placement")) {
                        String type = modifier.getAsJsonObject().get("type").getAsString();
                        // A modifier whose type is not registered is reported and left out, and
                        // one whose codec fails is dropped silently, so the placed feature is
                        // registered with the rest. The game's registry loading rejects such a
                        // file with an error instead.
                        net.minecraft.world.level.levelgen.placement.PlacementModifierType<?> known = registries.m_175515_(Registries.f_256843_).m_7745_(new ResourceLocation(type));
                        if (known == null) System.err.println("placed feature " + file + ": no placement type " + type);
                        else known.m_191869_().parse(com.mojang.serialization.JsonOps.INSTANCE, modifier).result().ifPresent(placement::add);
                    }
                    Registry.m_122965_(registries.m_175515_(Registries.f_256988_), new ResourceLocation(file.m_135827_(), path),
                            new net.minecraft.world.level.levelgen.placement.PlacedFeature(feature, List.copyOf(placement)));
                });
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** The game's and the data packs' worldgen/configured_feature files into their registry, each config read by its feature's codec. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void configuredFeatures(RegistryAccess registries, ResourceManager resources) {
        withGame(resources, "worldgen/configured_feature").forEach((file, resource) -> {
            try (java.io.Reader in = resource.m_215508_()) {
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
                net.minecraft.world.level.levelgen.feature.Feature feature = registries.m_175515_(Registries.f_256833_).m_7745_(new ResourceLocation(json.get("type").getAsString()));
                // A file whose feature type is not registered, or whose config fails to parse, is
                // skipped without a message. Any placed feature naming it is then skipped too,
                // through ifPresent in placedFeatures.
                if (feature == null) return;
                String path = file.m_135815_().substring("worldgen/configured_feature/".length(), file.m_135815_().length() - ".json".length());
                com.google.gson.JsonElement config = json.has("config") ? json.get("config") : new com.google.gson.JsonObject();
                feature.codec().parse(com.mojang.serialization.JsonOps.INSTANCE, config).result().ifPresent(c -> Registry.m_122965_(registries.m_175515_(Registries.f_256911_),
                        new ResourceLocation(file.m_135827_(), path), new net.minecraft.world.level.levelgen.feature.ConfiguredFeature(feature, (net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration) c)));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** The overworld's biomes: the sea ones (the first at spawn), and the land ones, each in big regions. */
    private static final String[] SEA = {"ocean", "deep_ocean", "warm_ocean", "lukewarm_ocean", "cold_ocean", "frozen_ocean"};
    private static final String[] LAND = {"plains", "sunflower_plains", "meadow", "forest", "flower_forest", "birch_forest", "dark_forest", "cherry_grove",
            "taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga", "snowy_taiga", "snowy_plains", "ice_spikes", "snowy_slopes", "frozen_peaks",
            "savanna", "savanna_plateau", "windswept_savanna", "desert", "badlands", "jungle", "sparse_jungle", "bamboo_jungle", "swamp", "mangrove_swamp",
            "mushroom_fields", "beach", "snowy_beach"};

    /** The game's hills (#minecraft:is_hill): in the biome registry as in the game, though the plain world grows none. */
    private static final String[] HILLS = {"windswept_hills", "windswept_gravelly_hills", "windswept_forest"};

    /** The game's placed features of the land biomes, at their steps: ore veins in the stone under every land, trees of their wood in the wooded ones. */
    private static void landFeatures(RegistryAccess registries) {
        Registry<net.minecraft.world.level.levelgen.placement.PlacedFeature> placed = registries.m_175515_(Registries.f_256988_);
        for (String id : LAND) {
            BiomeGenerationSettings settings = registries.m_175515_(Registries.f_256952_).m_7745_(new ResourceLocation(id)).m_47536_();
            for (String ore : ORES) settings.addFeature(net.minecraft.world.level.levelgen.GenerationStep.Decoration.UNDERGROUND_ORES,
                    placed.m_246971_(net.minecraft.resources.ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation(ore))));
            for (String[] trees : TREES) if (List.of(trees).subList(1, trees.length).contains(id)) settings.addFeature(net.minecraft.world.level.levelgen.GenerationStep.Decoration.VEGETAL_DECORATION,
                    placed.m_246971_(net.minecraft.resources.ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation(trees[0]))));
        }
    }
    private static final String[] ORES = {"ore_coal_lower", "ore_iron_middle", "ore_copper", "ore_gold", "ore_redstone", "ore_lapis", "ore_diamond"};
    /** The wooded lands' trees: each placed feature, then the biomes it grows in. */
    private static final String[][] TREES = {{"trees_birch_and_oak", "forest", "flower_forest"}, {"trees_birch", "birch_forest"}, {"dark_forest_vegetation", "dark_forest"},
            {"trees_taiga", "taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga", "snowy_taiga"}, {"trees_savanna", "savanna", "savanna_plateau", "windswept_savanna"},
            {"trees_jungle", "jungle", "sparse_jungle", "bamboo_jungle"}, {"trees_swamp", "swamp", "mangrove_swamp"}, {"trees_cherry", "cherry_grove"}};

    /** The game's and the data packs' worldgen/structure_set files into their registry: the structures with their weights, on a random spread grid or on concentric rings. */
    private static void structureSets(RegistryAccess registries, ResourceManager resources) {
        Registry<net.minecraft.world.level.levelgen.structure.Structure> structures = registries.m_175515_(Registries.f_256944_);
        withGame(resources, "worldgen/structure_set").forEach((file, resource) -> {
            try (java.io.Reader in = resource.m_215508_()) {
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
                com.google.gson.JsonObject placement = json.getAsJsonObject("placement");
                String kind = placement.get("type").getAsString();
                if (!"minecraft:random_spread".equals(kind) && !"minecraft:concentric_rings".equals(kind)) return;
                List<net.minecraft.world.level.levelgen.structure.StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
                for (com.google.gson.JsonElement e : json.getAsJsonArray("structures")) {
                    ResourceLocation id = new ResourceLocation(e.getAsJsonObject().get("structure").getAsString());
                    if (structures.m_7804_(id)) entries.add(new net.minecraft.world.level.levelgen.structure.StructureSet.StructureSelectionEntry(
                            structures.m_246971_(net.minecraft.resources.ResourceKey.m_135785_(Registries.f_256944_, id)), e.getAsJsonObject().get("weight").getAsInt()));
                }
                String path = file.m_135815_().substring("worldgen/structure_set/".length(), file.m_135815_().length() - ".json".length());
                int salt = placement.has("salt") ? placement.get("salt").getAsInt() : 0;
                Registry.m_122965_(registries.m_175515_(Registries.f_256998_), new ResourceLocation(file.m_135827_(), path), new net.minecraft.world.level.levelgen.structure.StructureSet(entries,
                        "minecraft:concentric_rings".equals(kind)
                                ? new net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement(placement.get("distance").getAsInt(), placement.get("spread").getAsInt(), placement.get("count").getAsInt(), salt)
                                : new net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement(placement.get("spacing").getAsInt(), placement.get("separation").getAsInt(), salt)));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** The game's structure types, then the game's and the data packs' worldgen/structure files into the structure registry, each read by its type's codec. */
    private static void structures(RegistryAccess registries, ResourceManager resources) {
        net.minecraft.world.level.levelgen.structure.VanillaStructure.register(registries.m_175515_(Registries.f_256938_));
        withGame(resources, "worldgen/structure").forEach((file, resource) -> {
            try (java.io.Reader in = resource.m_215508_()) {
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
                net.minecraft.world.level.levelgen.structure.StructureType<?> type = registries.m_175515_(Registries.f_256938_).m_7745_(new ResourceLocation(json.get("type").getAsString()));
                if (type == null) return;
                String path = file.m_135815_().substring("worldgen/structure/".length(), file.m_135815_().length() - ".json".length());
                type.m_226885_().parse(com.mojang.serialization.JsonOps.INSTANCE, json).result()
                        .ifPresent(structure -> Registry.m_122965_(registries.m_175515_(Registries.f_256944_), new ResourceLocation(file.m_135827_(), path), structure));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /** The game's own files of a folder (under vanilla/data on the class path), then the data packs' files, which override them. */
    private static Map<ResourceLocation, net.minecraft.server.packs.resources.Resource> withGame(ResourceManager resources, String folder) {
        List<Path> game = new ArrayList<>();
        try {
            for (URL url : Collections.list(Singleplayer.class.getClassLoader().getResources("vanilla/data"))) if ("file".equals(url.getProtocol())) game.add(Path.of(url.toURI()));
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Map<ResourceLocation, net.minecraft.server.packs.resources.Resource> files = new java.util.TreeMap<>(new ResourceManager(game).m_214159_(folder, id -> id.m_135815_().endsWith(".json")));
        files.putAll(resources.m_214159_(folder, id -> id.m_135815_().endsWith(".json")));
        return files;
    }

    /** The data packs' advancements/**.json: each with its parent, display (title, frame, background) and criteria by name; no reward, no trigger runs. */
    private static List<net.minecraft.advancements.Advancement> advancements(ResourceManager resources) {
        Map<ResourceLocation, com.google.gson.JsonObject> files = new LinkedHashMap<>();
        resources.m_214159_("advancements", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            try (java.io.Reader in = resource.m_215508_()) {
                String path = file.m_135815_().substring("advancements/".length(), file.m_135815_().length() - ".json".length());
                files.put(new ResourceLocation(file.m_135827_(), path), com.google.gson.JsonParser.parseReader(in).getAsJsonObject());
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        Map<ResourceLocation, net.minecraft.advancements.Advancement> built = new LinkedHashMap<>();
        for (ResourceLocation id : files.keySet()) advancement(id, files, built);
        return List.copyOf(built.values());
    }

    private static net.minecraft.advancements.Advancement advancement(ResourceLocation id, Map<ResourceLocation, com.google.gson.JsonObject> files, Map<ResourceLocation, net.minecraft.advancements.Advancement> built) {
        com.google.gson.JsonObject json = files.get(id);
        // A parent id with no file gives null, so that advancement is built as a root, whereas the
        // game leaves out an advancement whose parent is missing.
        if (built.containsKey(id) || json == null) return built.get(id);
        net.minecraft.advancements.Advancement parent = json.has("parent") ? advancement(new ResourceLocation(json.get("parent").getAsString()), files, built) : null;
        net.minecraft.advancements.DisplayInfo display = null;
        if (json.has("display")) {
            com.google.gson.JsonObject d = json.getAsJsonObject("display");
            display = new net.minecraft.advancements.DisplayInfo(Component.Serializer.m_130701_(d.get("title").toString()),
                    d.has("frame") ? net.minecraft.advancements.FrameType.valueOf(d.get("frame").getAsString().toUpperCase(java.util.Locale.ROOT)) : net.minecraft.advancements.FrameType.TASK,
                    d.has("background") ? new ResourceLocation(d.get("background").getAsString()) : null);
        }
        Map<String, com.google.gson.JsonElement> criteria = new LinkedHashMap<>();
        if (json.has("criteria")) json.getAsJsonObject("criteria").entrySet().forEach(e -> criteria.put(e.getKey(), e.getValue()));
        net.minecraft.advancements.Advancement advancement = new net.minecraft.advancements.Advancement(id, parent, display, criteria);
        built.put(id, advancement);
        return advancement;
    }

    private static Path root() throws IOException {
        try {
            URL url = Singleplayer.class.getClassLoader().getResource("META-INF/mods.toml");
            if ("jar".equals(url.getProtocol())) return FileSystems.newFileSystem(url.toURI(), Map.of()).getPath("/");
            return Path.of(url.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** The data packs' roots: every `data` folder on the class path. */
    private static List<Path> dataRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(Singleplayer.class.getClassLoader().getResources("data"))) {
                if ("file".equals(url.getProtocol())) roots.add(Path.of(url.toURI()));
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }
}
