// Stand-in for Minecraft's GameTest: only the members this mod calls.
package net.minecraft.gametest.framework;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.METHOD)
public @interface GameTest {
    /** The structure template the test stands on. */
    String m_177046_() default "";

    /** Ticks the test may run before it fails. */
    int m_177042_() default 100;

    /** The batch the test runs in. */
    String m_177043_() default "defaultBatch";
}
