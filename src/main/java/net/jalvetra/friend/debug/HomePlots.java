/*
 * Builds test fields of numbered plots in the world for checking HomeGuess, then reads back the
 * player's wool answers and writes them beside the estimates as tab-separated tables. A field
 * command picks or reuses an origin through прежнее and lays out the grid with поле. поле clears
 * the ground, fences the plots, places the answer stand and calls a Строитель for each plot, and
 * записать stores the origin and the plot descriptions under the game directory. For the surface
 * field, проект turns the seed and plot number into a Проект, and построить dispatches on its Вид
 * to a shape method that places blocks through one Стройка. итог needs the same world name and
 * seed, finds each field again from its saved origin, and joins the answers with the stored
 * descriptions by plot number.
 */
package net.jalvetra.friend.debug;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeGuess;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.home.Structures;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2561;
import net.minecraft.class_2595;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_3449;

/**
 * Командный помощник к {@link net.jalvetra.friend.home.HomeGuess}: строит поле учебных
 * участков, ставит постройки по имени, пишет опись и таблицу признаков.
 *
 * <p>{@code /калибровка строить} ставит 100 участков — 15 постоянных и остальные
 * случайные по зерну. У каждого на белом бетоне табличка: зелёная шерсть — дом,
 * красная — не дом, жёлтая — не знаю. {@code /калибровка пещеры} ставит поле
 * пещерных участков, {@code /калибровка итог} сводит ответы с оценками,
 * {@code /калибровка постройка <имя>} ставит постройку по имени,
 * {@code /калибровка сброс} сбрасывает события дома и дом у Бори рядом.
 *
 * <p>Только для разработки, нужен уровень прав 2.
 */
public final class HomePlots {
	/** Шаг сетки участков. */
	public static final int ШАГ = 20;
	/** Участков в ряду поля домов. */
	public static final int РЯД = 10;
	/** Середина участка от его угла. */
	public static final int СЕРЕДИНА = 10;
	/** Смещение бетона с шерстью от угла участка. */
	public static final int БЕТОН = 2;

	/**
	 * Number of plots with a fixed project: проект hands every номер up to this value to якорь, so
	 * plots 1 to 15 look the same for any seed.
	 */
	private static final int ЯКОРЕЙ = 15;
	/** Флаги установки блоков на поле: без обновления соседей. */
	static final int ТИХО = 18;
	/** Сколько блоков над полем расчищается. */
	private static final int ВЫСОТА = 12;

	private HomePlots() {}

	/**
	 * Wall materials grouped into rows; материал picks an entry uniformly from a row chosen by the
	 * caller, so a block listed twice in a row is twice as likely, and СТОЛБ draws only from the
	 * first two rows.
	 */
	private static final class_2248[][] МАТЕРИАЛЫ = {
		{class_2246.field_10566, class_2246.field_10566, class_2246.field_10253, class_2246.field_10515},
		{class_2246.field_10445, class_2246.field_10445, class_2246.field_10340, class_2246.field_10115, class_2246.field_29031, class_2246.field_9989},
		{class_2246.field_10161, class_2246.field_10161, class_2246.field_9975, class_2246.field_10148, class_2246.field_10431, class_2246.field_10037},
		{class_2246.field_10056, class_2246.field_10104, class_2246.field_10446, class_2246.field_10107, class_2246.field_10415,
			class_2246.field_10153, class_2246.field_10093, class_2246.field_9979, class_2246.field_28900, class_2246.field_37557},
	};
	/**
	 * Roof blocks for a house roof picked at random, which happens when the roof draw lands
	 * between 0.65 and 0.90, that is in a quarter of houses.
	 */
	private static final class_2248[] КРЫШИ = {
		class_2246.field_10161, class_2246.field_9975, class_2246.field_10056,
		class_2246.field_10445, class_2246.field_10119, class_2246.field_10071, class_2246.field_10566,
	};
	/**
	 * Bed blocks indexed directly by Проект.цвет, which is drawn below КОВРЫ.length, so this array
	 * must be at least as long as КОВРЫ.
	 */
	private static final class_2248[] КРОВАТИ = {
		class_2246.field_10069, class_2246.field_10527, class_2246.field_10561,
		class_2246.field_10356, class_2246.field_10120, class_2246.field_10288,
	};
	/**
	 * Carpet blocks; their count sets the range of Проект.цвет for every random project.
	 */
	private static final class_2248[] КОВРЫ = {
		class_2246.field_10536, class_2246.field_10043, class_2246.field_10338,
		class_2246.field_10512, class_2246.field_10466, class_2246.field_10473,
	};
	/**
	 * Potted plants, indexed by цвет modulo their count: with six colours, цвет 5 gives index 1.
	 */
	private static final class_2248[] ГОРШКИ = {
		class_2246.field_10151, class_2246.field_10354, class_2246.field_10128, class_2246.field_10468,
	};

	/** Вид постройки в поле. */
	public enum Вид {
		ДОМ, НАВЕС, СТЕНА, УГОЛ, ЗАГОН, СТОЛБ, ПЛОЩАДКА, БАШНЯ, СУНДУКИ, КРОВАТЬ
	}

	/**
	 * How the south wall of a ДОМ opens: НЕТ keeps it closed, ПРОЁМ leaves a two-high gap, and the
	 * two door values fill that gap with a door.
	 */
	public enum Вход {
		НЕТ, ПРОЁМ, ДВЕРЬ, ЖЕЛЕЗНАЯ
	}

	/**
	 * Window filling; any value but НЕТ replaces the middle wall block at height 1 on the north,
	 * west and east sides when the wall is long enough.
	 */
	public enum Окна {
		НЕТ, СТЕКЛО, ПАНЕЛИ
	}

	/** Что и как строить на одном участке. */
	public static final class Проект {
		public Вид вид = Вид.ДОМ;
		/**
		 * ш and г are the interior spans along x and z, and в is the wall height; стены centres
		 * the interior on СЕРЕДИНА, so odd spans are symmetric and even ones reach one block
		 * further toward lower coordinates.
		 */
		public int ш = 3, г = 3, в = 3;
		public class_2248 стена = class_2246.field_10161;
		/**
		 * A null углы or низ falls back to стена for the corners or the bottom row, and a null
		 * крыша means no roof at all.
		 */
		public class_2248 углы, низ, крыша;
		/**
		 * Floor laid one block below ground across the interior; null leaves the grass that
		 * очистить put there.
		 */
		public class_2248 пол;
		public Вход вход = Вход.ДВЕРЬ;
		public Окна окна = Окна.НЕТ;
		public boolean кровать;
		/**
		 * -1 means no chest, 0 an empty chest, and any positive value a chest filled by сундук.
		 */
		public int сундук = -1;
		public boolean верстак, печь, свет, фонарь, ковры, горшки, полки, знамя, свечи;
		/**
		 * Drawn from 0 to КОВРЫ.length − 1; it indexes КОВРЫ and КРОВАТИ directly and ГОРШКИ
		 * modulo its length.
		 */
		public int цвет;
	}

	/**
	 * One built plot: блоков counts the blocks that went in, неВстало the blocks that did not,
	 * plus those gone after joining; описание goes to the description file.
	 */
	public record Участок(int номер, int блоков, int неВстало, String описание) {}

	/**
	 * One result row: ответ is null without wool, else 1, 0 or 0.5; зон is the number of estimates
	 * found at the plot centre, and оценка is the one taken as the plot's own, or null.
	 */
	public record Строка(int номер, Double ответ, int зон, HomeGuess.HomeEstimate оценка) {}

	/**
	 * Builds one plot at its corner; поле calls it after the answer stand is in place and collects
	 * the results in plot order.
	 */
	public interface Строитель {
		Участок построить(class_2338 угол, int номер);
	}

	/**
	 * Registers /калибровка only in a development environment, so elsewhere the command does not
	 * exist at all. Every subcommand needs permission level 2. строить and пещеры take an optional
	 * long seed and fall back to 1, and постройка offers the names from Structures.имена() as
	 * suggestions.
	 */
	public static void register() {
		if (!FabricLoader.getInstance().isDevelopmentEnvironment()) return;

		CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) ->
			dispatcher.register(class_2170.method_9247("калибровка")
				.requires(кто -> кто.method_9259(2))
				.then(class_2170.method_9247("строить")
					.executes(c -> строить(c.getSource(), 1L))
					.then(class_2170.method_9244("зерно", LongArgumentType.longArg())
						.executes(c -> строить(c.getSource(),
							LongArgumentType.getLong(c, "зерно")))))
				.then(class_2170.method_9247("пещеры")
					.executes(c -> пещеры(c.getSource(), 1L))
					.then(class_2170.method_9244("зерно", LongArgumentType.longArg())
						.executes(c -> пещеры(c.getSource(),
							LongArgumentType.getLong(c, "зерно")))))
				.then(class_2170.method_9247("итог")
					.executes(c -> итог(c.getSource())))
				.then(class_2170.method_9247("сброс")
					.executes(c -> сброс(c.getSource())))
				.then(class_2170.method_9247("постройка")
					.then(class_2170.method_9244("имя", StringArgumentType.word())
						.suggests((c, b) -> class_2172.method_9265(
							Structures.имена(), b))
						.executes(c -> постройка(c.getSource(),
							StringArgumentType.getString(c, "имя")))))));
	}

	/** Сбрасывает события дома и дом у всех Бори в 64 блоках от игрока. */
	private static int сброс(class_2168 кто) throws CommandSyntaxException {
		class_3222 игрок = кто.method_9207();
		// Finds every BoryaEntity whose box meets the player's box grown by 64 blocks on every
		// side.
		List<BoryaEntity> бори = игрок.method_51469().method_18467(
			BoryaEntity.class, игрок.method_5829().method_1014(64));
		// Each one loses both its recorded home events and its remembered home.
		for (BoryaEntity боря : бори) {
			боря.событияДома().сбросить();
			боря.дом().забыть();
		}
		int сколько = бори.size();
		кто.method_9226(() -> class_2561.method_43470(сколько == 0
			? "[калибровка] Бори рядом нет — сбрасывать некому"
			: "[калибровка] события дома и Борин дом сброшены — можно проверять заново"),
			false);
		// The count becomes the command result, so it is 0 when nobody was reset.
		return сколько;
	}

	/** Ставит постройку по имени рядом с игроком, чтобы рассмотреть её в упор. */
	private static int постройка(class_2168 кто, String имя) throws CommandSyntaxException {
		class_3222 игрок = кто.method_9207();
		// Eight blocks off the player's block along x and z, so the structure does not land on the
		// player.
		class_2338 где = игрок.method_24515().method_10069(8, 0, 8);
		// The name is turned into an identifier; a null start means nothing was placed, and the
		// command reports it and returns 0.
		class_3449 начало = Structures.поставить(игрок.method_51469(),
			class_2960.method_60656(имя), где);
		if (начало == null) {
			кто.method_9213(class_2561.method_43470(
				"[калибровка] не встала: " + имя));
			return 0;
		}
		// Reports the min and max corners of the placed structure's bounding box.
		class_3341 рамка = начало.method_14969();
		кто.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
				"[калибровка] %s: от %d %d %d до %d %d %d",
				имя, рамка.method_35415(), рамка.method_35416(), рамка.method_35417(),
				рамка.method_35418(), рамка.method_35419(), рамка.method_35420())),
			false);
		return 1;
	}

	/**
	 * File names per field: [0] holds the origin, [1] the plot descriptions and [2] the result
	 * table; итог compares these arrays by reference to pick its label, so callers pass these
	 * exact arrays.
	 */
	private static final String[] ДОМА = {"поле.txt", "участки.tsv", "итог.tsv"};
	private static final String[] ПЕЩЕРЫ = {"пещеры.txt", "пещеры-участки.tsv", "итог-пещеры.tsv"};

	/** Поле из 100 участков с постройками на поверхности. */
	private static int строить(class_2168 кто, long зерно) throws CommandSyntaxException {
		class_3222 игрок = кто.method_9207();
		class_3218 мир = игрок.method_51469();

		// Reuses the saved origin when it was written for this world name and seed, so rebuilding
		// overwrites the same field instead of starting a new one next to the player.
		class_2338 начало = прежнее(мир, ДОМА[0]);
		if (начало == null) {
			// Without a saved origin, the field starts 3 blocks off the player along x and z, at
			// the height the heightmap gives for that column.
			int x = игрок.method_31477() + 3;
			int z = игрок.method_31479() + 3;
			начало = new class_2338(x,
				мир.method_8624(class_2902.class_2903.field_13203, x, z), z);
		}

		// Builds the 10 by 10 field from the seed-driven projects and saves its origin and
		// descriptions; плохо is the total of blocks that did not go in.
		int плохо = записать(кто, мир, ДОМА, начало, зерно,
			поле(мир, начало, РЯД, РЯД, зерно));

		// Effectively final copy for the message lambda.
		class_2338 н = начало;
		кто.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
			"[калибровка] 100 участков от %d %d %d%s. На белый бетон у таблички — шерсть: зелёная — дом, красная — не дом, жёлтая — не знаю. F9 лучше выключить. Потом /калибровка итог",
			н.method_10263(), н.method_10264(), н.method_10260(),
			плохо == 0 ? "" : ", не встало блоков: " + плохо)), false);
		return 1;
	}

	/**
	 * Поле из 36 пещерных участков. Без прежнего поля пещер ставится рядом с
	 * прежним полем домов, а без него — у игрока.
	 */
	private static int пещеры(class_2168 кто, long зерно) throws CommandSyntaxException {
		class_3222 игрок = кто.method_9207();
		class_3218 мир = игрок.method_51469();

		class_2338 начало = прежнее(мир, ПЕЩЕРЫ[0]);
		class_2338 дома = прежнее(мир, ДОМА[0]);
		// With only a home field saved, the cave field goes 130 blocks toward negative z: its 6
		// plots of 20 span 120 blocks, so it ends 10 blocks short of the home field.
		if (начало == null && дома != null) начало = дома.method_10069(0, 0, -130);
		if (начало == null) {
			int x = игрок.method_31477() + 3;
			int z = игрок.method_31479() + 3;
			начало = new class_2338(x,
				мир.method_8624(class_2902.class_2903.field_13203, x, z), z);
		}

		// The builder here is CavePlots.построить with the same seed, in place of the Проект path
		// used for homes.
		int плохо = записать(кто, мир, ПЕЩЕРЫ, начало, зерно,
			поле(мир, начало, 6, 6, (угол, номер) ->
				CavePlots.построить(мир, угол, номер, зерно)));

		class_2338 н = начало;
		кто.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
			"[калибровка] %d пещерных участков от %d %d %d%s. Шерсть — так же. В этот раз можно заглядывать в сундуки. Потом /калибровка итог",
			6 * 6,
			н.method_10263(), н.method_10264(), н.method_10260(),
			плохо == 0 ? "" : ", не встало блоков: " + плохо)), false);
		return 1;
	}

	/** Пишет место поля и опись участков; возвращает, сколько блоков не встало. */
	private static int записать(class_2168 кто, class_3218 мир, String[] файлы,
			class_2338 начало, long зерно, List<Участок> участки) {
		// Sums неВстало over all plots while building the description list keyed by plot number,
		// which итог later reads back.
		int неВстало = 0;
		StringBuilder опись = new StringBuilder("номер\tописание\n");
		for (Участок у : участки) {
			неВстало += у.неВстало();
			опись.append(у.номер()).append('\t').append(у.описание()).append('\n');
		}
		try {
			Path папка = папка();
			// Origin file lines: world name, world seed, origin as "x y z", and the field seed;
			// прежнее checks and reads only the first three.
			Files.writeString(папка.resolve(файлы[0]), String.format(Locale.ROOT,
				"%s\n%d\n%d %d %d\n%d\n",
				мир.method_8503().method_27728().method_150(), мир.method_8412(),
				начало.method_10263(), начало.method_10264(), начало.method_10260(),
				зерно), StandardCharsets.UTF_8);
			Files.writeString(папка.resolve(файлы[1]), опись.toString(),
				StandardCharsets.UTF_8);
		} catch (IOException e) {
			кто.method_9213(class_2561.method_43470(
				"[калибровка] не записать: " + e.getMessage()));
		}
		return неВстало;
	}

	/** Сводит ответы шерстью с оценками {@link HomeGuess#оценить} по обоим полям этого мира. */
	private static int итог(class_2168 кто) {
		// Takes the world from the command source, so this subcommand needs no player.
		class_3218 мир = кто.method_9225();
		class_2338 дома = прежнее(мир, ДОМА[0]);
		class_2338 пещеры = прежнее(мир, ПЕЩЕРЫ[0]);
		// There is nothing to read unless at least one origin file matches this world's name and
		// seed.
		if (дома == null && пещеры == null) {
			кто.method_9213(class_2561.method_43470(
				"[калибровка] полей в этом мире нет — сперва /калибровка строить"));
			return 0;
		}
		// Each field is scanned with its own grid width: 10 for homes, 6 for caves.
		if (дома != null) итог(кто, мир, ДОМА, дома, РЯД);
		if (пещеры != null) итог(кто, мир, ПЕЩЕРЫ, пещеры, 6);
		return 1;
	}

	private static void итог(class_2168 кто, class_3218 мир, String[] файлы,
			class_2338 начало, int ряд) {
		// The grid is square, so ряд serves as both the column and the row count.
		List<Строка> строки = итог(мир, начало, ряд, ряд);
		Map<Integer, String> описания = new HashMap<>();
		int да = 0, нет = 0, незнаю = 0;
		try {
			Path папка = папка();
			Path опись = папка.resolve(файлы[1]);
			// A missing description file leaves every description column empty.
			if (Files.exists(опись)) for (String s : Files.readAllLines(опись,
					StandardCharsets.UTF_8)) {
				// Splits only at the first tab into number and description; the header row fails
				// the digit test and is skipped.
				String[] ч = s.split("\t", 2);
				if (ч.length == 2 && ч[0].matches("\\d+"))
					описания.put(Integer.parseInt(ч[0]), ч[1]);
			}
			StringBuilder s = new StringBuilder(шапка()).append('\n');
			for (Строка с : строки) {
				s.append(строка(с, описания.get(с.номер()))).append('\n');
				// Rows without wool still go into the table but are not counted.
				if (с.ответ() == null) continue;
				// Unboxed comparison; only 1, 0 and 0.5 are ever stored, so the final branch
				// counts yellow answers.
				if (с.ответ() == 1) да++;
				else if (с.ответ() == 0) нет++;
				else незнаю++;
			}
			Files.writeString(папка.resolve(файлы[2]), s.toString(),
				StandardCharsets.UTF_8);
		} catch (IOException e) {
			кто.method_9213(class_2561.method_43470(
				"[калибровка] не записать: " + e.getMessage()));
			return;
		}
		int зелёных = да, красных = нет, жёлтых = незнаю;
		// The count without an answer is derived: 100 rows with 40, 30 and 5 counted leaves 25.
		кто.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
			"[калибровка] %s: дом — %d, не дом — %d, не знаю — %d, без ответа — %d. Записано в run/mcfriend/калибровка/%s",
			файлы == ПЕЩЕРЫ ? "пещеры" : "дома", зелёных, красных, жёлтых,
			строки.size() - зелёных - красных - жёлтых, файлы[2])), false);
	}

	/**
	 * Returns a field's saved origin only if the file exists, has at least three lines, and its
	 * first two lines match this world's name and seed; any read or parse failure gives null, so a
	 * damaged file only leads to a new field.
	 */
	private static class_2338 прежнее(class_3218 мир, String имя) {
		try {
			Path файл = папка().resolve(имя);
			if (!Files.exists(файл)) return null;
			List<String> s = Files.readAllLines(файл, StandardCharsets.UTF_8);
			if (s.size() < 3 || !s.get(0).equals(
					мир.method_8503().method_27728().method_150())
					|| !s.get(1).trim().equals(Long.toString(мир.method_8412())))
				return null;
			// The third line holds x, y and z separated by single spaces.
			String[] ч = s.get(2).trim().split(" ");
			return new class_2338(Integer.parseInt(ч[0]), Integer.parseInt(ч[1]),
				Integer.parseInt(ч[2]));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * All files live in mcfriend/калибровка under the game directory; the folders are created on
	 * every call, so no writer needs a separate check.
	 */
	private static Path папка() throws IOException {
		Path папка = FabricLoader.getInstance().getGameDir()
			.resolve("mcfriend").resolve("калибровка");
		Files.createDirectories(папка);
		return папка;
	}

	/** Поле участков с постройками по проектам из зерна. */
	public static List<Участок> поле(class_3218 мир, class_2338 начало,
			int столбцов, int строк, long зерно) {
		// Builder for the surface field: each plot gets the project derived from the seed and its
		// own number.
		return поле(мир, начало, столбцов, строк,
			(угол, номер) -> построить(мир, угол, номер,
				проект(зерно, номер)));
	}

	/** Расчищает поле, обносит участки забором, ставит подставки и строит на каждом. */
	public static List<Участок> поле(class_3218 мир, class_2338 начало, int столбцов, int строк,
			Строитель строитель) {
		// With 10 columns the field is 200 blocks wide; clearing and fencing reach 200 inclusive
		// so the far edge gets its fence line too.
		int ширина = столбцов * ШАГ;
		int глубина = строк * ШАГ;
		очистить(мир, начало, ширина + 1, глубина + 1);
		List<class_2338> забор = new ArrayList<>();
		for (int x = 0; x <= ширина; x++)
			for (int z = 0; z <= глубина; z++) {
				// Fence goes on every line where x or z is a multiple of ШАГ, so neighbouring
				// plots share one fence line.
				if (x % ШАГ == 0 || z % ШАГ == 0) {
					class_2338 p = начало.method_10069(x, 0, z);
					мир.method_8652(p, class_2246.field_10620.method_9564(), ТИХО);
					забор.add(p);
				}
			}
		// All fence blocks are placed first and joined afterwards, once every neighbour exists, so
		// each post connects to the next.
		сомкнуть(мир, забор);
		List<Участок> участки = new ArrayList<>();
		for (int j = 0; j < строк; j++)
			for (int i = 0; i < столбцов; i++) {
				// Row-major numbering from 1: i=3, j=2 in a 10-wide field gives 24; итог uses the
				// same formula, so rows match their descriptions.
				int номер = j * столбцов + i + 1;
				class_2338 угол = начало.method_10069(i * ШАГ, 0, j * ШАГ);
				подставка(мир, угол, номер);
				участки.add(строитель.построить(угол, номер));
			}
		return участки;
	}

	/** Читает шерсть у каждого участка и берёт оценку {@link HomeGuess} в его середине. */
	public static List<Строка> итог(class_3218 мир, class_2338 начало,
			int столбцов, int строк) {
		// Placed marks of this world, used to hide the answer wool from the estimate.
		Placed отметки = Placed.of(мир);
		List<Строка> строки = new ArrayList<>();
		for (int j = 0; j < строк; j++)
			for (int i = 0; i < столбцов; i++) {
				int номер = j * столбцов + i + 1;
				class_2338 угол = начало.method_10069(i * ШАГ, 0, j * ШАГ);
				// Loads every chunk the plot touches so the wool read and the estimate see real
				// blocks: a corner at x=103 spans 103 to 123, which is chunks 6 and 7.
				for (int cx = угол.method_10263() >> 4; cx <= (угол.method_10263() + ШАГ) >> 4; cx++)
					for (int cz = угол.method_10260() >> 4; cz <= (угол.method_10260() + ШАГ) >> 4; cz++)
						мир.method_8497(cx, cz);
				// The wool sits one block above the stand's concrete at (2,0,2).
				class_2338 шерсть = угол.method_10069(БЕТОН, 1, БЕТОН);
				class_2680 s = мир.method_8320(шерсть);
				// Two wool blocks count as 1, one as 0 and one as 0.5; anything else, air
				// included, gives null.
				Double ответ = s.method_27852(class_2246.field_10170)
					|| s.method_27852(class_2246.field_10028) ? Double.valueOf(1.0)
					: s.method_27852(class_2246.field_10314) ? Double.valueOf(0.0)
					: s.method_27852(class_2246.field_10490) ? Double.valueOf(0.5) : null;
				// A marked wool block has its mark lifted only while оценить runs and restored
				// afterwards, so the answer does not count as placed for the estimate and the
				// marks end unchanged.
				boolean отмечена = отметки.есть(шерсть);
				if (отмечена) отметки.снять(шерсть);
				class_2338 центр = угол.method_10069(СЕРЕДИНА, 0, СЕРЕДИНА);
				// Estimates are taken around the plot centre at (СЕРЕДИНА, 0, СЕРЕДИНА) from the
				// corner.
				List<HomeGuess.HomeEstimate> все = HomeGuess.оценить(мир, центр, 9);
				if (отмечена) отметки.отметить(шерсть);
				// Falls back to the first estimate, or null when there are none; the loop below
				// replaces it with the first zone that holds the middle of the centre block, hence
				// the +0.5 on x and z.
				HomeGuess.HomeEstimate своя = все.isEmpty() ? null : все.get(0);
				/* Своя зона — та, внутри которой середина участка. */
				for (HomeGuess.HomeEstimate о : все)
					if (HomeGuess.внутри(о.зона(), центр.method_10263() + 0.5,
							центр.method_10260() + 0.5)) { своя = о; break; }
				строки.add(new Строка(номер, ответ, все.size(), своя));
			}
		return строки;
	}

	/**
	 * Header columns must match строка one for one: both skip HomeClue.СТЕНЫ and walk HomeClue and
	 * HomeMaterial in enum order.
	 */
	public static String шапка() {
		StringBuilder s = new StringBuilder("номер\tответ\tзон\tвероятность");
		for (HomeGuess.HomeClue у : HomeGuess.HomeClue.values())
			if (у != HomeGuess.HomeClue.СТЕНЫ) s.append('\t').append(у.name());
		for (HomeGuess.HomeMaterial м : HomeGuess.HomeMaterial.values())
			s.append('\t').append(м.name());
		return s.append("\tПРИРОДНЫЕ\tплощадь\tописание").toString();
	}

	public static String строка(Строка с, String описание) {
		HomeGuess.HomeEstimate о = с.оценка();
		StringBuilder s = new StringBuilder();
		// Exact double comparisons work here because only 1, 0 and 0.5 are ever produced; null
		// prints as "-".
		s.append(с.номер()).append('\t').append(с.ответ() == null ? "-"
			: с.ответ() == 1.0 ? "1" : с.ответ() == 0.0 ? "0" : "0.5")
			.append('\t').append(с.зон());
		// Without an own estimate every later column still gets a value ("-", 0 or "0"), so all
		// rows keep the same column count.
		s.append('\t').append(о == null ? "-"
			: String.format(Locale.ROOT, "%.3f", о.вероятность()));
		for (HomeGuess.HomeClue у : HomeGuess.HomeClue.values())
			if (у != HomeGuess.HomeClue.СТЕНЫ)
				s.append('\t').append(о != null && о.есть(у) ? 1 : 0);
		for (HomeGuess.HomeMaterial м : HomeGuess.HomeMaterial.values())
			s.append('\t').append(о == null ? "0"
				: String.format(Locale.ROOT, "%.3f", о.признаки().доля(м)));
		s.append('\t').append(о == null ? "0"
			: String.format(Locale.ROOT, "%.3f", о.признаки().природные()));
		s.append('\t').append(о == null ? 0 : о.признаки().площадь());
		// The description comes from the description file and may be missing, which leaves the
		// last column empty.
		return s.append('\t').append(описание == null ? "" : описание).toString();
	}

	/** Кладёт траву под полем и убирает всё на {@value #ВЫСОТА} блоков над ним. */
	public static void очистить(class_3218 мир, class_2338 начало,
			int ширина, int глубина) {
		class_2680 воздух = class_2246.field_10124.method_9564();
		class_2680 трава = class_2246.field_10219.method_9564();
		class_2338.class_2339 p = new class_2338.class_2339();
		for (int x = 0; x < ширина; x++)
			for (int z = 0; z < глубина; z++) {
				p.method_10103(начало.method_10263() + x, начало.method_10264() - 1,
					начало.method_10260() + z);
				// The layer below the field becomes grass unless it already is, so every plot
				// starts on the same ground; a null floor relies on this.
				if (!мир.method_8320(p).method_27852(class_2246.field_10219))
					мир.method_8652(p, трава, ТИХО);
				// Clears 13 layers, from the origin height up to ВЫСОТА inclusive, and writes only
				// where the block is not already air.
				for (int y = 0; y <= ВЫСОТА; y++) {
					p.method_33098(начало.method_10264() + y);
					if (!мир.method_8320(p).method_26215())
						мир.method_8652(p, воздух, ТИХО);
				}
			}
	}

	/**
	 * Answer stand: the concrete at (2,0,2), where the player puts wool that итог reads one block
	 * higher, and a sign at (2,0,3) with the plot number and the colour key.
	 */
	private static void подставка(class_3218 мир, class_2338 угол, int номер) {
		мир.method_8652(угол.method_10069(БЕТОН, 0, БЕТОН), class_2246.field_10107.method_9564(), ТИХО);
		class_2338 знак = угол.method_10069(2, 0, 3);
		мир.method_8652(знак, class_2246.field_10121.method_9564(), ТИХО);
		if (мир.method_8321(знак) instanceof class_2625 табличка)
			табличка.method_49840(табличка.method_49853()
				.method_49857(0, class_2561.method_43470("участок " + номер))
				.method_49857(1, class_2561.method_43470("зелёная — дом"))
				.method_49857(2, class_2561.method_43470("красная — нет"))
				.method_49857(3, class_2561.method_43470("жёлтая — не знаю")), true);
	}

	/** Пересчитывает состояния блоков по соседям, чтобы заборы сомкнулись. */
	static void сомкнуть(class_3218 мир, List<class_2338> где) {
		// Each listed position is recomputed from its neighbours and written back only when the
		// recomputed state differs.
		for (class_2338 p : где) {
			class_2680 было = мир.method_8320(p);
			class_2680 стало = class_2248.method_9510(было, мир, p);
			if (стало != было) мир.method_8652(p, стало, ТИХО);
		}
	}

	/** Первые {@value ЯКОРЕЙ} проектов — постоянные, остальные случайные по зерну. */
	public static Проект проект(long зерно, int номер) {
		// Plots up to ЯКОРЕЙ ignore the seed entirely.
		if (номер <= ЯКОРЕЙ) return якорь(номер);
		// One Random per plot, seeded from the seed and number: seed 1 and plot 16 give 1000019.
		// Each plot is reproducible on its own, and the draws below run in a fixed order, so
		// adding or reordering a draw changes what every existing seed builds.
		Random r = new Random(зерно * 1_000003L + номер);
		Проект п = new Проект();
		// Drawn for every kind before the kind itself, so цвет, фонарь and стена are set even for
		// kinds that never use them.
		п.цвет = r.nextInt(КОВРЫ.length);
		п.фонарь = r.nextBoolean();
		п.стена = материал(r, r.nextInt(МАТЕРИАЛЫ.length));

		double к = r.nextDouble();
		// Cumulative thresholds: 68% ДОМ, 6% НАВЕС, 4% СТЕНА, 3% each for УГОЛ and ЗАГОН, 2%
		// СТОЛБ, 5% ПЛОЩАДКА and 3% each for БАШНЯ, СУНДУКИ and КРОВАТЬ.
		п.вид = к < 0.68 ? Вид.ДОМ : к < 0.74 ? Вид.НАВЕС : к < 0.78 ? Вид.СТЕНА
			: к < 0.81 ? Вид.УГОЛ : к < 0.84 ? Вид.ЗАГОН : к < 0.86 ? Вид.СТОЛБ
			: к < 0.91 ? Вид.ПЛОЩАДКА : к < 0.94 ? Вид.БАШНЯ : к < 0.97 ? Вид.СУНДУКИ
			: Вид.КРОВАТЬ;

		switch (п.вид) {
		case ДОМ -> {
			double р = r.nextDouble();
			// Interior sizes: 7% 1×2, 25% 3×3, 8% 3×5, 7% 5×3, 33% 5×5, 12% 7×5 and 8% 7×7.
			int[] размер = р < 0.07 ? new int[]{1, 2} : р < 0.32 ? new int[]{3, 3} : р < 0.40 ? new int[]{3, 5}
				: р < 0.47 ? new int[]{5, 3} : р < 0.80 ? new int[]{5, 5} : р < 0.92 ? new int[]{7, 5} : new int[]{7, 7};
			п.ш = размер[0];
			п.г = размер[1];
			double h = r.nextDouble();
			// Wall height is 2 in 30% of houses, 3 in 55% and 4 in 15%.
			п.в = h < 0.30 ? 2 : h < 0.85 ? 3 : 4;
			// A quarter of houses get trim, split evenly between corner posts and a bottom row,
			// each chosen from two blocks.
			if (r.nextDouble() < 0.25) {
				if (r.nextBoolean())
					п.углы = r.nextBoolean()
						? class_2246.field_10431 : class_2246.field_10037;
				else
					п.низ = r.nextBoolean()
						? class_2246.field_10445 : class_2246.field_10056;
			}
			double кр = r.nextDouble();
			// No roof in 20%, a roof of the wall block in 45%, a random КРЫШИ block in 25% and
			// field_10033 in the last 10%.
			п.крыша = кр < 0.20 ? null : кр < 0.65 ? п.стена
					: кр < 0.90 ? КРЫШИ[r.nextInt(КРЫШИ.length)] : class_2246.field_10033;
			double вх = r.nextDouble();
			// Entrance: 10% none, 30% open gap, 50% door, 10% iron door.
			п.вход = вх < 0.10 ? Вход.НЕТ : вх < 0.40 ? Вход.ПРОЁМ
					: вх < 0.90 ? Вход.ДВЕРЬ : Вход.ЖЕЛЕЗНАЯ;
			double ок = r.nextDouble();
			п.окна = ок < 0.50 ? Окна.НЕТ : ок < 0.75 ? Окна.СТЕКЛО : Окна.ПАНЕЛИ;
			double пл = r.nextDouble();
			п.пол = пл < 0.60 ? null : пл < 0.80 ? class_2246.field_10161
					: пл < 0.90 ? class_2246.field_10445 : class_2246.field_10056;
			п.кровать = r.nextDouble() < 0.50;
			double сн = r.nextDouble();
			// No chest in 45%, an empty chest in 20% and a filled one in 35%.
			п.сундук = сн < 0.45 ? -1 : сн < 0.65 ? 0 : 1;
			п.верстак = r.nextDouble() < 0.35;
			п.печь = r.nextDouble() < 0.30;
			п.свет = r.nextDouble() < 0.55;
			п.ковры = r.nextDouble() < 0.25;
			п.горшки = r.nextDouble() < 0.20;
			п.полки = r.nextDouble() < 0.15;
			п.знамя = r.nextDouble() < 0.10;
			п.свечи = r.nextDouble() < 0.10;
		}
		case НАВЕС -> {
			п.ш = r.nextBoolean() ? 3 : 5;
			п.г = 3;
			п.в = 2 + r.nextInt(2);
			п.крыша = п.стена;
			п.кровать = r.nextDouble() < 0.5;
			// nextInt(2) gives either an empty chest (0) or a filled one (1).
			п.сундук = r.nextDouble() < 0.5 ? r.nextInt(2) : -1;
			п.свет = r.nextDouble() < 0.4;
		}
		case СТЕНА -> {
			// Length from 5 to 9, height from 2 to 4.
			п.ш = 5 + r.nextInt(5);
			п.в = 2 + r.nextInt(3);
		}
		case УГОЛ -> {
			п.в = 2 + r.nextInt(2);
			п.кровать = r.nextDouble() < 0.4;
			п.сундук = r.nextDouble() < 0.4 ? 1 : -1;
			п.свет = r.nextDouble() < 0.3;
		}
		case ЗАГОН -> п.стена = class_2246.field_10620;
		case СТОЛБ -> {
			п.стена = материал(r, r.nextInt(2));
			// Height from 4 to 8.
			п.в = 4 + r.nextInt(5);
		}
		case ПЛОЩАДКА -> {
			п.ш = 5;
			п.г = 5;
			double пл = r.nextDouble();
			п.пол = пл < 0.30 ? null : пл < 0.65 ? class_2246.field_10161
					: пл < 0.85 ? class_2246.field_10445 : class_2246.field_10056;
			п.кровать = r.nextDouble() < 0.7;
			п.сундук = r.nextDouble() < 0.6 ? r.nextInt(2) : -1;
			п.верстак = r.nextDouble() < 0.5;
			п.печь = r.nextDouble() < 0.3;
			п.свет = r.nextDouble() < 0.5;
		}
		case БАШНЯ -> {
			п.ш = 3;
			п.г = 3;
			// Height from 6 to 8, enough for стены to add the second window row at y=4.
			п.в = 6 + r.nextInt(3);
			п.крыша = п.стена;
			п.окна = r.nextDouble() < 0.6 ? Окна.СТЕКЛО : Окна.НЕТ;
			п.кровать = r.nextDouble() < 0.4;
			п.сундук = r.nextDouble() < 0.4 ? 1 : -1;
			п.свет = r.nextDouble() < 0.5;
		}
		// Either way сундуки places three chests; this only decides whether they are filled.
		case СУНДУКИ -> п.сундук = r.nextDouble() < 0.7 ? 1 : 0;
		case КРОВАТЬ -> {
			п.кровать = true;
			п.свет = r.nextBoolean();
		}
		}
		return п;
	}

	/**
	 * The caller draws the row index, and the entry is then drawn uniformly within that row.
	 */
	private static class_2248 материал(Random r, int группа) {
		class_2248[] ряд = МАТЕРИАЛЫ[группа];
		return ряд[r.nextInt(ряд.length)];
	}

	/** Первые {@value ЯКОРЕЙ} проектов: одни и те же при любом зерне. */
	private static Проект якорь(int номер) {
		// Each anchor starts from Проект defaults, so anything not set below stays at no bed, no
		// chest (-1) and no furniture.
		Проект п = new Проект();
		switch (номер) {
			// Plot 1 is a 7-long wall of the default стена at the default height 3.
			case 1 -> {
				п.вид = Вид.СТЕНА;
				п.ш = 7;
			}
			case 2 -> {
				коробка(п, 5, 5, 3, class_2246.field_10161, null, Вход.ПРОЁМ, Окна.НЕТ);
				п.сундук = 0;
			}
			case 3 -> {
				коробка(п, 5, 5, 3, class_2246.field_10161, class_2246.field_10161, Вход.ДВЕРЬ, Окна.СТЕКЛО);
				п.кровать = true;
				п.сундук = 1;
				п.верстак = true;
				п.печь = true;
				п.свет = true;
				п.ковры = true;
				п.горшки = true;
			}
			case 4 -> {
				коробка(п, 3, 3, 2, class_2246.field_10566, null, Вход.НЕТ, Окна.НЕТ);
				п.кровать = true;
				п.сундук = 1;
			}
			case 5 -> {
				коробка(п, 3, 3, 3, class_2246.field_10566, class_2246.field_10566, Вход.ДВЕРЬ, Окна.НЕТ);
				п.кровать = true;
				п.сундук = 1;
				п.верстак = true;
				п.свет = true;
			}
			case 6 -> {
				коробка(п, 3, 3, 3, class_2246.field_10445, class_2246.field_10445, Вход.ДВЕРЬ, Окна.НЕТ);
				п.кровать = true;
			}
			case 7 -> {
				коробка(п, 5, 5, 3, class_2246.field_10445, class_2246.field_10445, Вход.ДВЕРЬ, Окна.ПАНЕЛИ);
				п.кровать = true;
				п.сундук = 1;
				п.верстак = true;
				п.печь = true;
				п.свет = true;
				п.ковры = true;
			}
			case 8 -> коробка(п, 5, 5, 3, class_2246.field_10056, class_2246.field_10056, Вход.ДВЕРЬ, Окна.СТЕКЛО);
			case 9 -> {
				коробка(п, 3, 3, 3, class_2246.field_10033, class_2246.field_10033, Вход.ДВЕРЬ, Окна.НЕТ);
				п.кровать = true;
			}
			case 10 -> {
				коробка(п, 3, 3, 3, class_2246.field_10161, class_2246.field_10161, Вход.ДВЕРЬ, Окна.НЕТ);
				п.кровать = true;
			}
			case 11 -> {
				коробка(п, 1, 2, 2, class_2246.field_10566, class_2246.field_10566, Вход.НЕТ, Окна.НЕТ);
				п.кровать = true;
			}
			case 12 -> {
				коробка(п, 3, 3, 3, class_2246.field_10515, class_2246.field_10515, Вход.ПРОЁМ, Окна.НЕТ);
				п.кровать = true;
				п.сундук = 1;
			}
			case 13 -> {
				коробка(п, 5, 5, 3, class_2246.field_10431, class_2246.field_10161, Вход.ДВЕРЬ, Окна.СТЕКЛО);
				п.кровать = true;
				п.сундук = 1;
			}
			case 14 -> {
				коробка(п, 5, 5, 3, class_2246.field_10161, class_2246.field_10161, Вход.ДВЕРЬ, Окна.СТЕКЛО);
				п.сундук = 1;
				п.верстак = true;
				п.печь = true;
				п.свет = true;
				п.ковры = true;
				п.полки = true;
			}
			// Plot 15 lands here, as would any number below 1.
			default -> {
				п.вид = Вид.ПЛОЩАДКА;
				п.ш = 5;
				п.г = 5;
				п.кровать = true;
				п.сундук = 1;
				п.верстак = true;
				п.свет = true;
			}
		}
		return п;
	}

	/**
	 * Sets only the shape fields and marks the project as ДОМ; trim, floor and furniture stay as
	 * they were.
	 */
	private static void коробка(Проект п, int ш, int г, int в, class_2248 стена,
			class_2248 крыша, Вход вход, Окна окна) {
		п.вид = Вид.ДОМ;
		п.ш = ш;
		п.г = г;
		п.в = в;
		п.стена = стена;
		п.крыша = крыша;
		п.вход = вход;
		п.окна = окна;
	}

	// ───────────── постройка ─────────────

	public static Участок построить(class_3218 мир, class_2338 угол, int номер, Проект п) {
		// One Стройка per plot collects the placed blocks and the occupied cells for whichever
		// shape method runs.
		Стройка с = new Стройка(мир, угол);
		String что = switch (п.вид) {
			// НАВЕС and БАШНЯ reuse the house walls, with the south side left open or a ladder
			// added.
			case ДОМ, НАВЕС, БАШНЯ -> стены(с, п, п.вид == Вид.НАВЕС, п.вид == Вид.БАШНЯ);
			case СТЕНА -> стена(с, п);
			case УГОЛ -> угол(с, п);
			case ЗАГОН -> загон(с);
			case СТОЛБ -> столб(с, п);
			case ПЛОЩАДКА -> площадка(с, п);
			case СУНДУКИ -> сундуки(с, п);
			case КРОВАТЬ -> кровать(с, п);
		};
		// Joining runs once the whole plot is built; any own block that has turned to air is then
		// added to the misses, on top of those блок already counted.
		сомкнуть(мир, с.свои);
		for (class_2338 p : с.свои)
			if (мир.method_8320(p).method_26215()) с.неВстало++;
		String обстановка = String.join(", ", с.обстановка);
		// The description is the shape text, followed by the furniture list after a semicolon when
		// any furniture went in.
		return new Участок(номер, с.свои.size(), с.неВстало,
			что + (обстановка.isEmpty() ? "" : "; " + обстановка));
	}

	// ───────────── виды ─────────────

	private static String стены(Стройка с, Проект п, boolean безЮга, boolean лестница) {
		// The interior is centred on СЕРЕДИНА: for ш=5, ix0=8 and ix1=12, with walls at 7 and 13
		// and the door column at 10; for a 1×2 house ix0=ix1=10, iz0=9 and iz1=10.
		int ix0 = СЕРЕДИНА - п.ш / 2, iz0 = СЕРЕДИНА - п.г / 2;
		int ix1 = ix0 + п.ш - 1, iz1 = iz0 + п.г - 1;
		int дверьX = ix0 + п.ш / 2;
		// НАВЕС never gets an entrance, whatever its вход says.
		boolean вход = !безЮга && п.вход != Вход.НЕТ;

		// The floor sits at y=-1 under the interior only, not under the walls.
		if (п.пол != null)
			for (int x = ix0; x <= ix1; x++)
				for (int z = iz0; z <= iz1; z++)
					с.блок(x, -1, z, п.пол.method_9564());

		// On every layer below в, the walls form a ring one block outside the interior.
		for (int y = 0; y < п.в; y++)
			for (int x = ix0 - 1; x <= ix1 + 1; x++)
				for (int z = iz0 - 1; z <= iz1 + 1; z++) {
					boolean запад = x == ix0 - 1, восток = x == ix1 + 1;
					boolean север = z == iz0 - 1, юг = z == iz1 + 1;
					if (!(запад || восток || север || юг)) continue;
					boolean угол = (запад || восток) && (север || юг);
					// On the south side, НАВЕС skips the whole row except the corners; a house
					// with an entrance skips only the door column at y 0 and 1.
					if (юг && !угол && (безЮга || вход && x == дверьX && y <= 1)) continue;
					// Window cells: at y=1, plus y=4 when в is at least 6, in the middle of the
					// north wall when ш is at least 3 and in the middle of the west and east walls
					// when г is at least 3; corners never.
					boolean окно = п.окна != Окна.НЕТ && !угол
						&& (y == 1 || y == 4 && п.в >= 6)
						&& (север && x == дверьX && п.ш >= 3 || (запад || восток) && z == iz0 + п.г / 2 && п.г >= 3);
					class_2248 б = окно ? (п.окна == Окна.СТЕКЛО ? class_2246.field_10033 : class_2246.field_10285)
						: угол && п.углы != null ? п.углы
						: y == 0 && п.низ != null ? п.низ : п.стена;
					с.блок(x, y, z, б.method_9564());
				}

		// ПРОЁМ leaves the gap empty; both door kinds fill it.
		if (вход && п.вход != Вход.ПРОЁМ)
			дверь(с, дверьX, iz1 + 1, п.вход == Вход.ЖЕЛЕЗНАЯ
				? class_2246.field_9973 : class_2246.field_10149);

		// The roof is one layer above the top of the walls and covers the interior and the wall
		// ring.
		if (п.крыша != null)
			for (int x = ix0 - 1; x <= ix1 + 1; x++)
				for (int z = iz0 - 1; z <= iz1 + 1; z++)
					с.блок(x, п.в, z, п.крыша.method_9564());

		// The ladder runs up the full wall height in the corner interior cell (ix0, iz0), which is
		// then marked occupied so furniture and carpets avoid it.
		if (лестница) {
			for (int y = 0; y < п.в; y++)
				с.блок(ix0, y, iz0, class_2246.field_9983.method_9564()
					.method_11657(class_2399.field_11253, class_2350.field_11035));
			с.занять(ix0, iz0);
		}
		// The interior cell just inside the door becomes a passage, so beds and furniture keep it
		// free; carpets check only occupied cells and may still cover it.
		if (вход) с.проход(дверьX, iz1);
		обставить(с, п, ix0, iz0, ix1, iz1);

		String вид = безЮга ? "навес, юг открыт" : лестница ? "башня" : "дом";
		StringBuilder s = new StringBuilder(String.format(Locale.ROOT,
			"%s %d×%d×%d; стены %s", вид, п.ш, п.г, п.в, имя(п.стена)));
		if (п.углы != null) s.append(" + углы ").append(имя(п.углы));
		if (п.низ != null) s.append(" + низ ").append(имя(п.низ));
		s.append("; крыша ").append(п.крыша == null ? "нет" : имя(п.крыша));
		// НАВЕС has no entrance line in its description because its south side is open.
		if (!безЮга) s.append("; вход ").append(switch (п.вход) {
			case НЕТ -> "нет";
			case ПРОЁМ -> "проём";
			case ДВЕРЬ -> "дверь";
			case ЖЕЛЕЗНАЯ -> "железная дверь";
		});
		s.append("; окна ").append(switch (п.окна) {
			case НЕТ -> "нет";
			case СТЕКЛО -> "стекло";
			case ПАНЕЛИ -> "панели";
		});
		if (п.пол != null) s.append("; пол ").append(имя(п.пол));
		if (лестница) s.append("; лестница");
		return s.toString();
	}

	/**
	 * A straight wall along x at z=СЕРЕДИНА: ш=7 runs from x 7 to 13.
	 */
	private static String стена(Стройка с, Проект п) {
		int x0 = СЕРЕДИНА - п.ш / 2;
		for (int y = 0; y < п.в; y++)
			for (int x = x0; x < x0 + п.ш; x++) с.блок(x, y, СЕРЕДИНА, п.стена.method_9564());
		return String.format(Locale.ROOT, "стена %d в длину, %d в высоту; %s", п.ш, п.в, имя(п.стена));
	}

	/**
	 * Two walls of 7 meeting at (7,7), one along x at z=7 and one along z at x=7; the i > 7 test
	 * keeps the shared corner from being placed twice.
	 */
	private static String угол(Стройка с, Проект п) {
		for (int y = 0; y < п.в; y++)
			for (int i = 7; i <= 13; i++) {
				с.блок(i, y, 7, п.стена.method_9564());
				if (i > 7) с.блок(7, y, i, п.стена.method_9564());
			}
		// Furniture goes in the 3×3 area inside the angle, 8 to 10 on both axes.
		обставить(с, п, 8, 8, 10, 10);
		return String.format(Locale.ROOT, "угол из двух стен по 7, высота %d; %s", п.в, имя(п.стена));
	}

	/**
	 * A ring of fence on the square from 7 to 13, with a gate in the middle of the south side at
	 * (10,13).
	 */
	private static String загон(Стройка с) {
		for (int x = 7; x <= 13; x++)
			for (int z = 7; z <= 13; z++) {
				boolean край = x == 7 || x == 13 || z == 7 || z == 13;
				if (!край) continue;
				if (x == СЕРЕДИНА && z == 13) {
					с.блок(x, 0, z, class_2246.field_10188.method_9564()
						.method_11657(class_2349.field_11177, class_2350.field_11035));
				} else {
					с.блок(x, 0, z, class_2246.field_10620.method_9564());
				}
			}
		return "загон 7×7 из забора с калиткой";
	}

	private static String столб(Стройка с, Проект п) {
		for (int y = 0; y < п.в; y++) с.блок(СЕРЕДИНА, y, СЕРЕДИНА, п.стена.method_9564());
		return String.format(Locale.ROOT, "столб высотой %d; %s", п.в, имя(п.стена));
	}

	private static String площадка(Стройка с, Проект п) {
		if (п.пол != null)
			for (int x = 8; x <= 12; x++)
				for (int z = 8; z <= 12; z++) с.блок(x, -1, z, п.пол.method_9564());
		// With a floor, furniture may use the whole 5×5 area (8 to 12); without one, only the 3×3
		// middle (9 to 11).
		int край = п.пол == null ? 1 : 2;
		обставить(с, п, СЕРЕДИНА - край, СЕРЕДИНА - край, СЕРЕДИНА + край, СЕРЕДИНА + край);
		return "под открытым небом, пол " + (п.пол == null ? "трава" : имя(п.пол));
	}

	private static String сундуки(Стройка с, Проект п) {
		// Three chests at x 7, 9 and 11 on the middle row.
		for (int x = 7; x <= 11; x += 2) сундук(с, x, СЕРЕДИНА, п.сундук > 0);
		// Each сундук call adds an entry; clearing them keeps the description to the single line
		// returned here.
		с.обстановка.clear();
		return п.сундук > 0 ? "три сундука с вещами в поле" : "три пустых сундука в поле";
	}

	private static String кровать(Стройка с, Проект п) {
		// The bed takes (10,10) and (10,11); the torch goes two blocks east at (12,0,10).
		кровать(с, СЕРЕДИНА, СЕРЕДИНА, КРОВАТИ[п.цвет]);
		if (п.свет) с.блок(СЕРЕДИНА + 2, 0, СЕРЕДИНА, class_2246.field_10336.method_9564());
		return п.свет ? "кровать в поле, рядом факел" : "кровать в поле";
	}

	// ───────────── обстановка ─────────────

	static void обставить(Стройка с, Проект п, int ix0, int iz0, int ix1, int iz1) {
		// A bed needs two interior rows, since it covers iz0 and iz0+1; the west column is tried
		// first, then the east, and the first with both cells free wins.
		if (п.кровать && iz1 > iz0)
			for (int x : new int[]{ix0, ix1})
				if (с.свободно(x, iz0) && с.свободно(x, iz0 + 1)) {
					кровать(с, x, iz0, КРОВАТИ[п.цвет]);
					с.обстановка.add("кровать");
					break;
				}
		// A chest prefers the corner cell at ix1, iz0.
		if (п.сундук >= 0) {
			int[] к = с.место(ix0, iz0, ix1, iz1, ix1, iz0);
			if (к != null) сундук(с, к[0], к[1], п.сундук > 0);
		}
		// Each piece has a preferred cell and otherwise takes the first free one, so crowded
		// interiors move items or drop them: a 1×2 house with a bed has no cell left.
		мебель(с, п.верстак, class_2246.field_9980, "верстак", ix0, iz0, ix1, iz1, ix1, iz0 + 1);
		мебель(с, п.печь, class_2246.field_10181, "печь", ix0, iz0, ix1, iz1, ix1 - 1, iz0);
		if (п.полки) {
			мебель(с, true, class_2246.field_10504, "книжные полки", ix0, iz0, ix1, iz1, ix0 + 1, iz0);
			// The second shelf has no word, so the description names the shelves only once.
			мебель(с, true, class_2246.field_10504, null, ix0, iz0, ix1, iz1, ix0 + 2, iz0);
		}
		мебель(с, п.свет, п.фонарь ? class_2246.field_16541 : class_2246.field_10336,
			п.фонарь ? "фонарь" : "факел", ix0, iz0, ix1, iz1, ix0, iz1);
		// The pot index wraps with modulo because цвет can exceed the ГОРШКИ count.
		мебель(с, п.горшки, ГОРШКИ[п.цвет % ГОРШКИ.length], "горшок с цветком", ix0, iz0, ix1, iz1, ix1, iz1);
		мебель(с, п.знамя, class_2246.field_10154, "знамя", ix0, iz0, ix1, iz1, ix0 + 1, iz1);
		мебель(с, п.свечи, class_2246.field_27099, "свеча", ix0, iz0, ix1, iz1, ix1 - 1, iz1);
		// Carpets fill every interior cell that is not yet occupied, passages included, and then
		// mark those cells.
		if (п.ковры) {
			int ковров = 0;
			for (int x = ix0; x <= ix1; x++)
				for (int z = iz0; z <= iz1; z++)
					if (!с.стоит(x, z)) {
						с.блок(x, 0, z, КОВРЫ[п.цвет].method_9564());
						с.занять(x, z);
						ковров++;
					}
			if (ковров > 0) с.обстановка.add("ковры");
		}
	}

	/**
	 * Does nothing when the piece is not wanted or when место finds no free cell, so a dropped
	 * piece leaves no trace in the description.
	 */
	private static void мебель(Стройка с, boolean надо, class_2248 б, String слово,
			int ix0, int iz0, int ix1, int iz1, int x, int z) {
		if (!надо) return;
		int[] к = с.место(ix0, iz0, ix1, iz1, x, z);
		if (к == null) return;
		с.блок(к[0], 0, к[1], б.method_9564());
		if (слово != null) с.обстановка.add(слово);
	}

	/**
	 * Marks the chest cell; when вещи is set, slots 0 and 1 receive stacks of 6 and 32.
	 */
	static void сундук(Стройка с, int x, int z, boolean вещи) {
		с.блок(x, 0, z, class_2246.field_10034.method_9564());
		с.занять(x, z);
		if (вещи && с.мир.method_8321(с.угол.method_10069(x, 0, z))
				instanceof class_2595 ящик) {
			ящик.method_5447(0, new class_1799(class_1802.field_8229, 6));
			ящик.method_5447(1, new class_1799(class_1802.field_20412, 32));
		}
		с.обстановка.add(вещи ? "сундук с вещами" : "пустой сундук");
	}

	/**
	 * Both cells get the same facing and differ only in the part property; both are marked
	 * occupied.
	 */
	static void кровать(Стройка с, int x, int z, class_2248 кровать) {
		class_2680 голова = кровать.method_9564()
			.method_11657(class_2244.field_11177, class_2350.field_11043)
			.method_11657(class_2244.field_9967, class_2742.field_12560);
		с.блок(x, 0, z, голова);
		с.блок(x, 0, z + 1, голова.method_11657(class_2244.field_9967, class_2742.field_12557));
		с.занять(x, z);
		с.занять(x, z + 1);
	}

	/**
	 * Lower half at y=0 and upper half at y=1 with the same facing; the door stands in the wall
	 * ring, so no interior cell is marked.
	 */
	static void дверь(Стройка с, int x, int z, class_2248 дверь) {
		class_2680 низ = дверь.method_9564()
			.method_11657(class_2323.field_10938, class_2350.field_11043)
			.method_11657(class_2323.field_10946, class_2756.field_12607);
		с.блок(x, 0, z, низ);
		с.блок(x, 1, z, низ.method_11657(class_2323.field_10946, class_2756.field_12609));
	}

	/**
	 * The block's display name as plain text, used in descriptions.
	 */
	static String имя(class_2248 б) { return б.method_9518().getString(); }

	/** Блоки одного участка и места для обстановки в нём. */
	static final class Стройка {
		final class_3218 мир;
		final class_2338 угол;
		/**
		 * Receives a mark for every block that блок confirms.
		 */
		final Placed отметки;
		/**
		 * Positions of confirmed blocks, which построить later joins and checks again for air.
		 */
		final List<class_2338> свои = new ArrayList<>();
		final List<String> обстановка = new ArrayList<>();
		/**
		 * Occupied and passage cells keyed by x*64+z, which stays unique while z is within 0 to
		 * 63; the plot-local coordinates used here stay within 0 to 20.
		 */
		private final Set<Integer> занято = new HashSet<>();
		private final Set<Integer> проход = new HashSet<>();
		/**
		 * Misses: counted in блок when the block type does not take, and again in построить for
		 * own blocks that later turned to air.
		 */
		int неВстало;

		Стройка(class_3218 мир, class_2338 угол) {
			this.мир = мир;
			this.угол = угол;
			this.отметки = Placed.of(мир);
		}

		/**
		 * After placing, the block type at p is read back; only a match counts as own and gets
		 * marked in Placed.
		 */
		void блок(int x, int y, int z, class_2680 state) {
			class_2338 p = угол.method_10069(x, y, z);
			мир.method_8652(p, state, ТИХО);
			if (мир.method_8320(p).method_27852(state.method_26204())) {
				отметки.отметить(p);
				свои.add(p);
			} else {
				неВстало++;
			}
		}

		void занять(int x, int z) { занято.add(x * 64 + z); }
		void проход(int x, int z) { проход.add(x * 64 + z); }
		boolean стоит(int x, int z) { return занято.contains(x * 64 + z); }
		/**
		 * A cell is free when it is neither occupied nor a passage; стоит checks only occupied
		 * cells.
		 */
		boolean свободно(int x, int z) { return !стоит(x, z) && !проход.contains(x * 64 + z); }

		/** Свободная клетка; если попросили эту, а она занята — первая свободная по рядам. */
		int[] место(int ix0, int iz0, int ix1, int iz1, int x, int z) {
			// The requested cell is used only if it is inside the rectangle and free. Otherwise
			// cells are scanned by z, then x, from the low corner: in 9..11 with (11,9) taken, a
			// request for (11,9) gets (9,9).
			if (x >= ix0 && x <= ix1 && z >= iz0 && z <= iz1 && свободно(x, z)) {
				занять(x, z);
				return new int[]{x, z};
			}
			for (int zz = iz0; zz <= iz1; zz++)
				for (int xx = ix0; xx <= ix1; xx++)
					if (свободно(xx, zz)) {
						занять(xx, zz);
						return new int[]{xx, zz};
					}
			// null once every cell in the rectangle is occupied or a passage.
			return null;
		}
	}
}
