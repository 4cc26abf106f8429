/*
 * Groups a set of packed cell positions into zones and returns them as a list. постройки splits
 * the cells into groups that touch in any of the 26 directions. зона turns each group into a
 * padded convex outline in x/z plus a height range. The main loop then repeatedly merges any two
 * zones that overlap, using the hull of both outlines, until no pair overlaps. All helpers are
 * pure and hold no state; оболочка supplies counter-clockwise vertices, which разделены's edge
 * normals and the parallel x/z arrays of Zone rely on.
 */
package net.jalvetra.friend.home;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2338;

/**
 * Зоны построек: связные группы клеток превращаются в выпуклые
 * многоугольники в плане с диапазоном высот, а пересекающиеся зоны
 * сливаются в одну.
 */
public final class Zones {

	/** Отступ вокруг каждой колонки клеток при построении зоны. */
	public static final double ПОЛЕ = 1.0;

	/**
	 * Одна зона: выпуклый многоугольник в плане (x, z), высоты
	 * [низ, верх) и число клеток, из которых она собрана.
	 */
	public record Zone(double[] x, double[] z,
			int низ, int верх, int клеток) {}

	private Zones() {}

	/**
	 * Зоны по набору клеток; пересекающиеся сливаются, пока есть что
	 * сливать.
	 */
	public static List<Zone> зоны(LongOpenHashSet клетки) {
		// Each building starts as its own zone; merging happens only afterwards, so two separate
		// groups whose padded outlines overlap still end up as one zone.
		List<Zone> все = new ArrayList<>();
		for (LongArrayList постройка : постройки(клетки)) {
			все.add(зона(постройка));
		}
		boolean слили = true;
		// The loop ends because every merge shrinks the list by one, so at most n-1 merges can
		// happen.
		while (слили) {
			слили = false;
			for (int i = 0; i < все.size(); i++) {
				for (int j = i + 1; j < все.size(); j++) {
					if (пересекаются(все.get(i), все.get(j))) {
						все.set(i, слить(все.get(i), все.get(j)));
						все.remove(j);
						слили = true;
						// After a merge the indices shift and the merged zone may now overlap
						// zones already checked, so the scan restarts from the first pair instead
						// of continuing.
						break;
					}
				}
				if (слили) {
					break;
				}
			}
		}
		return все;
	}

	/**
	 * Постройки: группы клеток, связанных соседством по всем 26
	 * направлениям.
	 */
	private static List<LongArrayList> постройки(
			LongOpenHashSet клетки) {
		// Works on a copy, so the caller's set is left untouched; each cell is removed from the
		// copy as soon as it is found, so no cell lands in two groups.
		LongOpenHashSet осталось = new LongOpenHashSet(клетки);
		List<LongArrayList> все = new ArrayList<>();
		while (!осталось.isEmpty()) {
			long начало = осталось.iterator().nextLong();
			осталось.remove(начало);
			LongArrayList группа = new LongArrayList();
			группа.add(начало);
			// The group list grows while it is scanned, so this loop is a breadth-first flood fill
			// that ends when no new neighbour is found.
			for (int i = 0; i < группа.size(); i++) {
				long к = группа.getLong(i);
				int x = class_2338.method_10061(к);
				int y = class_2338.method_10071(к);
				int z = class_2338.method_10083(к);
				for (int dx = -1; dx <= 1; dx++) {
					for (int dy = -1; dy <= 1; dy++) {
						for (int dz = -1; dz <= 1; dz++) {
							long сосед = class_2338.method_10064(
									x + dx, y + dy, z + dz);
							// remove returns true only the first time a cell is found, so a cell
							// is added once; the dx=dy=dz=0 case finds nothing because the cell is
							// already removed.
							if (осталось.remove(сосед)) {
								группа.add(сосед);
							}
						}
					}
				}
			}
			все.add(группа);
		}
		return все;
	}

	private static Zone зона(LongArrayList группа) {
		// Start at the opposite extremes so the first cell sets both bounds; верх is exclusive, so
		// a group with cells only at y=64 gets [64, 65).
		int низ = Integer.MAX_VALUE;
		int верх = Integer.MIN_VALUE;
		LongOpenHashSet колонки = new LongOpenHashSet();
		for (int i = 0; i < группа.size(); i++) {
			long к = группа.getLong(i);
			низ = Math.min(низ, class_2338.method_10071(к));
			верх = Math.max(верх, class_2338.method_10071(к) + 1);
			// Packing with y fixed at 0 collapses all cells above one another into a single column
			// key, so a tall pillar adds only four corners.
			колонки.add(class_2338.method_10064(
					class_2338.method_10061(к), 0, class_2338.method_10083(к)));
		}
		// четыре угла каждой колонки, раздвинутые на ПОЛЕ
		double[][] точки = new double[колонки.size() * 4][];
		int n = 0;
		for (long к : колонки) {
			double x = class_2338.method_10061(к);
			double z = class_2338.method_10083(к);
			// Example: a column at x=5, z=7 with ПОЛЕ 1 gives corners (4,6), (7,6), (7,9), (4,9),
			// a 3×3 square around the 1×1 cell.
			точки[n++] = new double[] {x - ПОЛЕ, z - ПОЛЕ};
			точки[n++] = new double[] {x + 1 + ПОЛЕ, z - ПОЛЕ};
			точки[n++] = new double[] {x + 1 + ПОЛЕ, z + 1 + ПОЛЕ};
			точки[n++] = new double[] {x - ПОЛЕ, z + 1 + ПОЛЕ};
		}
		double[][] угла = оболочка(точки);
		return изТочек(угла, низ, верх, группа.size());
	}

	private static Zone слить(Zone а, Zone б) {
		// Only hull vertices are combined; the hull of the union of two convex outlines equals the
		// hull of their vertices, so no cell data is needed.
		double[][] точки = new double[а.x().length + б.x().length][];
		int n = 0;
		for (int i = 0; i < а.x().length; i++) {
			точки[n++] = new double[] {а.x()[i], а.z()[i]};
		}
		for (int i = 0; i < б.x().length; i++) {
			точки[n++] = new double[] {б.x()[i], б.z()[i]};
		}
		return изТочек(оболочка(точки),
				Math.min(а.низ(), б.низ()),
				Math.max(а.верх(), б.верх()),
				а.клеток() + б.клеток());
	}

	private static Zone изТочек(double[][] оболочка, int низ, int верх,
			int клеток) {
		double[] xs = new double[оболочка.length];
		double[] zs = new double[оболочка.length];
		for (int i = 0; i < оболочка.length; i++) {
			xs[i] = оболочка[i][0];
			zs[i] = оболочка[i][1];
		}
		return new Zone(xs, zs, низ, верх, клеток);
	}

	/** Пересекаются ли двое по высоте и по земле. */
	static boolean пересекаются(Zone а, Zone б) {
		// Vertical ranges are compared with strict >, so zones where one's низ equals the other's
		// верх still go on to the ground test.
		if (а.низ() > б.верх() || б.низ() > а.верх()) {
			return false;
		}
		// Separating-axis test: both polygons are convex, so they overlap exactly when neither
		// one's edges yields a separating axis.
		return !разделены(а, б) && !разделены(б, а);
	}

	/** Есть ли среди рёбер а разделяющая ось для а и б. */
	private static boolean разделены(Zone а, Zone б) {
		int n = а.x().length;
		for (int i = 0; i < n; i++) {
			// нормаль к ребру i → j
			int j = (i + 1) % n;
			// Rotating the edge vector (dx, dz) to (dz, -dx) gives its normal; its length is
			// irrelevant because only the order of projections is compared.
			double nx = а.z()[j] - а.z()[i];
			double nz = а.x()[i] - а.x()[j];
			double аМин = Double.MAX_VALUE;
			double аМакс = -Double.MAX_VALUE;
			double бМин = Double.MAX_VALUE;
			double бМакс = -Double.MAX_VALUE;
			for (int k = 0; k < n; k++) {
				double p = а.x()[k] * nx + а.z()[k] * nz;
				аМин = Math.min(аМин, p);
				аМакс = Math.max(аМакс, p);
			}
			// Both polygons are projected onto the same normal; a gap between [аМин, аМакс] and
			// [бМин, бМакс] means the axis separates them.
			for (int k = 0; k < б.x().length; k++) {
				double p = б.x()[k] * nx + б.z()[k] * nz;
				бМин = Math.min(бМин, p);
				бМакс = Math.max(бМакс, p);
			}
			// касание в пределах ЩЕЛЬ разделением не считается
			if (аМакс < бМин - ЩЕЛЬ || бМакс < аМин - ЩЕЛЬ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tolerance in projection units: outlines built from whole-number corners that share an edge
	 * project to equal values and so count as overlapping, not separated.
	 */
	private static final double ЩЕЛЬ = 1e-9;

	/** Выпуклая оболочка (Монотонная цепь) углов, против часовой. */
	static double[][] оболочка(double[][] точки) {
		// The clone keeps the caller's array in its order; the inner point arrays are shared, not
		// copied.
		double[][] p = точки.clone();
		Arrays.sort(p, (a, b) -> a[0] != b[0]
				? Double.compare(a[0], b[0])
				: Double.compare(a[1], b[1]));
		double[][] out = new double[p.length * 2][];
		int k = 0;
		for (double[] q : p) {
			// Lower chain: sorted by x then z, points are popped while the last turn is not
			// strictly left, so collinear points are dropped too.
			while (k >= 2 && поворот(out[k - 2], out[k - 1], q) <= 0) {
				k--;
			}
			out[k++] = q;
		}
		// Upper chain walks back from the second-to-last point; низ = k+1 keeps pops from eating
		// into the lower chain already built.
		for (int i = p.length - 2, низ = k + 1; i >= 0; i--) {
			double[] q = p[i];
			while (k >= низ && поворот(out[k - 2], out[k - 1], q) <= 0) {
				k--;
			}
			out[k++] = q;
		}
		// The last point repeats the first, so k-1 drops it. For a single point k is 1 and the
		// result is empty; empty input also gives an empty array.
		return Arrays.copyOf(out, Math.max(0, k - 1));
	}

	private static double поворот(double[] a, double[] b, double[] c) {
		// Cross product of ab and ac: positive for a left turn. Example: a=(0,0), b=(1,0), c=(1,1)
		// gives 1·1 - 0·1 = 1.
		return (b[0] - a[0]) * (c[1] - a[1])
				- (b[1] - a[1]) * (c[0] - a[0]);
	}
}
