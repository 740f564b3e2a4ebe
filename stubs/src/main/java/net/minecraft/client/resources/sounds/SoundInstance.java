// Stand-in for Minecraft's SoundInstance: a sound to play (nothing is heard here).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
