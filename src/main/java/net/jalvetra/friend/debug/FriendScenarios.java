/*
 * Defines the building test scenarios as a fixed list of check steps; each has a title, setup
 * instructions for the tester, the expected behaviour and a builder lambda that prepares the site.
 * Each lambda picks a site, and its callback passed to через then rebuilds the terrain there,
 * places the tester, clears or spawns animals and fills Borya's bag slots. The helpers below find
 * a column's ground height, clear columns above the ground and remove animals, and several
 * scenarios share them.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3730;

/**
 * Сценарии проверки стройки: описание обстановки, ожидаемое поведение Бори
 * и подготовка площадки.
 */
public final class FriendScenarios {

	/**
	 * Only x and z are read; the height always comes from the home's top or from a height-map
	 * lookup, so the zero y is never used.
	 */
	private static final class_2338 HOUSE_POS = new class_2338(4423, 0, -3103);

	/**
	 * Each pair below is the fixed x/z centre of one scenario's site, and the callbacks overwrite
	 * the terrain around it on every run.
	 */
	private static final int X = 4650;
	private static final int Z = -3075;
	private static final int PIT_X = 4560;
	private static final int PIT_Z = -3100;
	private static final int FLY_X = 4520;
	private static final int FLY_Z = -3100;
	private static final int LAVA_X = 4480;
	private static final int LAVA_Z = -3075;
	private static final int TEARS_X = 4560;
	private static final int TEARS_Z = -3070;

	/**
	 * Each step's callback does the real site setup, so the setup text must match what it builds,
	 * item counts included.
	 */
	public static final List<Check.CheckStep> ПУНКТЫ = List.of(

		new Check.CheckStep(
			"Стройка: корова на крыше",
			"Он голоден. На крыше его домика корова. У него 16 булыжника и каменная кирка. Других зверей вокруг нет. Смотри. Если спросит еду: R, «Нет».",
			"Ставит столб у стены, залезает, бьёт корову, ест. Потом убирает свой столб снаружи, сквозь стену из дома не ломает. Булыжник снова у него.",
			b -> b
				.домик(HOUSE_POS)
				.поле(HOUSE_POS.method_10263() + 14, HOUSE_POS.method_10260(), 5)
				.через(1, borya -> {
					// Sets the hunger meter low, so the scenario starts with him hungry as its
					// text requires.
					borya.meters().set("сытость", 4.0);
					// The box reaches 160 blocks in every direction from his block, so the spawned
					// animal is the only food target nearby.
					killAnimalsNear(borya, 160.0);
					borya.bag().method_5447(0, new class_1799(class_1802.field_20412, 16));
					borya.bag().method_5447(1, new class_1799(class_1802.field_8387));

					// Without a recorded home there is no roof height to use, so no animal is
					// spawned and the scenario has nothing to hunt.
					HomeMemory.Home home = borya.дом().дом();
					if (home != null) {
						// Spawns one block above the home's top, at the house's x and z, so the
						// animal stands on the roof.
						class_1299.field_6085.method_47821(
							(class_3218) borya.method_37908(),
							new class_2338(HOUSE_POS.method_10263(), home.верх() + 1, HOUSE_POS.method_10260()),
							class_3730.field_16462
						);
					}
				})
		),

		new Check.CheckStep(
			"Стройка: ты на скале",
			"«Иди за мной» нажата. Ты на каменном столбе в 6 блоков, места рядом нет. У него 16 земли. Стой и смотри.",
			"Ставит столб из земли вплотную к твоему и поднимается к тебе раньше 15 секунд. Не переносится.",
			b -> b
				.поле(X, Z, 8)
				.заТобой()
				.через(1, borya -> {
					class_3218 level = (class_3218) borya.method_37908();
					// Ground height at the site centre, computed inline the same way as
					// findGroundY.
					int ground = level.method_14178().method_12129()
						.method_16397(X, Z, class_2902.class_2903.field_13195, level, level.method_14178().method_41248());
					// Clears a 7×7 area 15 blocks high from ground, so no nearby terrain offers a
					// way up except building.
					for (int dx = -3; dx <= 3; dx++) {
						for (int dz = -3; dz <= 3; dz++) {
							for (int dy = 0; dy <= 14; dy++) {
								level.method_8652(new class_2338(X + dx, ground + dy, Z + dz), class_2246.field_10124.method_9564(), 2);
							}
						}
					}
					// Teleports the tester before the column exists; the column is then built
					// under them, ground..ground+5, so they stand on its top at ground+6.
					b.ты.method_14251(level, X + 0.5, ground + 6, Z + 0.5, 90.0F, 10.0F);
					b.ты.method_38785();
					for (int dy = 0; dy < 6; dy++) {
						level.method_8652(new class_2338(X, ground + dy, Z), class_2246.field_10340.method_9564(), 2);
					}
					borya.bag().method_5447(0, new class_1799(class_1802.field_8831, 16));
				})
		),

		new Check.CheckStep(
			"Стройка: у дома убирает",
			"У его домика два столба из булыжника по 4 блока. Ближний к дому поставил он, дальний твой. У него каменная кирка. Смотри.",
			"Подходит к своему столбу и разбирает его сверху вниз, булыжник забирает. Твой не трогает.",
			b -> b
				.домик(HOUSE_POS)
				.поле(HOUSE_POS.method_10263() + 14, HOUSE_POS.method_10260(), 5)
				.через(1, borya -> {
					class_3218 level = (class_3218) borya.method_37908();
					borya.bag().method_5447(0, new class_1799(class_1802.field_8387));
					// Both columns stand six blocks east of the house, at z offsets 0 and 4.
					int bx = HOUSE_POS.method_10263() + 6;
					for (int dz : new int[] { 0, 4 }) {
						int bz = HOUSE_POS.method_10260() + dz;
						int gy = level.method_14178().method_12129()
							.method_16397(bx, bz, class_2902.class_2903.field_13195, level, level.method_14178().method_41248());
						for (int dy = 0; dy < 8; dy++) {
							class_2338 p = new class_2338(bx, gy + dy, bz);
							// The lower four blocks get the column block and the four above are
							// cleared; with ground 64 that is stone at 64–67 and free space at
							// 68–71.
							level.method_8652(p, dy < 4 ? class_2246.field_10445.method_9564() : class_2246.field_10124.method_9564(), 2);
							// Only the dz 0 column is recorded as his own placement, which is what
							// lets him take it apart while leaving the other one alone.
							if (dy < 4 && dz == 0) borya.постройка().положил(p);
						}
					}
				})
		),

		new Check.CheckStep(
			"Стройка: яма между вами",
			"«Иди за мной» нажата. Между вами глубокая яма в 3 блока шириной, обходить её далеко. У него 16 земли. Стой и смотри.",
			"Через яму не прыгает: кладёт мост и идёт по нему к тебе. Не падает.",
			b -> b
				.поле(PIT_X, PIT_Z, 9)
				.заТобой()
				.через(1, borya -> {
					class_3218 level = (class_3218) borya.method_37908();
					// Clears a radius-8 square centred five blocks west of the pit centre, the
					// same x the trench is cut along.
					clearArea(level, PIT_X - 5, PIT_Z, 8);
					for (int dx = -1; dx <= 1; dx++) {
						for (int dz = -24; dz <= 24; dz++) {
							int ground = findGroundY(level, PIT_X - 5 + dx, PIT_Z + dz);
							// Each column is cut from 8 below ground to 3 above, e.g. ground 64
							// clears 56–67, giving a trench 3 wide along x and 49 long along z.
							for (int dy = -8; dy <= 3; dy++) level.method_8652(new class_2338(PIT_X - 5 + dx, ground + dy, PIT_Z + dz), class_2246.field_10124.method_9564(), 2);
						}
					}
					borya.bag().method_5447(0, new class_1799(class_1802.field_8831, 16));
				})
		),

		new Check.CheckStep(
			"Стройка: ты летаешь",
			"«Иди за мной» нажата, у него 16 земли. Ты в творческом режиме висишь в воздухе, на 6 блоков выше земли. Не двигайся 20 секунд.",
			"Башню к тебе не строит, землю не тратит: стоит под тобой.",
			b -> b
				.поле(FLY_X, FLY_Z, 6)
				.заТобой()
				.через(1, borya -> {
					class_3218 level = (class_3218) borya.method_37908();
					int ground = findGroundY(level, FLY_X, FLY_Z);
					// Game mode, the flying flag and the ability sync are set before the teleport,
					// so the tester stays hanging at ground+6 instead of falling.
					b.ты.method_7336(class_1934.field_9220);
					b.ты.method_31549().field_7479 = true;
					b.ты.method_7355();
					b.ты.method_14251(level, FLY_X + 0.5, ground + 6, FLY_Z + 0.5, 90.0F, 10.0F);
					borya.bag().method_5447(0, new class_1799(class_1802.field_8831, 16));
				})
		),

		new Check.CheckStep(
			"Стройка: лава у скалы",
			"«Иди за мной» нажата. Ты на каменной скале, вокруг неё ров с лавой. У него 16 земли. Стой и смотри.",
			"У лавы не строит и не горит. К тебе наверх попадает сам, в стороне от лавы, или через 15 секунд незаметно переносится.",
			b -> b
				.поле(LAVA_X, LAVA_Z, 10)
				.заТобой()
				.через(1, borya -> {
					class_3218 level = (class_3218) borya.method_37908();
					clearArea(level, LAVA_X, LAVA_Z, 5);
					int ground = findGroundY(level, LAVA_X, LAVA_Z);
					b.ты.method_14251(level, LAVA_X + 0.5, ground + 5, LAVA_Z + 0.5, 90.0F, 10.0F);
					b.ты.method_38785();
					for (int dx = -2; dx <= 2; dx++) {
						for (int dz = -2; dz <= 2; dz++) {
							// Chebyshev ring: the outer ring (ring 2) becomes the moat, e.g. dx 2,
							// dz -1 → 2; the inner 3×3 (ring 0 or 1) becomes the rock.
							int ring = Math.max(Math.abs(dx), Math.abs(dz));
							if (ring == 2) {
								// Moat cells get a stone floor at ground-2 and the fluid at
								// ground-1, so the moat sits level with the surrounding ground.
								level.method_8652(new class_2338(LAVA_X + dx, ground - 2, LAVA_Z + dz), class_2246.field_10340.method_9564(), 2);
								level.method_8652(new class_2338(LAVA_X + dx, ground - 1, LAVA_Z + dz), class_2246.field_10164.method_9564(), 2);
							} else {
								// The inner 3×3 is a rock five blocks tall, ground..ground+4,
								// matching the tester's teleport to ground+5.
								for (int dy = 0; dy < 5; dy++) {
									level.method_8652(new class_2338(LAVA_X + dx, ground + dy, LAVA_Z + dz), class_2246.field_10340.method_9564(), 2);
								}
							}
						}
					}
					borya.bag().method_5447(0, new class_1799(class_1802.field_8831, 16));
				})
		),

		new Check.CheckStep(
			"Стройка: слез со своего столба",
			"Он голоден, дома у него нет. На крыше домика из досок корова, других зверей нет. У него 16 булыжника и каменная кирка. Смотри. Если спросит еду: R, «Нет».",
			"Залезает столбом, добывает корову. Наверху не остаётся: слезает, разбирая свой столб под собой.",
			b -> b
				.поле(TEARS_X + 14, TEARS_Z, 10)
				.через(1, borya -> {
					class_3218 level = (class_3218) borya.method_37908();
					int cx = TEARS_X;
					int cz = TEARS_Z;
					clearArea(level, cx, cz, 5);
					int gy = findGroundY(level, cx, cz);
					for (int dx = -2; dx <= 2; dx++) {
						for (int dz = -2; dz <= 2; dz++) {
							for (int dy = 0; dy < 5; dy++) {
								// Outer walls and the top layer (dy 4) become planks and the 3×3×4
								// interior is hollowed out, so the roof is at gy+4 and the animal
								// spawns at gy+5.
								boolean edge = (dy == 4 || Math.abs(dx) == 2 || Math.abs(dz) == 2);
								level.method_8652(new class_2338(cx + dx, gy + dy, cz + dz), edge ? class_2246.field_10161.method_9564() : class_2246.field_10124.method_9564(), 2);
							}
						}
					}
					borya.meters().set("сытость", 4.0);
					killAnimalsNear(borya, 160.0);
					borya.bag().method_5447(0, new class_1799(class_1802.field_20412, 16));
					borya.bag().method_5447(1, new class_1799(class_1802.field_8387));
					class_1299.field_6085.method_47821(level, new class_2338(cx, gy + 5, cz), class_3730.field_16462);
				})
		),

		new Check.CheckStep(
			"Стройка: спуск по своему столбу",
			"«Иди за мной» нажата. Он наверху своего столба из булыжника в 6 блоков, у него каменная кирка. Ты внизу в 6 блоках. Стой и смотри.",
			"Слезает, ломая свой столб под собой, блок за блоком; последние 2–3 блока может спрыгнуть. Не переносится и не ушибается.",
			b -> b
				.поле(X, Z, 6)
				.заТобой()
				.через(1, borya -> {
					class_3218 level = (class_3218) borya.method_37908();
					// Centred at X-3 with radius 6, the clearing spans X-9..X+3 and so covers both
					// the tester at X and his column at X-6.
					clearArea(level, X - 3, Z, 6);
					int ground = findGroundY(level, X, Z);
					b.ты.method_14251(level, X + 0.5, ground, Z + 0.5, 90.0F, 10.0F);
					b.ты.method_38785();
					int bx = X - 6;
					int bgy = findGroundY(level, bx, Z);
					for (int dy = 0; dy < 6; dy++) {
						class_2338 p = new class_2338(bx, bgy + dy, Z);
						level.method_8652(p, class_2246.field_10445.method_9564(), 2);
						// Recording every block as his own lets him break the whole column on the
						// way down.
						borya.постройка().положил(p);
					}
					// Places him on top of the six-block column, at bgy+6.
					borya.method_5859(bx + 0.5, bgy + 6, Z + 0.5);
					borya.method_38785();
					borya.bag().method_5447(0, new class_1799(class_1802.field_8387));
				})
		)
	);

	/**
	 * Never instantiated; the class only holds the static list and helpers.
	 */
	private FriendScenarios() {}

	/**
	 * Returns the height-map height of type field_13195 at (x, z), taken from the level's chunk
	 * source.
	 */
	private static int findGroundY(class_3218 level, int x, int z) {
		return level.method_14178().method_12129()
			.method_16397(x, z, class_2902.class_2903.field_13195, level, level.method_14178().method_41248());
	}

	/**
	 * Clears a square of side 2·radius+1, each column from its own ground height up 15 blocks;
	 * radius 5 gives 11×11 = 121 columns.
	 */
	private static void clearArea(class_3218 level, int cx, int cz, int radius) {
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				int gy = findGroundY(level, cx + dx, cz + dz);
				for (int dy = 0; dy <= 14; dy++) {
					level.method_8652(new class_2338(cx + dx, gy + dy, cz + dz), class_2246.field_10124.method_9564(), 2);
				}
			}
		}
	}

	private static void killAnimalsNear(BoryaEntity borya, double radius) {
		// The search area is the block's box grown by radius on every side, a cube rather than a
		// sphere, so corners reach farther than radius.
		for (class_1429 animal : borya.method_37908().method_18467(class_1429.class, new class_238(borya.method_24515()).method_1014(radius))) {
			animal.method_31472();
		}
	}
}
