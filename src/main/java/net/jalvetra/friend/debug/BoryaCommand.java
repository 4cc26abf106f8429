/*
 * Registers the debug command боря with two branches. очнись revives every fallen Borya in all
 * worlds, and моб summons a chosen entity type near the Borya closest to the caller. The моб
 * subtree is built twice by места, once right after the entity argument and once after a distance
 * argument, and every leaf calls моб with a Place and a helmet flag. моб finds that Borya and
 * picks a foot block, through снаружи (random tries around a heading, then a straight fallback) or
 * through вДоме. It then summons the entity, fits a helmet if asked, and reports the horizontal
 * distance.
 */
package net.jalvetra.friend.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ModEntities;
import net.jalvetra.friend.task.Burrow;
import net.jalvetra.friend.task.Spots;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2321;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3138;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7733;
import net.minecraft.class_7924;
import net.minecraft.class_9300;
import net.minecraft.class_9334;

/**
 * Отладочная команда для Бори.
 *
 * <ul>
 * <li>{@code /боря очнись} — приводит в сознание всех павших Борь.</li>
 * <li>{@code /боря моб <кто>} — ставит моба перед ближайшей Борей.</li>
 * <li>{@code /боря моб <кто> <блоков>} — то же, на заданной дальности.</li>
 * <li>Место после моба или дальности: {@code сзади}, {@code от тебя}, {@code за тобой},
 *     {@code у тебя}; без дальности ещё {@code дома}.</li>
 * <li>Последнее слово — {@code шлем}: моб встанет сразу в шлеме.</li>
 * </ul>
 */
public final class BoryaCommand {

	/** Наибольшая дальность в блоках. */
	private static final int ДАЛЬ_НЕ_БОЛЬШЕ = 64;

	/** Насколько вверх и вниз искать пол. */
	private static final int ПО_ВЫСОТЕ = 12;

	/** Разброс направления в градусах. */
	private static final float РАЗБРОС_ГРАДУСОВ = 30f;

	/** Наибольший разброс дальности в блоках. */
	private static final int РАЗБРОС_БЛОКОВ = 3;

	/** Сколько случайных мест пробовать. */
	private static final int ЖРЕБИЕВ = 24;

	/** Ближе этого к Боре и к тебе моба не ставить. */
	private static final double НЕ_ВПЛОТНУЮ = 1.5;

	/** Куда поставить моба — одним словом. Кроме ДОМА значение — дальность по умолчанию. */
	private enum Place {
		/**
		 * The number is the default distance when no блоков argument is given. ДОМА's 0 is never
		 * used for placement, because вДоме takes no distance.
		 */
		ПЕРЕД("перед Борей", 20),
		СЗАДИ("за спиной у Бори", 20),
		ОТ_ТЕБЯ("за Борей, с дальней от тебя стороны", 10),
		ЗА_ТОБОЙ("у тебя за спиной", 10),
		У_ТЕБЯ("рядом с тобой", 3),
		ДОМА("в доме Бори", 0);

		final String словами;
		final int даль;

		Place(String словами, int даль) {
			this.словами = словами;
			this.даль = даль;
		}

		/** Считать от тебя, а не от Бори. */
		boolean отТебя() {
			return this == ЗА_ТОБОЙ || this == У_ТЕБЯ;
		}
	}

    private BoryaCommand() {
    }

    /** Метка в ресурсах открывает команду без прав оператора. */
    private static final boolean ДЛЯ_РЕБЯТ = BoryaCommand.class.getClassLoader()
            .getResource("mcfriend-dlya-rebyat.txt") != null;

	public static void register() {
		// дома hangs only under the entity node, not under блоков, so it cannot be combined with a
		// distance. The distance itself is limited to 1..ДАЛЬ_НЕ_БОЛЬШЕ.
		CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) -> dispatcher.register(class_2170.method_9247("боря").requires(кто -> ДЛЯ_РЕБЯТ || кто.method_9259(2))
				.then(class_2170.method_9247("очнись").executes(c -> очнись(c.getSource())))
				.then(class_2170.method_9247("моб").requires(кто -> кто.method_9259(2))
						.then(места(
								class_2170.method_9244("кто", class_7733.method_45603(registry, class_7924.field_41266))
										.suggests(class_2321.field_10935),
								false)
								.then(слово("дома", false, Place.ДОМА))
								.then(места(class_2170.method_9244("блоков", IntegerArgumentType.integer(1, ДАЛЬ_НЕ_БОЛЬШЕ)), true))))));
	}

	/** Общие места для узла с дальностью и для узла без неё. */
	private static <T extends ArgumentBuilder<class_2168, T>> T места(T узел, boolean сЧислом) {
		// сЧислом must match whether the node sits under блоков, because моб reads that argument
		// only when the flag is true.
		return узел.executes(c -> моб(c, сЧислом, Place.ПЕРЕД, false)).then(class_2170.method_9247("шлем").executes(c -> моб(c, сЧислом, Place.ПЕРЕД, true)))
				.then(слово("сзади", сЧислом, Place.СЗАДИ)).then(class_2170.method_9247("от").then(слово("тебя", сЧислом, Place.ОТ_ТЕБЯ)))
				.then(class_2170.method_9247("за").then(слово("тобой", сЧислом, Place.ЗА_ТОБОЙ)))
				.then(class_2170.method_9247("у").then(слово("тебя", сЧислом, Place.У_ТЕБЯ)));
	}

	/** Одно место: голым или в шлеме. */
	private static LiteralArgumentBuilder<class_2168> слово(String слово, boolean сЧислом,
			Place где) {
		return class_2170.method_9247(слово).executes(c -> моб(c, сЧислом, где, false)).then(class_2170.method_9247("шлем").executes(c -> моб(c, сЧислом, где, true)));
	}

	private static int очнись(class_2168 откуда) {
		int сколько = 0;
		for (class_3218 мир : откуда.method_9211().method_3738()) {
			for (BoryaEntity боря : мир.method_18198(ModEntities.BORYA, BoryaEntity::погиб)) {
				боря.очнуться();
				сколько++;
			}
		}
		// A final copy is needed because the message lambda cannot capture the counter that the
		// loop mutates.
		int всего = сколько;
		откуда.method_9226(() -> class_2561.method_43470(всего == 0 ? "Боря и так в сознании" : "Боря очнулся"), false);
		return всего;
	}

	private static int моб(CommandContext<class_2168> c, boolean сЧислом, Place где, boolean шлем) throws CommandSyntaxException {
		class_2168 откуда = c.getSource();
		class_6880.class_6883<class_1299<?>> кто = class_7733.method_45610(c, "кто");
		int блоков = сЧислом ? IntegerArgumentType.getInteger(c, "блоков") : где.даль;
		class_3218 мир = откуда.method_9225();
		class_243 я = откуда.method_9222();

		// ближайшая к тебе Боря
		BoryaEntity боря = null;
		// Picks the Borya nearest to the caller's position, searching only the caller's world.
		for (BoryaEntity любой : мир.method_18198(ModEntities.BORYA, всякий -> true)) {
			if (боря == null || любой.method_5707(я) < боря.method_5707(я)) боря = любой;
		}
		if (боря == null) {
			откуда.method_9213(class_2561.method_43470("Бори в этом мире нет"));
			return 0;
		}
		// This is checked up front so a missing home gets its own message rather than the generic
		// no-room one.
		if (где == Place.ДОМА && боря.дом().дом() == null) {
			откуда.method_9213(class_2561.method_43470("У Бори нет дома"));
			return 0;
		}
		double рост = кто.comp_349().method_18386().comp_2186();
		class_5819 жребий = мир.method_8409();

		class_2338 ноги = где == Place.ДОМА ? вДоме(мир, боря, рост, жребий) : снаружи(откуда, боря, где, блоков, рост, жребий);
		if (ноги == null) {
			откуда.method_9213(class_2561.method_43470(где == Place.ДОМА ? "В доме Бори негде встать" : "Там негде встать: поверни Борю или поставь ближе"));
			return 0;
		}
		class_1297 моб = class_3138.method_48758(откуда, кто, class_243.method_24955(ноги), new class_2487(), true);
		// Only entities of class_1308 get the helmet. Others are summoned bare, and the message
		// leaves out the helmet.
		boolean вШлеме = шлем && моб instanceof class_1308;
		if (вШлеме) {
			// неломкий шлем, который не выпадает
			class_1799 каска = new class_1799(class_1802.field_8267);
			каска.method_57379(class_9334.field_49630, new class_9300(false));
			((class_1308) моб).method_5673(class_1304.field_6169, каска);
			((class_1308) моб).method_5946(class_1304.field_6169, 0f);
		}
		// Distance is measured from the same base that снаружи used: the caller for ЗА_ТОБОЙ and
		// У_ТЕБЯ, Borya otherwise. Only x and z count and the result is rounded, so 19.6 blocks
		// prints as 20. The home case prints no distance.
		class_243 от = где.отТебя() ? я : боря.method_19538();
		long вышло = Math.round(Math.hypot(моб.method_23317() - от.field_1352, моб.method_23321() - от.field_1350));
		String сказать = (где == Place.ДОМА ? ", " : ", " + вышло + " бл. ") + где.словами + (вШлеме ? ", в шлеме" : "");
		откуда.method_9226(() -> class_2561.method_43470("Поставил: ").method_10852(моб.method_5476()).method_27693(сказать), false);
		return 1;
	}

	/** Место снаружи — по стороне, дали и рельефу. */
	private static class_2338 снаружи(class_2168 откуда, BoryaEntity боря, Place где, int блоков, double рост, class_5819 жребий) {
		class_3218 мир = откуда.method_9225();
		class_243 я = откуда.method_9222();
		// считаем от тебя или от Бори
		class_243 середина = где.отТебя() ? я : боря.method_19538();
		// Heading in degrees, in the yaw convention. СЗАДИ turns Borya's yaw around, ЗА_ТОБОЙ
		// turns the caller's rotation around, and ПЕРЕД follows Borya's yaw.
		float курс = switch (где) {
			case СЗАДИ -> боря.field_6283 + 180f;
			// ОТ_ТЕБЯ points along the line from the caller through Borya. With the caller at
			// (0,0) and Borya at (0,5), atan2(-0,5)=0, and встать then steps along +z from Borya,
			// reaching z=15 at distance 10.
			case ОТ_ТЕБЯ -> Math.hypot(боря.method_23317() - я.field_1352, боря.method_23321() - я.field_1350) < 0.5
					? боря.field_6283 /* в упор дальней стороны нет — берём взгляд Бори */ : (float) Math.toDegrees(Math.atan2(-(боря.method_23317() - я.field_1352), боря.method_23321() - я.field_1350));
			case ЗА_ТОБОЙ -> откуда.method_9210().field_1342 + 180f;
			case У_ТЕБЯ -> жребий.method_43057() * 360f;
			default -> боря.field_6283;
		};
		// The distance spread is a third of the distance, capped at РАЗБРОС_БЛОКОВ. 20 blocks
		// gives ±3 (17..23), 3 gives ±1, and 1 or 2 give none. The max(1, …) below keeps every try
		// at least one block out.
		int разброс = Math.min(РАЗБРОС_БЛОКОВ, блоков / 3);
		for (int раз = 0; раз < ЖРЕБИЕВ; раз++) {
			// «рядом с тобой» с любой стороны; остальные — с заданной, с разбросом
			float угол = где == Place.У_ТЕБЯ ? жребий.method_43057() * 360f
					: курс + (жребий.method_43057() * 2f - 1f) * РАЗБРОС_ГРАДУСОВ;
			int даль = Math.max(1, блоков + жребий.method_43048(2 * разброс + 1) - разброс);
			class_2338 ноги = встать(мир, середина, угол, даль, рост);
			if (ноги != null && неВплотную(ноги, боря, я)) return ноги;
		}
		// наугад не вышло — ближе по курсу, до половины дали
		for (int даль = блоков - 1; даль >= Math.max(1, (блоков + 1) / 2); даль--) {
			class_2338 ноги = встать(мир, середина, курс, даль, рост);
			if (ноги != null && неВплотную(ноги, боря, я)) return ноги;
		}
		return null;
	}

	private static class_2338 встать(class_3218 мир, class_243 середина, float курс, int даль, double рост) {
		// Converts degrees to radians, then steps -sin·даль in x and +cos·даль in z, so heading 0
		// moves toward +z and 90 toward -x. The floor search is centred on the base's block
		// height, ПО_ВЫСОТЕ up and down.
		float угол = курс * (float) (Math.PI / 180);
		return Spots.ground(мир, class_3532.method_15357(середина.field_1352 - class_3532.method_15374(угол) * даль),
				class_3532.method_15357(середина.field_1350 + class_3532.method_15362(угол) * даль), class_3532.method_15357(середина.field_1351), ПО_ВЫСОТЕ, ПО_ВЫСОТЕ, рост);
	}

	/** Не ближе {@link #НЕ_ВПЛОТНУЮ} ни к Боре, ни к тебе. */
	private static boolean неВплотную(class_2338 ноги, BoryaEntity боря, class_243 я) {
		// Only x and z are compared, so a spot directly above or below Borya or the caller is
		// still rejected.
		class_243 тут = class_243.method_24955(ноги);
		return Math.hypot(тут.field_1352 - боря.method_23317(), тут.field_1350 - боря.method_23321()) >= НЕ_ВПЛОТНУЮ
				&& Math.hypot(тут.field_1352 - я.field_1352, тут.field_1350 - я.field_1350) >= НЕ_ВПЛОТНУЮ;
	}

	/** Случайное место в доме Бори ({@link Burrow}), не вплотную к ней. */
	private static class_2338 вДоме(class_3218 мир, BoryaEntity боря, double рост, class_5819 жребий) {
		// Copied into a fresh list so removeIf works on a mutable copy.
		List<class_2338> места = new ArrayList<>(Burrow.местаДома(боря, мир, Double.MAX_VALUE));
		// убираем места вплотную к Боре и те, где моб не встанет
		места.removeIf(p -> Math.hypot(p.method_10263() + 0.5 - боря.method_23317(), p.method_10260() + 0.5 - боря.method_23321()) < НЕ_ВПЛОТНУЮ
				|| Spots.ground(мир, p.method_10263(), p.method_10260(), p.method_10264(), 0, 0, рост) == null);
		// Uniform random pick. An empty list yields null, which моб reports as no room in the
		// home.
		return места.isEmpty() ? null : места.get(жребий.method_43048(места.size()));
	}
}
