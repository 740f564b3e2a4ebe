// Stand-in for Minecraft's ThrownTridentRenderer: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class ThrownTridentRenderer {
    public static final ResourceLocation f_116094_ = new ResourceLocation("minecraft", "textures/entity/trident.png");
}
