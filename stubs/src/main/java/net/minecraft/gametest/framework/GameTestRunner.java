// Stand-in for Minecraft's game test runner: runs @GameTest methods batch by batch, one at a time, each on its own plot.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class GameTestRunner {
    /** Plots are this many blocks apart, eight to a row; a plot is never given twice in a JVM, so no test meets another's leftovers. */
    private static final int SPACING = 512;
    private static int plot;

    public record Result(String name, Throwable failure, long ticks) {
        public boolean passed() {
            return failure == null;
        }
    }

    private GameTestRunner() {
    }

    /** Runs every test of the holders; tick advances the whole world by one tick (server, levels and events). */
    public static List<Result> run(ServerLevel level, BlockPos corner, Runnable tick, Class<?>... holders) {
        Map<String, List<Method>> batches = new TreeMap<>();
        List<Method> before = new ArrayList<>();
        for (Class<?> holder : holders) {
            for (Method m : holder.getDeclaredMethods()) {
                if (!Modifier.isStatic(m.getModifiers())) continue;
                GameTest test = m.getAnnotation(GameTest.class);
                if (test != null) batches.computeIfAbsent(test.m_177043_(), b -> new ArrayList<>()).add(m);
                if (m.isAnnotationPresent(BeforeBatch.class)) before.add(m);
            }
        }
        List<Result> results = new ArrayList<>();
        for (Map.Entry<String, List<Method>> batch : batches.entrySet()) {
            for (Method m : before) {
                if (m.getAnnotation(BeforeBatch.class).m_177037_().equals(batch.getKey())) call(m, level);
            }
            batch.getValue().sort(Comparator.comparing(m -> m.getDeclaringClass().getSimpleName() + "." + m.getName()));
            for (Method m : batch.getValue()) {
                BlockPos origin = corner.m_7918_(plot % 8 * SPACING, 0, plot / 8 * SPACING);
                plot++;
                results.add(runOne(level, origin, m, tick));
            }
        }
        return results;
    }

    private static Result runOne(ServerLevel level, BlockPos origin, Method m, Runnable tick) {
        level.m_6325_(origin.m_123341_() >> 4, origin.m_123343_() >> 4); // the plot's chunk loads, as placing the test's structure loads it
        GameTestHelper helper = new GameTestHelper(level, origin, m.getAnnotation(GameTest.class).m_177042_());
        try {
            call(m, helper);
        } catch (Throwable t) {
            helper.fail(t);
        }
        while (!helper.done()) {
            tick.run();
            helper.tick();
        }
        String name = m.getDeclaringClass().getSimpleName().toLowerCase() + "." + m.getName().toLowerCase();
        return new Result(name, helper.failure(), helper.m_177436_());
    }

    private static void call(Method m, Object arg) {
        try {
            m.setAccessible(true);
            m.invoke(null, arg);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
