// Stand-in for Minecraft's Structure: a kind of generated structure (its biomes, step, terrain fitting) and how a start is made.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    protected final StructureSettings f_226555_;

    protected Structure(StructureSettings settings) { this.f_226555_ = settings; }

    /** simpleCodec: the structure made from its settings as a data file gives them (biomes as a "#tag", step, terrain_adaptation). */
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        return new Codec<>() {
            // Encoding writes an empty map whatever the input, whereas the game's codec writes the
            // settings.
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) { return DataResult.success(ops.createMap(Map.of())); }
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                Map<String, T> map = ops.getMapValues(input).result().orElse(Map.of());
                // Biomes are read only as a "#tag" string; a list of ids, a single id or an
                // unknown tag all give the empty set here, where the game reads any of the first
                // two and fails on the last.
                String biomes = map.containsKey("biomes") ? ops.getStringValue(map.get("biomes")).result().orElse("") : "";
                HolderSet<Biome> set = biomes.startsWith("#")
                        ? new RegistryAccess().m_175515_(Registries.f_256952_).m_203431_(TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(biomes.substring(1)))).map(n -> (HolderSet<Biome>) n).orElse(HolderSet.m_205809_())
                        : HolderSet.m_205809_();
                // A missing step falls back to surface_structures here; the game requires the
                // field and fails without it.
                String step = map.containsKey("step") ? ops.getStringValue(map.get("step")).result().orElse("surface_structures") : "surface_structures";
                String terrain = map.containsKey("terrain_adaptation") ? ops.getStringValue(map.get("terrain_adaptation")).result().orElse("none") : "none";
                // An unknown step or terrain name throws IllegalArgumentException from valueOf
                // instead of giving an error result, and spawn_overrides, which the game requires,
                // is never read.
                return DataResult.success(Pair.of(factory.apply(new StructureSettings(set, GenerationStep.Decoration.valueOf(step.toUpperCase(java.util.Locale.ROOT)),
                        TerrainAdjustment.valueOf(terrain.toUpperCase(java.util.Locale.ROOT)))), input));
            }
        };
    }

    private net.minecraftforge.common.world.ModifiableStructureInfo modifiableStructureInfo;

    /** Forge: the settings as made, and as the structure modifiers left them (their biomes are what generation reads). */
    public net.minecraftforge.common.world.ModifiableStructureInfo modifiableStructureInfo() {
        if (modifiableStructureInfo == null) modifiableStructureInfo = new net.minecraftforge.common.world.ModifiableStructureInfo(
                new net.minecraftforge.common.world.ModifiableStructureInfo.StructureInfo(f_226555_.biomes()));
        return modifiableStructureInfo;
    }
    public HolderSet<Biome> m_226559_() { return modifiableStructureInfo().get().biomes(); }
    public GenerationStep.Decoration m_226619_() { return f_226555_.step(); }
    public TerrainAdjustment m_226620_() { return f_226555_.terrainAdaptation(); }
    /** adjustBoundingBox: room around the box for terrain fitting. */
    public BoundingBox m_226569_(BoundingBox box) { return m_226620_() != TerrainAdjustment.NONE ? box.m_191961_(12) : box; }
    public abstract StructureType<?> m_213658_();
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    /** findValidGenerationPoint: a generation point whose biome the structure accepts. */
    public Optional<GenerationStub> m_262864_(GenerationContext context) {
        return m_214086_(context).filter(stub -> context.f_226630_().test(context.f_226623_().m_203407_(stub.f_226669_().m_123341_() >> 2, stub.f_226669_().m_123342_() >> 2, stub.f_226669_().m_123343_() >> 2, context.f_226624_().m_224579_())));
    }
    /** generate: the start at the chunk, or the invalid start when nothing is made. */
    public StructureStart m_226596_(RegistryAccess registries, ChunkGenerator generator, BiomeSource biomes, RandomState randomState, StructureTemplateManager templates,
                                    long seed, ChunkPos chunk, int references, LevelHeightAccessor heights, Predicate<Holder<Biome>> validBiome) {
        GenerationContext context = new GenerationContext(registries, generator, biomes, randomState, templates, seed, chunk, heights, validBiome);
        Optional<GenerationStub> stub = m_262864_(context);
        if (stub.isPresent()) {
            StructurePiecesBuilder builder = stub.get().m_226677_();
            StructureStart start = new StructureStart(this, chunk, references, builder.m_192780_());
            if (start.m_73603_()) return start;
        }
        return StructureStart.f_73561_;
    }

    public record StructureSettings(HolderSet<Biome> biomes, GenerationStep.Decoration step, TerrainAdjustment terrainAdaptation) {}

    public record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, BiomeSource f_226623_, RandomState f_226624_, StructureTemplateManager f_226625_,
                                    WorldgenRandom f_226626_, long f_226627_, ChunkPos f_226628_, LevelHeightAccessor f_226629_, Predicate<Holder<Biome>> f_226630_) {
        public GenerationContext(RegistryAccess registries, ChunkGenerator generator, BiomeSource biomes, RandomState randomState, StructureTemplateManager templates,
                                 long seed, ChunkPos chunk, LevelHeightAccessor heights, Predicate<Holder<Biome>> validBiome) {
            this(registries, generator, biomes, randomState, templates, random(seed, chunk), seed, chunk, heights, validBiome);
        }
        private static WorldgenRandom random(long seed, ChunkPos chunk) {
            WorldgenRandom r = new WorldgenRandom(new LegacyRandomSource(0L));
            r.m_190068_(seed, chunk.f_45578_, chunk.f_45579_);
            return r;
        }
    }

    public record GenerationStub(BlockPos f_226669_, Either<Consumer<StructurePiecesBuilder>, StructurePiecesBuilder> generator) {
        public GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) { this(position, Either.left(generator)); }
        /** The pieces, built once. */
        public StructurePiecesBuilder m_226677_() {
            if (generator.right().isPresent()) return generator.right().get();
            StructurePiecesBuilder b = new StructurePiecesBuilder();
            generator.left().get().accept(b);
            return b;
        }
    }
}
