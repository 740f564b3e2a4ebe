// Stand-in for Minecraft's ClientLevel: in one process the client's level reads the server level it mirrors.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.m_46472_(), true);
        this.server = server;
    }

    /** The client's own player under its id, as in the game; any other entity is read from the server level. */
    @Override public Entity m_6815_(int id) {
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        return self != null && self.m_19879_() == id ? self : server.m_6815_(id);
    }
    @Override public long m_46467_() { return server.m_46467_(); }
    @Override public RecipeManager m_7465_() { return server.m_7465_(); }
    @Override public RegistryAccess m_9598_() { return server.m_9598_(); }
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return server.m_204166_(pos); }

    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }
}
