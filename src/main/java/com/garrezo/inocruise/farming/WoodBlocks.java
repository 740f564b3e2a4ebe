/*
 * Supplies six block subclasses (pillar, planks, slab, stairs, fence, gate), each extending the
 * matching vanilla block and adding one boolean, burns, fixed in the constructor. The three fire
 * queries read only that flag and the shared constants, ignoring the state, level, position and
 * face they are given. With burns true, every class reports LOG_SPREAD as spread speed. Pillars
 * report LOG_BURN as flammability and the sawn pieces report SAWN_BURN, so planks catch four times
 * as easily as logs (20 against 5) while passing fire on at the same speed. With burns false the
 * flag answers false and both numbers are 0.
 */
package com.garrezo.inocruise.farming;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.WoodType;

/**
 * The block classes behind every {@link WoodFamily}. Each one reports fire spread and flammability
 * only when it was built to burn.
 */
public final class WoodBlocks {

    /** How fast a wooden block carries fire. */
    private static final int LOG_SPREAD = 5;
    /** How easily a log-shaped block catches light. */
    private static final int LOG_BURN = 5;
    /** How easily sawn timber (planks, slabs, stairs, fences, gates) catches light. */
    private static final int SAWN_BURN = 20;

    /**
     * Only the nested classes are used; the holder has no state and cannot be instantiated from
     * outside.
     */
    private WoodBlocks() {
    }

    /** The axis-rotating block: logs, stripped logs and the wood blocks. */
    public static class Pillar extends RotatedPillarBlock {
        /**
         * Set once per block instance and never changed, so a block's fire behaviour is the same
         * for every state and position it takes.
         */
        private final boolean burns;

        public Pillar(final Properties properties, final boolean burns) {
            super(properties);
            this.burns = burns;
        }

        @Override
        public boolean isFlammable(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            // Answers from the flag alone; state, level, pos and face are ignored, so every face
            // of every state reports the same.
            return this.burns;
        }

        @Override
        public int getFireSpreadSpeed(final BlockState state, final BlockGetter level, final BlockPos pos,
                                      final Direction face) {
            // A burning pillar returns LOG_SPREAD (5) and a non-burning one returns 0.
            return this.burns ? LOG_SPREAD : 0;
        }

        @Override
        public int getFlammability(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            // Logs and wood use LOG_BURN (5), a quarter of the SAWN_BURN (20) given to the sawn
            // pieces below.
            return this.burns ? LOG_BURN : 0;
        }
    }

    /** Planks. */
    public static class Planks extends Block {
        /**
         * Same role as in Pillar: one flag, fixed at construction, drives all three fire answers
         * below.
         */
        private final boolean burns;

        public Planks(final Properties properties, final boolean burns) {
            super(properties);
            this.burns = burns;
        }

        @Override
        public boolean isFlammable(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            return this.burns;
        }

        @Override
        public int getFireSpreadSpeed(final BlockState state, final BlockGetter level, final BlockPos pos,
                                      final Direction face) {
            return this.burns ? LOG_SPREAD : 0;
        }

        @Override
        public int getFlammability(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            // Planks differ from Pillar only here: flammability is 20 instead of 5, while spread
            // stays at 5.
            return this.burns ? SAWN_BURN : 0;
        }
    }

    /** Slabs. */
    public static class Slab extends SlabBlock {
        private final boolean burns;

        /**
         * Properties go to SlabBlock untouched; burns is kept only for the three fire overrides,
         * which use the same numbers as Planks.
         */
        public Slab(final Properties properties, final boolean burns) {
            super(properties);
            this.burns = burns;
        }

        @Override
        public boolean isFlammable(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            return this.burns;
        }

        @Override
        public int getFireSpreadSpeed(final BlockState state, final BlockGetter level, final BlockPos pos,
                                      final Direction face) {
            return this.burns ? LOG_SPREAD : 0;
        }

        @Override
        public int getFlammability(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            return this.burns ? SAWN_BURN : 0;
        }
    }

    /** Stairs. */
    public static class Stairs extends StairBlock {
        private final boolean burns;

        /**
         * base is handed to StairBlock unchanged; WoodFamily.register supplies the family's planks
         * state through it.
         */
        public Stairs(final Supplier<BlockState> base, final Properties properties, final boolean burns) {
            super(base, properties);
            this.burns = burns;
        }

        @Override
        public boolean isFlammable(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            return this.burns;
        }

        @Override
        public int getFireSpreadSpeed(final BlockState state, final BlockGetter level, final BlockPos pos,
                                      final Direction face) {
            return this.burns ? LOG_SPREAD : 0;
        }

        @Override
        public int getFlammability(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            return this.burns ? SAWN_BURN : 0;
        }
    }

    /** Fences. */
    public static class Fence extends FenceBlock {
        private final boolean burns;

        public Fence(final Properties properties, final boolean burns) {
            super(properties);
            this.burns = burns;
        }

        @Override
        public boolean isFlammable(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            return this.burns;
        }

        @Override
        public int getFireSpreadSpeed(final BlockState state, final BlockGetter level, final BlockPos pos,
                                      final Direction face) {
            // Fences spread fire at LOG_SPREAD like every class here; only flammability separates
            // logs from sawn timber.
            return this.burns ? LOG_SPREAD : 0;
        }

        @Override
        public int getFlammability(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            return this.burns ? SAWN_BURN : 0;
        }
    }

    /** Gates. */
    public static class Gate extends FenceGateBlock {
        private final boolean burns;

        /**
         * wood is passed straight to FenceGateBlock; WoodFamily.register gives each gate the
         * WoodType it creates for that family.
         */
        public Gate(final Properties properties, final WoodType wood, final boolean burns) {
            super(properties, wood);
            this.burns = burns;
        }

        @Override
        public boolean isFlammable(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            return this.burns;
        }

        @Override
        public int getFireSpreadSpeed(final BlockState state, final BlockGetter level, final BlockPos pos,
                                      final Direction face) {
            return this.burns ? LOG_SPREAD : 0;
        }

        @Override
        public int getFlammability(final BlockState state, final BlockGetter level, final BlockPos pos,
                                   final Direction face) {
            // With burns false this gives 0, like every other class here, so a family registered
            // as non-flammable reports zero for both numbers on all six block kinds.
            return this.burns ? SAWN_BURN : 0;
        }
    }
}
