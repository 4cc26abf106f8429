/*
 * Runs the server-side behaviour of a companion entity: gathering dropped items, choosing when it
 * goes home and waits there, clearing refusals, and walking back to a player who died far away.
 * Pickups are filtered by a predicate that combines short-lived wishes, held in a map keyed by
 * reason, with rules about who dropped the item. Each accepted item is recorded in a bounded
 * history and passed in turn to every task helper. The home-waiting state spans several flags
 * (уДома, домойПоКнопке, домойРазошлись, домДошёл, былЗанят) that уДомаПроверить rereads and
 * updates on every call, so each decision depends on the previous call's values.
 */
package net.jalvetra.friend.entity;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.drop.Drops;
import net.jalvetra.friend.face.Faced;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.talk.Speaks;
import net.jalvetra.friend.task.HomeIdle;
import net.jalvetra.friend.task.NothingToDo;
import net.jalvetra.friend.task.Task;
import net.jalvetra.friend.task.Tasks;
import net.jalvetra.friend.task.Wood;
import net.jalvetra.friend.task.Броски;
import net.jalvetra.friend.task.ДругойМир;
import net.jalvetra.friend.task.Инвентарь;
import net.jalvetra.friend.task.ПодЗемлёй;
import net.jalvetra.friend.task.Постройка;
import net.jalvetra.friend.task.Рыба;
import net.jalvetra.friend.task.СвояШахта;
import net.jalvetra.friend.task.Снаряжение;
import net.jalvetra.friend.task.УВхода;
import net.jalvetra.friend.task.Цветы;
import net.jalvetra.friend.task.Ценности;
import net.jalvetra.friend.task.Шахта;
import net.jalvetra.friend.wood.Request;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1301;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_4050;

/**
 * Each task helper below is owned by this entity alone, and взял hands it every picked-up item.
 */
public class BoryaEntity extends WalkerEntity implements Faced, Speaks {

	private final Броски броски = new Броски();

	private final Снаряжение снаряжение = new Снаряжение();

	private final ПодЗемлёй подЗемлёй = new ПодЗемлёй();

	private final ДругойМир другойМир = new ДругойМир();

	private final Инвентарь инвентарь = new Инвентарь();

	private final HomeMemory дом = new HomeMemory();

	private final Шахта шахта = new Шахта();

	private final Цветы цветы = new Цветы();

	private final Ценности ценности = new Ценности();

	private final Рыба рыба = new Рыба();

	private final СвояШахта свояШахта = new СвояШахта();

	private final Diary diary = new Diary();

	/**
	 * Wishes keyed by reason, each with an expiry world tick; an entry lapses once that tick is
	 * past, and хочетПоднять removes lapsed ones.
	 */
	private final Map<String, Хочет> хочет;
	/**
	 * Latches true once the player is more than 60 away while the home button is active; only then
	 * can the player's return release the button.
	 */
	private boolean домойРазошлись;
	/**
	 * Static and volatile, so one value is shared by every instance and is visible across threads;
	 * the static block sets it true.
	 */
	public static volatile boolean УДАР_НЕ_СБИВАЕТ_ДОМОЙ;

	/**
	 * брошено is the tick the item was dropped, derived as the pickup tick minus the item's age.
	 */
	public record Подобрал(class_1799 что, class_1657 от, long когда, long брошено) {}

	private static final double ДОМОЙ_ВЕРНУТЬСЯ_БЛИЖЕ = 20.0;
	private Подобрал подобрал;
	/**
	 * Holds at most ПОМНИТ_ПОДОБРАННОГО (32) records, newest last; взял drops the oldest once
	 * there are 33.
	 */
	private final ArrayDeque<Подобрал> подобрано;
	static final int ПОМНИТ_ПОДОБРАННОГО = 32;
	private static final int EVERY = 5;
	private int sinceShown;
	public static final String ЗА_МНОЙ = "ходить за мной";
	public static final String ИЗ_СУНДУКОВ = "брать из моих сундуков";
	public static final String ЛЛМ = "говорить через ЛЛМ";
	private final Map<String, Boolean> switches;
	private class_2338 заМнойМесто;
	private long заМнойС;
	private final Tasks tasks;
	private boolean ordered;
	private int trip;
	private boolean hurry;
	private boolean догоняет;
	private boolean удирает;
	private boolean бежитОтЗлого;
	private class_2338 целишьсяВ;
	private long целишьсяКогда;
	private class_2338 сломалГде;
	private long сломалКогда;
	private int стоитНаЗвукДо;
	static final double ЗЛЫЕ_ДАЛЬ = 48.0;
	private boolean вплавь;
	private boolean строить;
	private boolean строитьЕслиНет;
	private boolean копатьЗаБлоками;
	private final Постройка постройка;
	private long вплавьДо;
	private boolean digging;
	private boolean безЛопаты;
	private boolean подСебя;
	private boolean подЗемлёйКопает;
	private boolean пешком;
	private static final double ПОД_ЗЕМЛЁЙ_К_ТЕБЕ = 8.0;
	private long наверхЖдуС;
	private static final long НАВЕРХ_ЖДАТЬ = 600L;
	private int круговБезТолку;
	private long кругБлижеТик;
	private static final int ПРОСТОР = 64;

	static {
		// Разделы дневника для записей.
		Diary.класс("сказал игроку", Diary.Класс.ТЫ_И_ОН);
		Diary.класс("сказал зверю игрока", Diary.Класс.ТЫ_И_ОН);
		Diary.класс("сказал зверю", Diary.Класс.ВПЕЧАТЛЕНИЯ);
		Diary.класс("сказал про небо", Diary.Класс.ВПЕЧАТЛЕНИЯ);
		Diary.класс("бросил разговор", Diary.Класс.ОПАСНОСТЬ);
		Diary.класс("сказал про грохот", Diary.Класс.ОПАСНОСТЬ);
		Diary.класс("вздрогнул", Diary.Класс.ОПАСНОСТЬ);
		Diary.класс("игрок поджёг динамит", Diary.Класс.ТЫ_И_ОН);
		Diary.класс("без сознания", Diary.Класс.ОПАСНОСТЬ);
		УДАР_НЕ_СБИВАЕТ_ДОМОЙ = true;
	}

	public Diary diary() {
		return diary;
	}

	@Override
	protected void given(net.minecraft.class_1657 who, class_1799 what) {
		// The parent handles the gift first, then it is noted as coming from that player.
		super.given(who, what);
		noteGift(what, who);
	}

	// ПКМ по Боре ничего не делает.
	@Override
	protected net.minecraft.class_1269 method_5992(
			net.minecraft.class_1657 player,
			net.minecraft.class_1268 hand) {
		// super is not called, so no inherited interaction handling runs.
		return net.minecraft.class_1269.field_5811;
	}

	private int sinceGathered;

	private void gather() {
		// Returns before the counter moves, so ticks spent in this pose don't count toward the
		// next gather.
		if (method_41328(net.minecraft.class_4050.field_18078)) return;
		// The counter counts calls, not time: calls 1 to 9 return here, and the 10th resets it and
		// gathers.
		if (++sinceGathered < 10) return;
		sinceGathered = 0;
		double reach = Settings.get().pickupReach();
		// The bounding box grows by the configured reach on the first and third axes and by 0.5 on
		// the second.
		class_238 коробка = method_5829().method_1009(reach, 0.5, reach);
		// Берёт то, что просит дело, и не своё: брошенное игроком (кроме цветочного
		// мусора, ждущего суда броска и лишнего камня) или то, что он хочет поднять.
		Predicate<class_1542> берёт = Drops.ОТЛЕЖАВШЕЕСЯ.and(лежит ->
				проситДело(лежит)
				|| (Drops.notFrom(this).test(лежит)
						&& ((брошеноТобой(лежит)
										&& !цветокМусор(лежит)
										&& !броски.ждётСуда(лежит)
										&& !ПодЗемлёй.лишнийКамень(this, лежит))
								|| хочетПоднять(лежит))));
		for (Drops.Taken taken : Drops.gather(this, коробка, this::stow, берёт))
			взял(taken);
		// The inventory helper gets the same box and filter for its own pickup pass.
		инвентарь.подбор(this, коробка, берёт);
	}

	private void взял(Drops.Taken taken) {
		// One world tick serves both the pickup time and the base for the drop time.
		long когда = method_37908().method_8510();
		noteGift(taken.what(), taken.from());
		// Example: picked up at tick 1000 with age 200, the item was dropped at tick 800.
		this.подобрал = new Подобрал(taken.what().method_7972(), taken.from(), когда, когда - taken.возраст());
		this.подобрано.addLast(подобрал);
		if (подобрано.size() > ПОМНИТ_ПОДОБРАННОГО) подобрано.removeFirst();
		// The helpers are notified in a fixed order, after the history has been updated.
		цветы.подобрал(this, taken);
		подЗемлёй.подобрал(this, taken);
		рыба.подобрал(this, taken);
		снаряжение.инструменты().подобрал(this, taken);
		ценности.подобрал(this, taken);
	}

	/**
	 * Подбирает именно этот лежащий предмет; true, если что-то взял.
	 */
	public boolean притянуть(class_1542 лежит) {
		boolean взял = false;
		// The box is the item's own, and the identity test limits the gather to exactly this item.
		for (Drops.Taken taken : Drops.gather(this, лежит.method_5829(), this::stow, Drops.ОТЛЕЖАВШЕЕСЯ.and(e -> e == лежит))) {
			взял(taken);
			взял = true;
		}
		return взял;
	}

	// Просроченные желания забываются.
	private boolean хочетПоднять(class_1542 лежит) {
		long сейчас = method_37908().method_8510();
		// removeIf on the values view deletes from the map itself; a wish whose expiry equals the
		// current tick is kept.
		хочет.values().removeIf(x -> x.до() < сейчас);
		for (Хочет x : хочет.values()) if (x.что().test(лежит)) return true;
		return false;
	}

	private static boolean брошеноТобой(class_1542 лежит) {
		// Anything whose method_24921 result is not a class_1657 counts as not thrown by a player.
		return лежит.method_24921() instanceof class_1657;
	}

	private boolean проситДело(class_1542 лежит) {
		// Checks only the "обратно" wish and tests its expiry here without removing it; it uses
		// the same bound as хочетПоднять, so the wish holds through its expiry tick.
		return хочет.containsKey("обратно") && хочет.get("обратно").что().test(лежит) && хочет.get("обратно").до() >= method_37908().method_8510();
	}

	/** Что он хочет поднять и до какого тика мира. */
	public record Хочет(Predicate<class_1542> что, long до) {}

	public void хочу(String зачем, Predicate<class_1542> что, long до) {
		// A second wish with the same reason replaces the first.
		хочет.put(зачем, new Хочет(что, до));
	}

	public void неХочу(String зачем) {
		хочет.remove(зачем);
	}

	private UUID найдиЕды;
	private long найдиЕдыС;
	private boolean найдиЕдыЗаМной;
	private boolean найдиЕдыПозвал;

	public UUID найдиЕды() { return найдиЕды; }
	public long найдиЕдыС() { return найдиЕдыС; }
	public boolean найдиЕдыЗаМной() { return найдиЕдыЗаМной; }

	public void найдиЕды(UUID кому, long с, boolean заМной) {
		найдиЕды = кому;
		найдиЕдыС = с;
		найдиЕдыЗаМной = заМной;
		// A new food request always starts with the player not yet called.
		найдиЕдыПозвал = false;
	}

	public boolean найдиЕдыПозвал() { return найдиЕдыПозвал; }

	public void найдиЕдыПозвать() {
		// Calling the player also forces following on.
		найдиЕдыПозвал = true;
		найдиЕдыЗаМной = true;
	}

	private Request дрова;

	public Request дрова() { return дрова; }

	public void дрова(Request просьба) { дрова = просьба; }

	private long помощьНеНадо;

	public long помощьНеНадо() { return помощьНеНадо; }

	public void помощьНеНадо(long серия) { помощьНеНадо = серия; }

	private boolean уДома;
	private boolean домойПоКнопке;
	private boolean былЗанят;

	public boolean уДома() {
		return уДома;
	}

	public boolean домойПоКнопке() {
		return домойПоКнопке;
	}

	public void домой() {
		домойПоКнопке = true;
		домойРазошлись = false;
		// Clearing arrival makes вПутиДомой true while a home exists, until the walker marks
		// arrival again.
		домДошёл = false;
		уДома = true;
		McFriend.LOGGER.info("Боря: «Иди домой» — иду домой сам");
	}

	public boolean молчитБезТебя() {
		// Silent only in home-waiting mode, and only when the world lookup for this entity with 24
		// returns null.
		return уДома && method_37908().method_18460(this, 24) == null;
	}

	private boolean ударНеСбиваетДорогуДомой(net.minecraft.class_1282 откуда) {
		// All four must hold: the flag is set, the damage source is not a player, the current task
		// is HomeIdle, and it is still on the way home.
		return УДАР_НЕ_СБИВАЕТ_ДОМОЙ
				&& !(откуда.method_5529() instanceof class_1657)
				&& tasks.current() instanceof HomeIdle
				&& вПутиДомой();
	}

	public boolean вПутиДомой() {
		HomeMemory.Дом д = дом.дом();
		// Example: after arriving but standing 40 blocks away on the horizontal plane, it still
		// counts as on the way home.
		return уДома && д != null && (!домДошёл || Math.hypot(method_23317() - д.x(), method_23321() - д.z()) > 32);
	}

	private boolean домДошёл;

	public void домДошёл(boolean да) {
		домДошёл = да;
	}

	private boolean поздороваться;

	public boolean поздороваться() {
		return поздороваться;
	}

	public void поздороваться(boolean да) {
		поздороваться = да;
	}

	// Сначала короткий путь — только к далёкой цели не под землёй и вдали от дома,
	// когда идёт за тобой или идёт домой при злых рядом.
	@Override
	protected boolean короткийПервый(class_2338 from, class_2338 where) {
		// The hostile-mob case applies only when СПОСОБ_ЗЛЫЕ equals 2.
		boolean приЗлых = СПОСОБ_ЗЛЫЕ == 2 && вПутиДомой() && злыеРядом().есть();
		// By Java precedence this reads (not following and not the hostile case) or target within
		// the 4096 threshold, and either makes it return false.
		if (!tasks().заТобой() && !приЗлых || from.method_10262(where) <= 4096) return false;
		if (подЗемлёй(method_37908(), from)) return false;
		var дом = дом().дом();
		// Distance is measured from the block centre (+0.5) to home; with no home remembered, the
		// short path always goes first.
		return дом == null || Math.hypot(from.method_10263() + 0.5 - дом.x(), from.method_10260() + 0.5 - дом.z()) > 32;
	}

	public void освободился() {
		уДомаПроверить();
	}

	private String дроваОтказ;
	private String едаОтказ;

	public String дроваОтказ() { return дроваОтказ; }
	public void дроваОтказ(String почему) { дроваОтказ = почему; }
	public String едаОтказ() { return едаОтказ; }
	public void едаОтказ(String почему) { едаОтказ = почему; }

	// Раз в секунду снимает отказ, когда его причина (усталость или дождь) прошла.
	private void дроваОтказПроверить() {
		if (field_6012 % 20 != 0) return;
		if (!(method_37908() instanceof net.minecraft.class_3218 мир)) return;
		// Food: any reason other than "устал" is treated as rain and is cleared once it stops
		// raining; "устал" is cleared once no longer tired.
		if (!едаОтказ.isEmpty() && (!"устал".equals(едаОтказ)
				? !Wood.дождь(мир, this) : !Tiredness.устал(this)))
			едаОтказ = "";
		if (дроваОтказ.isEmpty()) return;
		// Wood is the reverse case: any reason other than "дождь" is treated as tiredness. Both
		// strings must be non-null here, because isEmpty is called on them.
		boolean прошло = !"дождь".equals(дроваОтказ)
				? !Tiredness.устал(this) : !Wood.дождь(мир, this);
		if (прошло) дроваОтказ = "";
	}

	// Решает, ждать ли у дома: по кнопке «Иди домой» или когда освободился без тебя.
	private void уДомаПроверить() {
		Task сейчас = tasks.current();
		// Following, idle, home-idle and entrance tasks don't count as busy, so switching among
		// them never counts as becoming free.
		boolean занят = сейчас != null
				&& !(сейчас instanceof NothingToDo)
				&& !"ходить за мной".equals(сейчас.name())
				&& !(сейчас instanceof HomeIdle)
				&& !(сейчас instanceof УВхода);
		// The player found is the nearest one that passes the predicate and is alive; all later
		// checks use that one player.
		net.minecraft.class_1657 ты = method_37908().method_8604(method_23317(), method_23318(), method_23321(), -1, п -> class_1301.field_6155.test(п) && п.method_5805());
		boolean вШахте = шахта.нельзяЗаТобой();
		boolean рядом = ты != null && method_5739(ты) <= 60 && !вШахте;
		boolean домЕсть = дом.дом() != null;
		// наблюдаешь and умер are only tested when no living player was found.
		boolean наблюдаешь = ты == null && method_37908().method_18456().stream().anyMatch(net.minecraft.class_1657::method_7325);
		boolean умер = ты == null && method_37908().method_18456().stream().anyMatch(п -> !п.method_5805() && !п.method_7325());
		// «Иди домой» держится, пока ты не отошёл далеко и не вернулся к нему.
		if (домойПоКнопке) {
			// With no player found, the distance is MAX_VALUE, which counts as having moved apart.
			double до = ты == null ? Double.MAX_VALUE : method_5739(ты);
			if (до > 60) домойРазошлись = true;
			// Example: after arrival, with the player gone 70 away and back to 50, the button
			// releases; before arrival the player must come within 20.
			if (!домЕсть || switched(ЗА_МНОЙ) || (домойРазошлись && до <= (домДошёл ? 60 : 20))) {
				домойПоКнопке = false;
				домойРазошлись = false;
				McFriend.LOGGER.info("Боря: «Иди домой» — всё, {}", !домЕсть ? "дома нет" : switched(ЗА_МНОЙ) ? "«Иди за мной»" : "ты пришёл");
			} else {
				уДома = true;
				былЗанят = занят;
				// While the button holds, the early return skips the other rules but still updates
				// былЗанят.
				return;
			}
		}
		// Entering home mode takes a reason (just became free, someone watching, or the mine says
		// go home) plus no blocker: not busy, player not near, home exists, not following, not
		// already home, no dead player, not walking after a death, and no own-mine trip.
		if ((былЗанят || наблюдаешь || шахта.пораДомой(this)) && !занят && !рядом && домЕсть && !switched(ЗА_МНОЙ) && !уДома && !умер && !пешкомПослеСмерти && !свояШахта.вПоходе()) {
			уДома = true;
			McFriend.LOGGER.info("Боря: освободился без тебя — буду у дома");
		}
		if (уДома && (рядом || switched(ЗА_МНОЙ) || !домЕсть)) {
			уДома = false;
			McFriend.LOGGER.info("Боря: у дома — всё, {}", рядом ? "ты пришёл" : switched(ЗА_МНОЙ) ? "«Иди за мной»" : "дома нет");
		}
		// Stored for the next call, so a single change from busy to free can start home-waiting.
		былЗанят = занят;
	}

	private boolean былРядом;
	private boolean пешкомПослеСмерти;
	private int твоихСмертей;

	public boolean былРядом() {
		return былРядом;
	}

	public void пешкомКТебе() {
		пешкомПослеСмерти = true;
		былРядом = false;
		// OwnLoading.держать runs only when the world's field_9236 is false.
		if (!method_37908().field_9236) OwnLoading.держать(this);
	}

	public boolean пешкомПослеСмерти() {
		// The other-world helper can also require walking.
		return пешкомПослеСмерти || другойМир.домойПешком();
	}

	// Следит за числом твоих смертей: умер далеко — идёт к тебе пешком, без
	// телепорта, пока не подойдёт ближе 60 блоков.
	private void послеСмертиПроверить() {
		if (!(method_37908() instanceof net.minecraft.class_3218 мир)) return;
		net.minecraft.class_1657 ты = мир.method_8604(method_23317(), method_23318(), method_23321(), -1, x -> class_1301.field_6155.test(x) && x.method_5805());
		if (!(ты instanceof class_3222 игрок)) return;
		// The count read through method_14248 and the class_3468 ids serves as the player's death
		// total.
		int смертей = игрок.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15421));
		double даль = method_5739(игрок);
		// A negative stored count, or a lower new one, only resyncs and triggers nothing.
		if (твоихСмертей < 0 || смертей < твоихСмертей) {
			твоихСмертей = смертей;
		} else if (смертей > твоихСмертей) {
			твоихСмертей = смертей;
			// Dying within 60 updates the count without forcing a walk.
			if (даль > 60.0) {
				пешкомПослеСмерти = true;
				былРядом = false;
				McFriend.LOGGER.info("Боря: ты умер — иду к тебе пешком, без телепорта, пока не подойду ближе {} (ты в {} бл)", String.format("%.0f", 60.0), String.format("%.0f", даль));
			}
		}
		// The clearing check runs on every call, so a flag set by пешкомКТебе also clears.
		// Example: set at 100 blocks, cleared once the player is at 55.
		if (!пешкомПослеСмерти || даль > 60.0) return;
		пешкомПослеСмерти = false;
		McFriend.LOGGER.info("Боря: дошёл до тебя после твоей смерти (в {} бл) — телепорт снова можно", String.format("%.0f", даль));
	}
}
