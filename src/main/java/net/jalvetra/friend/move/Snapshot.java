/*
 * Copies the chunks loaded around a point into per-chunk section containers and column tops, then
 * answers block and fluid reads from that copy alone. around fills it from the chunk source
 * without loading anything new. Reads go through chunkAt, which caches the last chunk looked up,
 * then pick the section by y and the cell by the low four bits of each coordinate. Reads above or
 * below the world and in empty sections give air; reads in a chunk that was not copied give
 * UNKNOWN and increase unknown. top feeds the router's sky check, and section builds a full chunk
 * section only on request.
 */
package net.jalvetra.friend.move;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2841;
import net.minecraft.class_2902;
import net.minecraft.class_3610;
import net.minecraft.class_6880;
import net.minecraft.class_7522;

/**
 * A bounded copy of the loaded chunks around a point, read without going
 * back to the level after it is taken.
 *
 * <p>A chunk that was not loaded when the copy was taken reads as a solid
 * block.</p>
 */
public final class Snapshot implements class_1922 {

    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    /**
     * Every read in an uncopied chunk returns this state, so nothing past the copied area reads as
     * open.
     */
    private static final class_2680 UNKNOWN = class_2246.field_10499.method_9564();

    /**
     * Map.copyOf makes the chunk table unmodifiable once built.
     */
    private final Map<Long, ChunkData> chunks;
    private final int minY;
    private final int height;
    private final int bottomSection;

    /** Whether the copied dimension is ultra-warm. */
    private final boolean ultraWarm;

    /**
     * Counts reads, not cells: the same missing cell read twice counts twice.
     */
    private int unknown;
    /** The last chunk looked up, since reads come in runs. */
    private ChunkData recent;
    /**
     * chunkAt caches misses as well, so a run of reads in an uncopied chunk skips the map after
     * the first.
     */
    private long recentKey = Long.MIN_VALUE;

    private Snapshot(Map<Long, ChunkData> map, int minY, int height, boolean ultraWarm) {
        this.chunks = Map.copyOf(map);
        this.minY = minY;
        this.height = height;
        // floorDiv rounds down for negative heights: minY -64 gives section -4.
        this.bottomSection = Math.floorDiv(minY, 16);
        this.ultraWarm = ultraWarm;
    }

    public boolean ultraWarm() { return ultraWarm; }

    /** Reads answered as unknown because the chunk was not copied. */
    public int unknown() { return unknown; }

    public int size() { return chunks.size(); }

    @Override public int method_31607() { return minY; }
    @Override public int method_31605() { return height; }

    // Block entities are not copied.
    @Override public class_2586 method_8321(class_2338 pos) { return null; }

    /** Copies the loaded chunks within {@code blocks} of the centre. */
    public static Snapshot around(class_1937 level, class_2338 centre, int blocks) {
        // Shifting right by 4 floors division by 16, so negative coordinates land in the right
        // chunk: centre x 0 with blocks 20 spans chunks -2 to 1.
        int minX = (centre.method_10263() - blocks) >> 4, maxX = (centre.method_10263() + blocks) >> 4;
        int minZ = (centre.method_10260() - blocks) >> 4, maxZ = (centre.method_10260() + blocks) >> 4;
        Map<Long, ChunkData> map = new HashMap<>();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // false: nothing here may load a chunk
                class_2818 chunk = level.method_8398().method_12126(x, z, false);
                // Only chunks the source returns are copied; every other chunk in the square stays
                // out of the map.
                if (chunk != null) map.put(key(x, z), ChunkData.copy(chunk));
            }
        }
        return new Snapshot(map, level.method_31607(), level.method_31605(), level.method_8597().comp_644());
    }

    /**
     * The section at a chunk column and absolute section y, or null where the
     * chunk was not copied or the section was empty.
     */
    public class_2826 section(int x, int sectionY, int z) {
        ChunkData data = chunkAt(x, z);
        // sectionY is absolute; subtracting bottomSection turns it into an array index, and
        // out-of-range values give null.
        int index = sectionY - bottomSection;
        SectionData section = data == null || index < 0 || index >= data.sections.length
                ? null : data.sections[index];
        return section == null ? null : section.asSection();
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        int y = pos.method_10264();
        if (y < minY || y >= minY + height) return AIR; // above or below the world: air
        ChunkData data = chunkAt(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (data == null) { unknown++; return UNKNOWN; }
        // With minY -64, y -1 shifts to section -1, which is index 3.
        int sectionIndex = (y >> 4) - bottomSection;
        SectionData section = sectionIndex < 0 || sectionIndex >= data.sections.length
                ? null : data.sections[sectionIndex];
        if (section == null) return AIR;
        // The low four bits pick the cell inside the 16-cube section.
        return section.blocks.method_12321(pos.method_10263() & 15, y & 15, pos.method_10260() & 15);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        // Fluid comes from the block state, so uncopied chunks report UNKNOWN's fluid and heights
        // outside the world report air's.
        return method_8320(pos).method_26227();
    }

    /** The stored top of a column, or {@link Integer#MIN_VALUE} where the chunk was not copied. */
    public int top(int x, int z) {
        ChunkData data = chunkAt(x >> 4, z >> 4);
        // Column index z·16 + x, the same layout copy uses to fill tops.
        return data == null ? Integer.MIN_VALUE : data.tops[((z & 15) << 4) | (x & 15)];
    }

    private static long key(int x, int z) {
        // x fills the high 32 bits and z the low 32 bits, masked unsigned so a negative z cannot
        // spill into x's half; distinct chunk pairs get distinct keys.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private ChunkData chunkAt(int x, int z) {
        long k = key(x, z);
        if (k != recentKey) { recent = chunks.get(k); recentKey = k; }
        return recent;
    }

    /**
     * One copied section, kept as its block and biome containers and built
     * into a chunk section only when one is asked for.
     */
    private static final class SectionData {

        final class_2841<class_2680> blocks;
        final class_7522<class_6880<class_1959>> biomes;

        private class_2826 materialized;

        SectionData(class_2841<class_2680> blocks, class_7522<class_6880<class_1959>> biomes) {
            this.blocks = blocks;
            this.biomes = biomes;
        }

        /** Built on first ask; the section is shared from then on. */
        synchronized class_2826 asSection() {
            // Built on first request; the lock ensures that concurrent callers all receive the
            // same instance.
            if (materialized == null) materialized = new class_2826(blocks, biomes);
            return materialized;
        }
    }

    /** A chunk's copied sections, plus a top per column. */
    private static final class ChunkData {

        final SectionData[] sections;
        /** Per column: the surface heightmap sample plus one. */
        final int[] tops;

        private ChunkData(SectionData[] sections, int[] tops) {
            this.sections = sections;
            this.tops = tops;
        }

        static ChunkData copy(class_2818 chunk) {
            class_2826[] chunkSections = chunk.method_12006();
            SectionData[] sections = new SectionData[chunkSections.length];
            for (int i = 0; i < chunkSections.length; i++) {
                class_2826 section = chunkSections[i];
                // Missing and empty sections stay null in the array, and method_8320 reads them as
                // air.
                if (section == null || section.method_38292()) continue;
                // Biomes are copied straight from a paletted container, else
                // cell by cell into a fresh one.
                class_7522<class_6880<class_1959>> sourceBiomes = section.method_38294();
                class_2841<class_6880<class_1959>> biomes = sourceBiomes.method_44350();
                if (sourceBiomes instanceof class_2841<class_6880<class_1959>> container) {
                    biomes = container.method_39957();
                } else {
                    // Biomes are held on a 4×4×4 grid per section, hence the bounds of 4.
                    for (int y = 0; y < 4; y++) {
                        for (int z = 0; z < 4; z++) {
                            for (int x = 0; x < 4; x++) {
                                biomes.method_35321(x, y, z, sourceBiomes.method_12321(x, y, z));
                            }
                        }
                    }
                }
                sections[i] = new SectionData(section.method_12265().method_39957(), biomes);
            }
            int[] tops = new int[16 * 16];
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    // isSkyOpen compares a cell's y against this stored value.
                    tops[(z << 4) | x] = chunk.method_12005(class_2902.class_2903.field_13203, x, z) + 1;
                }
            }
            return new ChunkData(sections, tops);
        }
    }
}
