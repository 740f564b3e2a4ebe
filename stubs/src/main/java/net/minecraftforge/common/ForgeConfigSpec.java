// Stand-in for Forge's ForgeConfigSpec: a built config whose values start at their defaults, or are read from its toml file (night-config), and can be set.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Forge's ForgeConfigSpec has no load methods; there, the mod config system fills it from the file
 * and keeps it synced. This stub holds values in its own map, filled only by these load methods,
 * and set never writes to the file.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, Object> storage = new ConcurrentHashMap<>();
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Fills every value with its default (the values are read from memory; no file is kept). */
    public void load() {
        for (ConfigValue<?> v : values) storage.putIfAbsent(v.path, v.defaultSupplier.get());
        loaded = true;
    }

    /** Reads the values from the toml file; a value missing, of the wrong kind or out of its range takes its default, and the file is written back then (with the comments). */
    public synchronized void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build();
            if (Files.exists(file)) config.load();
            boolean corrected = false;
            for (ConfigValue<?> v : values) {
                Object read = v.fromFile(config.get(v.path));
                // An out-of-range number takes the default here, while Forge's range correction
                // clamps it to the nearer bound: 12 read for a 0..10 value becomes 10 in Forge but
                // the default in this stub.
                boolean good = read != null && (v.validator == null ? v.defaultSupplier.get().getClass().isInstance(read) : v.validator.test(read));
                storage.put(v.path, good ? read : v.defaultSupplier.get());
                if (!good) { config.set(v.path, v.toFile(storage.get(v.path))); corrected = true; }
                if (v.comment != null) config.setComment(v.path, v.comment);
            }
            if (corrected) config.save();
            config.close();
        } catch (RuntimeException | java.io.IOException e) {
            throw new IllegalStateException("Could not read config " + file, e); // a file that is no toml at all
        }
        loaded = true;
    }

    public boolean isLoaded() { return loaded; }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... comment) { this.comment = String.join("\n", comment); return this; }

        public Builder push(String section) { return push(split(section)); }

        public Builder push(List<String> sections) { path.addAll(sections); return this; }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + path);
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) { return add(new ConfigValue<>(full(name), () -> defaultValue, null)); }

        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(full(name), () -> defaultValue)); }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(full(name), () -> defaultValue, o -> o instanceof Integer i && i >= min && i <= max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(full(name), () -> defaultValue, o -> o instanceof Long i && i >= min && i <= max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(full(name), () -> defaultValue, o -> o instanceof Double d && d >= min && d <= max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) { return add(new EnumValue<>(full(name), () -> defaultValue)); }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> name, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            List<String> p = new ArrayList<>(path);
            p.addAll(name);
            return add(new ConfigValue<>(p, defaultSupplier, o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) { value.comment = comment; comment = null; values.add(value); return value; }

        private List<String> full(String name) { List<String> p = new ArrayList<>(path); p.addAll(split(name)); return p; }

        private static List<String> split(String name) { return Arrays.asList(name.split("\\.")); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private ForgeConfigSpec spec;
        String comment;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = Collections.unmodifiableList(path);
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        public List<String> getPath() { return path; }

        /** The value as the file holds it, in the kind this value keeps (null when it can't be). */
        Object fromFile(Object read) { return read; }
        Object toFile(Object value) { return value; }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null) throw new NullPointerException("Cannot get config value before spec is built");
            if (!spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return (T) spec.storage.get(path);
        }

        /** Sets the value; one the spec's range or check refuses is replaced by the default, as a corrected config is. */
        public void set(T value) {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot set config value before config is loaded.");
            // Forge's set stores the given value unchecked; this stub swaps a value its check
            // refuses for the default.
            spec.storage.put(path, validator == null || validator.test(value) ? value : defaultSupplier.get());
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> def) { super(path, def, o -> o instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> def, Predicate<Object> check) { super(path, def, check); }
        @Override Object fromFile(Object read) { return read instanceof Long l && l == l.intValue() ? Integer.valueOf(l.intValue()) : read; }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, Supplier<Long> def, Predicate<Object> check) { super(path, def, check); }
        @Override Object fromFile(Object read) { return read instanceof Integer i ? Long.valueOf(i) : read; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Supplier<Double> def, Predicate<Object> check) { super(path, def, check); }
        @Override Object fromFile(Object read) { return read instanceof Number n ? Double.valueOf(n.doubleValue()) : read; }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, Supplier<T> def) { super(path, def, o -> o != null); }
        @Override Object fromFile(Object read) {
            // Names must match exactly here, while Forge reads enum names ignoring case by
            // default, so a lower-case name in the file is corrected to the default by this stub
            // but accepted by Forge.
            for (T e : ((ConfigValue<T>) this).defaultSupplier.get().getDeclaringClass().getEnumConstants()) if (e.name().equals(read)) return e;
            return null;
        }
        @Override Object toFile(Object value) { return ((Enum<?>) value).name(); }
    }
}
