/*
 * Tracks, per line kind, the tick it was last recorded and decides whether it may be said again.
 * срок maps each kind to a cooldown in ticks by checking Lines groups in a fixed order. можно and
 * ждать compare that cooldown with the tick stored in когда, while сказал and было record ticks. A
 * separate battle timestamp backs the short паузаБоя and паузаДраки checks, and the молчит flag
 * blocks recording through сказал only. save and load round-trip the map under "Молчание",
 * clamping loaded ticks to the current tick.
 */
package net.jalvetra.friend.talk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2960;

/**
 * Память реплик: когда какой вид сказан последним и когда его можно повторить.
 */
public final class Said {
	public static final long МОЛЧАТЬ = 36000;
	public static final long МОЛЧАТЬ_СО_СТРАХУ = 1200;
	public static final long МОЛЧАТЬ_НА_ВЗГЛЯД = 1200;
	public static final long МОЛЧАТЬ_У_ВОДЫ = 6000;
	public static final long МОЛЧАТЬ_ДОЖДЬ_НАЧАЛСЯ = 6000;
	public static final long МОЛЧАТЬ_ДОЖДЬ = 2400;
	public static final long МОЛЧАТЬ_ДОЖДЬ_КОНЧИЛСЯ = 1200;
	public static final long МОЛЧАТЬ_СНЕГ = 6000;
	public static final long МОЛЧАТЬ_НОЧЬ = 6000;

	/** Пауза после слов, сказанных в бою. */
	public static final long ПАУЗА_БОЯ = 200;
	/** Короткая пауза после слов, сказанных в бою. */
	public static final long ПАУЗА_ДРАКИ = 100;

	/** Сколько тиков вид молчит после того, как сказан. */
	public static long срок(class_2960 вид) {
		// Battle kinds are tested first, so a kind that also belongs to a later group still gets
		// its battle cooldown; any battle kind not listed below falls through to 600.
		if (Lines.БОЙ.contains(вид)) {
			if (Lines.БОЙ_СЗАДИ.equals(вид) || Lines.БОЙ_КРИПЕР.equals(вид)) {
				return ПАУЗА_БОЯ;
			}
			if (Lines.БОЙ_ЗАМЕТИЛ.equals(вид)) {
				return 3600;
			}
			if (Lines.БОЙ_РАНЕН.equals(вид)
					|| Lines.БОЙ_НА_СТОЛБЕ.equals(вид)) {
				return 1200;
			}
			if (Lines.БОЙ_НЕ_ЛЕЧЬ.equals(вид)) {
				return 6000;
			}
			if (Lines.БОЙ_ПО_ДОРОГЕ.equals(вид)) {
				return 1800;
			}
			if (Lines.БОЙ_ОПАСНО.equals(вид)
					|| Lines.БОЙ_ПРОВОДИ.equals(вид)
					|| Lines.БОЙ_НЕ_ПРОВОДИЛ.equals(вид)
					|| Lines.БОЙ_ПОШЛИ.equals(вид)
					|| Lines.БОЙ_ДОШЛИ.equals(вид)
					|| Lines.БОЙ_НЕ_ТУДА.equals(вид)
					|| Lines.БОЙ_УТРО.equals(вид)
					|| Lines.БОЙ_С_ТОБОЙ.equals(вид)
					|| Lines.БОЙ_ПРОВОДИ_СНОВА.equals(вид)
					|| Lines.БОЙ_БРОСИЛ.equals(вид)
					|| Lines.БОЙ_С_ТОБОЙ_СНОВА.equals(вид)
					|| Lines.БОЙ_ДАЛЬШЕ_САМ.equals(вид)
					|| Lines.БОЙ_Я_ТУТ.equals(вид)
					|| Lines.БОЙ_ОН_ТУТ.equals(вид)
					|| Lines.БОЙ_НЕ_УХОДИ.equals(вид)
					|| Lines.БОЙ_ВЫЛЕЗ.equals(вид)) {
				return 20;
			}
			return 600;
		}
		if (Lines.ЛОПАТА_НЕ_УМЕЮ.equals(вид)) {
			return 600;
		}
		if (Lines.ЕДА.contains(вид)) {
			return 20;
		}
		if (Lines.НАЙДИ.contains(вид)
				|| Lines.ЕДА_ТЫ_ЕШЬ.equals(вид)
				|| Lines.ЕДА_ЗОЛОТО_ВМЕСТО.equals(вид)) {
			return 20;
		}
		if (Lines.ЕДА_БЕЗ_ПРОСЬБЫ.equals(вид)
				|| Lines.ЕДА_БЕЗ_ПРОСЬБЫ_МНОГО.equals(вид)) {
			return 600;
		}
		if (Lines.ЦВЕТЫ.contains(вид)) {
			return 20;
		}
		if (Lines.ПОДАРКИ.contains(вид)) {
			return 20;
		}
		if (Lines.ШАХТА_БЕЗ_СИЛ.equals(вид)
				|| Lines.ШАХТА_УСТАЛ.equals(вид)) {
			return 2400;
		}
		if (Lines.ШАХТА.contains(вид)) {
			return 20;
		}
		if (Lines.ГОРИТ.equals(вид)) {
			return 200;
		}
		if (Lines.БЛОКИ.contains(вид)) {
			return 20;
		}
		if (Lines.САЖЕНЦЫ_СПАСИБО.equals(вид)
				|| Lines.САЖЕНЦЫ_МНОГО.equals(вид)) {
			return 20;
		}
		if (Lines.ИНСТР_СДЕЛАЛ.equals(вид)
				|| Lines.КАМЕНЬ_СДЕЛАЛ.equals(вид)
				|| Lines.ЖЕЛЕЗО_СДЕЛАЛ.equals(вид)) {
			return 1200;
		}
		if (Lines.ИНСТРУМЕНТЫ_САМ.contains(вид)
				|| Lines.КАМЕНЬ_САМ.contains(вид)
				|| Lines.ЖЕЛЕЗО_САМ.contains(вид)) {
			return 20;
		}
		if (Lines.ИНВЕНТАРЬ.contains(вид)) {
			return 20;
		}
		if (Lines.ДРОВА.contains(вид)) {
			return Lines.ДРОВА_НОЧЬЮ.equals(вид) ? 6000 : 20;
		}
		// Within the rain group, the start gets 6000 ticks, the end 1200, snow 6000, and any other
		// rain kind МОЛЧАТЬ_ДОЖДЬ (2400).
		if (Lines.дождь(вид)) {
			if (Lines.ДОЖДЬ_НАЧАЛСЯ.equals(вид)) {
				return МОЛЧАТЬ_ДОЖДЬ_НАЧАЛСЯ;
			}
			if (Lines.ДОЖДЬ_КОНЧИЛСЯ.equals(вид)) {
				return МОЛЧАТЬ_ДОЖДЬ_КОНЧИЛСЯ;
			}
			return Lines.СНЕГ.equals(вид) ? МОЛЧАТЬ_СНЕГ : МОЛЧАТЬ_ДОЖДЬ;
		}
		if (Lines.УСТАВИЛСЯ.equals(вид)) {
			return МОЛЧАТЬ_НА_ВЗГЛЯД;
		}
		if (Lines.УСТАЛ.equals(вид)) {
			return 3600;
		}
		if (Lines.ЖДУ_НОЧИ.equals(вид)
				|| Lines.УСТАЛ_ЗА_ТОБОЙ.equals(вид)) {
			return МОЛЧАТЬ_НОЧЬ;
		}
		if (Lines.БЕЗ_СИЛ.equals(вид)) {
			return 2400;
		}
		if (Lines.УДАРИЛИ_СОННОГО.equals(вид)
				|| Lines.ДАЛ_СДАЧИ.equals(вид)
				|| Lines.НЕ_ДОГНАЛ.equals(вид)
				|| Lines.ОТСТАЛ.equals(вид)
				|| Lines.ЗАМУРОВАН_ЗАЧЕМ.equals(вид)
				|| Lines.ЗАМУРОВАН_ЛОМАЮ.equals(вид)
				|| Lines.ЗАМУРОВАН_УКРЫТИЕ.equals(вид)
				|| Lines.ЗАМУРОВАН_ПРЕДУПРЕЖДАЮ.equals(вид)
				|| Lines.ЗАМУРОВАН_УХОЖУ.equals(вид)
				|| Lines.ВОДА_СТОЛКНУЛ.equals(вид)
				|| Lines.ЦЕННОЕ.equals(вид)
				|| Lines.ДОЛГИЙ_БЕГ.equals(вид)) {
			return 20;
		}
		if (Lines.НЕ_ПОЙДУ.equals(вид)
				|| Lines.РАЗБУДИЛ.equals(вид)
				|| Lines.ОЧНУЛСЯ.equals(вид)
				|| Lines.ПАДАЮ.equals(вид)
				|| Lines.КРОВАТЬ_ЗАНЯЛ.equals(вид)
				|| Lines.УСТУПИЛ.equals(вид)
				|| Lines.ИДУ_ЗА_ТОБОЙ.equals(вид)
				|| Lines.ЗЛЮСЬ.equals(вид)
				|| Lines.ЗАМУРОВАН_ЗЛЮСЬ.equals(вид)
				|| Lines.ЗАМУРОВАН_ДРОВА_ЗЛЮСЬ.equals(вид)
				|| Lines.ДОБЫЧА_ЗЛЮСЬ.equals(вид)
				|| Lines.ДОБЫЧА_ДРОВА_ЗЛЮСЬ.equals(вид)
				|| Lines.ВОДА_ЗЛЮСЬ.equals(вид)
				|| Lines.ВОДА_ДРОВА_ЗЛЮСЬ.equals(вид)
				|| Lines.ПЕЧКА_ЗЛЮСЬ.equals(вид)
				|| Lines.ПЕЧКА_ДРОВА_ЗЛЮСЬ.equals(вид)
				|| Lines.НОВАЯ_КРОВАТЬ.equals(вид)
				|| Lines.КРОВАТЬ_СМЕНИЛАСЬ_В_ПУТИ.equals(вид)
				|| Lines.КРОВАТЬ_УЖЕ_НЕ_МОЯ.equals(вид)
				|| Lines.НЕСУ_А_ТЫ_ЗОВЁШЬ.equals(вид)) {
			return 600;
		}
		if (Lines.СПЛЮ_ДНЁМ.equals(вид)
				|| Lines.НЕТ_КРОВАТИ.equals(вид)
				|| Lines.НЕТ_ДОМА.equals(вид)
				|| Lines.СПАТЬ_ПОД_ДОЖДЁМ.equals(вид)
				|| Lines.КРОВАТЬ_СЛОМАЛИ.equals(вид)
				|| Lines.МОКНУ.equals(вид)
				|| Lines.МОКНУ_БЕЗ_СИЛ.equals(вид)
				|| Lines.КРОВАТЬ_НЕ_ПРОЙТИ.equals(вид)
				|| Lines.НЕСУ_КРОВАТЬ.equals(вид)) {
			return 6000;
		}
		if (Lines.В_ВОДЕ_БЕЗ_СИЛ.equals(вид)) {
			return 1200;
		}
		if (Lines.БОЙ_ПРОСИТСЯ_НОЧЬЮ.equals(вид)
				|| Lines.БОЙ_ХОТЕЛ_ДРАТЬСЯ.equals(вид)) {
			return 6000;
		}
		if (Lines.СПОКОЙНОЙ_НОЧИ.equals(вид)
				|| Lines.ВСТАЛ_ЗА_ТОБОЙ.equals(вид)
				|| Lines.ГРОЗА_ДНЁМ.equals(вид)
				|| Lines.ДВОЙНАЯ.equals(вид)
				|| Lines.ИДУ_СПАТЬ.equals(вид)
				|| Lines.УТРО.equals(вид)
				|| Lines.НЕ_ВЫСПАЛСЯ.equals(вид)
				|| Lines.ПРОМОК_ВО_СНЕ.equals(вид)) {
			return 6000;
		}
		if (Lines.вода(вид)) {
			return МОЛЧАТЬ_У_ВОДЫ;
		}
		if (Lines.грохот(вид)) {
			return 1200;
		}
		// This is the fallback when no group matched: fear kinds wait МОЛЧАТЬ_СО_СТРАХУ (1200) and
		// all others МОЛЧАТЬ (36000), so an unknown kind is silenced longest.
		return Lines.боится(вид) ? МОЛЧАТЬ_СО_СТРАХУ : МОЛЧАТЬ;
	}

	/**
	 * Holds the last recorded tick per kind; LinkedHashMap keeps first-insertion order, and save
	 * writes entries in that order.
	 */
	private final Map<class_2960, Long> когда = new LinkedHashMap<>();
	/** Когда в последний раз сказал в бою — для короткой паузы. */
	private long бой = Long.MIN_VALUE / 2;
	/** Пока молчит, сказанное не запоминается. */
	private boolean молчит;

	/** Не прошла ли ещё пауза боя после слов в бою. */
	public boolean паузаБоя(long сейчас) {
		// бой starts at Long.MIN_VALUE / 2 rather than MIN_VALUE so this subtraction does not
		// overflow for ordinary non-negative ticks, and the huge result means both pauses count as
		// over before any battle line. Example: with a battle line at 1000, at 1150 this is true
		// (150 < 200) while паузаДраки is false (150 ≥ 100).
		return сейчас - this.бой < ПАУЗА_БОЯ;
	}

	/** Не прошла ли ещё короткая пауза после слов в бою. */
	public boolean паузаДраки(long сейчас) {
		return сейчас - this.бой < ПАУЗА_ДРАКИ;
	}

	/** Отметить слова, сказанные в бою. */
	public void сказалВБою(long сейчас) {
		this.бой = сейчас;
	}

	/** Можно ли сказать вид: прошёл ли его срок с последнего раза. */
	public boolean можно(class_2960 вид, long сейчас) {
		Long было = this.когда.get(вид);
		// A kind that was never recorded is always allowed. Example: said at 1000 with a 1200
		// cooldown, this is false at 2199 and true from 2200.
		return было == null || сейчас - было >= срок(вид);
	}

	public void молчит(boolean да) {
		// The flag affects only сказал; было, можно and ждать ignore it.
		this.молчит = да;
	}

	/** Отметить, что вид сказан сейчас. Пока молчит, не отмечается. */
	public void сказал(class_2960 вид, long сейчас) {
		if (this.молчит) return;
		this.когда.put(вид, сейчас);
	}

	/** Отметить момент вида, даже когда молчит. */
	public void было(class_2960 вид, long сейчас) {
		// Unlike сказал, this records even while молчит, so the kind's cooldown starts regardless
		// of the flag.
		this.когда.put(вид, сейчас);
	}

	/** Сколько ещё молчать: 0, если можно сказать прямо сейчас. */
	public long ждать(class_2960 вид, long сейчас) {
		Long было = this.когда.get(вид);
		if (было == null) return 0;
		// Example: with a cooldown of 1200 recorded at 1000, now 1500 gives 700; now 2500 would
		// give -300 before the clamp to 0.
		return Math.max(0, срок(вид) - (сейчас - было));
	}

	/** Забыть вид, чтобы его можно было сказать снова. */
	public void забыть(class_2960 вид) {
		// Removing the entry makes можно true and ждать 0 at once for this kind.
		this.когда.remove(вид);
	}

	/** Забыть всё, включая паузу боя. */
	public void забыть() {
		// This also resets бой to its start value so battle pauses end, but leaves the молчит flag
		// as it was.
		this.когда.clear();
		this.бой = Long.MIN_VALUE / 2;
	}

	public void save(class_2487 tag) {
		class_2487 когда = new class_2487();
		for (Map.Entry<class_2960, Long> одно : this.когда.entrySet()) {
			// Writes one entry per kind, keyed by the kind's toString() and holding its recorded
			// tick.
			когда.method_10544(одно.getKey().toString(), одно.getValue());
		}
		tag.method_10566("Молчание", когда);
	}

	public void load(class_2487 tag, long сейчас) {
		// Clearing first means kinds absent from the tag lose any cooldown they had in memory.
		this.когда.clear();
		class_2487 когда = tag.method_10562("Молчание");
		for (String вид : когда.method_10541()) {
			// Keys for which class_2960.method_12829 returns null are skipped.
			class_2960 кто = class_2960.method_12829(вид);
			// The clamp matters because a tick later than сейчас makes сейчас - было negative:
			// stored 5000 with сейчас 3000 and a cooldown of 1200 would leave ждать at 3200, while
			// clamping to 3000 leaves exactly 1200.
			if (кто != null) {
				// Не позже «сейчас».
				this.когда.put(кто, Math.min(когда.method_10537(вид), сейчас));
			}
		}
	}
}
