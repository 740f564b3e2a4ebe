// Stand-in for Minecraft's BeforeBatch: only the members this mod calls.
package net.minecraft.gametest.framework;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.METHOD)
public @interface BeforeBatch {
    /** The batch this method prepares; it is given the test level. */
    String m_177037_();
}
