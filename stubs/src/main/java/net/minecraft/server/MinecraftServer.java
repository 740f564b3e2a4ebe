// Stand-in for Minecraft's MinecraftServer: only the members this mod calls; holds levels, players, commands, tick count.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements Executor {
    /** Named so MinecraftServerAccessor's @Accessor("storageSource") finds it. */
    protected final LevelStorageSource.LevelStorageAccess storageSource;
    private final Path worldDir;
    private final WorldData worldData;
    private final RegistryAccess registries;
    private final ResourceManager resources;
    private final RecipeManager recipes;
    private final LootDataManager loot;
    private final ServerAdvancementManager advancements;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<TickTask> tickTasks = new ArrayList<>();
    private GameProfile singleplayerProfile;
    private Thread serverThread = Thread.currentThread();
    private int tickCount;

    public MinecraftServer(Path worldDir, LevelStorageSource.LevelStorageAccess storageSource, WorldData worldData,
                           RegistryAccess registries, ResourceManager resources, RecipeManager recipes,
                           LootDataManager loot, ServerAdvancementManager advancements) {
        this.worldDir = worldDir;
        this.storageSource = storageSource;
        this.worldData = worldData;
        this.registries = registries;
        this.resources = resources;
        this.recipes = recipes;
        this.loot = loot;
        this.advancements = advancements;
    }

    /** Called by ServerLevel's constructor; the first level added is the overworld. */
    public void addLevel(ResourceKey<Level> key, ServerLevel level) {
        levels.put(key, level);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.isEmpty() ? null : levels.values().iterator().next();
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(levels.values());
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack: the server itself, at the overworld's origin, at permission level 4. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, m_129783_(), new Vec3(0, 0, 0), null, 4, "Server");
    }

    /** registryAccess */
    public RegistryAccess m_206579_() {
        return registries;
    }

    /** getResourceManager */
    public ResourceManager m_177941_() {
        return resources;
    }

    /** getRecipeManager */
    public RecipeManager m_129894_() {
        return recipes;
    }

    /** getLootData */
    public LootDataManager m_278653_() {
        return loot;
    }

    /** getAdvancements */
    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    /** getWorldData */
    public WorldData m_129910_() {
        return worldData;
    }

    /** getProfileCache */
    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** getWorldPath: the mod asks only for the world's root. */
    public Path m_129843_(LevelResource resource) {
        return resource == LevelResource.f_78182_ ? worldDir : worldDir.resolve(String.valueOf(resource));
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** isPvpAllowed: as a fresh integrated server, yes. */
    public boolean m_129799_() {
        return true;
    }

    /** isSingleplayerOwner: the first player who joined owns this integrated server. */
    public boolean m_7779_(GameProfile profile) {
        return singleplayerProfile != null && profile != null && singleplayerProfile.getName().equals(profile.getName());
    }

    /** Set by PlayerList when the first player joins. */
    public void setSingleplayerProfile(GameProfile profile) {
        if (singleplayerProfile == null) singleplayerProfile = profile;
    }

    /** isSameThread */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now when on the server thread, else at the next tick. */
    @Override
    public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else tasks.add(task);
    }

    /** tell: queues a task for its tick. */
    public void m_6937_(TickTask task) {
        synchronized (tickTasks) {
            tickTasks.add(task);
        }
    }

    /** One server tick: queued tasks, then every level's tick. Forge's tick events around it are the host's to post. */
    public void tick() {
        serverThread = Thread.currentThread();
        tickCount++;
        runTasks();
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        runTasks();
    }

    /** Runs the queued tasks and the tick tasks now due. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        List<TickTask> due = new ArrayList<>();
        synchronized (tickTasks) {
            tickTasks.removeIf(task -> task.tick() <= tickCount && due.add(task));
        }
        due.forEach(TickTask::run);
    }

    /** Saves every player and every level's saved data into the world folder. */
    public void saveAll() {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.m_8895_().m_78151_();
    }
}
