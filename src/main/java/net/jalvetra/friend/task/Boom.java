/*
 * Makes the companion react to loud events that his уши() picked up: a class_5712.field_28178
 * noise (взрыв), a class_5712.field_28152 noise (молния) that is at least МОЛНИЯ_ЗАДЕРЖКА ticks
 * old, or a class_5712.field_28727 hiss from a class_1541 that a player lit within ФИТИЛЬ_ДАЛЬ.
 * claims looks for any of these, and begin takes the fuse first and the rumble second. tick then
 * runs a state machine over Stage held in ход, with ждать as the countdown for most stages and
 * trip marking a route started by sendTo. The task is done when ход returns to ГОТОВО, and end
 * clears every flag and face it set, then calls сброс.
 */
package net.jalvetra.friend.task;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.diary.Where;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.perception.Ears;
import net.jalvetra.friend.perception.Weather;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Sounds;
import net.minecraft.class_1297;
import net.minecraft.class_1301;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1657;
import net.minecraft.class_1959;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_5712;
import net.minecraft.class_5819;
import net.minecraft.class_6908;

/**
 * Грохот рядом: молния, взрыв или динамит, который поджёг игрок.
 * Вздрагивает, может отпрыгнуть, сказать, спрятаться, убежать к кровати или от динамита.
 */
public final class Boom implements Task {

	static final int RANK = 50;
	/** Молния ударила «рядом». */
	static final double РЯДОМ = 6.0;
	/** Молнию замечает не в тот же такт. */
	static final int МОЛНИЯ_ЗАДЕРЖКА = 3;
	/** Отпрыгнуть от молнии. */
	static final double ПРЫЖОК_ПРОЧЬ = 0.28;
	/**
	 * Vertical speed of the jump; ПРЫЖОК_ДАЛЬ is only the distance at which a landing cell is
	 * checked, not part of the velocity.
	 */
	static final double ПРЫЖОК_ВВЕРХ = 0.32;
	static final double ПРЫЖОК_ДАЛЬ = 1.6;
	/** Дальше этого шипящий динамит не волнует. */
	static final double ФИТИЛЬ_ДАЛЬ = 8.0;
	/** Куда бежать от динамита. */
	static final double ПОДАЛЬШЕ = 15.0;
	/**
	 * Flee targets are picked from 15 to 20 blocks away from the динамит, not from the companion.
	 */
	static final double БЕЖАТЬ_ДО = 20.0;
	/** Хоть подальше, если дальше некуда. */
	static final double ХОТЬ_ПОДАЛЬШЕ = 9.0;
	/**
	 * Fallback ring of 9 to 13 blocks, used only when the 15–20 ring gives no cell.
	 */
	static final double ХОТЬ_ДО = 13.0;
	/** Через сколько тактов после того, как заметил, понял. */
	static final int ЗАМЕТИЛ = 2;
	/**
	 * How long ДОСТОЯТЬ lasts after прищуриться, in place of the usual ДОСТОЯТЬ.
	 */
	static final int ЩУРИТСЯ = 40;

	/**
	 * Duration handed to eyes().вздрогнуть; ПОВЕРНУТЬСЯ is both the turn length and the
	 * ФИТИЛЬ_СЛЫШИТ timeout.
	 */
	static final int ВЗДРОГНУТЬ = 12;
	static final int ПОВЕРНУТЬСЯ = 24;
	/**
	 * ХРАБРИТСЯ_СМОТРИТ is the stare before turning; ХРАБРИТСЯ_МОЛЧИТ is the silent pause once
	 * facing the player, before the phrase starts.
	 */
	static final int ХРАБРИТСЯ_СМОТРИТ = 60;
	static final int ХРАБРИТСЯ_МОЛЧИТ = 20;
	/**
	 * Longest time spent crouched in hiding when nobody comes within ПОДОШЁЛ.
	 */
	static final int ПРЯЧЕТСЯ_СИДИТ = 600;
	/** Подошёл — нашёл. */
	static final double ПОДОШЁЛ = 3.5;
	/**
	 * ПРЯЧЕТСЯ_НАШЁЛ starts at 3 × 15 = 45 ticks and is cut to 16 once the eyes reach the player.
	 */
	static final int ПОСМОТРЕЛ = 15;
	/** Говоря, поворачивается к тебе не позже этого. */
	static final int НА_ТЕБЯ_НЕ_ПОЗЖЕ = 40;
	/**
	 * Bed search covers ±12 horizontally and ±3 vertically; river sampling covers ±16 in steps of
	 * 2.
	 */
	static final int КРОВАТЬ_ДАЛЬ = 12;
	static final int РЕКА_ДАЛЬ = 16;
	static final int ПОСЛЕ_СМОТРИТ = 30;
	static final int КРИПЕР_СМОТРИТ = 60;
	static final int ДОВЕРНУТЬСЯ = 30;
	/**
	 * Ticks allowed for any run (hiding, fleeing); after that the stage moves on even if the route
	 * is not finished.
	 */
	static final int БЕЖАТЬ_ТИКОВ = 120;
	static final int ДОСТОЯТЬ = 30;
	/**
	 * Candidates per distance ring in найтиУкрытие, and the total number of random samples per
	 * call of прочь.
	 */
	private static final int ПОПЫТОК = 24;

	/**
	 * Stages of one reaction; словами is what doing() reports, and ГОТОВО (empty text) is the only
	 * stage in which done() is true.
	 */
	private enum Stage {
		ГОВОРИТ("говорит"),
		ХРАБРИТСЯ_СМОТРИТ("смотрит на место взрыва"),
		ХРАБРИТСЯ_К_ТЕБЕ("храбрится"),
		ПРЯЧЕТСЯ_БЕЖИТ("бежит прятаться"),
		ПРЯЧЕТСЯ_СИДИТ("прячется"),
		ПРЯЧЕТСЯ_НАШЁЛ("его нашли — смотрит на тебя"),
		К_КРОВАТИ("бежит к кровати"),
		У_КРОВАТИ("смотрит на кровать"),
		ФИТИЛЬ_СЛЫШИТ("слышит шипение"),
		ФИТИЛЬ_ЗА_СТЕНОЙ("смотрит, что шипит"),
		ФИТИЛЬ_ЗАМЕТИЛ("заметил динамит"),
		ФИТИЛЬ_БЕЖИТ("бежит от динамита"),
		ФИТИЛЬ_ЖДЁТ("ждёт взрыва"),
		ПОСЛЕ_ВЗРЫВА("смотрит на место взрыва"),
		ПОСЛЕ_К_ТЕБЕ("поворачивается к тебе"),
		КРИПЕР_РВАНУЛ("смотрит, где рванул крипер"),
		ДОСТОЯТЬ("стоит"),
		ГОТОВО("");

		final String словами;
		Stage(String словами) { this.словами = словами; }
	}

	/**
	 * Current stage; set to ГОТОВО by сброс, so a task that is not running always reads as done.
	 */
	private Stage ход = Stage.ГОТОВО;
	private class_2960 вид;
	private class_243 где;
	private Lines.Фраза фраза;
	private String почему = "";
	/**
	 * кусок is the phrase chunk last shown on the face (-1 means none yet); взгляд is the face id
	 * to switch off in end (0 means none).
	 */
	private int кусок = -1;
	private int взгляд = 0;
	private int ждать;
	private int говорит;
	private boolean наТебя;
	/**
	 * Route id returned by who.trip() when this task sent him somewhere; -1 means this task
	 * started no route.
	 */
	private int trip = -1;
	private class_2338 кровать;
	private class_2338 укрытие;
	private class_1541 динамит;
	/**
	 * Tick at which the динамит came into view, used to delay увидел by ЗАМЕТИЛ ticks.
	 */
	private long заметилВ;
	private class_1657 поджёг;

	@Override public String name() { return "грохот"; }

	@Override public int rank() { return RANK; }
	@Override public String doing() { return ход.словами; }

	@Override
	public boolean claims(BoryaEntity who) {
		// Claims if the ears hold at this tick either a rumble that passes the static грохнуло
		// filter or a hiss that нашФитиль ties to a live, nearby динамит.
		long сейчас = who.method_37908().method_8510();
		return who.уши().есть(сейчас,
				з -> грохнуло(з, сейчас) || нашФитиль(who, з) != null);
	}

	@Override
	public void begin(BoryaEntity who) {
		сброс();
		long сейчас = who.method_37908().method_8510();
		// The fuse wins over a rumble heard in the same tick, because it still gives time to run.
		Ears.Noise шипит = who.уши().взять(сейчас, з -> нашФитиль(who, з) != null);
		if (шипит != null) {
			class_1541 динамит = нашФитиль(who, шипит);
			if (динамит != null) {
				// The cast holds because нашФитиль returns non-null only when the noise source is
				// a class_1657.
				фитиль(who, динамит, (class_1657) шипит.кто());
				return;
			}
		}
		Ears.Noise грохот = who.уши().взять(сейчас, з -> грохнуло(з, сейчас));
		// Nothing left to react to: ход stays ГОТОВО, so done() ends the task at once.
		if (грохот == null) { ход = Stage.ГОТОВО; return; }
		// The kind of rumble decides whether the lines come from Lines.ВЗРЫВ or Lines.МОЛНИЯ.
		грохнуло(who, грохот.это(class_5712.field_28178) ? Lines.ВЗРЫВ : Lines.МОЛНИЯ,
				грохот.где(), грохот.кто());
	}

	@Override
	public void tick(BoryaEntity who) {
		long сейчас = who.method_37908().method_8510();
		// Keeps где on the live динамит, so the gaze, the flee direction and the blast match in
		// бах follow it if it is pushed.
		if (динамит != null && динамит.method_5805()) где = динамит.method_19538();
		// First pass handles new noises: fuse stages listen only for the blast of their own
		// динамит, and all other stages react to any further rumble.
		switch (ход) {
			case ФИТИЛЬ_СЛЫШИТ, ФИТИЛЬ_ЗА_СТЕНОЙ, ФИТИЛЬ_ЗАМЕТИЛ, ФИТИЛЬ_БЕЖИТ, ФИТИЛЬ_ЖДЁТ -> {
				// Пока ждёт динамит, слушает только его взрыв.
				if (бах(who, сейчас)) return;
			}
			default -> {
				ещёГрохнуло(who, сейчас);
			}
		}
		// Second pass advances the current stage; a `return` inside a case leaves tick.
		switch (ход) {
			case ГОВОРИТ -> говорит(who);
			case ХРАБРИТСЯ_СМОТРИТ -> {
				// Сначала смотрит на место взрыва, потом поворачивается к тебе.
				if (--ждать <= 0) {
					class_1657 ты = игрок(who);
					if (ты != null) who.eyes().смотреть(ты);
					ход = Stage.ХРАБРИТСЯ_К_ТЕБЕ;
					ждать = 50;
				}
			}
			case ХРАБРИТСЯ_К_ТЕБЕ -> {
				// Fires once, either when the eyes reach the player or at ждать 21 if they never
				// do. It clamps ждать to 21 and plays the face, so speaking always follows about
				// 21 ticks later. Example: if the eyes arrive at ждать 42, it jumps to 21 and
				// сказать runs 21 ticks after.
				if (ждать > ХРАБРИТСЯ_МОЛЧИТ
						&& (who.eyes().наЦели() || ждать == ХРАБРИТСЯ_МОЛЧИТ + 1)) {
					ждать = ХРАБРИТСЯ_МОЛЧИТ + 1;
					who.eyes().выходка(10, 1f + фраза.прогон(0));
					взгляд = 10;
				}
				if (--ждать <= 0) сказать(who, фраза, почему);
			}
			case ПРЯЧЕТСЯ_БЕЖИТ -> {
				// Waits while his own route is still active and the 120-tick budget lasts; with
				// trip -1 (no shelter found) he crouches in place on the next tick.
				if (идёт(who) && --ждать > 0) return;
				стать(who);
				who.крадётся(true);
				ход = Stage.ПРЯЧЕТСЯ_СИДИТ;
				ждать = ПРЯЧЕТСЯ_СИДИТ;
			}
			case ПРЯЧЕТСЯ_СИДИТ -> {
				// Подошёл игрок — нашёл.
				class_1657 ты = игрок(who);
				// Finding him needs a player within ПОДОШЁЛ blocks of him (method_5739).
				if (ты != null && ты.method_5739(who) <= ПОДОШЁЛ) {
					who.eyes().смотреть(ты);
					ход = Stage.ПРЯЧЕТСЯ_НАШЁЛ;
					ждать = ПОСМОТРЕЛ * 3;
					return;
				}
				if (--ждать <= 0) {
					who.крадётся(false);
					ход = Stage.ГОТОВО;
				}
			}
			case ПРЯЧЕТСЯ_НАШЁЛ -> {
				// Same clamp as ХРАБРИТСЯ_К_ТЕБЕ: once he is facing the player, he holds for 16
				// more ticks before the line.
				if (ждать > ПОСМОТРЕЛ && (who.eyes().наЦели() || ждать == ПОСМОТРЕЛ + 1)) {
					ждать = ПОСМОТРЕЛ + 1;
				}
				if (--ждать <= 0) {
					who.крадётся(false);
					досказать(who, Lines.СПРЯТАЛСЯ, "спрятался от молнии, а ты подошёл");
				}
			}
			case К_КРОВАТИ -> {
				// Also reached when кКровати found no spot beside the bed: trip is -1, so he turns
				// to the bed where he stands.
				if (идёт(who) && --ждать > 0) return;
				стать(who);
				// Встаёт рядом с кроватью и смотрит на неё.
				who.eyes().смотреть(class_243.method_24953(кровать), false);
				who.eyes().выходка(3, 3f);
				взгляд = 3;
				ход = Stage.У_КРОВАТИ;
				ждать = 30;
			}
			case У_КРОВАТИ -> {
				// Speaks as soon as the eyes reach the bed, or after 30 ticks at most.
				if (who.eyes().наЦели() || --ждать <= 0) {
					досказать(who, Lines.КРОВАТЬ, "хотел спрятаться под кровать от молнии");
				}
			}

			case ФИТИЛЬ_СЛЫШИТ -> {
				if (who.eyes().наЦели() || --ждать <= 0) {
					// With the динамит in sight he moves on to noticing it; otherwise he keeps
					// staring at the hiss behind a wall.
					if (видит(who)) заметил(who);
					else ход = Stage.ФИТИЛЬ_ЗА_СТЕНОЙ;
				}
			}
			case ФИТИЛЬ_ЗА_СТЕНОЙ -> {
				who.eyes().смотреть(где, false);
				// Repeats the puzzled face every 40th value of who.field_6012 while the source
				// stays out of sight.
				if (who.field_6012 % 40 == 0) {
					who.eyes().выходка(8, 2.5f);
				}
				if (видит(who)) заметил(who);
			}
			case ФИТИЛЬ_ЗАМЕТИЛ -> {
				// Понимает, что это динамит, не сразу.
				who.eyes().смотреть(где, false);
				// ЗАМЕТИЛ ticks pass between seeing the динамит and reacting to it.
				if (сейчас - заметилВ >= ЗАМЕТИЛ) увидел(who);
			}
			case ФИТИЛЬ_БЕЖИТ -> {
				// Ends the run when the route is over or 120 ticks have passed, then waits where
				// he stands.
				if (идёт(who) && --ждать > 0) return;
				стать(who);
				ход = Stage.ФИТИЛЬ_ЖДЁТ;
			}
			case ФИТИЛЬ_ЖДЁТ -> {
				who.eyes().смотреть(где, false);
				// Stays while the динамит object exists and method_31481 is false; the blast
				// itself is normally caught earlier by бах in the first switch.
				if (динамит != null && !динамит.method_31481()) return;	// ещё тлеет
				ход = Stage.ДОСТОЯТЬ;
				ждать = ДОСТОЯТЬ;
			}

			case ПОСЛЕ_ВЗРЫВА -> {
				// Стоит, смотрит, потом поворачивается к тому, кто поджёг.
				if (--ждать <= 0) {
					if (поджёг != null && поджёг.method_5805()) who.eyes().смотреть(поджёг);
					ход = Stage.ПОСЛЕ_К_ТЕБЕ;
					ждать = ДОВЕРНУТЬСЯ;
				}
			}
			case ПОСЛЕ_К_ТЕБЕ -> {
				// Speaks or squints once facing the player, or after ДОВЕРНУТЬСЯ ticks.
				if (who.eyes().наЦели() || --ждать <= 0) после(who, сейчас);
			}
			case КРИПЕР_РВАНУЛ -> {
				// The stare at a creeper blast is cut short when опасноРядом reports danger.
				if (--ждать <= 0 || опасноРядом(who)) { ход = Stage.ГОТОВО; }
			}
			case ДОСТОЯТЬ -> {
				if (--ждать <= 0) ход = Stage.ГОТОВО;
			}
			default -> {}
		}
	}

	/** Враг нацелился на него или злится на игрока рядом. */
	static boolean опасноРядом(BoryaEntity who) {
		Enemies враги = who.враги();
		class_1657 ты = who.method_37908().method_8604(
				who.method_23317(), who.method_23318(), who.method_23321(),
				16, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
		return враги.нацелился(who) != null || ты != null && враги.злыеУ(ты);
	}

	/** Смотрит туда, где рванул крипер, или только что слышал взрыв. */
	public static boolean смотритНаВзрыв(BoryaEntity who) {
		if (who.tasks().current() instanceof Boom дело && дело.ход == Stage.КРИПЕР_РВАНУЛ) return true;
		return who.уши().есть(who.method_37908().method_8510(),
				з -> з.это(class_5712.field_28178));
	}

	@Override
	public void end(BoryaEntity who) {
		// Stops movement only if the active route is still the one this task started, so a route
		// begun by something else is left alone.
		if (идёт(who)) who.stop();
		who.удирает(false);
		who.безЛопаты(false);
		who.крадётся(false);
		who.eyes().отпустить();
		if (взгляд != 0) who.eyes().погасить(взгляд);
		сброс();
	}

	@Override
	public boolean done(BoryaEntity who) {
		return ход == Stage.ГОТОВО;
	}

	/**
	 * Returns every field to its idle value; called at begin and at end, so no state carries from
	 * one event to the next.
	 */
	private void сброс() {
		ход = Stage.ГОТОВО;
		вид = null; где = null; фраза = null; почему = "";
		кусок = -1; взгляд = 0; ждать = 0; говорит = 0; наТебя = false;
		trip = -1; кровать = null; укрытие = null; динамит = null; поджёг = null;
	}

	// ------------------------------------------------------------------- грохот

	/** Взрыв, которого не ждали в бою, или молния, ударившая не в этот самый такт. */
	private static boolean грохнуло(Ears.Noise з, long сейчас) {
		return з.это(class_5712.field_28178) && !Fight.ждалВзрыва(з.кто(), з.когда())
				|| з.это(class_5712.field_28152) && сейчас - з.когда() >= МОЛНИЯ_ЗАДЕРЖКА;
	}

	private void грохнуло(BoryaEntity who, class_2960 вид, class_243 где, class_1297 кто) {
		long сейчас = who.method_37908().method_8510();
		this.вид = вид;
		this.где = где;
		Set<String> есть = обстановка(who, вид, где);
		// A blast from a class_1548 that the enemy memory remembers counts as expected: no phrase
		// is chosen, only a 60-tick stare.
		boolean ждал = кто instanceof class_1548 && who.враги().помнит(кто.method_5667());
		// Builds the reason for the diary, e.g. "рядом ударила молния, совсем близко, прямо перед
		// глазами" for a strike within РЯДОМ that he saw.
		почему = (Lines.ВЗРЫВ.equals(вид) ? "рядом взорвалось" : "рядом ударила молния")
				+ (ждал ? ", крипер, которого видел" : "")
				+ (есть.contains("рядом") ? ", совсем близко" : "")
				+ (есть.contains("видел") ? ", прямо перед глазами" : "");

		Lines.Фраза фраза = null;
		// The phrase is chosen from the обстановка tags, and only when said() allows this kind at
		// this tick.
		if (!ждал && who.said().можно(вид, сейчас)) {
			фраза = Lines.про(вид, who, who.met(), who.method_59922(), есть);
			if (фраза.пусто()) фраза = null;
		}
		// «ая» — сразу, а не когда он договорит.
		вздрогнуть(who, где, фраза);
		// Only lightning within 16 blocks makes him jump.
		if (Lines.МОЛНИЯ.equals(вид) && близко(who, где)) отпрыгнуть(who, где);

		// Silent path: a diary entry, a stare, then either КРИПЕР_РВАНУЛ for 60 ticks or ДОСТОЯТЬ
		// for 30.
		if (фраза == null) {
			who.diary().write(сейчас, "вздрогнул",
					Lines.ВЗРЫВ.equals(вид) ? "от взрыва" : "от молнии", "", 1, name(), почему);
			who.eyes().смотреть(где, false);
			ход = ждал ? Stage.КРИПЕР_РВАНУЛ : Stage.ДОСТОЯТЬ;
			ждать = ждал ? КРИПЕР_СМОТРИТ : ДОСТОЯТЬ;
			McFriend.LOGGER.info("Боря: грохот — {} — вздрогнул молча{}", вид.method_12832(),
					ждал ? ", смотрю, где рванул крипер" : "");
			return;
		}
		// The phrase counts as said, for the said() check, and as met.
		who.said().сказал(вид, сейчас);
		who.met().встретил(вид);
		who.eyes().смотреть(где, false);

		// A braving phrase waits: stare ХРАБРИТСЯ_СМОТРИТ, turn to the player, pause, and only
		// then сказать.
		if (фраза.храбрится()) {
			// Сначала смотрит на место, потом говорит.
			this.фраза = фраза;
			who.eyes().выходка(5, 3f);
			взгляд = 5;
			ход = Stage.ХРАБРИТСЯ_СМОТРИТ;
			ждать = ХРАБРИТСЯ_СМОТРИТ;
			return;
		}
		сказать(who, фраза, почему);
	}

	private void вздрогнуть(BoryaEntity who, class_243 где, Lines.Фраза фраза) {
		who.eyes().вздрогнуть(где, ВЗДРОГНУТЬ);
		who.eyes().выходка(5, 1f);
		взгляд = 5;
		// The phrase already carries the "ай" when its first chunk has no pause and uses the
		// "урон" voice.
		boolean айВРеплике = фраза != null && !фраза.куски().isEmpty()
				&& фраза.куски().get(0).пауза() == 0
				&& "урон".equals(фраза.куски().get(0).голос());
		if (!айВРеплике) Sounds.ай(who);	// иначе «ая» скажет первый кусок реплики
	}

	/** Вздрогнуть от взрыва посреди боя. */
	static void вздрогнутьВБою(BoryaEntity who, class_243 где) {
		who.eyes().вздрогнуть(где, ВЗДРОГНУТЬ);
		who.eyes().выходка(5, 1f);
		Sounds.ай(who);
		who.diary().write(who.method_37908().method_8510(), "вздрогнул",
				"от взрыва", "", 1, "враг атакует", "рядом взорвалось, в бою");
	}

	/** Отпрыгнуть от места удара — только стоя на земле, не в воде и не в лаве. */
	private void отпрыгнуть(BoryaEntity who, class_243 от) {
		// Jumps only from the ground and never from water or lava (method_5799, method_5771).
		if (!who.method_24828() || who.method_5799() || who.method_5771()) return;
		double прочьX = who.method_23317() - от.field_1352;
		double прочьZ = who.method_23321() - от.field_1350;
		double длина = Math.hypot(прочьX, прочьZ);
		// For a strike directly underfoot there is no away direction, so he uses the reverse of
		// his look vector.
		if (длина < 0.01) {	// ударило прямо под ним — прыгает назад от взгляда
			class_243 взгляд = who.method_5828(1f);
			прочьX = -взгляд.field_1352;
			прочьZ = -взгляд.field_1350;
			длина = Math.max(0.01, Math.hypot(прочьX, прочьZ));
		}
		// Normalizes the direction. Example: an offset of (3, 4) gives (0.6, 0.8); the landing
		// check is 1.6 ahead at +0.96, +1.28, and the velocity is (0.168, 0.32, 0.224).
		прочьX /= длина; прочьZ /= длина;
		int x = class_3532.method_15357(who.method_23317() + прочьX * ПРЫЖОК_ДАЛЬ);
		int z = class_3532.method_15357(who.method_23321() + прочьZ * ПРЫЖОК_ДАЛЬ);
		// Spots.ground finding no footing at the landing column cancels the jump.
		if (Spots.ground(who.method_37908(), x, z, who.method_31478(),
				1, 1, who.method_17682()) == null) {
			McFriend.LOGGER.info("Боря: грохот — отпрыгнуть некуда");
			return;
		}
		who.method_18800(прочьX * ПРЫЖОК_ПРОЧЬ, ПРЫЖОК_ВВЕРХ, прочьZ * ПРЫЖОК_ПРОЧЬ);
		who.field_6007 = true;
	}

	/** Грохнуло ещё раз, пока занят прошлым. */
	private void ещёГрохнуло(BoryaEntity who, long сейчас) {
		// Uses the same filter as claims, so repeat thunder makes him flinch without restarting
		// the current stage.
		Ears.Noise ещё = who.уши().взять(сейчас, з -> грохнуло(з, сейчас));
		if (ещё == null) return;
		who.eyes().вздрогнуть(ещё.где(), ВЗДРОГНУТЬ);
		Sounds.ай(who);
		// While the bubble is speaking, the face of the phrase is kept and the flinch face is
		// skipped.
		if (!who.bubble().говорит()) {	// лицо реплики не перебивает
			who.eyes().выходка(5, 1f);
			взгляд = 5;
		}
		// Jumps only in stages where stoit() is true, so a jump never breaks a route in progress.
		if (ещё.это(class_5712.field_28152) && близко(who, ещё.где()) && стоит()) {
			отпрыгнуть(who, ещё.где());
		}
	}

	private static boolean близко(BoryaEntity who, class_243 где) {
		return who.method_19538().method_1022(где) <= 16.0;
	}

	/**
	 * Stages in which he is not following a route of his own.
	 */
	private boolean стоит() {
		return switch (ход) {
			case ГОВОРИТ, ХРАБРИТСЯ_СМОТРИТ, ХРАБРИТСЯ_К_ТЕБЕ, У_КРОВАТИ,
					ПОСЛЕ_ВЗРЫВА, ПОСЛЕ_К_ТЕБЕ, КРИПЕР_РВАНУЛ, ДОСТОЯТЬ -> true;
			default -> false;
		};
	}

	/** Признаки обстановки, по которым выбирается реплика. */
	private Set<String> обстановка(BoryaEntity who, class_2960 вид, class_243 где) {
		Set<String> есть = new HashSet<>();
		if (who.method_19538().method_1022(где) <= 16.0) есть.add("близко");
		if (Lines.МОЛНИЯ.equals(вид)) {
			if (who.method_19538().method_1022(где) <= РЯДОМ) есть.add("рядом");
			if (Sights.видитТочку(who, где)) есть.add("видел");
		}
		// One tag each for river, bed and roof, used by Lines to choose a phrase.
		if (уРеки(who)) есть.add("у реки");
		кровать = кровать(who);
		есть.add(кровать != null ? "есть кровать" : "нет кровати");
		if (who.method_37908() instanceof class_3218 мир) {
			есть.add(Where.подКрышей(мир, who.method_24515()) ? "под крышей" : "не под крышей");
		}
		if (Lines.МОЛНИЯ.equals(вид)) {
			укрытие = найтиУкрытие(who);
			if (укрытие != null) есть.add("есть укрытие");
		}
		return есть;
	}

	/**
	 * Checks a 17 × 17 grid, every 2 blocks over ±16, skipping unloaded chunks. It is true if the
	 * block just below the field_13202 heightmap top holds fluid tagged field_15517 in a biome
	 * tagged field_36511.
	 */
	private static boolean уРеки(BoryaEntity who) {
		var мир = who.method_37908();
		class_2338.class_2339 клетка = new class_2338.class_2339();
		for (int dx = -РЕКА_ДАЛЬ; dx <= РЕКА_ДАЛЬ; dx += 2) {
			for (int dz = -РЕКА_ДАЛЬ; dz <= РЕКА_ДАЛЬ; dz += 2) {
				int x = who.method_31477() + dx, z = who.method_31479() + dz;
				if (!мир.method_8393(x >> 4, z >> 4)) continue;
				клетка.method_10103(x, мир.method_8624(class_2902.class_2903.field_13202, x, z) - 1, z);
				if (мир.method_8316(клетка).method_15767(class_3486.field_15517)
						&& мир.method_23753(клетка).method_40220(class_6908.field_36511)) return true;
			}
		}
		return false;
	}

	/**
	 * Scans a 25 × 7 × 25 box (4375 positions) and keeps the nearest class_2244 block by squared
	 * distance. It stores method_10062 of the cell, not the loop variable itself; null means no
	 * bed in range.
	 */
	private static class_2338 кровать(BoryaEntity who) {
		class_2338 где = who.method_24515();
		class_2338 ближняя = null;
		double ближе = Double.MAX_VALUE;
		for (class_2338 клетка : class_2338.method_10097(где.method_10069(-КРОВАТЬ_ДАЛЬ, -3, -КРОВАТЬ_ДАЛЬ),
				где.method_10069(КРОВАТЬ_ДАЛЬ, 3, КРОВАТЬ_ДАЛЬ))) {
			if (who.method_37908().method_8320(клетка).method_26204() instanceof class_2244) {
				double даль = клетка.method_10262(где);
				if (даль < ближе) { ближе = даль; ближняя = клетка.method_10062(); }
			}
		}
		return ближняя;
	}

	// ------------------------------------------------------------------- говорит

	private void сказать(BoryaEntity who, Lines.Фраза фраза, String почему) {
		long сейчас = who.method_37908().method_8510();
		this.фраза = фраза;
		кусок = -1; говорит = 0; наТебя = false;
		ход = Stage.ГОВОРИТ;
		who.bubble().сказать(фраза, this);
		лицоНаВсю(who, фраза, 0);
		who.diary().write(сейчас, фраза.тебе() ? "сказал игроку" : "сказал про грохот",
				"«" + фраза.текст() + "»", "", 1, name(), почему);
		McFriend.LOGGER.info("Боря: грохот — «{}» ({})", фраза.текст(), почему);
	}

	/**
	 * A follow-up line; if Lines has nothing, he just stands for ДОСТОЯТЬ.
	 */
	private void досказать(BoryaEntity who, class_2960 что, String почему) {
		long сейчас = who.method_37908().method_8510();
		Lines.Фраза фраза = Lines.про(что, who, who.met(), who.method_59922());
		if (фраза.пусто()) { ход = Stage.ДОСТОЯТЬ; ждать = ДОСТОЯТЬ; return; }
		who.said().сказал(что, сейчас);
		who.met().встретил(что);
		сказать(who, фраза, почему);
		this.фраза = new Lines.Фраза(фраза.куски(), фраза.взгляд(), фраза.голос());
	}

	/**
	 * говорит counts the ticks since speaking began, so the turn toward the player can happen only
	 * from tick 12 (0.3 × 40) and happens by tick 40 at the latest. The turn is skipped when
	 * поджёг is set, since the динамит path already faces that player.
	 */
	private void говорит(BoryaEntity who) {
		говорит++;
		лицоПоКуску(who);
		if (!наТебя && фраза.тебе() && поджёг == null
				&& говорит >= НА_ТЕБЯ_НЕ_ПОЗЖЕ * 0.3
				&& (who.eyes().наЦели() || говорит >= НА_ТЕБЯ_НЕ_ПОЗЖЕ)) {
			class_1657 ты = игрок(who);
			if (ты != null) who.eyes().смотреть(ты);
			наТебя = true;
		}
		if (who.bubble().говорит()) return;

		// When the bubble is done, the phrase decides what comes next: hide, go to the bed if one
		// was found, or just stand.
		if (фраза.прячется()) прятаться(who);
		else if (фраза.подКровать() && кровать != null) кКровати(who);
		else { ход = Stage.ДОСТОЯТЬ; ждать = ДОСТОЯТЬ; }
	}

	/** Лицо меняется вместе с куском фразы, который сейчас говорится. */
	private void лицоПоКуску(BoryaEntity who) {
		// Acts only while this task owns the bubble, and once per new chunk index.
		int сейчас = who.bubble().чья() == this ? who.bubble().кусок() : -1;
		if (фраза == null || сейчас < 0 || сейчас == кусок) return;
		кусок = сейчас;
		if (сейчас < фраза.куски().size() && фраза.куски().get(сейчас).моргнуть()) {
			who.eyes().моргнутьСейчас();
		}
		// If the face does not change, only the blink above is applied.
		if (фраза.взглядКуска(сейчас) == взгляд) return;
		лицоНаВсю(who, фраза, сейчас);
	}

	/** Лицо куска с номером «с» на столько, сколько фраза велит держать. */
	private void лицоНаВсю(BoryaEntity who, Lines.Фраза фраза, int с) {
		int лицо = фраза.взглядКуска(с);
		// Face 0 means none; взгляд is set to 0 so end has nothing to switch off.
		if (лицо == 0) { взгляд = лицо; return; }
		// The same face still playing is extended rather than restarted, so it does not flicker.
		if (who.eyes().выходкаСейчас() == лицо) who.eyes().продлить(лицо, фраза.держать(с));
		else who.eyes().выходка(лицо, фраза.держать(с));
		взгляд = лицо;
	}

	// ------------------------------------------------------------------- прятаться

	private void прятаться(BoryaEntity who) {
		// Searches again from the current position and falls back to the spot saved by обстановка;
		// with neither, trip -1 makes ПРЯЧЕТСЯ_БЕЖИТ crouch in place.
		class_2338 куда = найтиУкрытие(who);
		if (куда == null) куда = укрытие;
		ход = Stage.ПРЯЧЕТСЯ_БЕЖИТ;
		ждать = БЕЖАТЬ_ТИКОВ;
		if (куда == null) { trip = -1; return; }
		who.безЛопаты(true);
		who.удирает(true);
		who.eyes().отпустить();
		who.sendTo(куда);
		trip = who.trip();
	}

	/** Место в 2–10 блоках, которое не видно игроку и не под дождём. */
	private class_2338 найтиУкрытие(BoryaEntity who) {
		Spots.Columns колонны = Spots.of(who.method_37908());
		class_1657 ты = игрок(who);
		// Without a player within 64 blocks there is no shelter, since being unseen is measured
		// from that player.
		if (ты == null) return null;
		double отТебя = Math.atan2(who.method_23321() - ты.method_23321(),
				who.method_23317() - ты.method_23317());
		for (int даль = 2; даль <= 10; даль++) {
			for (int шаг = 0; шаг < ПОПЫТОК; шаг++) {
				// В сторону от игрока, веером.
				double угол = отТебя + Math.toRadians(15.0 * ((шаг + 1) / 2) * (шаг % 2 == 0 ? 1 : -1));
				int x = class_3532.method_15357(who.method_23317() + Math.cos(угол) * даль);
				int z = class_3532.method_15357(who.method_23321() + Math.sin(угол) * даль);
				if (!колонны.loaded(x, z)) continue;
				class_2338 клетка = Spots.ground(who.method_37908(), x, z, who.method_31478(), 3, 3,
						who.method_17682());
				if (клетка == null) continue;
				if (Sights.видноОттуда(who, клетка, ты)) continue;
				if (подДождём(who, клетка)) continue;
				return клетка;
			}
		}
		return null;
	}

	/**
	 * Counts as under rain when Weather.падает gives field_9382 at the cell or the cell above it
	 * (method_10084).
	 */
	private static boolean подДождём(BoryaEntity who, class_2338 клетка) {
		var мир = who.method_37908();
		return Weather.падает(мир, клетка) == class_1959.class_1963.field_9382
				|| Weather.падает(мир, клетка.method_10084()) == class_1959.class_1963.field_9382;
	}

	private void кКровати(BoryaEntity who) {
		ход = Stage.К_КРОВАТИ;
		ждать = 120;
		class_2338 рядом = null;
		// Tries the directions of field_11062 in order and takes the first with footing within 2
		// blocks of the bed height; with none, trip -1 and he turns to the bed where he stands.
		for (var сторона : class_2350.class_2353.field_11062) {
			class_2338 клетка = Spots.ground(who.method_37908(),
					кровать.method_10263() + сторона.method_10148(),
					кровать.method_10260() + сторона.method_10165(), кровать.method_10264(), 2, 2,
					who.method_17682());
			if (клетка != null) { рядом = клетка; break; }
		}
		if (рядом == null) { trip = -1; return; }
		who.удирает(true);
		who.sendTo(рядом);
		trip = who.trip();
	}

	// ------------------------------------------------------------------- фитиль

	/** Динамит, который поджёг игрок, не дальше ФИТИЛЬ_ДАЛЬ от нас. */
	private static class_1541 нашФитиль(BoryaEntity who, Ears.Noise з) {
		if (!з.это(class_5712.field_28727) || !(з.кто() instanceof class_1657 игрок)) return null;
		List<class_1541> рядом = who.method_37908().method_8390(class_1541.class,
				new class_238(class_2338.method_49638(з.где())).method_1014(1.5),
				динамит -> динамит.method_5805() && динамит.method_6970() == игрок);
		for (class_1541 динамит : рядом) {
			if (динамит.method_5739(who) <= ФИТИЛЬ_ДАЛЬ) return динамит;
		}
		return null;
	}

	private void фитиль(BoryaEntity who, class_1541 динамит, class_1657 поджёг) {
		this.динамит = динамит;
		this.поджёг = поджёг;
		где = динамит.method_19538();
		вид = Lines.ФИТИЛЬ;
		// If the динамит is already in sight, the turn-around stage is skipped.
		if (видит(who)) { заметил(who); return; }
		who.eyes().вздрогнуть(где, ПОВЕРНУТЬСЯ);
		who.eyes().смотреть(где, false);
		who.eyes().выходка(8, 2.5f);
		взгляд = 8;
		ход = Stage.ФИТИЛЬ_СЛЫШИТ;
		ждать = ПОВЕРНУТЬСЯ;
		McFriend.LOGGER.info("Боря: грохот — шипит за спиной, поворачиваюсь");
	}

	private boolean видит(BoryaEntity who) {
		// Requires a live динамит and a view of any part of it from Sights.
		return динамит != null && динамит.method_5805() && Sights.видитЧасть(who, динамит);
	}

	private void заметил(BoryaEntity who) {
		who.eyes().смотреть(где, false);
		ход = Stage.ФИТИЛЬ_ЗАМЕТИЛ;
		заметилВ = who.method_37908().method_8510();
	}

	/**
	 * Flinching and the diary entry always happen; the yell happens only when said() allows ФИТИЛЬ
	 * and Lines has a line. Running is attempted in any case.
	 */
	private void увидел(BoryaEntity who) {
		long сейчас = who.method_37908().method_8510();
		почему = "игрок поджёг динамит рядом со мной";
		Sounds.ай(who);
		who.eyes().вздрогнуть(где, 6);
		who.eyes().выходка(5, 2f);
		взгляд = 5;
		who.diary().write(сейчас, "игрок поджёг динамит", "увидел горящий динамит и убежал",
				"", 1, name(), почему);

		if (who.said().можно(Lines.ФИТИЛЬ, сейчас)) {
			Lines.Фраза крик = Lines.про(Lines.ФИТИЛЬ, who, who.met(), who.method_59922());
			if (!крик.пусто()) {
				who.said().сказал(Lines.ФИТИЛЬ, сейчас);
				who.met().встретил(Lines.ФИТИЛЬ);
				who.bubble().сказать(крик, this);
				лицоНаВсю(who, крик, 0);
				who.diary().write(сейчас, крик.тебе() ? "сказал игроку" : "сказал про грохот",
						"«" + крик.текст() + "»", "", 1, name(), почему);
				McFriend.LOGGER.info("Боря: грохот — динамит! «{}»", крик.текст());
			}
		}

		class_2338 куда = прочь(who);
		ход = Stage.ФИТИЛЬ_БЕЖИТ;
		ждать = БЕЖАТЬ_ТИКОВ;
		// No reachable cell: he skips running and waits for the blast where he is.
		if (куда == null) {
			McFriend.LOGGER.info("Боря: грохот — бежать от динамита некуда");
			ход = Stage.ФИТИЛЬ_ЖДЁТ;
			return;
		}
		who.безЛопаты(true);
		who.удирает(true);
		who.eyes().отпустить();
		who.sendTo(куда);
		trip = who.trip();
	}

	/** Сначала подальше от динамита, не вышло — хоть немного дальше. */
	private class_2338 прочь(BoryaEntity who) {
		class_2338 куда = прочь(who, ПОДАЛЬШЕ, БЕЖАТЬ_ДО);
		// The nearer ring is tried only when the far ring gave no cell.
		return куда != null ? куда : прочь(who, ХОТЬ_ПОДАЛЬШЕ, ХОТЬ_ДО);
	}

	private class_2338 прочь(BoryaEntity who, double отДинамита, double доДинамита) {
		class_5819 жребий = who.method_59922();
		Spots.Columns колонны = Spots.of(who.method_37908());
		double прочьX = who.method_23317() - где.field_1352;
		double прочьZ = who.method_23321() - где.field_1350;
		// When he stands on the динамит, the away direction is random.
		double прочь = Math.hypot(прочьX, прочьZ) < 0.01
				? жребий.method_43058() * Math.PI * 2
				: Math.atan2(прочьZ, прочьX);
		class_2338 лучшая = null;
		double лучше = 0;
		for (int попытка = 0; попытка < ПОПЫТОК; попытка++) {
			// The angle spreads ±90° around the away direction, and the distance is uniform in the
			// range. Example: for 15..20 with a draw of 0.4, the distance is 17 blocks from the
			// динамит.
			double угол = прочь + (жребий.method_43058() - 0.5) * Math.PI;
			double даль = отДинамита + жребий.method_43058() * (доДинамита - отДинамита);
			int x = class_3532.method_15357(где.field_1352 + Math.cos(угол) * даль);
			int z = class_3532.method_15357(где.field_1350 + Math.sin(угол) * даль);
			if (!колонны.loaded(x, z)) continue;
			class_2338 клетка = Spots.ground(who.method_37908(), x, z, who.method_31478(), 3, 3, who.method_17682());
			if (клетка == null) continue;
			// Flooring and the ground search can move the cell, so its real distance to the
			// динамит is checked again.
			double оттуда = class_243.method_24955(клетка).method_1022(где);
			// Годится только то, что не ближе отДинамита к динамиту.
			if (оттуда < отДинамита) continue;
			double путь = клетка.method_19770(who.method_19538());
			// Among the valid cells, the one nearest to him wins, to keep the run short.
			if (лучшая == null || путь < лучше) {
				лучшая = клетка;
				лучше = путь;
			}
		}
		return лучшая;
	}

	/** Взорвался наш динамит. */
	private boolean бах(BoryaEntity who, long сейчас) {
		// Only an explosion within 3 blocks of где counts as the blast of this динамит.
		Ears.Noise бах = who.уши().взять(сейчас, з ->
				з.это(class_5712.field_28178) && з.где().method_1022(где) < 3.0);
		if (бах == null) return false;
		// Before running began, the blast is handled as a fresh rumble through the usual path.
		if (ход == Stage.ФИТИЛЬ_СЛЫШИТ || ход == Stage.ФИТИЛЬ_ЗА_СТЕНОЙ
				|| ход == Stage.ФИТИЛЬ_ЗАМЕТИЛ) {
			// Не успел убежать — как обычный взрыв.
			динамит = null; поджёг = null;
			грохнуло(who, Lines.ВЗРЫВ, бах.где(), null);
			return true;
		}
		// Уже бежал или ждал — останавливается и смотрит на место взрыва.
		if (идёт(who)) who.stop();
		стать(who);
		Sounds.ай(who);
		who.eyes().вздрогнуть(бах.где(), ВЗДРОГНУТЬ);
		who.eyes().выходка(5, 1f);
		who.eyes().смотреть(бах.где(), false);
		взгляд = 5;
		где = бах.где();
		ход = Stage.ПОСЛЕ_ВЗРЫВА;
		ждать = ПОСЛЕ_СМОТРИТ;
		return true;
	}

	// ------------------------------------------------------------------- после

	private void после(BoryaEntity who, long сейчас) {
		// Without a line for ПОСЛЕ_ФИТИЛЯ, he squints silently instead.
		if (!who.said().можно(Lines.ПОСЛЕ_ФИТИЛЯ, сейчас)) { прищуриться(who); return; }
		Lines.Фраза фраза = Lines.про(Lines.ПОСЛЕ_ФИТИЛЯ, who, who.met(), who.method_59922());
		if (фраза.пусто()) { прищуриться(who); return; }
		who.said().сказал(Lines.ПОСЛЕ_ФИТИЛЯ, сейчас);
		who.met().встретил(Lines.ПОСЛЕ_ФИТИЛЯ);
		сказать(who, фраза, "игрок поджёг динамит рядом со мной");
	}

	/**
	 * An angry face, an angry sound and ЩУРИТСЯ ticks of standing end the динамит episode.
	 */
	private void прищуриться(BoryaEntity who) {
		who.eyes().выходка(3, 2f);
		взгляд = 3;
		Sounds.голосом(who, "злой");
		ход = Stage.ДОСТОЯТЬ;
		ждать = ЩУРИТСЯ;
		McFriend.LOGGER.info("Боря: грохот — молча щурится на тебя");
	}

	// ------------------------------------------------------------------- разное

	private boolean идёт(BoryaEntity who) {
		// True only while the route started by this task is still the active one.
		return trip >= 0 && who.trip() == trip;
	}

	/**
	 * Clears the route mark and the run flags, but does not stop movement.
	 */
	private void стать(BoryaEntity who) {
		trip = -1;
		who.удирает(false);
		who.безЛопаты(false);
	}

	/**
	 * Nearest player within 64 blocks that passes the field_6155 test and is alive; null if there
	 * is none.
	 */
	static class_1657 игрок(BoryaEntity who) {
		return who.method_37908().method_8604(who.method_23317(), who.method_23318(), who.method_23321(),
				64, кто -> class_1301.field_6155.test(кто) && кто.method_5805());
	}

	public String ход() { return ход.name(); }
	public Lines.Фраза фраза() { return фраза; }
	public class_2960 вид() { return вид; }

	/** Горящий динамит. */
	static boolean горит(class_1297 кто) {
		return кто instanceof class_1541 динамит && динамит.method_5805();
	}
}
