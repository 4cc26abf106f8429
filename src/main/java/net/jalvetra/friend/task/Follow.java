/*
 * Makes the entity go after the nearest living player, either walking along or catching up from
 * afar. claims decides when to take over, begin picks the mode, and tick runs the whole step in
 * order: refresh the player through look, try the two switch-off rules (отстал, отпустить), move
 * by the tunnel logic or ноги, then handle the eyes. Each walking leg stores the number from
 * who.trip() in trip, and mine compares it, so a leg that something else replaced is told apart
 * from one still running. arrived, pause and end reset the same leg state (aim, aimedFrom, trip,
 * walking) together. The неДойти fields time how long there has been no way to the player, and
 * неДойти reports it.
 */
package net.jalvetra.friend.task;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.FirstVisitData;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.move.Terrain;
import net.jalvetra.friend.perception.Ears;
import net.jalvetra.friend.skills.OpenSkills;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wood.Request;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_5712;

/**
 * Walk behind the player.
 *
 * Each leg is sent on a trip token, so stopping a stale leg can't wipe a newer
 * order. It re-aims only when the player has moved away from the spot it aimed
 * at, and when there is nowhere to stand next to them it builds a pillar up.
 */
final class Follow implements Task {

	static final int RANK = 10;

	/** How close to stand next to them. */
	static final int INNER = 2;
	/**
	 * Outer ring radius; aimAt passes it with INNER to Spots.near.
	 */
	static final int OUTER = 4;
	/** Close enough, measured by the actual distance not the block grid. */
	static final double CLOSE = 4.5;

	/** If the player walks this far from where we aimed, take a fresh look. */
	static final double REAIM = 3;
	/** Check that drift this often, ticks. */
	static final int CHECK = 10;
	/** Give up walking a single leg after this. */
	static final int GIVE_UP = 1200;
	/** ...unless it got at least this much closer meanwhile. */
	static final double МИНУТА_БЛИЖЕ = 30;
	/** After giving up, stand still this long before the next try. */
	static final int REST = 40;
	/** ...and after this many give-ups in a row, take a longer rest. */
	static final int НЕ_ДОШЁЛ = 3;
	/**
	 * Rest given instead of REST once НЕ_ДОШЁЛ legs in a row end short; rest drops by one per ноги
	 * call.
	 */
	static final int REST_ДОЛГО = 200;
	/**
	 * DOWN and UP go unchanged into every Spots.near search in aimAt.
	 */
	static final int DOWN = 4;
	static final int UP = 3;
	/**
	 * Bounds, inclusive through между, for the gap in ticks between spontaneous looks at the
	 * player in глаза.
	 */
	static final int ПОГЛЯДЕТЬ_ОТ = 100, ПОГЛЯДЕТЬ_ДО = 240;
	/**
	 * Bounds for how long each such look lasts.
	 */
	static final int ГЛЯДИТ_ОТ = 30, ГЛЯДИТ_ДО = 60;
	/**
	 * Score from watched().копилка() at which being stared at by the player holds its gaze; the
	 * remark comes later, at 120.
	 */
	static final int ЗАМЕТИЛ = 40;
	/** Catch up at speed once he is this far away. */
	static final double БЕГОМ_ДАЛЬШЕ = 6;
	static final int ДОСМОТРЕТЬ = 20;
	/**
	 * Used by отстал: farther than this, for ОТСТАЛ_ТИКОВ world ticks, switches following off;
	 * ОТСТАЛ_ПОМНИТ is passed to скажуКогдаПодойдёшь.
	 */
	static final double ОТСТАЛ_ДАЛЬ = 20;
	static final int ОТСТАЛ_ТИКОВ = 60;
	static final long ОТСТАЛ_ПОМНИТ = 6000L;
	/**
	 * look stamps тыШёлТик when the player moved more than this since the previous look, which is
	 * at least CHECK ticks earlier.
	 */
	static final double ТЫ_ИДЁШЬ = 0.5;
	/**
	 * наХоду still counts the player as walking for this many ticks after the last stamp.
	 */
	static final int ТЫ_ШЁЛ_НЕДАВНО = 20;
	/**
	 * How long a glance at something noticed on the move lasts.
	 */
	static final int ГЛЯНУЛ = 20;
	/**
	 * World ticks without a way before неДойти turns true; the log reports it as 300 / 20 = 15
	 * seconds.
	 */
	static final int НЕ_ДОЙТИ_ТИКОВ = 300;
	static final double НЕ_ДОЙТИ_СДВИГ = 3;
	static final int НЕ_ДОЙТИ_СМОТРЕТЬ = 20;
	/**
	 * World time when the no-way period began, or -1 when there is none.
	 */
	private long неДойтиС = -1;
	/**
	 * Where the entity stood when that period began; moving more than REAIM away clears it unless
	 * неДойтиНаверняка is set.
	 */
	private class_243 неДойтиГде;
	/**
	 * неДойтиНаверняка marks a no-way verdict from RouteCheck or from the underground timeout,
	 * which movement alone does not clear; уТвоихНог is set when the chosen spot is its own block.
	 */
	private boolean неДойтиНаверняка, уТвоихНог;
	/**
	 * Refreshed by look every CHECK ticks; null when no player was found or the player left for
	 * another world.
	 */
	private class_1657 player;
	/** Catching up from afar rather than walking along. */
	private boolean догнать;

	/**
	 * Block the current leg was sent to; null between legs.
	 */
	private class_2338 aim;
	/**
	 * Player position when aim was picked; onTheWay re-aims once the player drifts more than REAIM
	 * from it.
	 */
	private class_243 aimedFrom;
	/**
	 * Trip number of the leg this task started, -1 when none; see mine.
	 */
	private int trip = -1;
	/**
	 * Counts onTheWay calls in the current leg, checked against GIVE_UP.
	 */
	private int walked;
	/**
	 * Distance to the player at the start of the leg or at the last progress check; -1 when
	 * unknown.
	 */
	private double минутаДаль = -1;
	private int rest;
	/**
	 * Short legs in a row; cleared whenever рядом holds in ноги.
	 */
	private int неДошёл;
	private int nextCheck;
	private final Survey осмотр = new Survey();
	/**
	 * Tick of the next spontaneous look and tick it lasts until; 0 means not yet scheduled.
	 */
	private int поглядеть, глядитДо;
	/**
	 * Keeps the stare remark to once per stare; cleared when the score falls below ЗАМЕТИЛ.
	 */
	private boolean наВзглядСказал;
	private boolean walking;
	/**
	 * World time since the lagging condition in отстал has held, or -1.
	 */
	private long отсталС = -1;
	private class_243 тыБыл;
	/**
	 * Starts at -1000 so наХоду cannot see the player as recently walking before look has stamped
	 * it.
	 */
	private int тыШёлТик = -1000;
	/**
	 * Point it glanced at through заметить; it must be released with Gaze.отпустить before it is
	 * dropped.
	 */
	private class_243 глянулКуда;
	private int глянулДо;
	/**
	 * Leash distances chosen in claims; the default is 32.
	 */
	static final double ПОВОДОК_ПЕРВЫЕ_ДНИ = 16;
	static final double ПОВОДОК_ТРЕНИРОВКА = 8;
	/**
	 * Used by отпустить: 600 world ticks within 32 blocks horizontally of one anchor, or a drop of
	 * 5 blocks below it, which re-anchors instead.
	 */
	static final long ОТПУСТИТЬ_ТИКОВ = 600L;
	static final double ОТПУСТИТЬ_ДАЛЬ = 32;
	static final int ОТПУСТИТЬ_ВНИЗ = 5;
	/**
	 * Cached by заТобой: resting with no bed in reach.
	 */
	private boolean просит;

	/**
	 * True when the current task is Follow in walk-along mode and either its own leg is running or
	 * the player moved within the last ТЫ_ШЁЛ_НЕДАВНО ticks.
	 */
	static boolean наХоду(BoryaEntity who) {
		return who.tasks().current() instanceof Follow дело && (!дело.догнать
				&& (дело.walking && дело.mine(who) || who.field_6012 - дело.тыШёлТик <= ТЫ_ШЁЛ_НЕДАВНО));
	}

	/**
	 * Walk-along mode while наХоду is false, so the player is also standing still.
	 */
	static boolean стоитСТобой(BoryaEntity who) {
		return who.tasks().current() instanceof Follow дело && (!дело.догнать && !наХоду(who));
	}

	/**
	 * Like стоитСТобой but ignores the player's movement: only its own leg counts.
	 */
	static boolean самСтоит(BoryaEntity who) {
		return who.tasks().current() instanceof Follow дело
				&& (!дело.догнать && (!дело.walking || !дело.mine(who)));
	}

	@Override
	public String name() {
		return "ходить за мной";
	}

	@Override
	public int rank() {
		return RANK;
	}

	/**
	 * Leading in a tunnel never counts as standing by; otherwise idle in walk-along mode, or
	 * walking within CLOSE.
	 */
	boolean стоитРядом(BoryaEntity who) {
		if (ведётВТоннеле(who))
			return false;
		if (!walking && !догнать)
			return true;
		return !догнать && player != null && who.method_5739(player) <= CLOSE;
	}

	@Override
	public String doing() {
		if (rest > 0)
			return "пережидает";
		if (догнать)
			return "догоняет тебя";
		return walking ? "идёт за тобой" : "рядом";
	}

	/**
	 * Tick when просит was last recomputed; -1000 forces a computation on the first call.
	 */
	private int просилТик = -1000;

	/**
	 * A tunnel means the entity reports тесно and the player is within this distance.
	 */
	static final double ТОННЕЛЬ_ДАЛЬ = 16;
	static final double ИДЁШЬ_НА_НЕГО = 2;
	/**
	 * Cells ahead along the path it leads to; it also bounds how many path steps away the player
	 * may be while it is already leading (2 otherwise).
	 */
	static final int ВПЕРЁД = 3;
	/**
	 * Outer ring for the spot search next to the player in a tunnel.
	 */
	static final int ТОННЕЛЬ_КОЛЬЦО = 3;
	/**
	 * In a tunnel рядом counts this distance as near.
	 */
	static final double ТОННЕЛЬ_БЛИЖЕ = 3.5;
	static final int ИДЁШЬ_НА_НЕГО_ШАГОВ = 2;
	static final int ВБОК_ДАЛЬ = 4;
	/**
	 * Ticks it may keep heading for a side spot.
	 */
	static final int СБОКУ_ДОЛЬШЕ = 60;
	/** Side spot it stepped into to let you pass in a tunnel. */
	private class_2338 сбоку;
	/**
	 * Tick after which heading for the side spot stops.
	 */
	private int сбокуДо;
	/**
	 * Player position at the last tunnel sample, taken at most once per 5 ticks, with its tick in
	 * тыБылТик.
	 */
	private class_243 тыБылВТоннеле;
	/**
	 * назадВ is the tick of the next look-away, 0 when not scheduled; назадДо is the tick it lasts
	 * until.
	 */
	private int тыБылТик, назадДо, назадВ;

	/** Whether it is meant to walk with you right now, not just catch up. */
	private boolean заТобой(BoryaEntity who) {
		// Checked in order: the switch wins, the way home loses, a tunnel counts unless it is busy
		// with wood on request or stone digging, and last comes the cached resting rule.
		if (who.switched("ходить за мной"))
			return true;
		if (who.вПутиДомой())
			return false;
		if (вТоннеле(who) && !дроваПоПросьбе(who) && !(who.tasks().current() instanceof StoneDigTask))
			return true;
		// Recomputed at most every 20 ticks, because it asks Tiredness and Sleep.
		if (who.field_6012 - просилТик >= 20) {
			просилТик = who.field_6012;
			просит = Tiredness.отдыхает(who) && !Sleep.естьГдеЛечь(who);
		}
		return просит;
	}

	/** Ticks at which you broke a block near it in a tunnel. */
	private final LongArrayList тыЛомал = new LongArrayList();
	/**
	 * Three or more breaks within the last 200 ticks make it crouch.
	 */
	static final int КОПАЕШЬ_ЛОМОК = 3;
	static final int КОПАЕШЬ_ЗА = 200;
	/**
	 * Underground away from tunnels it searches a ring of 4 to 6 for a spot within 7 of the
	 * player.
	 */
	static final double ШИРОКО_БЛИЖЕ = 7;
	static final int ШИРОКО_ОТ = 4, ШИРОКО_ДО = 6;
	/**
	 * Whether the player is underground; refreshed in look.
	 */
	private boolean подЗемлёй;
	/**
	 * Tick until which it counts as leading in a tunnel.
	 */
	private int впередиДо;
	private boolean тыНаВоде;

	/**
	 * Busy with wood on request: a request is running, or Wood says it hands wood over right now.
	 */
	private static boolean дроваПоПросьбе(BoryaEntity who) {
		Request р = who.дрова();
		return р != null && (р.идёт() || Wood.отдастСейчас(who));
	}

	private boolean вТоннеле(BoryaEntity who) {
		return player != null && who.тесно() && who.method_5739(player) <= ТОННЕЛЬ_ДАЛЬ;
	}

	/** It's walking ahead of you along a tunnel right now. */
	public boolean ведётВТоннеле(BoryaEntity who) {
		return who.field_6012 < впередиДо && walking;
	}

	/**
	 * In a tunnel, when you walk at it, step aside or go ahead of you towards the
	 * exit. True while it handles the legs itself.
	 */
	private boolean вперёдВТоннеле(BoryaEntity who) {
		// Leaving the tunnel clears all tunnel state, so a later tunnel starts fresh.
		if (!вТоннеле(who)) {
			тыБылВТоннеле = null;
			впередиДо = 0;
			сбоку = null;
			return false;
		}
		// Leading needs the deadline, a walking flag and a leg still its own.
		boolean ведёт = who.field_6012 < впередиДо && walking && mine(who);
		class_243 ты = player.method_19538();
		// Samples the player at most every 5 ticks, so the step vector below spans enough movement
		// to measure.
		if (тыБылВТоннеле != null && who.field_6012 - тыБылТик < 5)
			return ведёт;
		class_243 был = тыБылВТоннеле;
		тыБылВТоннеле = ты;
		тыБылТик = who.field_6012;
		// The first sample has no step to compare, and a running leg from the normal logic is left
		// alone.
		if (был == null || walking && !ведёт)
			return ведёт;
		// While heading for a side spot it keeps going until within 0.7 of it or past сбокуДо,
		// then stops and lets the player pass.
		if (ведёт && сбоку != null) {
			if (who.method_19538().method_1022(class_243.method_24955(сбоку)) > 0.7 && who.field_6012 < сбокуДо) {
				впередиДо = who.field_6012 + 40;
				return true;
			}
			McFriend.LOGGER.info("Боря: в тоннеле встал сбоку, {} — пропускаю тебя", сбоку.method_23854());
			сбоку = null;
			who.stop();
			walking = false;
			впередиДо = 0;
			return false;
		}
		// Both vectors are flattened to horizontal: кНему points from the player to the entity,
		// шаг is the player's move since the last sample.
		class_243 кНему = who.method_19538().method_1020(ты).method_18805(1, 0, 1);
		class_243 шаг = ты.method_1020(был).method_18805(1, 0, 1);
		// Walking means at least 0.2 blocks between samples; отНего means the step points more
		// than about 107° away from it (dot of unit vectors below -0.3).
		boolean идёшь = шаг.method_1033() >= 0.2;
		boolean отНего = идёшь && кНему.method_1033() > 0.001 && шаг.method_1029().method_1026(кНему.method_1029()) < -0.3;
		// While leading, the player stopping or turning back ends the lead.
		if (ведёт && (!идёшь || отНего)) {
			McFriend.LOGGER.info("Боря: в тоннеле ты встал — встал и я");
			who.stop();
			walking = false;
			впередиДо = 0;
			return false;
		}
		// It reacts only when the player walks towards it (positive dot) and is within CLOSE
		// horizontally.
		if (!идёшь || шаг.method_1026(кНему) <= 0 || кНему.method_1033() > CLOSE)
			return ведёт;
		// Still leading and more than 1.5 from its target: keep the current leg and extend the
		// lead.
		if (ведёт && aim != null && who.method_19538().method_1022(class_243.method_24955(aim)) > 1.5) {
			впередиДо = who.field_6012 + 40;
			return true;
		}
		// Counts path steps from the player's cell to its own; unreachable (-1) or too far means
		// no reaction.
		double рост = who.method_17682();
		class_2338 твоя = RoutePlanner.cellFor(who.method_37908(), player.method_24515(), рост);
		class_2338 его = RoutePlanner.cellFor(who.method_37908(), who.method_24515(), рост);
		RoutePlanner дорога = твоя != null && его != null ? RoutePlanner.of(who.method_37908(), твоя, его, рост) : null;
		int доНего = дорога == null ? -1 : дорога.stepsTo(его);
		if (доНего < 0 || доНего > (ведёт ? ВПЕРЁД : ИДЁШЬ_НА_НЕГО_ШАГОВ))
			return ведёт;
		// путьМимо extends the route past it in the player's walking direction; if its cell is
		// missing or last there is no room ahead, so it stops.
		List<class_2338> путь = дорога.pathPast(шаг);
		int он = путь.indexOf(его);
		if (он < 0 || он >= путь.size() - 1) {
			if (ведёт) {
				who.stop();
				walking = false;
			}
			впередиДо = 0;
			return false;
		}
		class_2338 сбоку = дорога.sideStep(путь, он, ШИРОКО_ОТ);
		// Prefers a side spot; otherwise ВПЕРЁД cells ahead, clipped to the end, e.g. он 5 on a
		// 7-cell path gives min(8, 6) = 6.
		class_2338 цель = сбоку != null ? сбоку : путь.get(Math.min(он + ВПЕРЁД, путь.size() - 1));
		if (сбоку != null)
			McFriend.LOGGER.info("Боря: в тоннеле ты идёшь на меня — отхожу в сторону, {}, пропущу тебя", сбоку.method_23854());
		else if (!ведёт)
			McFriend.LOGGER.info("Боря: в тоннеле ты идёшь на меня — иду к выходу первым, {}", цель.method_23854());
		// Starts a leg with the same bookkeeping as aimAt, plus a 40-tick lead and the side-spot
		// deadline.
		who.hurry(false);
		who.sendTo(цель);
		aim = цель;
		aimedFrom = ты;
		trip = who.trip();
		walking = true;
		walked = 0;
		минутаДаль = player != null ? who.method_5739(player) : -1;
		nextCheck = who.field_6012 + CHECK;
		впередиДо = who.field_6012 + 40;
		// Stores the local side spot into the field it shadows.
		this.сбоку = сбоку;
		сбокуДо = who.field_6012 + СБОКУ_ДОЛЬШЕ;
		return true;
	}

	/**
	 * Standing in a tunnel: crouch while you keep breaking blocks close by, and
	 * now and then look away from you for a while. True while looking away.
	 */
	private boolean глазаВТоннеле(BoryaEntity who) {
		// Only while standing in a tunnel.
		if (!вТоннеле(who) || walking)
			return false;
		long мир = who.method_37908().method_8510();
		Ears.Noise звук;
		// Drains from the ears every noise of that event type made by the player within 8 blocks
		// of its eyes, recording the world time of each.
		while ((звук = who.уши().взять(мир, з -> з.кто() == player && з.это(class_5712.field_28165)
				&& з.где().method_1022(who.method_33571()) <= 8.0)) != null)
			тыЛомал.add(мир);
		// Drops breaks older than КОПАЕШЬ_ЗА; the list is in time order, so only the head needs
		// checking.
		while (!тыЛомал.isEmpty() && мир - тыЛомал.getLong(0) > КОПАЕШЬ_ЗА)
			тыЛомал.removeLong(0);
		// One or two recent breaks keep the current posture, so it does not bob up and down.
		if (тыЛомал.size() >= КОПАЕШЬ_ЛОМОК)
			who.присесть(true);
		else if (тыЛомал.isEmpty())
			who.присесть(false);
		int сейчас = who.field_6012;
		// The first look-away comes 60 to 120 ticks after the first call.
		if (назадВ == 0)
			назадВ = сейчас + между(who, 60, 120);
		if (сейчас >= назадВ) {
			// Looks 8 blocks along the horizontal direction from the player through itself, for 25
			// to 40 ticks; right above the player it skips the look but still reschedules.
			class_243 отТебя = who.method_19538().method_1020(player.method_19538()).method_18805(1, 0, 1);
			if (отТебя.method_1033() > 0.001) {
				who.eyes().смотреть(who.method_33571().method_1019(отТебя.method_1029().method_1021(8.0)), false);
				назадДо = сейчас + между(who, 25, 40);
			}
			назадВ = сейчас + между(who, 80, 140);
		}
		return сейчас < назадДо;
	}

	@Override
	public boolean claims(BoryaEntity who) {
		// look runs first so every check below uses a fresh player.
		look(who);
		if (player == null)
			return false;
		if (who.шахта().нельзяЗаТобой()) {
			return false;
		}
		if (who.вПутиДомой()) {
			return false;
		}
		if (!who.switched("ходить за мной") && Wood.отдастСейчас(who)) {
			return false;
		}
		if (who.свояШахта().вПоходе()) {
			return false;
		}
		// Walking along yields to digging or work beside the player unless the player has left,
		// and to hiding with them and to sleep time.
		if (заТобой(who)) {
			if (BlocksTask.копаетРядомСТобой(who) && !BlocksTask.тыУшёл(who))
				return false;
			if (StoneDigTask.копаетРядомСТобой(who) && !StoneDigTask.тыУшёл(who)
					|| who.запасДерева().делатьРядом()
					|| ДелаетВещи.делаетРядомСТобой(who) && !ДелаетВещи.тыУшёл(who))
				return false;
			if (Hide.сТобойПрячется(who))
				return false;
			return !Sleep.пораСпать(who);
		}
		if (BlocksTask.тыУшёл(who) || StoneDigTask.тыУшёл(who))
			return !Sleep.пораСпать(who);
		// Otherwise it comes on its own only when idle, away from home, outside shelter, not kept
		// by block stock or grove, and beyond the leash, e.g. 16 in the first days.
		Task current = who.tasks().current();
		/** How far you may get before it comes after you on its own. */
		double поводок = who.шахта().встретить(who) ? CLOSE : подЗемлёй ? ШИРОКО_БЛИЖЕ
				: who.шахта().сам().тренировочнаяНочь(who) ? ПОВОДОК_ТРЕНИРОВКА
				: FirstVisitData.первыеДни(who.method_37908()) ? ПОВОДОК_ПЕРВЫЕ_ДНИ : 32.0;
		// In dry cover during rain it stays put if rain reaches the block above the player.
		return (current == null || current instanceof NothingToDo) && !who.уДома()
				&& who.method_5739(player) > поводок && !who.погода().вУкрытии()
				&& (!who.погода().вСухомУДождя() || !who.method_37908().method_8520(player.method_24515().method_10084()))
				&& !Sleep.пораСпать(who) && !who.запасБлоков().держитТут(who.method_37908().method_8510())
				&& !who.роща().держит(who.method_37908().method_8510());
	}

	@Override
	public void begin(BoryaEntity who) {
		aim = null;
		aimedFrom = null;
		trip = -1;
		walked = 0;
		минутаДаль = -1;
		rest = неДошёл = nextCheck = 0;
		walking = false;
		неДойтиС = -1;
		неДойтиНаверняка = false;
		неРядомС = -1;
		уТвоихНог = false;
		// Mode is chosen once here; tick can only turn catch-up into walk-along later.
		догнать = !заТобой(who);
		поглядеть = глядитДо = 0;
		отсталС = -1;
		глянулКуда = null;
		if (догнать)
			McFriend.LOGGER.info("Боря: догоняю тебя — ты в {} бл", String.format("%.0f", who.method_5739(player)));
		else
			McFriend.LOGGER.info("Боря: иду за тобой");
	}

	@Override
	public boolean done(BoryaEntity who) {
		// Done at once without a player or when the mine forbids following.
		if (player == null || who.шахта().нельзяЗаТобой())
			return true;
		// Walk-along ends only for sleep, nearby stock work or hiding, not by distance.
		if (заТобой(who))
			return Sleep.пораСпать(who) || who.запасБлоков().можноРядом() || who.запасДерева().камняРядом()
					|| who.запасДерева().делатьРядом() || Hide.сТобойПрячется(who);
		// Catching up does not end while swimming with the player.
		if (плывётСТобой(who) && !Sleep.пораСпать(who))
			return false;
		// Catch-up ends on reaching the player, with the wider underground distance outside
		// tunnels.
		return !догнать || who.method_5739(player) <= (подЗемлёй && !вТоннеле(who) ? ШИРОКО_БЛИЖЕ : CLOSE)
				|| Sleep.пораСпать(who);
	}

	/** You are in water, it is wet too and not tired: it swims along. */
	private boolean плывётСТобой(BoryaEntity who) {
		// Swimming along needs the player over water, itself wet and not tired.
		return тыНаВоде && мокрый(who) && !Tiredness.устал(who);
	}

	private static boolean мокрый(BoryaEntity who) {
		return who.method_5799() || Terrain.wet(who.method_37908(), who.method_24515())
				|| Terrain.wet(who.method_37908(), who.method_24515().method_10074());
	}

	/** Top water block of the column at your feet or right below them, or null. */
	private class_2338 водаНадТобой(BoryaEntity who) {
		// Checks the feet block, then the one below; the first wet one is climbed to the top of
		// its water column.
		class_2338 ноги = player.method_24515();
		for (class_2338 вода : List.of(ноги, ноги.method_10074())) {
			if (!Terrain.wet(who.method_37908(), вода))
				continue;
			class_2338 верх = вода;
			while (Terrain.wet(who.method_37908(), верх.method_10084()))
				верх = верх.method_10084();
			return верх;
		}
		return null;
	}

	@Override
	public void end(BoryaEntity who) {
		// Stops only a leg it started, so a newer order from elsewhere survives.
		if (mine(who))
			who.stop();
		who.hurry(false);
		who.догоняет(false);
		who.вплавь(false);
		who.строить(false);
		осмотр.сброс(who);
		Gaze.отпустить(who, player);
		Gaze.отпустить(who, глянулКуда);
		глянулКуда = null;
		aim = null;
		aimedFrom = null;
		trip = -1;
		walking = false;
	}

	@Override
	public void tick(BoryaEntity who) {
		// A player in another world is dropped and nextLook set to now, so look searches again at
		// once.
		if (player != null && player.method_37908() != who.method_37908()) {
			McFriend.LOGGER.info("Боря: ты в другом мире — к тебе не иду");
			player = null;
			nextLook = who.field_6012;
		}
		look(who);
		if (player == null)
			return;
		// Catch-up turns into walking along as soon as a reason to walk along appears.
		if (догнать && заТобой(who))
			догнать = false;
		// Keeps swimming allowed 40 world ticks ahead, renewed every tick while the condition
		// holds.
		if (плывётСТобой(who))
			who.вплавьДо(who.method_37908().method_8510() + 40);
		// Either switch-off rule ends this tick before any movement.
		if (отстал(who))
			return;
		if (отпустить(who))
			return;
		if (!догнать && Wood.помочьПоКнопке(who))
			return;
		// Tunnel handling takes over the legs while it returns true; otherwise ноги does.
		if (!вперёдВТоннеле(who))
			ноги(who);
		заметить(who);
		глаза(who);
	}

	/** Glance at whatever it noticed while walking with you. */
	private void заметить(BoryaEntity who) {
		// Glances only while walking along.
		if (!наХоду(who))
			return;
		class_243 туда = Foe.заметилНаБегу(who, this);
		if (туда == null || взглядДержат(who))
			return;
		глянулКуда = Gaze.вПределахЗрачков(who, туда);
		глянулДо = who.field_6012 + ГЛЯНУЛ;
		осмотр.сброс(who);
		who.eyes().глянуть(глянулКуда);
	}

	/** Something else holds its eyes right now. */
	private boolean взглядДержат(BoryaEntity who) {
		// Rain or water behaviour owns the eyes; any наБерегу value other than "НЕТ" counts.
		return who.оДожде().держитВзгляд() || who.вода().мнётся()
				|| !"НЕТ".equals(who.вода().наБерегу());
	}

	/**
	 * Turns «ходить за мной» off once you have stayed around one spot long
	 * enough; true when it did.
	 */
	private boolean отпустить(BoryaEntity who) {
		// Only with the switch on and in walk-along mode.
		if (догнать || !who.switched("ходить за мной"))
			return false;
		long сейчас = who.method_37908().method_8510();
		// While the mine is locked or the far flag is set, the anchor keeps moving with the
		// player, so the timer never runs.
		if (who.шахта().заперта() || who.заМнойДалеко()) {
			who.заМнойОтсюда(player.method_24515(), сейчас);
			return false;
		}
		class_2338 где = who.заМнойМесто();
		// The player straying more than ОТПУСТИТЬ_ДАЛЬ horizontally re-anchors and restarts the
		// timer.
		if (где == null || Math.hypot(player.method_23317() - где.method_10263(),
				player.method_23321() - где.method_10260()) > ОТПУСТИТЬ_ДАЛЬ) {
			who.заМнойОтсюда(player.method_24515(), сейчас);
			return false;
		}
		// With the mining skill, climbing above the anchor raises its height but keeps its start
		// time; going ОТПУСТИТЬ_ВНИЗ or more below restarts, e.g. anchor y 60 and player y 55.
		if (OpenSkills.шахта()) {
			if (player.method_31478() > где.method_10264()) {
				who.заМнойОтсюда(new class_2338(где.method_10263(), player.method_31478(), где.method_10260()), who.заМнойС());
				где = who.заМнойМесто();
			}
			if (где.method_10264() - player.method_31478() >= ОТПУСТИТЬ_ВНИЗ) {
				who.заМнойОтсюда(player.method_24515(), сейчас);
				return false;
			}
		}
		// 600 world ticks near one anchor switch following off and end the tick.
		if (сейчас - who.заМнойС() < ОТПУСТИТЬ_ТИКОВ)
			return false;
		who.flip("ходить за мной", false);
		Remark.сказать(who, Lines.ЗА_МНОЙ_ХВАТИТ, this);
		McFriend.LOGGER.info("Боря: ты остановился — «иди за мной» выключилась, живу рядом сам");
		return true;
	}

	/**
	 * Turns «ходить за мной» off when it can only walk and you stayed far ahead
	 * for a while; true when it did.
	 */
	private boolean отстал(BoryaEntity who) {
		// Applies when it can only walk, the switch is on, the player is farther than ОТСТАЛ_ДАЛЬ,
		// and neither lock nor far flag holds.
		if (!догнать && who.switched("ходить за мной") && Tiredness.шагом(who)
				&& !(who.method_5739(player) <= ОТСТАЛ_ДАЛЬ) && !who.шахта().заперта() && !who.заМнойДалеко()) {
			long сейчас = who.method_37908().method_8510();
			// The first such tick only starts the timer.
			if (отсталС < 0) {
				отсталС = сейчас;
				return false;
			}
			if (сейчас - отсталС < ОТСТАЛ_ТИКОВ)
				return false;
			отсталС = -1;
			who.flip("ходить за мной", false);
			who.скажуКогдаПодойдёшь(Lines.ОТСТАЛ, player, ОТСТАЛ_ПОМНИТ);
			// Sends the player a translated message with its block coordinates as arguments.
			player.method_7353(class_2561.method_43469("mcfriend.follow.tired",
					new Object[]{who.method_31477(), who.method_31478(), who.method_31479()}), false);
			McFriend.LOGGER.info("Боря: ты убежал — отстал, за тобой больше не иду (ты в {} бл)",
					String.format(Locale.ROOT, "%.0f", who.method_5739(player)));
			return true;
		}
		// Any break in the condition resets the timer.
		отсталС = -1;
		return false;
	}

	private void ноги(BoryaEntity who) {
		double away = who.method_5739(player);
		// Runs every call, even while resting, so the no-way timers keep counting.
		сверитьДорогу(who, away);
		if (rest > 0) {
			rest--;
			return;
		}
		// Reaching the player clears the short-leg count and ends any leg.
		if (рядом(who, away)) {
			неДошёл = 0;
			arrived(who);
			return;
		}
		/** The leg ended, not by this, short of where it aimed. */
		if (walking && !mine(who) && aim != null && who.method_19538().method_1022(class_243.method_24955(aim)) > 1.5) {
			// A short leg starts the no-way timer and rests REST; the third in a row raises the
			// rest to REST_ДОЛГО.
			неДойтиОтсюда(who);
			pause(who);
			if (++неДошёл >= НЕ_ДОШЁЛ)
				rest = REST_ДОЛГО;
			return;
		}
		if (walking && mine(who)) {
			onTheWay(who);
			return;
		}
		// With no leg of its own running, it picks a new spot.
		aimAt(who);
	}

	/**
	 * In order: outside claims on the eyes, an active glance, a running leg, the stare and
	 * spontaneous looks, tunnel look-aways, then looking around.
	 */
	private void глаза(BoryaEntity who) {
		if (взглядДержат(who))
			return;
		if (глянулКуда != null) {
			if (who.field_6012 < глянулДо)
				return;
			Gaze.отпустить(who, глянулКуда);
			глянулКуда = null;
		}
		if (walking && mine(who)) {
			наТебя(who);
			return;
		}
		int сейчас = who.field_6012;
		Watched взгляд = who.watched();
		// While the player watches it with a score of at least ЗАМЕТИЛ it keeps looking back 20
		// more ticks; 120 triggers one remark.
		if (взгляд.смотрит() && взгляд.кто() == player && взгляд.копилка() >= ЗАМЕТИЛ) {
			глядитДо = Math.max(глядитДо, сейчас + 20);
			if (!наВзглядСказал && взгляд.копилка() >= 120) {
				наВзглядСказал = true;
				Remark.сказать(who, Lines.УСТАВИЛСЯ, this);
			}
		} else if (взгляд.копилка() < ЗАМЕТИЛ)
			наВзглядСказал = false;
		if (поглядеть == 0)
			поглядеть = сейчас + между(who, ПОГЛЯДЕТЬ_ОТ, ПОГЛЯДЕТЬ_ДО);
		if (сейчас >= поглядеть) {
			глядитДо = Math.max(глядитДо, сейчас + между(who, ГЛЯДИТ_ОТ, ГЛЯДИТ_ДО));
			поглядеть = сейчас + между(who, ПОГЛЯДЕТЬ_ОТ, ПОГЛЯДЕТЬ_ДО);
		}
		if (сейчас < глядитДо) {
			наТебя(who);
			return;
		}
		// Outside look time it releases the player before looking elsewhere.
		Gaze.отпустить(who, player);
		if (глазаВТоннеле(who)) {
			return;
		}
		осмотр.tick(who);
	}

	/** Look at you if it can see you, else look around. */
	private void наТебя(BoryaEntity who) {
		// Without line of sight it looks around only while standing; while walking it resets the
		// survey.
		if (!видитТебя(who)) {
			Gaze.отпустить(who, player);
			if (!walking)
				осмотр.tick(who);
			else
				осмотр.сброс(who);
			return;
		}
		осмотр.сброс(who);
		Gaze.глазами(who, player);
	}

	/** Line of sight to you, rechecked every ВИДИТ_РАЗ_В ticks. */
	private boolean видитТебя(BoryaEntity who) {
		// Also rechecks if the tick counter went below the last check.
		if (who.field_6012 - видитПроверял >= ВИДИТ_РАЗ_В || who.field_6012 < видитПроверял) {
			видитПроверял = who.field_6012;
			видит = player != null && Sights.видитТебя(who, player);
		}
		return видит;
	}

	/**
	 * Starts true so the first calls look at the player before any check.
	 */
	private boolean видит = true;
	private int видитПроверял = -1000;
	static final int ВИДИТ_РАЗ_В = 10;

	/** Random whole number from least to most, both included. */
	private int между(BoryaEntity who, int least, int most) {
		// e.g. least 60, most 120 draws from 61 values, giving 60 to 120.
		return least + who.method_59922().method_43048(most - least + 1);
	}

	private void arrived(BoryaEntity who) {
		if (walking) {
			if (mine(who))
				who.stop();
			who.hurry(false);
			who.догоняет(false);
			walking = false;
			aim = null;
			aimedFrom = null;
			trip = -1;
		}
	}

	private void onTheWay(BoryaEntity who) {
		// After GIVE_UP calls it must be МИНУТА_БЛИЖЕ closer: 80 then 45 gains 35, so it goes on
		// with 45 as the new baseline; a smaller gain pauses.
		if (++walked > GIVE_UP) {
			double даль = who.method_5739(player);
			if (!(минутаДаль >= 0 && минутаДаль - даль >= МИНУТА_БЛИЖЕ)) {
				McFriend.LOGGER.info("Боря: за тобой не поспеть, пережду (за минуту ближе на {} бл)",
						минутаДаль >= 0 ? String.valueOf((int) (минутаДаль - даль)) : "?");
				pause(who);
				return;
			}
			McFriend.LOGGER.info("Боря: минуту иду за тобой, стал ближе на {} бл — иду дальше", (int) (минутаДаль - даль));
			walked = 0;
			минутаДаль = даль;
		}
		// Every CHECK ticks it re-aims if the player moved more than REAIM, compared squared (9).
		if (who.field_6012 < nextCheck)
			return;
		nextCheck = who.field_6012 + CHECK;
		if (aimedFrom != null && player.method_19538().method_1025(aimedFrom) > REAIM * REAIM)
			aimAt(who);
	}

	/** The block you actually stand on, even mid-jump. */
	private class_2338 тыСтоишь(BoryaEntity who) {
		// In the listed states the feet block is used directly; otherwise Terrain.footing derives
		// the footing from it and the player's height.
		class_2338 ноги = player.method_24515();
		if (player.method_24828() || летит(player) || player.method_5799() || player.method_6101()
				|| player.method_5765())
			return ноги;
		return Terrain.footing(who.method_37908(), ноги, player.method_17682());
	}

	private double тыВысота(BoryaEntity who) {
		class_2338 где = тыСтоишь(who);
		// Uses the player's own height when standing on the feet block, else the foot height of
		// the footing.
		return где.equals(player.method_24515()) ? player.method_23318()
				: Terrain.footHeight(who.method_37908(), где);
	}

	/** Pick where to stand next to you and walk there; pause if there is nowhere. */
	private void aimAt(BoryaEntity who) {
		// Tries searches from best to loosest and takes the first spot found.
		class_2338 тыСтоишь = тыСтоишь(who);
		class_243 ты = player.method_19538();
		// Water is considered only when not tired; if already wet, the water top comes first.
		class_2338 вода = Tiredness.устал(who) ? null : водаНадТобой(who);
		class_2338 spot = мокрый(who) ? вода : null;
		// Underground it also skips spots under stalactites and near spawners.
		Predicate<class_2338> вровень = Теснота.подЗемлёй(who.method_37908(), who.method_24515())
				? вровень(who).and(место -> !Теснота.подСталактитом(who.method_37908(), место))
						.and(место -> !BoryaStructures.уСпавнера(who, место))
				: вровень(who);
		boolean столбом = false;
		if (spot == null && вТоннеле(who)) {
			spot = Spots.near(who.method_37908(), Spots.of(who.method_37908()), тыСтоишь,
					INNER, ТОННЕЛЬ_КОЛЬЦО, DOWN, UP, who.method_24515(), who.method_17682(), вровень);
		}
		// Underground outside tunnels it searches the wider ring, within ШИРОКО_БЛИЖЕ of the
		// player.
		if (spot == null && подЗемлёй && !вТоннеле(who)) {
			spot = Spots.near(who.method_37908(), Spots.of(who.method_37908()), тыСтоишь,
					ШИРОКО_ОТ, ШИРОКО_ДО, DOWN, UP, who.method_24515(), who.method_17682(),
					место -> class_243.method_24955(место).method_1022(ты) <= ШИРОКО_БЛИЖЕ && вровень.test(место));
		}
		// Normal ring within CLOSE, then the same ring at any distance, then a ring from 1.
		if (spot == null) {
			spot = Spots.near(who.method_37908(), Spots.of(who.method_37908()), тыСтоишь,
					INNER, OUTER, DOWN, UP, who.method_24515(), who.method_17682(),
					место -> class_243.method_24955(место).method_1022(ты) <= CLOSE && вровень.test(место));
		}
		if (spot == null) {
			spot = Spots.near(who.method_37908(), Spots.of(who.method_37908()), тыСтоишь,
					INNER, OUTER, DOWN, UP, who.method_24515(), who.method_17682(), вровень);
		}
		if (spot == null) {
			spot = Spots.near(who.method_37908(), Spots.of(who.method_37908()), тыСтоишь,
					1, OUTER, DOWN, UP, who.method_24515(), who.method_17682(), вровень);
		}
		// No spot while the player stands at a spawner: it waits rather than build.
		if (spot == null && BoryaStructures.уСпавнера(who, тыСтоишь)) {
			pause(who);
			return;
		}
		if (spot == null)
			spot = вода;
		// As a last resort it starts the no-way timer and tries a pillar, sent to exactly.
		if (spot == null) {
			/** Nowhere to stand next to you: build a pillar up to you. */
			неДойтиОтсюда(who);
			spot = столбКТебе(who);
			столбом = spot != null;
		}
		// A spot on its own block counts as being there, so it pauses.
		уТвоихНог = spot != null && spot.equals(who.method_24515());
		if (spot == null || уТвоихНог) {
			pause(who);
			return;
		}
		who.hurry(true);
		// Runs when farther than БЕГОМ_ДАЛЬШЕ or when method_5624 holds for the player.
		who.догоняет(who.method_5739(player) > БЕГОМ_ДАЛЬШЕ || player.method_5624());
		who.вплавь(true);
		who.строить(true);
		// A running leg of its own is retargeted in place; otherwise a new leg is sent.
		boolean наХоду = walking && mine(who) && who.перецелиться(spot, столбом);
		if (!наХоду) {
			if (столбом) who.sendToExact(spot);
			else who.sendTo(spot);
		}
		aim = spot;
		aimedFrom = player.method_19538();
		trip = who.trip();
		walking = true;
		walked = 0;
		минутаДаль = who.method_5739(player);
		nextCheck = who.field_6012 + CHECK;
	}

	/** Since when it has been far from you underground, or -1. */
	private long неРядомС = -1;
	/** Last pillar spot picked, so it is logged once. */
	private class_2338 столбБыл;
	/**
	 * Tick of the next look refresh.
	 */
	private int nextLook;

	/**
	 * Tracks whether there is a way to you; underground, staying far away long
	 * enough counts as no way.
	 */
	private void сверитьДорогу(BoryaEntity who, double away) {
		// Being near, or at the spot picked, clears all no-way state.
		if (рядом(who, away) || уТвоихНог) {
			неДойтиС = -1;
			неДойтиНаверняка = false;
			неРядомС = -1;
			return;
		}
		// Asks RouteCheck every 20 ticks: НЕТ makes no way certain, ЕСТЬ lifts a certain verdict.
		if (who.field_6012 % 20 == 0) {
			RouteCheck.Answer дорога = RouteCheck.спросить(who, player);
			if (дорога == RouteCheck.Answer.НЕТ) {
				неДойтиОтсюда(who);
				неДойтиНаверняка = true;
			} else if (дорога == RouteCheck.Answer.ЕСТЬ && неДойтиНаверняка) {
				неДойтиС = -1;
				неДойтиНаверняка = false;
			}
		}
		// An uncertain no-way clears once it moves more than REAIM from where it began.
		if (неДойтиС >= 0 && !неДойтиНаверняка && who.method_19538().method_1022(неДойтиГде) > REAIM)
			неДойтиС = -1;
		long сейчас = who.method_37908().method_8510();
		// Within 8 blocks, or with neither of them underground, the underground timer resets.
		if (away <= 8.0
				|| !Теснота.подЗемлёй(who.method_37908(), who.method_24515())
				&& !Теснота.подЗемлёй(who.method_37908(), player.method_24515())) {
			неРядомС = -1;
			return;
		}
		if (неРядомС < 0) {
			неРядомС = сейчас;
			return;
		}
		if (сейчас - неРядомС < НЕ_ДОЙТИ_ТИКОВ)
			return;
		// Backdates the no-way start to when it got far, so неДойти turns true at once.
		if (неДойтиС < 0 || неДойтиС > неРядомС) {
			неДойтиС = неРядомС;
			неДойтиГде = who.method_19538();
			McFriend.LOGGER.info("Боря: под землёй дорога к тебе дольше {} с — как «дороги нет», телепорт", НЕ_ДОЙТИ_ТИКОВ / 20);
		}
		неДойтиНаверняка = true;
	}

	/** The free spot beside you nearest to it to build a pillar on, or null. */
	private class_2338 столбКТебе(BoryaEntity who) {
		// A pillar needs blocks to build with and a player who is not flying.
		if (!who.естьЧемСтроить() || летит(player))
			return null;
		class_2338 ты = тыСтоишь(who);
		class_2338 лучшее = null;
		double ближе = Double.MAX_VALUE;
		for (class_2350 сторона : class_2350.class_2353.field_11062) {
			class_2338 к = ты.method_10093(сторона);
			boolean пусто = true;
			// A side cell is free when every cell up its height, e.g. 2 for 1.8, has an empty
			// collision shape and no fluid.
			for (int y = 0; y < Math.ceil(who.method_17682()) && пусто; y++) {
				class_2338 клетка = к.method_10086(y);
				пусто = who.method_37908().method_8320(клетка).method_26220(who.method_37908(), клетка).method_1110()
						&& who.method_37908().method_8316(клетка).method_15769();
			}
			// Squared distance to its own block; the nearest free side wins.
			double д = к.method_10262(who.method_24515());
			if (пусто && д < ближе) {
				ближе = д;
				лучшее = к;
			}
		}
		// Logged only when the pick changes; the pick is kept in столбБыл.
		if (лучшее != null && !лучшее.equals(столбБыл))
			McFriend.LOGGER.info("Боря: места у тебя нет — строю столб к тебе, в {}", лучшее.method_23854());
		return столбБыл = лучшее;
	}

	private boolean рядом(BoryaEntity who, double away) {
		// Near threshold: 3.5 in a tunnel, 7 underground, otherwise CLOSE.
		if (away > (вТоннеле(who) ? ТОННЕЛЬ_БЛИЖЕ : подЗемлёй ? ШИРОКО_БЛИЖЕ : CLOSE))
			return false;
		// When it can build, being near also needs firm ground on a block вровень accepts.
		if (!who.естьЧемСтроить() || летит(player))
			return true;
		return who.method_24828() && вровень(who).test(who.method_24515());
	}

	/** When it can build, only spots no lower than a block under your feet. */
	private Predicate<class_2338> вровень(BoryaEntity who) {
		// e.g. player at 64.0 accepts y above 63.0, so 64 and up.
		double ты = тыВысота(who);
		return who.естьЧемСтроить() && !летит(player)
				? место -> место.method_10264() > ты - 1.0 : место -> true;
	}

	/** Flying in creative or gliding. */
	private static boolean летит(class_1657 ты) {
		return ты.method_31549().field_7479 || ты.method_6128();
	}

	private void неДойтиОтсюда(BoryaEntity who) {
		// Keeps the earliest start; later calls do not restart the timer.
		if (неДойтиС < 0) {
			неДойтиС = who.method_37908().method_8510();
			неДойтиГде = who.method_19538();
			McFriend.LOGGER.info("Боря: дороги к тебе нет, через {} с телепорт",
					НЕ_ДОЙТИ_ТИКОВ / 20);
		}
	}

	/** No way to you for НЕ_ДОЙТИ_ТИКОВ already. */
	boolean неДойти(BoryaEntity who) {
		return неДойтиС >= 0 && who.method_37908().method_8510() - неДойтиС >= НЕ_ДОЙТИ_ТИКОВ;
	}

	/**
	 * Unlike arrived it always clears and sets rest to REST.
	 */
	private void pause(BoryaEntity who) {
		if (mine(who))
			who.stop();
		who.hurry(false);
		who.догоняет(false);
		walking = false;
		aim = null;
		aimedFrom = null;
		trip = -1;
		rest = REST;
	}

	private boolean mine(BoryaEntity who) {
		// Its leg only while the entity's trip still equals the stored one.
		return trip >= 0 && who.trip() == trip;
	}

	private void look(BoryaEntity who) {
		// Refreshes every CHECK ticks: nearest living player within 64, else, unless былРядом
		// holds, a search with range -1.
		if (who.field_6012 < nextLook)
			return;
		nextLook = who.field_6012 + CHECK;
		player = who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(), 64, entity -> class_1301.field_6155.test(entity) && entity.method_5805());
		if (player == null && !who.былРядом())
			player = who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(), -1, entity -> class_1301.field_6155.test(entity) && entity.method_5805());
		// Water and underground flags follow the fresh player.
		тыНаВоде = player != null && водаНадТобой(who) != null;
		подЗемлёй = player != null && Теснота.подЗемлёй(who.method_37908(), player.method_24515());
		if (player != null) {
			class_243 где = player.method_19538();
			// Moving more than ТЫ_ИДЁШЬ since the last look stamps the tick.
			if (тыБыл != null && где.method_1022(тыБыл) > ТЫ_ИДЁШЬ)
				тыШёлТик = who.field_6012;
			тыБыл = где;
		}
	}
}
