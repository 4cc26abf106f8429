/*
 * Drives a face's gaze from frame to frame. A fixed tick runs 20 times a second: it decides
 * whether the head should lead the gaze, and it moves the head, tilt and body toward the pointer.
 * кадр blends those values between ticks, steps each pupil toward its own aim, adds an idle drift,
 * eases the feelings and writes lids, pupils and blink into the doll. All state lives in the
 * instance, so кадр must be called once per frame with a rising clock in milliseconds. Random
 * draws for drift and blinks come from SkillSounds.СЛУЧАЙ.
 */
package net.jalvetra.friend.client.skills;

import java.util.Collection;

import net.jalvetra.friend.face.Eyes;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Куда переводит взгляд, и что при этом чувствует мордочка - движок мимики. */
@Environment(EnvType.CLIENT)
final class SkillGaze {

	// — взгляд ——————————————————————————————————————————————

	/** Угол, дальше которого голова начинает поворачиваться вслед за взглядом. */
	private static final double SKEW = 25.0;
	/** Секунды, которые голова терпит косой взгляд, прежде чем повернуться. */
	private static final double PATIENCE = 0.6;
	/** Базовая скорость поворота головы, градусов за тик. */
	private static final double HEAD_SPEED = 30.0;
	/** Насколько голова может уйти от тела. */
	private static final double HEAD_LIMIT = 75.0;
	/** Предел наклона головы вверх-вниз. */
	private static final double TILT_LIMIT = 9.0;

	// — зрачки —————————————————————————————————————————————
	/** Предел хода зрачка в стороны. */
	static final double ХОД = 44.75;
	/** Во сколько раз угол зрачка больше угла взгляда. */
	static final double РАЗМАХ = 1.5;
	/** Скорость зрачков, градусов взгляда в секунду. */
	private static final double EYE_SPEED = 500.0;

	/** Ближе этого угла взгляд считается прямым. */
	private static final double STRAIGHT = 3.0;

	/** Тиков до полного разгона головы. */
	private static final double ACCEL = 5.0;

	private static final double TAIL = 20.0;
	private static final double TAIL_STEPS = 2.5;
	/** Наибольший шаг тела за тик, градусов. */
	private static final double BODY_STEP = 9.0;
	private static final double HEAD_MARGIN = 10.0;
	/** Скачок цели в градусах, после которого моргаем. */
	private static final double BLINK_FROM = 20.0;

	// — мордочка —————————————————————————————————————————————
	/** Ширина глаза, px. */
	private static final double EYE_WIDTH = 320.5;

	/** Ширина зрачка в спокойствии, px. */
	private static final double PUPIL_WIDTH = 231.0;
	/** Высота зрачка в спокойствии, px. */
	private static final double PUPIL_HEIGHT = 248.0;
	/** Спокойное положение век - от него же раскрывается «удивление» и закрывается «прищур». */
	private static final double TOP = 6.0, BOTTOM = 4.0;

	/** Смещение глаз от оси в стороны. */
	private static final double EYES_SIDE = 2.6266666666666665;
	/** Высота глаз. */
	private static final double EYES_ABOVE = 3.05;
	/** Насколько глаза выдвинуты вперёд. */
	private static final double EYES_FORWARD = 4.0;

	/** Длительность моргания, мс. */
	private static final double GLINT = 233.0;

	/** Глубина моргания. */
	private static final double DEPTH = 96.0;

	// — не стоять на месте ——————————————————————————————————————————
	/** Размах блуждания зрачков. */
	private static final double FLOAT_SWING = 5.0;
	/** Доля размаха блуждания, когда указатель не над веткой. */
	private static final double FLOAT_LIVE = 0.35;
	/** Средняя пауза между сменами курса блуждания, с. */
	private static final double FLOAT_WAIT = 1.2;

	/** Сколько секунд взгляд должен постоять, прежде чем начнёт блуждать. */
	private static final double FLOAT_PAUSE = 0.5;

	/** Скорость блуждания в секунду. */
	private static final double FLOAT_SPEED = 40.0;

	/**
	 * Marks a time that has not been set yet; кадр and feelings test for it on their first call.
	 */
	private static final long NONE = Long.MIN_VALUE;

	// положение тела, головы и наклона по тикам и их значения на прошлом тике
	private double BODY, HEAD, TILT;
	/**
	 * Tick values from before the most recent tick; кадр blends from these toward BODY, HEAD and
	 * TILT.
	 */
	private double PREV_BODY, PREV_HEAD, PREV_TILT;
	// ведёт ли голова взгляд сейчас
	private boolean LEADING;

	// сколько тиков смотрим косо, ведём и стоим
	private int SKEW_TICKS, LEAD_TICKS, STILL_TICKS;
	// скорости головы вбок и по наклону
	private double SPEED_SIDE = HEAD_SPEED, SPEED_TILT = HEAD_SPEED;
	/** Где голова стояла, когда перестала двигаться. */
	private double HOLD;

	// прошлая цель - по её скачку решаем, моргнуть ли
	private double PREV_YAW, PREV_PITCH;

	/** Время, до которого взгляд досчитан тиками. */
	private long TICK_TIME = NONE;
	/** Время прошлого кадра. */
	private long LAST_TIME = NONE;

	// углы зрачков каждого глаза
	private final double[][] PUPILS = new double[2][2];

	/** До какого времени блуждание ждёт перед новым курсом; 0 - не ждёт. */
	private long WAIT_UNTIL;

	// — эмоции —
	double удив;
	/**
	 * Feeling levels that feelings eases between 0 and 1. кадр passes each through smoothstep
	 * before it shapes lids and pupils.
	 */
	double прищ;
	double рад;
	double щёлк;
	double медл;

	/**
	 * The getters return the blended values that the last кадр computed, not the raw tick values.
	 */
	double тело() {
		return BODY_NOW;
	}

	double голова() {
		return HEAD_NOW;
	}

	double наклон() {
		return TILT_NOW;
	}

	/** Положение тела, головы и наклона в этом кадре, между тиками. */
	private double BODY_NOW, HEAD_NOW, TILT_NOW;

	/** Блуждание: где сейчас и куда едет. */
	private final double[] FLOAT = new double[2];
	/**
	 * Drift offset in gaze degrees and the point it is heading for; кадр scales it by РАЗМАХ when
	 * it adds it to the pupils.
	 */
	private final double[] FLOAT_TARGET = new double[2];

	/** Когда взгляд доехал - и доехал ли на прошлом кадре. */
	private long ARRIVED_AT;
	/**
	 * Lets drift notice the frame on which the pupils first arrive, so the pause starts from that
	 * moment.
	 */
	private boolean WERE_ARRIVED;

	/** Когда следующее моргание и будет ли оно двойным. */
	private long BLINK_AT;
	private boolean DOUBLE_BLINK;

	/** Прошлые чувства - по ним видно, едут ли веки. */
	private final double[] PREV_FEELINGS = {Double.NaN, 0, 0, 0, 0};
	/**
	 * Starts as NaN so that drift skips the lid-motion check on the very first frame.
	 */
	private long PREV_FEEL_TIME = NONE;

	private static double wrap(double a) {
		// Maps any angle into [-180, 180). Example: 190 gives (10 + 360) % 360 - 180 = -170, and
		// -190 gives 170.
		return (((a + 180.0) % 360.0) + 360.0) % 360.0 - 180.0;
	}

	private static double clamp(double x, double a, double b) {
		return Math.max(a, Math.min(b, x));
	}

	/** Подвинуть на такой шаг, не промахнувшись. */
	private static double stepToward(double от, double к, double шаг) {
		// Lands exactly on к when it is within one step, so the value never overshoots or
		// oscillates. Example: from 9 toward 10 with step 3 gives 10; from 0 gives 3.
		return Math.abs(к - от) <= шаг ? к : от + Math.signum(к - от) * шаг;
	}

	/** Не дать углу a уйти от угла b дальше чем на h, по ближнему пути. */
	private static double clampAround(double a, double b, double h) {
		// Works on the wrapped difference, so the result is b plus an offset in [-h, h] and may
		// lie outside ±180. Example: a 100, b 0, h 75 gives 75.
		return b + clamp(wrap(a - b), -h, h);
	}

	/** Сколько тиков нужно зрачкам, чтобы дойти до угла, но не меньше двух. */
	private static int eyeTicks(double угол) {
		double hop = Math.min(Math.abs(угол), ХОД / РАЗМАХ);
		// The hop is capped at the widest pupil reach in gaze degrees, 44.75 / 1.5 ≈ 29.83.
		// EYE_SPEED is per second, so times 20 gives ticks. Example: 30° gives 29.83 / 500 × 20 ≈
		// 1.19, which rounds to 1, plus 2 makes 3 ticks.
		return (int) Math.max(2, Math.round(hop / EYE_SPEED * 20.0) + 2);
	}

	/** Один тик взгляда: решает, вести ли голову, и двигает голову, наклон и тело. */
	private void tick(double цYaw, double цPitch, long now) {
		// The yaw error is measured from the head, not the body, so a head that is already turned
		// counts as progress.
		double вбок = wrap(цYaw - HEAD);
		double цельНакл = clamp(цPitch, -TILT_LIMIT, TILT_LIMIT);
		double остНакл = цельНакл - TILT;
		double угол = Math.max(Math.abs(вбок), Math.abs(остНакл));
		// дальше, чем достают зрачки - голова поворачивается, как только зрачки дойдут
		double хватает = Math.min(SKEW, ХОД / РАЗМАХ);
		if (угол > хватает) {
			SKEW_TICKS++;
			if (SKEW_TICKS >= eyeTicks(угол)) LEADING = true;
		} else if (угол > STRAIGHT) {
			// зрачки достают, но голова поворачивается, если смотреть косо дольше терпения
			SKEW_TICKS++;
			// 0.6 s × 20 = 12 ticks of a skewed gaze before the head starts to lead.
			if (SKEW_TICKS >= Math.round(PATIENCE * 20.0)) LEADING = true;
		} else {
			SKEW_TICKS = 0;
		}
		// The head stops leading only once the gaze is within 3°, which gives hysteresis against
		// the thresholds above.
		if (LEADING && угол <= STRAIGHT) {
			LEADING = false;
			SKEW_TICKS = 0;
		}

		if (!LEADING) {
			LEAD_TICKS = 0;
			SPEED_TILT = SPEED_SIDE = HEAD_SPEED;
		} else {
			LEAD_TICKS++;
			// Same measure as угол above, taken after any change to LEADING.
			double дальше = Math.max(Math.abs(вбок), Math.abs(остНакл));
			// скорость растёт с разгоном и падает у цели
			double общая = HEAD_SPEED
					* Math.min(1.0, LEAD_TICKS / ACCEL)
					* Math.min(1.0, дальше / Math.max(HEAD_MARGIN * 2, HEAD_LIMIT));
			// делим по осям, чтобы голова шла к цели по прямой
			SPEED_SIDE = дальше < 0.001 ? общая : Math.max(1, общая * Math.abs(вбок) / дальше);
			// Scaling by each axis's share of the larger error makes both axes arrive together.
			// The floor of 1 keeps a small axis from stalling.
			SPEED_TILT = дальше < 0.001 ? общая : Math.max(1, общая * Math.abs(остНакл) / дальше);
		}
		// тело поворачивается не больше чем на шаг за тик, когда цель дальше, чем дотянется голова
		double хочу = LEADING ? цYaw : HEAD;
		double off = wrap(хочу - BODY);
		double дотянется = HEAD_LIMIT - 10.0;
		// The body moves only by the part beyond 65°, capped at 9 per tick. Example: off 80 needs
		// 15, so it moves 9.
		if (Math.abs(off) > дотянется)
			BODY += clamp(off - Math.signum(off) * дотянется, -BODY_STEP, BODY_STEP);

		// The step is rounded to whole degrees and is at least 1. The clamp that follows holds the
		// head within 75° of the body even after the body has moved.
		if (LEADING) HEAD = stepToward(HEAD, HEAD + вбок, Math.max(1, Math.round(SPEED_SIDE)));
		HEAD = clampAround(HEAD, BODY, HEAD_LIMIT);
		if (LEADING) TILT = stepToward(TILT, цельНакл, SPEED_TILT);

		// HOLD marks where the head last settled. A move of more than 15° from it resets the
		// stillness count.
		if (Math.abs(wrap(HEAD - HOLD)) > 15.0) {
			// голова сдвинулась - тело снова держится в пределе от неё
			STILL_TICKS = 0;
			HOLD = HEAD;
			BODY = clampAround(BODY, HEAD, HEAD_LIMIT);
		} else if (++STILL_TICKS > 10) {
			// голова стоит - тело постепенно подтягивается к ней
			BODY = clampAround(BODY, HEAD,
					HEAD_LIMIT * (1.0
							- clamp((STILL_TICKS - 10) / 10.0, 0.0, 1.0)));
		}

		// цель резко скакнула - моргнуть
		if (HAD_TARGET && Math.hypot(wrap(цYaw - PREV_YAW), цPitch - PREV_PITCH) > 20.0) {
			// A jump of more than 20° in the target, measured as a combined angle, starts a blink
			// unless one is already running.
			blinkNow(now);
		}
		HAD_TARGET = true;
		PREV_YAW = цYaw;
		PREV_PITCH = цPitch;
	}

	/**
	 * Stays false until the first tick, so there is no previous target to compare against then.
	 */
	private boolean HAD_TARGET;

	/** Углы зрачка одного глаза на точку T при данном повороте и наклоне головы. */
	private static double[] aim(double[] T, double голова, double наклон,
			double вбокГлаза, double вышеГлаза) {
		// переводим точку в пространство головы: сначала поворот, потом наклон
		double a = -Math.toRadians(голова), b = -Math.toRadians(наклон);
		// Rotates the point about the vertical axis by minus the head yaw, then about the sideways
		// axis by minus the tilt, into head space.
		double x = T[0] * Math.cos(a) + T[2] * Math.sin(a);
		double z0 = -T[0] * Math.sin(a) + T[2] * Math.cos(a);
		double y = T[1] * Math.cos(b) + z0 * Math.sin(b);
		double z = -T[1] * Math.sin(b) + z0 * Math.cos(b);
		// Depth has a floor of 0.3, so a point beside or behind the eye still gives a
		// forward-facing angle. Both angles are multiplied by РАЗМАХ.
		double ex = x - вбокГлаза, ey = y - вышеГлаза, ez = Math.max(0.3, z - EYES_FORWARD);
		return new double[] {Math.toDegrees(Math.atan2(ex, ez)) * РАЗМАХ,
				Math.toDegrees(Math.atan2(ey, Math.hypot(ex, ez))) * РАЗМАХ};
	}

	/** Один кадр: досчитывает взгляд, зрачки, чувства и выставляет их кукле. */
	void кадр(long now, double мx, double мy, double cx, double footY, double K,
			Collection<SkillHover> ветки, Eyes.Кукла кукла) {
		if (LAST_TIME == NONE) {
			LAST_TIME = now;
			TICK_TIME = now;
			// The first call only seeds the clocks and schedules the first blink 1.8 s later.
			BLINK_AT = now + 1800L;
		}
		// dt is capped at 0.1 s, so a long stall does not fling the pupils or the drift.
		double dt = Math.min(0.1, (now - LAST_TIME) / 1000.0);
		LAST_TIME = now;

		// цель в пространстве демона
		double[] T = {(мx - cx) / K, (footY - мy) / K - 24.0, 7.0 + 0.8 * Math.hypot((мx - cx) / K, (footY - мy) / K - 24.0 - EYES_ABOVE)};
		double О0 = T[0], О1 = T[1] - EYES_ABOVE, О2 = Math.max(0.3, T[2] - EYES_FORWARD);
		double цYaw = Math.toDegrees(Math.atan2(О0, О2));
		double цPitch = Math.toDegrees(Math.atan2(О1, Math.hypot(О0, О2)));

		// — тик взгляда, 20 раз в секунду; после долгого перерыва не догоняем
		if (now - TICK_TIME > 1000) TICK_TIME = now;
		// Each 50 ms step saves the previous values, then ticks, so the blend below always spans
		// exactly the last tick.
		while (now - TICK_TIME >= 50) {
			PREV_BODY = BODY;
			PREV_HEAD = HEAD;
			PREV_TILT = TILT;
			tick(цYaw, цPitch, now);
			TICK_TIME += 50;
		}

		// — между тиками — плавно.
		double f = (now - TICK_TIME) / 50.0;
		BODY_NOW = PREV_BODY + (BODY - PREV_BODY) * f;
		HEAD_NOW = PREV_HEAD + (HEAD - PREV_HEAD) * f;
		TILT_NOW = PREV_TILT + (TILT - PREV_TILT) * f;

		// Pupil step per frame in pupil degrees. Example: dt 0.016 gives 500 × 1.5 × 0.016 = 12.
		double шаг = EYE_SPEED * РАЗМАХ * dt;
		boolean доехали = true;
		for (int e = 0; e < 2; e++) {
			double[] ц = aim(T, HEAD_NOW, TILT_NOW, (e == 0 ? -1 : 1) * EYES_SIDE, EYES_ABOVE);
			// Only the horizontal angle is clamped to ХОД here; the vertical angle is left as it
			// is.
			ц[0] = clamp(ц[0], -ХОД, ХОД);
			for (int i = 0; i < 2; i++) {
				PUPILS[e][i] = stepToward(PUPILS[e][i], ц[i], шаг);
				// The gaze counts as arrived only when all four pupil components sit exactly on
				// their aim.
				if (PUPILS[e][i] != ц[i]) доехали = false;
			}
		}
		SkillHover наВетке = null;
		SkillHover чувство = null; // ветка, от которой идут чувства
		// The last hovered branch in iteration order wins. Feelings come only from a branch whose
		// мордочка flag is off.
		for (SkillHover h : ветки) {
			if (h.былНад) {
				наВетке = h;
				if (!h.мордочка) чувство = h;
			}
		}

		drift(now, dt, доехали, наВетке != null);
		feelings(now, чувство);

		// — веки и зрачки по чувствам
		double f1 = smoothstep(удив);
		double f2 = smoothstep(прищ);
		double f3 = smoothstep(рад);

		double убрать = 36.0 * f2;
		// Surprise opens both lids. Squint closes them by up to 36, split 0.6 top and 0.4 bottom.
		// Joy lifts the lower lid by 25.
		double верх = TOP + (-8.0) * f1
				+ убрать * 0.6 + (-2.0) * f3;
		double низ = BOTTOM + (-6.0) * f1 + убрать * 0.4 + 25.0 * f3;
		// медленное моргание закрывает оставшуюся щель: 0.6 верхним веком, 0.4 нижним
		double щель = Math.max(0.0, 100 - верх - низ);
		double м = smoothstep(медл);
		верх += щель * 0.6 * м;
		низ += щель * 0.4 * м;
		double масштаб = 1.0 + 0.35 * f1 + 0.21212121212121215 * f3;
		double выше = 6.0 * f3;
		// Snap narrows the pupil by up to 65%; it does not change the height.
		double ширина = PUPIL_WIDTH * масштаб * (1 - 0.65 * smoothstep(щёлк));
		double высота = PUPIL_HEIGHT * масштаб;
		// зрачок не выходит за край глаза
		double край = Math.max(0, (EYE_WIDTH - ширина) / 2.0);
		for (int e = 0; e < 2; e++) {

			double вбок = clamp(PUPILS[e][0] + FLOAT[0] * РАЗМАХ, -ХОД, ХОД);
			кукла.зрачок[e][0] = (float) clamp(вбок, -край, край);
			// The vertical position gets the joy lift but no edge clamp.
			кукла.зрачок[e][1] = (float) (PUPILS[e][1] + FLOAT[1] * РАЗМАХ + выше);
		}

		кукла.верх = (float) верх;
		кукла.низ = (float) низ;
		кукла.ширина = (float) ширина;
		кукла.высота = (float) высота;
		// blinkAmount runs once per frame here and also schedules the next blink.
		кукла.моргание = (float) blinkAmount(now);

	}

	private static double smoothstep(double x) {
		// The input is clamped first, so feelings outside [0, 1] still map into [0, 1]. Example:
		// 0.5 gives 0.5.
		x = clamp(x, 0, 1);
		return x * x * (3 - 2 * x);
	}

	/** Случайная пауза около среднего, в секундах, по целым тикам: не короче четверти среднего и не длиннее пяти. */
	private static double interval(double среднее) {
		// The floor is a quarter of the mean in whole ticks, at least 1. Example: a mean of 1.2 s
		// gives floor(6.5) = 6 ticks.
		double пол = Math.max(1, Math.floor(среднее * 20.0 * 0.25 + 0.5));
		// Ticks are capped at five times the mean (120 ticks for 1.2 s) and rounded to whole
		// ticks. A draw of 0 gives 0, which the floor raises to 6, or 0.3 s.
		double тиков = Math.floor(
				Math.min(-Math.log(1.0 - SkillSounds.СЛУЧАЙ.method_43058()) * среднее * 20.0,
						среднее * 20.0 * 5.0) + 0.5);
		return Math.max(пол, тиков) / 20.0;
	}

	/** Блуждание зрачков, когда взгляд доехал и стоит. */
	private void drift(long now, double dt, boolean доехали, boolean наВетке) {
		// ARRIVED_AT is set only on the frame the pupils first arrive, so the pause counts from
		// arrival.
		if (доехали && !WERE_ARRIVED) ARRIVED_AT = now;
		WERE_ARRIVED = доехали;

		double размах = FLOAT_SWING * (наВетке ? 1.0 : FLOAT_LIVE);

		// drift runs before feelings in кадр, so a difference here means the previous frame's
		// feelings call changed the lids.
		double[] сейчас = {удив, прищ, рад, щёлк, медл};
		boolean векиЕдут = false;
		// пока веки движутся, взгляд не блуждает
		for (int i = 0; i < сейчас.length; i++)
			if (!Double.isNaN(PREV_FEELINGS[0]) && Math.abs(сейчас[i] - PREV_FEELINGS[i]) > 1e-5)
				векиЕдут = true;
		System.arraycopy(сейчас, 0, PREV_FEELINGS, 0, сейчас.length);
		boolean можно = размах > 0
				&& доехали
				&& !векиЕдут
				&& (now - ARRIVED_AT) / 1000.0 >= FLOAT_PAUSE;
		if (!можно) {
			// While drift is not allowed, the target returns to 0, so the offset glides back to
			// centre rather than snapping.
			FLOAT_TARGET[0] = FLOAT_TARGET[1] = 0.0;
			WAIT_UNTIL = 0;
		} else if (Math.abs(FLOAT[0] - FLOAT_TARGET[0]) < 0.01 && Math.abs(FLOAT[1] - FLOAT_TARGET[1]) < 0.01) {
			// доехали до курса - подождать и выбрать новый
			if (WAIT_UNTIL == 0) WAIT_UNTIL = now
					+ (long) (interval(FLOAT_WAIT) * 1000.0);
			if (now >= WAIT_UNTIL) {
				double угол = SkillSounds.СЛУЧАЙ.method_43058() * 2 * Math.PI;
				// The new course lies within a disc of radius размах, squashed vertically to 0.6.
				double даль = Math.sqrt(SkillSounds.СЛУЧАЙ.method_43058()) * размах;
				FLOAT_TARGET[0] = Math.cos(угол) * даль;
				FLOAT_TARGET[1] = Math.sin(угол) * даль * 0.6;
				WAIT_UNTIL = 0;
			}
		}
		for (int i = 0; i < 2; i++)
			FLOAT[i] = stepToward(FLOAT[i], FLOAT_TARGET[i], FLOAT_SPEED * dt);
	}

	/** Моргнуть сейчас, если уже не моргаем. */
	private void blinkNow(long now) {
		long t = now - BLINK_AT;
		// A blink already in its 233 ms window is left alone, so repeated jumps do not restart it.
		if (t >= 0 && t <= GLINT) return;
		BLINK_AT = now;
		// A draw below 0.2 makes this blink a double one.
		DOUBLE_BLINK = SkillSounds.СЛУЧАЙ.method_43058() < 0.2;
	}

	/** Насколько закрыт глаз морганием; по окончании назначает следующее. */
	private double blinkAmount(long now) {
		long t = now - BLINK_AT;
		if (t < 0) return 0;
		// The lid closes along a half sine: 0 at the start and end, 96 at the midpoint, 116.5 ms
		// in.
		if (t <= GLINT) return DEPTH * Math.sin(Math.PI * t / GLINT);
		if (DOUBLE_BLINK) {
			DOUBLE_BLINK = false;
			// The second blink of a double follows 120 ms after the first one ends is noticed.
			BLINK_AT = now + 120L;
		} else {
			DOUBLE_BLINK = SkillSounds.СЛУЧАЙ.method_43058() < 0.2;
			// Otherwise the next blink comes 2 to 6 s later, depending on the draw.
			BLINK_AT = now + 2000L + (long) (SkillSounds.СЛУЧАЙ.method_43058() * 4000L);
		}
		return 0;
	}

	/** Чувства по ветке под указателем. */
	private void feelings(long now, SkillHover b) {
		// dt is 0 on the first call and capped at 100 ms, matching the cap in кадр.
		double dt = PREV_FEEL_TIME == NONE ? 0 : Math.min(100L, now - PREV_FEEL_TIME) / 1000.0;
		PREV_FEEL_TIME = now;

		// The splash counts as flying while конецВсплеска is 0 and for 150 ms after it.
		boolean летят = b != null && (b.конецВсплеска == 0 || now < b.конецВсплеска + 150);
		double цУдив = 0, цПрищ = 0, цРад = 0, цЩёлк = 0;
		if (b != null) {
			switch (b.ветка.id()) {
				case "garden" -> {
					if (летят) цУдив = 1;
					else цПрищ = 1;
				}
				case "mine" -> {
					if (летят || !b.естьАлмаз) цУдив = 1;
					else цРад = 1;
				}
				case "herd" -> {
					// Herd feelings appear only once food has been given and добычаС has passed;
					// otherwise every target stays 0.
					if (b.кормБыл && now >= b.добычаС) {
						if (b.естьКурица) цПрищ = 1;
						else цРад = 1;
					}
				}
				case "fight" -> {
					цЩёлк = 1;
					цПрищ = 0.5;
				}
				case "friend" -> цПрищ = 0.25;
				default -> {
				}
			}
		}

		удив = approach(удив, цУдив, dt, 0.12, 0.45);
		прищ = approach(прищ, цПрищ, dt, 0.12, 0.18);
		рад = approach(рад, цРад, dt, 0.2, 0.45);
		щёлк = approach(щёлк, цЩёлк, dt, 0.15, 0.35);
		// The slow blink runs only while friendship is on and моргНачало is set and has passed.
		if (b != null && b.дружба && b.моргНачало != NONE && now >= b.моргНачало) {
			// медленное моргание по кругу раз в 3.2 с: закрыть, подержать, открыть
			double ф = ((now - b.моргНачало) / 1000.0) % 3.2;
			// Each 3.2 s cycle closes over 0.55 s, holds until 0.85 s, opens by 1.5 s, then stays
			// open for the rest of the cycle.
			медл = ф < 0.55 ? SkillHover.плавно(ф / 0.55)
					: ф < 0.85 ? 1 : ф < 1.5 ? 1 - SkillHover.плавно((ф - 0.85) / 0.65) : 0;
		} else {
			// Otherwise it fades at a rate that takes it from 1 to 0 in 0.3 s.
			медл = Math.max(0, медл - dt / 0.3);

		}
	}

	/** Подвести значение к цели: за {@code выезд} секунд вверх, за {@code возврат} вниз. */
	private static double approach(double сейчас, double цель, double dt,
			double выезд, double возврат) {
		// The rate is a full unit per выезд or возврат seconds, clamped at the target. Example:
		// surprise from 0 to 1 with dt 0.05 and выезд 0.12 gives about 0.42 per frame.
		return сейчас < цель ? Math.min(цель, сейчас + dt / выезд) : Math.max(цель, сейчас - dt / возврат);

	}
}
