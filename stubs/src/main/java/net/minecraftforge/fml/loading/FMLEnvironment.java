// Stand-in for Forge's FMLEnvironment: which side this process runs as (the host runs as the client).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
