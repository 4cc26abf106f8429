/*
 * Runs one wood-chopping job as a step machine over a shared Request р, which the helpers read and
 * rewrite (step, counts, owner, give-up reason). While the axe is in use, `себе` replans how many
 * logs are still needed each time the wood stock's change counter moves. When the player's share
 * is chopped, `себеПослеТвоих` can extend the job for the bot's own needs. `искать` advances a
 * tree search a little on each call and then picks a tree. Static helpers set aside the logs and
 * sticks the bot already owned, so only the player's share is counted and handed over.
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wood.Axes;
import net.jalvetra.friend.wood.Chops;
import net.jalvetra.friend.wood.Request;
import net.jalvetra.friend.wood.Trees;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class Wood implements Task {

	/**
	 * Search in progress, kept between calls because `Trees.Поиск.шаг` may need several calls; it
	 * is reset to null when a tree is chosen or the request changes.
	 */
	private Trees.Поиск поиск;
	private Trees.Дерево дерево;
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

	private boolean подождуСказал;

	private long ждуИскатьВ;

	private int домойПослал;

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
		if (р.себе && (р.шаг == Request.Шаг.ОТДАТЬ || р.шаг == Request.Шаг.ПРИ_ВСТРЕЧЕ || р.шаг == Request.Шаг.МЕСТО || р.шаг == Request.Шаг.ДОЛОЖИТЬ || р.шаг == Request.Шаг.ЖДАТЬ))
			р.шаг = Request.Шаг.СУНДУК;
		if (р.себе && "за мной".equals(р.бросил) && !наВысоте(р)) {
			McFriend.LOGGER.info("Боря: дрова себе — «Иди за мной»: бросил ({}/{}), брёвна при мне", р.нарублено, р.сколько);
			готово(who, р, true);
			return true;
		}
		if (топорВДеле(р.шаг) && !бросил(р)) {
			// With no home, and the radius-48 lookup around the bot finding nothing, the job is
			// given up as "хватит".
			if (р.себе && who.дом().дом() == null &&
					мир.method_18460(who, 48.0) == null) {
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
			List<ДеревянныеВещи.Заказ> нужны = ДеревянныеВещи.наДерево(who, мир);
			// If nothing has been chopped yet and what the bot already owns covers every order,
			// the job ends without going to the woods.
			if (р.себе && р.нарублено == 0 && !наВысоте(р) &&
					ДеревянныеВещи.хватит(ДеревянныеВещи.своё(who, мир, 0), нужны,
							!ДеревянныеВещи.верстакЕсть(who, мир))) {
				McFriend.LOGGER.info("Боря: дрова себе — пересчёт в голове: на вещи уже хватает, а я ещё не рубил — в лес не иду");
				готово(who, р, true);
				return true;
			}
			// The last argument is 0 for the bot's own job; otherwise it is the player's share,
			// clamped at 0 because `тебе` is -1 when unset.
			int ещё = ДеревянныеВещи.брёвенСебе(who, мир, нужны, р.себе ? 0 : Math.max(0, р.тебе));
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
		if (р.себе || р.помощь || р.тебе >= 0 || !ДеревянныеВещи.добыча() || !ЗапасБлоков.днём(мир))
			return;
		List<ДеревянныеВещи.Заказ> нужны = ДеревянныеВещи.наДерево(who, мир);
		if (нужны.isEmpty())
			return;
		int себе = ДеревянныеВещи.брёвенСебе(who, мир, нужны, р.нарублено);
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
			if (!кКрафту(who, мир, р, Request.Шаг.ИСКАТЬ))
				р.шаг = Request.Шаг.ИСКАТЬ;
			return;
		}
		р.шаг = кудаНести(who, мир, р);
	}

	/**
	 * Turns the bot's own job into one for the player and resets counters and owner. Logs and
	 * sticks already in the bag are counted, so later they are not treated as the player's.
	 */
	public static void себеВТвою(BoryaEntity who, Request р, class_3222 ты, int выбрано) {
		boolean добыча = ДеревянныеВещи.добыча();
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
		р.своих = добыча ? ДеревянныеВещи.брёвенВМешке(who) : 0;
		р.своихПалок = добыча ? Box.count(who.bag(), ДеревянныеВещи::палка) : 0;
		р.сколько = Axes.сколько(р.руками ? 0 : Axes.ступеньУ(who), выбрано);
		// An axe step or КРАФТ is kept as it is; any other step restarts the search, or climbs
		// down first if the bot is up high.
		if (!топорВДеле(р.шаг) && р.шаг != Request.Шаг.КРАФТ)
			р.шаг = наВысоте(р) ? Request.Шаг.СПУСК : Request.Шаг.ИСКАТЬ;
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
		HomeMemory.Дом дом = who.дом().дом();
		// Waits while a known home is not yet reached, but gives up waiting once `домойПослал` is
		// above 5.
		if (дом != null && !дошёлДомой(who, мир, дом) && домойПослал <= 5)
			return;
		McFriend.LOGGER.info("Боря: дрова себе — {}: брёвен в мешке {}",
				дом == null ? "дома нет, ношу с собой" : "дома",
				ДеревянныеВещи.брёвенВМешке(who));
		готово(who, р, true);
	}

	/**
	 * Own logs are the ones held before, plus any chopped beyond the player's share. Example:
	 * своих 6, тебе 10, нарублено 14 gives 6 + 4 = 10.
	 */
	static int своихБрёвен(Request р) {
		if (р == null || !ДеревянныеВещи.добыча())
			return 0;
		return Math.max(0, р.своих) + (р.тебе >= 0 ? Math.max(0, р.нарублено - р.тебе) : 0);
	}

	static int своихПалок(Request р) {
		return р == null || !ДеревянныеВещи.добыча() ? 0 : Math.max(0, р.своихПалок);
	}

	private static List<class_1799> отложитьСвои(BoryaEntity who, Request р) {
		List<class_1799> отложено = new ArrayList<>();
		отложить(who.bag(), ДеревянныеВещи::бревно, своихБрёвен(р), отложено);
		отложить(who.bag(), ДеревянныеВещи::палка, своихПалок(р), отложено);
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
			if (ДеревянныеВещи.бревно(s))
				брёвен += s.method_7947();
			else if (ДеревянныеВещи.палка(s))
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
		if (р.шаг == Request.Шаг.ТОПОР && "топор".equals(р.вопрос) && п.от() != null) {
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
				р.шаг = Request.Шаг.ОТДАТЬ;
				return;
			}
			Chops.Рубка ты = Chops.последняя(р.чей);
			твоёСейчас(мир, р, ты.где());
			поиск = new Trees.Поиск(ты.где(), поискДальше ? 64 : 16);
		}
		if (р.помощь && подождуСказал &&
				игрок(мир, р) instanceof class_3222 тыЖдал)
			смотретьНа(who, тыЖдал);
		if (поиск == null) {
			class_2338 где = р.далеко ? who.method_24515() : р.откуда;
			поиск = new Trees.Поиск(где, радиусПоиска(who, р));
		}
		// False means the search is not finished yet; it goes on at the next call.
		if (!поиск.шаг(мир))
			return;
		Trees.Дерево д = выбрать(who, мир, р, поиск.найдено());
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
				р.шаг = Request.Шаг.ЖДАТЬ;
				ждуИскатьВ = мир.method_8510() + 40L;
				return;
			}
			р.шаг = Request.Шаг.ОТДАТЬ;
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
			р.шаг = Request.Шаг.СПРОСИТЬ;
			return;
		}
		р.шаг = Request.Шаг.ИДТИ;
	}
}
