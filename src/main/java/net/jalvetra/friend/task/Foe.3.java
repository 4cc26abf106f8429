/*
 * Decides how Borya flees hostile mobs and drives a small state machine kept in шаг: run to the
 * player (К_ТЕБЕ), hold a spot behind them (ЗА_СПИНОЙ), run home (ДОМОЙ), or hide in a box or
 * burrow. бежатьЕсли picks a threat by priority and hands it to бежать, which chooses a
 * destination and sets the step. уТебя is re-entered during the two player steps and uses кТебе to
 * re-route; it also watches for calm, for failing to arrive, and for the player running off.
 * Fields holding world ticks (спокойноС, домНеДоверяетДо, кТебеНельзяДо) are compared with the
 * current tick to hold decisions for a while. неДошёл, через and безОбхода carry detour and stall
 * state from one call to the next.
 */
package net.jalvetra.friend.task;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.face.Aim;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;

public final class Foe implements Task {

	/**
	 * Radius shared by бежатьЕсли, страшный and опасно, so all three agree on which enemy counts
	 * as near.
	 */
	private static final double БЛИЗКИЙ = 16.0;

	/**
	 * Current phase. уТебя reads it to choose between re-routing toward the player and holding
	 * position.
	 */
	private Step2 шаг = Step2.НЕТ;
	/** От кого бежим. */
	private net.minecraft.class_1308 моб;
	/**
	 * Reset to 0 on every phase change here. уТебя uses it modulo 10 to throttle re-routing, and
	 * past 20 or 100 as waiting thresholds.
	 */
	private int тиков;
	/** Куда идём "к тебе" — нужно, чтоб понять, что новый заход заметно дальше. */
	private net.minecraft.class_2338 куда;
	/** Обходная точка, если прямой путь к тебе идёт мимо злых. */
	private net.minecraft.class_2338 через;
	/** Обход не вышел — идём прямо. */
	private boolean безОбхода;

	/**
	 * Set to the player whenever the phase enters or stays in ЗА_СПИНОЙ.
	 */
	private net.minecraft.class_1657 заКем;
	/** Места дома, куда бежим или где сидим. */
	private Set<net.minecraft.class_2338> дом = Set.of();
	/** Закрывать ли двери в доме. */
	private boolean закрыватьДвери;
	/** С какого тика вокруг спокойно; -1 — опасно. */
	private long спокойноС = -1L;
	/** До этого тика домой не бежим. */
	private long домНеДоверяетДо = Long.MIN_VALUE;
	/** До этого тика к тебе не бежим. */
	private long кТебеНельзяДо = Long.MIN_VALUE;
	/** Сколько раз встал, не дойдя до места у тебя. */
	private int неДошёл;
	/** Пятится за тобой от злого. */
	private boolean пятитсяЗаТобой;
	/** Выбрана ли комната в доме. */
	private boolean комнатаВыбрана;
	/** Сказать ли, что зарылся. */
	private boolean сказатьЗарылся;

	/** Смотрят ли зрачки Бори на глаза {@code м}. */
	static boolean повёрнут(BoryaEntity who, net.minecraft.class_1308 м) {
		net.minecraft.class_243 глаза = м.method_33571();
		// Angles are measured from Borya's position raised by 1.501 toward the mob's eye position.
		// Only the larger of the two absolute angles is tested against ходЗрачков.
		float[] углы = Aim.pupil(who.method_23317(), who.method_23318() + 1.501, who.method_23321(),
			глаза.field_1352, глаза.field_1351, глаза.field_1350, who.method_5791(), who.method_36455(), 1.0F);
		return Math.max(Math.abs(углы[0]), Math.abs(углы[1])) <= who.eyes().ходЗрачков();
	}

	/** Вздрагивает при виде {@code м}. */
	private static void вздрогнуть(BoryaEntity who, net.minecraft.class_1308 м) {
		// A mob closer than 8 blocks gives выходка the argument 5; anything farther gives 15.
		who.eyes().выходка(м.method_5739(who) < 8.0 ? 5 : 15, 1.0F);
	}

	/** Реагировать сразу: злой вплотную или Борю только что ударили. */
	private static boolean сразу(BoryaEntity who, net.minecraft.class_1308 м) {
		return м.method_5739(who) <= 3.0 || who.field_6235 > 0;
	}

	/**
	 * Бежит, если есть от кого: от шипящего крипера, от вызывателя, от нацелившегося
	 * или, если ранен, от ближнего злого. {@code true} — побежал.
	 */
	private boolean бежатьЕсли(BoryaEntity who) {
		// Checks run in fixed priority and the first hit wins: a hissing creeper within 8, then a
		// вызыватель, then a mob aimed at Borya, then, only when wounded, the nearest enemy within
		// БЛИЗКИЙ. Every branch clears крадётся first; the creeper branch alone skips заметил.
		Enemies враги = who.враги();
		net.minecraft.class_1308 крипер = враги.шипит(who, 8.0);
		if (крипер != null) {
			who.крадётся(false);
			отКрипера(who, крипер);
			return true;
		}
		net.minecraft.class_1308 вызыватель = вызыватель(who);
		if (вызыватель != null) {
			who.крадётся(false);
			враги.заметил(вызыватель);
			отВызывателя(who, вызыватель);
			return true;
		}
		net.minecraft.class_1308 нацелился = бежатьОт(who);
		if (нацелился != null) {
			who.крадётся(false);
			враги.заметил(нацелился);
			бежать(who, нацелился, null);
			return true;
		}
		net.minecraft.class_1308 рядом = who.ранен() ? враги.ближний(who, БЛИЗКИЙ) : null;
		if (рядом != null) {
			who.крадётся(false);
			враги.заметил(рядом);
			бежать(who, рядом, Lines.БОЙ_РАНЕН);
			return true;
		}
		return false;
	}

	/** Бежит от {@code м}: к тебе, домой, в коробку или в нору. */
	private void бежать(BoryaEntity who, net.minecraft.class_1308 м, net.minecraft.class_2960 первая) {
		this.моб = м;
		// Resetting to -1 restarts the calm timer that уТебя uses to decide Borya is safe.
		спокойноС = -1;
		net.minecraft.class_3218 мир = (net.minecraft.class_3218) who.method_37908();
		// Home is refused while the window set after a failed run home (1200 ticks) is still open.
		boolean домМожно = мир.method_8510() >= домНеДоверяетДо;
		boolean говорить = true;

		// When HostileMover.заложить returns true the task ends at once, before any remark.
		if (HostileMover.заложить(who, мир, м)) {
			кончить(who);
			return;
		}

		// With no opening line and a shooter present, БОЙ_СТРЕЛЯЕТ is used. If Remark.сказать
		// returns true, говорить becomes false, which silences the later remarks of this flight.
		if (первая == null && who.враги().стрелок(who) != null) первая = Lines.БОЙ_СТРЕЛЯЕТ;
		if (первая != null && Remark.сказать(who, первая, this, Enemies.про(м))) говорить = false;

		Set<net.minecraft.class_2338> места = домМожно ? домРядом(who, мир) : Set.of();
		// Already standing on a home cell: Borya stays inside with doors closing. The log
		// separates whether an enemy is inside, but both cases go to вДоме.
		if (места.contains(who.method_24515())) {
			McFriend.LOGGER.info(who.враги().вДоме(who, места) == null
				? "Боря: злой нацелился — я дома, сижу дома"
				: "Боря: злой нацелился — я дома, и он в доме");
			дом = места;
			закрыватьДвери = true;
			вДоме(who);
			return;
		}

		// Being hit next to the player while wounded bans running to them for 600 ticks.
		if (битУТебя(who)) {
			McFriend.LOGGER.info("Боря: у тебя бьют, а я ранен — бегу без тебя");
			кТебеНельзяДо = мир.method_8510() + 600;
		}
		// A player within 32 becomes the target only once that ban has passed and Borya is not
		// вПутиДомой.
		net.minecraft.class_1657 ты = мир.method_8510() >= кТебеНельзяДо && !who.вПутиДомой()
			? игрок(who, 32) : null;

		if (ты != null) {
			McFriend.LOGGER.info("Боря: злой нацелился — бегу к тебе");
			наШаг(Step2.К_ТЕБЕ);
			тиков = 0;
			куда = null;
			// For mobs of type field_38095 the remark is skipped when BoryaStructures.заметил
			// returns true.
			if (говорить && (м.method_5864() != net.minecraft.class_1299.field_38095 || !BoryaStructures.заметил(who, м, this))) Remark.сказать(who, Lines.БОЙ_К_ТЕБЕ, this, Enemies.про(м));
			who.безЛопаты(true);
			who.удирает(true);
			who.eyes().отпустить();
			// Detour state is cleared so that кТебе, called with сразу set, computes a fresh
			// обход.
			через = null;
			безОбхода = false;
			кТебе(who, ты, true);
			return;
		}

		// Destination is by default the centre of the home cells. A spot from кудаБежать keeps
		// home, silently, when домойОтВхода holds; otherwise the spot replaces home and empties
		// места. With no spot, свои drops home entirely. Example: a spot is found and домойОтВхода
		// is false, so место becomes вСвойХод and дом is set empty.
		net.minecraft.class_2338 место = Burrow.серединаДома(места);
		net.minecraft.class_2338 вСвойХод = HostileMover.кудаБежать(who, мир, м);
		if (вСвойХод != null && место != null && HostileMover.домойОтВхода(who, мир, м, вСвойХод)) {
			говорить = false;
		} else if (вСвойХод != null) {
			место = вСвойХод;
			места = Set.of();
			говорить = false;
		} else if (HostileMover.свои(who)) {
			место = null;
			места = Set.of();
		}
		if (место != null) {
			McFriend.LOGGER.info("Боря: злой нацелился — бегу домой, {}", место.method_23854());
			наШаг(Step2.ДОМОЙ);
			тиков = 0;
			комнатаВыбрана = false;
			if (говорить) Remark.сказать(who, Lines.БОЙ_ДОМОЙ, this, Enemies.про(м));
			who.безЛопаты(true);
			who.удирает(true);
			who.eyes().отпустить();
			this.дом = места;
			// If послать fails, home is distrusted for 1200 ticks and control falls through to the
			// box and burrow options.
			if (послать(who, место)) return;
			McFriend.LOGGER.info("Боря: домой не добежать — дальше");
			домНеДоверяетДо = мир.method_8510() + 1200;
		}

		// домРядом is recomputed here without the домМожно check, and the box is tried only when
		// Borya is not standing on a home cell.
		if (!домРядом(who, мир).contains(who.method_24515()) && вКоробку(who, мир, м, говорить)) {
			return;
		}

		// Whatever вНору returns is kept in сказатьЗарылся.
		сказатьЗарылся = вНору(who, мир, говорить);
	}

	/**
	 * Обходная точка сбоку от тебя, если прямой путь к цели идёт вплотную к злым;
	 * {@code null} — обходить не надо или незачем.
	 */
	private static net.minecraft.class_2338 обход(BoryaEntity who, net.minecraft.class_1657 ты,
		net.minecraft.class_2338 цель) {
		// Only living enemies that Borya knows about and that are within 16 blocks of the player
		// count.
		List<net.minecraft.class_1308> рядом = new ArrayList<>();
		for (net.minecraft.class_1308 м : who.враги().злые()) {
			if (м.method_5805() && who.враги().знает(м) && м.method_5739(ты) <= 16.0) рядом.add(м);
		}
		net.minecraft.class_243 от = who.method_19538();
		net.minecraft.class_243 до = net.minecraft.class_243.method_24955(цель);
		double прямо = дальОтЗлых(от, до, рядом);
		// No detour when no such enemy exists or the straight segment passes at least 2 blocks
		// from all of them. This also keeps дальОтЗлых from returning Double.MAX_VALUE on an empty
		// list.
		if (рядом.isEmpty() || прямо >= 2.0) return null;
		// Centroid of the nearby enemies on the ground plane.
		double сx = 0, сz = 0;
		for (net.minecraft.class_1308 м : рядом) {
			сx += м.method_23317();
			сz += м.method_23321();
		}
		сx /= рядом.size();
		сz /= рядом.size();
		// Unit direction from the centroid to the player; the candidate points lie 3 blocks to
		// either side of it.
		double dx = ты.method_23317() - сx, dz = ты.method_23321() - сz;
		double длина = Math.hypot(dx, dz);
		if (длина < 0.001) return null;
		dx /= длина;
		dz /= длина;
		// Example: centroid (0,0) and player (4,0) give dx=1, dz=0, so лево is (4,3) and право is
		// (4,-3), both at the player's height.
		net.minecraft.class_243 лево = new net.minecraft.class_243(ты.method_23317() - dz * 3, ты.method_23318(),
			ты.method_23321() + dx * 3);
		net.minecraft.class_243 право = new net.minecraft.class_243(ты.method_23317() + dz * 3, ты.method_23318(),
			ты.method_23321() - dx * 3);
		// Each candidate scores the worse of its two legs, from Borya to the candidate and from
		// the candidate to the target.
		double л = Math.min(дальОтЗлых(от, лево, рядом), дальОтЗлых(лево, до, рядом));
		double п = Math.min(дальОтЗлых(от, право, рядом), дальОтЗлых(право, до, рядом));
		// A detour is used only if it beats the straight path. On a tie лево wins.
		if (Math.max(л, п) <= прямо) return null;
		return net.minecraft.class_2338.method_49638(л >= п ? лево : право);
	}

	/** Наименьшая даль по земле от злых до отрезка {@code а}—{@code б}. */
	private static double дальОтЗлых(net.minecraft.class_243 а, net.minecraft.class_243 б,
		List<net.minecraft.class_1308> злые) {
		double мин = Double.MAX_VALUE;
		for (net.minecraft.class_1308 м : злые) {
			// Each mob is projected onto the segment on the XZ plane, with k clamped to [0,1]. A
			// near-zero segment uses endpoint а. Example: а=(0,0), б=(10,0) and a mob at (5,2)
			// give k=0.5 and a distance of 2.
			double вx = б.field_1352 - а.field_1352, вz = б.field_1350 - а.field_1350;
			double дл = вx * вx + вz * вz;
			double k = дл < 1.0E-6 ? 0 : net.minecraft.class_3532.method_15350(
				((м.method_23317() - а.field_1352) * вx + (м.method_23321() - а.field_1350) * вz) / дл, 0, 1);
			мин = Math.min(мин, Math.hypot(м.method_23317() - (а.field_1352 + вx * k),
				м.method_23321() - (а.field_1350 + вz * k)));
		}
		return мин;
	}

	/** Лежит ли {@code где} от Бори в сторону прочь от {@code от}, а не к нему. */
	private static boolean сзади(BoryaEntity who, net.minecraft.class_1297 от, net.minecraft.class_2338 где) {
		double назадX = who.method_23317() - от.method_23317(), назадZ = who.method_23321() - от.method_23321();
		double кX = где.method_10263() + 0.5 - who.method_23317(), кZ = где.method_10260() + 0.5 - who.method_23321();
		double длины = Math.hypot(назадX, назадZ) * Math.hypot(кX, кZ);
		// Cosine between the away-from-threat direction and the direction to the block centre.
		// Accepting values down to -0.1 allows slightly past a right angle. Near-zero vectors give
		// false.
		return длины > 0.001 && (назадX * кX + назадZ * кZ) / длины >= -0.1;
	}

	/** Стоит ли в трёх блоках другой злой позади Бори, если пятиться от {@code от}. */
	private static boolean злойСзади(BoryaEntity who, net.minecraft.class_1297 от) {
		double кX = who.method_23317() - от.method_23317();
		double кZ = who.method_23321() - от.method_23321();
		for (net.minecraft.class_1308 м : who.method_37908().method_8390(net.minecraft.class_1308.class,
			who.method_5829().method_1014(3.0), к -> к != от && к.method_5805() && Enemies.злой(к))) {
			// A positive dot product with the away-from-threat vector puts that hostile on the
			// side Borya would back into.
			if ((м.method_23317() - who.method_23317()) * кX + (м.method_23321() - who.method_23321()) * кZ > 0)
				return true;
		}
		return false;
	}

	/** Точка в двух блоках за тобой на луче от моба (или от Бори) через тебя — туда надо встать. */
	private static net.minecraft.class_2338 заСпиной(BoryaEntity who, net.minecraft.class_1657 ты,
		net.minecraft.class_1308 м) {
		// Origin is the mob if alive, else Borya. If the player sits on the origin, the
		// Borya-to-player direction is used instead, and null is returned if that is degenerate
		// too.
		net.minecraft.class_243 от = м != null && м.method_5805() ? м.method_19538() : who.method_19538();
		double dx = ты.method_23317() - от.field_1352, dz = ты.method_23321() - от.field_1350;
		double длина = Math.hypot(dx, dz);
		if (длина < 0.01) {
			dx = ты.method_23317() - who.method_23317();
			dz = ты.method_23321() - who.method_23321();
			длина = Math.hypot(dx, dz);
		}
		if (длина < 0.01) return null;
		// Example: a mob at (0,0) and the player at (4,0) give x = floor(6) and z = 0.
		int x = net.minecraft.class_3532.method_15357(ты.method_23317() + dx / длина * 2.0);
		int z = net.minecraft.class_3532.method_15357(ты.method_23321() + dz / длина * 2.0);
		return Spots.ground(who.method_37908(), x, z, ты.method_31478(), 1, 1, who.method_17682());
	}

	/** Ведёт к тебе: за спину, рядом, если ты убегаешь, или в обход злых. */
	private void кТебе(BoryaEntity who, net.minecraft.class_1657 ты, boolean сразу) {
		// Target is near the player at 2.0 when тыУбегаешь, otherwise behind the player as seen
		// from страшный. It falls back to the player's own block.
		net.minecraft.class_2338 цель = тыУбегаешь(who) ? рядомСТобой(who, ты, 2.0)
			: заСпиной(who, ты, страшный(who, ты));
		if (цель == null) цель = ты.method_24515();

		// Coming within 1.6 of the detour point clears it and forces an immediate re-route toward
		// the real target.
		if (через != null && who.method_19538().method_1022(net.minecraft.class_243.method_24955(через)) <= 1.6) {
			через = null;
			сразу = true;
		}
		if (через == null && !безОбхода && (сразу || можноСлать(who))) {
			// This local shadows the field. The field is set only when послать accepts the detour
			// point.
			net.minecraft.class_2338 через = обход(who, ты, цель);
			if (через != null && послать(who, через)) {
				this.через = через;
				return;
			}
		}

		// While a detour is active, no direct orders are issued.
		if (через != null) return;

		boolean встал = !идёт(who) && who.method_19538().method_1022(net.minecraft.class_243.method_24955(цель)) > 1.6;
		if (!сразу && !можноСлать(who)) return;
		// Re-sends when forced, on the first order, when the target has moved more than 1.5 blocks
		// (squared 2.25), or when Borya has stalled. Stalls outside a forced call count toward
		// неДошёл.
		if (сразу || куда == null || цель.method_10262(куда) > 2.25 || встал) {
			if (встал && !сразу) неДошёл++;
			послать(who, цель);
		}
	}

	/**
	 * Самый страшный злой: стрелок, потом нацелившийся на Борю, нацелившийся на тебя,
	 * ближний, а там тот, от кого бежали, если жив.
	 */
	private net.minecraft.class_1308 страшный(BoryaEntity who, net.minecraft.class_1657 ты) {
		Enemies враги = who.враги();
		net.minecraft.class_1308 м = враги.стрелок(who);
		if (м == null) м = враги.нацелился(who);
		if (м == null && ты != null) м = враги.наТебя(ты);
		if (м == null) м = враги.ближний(who, БЛИЗКИЙ);
		// The last fallback is моб, used only while it is alive.
		return м != null ? м : (моб != null && моб.method_5805() ? моб : null);
	}

	/** Сколько тиков без опасности, чтобы успокоиться; меньше, если последнего злого убили. */
	private static int спокойно(BoryaEntity who) {
		// 20 ticks after the last enemy was killed, 40 otherwise.
		return who.враги().убилиПоследнего() ? 20 : 40;
	}

	/** Опасно ли: злые у тебя или раненого Борю ждёт ближний злой. */
	private static boolean опасно(BoryaEntity who, net.minecraft.class_1657 ты) {
		Enemies враги = who.враги();
		return враги.злыеУ(ты) || who.ранен() && враги.ближний(who, БЛИЗКИЙ) != null;
	}

	/** Ты рядом, а раненого Борю только что ударил злой. */
	private static boolean битУТебя(BoryaEntity who) {
		net.minecraft.class_1657 ты = игрок(who, 32.0);
		// Requires the last attacker to be a class_1308, with field_6012 minus method_6117 at most
		// 40, and the player within 4.
		return ты != null && who.ранен() && who.method_6065() instanceof net.minecraft.class_1308
			&& who.field_6012 - who.method_6117() <= 40 && ты.method_5739(who) <= 4.0;
	}

	/** В Борю на бегу попала стрела, а ты далеко — прячется на месте. {@code true} — спрятался. */
	private boolean стрелаНаБегу(BoryaEntity who) {
		net.minecraft.class_1282 чем = who.method_6081();
		// Reacts only while field_6235 is positive and the damage source carries tag field_42247.
		if (чем != null && who.field_6235 > 0 && чем.method_48789(net.minecraft.class_8103.field_42247)
			&& who.method_37908() instanceof net.minecraft.class_3218 мир) {
			net.minecraft.class_1657 ты = игрок(who, 64.0);
			// A player within 8 blocks means Borya keeps running to them instead of hiding.
			if (ты != null && ты.method_5739(who) <= 8.0) {
				return false;
			}
			net.minecraft.class_1308 от = чем.method_5529() instanceof net.minecraft.class_1308 стрелок ? стрелок
				: страшный(who, null);
			String доТебя = ты == null ? "—"
				: String.format(Locale.ROOT, "%.1f", Float.valueOf(ты.method_5739(who)));
			// Tries the box first, then digging in. If both fail, the run to the player continues.
			if (!вКоробку(who, мир, от, true) && !зарыться(who, мир, true)) {
				return false;
			}
			McFriend.LOGGER.info("Боря: стрела на бегу к тебе, до тебя {} бл — дальше не бегу, прячусь на месте",
				доТебя);
			кТебеНельзяДо = мир.method_8510() + 600;
			return true;
		}
		return false;
	}

	/** Шаги "к тебе" и "за спиной": бежит к тебе, встаёт за спину и ждёт, пока станет спокойно. */
	private void уТебя(BoryaEntity who) {
		// The arrow check applies only while running toward the player, not while holding
		// position.
		if (шаг == Step2.К_ТЕБЕ && стрелаНаБегу(who)) {
			return;
		}
		// Re-flees on being hit only after the ban has passed, which keeps this from firing again
		// every call.
		if (битУТебя(who) && who.method_37908().method_8510() >= кТебеНельзяДо) {
			net.minecraft.class_1308 от = страшный(who, null);
			if (от != null) {
				бежать(who, от, null);
				return;
			}
		}
		// With no player within 64, Borya flees from the scariest enemy or finishes if there is
		// none.
		net.minecraft.class_1657 ты = игрок(who, 64.0);
		if (ты == null) {
			net.minecraft.class_1308 м = страшный(who, null);
			if (м == null) {
				спасся(who);
				return;
			}
			бежать(who, м, null);
			return;
		}
		long сейчас = who.method_37908().method_8510();
		// Any danger resets the timer, and the first calm tick records its start. Example: calm
		// from tick 1000 after the last enemy was killed ends the task at 1020.
		if (опасно(who, ты)) {
			спокойноС = -1;
		} else if (спокойноС < 0) {
			спокойноС = сейчас;
		}
		if (спокойноС >= 0 && сейчас - спокойноС >= спокойно(who)) {
			спасся(who);
			return;
		}
		net.minecraft.class_1308 страшный = страшный(who, ты);
		замеритьТебя(who, ты, страшный);
		// A player running off and more than 24 blocks away triggers a 600-tick ban and a flight
		// alone.
		if (тыУбегаешь(who) && ты.method_5739(who) > 24.0) {
			McFriend.LOGGER.info("Боря: ты убежал — не догнать, бегу без тебя");
			кТебеНельзяДо = сейчас + 600;
			net.minecraft.class_1308 м = страшный(who, null);
			if (м != null) {
				бежать(who, м, null);
			} else {
				спасся(who);
			}
			return;
		}
		if (шаг != Step2.ЗА_СПИНОЙ && тиков % 10 == 0) {
			кТебе(who, ты, false);
		}
		double доМеста = куда == null ? 0.0
			: who.method_19538().method_1022(net.minecraft.class_243.method_24955(куда));
		// The detour is abandoned after 3 stalls, or when Borya is idle for more than 20 ticks
		// while over 1.6 from куда. безОбхода blocks further detours.
		if (через != null && (неДошёл >= 3 || !идёт(who) && доМеста > 1.6 && тиков > 20)) {
			McFriend.LOGGER.info("Боря: обход не вышел, {} — прямо к тебе", через.method_23854());
			через = null;
			безОбхода = true;
			неДошёл = 0;
			кТебе(who, ты, true);
			return;
		}
		// Stalling while being hit, or while targeted by a mob within 8, counts as 3 stalls at
		// once.
		if (шаг == Step2.К_ТЕБЕ && !идёт(who) && доМеста > 1.6 && тиков > 20
			&& !добежал(who, ты) && (who.field_6235 > 0 || who.враги().нацелился(who) != null
			&& who.враги().нацелился(who).method_5739(who) < 8.0)) {
			неДошёл = 3;
		}
		if (неДошёл >= 3) {
			// Close enough to the player: holds the current block behind them instead of the
			// computed spot. Otherwise the player is banned for 600 ticks and Borya flees alone.
			if (добежал(who, ты)) {
				McFriend.LOGGER.info("Боря: на место не встать, но я рядом с тобой, в {} бл — за спину",
					String.format(Locale.ROOT, "%.1f", Float.valueOf(ты.method_5739(who))));
				неДошёл = 0;
				через = null;
				куда = who.method_24515();
				наШаг(Step2.ЗА_СПИНОЙ);
				тиков = 0;
				заКем = ты;
				if (идёт(who)) {
					who.stop();
				}
				who.удирает(false);
				отдатьМобов(who, ты);
				return;
			}
			McFriend.LOGGER.info("Боря: к тебе не пройти — бегу без тебя");
			кТебеНельзяДо = сейчас + 600;
			неДошёл = 0;
			net.minecraft.class_1308 м = страшный(who, null);
			if (м != null) {
				бежать(who, м, null);
			} else {
				спасся(who);
			}
			return;
		}
		if (доМеста <= 1.6) {
			неДошёл = 0;
		}
		// Switches to holding only when there is no detour, the player is not running, and Borya
		// has reached куда or stalled near the player.
		if (шаг == Step2.К_ТЕБЕ && через == null && !тыУбегаешь(who)
			&& (доМеста <= 1.6 || !идёт(who) && тиков > 20 && добежал(who, ты))) {
			наШаг(Step2.ЗА_СПИНОЙ);
			тиков = 0;
			заКем = ты;
			if (идёт(who)) {
				who.stop();
			}
			who.удирает(false);
			отдатьМобов(who, ты);
		}
		if (шаг != Step2.ЗА_СПИНОЙ) {
			return;
		}
		заКем = ты;
		if (тиков % 10 == 0) {
			отдатьМобов(who, ты);
		}
		net.minecraft.class_1297 отКого = страшный;
		// The spot behind the player is recomputed against the current threat each call.
		net.minecraft.class_2338 место = страшный != null ? заСпиной(who, ты, страшный) : null;
		double доНего = место == null ? доМеста
			: who.method_19538().method_1022(net.minecraft.class_243.method_24955(место));
		// уехало means the spot has moved more than 3 blocks away, which sends Borya back to
		// running.
		boolean уехало = доНего > 3.0;
		// Thresholds differ once backing has started (0.5 and 1.3 against 1.0 and 1.0), so Borya
		// does not flip between backing and standing every call.
		boolean местоСзади = место != null && доНего > (пятитсяЗаТобой ? 0.5 : 1.0)
			&& сзади(who, отКого, место);
		boolean надоНазад = страшный != null
			&& (ты.method_5739(who) < (пятитсяЗаТобой ? 1.3 : 1.0) || местоСзади);
		// Backs up only with no other hostile behind, while the player is not running, and when
		// Fear.лицомК holds. куда follows Borya's current block.
		if (надоНазад && !уехало && место != null && !тыУбегаешь(who)
			&& !злойСзади(who, отКого) && Fear.лицомК(who, отКого, место)) {
			// пятится за тобой, не отворачиваясь от злого
			пятитсяЗаТобой = true;
			куда = who.method_24515();
			who.присесть(false);
			return;
		}
		пятитсяЗаТобой = false;
		// Stands and watches the threat, crouching only when idle at the spot. After 100 ticks
		// with a threat it says БОЙ_ЗА_СПИНОЙ, tagged "на меня" when Borya is targeted.
		if ((!уехало && !надоНазад || !можноСлать(who)) && !тыУбегаешь(who)) {
			глядетьНа(who, страшный);
			who.присесть(!идёт(who) && доМеста <= 1.6);
			if (страшный != null && тиков >= 100) {
				Set<String> метки = new HashSet<>(Enemies.про(страшный));
				if (who.враги().нацелился(who) != null) {
					метки.add("на меня");
				}
				Remark.сказать(who, Lines.БОЙ_ЗА_СПИНОЙ, this, метки);
			}
			return;
		}
		// Otherwise it goes back to the run step and re-routes immediately.
		наШаг(Step2.К_ТЕБЕ);
		тиков = 0;
		who.присесть(false);
		who.удирает(true);
		глядетьНа(who, null);
		кТебе(who, ты, true);
	}

}
