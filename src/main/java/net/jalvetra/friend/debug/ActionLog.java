/*
 * Keeps a per-character text journal of what the BoryaEntity does, writing a line only when
 * something changed since the previous tick. The server path goes тик → писать → писатель, with
 * one shared writer that is opened lazily and flushed every 20 ticks. The event methods (поНему,
 * дорогиНет, отскок, вбок, бьёт) add one-off lines through the same писать, but only for
 * characters that тик has already seen. The client copy is handled separately by тикКлиента, with
 * its own maps, writer, failure flag and file folder. A single IOException switches off the side
 * it happened on for the rest of the run.
 */
package net.jalvetra.friend.debug;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.face.Eyes;
import net.jalvetra.friend.face.Trick;
import net.jalvetra.friend.move.Move;
import net.jalvetra.friend.move.Route;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.talk.Lines;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1548;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Журнал мелкой моторики Бори: каждая смена дела, взгляда, головы, лица, сказанной реплики,
 * подъём и опускание щита, поворот головы, тела и наклона, а раз в {@link #ПУЛЬС} тиков — где он.
 *
 * Файлы — {@code mcfriend/действия/ГГГГ-ММ-ДД_ЧЧ-ММ-СС.txt} в папке игры, хранятся последние
 * {@link #ХРАНИТЬ}. На прогоне gametest журнал молчит, если не задано {@code -Dmcfriend.actionlog}.
 */
public final class ActionLog {

	/**
	 * Only static members are used, so instances are never needed.
	 */
	private ActionLog() {
	}

	/** Сколько последних файлов хранить. */
	private static final int ХРАНИТЬ = 10;
	/** Раз во сколько тиков писать, где Боря и как повёрнут. */
	private static final int ПУЛЬС = 100;
	/** Поворот меньше этого, в градусах, движением не считается. */
	private static final float ДРОЖЬ = 0.3F;
	/** Сдвиг меньше этого, в блоках, клиентский журнал не пишет. */
	private static final double ШАГ = 0.02;
	/** Раз во сколько тиков писать поворот на ходу. */
	private static final int НА_ХОДУ = 10;
	/** Писать ли подробную строку ТИК на каждом тике с движением. */
	private static final boolean ПОДРОБНО = true;

	/**
	 * Wall-clock time at the start of each server line, next to the tick offset.
	 */
	private static final DateTimeFormatter ЧАСЫ = DateTimeFormatter.ofPattern("HH:mm:ss");
	/**
	 * The file name pattern goes from the largest unit to the smallest, so sorting names as
	 * strings also sorts files by time, which the retention loops depend on.
	 */
	private static final DateTimeFormatter ИМЯ = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

	/** На прогоне gametest молчит, если журнал не включён явно. */
	private static final boolean ВЫКЛЮЧЕН = System.getProperty("fabric-api.gametest") != null
			&& System.getProperty("mcfriend.actionlog") == null;

	/**
	 * One writer shared by every character; each is told apart by the #id prefix in писать.
	 */
	private static BufferedWriter писатель;
	/**
	 * Once set, it silences the server side for good: тик, пишет and every event method check it.
	 */
	private static boolean сломался;

	/** Пишется ли сейчас что-то — чтобы вызывающий не собирал снимок, который сразу выбросит. */
	public static boolean пишет() {
		// Checks only the two off-switches; the file may not be open yet, since писатель opens it
		// on the first write.
		return !ВЫКЛЮЧЕН && !сломался;
	}

	/** Источник решения в хвосте строки, если он известен. */
	private static String откуда(String где) {
		// Null and empty both yield an empty tail, so callers can append the result without
		// checking.
		return где == null || где.isEmpty() ? "" : "   ← " + где;
	}

	/**
	 * Что было на прошлом тике — у каждого Бори своё; пишется только то, что с тех пор сменилось.
	 */
	private static final class ActorState {

		/** Мировой тик первой записи — от него считается {@code т=} в журнале. */
		long тик0 = -1;
		/**
		 * Starts empty, so a non-empty first task is logged on the first tick.
		 */
		String дело = "";

		/**
		 * Compared by reference in тик, so a new but equal point object counts as a change.
		 */
		Object цель;
		boolean глазами;
		/** Кого сейчас стережёт. */
		class_1297 стережёт;

		/** Пока не стережёт — почему; пусто, пока стережёт. */
		String почему = "";
		boolean голова;
		int лицо;
		boolean говорит;
		Lines.Фраза фраза;
		boolean идёт;

		float поворот;
		float тело;
		float наклон;
		/** Где был на прошлом тике — чтобы понять, идёт ли. */
		class_243 где;
		long пульс;

		Weather.Forecast погода;

		boolean щит;
		boolean держит;
		/** Тик, когда щит поднят, — чтобы «опустил» сам говорил, сколько щит висел. */
		long щитС = -1;
		/** Тик, когда щит опущен. */
		long щитОпущенВ = -1;

		/** Ищет ли дорогу, с какого тика и записано ли уже, что ищет долго. */
		boolean ищет;
		long ищетС;
		boolean долго;

		/** Где был на прошлом тике — для сдвига в строке ТИК. */
		class_243 гдеТик;
	}

	/**
	 * Keyed by entity id. Its size also decides whether писать prints the #id prefix.
	 */
	private static final Map<Integer, ActorState> БЫЛО = new HashMap<>();

	/** Через сколько тиков поиск дороги уже стоит записать. */
	private static final int ДОЛГО_ИЩЕТ = 10;

	/**
	 * Зовётся на серверном тике Бори; пишет только то, что сменилось с прошлого тика.
	 */
	public static void тик(BoryaEntity who) {
		// The server journal skips when the world flag is set, while тикКлиента requires it, so
		// each copy is logged by only one path; characters tagged "mcfriend_povtor" are skipped
		// entirely.
		if (ВЫКЛЮЧЕН || сломался || who.method_37908().field_9236 || who.method_5752().contains("mcfriend_povtor")) {
			return;
		}
		ActorState было = БЫЛО.computeIfAbsent(who.method_5628(), id -> new ActorState());
		long сейчас = who.method_37908().method_8510();

		// The first tick only sets up a baseline: position and angles are stored, so the later
		// deltas start from zero instead of from the default 0 values.
		if (было.тик0 < 0) {
			было.тик0 = сейчас;
			было.где = who.method_19538();
			было.поворот = who.method_5791();
			было.тело = who.field_6283;
			было.наклон = who.method_36455();
			было.пульс = сейчас;
			писать(who, было, сейчас, "НАЧАЛО", "Боря в " + где(who));
		}

		String дело = who.tasks().now();
		if (!дело.equals(было.дело)) {
			было.дело = дело;
			писать(who, было, сейчас, "ДЕЛО", дело + откуда(who.tasks().откуда()));
		}

		// Цель взгляда — существо, а если его нет, то точка.
		Object цель = who.eyes().кто() != null
				? who.eyes().кто() : who.eyes().точка();
		boolean глазами = who.eyes().глазами();
		// A change in either the target or the eyes-only flag is enough to write a new ВЗГЛЯД
		// line.
		if (цель != было.цель || глазами != было.глазами) {
			было.цель = цель;
			было.глазами = глазами;
			писать(who, было, сейчас, "ВЗГЛЯД", взгляд(who, цель, глазами) + откуда(who.eyes().откудаВзгляда()));
		}
		class_1297 стережёт = who.eyes().стережёт();
		// The reason is asked for only when nobody is guarded, which keeps почему empty while
		// guarding, as the field's comment requires.
		String почему = стережёт != null ? "" : who.враги().почемуНеСтережёт(who);
		if (стережёт != было.стережёт || !почему.equals(было.почему)) {
			было.стережёт = стережёт;
			было.почему = почему;
			писать(who, было, сейчас, "СЛЕДИТ",
					стережёт != null ? следит(who, стережёт) : "никого" + (почему.isEmpty() ? "" : " — " + почему));
		}
		boolean голова = who.eyes().ведётГолову();
		if (голова != было.голова) {
			было.голова = голова;
			писать(who, было, сейчас, "ГОЛОВА", голова ? "пошла" : "встала");
		}

		// Знак у лица отбрасывается — пишется только какое оно.
		int лицо = Math.abs(who.eyes().face().trick());
		if (лицо != было.лицо) {
			было.лицо = лицо;
			писать(who, было, сейчас, "ЛИЦО", имяЛица(лицо) + (лицо == 0 ? "" : откуда(who.eyes().откудаЛица())));
		}
		Lines.Фраза фраза = who.bubble().фразаСейчас();
		// A line is written only for a new phrase object. Because было.фраза is overwritten every
		// tick, including with null, the same phrase said again after a silence is logged again.
		if (фраза != null && фраза != было.фраза) {
			писать(who, было, сейчас, "ГОВОРИТ",
					"«" + фраза.текст() + "»" + откуда(who.bubble().откуда()));
		}
		было.фраза = фраза;
		было.говорит = who.bubble().говорит();

		// Идёт или стоит — по сдвигу с прошлого тика.
		class_243 где = who.method_19538();
		// 0.0004 is 0.02 squared, the same step size as ШАГ on the client. A smaller shift reads
		// as standing.
		boolean идёт = где.method_1025(было.где) > 0.0004;
		было.где = где;
		if (идёт != было.идёт) {
			было.идёт = идёт;
			писать(who, было, сейчас, идёт ? "ИДЁТ" : "СТОИТ", "");
		}

		boolean щит = who.щитПоднят();
		boolean держит = who.method_6039();
		if (щит != было.щит) {
			было.щит = щит;
			if (щит) {
				// The raise tick is kept so that the lowering line, and поНему, can report how
				// long the shield was up. For example, raised at 500 and lowered at 530 gives "был
				// поднят 30 тиков".
				было.щитС = сейчас;
				писать(who, было, сейчас, "ЩИТ", "поднял" + откуда(who.щитГде()));
			} else {
				// поНему reads this to report a lowering up to 40 ticks before a hit.
				было.щитОпущенВ = сейчас;
				писать(who, было, сейчас, "ЩИТ",
						"опустил, был поднят " + (сейчас - было.щитС) + " тиков" + откуда(who.щитГде()));
			}
		}
		if (держит != было.держит) {
			было.держит = держит;
			if (держит) {
				// Uses щитС from the last raise. Before any raise it still holds the initial -1.
				писать(who, было, сейчас, "ЩИТ", "держит: поднят " + (сейчас - было.щитС) + " тиков");
			}
		}

		// Поиск дороги пишется, только если затянулся.
		boolean ищет = who.ищетДорогу();
		// The first tick of a search is only recorded. For example, a search that starts at 100 is
		// logged once at 110 as "ищет уже 10 тиков", and долго blocks any repeat.
		if (ищет && !было.ищет) {
			было.ищет = true;
			было.ищетС = сейчас;
			было.долго = false;
		} else if (ищет && !было.долго && сейчас - было.ищетС >= ДОЛГО_ИЩЕТ) {
			было.долго = true;
			писать(who, было, сейчас, "ДОРОГА", "ищет уже " + (сейчас - было.ищетС) + " тиков, стоит"
					+ до(who.цельХода()));
		} else if (!ищет && было.ищет) {
			было.ищет = false;
			// "нашёл" is written only if the long-search line was written first and a route now
			// exists. Short searches and failed ones leave no trace here; failures come through
			// дорогиНет.
			if (было.долго && !who.getRoute().isEmpty()) {
				писать(who, было, сейчас, "ДОРОГА", "нашёл за " + (сейчас - было.ищетС) + " тиков"
						+ до(who.цельХода()));
			}
		}

		Weather.Forecast погода = who.погода().сейчас();
		// погода starts as null, so the first tick always writes the forecast.
		if (было.погода == null || !погода.тоЖе(было.погода)) {
			было.погода = погода;
			писать(who, было, сейчас, "ПОГОДА", погода.словами());
		}

		// Разница углов сводится к ±180, иначе переход через ноль выглядит как полный оборот.
		float поворот = who.method_5791();
		float тело = who.field_6283;
		float наклон = who.method_36455();
		// For example, a head going from 350 to 10 gives 10 − 350 = −340, which wraps to +20.
		float дПоворот = class_3532.method_15393(поворот - было.поворот);
		float дТело = class_3532.method_15393(тело - было.тело);
		// Pitch is not wrapped, since it stays within a narrow range and never crosses zero the
		// way yaw does.
		float дНаклон = наклон - было.наклон;
		boolean двигались = Math.abs(дПоворот) > ДРОЖЬ || Math.abs(дТело) > ДРОЖЬ
				|| Math.abs(дНаклон) > ДРОЖЬ;
		// While ПОДРОБНО is set, any turn beyond ДРОЖЬ or any step writes the full ТИК line.
		// Otherwise turns while walking are sampled every НА_ХОДУ ticks counted from тик0.
		if (ПОДРОБНО && (двигались || идёт)) {
			писать(who, было, сейчас, "ТИК", тик(who, поворот, дПоворот, тело, дТело, наклон, дНаклон,
					где, было.гдеТик));
		} else if (двигались && (!идёт || (сейчас - было.тик0) % НА_ХОДУ == 0)) {
			писать(who, было, сейчас, "ПОВОРОТ", String.format(Locale.ROOT,
					"голова %.1f (%+.1f) тело %.1f (%+.1f) наклон %.1f (%+.1f)",
					поворот, дПоворот, тело, дТело, наклон, дНаклон));
		}
		// The baselines are updated after the comparisons, so the next tick measures against this
		// tick.
		было.гдеТик = где;
		было.поворот = поворот;
		было.тело = тело;
		было.наклон = наклон;

		// Written every ПУЛЬС ticks even when nothing changed. For example, with пульс at 0 it is
		// written at 100, 200 and so on.
		if (сейчас - было.пульс >= ПУЛЬС) {
			было.пульс = сейчас;
			писать(who, было, сейчас, "ПУЛЬС", String.format(Locale.ROOT,
					"голова %.1f тело %.1f наклон %.1f · %s", поворот, тело, наклон, где(who)));
		}
		// Журнал сбрасывается на диск раз в секунду.
		if ((сейчас - было.тик0) % 20 == 0) {
			// The offset is per character, so with several characters the shared writer may be
			// flushed more than once a second.
			сбросить();
		}
	}

	/**
	 * Строка ТИК: углы и их изменение, сдвиг за тик, куда смотрят глаза, маршрут, прыжок и бег.
	 */
	private static String тик(BoryaEntity who, float голова, float дГолова, float тело, float дТело,
			float наклон, float дНаклон, class_243 где, class_243 был) {
		// The logged angles are wrapped to ±180 for display, while the deltas passed in are
		// already wrapped by тик.
		StringBuilder с = new StringBuilder(String.format(Locale.ROOT,
				"голова %.1f (%+.1f) наклон %.1f (%+.1f) тело %.1f (%+.1f) ход %.1f",
				class_3532.method_15393(голова), дГолова, наклон, дНаклон,
				class_3532.method_15393(тело), дТело, class_3532.method_15393(who.method_36454())));
		// был is null on the first ТИК after the baseline, and then the shift part is left out.
		if (был != null) {
			double dx = где.field_1352 - был.field_1352;
			double dz = где.field_1350 - был.field_1350;
			double д = Math.sqrt(dx * dx + dz * dz);
			// A horizontal shift of 0.005 blocks or less prints "на месте". The heading uses the
			// same atan2 − 90 convention as взгляд: a move purely along +z gives atan2(1,0) = 90°,
			// minus 90, which is 0°.
			с.append(д > 0.005
					? String.format(Locale.ROOT, " | сдвиг %.0f° %.3f бл, вверх %+.2f",
					class_3532.method_15393((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90F)), д,
					где.field_1351 - был.field_1351) : " | на месте");
		}
		с.append(who.method_24828() ? ", земля" : ", воздух");

		class_243 цель = who.eyes().итогЦель();
		if (цель != null) {
			// Куда смотрят глаза — относительно того, как стоит голова.
			class_243 с2 = who.method_33571();
			double dx = цель.field_1352 - с2.field_1352;
			double dy = цель.field_1351 - с2.field_1351;
			double dz = цель.field_1350 - с2.field_1350;
			double гор = Math.sqrt(dx * dx + dz * dz);
			float вбок = class_3532.method_15393(
					(float) (Math.toDegrees(Math.atan2(dz, dx)) - 90) - голова);
			// Pitch is measured here as positive downward, the opposite sign of взгляд's "вверх"
			// value. For example, a target 1 block below at 1 block horizontal distance with a
			// level head gives +45°, "вниз".
			float вниз = (float) -Math.toDegrees(Math.atan2(dy, гор)) - наклон;
			String мимо = who.eyes().итогМимо();
			с.append(String.format(Locale.ROOT, " | глаза: %s%s, %.1f бл, от головы вбок %+.0f°, %s %.0f°",
					who.eyes().итогЧей(), мимо.isEmpty() ? "" : " (" + мимо + ")",
					Math.sqrt(dx * dx + dy * dy + dz * dz), вбок, вниз >= 0 ? "вниз" : "вверх",
					Math.abs(вниз)));
		} else {
			с.append(" | глаза: никуда");
		}

		Route маршрут = who.getRoute();
		if (!маршрут.isEmpty()) {
			int ход = who.ходМаршрута();
			с.append(String.format(Locale.ROOT, " | маршрут %d/%d", ход, маршрут.size()));
			// The index can fall outside the route, for example −1. The current move is printed
			// only when it is valid.
			if (ход >= 0 && ход < маршрут.size()) {
				Move м = маршрут.move(ход);
				с.append(' ').append(м.kind()).append(" → ").append(м.to().method_23854());
			}
		}
		if (who.вПрыжке()) {
			с.append(" | прыжок, в воздухе ").append(who.тиковВВоздухе()).append(" т");
		}
		if (who.бегом()) {
			с.append(" | бегом");
		}
		return с.toString();
	}

	/**
	 * Удар по Боре: кто и чем, урон или удар в щит, толчок, что было со щитом и с какой стороны
	 * пришёл удар.
	 */
	public static void поНему(BoryaEntity who, class_1282 откуда, float было, boolean щит, int щитТиков,
			boolean держит, boolean вЩит, double толчок) {
		// Events for a character that тик has not yet recorded are dropped, since its тик0 is
		// needed for the т= column.
		ActorState б = !ВЫКЛЮЧЕН && !сломался ? БЫЛО.get(who.method_5628()) : null;
		if (б == null) {
			return;
		}
		long сейчас = who.method_37908().method_8510();
		class_1297 кто = откуда.method_5529();
		// Снаряд — не стрелок: пишутся оба.
		class_1297 чем = откуда.method_5526();
		// When the direct entity differs from the attacker, as with a projectile, both names are
		// written: for example "Arrow от Skeleton".
		String имя = чем != null && чем != кто
				? чем.method_5477().getString() + (кто != null ? " от " + кто.method_5477().getString() : "")
				: кто.method_5477().getString();
		String удар = вЩит
				? "в щит, урона нет"
				: String.format(Locale.ROOT, "урон %.1f, здоровье %.1f → %.1f",
						было - who.method_6032(), было, who.method_6032());
		String щитом;
		if (щит) {
			щитом = "щит поднят " + щитТиков + " тиков, " + (держит ? "держит" : "ещё не держит");
		} else if (б.щитОпущенВ >= 0 && сейчас - б.щитОпущенВ <= 40) {
			щитом = "щит опущен " + (сейчас - б.щитОпущенВ) + " тиков назад" + откуда(who.щитГде());
		} else {
			щитом = who.method_6079().method_31574(class_1802.field_8255) ? "щит в руке, опущен" : "щита в руке нет";
		}
		class_243 точка = откуда.method_5510();
		String сторона = "";
		if (точка != null) {
			float туда = (float) Math.toDegrees(Math.atan2(точка.field_1350 - who.method_23321(),
					точка.field_1352 - who.method_23317())) - 90F;
			// Угол от головы сводится к ±180.
			float вбок = class_3532.method_15393(туда - who.method_5791());
			// |вбок| below 90 counts as front, 90 up to 135 as side, and 135 or more as back. For
			// example, 100° is "сбоку" and −150° is "сзади".
			String туданет = Math.abs(вбок) < 90 ? "спереди" : Math.abs(вбок) < 135 ? "сбоку" : "сзади";
			сторона = String.format(Locale.ROOT, " · %s, вбок %+.0f° от головы%s", туданет, вбок,
					кто != null ? String.format(Locale.ROOT, ", %s в %.1f бл", кто.method_5477().getString(),
					кто.method_5739(who)) : "");
		}
		писать(who, б, сейчас, "ПО НЕМУ", имя + " · " + удар
				+ String.format(Locale.ROOT, ", толчок %.2f", толчок) + " · "
				+ щитом + сторона);
	}

	/** Дорога к точке не нашлась — и сколько её искали. */
	public static void дорогиНет(BoryaEntity who, class_2338 куда) {
		ActorState б = !ВЫКЛЮЧЕН && !сломался ? БЫЛО.get(who.method_5628()) : null;
		if (б == null) {
			return;
		}
		long сейчас = who.method_37908().method_8510();
		// The search duration is added only if тик recorded a search in progress.
		писать(who, б, сейчас, "ДОРОГА", "нет" + до(куда)
				+ (б.ищет ? ", искал " + (сейчас - б.ищетС) + " тиков" : ""));
	}

	/** Отскок от угрозы бегом; у крипера — насколько раздут и шипит ли. */
	public static void отскок(BoryaEntity who, class_1297 от, class_2338 куда) {
		ActorState б = !ВЫКЛЮЧЕН && !сломался ? БЫЛО.get(who.method_5628()) : null;
		if (б == null) {
			return;
		}
		// Only the creeper case adds the swell value and the hissing mark; any other threat gets
		// an empty suffix.
		String раздут = от instanceof class_1548 крипер
				? String.format(Locale.ROOT, ", раздут %.2f%s", крипер.method_7003(1F),
				крипер.method_7007() > 0 || крипер.method_7000() ? ", шипит" : "")
				: "";
		писать(who, б, who.method_37908().method_8510(), "ОТСКОК", String.format(Locale.ROOT,
				"от %s в %.1f бл%s: бегом%s", от.method_5477().getString(), от.method_5739(who), раздут, до(куда)));
	}

	/** Уход вбок от стрелка, который натягивает лук. */
	public static void вбок(BoryaEntity who, class_1297 стрелок, int натягивал, String куда) {
		ActorState б = !ВЫКЛЮЧЕН && !сломался ? БЫЛО.get(who.method_5628()) : null;
		if (б == null) {
			return;
		}
		писать(who, б, who.method_37908().method_8510(), "ВБОК",
				String.format(Locale.ROOT, "от %s в %.1f бл, натягивает %d тиков: %s",
				стрелок.method_5477().getString(), стрелок.method_5739(who), натягивал, куда));
	}

	/**
	 * A null target gives an empty string, so callers can append it unconditionally.
	 */
	private static String до(class_2338 куда) {
		return куда == null ? "" : " до " + куда.method_10263() + " " + куда.method_10264() + " "
				+ куда.method_10260();
	}

	/** Удар Бори: кого, чем, в прыжке ли и прошёл ли. */
	public static void бьёт(BoryaEntity who, class_1297 кого, boolean попал, float было, float стало,
			boolean вПрыжке) {
		ActorState б = !ВЫКЛЮЧЕН && !сломался ? БЫЛО.get(who.method_5628()) : null;
		if (б == null) {
			return;
		}
		// An empty main-hand stack is written as "кулаком"; otherwise the stack's name is used.
		String чем = who.method_6047().method_7960() ? "кулаком"
				: who.method_6047().method_7964().getString();
		писать(who, б, who.method_37908().method_8510(), "БЬЁТ", кого.method_5477().getString()
				+ " · " + чем + (вПрыжке ? " · в прыжке" : "") + " · "
				+ (попал ? String.format(Locale.ROOT, "здоровье %.1f → %.1f", было, стало) : "не прошёл"));
	}

	/** Куда Боря смотрит — углы от того, как стоит голова, и расстояние до цели. */
	private static String взгляд(BoryaEntity who, Object цель, boolean глазами) {
		if (цель == null) {
			return "никуда — прямо перед собой";
		}
		// An entity target is measured to its eye position; anything else is cast and used as a
		// point.
		class_243 точка = цель instanceof class_1297 кто ? кто.method_33571() : (class_243) цель;
		class_243 глаза = who.method_33571();
		double dx = точка.field_1352 - глаза.field_1352;
		double dy = точка.field_1351 - глаза.field_1351;
		double dz = точка.field_1350 - глаза.field_1350;
		double вбокДаль = Math.sqrt(dx * dx + dz * dz);
		float туда = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F;
		float вбок = class_3532.method_15393(туда - who.method_5791());
		// Adding the pitch gives the angle relative to the head's tilt. Positive means up, as the
		// format below prints.
		float вверх = (float) Math.toDegrees(Math.atan2(dy, вбокДаль)) + who.method_36455();
		String что = цель instanceof class_1297 кто1 ? "на " + кто1.method_5477().getString()
				: String.format(Locale.ROOT, "в точку %.1f %.1f %.1f", точка.field_1352, точка.field_1351, точка.field_1350);
		return String.format(Locale.ROOT, "%s — вбок %+.0f°, %s %.0f°, %.1f бл · %s",
				что, вбок, вверх >= 0 ? "вверх" : "вниз", Math.abs(вверх),
				Math.sqrt(вбокДаль * вбокДаль + dy * dy), глазами ? "одними глазами" : "с головой");
	}

	/** Взгляд на того, кого стережёт, без хвоста «глазами или с головой». */
	private static String следит(BoryaEntity who, class_1297 кого) {
		String взгляд = взгляд(who, кого, false);
		// The tail is cut at the last " · ". For a non-null target, взгляд always ends with that
		// separator and the eyes/head word, so only that word is removed.
		return взгляд.substring(0, взгляд.lastIndexOf(" · "));
	}

	private static String имяЛица(int лицо) {
		return Trick.имя(лицо);
	}

	private static String где(BoryaEntity who) {
		return String.format(Locale.ROOT, "%.1f %.1f %.1f", who.method_23317(), who.method_23318(), who.method_23321());
	}

	// --- клиент ---------------------------------------------------------------------------------

	private static final Map<Integer, float[]> БЫЛО_КЛИЕНТ = new HashMap<>();
	/**
	 * The client keeps its own previous position and angles, separate from БЫЛО, so the server
	 * state is never touched from this path.
	 */
	private static final Map<Integer, class_243> ГДЕ_КЛИЕНТ = new HashMap<>();
	private static final DateTimeFormatter ЧАСЫ_МС = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	/**
	 * Повороты, сдвиг и зрачки клиентской копии Бори — в свой файл в {@code действия/клиент}.
	 * Тик, на котором ничего не сдвинулось, не пишется.
	 */
	public static void тикКлиента(BoryaEntity who) {
		if (ВЫКЛЮЧЕН || сломалсяКлиент || !who.method_37908().field_9236) {
			return;
		}
		float голова = who.method_5791();
		float тело = who.field_6283;
		float наклон = who.method_36455();
		// put returns the previous value. The first call only stores a baseline and exits through
		// the null check below.
		float[] было = БЫЛО_КЛИЕНТ.put(who.method_5628(), new float[]{голова, тело, наклон});
		class_243 где = who.method_19538();
		class_243 был = ГДЕ_КЛИЕНТ.put(who.method_5628(), где);
		if (было == null || был == null) {
			return;
		}
		float дГ = class_3532.method_15393(голова - было[0]);
		float дТ = class_3532.method_15393(тело - было[1]);
		float дН = наклон - было[2];
		double dx = где.field_1352 - был.field_1352;
		double dz = где.field_1350 - был.field_1350;
		double d = Math.sqrt(dx * dx + dz * dz);
		// A tick is dropped only if all three angles stay within ДРОЖЬ and the horizontal shift
		// stays within ШАГ.
		if (Math.abs(дГ) <= ДРОЖЬ && Math.abs(дТ) <= ДРОЖЬ && Math.abs(дН) <= ДРОЖЬ && d <= ШАГ) {
			return;
		}
		BufferedWriter куда = писательКлиента();
		if (куда == null) {
			return;
		}
		Eyes глаза = who.eyes();
		try {
			// The т= column here is the entity's own field_6012 counter, not an offset from тик0.
			// Client and server lines therefore cannot be lined up by that column.
			куда.write(String.format(Locale.ROOT,
					"%s т=%-7d КЛИЕНТ голова %.1f (%+.1f) наклон %.1f (%+.1f) тело %.1f (%+.1f)"
							+ " | %s | зрачки Л %+.2f %+.2f П %+.2f %+.2f%n",
					LocalTime.now().format(ЧАСЫ_МС), who.field_6012,
					class_3532.method_15393(голова), дГ, наклон, дН, class_3532.method_15393(тело), дТ,
					d > 0.005 ? String.format(Locale.ROOT, "сдвиг %.0f° %.3f бл",
							class_3532.method_15393((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90F)), d)
							: "на месте",
					глаза.зрачокХ(true), глаза.зрачокУ(true), глаза.зрачокХ(false), глаза.зрачокУ(false)));
			// The count runs across all characters, so the client buffer is flushed every 20
			// written lines rather than on a tick schedule.
			if (++строкКлиента % 20 == 0) {
				куда.flush();
			}
		} catch (IOException беда) {
			сломалсяКлиент = true;
			McFriend.LOGGER.warn("Логи действий Бори (клиент) выключены: {}", беда.toString());
		}
	}

	private static int строкКлиента;
	private static boolean сломалсяКлиент;
	private static BufferedWriter писательКлиента;

	/** Та же прокрутка папки, что у серверного журнала, только в {@code действия/клиент}. */
	private static BufferedWriter писательКлиента() {
		if (писательКлиента != null || сломалсяКлиент) {
			return писательКлиента;
		}
		try {
			Path папка = FabricLoader.getInstance().getGameDir().resolve("mcfriend")
					.resolve("действия").resolve("клиент");
			Files.createDirectories(папка);
			try (Stream<Path> файлы = Files.list(папка)) {
				List<Path> старые = файлы.filter(ф -> ф.getFileName().toString().endsWith(".txt")).sorted().toList();
				// One fewer than ХРАНИТЬ is kept, to leave room for the file about to be created.
				// For example, with 12 old files, i goes 0..2, three are deleted, 9 remain, and
				// the new file makes 10.
				for (int i = 0; i + ХРАНИТЬ - 1 < старые.size(); i++) {
					Files.deleteIfExists(старые.get(i));
				}
			}
			Path файл = папка.resolve(LocalDateTime.now().format(ИМЯ) + ".txt");
			// UTF-8 is set explicitly because the lines contain Cyrillic text.
			писательКлиента = Files.newBufferedWriter(файл, StandardCharsets.UTF_8);
			McFriend.LOGGER.info("Логи действий Бори, клиент: {}", файл);
		} catch (IOException беда) {
			сломалсяКлиент = true;
			McFriend.LOGGER.warn("Логи действий Бори (клиент) выключены: {}", беда.toString());
		}
		return писательКлиента;
	}

	/**
	 * The file is opened on the first write here. If that fails, the line is lost and сломался is
	 * set.
	 */
	private static void писать(BoryaEntity who, ActorState было, long сейчас, String что, String подробно) {
		BufferedWriter куда = писатель();
		if (куда == null) {
			return;
		}
		try {
			// The line holds the wall time, the tick offset padded to 7, an optional "#id " and
			// the kind padded to 8, so the columns line up.
			куда.write(String.format(Locale.ROOT, "%s т=%-7d %s%-8s %s%n",
					LocalTime.now().format(ЧАСЫ), сейчас - было.тик0,
					// Номер Бори — только когда их в журнале больше одного.
					БЫЛО.size() > 1 ? "#" + who.method_5628() + " " : "", что, подробно));
		} catch (IOException беда) {
			сломаться(беда);
		}
	}

	/**
	 * Does nothing until the file is open, so flushing never opens it.
	 */
	private static void сбросить() {
		if (писатель == null) {
			return;
		}
		try {
			писатель.flush();
		} catch (IOException беда) {
			сломаться(беда);
		}
	}

	/** Открывает файл журнала, оставив в папке только последние {@link #ХРАНИТЬ}. */
	private static BufferedWriter писатель() {
		if (писатель != null || сломался) {
			return писатель;
		}
		try {
			Path папка = FabricLoader.getInstance().getGameDir().resolve("mcfriend").resolve("действия");
			Files.createDirectories(папка);

			try (Stream<Path> файлы = Files.list(папка)) {
				List<Path> старые = файлы.filter(ф -> ф.getFileName().toString().endsWith(".txt"))
						.sorted().toList();
				// Same retention as the client folder: ХРАНИТЬ − 1 old files are kept before the
				// new one is added.
				for (int i = 0; i + ХРАНИТЬ - 1 < старые.size(); i++) {
					Files.deleteIfExists(старые.get(i));
				}
			}

			Path файл = папка.resolve(LocalDateTime.now().format(ИМЯ) + ".txt");
			писатель = Files.newBufferedWriter(файл, StandardCharsets.UTF_8);
			McFriend.LOGGER.info("Логи действий Бори: {}", файл);
		} catch (IOException беда) {
			сломаться(беда);
		}
		return писатель;
	}

	/**
	 * Only the message of the exception is logged.
	 */
	private static void сломаться(IOException беда) {
		сломался = true;
		McFriend.LOGGER.warn("Логи действий Бори выключены: {}", беда.toString());
	}
}
