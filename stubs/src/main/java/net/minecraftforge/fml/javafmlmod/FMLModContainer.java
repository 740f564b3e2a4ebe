// Stand-in for Forge's FMLModContainer: constructs a @Mod class and puts its @Mod.EventBusSubscriber classes on their buses.
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class FMLModContainer {
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final List<FMLModContainer> LOADED = new ArrayList<>();
    private final FMLJavaModLoadingContext context;
    private final Object mod;

    private FMLModContainer(FMLJavaModLoadingContext context, Object mod) { this.context = context; this.mod = mod; }

    /** Constructs the mod with its context active, then registers every subscriber class under the mod class's package. */
    public static FMLModContainer construct(Class<?> modClass) {
        Mod info = modClass.getAnnotation(Mod.class);
        if (info == null) throw new IllegalArgumentException(modClass + " has no @Mod");
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(info.value());
        context.modClass = modClass;
        FMLJavaModLoadingContext.activate(context);
        Object mod;
        // A failure surfaces as a RuntimeException here, where Forge's loader raises a
        // ModLoadingException.
        try {
            mod = modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to create mod instance. ModID: " + info.value(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to create mod instance. ModID: " + info.value(), e);
        }
        // Only classes under the mod class's package are scanned here. Forge takes every
        // @Mod.EventBusSubscriber class in the whole mod file from its scan data.
        for (String name : subscribers(modClass)) {
            try {
                Class<?> c = Class.forName(name, true, modClass.getClassLoader());
                Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
                String owner = s.modid().isEmpty() ? info.value() : s.modid();
                if (!owner.equals(info.value()) || !List.of(s.value()).contains(FMLEnvironment.dist)) continue;
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS).register(c);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        FMLModContainer container = new FMLModContainer(context, mod);
        LOADED.add(container);
        return container;
    }

    /** The mods constructed so far, in load order. */
    public static List<FMLModContainer> loaded() { return List.copyOf(LOADED); }

    public IEventBus getEventBus() { return context.getModEventBus(); }

    public FMLJavaModLoadingContext getContext() { return context; }

    /** Class names under the mod class's package that carry @Mod.EventBusSubscriber, read without loading them. */
    private static List<String> subscribers(Class<?> modClass) {
        List<String> found = new ArrayList<>();
        String pkg = modClass.getPackageName().replace('.', '/');
        try {
            URI where = modClass.getProtectionDomain().getCodeSource().getLocation().toURI();
            Path root = Files.isDirectory(Path.of(where)) ? Path.of(where) : FileSystems.newFileSystem(Path.of(where)).getPath("/");
            Path start = root.resolve(pkg);
            if (!Files.isDirectory(start)) return found;
            try (Stream<Path> files = Files.walk(start)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                    try (InputStream in = Files.newInputStream(p)) {
                        ClassReader reader = new ClassReader(in);
                        boolean[] marked = new boolean[1];
                        reader.accept(new ClassVisitor(Opcodes.ASM9) {
                            @Override
                            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                                if (SUBSCRIBER.equals(desc)) marked[0] = true;
                                return null;
                            }
                        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                        if (marked[0]) found.add(reader.getClassName().replace('/', '.'));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot scan " + modClass.getName() + "'s classes", e);
        }
        return found;
    }
}
