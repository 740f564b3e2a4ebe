// Stand-in for Minecraft's DensityFunction: only the members this mod calls (density itself is plain).
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    double m_207386_(FunctionContext context);
    void m_207362_(double[] values, ContextProvider provider);
    double m_207402_();
    double m_207401_();

    interface FunctionContext {}
    interface ContextProvider {}
}
