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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.drop.Toss;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wood.Axes;
import net.jalvetra.friend.wood.Request;
import net.jalvetra.friend.wood.Trees;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1628;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Рубка дерева по просьбе: топор, поиск дерева, рубка, спуск со столба и доставка дров
 * тебе или в сундук.
 */
public final class Wood implements Task {
	/**
	 * Crafting state. begin resets it only when a different Request object arrives, so a craft
	 * interrupted on the same Request is kept when the task resumes.
	 */
	private Мастерская мастерская;
	private class_2338 свойВерстак;
	private boolean крафтИдёт;
	private Request.Шаг послеКрафта;
	private long крафтНеРаньше;
	private int крафтНеВышло;

	private final Set<class_2338> недостать = new HashSet<>();
	private class_2338 недостатьОткуда;
	private boolean поискДальше;
	private boolean подождуСказал;
	private long ждуИскатьВ;
	private final List<class_2338> твоёБрёвна = new ArrayList<>();

	/**
	 * A value of -1 means unset, and begin restores it to -1 on every start.
	 */
	private long остатокДо = -1;
	private class_2338 уОстатка;
	private Object взгляд;
	private Request.Шаг взглядШаг;
	private boolean сказалОтдаю;
	private long броситьНеПозже;

	private long рядомС = -1;
	private class_2338 кТебеНиз;

	private long кВерхуС = -1;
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
	private int заглянуть;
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

	private Trees.Поиск поиск;

	/**
	 * Trip id of the movement this task started, or -1. end calls stop only when who.trip() still
	 * equals it, so movement started by another task is not cancelled.
	 */
	private int trip = -1;

	private int наверхТрип = -1;
	private long наверхНеДо;
	static final long НАВЕРХ_СНОВА = 1200L;

	private class_2338 послан;

	private long идтиДо;

	private class_2338 стоять;

	private Trees.Дерево дерево;

	private class_2338 рублю;
	private class_2338 бьёт;
	private double сделано;
	private int взмах;
	private class_2338 прыгнулС;
	private boolean сидит;
	private long прыгнулВ;
	private int неНаЗемле;
	private long паузаДо;
	private class_243 шагОт;
	private class_243 шагКуда;
	private int шагТик;
	private int шагТиков;
	/**
	 * Item entities this task dropped. begin clears the list.
	 */
	private final List<class_1542> брошено = new ArrayList<>();
	private long бросилВ = -1;
	private long подбираюДо = -1;
	private boolean отдатьСнова;
	private int снова;
	private BoryaEntity.Подобрал виделПодобранное;
	/**
	 * Either flag makes done() true. уступил is set when the companion yields to sleep.
	 */
	private boolean кончил;
	private boolean уступил;
	private Request просьба;

	/** Враг на столбе достаёт, если он ниже этого роста под ногами... */
	static final double ДОСТАЁТ_ВЫСОТА = 2.0;
	/** ...и не дальше этого по земле. */
	static final double ДОСТАЁТ_РЯДОМ = 3.0;
	/** Паук лезет на столб, ему хватает и этого по земле. */
	static final double ДОСТАЁТ_ПАУК = 4.0;

	@Override
	public String name() {
		Request р = просьба;
		if (р != null && р.шаг == Request.Шаг.КРАФТ) {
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
		if (р.шаг == Request.Шаг.МЕСТО) {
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
		if (р.шаг == Request.Шаг.МЕСТО) {
			return ты != null && ты.method_5739(who) <= ДОЖДЬ_ТЫ_РЯДОМ && мир.method_8510() >= р.ждётДо
					&& влезетЧтоНесёт(who, ты);
		}
		return р.шаг == Request.Шаг.ПРИ_ВСТРЕЧЕ && ты != null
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
		if (р != null && (р.шаг == Request.Шаг.МЕСТО || р.шаг == Request.Шаг.ПРИ_ВСТРЕЧЕ)) {
			сказалОтдаю = false;
		}
		// проспал ночь посреди рубки — доложить, что дорубит
		if (р != null && р.спал && р.идёт()) {
			// спал is cleared before speaking, so ДРОВА_ДОРУБЛЮ is said once per night.
			р.спал = false;
			Remark.сказать(who, Lines.ДРОВА_ДОРУБЛЮ, this);
		}
		// с земли рубка начинается заново с подхода к дереву
		if (р != null && (р.шаг == Request.Шаг.ИДТИ || р.шаг == Request.Шаг.РУБИТЬ) && !наВысоте(р)) {
			// Positions were nulled above, so a cut resumed from the ground goes back to walking
			// to the tree. From a pillar, РУБИТЬ is kept.
			р.шаг = Request.Шаг.ИДТИ;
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
		if (who.field_6012 < 200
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
		if (р.шаг != Request.Шаг.КРАФТ && (мастерская != null || свойВерстак != null)) {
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
		if (р.шаг == Request.Шаг.ОТДАТЬ || р.шаг == Request.Шаг.СУНДУК || р.шаг == Request.Шаг.ПРЯТАТЬСЯ) {
			return;
		}
		if (Sleep.тыЛёг(мир, who)) {
			// On a pillar the companion climbs down first, and claims keeps the task until then.
			// On the ground it marks спал and yields, so the next begin can announce that it will
			// finish.
			if (наВысоте(р)) {
				р.шаг = Request.Шаг.СПУСК;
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
		if (почему.isEmpty() || почему.equals(р.бросил) && р.шаг == Request.Шаг.СПУСК) {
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
		р.шаг = наВысоте(р) ? Request.Шаг.СПУСК : кудаНести(who, мир, р);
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
	private static boolean топорВДеле(Request.Шаг шаг) {
		// Steps where the axe stays in hand. tick stows it on every other step.
		return шаг == Request.Шаг.ТОПОР || шаг == Request.Шаг.ИСКАТЬ
				|| шаг == Request.Шаг.СПРОСИТЬ
				|| шаг == Request.Шаг.ИДТИ || шаг == Request.Шаг.РУБИТЬ
				|| шаг == Request.Шаг.СПУСК;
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
}
