/*
 * Runs a companion through a multi-step wood request stored in a Request object. Each tick reads
 * the Request from who.дрова(), handles interruptions through бросить, and then dispatches on
 * р.шаг to one method per step, which moves the step forward. Instance fields are per-run scratch
 * state that begin resets, except the crafting and delivery group, which survives when begin
 * resumes the same Request object. end clears the block cracks and abandons crafting. It stops
 * movement only for a trip this task started, and it stows the axe. claims and отдастСейчас use
 * the Request, distance and time to decide whether the task should run.
 */
package net.jalvetra.friend.task;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.WalkerEntity;
import net.jalvetra.friend.food.Food;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.move.Breaking;
import net.jalvetra.friend.move.Moves;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wood.Axes;
import net.jalvetra.friend.wood.Chops;
import net.jalvetra.friend.wood.Request;
import net.jalvetra.friend.wood.Trees;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1628;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1831;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2388;
import net.minecraft.class_238;
import net.minecraft.class_2397;
import net.minecraft.class_2398;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3489;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5712;
import net.minecraft.class_6880;
import net.minecraft.class_6908;

/**
 * Рубка дерева по просьбе: топор, поиск дерева, рубка, спуск со столба и доставка дров
 * тебе или в сундук.
 * <p>
 * Рубить: добыть нужное число брёвен.
 * <p>
 * Рубка дров: поиск дерева, подход к нему и рубка.
 * <p>
 * Дрова: спрашивает, оставить ли брёвна в сундуке у дома или отдать их; по ответу оставляет
 * их там или несёт из сундука.
 */
public final class Wood implements Task {

	private class_2338 недостатьОткуда;
	private boolean подождуСказал;
	private long ждуИскатьВ;

	/**
	 * A value of -1 means unset, and begin restores it to -1 on every start.
	 */
	private long остатокДо = -1;
	private boolean сказалОтдаю;

	private long рядомС = -1;

	private long стоитТик = -1;
	private boolean издали;
	private boolean мешокПолон;
	private boolean домойНекуда;

	/**
	 * Counters for trips home. Like the crafting group, these are kept across begin when the
	 * Request is the same.
	 */
	private int домойТрип = -1;
	private int домойПослал;

	private int лежалоПриВопросе = -1;
	private long пустоИдётС = -1;

	static final int RANK = 2;

	static final double РУКА = 4.5;
	static final double ПОДОЙТИ = 2.5;
	static final int ЖДАТЬ_ТОПОР = 600;
	static final int ЖДАТЬ_ОТВЕТ = 1200;
	static final int РАДИУС = 128;
	/**
	 * Public and non-final, unlike РАДИУС, so its value can be changed at runtime. It starts at
	 * the same 128.
	 */
	public static int радиус = 128;
	static final int ДАЛЬШЕ = 256;
	static final double ТЫ_ДАЛЕКО = 60;
	static final double ПОДОШЁЛ = 60;
	static final double ДОЖДЬ_ТЫ_РЯДОМ = 16;
	static final double ДОМ_ДАЛЕКО = 100;
	static final double К_УКРЫТИЮ = 6;
	static final int СТОЛБ_МАКС = 32;
	private static final int ВЗМАХ = 5;
	static final double ПЕРЕПОСЛАТЬ_ДАЛЬШЕ = 3;

	/**
	 * Trip id of the movement this task started, or -1. end calls stop only when who.trip() still
	 * equals it, so movement started by another task is not cancelled.
	 */
	private int trip = -1;

	static final long НАВЕРХ_СНОВА = 1200L;

	private class_2338 послан;

	private boolean сидит;
	private long паузаДо;
	/**
	 * Item entities this task dropped. begin clears the list.
	 */
	private final List<class_1542> брошено = new ArrayList<>();
	private long бросилВ = -1;
	private boolean отдатьСнова;
	/**
	 * Either flag makes done() true. уступил is set when the companion yields to sleep.
	 */
	private boolean кончил;
	private boolean уступил;

	/** Враг на столбе достаёт, если он ниже этого роста под ногами... */
	static final double ДОСТАЁТ_ВЫСОТА = 2.0;
	/** ...и не дальше этого по земле. */
	static final double ДОСТАЁТ_РЯДОМ = 3.0;
	/** Паук лезет на столб, ему хватает и этого по земле. */
	static final double ДОСТАЁТ_ПАУК = 4.0;

	@Override
	public String name() {
		Request р = просьба;
		if (р != null && р.шаг == Request.Step.КРАФТ) {
			return "делает топор";
		}
		// && binds tighter than ||. With себе false, тебе 0 and step ОТДАТЬ, the axe is no longer
		// in use, so the name falls through to "добыть дерево".
		if (р != null && (р.себе || р.тебе >= 0 && топорВДеле(р.шаг))) {
			return "рубит себе дерево";
		}
		return "добыть дерево";
	}

	@Override
	public int rank() {
		return RANK;
	}

	@Override
	public String doing() {
		Request р = просьба;
		if (р == null) {
			return "";
		}
		// An exhaustive switch expression over the steps, so a new Шаг constant will not compile
		// until it gets a case here. For РУБИТЬ with помощь false, нарублено 3, сколько 10 and two
		// pillar blocks the text is "рубит 3/10, на столбе 2".
		return switch (р.шаг) {
			case ТОПОР -> р.просилТопор ? "ждёт топор" : "идёт просить топор";
			case ИСКАТЬ -> р.далеко ? "ищет лес" : "ищет дерево";
			case СПРОСИТЬ -> "спрашивает про твоё дерево";
			case ИДТИ -> "идёт к дереву";
			case РУБИТЬ -> (р.помощь ? "помогает, " + р.нарублено
					: "рубит " + р.нарублено + "/" + р.сколько)
					+ (р.столб.isEmpty() ? "" : ", на столбе " + р.столб.size());
			case СПУСК -> "слезает";
			case ОТДАТЬ -> "несёт тебе";
			case СУНДУК -> "несёт в сундук";
			case ПРЯТАТЬСЯ -> "прячется от дождя";
			case ДОЛОЖИТЬ -> "говорит про сундук";
			case ПРИ_ВСТРЕЧЕ -> "отдаёт при встрече";
			case МЕСТО -> "ждёт, когда у тебя будет место";
			case ЖДАТЬ -> "ждёт тебя";
			case КРАФТ -> "делает топор";
		};
	}

	@Override
	public boolean claims(BoryaEntity who) {
		Request р = who.дрова();
		if (!(who.method_37908() instanceof class_3218 мир) || who.method_6113() || who.вОбмороке()) {
			return false;
		}

		// With no Request, the claim depends only on помочь. The resting check below applies only
		// once a Request exists.
		if (р == null) {
			return помочь(who, мир);
		}
		if (Tiredness.отдыхает(who)) {
			return false;
		}
		// ты лёг спать — уступаем, но с высоты сначала слезаем
		if (р.идёт()) {
			// While climbing on a pillar or bridge the task keeps its claim even after you lie
			// down, so that бросить can switch to СПУСК before yielding.
			return !Sleep.тыЛёг(мир, who) || наВысоте(р);
		}
		class_3222 ты = кому(who, мир, р);
		// МЕСТО uses the tighter ДОЖДЬ_ТЫ_РЯДОМ (16) instead of ПОДОШЁЛ (60). It waits until
		// ждётДо and also requires the carried wood to fit in your inventory.
		if (р.шаг == Request.Step.МЕСТО) {
			return ты != null && ты.method_5739(who) <= ДОЖДЬ_ТЫ_РЯДОМ && мир.method_8510() >= р.ждётДо
					&& влезетЧтоНесёт(who, ты);
		}
		return ты != null && ты.method_5739(who) <= ПОДОШЁЛ && мир.method_8510() >= р.неРаньше;
	}

	/** Готов ли отдать дрова прямо сейчас: ты рядом и время пришло. */
	static boolean отдастСейчас(BoryaEntity who) {
		// Repeats the delivery tests of claims. It also rejects a running Request or a resting
		// companion, and it answers true only for МЕСТО or ПРИ_ВСТРЕЧЕ, where claims accepts any
		// stopped step.
		Request р = who.дрова();
		if (р == null || р.идёт() || !(who.method_37908() instanceof class_3218 мир)
				|| who.method_6113() || who.вОбмороке() || Tiredness.отдыхает(who)) {
			return false;
		}
		class_3222 ты = кому(who, мир, р);
		if (р.шаг == Request.Step.МЕСТО) {
			return ты != null && ты.method_5739(who) <= ДОЖДЬ_ТЫ_РЯДОМ && мир.method_8510() >= р.ждётДо
					&& влезетЧтоНесёт(who, ты);
		}
		return р.шаг == Request.Step.ПРИ_ВСТРЕЧЕ && ты != null
				&& ты.method_5739(who) <= ПОДОШЁЛ && мир.method_8510() >= р.неРаньше;
	}

	/** Стоит на своём столбе или мосту. */
	static boolean наВысоте(Request р) {
		return !р.столб.isEmpty() || !р.мост.isEmpty();
	}

	@Override
	public void begin(BoryaEntity who) {
		// Compares by identity. A new Request object resets the kept group even when its contents
		// match the old one.
		boolean таЖе = просьба != null && просьба == who.дрова();
		просьба = who.дрова();
		поиск = null;
		trip = -1;
		наверхТрип = -1;
		стоять = null;
		дерево = null;
		рублю = null;
		прыгнулС = null;
		шагКуда = null;
		сидит = false;
		паузаДо = 0;
		брошено.clear();
		бросилВ = -1;
		подбираюДо = -1;
		отдатьСнова = false;
		снова = 0;
		рядомС = -1;
		издали = false;
		мешокПолон = false;
		остатокДо = -1;
		уОстатка = null;
		лежалоПриВопросе = -1;
		заглянуть = 0;
		пустоИдётС = -1;
		взгляд = null;
		взглядШаг = null;
		недостать.clear();
		недостатьОткуда = null;
		поискДальше = false;
		подождуСказал = false;
		ждуИскатьВ = 0;
		твоёБрёвна.clear();
		домойТрип = -1;
		стоитТик = -1;
		кВерхуС = -1;
		броситьНеПозже = 0;
		if (!таЖе) {
			сказалОтдаю = false;
			виделПодобранное = who.подобрал();
			домойНекуда = false;
			домойПослал = 0;
			кТебеНиз = null;
			крафтИдёт = false;
			крафтНеВышло = 0;
			крафтНеРаньше = 0;
			послеКрафта = null;
		}
		кончил = false;
		уступил = false;
		Request р = просьба;
		// For these delivery steps the "handing over" remark is allowed again even when the same
		// Request is resumed.
		if (р != null && (р.шаг == Request.Step.МЕСТО || р.шаг == Request.Step.ПРИ_ВСТРЕЧЕ)) {
			сказалОтдаю = false;
		}
		// проспал ночь посреди рубки — доложить, что дорубит
		if (р != null && р.спал && р.идёт()) {
			// спал is cleared before speaking, so ДРОВА_ДОРУБЛЮ is said once per night.
			р.спал = false;
			Remark.сказать(who, Lines.ДРОВА_ДОРУБЛЮ, this);
		}
		// с земли рубка начинается заново с подхода к дереву
		if (р != null && (р.шаг == Request.Step.ИДТИ || р.шаг == Request.Step.РУБИТЬ) && !наВысоте(р)) {
			// Positions were nulled above, so a cut resumed from the ground goes back to walking
			// to the tree. From a pillar, РУБИТЬ is kept.
			р.шаг = Request.Step.ИДТИ;
		}
		McFriend.LOGGER.info("Боря: дрова — {} ({}/{})",
				р == null ? "?" : р.шаг, р == null ? 0 : р.нарублено, р == null ? 0 : р.сколько);
	}

	@Override
	public void end(BoryaEntity who) {
		if (who.method_37908() instanceof class_3218 мир && рублю != null) {
			// Same call as отпуститьРубку. A value of -1 clears the cracks on the block that was
			// being cut.
			мир.method_8517(who.method_5628(), рублю, -1);
		}
		if (who.method_37908() instanceof class_3218 мир2) {
			бросьКрафт(who, мир2);
		}
		рублю = null;
		прыгнулС = null;
		шагКуда = null;
		сидит = false;
		// Stops only a trip this task owns, for either the normal or the climbing trip.
		if ((trip >= 0 && who.trip() == trip) || (наверхТрип >= 0 && who.trip() == наверхТрип)) {
			who.stop();
		}
		who.вплавь(false);
		who.hurry(false);
		who.строить(false);
		trip = -1;
		наверхТрип = -1;
		послан = null;
		отпуститьВзгляд(who);
		взглядШаг = null;
		убратьТопор(who);
	}

	@Override
	public boolean done(BoryaEntity who) {
		return кончил || уступил || who.дрова() == null;
	}

	@Override
	public boolean держит(BoryaEntity who) {
		// True while standing on the pillar or bridge, checked by the block under the feet, or
		// while mid-jump. Mid-jump always holds. Otherwise it holds unless some enemy can reach
		// the companion up there.
		Request р = who.дрова();
		if (р == null || !наВысоте(р)) {
			return false;
		}
		class_2338 под = who.method_24515().method_10074();
		boolean наСтолбе = прыгнулС != null || р.столб.contains(под) || р.мост.contains(под);
		return наСтолбе && (прыгнулС != null || достаёт(who) == null);
	}

	/** Враг, который достанет Борю и на высоте, или {@code null}. */
	static class_1308 достаёт(BoryaEntity who) {
		// Checks in order: a hissing creeper within 8.0, then a shooter, then the mob targeting
		// the companion. Only the last one is tested for reach.
		Enemies враги = who.враги();
		class_1308 крипер = враги.шипит(who, 8.0);
		if (крипер != null) {
			return крипер;
		}
		class_1308 стрелок = враги.стрелок(who);
		if (стрелок != null) {
			return стрелок;
		}
		class_1308 м = враги.нацелился(who);
		if (м == null) {
			return null;
		}
		// Horizontal distance on x and z only. Height is checked separately.
		double поЗемле = Math.hypot(who.method_23317() - м.method_23317(),
				who.method_23321() - м.method_23321());
		// class_1628 mobs count as reaching within 4.0 by ground distance, with no height check.
		if (м instanceof class_1628 && поЗемле <= ДОСТАЁТ_ПАУК) {
			return м;
		}
		// Falls back to ДОСТАЁТ_ВЫСОТА when the height is zero. Example: the companion at y 70, a
		// mob at y 68 with height 1.95; the difference 2 is at least 1.95, so it cannot reach and
		// null is returned.
		double рост = м.method_17682() > 0.0F ? м.method_17682() : ДОСТАЁТ_ВЫСОТА;
		return !(who.method_23318() - м.method_23318() >= рост) && !(поЗемле > ДОСТАЁТ_РЯДОМ) ? м : null;
	}

	@Override
	public void tick(BoryaEntity who) {
		Request р = who.дрова();
		if (р == null || !(who.method_37908() instanceof class_3218 мир)) {
			кончил = true;
			return;
		}
		// Refreshed every tick, so name and doing describe the Request that is current.
		просьба = р;
		// первые тики после загрузки: тебя ещё нет в мире
		if (who.field_6012 < ПОСЛЕ_ЗАГРУЗКИ
				&& (р.себе ? мир.method_18456().isEmpty() : игрок(мир, р) == null)) {
			return;
		}
		подобранное(who, р);
		if (шагает(who)) {
			return;
		}
		// Sitting and watching happens only when standing on the pillar, never mid-jump.
		if (держит(who) && прыгнулС == null) {
			// внизу враг — сидим на столбе и смотрим на него
			class_1308 внизу = who.враги().нацелился(who);
			if (внизу != null) {
				if (!сидит) {
					сидит = true;
					McFriend.LOGGER.info("Боря: на столбе, внизу {} — сижу",
							внизу.method_5864().method_5897().getString());
					Remark.сказать(who, Lines.БОЙ_НА_СТОЛБЕ, this, Enemies.про(внизу));
				}
				Gaze.глазами(who, внизу);
				return;
			}
			// Releases the gaze once, after the enemy below is gone.
			if (сидит) {
				сидит = false;
				who.eyes().отпустить();
			}
		}
		if (мир.method_8510() < паузаДо) {
			return;
		}
		// бросить may set уступил, and then the step dispatch must not run this tick.
		if (р.идёт()) {
			бросить(who, мир, р);
			if (уступил) {
				return;
			}
		}
		// A true result from себе means it has already used this tick.
		if ((р.себе || р.тебе >= 0 || р.сменилась) && себе(who, мир, р)) {
			return;
		}
		идуСказать(who, р);
		// Leaving the КРАФТ step abandons any workshop or workbench that is still in use.
		if (р.шаг != Request.Step.КРАФТ && (мастерская != null || свойВерстак != null)) {
			бросьКрафт(who, мир);
		}
		// On a step change the previous step's gaze is released, so a held look does not carry
		// over.
		if (р.шаг != взглядШаг) {
			отпуститьВзгляд(who);
			взглядШаг = р.шаг;
		}
		if (!топорВДеле(р.шаг)) {
			убратьТопор(who);
		}
		switch (р.шаг) {
			case ТОПОР -> топор(who, мир, р);
			case ИСКАТЬ -> искать(who, мир, р);
			case СПРОСИТЬ -> спросить(who, мир, р);
			case ИДТИ -> идти(who, мир, р);
			case РУБИТЬ -> рубить(who, мир, р);
			case СПУСК -> спуск(who, мир, р);
			// All three delivery steps share отдать, which tells them apart by р.шаг.
			case ОТДАТЬ, ПРИ_ВСТРЕЧЕ, МЕСТО -> отдать(who, мир, р);
			case СУНДУК -> вСундук(who, мир, р);
			case ПРЯТАТЬСЯ -> прятаться(who, мир, р);
			case ДОЛОЖИТЬ -> доложить(who, мир, р);
			case ЖДАТЬ -> ждать(who, мир, р);
			case КРАФТ -> крафт(who, мир, р);
			default -> {
			}
		}
	}

	/** Бросает рубку: ты лёг, ушёл, дождь, устал или сказал хватит. */
	private void бросить(BoryaEntity who, class_3218 мир, Request р) {
		// Carrying or sheltering is never interrupted here.
		if (р.шаг == Request.Step.ОТДАТЬ || р.шаг == Request.Step.СУНДУК || р.шаг == Request.Step.ПРЯТАТЬСЯ) {
			return;
		}
		if (Sleep.тыЛёг(мир, who)) {
			// On a pillar the companion climbs down first, and claims keeps the task until then.
			// On the ground it marks спал and yields, so the next begin can announce that it will
			// finish.
			if (наВысоте(р)) {
				р.шаг = Request.Step.СПУСК;
				return;
			}
			р.спал = true;
			уступил = true;
			McFriend.LOGGER.info("Боря: дрова — ты лёг, иду спать; утром дорублю ({}/{})", р.нарублено, р.сколько);
			return;
		}
		// Set once, while бросил is empty: in help mode with заМной, when you walk away from the
		// cutting.
		if (р.помощь && р.заМной && р.бросил.isEmpty() && ушёлОтРубки(мир, р)) {
			р.бросил = "за мной";
			р.ушёл = р.взялсяРядом;
			McFriend.LOGGER.info("Боря: дрова — кнопка нажата, ты ушёл: бросаю и догоняю ({})",
					р.нарублено);
		}
		String почему = "";
		// Explicit stop reasons win over rain, and rain wins over tiredness.
		if ("хватит".equals(р.бросил) || "не надо".equals(р.бросил) || "за мной".equals(р.бросил)) {
			почему = р.бросил;
		} else if (дождь(мир, who)) {
			почему = "дождь";
		} else if (Tiredness.устал(who)) {
			почему = "устал";
		}
		// Leaves when there is no reason, or when it is already descending for the same reason. &&
		// binds tighter than ||.
		if (почему.isEmpty() || почему.equals(р.бросил) && р.шаг == Request.Step.СПУСК) {
			return;
		}
		// Logs and speaks only when the reason changes, so the rain line is said once.
		if (!почему.equals(р.бросил)) {
			р.бросил = почему;
			McFriend.LOGGER.info("Боря: дрова — бросаю: {} ({}/{})", почему, р.нарублено, р.сколько);
			if ("дождь".equals(почему)) {
				Remark.сказать(who, Lines.ДРОВА_ДОЖДЬ_ПОШЁЛ, this);
			}
		}
		отпуститьРубку(who, мир);
		// On a pillar or bridge it descends first. On the ground кудаНести chooses the delivery
		// step.
		р.шаг = наВысоте(р) ? Request.Step.СПУСК : кудаНести(who, мир, р);
	}

	/** Бросает тебе под ноги топоры, которыми рубить не годится; возвращает их число. */
	private int вернутьНеУмею(BoryaEntity who, class_3222 ты) {
		class_1263 мешок = who.bag();
		int вернул = 0;
		// Each unsuitable axe slot is emptied before the stack is tossed, so the axe is not left
		// both in the bag and on the ground. The main hand is checked afterwards.
		for (int i = 0; i < мешок.method_5439(); i++) {
			class_1799 s = мешок.method_5438(i);
			if (Axes.ступень(s) > 0 && !Axes.годится(s)) {
				мешок.method_5447(i, class_1799.field_8037);
				Toss.подНоги(who, s, ты.method_19538());
				вернул++;
			}
		}
		class_1799 вРуке = who.method_6047();
		if (Axes.ступень(вРуке) > 0 && !Axes.годится(вРуке)) {
			who.method_6122(class_1268.field_5808, class_1799.field_8037);
			Toss.подНоги(who, вРуке, ты.method_19538());
			вернул++;
		}
		return вернул;
	}

	/** Шаги, на которых топор остаётся в руке. */
	private static boolean топорВДеле(Request.Step шаг) {
		// Steps where the axe stays in hand. tick stows it on every other step.
		return шаг == Request.Step.ТОПОР || шаг == Request.Step.ИСКАТЬ
				|| шаг == Request.Step.СПРОСИТЬ
				|| шаг == Request.Step.ИДТИ || шаг == Request.Step.РУБИТЬ
				|| шаг == Request.Step.СПУСК;
	}

	private static void убратьТопор(BoryaEntity who) {
		class_1799 вРуке = who.method_6047();
		// Does nothing unless an axe is in hand. Whatever stow returns is put back into the main
		// hand.
		if (Axes.ступень(вРуке) <= 0) {
			return;
		}
		who.method_6122(class_1268.field_5808, who.stow(вРуке));
	}

	/** Снимает трещины с блока, который рубил. */
	private void отпуститьРубку(BoryaEntity who, class_3218 мир) {
		if (рублю != null) {
			мир.method_8517(who.method_5628(), рублю, -1);
			рублю = null;
		}
	}

    /*
     * Runs the log-gathering task for a BoryaEntity and a Request. Each tick, топор settles how to get
     * an axe: ask the player, craft one in the woods, or chop by hand. It then sets the target count,
     * records logs already in the bag and moves the request to ИСКАТЬ. When the entity is making its
     * own axe, кКрафту switches the request to КРАФТ and saves a return step, and крафт drives a
     * CraftTask at a nearby or self-placed верстак across ticks. Instance fields carry this crafting
     * state between ticks, and послеКрафта restores the saved step and clears the chosen tree.
     */
    /**
     * True only while a дрова request exists and дом().дом() is null.
     */
    public static boolean отдастКогдаВылезешь(BoryaEntity who) {
        return who.дрова() != null && who.дом().дом() == null;
    }

    /**
     * Says the "going" line at most once per request: every branch that passes the first check
     * either returns early or clears идуОткуда before speaking.
     */
    private void идуСказать(BoryaEntity who, Request р) {
        if (р.идуОткуда == null) {
            return;
        }
        // Giving up for good: a request for someone else, an abandoned one, one already at РУБИТЬ,
        // or one where топорВДеле is false never gets the line.
        if (!р.себе || бросил(р) || р.шаг == Request.Step.РУБИТЬ || !топорВДеле(р.шаг)) {
            р.идуОткуда = null;
            return;
        }
        // «Иду» — только когда уже отошёл от места, откуда пошёл.
        if (р.шаг != Request.Step.ИДТИ
                || Math.hypot(who.method_23317() - р.идуОткуда.field_1352,
                who.method_23321() - р.идуОткуда.field_1350) < ИДУ_ОТОШЁЛ) {
            // Keeps waiting with идуОткуда set: at ИДТИ, a distance of 1.2 from the start returns
            // here, while 1.6 passes on.
            return;
        }
        р.идуОткуда = null;
        // With nobody near, the line is dropped rather than postponed, because идуОткуда is
        // already cleared.
        if (ToolPlanner.тыРядом(who) == null) {
            return;
        }
        // Looks one block above the bottom of the chosen tree, or at a point built from who itself
        // when no tree is chosen yet.
        class_243 куда = дерево != null
                ? class_243.method_24953(дерево.низ()).method_1031(0, 1, 0)
                : who.method_33571().method_1019(class_243.method_1030(0, who.method_36454()).method_1021(8));
        // A fresh token ties the look to this one remark, so both calls share the same object.
        Object знак = new Object();
        who.смотретьПокаГоворит(куда, знак);
        Remark.сказать(who, Lines.ИНСТР_ИДУ, знак);
    }

    /** Падает ли дождь именно здесь. */
    public static boolean дождь(class_3218 мир, BoryaEntity who) {
        // The world-wide flag must hold and the value at the block above who must match; either
        // failing gives false.
        class_2338 где = who.method_24515().method_10084();
        return мир.method_8419()
                && мир.method_23753(где).comp_349().method_48162(где)
                == class_1959.class_1963.field_9382;
    }

    /**
     * Попросит ли топор у игрока: топора нет, а по кубику выпало просить или самому сделать
     * его нельзя.
     */
    public static boolean будетПроситьТопор(BoryaEntity who) {
        // Already holding an axe, or unable to make any, means no request.
        if (!Axes.лучший(who).method_7960() || Axes.умеет() <= 0) {
            return false;
        }
        Request р = who.дрова();
        // The shared dice roll is stored on the request, so топор later follows the same choice;
        // when crafting is impossible, including a null request, it always asks.
        if (добычаТопор(who, р)) {
            бросьКубик(who, р);
            return р.кубик == 1;
        }
        return true;
    }

    /** Если 1 или 2 — кубик не бросается, берётся это значение. */
    public static int кубикСтенда = 0;

    /** Крафт топора в лесу, пока он идёт. */
    private CraftTask мастерская;
    /** Верстак, который поставил сам и заберёт после крафта. */
    private class_2338 свойВерстак;
    /** Запомнено ли, сколько брёвен и палок было в мешке до крафта. */
    private boolean крафтИдёт;

    /**
     * Bag counts taken once when a crafting attempt starts; учестьКрафт compares against them.
     */
    private int брёвенДоКрафта;
    private int палокДоКрафта;

    /** Шаг, к которому вернуться после крафта. */
    private Request.Step послеКрафта;
    /**
     * World time before which кКрафту refuses; each failure pushes it 400 ahead.
     */
    private long крафтНеРаньше;
    /**
     * Failure counter checked against КРАФТ_ПОПЫТОК; the second failure switches to chopping by
     * hand.
     */
    private int крафтНеВышло;
    /** Сколько раз крафт может не выйти, прежде чем рубить руками. */
    static final int КРАФТ_ПОПЫТОК = 2;

    /**
     * На сколько отойти от места, откуда пошёл, прежде чем сказать «иду».
     */
    static final double ИДУ_ОТОШЁЛ = 1.5;

    static final double СЕБЕ_ТЫ_ДАЛЕКО = 48;
    static final int СЕБЕ_БЕЗ_ДОМА = 32;

    /** Можно ли самому сделать топор: своего нет, делать умеет, добыча включена и это не помощь. */
    static boolean добычаТопор(BoryaEntity who, Request р) {
        // Null-safe: a missing request is never a reason to craft.
        return р != null && !р.помощь && Axes.лучший(who).method_7960() && Axes.умеет() > 0
                && ToolPlanner.добыча();
    }

    /**
     * Один раз на поход решить: 1 — просить топор у игрока, 2 — сделать самому.
     */
    static void бросьКубик(BoryaEntity who, Request р) {
        // Rolls once per request; any non-zero value stays.
        if (р.кубик != 0) {
            return;
        }
        // Chopping for itself, a non-server world or no player to ask always gives 2, crafting its
        // own.
        if (р.себе || !(who.method_37908() instanceof class_3218 мир) || игрок(мир, р) == null) {
            р.кубик = 2;
        } else {
            if (кубикСтенда == 1 || кубикСтенда == 2) {
                р.кубик = кубикСтенда;
            } else {
                // A zero from the six-way draw means asking, matching the "1 из 6" in the log
                // line.
                р.кубик = who.method_59922().method_43048(6) == 0 ? 1 : 2;
            }
        }
        McFriend.LOGGER.info("Боря: дрова — топора нет, «Добыча»: {}",
                р.кубик == 1 ? "попрошу (1 из 6)" : "сделаю сам в лесу");
    }

    /**
     * Called every tick until an axe, hand chopping or crafting is settled; each early return
     * leaves the request on its current step.
     */
    private void топор(BoryaEntity who, class_3218 мир, Request р) {
        // Help requests never ask or craft: without an axe they go straight to hands.
        if (р.помощь && Axes.лучший(who).method_7960()) {
            р.руками = true;
        }
        if (!р.руками && !р.делаетТопор && добычаТопор(who, р)) {
            бросьКубик(who, р);
            if (р.кубик == 2){
                if (ToolPlanner.топорСейчас(who, мир) != null) {
                    р.делаетТопор = true;
                    McFriend.LOGGER.info("Боря: дрова — топора нет: сделаю сам в лесу");
                } else {
                    р.руками = true;
                    McFriend.LOGGER.info("Боря: дрова — топора нет, а лучший здесь не сделать "
                            + "(камня при мне нет): рублю руками, топор потом сразу каменный");
                }
            }
        }
        // Reached when the roll was 1 or crafting is not possible, so the player is asked.
        if (Axes.лучший(who).method_7960() && !р.руками && !р.делаетТопор && Axes.умеет() > 0) {
            class_3222 ты = игрок(мир, р);
            if (ты == null) {
                р.руками = true;
                return;
            }
            if (!р.просилТопор) {
                // The question waits until who is within 4 of the player and sees them; until then
                // it retries each tick.
                if (!подойти(who, ты.method_24515(), 4) || !видитТебя(who, ты)) {
                    return;
                }
                р.просилТопор = true;
                р.вопрос = "топор";
                // The answer deadline is 600 past the current world time.
                р.ждётДо = мир.method_8510() + ЖДАТЬ_ТОПОР;
                // The count of returned items picks the line: above zero means it was handed axes
                // it cannot use.
                int вернул = вернутьНеУмею(who, ты);
                Remark.сказать(who, вернул > 0 ? Lines.ДРОВА_НЕ_УМЕЮ : Lines.ДРОВА_НЕТ_ТОПОРА, this);
                McFriend.LOGGER.info("Боря: дрова — топора нет{}, прошу",
                        вернул > 0 ? " (таким не умею, вернул " + вернул + ")" : "");
                return;
            }
            смотреть(who, ты.method_33571());
            // Either an explicit "руками" answer or a passed deadline ends the wait; one more
            // crafting check comes before falling back to hands.
            if ("руками".equals(р.ответ) || мир.method_8510() > р.ждётДо) {
                р.ответ = "";
                р.вопрос = "";
                if (добычаТопор(who, р)) {
                    if (ToolPlanner.топорСейчас(who, мир) != null) {
                        р.делаетТопор = true;
                        Remark.сказать(who, Lines.ИНСТР_САМ_ТОПОР, this);
                        McFriend.LOGGER.info("Боря: дрова — топора не дали: сделаю сам в лесу");
                        return;
                    }
                }
                р.руками = true;
                Remark.сказать(who, Lines.ДРОВА_РУКАМИ, this);
                McFriend.LOGGER.info("Боря: дрова — топора не дали, руками");
            }
            return;
        }
        // Once the axe question is settled, set the count, remember its own stock, then try
        // crafting at once with ИСКАТЬ as the return step.
        решитьСколько(who, р);
        своиВМешке(who, р);
        р.шаг = Request.Step.ИСКАТЬ;
        кКрафту(who, мир, р, Request.Step.ИСКАТЬ);
    }

    /** Инструмент или еда. */
    private static boolean полезное(class_1799 s) {
        return s.method_7909() instanceof class_1831 || Food.edible(s);
    }

    /** Сколько рубить — по ступени топора и выбранному. */
    private void решитьСколько(BoryaEntity who, Request р) {
        if (!р.себе) {
            // By hand counts as tier 0; help requests use 100000, so chopping goes on without a
            // real limit; requests for itself keep their own сколько.
            int ступень = р.руками ? 0 : Axes.ступеньУ(who);
            р.сколько = р.помощь ? 100000 : Axes.сколько(ступень, р.выбрано);
        }
        р.вопрос = "";
    }

    /** Запомнить свои брёвна и палки в мешке — их не отдавать. */
    private void своиВМешке(BoryaEntity who, Request р) {
        boolean добыча = ToolPlanner.добыча();
        // With добыча off both stay zero, so every log and stick may be handed over.
        р.своих = добыча ? ToolPlanner.брёвенВМешке(who) : 0;
        р.своихПалок = добыча ? Box.count(who.bag(), ToolPlanner::палка) : 0;
        if (р.своих > 0 || р.своихПалок > 0) {
            McFriend.LOGGER.info("Боря: дрова — своих в мешке: брёвен {}, палок {} (их не отдам)",
                          р.своих, р.своихПалок);
        }
    }

    /**
     * Если делает топор сам и дерева на него хватает — перейти к крафту.
     */
    private boolean кКрафту(BoryaEntity who, class_3218 мир, Request р, Request.Step после) {
        // Any of these blocks switching to КРАФТ on this tick; крафтНеРаньше spaces out retries
        // after a failure.
        if (!р.делаетТопор || !Axes.лучший(who).method_7960() || наВысоте(р)
                || прыгнулС != null || мир.method_8510() < крафтНеРаньше || !ToolPlanner.добыча()) {
            return false;
        }
        ToolPlanner.CraftOrder какой = ToolPlanner.топорСейчас(who, мир);
        if (какой == null) {
            return false;
        }
        var топор = List.of(какой);
        ToolPlanner.WoodCount есть = ToolPlanner.вМешке(who);
        // Верстак нужен, если дерева не хватает ещё и на него и рядом или в мешке его нет.
        if (!ToolPlanner.хватит(есть, топор, false) || !ToolPlanner.хватит(есть, топор, true)
                && ToolPlanner.верстакРядом(мир, who.method_24515()) == null
                && !ToolPlanner.верстакВМешке(who)) {
            return false;
        }
        // Chopping is released first, and movement is stopped only if the current trip is the one
        // this task started.
        отпуститьРубку(who, мир);
        if (trip >= 0 && who.trip() == trip) {
            who.stop();
        }
        trip = -1;
        послеКрафта = после;
        р.шаг = Request.Step.КРАФТ;
        McFriend.LOGGER.info("Боря: дрова — дерева на топор хватает ({}): делаю топор", есть);
        return true;
    }

    /**
     * Крафт топора у верстака рядом или у своего, поставленного.
     */
    private void крафт(BoryaEntity who, class_3218 мир, Request р) {
        // A null мастерская means setup is still due, either on the first crafting tick or after
        // the last CraftTask finished.
        if (мастерская == null) {
            if (!Axes.лучший(who).method_7960()) {
                McFriend.LOGGER.info("Боря: дрова — топор уже есть");
                учестьКрафт(who, р);
                р.делаетТопор = false;
                послеКрафта(р);
                return;
            }
            ToolPlanner.CraftOrder какой = ToolPlanner.топорСейчас(who, мир);
            if (какой == null) {
                McFriend.LOGGER.info("Боря: дрова — лучший топор здесь уже не сделать: рублю руками");
                учестьКрафт(who, р);
                р.делаетТопор = false;
                р.руками = true;
                послеКрафта(р);
                return;
            }
            // The snapshot is taken only when крафтИдёт is false, so setup retries do not
            // overwrite the starting counts.
            if (!крафтИдёт) {
                крафтИдёт = true;
                брёвенДоКрафта = ToolPlanner.брёвенВМешке(who);
                палокДоКрафта = Box.count(who.bag(), ToolPlanner::палка);
            }
            class_2338 верстак = ToolPlanner.верстакРядом(мир, who.method_24515());
            if (верстак == null) {
                // Uses a верстак from the bag, or crafts one if possible, before choosing a spot
                // to place it.
                if (!ToolPlanner.верстакВМешке(who) && !ToolPlanner.сделатьВерстак(who, мир)) {
                    крафтНеВышел(who, мир, р, "на верстак не хватило досок");
                    return;
                }
                верстак = ToolPlanner.гдеПоставить(мир, who, who.method_24515());
                if (верстак == null || !ToolPlanner.поставитьВерстак(who, мир, верстак)) {
                    крафтНеВышел(who, мир, р, "верстак поставить негде");
                    return;
                }
                // Remembered so it is picked up again once crafting ends or fails.
                свойВерстак = верстак;
            }
            мастерская = new CraftTask(верстак, List.of(какой));
            мастерская.безФразы = true;
            if (ToolPlanner.тыРядом(who) != null) {
                Remark.сказать(who, Lines.ИНСТР_ТОПОР_В_ЛЕСУ, this);
            }
            McFriend.LOGGER.info("Боря: дрова — делаю топор у верстака {}{}", верстак.method_23854(),
                          свойВерстак != null ? " (свой, поставил)" : "");
        }
        // Until тик reports completion the method returns and resumes here on the next tick.
        if (!мастерская.тик(who, мир, this)) {
            return;
        }
        boolean сделал = !мастерская.сделал.isEmpty();
        String почему = мастерская.почему;
        мастерская = null;
        забратьСвойВерстак(who, мир);
        // Success needs both a crafted item and an axe now in hand; an empty reason is replaced
        // with "топора нет".
        if (!сделал || Axes.лучший(who).method_7960()) {
            крафтНеВышел(who, мир, р, почему.isEmpty() ? "топора нет" : почему);
            return;
        }
        учестьКрафт(who, р);
        р.делаетТопор = false;
        McFriend.LOGGER.info("Боря: дрова — сделал топор в лесу ({}/{})", р.нарублено, р.сколько);
        послеКрафта(р);
    }

    private void учестьКрафт(BoryaEntity who, Request р) {
        if (!крафтИдёт) {
            return;
        }
        крафтИдёт = false;
        // Example: 10 logs before and 6 after gives ушло 4; with своих 3, своих drops to 0 and
        // нарублено loses 1.
        int ушло = Math.max(0, брёвенДоКрафта - ToolPlanner.брёвенВМешке(who));
        // Ушедшие на крафт брёвна сначала списать со своих, остальные — с нарубленного.
        if (!р.себе) {
            int изСвоих = Math.min(р.своих, ушло);
            р.своих -= изСвоих;
            р.нарублено = Math.max(0, р.нарублено - (ушло - изСвоих));
        }
        // New sticks join the own stock, so they are kept; if sticks were used up it shrinks,
        // never below 0.
        р.своихПалок = Math.max(0, р.своихПалок + Box.count(who.bag(), ToolPlanner::палка)
                - палокДоКрафта);
        McFriend.LOGGER.info("Боря: дрова — на топор и верстак ушло брёвен {}", ушло);
    }

    /**
     * Крафт не вышел: забрать свой верстак и отложить следующую попытку; после нескольких
     * неудач — рубить руками.
     */
    private void крафтНеВышел(BoryaEntity who, class_3218 мир, Request р, String почему) {
        забратьСвойВерстак(who, мир);
        учестьКрафт(who, р);
        // Each failure pushes the next attempt 400 later; once the count reaches 2, crafting stops
        // for good in favour of hands.
        крафтНеВышло++;
        крафтНеРаньше = мир.method_8510() + 400;
        if (крафтНеВышло >= КРАФТ_ПОПЫТОК) {
            р.делаетТопор = false;
            р.руками = true;
        }
        McFriend.LOGGER.info("Боря: дрова — топор в лесу не вышел ({}){}", почему,
                      р.руками ? ": рублю руками" : ": попробую у другого дерева");
        послеКрафта(р);
    }

    private void послеКрафта(Request р) {
        // Without a saved step, e.g. crafting reached without кКрафту, the request falls back to
        // ИДТИ; the tree and stand spot are cleared so a fresh tree is picked.
        р.шаг = послеКрафта != null ? послеКрафта : Request.Step.ИДТИ;
        послеКрафта = null;
        дерево = null;
        стоять = null;
    }

    /** Забрать свой верстак, если он рядом; иначе запомнить, где он остался. */
    private void забратьСвойВерстак(BoryaEntity who, class_3218 мир) {
        class_2338 где = свойВерстак;
        // Cleared before the check, so a repeated call does nothing.
        свойВерстак = null;
        if (где != null && мир.method_8320(где).method_27852(class_2246.field_9980)) {
            // Picked up only if still that block, within the 36 distance limit, and забратьВерстак
            // succeeds; otherwise its position is handed to запасДерева for later.
            if (где.method_19770(who.method_19538()) <= 36 && ToolPlanner.забратьВерстак(who, мир, где)) {
                McFriend.LOGGER.info("Боря: дрова — забрал свой верстак {}", где.method_23854());
            } else {
                who.запасДерева().уличныйВерстак(где);
                McFriend.LOGGER.info("Боря: дрова — свой верстак {} остался, заберу потом", где.method_23854());
            }
        }
    }

    /** Бросить начатый крафт и забрать свой верстак. */
    private void бросьКрафт(BoryaEntity who, class_3218 мир) {
        if (мастерская != null) {
            мастерская.бросить(who);
            мастерская = null;
        }
        забратьСвойВерстак(who, мир);
    }

	/*
	 * Runs one wood-chopping job as a step machine over a shared Request р, which the helpers read and
	 * rewrite (step, counts, owner, give-up reason). While the axe is in use, `себе` replans how many
	 * logs are still needed each time the wood stock's change counter moves. When the player's share
	 * is chopped, `себеПослеТвоих` can extend the job for the bot's own needs. `искать` advances a
	 * tree search a little on each call and then picks a tree. Static helpers set aside the logs and
	 * sticks the bot already owned, so only the player's share is counted and handed over.
	 */

	/**
	 * Search in progress, kept between calls because `Trees.TreeScanner.шаг` may need several calls; it
	 * is reset to null when a tree is chosen or the request changes.
	 */
	private Trees.TreeScanner поиск;
	/**
	 * Last pickup already handled, so each pickup gets only one reaction.
	 */
	private BoryaEntity.Подобрал виделПодобранное;

	/**
	 * Request that `виделПеремен` belongs to; a new request resets that baseline.
	 */
	private Request переменДля;
	private int виделПеремен;

	/**
	 * For help requests, set after one empty search so the next one uses radius 64 instead of 16.
	 */
	private boolean поискДальше;

	/**
	 * Returns true only when the job was finished through `готово`; false means the caller goes on
	 * with the current step. Changes are made by rewriting р, such as setting `бросил`, `сколько`
	 * or `шаг`.
	 */
	private boolean себе(BoryaEntity who, class_3218 мир, Request р) {
		// A changed request drops the old search and baseline, so the next call starts fresh.
		if (р.сменилась) {
			р.сменилась = false;
			поиск = null;
			переменДля = null;
			return false;
		}
		// A job for the bot itself has no hand-over or waiting steps, so any of those steps jumps
		// straight to СУНДУК.
		if (р.себе && (р.шаг == Request.Step.ОТДАТЬ || р.шаг == Request.Step.ПРИ_ВСТРЕЧЕ || р.шаг == Request.Step.МЕСТО || р.шаг == Request.Step.ДОЛОЖИТЬ || р.шаг == Request.Step.ЖДАТЬ))
			р.шаг = Request.Step.СУНДУК;
		if (р.себе && "за мной".equals(р.бросил) && !наВысоте(р)) {
			McFriend.LOGGER.info("Боря: дрова себе — «Иди за мной»: бросил ({}/{}), брёвна при мне", р.нарублено, р.сколько);
			готово(who, р, true);
			return true;
		}
		if (топорВДеле(р.шаг) && !бросил(р)) {
			// With no home, and the radius-48 lookup around the bot finding nothing, the job is
			// given up as "хватит".
			if (р.себе && who.дом().дом() == null &&
					мир.method_18460(who, СЕБЕ_ТЫ_ДАЛЕКО) == null) {
				McFriend.LOGGER.info("Боря: дрова себе — дома нет, а ты ушёл: бросаю ({}/{})",
						р.нарублено, р.сколько);
				р.бросил = "хватит";
				return false;
			}
			int перемен = who.запасДерева().перемен();
			// On the first call for a request, the baseline is `переменБыло` if it was recorded (0
			// or more), otherwise the current count. So no replan happens until the stock changes
			// after that point.
			if (переменДля != р) {
				переменДля = р;
				виделПеремен = р.переменБыло >= 0 ? р.переменБыло : перемен;
			}
			if (перемен == виделПеремен)
				return false;
			виделПеремен = перемен;
			List<ToolPlanner.CraftOrder> нужны = ToolPlanner.наДерево(who, мир);
			// If nothing has been chopped yet and what the bot already owns covers every order,
			// the job ends without going to the woods.
			if (р.себе && р.нарублено == 0 && !наВысоте(р) &&
					ToolPlanner.хватит(ToolPlanner.своё(who, мир, 0), нужны,
							!ToolPlanner.верстакЕсть(who, мир))) {
				McFriend.LOGGER.info("Боря: дрова себе — пересчёт в голове: на вещи уже хватает, а я ещё не рубил — в лес не иду");
				готово(who, р, true);
				return true;
			}
			// The last argument is 0 for the bot's own job; otherwise it is the player's share,
			// clamped at 0 because `тебе` is -1 when unset.
			int ещё = ToolPlanner.брёвенСебе(who, мир, нужны, р.себе ? 0 : Math.max(0, р.тебе));
			if (ещё == 0) {
				McFriend.LOGGER.info("Боря: дрова себе — пересчёт в голове: запаса хватает ({}/{}){}",
						р.нарублено, р.сколько, р.себе ? ", бросаю" : ", дорублю это дерево и несу тебе");
				if (р.себе)
					р.бросил = "хватит";
				else
					р.сколько = р.нарублено;
				return false;
			}
			// Example: 3 chopped and `ещё` 5 gives a new target of 8.
			int сколько = р.нарублено + ещё;
			if (сколько != р.сколько) {
				McFriend.LOGGER.info("Боря: дрова себе — пересчёт в голове: {} → {} брёвен ({} нарублено), иду дальше",
						р.сколько, сколько, р.нарублено);
				р.сколько = сколько;
				р.себеНадо = ещё;
			}
		}
		return false;
	}

	/**
	 * Applies only to a plain player job with no share recorded yet (`тебе` < 0), and only if the
	 * `добыча()` and `днём` checks both pass.
	 */
	private void себеПослеТвоих(BoryaEntity who, class_3218 мир, Request р) {
		if (р.себе || р.помощь || р.тебе >= 0 || !ToolPlanner.добыча() || !BlockStock.днём(мир))
			return;
		List<ToolPlanner.CraftOrder> нужны = ToolPlanner.наДерево(who, мир);
		if (нужны.isEmpty())
			return;
		int себе = ToolPlanner.брёвенСебе(who, мир, нужны, р.нарублено);
		if (себе <= 0)
			return;
		// The player's share is frozen at the logs chopped so far, and the target grows by the
		// bot's own need.
		р.тебе = р.нарублено;
		р.себеНадо = себе;
		р.сколько = р.нарублено + себе;
		// Recording the counter here keeps `себе` from replanning again straight away.
		р.переменБыло = who.запасДерева().перемен();
		McFriend.LOGGER.info("Боря: дрова — твоих {} набрал; рублю себе ещё {} (нужно {})",
				р.тебе, себе, нужны);
	}

	/**
	 * The own-needs extension runs first, so a job that just reached its target can go back to
	 * ИСКАТЬ. Example: 10/10 plus 4 for the bot becomes 10/14.
	 */
	private void рубитьДальше(BoryaEntity who, class_3218 мир, Request р) {
		if (р.нарублено >= р.сколько && !бросил(р))
			себеПослеТвоих(who, мир, р);
		if (р.нарублено < р.сколько && !бросил(р)) {
			if (!кКрафту(who, мир, р, Request.Step.ИСКАТЬ))
				р.шаг = Request.Step.ИСКАТЬ;
			return;
		}
		р.шаг = кудаНести(who, мир, р);
	}

	/**
	 * Turns the bot's own job into one for the player and resets counters and owner. Logs and
	 * sticks already in the bag are counted, so later they are not treated as the player's.
	 */
	public static void себеВТвою(BoryaEntity who, Request р, class_3222 ты, int выбрано) {
		boolean добыча = ToolPlanner.добыча();
		р.себе = false;
		р.сменилась = true;
		р.чей = ты.method_5667();
		р.откуда = ты.method_24515();
		р.выбрано = выбрано;
		р.нарублено = 0;
		р.тебе = -1;
		р.себеНадо = 0;
		р.бросил = "";
		р.далеко = false;
		р.ужеГоворил = false;
		р.своих = добыча ? ToolPlanner.брёвенВМешке(who) : 0;
		р.своихПалок = добыча ? Box.count(who.bag(), ToolPlanner::палка) : 0;
		р.сколько = Axes.сколько(р.руками ? 0 : Axes.ступеньУ(who), выбрано);
		// An axe step or КРАФТ is kept as it is; any other step restarts the search, or climbs
		// down first if the bot is up high.
		if (!топорВДеле(р.шаг) && р.шаг != Request.Step.КРАФТ)
			р.шаг = наВысоте(р) ? Request.Step.СПУСК : Request.Step.ИСКАТЬ;
		McFriend.LOGGER.info("Боря: дрова — рубил себе, ты попросил: теперь рублю тебе {} (своих брёвен {}, шаг {})",
				р.сколько, р.своих, р.шаг);
	}

	/**
	 * On the ground the job is dropped at once. Up high it is only marked "за мной", so `себе`
	 * ends it once the bot is no longer up high.
	 */
	public static void себеБросить(BoryaEntity who) {
		Request р = who.дрова();
		if (р == null || !р.себе)
			return;
		if (!наВысоте(р)) {
			who.дрова(null);
			McFriend.LOGGER.info("Боря: дрова себе — «Иди за мной»: бросил ({}/{}), брёвна при мне",
					р.нарублено, р.сколько);
			return;
		}
		р.бросил = "за мной";
		р.заМной = false;
		McFriend.LOGGER.info("Боря: дрова себе — «Иди за мной»: слезу со столба и брошу");
	}

	private void домойСебе(BoryaEntity who, class_3218 мир, Request р) {
		HomeMemory.Home дом = who.дом().дом();
		// Waits while a known home is not yet reached, but gives up waiting once `домойПослал` is
		// above 5.
		if (дом != null && !дошёлДомой(who, мир, дом) && домойПослал <= 5)
			return;
		McFriend.LOGGER.info("Боря: дрова себе — {}: брёвен в мешке {}",
				дом == null ? "дома нет, ношу с собой" : "дома",
				ToolPlanner.брёвенВМешке(who));
		готово(who, р, true);
	}

	/**
	 * Дело кончено: просьбу забыть, «ходить за мной» вернуть, если оно было. всё — ничего из
	 * брошенного подбирать не пришлось.
	 */
	private void готово(BoryaEntity who, Request р, boolean всё) {
		if (р.заМной)
			who.flip("ходить за мной", true);
		who.дрова(null);
		кончил = true;
		McFriend.LOGGER.info("Боря: дрова — готово ({}/{}){}", р.нарублено, р.сколько,
				всё ? "" : ", брошенное ты не поднял — оно при мне");
	}

	/** Дома ли; если нет — идёт домой, посылая заново, когда прежний поход кончился. */
	private boolean дошёлДомой(BoryaEntity who, class_3218 мир, HomeMemory.Home дом) {
		if (BoryaBed.вДоме(дом, who.method_24515()))
			return true;
		if (домойТрип >= 0 && who.trip() == домойТрип && who.цельХода() != null)
			return false;
		домойПослал++;
		домойТрип = послать(who, class_2338.method_49637(дом.x(), дом.низ(), дом.z())) ? trip : -1;
		return false;
	}

	/**
	 * Own logs are the ones held before, plus any chopped beyond the player's share. Example:
	 * своих 6, тебе 10, нарублено 14 gives 6 + 4 = 10.
	 */
	static int своихБрёвен(Request р) {
		if (р == null || !ToolPlanner.добыча())
			return 0;
		return Math.max(0, р.своих) + (р.тебе >= 0 ? Math.max(0, р.нарублено - р.тебе) : 0);
	}

	static int своихПалок(Request р) {
		return р == null || !ToolPlanner.добыча() ? 0 : Math.max(0, р.своихПалок);
	}

	private static List<class_1799> отложитьСвои(BoryaEntity who, Request р) {
		List<class_1799> отложено = new ArrayList<>();
		отложить(who.bag(), ToolPlanner::бревно, своихБрёвен(р), отложено);
		отложить(who.bag(), ToolPlanner::палка, своихПалок(р), отложено);
		return отложено;
	}

	/**
	 * Walks the bag from the last slot back, splitting matching stacks until the count is met. If
	 * fewer items are present, it takes all there are; a count of 0 takes nothing. `method_5431`
	 * is called once after the loop.
	 */
	private static void отложить(class_1263 мешок, Predicate<class_1799> что, int сколько, List<class_1799> куда) {
		int осталось = сколько;
		for (int i = мешок.method_5439() - 1; i >= 0 && осталось > 0; i--) {
			class_1799 s = мешок.method_5438(i);
			if (s.method_7960() || !что.test(s))
				continue;
			int взять = Math.min(осталось, s.method_7947());
			куда.add(s.method_7971(взять));
			осталось -= взять;
		}
		мешок.method_5431();
	}

	private static void вернутьСвои(BoryaEntity who, List<class_1799> отложено) {
		for (class_1799 s : отложено) {
			// Whatever `stow` cannot fit is passed to `method_5775` rather than discarded.
			class_1799 остаток = who.stow(s);
			if (!остаток.method_7960())
				who.method_5775(остаток);
		}
	}

	/**
	 * Counts only stacks accepted by `упавшееСДерева`. Logs and sticks have the bot's own amounts
	 * removed (clamped at 0), while other items count in full.
	 */
	static int несётТвоего(BoryaEntity who, Request р) {
		int брёвен = 0;
		int палок = 0;
		int прочего = 0;
		class_1263 мешок = who.bag();
		for (int i = 0; i < мешок.method_5439(); i++) {
			class_1799 s = мешок.method_5438(i);
			if (s.method_7960() || !упавшееСДерева(s))
				continue;
			if (ToolPlanner.бревно(s))
				брёвен += s.method_7947();
			else if (ToolPlanner.палка(s))
				палок += s.method_7947();
			else
				прочего += s.method_7947();
		}
		return Math.max(0, брёвен - своихБрёвен(р)) + Math.max(0, палок - своихПалок(р)) + прочего;
	}

	private void подобранное(BoryaEntity who, Request р) {
		BoryaEntity.Подобрал п = who.подобрал();
		if (п == null || п == виделПодобранное)
			return;
		виделПодобранное = п;
		if (п.что().method_31574(class_1802.field_8279)) {
			Remark.сказать(who, Lines.ДРОВА_ЯБЛОКО, this);
			return;
		}
		// Reacts to a handed item only on the ТОПОР step after asking for an axe, and only when
		// the giver is known.
		if (р.шаг == Request.Step.ТОПОР && "топор".equals(р.вопрос) && п.от() != null) {
			if (Axes.годится(п.что())) {
				if (!who.снаряжение().показать(who, п.что(), п.от(), Lines.ДРОВА_ВЗЯЛ_ТОПОР, Set.of()))
					Remark.сказать(who, Lines.ДРОВА_ВЗЯЛ_ТОПОР, this);
				McFriend.LOGGER.info("Боря: дрова — ты дал топор: {}", п.что().method_7909());
			} else if (Axes.ступень(п.что()) > 0) {
				boolean подержит = false;
				if (who.method_37908() instanceof class_3218 мир &&
						игрок(мир, р) instanceof class_3222 ты) {
					подержит = who.снаряжение().подержатьИВернуть(who, п.что(), ты);
					if (!подержит)
						вернутьНеУмею(who, ты);
					ты.method_7353(class_2561.method_43471("mcfriend.gear.no_axe")
							.method_27692(class_124.field_1080), false);
				}
				// Sets `ждётДо` 600 past the current `method_8510` value.
				р.ждётДо = who.method_37908().method_8510() + 600L;
				if (!подержит)
					Remark.сказать(who, Lines.ДРОВА_НЕ_УМЕЮ, this);
				McFriend.LOGGER.info("Боря: дрова — ты дал топор {}, таким не умею — {}",
						п.что().method_7909(),
						подержит ? "подержу, скажу и верну" : "вернул");
			} else if (полезное(п.что())) {
				р.ждётДо = who.method_37908().method_8510() + 600L;
				Remark.сказать(who, Lines.ДРОВА_СПАСИБО_А_ТОПОР, this);
			}
		}
	}

	private void искать(BoryaEntity who, class_3218 мир, Request р) {
		// Climbing is tried only before a search has started.
		if (поиск == null && наверх(who, мир, р))
			return;
		// A help search is centred on the player's last chop.
		if (р.помощь && поиск == null) {
			if (сессияКончилась(who, мир, р)) {
				р.шаг = Request.Step.ОТДАТЬ;
				return;
			}
			Chops.ChopEvent ты = Chops.последняя(р.чей);
			твоёСейчас(мир, р, ты.где());
			поиск = new Trees.TreeScanner(ты.где(), поискДальше ? 64 : 16);
		}
		if (р.помощь && подождуСказал &&
				игрок(мир, р) instanceof class_3222 тыЖдал)
			смотретьНа(who, тыЖдал);
		if (поиск == null) {
			class_2338 где = р.далеко ? who.method_24515() : р.откуда;
			поиск = new Trees.TreeScanner(где, радиусПоиска(who, р));
		}
		// False means the search is not finished yet; it goes on at the next call.
		if (!поиск.шаг(мир))
			return;
		Trees.FoundTree д = выбрать(who, мир, р, поиск.найдено());
		McFriend.LOGGER.info("Боря: дрова — найдено деревьев {}, негодных {} — выбрал {}",
				поиск.найдено().size(), поиск.негодные(),
				д == null ? "никакое" :
						д.порода() + " у " + д.низ().method_23854()
								+ (д.гигант() ? " (гигант)" : "") + (д.твоё() ? " (твоё)" : ""));
		поиск = null;
		// For help requests, the first empty search is retried wider. After the second, the bot
		// waits 40 if the session is still on and `твоёСтоит` holds; otherwise it moves to ОТДАТЬ.
		if (д == null && р.помощь) {
			if (!поискДальше) {
				поискДальше = true;
				return;
			}
			поискДальше = false;
			if (!сессияКончилась(who, мир, р) && твоёСтоит(мир)) {
				р.шаг = Request.Step.ЖДАТЬ;
				ждуИскатьВ = мир.method_8510() + 40L;
				return;
			}
			р.шаг = Request.Step.ОТДАТЬ;
			return;
		}
		поискДальше = false;
		подождуСказал = false;
		if (д == null) {
			нетДеревьев(who, мир, р);
			return;
		}
		р.дерево = д.низ();
		дерево = д;
		запомнить(р, д);
		if (р.помощь)
			сказатьПроДерево(who, мир, р, д);
		// A tree marked as the player's needs permission first unless `можноТвоё` is set.
		if (д.твоё() && !р.можноТвоё) {
			р.шаг = Request.Step.СПРОСИТЬ;
			return;
		}
		р.шаг = Request.Step.ИДТИ;
	}

    /*
     * Carries a wood request through its steps. The entity may first climb out from underground. It
     * then picks a tree the request allows, chooses a spot next to the trunk, walks there and chops
     * logs one at a time, dealing with blockers, jumps and bridges. Data tied to the current tree
     * lives in this task's fields: the tree, the spot, the log being hit and the walk's trip id. The
     * Request keeps what must last across steps: the current step, forbidden positions, counts and the
     * asking player. A walk counts as ongoing only while who.trip() still returns the id saved when it
     * started.
     */

    /** Поход наверх из-под земли; -1, если не идёт. */
    private int наверхТрип = -1;
    /**
     * Clock value before which no new climb attempt starts. It is set 1200 units ahead after a
     * climb fails or cannot start.
     */
    private long наверхНеДо;
    /**
     * Deadline for the current walk, on the same clock as method_8510. After it passes, the walk
     * is treated as failed.
     */
    private long идтиДо;
    /**
     * Standing spot picked by гдеСтоять; null means one must be picked on the next tick of идти.
     */
    private class_2338 стоять;
    /**
     * Tree being worked. When null, идти and рубить reload it through изПамяти.
     */
    private Trees.FoundTree дерево;
    /**
     * Log currently being hit. Set to null whenever it vanishes or is swapped out, so the next
     * tick picks again.
     */
    private class_2338 рублю;

    /**
     * Returns true while climbing owns this tick and tree search must wait. A climb trip still
     * running short-circuits at once. Feet already out ends any climb and moves r.откуда to the
     * surface. A climb that ended below, or one that could not start, sets a 1200-unit cooldown
     * and returns false, so search goes on from where the entity stands.
     */
    private boolean наверх(BoryaEntity who, class_3218 world, Request r) {
        if (наверхТрип >= 0 && who.trip() == наверхТрип) return true; // ушёл, ещё идёт
        class_2338 ноги = who.method_24515();
        if (WalkerEntity.выбрался(world, ноги)) {
            if (наверхТрип >= 0) { // вылез
                who.строить(false);
                наверхТрип = -1;
                // The search origin moves to the surface, so trees are measured from where the
                // climb ended rather than from the old underground spot.
                r.откуда = who.method_24515();
                McFriend.LOGGER.info("Боря: дрова — выбрался наверх в {}, ищу дерево отсюда", r.откуда.method_23854());
            }
            return false;
        }
        if (наверхТрип >= 0) { // шёл, но не выбрался
            who.строить(false);
            наверхТрип = -1;
            // Without this cooldown the next tick would start the same failing climb again.
            наверхНеДо = world.method_8510() + 20 * 60;
            McFriend.LOGGER.info("Боря: дрова — наверх не выбрался ({}), ищу дерево, как было", who.method_24515().method_23854());
            return false;
        }
        if (world.method_8510() < наверхНеДо) return false;
        // Swimming, hurry and building are switched on before the climb is requested. Every exit
        // that ends the climb switches building off again.
        who.вплавь(true);
        who.hurry(true);
        who.строить(true);
        if (!who.выбратьсяНаверх()) {
            who.строить(false);
            наверхНеДо = world.method_8510() + 20 * 60;
            return false;
        }
        наверхТрип = who.trip();
        McFriend.LOGGER.info("Боря: дрова — под землёй ({}), сперва наверх",
            who.method_24515().method_23854());
        return true;
    }

    /**
     * Filters in stages: drop trees whose base or any log is forbidden. At home and not helping,
     * keep only the own grove, unless that leaves none. Prefer non-giants, then the requester's
     * species. Finally take the nearest base by squared distance to the feet. Returns null only
     * when no tree survives the forbidden filter.
     */
    private Trees.FoundTree выбрать(BoryaEntity who, class_3218 world, Request r, List<Trees.FoundTree> найдено) {
        // деревья с запрещёнными брёвнами пропускаю
        List<Trees.FoundTree> годные = new ArrayList<>();
        for (Trees.FoundTree д: найдено) {
            if (r.нельзя.contains(д.низ().method_10063())) continue;
            if (д.брёвна().stream().anyMatch(б -> r.нельзя.contains(б.method_10063()))) continue;
            годные.add(д);
        }
        // дома и не на помощи — сперва деревья своей рощи
        Grove роща = who.роща();
        // If no tree in the list belongs to the grove, the full list is kept rather than ending up
        // empty.
        if (!r.помощь && Grove.уДома(who)) {
            List<Trees.FoundTree> изРощи = годные.stream()
                .filter(роща::своё).toList();
            if (!изРощи.isEmpty()) годные = new ArrayList<>(изРощи);
        }
        List<Trees.FoundTree> обычные = годные.stream()
            .filter(д -> !роща.гигант(д)).toList(); // гигантские — только если других нет
        List<Trees.FoundTree> выбор = обычные.isEmpty() ? годные : обычные;
        if (выбор.isEmpty()) return null;
        // лучше той породы, что нужна просящему
        Set<class_2248> твоя = Chops.породы(world, r.чей);
        List<Trees.FoundTree> твоейПороды = выбор.stream()
            .filter(д -> твоя.contains(д.порода()))
            .toList();
        if (!твоейПороды.isEmpty()) выбор = твоейПороды;
        else if (!твоя.isEmpty() && !r.другаяСказал) {
            r.другаяСказал = true; // сказать один раз за просьбу
            Remark.сказать(who, Lines.ДРОВА_ДРУГАЯ_ПОРОДА, this);
        }
        return выбор.stream().min(Comparator.comparingDouble(
            д -> д.низ().method_10262(who.method_24515()))).orElse(null);
    }

    /**
     * With the default 128: a far request gives 64, a self request with no home gives min(128, 32)
     * = 32, and anything else gives 128.
     */
    private static int радиусПоиска(BoryaEntity who, Request r) {
        if (r.далеко) return 64;
        // себе и без дома ищет не дальше 32 блоков
        return r.себе && who.дом().дом() == null ? Math.min(радиус, СЕБЕ_БЕЗ_ДОМА) : радиус;
    }

    /**
     * On the first failure it looks for a forest by biome, unless the request is far already or is
     * self without a home. If one is found, it marks the request far and walks there. Later calls
     * only wait while that same walk is running and before its deadline. Otherwise it gives up:
     * self requests record no trees and go to the chest step, while others go to hand-over.
     */
    private void нетДеревьев(BoryaEntity who, class_3218 world, Request r) {
        boolean себеБезДома = r.себе && who.дом().дом() == null;
        if (!r.далеко && !себеБезДома) {
            class_2338 лес = лесПоКарте(world, r.откуда);
            if (лес != null) {
                r.далеко = true;
                Remark.сказать(who, Lines.ДРОВА_ИЩУ_ДАЛЬШЕ, this);
                McFriend.LOGGER.info("Боря: дрова — рядом нет, иду к лесу у {}", лес.method_23854());
                // The 2400-unit deadline is set only when the walk actually started.
                if (послать(who, лес)) идтиДо = world.method_8510() + 20 * 120;
                return;
            }
        }
        if (r.далеко && trip >= 0 && who.trip() == trip && world.method_8510() < идтиДо) {
            паузаДо = world.method_8510() + 40; // ещё идёт к лесу
            return;
        }
        McFriend.LOGGER.info("Боря: дрова — деревьев нет и в {} блоках", себеБезДома ? СЕБЕ_БЕЗ_ДОМА : ДАЛЬШЕ);
        r.бросил = "нет деревьев";
        if (r.себе) {
            who.запасДерева().нетДеревьев(world);
            r.шаг = Request.Step.СУНДУК;
        } else {
            r.шаг = Request.Step.ОТДАТЬ;
        }
    }

    /** Ближайшее лесное место по биомам, от 32 до 256 блоков, шагом 16. */
    static class_2338 лесПоКарте(class_3218 мир, class_2338 откуда) {
        class_2338 лучший = null;
        double ближе = Double.MAX_VALUE;
        for (int dx = -ДАЛЬШЕ; dx <= ДАЛЬШЕ; dx += 16) {
            for (int dz = -ДАЛЬШЕ; dz <= ДАЛЬШЕ; dz += 16) {
                double d = Math.hypot(dx, dz);
                if (d > ДАЛЬШЕ || d < 32.0 || d >= ближе) continue;
                class_2338 где = new class_2338(откуда.method_10263() + dx, откуда.method_10264(), откуда.method_10260() + dz);
                class_6880<class_1959> местность = мир.method_23753(где);
                if (местность.method_40220(class_6908.field_36517)
                    || местность.method_40220(class_6908.field_36515)
                    || местность.method_40220(class_6908.field_36516)
                    || местность.method_40220(class_6908.field_37392)) {
                    лучший = где;
                    ближе = d;
                }
            }
        }
        return лучший;
    }

    /**
     * Works in two phases, keyed on r.вопрос. First it comes within 4.0 of the player and waits
     * until it sees them, then asks and allows 1200 units for an answer. In the second phase it
     * watches the player. "можно" grants the tree and moves to the walk step. An explicit "нельзя"
     * or a timeout forbids the tree. A player who cannot be found forbids it at once.
     */
    private void спросить(BoryaEntity who, class_3218 world, Request r) {
        class_3222 ты = игрок(world, r);
        if (ты == null) {
            нельзяЭто(r);
            return;
        }
        if (!"твоё".equals(r.вопрос)) {
            // подойти и спросить, когда видит игрока
            if (!подойти(who, ты.method_24515(), 4.0) || !видитТебя(who, ты)) return;
            r.вопрос = "твоё";
            r.ответ = "";
            r.ждётДо = world.method_8510() + 20 * 60;
            Remark.сказать(who, Lines.ДРОВА_МОЖНО_ТВОЁ, this);
            McFriend.LOGGER.info("Боря: дрова — спрашиваю про твоё дерево у {}",
                r.дерево == null ? "?" : r.дерево.method_23854());
            return;
        }
        смотреть(who, ты.method_33571()); // ждёт ответа, глядя на игрока
        if ("можно".equals(r.ответ)) {
            r.можноТвоё = true;
            r.вопрос = "";
            r.ответ = "";
            Remark.сказать(who, Lines.ДРОВА_МОЖНО, this);
            r.шаг = Request.Step.ИДТИ;
            return;
        }
        // With no answer yet and the deadline not passed, it simply keeps waiting.
        if (!"нельзя".equals(r.ответ) && world.method_8510() <= r.ждётДо) return;
        Remark.сказать(who, Lines.ДРОВА_НЕЛЬЗЯ, this);
        нельзяЭто(r);
    }

    /** Это дерево нельзя — запоминаю и ищу другое. */
    private void нельзяЭто(Request r) {
        // The tree is forbidden by its packed long position, which is the same key выбрать checks.
        // Both the request's and the task's tree are cleared, so the search step starts fresh.
        if (r.дерево != null) r.нельзя.add(r.дерево.method_10063());
        r.дерево = null;
        r.брёвнаДерева.clear();
        r.вопрос = "";
        r.ответ = "";
        дерево = null;
        r.шаг = Request.Step.ИСКАТЬ;
    }

    /**
     * Each tick it reloads a missing tree, dropping it when nothing is left. It picks and walks to
     * a spot once, never while who.отвечает() is true. Then it checks for arrival, keeps walking,
     * or marks the spot bad.
     */
    private void идти(BoryaEntity who, class_3218 world, Request r) {
        if (дерево == null) {
            дерево = изПамяти(world, r);
            if (дерево == null || дерево.осталось(world) == 0) {
                нельзяЭто(r);
                return;
            }
        }
        if (стоять == null) {
            if (who.отвечает()) return;
            стоять = гдеСтоять(world, дерево, who, плохиеМеста);
            if (стоять == null) {
                McFriend.LOGGER.info("Боря: дрова — встать у дерева {} негде", дерево.низ().method_23854());
                нельзяЭто(r);
                return;
            }
            отпуститьВзгляд(who);
            if (!послать(who, стоять)) {
                нельзяЭто(r);
                return;
            }
            // срок на дорогу растёт с расстоянием
            идтиДо = world.method_8510() + 20 * 20 + (long) (Math.sqrt(стоять.method_10262(who.method_24515())) * 10);
            return;
        }
        double доМеста = Math.hypot(who.method_23317() - (стоять.method_10263() + 0.5),
            who.method_23321() - (стоять.method_10260() + 0.5));
        boolean идёт = trip >= 0 && who.trip() == trip;
        // дошёл до места или уже стоит и достаёт до бревна
        boolean дошёл = доМеста < 0.6 && Math.abs(who.method_23318() - стоять.method_10264()) < 1.0
            || (!идёт && доМеста < 1.6 && who.method_24828() && следующееБревно(who, world) != null);
        if (дошёл) {
            who.stop();
            trip = -1;
            who.вплавь(false);
            r.шаг = Request.Step.РУБИТЬ;
            // Pickup of fallen items is armed only after the step has switched to chopping.
            хочуУпавшее(who, world);
            return;
        }
        if (trip >= 0 && who.trip() == trip && world.method_8510() < идтиДо) {
            // рядом со стволом и ствол не слишком вбок — смотрит на него
            class_243 ствол = class_243.method_24953(дерево.низ()).method_1031(0, 1, 0);
            // The trunk point is one block above the base. The entity looks at it only within 5
            // blocks and when Gaze.вбокДо gives less than 60.
            if (доМеста < СМОТРЕТЬ_НА_ДЕРЕВО && Gaze.вбокДо(who, ствол) < 60.0) смотреть(who, ствол);
            else отпуститьВзгляд(who);
            return;
        }
        // The walk ended or timed out without arriving, so the spot is marked bad and a new one
        // will be chosen. After two such failures the whole tree is forbidden and both counters
        // reset.
        who.stop();
        trip = -1;
        плохиеМеста.add(стоять.method_10063()); // сюда не дойти
        стоять = null;
        if (++неДошёл >= 2) {
            McFriend.LOGGER.info("Боря: дрова — до дерева {} не дошёл", дерево.низ().method_23854());
            неДошёл = 0;
            плохиеМеста.clear();
            нельзяЭто(r);
        }
    }
    /**
     * Packed positions of spots that failed. гдеСтоять skips them, and they are cleared when a
     * tree is given up or finished.
     */
    private final LongOpenHashSet плохиеМеста = new LongOpenHashSet();
    /**
     * Failed approaches to the current tree. It is shared by идти and рубить, and each of them
     * stops retrying at 2.
     */
    private int неДошёл;

    /** Где встать у дерева: поближе к стволу, затем поближе к себе. */
    static class_2338 гдеСтоять(class_3218 мир, Trees.FoundTree д, BoryaEntity who,
                                      LongOpenHashSet плохие) {
        // The base is lowered through blocks with an empty collision shape, stopping at the
        // world's minimum height, so spots are measured from solid ground.
        class_2338 низ = д.низ();
        while (низ.method_10264() > мир.method_31607() && мир.method_8320(низ.method_10074())
            .method_26220(мир, низ.method_10074()).method_1110()) низ = низ.method_10074();
        List<class_2338> ствол = new ArrayList<>();
        ствол.add(низ);
        // у гиганта ствол 2×2
        if (д.гигант()) {
            ствол.add(низ.method_10078());
            ствол.add(низ.method_10072());
            ствол.add(низ.method_10078().method_10072());
        }
        int рост = (int) Math.ceil(who.method_17682());
        class_2338 лучшее = null;
        double лучше = Double.MAX_VALUE;
        // Every position within ±3 horizontally and ±1 vertically of each trunk column is tried.
        // Positions that fall on a trunk column at that trunk block's height are skipped.
        for (class_2338 б: ствол) for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) for (int dy = -1; dy <= 1; dy++) {
            class_2338 ноги = б.method_10069(dx, dy, dz);
            if (ствол.contains(ноги.method_33096(б.method_10264()))) continue;
            if (плохие.contains(ноги.method_10063())) continue;
            if (!можноСтоять(мир, ноги, рост)) continue;
            double доСтвола = Double.MAX_VALUE;
            for (class_2338 с: ствол) доСтвола = Math.min(доСтвола,
                Math.hypot(ноги.method_10263() - с.method_10263(), ноги.method_10260() - с.method_10260()));
            // близость к стволу важнее длины пути
            double оценка = доСтвола * 100 + Math.sqrt(ноги.method_10262(who.method_24515()));
            if (оценка < лучше) {
                лучше = оценка;
                лучшее = ноги;
            }
        }
        // вплотную встать не вышло — в лог, почему
        if (лучшее != null && лучше >= 150) {
            McFriend.LOGGER.info("Боря: дрова — встать вплотную нельзя ({}), встану в {} от ствола",
                почемуНеВплотную(мир, ствол, рост),
                String.format("%.1f", Math.floor(лучше / 100 * 10) / 10.0));
        }
        return лучшее;
    }

    /** Что мешает встать рядом с первым столбом ствола: блоки под ногами, в ногах и выше. */
    static String почемуНеВплотную(class_3218 мир, List<class_2338> ствол, int рост) {
        // Only the first trunk column is checked, and only its first horizontal neighbour that is
        // not itself trunk. It returns "?" when every neighbour is trunk.
        class_2338 б = ствол.get(0);
        for (class_2350 к: class_2350.class_2353.field_11062) {
            class_2338 ноги = б.method_10093(к);
            if (ствол.contains(ноги)) continue;
            return к + ": под ногами " + мир.method_8320(ноги.method_10074()).method_26204()
                + ", в ногах " + мир.method_8320(ноги).method_26204()
                + ", выше " + мир.method_8320(ноги.method_10084()).method_26204()
                + ", рост " + рост;
        }
        return "?";
    }

    /** Можно ли встать: под ногами твёрдый верх, на весь рост нет ни блоков, ни жидкости. */
    static boolean можноСтоять(class_3218 мир, class_2338 ноги, int рост) {
        // The block below must have a sturdy upward face. Then each block from the feet up to рост
        // - 1 must have no collision and no fluid. For example, a height of 1.8 gives рост 2, so
        // two blocks are checked.
        if (!мир.method_8320(ноги.method_10074())
            .method_26206(мир, ноги.method_10074(), class_2350.field_11036)) return false;
        for (int i = 0; i < рост; i++) {
            class_2680 s = мир.method_8320(ноги.method_10086(i));
            if (!s.method_26220(мир, ноги.method_10086(i)).method_1110()
                || !s.method_26227().method_15769()) return false;
        }
        return true;
    }

    /** Подбирать то, что упадёт с этого дерева в его рамке. */
    private void хочуУпавшее(BoryaEntity who, class_3218 world) {
        // With no tree there is no box, so no pickup wish is registered.
        if (дерево == null) return;
        class_238 рамка = дерево.рамка();
        // The wish lasts 6000 units. It accepts items lying inside the tree's box that pass
        // упавшееСДерева.
        who.хочу("дерево", лежит -> рамка.method_1006(лежит.method_19538())
            && упавшееСДерева(лежит.method_6983()), world.method_8510() + 20 * 60 * 5);
    }

    static boolean упавшееСДерева(class_1799 s) {
        // Matches either of two item tags or either of two specific items.
        return s.method_31573(class_3489.field_15539) || s.method_31573(class_3489.field_15528)
            || s.method_31574(class_1802.field_8279) || s.method_31574(class_1802.field_8600);
    }

    /**
     * Order per tick: a progress log every 200 ticks of field_6012, reloading the tree, a search
     * ahead, any running jump, an axe-craft check every 10 ticks, the giant quota, then picking
     * and hitting a log. With no reachable log it tries, in order, a jump up, a bridge, a move to
     * a new spot, and only then ends the tree.
     */
    private void рубить(BoryaEntity who, class_3218 world, Request r) {
        // по дереву: сколько нарублено, куда бьёт, на чём стоит, сколько осталось
        if (who.field_6012 % 200 == 0 && дерево != null) {
            McFriend.LOGGER.info("Боря: дрова — рублю {}/{}: бревно {}, прыжок {}, на земле {}, столб {}, осталось {}, выше есть {}",
                r.нарублено, r.сколько, рублю == null ? "—" : рублю.method_23854(), прыгнулС != null,
                who.method_24828(), r.столб.size(), дерево.осталось(world), вышеЕсть(who, world));
        }
        if (дерево == null) {
            дерево = изПамяти(world, r);
            if (дерево == null) {
                // Losing the tree while up high leads to the descend step instead of straight to
                // search.
                r.шаг = наВысоте(r) ? Request.Step.СПУСК : Request.Step.ИСКАТЬ;
                return;
            }
        }
        искатьЗаранее(who, world, r);
        if (прыгнулС != null) {
            прыжок(who, world, r);
            return;
        }
        if (r.делаетТопор && who.field_6012 % 10 == 0
            && кКрафту(who, world, r, Request.Step.ИДТИ)) return;
        if (who.отвечает()) return;
        // гигант рубится только до нужного числа брёвен
        if (who.роща().гигант(дерево) && r.нарублено >= r.сколько) {
            деревоКончилось(who, world, r);
            return;
        }
        if (рублю == null) рублю = следующееБревно(who, world);
        if (рублю == null) {
            // отсюда не достать: прыжок вверх, мостик, другое место — или дерево кончилось
            if (r.мост.isEmpty() && вышеЕсть(who, world) && r.столб.size() < СТОЛБ_МАКС
                && начатьПрыжок(who, world, r)) return;
            if (!r.столб.isEmpty() && мостик(who, world, r)) return;
            // Moving is allowed only when the entity is off its own pillar, logs remain and fewer
            // than 2 approaches have failed. The current spot is marked bad first, so идти picks a
            // different one.
            if (!наСвоём(who, r) && дерево.осталось(world) > 0 && неДошёл < 2) {
                неДошёл++;
                плохиеМеста.add(who.method_24515().method_10063());
                стоять = null;
                r.шаг = Request.Step.ИДТИ;
                return;
            }
            неДошёл = 0;
            плохиеМеста.clear();
            деревоКончилось(who, world, r);
            return;
        }
        class_2680 s = world.method_8320(рублю);
        // The block is checked again every tick because the log may be gone since it was chosen.
        // Break progress on it is cleared with -1.
        if (!s.method_27852(дерево.порода())) {
            // бревна уже нет — снять трещины и взять следующее
            world.method_8517(who.method_5628(), рублю, -1);
            рублю = null;
            return;
        }
        // что-то между — мягкое ломает, своё бревно рубит первым, иначе бревно недостать
        class_2338 мешает = наПути(who, world, рублю);
        if (мешает != null) {
            class_2680 м = world.method_8320(мешает);
            if (мягкое(world, мешает, м)) {
                удар(who, world, мешает, м);
                return;
            }
            world.method_8517(who.method_5628(), рублю, -1);
            // A blocking log of this same tree becomes the new target unless it is already marked
            // unreachable. Otherwise the current target is marked unreachable and dropped.
            if (м.method_27852(дерево.порода()) && дерево.брёвна().contains(мешает)
                && !недостать.contains(мешает)) {
                рублю = мешает;
            } else {
                недостать.add(рублю);
                рублю = null;
            }
            return;
        }
        взятьТопор(who);
        // срубил runs only when удар reports the hit as done.
        if (удар(who, world, рублю, s)) {
            срубил(who, world, r);
        }
    }
    /**
     * Logs found behind a blocker that is neither soft nor a usable log of this tree. A blocker
     * already here is never made the new target.
     */
    private final Set<class_2338> недостать = new HashSet<>();

    /*
     * Runs a tree-felling job for a BoryaEntity, one tick at a time, against a Request that carries
     * the target, the counts and the current step. Logs are chosen lowest-first within reach and
     * checked with eye rays, then broken over several ticks with swings, sound, particles and crack
     * stages. The tree's logs are saved in the request as packed longs so the tree can be rebuilt
     * later. When a tree is used up, its logs are banned and the next step is chosen. A help mode
     * starts when a nearby player is chopping, avoids that player's own tree, and waits near them when
     * no other tree is found.
     */

    /** Log being broken right now, its progress, and the swings on it. */
    private class_2338 бьёт;
    /**
     * Grows by 1/ticks on each удар call; the block breaks once it reaches 1.0.
     */
    private double сделано;
    private int взмах;
    /**
     * Counts calls made while airborne, so a pillar jump waits at most 20 of them before going on
     * regardless.
     */
    private int неНаЗемле;

    /** The lowest reachable log of the current tree within 4.5 blocks of the eyes. */
    private net.minecraft.class_2338 следующееБревно(BoryaEntity who, net.minecraft.class_3218 мир) {
        // Eye position, used for the 4.5-block reach and as the origin of the reach rays.
        net.minecraft.class_243 глаза = who.method_33571();
        net.minecraft.class_2338 лучшее = null;
        double лучше = Double.MAX_VALUE;
        // Unreachable logs are only remembered while standing on the same block.
        if (!who.method_24515().equals(недостатьОткуда)) {
            недостать.clear();
            недостатьОткуда = who.method_24515().method_10062();
        }
        // Logs that no longer hold the tree's block have already been broken and are skipped.
        for (net.minecraft.class_2338 б : дерево.брёвна()) {
            if (!мир.method_8320(б).method_27852(дерево.порода())) continue;
            double d = глаза.method_1022(net.minecraft.class_243.method_24953(б));
            // Lower logs first, distance only breaks ties within a layer.
            double оценка = б.method_10264() * 100.0 + d;
            // The cheap distance and set checks run first, so the ray casts in можноДостать are
            // made only for logs that could win.
            if (d <= РУКА && оценка < лучше && !недостать.contains(б)
                    && можноДостать(who, мир, б)) {
                лучшее = б;
                лучше = оценка;
            }
        }
        // Null when no standing log of the tree is both within reach and reachable.
        return лучшее;
    }

    /** The block in the way of the target, or null when the line is clear
     *  (a hard block counts as clear if a ray past one of its sides gets through). */
    private net.minecraft.class_2338 наПути(BoryaEntity who, net.minecraft.class_3218 мир, net.minecraft.class_2338 цель) {
        // The first ray aims at the exact centre of the target.
        net.minecraft.class_2338 мешает = луч(who, мир, цель, net.minecraft.class_243.method_24953(цель));
        if (мешает == null) return null;
        net.minecraft.class_2680 м = мир.method_8320(мешает);
        // A log that belongs to the tree being felled is never treated as an obstacle to look
        // past.
        boolean своё = дерево != null
                && м.method_27852(дерево.порода()) && дерево.брёвна().contains(мешает);
        // Only a hard block from outside the tree gets the six side rays; soft blocks and the
        // tree's own logs are returned as the blocker, and можноДостать accepts both.
        if (!мягкое(мир, мешает, м) && !своё)
            for (net.minecraft.class_243 сдвиг : МИМО) {
                // One clear side ray is enough for the whole target to count as visible.
                if (луч(who, мир, цель, net.minecraft.class_243.method_24953(цель).method_1019(сдвиг)) == null)
                    return null;
            }
        return мешает;
    }

    /** Offsets from the target's centre for the side rays. */
    private static final net.minecraft.class_243[] МИМО = {
            new net.minecraft.class_243( 0.35, 0,     0),
            new net.minecraft.class_243(-0.35, 0,     0),
            new net.minecraft.class_243( 0,    0,  0.35),
            new net.minecraft.class_243( 0,    0, -0.35),
            new net.minecraft.class_243( 0,  0.35,    0),
            new net.minecraft.class_243( 0, -0.35,    0)};

    private net.minecraft.class_2338 луч(BoryaEntity who, net.minecraft.class_3218 мир,
                                         net.minecraft.class_2338 цель, net.minecraft.class_243 куда) {
        class_3965 луч = мир.method_17742(new class_3959(who.method_33571(), куда,
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, who));
        // The line counts as clear when the ray hits nothing or hits the target block itself.
        if (луч.method_17783() == class_239.class_240.field_1333
                || луч.method_17777().equals(цель)) return null;
        return луч.method_17777().method_10062();
    }

    /**
     * A log is reachable when the line is clear or the blocker can be broken on the way, being
     * soft or a log of this tree; unlike наПути, this reads дерево without a null check.
     */
    private boolean можноДостать(BoryaEntity who, class_3218 мир, class_2338 бревно) {
        net.minecraft.class_2338 мешает = наПути(who, мир, бревно);
        if (мешает == null) return true;
        net.minecraft.class_2680 s = мир.method_8320(мешает);
        return мягкое(мир, мешает, s) || s.method_27852(дерево.порода())
                && дерево.брёвна().contains(мешает);
    }

    public static final String ЗА_МНОЙ = "за мной";
    /**
     * Used as the log target of help requests, in place of a count the player gave.
     */
    static final int ПОМОЩЬ_БЕЗ_СЧЁТА = 100_000;
    static final int РЯДОМ_С_ТОБОЙ = 16;
    /**
     * Compared against squared distance, so a chop counts as visible within 24 blocks (576
     * squared).
     */
    static final double ВИДИТ_РУБКУ = 24.0;
    /**
     * A player's last chop counts as current for 100 ticks.
     */
    static final long РУБИШЬ_СЕЙЧАС = 100L;
    /**
     * Horizontal distance from the player to the tree base beyond which the far-tree line is
     * spoken.
     */
    static final double УХОДИТ_ДАЛЕКО = 20.0;
    static final int ПОСЛЕ_ЗАГРУЗКИ = 200;
    static final int ДАЛЬШЕ_ОТ_ТЕБЯ = 64;

    /** Blocks that may be broken on the way to a log; never ones placed by the mod. */
    static boolean мягкое(class_3218 мир, class_2338 где, class_2680 s) {
        // This check runs first, so even a leaf block that the mod placed is never treated as
        // soft.
        if (Placed.of(мир).есть(где)) {
            return false;
        }
        // Soft means a class_2397 block, a state for which method_45474 holds, or one of a fixed
        // list of blocks.
        return s.method_26204() instanceof class_2397 || s.method_45474()
                || s.method_27852(class_2246.field_10302) || s.method_27852(class_2246.field_37544)
                || s.method_27852(class_2246.field_37546) || s.method_27852(class_2246.field_37547)
                || s.method_27852(class_2246.field_28680) || s.method_27852(class_2246.field_10477);
    }

    /**
     * Replaces whatever logs the request held, so it always describes only the tree passed in.
     */
    private void запомнить(Request р, Trees.FoundTree д) {
        р.брёвнаДерева.clear();
        for (class_2338 б : д.брёвна()) {
            р.брёвнаДерева.add(б.method_10063());
        }
        р.деревоГигант = д.гигант();
        р.деревоТвоё = д.твоё();
    }

    /** Rebuilds the tree from the logs saved in the request that still stand. */
    private Trees.FoundTree изПамяти(class_3218 мир, Request р) {
        // With nothing saved, the tree is scanned afresh from р.дерево; the last argument is true
        // once any log has been chopped, and a found tree is saved at once.
        if (р.брёвнаДерева.isEmpty()) {
            Trees.FoundTree д = р.дерево == null ? null
                    : Trees.разглядеть(мир, р.дерево, null, р.нарублено > 0);
            if (д != null) {
                запомнить(р, д);
            }
            return д;
        }
        List<class_2338> стоят = new ArrayList<>();
        class_2248 порода = null;
        // The first saved position that still holds a log fixes the block type, so later logs of a
        // different type are dropped from the rebuilt tree.
        for (long к : р.брёвнаДерева) {
            class_2338 б = class_2338.method_10092(к);
            class_2680 s = мир.method_8320(б);
            if (Trees.бревно(s) && (порода == null || s.method_27852(порода))) {
                порода = s.method_26204();
                стоят.add(б);
            }
        }
        // Null when every saved log has been broken or replaced.
        if (стоят.isEmpty()) {
            return null;
        }
        // Sorted by y, then x, then z, so the first element passed is the lowest log, with ties
        // settled by position.
        стоят.sort(Comparator.comparingInt((class_2338 б) -> б.method_10264())
                .thenComparingInt(б -> б.method_10263())
                .thenComparingInt(б -> б.method_10260()));
        return new Trees.FoundTree(стоят.get(0), порода, List.copyOf(стоят),
                р.деревоГигант, р.деревоТвоё);
    }

    /**
     * True when a standing log of the tree has its centre above the value of method_23320 and lies
     * within 4.5 blocks horizontally; with that value at 65.6, a log at y=65 (centre 65.5) does
     * not count and one at y=66 does.
     */
    private boolean вышеЕсть(BoryaEntity who, class_3218 мир) {
        double голова = who.method_23320();
        for (class_2338 б : дерево.брёвна()) {
            if (мир.method_8320(б).method_27852(дерево.порода())
                    && б.method_10264() + 0.5 > голова && Math.hypot(б.method_10263() + 0.5 - who.method_23317(),
                    б.method_10260() + 0.5 - who.method_23321()) <= 4.5) {
                return true;
            }
        }
        return false;
    }

    private void взятьТопор(BoryaEntity who) {
        class_1799 вРуке = who.method_6047();
        // An axe that does not fit goes back to the bag first.
        if (Axes.ступень(вРуке) > 0 && !Axes.годится(вРуке)) {
            class_1263 мешок = who.bag();
            for (int i = 0; i < мешок.method_5439(); i++) {
                if (мешок.method_5438(i).method_7960()) {
                    мешок.method_5447(i, вРуке);
                    who.method_6122(class_1268.field_5808, class_1799.field_8037);
                    break;
                }
            }
        }
        class_1799 лучший = Axes.лучший(who);
        // This compares references, so nothing moves when the best stack is already the one in
        // hand.
        if (!лучший.method_7960() && лучший != who.method_6047()) {
            class_1263 мешок = who.bag();
            for (int i = 0; i < мешок.method_5439(); i++) {
                // The bag is searched by identity for the exact stack Axes.лучший returned, and
                // whatever was in hand takes its slot.
                if (мешок.method_5438(i) == лучший) {
                    class_1799 в_руке = who.method_6047();
                    who.method_6122(class_1268.field_5808, лучший);
                    мешок.method_5447(i, в_руке);
                    return;
                }
            }
        }
    }

    /** One tick of breaking a block; true once it is broken. */
    private boolean удар(BoryaEntity who, class_3218 мир, class_2338 где, class_2680 s) {
        // Switching to another block throws away the progress made on the previous one.
        if (!где.equals(бьёт)) {
            бьёт = где.method_10062();
            сделано = 0.0;
            взмах = 0;
        }
        class_243 середина = class_243.method_24953(где);
        class_243 куда = середина;
        // Standing right over the block: look a bit ahead instead of straight down.
        if (Math.hypot(середина.field_1352 - who.method_23317(),
                середина.field_1350 - who.method_23321()) < 0.3) {
            double поворот = Math.toRadians(who.method_5791());
            куда = new class_243(середина.field_1352 - Math.sin(поворот) * 0.35,
                    где.method_10264() + 1.0, середина.field_1350 + Math.cos(поворот) * 0.35);
        }
        смотреть(who, куда);
        who.eyes().ноги(куда, true);
        // The counter is post-incremented, so the first call and then every fifth one swings the
        // arm and plays the sound and particles.
        if (взмах++ % ВЗМАХ == 0) {
            who.method_6104(class_1268.field_5808);
            class_2498 звук = s.method_26231();
            мир.method_8396(null, где, звук.method_10596(), class_3419.field_15245,
                    (звук.method_10597() + 1.0F) / 8.0F, звук.method_10599() * 0.5F);
            мир.method_14199(new class_2388(class_2398.field_11217, s), середина.field_1352,
                    середина.field_1351, середина.field_1350, 6, 0.3, 0.3, 0.3, 0.02);
        }
        // The floor of one tick keeps the step at most 1.0; a block needing 30 ticks gains 1/30
        // per call, reaching 0.5 and crack stage 5 after 15 calls.
        double тиков = Math.max(1.0, Breaking.ticks(мир, где, s, who));
        сделано += 1.0 / тиков;
        // Crack stage is a tenth of progress, capped at 9.
        мир.method_8517(who.method_5628(), где, Math.min(9, (int) (сделано * 10.0)));
        if (сделано < 1.0) {
            return false;
        }
        // -1 clears the crack overlay before the block is broken with drops and the drops are
        // picked up; clearing бьёт makes the next call start fresh.
        мир.method_8517(who.method_5628(), где, -1);
        мир.method_8651(где, true, who);
        who.подобрать(где);
        бьёт = null;
        return true;
    }

    /**
     * Counts one log, moves р.дерево to the first still-standing log as the resume point, and
     * wears the axe by one; if no log stands, р.дерево keeps its old value.
     */
    private void срубил(BoryaEntity who, class_3218 мир, Request р) {
        рублю = null;
        р.нарублено++;
        for (class_2338 б : дерево.брёвна()) {
            if (мир.method_8320(б).method_27852(дерево.порода())) {
                р.дерево = б;
                break;
            }
        }
        class_1799 топор = who.method_6047();
        if (Axes.ступень(топор) > 0) {
            топор.method_7970(1, who, class_1304.field_6173);
            if (who.method_6047().method_7960() && Axes.лучший(who).method_7960()) {
                // Math.min only ever lowers the target; a broken axe with no spare caps the job at
                // 16 logs and records "топор" as the reason.
                р.сколько = Math.min(р.сколько, 16);
                р.бросил = "топор";
                McFriend.LOGGER.info("Боря: дрова — топор сломался, запасного нет ({}/{})",
                        р.нарублено, р.сколько);
            }
        }
    }

    private void деревоКончилось(BoryaEntity who, class_3218 мир, Request р) {
        // The message lists at most four logs that are still standing, along with the block the
        // entity stands on.
        McFriend.LOGGER.info("Боря: дрова — дерево у {} всё ({}/{}), осталось брёвен {}{}",
                дерево.низ().method_23854(), р.нарублено, р.сколько, дерево.осталось(мир),
                дерево.осталось(мир) == 0 ? ""
                        : " " + дерево.брёвна().stream()
                        .filter(б -> мир.method_8320(б).method_27852(дерево.порода())).limit(4L)
                        .map(class_2382::method_23854).toList() + ", стою "
                        + who.method_24515().method_23854());
        who.роща().срубил(мир, дерево);
        // The base and every saved log are banned before the saved list is cleared, so a later
        // search cannot pick this tree again.
        р.нельзя.add(дерево.низ().method_10063());
        for (long к : р.брёвнаДерева) {
            р.нельзя.add(к);
        }
        р.брёвнаДерева.clear();
        дерево = null;
        стоять = null;
        р.дерево = null;
        // A job still up high goes to the descent step before anything else.
        if (наВысоте(р)) {
            р.шаг = Request.Step.СПУСК;
            return;
        }
        if (р.помощь) {
            // Help mode keeps searching while the player's session is alive and the job was not
            // given up for a non-axe reason; otherwise it moves on to delivery.
            р.шаг = !сессияКончилась(who, мир, р) && !бросил(р)
                    ? Request.Step.ИСКАТЬ : кудаНести(who, мир, р);
            return;
        }
        рубитьДальше(who, мир, р);
    }

    /** Gave up for a reason other than a broken axe. */
    private static boolean бросил(Request р) {
        // An empty reason means nothing was given up; a broken axe alone does not count.
        return !р.бросил.isEmpty() && !"топор".equals(р.бросил);
    }

    /** Starts helping a player who is chopping nearby right now. */
    private static boolean помочь(BoryaEntity who, class_3218 мир) {
        // Runs only on every twentieth tick of the entity's age.
        if (who.field_6012 % 20 != 0) {
            return false;
        }
        Task сейчас = who.tasks().current();
        // && binds tighter than ||, so the first clause is a task that is neither NothingToDo nor
        // Follow, and any of the other conditions also blocks help.
        if (сейчас != null && !(сейчас instanceof NothingToDo) && !(сейчас instanceof Follow)
                || who.злится() || Tiredness.устал(who) || дождь(мир, who) || who.ordered()) {
            return false;
        }
        for (class_3222 ты : мир.method_18456()) {
            Chops.ChopEvent р = Chops.последняя(ты.method_5667());
            // The player must have chopped within 100 ticks, with an axe step of 2 or less, within
            // 24 blocks of the entity, and in a series other than the one stored by
            // who.помощьНеНадо().
            if (р != null && мир.method_8510() - р.когда() <= РУБИШЬ_СЕЙЧАС && р.топор() <= 2
                    && !(who.method_5707(class_243.method_24953(р.где())) > ВИДИТ_РУБКУ * ВИДИТ_РУБКУ)
                    && Chops.серия(ты.method_5667()) != who.помощьНеНадо()) {
                Request помощь = new Request(ты.method_5667(), р.где());
                помощь.помощь = true;
                помощь.сколько = ПОМОЩЬ_БЕЗ_СЧЁТА;
                // The follow setting is saved in the request and switched off while the help job
                // runs.
                помощь.заМной = who.switched("ходить за мной");
                if (помощь.заМной) {
                    who.flip("ходить за мной", false);
                }
                who.дрова(помощь);
                McFriend.LOGGER.info("Боря: дрова — ты рубишь {} {}, ищу дерево рядом",
                        р.порода(),
                        р.топор() == 0 ? "руками" : "топором " + р.топор());
                return true;
            }
        }
        return false;
    }

    public static boolean помочьПоКнопке(BoryaEntity who) {
        // Applies only to a server-world entity that has no wood job and whose mine is not locked.
        return who.method_37908() instanceof class_3218 мир
                && (who.дрова() == null && !who.шахта().заперта() && помочь(who, мир));
    }

    private void сказатьПроДерево(BoryaEntity who, class_3218 мир, Request р, Trees.FoundTree д) {
        class_3222 ты = игрок(мир, р);
        // Distance is horizontal, from the player to the tree base.
        boolean далеко = ты != null && Math.hypot(ты.method_23317() - д.низ().method_10263(),
                ты.method_23321() - д.низ().method_10260()) > УХОДИТ_ДАЛЕКО;
        // The far-tree line is spoken once per request and also sets взялсяРядом, so the help line
        // is not added afterward.
        if (далеко && !р.далекоСказал) {
            р.далекоСказал = true;
            р.взялсяРядом = true;
            who.ответить(Lines.ДРОВА_ДАЛЕКО, ты);
            McFriend.LOGGER.info("Боря: дрова — дерево вдали, говорю и иду");
        } else if (!р.взялсяРядом) {
            р.взялсяРядом = true;
            if (ты != null) {
                who.ответить(Lines.ДРОВА_ПОМОГУ, ты);
            }
        }
    }

    /**
     * Series in which the no-trees line was last spoken; -1 means none yet, so that line is said
     * once per series.
     */
    private long отказалВСерии = -1;
    static final double ЖДАТЬ_РЯДОМ = 3.0;
    static final int ПОИСКАТЬ_СНОВА = 40;
    /** Logs of the tree the player is chopping himself. */
    private final List<net.minecraft.class_2338> твоёБрёвна = new ArrayList<>();
    /**
     * These match the box that твоёСейчас scans: 2 blocks to each side and from 2 below to 14
     * above the chop spot.
     */
    static final int ТВОЁ_ВБОК = 2, ТВОЁ_ВВЕРХ = 14;
    static final double ШАГ_СКОРОСТЬ = 0.216;
    static final int МОСТ_МАКС = 4;

    /**
     * False for an empty list, and once every one of the player's logs is gone.
     */
    private boolean твоёСтоит(net.minecraft.class_3218 мир) {
        for (net.minecraft.class_2338 б : твоёБрёвна)
            if (net.jalvetra.friend.wood.Trees.бревно(мир.method_8320(б))) return true;
        return false;
    }

    /** No tree to help with: stay by the player and look again from time to time. */
    private void ждать(BoryaEntity who, class_3218 мир, Request р) {
        class_3222 ты = игрок(мир, р);
        // Waiting lasts only while the player is online, the session is alive and the player's own
        // tree still stands; otherwise the job moves on to delivery.
        if (ты != null && !сессияКончилась(who, мир, р) && твоёСтоит(мир)) {
            if (!подождуСказал) {
                подождуСказал = true;
                long серия = Chops.серия(р.чей);
                // After some logs, the entity says it will wait; with none, it says there are no
                // trees, once per series.
                if (р.нарублено > 0) {
                    Remark.сказать(who, Lines.ДРОВА_ПОДОЖДУ, this);
                } else if (серия != отказалВСерии) {
                    отказалВСерии = серия;
                    Remark.сказать(who, Lines.ДРОВА_ДЕРЕВЬЕВ_НЕТ, this);
                }
                McFriend.LOGGER.info("Боря: дрова — помогаю, а деревьев и в {} блоках нет; жду тебя",
                        ДАЛЬШЕ_ОТ_ТЕБЯ);
            }
            смотретьНа(who, ты);
            // Every 40 ticks of world time, the job goes back to the search step.
            if (мир.method_8510() >= ждуИскатьВ) {
                ждуИскатьВ = мир.method_8510() + ПОИСКАТЬ_СНОВА;
                р.шаг = Request.Step.ИСКАТЬ;
                return;
            }
            // On reaching 3 blocks from the player, movement stops only if it is still the same
            // trip that was recorded.
            if (подойти(who, ты.method_24515(), ЖДАТЬ_РЯДОМ) && trip >= 0 && who.trip() == trip) {
                who.stop();
                trip = -1;
            }
            return;
        }
        р.шаг = кудаНести(who, мир, р);
    }

    private boolean сессияКончилась(BoryaEntity who, class_3218 мир, Request р) {
        Chops.ChopEvent ты = Chops.последняя(р.чей);
        class_3222 игрок = игрок(мир, р);
        // The session ends with no chop record, no player in this world, a last chop older than
        // 600 ticks, or the player more than 32 blocks (1024 squared) from the chop spot.
        return ты == null || игрок == null || мир.method_8510() - ты.когда() > 600L
                || игрок.method_5707(class_243.method_24953(ты.где())) > 1024.0;
    }

    private static boolean ушёлОтРубки(class_3218 мир, Request р) {
        Chops.ChopEvent рубка = Chops.последняя(р.чей);
        class_3222 игрок = игрок(мир, р);
        // Only the distance part of сессияКончилась; a missing record or player gives false here.
        return рубка != null && игрок != null
                && игрок.method_5707(class_243.method_24953(рубка.где())) > 1024.0;
    }

    /** Marks the trees around the player's chopping spot as not ours. */
    private void твоёСейчас(class_3218 мир, Request р, class_2338 гдеРубишь) {
        // The list is rebuilt from a 5×17×5 box around the spot on each call.
        твоёБрёвна.clear();
        for (class_2338 p : class_2338.method_10097(гдеРубишь.method_10069(-2, -2, -2),
                гдеРубишь.method_10069(ТВОЁ_ВБОК, ТВОЁ_ВВЕРХ, ТВОЁ_ВБОК))) {
            // Logs already taken in by a tree found earlier in this scan are skipped.
            if (Trees.бревно(мир.method_8320(p)) && !твоёБрёвна.contains(p)) {
                Trees.FoundTree твоё = Trees.разглядеть(мир, p.method_10062(), null, true);
                // A log that cannot be read as a tree bans only its own position.
                if (твоё == null) {
                    р.нельзя.add(p.method_10063());
                    continue;
                }
                твоёБрёвна.addAll(твоё.брёвна());
                // The base and every log of the player's tree are banned, so the helper's search
                // leaves that tree to the player.
                р.нельзя.add(твоё.низ().method_10063());
                for (class_2338 б : твоё.брёвна()) {
                    р.нельзя.add(б.method_10063());
                }
            }
        }
    }

    /** Centres on the block and jumps to put a pillar block underneath; false if that is impossible. */
    private boolean начатьПрыжок(BoryaEntity who, class_3218 мир, Request р) {
        // True means the jump is still under way; while airborne it simply waits, until the
        // counter passes 20.
        if (!who.method_24828() && неНаЗемле++ < 20) {
            return true;
        }
        неНаЗемле = 0;
        class_2338 ноги = who.method_24515();
        // Headroom is checked up to the entity's height rounded up, so a height of 1.8 checks two
        // blocks above the feet.
        int рост = (int) Math.ceil(who.method_17682());
        for (int i = 1; i <= рост; i++) {
            class_2338 над = ноги.method_10086(i);
            class_2680 s = мир.method_8320(над);
            // Leaves overhead get one tick of breaking per call, and the jump waits until they are
            // gone.
            if (s.method_26204() instanceof class_2397) {
                удар(who, мир, над, s);
                return true;
            }
            // Any other block with a collision shape overhead makes the pillar impossible.
            if (!s.method_26220(мир, над).method_1110()) {
                return false;
            }
        }
        if (чемСтавить(who, !р.столбКТебе).method_7960()) {
            McFriend.LOGGER.info("Боря: дрова — столб ставить нечем");
            return false;
        }
        who.stop();
        class_243 середина = new class_243(ноги.method_10263() + 0.5, who.method_23318(),
                ноги.method_10260() + 0.5);
        // Farther than 0.05 from the centre, the entity steps toward it and tries again on the
        // next call.
        if (who.method_19538().method_1022(середина) > 0.05) {
            шагнуть(who, мир, середина, false);
            return true;
        }
        // Snaps to the exact centre, keeping its current rotation, before the jump so the block
        // placed below lines up under the feet.
        who.method_5808(середина.field_1352, середина.field_1351, середина.field_1350,
                who.method_36454(), who.method_36455());
        who.method_5993().method_6233();
        // Records the jump's starting block and time.
        прыгнулС = ноги.method_10062();
        прыгнулВ = мир.method_8510();
        return true;
    }

    /*
     * Lifts the `BoryaEntity` toward tree logs and takes the lift apart again. It jumps and places a
     * block in the cell it left, which builds `р.столб`. It lays a short `р.мост` sideways toward a
     * log of `дерево`. Afterwards it walks back over the bridge and chops both lists down. `Request р`
     * keeps the placed positions in placement order, so the last entry is always the newest block.
     * `шагнуть` only records a smooth step, and `шагает` must then be called once per tick until it
     * returns false. `прыжок`, `шагнуть` and `поставить` push `паузаДо` forward so the caller can wait
     * out the motion.
     */

    /**
     * Cell the jump started from; `прыжок` dereferences it without a check, so it must be non-null
     * while a jump is running, and both outcomes clear it.
     */
    private class_2338 прыгнулС;
    /**
     * World tick of the jump, used for the 12-tick fallback in `прыжок`.
     */
    private long прыгнулВ;
    private class_243 шагОт;
    private class_243 шагКуда;
    private int шагТик;
    /**
     * Length of the current step in ticks, at least 2.
     */
    private int шагТиков;
    /**
     * When set with `столбКТебе`, `поставить` never spends logs.
     */
    private Request просьба;

    /** Тик, с которого иду обратно к верху столба; -1 — не иду. */
    private long кВерхуС = -1;
    /**
     * Runs each tick of a jump. It holds the entity centred over `прыгнулС` and waits until the
     * feet reach one block above the cell, or until more than 12 ticks have passed. Example: for
     * cell y=64, feet at 65.0 count as high enough. It then fills the cell and clears the jump
     * either way.
     */
    private void прыжок(BoryaEntity who, class_3218 мир, Request р) {
        class_2338 клетка = прыгнулС;
        net.minecraft.class_243 v = who.method_18798();
        // Horizontal velocity is zeroed and vertical kept, so the jump stays straight up over the
        // cell.
        who.method_18800(0, v.field_1351, 0);
        who.method_5808(клетка.method_10263() + 0.5, who.method_23318(),
                клетка.method_10260() + 0.5, who.method_36454(), who.method_36455());
        boolean выше = who.method_23318() >= клетка.method_10264() + 1.0;
        boolean долго = мир.method_8510() - прыгнулВ > 12;
        if (!выше && !долго) return;

        net.minecraft.class_2680 вНогах = мир.method_8320(клетка);
        // A non-air block that passes the `method_45474` check is broken first, so the cell is air
        // before the air check below.
        if (!вНогах.method_26215() && вНогах.method_45474()) {
            мир.method_8651(клетка, false, who);
        }
        if (мир.method_8320(клетка).method_26215()
                && поставить(who, мир, клетка, р.столб)) {
            McFriend.LOGGER.info("Боря: дрова — столб: блок {} в {} ({}, тиков {})",
                    р.столб.size(), клетка.method_23854(),
                    выше ? "в прыжке" : "подставил", мир.method_8510() - прыгнулВ);
            // On the timeout path the feet never rose, so the entity is moved onto the top of the
            // new block instead of being left inside it.
            if (!выше) who.method_5808(клетка.method_10263() + 0.5, клетка.method_10264() + 1.0,
                    клетка.method_10260() + 0.5, who.method_36454(), who.method_36455());
            прыгнулС = null;
            // A 4-tick pause after a successful placement.
            паузаДо = мир.method_8510() + 4;
        } else {
            McFriend.LOGGER.info("Боря: дрова — столб: не поставил в {} ({}), выше {}, тиков {}",
                    клетка.method_23854(), мир.method_8320(клетка).method_26204(),
                    выше, мир.method_8510() - прыгнулВ);
            прыгнулС = null;
        }
    }

    static class_1799 чемСтавить(BoryaEntity who) { return чемСтавить(who, true); }

    /**
     * Чем ставить блок: сперва брёвна, если можно, иначе любой годный блок из мешка.
     */
    static class_1799 чемСтавить(BoryaEntity who, boolean брёвна) {
        // First pass returns the first stack with the log tag, if logs are allowed. The second
        // pass returns the first stack `Moves.canLayWith` accepts, skipping logs when `брёвна` is
        // false. It returns the empty-stack constant when nothing fits.
        class_1263 мешок = who.bag();
        if (брёвна) for (int i = 0; i < мешок.method_5439(); i++)
            if (мешок.method_5438(i).method_31573(class_3489.field_15539))
                return мешок.method_5438(i);
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (Moves.canLayWith(s) && (брёвна || !s.method_31573(class_3489.field_15539)))
                return s;
        }
        return class_1799.field_8037;
    }

    /** сколько блоков НЕ брёвен уже везёт в мешке. */
    static int сколькоНеБрёвен(BoryaEntity who) {
        class_1263 мешок = who.bag();
        int n = 0;
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            // Sums stack sizes. Example: 10 and 5 in two accepted non-log stacks give 15.
            if (Moves.canLayWith(s) && !s.method_31573(class_3489.field_15539)) n += s.method_7947();
        }
        return n;
    }

    private boolean безБрёвен() { return просьба != null && просьба.столбКТебе; }

    /**
     * я уже на своей постройке (её блок под ногами)?
     */
    private boolean наСвоём(BoryaEntity who, Request р) {
        class_2338 под = who.method_24515().method_10074();
        return р.столб.contains(под) || р.мост.contains(под);
    }

    /**
     * Поставленный блок больше не считается бревном дерева.
     */
    private void неДерево(Request р, class_2338 где) {
        // The tree record is rebuilt without this position so a placed log-tag block is not later
        // taken for a tree log. The key is also removed from `р.брёвнаДерева` whether or not
        // `дерево` held it.
        if (дерево != null && дерево.брёвна().contains(где)) {
            java.util.List<class_2338> без = new java.util.ArrayList<>(дерево.брёвна());
            без.remove(где);
            дерево = new Trees.FoundTree(дерево.низ(), дерево.порода(), java.util.List.copyOf(без),
                    дерево.гигант(), дерево.твоё());
        }
        р.брёвнаДерева.rem(где.method_10063());
    }

    /**
     * поставить один блок из мешка в `где` и записать его в `куда`.
     */
    private boolean поставить(BoryaEntity who, class_3218 мир, class_2338 где, java.util.List<class_2338> куда) {
        // Fails with no usable stack or a non-block item. Otherwise it sets the block's default
        // state, plays its place sound, emits a game event, swings the main hand, takes one item
        // and records the position in `куда`.
        class_1799 чем = чемСтавить(who, !безБрёвен());
        if (чем.method_7960() || !(чем.method_7909() instanceof class_1747 блок)) return false;
        net.minecraft.class_2680 s = блок.method_7711().method_9564();
        мир.method_8652(где, s, 3);
        мир.method_8396(null, где, s.method_26231().method_10598(),
                net.minecraft.class_3419.field_15245, 1.0f, 0.8f);
        мир.method_43276(class_5712.field_28164, где,
                class_5712.class_7397.method_43286(who, s));
        who.method_6104(class_1268.field_5808);
        чем.method_7934(1);
        куда.add(где.method_10062());
        if (просьба != null) неДерево(просьба, где);
        return true;
    }

    /**
     * Спуск: сперва назад по мостику, потом разбирает столб под ногами.
     */
    private void спуск(BoryaEntity who, class_3218 мир, Request р) {
        // The pending `поиск` is advanced one step per call even while descending.
        if (поиск != null && !поиск.готов()) поиск.шаг(мир);
        // Order matters: the bridge is undone first, then the pillar, and `слез` runs only once
        // both lists are empty.
        if (!р.мост.isEmpty()) {
            назадПоМосту(who, мир, р);
            return;
        }
        if (р.столб.isEmpty()) {
            слез(who, мир, р);
            return;
        }
        if (!who.method_24828()) return; // в полёте не руби ноги
        class_2338 под = who.method_24515().method_10074();
        int i = р.столб.indexOf(под);
        // Сошёл со столба, а столб к тебе — вернуться наверх, но не дольше 600 тиков.
        if (i < 0 && р.столбКТебе) {
            class_2338 наВерх = р.столб.get(р.столб.size() - 1).method_10084();
            if (кВерхуС < 0) кВерхуС = мир.method_8510();
            // Within 1.5 horizontally and 0.6 vertically it steps instead of walking. Example: top
            // block (10,70,5) gives target (10.5, 71, 5.5).
            if (Math.hypot(who.method_23317() - наВерх.method_10263() - 0.5,
                    who.method_23321() - наВерх.method_10260() - 0.5) <= 1.5
                    && Math.abs(who.method_23318() - наВерх.method_10264()) < 0.6) {
                шагнуть(who, мир, new class_243(наВерх.method_10263() + 0.5, наВерх.method_10264(),
                        наВерх.method_10260() + 0.5), true);
                return;
            }
            if (мир.method_8510() - кВерхуС < КВЕРХУ_ЖДАТЬ) {
                подойти(who, наВерх, 0.45);
                return;
            }
            // Logged once, on the exact 600th tick. From then on it falls through to
            // `разобратьСЗемли`, because `кВерхуС` is reset only when standing on the pillar
            // again.
            if (мир.method_8510() - кВерхуС == КВЕРХУ_ЖДАТЬ)
                McFriend.LOGGER.info("Боря: дрова — к верху столба не вернуться: разбираю, что достану");
        } else if (i >= 0) кВерхуС = -1;

        // Не на столбе: разобрать, что осталось, с земли.
        if (i < 0) {
            if (разобратьСЗемли(who, мир, р)) слез(who, мир, р);
            return;
        }

        if (рублю == null || !рублю.equals(под)) рублю = под;
        net.minecraft.class_2680 s = мир.method_8320(под);
        // The block at index `i` leaves the list when it is already air or `удар` returns true.
        // Otherwise the same block is hit again on the next call.
        if (s.method_26215() || удар(who, мир, под, s)) {
            р.столб.remove(i);
            рублю = null;
        }
    }

    /**
     * Плавный шаг в точку `куда` за несколько тиков.
     */
    private void шагнуть(BoryaEntity who, class_3218 мир, class_243 куда, boolean лицом) {
        // Cancels navigation and forgets the trip, so the interpolated step is the only motion.
        who.stop();
        trip = -1;
        class_243 от = who.method_19538();
        double вбок = Math.hypot(куда.field_1352 - от.field_1352, куда.field_1350 - от.field_1350);
        double даль = вбок + Math.abs(куда.field_1351 - от.field_1351);
        шагОт = от;
        шагКуда = куда;
        шагТик = 0;
        // The step moves at 0.144 blocks per tick. Example: 1 block sideways plus 1 up gives
        // `даль` 2, so ceil(13.9) = 14 ticks and a pause of 16 ticks.
        шагТиков = Math.max(2, (int) Math.ceil(даль / 0.144));
        паузаДо = мир.method_8510() + шагТиков + 2;
        if (лицом && вбок > 0.3) { // смотрит туда, куда ступает
            // The yaw comes from atan2 of dz and dx in degrees minus 90. It is applied to all
            // three rotations so body and head agree.
            float угол = (float) (Math.atan2(куда.field_1350 - от.field_1350,
                    куда.field_1352 - от.field_1352) * (180.0 / Math.PI)) - 90.0f;
            who.method_36456(угол);
            who.method_5636(угол);
            who.method_5847(угол);
        }
    }

    /**
     * Ведёт начатый шаг; true, пока шаг не кончился.
     */
    private boolean шагает(BoryaEntity who) {
        // Horizontal progress eases over the whole step. A rise completes in the first half and a
        // drop only in the second, so it climbs before moving over an edge and moves over before
        // dropping. Example: at t=0.25 a rise is at 0.5 and sideways progress is 0.156.
        if (шагКуда == null) return false;
        шагТик++;
        double t = Math.min(1.0, (double) шагТик / шагТиков);
        double вбок = плавно(t); // по земле вперёд
        double вверх = шагКуда.field_1351 >= шагОт.field_1351
                ? плавно(Math.min(1.0, 2 * t)) // подъём в первой половине шага
                : плавно(Math.max(0.0, 2 * t - 1)); // спуск во второй половине
        double x = шагОт.field_1352 + (шагКуда.field_1352 - шагОт.field_1352) * вбок;
        double y = шагОт.field_1351 + (шагКуда.field_1351 - шагОт.field_1351) * вверх;
        double z = шагОт.field_1350 + (шагКуда.field_1350 - шагОт.field_1350) * вбок;
        // Zeroing velocity every tick keeps physics from adding drift to the set position.
        who.method_18799(net.minecraft.class_243.field_1353); // скорость не копится
        who.method_5814(x, y, z);
        // After the last tick the step fields are cleared, so later calls return false at once.
        if (t < 1.0) return true;
        шагКуда = null;
        шагОт = null;
        return false;
    }

    /**
     * Сглаживание 3t² − 2t³.
     */
    private static double плавно(double t) { return t * t * (3.0 - 2.0 * t); }

    /**
     * Мостик к ближайшему бревну того же дерева на высоте ног; true — занят мостиком.
     */
    private boolean мостик(BoryaEntity who, class_3218 мир, Request р) {
        // The bridge is capped at 4 blocks.
        if (р.мост.size() >= МОСТ_МАКС || дерево == null) return false;
        if (!who.method_24828()) {
            if (неНаЗемле >= 20)
                McFriend.LOGGER.info("Боря: дрова — мостик: секунду не на земле, стою в {}",
                        who.method_19538());
            // Reports busy for the first 20 airborne calls. From the 20th on it logs and returns
            // false on every call until landing.
            return неНаЗемле++ < 20;
        }
        неНаЗемле = 0;
        class_2338 ноги = who.method_24515();
        class_2338 цель = null;
        double ближе = Double.MAX_VALUE;
        // Picks the log of the tree's kind nearest horizontally, among those within 3 blocks of
        // foot height.
        for (class_2338 б : дерево.брёвна()) {
            if (мир.method_8320(б).method_27852(дерево.порода())
                    && Math.abs(б.method_10264() - ноги.method_10264()) <= 3) {
                double d = Math.hypot(б.method_10263() - ноги.method_10263(),
                        б.method_10260() - ноги.method_10260());
                if (d < ближе) {
                    цель = б;
                    ближе = d;
                }
            }
        }
        if (цель != null && ближе >= 1.5) {
            int dx = цель.method_10263() - ноги.method_10263();
            int dz = цель.method_10260() - ноги.method_10260();
            // The step goes one block along the axis with the larger offset, toward its sign, and
            // ties go to x. Example: dx=3, dz=-1 steps toward +x.
            class_2350 к = Math.abs(dx) >= Math.abs(dz)
                    ? (dx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                    : (dz > 0 ? class_2350.field_11035 : class_2350.field_11043);
            class_2338 куда = ноги.method_10093(к);
            int рост = (int) Math.ceil(who.method_17682());
            // Где встать — должно быть свободно на весь рост; листву срубаю.
            for (int k = 0; k < рост; k++) {
                class_2338 c = куда.method_10086(k);
                class_2680 s = мир.method_8320(c);
                if (s.method_26204() instanceof class_2397) {
                    удар(who, мир, c, s);
                    return true;
                }
                if (!s.method_26220(мир, c).method_1110()) {
                    McFriend.LOGGER.info("Боря: дрова — мостик: дальше {} ({})",
                            c.method_23854(), s.method_26204());
                    return false;
                }
            }
            class_2338 опора = куда.method_10074();
            class_2680 под = мир.method_8320(опора);
            if (под.method_26204() instanceof class_2397) {
                удар(who, мир, опора, под);
                return true;
            }
            // A solid top face is used as is. Air, or a block passing the `method_45474` check, is
            // replaced by a new bridge block recorded in `р.мост`.
            if (!под.method_26215() && !под.method_45474()) {
                if (!под.method_26206(мир, опора, class_2350.field_11036)) {
                    McFriend.LOGGER.info("Боря: дрова — мостик: не на что встать у {} ({})",
                            опора.method_23854(), под.method_26204());
                    return false;
                }
            } else {
                if (!под.method_26215()) мир.method_8651(опора, false, who);
                if (!поставить(who, мир, опора, р.мост)) return false;
            }
            шагнуть(who, мир, new class_243(куда.method_10263() + 0.5, куда.method_10264(),
                    куда.method_10260() + 0.5), true);
            McFriend.LOGGER.info("Боря: дрова — мостик: блок {} к ветке у {}, шагаю {} тиков",
                    р.мост.size(), цель.method_23854(), шагТиков);
            return true;
        }
        if (цель == null && дерево.осталось(мир) > 0) {
            McFriend.LOGGER.info("Боря: дрова — мостик: веток на высоте ног ±3 нет (ноги {})",
                    ноги.method_23854());
        } else if (цель != null) {
            McFriend.LOGGER.info("Боря: дрова — мостик: ветка у {} рядом, а не достать",
                    цель.method_23854());
        }
        return false;
    }

    /**
     * Назад по мостику: отступает на предыдущий блок и срубает последний.
     */
    private void назадПоМосту(BoryaEntity who, class_3218 мир, Request р) {
        if (!who.method_24828()) return;
        class_2338 под = who.method_24515().method_10074();
        class_2338 последний = р.мост.get(р.мост.size() - 1);
        // Не на своём — мостик разбирать как остаток столба.
        if (!р.мост.contains(под) && !р.столб.contains(под)) {
            р.столб.addAll(р.мост);
            р.мост.clear();
            return;
        }
        if (под.equals(последний)) {
            // It steps back onto the previous bridge block, or onto the pillar top when only one
            // bridge block is left. The +1.0 puts the feet on top of it.
            class_2338 назад = р.мост.size() >= 2 ? р.мост.get(р.мост.size() - 2)
                    : р.столб.isEmpty() ? null : р.столб.get(р.столб.size() - 1);
            if (назад == null) {
                р.столб.addAll(р.мост);
                р.мост.clear();
                return;
            }
            шагнуть(who, мир, new class_243(назад.method_10263() + 0.5, назад.method_10264() + 1.0,
                    назад.method_10260() + 0.5), true);
            return;
        }
        // Only once the entity is off the last block is that block chopped.
        class_2680 s = мир.method_8320(последний);
        if (s.method_26215() || удар(who, мир, последний, s)) {
            р.мост.remove(р.мост.size() - 1);
            рублю = null;
        }
    }

    /** Где встать у низа остатка столба. */
    private class_2338 уОстатка;
    /** Куда сейчас смотрит: точка или сущность. */
    private Object взгляд;
    private Request.Step взглядШаг;
    static final double ГЛЯДИТ_НА_ПОДХОДЕ = 32.0;
    static final double СМОТРЕТЬ_НА_ДЕРЕВО = 5.0;
    static final double ДЕРЕВО_ВПЕРЕДИ = 60.0;
    static final int ЗАРАНЕЕ_ОСТАЛОСЬ = 3;
    static final double ВЫШЕ = 1.0;
    static final long ЖДАТЬ_СПУСКА = 1200L;
    static final long ПОПРОБОВАТЬ_СНОВА = 400L;
    private boolean вверхБросал;
    private class_243 тыГдеБросил;
    static final double ТЫ_НЕ_УБЕЖАЛ = 3.0;
    static final long БРОСИТЬ_НЕ_РАНЬШЕ = 20;
    static final long БРОСИТЬ_НЕ_ПОЗЖЕ = 40;
    private long броситьНеРаньше;
    private long броситьНеПозже;
    private long дойтиВ;
    static final double БРОСИТЬ_ОТСЮДА = 5.0;

    /**
     * Разобрать с земли остаток столба, если сбили с него; true — разбирать больше нечего.
     */
    private boolean разобратьСЗемли(BoryaEntity who, class_3218 мир, Request р) {
        // Blocks already broken by anything else are dropped first, so an emptied pillar ends at
        // once.
        р.столб.removeIf(б -> мир.method_8320(б).method_26215());
        if (р.столб.isEmpty()) {
            остатокДо = -1;
            уОстатка = null;
            return true;
        }
        if (остатокДо < 0) {
            // The 400-tick deadline is set once per cleanup and cleared whenever the cleanup ends.
            остатокДо = мир.method_8510() + 400L;
            McFriend.LOGGER.info("Боря: дрова — сбили со столба, разберу остаток с земли ({} бл)",
                    р.столб.size());
        }
        // Что достаю с места — ломаю, начиная снизу.
        class_2338 цель = достать(who, р.столб);
        if (цель != null) {
            // It stops only the trip this task started, so it can swing from where it stands.
            if (trip >= 0 && who.trip() == trip) {
                who.stop();
                trip = -1;
            }
            net.minecraft.class_2680 s = мир.method_8320(цель);
            if (удар(who, мир, цель, s)) р.столб.remove(цель);
            return false;
        }
        // Не достаю — иду встать рядом с нижним блоком.
        if (уОстатка == null) {
            // The standing spot is computed once and cached in `уОстатка`.
            class_2338 низ = р.столб.stream().min(java.util.Comparator.comparingInt(class_2382::method_10264)).orElseThrow();
            уОстатка = рядомСНизом(мир, низ, who);
        }
        boolean дошёл = уОстатка != null && подойти(who, уОстатка, 0.6);
        // It gives up when there is no standing spot, when the deadline has passed, or when it has
        // arrived and still reaches nothing.
        if (уОстатка == null || мир.method_8510() > остатокДо || дошёл) {
        } else return false;
        // Время вышло или дошёл, а достать нечем — оставляю остаток.
        McFriend.LOGGER.info("Боря: дрова — остаток столба не достать, оставляю {} бл",
                р.столб.size());
        р.столб.clear();
        остатокДо = -1;
        уОстатка = null;
        return true;
    }

    /**
     * Нижний из блоков, до которых дотянуться с места (до 4.5 от глаз).
     */
    private class_2338 достать(BoryaEntity who, java.util.List<class_2338> что) {
        class_243 глаза = who.method_33571();
        // Measures from the eyes to the block centre, keeps those within 4.5, and returns the
        // lowest. It returns null when none are in reach.
        return что.stream().filter(б -> глаза.method_1022(class_243.method_24953(б)) <= РУКА)
                .min(java.util.Comparator.comparingInt(class_2382::method_10264))
                .orElse(null);
    }

    /**
     * Ближайшее место рядом с нижним блоком, где можно стоять.
     */
    private static class_2338 рядомСНизом(class_3218 мир, class_2338 низ, BoryaEntity who) {
        int рост = (int) Math.ceil(who.method_17682());
        class_2338 лучшее = null;
        double ближе = Double.MAX_VALUE;
        // Checks 12 candidates: four horizontal neighbours, each at dy -1, 0 and +1. It keeps the
        // one nearest by squared distance to the entity's block.
        for (class_2350 к : class_2350.class_2353.field_11062)
            for (int dy = -1; dy <= 1; dy++) {
                class_2338 ноги = низ.method_10093(к).method_10086(dy);
                if (можноСтоять(мир, ноги, рост)) {
                    double d = ноги.method_10262(who.method_24515());
                    if (d < ближе) {
                        лучшее = ноги.method_10062();
                        ближе = d;
                    }
                }
            }
        return лучшее;
    }

    // ─── Взгляд ───

    private void смотреть(BoryaEntity who, class_243 куда) {
        Gaze.глазами(who, куда);
        взгляд = куда;
    }

    private void смотретьНа(BoryaEntity who, class_1297 кто) {
        Gaze.глазами(who, кто);
        взгляд = кто;
    }

    private void отпуститьВзгляд(BoryaEntity who) {
        if (взгляд != null) {
            Gaze.отпустить(who, взгляд);
            взгляд = null;
        }
    }

    private void глядетьНаПодходе(BoryaEntity who, class_3222 ты) {
        // It looks at the player only within `ГЛЯДИТ_НА_ПОДХОДЕ`, with line of sight, and with
        // `Gaze.вбокДо` below `ДЕРЕВО_ВПЕРЕДИ`. Otherwise it releases any held gaze.
        if (ты.method_5739(who) <= ГЛЯДИТ_НА_ПОДХОДЕ && who.method_6057(ты)
                && Gaze.вбокДо(who, ты.method_33571()) < ДЕРЕВО_ВПЕРЕДИ)
            смотретьНа(who, ты);
        else отпуститьВзгляд(who);
    }

    /*
     * Keeps one wood job's state across repeated calls: the current tree, a background scanner for the
     * next tree, the walk trip it sent, and the bookkeeping for items it has tossed. искатьЗаранее
     * starts the next tree search early, and кудаНести picks a Request.Step delivery mode from
     * р.бросил, distances and home. отдать runs the handoff: walk up, speak, toss, wait 60 ticks, pick
     * up what was left, then choose the next шаг. Almost every field is a deadline or flag shared
     * between these methods, so each call resumes where the previous one stopped.
     */

    /**
     * Deadline for collecting tossed items, -1 before collection starts; in отдать a non-negative
     * value also serves as the "had to pick up" flag.
     */
    private long подбираюДо = -1;

    /**
     * Counts re-tosses; отдать allows another only while it is below 2.
     */
    private int снова;

    // Starts looking for the next tree while the current one is almost felled.
    private void искатьЗаранее(BoryaEntity who, class_3218 мир, Request р) {
        // No early search when helping, with no tree, or when роща().гигант reports the tree.
        if (р.помощь || дерево == null || who.роща().гигант(дерево)) return;
        if (поиск == null) {
            int осталось = дерево.осталось(мир);
            // The scan starts only when at most 3 remain, the quota is not reached and бросил is
            // empty or "топор"; e.g. сколько 10, нарублено 6, осталось 3 gives 9 < 10, so it
            // starts, while осталось 4 returns.
            if (осталось > 3 || р.нарублено + осталось >= р.сколько
                    || !р.бросил.isEmpty() && !"топор".equals(р.бросил)) return;
            class_2338 где = р.далеко ? who.method_24515() : р.откуда;
            поиск = new Trees.TreeScanner(где, радиусПоиска(who, р));
        }
        // One шаг per call spreads the scan over many calls.
        if (!поиск.готов()) поиск.шаг(мир);
    }

    private void слез(BoryaEntity who, class_3218 мир, Request р) {
        // After the pole toward the player is taken down, the job finishes if no logs are carried;
        // otherwise logs go to the chest or stay with him.
        if (р.столбКТебе) {
            р.столбКТебе = false;
            кВерхуС = -1;
            if (!несётДрова(who)) {
                McFriend.LOGGER.info("Боря: дрова — столб к тебе разобрал, всё");
                готово(who, р, true);
                return;
            }
            McFriend.LOGGER.info("Боря: дрова — столб к тебе разобрал, брёвна при мне: {}",
                    who.дом().дом() != null ? "несу в сундук" : "ношу с собой");
            р.мимоТебя = true;
            вСундукИлиССобой(who, мир, р);
            return;
        }
        // If Sleep.тыЛёг holds, felling yields: the request goes back to ИДТИ and уступил is set.
        if (Sleep.тыЛёг(мир, who)) {
            р.спал = true;
            р.шаг = Request.Step.ИДТИ;
            уступил = true;
            return;
        }
        рубитьДальше(who, мир, р);
    }

    private Request.Step кудаНести(BoryaEntity who, class_3218 мир, Request р) {
        class_3222 ты = кому(who, мир, р);
        HomeMemory.Home дом = who.дом().дом();
        // For р.себе the result is ПРЯТАТЬСЯ only when бросил is "дождь" and home is over 100
        // blocks away horizontally; otherwise СУНДУК, even with no home.
        if (р.себе) return "дождь".equals(р.бросил) && дом != null
                && Math.hypot(дом.x() - who.method_23317(), дом.z() - who.method_23321()) > ДОМ_ДАЛЕКО ? Request.Step.ПРЯТАТЬСЯ : Request.Step.СУНДУК;
        if ("дождь".equals(р.бросил)) {
            // Rain order: player within 16 gives ОТДАТЬ; home within 100 gives ОТДАТЬ if
            // BoryaBed.вДоме places the player inside, else СУНДУК; otherwise ПРЯТАТЬСЯ. E.g. home
            // 80 away and player outside gives СУНДУК.
            if (ты != null && ты.method_5739(who) <= 16.0) return Request.Step.ОТДАТЬ;
            if (дом != null && Math.hypot(дом.x() - who.method_23317(), дом.z() - who.method_23321()) <= ДОМ_ДАЛЕКО)
                return ты != null && BoryaBed.вДоме(дом, ты.method_24515()) ? Request.Step.ОТДАТЬ : Request.Step.СУНДУК;
            return Request.Step.ПРЯТАТЬСЯ;
        }
        // Otherwise hand over when the player exists and either помощь is set or the distance is
        // at most 60.
        if (ты != null && (р.помощь || ты.method_5739(who) <= ТЫ_ДАЛЕКО)) return Request.Step.ОТДАТЬ;
        return дом != null ? Request.Step.СУНДУК : Request.Step.ПРИ_ВСТРЕЧЕ;
    }

    private void отдать(BoryaEntity who, class_3218 world, Request p) {
        class_3222 ты = кому(who, world, p);
        // In water and not tired, he swims for 40 more ticks while handing over.
        if (p.шаг == Request.Step.ОТДАТЬ && who.method_5799() && !Tiredness.устал(who)) {
            who.вплавьДо(world.method_8510() + 40L);
        }
        // After a toss the first 60 ticks only watch the player; then the pickup phase begins.
        if (бросилВ >= 0) {
            if (world.method_8510() - бросилВ < 60) {
                if (ты != null) смотреть(who, ты.method_33571());
                return;
            }
            if (подбираюДо < 0)
                McFriend.LOGGER.info("Боря: дрова — брошено {}: {}", брошено.size(),
                        брошено.stream().map(e -> e.method_6983() + (e.method_5805() ? " лежит у " + e.method_24515().method_23854() : " поднято")).toList());
            // Entities that are no longer alive have been picked up and drop out of the list.
            брошено.removeIf(e -> !e.method_5805());
            boolean done = подбираюДо >= 0;
            // Collecting continues while items remain and either collecting has not started or its
            // 200-tick deadline has not passed.
            if (!брошено.isEmpty() && (!done || world.method_8510() < подбираюДо)) {
                if (!done) {
                    // A snapshot gives the хочу predicate a fixed set while брошено keeps
                    // shrinking.
                    List<class_1542> list = new ArrayList<>(брошено);

                    who.хочу("обратно", лежит -> list.contains(лежит), world.method_8510() + 600L);
                    подбираюДо = world.method_8510() + 200L;
                    // A re-toss needs a player, fewer than 2 tries and one stack that влезет
                    // accepts; мешокПолон is set when no stack fits.
                    отдатьСнова = ты != null && снова < 2
                            && list.stream().anyMatch(e -> влезет(ты, e.method_6983()));
                    мешокПолон = ты != null && list.stream()
                            .noneMatch(e -> влезет(ты, e.method_6983()));
                    // After an upward toss neither applies; the player is asked to come down
                    // instead.
                    if (вверхБросал && ты != null) {
                        отдатьСнова = false;
                        мешокПолон = false;
                        спускайся(who, world, p, ты);
                    } else if (отдатьСнова) {
                        снова++;
                        // The remark is made only while the player is within 3 blocks of where
                        // they stood at the toss.
                        if (тыГдеБросил == null || ты.method_19538().method_1022(тыГдеБросил) < 3)
                            Remark.сказать(who, Lines.ДРОВА_ОТДАМ_СНОВА, this);
                        McFriend.LOGGER.info("Боря: дрова — не дотянулся до {} — подберу и отдам ещё раз", list.size());
                    } else {
                        Remark.сказать(who, Lines.ДРОВА_НЕ_ПОДНЯЛ, this);
                        McFriend.LOGGER.info("Боря: дрова — ты не поднял {} — подберу", list.size());
                    }
                }
                подойти(who, брошено.get(0).method_24515(), 0.6);
                return;
            }
            // Read before the reset: if true, this call returns with шаг unchanged, so the next
            // call tosses again.
            boolean again = отдатьСнова;
            брошено.clear();
            бросилВ = -1;
            подбираюДо = -1;
            отдатьСнова = false;
            вверхБросал = false;
            // A pending descent wait is handled by the branch below on later calls.
            if (p.ждуСпускаДо >= 0) return;
            if (again) return;
            if (p.столбКТебе && !p.столб.isEmpty()) {
                мешокПолон = false;
                p.шаг = Request.Step.СПУСК;
                return;
            }
            // Items had to be collected, none fit and logs are still carried: switch to МЕСТО and
            // retry after 200 ticks.
            if (done && мешокПолон && несётДрова(who)) {
                if (p.заМной) {
                    who.flip("ходить за мной", true);
                    p.заМной = false;
                }
                мешокПолон = false;
                p.шаг = Request.Step.МЕСТО;
                p.ждётДо = world.method_8510() + 200L;
                кончил = true;
                McFriend.LOGGER.info("Боря: дрова — держу у себя, отдам, когда у тебя будет место");
                return;
            }
            // The flag passed is true only when nothing had to be collected.
            готово(who, p, !done);
            return;
        }
        // МЕСТО needs the player within 16 with room per влезетЧтоНесёт, and ПРИ_ВСТРЕЧЕ needs
        // them within 60; otherwise only кончил is set.
        boolean strict = p.шаг == Request.Step.МЕСТО;
        boolean casual = p.шаг == Request.Step.ПРИ_ВСТРЕЧЕ;
        if (strict && (ты == null || ты.method_5739(who) > 16.0
                || !влезетЧтоНесёт(who, ты))) {
            кончил = true;
            return;
        }
        if (casual && (ты == null || ты.method_5739(who) > ТЫ_ДАЛЕКО)) {
            кончил = true;
            return;
        }
        // While helping, a player over 60 away triggers a Teleport.поближе attempt on every 20th
        // tick; success drops the walk and sets убежал for чтоСказать.
        if (p.помощь && ты != null && p.шаг == Request.Step.ОТДАТЬ
                && ты.method_5739(who) > ТЫ_ДАЛЕКО
                && who.field_6012 % 20 == 0
                && Teleport.поближе(who, ты)) {
            trip = -1;
            послан = null;

            p.убежал = true;
        }
        // The handoff is abandoned: descend the pole if one was built, else chest or ПРИ_ВСТРЕЧЕ.
        if (ты == null || !p.помощь && ты.method_5739(who) > ТЫ_ДАЛЕКО
                && p.шаг == Request.Step.ОТДАТЬ) {
            кТебеНиз = null;
            if (p.столбКТебе && !p.столб.isEmpty()) {
                p.шаг = Request.Step.СПУСК;
                return;
            }
            p.столбКТебе = false;
            p.шаг = who.дом().дом() != null ? Request.Step.СУНДУК : Request.Step.ПРИ_ВСТРЕЧЕ;
            p.ждуСпускаДо = -1;
            return;
        }
        // While кТебеНиз is set, столбКТебе must report true before anything else runs.
        if (кТебеНиз != null && !столбКТебе(who, world, p, ты)) return;
        // Waiting for the player to come down: after the 1200-tick deadline fall back, otherwise
        // approach with подойтиРаз.
        if (p.ждуСпускаДо >= 0) {
            if (world.method_8510() > p.ждуСпускаДо) {
                p.ждуСпускаДо = -1;
                p.шаг = who.дом().дом() != null ? Request.Step.СУНДУК : Request.Step.ПРИ_ВСТРЕЧЕ;
                отпуститьВзгляд(who);
                McFriend.LOGGER.info("Боря: дрова — не спустился за минуту: {}",
                        p.шаг == Request.Step.СУНДУК ? "несу в сундук" : "ношу с собой, отдам, когда до тебя можно будет дойти");
                return;
            }
            смотретьНа(who, ты);
            if (!подойтиРаз(who, world, ты.method_24515(), ПОДОЙТИ)) return;
            p.ждуСпускаДо = -1;
        } else if (!подойти(who, ты.method_24515(), ПОДОЙТИ)) {
            глядетьНаПодходе(who, ты);
            // A second failure after a descent wait postpones delivery by 400 ticks.
            if (p.ждалСпуска) {
                if (!неПодойти(who, world, ты)) return;
                рядомС = -1;
                p.шаг = Request.Step.ПРИ_ВСТРЕЧЕ;
                p.неРаньше = world.method_8510() + ПОПРОБОВАТЬ_СНОВА;
                кончил = true;
                McFriend.LOGGER.info("Боря: дрова — до тебя не дойти, ношу с собой, попробую позже");
                return;
            }
            if (!неПодойти(who, world, ты)) {
                // More than 5 blocks away, standing still for ДАЛЕКО_СТОИТ and тупик all holding
                // lead to кТебеИлиСундук.
                if (Math.hypot(ты.method_23317() - who.method_23317(), ты.method_23321() - who.method_23321()) > 5.0
                        && стоитНаМесте(who, world, ДАЛЕКО_СТОИТ) && тупик(who)) {
                    кТебеИлиСундук(who, world, p, ты);
                }
                return;
            }
            // A true неПодойти means tossing from here; издали selects the ДРОВА_БРОСАЮ lines.
            издали = true;
        }
        рядомС = -1;
        if (trip >= 0) {
            who.stop();
            trip = -1;
        }
        смотреть(who, ты.method_33571());
        long now = world.method_8510();
        // After a remark the toss waits at least 20 ticks, and up to 40 while the bubble talks;
        // e.g. a remark at 100 means no toss before 120 and a toss by 140.
        if (броситьНеПозже > 0) {
            if (now < броситьНеРаньше || now < броситьНеПозже && who.bubble().говорит()) return;
            броситьНеПозже = 0;
        } else if (who.bubble().говорит()) {
            return;
        }
        // The player counts as above when more than 1 block higher.
        boolean above = ты.method_23318() - who.method_23318() > 1;
        if (above && несётДрова(who) && !Toss.можноВверх(who, ты.method_19538())) {
            издали = false;
            спускайся(who, world, p, ты);
            return;
        }
        // The remark is made only while сказалОтдаю is false.
        if (!сказалОтдаю) {
            сказалОтдаю = true;
            class_2960 say = чтоСказать(who, p, above);
            издали = false;
            if (say != null && Remark.сказать(who, say, this)) {
                броситьНеРаньше = now + 20L;
                броситьНеПозже = now + 40L;
                return;
            }
        }
        // Items set aside by отложитьСвои are kept out of the toss and restored right after.
        List<class_1799> вес = отложитьСвои(who, p);
        int тебе = above ? бросьВверх(who, ты) : бросьТебе(who, ты);
        вернутьСвои(who, вес);
        // If nothing could go up and logs remain, the player is asked to come down.
        if (above && тебе == 0 && несётДрова(who)) {
            спускайся(who, world, p, ты);
            return;
        }
        // Remembered so the pickup phase asks the player down instead of re-tossing.
        вверхБросал = above && тебе > 0;
        McFriend.LOGGER.info("Боря: дрова — отдал тебе {} шт. ({}/{}, {})", тебе,
                p.нарублено, p.сколько, p.бросил.isEmpty() ? "всё" : p.бросил);
        if (тебе == 0) {
            if (p.столбКТебе && !p.столб.isEmpty()) {
                p.шаг = Request.Step.СПУСК;
                return;
            }
            готово(who, p, true);
            return;
        }
        // Starts the 60-tick watch; тыГдеБросил feeds the 3-block check.
        бросилВ = world.method_8510();
        тыГдеБросил = ты.method_19538();
    }

    private class_2960 чтоСказать(BoryaEntity who, Request р, boolean тыВыше) {
        // Earlier checks win; ушёл and убежал are cleared when read, and null means say nothing.
        if (р.шаг == Request.Step.МЕСТО) return Lines.ДРОВА_МЕСТО_ЕСТЬ;
        if (р.ушёл) {
            р.ушёл = false;
            return несётДрова(who) ? Lines.ДРОВА_ТЫ_УШЁЛ
                    : р.нарублено == 0 ? Lines.ДРОВА_НЕ_УСПЕЛ : null;
        }
        if (р.убежал && несётДрова(who)) {
            р.убежал = false;
            return Lines.ДРОВА_ТЫ_УБЕЖАЛ;
        }
        if (р.помощь && !несётДрова(who)) return null;
        if ("топор".equals(р.бросил)) return Lines.ДРОВА_ТОПОР_СЛОМАЛСЯ;
        if (издали) return тыВыше ? Lines.ДРОВА_БРОСАЮ_СНИЗУ : Lines.ДРОВА_БРОСАЮ_ОТСЮДА;
        if ("нет деревьев".equals(р.бросил) && р.нарублено == 0) return Lines.ДРОВА_НЕ_НАШЁЛ;
        if (р.шаг == Request.Step.ПРИ_ВСТРЕЧЕ) return Lines.ДРОВА_ПРИ_ВСТРЕЧЕ;
        if ("за мной".equals(р.бросил)) return несётДрова(who) ? Lines.ДРОВА_ДЕРЖИ : null;
        if ("нет деревьев".equals(р.бросил)) return Lines.ДРОВА_БОЛЬШЕ_НЕТ;
        return switch (р.бросил) {
            case "хватит", "не надо" -> Lines.ДРОВА_ХВАТИТ;
            case "устал" -> Tiredness.устал(who) ? Lines.ДРОВА_УСТАЛ : Lines.ДРОВА_ВЫСПАЛСЯ;
            case "дождь" -> Lines.ДРОВА_ДОЖДЬ_ДЕРЖИ;
            case "укрытие" -> Lines.ДРОВА_УКРЫТИЕ_ДЕРЖИ;
            case "из сундука" -> Lines.ДРОВА_ИЗ_СУНДУКА;
            default -> р.помощь ? Lines.ДРОВА_ПОМОГ_ДЕРЖИ : Lines.ДРОВА_ДЕРЖИ;
        };
    }

    /**
     * Only stacks passing упавшееСДерева are thrown; the first null from Toss.вверх stops the loop
     * and returns the partial count, and a slot is cleared only after its entity exists.
     */
    private int бросьВверх(BoryaEntity who, class_3222 ты) {
        class_1263 мешок = who.bag();
        int всего = 0;
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (s.method_7960() || !упавшееСДерева(s)) continue;
            class_1542 e = Toss.вверх(who, s, ты.method_19538());
            if (e == null) return всего;
            мешок.method_5447(i, class_1799.field_8037);
            всего += s.method_7947();
            брошено.add(e);
        }
        return всего;
    }

    /** Бросает тебе под ноги всё, что упало с дерева; возвращает, сколько бросил. */
    private int бросьТебе(BoryaEntity who, class_3222 ты) {
        class_1263 мешок = who.bag();
        int всего = 0;
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (s.method_7960() || !упавшееСДерева(s)) continue;
            брошено.add(Toss.подНоги(who, s, ты.method_19538()));
            мешок.method_5447(i, class_1799.field_8037);
            всего += s.method_7947();
        }
        return всего;
    }

    /** Влезет ли стопка тебе в мешок: есть пустое место или такая же неполная стопка. */
    private static boolean влезет(class_3222 ты, class_1799 s) {
        for (class_1799 т : ты.method_31548().field_7547)
            if (т.method_7960() || class_1799.method_31577(т, s) && т.method_7947() < т.method_7914()) return true;
        return false;
    }

    /** Влезет ли тебе хоть что-то из того, что он несёт с дерева. */
    static boolean влезетЧтоНесёт(BoryaEntity who, class_3222 ты) {
        class_1263 мешок = who.bag();
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (!s.method_7960() && упавшееСДерева(s) && влезет(ты, s)) return true;
        }
        return false;
    }

    /** Несёт ли твоё с дерева (своё в мешке не в счёт). */
    private boolean несётДрова(BoryaEntity who) {
        return несётТвоего(who, who.дрова()) > 0;
    }

    private void спускайся(BoryaEntity who, class_3218 мир, Request р, class_3222 ты) {
        // Gives the player 1200 ticks to come down and delays the first walk by 40.
        р.ждалСпуска = true;
        р.ждуСпускаДо = мир.method_8510() + ЖДАТЬ_СПУСКА;
        дойтиВ = мир.method_8510() + 40L;
        смотретьНа(who, ты);
        Remark.сказать(who, Lines.ДРОВА_СПУСКАЙСЯ, this);
        McFriend.LOGGER.info("Боря: дрова — тебе наверх не докинуть: «спускайся», жду минуту");
    }

    /**
     * Arrived when the horizontal distance to the block centre is at most довхода and the height
     * gap under 2.5; e.g. block x 10 and who.x 12.0 give dx 1.5. Otherwise a new walk is sent at
     * most every 40 ticks when ours is not running.
     */
    private boolean подойтиРаз(BoryaEntity who, class_3218 мир, class_2338 куда, double довхода) {
        double dx = who.method_23317() - (куда.method_10263() + 0.5);
        double dz = who.method_23321() - (куда.method_10260() + 0.5);
        if (Math.hypot(dx, dz) <= довхода
                && Math.abs(who.method_23318() - куда.method_10264()) < 2.5) return true;
        boolean идёт = trip >= 0 && who.trip() == trip;
        if (!идёт && мир.method_8510() >= дойтиВ) {
            дойтиВ = мир.method_8510() + 40L;
            послать(who, куда);
        }
        return false;
    }

    static final int БРОСИТЬ_ЧЕРЕЗ = 20;
    static final int БРОСИТЬ_НА_ХОДУ = 100;
    static final int КТЕБЕ_МАКС = 16;
    static final int КТЕБЕ_ИСКАТЬ = 6;
    /**
     * Passed to стоитНаМесте by отдать.
     */
    static final int ДАЛЕКО_СТОИТ = 40;
    static final int КВЕРХУ_ЖДАТЬ = 600;
    /**
     * When non-null, отдать goes through столбКТебе; it is cleared when the handoff is abandoned.
     */
    private class_2338 кТебеНиз;
    private int кТебеВерх;

    // сундукШаг: 1 — идёт к сундуку, 2 — кладёт брёвна, 3 — закрывает
    /** В сундук дома: дойти домой, найти сундук с местом, положить туда брёвна и доложить тебе. */
    private void вСундук(BoryaEntity who, class_3218 w, Request р) {
        if (р.себе) { домойСебе(who, w, р); return; }
        HomeMemory.Home дом = who.дом().дом();
        if (сундукШаг < 1 || сундукШаг > 3) {
            if (дом == null || домойНекуда || !несётДрова(who)) { вСундукИлиССобой(who, w, р); return; }
            if (!дошёлДомой(who, w, дом)) {
                // After more than 5 walks home without arriving, home counts as out of reach.
                if (домойПослал > 5) { домойНекуда = true; вСундукИлиССобой(who, w, р); }
                return;
            }
            р.сундук = сундукВДоме(w, дом, who);
            if (р.сундук == null) { домойНекуда = true; вСундукИлиССобой(who, w, р); return; }
            сундукШаг = 1;
            отпуститьВзгляд(who);
        }
        if (сундукШаг == 1) {
            if (!подойти(who, р.сундук, 1.8)) return;
            who.stop();
            Box.open(w, р.сундук);
            смотреть(who, class_243.method_24953(р.сундук));
            сундукШаг = 2;
            паузаДо = w.method_8510() + 10;
            return;
        }
        if (сундукШаг == 2) {
            // Own logs are set aside, so only yours go into the chest.
            List<class_1799> свои = отложитьСвои(who, р);
            int положил = Box.move(who.bag(), Box.at(w, р.сундук),
                    s -> s.method_31573(class_3489.field_15539), Integer.MAX_VALUE);
            вернутьСвои(who, свои);
            who.method_6104(class_1268.field_5808);
            р.вСундуке += положил;
            McFriend.LOGGER.info("Боря: дрова — положил в сундук {} брёвен", положил);
            сундукШаг = 3;
            паузаДо = w.method_8510() + 10;
            return;
        }
        Box.close(w, р.сундук);
        сундукШаг = 0;
        if (р.вСундуке > 0) р.шаг = Request.Step.ДОЛОЖИТЬ;
        else { домойНекуда = true; вСундукИлиССобой(who, w, р); }
    }

    /** Несёт в сундук, если есть дом, до него можно дойти и есть что нести; иначе носит с собой. */
    private void вСундукИлиССобой(BoryaEntity who, class_3218 мир, Request р) {
        if (р.себе || who.дом().дом() != null && !домойНекуда && несётДрова(who)) {
            р.шаг = Request.Step.СУНДУК;
            return;
        }
        McFriend.LOGGER.info("Боря: дрова — ношу с собой, отдам при встрече");
        р.шаг = Request.Step.ПРИ_ВСТРЕЧЕ;
        р.неРаньше = мир.method_8510() + ПОПРОБОВАТЬ_СНОВА;
        кончил = true;
    }

    /**
     * До тебя не дойти. Ты выше — ищет в КТЕБЕ_ИСКАТЬ по земле от тебя ближайший к тебе пустой
     * столб, внизу которого (не глубже КТЕБЕ_МАКС) можно встать, и строит оттуда столб к тебе.
     * Столб уже был — слезает; иначе в сундук или с собой.
     */
    private void кТебеИлиСундук(BoryaEntity who, class_3218 мир, Request р, class_3222 ты) {
        if (р.столбКТебе) { р.шаг = Request.Step.СПУСК; return; }
        class_2338 тыСтоишь = ты.method_24515();
        int рост = (int) Math.ceil(who.method_17682());
        class_2338 низ = null;
        double ближе = Double.MAX_VALUE;
        if (!р.мимоТебя && ты.method_23318() - who.method_23318() > 1 && !чемСтавить(who, false).method_7960())
            for (int dx = -КТЕБЕ_ИСКАТЬ; dx <= КТЕБЕ_ИСКАТЬ; dx++) for (int dz = -КТЕБЕ_ИСКАТЬ; dz <= КТЕБЕ_ИСКАТЬ; dz++) {
                double d = Math.hypot(dx, dz);
                if (d >= ближе) continue;
                class_2338 к = тыСтоишь.method_10069(dx, 0, dz);
                // Headroom at your level first, then down through empty blocks to a spot to stand.
                boolean пусто = true;
                for (int i = 0; i < рост && пусто; i++)
                    пусто = мир.method_8320(к.method_10086(i)).method_26220(мир, к.method_10086(i)).method_1110();
                for (int dy = 1; пусто && dy <= КТЕБЕ_МАКС; dy++) {
                    class_2338 ноги = к.method_10087(dy);
                    пусто = мир.method_8320(ноги).method_26220(мир, ноги).method_1110();
                    if (пусто && можноСтоять(мир, ноги, рост)) { низ = ноги; ближе = d; пусто = false; }
                }
            }
        if (низ == null) { вСундукИлиССобой(who, мир, р); return; }
        кТебеНиз = низ;
        кТебеВерх = тыСтоишь.method_10264();
        р.столбКТебе = true;
        McFriend.LOGGER.info("Боря: дрова — до тебя не дойти: строю столб к тебе от {} ({} бл)",
                низ.method_23854(), кТебеВерх - низ.method_10264());
    }

    /**
     * Дойти до кТебеНиз и прыжками строить столб, пока ноги ниже кТебеВерх. true — построил (или
     * выше не построить), можно отдавать; до низа не дойти — в сундук или с собой.
     */
    private boolean столбКТебе(BoryaEntity who, class_3218 мир, Request р, class_3222 ты) {
        if (прыгнулС != null) { прыжок(who, мир, р); return false; }
        if (р.столб.isEmpty() && !подойти(who, кТебеНиз, 0.6)) {
            if (стоитНаМесте(who, мир, ДАЛЕКО_СТОИТ) && тупик(who)) {
                McFriend.LOGGER.info("Боря: дрова — к низу столба к тебе не дойти");
                кТебеНиз = null;
                р.столбКТебе = false;
                р.мимоТебя = true;
                вСундукИлиССобой(who, мир, р);
            }
            return false;
        }
        if (who.method_24515().method_10264() < кТебеВерх && р.столб.size() < КТЕБЕ_МАКС
                && начатьПрыжок(who, мир, р)) return false;
        кТебеНиз = null;
        return true;
    }

    /**
     * Ближе к тебе не подойти: по земле ты в броске отсюда (БРОСИТЬ_ОТСЮДА), а ближе не подошёл за
     * БРОСИТЬ_ЧЕРЕЗ тиков, если ходок встал, или за БРОСИТЬ_НА_ХОДУ, пока идёт.
     */
    private boolean неПодойти(BoryaEntity who, class_3218 мир, class_3222 ты) {
        if (Math.hypot(ты.method_23317() - who.method_23317(), ты.method_23321() - who.method_23321()) > БРОСИТЬ_ОТСЮДА) {
            рядомС = -1;
            return false;
        }
        if (рядомС < 0) рядомС = мир.method_8510();
        return мир.method_8510() - рядомС >= (тупик(who) ? БРОСИТЬ_ЧЕРЕЗ : БРОСИТЬ_НА_ХОДУ);
    }

    /** Не сдвигается по земле уже столько тиков. */
    private boolean стоитНаМесте(BoryaEntity who, class_3218 мир, int тиков) {
        if (who.method_18798().method_37267() > 0.01) {
            стоитТик = -1;
            return false;
        }
        if (стоитТик < 0) стоитТик = мир.method_8510();
        return мир.method_8510() - стоитТик >= тиков;
    }

    /** Ходок бросил дорогу: цели нет, или нет ни пути, ни поиска. */
    private boolean тупик(BoryaEntity who) {
        return who.цельХода() == null || !who.ищетДорогу() && who.plan().isEmpty();
    }

    /*
     * Drives a tick-by-tick state machine for one log request. доложить first walks to the player and
     * asks about the chest found by сундукВДоме. While waiting for an answer it watches whether the
     * player takes logs; if they do, заглянуть sends Боря to look inside. An answer of "пусть" ends
     * the task, and "отдай" hands control to изСундука, which moves the logs into the bag and switches
     * the request to ОТДАТЬ. The fields заглянуть, сундукШаг, пустоИдётС, trip and послан carry
     * progress between ticks, and кончил reports that the task is finished.
     */

    /**
     * Scans a box reaching 24 blocks either side of the home's centre and from one below низ to
     * one above верх. It skips trapped chests, chests outside the home and chests with no room for
     * a log from the bag, and keeps the one nearest Боря by squared distance. It returns null when
     * nothing qualifies, after logging how many chests it saw inside and outside the home.
     */
    static class_2338 сундукВДоме(class_3218 world, HomeMemory.Home дом, BoryaEntity who) {
        class_2338 лучший = null;
        double ближе = Double.MAX_VALUE;
        // Math.floor, not a plain cast, so a negative centre such as -3.2 gives -4 instead of -3.
        int cx = (int) Math.floor(дом.x()), cz = (int) Math.floor(дом.z());
        int видел = 0, вне = 0;
        for (class_2338 p : class_2338.method_10094(cx - 24, дом.низ() - 1, cz - 24,
                    cx + 24, дом.верх() + 1, cz + 24)) {
            class_2680 s = world.method_8320(p);
            if (!(s.method_26204() instanceof class_2281)) continue;
            if (Box.trapped(world, p)) continue;
            видел++;
            if (!BoryaBed.вДоме(дом, p)) { вне++; continue; }
            var ящик = Box.at(world, p);
            if (ящик == null || !естьМесто(ящик, who.bag())) continue;
            double d = p.method_10262(who.method_24515());
            if (d < ближе) { ближе = d; лучший = p.method_10062(); }
        }
        if (лучший == null) McFriend.LOGGER.info(
                "Боря: дрова — сундуков у дома {}, вне дома {}; дом {}–{} по высоте, середина {}, {}",
                видел, вне, дом.низ(), дом.верх(),
                String.format("%.1f", дом.x()), String.format("%.1f", дом.z()));
        return лучший;
    }

    /**
     * Returns true as soon as one log stack in the bag fits some chest slot, meaning an empty slot
     * or a matching stack below its maximum count. It tests each stack alone, so the bag's total
     * may still not fit. A bag with no logs returns false.
     */
    static boolean естьМесто(class_1263 ящик, class_1263 мешок) {
        for (int j = 0; j < мешок.method_5439(); j++) {
            class_1799 бревно = мешок.method_5438(j);
            if (бревно.method_7960() || !бревно.method_31573(class_3489.field_15539)) continue;
            for (int i = 0; i < ящик.method_5439(); i++) {
                class_1799 s = ящик.method_5438(i);
                if (s.method_7960() || (class_1799.method_31577(s, бревно) && s.method_7947() < s.method_7914()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order each tick: player reachable, then the answer, then whether the
     * question was asked. Before asking, Боря gives up beyond 60 blocks, walks to within 3.5, and
     * needs line of sight to the player.
     */
    private void доложить(BoryaEntity who, class_3218 w, Request р) {
        var ты = кому(who, w, р);
        if (ты == null) { кончил = true; return; }
        if ("отдай".equals(р.ответ)) { изСундука(who, w, р); return; }
        if ("пусть".equals(р.ответ)) {
            if (заглянуть == ЗАГЛЯНУТЬ_СМОТРИТ && р.сундук != null) Box.close(w, р.сундук);
            McFriend.LOGGER.info("Боря: дрова — пусть лежит в сундуке");
            who.дрова(null);
            кончил = true;
            return;
        }
        if (!"сундук".equals(р.вопрос)) {
            if (ты.method_5739(who) > ТЫ_ДАЛЕКО) { кончил = true; return; }
            if (!подойти(who, ты.method_24515(), 3.5)) {
                // Stuck for 40 ticks at a dead end: the request is postponed rather than retried
                // every tick.
                if (стоитНаМесте(who, w, 40) && тупик(who)) {
                    McFriend.LOGGER.info("Боря: дрова — сказать про сундук: до тебя не дойти, скажу позже");
                    // At world time 1000 the request cannot come back before 1400.
                    р.неРаньше = w.method_8510() + ПОПРОБОВАТЬ_СНОВА;
                    кончил = true;
                }
                return;
            }
            if (!видитТебя(who, ты)) return;
            who.stop();
            // This snapshot is the baseline for тыБрал; -1, meaning there is no chest, switches
            // that check off.
            лежалоПриВопросе = брёвенВСундуке(w, р);
            р.вопрос = "сундук";
            р.ждётДо = w.method_8510() + ЖДАТЬ_ОТВЕТ;
            Remark.сказать(who, Lines.ДРОВА_В_СУНДУКЕ, this);
            return;
        }
        if (заглянуть != 0) { заглянуть(who, w, р, ты); return; }
        смотреть(who, ты.method_33571());
        // Checks only every tenth tick.
        if (w.method_8510() % 10 == 0 && тыБрал(w, р, ты)) {
            McFriend.LOGGER.info("Боря: дрова — ты брал из сундука, пока я спрашивал: загляну");
            отпуститьВзгляд(who);
            заглянуть = ЗАГЛЯНУТЬ_ИДЁТ;
            return;
        }
        // No answer within 1200 ticks: the logs are dropped from memory and the task ends.
        if (w.method_8510() > р.ждётДо) { who.дрова(null); кончил = true; }
    }

    /**
     * Returns -1 when the chest is unset or gone, so callers can tell that apart from an empty
     * chest (0).
     */
    private static int брёвенВСундуке(class_3218 world, Request р) {
        var ящик = р.сундук == null ? null : Box.at(world, р.сундук);
        if (ящик == null) return -1;
        int всего = 0;
        for (int i = 0; i < ящик.method_5439(); i++)
            if (ящик.method_5438(i).method_31573(class_3489.field_15539)) всего += ящик.method_5438(i).method_7947();
        return всего;
    }

    /**
     * 0 means no peek in progress; the constants below are its other states.
     */
    private int заглянуть;
    private static final int ЗАГЛЯНУТЬ_ИДЁТ = 1, ЗАГЛЯНУТЬ_СМОТРИТ = 2, ПУСТО_К_ТЕБЕ = 3;
    /**
     * Compared against a squared distance, so the limit is 25.
     */
    private static final double У_СУНДУКА = 5;
    /**
     * After this many ticks of chasing the player, Боря speaks from wherever he stands.
     */
    private static final long ПУСТО_ИДТИ_ДОЛЬШЕ = 400;

    private class_2338 укрытие;

    /**
     * Example: snapshot 12, chest now 8, player 4 blocks from the chest centre gives true. It is
     * false while the player is farther than 5 blocks, or if the chest is unreadable.
     */
    private boolean тыБрал(class_3218 w, Request р, class_3222 ты) {
        if (р.сундук == null || лежалоПриВопросе < 0) return false;
        if (ты.method_5707(class_243.method_24953(р.сундук)) > У_СУНДУКА * У_СУНДУКА) return false;
        int сейчас = брёвенВСундуке(w, р);
        return сейчас >= 0 && сейчас < лежалоПриВопросе;
    }

    /**
     * The first state walks to within 1.8, opens the chest and sets a 10-tick pause. The next
     * state closes it and counts: an empty chest leads to telling the player. Otherwise вСундуке
     * is lowered to what remains, and the snapshot is reset so that further taking is caught
     * again.
     */
    private void заглянуть(BoryaEntity who, class_3218 w, Request р, class_3222 ты) {
        switch (заглянуть) {
            case ЗАГЛЯНУТЬ_ИДЁТ -> {
                if (р.сундук == null || Box.at(w, р.сундук) == null) { заглянуть = 0; return; }
                if (!подойти(who, р.сундук, 1.8)) return;
                who.stop();
                Box.open(w, р.сундук);
                смотреть(who, class_243.method_24953(р.сундук));
                заглянуть = ЗАГЛЯНУТЬ_СМОТРИТ;
                паузаДо = w.method_8510() + 10;
            }
            case ЗАГЛЯНУТЬ_СМОТРИТ -> {
                Box.close(w, р.сундук);
                int осталось = брёвенВСундуке(w, р);
                if (осталось == 0) {
                    McFriend.LOGGER.info("Боря: дрова — заглянул в сундук: пусто, ты уже забрал");
                    заглянуть = ПУСТО_К_ТЕБЕ;
                    return;
                }
                McFriend.LOGGER.info("Боря: дрова — заглянул в сундук: осталось {}", осталось);
                // A count of -1 is clamped to 0, so min(12, max(-1, 0)) gives 0.
                р.вСундуке = Math.min(р.вСундуке, Math.max(осталось, 0));
                лежалоПриВопросе = осталось;
                заглянуть = 0;
            }
            case ПУСТО_К_ТЕБЕ -> пустоКТебе(who, w, ты);
            default -> заглянуть = 0;
        }
    }

    /**
     * The timer starts on the first call. While the player is farther than 3.5 blocks Боря keeps
     * walking, until he arrives or ПУСТО_ИДТИ_ДОЛЬШЕ ticks pass. A null player skips straight to
     * speaking; all state is reset afterwards.
     */
    private void пустоКТебе(BoryaEntity who, class_3218 w, class_3222 ты) {
        long сейчас = w.method_8510();
        if (пустоИдётС < 0) пустоИдётС = сейчас;
        if (ты != null && ты.method_5739(who) > 3.5) {
            if (сейчас - пустоИдётС < ПУСТО_ИДТИ_ДОЛЬШЕ
                    && !подойти(who, ты.method_24515(), 3.5)) return;
        }
        who.stop();
        if (ты != null) смотреть(who, ты.method_33571());
        McFriend.LOGGER.info("Боря: дрова — сундук пуст, сказал тебе");
        Remark.сказать(who, Lines.ДРОВА_ТЫ_ЗАБРАЛ, this);
        who.дрова(null);
        кончил = true;
        пустоИдётС = -1;
        заглянуть = 0;
    }

    // сундукШаг: 10 — идёт к сундуку, 11 — берёт брёвна, 12 — закрывает, 13 — пусто, идёт сказать
    private void изСундука(BoryaEntity who, class_3218 w, Request р) {
        // Step 13 delegates each tick and clears the step only once the remark has been made.
        if (сундукШаг == 13) {
            пустоКТебе(who, w, кому(who, w, р));
            if (кончил) сундукШаг = 0;
            return;
        }
        // Without a chest there is nothing to fetch, so the request goes straight to handing over.
        if (р.сундук == null) { р.шаг = Request.Step.ОТДАТЬ; return; }
        if (сундукШаг < 10) { сундукШаг = 10; отпуститьВзгляд(who); }
        if (сундукШаг == 10) {
            if (!подойти(who, р.сундук, 1.8)) return;
            who.stop();
            Box.open(w, р.сундук);
            смотреть(who, class_243.method_24953(р.сундук));
            сундукШаг = 11;
            паузаДо = w.method_8510() + 10;
            return;
        }
        if (сундукШаг == 11) {
            var ящик = Box.at(w, р.сундук);
            // Takes at most р.вСундуке log items; 0 when the chest has vanished.
            int взял = ящик == null ? 0
                    : Box.move(ящик, who.bag(), s -> s.method_31573(class_3489.field_15539), р.вСундуке);
            who.method_6104(class_1268.field_5808);
            McFriend.LOGGER.info("Боря: дрова — взял из сундука {} брёвен", взял);
            if (взял == 0) {
                Box.close(w, р.сундук);
                сундукШаг = 13;
                пустоИдётС = -1;
                McFriend.LOGGER.info("Боря: дрова — пришёл к сундуку, а там пусто: иду сказать тебе");
                return;
            }
            сундукШаг = 12;
            паузаДо = w.method_8510() + 10;
            return;
        }
        // Reached only at step 12, after the pause. Clearing the answer and question keeps the
        // next ОТДАТЬ pass from re-entering this path.
        Box.close(w, р.сундук);
        р.сундук = null;
        р.вСундуке = 0;
        р.ответ = "";
        р.вопрос = "";
        р.бросил = "из сундука";
        р.шаг = Request.Step.ОТДАТЬ;
        сундукШаг = 0;
    }
    private int сундукШаг;

    /**
     * A player within 6 blocks gets the logs at once. Once rain and thunder stop, the next step
     * comes from кудаНести, with ПРЯТАТЬСЯ replaced by ОТДАТЬ so it cannot loop back here.
     * Otherwise a dry spot is chosen once, announced, and walked to.
     */
    private void прятаться(BoryaEntity who, class_3218 w, Request р) {
        var ты = кому(who, w, р);
        if (ты != null && ты.method_5739(who) <= 6.0) {
            р.бросил = "укрытие";
            р.шаг = Request.Step.ОТДАТЬ;
            return;
        }
        if (!дождь(w, who) && !w.method_8419()) {
            р.бросил = "дождь";
            р.шаг = кудаНести(who, w, р) == Request.Step.ПРЯТАТЬСЯ ? Request.Step.ОТДАТЬ : кудаНести(who, w, р);
            укрытие = null;
            return;
        }

        if (укрытие == null) {
            укрытие = гдеСухо(w, who);
            if (укрытие == null) return;
            Remark.сказать(who, Lines.ДРОВА_ПРЯЧУСЬ, this);
        }
        подойти(who, укрытие, 0.8);
    }

    /**
     * Searches 12 blocks sideways and 3 up or down. It tests the block at head height, where рост
     * is the ceiling of the entity height (1.8 gives 2), and keeps the nearest standable spot.
     */
    static class_2338 гдеСухо(class_3218 world, BoryaEntity who) {
        class_2338 лучший = null;
        double ближе = Double.MAX_VALUE;
        int рост = (int) Math.ceil(who.method_17682());
        for (class_2338 p : class_2338.method_10097(who.method_24515().method_10069(-12, -3, -12),
                who.method_24515().method_10069(12, 3, 12))) {
            if (world.method_8520(p.method_10086(рост))) continue;
            if (world.method_8311(p.method_10086(рост))) continue;
            if (!можноСтоять(world, p, рост)) continue;
            double d = p.method_10262(who.method_24515());
            if (d < ближе) { ближе = d; лучший = p.method_10062(); }
        }
        return лучший;
    }

    /**
     * When the player is not visible, this starts walking toward a spot with a view and reports
     * false for this tick.
     */
    private boolean видитТебя(BoryaEntity who, class_1657 ты) {
        if (Sights.видитТебя(who, ты)) return true;
        var откуда = Sights.откудаВидно(who, ты);
        if (откуда != null) подойти(who, откуда, 1.0);
        return false;
    }

    /**
     * Arrival means within близко horizontally of the block centre and less than 2.5 vertically. A
     * new route is sent only when the current trip is not the one this task started, or the target
     * moved more than 3 blocks (squared 9). This avoids re-pathing every tick.
     */
    private boolean подойти(BoryaEntity who, class_2338 куда, double близко) {
        double dx = who.method_23317() - (куда.method_10263() + 0.5), dz = who.method_23321() - (куда.method_10260() + 0.5);
        if (Math.hypot(dx, dz) <= близко && Math.abs(who.method_23318() - куда.method_10264()) < 2.5) return true;
        boolean идёт = trip >= 0 && who.trip() == trip;
        boolean ушла = послан == null || послан.method_10262(куда) > 9;
        if (!идёт || ушла) послать(who, куда);
        return false;
    }

    /**
     * trip and послан change only when sendTo accepts, so a refused send is retried on the next
     * call.
     */
    private boolean послать(BoryaEntity who, class_2338 куда) {
        who.вплавь(true);
        who.hurry(true);
        if (!who.sendTo(куда)) return false;
        trip = who.trip();
        послан = куда.method_10062();
        return true;
    }

    /**
     * Null when р.чей is unset, the entity is not a server player, or that player is not alive.
     */
    static class_3222 игрок(class_3218 w, Request р) {
        return р.чей != null && w.method_18470(р.чей) instanceof class_3222 п && п.method_5805() ? п : null;
    }

    /**
     * Null also when шахта().тыНедоступен(); callers treat null as the signal to end.
     */
    private static class_3222 кому(BoryaEntity who, class_3218 w, Request р) {
        return who.шахта().тыНедоступен() ? null : игрок(w, р);
    }
}
