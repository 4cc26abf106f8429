/*
 * Builds test scenes for Borya's hunger, fire, fish and wall behaviour. Each Check.CheckStep pairs
 * a title, setup instructions and the expected behaviour with a function that prepares a
 * Check.SceneBuilder. Most scenes go through голодный. It first clears what earlier scenes left around
 * the fixed field X, Z: the plank house, the western strip, the portal and the wall. A tick later,
 * in a через callback, it removes fences and animals near him, sets his сытость meter and runs the
 * scene's own extra step. Scenes that cycle cases on each key press keep their position in the
 * static случай counters, one slot per scene, and later steps hang on через delays or
 * Check.ждать conditions.
 */
package net.jalvetra.friend.debug;

import java.util.List;
import java.util.function.Consumer;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.task.HungerTask;
import net.jalvetra.friend.task.FishGift;
import net.jalvetra.friend.task.Task;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1429;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2423;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3730;

/**
 * Сцены проверки голода Бори, а также огня, рыбы и стены.
 */
public final class ПроверкаГолод {
	// середина поля голодных сцен
	private static final int X = 4650;
	/**
	 * Every cleaner and builder of the hunger field is placed relative to X and Z: the house, the
	 * western strip, the portal and the wall. Moving the field therefore moves them all together.
	 * Scenes that need him far from the player use X + 130.
	 */
	private static final int Z = -3100;

	/**
	 * The class holds only static members and is never instantiated.
	 */
	private ПроверкаГолод() {}

	/** Домик с сундуком для сцен, где он ищет еду дома. */
	private static final class_2338 ДОМИК = new class_2338(4423, 0, -3103);

	/**
	 * Public list of hunger scenes. Each entry's last argument receives the scene and returns it
	 * prepared, usually by chaining поле and через.
	 */
	public static final List<Check.CheckStep> ПУНКТЫ = List.of(
		new Check.CheckStep("Голод: ест своё",
			"Стой и смотри. Он голоден, в кармане 3 хлеба.",
			"Достаёт хлеб и ест, со звуком. Съест два, третий оставит.",
			с -> голодный(с, 4, он -> он.bag().method_5447(0,
				new class_1799(class_1802.field_8229, 3)))),

		new Check.CheckStep("Голод: просит, ты даёшь хлеб",
			"Он голоден, еды нет нигде. У тебя 3 хлеба. Он спросит еду: брось ему хлеб (Q).",
			"Спрашивает «есть что поесть?», над полоской «Боря ждёт ответа: нажми R», "
				+ "в чате кнопок нет. Подбирает хлеб, ест, говорит спасибо.",
			с -> голодный(с, 4, он -> {
				он.method_5780("голод_без_обхода");
				// тебе delivers only to the nearest player within 32 blocks of him; if there is
				// nobody that close, the player gets nothing.
				тебе(он, new class_1799(class_1802.field_8229, 3));
			})),

		new Check.CheckStep("Голод: просит, ты отказал",
			"Он голоден, еды нет нигде. Он спросит еду: нажми R и выбери в колесе «Нет».",
			"Говорит «ну ладно...». Потом 5 минут не просит.",
			с -> голодный(с, 4, он -> он.method_5780("голод_без_обхода"))),

		new Check.CheckStep("Голод: даёшь не еду",
			"Он голоден, еды нет нигде. У тебя палка. Он спросит еду: брось ему палку (Q).",
			"Кидает палку обратно, говорит «это не еда» и спрашивает ещё раз.",
			с -> голодный(с, 4, он -> {
				он.method_5780("голод_без_обхода");
				тебе(он, new class_1799(class_1802.field_8600));
			})),

		new Check.CheckStep("Голод: сундук дома",
			"Домик за ним. В сундуке хлеб, золотое яблоко и гнилая плоть. "
				+ "Он голоден, в кармане пусто. Смотри.",
			"Идёт в дом к сундуку, открывает, берёт хлеб, ест. "
				+ "Золотое яблоко и гнилую плоть не трогает.",
			с -> с.домик(ДОМИК).поле(ДОМИК.method_10263() + 14, ДОМИК.method_10260(), 5)
				.через(1, он -> { сытость(он, 4); безЗверей(он); сундук(он); })),

		new Check.CheckStep("Голод: охота",
			"Он голоден, еды нет. Впереди две коровы. Смотри.",
			"Бежит к корове, бьёт кулаками, подбирает мясо и кожу, ест сырое. "
				+ "Если мяса мало, идёт ко второй.",
			с -> голодный(с, 4, он -> { корова(он, -10, 2, false);
				// Both cows stand west of him (negative dx), 10 and 12 blocks out, so the second
				// one is there for the case where the first gives too little meat.
				корова(он, -12, -4, false); })),

		new Check.CheckStep("Голод: в загоне не трогает",
			"Он голоден, еды нет. Рядом корова в загоне, дальше вольная. Смотри.",
			"Корову в загоне не трогает. Идёт к вольной и добывает её.",
			с -> голодный(с, 4, он -> { корова(он, -7, 0, true);
				// The penned cow, 7 blocks west, is nearer than the free one at offset −16, −5, so
				// he has to pass over the closer target. The pen is made of the fence block that
				// безЗабора removes at the next scene.
				корова(он, -16, -5, false); })),

		new Check.CheckStep("Голод: в дождь не охотится",
			"Идёт дождь. Он голоден, еды нет, рядом корова. Отойди от него блоков на 15 "
				+ "и подожди, пока он спрячется. Потом подойди к его укрытию.",
			"На охоту не идёт, прячется под крышу или дерево. "
				+ "Пока ты далеко, не просит. Подошёл к укрытию ближе 6 блоков: просит еду.",
			с -> голодный(с, 4, он -> {
				// Rain is switched on for 24000 ticks, twenty minutes at twenty per second, far
				// longer than the scene lasts. The extra call on his world and погодаТебе follow
				// in the same order as in the fire-under-canopy scene.
				он.method_5682().method_30002()
					.method_27910(0, 24000, true, false);
				((class_3218) он.method_37908()).method_8519(1);
				Check.погодаТебе(он.method_5682(), true);
				корова(он, -8, 0, false);
			})),

		new Check.CheckStep("Голод: пустой живот",
			"Он совсем голоден, здоровье 5. Он спросит еду: нажми R и выбери «Нет». "
				+ "Подожди минуту.",
			"В чате один раз: «Боря голоден и может упасть в обморок». "
				+ "Когда сытость дойдёт до 0, здоровье тает до половины сердечка и не ниже.",
			с -> голодный(с, 0.5, он -> {
				он.method_5780("голод_без_обхода");
				// голодный has already set satiety to 0.5, leaving little before the meter reaches
				// 0, which is when the instructions expect the health drain. 5 is the health the
				// instructions quote.
				он.method_6033(5);
			})),

		new Check.CheckStep("Голод: ты подобрал его добычу",
			"Он голоден, корова стоит вплотную к тебе. Стой рядом: когда он её добудет, "
				+ "мясо подберётся тобой раньше него. Нажми R, «Нет». Потом R, «Иди за мной».",
			"«Эй! Это моя добыча!», подходит и просит. «Нет»: бурчит, минуту злится "
				+ "и на тебя не смотрит. «Иди за мной» не слушает, отказывает своей фразой. "
				+ "Бросил бы мясо: ест и радуется.",
			с -> голодный(с, 4, он -> корова(он, 2, 0, false))),

		new Check.CheckStep("Голод: с «Иди за мной» ты убежал",
			"«Иди за мной» нажата, он голоден, корова в 10 блоках от него. Как только он "
				+ "пойдёт за ней, беги прочь блоков на 80 и стой к нему спиной.",
			"Ты успел убежать дальше 60 блоков: поел и появился у тебя за спиной, незаметно. "
				+ "Ближе: прибежал сам. «Всё, поел» говорит, уже когда рядом с тобой.",
			с -> голодный(с.заТобой(), 4, он -> корова(он, 0, 10, false))),

		new Check.CheckStep("Голод: зверей рядом нет, ты рядом",
			"Он голоден, еды нет, зверей ближе 64 блоков нет. Корова в 100 блоках от него, "
				+ "на суше. Стой на месте и смотри.",
			"Обходит округу вокруг тебя, не дальше 64 блоков от тебя. "
				+ "Находит корову, добывает и ест.",
			с -> голодный(с, 4, он -> коровуВдали(он, 100))),

		new Check.CheckStep("Голод: зверей нет, тебя рядом нет",
			"Он голоден, еды нет, зверей нет совсем, дома нет. Он в 100 блоках к западу "
				+ "от тебя. Жди на месте, это минуты 3.",
			"Обходит округу вокруг себя, никого не находит и идёт к тебе. Пришёл: просит еду. "
				+ "Найдёт по дороге зверя: добудет и наестся, это тоже верно.",
			с -> с.поле(X + 130, Z, 100).через(1, он -> {
				// This scene does not use голодный, so the world-level house, strip, portal and
				// wall cleanup is skipped. Only the per-entity steps are repeated, and there is no
				// pond removal.
				он.method_5780("голод_без_жребия");
				безЗабора(он);
				сытость(он, 4);
				безЗверей(он);
			})),

		new Check.CheckStep("Голод: совсем голоден, дом далеко",
			"Сытость 2,5. Его домик с хлебом в сундуке в 220 блоках к западу. "
				+ "Он в 80 блоках к западу от тебя, тебя рядом нет. "
				+ "Смотри издали или иди за ним.",
			"Сразу идёт домой, по дороге ищет зверей. Дома берёт хлеб из сундука и ест.",
			с -> с.домик(ДОМИК).поле(X, Z, 80).через(1, он -> {
				// The field centre X lies 227 blocks east of ДОМИК (4650 − 4423), the distance the
				// instructions round to 220. If his home is still unknown at this tick, сундук
				// places no chest.
				он.method_5780("голод_без_жребия");
				безЗабора(он);
				// 2.5 is below the 4 that most scenes use, matching the instructions' case where
				// he heads home at once.
				сытость(он, 2.5);
				безЗверей(он);
				сундук(он);
			}))
	);

	/**
	 * Package-private list of further hunger scenes, built the same way as ПУНКТЫ.
	 */
	static final List<Check.CheckStep> ПОСЛЕ = List.of(
		new Check.CheckStep("Голод: Найди еды",
			"Он сыт. Вокруг пять коров. Нажми R и выбери «Попросить», потом «Найди еды». "
				+ "Стой и смотри.",
			"Отвечает, что сходит, и идёт охотиться. Добывает несколько коров "
				+ "(мяса 4–7 кусков, бывает и меньше). Возвращается к тебе, говорит «держи» "
				+ "или похожее и кидает тебе мясо на этом слове. "
				+ "Сам добытое не ест, пока не голоден.",
			с -> голодный(с, 8, он -> {
				// Five cows, 9 to 16 blocks west, give enough animals for the 4–7 pieces of meat
				// the instructions expect. Satiety 8 keeps him from eating the catch himself.
				корова(он, -10, 2, false);
				корова(он, -12, -4, false);
				корова(он, -14, 6, false);
				корова(он, -9, -8, false);
				корова(он, -16, 0, false);
			})),

		new Check.CheckStep("Голод: даёшь не еду, в руке",
			"Он голоден, еды нет нигде. У тебя земля. Он спросит еду через 10 секунд "
				+ "после того, как ты промолчишь, напомнит. Брось ему землю (Q).",
			"Берёт землю в левую руку, вытягивает руку и глядит на неё, говорит, что это "
				+ "не еда, и только потом кидает тебе. Первый раз спрашивает, ждёт 10 секунд "
				+ "и напоминает; после напоминания ждёт 30.",
			с -> голодный(с, 4, он -> {
				он.method_5780("голод_без_обхода");
				// A stack of one non-food item. Unlike the stick scene, the expected reaction here
				// is holding it out in hand before throwing it back.
				тебе(он, new class_1799(class_1802.field_8831));
			}))
	);

	// портал в ад стоит на столько блоков восточнее середины поля
	private static final int ПОРТАЛ = 4;

	/** Голодный Боря посреди расчищенного поля: без построек, заборов, зверей и прудов. */
	static Check.SceneBuilder голодный(Check.SceneBuilder с, double сыт, Consumer<BoryaEntity> ещё) {
		// World-level cleanup runs at once on с.мир, before поле. The per-entity steps wait for
		// the через callback because they work from his position.
		безДомика(с.мир);
		безПостроек(с.мир);
		безПортала(с.мир);
		безСтены(с.мир);
		// Order inside the callback matters: animals are removed before ещё runs, so cows spawned
		// by ещё survive. Satiety is also set before ещё, so a scene can still change it there.
		return с.поле(X, Z, 3).через(1, он -> {
			// Every scene built through голодный carries this flag; any other flags come from ещё.
			он.method_5780("голод_без_жребия");
			безЗабора(он);
			сытость(он, сыт);
			безЗверей(он);
			// This removes the ponds of the food scenes through ПроверкаЕда. The fire-scene ponds
			// have their own безПрудов in this class, which голодный does not call.
			ПроверкаЕда.безПрудов(он);
			ещё.accept(он);
		});
	}

	/** Убирает дощатый домик у поля и жителей возле него. */
	private static void безДомика(class_3218 мир) {
		// The house column is centred three blocks west of the field centre. Its surface height
		// anchors a 7 × 43 × 7 box, from 2 below to 40 above, so tall roofs are covered too.
		int cx = X - 3;
		int y = Where.рельеф(мир, cx, Z, class_2902.class_2903.field_13195);
		for (class_2338 где : class_2338.method_10097(new class_2338(cx - 3, y - 2, Z - 3),
				new class_2338(cx + 3, y + 40, Z + 3))) {
			// Only blocks of this one type are replaced, by the same block безПостроек puts above
			// ground; everything else in the box stays.
			if (мир.method_8320(где).method_27852(class_2246.field_10161)) {
				мир.method_8652(где, class_2246.field_10124.method_9564(), 3);
			}
		}
		// Villagers within 10 blocks horizontally, and from 4 below to 44 above the surface, are
		// discarded along with the house.
		for (class_1646 житель : мир.method_18467(class_1646.class,
				new class_238(cx - 10, y - 4, Z - 10.0, cx + 10, y + 44, Z + 10.0))) {
			житель.method_31472();
		}
	}

	/** Ровняет землю к западу от поля: земля, сверху дёрн, выше воздух. */
	private static void безПостроек(class_3218 мир) {
		// The strip spans x from cx − 9 to cx + 10 (4629 to 4648) and z within 9 of Z, which is 20
		// × 19 columns. It ends two blocks short of the field centre.
		int cx = X - 12;
		for (int dx = -9; dx <= 10; dx++) {
			for (int dz = -9; dz <= 9; dz++) {
				int x = cx + dx;
				int z = Z + dz;
				// Each column keeps its own height: the surface is read before that column is
				// rewritten. The strip is therefore cleared at every column's own level rather
				// than cut to one common height.
				int y = Where.рельеф(мир, x, z, class_2902.class_2903.field_13195);
				// Each column gets 25 layers: soil below y − 1, grass at y − 1 and air from y up
				// to y + 12. Anything up to twelve blocks tall standing on the surface goes.
				for (int h = -12; h <= 12; h++) {
					мир.method_8652(new class_2338(x, y + h, z),
						(h < -1 ? class_2246.field_10566
							: h == -1 ? class_2246.field_10219
							: class_2246.field_10124).method_9564(), 2);
				}
			}
		}
	}

	/**
	 * Scans 49 × 7 × 49 blocks around him, 24 out each way and 3 up or down. It removes the fence
	 * block that корова builds pens from, so a pen left by an earlier scene does not stay near the
	 * new field.
	 */
	private static void безЗабора(BoryaEntity он) {
		for (class_2338 где : class_2338.method_10097(он.method_24515().method_10069(-24, -3, -24),
				он.method_24515().method_10069(24, 3, 24))) {
			if (он.method_37908().method_8320(где).method_27852(class_2246.field_10620)) {
				он.method_37908().method_8652(где, class_2246.field_10124.method_9564(), 2);
			}
		}
	}

	/**
	 * Writes the сытость meter. The scene waits compare it with thresholds, such as 5 in «прошлый
	 * раз без тебя».
	 */
	static void сытость(BoryaEntity он, double сыт) {
		он.meters().set("сытость", сыт);
	}

	/**
	 * Reads the same meter; that wait treats 5 or more as having eaten.
	 */
	static double сытость(BoryaEntity он) {
		return он.meters().value("сытость");
	}

	/** Подсказка всем игрокам в чат. */
	static void тебеВЧат(BoryaEntity он, String что) {
		// Sends to every player on the server, not only the nearest one as случай and тебе do. The
		// message therefore arrives even when the player is 130 blocks away.
		for (class_1657 тб : он.method_37908().method_8503().method_3760().method_14571()) {
			тб.method_7353(class_2561.method_43470(что).method_27692(class_124.field_1065), false);
		}
	}

	/** Горящий портал в ад: рамка из обсидиана, внутри проём 2×3. */
	private static void портал(class_3218 мир) {
		// The portal stands ПОРТАЛ = 4 blocks east of the field centre, at x = 4654. The frame
		// runs along z from Z − 1 to Z + 2 and from one below the surface to three above.
		int x = X + ПОРТАЛ;
		int y = Where.рельеф(мир, x, Z, class_2902.class_2903.field_13195);
		class_2680 огонь = class_2246.field_10316.method_9564()
			.method_11657(class_2423.field_11310, class_2350.class_2351.field_11051);
		// A 4 × 5 grid whose border cells get the frame block: 20 cells minus the 2 × 3 interior
		// leaves 14 frame blocks.
		for (int dz = -1; dz <= 2; dz++)
			for (int h = -1; h <= 3; h++) {
				if (dz == -1 || dz == 2 || h == -1 || h == 3)
					мир.method_8652(new class_2338(x, y + h, Z + dz),
						class_2246.field_10540.method_9564(), 3);
			}
		// The interior is filled only after the whole frame exists. The filler state carries an
		// axis property, and it is the same filler block that безПортала looks for.
		for (int dz = 0; dz <= 1; dz++)
			for (int h = 0; h <= 2; h++)
				мир.method_8652(new class_2338(x, y + h, Z + dz), огонь, 18);
	}

	/**
	 * Reads the surface at the same column as портал and walks the same 4 × 5 grid. Only frame or
	 * filler blocks are cleared: the bottom row becomes grass so the ground is restored, and the
	 * rest becomes air.
	 */
	private static void безПортала(class_3218 мир) {
		int x = X + ПОРТАЛ;
		int y = Where.рельеф(мир, x, Z, class_2902.class_2903.field_13195);
		for (int dz = -1; dz <= 2; dz++)
			for (int h = -1; h <= 3; h++) {
				class_2338 где = new class_2338(x, y + h, Z + dz);
				if (мир.method_8320(где).method_27852(class_2246.field_10540)
					|| мир.method_8320(где).method_27852(class_2246.field_10316))
					мир.method_8652(где,
						(h == -1 ? class_2246.field_10219 : class_2246.field_10124).method_9564(), 18);
			}
	}

	/** Убирает всех зверей в 160 блоках от Бори. */
	static void безЗверей(BoryaEntity он) {
		// The box is his block grown by 160 on every side, 321 blocks across. Every animal of that
		// class inside is discarded, including any a scene placed earlier, so this must run before
		// a scene spawns its own.
		for (class_1429 зверь : он.method_37908()
				.method_18467(class_1429.class,
					new class_238(он.method_24515()).method_1014(160)))
			зверь.method_31472();
	}

	/** Пишет в чат ближнему игроку, какой случай выпал. */
	private static void случай(BoryaEntity он, String имя) {
		// Finds the nearest player within 32 blocks of him; with nobody that close, the case name
		// is not shown.
		class_1657 тб = он.method_37908().method_18460(он, 32);
		if (тб != null) тб.method_7353(class_2561.method_43470("Случай: " + имя), false);
	}

	/** Кладёт вещь в инвентарь ближнего игрока. */
	private static void тебе(BoryaEntity он, class_1799 что) {
		// Adds the stack to the nearest player's inventory, within 32 blocks; if nobody is closer,
		// nothing is given.
		class_1657 тб = он.method_37908().method_18460(он, 32);
		if (тб != null) тб.method_31548().method_7394(что);
	}

	/** Ставит корову на суше в заданной дали от Бори, перебирая восемь сторон. */
	private static void коровуВдали(BoryaEntity он, int даль) {
		// Tries eight directions at даль blocks from his exact position, starting at angle π/2 and
		// turning by π/4 each time. The first spot that qualifies gets the cow, and the method
		// returns.
		class_3218 мир = (class_3218) он.method_37908();
		for (int i = 0; i < 8; i++) {
			// For даль = 100, i = 0 gives cos 0 and sin 1, so the spot is straight +z, 100 out. i
			// = 1 (3π/4) gives about −70.7 in x and +70.7 in z.
			double угол = Math.PI / 2 + i * Math.PI / 4;
			int x = (int) Math.floor(он.method_23317() + Math.cos(угол) * даль);
			int z = (int) Math.floor(он.method_23321() + Math.sin(угол) * даль);
			// y is the surface at that column. The spot counts only if neither it nor the block
			// below holds fluid and it lies within 6 blocks of his height, so cows are not put on
			// water or high ledges.
			int y = мир.method_8624(class_2902.class_2903.field_13203, x, z);
			class_2338 где = new class_2338(x, y, z);
			if (мир.method_8316(где).method_15769() && мир.method_8316(где.method_10074())
					.method_15769() && Math.abs(y - он.method_23318()) <= 6) {
				class_1299.field_6085.method_47821(мир, где, class_3730.field_16462);
				McFriend.LOGGER.info(
					"ПРОВЕРКА | корова в {} бл от него: {}", даль, где.method_23854());
				return;
			}
		}
		// If all eight directions fail, no cow is placed and only the log says so; the scene then
		// runs with no prey.
		McFriend.LOGGER.info(
			"ПРОВЕРКА | суши в {} бл от него не нашлось: корову не поставил", даль);
	}

	/**
	 * dx and dz are offsets from his block position. y is the surface there, so the cow stands on
	 * the ground whatever his own height.
	 */
	private static void корова(BoryaEntity он, int dx, int dz, boolean загон) {
		class_3218 мир = (class_3218) он.method_37908();
		int x = он.method_31477() + dx, z = он.method_31479() + dz;
		int y = мир.method_8624(class_2902.class_2903.field_13203, x, z);
		// загон: забор по краю квадрата 5×5 вокруг коровы
		if (загон)
			for (int ex = -2; ex <= 2; ex++)
				for (int ez = -2; ez <= 2; ez++)
					if (Math.max(Math.abs(ex), Math.abs(ez)) == 2)
						мир.method_8652(new class_2338(x + ex, y, z + ez),
							class_2246.field_10620.method_9564(), 3);
		// The cow spawns at the pen centre, whose inner 3 × 3 stays open. The ring is the 16
		// border cells of the 5 × 5 square (25 − 9), placed at the cow's own level.
		class_1299.field_6085.method_47821(мир, new class_2338(x, y, z),
			class_3730.field_16462);
	}

	/** Счётчики нажатий для сцен, которые перебирают случаи по очереди. */
	private static final int[] случай = new int[5];

	/**
	 * Half size of the pad недоступный clears: 8 blocks each way in z and in height, and from 17
	 * west of him to 1 east in x.
	 */
	private static final int ПЛОЩАДКА = 8;

	/** Ставит зверя туда, куда Боря без блоков не доберётся: выше, ниже или за водой. */
	private static void недоступный(BoryaEntity он,
		class_1299<? extends class_1429> кто, String где) {
		class_3218 мир = (class_3218) он.method_37908();
		// The animal's spot is 9 blocks west of him, at his own block height rather than the
		// surface height. The pad then makes that height the ground level for both of them.
		int x0 = он.method_31477() - 9, z0 = он.method_31479(), y = он.method_31478();
		// ровная площадка: земля, сверху дёрн, выше воздух
		for (int x = x0 - ПЛОЩАДКА; x <= он.method_31477() + 1; x++)
			for (int z = z0 - ПЛОЩАДКА; z <= z0 + ПЛОЩАДКА; z++)
				for (int h = -ПЛОЩАДКА; h <= ПЛОЩАДКА; h++)
					мир.method_8652(new class_2338(x, y + h, z),
						(h < -1 ? class_2246.field_10566
							: h == -1 ? class_2246.field_10219
							: class_2246.field_10124).method_9564(), 2);
		// An 11 × 11 area around the spot is shaped by край, the larger of |dx| and |dz|. The
		// centre 3 × 3 takes the pillar, the 5 × 5 takes the pit, and the ring from 2 to 5 takes
		// the water.
		for (int dx = -5; dx <= 5; dx++)
			for (int dz = -5; dz <= 5; dz++) {
				int край = Math.max(Math.abs(dx), Math.abs(dz));
				class_2338 низ = new class_2338(x0 + dx, y, z0 + dz);
				if (где.equals("выше") && край <= 1)          // столб в четыре блока
					for (int h = 0; h < 4; h++)
						мир.method_8652(низ.method_10086(h),
							class_2246.field_10340.method_9564(), 3);
				else if (где.equals("ниже") && край <= 2) {   // яма с каменными стенками и дном
					// The pit goes six blocks down. Cells with край 2 and the whole bottom layer
					// (h = 6) get the wall block, and the inner 3 × 3 is air from y − 1 to y − 5.
					// An animal placed at y − 5 stands on the floor at y − 6.
					for (int h = 1; h <= 6; h++)
						мир.method_8652(низ.method_10087(h),
							(край == 2 || h == 6 ? class_2246.field_10445
								: class_2246.field_10124).method_9564(), 3);
				} else if (где.equals("за преградой") && край >= 2) {   // островок в кольце воды
					// The water ring is two blocks deep, at y − 1 and y − 2. The 3 × 3 centre
					// (край ≤ 1) stays grass-topped ground at the pad height.
					мир.method_8652(низ.method_10087(1),
						class_2246.field_10382.method_9564(), 3);
					мир.method_8652(низ.method_10087(2),
						class_2246.field_10382.method_9564(), 3);
				}
			}
		// The animal goes on top of the four-block pillar (y + 4), on the pit floor (y − 5), or on
		// the island at y.
		int yз = где.equals("выше") ? y + 4 : где.equals("ниже") ? y - 5 : y;
		class_1429 зверь = кто.method_47821(мир,
			new class_2338(x0, yз, z0), class_3730.field_16462);
		// The effect lasts 12000 ticks, ten minutes at twenty per second, at amplifier 9. It is
		// applied only when the spawn returned an animal.
		if (зверь != null && где.equals("за преградой"))   // чтобы зверь не ушёл с островка
			зверь.method_6092(new class_1293(
				class_1294.field_5909, 12000, 9, false, false));
		// His bag is emptied last, so he has no blocks to build his way up, down or across.
		он.bag().method_5448();
	}

	/**
	 * Scenes checking what he says in hunger situations; several cycle through cases using the
	 * случай counters.
	 */
	static final List<Check.CheckStep> РЕПЛИКИ = List.of(
		new Check.CheckStep("Голод: ты отказал",
			"Он голоден, еды нет. Он спросит еду: нажми R, «Нет».",
			"Грустная фраза вроде «ладно, сам поищу», глядя на тебя.",
			с -> голодный(с, 4, он -> он.method_5780("голод_без_обхода"))),

		new Check.CheckStep("Голод: дал еду",
			"Он голоден, у тебя хлеб и золотое яблоко. Он спросит еду: брось хлеб (Q). "
				+ "Нажми клавишу ещё раз и брось золотое яблоко.",
			"За хлеб радостное спасибо, ест. За золотое яблоко своя фраза: бережёт его, не ест.",
			с -> голодный(с, 4, он -> {
				он.method_5780("голод_без_обхода");
				тебе(он, new class_1799(class_1802.field_8229, 2));
				// Two separate insertions, two of the first item and then one of the second. Both
				// go to the nearest player, so if nobody is within 32 blocks neither arrives.
				тебе(он, new class_1799(class_1802.field_8463));
			})),

		new Check.CheckStep("Голод: отдаёт тебе свою",
			"Он сыт, у него хлеб. Твоя полоска еды почти пустая. Стой рядом и смотри.",
			"Говорит «держи» или «ща! погодь!» и кидает тебе хлеб ровно на слове "
				+ "«держи», «на», «вот»; без такого слова — когда договорил.",
			с -> голодный(с, 9, он -> {
				// Five loaves go straight into bag slot 0, replacing whatever was there. Satiety 9
				// keeps him from eating them himself.
				он.bag().method_5447(0, new class_1799(class_1802.field_8229, 5));
				class_1657 тб = он.method_37908().method_18460(он, 32);
				// The player's food level is set to 4 out of the usual 20, so the bar looks nearly
				// empty.
				if (тб != null) тб.method_7344().method_7580(4);
			})),

		new Check.CheckStep("Голод: охота, добыл, сырое",
			"Он голоден, кнопки нет, впереди две коровы. Смотри.",
			"Говорит, что идёт охотиться. Добыв последнего зверя, «есть!» или похожее. "
				+ "Ест сырое, иногда ворчит, что сырое.",
			с -> голодный(с, 4, он -> { корова(он, -10, 2, false);
				корова(он, -12, -4, false); })),

		new Check.CheckStep("Голод: зверь в воде",
			"Он голоден, корова в пруду в 9 блоках. Смотри.",
			"В воду за ней не лезет, фраза про воду. Если добыл её с берега, "
				+ "а мясо упало в воду, через 5 секунд бросает мясо и говорит про мясо в воде.",
			с -> голодный(с, 4, он -> {
				// The pond is dug 9 blocks west of him at the surface height y: two layers of
				// water, at y − 1 and y − 2, over a 5 × 5 square. The cow spawns at y − 1,
				// standing in the water.
				class_3218 мир = (class_3218) он.method_37908();
				int x0 = он.method_31477() - 9;
				int z0 = он.method_31479();
				int y = мир.method_8624(class_2902.class_2903.field_13203, x0, z0);
				// пруд 5×5 в два блока глубиной
				for (int dx = -2; dx <= 2; dx++)
					for (int dz = -2; dz <= 2; dz++) {
						мир.method_8652(new class_2338(x0 + dx, y - 1, z0 + dz),
							class_2246.field_10382.method_9564(), 3);
						мир.method_8652(new class_2338(x0 + dx, y - 2, z0 + dz),
							class_2246.field_10382.method_9564(), 3);
					}
				class_1299.field_6085.method_47821(мир, new class_2338(x0, y - 1, z0),
					class_3730.field_16462);
			})),

		new Check.CheckStep("Голод: не добраться до зверя",
			"Он голоден, блоков у него нет. Каждое нажатие клавиши: новый случай. "
				+ "Корова на каменном столбе, в яме, на островке за водой; потом так же "
				+ "свинья, овца, курица. Какой случай, пишет чат.",
			"Подходит, не может добраться и говорит фразу про этого зверя и про то, "
				+ "где он: выше, ниже или за преградой. Зверь остаётся там, цел.",
			с -> {
				// Counter slot 0 belongs to this scene. It grows on every run, and к % 12 walks
				// through 4 animals × 3 places. For example, к = 7 gives место 7 % 3 = 1 («ниже»)
				// and зверь 7 / 3 = 2 (овца).
				int к = ПроверкаГолод.случай[0]++ % 12;
				@SuppressWarnings("unchecked")
				class_1299<? extends class_1429>[] звери = new class_1299[] {
					class_1299.field_6085,   // корова
					class_1299.field_6093,   // свинья
					class_1299.field_6115,   // овца
					class_1299.field_6132,   // курица
				};
				String[] места = {"выше", "ниже", "за преградой"};
				String где = места[к % 3];
				class_1299<? extends class_1429> кто = звери[к / 3];
				// недоступный gets the chosen animal type and place. It clears its own pad and
				// empties his bag after голодный has set satiety 4.
				голодный(с, 4, он -> {
					недоступный(он, кто, где);
					class_1657 тб = он.method_37908().method_18460(он, 32);
					if (тб != null) тб.method_7353(class_2561.method_43470(
						"Случай: " + кто.method_5897().getString() + ", " + где), false);
				});
			}),

		new Check.CheckStep("Голод: Найди еды, разные случаи",
			"Каждое нажатие клавиши — новый случай, название в чате: дождь; зверей нет; "
				+ "он голоден; у тебя полный инвентарь; ты убегаешь. В каждом нажми R, "
				+ "«Попросить», «Найди еды».",
			"Дождь: «после дождя схожу», идёт, когда кончится. Зверей нет: два круга, "
				+ "второй шире, «прости, ничего не нашёл». Голоден: съедает кусок и говорит. "
				+ "Полный инвентарь: «положу тут». "
				+ "Убежал дальше 30 блоков: «еле нашёл тебя».",
			с -> {
				// Slot 1 cycles five cases in the order of имена; к picks both the case name and
				// what gets prepared.
				int к = ПроверкаГолод.случай[1]++ % 5;
				String[] имена = {"дождь", "зверей нет", "он голоден",
					"полный инвентарь", "убеги, пока он ходит"};
				// Only case 2 («он голоден») starts at 3.5. The others start at 8, fed enough not
				// to eat the catch.
				голодный(с, к == 2 ? 3.5 : 8, он -> {
					class_3218 мир = (class_3218) он.method_37908();
					class_1657 тб = мир.method_18460(он, 32);
					// Case 1 («зверей нет») spawns no cows. Since голодный already removed every
					// animal within 160 blocks, there is nothing to find.
					if (к != 1) {
						корова(он, -10, 2, false);
						корова(он, -12, -4, false);
						корова(он, -14, 6, false);
					}
					// 6000 ticks of rain, five minutes, is shorter than the 24000 used in the
					// other rain scenes. The rain can therefore end during the test, and he can go
					// once it stops.
					if (к == 0) мир.method_8503().method_30002()
						.method_27910(0, 6000, true, false);
					// Forty stacks of 64 is more than the main inventory holds, so the player's
					// inventory ends up full whatever it held before.
					if (к == 3 && тб != null)
						for (int i = 0; i < 40; i++)
							тб.method_31548().method_7394(
								new class_1799(class_1802.field_8831, 64));
					if (тб != null) тб.method_7353(class_2561.method_43470(
						"Случай: " + имена[к]), false);
				});
			}),

		new Check.CheckStep("Голод: Найди еды, обижен",
			"Каждое нажатие клавиши — новый случай, название в чате: обижен за удары, "
				+ "за стену, за добычу. Нажми R, «Попросить», «Найди еды».",
			"Отказывает своей фразой на каждую обиду: про удары, про стену, про добычу.",
			с -> {
				// Slot 2 cycles three grudges. Each one expires 2400 ticks, two minutes, after the
				// current world time.
				int к = ПроверкаГолод.случай[2]++ % 3;
				голодный(с, 8, он -> {
					long до = он.method_37908().method_8510() + 2400L;
					if (к == 0) он.обиделсяДо(до);
					else if (к == 1) он.обиделсяЗаСтену(до);
					else он.обиделсяЗаДобычу(до);
					class_1657 тб = он.method_37908().method_18460(он, 32);
					if (тб != null) тб.method_7353(class_2561.method_43470(
						"Случай: обижен " + (к == 0 ? "за удары"
						: к == 1 ? "за стену" : "за добычу")), false);
				});
			}),

		new Check.CheckStep("Голод: с кнопкой",
			"«Иди за мной» нажата. Каждое нажатие клавиши: новый случай, какой, пишет чат. "
				+ "Всё время иди куда-нибудь, не стой: постоишь на месте полминуты, "
				+ "и «Иди за мной» выключится сама. «Чуть голоден»: иди с ним минуту, "
				+ "первый раз он забурчит через 30–60 секунд. «Голоднее»: рядом корова; "
				+ "пока он ест, ходи неподалёку, а вернётся к тебе, иди куда-нибудь подальше: "
				+ "после еды полминуты стоянки он считает заново.",
			"Чуть голоден: бурчит на ходу и идёт за тобой дальше, потом бурчит раз в 2–3 минуты. "
				+ "Голоднее: «схожу поесть, догоню», уходит к корове, добывает и ест, "
				+ "а вернувшись к тебе, «всё, поел», и идёт за тобой дальше.",
			с -> {
				// Slot 3 cycles two cases: satiety 6 for a light hunger, or 4 with a cow 10 blocks
				// west for the case where he leaves to eat.
				int к = ПроверкаГолод.случай[3]++ % 2;
				голодный(с, к == 0 ? 6 : 4, он -> {
					if (к == 1) корова(он, -10, 2, false);
					// заТобой is applied to the scene that голодный returned, after the setup was
					// chained.
					случай(он, к == 0 ? "чуть голоден" : "голоднее, рядом корова");
				}).заТобой();
			}),

		new Check.CheckStep("Голод: ты ешь",
			"Он чуть голоден, у тебя хлеб. Съешь хлеб рядом с ним: держи ПКМ.",
			"Пока ты ешь, просит кусочек. Еду у тебя сам не просит: голоден ещё не так сильно.",
			с -> голодный(с, 6, он -> {
				// The player gets three of the bread item and a food level of 14, below the
				// maximum of 20, so the player can actually eat.
				тебе(он, new class_1799(class_1802.field_8229, 3));
				class_1657 тб = он.method_37908().method_18460(он, 32);
				if (тб != null) тб.method_7344().method_7580(14);
			})),

		new Check.CheckStep("Голод: золотое от беды, чат",
			"Каждое нажатие клавиши: новый случай, какой, пишет чат. «Золотое яблоко»: "
				+ "у него золотое яблоко, через 5 секунд здоровья у него станет мало, "
				+ "смотри на него. «Совсем голоден»: он спросит еду, нажми R и выбери «Нет», "
				+ "потом подожди минуту.",
			"Золотое яблоко: съедает его и говорит про это. Совсем голоден: в чате красным "
				+ "«Боря очень голоден. Если не поест, упадёт в обморок.»",
			с -> {
				// Slot 4 cycles two cases: satiety 8 with the golden apple in bag slot 0, or 0.2
				// with the no-search flag.
				int к = ПроверкаГолод.случай[4]++ % 2;
				голодный(с, к == 0 ? 8 : 0.2, он -> {
					if (к == 0)
						он.bag().method_5447(0, new class_1799(class_1802.field_8463));
					else
						он.method_5780("голод_без_обхода");
					случай(он, к == 0 ? "золотое яблоко" : "совсем голоден");
				});
				// через 5 секунд здоровья становится мало
				if (к == 0) с.через(100, он -> он.method_6033(5));
			})
	);

	/**
	 * Fixed spot by the cave entrance, used by the «ты в шахте» scene through наМесте.
	 */
	private static final class_2338 ПЕЩЕРА = new class_2338(4373, 58, -3113);

	/**
	 * Fire scenes on their own field. Each one sets him alight some ticks after setup; 40 ticks is
	 * the instructions' two seconds.
	 */
	public static final List<Check.CheckStep> ПУНКТ_23 = List.of(
		new Check.CheckStep("Огонь: пруд рядом",
			"Боря сыт и стоит перед тобой, за ним в 4 блоках пруд в кольце "
			+"из чёрного камня. Через 2 секунды Боря загорится. Стой и смотри.",
			"Молча бежит к пруду, у края не мнётся, в воде мяукает «ай» и гаснет. "
			+"Потом возвращается к своему делу.",
			с -> огонь(с, ПроверкаГолод.ПРУД_РЯДОМ)
				.через(40, ПроверкаГолод::поджечь)),
		new Check.CheckStep("Огонь: с «Иди за мной»",
			"«Иди за мной» нажата, ты стоишь, Боря рядом, слева пруд "
			+"в кольце из чёрного камня. Через 2 секунды Боря загорится. Стой на месте.",
			"Бежит в пруд, гаснет и сразу возвращается к тебе. «Иди за мной» не выключилась.",
			с -> огонь(с, ПроверкаГолод.ПРУД_У_ТЕБЯ)
				.заТобой().через(40, ПроверкаГолод::поджечь)),
		new Check.CheckStep("Огонь: дождь, под навесом",
			"Идёт дождь. Боря стоит под навесом из бирюзовых досок, пруда нет. "
			+"Через 3 секунды он загорится. Стой и смотри.",
			"Выходит из-под навеса под дождь и сразу гаснет.",
			с -> огонь(с, null).через(1, он -> {
				// The canopy is built first, then rain starts for 24000 ticks. The ignition comes
				// 60 ticks (three seconds) later, while he stands under the canopy in the rain.
				навес((class_3218) он.method_37908());
				он.method_5682().method_30002()
					.method_27910(0, 24000, true, false);
				((class_3218) он.method_37908()).method_8519(1);
				Check.погодаТебе(он.method_5682(), true);
			}).через(60, ПроверкаГолод::поджечь)),
		new Check.CheckStep("Огонь: пруд далеко",
			"Боря сыт и стоит перед тобой, за ним в 12 блоках пруд. "
			+"Через 2 секунды Боря загорится.",
			"До пруда больше 8 шагов: в воду не бежит, горит, как раньше.",
			с -> огонь(с, ПроверкаГолод.ПРУД_ДАЛЕКО)
				.через(40, ПроверкаГолод::поджечь))
	);

	/**
	 * The fire field lies 160 blocks from the hunger field on both axes (4810 − 4650 and −3260 +
	 * 3100).
	 */
	private static final int ОГОНЬ_X = 4810, ОГОНЬ_Z = -3260;

	/**
	 * Pond centres keep y = 0 because пруд and кольцо read the height from the surface; only x and
	 * z count. ПРУД_РЯДОМ is 11 blocks west of the fire field centre, ПРУД_ДАЛЕКО 20.
	 */
	static final class_2338 ПРУД_РЯДОМ = new class_2338(ОГОНЬ_X - 11, 0, ОГОНЬ_Z);
	static final class_2338 ПРУД_У_ТЕБЯ = new class_2338(ОГОНЬ_X - 4, 0, ОГОНЬ_Z - 5);
	static final class_2338 ПРУД_ДАЛЕКО = new class_2338(ОГОНЬ_X - 20, 0, ОГОНЬ_Z);
	static final class_2338 ПРУД_ДРАКА = new class_2338(ОГОНЬ_X - 13, 0, ОГОНЬ_Z + 5);

	/**
	 * Every pond a fire scene can build must be in this list, or безПрудов will not find and
	 * remove it.
	 */
	private static final List<class_2338> ПРУДЫ =
		List.of(ПРУД_РЯДОМ, ПРУД_У_ТЕБЯ, ПРУД_ДАЛЕКО, ПРУД_ДРАКА);

	/** Сытый Боря на огненном поле, при нужде с прудом рядом. */
	private static Check.SceneBuilder огонь(Check.SceneBuilder с, class_2338 пруд) {
		// Satiety 10 and ужеПросил keep hunger and equipment requests out of the fire test. The
		// pond is built in this same callback, before the ignition the caller schedules.
		return с.поле(ОГОНЬ_X, ОГОНЬ_Z, 6).через(1, он -> {
			он.method_5780("голод_без_жребия");
			безЗверей(он);
			сытость(он, 10);
			он.снаряжение().ужеПросил();
			if (пруд != null) пруд((class_3218) он.method_37908(), пруд);
		});
	}

	/** Поджигает Борю на 10 секунд. */
	static void поджечьНадолго(BoryaEntity он) {
		// The argument is in ticks: 200 is the 10 seconds the log line states.
		он.method_20803(200);
		McFriend.LOGGER.info("ПРОВЕРКА | Боря подожжён в драке на 10 с");
	}

	/** Поджигает Борю на 8 секунд. */
	static void поджечь(BoryaEntity он) {
		// 160 ticks is the 8 seconds the log states; the scenes call this 40 or 60 ticks after
		// setup.
		он.method_20803(160);
		McFriend.LOGGER.info("ПРОВЕРКА | Боря подожжён на 8 с");
	}

	/** Пруд 3×3 в кольце и на дне из чёрного камня, сверху воздух. */
	static void пруд(class_3218 мир, class_2338 середина) {
		// y is the surface at the centre column; the pond is built relative to it whatever y the
		// centre carried.
		int y = мир.method_8624(class_2902.class_2903.field_13203,
			середина.method_10263(), середина.method_10260());
		for (int dx = -2; dx <= 2; dx++)
			for (int dz = -2; dz <= 2; dz++) {
				// Across the 5 × 5 square: ring block at y − 1 everywhere as the floor, ring block
				// at y on the 16 edge cells, water at y on the 9 inner cells, and air at y + 1.
				// The water surface ends up level with the ground.
				boolean край = Math.abs(dx) == 2 || Math.abs(dz) == 2;
				int x = середина.method_10263() + dx, z = середина.method_10260() + dz;
				мир.method_8652(new class_2338(x, y - 1, z),
					class_2246.field_23873.method_9564(), 2);
				мир.method_8652(new class_2338(x, y, z),
					(край ? class_2246.field_23873
						: class_2246.field_10382).method_9564(), 2);
				мир.method_8652(new class_2338(x, y + 1, z),
					class_2246.field_10124.method_9564(), 2);
			}
	}

	/** Навес 3×3 на высоте трёх блоков над землёй. */
	private static void навес(class_3218 мир) {
		// The canopy is centred 6 blocks west of the fire field, three blocks above the surface
		// there: 3 × 3 cells of the one block type that безПрудов later looks for.
		int y = мир.method_8624(class_2902.class_2903.field_13203,
			ОГОНЬ_X - 6, ОГОНЬ_Z);
		for (int dx = -1; dx <= 1; dx++)
			for (int dz = -1; dz <= 1; dz++)
				мир.method_8652(new class_2338(ОГОНЬ_X - 6 + dx, y + 3,
					ОГОНЬ_Z + dz), class_2246.field_22127.method_9564(), 2);
	}

	/** Уровень воды пруда по его кольцу или Integer.MIN_VALUE, если пруда нет. */
	private static int кольцо(class_3218 мир, class_2338 середина) {
		// Probes the east ring cell, 2 blocks from the centre. The surface height there is one
		// above the ring block, so subtracting 1 lands on the ring itself, which sits at the water
		// level. Any other block at that spot means no pond.
		int y = мир.method_8624(class_2902.class_2903.field_13203,
			середина.method_10263() + 2, середина.method_10260()) - 1;
		return мир.method_8320(new class_2338(середина.method_10263() + 2, y,
			середина.method_10260())).method_27852(class_2246.field_23873)
				? y : Integer.MIN_VALUE;
	}

	/** Убирает пруды и навес огненных сцен. */
	static void безПрудов(class_3218 мир) {
		// A pond is cleared only if кольцо finds its ring. At that level, water and ring cells
		// turn to air and the ring floor below turns to soil, leaving a shallow dip where the pond
		// was.
		for (class_2338 середина : ПРУДЫ) {
			int уровень = кольцо(мир, середина);
			if (уровень == Integer.MIN_VALUE) continue;
			for (int dx = -2; dx <= 2; dx++)
				for (int dz = -2; dz <= 2; dz++) {
					class_2338 где = new class_2338(середина.method_10263() + dx, уровень,
						середина.method_10260() + dz);
					if (мир.method_8320(где).method_27852(class_2246.field_10382)
						|| мир.method_8320(где).method_27852(class_2246.field_23873))
						мир.method_8652(где, class_2246.field_10124.method_9564(), 2);
					if (мир.method_8320(где.method_10074()).method_27852(class_2246.field_23873))
						мир.method_8652(где.method_10074(),
							class_2246.field_10566.method_9564(), 2);
				}
		}
		// навес
		int y = мир.method_8624(class_2902.class_2903.field_13203,
			ОГОНЬ_X - 6, ОГОНЬ_Z);
		// The canopy column is scanned from six below the surface height up to it, and only blocks
		// of the canopy type are removed.
		for (int h = y - 6; h <= y; h++)
			for (int dx = -1; dx <= 1; dx++)
				for (int dz = -1; dz <= 1; dz++) {
					class_2338 где = new class_2338(ОГОНЬ_X - 6 + dx, h, ОГОНЬ_Z + dz);
					if (мир.method_8320(где).method_27852(class_2246.field_22127))
						мир.method_8652(где, class_2246.field_10124.method_9564(), 2);
				}
	}

	/**
	 * Fish scenes, in which сказатьПроРыбу starts the phrase either after a delay or once a
	 * condition holds.
	 */
	public static final List<Check.CheckStep> ПУНКТ_22 = List.of(
		new Check.CheckStep("Рыба: «я в деле»",
			"Боря сыт и стоит рядом. Через секунду он скажет «…смотря сколько дашь рыбы». "
				+ "В руке у тебя треска: брось одну Боре (Q), глядя на него. "
				+ "Когда он договорит, брось вторую.",
			"Поднимает рыбу, держит её в вытянутой руке перед собой и смотрит на неё около 3 секунд, "
				+ "потом следит за тобой около 2 секунд и говорит «Я в деле.». "
				+ "Всё это время лицо с прищуром. Вторую рыбу молча кладёт в карман.",
			с -> голодный(с, 10, ПроверкаГолод::сМечомВМешке)
				.через(1, ПроверкаГолод::трескаВРуку)
				.через(20, ПроверкаГолод::сказатьПроРыбу)),
		new Check.CheckStep("Рыба: просит еду",
			"Боря голоден, еды и зверей нет. Когда он попросит еду, скажет и «…смотря "
				+ "сколько дашь рыбы». Брось ему треску (Q), глядя на него.",
			"Это ответ на просьбу: ест и говорит спасибо, без «Я в деле.».",
			с -> голодный(с, 4, он -> он.method_5780("голод_без_обхода"))
				.через(1, ПроверкаГолод::трескаВРуку)
				.когда(он -> {
					// The condition holds only while his current task is a Поесть that is asking
					// for food.
					Task задача = он.tasks().current();
					return задача instanceof HungerTask еда && еда.просит();
				}, ПроверкаГолод::сказатьПроРыбу))
	);

	/** Кладёт меч в первый пустой слот мешка Бори. */
	private static void сМечомВМешке(BoryaEntity он) {
		// Marks equipment as already asked for, then puts a sword in the first empty bag slot; if
		// the bag is full, no sword is added.
		он.снаряжение().ужеПросил();
		for (int i = 0; i < он.bag().method_5439(); i++) {
			if (он.bag().method_5438(i).method_7960()) {
				он.bag().method_5447(i, new class_1799(class_1802.field_8091));
				return;
			}
		}
	}

	/** Кладёт три трески в руку ближнему игроку. */
	private static void трескаВРуку(BoryaEntity он) {
		// Writes three cod into the player's selected slot, replacing what was held there. тебе,
		// by contrast, adds to the inventory.
		class_1657 тб = он.method_37908().method_18460(он, 32);
		if (тб != null) тб.method_31548().method_5447(
			тб.method_31548().field_7545,
			new class_1799(class_1802.field_8429, 3));
	}

	/** Боря говорит фразу про рыбу из тех, что «уставился». */
	static void сказатьПроРыбу(BoryaEntity он) {
		// Takes the first stare phrase that Рыба::проРыбу accepts. If none exists, only a warning
		// is logged and nothing is said.
		Lines.Фраза фраза = Lines.все(Lines.УСТАВИЛСЯ)
			.stream().filter(FishGift::проРыбу)
			.findFirst().orElse(null);
		if (фраза == null) {
			McFriend.LOGGER.warn("ПРОВЕРКА | фразы про рыбу в stare.md нет");
			return;
		}
		// The fish state is reset before anything else. The stare phrase is then recorded in said,
		// with the current world time, and in met. The bubble shows it, and рыба().сказал is told
		// last.
		он.рыба().сброс();
		он.said().сказал(Lines.УСТАВИЛСЯ, он.method_37908().method_8510());
		он.met().встретил(Lines.УСТАВИЛСЯ);
		он.bubble().сказать(фраза, null);
		он.рыба().сказал(он, фраза);
	}

	/**
	 * Two wall scenes plus one about the «всё, поел» line; the two wall scenes differ only in the
	 * wall block.
	 */
	public static final List<Check.CheckStep> ПУНКТ_52 = List.of(
		new Check.CheckStep("Голод: ты за стеной",
			"Поле, Боря голоден, еды и зверей нет. Между вами каменная стена. "
			+ "Стой на месте и жди.",
			"Через стену еду не просит. Обходит стену, встаёт там, откуда тебя видно, "
			+ "и только тогда просит.",
			с -> заСтеной(с, class_2246.field_10056)),
		new Check.CheckStep("Голод: «всё, поел», ты ходишь вокруг",
			"«Иди за мной» нажата, он голоден, корова в 10 блоках от него. Стой и жди: "
			+ "он сходит поесть и вернётся к тебе. Когда скажет «всё, поел», "
			+ "обойди его, не дальше 3 блоков.",
			"Пока звучит «всё, поел», он смотрит на тебя и поворачивает голову за тобой "
			+ "до конца фразы, а не в сторону. Отойдёшь дальше 5 блоков: глянет секунду "
			+ "и пойдёт за тобой, договаривая на ходу.",
			с -> голодный(с, 4, он -> корова(он, -10, 2, false)).заТобой()),
		new Check.CheckStep("Голод: ты за стеклом",
			"То же поле и то же, но стена стеклянная. Стой на месте и жди.",
			"Сквозь стекло тебя видно: просит сразу, из-за стекла, стену не обходит.",
			с -> заСтеной(с, class_2246.field_10033))
	);

	/** Голодный Боря, между ним и тобой стена из данного блока. */
	static Check.SceneBuilder заСтеной(Check.SceneBuilder с, class_2248 блок) {
		// Same world cleanup as голодный, but the field is requested with 7 instead of 3. The
		// callback adds голод_без_обхода, builds the wall and sets satiety 4, and skips
		// ПроверкаЕда.безПрудов.
		безДомика(с.мир);
		безПостроек(с.мир);
		безПортала(с.мир);
		безСтены(с.мир);
		return с.поле(X, Z, 7).через(1, он -> {
			он.method_5780("голод_без_жребия");
			он.method_5780("голод_без_обхода");
			безЗабора(он);
			безЗверей(он);
			// The wall goes up after animals are removed and before satiety is set.
			стена((class_3218) он.method_37908(), блок);
			сытость(он, 4);
		});
	}

	/**
	 * A wall 7 blocks long and 3 high along z at x = X − 3, from Z − 3 to Z + 3; each column
	 * starts at its own surface height.
	 */
	private static void стена(class_3218 мир, class_2248 блок) {
		for (int dz = -3; dz <= 3; dz++) {
			int y = мир.method_8624(class_2902.class_2903.field_13203, X - 3, Z + dz);
			for (int h = 0; h <= 2; h++)
				мир.method_8652(new class_2338(X - 3, y + h, Z + dz), блок.method_9564(), 3);
		}
	}

	/** Убирает стену прошлых сцен. */
	static void безСтены(class_3218 мир) {
		// Removes both wall block types from four below to one above the surface height. After a
		// 3-high wall on ground g, the surface reads g + 3, so the window g − 1 to g + 4 covers
		// the wall at g to g + 2.
		for (int dz = -3; dz <= 3; dz++) {
			int y = мир.method_8624(class_2902.class_2903.field_13203, X - 3, Z + dz);
			for (int h = y - 4; h <= y + 1; h++) {
				class_2338 где = new class_2338(X - 3, h, Z + dz);
				if (мир.method_8320(где).method_27852(class_2246.field_10056)
					|| мир.method_8320(где).method_27852(class_2246.field_10033))
					мир.method_8652(где, class_2246.field_10124.method_9564(), 3);
			}
		}
	}

	/**
	 * Scenes on asking again and on waiting while the player is away; every one of them adds
	 * голод_без_обхода.
	 */
	public static final List<Check.CheckStep> ПУНКТ_49_50 = List.of(
		new Check.CheckStep("Голод: ты отказал, потом снова",
			"Он голоден, еды нет. Он спросит еду: нажми R и выбери «Нет». "
				+ "Стой рядом и жди. 5 минут ждать не надо: в этой сцене он спросит снова "
				+ "через 25 секунд.",
			"Второй раз просит обычной фразой, как в первый, например «есть что поесть?». "
				+ "Не «наконец-то!» и не «где ты был?»: ты ведь был рядом.",
			с -> голодный(с, 4, он -> {
				он.method_5780("голод_без_обхода");
				он.method_5780("голод_просит_быстро");
				он.method_5780("голод_ждал_быстро");
			})),
		new Check.CheckStep("Голод: прошлый раз без тебя",
			"Он в 130 блоках к западу от тебя, за озером, голоден, рядом с ним две коровы. "
				+ "Стой на месте, пока в чате не будет «Боря поел»: корову он добудет сам. "
				+ "Потом иди к нему. Когда подойдёшь, он снова проголодается: это делает сцена.",
			"Пока ты далеко, добывает корову и ест. Ты подошёл, он снова голоден и просит "
				+ "обычной фразой, например «есть что поесть?». Не «наконец-то!» и не «где ты был?»: "
				+ "этот голод начался при тебе.",
			с -> {
				// Same world cleanup as голодный, except that the wall is not removed here.
				безДомика(с.мир);
				безПостроек(с.мир);
				безПортала(с.мир);
				с.поле(X + 130, Z, 133).через(1, он -> {
					он.method_5780("голод_без_жребия");
					он.method_5780("голод_без_обхода");
					он.method_5780("голод_ждал_быстро");
					безЗабора(он);
					сытость(он, 4);
					безЗверей(он);
					корова(он, -10, 2, false);
					корова(он, -12, -4, false);
					// поел вдали: зовёт игрока и, когда тот подошёл, снова голоден
					Check.ждать(кто -> сытость(кто) >= 5,
						кто -> {
							// Runs once his сытость reaches 5 or more, that is, after he has eaten
							// from the starting 4.
							тебеВЧат(кто, "Боря поел. Теперь иди к нему.");
							// Second wait: a player within 8 blocks of him. Then animals within
							// 160 are removed, his bag is emptied and satiety goes back to 4, so
							// the new hunger starts with the player beside him and nothing to eat
							// on hand.
							Check.ждать(д -> д.method_37908().method_18460(д, 8) != null,
								д -> {
									безЗверей(д);
									д.bag().method_5448();
									сытость(д, 4);
								});
						});
				});
			}),
		new Check.CheckStep("Голод: ты в шахте",
			"Ты у входа в пещеру, вход на запад. Боря сыт. Спустись в пещеру шагов на 32, "
				+ "до высоты 43 или ниже: внизу он проголодается. Побудь внизу 40 секунд и поднимись "
				+ "наверх. 2 минуты ждать не надо: в этой сцене хватит 20 секунд.",
			"Вниз за тобой не идёт: ни просить еду, ни к тебе, ждёт у входа. "
				+ "Поднялся: подходит и просит «наконец-то! есть что поесть?» или похожей "
				+ "фразой. «Наконец-то вышел!» не говорит.",
			с -> с.наМесте(ПЕЩЕРА, 90)
				.через(1, он -> {
					// Satiety starts at 6 by the cave. The wait lowers it to 4 the first time
					// шахта().нельзяЗаТобой() holds.
					он.method_5780("голод_без_жребия");
					он.method_5780("голод_без_обхода");
					он.method_5780("голод_ждал_быстро");
					безЗверей(он);
					сытость(он, 6);
					Check.ждать(кто -> кто.шахта().нельзяЗаТобой(),
						кто -> сытость(кто, 4));
				})),
		new Check.CheckStep("Голод: ты в аду",
			"У тебя за спиной горит портал в ад. Боря сыт. Зайди в портал и побудь в аду 40 секунд: "
				+ "пока тебя нет, он проголодается. Потом вернись через тот же портал. "
				+ "2 минуты ждать не надо: в этой сцене хватит 20 секунд.",
			"Пока ты в аду, ждёт тут. Вернулся: подходит и просит «наконец-то! есть что "
				+ "поесть?» или похожей фразой. Через стену не просит: если между вами стена, "
				+ "сперва встаёт туда, откуда тебя видно.",
			с -> голодный(с, 6, он -> {
				он.method_5780("голод_без_обхода");
				он.method_5780("голод_ждал_быстро");
				// The portal is built inside the callback, after голодный has already removed any
				// earlier one, so it stays in place for this scene.
				портал((class_3218) он.method_37908());
				// проголодается, когда в этом мире не останется игроков вне наблюдения
				Check.ждать(кто -> кто.method_37908().method_18456().stream()
					.noneMatch(п -> !п.method_7325()),
					кто -> сытость(кто, 4));
			})),
		new Check.CheckStep("Голод: с кнопкой, ты ходишь рядом",
			"«Иди за мной» нажата, он голоден, корова в 10 блоках от него. Пока он ходит к корове "
				+ "и ест, ходи неподалёку, не дальше 30 блоков отсюда. Вернётся к тебе: иди куда-нибудь "
				+ "подальше, он за тобой.",
			"«Схожу поесть, догоню», добывает корову, ест. Вернулся: «всё, поел» и идёт за тобой "
				+ "дальше. Сразу, как вернулся, не говорит, что ты остановился.",
			с -> голодный(с, 4, он -> корова(он, -10, 2, false)).заТобой()),
		new Check.CheckStep("Голод: с кнопкой, ты стоишь",
			"«Иди за мной» нажата, он голоден, корова в 10 блоках от него. Стой на месте "
				+ "всё время и смотри.",
			"«Схожу поесть, догоню», добывает корову, ест. Вернулся: «всё, поел». "
				+ "Примерно через полминуты после еды говорит, что ты остановился, "
				+ "и «Иди за мной» выключается. Не сразу, как вернулся.",
			с -> голодный(с, 4, он -> корова(он, -10, 2, false)).заТобой())
	);

	/** Ставит в домике сундук с хлебом, золотым яблоком и гнилой плотью. */
	private static void сундук(BoryaEntity он) {
		// Needs his remembered home: if он.дом().дом() is null, no chest is placed. The chest goes
		// one block east of ДОМИК and one toward −z, at the home's floor height дом.низ(), since
		// ДОМИК's own y is 0.
		class_3218 мир = (class_3218) он.method_37908();
		HomeMemory.Home дом = он.дом().дом();
		if (дом == null) return;
		class_2338 где = new class_2338(ДОМИК.method_10263() + 1, дом.низ(),
			ДОМИК.method_10260() - 1);
		мир.method_8652(где, class_2246.field_10034.method_9564(), 3);
		class_1263 ящик = Box.at(мир, где);
		// Slots 0–2 get six, one and two of the three items the instructions list. If Box.at finds
		// no container there, nothing is stocked.
		if (ящик != null) {
			ящик.method_5447(0, new class_1799(class_1802.field_8229, 6));
			ящик.method_5447(1, new class_1799(class_1802.field_8463));
			ящик.method_5447(2, new class_1799(class_1802.field_8511, 2));
		}
	}
}
