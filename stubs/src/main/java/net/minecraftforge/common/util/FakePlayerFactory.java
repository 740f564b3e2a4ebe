// Stand-in for Forge's FakePlayerFactory: one fake player per level and profile.
package net.minecraftforge.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(UUID.fromString("41C82C87-7AfB-4024-BA57-13D2C99CAE77"), "[Minecraft]");
    /**
     * Entries stay for good here; Forge drops a level's fake players on unload.
     */
    private static final Map<ServerLevel, Map<GameProfile, FakePlayer>> FAKE_PLAYERS = new HashMap<>();

    public static FakePlayer getMinecraft(ServerLevel level) { return get(level, MINECRAFT); }

    public static synchronized FakePlayer get(ServerLevel level, GameProfile username) {
        return FAKE_PLAYERS.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(username, p -> new FakePlayer(level, p));
    }
}
