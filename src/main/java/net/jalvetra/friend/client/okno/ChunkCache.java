/*
 * Holds decoded sections from world packets, keyed by packed section coordinates, and serves them
 * as a read-only world view for rendering. accept gates packets on the open screen, load evicts
 * then stores sections, and dirty and removed record what changed for package code to read. Every
 * point lookup passes through getChunk's one-entry memo, while column heights are memoized in
 * tops; both memos are dropped whenever the stored set changes. All state lives in the single
 * instance ОН.
 */
package net.jalvetra.friend.client.okno;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.jalvetra.friend.okno.ОкноБориМир;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1920;
import net.minecraft.class_1944;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2804;
import net.minecraft.class_2826;
import net.minecraft.class_310;
import net.minecraft.class_3568;
import net.minecraft.class_3610;
import net.minecraft.class_4076;
import net.minecraft.class_6539;
import net.minecraft.class_7924;

/// Client-side copy of the world sections the server sends for the window.
/// Answers block, light and biome queries as a [class_1920].
@Environment(EnvType.CLIENT)
public final class ChunkCache implements class_1920
{
	/**
	 * The one shared instance; the private constructor prevents others.
	 */
	public static final ChunkCache ОН = new ChunkCache();

	private final Long2ObjectOpenHashMap<CachedChunk> chunks = new Long2ObjectOpenHashMap<>();
	/// Keys of sections that were stored or whose neighbours changed.
	final LongOpenHashSet dirty = new LongOpenHashSet();
	/// Keys of sections that were evicted.
	final LongArrayList removed = new LongArrayList();
	/**
	 * Memo of getTopY results keyed by x in the high and z in the low 32 bits, cleared by load and
	 * clear because stored sections change the answer.
	 */
	private final Long2IntOpenHashMap tops = new Long2IntOpenHashMap();
	/**
	 * -1 means no generation yet, so the first packet with any other generation triggers a clear
	 * and is adopted.
	 */
	private int generation = -1;

	/// Single-entry cache of the last looked-up section.
	private long lastKey = Long.MIN_VALUE;
	private CachedChunk lastChunk;

	private ChunkCache()
	{
	}

	/// Applies a world packet only while a world is loaded and the window
	/// screen is open.
	static void accept(ОкноБориМир packet)
	{
		class_310 client = class_310.method_1551();
		if (
			client.field_1687 == null
			|| !(client.field_1755 instanceof BoryaMenuScreen)
		)
		{
			return;
		}
		ОН.load(
			packet,
			client.field_1687
				.method_30349()
				.method_30530(class_7924.field_41236)
		);
	}

	/// Stores the packet's sections; a packet of another generation clears
	/// the cache first.
	void load(ОкноБориМир packet, class_2378<class_1959> biomes)
	{
		// Example: a cache at generation 3 receiving a packet marked 4 drops every section,
		// listing them in removed, before applying the packet.
		if (packet.боря() != this.generation)
		{
			clear();
			this.generation = packet.боря();
		}
		// Evict first, then store.
		for (long key : packet.убрать())
		{
			// Only keys actually present are recorded, so duplicate or unknown evictions add
			// nothing; the key also leaves dirty since it no longer has data.
			if (this.chunks.remove(key) != null)
			{
				this.removed.add(key);
				this.dirty.remove(key);
				markNeighbors(key);
			}
		}
		for (ОкноБориМир.Кусок chunk : packet.куски())
		{
			// Each section is decoded into a fresh container over the biome registry; if reading
			// fails, nothing is stored and any older entry under that key stays.
			class_2826 section = new class_2826(biomes);
			try
			{
				section.method_12258(
					new class_2540(
						Unpooled.wrappedBuffer(chunk.блоки())
					)
				);
			}
			catch (RuntimeException exception)
			{
				// Malformed block data (a corrupt or foreign
				// packet): drop the chunk rather than crash the
				// client through the packet handler.
				continue;
			}
			// put replaces any older section under the same key.
			this.chunks.put(
				chunk.где(),
				new CachedChunk(
					section,
					toLightLayer(chunk.небо()),
					toLightLayer(chunk.свет())
				)
			);
			this.dirty.add(chunk.где());
			markNeighbors(chunk.где());
		}
		// Both memos are reset after the loops, otherwise evicted or replaced sections could still
		// be returned.
		this.lastKey = Long.MIN_VALUE;
		this.lastChunk = null;
		this.tops.clear();
	}

	/// Marks the stored neighbours of a section as dirty.
	private void markNeighbors(long key)
	{
		for (class_2350 direction : class_2350.values())
		{
			// Only stored neighbours are marked, so dirty only ever holds keys present in chunks.
			long neighbor = class_4076.method_18679(key, direction);
			if (this.chunks.containsKey(neighbor))
			{
				this.dirty.add(neighbor);
			}
		}
	}

	/// A full 2048-byte array is used as is; otherwise the low four bits of
	/// the first byte fill the whole layer.
	private static class_2804 toLightLayer(byte[] data)
	{
		// Example: an empty array gives a layer filled with 0, and a one-byte array holding 0x2F a
		// layer filled with 15.
		return data.length == 2048
			? new class_2804(data)
			: new class_2804(data.length > 0 ? data[0] & 0b1111 : 0);
	}

	void clear()
	{
		// Every stored key is reported in removed before the map is emptied, so readers of removed
		// also learn of sections dropped by a generation change.
		this.removed.addAll(this.chunks.keySet());
		this.chunks.clear();
		this.dirty.clear();
		this.generation = -1;
		this.tops.clear();
		this.lastKey = Long.MIN_VALUE;
		this.lastChunk = null;
	}

	boolean hasChunk(long key)
	{
		return this.chunks.containsKey(key);
	}

	class_2826 getSection(long key)
	{
		CachedChunk chunk = this.chunks.get(key);
		if (chunk == null)
		{
			return null;
		}
		return chunk.blocks;
	}

	// A decoded section: its blocks with sky and block light.
	@Environment(EnvType.CLIENT)
	private record CachedChunk(
		class_2826 blocks,
		class_2804 sky,
		class_2804 light
	)
	{
	}

	private CachedChunk getChunk(int x, int y, int z)
	{
		// x >> 4 floors toward negative infinity, so x = -1 lands in section -1, not 0.
		long key = class_4076.method_18685(x >> 4, y >> 4, z >> 4);
		if (key != this.lastKey)
		{
			this.lastChunk = this.chunks.get(key);
			this.lastKey = key;
		}
		return this.lastChunk;
	}

	/// Height just above the topmost solid or fluid block of the column,
	/// cached per column. Without such a block it is the bottom of the lowest
	/// stored section, and Integer.MIN_VALUE when no section is stored.
	int getTopY(int x, int z)
	{
		// Example: x = 1, z = -1 gives key 0x1FFFFFFFF; masking z keeps its sign bits from
		// overwriting x.
		long key = (long) x << 32 ^ z & 0xFFFFFFFFL;
		if (this.tops.containsKey(key))
		{
			return this.tops.get(key);
		}
		int sx = x >> 4;
		int sz = z >> 4;
		int bottom = Integer.MAX_VALUE;
		int top = Integer.MIN_VALUE;
		// Every stored key is scanned to find this column's lowest and highest section, so the
		// cost grows with cache size, which is why results are memoized.
		for (long column : this.chunks.keySet())
		{
			if (
				class_4076.method_18686(column) == sx
				&& class_4076.method_18690(column) == sz
			)
			{
				bottom = Math.min(bottom, class_4076.method_18689(column));
				top = Math.max(top, class_4076.method_18689(column));
			}
		}
		int answer = bottom == Integer.MAX_VALUE
			? Integer.MIN_VALUE
			: bottom << 4;
		// Sections are walked top-down and rows 15 to 0, so the first hit is the highest block;
		// gaps between stored sections are skipped.
		for (int sy = top; sy >= bottom && bottom != Integer.MAX_VALUE; --sy)
		{
			CachedChunk chunk =
				this.chunks.get(class_4076.method_18685(sx, sy, sz));
			if (chunk == null)
			{
				continue;
			}
			for (int ly = 15; ly >= 0; --ly)
			{
				class_2680 block = chunk.blocks
					.method_12254(x & 0xF, ly, z & 0xF);
				if (
					block.method_51366()
					|| !block.method_26227().method_15769()
				)
				{
					// Example: a hit in section 4 at row 2 gives (4 << 4) + 2 + 1 = 67.
					answer = (sy << 4) + ly + 1;
					this.tops.put(key, answer);
					return answer;
				}
			}
		}
		this.tops.put(key, answer);
		return answer;
	}

	class_1959 getBiome(int x, int y, int z)
	{
		CachedChunk chunk = getChunk(x, y, z);
		if (chunk == null)
		{
			return null;
		}
		// Biomes are indexed per 4 blocks, so local coordinates are divided by 4: x = 13 gives
		// index 3.
		return chunk.blocks
			.method_38293((x & 0xF) >> 2, (y & 0xF) >> 2, (z & 0xF) >> 2)
			.comp_349();
	}

	public boolean есть(class_2338 pos)
	{
		return getChunk(pos.method_10263(), pos.method_10264(), pos.method_10260())
			!= null;
	}

	@Override
	public class_2680 method_8320(class_2338 pos)
	{
		CachedChunk chunk = getChunk(pos.method_10263(), pos.method_10264(), pos.method_10260());
		if (chunk == null)
		{
			// Positions outside stored sections read as field_10124's default state.
			return class_2246.field_10124.method_9564();
		}
		return chunk.blocks.method_12254(
			pos.method_10263() & 15,
			pos.method_10264() & 15,
			pos.method_10260() & 15
		);
	}

	@Override
	public class_3610 method_8316(class_2338 pos)
	{
		return method_8320(pos).method_26227();
	}

	@Override
	public class_2586 method_8321(class_2338 pos)
	{
		return null;
	}

	@Override
	public int method_31605()
	{
		// With method_31607 this declares a fixed span of 4096 blocks starting at -2048,
		// independent of the loaded world.
		return 4096;
	}

	@Override
	public int method_31607()
	{
		return -2048;
	}

	/// Fixed face shading per direction; full brightness when unshaded.
	public float method_24852(class_2350 direction, boolean shaded)
	{
		if (!shaded)
		{
			return 1.0F;
		}
		// field_11036 keeps full brightness and field_11033 halves it, one pair gets 0.8 and the
		// other 0.6; the switch covers all six values, so no default is needed.
		return switch (direction)
		{
			case field_11036 -> 1.0F;
			case field_11033 -> 0.5F;
			case field_11035, field_11043 -> 0.8F;
			case field_11039, field_11034 -> 0.6F;
		};
	}

	@Override
	public class_3568 method_22336()
	{
		class_310 client = class_310.method_1551();
		// Delegates to the loaded world's object, or null when no world is loaded.
		return client.field_1687 != null ? client.field_1687.method_22336() : null;
	}

	@Override
	public int method_8314(
		class_1944 type,
		class_2338 pos
	)
	{
		CachedChunk chunk = getChunk(pos.method_10263(), pos.method_10264(), pos.method_10260());
		if (chunk == null)
		{
			// Without a section, field_9284 reads as 15 and any other type as 0.
			return type == class_1944.field_9284 ? 15 : 0;
		}
		class_2804 layer =
			type == class_1944.field_9284 ? chunk.sky : chunk.light;
		return layer.method_12139(
			pos.method_10263() & 15,
			pos.method_10264() & 15,
			pos.method_10260() & 15
		);
	}

	@Override
	public int method_22335(class_2338 pos, int ambientDarkness)
	{
		// Example: block light 4, sky light 15 and darkness 11 give max(4, 4) = 4.
		return Math.max(
			method_8314(class_1944.field_9282, pos),
			method_8314(class_1944.field_9284, pos) - ambientDarkness
		);
	}

	/// Averages the colour over the stored biomes of the 5x5 area around the
	/// position; white when none is stored.
	@Override
	public int method_23752(class_2338 pos, class_6539 colorResolver)
	{
		int r = 0;
		int g = 0;
		int b = 0;
		int n = 0;
		// Only x and z are offset; y stays at the position's height.
		for (int dx = -2; dx <= 2; ++dx)
		{
			for (int dz = -2; dz <= 2; ++dz)
			{
				class_1959 biome = getBiome(
					pos.method_10263() + dx,
					pos.method_10264(),
					pos.method_10260() + dz
				);
				if (biome == null)
				{
					continue;
				}
				int color = colorResolver.getColor(
					biome,
					pos.method_10263() + dx,
					pos.method_10260() + dz
				);
				// Channels are summed separately and divided by n at the end with truncation:
				// 0x102030 and 0x112131 average to 0x102030.
				r += color >> 16 & 0xFF;
				g += color >> 8 & 0xFF;
				b += color & 0xFF;
				++n;
			}
		}
		if (n == 0)
		{
			return 0xFFFFFF;
		}
		return (r / n) << 16 | (g / n) << 8 | (b / n);
	}
}
