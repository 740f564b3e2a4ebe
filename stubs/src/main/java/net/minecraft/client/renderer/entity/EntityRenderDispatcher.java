// Stand-in for Minecraft's EntityRenderDispatcher: only the members this mod calls; the camera sits at the client player's eyes.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public double m_114471_(Entity entity) {
        Entity camera = Minecraft.m_91087_().f_91074_;
        if (camera == null) return Double.MAX_VALUE;
        double dx = entity.m_20185_() - camera.m_20185_();
        double dy = entity.m_20186_() - camera.m_20186_();
        double dz = entity.m_20189_() - camera.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    public Quaternionf m_253208_() {
        return new Quaternionf();
    }
}
