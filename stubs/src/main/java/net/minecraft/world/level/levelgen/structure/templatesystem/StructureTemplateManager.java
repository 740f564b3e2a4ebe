// Stand-in for Minecraft's StructureTemplateManager: templates by id, read from data/<ns>/structures/<path>.nbt on the classpath; one that no file supplies comes back empty.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new ConcurrentHashMap<>();
    private final HolderGetter<Block> blocks;

    public StructureTemplateManager() { this(BuiltInRegistries.f_256975_); }
    public StructureTemplateManager(HolderGetter<Block> blocks) { this.blocks = blocks; }

    /** getOrCreate: the template, or a new empty one kept under the id. */
    public StructureTemplate m_230359_(ResourceLocation id) {
        Optional<StructureTemplate> found = m_230407_(id);
        if (found.isPresent()) return found.get();
        StructureTemplate made = new StructureTemplate();
        templates.put(id, Optional.of(made));
        return made;
    }
    /** get: the template held or read from its file, if any. */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) { return templates.computeIfAbsent(id, this::load); }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StructureTemplateManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            StructureTemplate template = new StructureTemplate();
            template.m_74638_(blocks, NbtIo.readCompressed(in));
            return Optional.of(template);
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't load structure " + id, e);
        }
    }
}
