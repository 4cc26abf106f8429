/*
 * Runs the reaction to a hostile mob as a Task that steps through a state machine held in шаг:
 * notice, stare, back off, then flee toward you, home, a burrow, cover or away. tick runs once per
 * world tick and first handles interrupts: грохнуло, the creeper shield and a hissing mob heard
 * while running. Only then does it dispatch to the handler for the current step. Handlers change
 * step through наШаг and start movement through послать, whose trip number lets идёт tell whether
 * the entity is still on a trip this task began. end undoes every movement and gaze flag and
 * records a hit taken at home before сброс wipes the per-episode fields. Static helpers let other
 * tasks read the running Foe through who.tasks().current().
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.debug.Откуда;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_4050;

/**
 * Реакция на злого — весь сценарий: заметил → глядит → пятится → убегает (к
 * тебе, домой, в нору, в укрытие, прочь от крипера).
 */
public final class Foe implements Task {
	static final double ПЯТИТСЯ = 20;
	static final double К_ТЕБЕ = 32;
	/**
	 * Tick budget for staring: глядит decides to back off or stop once тиков reaches it, and
	 * досмотрел forces a decision at that count whatever else is seen.
	 */
	static final int ГЛЯДИТ = 30;
	static final int ОГЛЯДЫВАЕТСЯ = 30;
	static final double ЗА_СПИНОЙ = 2;
	static final int ПРОЧЬ = 14;
	/**
	 * Steps in which tick checks шипит every tick; a hit switches straight to отКрипера and the
	 * rest of that tick is skipped.
	 */
	private static final Set<Шаг> СЛЫШИТ_НА_БЕГУ = EnumSet.of(
			Шаг.К_ТЕБЕ, Шаг.ЗА_СПИНОЙ, Шаг.ДОМОЙ, Шаг.НОРА, Шаг.ПРОЧЬ);
	/**
	 * Radius passed to шипит while running.
	 */
	static final double ОТ_КРИПЕРА = 8;

	private Шаг шаг = Шаг.НЕТ;
	/** Злой, на которого смотрят / пятятся. */
	private class_1308 моб;
	private int тиков;
	/**
	 * −1 means no trip is ours; otherwise it holds who.trip() as captured by the last successful
	 * послать.
	 */
	private int trip = -1;
	/** Цель последнего {@link #послать}. */
	private class_2338 куда;
	private Burrow нора;
	/**
	 * Set while lying down; end stands the entity up unless the displacing task is Faint or
	 * Fallen, which keep the pose.
	 */
	private boolean лёжа;
	private boolean сказал;
	/** Тик, когда повернулся к видимому злому (−1 — ещё нет). */
	private int доехал = -1;
	private String откудаШаг;
	private class_2338 через;

	/** Когда оглянулся на бегу (−1 — не оглядывается) и когда оглянуться снова. */
	private long оглянулсяВ = -1;
	private long оглянутьсяВ;

	private class_1308 глядит;

	private class_1657 заКем;
	private Set<class_2338> дом = Set.of();
	private boolean закрыватьДвери;
	private ArrayDeque<class_2338[]> комнаты;
	private Поиск комнатаПоиск;
	private class_2338 дверь;
	private class_2338 уДвери;
	private boolean закрывает;
	private final Set<class_2338> неВышло = new HashSet<>();
	private long заливкаВ;
	private boolean дырявый;
	private class_2338 ждётУ;
	private long спокойноС = -1;
	private int прочьСдвиг;
	private class_2338[] кКомнате;
	/**
	 * ударенДома, кКомнате, кКомнатеТиков and ударенДомаВ are written by end and are not cleared
	 * by сброс, so they outlive the episode that set them.
	 */
	private Set<class_2338> ударенДома;
	private int кКомнатеТиков;
	private long ударенДомаВ;
	/**
	 * A far-past start keeps now − послалВ positive and clear of overflow, so можноСлать is true
	 * on the first call: 100 − (−2^62) still fits in a long.
	 */
	private long послалВ = -(1L << 62);
	private int неДошёл;
	private boolean загнан;
	private long нораСноваВ = -(1L << 62);
	private boolean пятитсяЗаТобой;
	private int толкнул;
	private long толкнутьВ = -(1L << 62);
	private List<class_2338> проёмы;
	private class_243 домаКуда;
	private class_243 тыБыл;
	private long тыБежишьС = -1;
	private boolean самДомой;
	private boolean комнатаВыбрана;
	private boolean сказатьЗарылся;
	private boolean зарылсяСказал;

	// ---------------------------------------------------------------- Task

	/** Мировое время последнего тика. */
	private long шлоВ = -(1L << 62);
	/** Ещё сказать «заметил», когда повернётся к злому. */
	private boolean сказатьЗаметил;
	private Поиск поиск;

	/**
	 * Order matters: nothing runs while idle or outside a class_3218 world, and the time is stored
	 * before грохнуло, which can consume the tick before тиков is counted; both creeper checks run
	 * before any step handler.
	 */
	@Override
	public void tick(BoryaEntity who) {
		if (шаг == Шаг.НЕТ) return;
		var mwt = who.method_37908();
		if (!(mwt instanceof class_3218 mw)) return;
		шлоВ = mw.method_8510();
		if (грохнуло(who, mw)) return;
		тиков++;
		if (ПРЯЧЕТСЯ.contains(шаг)) who.eyes().бой(16);
		if (щитОтКрипера(who)) return;
		if (СЛЫШИТ_НА_БЕГУ.contains(шаг)) {
			class_1308 шипит = who.враги().шипит(who, ОТ_КРИПЕРА);
			if (шипит != null) {
				who.крадётся(false);
				отКрипера(who, шипит);
				return;
			}
		}
		// Re-evaluated every tick, so the flag drops as soon as the step leaves the running set or
		// our trip ends.
		who.бежитОтЗлого(бежит(who));
		оглядыватьсяНаБегу(who);
		// Двери за собой закрывает, только когда бежит домой или в комнату.
		who.закрыватьЗаСобой(шаг == Шаг.ДОМОЙ
				|| шаг == Шаг.В_КОМНАТУ);
		switch (шаг) {
			case ГЛЯДИТ -> глядит(who);
			case ОГЛЯДЫВАЕТСЯ -> оглядывается(who);
			case ПЯТИТСЯ -> пятится(who);
			case К_ТЕБЕ, ЗА_СПИНОЙ -> уТебя(who);
			case ДОМОЙ -> бежитДомой(who);
			case ДОМА -> дома(who);
			case ДВЕРЬ -> кДвери(who);
			case В_КОМНАТУ -> вКомнате(who);
			case НОРА -> прячется(who, mw);
			case СТОЛБ -> строитСтолб(who, mw);
			case НА_СТОЛБЕ -> наСтолбе(who, mw);
			case СЛЕЗАЕТ -> слезает(who, mw);
			case КОРОБКА -> строитКоробку(who, mw);
			case В_КОРОБКЕ, В_НОРЕ -> вНоре(who, mw);
			case ВЫХОДИТ -> выходит(who, mw);
			case ПРОЧЬ -> убегает(who);
			case ОТ_КРИПЕРА -> отКрипера(who);
			case УКРЫТИЕ -> вУкрытии(who);
			case ВЫКАПЫВАЕТСЯ -> выкапывается(who, mw);
			case ВЫШЕЛ_К_ТЕБЕ -> вышелКТебе(who);
			case ПРОСИТ -> просит(who, mw);
			case ПРОВОЖАЮТ -> провожаешь(who, mw);
			case ОТ_ВЫЗЫВАТЕЛЯ -> отходитОтВызывателя(who);
			default -> {}
		}
	}

	/**
	 * вытесняет is read before anything is reset, because it decides below whether burrow blocks
	 * are broken and whether the entity stands up; сброс runs last because the hit check still
	 * reads шаг, дом, дверь and тиков.
	 */
	@Override
	public void end(BoryaEntity who) {
		Task кто = who.tasks().вытесняет();
		who.опуститьЩит();
		who.закрыватьЗаСобой(false);
		who.бежитОтЗлого(false);
		who.неЗакрывать(дверь);
		who.вплавь(false);
		who.строить(false);
		who.строитьЕслиНет(false);
		через = null;
		// Ударен злым, пока бежал в дом, — запомнить дом и дверь, куда бежал.
		if (who.field_6235 > 0 && who.method_6065() instanceof class_1308) {
			// When the entity was hit in В_КОМНАТУ but had stopped running to the room, the house
			// is still recorded, but кКомнате becomes null and no door is remembered.
			boolean бежит = шаг == Шаг.В_КОМНАТУ && ещёБежитВКомнату(who);
			if (бежит || шаг == Шаг.ДОМА || шаг == Шаг.ДВЕРЬ
					|| шаг == Шаг.В_КОМНАТУ) {
				кКомнате = бежит ? new class_2338[]{дверь, уДвери}
						: null;
				ударенДома = дом;
				кКомнатеТиков = тиков;
				ударенДомаВ = who.method_37908().method_8510();
			}
		}
		// Stops only a trip this task started, so movement begun by the displacing task is left
		// alone.
		if (идёт(who)) who.stop();
		вольно(who);
		if (who.ordered()) who.проводить(BoryaEntity.Проводить.НЕТ);
		// Блоки, открытые из норы, сломать и подобрать — если не упал в обморок.
		if (!(кто instanceof Faint) && !who.нораОткрыть().isEmpty()
				&& who.method_37908() instanceof class_3218 mwt) {
			for (class_2338 где : who.нораОткрыть()) {
				mwt.method_8651(где, true, who);
				who.подобрать(где);
			}
			who.нораОткрыть(List.of());
		}
		// Лежал — встать, если позу не держат Faint или Fallen.
		if (лёжа) {
			лёжа = false;
			if (!(кто instanceof Faint) && !(кто instanceof Fallen))
				who.method_18380(class_4050.field_18076);
		}
		сброс();
	}

	@Override
	public boolean done(BoryaEntity who) {
		return шаг == Шаг.НЕТ;
	}

	// ---------------------------------------------------------------- lifecycle

	private void сброс() {
		// Clears one episode's state. шлоВ, послалВ, оглянулсяВ, зарылсяСказал and the hit-at-home
		// fields are not touched here and carry over.
		наШаг(Шаг.НЕТ);
		моб = null;
		тиков = 0;
		trip = -1;
		куда = null;
		нора = null;
		сказал = false;
		доехал = -1;
		глядит = null;
		заКем = null;
		дом = Set.of();
		спокойноС = -1;
		неДошёл = 0;
		закрыватьДвери = false;
		дверь = null;
		уДвери = null;
		закрывает = false;
		неВышло.clear();
		заливкаВ = 0;
		поиск = null;
		комнаты = null;
		комнатаПоиск = null;
		дырявый = false;
		ждётУ = null;
		проёмы = null;
		домаКуда = null;
		тыБыл = null;
		тыБежишьС = -1;
		самДомой = false;
		комнатаВыбрана = false;
		сказатьЗарылся = false;
		прочьСдвиг = 0;
		загнан = false;
		нораСноваВ = -(1L << 62);
		толкнул = 0;
		толкнутьВ = -(1L << 62);
		пятитсяЗаТобой = false;
		изНорыЗабыть();
	}

	/** Страх прошёл: остановиться и сбросить шаг. */
	private void кончить(BoryaEntity who) {
		// Only moves to НЕТ, so done reports true. Episode fields stay until end calls сброс.
		if (идёт(who)) who.stop();
		вольно(who);
		наШаг(Шаг.НЕТ);
		зарылсяСказал = false;
		загнан = false;
	}

	private void вольно(BoryaEntity who) {
		who.удирает(false);
		who.безЛопаты(false);
		who.крадётся(false);
		who.присесть(false);
		who.hurry(false);
		who.догоняет(false);
		who.eyes().отпустить();
	}

	private boolean идёт(BoryaEntity who) {
		// If who.trip() no longer equals the stored number, the current trip belongs to someone
		// else.
		return trip >= 0 && who.trip() == trip;
	}

	/**
	 * Reads шаг to choose swimming and building, so callers must switch step before sending. A
	 * failed sendTo clears trip and counts one more failure in неДошёл.
	 */
	private boolean послать(BoryaEntity who, class_2338 цель) {
		куда = цель;
		послалВ = who.method_37908().method_8510();
		// Вплавь — только провожая и не устав.
		boolean вплавь = шаг == Шаг.ПРОВОЖАЮТ && !Tiredness.устал(who);
		who.вплавь(вплавь);
		if (вплавь) who.вплавьДо(who.method_37908().method_8510() + 40L);
		who.строить(false);
		who.строитьЕслиНет(шаг == Шаг.К_ТЕБЕ
				|| шаг == Шаг.ЗА_СПИНОЙ);
		if (who.sendTo(цель)) {
			trip = who.trip();
			return true;
		}
		trip = -1;
		неДошёл++;
		return false;
	}

	/** Можно послать снова — прошло 20 тиков с прошлого раза. */
	private boolean можноСлать(BoryaEntity who) {
		// Sent at time 100 means it returns true again from 120.
		return who.method_37908().method_8510() - послалВ >= 20;
	}

	/** Заметил злого — глядит на него. */
	private void заметить(BoryaEntity who, class_1308 м) {
		// Resets тиков and доехал so досмотрел measures from this moment, and defers the spoken
		// line to сказатьКакДоехал through сказатьЗаметил.
		who.враги().заметил(м);
		наШаг(Шаг.ГЛЯДИТ);
		моб = м;
		тиков = 0;
		доехал = -1;
		who.eyes().смотреть(м);
		who.враги().стеречь(м);
		вздрогнуть(who, м);
		сказал = false;
		сказатьЗаметил = true;
		McFriend.LOGGER.info("Боря: заметил злого — {} в {} бл",
				м.method_5864().method_5897().getString(),
				String.format(Locale.ROOT, "%.1f", м.method_5739(who)));
	}

	/** Сказать «заметил», когда повернулся к злому или прошло 15 тиков. */
	private void сказатьКакДоехал(BoryaEntity who) {
		if (!сказатьЗаметил || моб == null || !моб.method_5805()) return;
		if (!(повёрнут(who, моб) || тиков >= 15)) return;
		сказатьЗаметил = false;
		// Tries the building-specific line first, then the dark-underground line or the generic
		// БОЙ_ЗАМЕТИЛ line; сказалПро is recorded only when one of them was spoken.
		сказал = Постройки.заметил(who, моб, this)
				|| (ПодЗемлёй.вТемноте(who, моб)
						? ПодЗемлёй.вТемнотеСказал(who, моб, this)
						: Remark.сказать(who, Lines.БОЙ_ЗАМЕТИЛ, this,
								заметилМетки(who, моб)));
		if (сказал) who.подЗемлёй().сказалПро(моб);
	}

	public static boolean смотритНаЗлого(BoryaEntity who) {
		// False whenever the current task is not a Foe.
		return who.tasks().current() instanceof Foe дело
				&& (дело.шаг == Шаг.ГЛЯДИТ
						|| дело.шаг == Шаг.ОГЛЯДЫВАЕТСЯ);
	}

	private void глядит(BoryaEntity who) {
		рывком(who);
		сказатьКакДоехал(who);
		// Once the look counts as finished, бежатьЕсли may start a flight and end the tick;
		// otherwise staring goes on or the mob is gone.
		if (досмотрел(who) && бежатьЕсли(who)) return;
		if (моб == null || !моб.method_5805()) {
			кончить(who);
			return;
		}
		Gaze.глазами(who, моб);
		// At tick 12 with nothing said yet, the 15 gaze trick plays; if it is already running, it
		// is extended instead of restarted.
		if (тиков == 12 && !сказал) {
			if (who.eyes().выходкаСейчас() == 15) who.eyes().продлить(
					15, 1.0F);
			else who.eyes().выходка(15, 1.0F);
		}
		if (тиков < ГЛЯДИТ) return;
		// After ГЛЯДИТ ticks the entity either backs away from whoever qualifies, which need not
		// be the mob it stared at, or calms down.
		class_1308 подб = пятиться(who);
		if (подб != null) пятиться(who, подб);
		else кончить(who);
	}

	/** Услышал злого, не видя, — оборачивается в его сторону. */
	private void оглянуться(BoryaEntity who, class_1308 м) {
		who.враги().оглянулся(м);
		наШаг(Шаг.ОГЛЯДЫВАЕТСЯ);
		моб = м;
		тиков = 0;
		доехал = -1;
		// Within 8 blocks it flinches and snaps its gaze; farther away it only turns its eyes
		// toward the sound.
		boolean близко = м.method_5739(who) <= 8.0;
		who.eyes().смотреть(м.method_33571(), false);
		if (близко) {
			вздрогнуть(who, м);
			рывком(who);
		}
		McFriend.LOGGER.info("Боря: услышал злого — {}, оборачиваюсь{}",
				м.method_5864().method_5897().getString(), близко ? " рывком" : "");
	}

	/** Злой близко, а Боря к нему не повёрнут — дёрнуться взглядом к нему. */
	private void рывком(BoryaEntity who) {
		class_1308 м = моб;
		// Only for a live mob within 8 blocks that it is not already facing; a mob it faces or a
		// farther one leaves the gaze unchanged.
		if (м != null && м.method_5805() && м.method_5739(who) <= 8.0 && !повёрнут(who, м))
			who.eyes().вздрогнуть(м.method_33571(), 2);
	}

	private void оглядывается(BoryaEntity who) {
		рывком(who);
		if (досмотрел(who) && бежатьЕсли(who)) return;
		Enemies враги = who.враги();
		class_1308 новый = враги.новый(who);
		// A newly seen mob upgrades a heard one, restarting as ГЛЯДИТ with fresh counters.
		if (новый != null) {
			заметить(who, новый);
			return;
		}
		if (тиков >= ОГЛЯДЫВАЕТСЯ || моб == null || !моб.method_5805()) {
			class_1308 от = пятиться(who);
			if (от != null) пятиться(who, от);
			else кончить(who);
		}
	}

	/** Заметил или услышал злого на бегу — куда глянуть (null — никого). */
	static class_243 заметилНаБегу(BoryaEntity who, Object чья) {
		// For callers already running: a newly seen mob wins over a heard one. The result is the
		// eye position to glance at, and a heard mob makes the entity flinch only within 8 blocks.
		Enemies враги = who.враги();
		class_1308 новый = враги.новый(who);
		if (новый != null) {
			враги.заметил(новый);
			вздрогнуть(who, новый);
			boolean сказал = Постройки.заметил(who, новый, чья)
					|| (ПодЗемлёй.вТемноте(who, новый)
							? ПодЗемлёй.вТемнотеСказал(who, новый, чья)
							: Remark.сказать(who, Lines.БОЙ_ЗАМЕТИЛ, чья,
									заметилМетки(who, новый)));
			if (сказал) who.подЗемлёй().сказалПро(новый);
			McFriend.LOGGER.info("Боря: заметил злого на бегу — {} в {} бл{}",
					новый.method_5864().method_5897().getString(),
					String.format(Locale.ROOT, "%.1f", новый.method_5739(who)),
					сказал ? ", сказал" : "");
			return новый.method_33571();
		}
		class_1308 услышан = враги.услышан(who);
		if (услышан == null) return null;
		враги.оглянулся(услышан);
		if (услышан.method_5739(who) <= 8.0) вздрогнуть(who, услышан);
		McFriend.LOGGER.info("Боря: услышал злого на бегу — {}",
				услышан.method_5864().method_5897().getString());
		return услышан.method_33571();
	}

	/** Злой, от которого стоит пятиться, или null. */
	private static class_1308 пятиться(BoryaEntity who) {
		Enemies враги = who.враги();
		// When рядомСТобой, an approaching mob within 20 is not looked for; the nearest within 10
		// is kept only if Threat.наКого does not point at who.
		class_1308 м = рядомСТобой(who) ? null : враги.подходит(who, 20.0);
		if (м == null) {
			м = враги.ближний(who, 10.0);
			if (м != null && Threat.наКого(м) == who) м = null;
		}
		// Then dropped if it is already avoided, if it is one the entity would not back from, or
		// if it is behind a wall in the mine.
		return м != null && !враги.сторонился(м) && !неПятится(who, м)
				&& !ЗлойВШахте.заСтеной(who, м) ? м : null;
	}

	/** Злой ни на кого не нацелен, а Боря в драке с ним уверен — не пятится. */
	private static boolean неПятится(BoryaEntity who, class_1308 м) {
		// Requires the mob to have no target, not to be non-hostile right now, and тонДоДраки to
		// return exactly "уверенный".
		return Threat.наКого(м) == null && !Enemies.невраждебенСейчас(м)
				&& "уверенный".equals(Уверенность.тонДоДраки(who, м));
	}

	private void пятиться(BoryaEntity who, class_1308 м) {
		наШаг(Шаг.ПЯТИТСЯ);
		моб = м;
		тиков = 0;
		if (идёт(who)) who.stop();
		who.крадётся(true);
		who.eyes().смотреть(м);
	}

	private void пятится(BoryaEntity who) {
		if (бежатьЕсли(who)) return;
		Enemies враги = who.враги();
		class_1308 м = моб;
		boolean ты = рядомСТобой(who);
		// && binds before ||, so backing stops when the mob is gone, or when it is past 10 blocks
		// and you are near, it is not approaching, or it is past 22. For example, at 15 blocks,
		// approaching, with you far away, backing goes on; at 25 it stops.
		boolean хватит = м == null || !м.method_5805() || м.method_5739(who) > 10.0
				&& (ты || !враги.подходит(м) || !(м.method_5739(who) <= 22.0));
		// Keeps stepping back for up to 200 ticks while шагНазад finds a step; only failure or the
		// time limit reaches the code below.
		if (!хватит && тиков <= 200 && Fear.шагНазад(who, м)) return;
		who.крадётся(false);
		if (!хватит) {
			// Пятиться некуда или слишком долго: если злой идёт на Борю — бежать.
			if (Threat.наКого(м) == who) {
				McFriend.LOGGER.info("Боря: пятиться {} — бегу",
						тиков > 200 ? "долго" : "некуда");
				враги.заметил(м);
				бежать(who, м, null);
				return;
			}
			враги.сторонится(м);
		} else if (ты && м != null && м.method_5805()) {
			враги.сторонится(м);
		}
		кончить(who);
	}

	private boolean досмотрел(BoryaEntity who) {
		return досмотрел(who, 0);
	}

	/** Досмотрел ли на злого — пора решать, бежать ли (наперёд — тиков вперёд). */
	private boolean досмотрел(BoryaEntity who, int наперёд) {
		// The local тиков is shifted by наперёд so callers can ask about a future tick. A decision
		// is immediate after ГЛЯДИТ ticks, or on a hisser within 8, or when facing a close mob, or
		// on a target that сразу accepts. Otherwise it waits 6 ticks after first facing a seen
		// mob: facing at tick 4 gives true from tick 10.
		int тиков = this.тиков + наперёд;
		Enemies враги = who.враги();
		class_1308 нацелился = враги.нацелился(who);
		class_1308 близкий = враги.ближний(who, 8.0);
		boolean обернулсяКБлизкому = моб != null && моб.method_5805()
				&& моб.method_5739(who) <= 8.0 && повёрнут(who, моб)
				&& !Sights.видноЧасть(who, моб);
		if (тиков < ГЛЯДИТ && враги.шипит(who, 8.0) == null
				&& (близкий == null || !повёрнут(who, близкий))
				&& !обернулсяКБлизкому
				&& (нацелился == null || !сразу(who, нацелился))) {
			if (доехал < 0 && моб != null && враги.видит(моб) && повёрнут(who, моб))
				доехал = тиков;
			return доехал >= 0 && тиков - доехал >= 6;
		}
		return true;
	}

	static boolean можноВДраку(BoryaEntity who, class_1308 м) {
		if (сразу(who, м)) return true;
		// Precedence makes this "not staring, or staring finished one tick ahead"; without a
		// running Foe, the answer is whether the mob was already noticed.
		if (who.tasks().current() instanceof Foe дело)
			return дело.шаг != Шаг.ГЛЯДИТ
					&& дело.шаг != Шаг.ОГЛЯДЫВАЕТСЯ || дело.досмотрел(who, 1);
		return who.враги().замечен(м);
	}

	public static boolean ударНеСбивает(BoryaEntity who) {
		if (who.tasks().current() instanceof Fight драка && драка.доСмерти()) return true;
		// True when cornered or running to you. For home, away and from-creeper it holds only
		// while the trip is still ours.
		return who.tasks().current() instanceof Foe дело && (дело.загнан
				|| дело.шаг == Шаг.К_ТЕБЕ || дело.идёт(who) && (дело.шаг == Шаг.ДОМОЙ
						|| дело.шаг == Шаг.ПРОЧЬ || дело.шаг == Шаг.ОТ_КРИПЕРА));
	}

	static boolean загнан(BoryaEntity who) {
		return who.tasks().current() instanceof Foe дело && дело.загнан;
	}

	private boolean бежит(BoryaEntity who) {
		// Needs a running step, удираетСейчас and our own trip, so standing still in a running
		// step does not count.
		return (шаг == Шаг.К_ТЕБЕ || шаг == Шаг.ДОМОЙ
				|| шаг == Шаг.НОРА || шаг == Шаг.ПРОЧЬ
				|| шаг == Шаг.ОТ_КРИПЕРА || шаг == Шаг.В_КОМНАТУ
				|| шаг == Шаг.ОТ_ВЫЗЫВАТЕЛЯ) && who.удираетСейчас()
				&& идёт(who);
	}

	/** На бегу оглядывается на погоню: на 10 тиков, потом снова через 50. */
	private void оглядыватьсяНаБегу(BoryaEntity who) {
		// Glances last 10 ticks, with the next one 50 ticks after release: a glance at 100 is
		// released at 110 and the next starts at 160. While not running, the schedule keeps being
		// pushed 50 ticks ahead, so a new run waits at least 50 ticks before its first glance.
		boolean бежит = бежит(who);
		class_1308 за = who.враги().нацелился(who);
		long сейчас = who.method_37908().method_8510();
		if (бежит && за != null) {
			if (оглянулсяВ >= 0) {
				if (сейчас - оглянулсяВ >= 10) {
					оглянулсяВ = -1;
					оглянутьсяВ = сейчас + 50;
					who.eyes().отпустить();
				}
				return;
			}
			if (сейчас >= оглянутьсяВ) {
				оглянулсяВ = сейчас;
				who.eyes().глянуть(за.method_33571());
			}
		} else {
			if (оглянулсяВ >= 0) who.eyes().отпустить();
			оглянулсяВ = -1;
			оглянутьсяВ = сейчас + 50;
		}
	}

	/** Переводит шаг и запоминает, откуда он переведён. */
	private void наШаг(Шаг шаг) {
		this.шаг = шаг;
		// Records where the step was changed from, which откуда reports.
		this.откудаШаг = Откуда.где();
	}

	@Override
	public String откуда() {
		return откудаШаг;
	}
}
