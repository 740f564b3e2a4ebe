// Stand-in for Minecraft's GameTestServer: only the members this mod calls; a server that runs game tests.
package net.minecraft.gametest.framework;

import java.nio.file.Path;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.level.storage.loot.LootDataManager;

/**
 * Adds nothing to MinecraftServer here, while Minecraft's GameTestServer takes the test batches
 * and runs them from its own tick; here GameTestRunner runs them.
 */
public class GameTestServer extends MinecraftServer {
    public GameTestServer(Path worldDir, LevelStorageSource.LevelStorageAccess storageSource, WorldData worldData,
                          RegistryAccess registries, ResourceManager resources, RecipeManager recipes,
                          LootDataManager loot, ServerAdvancementManager advancements) {
        super(worldDir, storageSource, worldData, registries, resources, recipes, loot, advancements);
    }
}
