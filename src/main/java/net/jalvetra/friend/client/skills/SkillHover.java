/*
 * Animates one branch icon on a skills screen: hover easing, a fan of loot particles, hearts, crit
 * stars, a pickaxe swing, a face whose eyes follow the cursor, a sword clip hitting a lock, and a
 * tier promotion that shatters the old icon into shards. The caller runs кадр once per frame with
 * the hover flag and clock; it plays due sounds, moves hover progress and starts bursts or hits.
 * The caller then reads the …Кадр, уголУдара, протяжка, биение or живаяМордочка methods, which
 * compute positions from the same clock and drop finished items from the shared lists. Branch
 * flags are fixed in the constructor, and most timestamps use Long.MIN_VALUE to mean "not
 * started". A promotion is expected to run начатьПовышение, then разбить, then доиграло until
 * true, then снятьПовышение.
 */
package net.jalvetra.friend.client.skills;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.skills.SkillTiers;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/**
 * Оживление значка ветки: наведение, полёт частиц, звуки, удар,
 * повышение ступени. Поведение выбирается по id ветки, а не по ступени.
 */
@Environment(EnvType.CLIENT)
final class SkillHover {
	/** Отметка «момента нет». */
	static final long НЕТ = Long.MIN_VALUE;

	/** Особое для каждой ветки: только то, что и вправду у неё разное. */
	@Environment(EnvType.CLIENT)
	record HoverTuning(boolean падают, double времяПолёта, double силаВигла, double скоростьВигла, double замах, double скоростьУдара, double протяжка, double громкостьЛута, double громкостьЗначка) {
	}

	/**
	 * Unknown ids fall to the default row. Only "mine" gets падают=true, so only its particles
	 * drop on exit; only "herd" has a non-zero протяжка.
	 */
	private static HoverTuning настр(String id) {
		return switch (id) {
			case "mine" -> new HoverTuning(true, 200, 0.6, 0.5, 35, 0.75, 0.00, 0.25, 0.35);
			case "fight" -> new HoverTuning(false, 200, 0.6, 0.5, 40, 0.90, 0.00, 0.30, 0.35);
			case "herd" -> new HoverTuning(false, 200, 0.6, 0.5, 0.0, 1.0, 0.29, 0.55, 0.40);
			case "garden" -> new HoverTuning(false, 200, 1.0, 0.5, 0, 1.0, 0.00, 0.50, 0.25);
			case "friend" -> new HoverTuning(false, 200, 0.4, 0.5, 0, 1.0, 0.00, 0.00, 0.20);
			default -> new HoverTuning(false, 200, 0.4, 0.5, 0, 1.0, 0.00, 0.40, 0.50);
		};
	}

	final SkillBranches.Branch ветка;
	final HoverTuning tuning;
	final boolean мордочка;
	final boolean добыча;
	final boolean удар;
	final boolean корм;
	final boolean урожай;
	final boolean бой;
	final boolean дружба;

	SkillHover(SkillBranches.Branch ветка) {
		this.ветка = ветка;
		this.tuning = настр(ветка.id());
		String id = ветка.id();
		// All flags below are exact id matches, so at most one branch behaviour is active; an
		// unknown id leaves them all false and gets the plain burst on hover.
		this.мордочка = id.equals("borya");
		// The chained assignment makes добыча and удар both true only for "mine".
		this.добыча = this.удар = id.equals("mine");
		this.корм = id.equals("herd");
		this.урожай = id.equals("garden");
		this.бой = id.equals("fight");
		this.дружба = id.equals("friend");
	}

	/** Видимая ступень: на время повышения — старая, после разбития — новая. */
	int видимая() {
		// While a promotion runs, the old tier shows until разбить sets разбит, then the new one;
		// otherwise the stored shown tier is used.
		if (пов != null) return пов.разбит ? пов.в : пов.старая;
		return SkillTiers.показано(ветка.id());
	}

	/**
	 * Tiers are 1-based, so visible tier 1 reads list index 0; a tier outside the list makes get
	 * throw.
	 */
	SkillBranches.Step ступень() { return ветка.ступени().get(видимая() - 1); }

	/** Наведение нарастает за 160 мс и спадает за 120 мс. */
	static final double ВХОД = 160d, ВЫХОД = 120d;
	/**
	 * Raw hover fraction kept in [0,1] by кадр; progress shapes it for drawing.
	 */
	double нав;
	boolean былНад;
	/**
	 * MIN_VALUE marks "no frame yet", so the first кадр uses dt = 0.
	 */
	private long былоКадр = Long.MIN_VALUE;

	/** Кубическая кривая с перелётом на выходе. */
	static double сПерелётом(double t) {
		// Back ease-out. t=0 gives 1−2.70158+1.70158 = 0 and t=1 gives 1. Between them it rises
		// above 1: at t=0.8, 1 − 0.0216 + 0.0681 ≈ 1.046.
		double c1 = 1.70158, c3 = c1 + 1;
		return 1 + c3 * Math.pow(t - 1, 3) + c1 * Math.pow(t - 1, 2);
	}

	/**
	 * Smoothstep: 0 at 0, 0.5 at 0.5, 1 at 1, with zero slope at both ends.
	 */
	static double плавно(double t) { return t * t * (3 - 2 * t); }

	/** Детерминированный шум: сумма трёх синусов с фазами от зерна. */
	static double шум(double t, double зерно) {
		// Each r[n] is the fractional part of a scaled StrictMath sine of the seed, so one seed
		// always gives the same frequencies and phases. Index 0 is unused. The weights 0.5+0.3+0.2
		// keep the result within [−1,1].
		double[] r = new double[7];
		for (int n = 1; n <= 6; n++) {
			double v = StrictMath.sin(зерно * 12.9898 + n * 78.233) * 43758.5453;
			r[n] = v - Math.floor(v);
		}
		return 0.5 * Math.sin(t * (1.5 + r[1]) * 2 + r[2] * 6.283)
				+ 0.3 * Math.sin(t * (2.6 + r[3]) * 2 + r[4] * 6.283)
				+ 0.2 * Math.sin(t * (4.1 + r[5]) * 2 + r[6] * 6.283);
	}

	/** Доля наведения: на входе с перелётом, на выходе плавно. */
	double progress(boolean над) { return над ? сПерелётом(нав) : плавно(нав); }

	/** Стадия роста — floor(2*progress+0.5), 0…2. */
	int рост(boolean над) {
		// Rounds twice the progress. For example, 0.2 gives floor(0.9)=0, 0.3 gives floor(1.1)=1
		// and 0.75 gives 2. An overshoot such as 1.05 gives floor(2.6)=2, which is then clamped to
		// 2.
		return (int) Math.min(2, Math.max(0, Math.floor(2 * progress(над) + 0.5)));
	}

	/** Вылетевший предмет. */
	@Environment(EnvType.CLIENT)
	static final class Particle {
		/**
		 * Item name used for drawing and sound choice.
		 */
		final String имя;
		final boolean куб;
		final long t0;
		final double полёт;
		final double angle;
		final double даль;
		final double фаза, фаза2, omega, амп;
		/**
		 * Stays null while the particle is flying out or resting; отпустить sets it when the
		 * cursor leaves.
		 */
		ParticleExit уход;
		/** Звук появления прозвучал. */
		boolean чпок;
		/** Ушла до вылета — убрать. */
		boolean мёртвая;

		Particle(String имя, long t0, double полёт, double angle) {
			this.имя = имя;
			// Marks wool items, whose names end in "_wool".
			this.куб = имя.endsWith("_wool");
			this.t0 = t0;
			this.полёт = полёт;
			this.angle = angle;
			// Random flight distance 24…38. The phases, omega and амп below drive the wobble added
			// in полёт.
			this.даль = SkillSounds.случ(24, 38);
			this.фаза = SkillSounds.случ(0, 6.283);
			this.фаза2 = SkillSounds.случ(0, 6.283);
			this.omega = SkillSounds.случ(1.8, 3.4);
			this.амп = SkillSounds.случ(1.0, 2.2);
		}
	}

	/** Уход частицы: падение или возврат к центру. */
	@Environment(EnvType.CLIENT)
	static final class ParticleExit {
		final boolean падают;
		final long t0;
		/**
		 * Holds к = времяПолёта/490 from отпустить; it stretches the fall time in гдеЧастица.
		 */
		final double scale;
		final double vx, vy, dur;
		/** Где частица была в момент ухода. */
		double[] из;
		/** Звук ухода уже прозвучал. */
		boolean звук;

		ParticleExit(boolean падают, long t0, double scale, double dur) {
			this.падают = падают;
			this.t0 = t0;
			this.scale = scale;
			// vy is always negative, so a falling particle first jumps up and then gravity pulls
			// it down.
			this.vx = SkillSounds.случ(-25, 25);
			this.vy = SkillSounds.случ(-70, -30);
			this.dur = dur;
		}
	}

	/**
	 * t0 may lie in the future; until then сердцаКадр skips the heart. подъём is the rise height,
	 * жизнь the life in ms and кач the sway phase.
	 */
	@Environment(EnvType.CLIENT)
	record Heart(long t0, double x, double y, double подъём, double жизнь, double кач) {
	}

	/**
	 * Velocity in units per second, life in ms, and серый as the peak brightness.
	 */
	@Environment(EnvType.CLIENT)
	record Star(long t0, double vx, double vy, double жизнь, double серый) {
	}

	final List<Particle> частицы = new ArrayList<>();
	final List<Heart> сердца = new ArrayList<>();
	final List<Star> звёзды = new ArrayList<>();
	/**
	 * Latest landing time of particles still out, set by всплеск and zeroed on each hover entry.
	 */
	long конецВсплеска;
	boolean естьАлмаз;
	boolean естьКурица;
	/**
	 * Start of the pickaxe swing or fight clip hover; MIN_VALUE means no swing, and уголУдара
	 * returns 0.
	 */
	long ударНачало = Long.MIN_VALUE;
	/**
	 * The icon shakes until this time; hits set it 120 ms ahead.
	 */
	long тряскаДо;
	boolean ударБыл;
	long кормНачало = Long.MIN_VALUE;
	/**
	 * When the feeding loot starts, 250 ms after the feed moment.
	 */
	long добычаС;
	/**
	 * Time of the next idle heart while hovering a fed herd icon.
	 */
	long следСердце;
	boolean кормБыл;
	long биениеНачало = Long.MIN_VALUE;
	long мурНачало;
	long моргНачало = Long.MIN_VALUE;
	/**
	 * Number of heartbeats already sounded since биениеНачало, so each beat sounds once.
	 */
	int ударовСердца;
	double мышьX;
	double мышьY;
	long внизДо;
	long следВниз;
	long следМорг;
	long моргС = Long.MIN_VALUE;
	long голосБыл = Long.MIN_VALUE;
	long мордаБыло = Long.MIN_VALUE;
	/**
	 * Current eye offsets as [eye][x,y], eased toward targets by живаяМордочка.
	 */
	final double[][] мзр = new double[2][2];
	double уголКирки;
	long значокБыло = Long.MIN_VALUE;
	long клипНачало = Long.MIN_VALUE;
	long эффектКадр = Long.MIN_VALUE;
	double клипНазадT0;
	double клипНазадОт;
	boolean клипНазад;
	boolean клипДоиграть;
	/**
	 * Last drawn sword points (three x,y pairs); non-null means a sword is on screen, and later
	 * hovers or exits blend from it.
	 */
	double[] клипТочки;
	SkillClip.Pose клипУходОт;
	SkillClip.Pose клипСмесьОт;
	long клипУходT0;
	long клипСмесьT0;
	boolean клипУход;
	boolean клипСмесь;
	boolean клипСмесьНаведение;
	boolean клипЖдёт;
	double клипУходПрозр;
	/**
	 * Sword transparency, starting fully opaque.
	 */
	double клипПрозр = 1.0;

	/** Звук, который прозвучит позже. */
	@Environment(EnvType.CLIENT)
	private record DelayedSound(
			long когда,
			class_3414 sound,
			double громкость,
			double высота
	) {
	}

	/**
	 * Sounds waiting for their time, drained by кадр and cleared by снятьПовышение.
	 */
	private final List<DelayedSound> отложено = new ArrayList<>();

	/** Один кадр: звуки, таймеры и моменты удара считаются здесь, по часам кадра. */
	void кадр(boolean над, long now, SkillClip клип) {
		// Отложенные звуки — когда пришло их время.
		for (Iterator<DelayedSound> it = отложено.iterator(); it.hasNext(); ) {
			// Removal goes through the iterator so entries can be dropped mid-loop; due sounds
			// play in insertion order, not time order.
			DelayedSound о = it.next();
			if (now >= о.когда()) {
				SkillSounds.звук(о.sound(), о.громкость(), о.высота());
				it.remove();
			}
		}
		// dt is capped at 100 ms so a stalled frame cannot jump hover from 0 to 1. At 16 ms per
		// frame, hovering adds 0.1 per frame and fills in 160 ms.
		long dt = Math.min(100, былоКадр == Long.MIN_VALUE ? 0 : now - былоКадр);
		былоКадр = now;
		нав = Math.max(0, Math.min(1, нав + (над ? dt / ВХОД : -dt / ВЫХОД)));
		// The tick plays only on entry, not on leaving.
		if (над && !былНад) тикНаведения();
		// навёл must run before былНад is updated, because it reacts to the change.
		if (над != былНад) навёл(над, now, клип);
		былНад = над;
		// The pickaxe hit fires once per hover when the swing reaches its strike end. With mine
		// speed 0.75 that is (140+70)/0.75 = 280 ms after entry.
		if (удар && над && ударНачало != Long.MIN_VALUE && !ударБыл && now >= ударНачало + моментУдара()) {
			ударБыл = true;
			всплеск(now);
			SkillSounds.звук(class_3417.field_15026, 1.0 * tuning.громкостьЗначка(), SkillSounds.случ(0.75, 0.85));
			тряскаДо = now + 120;
		}
		// кормНачало was set 120 ms after entry, so feeding fires about 250 ms after entry. The
		// burst is scheduled another 250 ms ahead, so those particles start in the future.
		if (корм && над && кормНачало != Long.MIN_VALUE && !кормБыл && now >= кормНачало + КОРМ_ВПЕРЁД) {
			кормБыл = true;
			всплеск(now + КОРМ_ДОБЫЧА);
			SkillSounds.звук(class_3417.field_20614, (0.5 + 0.5 * SkillSounds.СЛУЧАЙ.method_43058()) * tuning.громкостьЗначка(), SkillSounds.разброс() * 0.2 + 1.0);
			добычаС = now + КОРМ_ДОБЫЧА;
			long t = 0;
			// Five hearts are spawned 40–90 ms apart; the cast truncates each gap.
			for (int i = 0; i < 5; i++, t += (long) SkillSounds.случ(40, 90)) сердце(now + t);
			следСердце = now + (long) SkillSounds.случ(700, 1300);
		}
		// After feeding, one more heart appears every 700–1300 ms while the cursor stays.
		if (корм && над && кормБыл && now >= следСердце) {
			сердце(now);
			следСердце = now + (long) SkillSounds.случ(700, 1300);
		}
		if (дружба && над && биениеНачало != Long.MIN_VALUE) {
			// Beat index since hover start. At 1800 ms, 1800/860 = 2, so beats 0–2 are due and
			// ударовСердца becomes 3.
			int стук = (int) ((now - биениеНачало) / БИЕНИЕ_МС);
			if (стук >= ударовСердца) {
				ударовСердца = стук + 1;
				SkillSounds.звук(class_3417.field_38068, 0.7 * tuning.громкостьЗначка(), 1.35);
			}
			// The purr repeats every 2800 ms; entry already plays one and sets мурНачало.
			if (now - мурНачало >= 2800) {
				мурНачало = now;
				мур();
			}
		}
		// Во время повышения клип сброшен; наведение дождётся его конца.
		if (бой && клип != null && пов != null) {
			if (клипНачало != Long.MIN_VALUE || клипНазад || клипТочки != null) {
				клипНачало = Long.MIN_VALUE;
				клипНазад = false;
				клипДоиграть = false;
				клипТочки = null;
				клипУход = false;
				клипСмесь = false;
				сам = false;
			}
			if (над) клипЖдёт = true;
		} else if (бой && клип != null && клипЖдёт) {
			// Повышение кончилось, а мышь всё ещё над значком — проиграть наведение.
			клипЖдёт = false;
			// Once пов is cleared, a cursor still on the icon replays the hover clip.
			if (над) клипНавёл(now, клип);
		}
		// Удар — ровно на кадре удара клипа.
		if (бой && клип != null && (над || сам) && клипНачало != Long.MIN_VALUE && !ударБыл && кадрКлипа(now, клип) >= клип.hitFrame) {
			ударБыл = true;
			ударПоЗамку(now);
		}
	}

	/** Какой замок у значка. */
	@Environment(EnvType.CLIENT)
	enum Lock {НЕТ, ЗАПЕРТ, ЛОМАЕТСЯ}

	/**
	 * The lock state decides what ударПоЗамку does.
	 */
	Lock замок = Lock.НЕТ;
	/** Клип запущен сам, без наведения. */
	boolean сам;
	/**
	 * Whether the swing trail is drawn; every clip start resets it to true, and a locked hit
	 * clears it.
	 */
	boolean слеш = true;
	/** Когда запертый замок дёрнулся от удара. */
	long дёрг = Long.MIN_VALUE;
	/** Когда замок сломан. */
	long сломан = Long.MIN_VALUE;

	/**
	 * Called once per clip at the hit frame, from кадр or from клипУшла.
	 */
	private void ударПоЗамку(long now) {
		switch (замок) {
			case ЗАПЕРТ -> {
				// Запертый замок: удар без следа, замок дёргается.
				слеш = false;
				дёрг = now;
				SkillSounds.звук(class_3417.field_14624.comp_349(), 0.35, 0.7);
			}
			case ЛОМАЕТСЯ -> {
				сломан = now;
				ударМеча(now);
				SkillSounds.звук(class_3417.field_15075, 0.3, 1.0);
				SkillSounds.звук(class_3417.field_22463, 0.4, 1.0);
				// This second sound is queued 30 ms later through отложено rather than played now.
				отложено.add(new DelayedSound(now + 30, class_3417.field_14627, 0.22, 1.10));
			}
			default -> {
				ударМеча(now);
				// Only the no-lock hit shakes the icon.
				тряскаДо = now + 120;
			}
		}
	}

	/**
	 * Starts the clip at frame 0 without hover. Clearing ударБыл lets the hit fire again. сам
	 * keeps the clip running when the cursor is away and stops a hover entry from restarting it.
	 */
	void клипСам(long now) {
		сам = true;
		клипНазад = false;
		клипДоиграть = false;
		клипУход = false;
		клипСмесь = false;
		ударБыл = false;
		слеш = true;
		клипНачало = now;
	}

	/** Наведение сменилось. */
	private void навёл(boolean над, long now, SkillClip клип) {
		if (над) {
			// A new hover forgets the previous burst end.
			конецВсплеска = 0;
			естьАлмаз = false;
			if (удар || бой) {
				ударНачало = now;
				// For a self-started clip, ударБыл is kept so entering mid-clip cannot hit twice.
				if (!сам) ударБыл = false;
				if (бой && клип != null && !сам) клипНавёл(now, клип);
			} else if (корм) {
				кормНачало = now + КОРМ_ЖДАТЬ;
				кормБыл = false;
				естьКурица = false;
			} else if (дружба) {
				биениеНачало = now;
				ударовСердца = 0;
				мурНачало = now;
				моргНачало = now + 450;
				мур();
			} else if (мордочка) {
				внизДо = 0;
				следВниз = now + 1000;
				следМорг = now + (long) SkillSounds.случ(900, 2200);
				// Голос — не чаще раза в 2 секунды.
				if (голосБыл == Long.MIN_VALUE || now - голосБыл < 0 || now - голосБыл >= 2000) {
					голосБыл = now;
					SkillSounds.звук(class_3417.field_14589, 3 * tuning.громкостьЗначка(), SkillSounds.разброс() * 0.2 + 1.0);
				}
			} else {
				// Branches without their own behaviour burst loot on entry.
				всплеск(now);
				SkillSounds.звук(class_3417.field_14846, 0.8 * tuning.громкостьЗначка(), 1.0);
			}
		} else {
			// Leaving sends out flown particles and clears all hover timers, so the hover-gated
			// code in кадр stops.
			отпустить(now);
			ударНачало = Long.MIN_VALUE;
			кормНачало = Long.MIN_VALUE;
			биениеНачало = Long.MIN_VALUE;
			// A self-started clip is only sent away after its hit; before that it keeps playing.
			if (бой && клип != null && (!сам || ударБыл)) клипУшла(now, клип);
		}
	}

	/** Тихий щелчок при входе курсора. */
	private static void тикНаведения() {
		SkillSounds.звук(class_3417.field_15204.comp_349(), 0.15, 1.6 * (SkillSounds.разброс() * 0.05 + 1.0));
	}

	private void мур() {
		SkillSounds.звук(SkillSounds.МУРЧАНИЕ, 0.8 * tuning.громкостьЗначка(), SkillSounds.разброс() * 0.1 + 1.0);
	}

	private static final Set<String> КУРИНОЕ = Set.of("chicken", "feather", "egg");

	/** Самоцветы звучат при появлении по-особому. */
	static final Set<String> САМОЦВЕТЫ = Set.of("diamond", "emerald", "amethyst_shard", "lapis_lazuli");

	/**
	 * The weights sum to 100. All "шерсть" entries in a burst are replaced with one colour from
	 * here.
	 */
	private static final List<SkillBranches.Share> ШЕРСТЬ = List.of(
			new SkillBranches.Share("white_wool", 81.836),
			new SkillBranches.Share("light_gray_wool", 5), new SkillBranches.Share("gray_wool", 5),
			new SkillBranches.Share("black_wool", 5), new SkillBranches.Share("brown_wool", 3),
			new SkillBranches.Share("pink_wool", 0.164));
	/** Шанс, что в набор скота попадёт куриное. */
	private static final double КУРИЦА_ШАНС = 0.25;
	/**
	 * КОРМ_ВПЕРЁД and КОРМ_НАЗАД hold the same values as the 130/260 literals used in протяжка.
	 */
	static final long КОРМ_ЖДАТЬ = 120L;
	static final long КОРМ_ВПЕРЁД = 130L;
	static final long КОРМ_НАЗАД = 260L;
	static final long КОРМ_ДОБЫЧА = 250L;
	/**
	 * Heartbeat period used by кадр and биение.
	 */
	static final long БИЕНИЕ_МС = 860L;
	static final double РУКОЯТЬ_X = -10.0;
	static final double РУКОЯТЬ_Y = 13.0;
	/**
	 * Windup and strike lengths in ms at speed 1, divided by скоростьУдара.
	 */
	private static final double ЗАМАХ_МС = 140, УДАР_МС = 70;
	static final long МОРДА_ЖДЁТ = 1000L;
	private static final double МОРДА_СКОРОСТЬ = 9.0;

	/** n разных предметов по весам, без повторов. */
	private static List<String> сВесом(List<SkillBranches.Share> список, int n) {
		// Weighted roulette without replacement, returning fewer than n items when the list is
		// shorter and an empty list for empty input. Example: with weights A=3 and B=1, r = 0.9·4
		// = 3.6. Subtracting 3 leaves 0.6 > 0, so i moves to B; subtracting 1 gives −0.4, so B is
		// picked.
		List<SkillBranches.Share> остаток = new ArrayList<>(список);
		List<String> out = new ArrayList<>();
		while (out.size() < n && !остаток.isEmpty()) {
			double всего = 0;
			for (SkillBranches.Share д : остаток) всего += д.вес();
			double r = SkillSounds.СЛУЧАЙ.method_43058() * всего;
			int i = 0;
			while ((r -= остаток.get(i).вес()) > 0 && i < остаток.size() - 1) i++;
			out.add(остаток.remove(i).что());
		}
		return out;
	}

	/** Набор для скота: куриное попадает лишь изредка, одним предметом. */
	private List<String> наборСкота(List<SkillBranches.Share> список, int n) {
		// Chicken items never enter the main draw. At most one is added with a 25% chance: it
		// replaces a random slot when the set is full, or goes into one of size+1 positions
		// otherwise.
		List<SkillBranches.Share> не = new ArrayList<>();
		List<SkillBranches.Share> кур = new ArrayList<>();
		for (SkillBranches.Share д : список) (КУРИНОЕ.contains(д.что()) ? кур : не).add(д);
		List<String> набор = сВесом(не, n);
		if (!кур.isEmpty() && SkillSounds.СЛУЧАЙ.method_43058() < КУРИЦА_ШАНС) {
			String к = сВесом(кур, 1).get(0);
			if (набор.size() >= n) набор.set(SkillSounds.СЛУЧАЙ.method_43048(набор.size()), к);
			else набор.add(SkillSounds.СЛУЧАЙ.method_43048(набор.size() + 1), к);
		}
		return набор;
	}

	/** Всплеск лута текущей ступени веером над значком. */
	void всплеск(long now) {
		// Five to seven items per burst.
		int n = 5 + SkillSounds.СЛУЧАЙ.method_43048(3);
		List<SkillBranches.Share> список = ступень().лут();
		List<String> набор = корм ? наборСкота(список, n) : сВесом(список, n);
		// Изредка картошка оказывается ядовитой.
		if (урожай && !набор.isEmpty() && список.stream().anyMatch(д -> д.что().equals("potato")) && SkillSounds.СЛУЧАЙ.method_43058() < 0.08) набор.set(0, "poisonous_potato");
		for (int i = 0; i < набор.size(); i++) if (набор.get(i).equals("шерсть")) набор.set(i, сВесом(ШЕРСТЬ, 1).get(0));
		естьАлмаз = набор.contains("diamond");
		естьКурица = набор.stream().anyMatch(КУРИНОЕ::contains);
		List<Double> углы = new ArrayList<>();
		// Angles are spread evenly over −105…105° with ±14° jitter. For 5 items the centres are
		// −84, −42, 0, 42 and 84°.
		for (int i = 0; i < набор.size(); i++) углы.add(Math.toRadians(-105 + 210 * (i + 0.5) / набор.size() + SkillSounds.случ(-14, 14)));
		// The shuffle stops items from appearing in a left-to-right sweep.
		Collections.shuffle(углы);
		// Timing scale against 490 ms; with the 200 ms tuning, к ≈ 0.408.
		double к = tuning.времяПолёта() / 490.0;
		// The mine burst uses tighter gaps so items pop out quickly after the hit.
		double[] щель = удар ? new double[]{15, 60} : new double[]{45, 160};
		double t = now + SkillSounds.случ(0, удар ? 15 : 50) * к;
		for (int i = 0; i < набор.size(); i++) {
			частицы.add(new Particle(набор.get(i), (long) t, tuning.времяПолёта() * SkillSounds.случ(0.85, 1.15), углы.get(i)));
			t += SkillSounds.случ(щель[0], щель[1]) * к;
		}
		long конец = 0;
		// The end covers every particle not yet exiting, including those from earlier bursts still
		// in the list.
		for (Particle ч : частицы) if (ч.уход == null) конец = Math.max(конец, ч.t0 + (long) ч.полёт);
		конецВсплеска = конец;
	}

	/** Курсор ушёл: вылетевшие частицы уходят вразнобой, невылетевшие отменяются. */
	private void отпустить(long now) {
		// Uses the same к scale as всплеск for the stagger between exits.
		double к = tuning.времяПолёта() / 490.0;
		List<Particle> мои = new ArrayList<>();
		for (Particle ч : частицы) if (ч.уход == null) мои.add(ч);
		Collections.shuffle(мои);
		double t = now;
		for (Particle ч : мои) {
			// Particles not yet launched are only marked dead; частицыКадр removes them.
			if (ч.t0 > now) {
				ч.мёртвая = true;
				continue;
			}
			// Exits start 20–110·к ms apart in shuffled order.
			ч.уход = new ParticleExit(tuning.падают(), (long) t, к, tuning.времяПолёта() * SkillSounds.случ(0.85, 1.15));
			t += SkillSounds.случ(20, 110) * к;
		}
	}

	/** {x, y, прозрачность, ушла}: ушла=1 — частица вернулась в центр. */
	double[] гдеЧастица(Particle ч, long now) {
		// From the exit start onward, the position comes from the exit motion; before that the
		// particle keeps flying.
		if (ч.уход != null && now >= ч.уход.t0) {
			ParticleExit у = ч.уход;
			// The start point is captured once, from where flight would have been at the exit
			// start, so the exit begins without a jump.
			if (у.из == null) у.из = полёт(ч, у.t0);
			double fx = у.из[0], fy = у.из[1];
			if (у.падают) {
				// Time is divided by к, so with к ≈ 0.408 the fade 1−d/0.6 ends after about 245 ms
				// of real time; gravity is 450 units/s².
				double d = (now - у.t0) / 1000.0 / у.scale;
				return new double[]{
						fx + у.vx * d,
						fy + у.vy * d + 450.0 * d * d / 2,
						1 - d / 0.6, 0};
			} else {
				// Returning particles ease quadratically to the centre, fade over the last 40% of
				// dur, and report ушла=1 at q ≥ 1.
				double q = Math.max(0, Math.min(1, (now - у.t0) / у.dur));
				double e = q * q;
				return new double[]{fx - fx * e, fy - fy * e, q > 0.6 ? 1 - (q - 0.6) / 0.4 : 1., q >= 1 ? 1. : 0.};
			}
		}
		double[] п = полёт(ч, now);
		return new double[]{п[0], п[1], 1, 0};
	}

	private static double[] полёт(Particle ч, long вр) {
		// Ease-out cubic from the centre. Angle 0 points straight up, since y is −cos. The wobble
		// is scaled by e so it starts at zero, but it uses absolute time and keeps moving after
		// landing.
		double p = Math.max(0, Math.min(1, (вр - ч.t0) / ч.полёт));
		double e = 1 - Math.pow(1 - p, 3);
		double bx = Math.sin(вр / 1000.0 * ч.omega + ч.фаза) * ч.амп * e;
		double by = Math.cos(вр / 1000.0 * ч.omega * 0.8 + ч.фаза2) * ч.амп * 0.7 * e;
		return new double[]{Math.sin(ч.angle) * ч.даль * e + bx, -Math.cos(ч.angle) * ч.даль * e + by};
	}

	/** Видимая частица текущего кадра. */
	@Environment(EnvType.CLIENT)
	record ParticleFrame(Particle ч, double x, double y, double a) {
	}

	List<ParticleFrame> частицыКадр(long now) {
		List<ParticleFrame> out = new ArrayList<>();
		// Iterating backwards lets remove(k) drop items without skipping the next one.
		for (int k = частицы.size() - 1; k >= 0; k--) {
			Particle ч = частицы.get(k);
			if (ч.мёртвая) частицы.remove(k);
			else if (now >= ч.t0) {
				double[] п = гдеЧастица(ч, now);
				// Звук ухода: при падении сразу, при возврате — когда частица дошла до центра.
				if (ч.уход != null && now >= ч.уход.t0 && !ч.уход.звук && (ч.уход.падают || п[3] == 1)) {
					ч.уход.звук = true;
					звукУхода();
				}
				// Faded or returned particles are removed, so a particle drawn earlier never
				// reappears.
				if (п[2] <= 0 || п[3] == 1) {
					частицы.remove(k);
					continue;
				}
				// The appearance sound plays on the first frame the particle is visible, not when
				// it is created.
				if (!ч.чпок) {
					ч.чпок = true;
					звукПоявления(ч);
				}
				// The last field receives the transparency clamped to 1.
				out.add(new ParticleFrame(ч, п[0], п[1], Math.min(1, п[2])));
			}
		}
		return out;
	}

	/** Сердца: {x, y, прозрачность}. */
	List<double[]> сердцаКадр(long now) {
		List<double[]> out = new ArrayList<>();
		for (int k = сердца.size() - 1; k >= 0; k--) {
			Heart с = сердца.get(k);
			double t = now - с.t0();
			// Expired hearts are removed; hearts not yet due are skipped.
			if (t > с.жизнь()) сердца.remove(k);
			else if (t < 0) continue;
			else {
				// The rise eases out, and alpha fades over the last 30% of life; at p=0.85, alpha
				// is 0.5.
				double p = t / с.жизнь();
				double e = 1 - (1 - p) * (1 - p);
				out.add(new double[]{с.x() + Math.sin(t / 180.0 + с.кач()) * 0.8,
						с.y() - с.подъём() * e,
						p > 0.7 ? (1 - p) / 0.3 : 1});
			}
		}
		return out;
	}

	/** Звёзды крита: {x, y, яркость}. */
	List<double[]> звёздыКадр(long now) {
		List<double[]> out = new ArrayList<>();
		for (int k = звёзды.size() - 1; k >= 0; k--) {
			Star з = звёзды.get(k);
			double t = now - з.t0();
			if (t >= з.жизнь()) звёзды.remove(k);
			else if (t < 0) continue;
			else {
				double сек = t / 1000.0;
				// Drag integral: (1−e^(−4s))/4 tends to 0.25, so a star travels at most a quarter
				// of its velocity. A 40·s² sag is added, starting from (12,−12).
				double тор = (1 - Math.exp(-4 * сек)) / 4;
				out.add(new double[]{12 + з.vx() * тор, -12 + з.vy() * тор + 40 * сек * сек, з.серый() * (1 - t / з.жизнь())});
			}
		}
		return out;
	}

	void звукПоявления(Particle ч) {
		// On the mine branch, gem items get their own sound; all other items get the common pop.
		if (добыча && САМОЦВЕТЫ.contains(ч.имя)) SkillSounds.звук(SkillSounds.АМЕТИСТ, 0.5 * tuning.громкостьЛута(), SkillSounds.случ(0.9, 1.3));
		else SkillSounds.звук(class_3417.field_15197, 0.2 * tuning.громкостьЛута(), (SkillSounds.разброс() * 0.7 + 1.0) * 2.0);
		// Chicken items in a herd burst also play a louder icon-level sound.
		if (корм && КУРИНОЕ.contains(ч.имя)) {
			SkillSounds.звук(class_3417.field_14871, 1.6 * tuning.громкостьЗначка(), SkillSounds.разброс() * 0.2 + 1.0);
		}
	}

	void звукУхода() {
		SkillSounds.звук(class_3417.field_15197, 0.2 * tuning.громкостьЛута(), (SkillSounds.разброс() * 0.4 + 1.0) * 1.1);
	}

	private void сердце(long t0) {
		// Hearts start at x −13…13 and y −16…−8, rise 12–20 units and live 700–950 ms.
		сердца.add(new Heart(t0, SkillSounds.случ(-13, 13), SkillSounds.случ(-16, -8), SkillSounds.случ(12, 20),
				SkillSounds.случ(700, 950), SkillSounds.случ(0, 6.283)));
	}

	/** Звук удара мечом по ступени; на крите — ещё и звёзды. */
	private void ударМеча(long now) {
		// A null звукМеча counts as "weak", and unknown values also take the default sound.
		SkillBranches.Step с = ступень();
		class_3414 звукУдара = switch (с.звукМеча() == null ? "weak" : с.звукМеча()) {
			case "strong" -> class_3417.field_14840;
			case "sweep" -> class_3417.field_14706;
			default -> class_3417.field_14625;
		};
		SkillSounds.звук(звукУдара, tuning.громкостьЗначка(), 1.0);
		// A crit adds 14 stars in random directions, spawned within 40 ms, with an upward bias of
		// −15.
		if (с.крит()) {
			SkillSounds.звук(class_3417.field_15016, tuning.громкостьЗначка(), 1.0);
			for (int i = 0; i < 14; i++) {
				double a = SkillSounds.случ(0, 6.283);
				double v = SkillSounds.случ(30, 80);
				звёзды.add(new Star(now + (long) SkillSounds.случ(0, 40), Math.cos(a) * v, Math.sin(a) * v - 15,
						SkillSounds.случ(300, 500), SkillSounds.случ(0.7, 1.0)));
			}
		}
	}

	/** Рывок значка при кормлении: вперёд за 130 мс, назад с перелётом за 260 мс. */
	double протяжка(boolean над, long now) {
		// Offset 0…1 toward the icon. At t=65 it is smoothstep(0.5)=0.5. At t=260,
		// 1−сПерелётом(0.5) ≈ 1−1.088 = −0.088, a brief overshoot backward before 0.
		if (корм && над && кормНачало != Long.MIN_VALUE) {
			long t = now - кормНачало;
			if (t < 0) return 0;
			if (t < КОРМ_ВПЕРЁД) return плавно(t / 130.0);
			if (t < КОРМ_ВПЕРЁД + КОРМ_НАЗАД) return 1 - сПерелётом((t - КОРМ_ВПЕРЁД) / 260.0);
			return 0;
		}
		return 0;
	}

	/** Биение сердца: при наведении полное, на блестящей ступени — слабое и реже. */
	double биение(boolean над, long now) {
		if (!дружба) return 0;
		// While hovering, the pulse repeats every 860 ms from the hover start.
		if (над && биениеНачало != Long.MIN_VALUE) return толчок((now - биениеНачало) % БИЕНИЕ_МС);
		// Idle icons pulse only on a блеск tier, at 35% strength every 1100 ms.
		if (ступень().блеск()) return 0.35 * толчок(now % 1100);
		return 0;
	}

	private static double толчок(long t) {
		// Half-sine pulse lasting 110 ms, peaking at 1 when t=55; it is 0 for the rest of the
		// period.
		return t >= 0 && t < 110 ? Math.sin(Math.PI * t / 110.0) : 0;
	}

	private double моментУдара() {
		// Time from swing start to the end of the strike; кадр fires the mine hit here.
		return (ЗАМАХ_МС + УДАР_МС) / tuning.скоростьУдара();
	}

	/** Угол кирки: замах, удар, затухающая отдача. */
	double уголУдара(long now) {
		// With mine tuning (35°, speed 0.75), T1 ≈ 187 ms and T2 ≈ 93 ms. The windup eases to −A,
		// then the strike rises to −A+1.35A = 0.35A. The recoil starts at the same 0.35A, so the
		// angle has no jump, and then decays with a cosine.
		if (удар && ударНачало != Long.MIN_VALUE) {
			double ск = tuning.скоростьУдара();
			double A = Math.toRadians(tuning.замах());
			double t = now - ударНачало;
			double T1 = ЗАМАХ_МС / ск, T2 = УДАР_МС / ск;
			if (t < T1) return -A * (1 - Math.pow(1 - t / T1, 2));
			if (t < T1 + T2) {
				double q = (t - T1) / T2;
				return -A + A * 1.35 * q * q;
			}
			double τ = (t - T1 - T2) / 1000.0 * ск;
			return A * 0.35 * Math.exp(-9 * τ) * Math.cos(30 * τ);
		}
		return 0;
	}

	/**
	 * Eye centres in the same cell grid as u and v below, where the face centre is 4.
	 */
	private static final double[][] МОРДА_ГЛАЗА = {{1.375, 5.0}, {6.625, 5.0}};
	/**
	 * Horizontal limits per eye, mirrored: left −1.04…0.4, right −0.4…1.04.
	 */
	private static final double[][] МОРДА_ХОД = {{-1.04, 0.4}, {-0.4, 1.04}};
	/**
	 * Blink length in ms.
	 */
	private static final long БЛИК = 233L;
	private static final double НАЗАД_БЫСТРЕЕ = 1.5;
	static final long УХОД_МС = 150L;
	static final long ТРЕСК_МС = 690L;
	static final long ПОЯВЛ_МС = 420L;
	static final long ХВОСТ_МС = 300L;
	private static final double ГРОМКОСТЬ_РАЙЗЕРА = 0.15;

	/** Идущее повышение ступени, или null. */
	Promotion пов;

	/** Случайный промежуток в секундах со средним среднее, по тикам, не меньше четверти среднего. */
	private static double промежуток(double среднее) {
		// Exponential sample in 20-per-second ticks, capped at 5× the mean and floored at a
		// quarter of it. For a mean of 3 s, u=0.5 gives 60·ln 2 ≈ 41.6, which rounds to 42 ticks
		// (2.1 s). The floor is 15 ticks (0.75 s) and the cap 300 ticks.
		double пол = Math.max(1, Math.floor(среднее * 20 * 0.25 + 0.5));
		double тиков = Math.floor(Math.min(-Math.log(1 - SkillSounds.СЛУЧАЙ.method_43058()) * среднее * 20, среднее * 20 * 5) + 0.5);
		return Math.max(пол, тиков) / 20.0;
	}

	private static double кЦели(double от, double к, double шаг) {
		// Moves by at most шаг and snaps to the target once within it, so it never overshoots.
		return Math.abs(к - от) <= шаг ? к : от + Math.signum(к - от) * шаг;
	}

	/** Глаза мордочки следят за курсором, иногда смотрят вниз и моргают; возвращает долю века. */
	double живаяМордочка(boolean над, double мx, double мy, double cx, double cy, double f, long now) {
		// dt is in seconds, capped at 0.1 and never negative; the first call gets 0.
		double dt = Math.min(0.1, Math.max(0L, мордаБыло == Long.MIN_VALUE ? 0L : now - мордаБыло) / 1000.0);
		мордаБыло = now;
		double[][] цели = new double[2][2];
		if (над) {
			// Any mouse movement cancels a look-down and delays the next one by 1 s.
			if (мx != мышьX || мy != мышьY) {
				мышьX = мx;
				мышьY = мy;
				внизДо = 0;
				следВниз = now + МОРДА_ЖДЁТ;
			}
			// A look-down lasts 1–1.4 s, and the next is planned 2.5–4.5 s after it ends.
			if (now >= внизДо && now >= следВниз) {
				внизДо = now + (long) SkillSounds.случ(1000, 1400);
				следВниз = внизДо + (long) SkillSounds.случ(2500, 4500);
			}
			if (now >= внизДо) {
				double рост = 1 + 0.3 * f;
				double клетка = 2.5 * рост;
				// Maps the mouse into face cells. Each cell is 2.5·(1+0.3f) pixels, so the grid
				// grows with f; dividing by 2.4 turns the distance into a gaze offset.
				double u = 4 + (мx + 0.5 - cx) / клетка;
				double v = 4 + (мy + 0.5 - (cy - 1.5 * f - 1.5 * рост)) / клетка;
				for (int e = 0; e < 2; e++) {
					цели[e][0] = (u - МОРДА_ГЛАЗА[e][0]) / 2.4;
					цели[e][1] = (v - МОРДА_ГЛАЗА[e][1]) / 2.4;
				}
			} else {
				// Looking down sets only the y target; without hover the targets stay 0 and the
				// eyes drift back to centre.
				цели[0][1] = цели[1][1] = 0.75;
			}
			// A new blink is planned only when none is running.
			if (моргС == Long.MIN_VALUE && now >= следМорг) {
				моргС = now;
				следМорг = now + БЛИК + (long) (промежуток(3.0) * 1000.0);
			}
		}
		for (int e = 0; e < 2; e++) {
			// Targets are clamped per eye, then approached at 9 units per second.
			мзр[e][0] = кЦели(мзр[e][0], Math.max(МОРДА_ХОД[e][0], Math.min(МОРДА_ХОД[e][1], цели[e][0])), МОРДА_СКОРОСТЬ * dt);
			мзр[e][1] = кЦели(мзр[e][1], Math.max(-0.85, Math.min(0.75, цели[e][1])), МОРДА_СКОРОСТЬ * dt);
		}
		double веко = 0;
		if (моргС != Long.MIN_VALUE) {
			double t = (now - моргС) / (double) БЛИК;
			// The eyelid closes over the first 40% of БЛИК (about 93 ms) and opens over the rest;
			// outside the window the blink ends.
			if (t < 1 && t >= 0) веко = t < 0.4 ? t / 0.4 : (1 - t) / 0.6;
			else моргС = Long.MIN_VALUE;
		}
		return веко;
	}

	int кадрКлипа(long now, SkillClip клип) {
		// Rounded clip frame; at 24 fps, 100 ms gives floor(2.4+0.5) = 2.
		return (int) Math.floor((now - клипНачало) * клип.fps / 1000.0 + 0.5);
	}

	/** Кадр при обратном проигрывании — в полтора раза быстрее. */
	private double кадрНазад(long now, SkillClip клип) {
		// Counts down from клипНазадОт at 1.5× the clip fps.
		return клипНазадОт - (now - клипНазадT0) * клип.fps / 1000.0 * НАЗАД_БЫСТРЕЕ;
	}

	private void клипНавёл(long now, SkillClip клип) {
		// During a promotion the hover is deferred until кадр sees пов cleared.
		if (пов != null) {
			клипЖдёт = true;
			return;
		}
		// A clip already running keeps going; only the finish-after-exit flag is dropped.
		if (клипНачало != Long.MIN_VALUE) {
			клипДоиграть = false;
			return;
		}
		// Если клип шёл назад — продолжить вперёд с того же кадра.
		double f = клипНазад ? Math.max(0, кадрНазад(now, клип)) : 0;
		клипСмесь = false;
		if (!клипНазад) {
			// A sword still on screen from an exit blends from its last points; otherwise, if
			// hover is past half, it blends from the clip's last-frame pose.
			if (клипТочки != null) {
				клипСмесь = true;
				клипСмесьНаведение = false;
				клипСмесьОт = SkillClip.разобрать(клипТочки);
				клипСмесьT0 = now;
			} else if (нав > 0.5) {
				клипСмесь = true;
				клипСмесьНаведение = true;
				клипСмесьT0 = now;
			}
		}
		клипНазад = false;
		клипДоиграть = false;
		ударБыл = false;
		слеш = true;
		клипУход = false;
		клипНачало = now - (long) (f * 1000.0 / клип.fps);
	}

	/** Курсор ушёл: до удара клип идёт назад, после — доигрывается. */
	private void клипУшла(long now, SkillClip клип) {
		клипЖдёт = false;
		if (клипНачало == Long.MIN_VALUE) return;
		// The frame is clamped so a late exit compares within the clip.
		int f = Math.max(0, Math.min(клип.frameCount - 1, кадрКлипа(now, клип)));
		// Before the hit frame, the clip plays backwards and stops running forward.
		if (!ударБыл && f < клип.hitFrame) {
			клипНазад = true;
			клипНазадT0 = now;
			клипНазадОт = f;
			клипНачало = Long.MIN_VALUE;
		} else {
			// After the hit frame, a missed hit is fired now so every clip that passes the hit
			// frame lands one.
			if (!ударБыл) {
				ударБыл = true;
				ударПоЗамку(now);
			}
			клипДоиграть = true;
		}
	}

	/** Текущий кадр клипа, или -1, если клип не идёт. */
	int клипКадр(boolean над, long now, SkillClip клип) {
		if (клипНазад) {
			double f = кадрНазад(now, клип);
			// A finished reverse also clears клипТочки, so no exit blend follows.
			if (f <= 0) {
				клипНазад = false;
				клипТочки = null;
				return -1;
			}
			return (int) Math.max(0, Math.min(клип.frameCount - 1, Math.floor(f + 0.5)));
		}
		if (клипНачало == Long.MIN_VALUE) return -1;
		int i = кадрКлипа(now, клип);
		// Without hover, the clip stops at frame замер; with hover it holds on its last frame
		// through the clamp below.
		if (!над && i >= клип.trimmedFrames) {
			клипНачало = Long.MIN_VALUE;
			клипДоиграть = false;
			сам = false;
			return -1;
		}
		return Math.max(0, Math.min(клип.frameCount - 1, i));
	}

	/** Меч в кадре: точки, прозрачность, доля наведения. */
	@Environment(EnvType.CLIENT)
	record SwordFrame(double[] т, double прозр, double tн) {
	}

	private static double[] точкиКадра(SkillClip клип, int k, double mx, double my) {
		// Each clip frame row holds three point pairs at 0–5, offset by mx,my, and the
		// transparency at index 6.
		float[] к = клип.swordFrames[k];
		return new double[]{mx + к[0], my + к[1], mx + к[2], my + к[3], mx + к[4], my + к[5]};
	}

	/** Меч текущего кадра: по клипу, со смесью на входе и уходом в позу покоя. */
	SwordFrame мечКадр(boolean над, long now, SkillClip клип, double mx, double my, double[] покой) {
		double q = 0;
		int i = клипКадр(над, now, клип);
		double[] т;
		if (i >= 0) {
			т = точкиКадра(клип, i, mx, my);
			if (клипСмесь) {
				// The entry blend lasts 120 ms with smoothstep, then switches off.
				double q0 = Math.max(0, Math.min(1, (now - клипСмесьT0) / 120.0));
				if (q0 >= 1) клипСмесь = false;
				else {
					SkillClip.Pose от = клипСмесьНаведение ? SkillClip.разобрать(точкиКадра(клип, клип.frameCount - 1, mx, my)) : клипСмесьОт;
					т = SkillClip.собрать(SkillClip.смешать(от, SkillClip.разобрать(т), плавно(q0)));
				}
			}
			клипПрозр = клип.swordFrames[i][6];
			клипТочки = т;
			клипУход = false;
		} else {
			// Null means nothing to draw: no clip frame and no lingering sword.
			if (клипТочки == null) return null;
			// The exit pose and alpha are captured once, on the first frame without a clip.
			if (!клипУход) {
				клипУход = true;
				клипУходT0 = now;
				клипУходОт = SkillClip.разобрать(клипТочки);
				клипУходПрозр = клипПрозр;
			}
			q = Math.max(0, Math.min(1, (now - клипУходT0) / (double) УХОД_МС));
			if (q >= 1) {
				клипТочки = null;
				клипУход = false;
				return null;
			}
			// Over 150 ms the sword eases cubically into the rest pose while alpha eases to 1.
			double e = 1 - Math.pow(1 - q, 3);
			т = SkillClip.собрать(SkillClip.смешать(клипУходОт, SkillClip.разобрать(покой), e));
			клипПрозр = клипУходПрозр + (1 - клипУходПрозр) * e;
		}
		// For a running clip, tн ramps over its first 160 ms of clip time; during the exit it
		// falls as 1−q.
		double tн = i >= 0 ? Math.max(0, Math.min(1, i * 1000.0 / клип.fps / 160.0)) : 1 - q;
		return new SwordFrame(т, клипПрозр, tн);
	}

	@Environment(EnvType.CLIENT)
	static final class Promotion {
		final int старая, в;
		final long t0;
		/** Старый значок уже разбит. */
		boolean разбит;

		Promotion(int старая, int в, long t0) {
			this.старая = старая;
			this.в = в;
			this.t0 = t0;
		}
	}

	@Environment(EnvType.CLIENT)
	record Shard(long t0, double x, double y, double vx, double vy, double life, int цвет) {
	}

	/**
	 * Shards of the broken icon, filled by разбить and pruned by осколкиКадр.
	 */
	final List<Shard> осколки = new ArrayList<>();

	/** Начало повышения: райзер и нарастающий стук к моменту треска. */
	void начатьПовышение(long now) {
		// The new tier is always the shown tier + 1; the old one stays visible until разбить.
		int старая = SkillTiers.показано(ветка.id());
		пов = new Promotion(старая, старая + 1, now);
		SkillSounds.звук(SkillSounds.РАЙЗЕР, 0.3, 1.0);
		// Five ticks at 10%, 30%…90% of ТРЕСК_МС, at 69, 207, 345, 483 and 621 ms, rising in
		// volume and pitch. The garden branch uses a different sound.
		int[] стадии = {1, 3, 5, 7, 9};
		for (int k = 0; k < стадии.length; k++) {
			long когда = now + Math.round(ТРЕСК_МС * стадии[k] / 10.0);
			отложено.add(урожай
					? new DelayedSound(когда, class_3417.field_14846, (0.9 + 0.3 * k) * 0.15, 0.8 + 0.1 * k)
					: new DelayedSound(когда, SkillSounds.СТУК, (0.6 + 0.15 * k) * 0.15, 0.5 + 0.08 * k));
		}
	}

	/** Старый значок разлетается осколками из своих пикселей. */
	void разбить(long now, SkillArt.ImageData старый) {
		// пов must be set by начатьПовышение first. Setting разбит switches видимая to the new
		// tier.
		пов.разбит = true;
		if (старый != null) {
			int w = старый.w();
			// Scales pixels to a 32-unit icon; a width of 16 gives 2.
			double мз = 32.0 / w;
			// Share of opaque pixels that become shards: 0.45 at width 16, 0.1125 at width 32, and
			// a fixed 0.22 for мордочка.
			double доля = мордочка ? 0.22 : 0.45 * Math.pow(16.0 / w, 2);
			SkillBranches.Step с = ветка.ступени().get(пов.старая - 1);
			for (int y = 0; y < старый.h(); y++) for (int x = 0; x < w; x++) {
				int c = старый.p()[y * w + x];
				// Fully transparent pixels (alpha 0) never make shards.
				if (c >>> 24 == 0) continue;
				if (SkillSounds.СЛУЧАЙ.method_43058() > доля) continue;
				double ox = (x + 0.5 - w / 2.0) * мз + с.dx();
				double oy = (y + 0.5 - w / 2.0) * мз + с.dy();
				double d = Math.hypot(ox, oy);
				double сила = SkillSounds.случ(50, 150);
				// A pixel exactly at the centre gets d=1 to avoid dividing by zero.
				d = d == 0 ? 1 : d;
				// Shards fly outward at 50–150 plus an upward kick, with their colour forced
				// opaque.
				осколки.add(new Shard(now, ox, oy,
						ox / d * сила + SkillSounds.случ(-30, 30),
						oy / d * сила - SkillSounds.случ(40, 110),
						SkillSounds.случ(450, 800), 0xFF000000 | c & 0xFFFFFF));
			}
		}
		SkillSounds.звук(class_3417.field_15075, 0.8 * tuning.громкостьЗначка(), SkillSounds.случ(0.8, 1.2));
		SkillSounds.звук(class_3417.field_14709, 0.6 * tuning.громкостьЗначка(), 1.0);
	}

	/** Повышение отыграно целиком: треск, появление и хвост. */
	boolean доиграло(long now) {
		// The promotion counts as done 1410 ms after it starts.
		return пов != null && now - пов.t0 > 1410;
	}

	void снятьПовышение() {
		пов = null;
		// Clearing отложено drops the remaining promotion ticks.
		отложено.clear();
	}

	/** Осколки в полёте: {x, y, прозрачность, цвет}. */
	List<double[]> осколкиКадр(long now) {
		List<double[]> out = new ArrayList<>();
		for (int k = осколки.size() - 1; k >= 0; k--) {
			Shard о = осколки.get(k);
			double d = (now - о.t0()) / 1000.0;
			if (d * 1000 > о.life()) осколки.remove(k);
			else if (d < 0) continue;
			else out.add(new double[]{о.x() + о.vx() * d, о.y() + о.vy() * d + 600.0 * d * d / 2,
					1 - d * 1000 / о.life(), о.цвет()});
		}
		return out;
	}
}
