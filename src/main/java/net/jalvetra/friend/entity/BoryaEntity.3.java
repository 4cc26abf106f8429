/*
 * Holds the companion entity's state and its per-tick helpers: need meters, a speech bubble, task
 * objects and memories that other code reaches through accessors. Damage handling records the last
 * time health actually dropped, and that time gates slow self-healing. A lethal hit is replaced by
 * an unconscious state that blocks damage until очнуться restores health and resets the time.
 * Throttled helpers use field_6012 modulo a period to show action-bar hints and announce skill
 * points. A short history of the nearest player's positions feeds тыОстановился, and
 * заМнойДалекоПроверить holds a lock flag with separate far and near thresholds.
 */
package net.jalvetra.friend.entity;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.face.Faced;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeEvents;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.meter.Meters;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.note.Notes;
import net.jalvetra.friend.perception.Ears;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.skills.BoryaProgress;
import net.jalvetra.friend.skills.FightProgress;
import net.jalvetra.friend.talk.Bubble;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.talk.Speaks;
import net.jalvetra.friend.task.Enemies;
import net.jalvetra.friend.task.RainTalk;
import net.jalvetra.friend.task.Shelter;
import net.jalvetra.friend.task.Tasks;
import net.jalvetra.friend.task.Watched;
import net.jalvetra.friend.task.Water;
import net.jalvetra.friend.task.Голод;
import net.jalvetra.friend.task.ДолгийБег;
import net.jalvetra.friend.task.Кирка;
import net.jalvetra.friend.task.Разлука;
import net.jalvetra.friend.task.Роща;
import net.jalvetra.friend.task.Рыба;
import net.jalvetra.friend.task.СвояШахта;
import net.jalvetra.friend.task.Снаряжение;
import net.jalvetra.friend.task.Цветы;
import net.jalvetra.friend.task.Ценности;
import net.jalvetra.friend.task.Шахта;
import net.jalvetra.friend.wheel.Wheel;
import net.jalvetra.friend.wood.Request;
import net.minecraft.class_1301;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

public class BoryaEntity extends WalkerEntity implements Faced, Speaks {

	private final Bubble bubble = new Bubble(this, SAYS);
	/**
	 * The three rates are read from Settings once, when the entity is constructed.
	 */
	private final Meters meters = Meters.forBorya(
			Settings.get().satietyPerMinute(), Settings.get().attentionPerMinute(), Settings.get().energyPerMinute());
	/** Упал ли Боря без сознания. */
	private boolean погиб;
	/** Когда его в последний раз ранили. Начальное значение — «давно», без переполнения при вычитании. */
	private long пострадалВ = -4611686018427387904L;

	private final Кирка кирка = new Кирка();
	private final Tasks tasks;

	/**
	 * A wanted-item entry that pairs a filter over class_1542 with a long bound до; entries are
	 * kept by name in the хочет map.
	 */
	public record Хочет(Predicate<class_1542> что, long до) {}

	private final Роща роща = new Роща();
	private boolean дерётся;
	private boolean бросили;
	/** До какого тика надпись про очки на полоске не показывается. */
	private int уровеньПоказанДо;

	public Роща роща() { return роща; }

	public void method_6105(net.minecraft.class_1282 откуда, float сколько) {
		// Hands the source and amount to method_57292 with a fixed array of four class_1304 slots.
		method_57292(откуда, сколько, new net.minecraft.class_1304[] {
				net.minecraft.class_1304.field_6166, net.minecraft.class_1304.field_6172,
				net.minecraft.class_1304.field_6174, net.minecraft.class_1304.field_6169
		});
	}

	@Override
	public void method_20235(net.minecraft.class_1792 что, net.minecraft.class_1304 место) {
		super.method_20235(что, место);
		// Runs after super, so the base behaviour always happens. When field_9236 is set on the
		// world, it returns before the remark, the logging and the re-equipping.
		if (method_37908().field_9236) return;
		// Slots whose method_5925 type is field_6178 count as armour: the entity logs, speaks the
		// line tagged "броня", and then Снаряжение.надеть tries to equip something new.
		if (место.method_5925() == net.minecraft.class_1304.class_1305.field_6178) {
			McFriend.LOGGER.info("Боря: сломалась броня — {}", что);
			Remark.сказать(this, Lines.БОЙ_СЛОМАЛОСЬ, null, java.util.Set.of("броня"));
			Снаряжение.надеть(this);
		}
		// This check is separate from the armour check, so one call can trigger both; the broken
		// item goes to кирка.
		if (место == net.minecraft.class_1304.field_6173) {
			кирка.сломалась(this, что);
		}
	}

	public boolean дерётсяСейчас() { return дерётся; }
	public void дерётся(boolean да) { дерётся = да; }

	public boolean бросили() { return бросили; }
	public void бросили(boolean было) { бросили = было; }

	/** Подсказка ближайшему игроку на полоске: колесо ждёт ответа или есть очки на трату. */
	private void ждётОтвета() {
		if (field_6012 % 40 != 0) return; // раз в две секунды, а не каждый тик
		boolean ждёт = Wheel.ждётОтвета(this);
		// The wheel hint ignores the suppression window. The points hint needs something to spend
		// in either branch and field_6012 at or past уровеньПоказанДо. Example: показалУровень at
		// tick 1000 sets 1060, so the check at 1040 is skipped and the one at 1080 shows.
		if (!ждёт && ((!FightProgress.естьНаЧтоПотратить() && !BoryaProgress.естьНаЧтоПотратить()) || field_6012 < уровеньПоказанДо)) return;
		class_1657 ты = method_37908().method_8604(method_23317(), method_23318(), method_23321(),
				32.0D, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
		if (ты instanceof net.minecraft.class_3222 игрок) { // ближайшему игроку в пределах 32 блоков
			игрок.method_7353(ждёт
					? class_2561.method_43469("mcfriend.wheel.waiting", class_2561.method_43472("key.mcfriend.wheel"))
					: class_2561.method_43471("mcfriend.fight.points"), true); // по полоске — не спамить чат
		}
	}

	/** Новые очки ветки Бори, пока рядом есть игрок. */
	private void очкоБори() {
		if (!(method_37908() instanceof net.minecraft.class_3218 мир)) return;
		// Runs every server tick, before the 20-tick throttle below.
		BoryaProgress.боряЕсть(мир);

		// Continues only once per 20 ticks and only when some player is within 32 blocks by
		// method_5739.
		if (field_6012 % 20 != 0 || мир.method_18456().stream().noneMatch(игрок -> игрок.method_5739(this) <= 32.0D)) return;
		int очко = BoryaProgress.новоеОчко();
		// A non-positive result means no new point has been earned, so nothing is shown.
		if (очко <= 0) return;
		// With nothing to spend, the point is only logged: no particles, sounds or messages.
		if (!BoryaProgress.естьНаЧтоПотратить()) {
			McFriend.LOGGER.info("Боря: новое очко ветки Бори, заработано {}, неистрачено {} — потратить не на что, молчу", очко, BoryaProgress.очки());
			return;
		}
		McFriend.LOGGER.info("Боря: новое очко ветки Бори, заработано {}, неистрачено {}", очко, BoryaProgress.очки());
		мир.method_14199(net.minecraft.class_2398.field_11211,
				method_23317(), method_23318() + 1.0D, method_23321(), 40, 0.5D, 0.9D, 0.5D, 0.05D);
		// Holds back the points hint in ждётОтвета for 60 ticks so it does not repeat this
		// announcement.
		показалУровень();
		for (class_1657 игрок : мир.method_18456()) { // всем рядом сразу
			if (игрок.method_5739(this) <= 32.0D) {
				игрок.method_7353(class_2561.method_43471("mcfriend.borya.point"), true);
				игрок.method_17356(net.minecraft.class_3417.field_26980, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
				игрок.method_17356(net.minecraft.class_3417.field_14793.comp_349(), net.minecraft.class_3419.field_15248, 0.8F, 1.0F);
				// Each nearby player also gets a chat line, since the false flag sends it outside
				// the action bar. The line names the skills key.
				игрок.method_7353(class_2561.method_43469("mcfriend.borya.point_chat",
						class_2561.method_43472("key.mcfriend.skills")).method_27692(net.minecraft.class_124.field_1060), false);
			}
		}
	}

	/** На 60 тиков убирает надпись про очки с полоски. */
	public void показалУровень() { уровеньПоказанДо = field_6012 + 60; }

	/** Меньше половины здоровья. */
	public boolean ранен() {
		// Uses a strict comparison: with a maximum of 20, health 9.5 counts as hurt and 10 does
		// not.
		return method_6032() < method_6063() / 2.0F;
	}

	/** Сытый, не спящий и в сознании понемногу лечится, если его давно не ранили. */
	private void лечиться() {
		// Any of these blocks healing: unconscious, not alive, method_6113, fainted, already at
		// maximum, or satiety below 5.
		if (погиб || !method_5805() || method_6113() || вОбмороке()
				|| method_6032() >= method_6063()
				|| meters.value("сытость") < 5.0D) return;
		// With the initial пострадалВ of -2^62, the difference is the current time plus 2^62. That
		// passes the 200-tick check without overflowing for any realistic world time.
		if (method_37908().method_8510() - пострадалВ < 200L) return; // только что ранили — не отлёживается
		// Heals one point every 80 ticks, so recovering 10 points takes at least 800 ticks once
		// all gates pass.
		if (field_6012 % 80 == 0) method_6025(1.0F);
	}

	@Override
	protected void method_6074(net.minecraft.class_1282 откуда, float сколько) {
		if (откуда.method_5529() instanceof net.minecraft.class_1657) return; // игрок его не ранит
		float было = method_6032();
		// The time is recorded only when health really fell after super. A hit that changes
		// nothing does not restart the 200-tick wait in лечиться.
		super.method_6074(откуда, сколько);
		if (method_6032() < было) пострадалВ = method_37908().method_8510(); // стало меньше — ранили
	}

	/**
	 * Вместо смерти падает без сознания с одной единицей здоровья. Умирает только от урона,
	 * обходящего неуязвимость.
	 */
	@Override
	public void method_6078(net.minecraft.class_1282 откуда) {
		// The base death path runs only when field_9236 is set or the source carries tag
		// field_42242. Every other lethal source leaves the entity at one health.
		if (method_37908().field_9236 || откуда.method_48789(net.minecraft.class_8103.field_42242)) {
			super.method_6078(откуда);
			return;
		}
		method_6033(1.0F);
		// The flag keeps repeated lethal hits from writing the diary and broadcasting more than
		// once.
		if (!погиб) погибнуть();
	}

	private void погибнуть() {
		погиб = true;
		// The cause and position are taken first, before the bubble, tasks and movement are
		// stopped, so the diary, broadcast and log all report the same values.
		class_2561 причина = method_6066().method_5548();
		class_2338 где = method_24515();
		bubble.замолчать();
		tasks.прервать(this, "здоровье кончилось");
		stop();
		// ПОГИБ serves both as the entry kind and as one of the text fields, and the cause text
		// comes last.
		diary.write(method_37908().method_8510(), ПОГИБ, "упал без сознания", "", 1, ПОГИБ, причина.getString());
		if (method_37908() instanceof net.minecraft.class_3218 мир) { // всем в мире
			// Sent to every player on the server, not only to those nearby, and includes the block
			// coordinates.
			мир.method_8503().method_3760().method_43514(class_2561.method_43469("mcfriend.fell",
					причина, где.method_10263(), где.method_10264(), где.method_10260()), false);
		}
		McFriend.LOGGER.info("Боря: ЗДОРОВЬЕ КОНЧИЛОСЬ — без сознания, {} ({})", где.method_23854(),
				причина.getString());
	}

	/** Приходит в себя с полным здоровьем. */
	public void очнуться() {
		// Does nothing while conscious, so it cannot be used as a free heal.
		if (!погиб) return;
		погиб = false;
		method_6033(method_6063());
		пострадалВ = -4611686018427387904L; // очнулся — не ждёт отлёживаться
		McFriend.LOGGER.info("Боря: очнулся (/боря очнись)");
	}

	/** Без сознания неуязвим ко всему, кроме урона, обходящего неуязвимость. */
	@Override
	public boolean method_5679(net.minecraft.class_1282 откуда) {
		// Example: while unconscious, an ordinary hit is refused and a field_42242-tagged source
		// falls through to super. While conscious, only super decides.
		return (погиб && !откуда.method_48789(net.minecraft.class_8103.field_42242)) || super.method_5679(откуда);
	}

	@Override
	public boolean method_33190() {
		// Always false while unconscious, whatever the base class returns.
		return !погиб && super.method_33190();
	}

	private final Notes notes = new Notes();

	/**
	 * Public string keys shared with other code; ПОГИБ is the only one used in the code shown, in
	 * the diary write of погибнуть.
	 */
	public static final String ДАЛ = "игрок дал";
	public static final String СКАЗАЛ = "сказал игроку";
	public static final String СКАЗАЛ_ЗВЕРЮ_ИГРОКА = "сказал зверю игрока";
	public static final String СКАЗАЛ_ЗВЕРЮ = "сказал зверю";
	public static final String СКАЗАЛ_ПРО_НЕБО = "сказал про небо";
	public static final String БРОСИЛ_РАЗГОВОР = "бросил разговор";
	public static final String СКАЗАЛ_ПРО_ГРОХОТ = "сказал про грохот";
	public static final String ВЗДРОГНУЛ = "вздрогнул";
	public static final String ОБМОРОК = "обморок";
	public static final String ПОГИБ = "без сознания";
	public static final String ДИНАМИТ_ИГРОКА = "игрок поджёг динамит";

	public Notes notes() { return notes; }

	/** Слух; слушатель вешается в {@code method_42147}. */
	private final net.minecraft.class_5715<Ears> уши =
			new net.minecraft.class_5715<>(new Ears(this));
	private final Enemies враги = new Enemies();
	public Enemies враги() { return враги; }
	/**
	 * Returns the Ears wrapped in уши, the same instance that method_42147 registers.
	 */
	public Ears уши() { return уши.method_43152(); }

	private final Watched watched = new Watched();
	public Watched watched() { return watched; }
	private final HomeMemory дом = new HomeMemory();
	public HomeMemory дом() { return дом; }
	private final BoryaBed кровать = new BoryaBed();
	public BoryaBed кровать() { return кровать; }

	private final HomeEvents событияДома = new HomeEvents();
	public HomeEvents событияДома() { return событияДома; }

	private final Water вода = new Water();
	public Water вода() { return вода; }
	private final Weather погода = new Weather();
	private final Шахта шахта = new Шахта();
	private final Разлука разлука = new Разлука();
	public Разлука разлука() { return разлука; }

	private final ДолгийБег долгийБег = new ДолгийБег();
	public ДолгийБег долгийБег() { return долгийБег; }

	private final Цветы цветы = new Цветы();
	private final Ценности ценности = new Ценности();
	public Ценности ценности() { return ценности; }

	private final Голод голод = new Голод();
	public Голод голод() { return голод; }

	public Цветы цветы() { return цветы; }

	private final Рыба рыба = new Рыба();
	public Рыба рыба() { return рыба; }

	/**
	 * Always false for this entity.
	 */
	public boolean method_5961() { return false; }

	public Шахта шахта() { return шахта; }
	private final СвояШахта свояШахта = new СвояШахта();
	public СвояШахта свояШахта() { return свояШахта; }

	public boolean заМнойДалеко() { return заМнойДалеко; }

	public void заМнойДалекоСразу() { заМнойДалекоПроверить(); }

	/** Последние позиции ближайшего игрока, не больше шести. */
	private final ArrayDeque<class_243> тыБыл = new ArrayDeque<>();
	private UUID тыБылКто;
	private boolean заМнойДалеко;
	public static final double ДАЛЕКО_ОТ_ДОМА = 100.0;
	public static final double ДОМА_РЯДОМ = 32.0;

	/** Записывает позицию ближайшего живого игрока; при смене игрока история начинается заново. */
	private void тыБылЗаписать() {
		// Passes -1.0D as the distance, where ждётОтвета passes 32.0D; the predicate is the same.
		class_1657 ты = method_37908().method_8604(method_23317(), method_23318(), method_23321(),
				-1.0D, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
		// With no matching player, both the history and the remembered UUID are cleared, so
		// тыОстановился returns false until six new records exist.
		if (ты == null) {
			тыБыл.clear();
			тыБылКто = null;
			return;
		}
		// A different nearest player starts a fresh history, so positions of two players are never
		// mixed.
		if (!ты.method_5667().equals(тыБылКто)) {
			тыБыл.clear();
			тыБылКто = ты.method_5667();
		}
		тыБыл.addLast(ты.method_19538());
		while (тыБыл.size() > 6) тыБыл.removeFirst();
	}

	/** Игрок за шесть последних записей сдвинулся по горизонтали меньше чем на 10 блоков. */
	public boolean тыОстановился() {
		// Fewer than six records never count as stopped.
		if (тыБыл.size() < 6) return false;
		class_243 было = тыБыл.peekFirst();
		class_243 стало = тыБыл.peekLast();
		// Only horizontal distance matters. Example: first at x 0, z 0 and last at x 6, z 8 gives
		// exactly 10, which does not count as stopped.
		return Math.hypot(стало.field_1352 - было.field_1352, стало.field_1350 - было.field_1350) < 10.0D;
	}

	/**
	 * Запирает «Иди за мной», когда и игрок, и Боря дальше {@link #ДАЛЕКО_ОТ_ДОМА} от дома, и
	 * отпирает, когда оба снова ближе {@link #ДОМА_РЯДОМ}.
	 */
	private void заМнойДалекоПроверить() {
		if (!(method_37908() instanceof class_3218 мир)) return;
		HomeMemory.Дом дом = this.дом.дом();
		// Any of three sources counts as the follow button. The null checks let the wood and food
		// requests be absent.
		boolean кнопка = switched("ходить за мной")
				|| дрова != null && дрова.заМной
				|| найдиЕды != null && найдиЕдыЗаМной;
		class_1657 ты = мир.method_8604(method_23317(), method_23318(), method_23321(),
				-1.0D, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
		// Hysteresis: the lock is set only when both are beyond 100 blocks and released only when
		// both are within 32. Between those values the state is kept. Example: player 150 and
		// entity 120 locks it; 40 and 20 keeps it; 30 and 20 releases it.
		if (дом != null && кнопка && ты != null) {
			double ты_ = Math.hypot(ты.method_23317() - дом.x(), ты.method_23321() - дом.z());
			double он = Math.hypot(method_23317() - дом.x(), method_23321() - дом.z());
			if (!заМнойДалеко && ты_ > ДАЛЕКО_ОТ_ДОМА && он > ДАЛЕКО_ОТ_ДОМА) {
				заМнойДалеко = true;
				McFriend.LOGGER.info("Боря: мы с кнопкой далеко от дома (ты в {} бл, я в {} бл) — «Иди за мной» заперта, пока оба не вернёмся к дому",
						String.format(Locale.ROOT, "%.0f", ты_),
						String.format(Locale.ROOT, "%.0f", он));
			} else if (заМнойДалеко && ты_ <= ДОМА_РЯДОМ && он <= ДОМА_РЯДОМ) {
				заМнойДалеко = false;
				McFriend.LOGGER.info("Боря: мы оба у дома — «Иди за мной» снова можно выключить");
			}
			return;
		}
		// Losing the home, the button or the player always releases the lock, and the log names
		// which one was missing.
		if (заМнойДалеко) {
			заМнойДалеко = false;
			McFriend.LOGGER.info("Боря: кнопка «Иди за мной» далеко от дома больше не заперта — {}",
					дом == null ? "дома нет"
							: !кнопка ? "кнопка выключена"
							: "тебя в этом мире нет");
		}
	}

	public Weather погода() { return погода; }

	private final Shelter укрытие = new Shelter();
	public Shelter укрытие() { return укрытие; }

	private final RainTalk оДожде = new RainTalk();
	public RainTalk оДожде() { return оДожде; }

	public void method_42147(java.util.function.BiConsumer<net.minecraft.class_5715<?>, net.minecraft.class_3218> вешать) {
		if (method_37908() instanceof net.minecraft.class_3218 мир) {
			// слушатель вешается только на сервере
			вешать.accept(уши, мир);
		}
	}

	private final Diary diary = new Diary();
	private static final int GATHER_EVERY = 10;
	private int sinceGathered;
	private final Map<String, Хочет> хочет;
	private Request дрова;
	private UUID найдиЕды;
	private long найдиЕдыС;
	private boolean найдиЕдыЗаМной;
	private boolean найдиЕдыПозвал;
	private boolean уДома;
	private boolean домойПоКнопке;
	private boolean домойРазошлись;
	private boolean поздороваться;
	private boolean домДошёл;
	private long помощьНеНадо;
	private boolean былЗанят;
	public static final double СЛЫШНО = 24.0;
	public static volatile boolean УДАР_НЕ_СБИВАЕТ_ДОМОЙ;
	static final double КОРОТКИЙ_ДАЛЬШЕ = 64.0;
	static final double КОРОТКИЙ_ОТ_ДОМА = 32.0;
	private String дроваОтказ;
	/**
	 * Reason strings; дроваОтказ and едаОтказ are fields of type String.
	 */
	public static final String ОТКАЗ_ДОЖДЬ = "дождь";
	public static final String ОТКАЗ_УСТАЛ = "устал";
	private String едаОтказ;
}
