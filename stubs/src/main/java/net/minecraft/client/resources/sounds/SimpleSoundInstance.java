// Stand-in for Minecraft's SimpleSoundInstance: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only the sound and pitch; the game's instance also holds volume, category and position.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float pitch;

    private SimpleSoundInstance(SoundEvent sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, pitch);
    }
}
