// Stand-in for Forge's ServerLifecycleHooks: the server running in this process, and the structure modifiers run as it starts.
package net.minecraftforge.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.world.StructureModifier;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;
import org.slf4j.LoggerFactory;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** The host's part: called as the server starts, and with null once it has stopped. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }

    /** Reads <ns>/forge/structure_modifier/*.json into the world's structure modifiers (by their "type" codec). */
    public static void loadStructureModifiers(MinecraftServer server) {
        // Forge has no such method: there these files are read as a datapack registry while the
        // world's registries load, whereas here this has to run before runStructureModifiers sees
        // any modifier.
        Registry<StructureModifier> modifiers = server.m_206579_().m_175515_(ForgeRegistries.Keys.STRUCTURE_MODIFIERS);
        String folder = "forge/structure_modifier";
        server.m_177941_().m_214159_(folder, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(folder.length() + 1, path.length() - 5));
            try (Reader reader = resource.m_215508_()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                Codec<? extends StructureModifier> codec = RegistryManager.of(ForgeRegistries.Keys.STRUCTURE_MODIFIER_SERIALIZERS)
                        .getValue(new ResourceLocation(json.get("type").getAsString()));
                if (codec == null) throw new IllegalArgumentException("unknown type " + json.get("type"));
                var parsed = codec.parse(JsonOps.INSTANCE, json);
                parsed.error().ifPresent(e -> { throw new IllegalArgumentException(e); });
                Registry.m_122965_(modifiers, id, (StructureModifier) parsed.result().get());
            } catch (IOException | RuntimeException e) {
                LoggerFactory.getLogger(ServerLifecycleHooks.class).error("Couldn't load structure modifier {}", id, e);
            }
        });
    }

    /** Every structure of the world gets its settings anew from the world's structure modifiers (as at server start). */
    public static void runStructureModifiers(MinecraftServer server) {
        RegistryAccess access = server.m_206579_();
        List<StructureModifier> modifiers = new ArrayList<>();
        access.m_175515_(ForgeRegistries.Keys.STRUCTURE_MODIFIERS).forEach(modifiers::add);
        // Each call recomputes every structure's settings from all modifiers now in the registry;
        // Forge applies them once, as the server starts.
        access.m_175515_(Registries.f_256944_).m_203611_()
                .forEach(holder -> ((Structure) holder.m_203334_()).modifiableStructureInfo().applyStructureModifiers(holder, modifiers));
    }
}
