/*
 * Runs one job for the companion: once every forty ticks while it is idle, it decides whether to
 * take ready tools, wood, stone, iron or fuel from a chest, store surplus wood, place a crafting
 * table or furnace, craft, smelt, ask you for materials or a debt, or take back blocks it left
 * outside. claims() calls решить(), which resets every per-job field and returns a Шаг. begin()
 * copies that choice into шаг and resets the per-run state. tick() then dispatches on шаг each
 * tick until a handler sets кончил, and end() releases the workshop, smelter, open chest and path,
 * and picks up or remembers a temporary table. Because the fields are shared, решить() must run
 * before begin(), and begin() before tick().
 */
package net.jalvetra.friend.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.talk.Lines;
import net.jalvetra.friend.talk.Remark;
import net.jalvetra.friend.wood.Request;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2609;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

/**
 * Боря делает себе вещи: берёт готовое, дерево, камень или железо из сундука,
 * ставит верстак или печку, мастерит за верстаком и плавит железо.
 */
public final class ДелаетВещи implements Task, Crafter {

	static final int RANK = 1;
	/**
	 * claims() decides only on ticks where the entity's tick counter is a multiple of this, so at
	 * most once every 40 ticks.
	 */
	static final int СМОТРЕТЬ_КАЖДЫЕ = 40;
	/**
	 * Ticks it pauses after opening the chest, and again after moving items, before the next chest
	 * phase.
	 */
	static final int У_СУНДУКА = 10;
	/**
	 * Ticks a walking step may take, counted from шагС, before that step gives up.
	 */
	static final int ДОЙТИ = 1200;
	/**
	 * Ticks it waits for your answer, or for you to show a spot, before it picks a place itself.
	 */
	static final int ЖДАТЬ_ОТВЕТ = 1200;
	/**
	 * Horizontal distance at which walking to you counts as arrived, for every step that talks to
	 * you.
	 */
	static final double К_ТЕБЕ = 3.5;

	/**
	 * Steps the job can take; решить() picks one, tick() dispatches on it and name() gives its
	 * text.
	 */
	enum Шаг {
		ГОТОВОЕ, ДЕРЕВО, ВЕРСТАК, ДЕЛАЕТ, ЛИШНЕЕ, ПОХОД, ПРОСИТ,
		УЛИЧНЫЙ, КАМЕНЬ, КАМЕНЬ_ДАЙ, НАБОР, КОПАТЬ_КАМЕНЬ,
		ЖЕЛЕЗО, ТОПЛИВО, ЖЕЛЕЗО_ДАЙ, ПЕЧКА, ПЛАВИТ, ВЕРНИ,
		ПОДОБРАТЬ, УЛИЧНАЯ, ПЕЧКА_КАМЕНЬ }

	/**
	 * Choice made by the last claims() call; begin() consumes it and clears it.
	 */
	private Шаг решено;
	/**
	 * Current step; null outside a run, which makes tick() end the job at once. It can change
	 * mid-run: ВЕРСТАК becomes ДЕЛАЕТ after the table is placed, and ПЛАВИТ can switch to an
	 * urgent step.
	 */
	private Шаг шаг;
	/**
	 * Set by any handler to end the job; done() reports it.
	 */
	private boolean кончил;

	/** Где ты стоял, когда он начал дело без дома. */
	private class_243 тыСтоял;

	/** Насколько ты должен отойти, чтобы считалось, что ты ушёл. */
	static final double ТЫ_СДВИНУЛСЯ = 3.0;

	/**
	 * Chest used by the chest steps; when it is null or no longer a chest, уСундука() ends the
	 * job.
	 */
	private class_2338 сундук;

	/**
	 * Ready item and tier that ГОТОВОЕ looks for in сундук, so that взятьГотовое() takes the same
	 * thing решить() found.
	 */
	private ToolPlanner.ToolKind вещь;
	private ToolPlanner.ToolTier ступень;

	/**
	 * Table the workshop uses; it is also the outdoor table that УЛИЧНЫЙ takes back.
	 */
	private class_2338 верстак;
	/** Верстак поставлен на время, без дома. */
	private boolean временный;

	/**
	 * Orders to craft this run; together with доспехи it decides whether there is anything to make
	 * (see пусто()).
	 */
	private final List<ToolPlanner.CraftOrder> делать = new ArrayList<>();
	/**
	 * Stone count: the shortfall to take from a chest for КАМЕНЬ, or the amount to dig for
	 * КОПАТЬ_КАМЕНЬ.
	 */
	private int камняНадо;

	/**
	 * Crafting session, created when crafting starts and null otherwise.
	 */
	private CraftTask мастерская;

	/**
	 * Armor pieces to craft this run, queued between the plain orders and the shovel and hoe.
	 */
	private final List<IronPlanner.Armor> доспехи = new ArrayList<>();

	/**
	 * Smelting session for ПЛАВИТ, built in begin() from печка.
	 */
	private FurnaceTask плавильня;
	/**
	 * Furnace chosen for smelting, or its own outdoor furnace for УЛИЧНАЯ.
	 */
	private class_2338 печка;
	/**
	 * Iron to take from a chest for ЖЕЛЕЗО, or the ore count the fuel is fetched for in ТОПЛИВО.
	 */
	private int железаНадо;
	/**
	 * True when the placing flow handles a furnace rather than a table. It is mirrored into the
	 * iron store so that щелчок() can choose its message keys.
	 */
	private boolean ставитПечку;
	/**
	 * Set once it has asked the debtor; after that верни() only waits for the deadline.
	 */
	private boolean просилВернуть;
	/**
	 * Makes ПОДОБРАТЬ speak to whoever broke the furnace only once.
	 */
	private boolean сказалСломал;

	/** Как ставит верстак или печку; null, если не ставит. */
	private Ставит ставит;

	/**
	 * Sub-steps of placing, in order: make the block, decide where, walk to you, wait for an
	 * answer, wait for your click, walk, place.
	 */
	private enum Ставит { СДЕЛАТЬ, РЕШИТЬ, К_ТЕБЕ, ЖДЁТ_ОТВЕТ, ЖДЁТ_ПОКАЗ, ИДТИ, ПОСТАВИТЬ }

	/**
	 * Path id from who.trip() when this job last sent the entity, or -1 if none. end() stops
	 * movement only while the current trip still matches this one.
	 */
	private int trip = -1;
	/**
	 * Goal of the last path, so that подойти() sends the entity again if the goal moves more than
	 * 3 blocks.
	 */
	private class_2338 послан;
	/**
	 * Earliest tick at which a new path may be requested.
	 */
	private long идтиНеРаньше;
	/**
	 * Count of failed sendTo calls; walking steps give up after three.
	 */
	private int неВышло;
	/**
	 * Tick the current step or walk began, used for the ДОЙТИ timeout.
	 */
	private long шагС;

	/**
	 * Spot chosen for the table or furnace.
	 */
	private class_2338 куда;
	/**
	 * True when the spot was chosen with you involved, so it tells you once it has placed the
	 * block.
	 */
	private boolean уТебя;
	/**
	 * Player it talks to while placing or while chasing a debt.
	 */
	private class_1657 ты;
	/**
	 * Deadline tick for your answer, your click, or returning the debt.
	 */
	private long ждётДо;

	@Override
	public String name() {
		// During crafting the text comes from the workshop's current item, falling back to the
		// general text when there is none.
		if (шаг == null) {
			return "делает себе вещи";
		}
		return switch (шаг) {
			case ГОТОВОЕ -> "берёт инструмент из сундука";
			case ДЕРЕВО -> "берёт дерево из сундука";
			case ВЕРСТАК -> "ставит верстак";
			case ПЕЧКА -> "ставит печку";
			case ДЕЛАЕТ -> {
				var н = мастерская == null ? null : мастерская.сейчас();
				yield н == null ? "делает себе вещи" : н.дело();
			}
			case ЛИШНЕЕ -> "кладёт дерево в сундук";
			case ПОХОД -> "идёт за деревом";
			case ПРОСИТ -> "просит дерево";
			case УЛИЧНЫЙ -> "забирает свой верстак";
			case КАМЕНЬ -> "берёт булыжник из сундука";
			case КАМЕНЬ_ДАЙ -> "просит булыжник";
			case НАБОР -> "делает себе вещи";
			case КОПАТЬ_КАМЕНЬ -> "идёт за камнем";
			case ЖЕЛЕЗО -> "берёт железо из сундука";
			case ТОПЛИВО -> "берёт топливо из сундука";
			case ЖЕЛЕЗО_ДАЙ -> "просит железо";
			case ПЛАВИТ -> "плавит железо";
			case ВЕРНИ -> "просит вернуть";
			case ПОДОБРАТЬ -> "подбирает своё у печки";
			case УЛИЧНАЯ -> "забирает свою печку";
			case ПЕЧКА_КАМЕНЬ -> "просит булыжник";
		};
	}

	@Override
	public class_1799 мастерит() {
		// Empty stack unless it is actually at the crafting step with a workshop.
		return шаг == Шаг.ДЕЛАЕТ && мастерская != null
				? мастерская.мастерит() : class_1799.field_8037;
	}

	/** Делает вещи рядом с тобой, без дома. */
	static boolean делаетРядомСТобой(BoryaEntity who) {
		// тыСтоял is set in begin() only when there is no home and you are nearby, so a non-null
		// value marks this homeless mode.
		return who.tasks().current() instanceof ДелаетВещи д && д.тыСтоял != null;
	}

	/** Делает вещи рядом с тобой, а ты ушёл от места, где стоял. */
	static boolean тыУшёл(BoryaEntity who) {
		// You count as gone when you are no longer found nearby or you stand more than
		// ТЫ_СДВИНУЛСЯ blocks from where you stood; for example, a move of 3.2 blocks counts.
		if (!(who.tasks().current() instanceof ДелаетВещи д)
			|| д.тыСтоял == null) {
			return false;
		}
		var кто = ToolPlanner.тыРядом(who);
		return кто == null || кто.method_19538().method_1022(д.тыСтоял) > ТЫ_СДВИНУЛСЯ;
	}

	@Override
	public String doing() {
		// Debug text: the step, the orders, the armor and, while placing, the placing sub-step.
		return (шаг == null ? "" : шаг.name().toLowerCase())
				+ (делать.isEmpty() ? "" : " " + делать)
				+ (доспехи.isEmpty() ? "" : " " + доспехи)
				+ (ставит == null ? "" : ", верстак: "
				   + ставит.name().toLowerCase());
	}

	@Override
	public int rank() {
		return RANK;
	}

	@Override
	public boolean claims(BoryaEntity who) {
		// Works only in a server world.
		if (!(who.method_37908() instanceof class_3218 мир)) {
			return false;
		}
		// Refuses while the feature is off, while it is following an order or is in one of the
		// other listed states, while angry for any reason except the furnace, or while a wood
		// request is already set (дрова() non-null, which поход() sets).
		if (!ToolPlanner.добыча()
				|| who.ordered() || who.method_6113() || who.method_5799()
				|| who.вОбмороке()
				|| (who.злится() && !who.злитсяЗаПечку())
				|| who.дрова() != null) {
			return false;
		}
		var сейчас = who.tasks().current();
		// Takes over only from idle tasks; any other running task keeps priority.
		if (сейчас != null && !(сейчас instanceof NothingToDo)
				&& !(сейчас instanceof HomeIdle) && !(сейчас instanceof WaitAtEntrance)) {
			return false;
		}
		// Решает не каждый тик, а раз в СМОТРЕТЬ_КАЖДЫЕ тиков.
		if (who.field_6012 % СМОТРЕТЬ_КАЖДЫЕ != 0) {
			return false;
		}

		// решить() fills the per-job fields as a side effect, and begin() relies on them.
		решено = решить(who, мир);
		return решено != null;
	}

	private Шаг решить(BoryaEntity who, class_3218 мир) {
		var з = who.запасДерева();
		var дом = who.дом().дом();

		List<ToolPlanner.CraftOrder> нужны = ToolPlanner.нужны(who);
		// Clears every per-job field so that targets from an earlier decision cannot leak into
		// this one.
		делать.clear();
		сундук = null;
		вещь = null;
		ступень = null;
		верстак = null;
		камняНадо = 0;
		доспехи.clear();
		печка = null;
		железаНадо = 0;

		IronPlanner.Plan жр = null;
		// With iron enabled it recounts iron first, and a debt or broken furnace beats everything
		// else.
		if (IronPlanner.делает()) {
			who.запасЖелеза().пересчитать();
			жр = who.запасЖелеза().расклад(who, мир);
			Шаг срочно = железоСрочно(who, мир);
			if (срочно != null) {
				return срочно;
			}
		}

		// Свой верстак, оставленный на улице, забирает, если он недалеко.
		var уличный = з.уличныйВерстак();
		if (уличный != null) {
			if (мир.method_8477(уличный)
					&& мир.method_8320(уличный).method_27852(class_2246.field_9980)) {
				// Takes the table back only when there is no home or the home has another table
				// inside it, so the home is never left without one.
				if (дом == null || верстакДома(who, мир, дом, уличный)) {
					// The distance is squared, so the table is taken back only within 32 blocks.
					if (уличный.method_10262(who.method_24515()) <= 1024.0) {
						верстак = уличный;
						return Шаг.УЛИЧНЫЙ;
					}
				}
			} else {
				// A remembered table that is not loaded or no longer a crafting table is
				// forgotten.
				з.уличныйВерстак(null);
			}
		}

		// Without a home it works only when you are nearby.
		if (дом == null && ToolPlanner.тыРядом(who) == null) {
			return null;
		}

		var вМешке = ToolPlanner.вМешке(who);
		// With no tools to make, the order is iron, then armor (which needs wood), then storing
		// surplus wood, then later iron work or packing a kit.
		if (нужны.isEmpty()) {
			Шаг железный = жр == null ? null
					: железо(who, мир, жр, дом);
			if (железный != null) {
				return железный;
			}
			if (жр != null && !жр.доспехиСейчас.isEmpty()) {
				доспехи.addAll(жр.доспехиСейчас);
				return дерево(who, мир, з, дом, вМешке);
			}
			if (ToolPlanner.наборПолон(who)) {
				// Stores surplus only at its own home and only if there is more wood than the
				// planks kept for the kit.
				if (дом != null && who.запасБлоков().уСвоегоДома(who)
						&& лишнееДерево(who) > 0) {
					сундук = ToolPlanner.сундукКуда(who, мир, ToolPlanner::дерево);
					return сундук != null ? Шаг.ЛИШНЕЕ : null;
				}
				return жр == null ? null : железоПотом(who, мир, жр, дом);
			}
			// Packs a kit when the bag already holds enough wood counted in planks; otherwise it
			// goes for wood.
			return вМешке.вДосках() >= ToolPlanner.досокНаНабор(who)
					? Шаг.НАБОР : дерево(who, мир, з, дом, вМешке);
		}

		// Готовая вещь в сундуке дома лучше, чем делать новую.
		if (дом != null) {
			// The first order whose item is found ready in any home chest wins; its chest, item
			// and tier are recorded for взятьГотовое().
			for (ToolPlanner.CraftOrder з1 : нужны) {
				var в = з1.вещь();
				var мои = ToolPlanner.мои(who, в);
				for (class_2338 p : ToolPlanner.сундукиДома(who, мир)) {
					var ящик = Box.at(мир, p);
					if (ящик != null
							&& !ToolPlanner.готоваяВ(ящик, в, мои, з1.ступень())
							.method_7960()) {
						сундук = p;
						вещь = в;
						ступень = з1.ступень();
						return Шаг.ГОТОВОЕ;
					}
				}
			}
		}

		// Iron is checked only after ready items, so taking a finished tool comes before smelting.
		Шаг железный = жр == null ? null
				: железо(who, мир, жр, дом);
		if (железный != null) {
			return железный;
		}

		int камняУНего = ToolPlanner.камняУНего(who);
		int камняНаВсе = ToolPlanner.камняНа(ToolPlanner.каменные(нужны));
		// Takes stone from a chest only if a test stack fits into the bag. камняНадо is the
		// shortfall: 5 needed with 2 carried gives 3.
		if (дом != null && камняНаВсе > камняУНего) {
			var сКамнем = ToolPlanner.сундукС(who, мир, ToolPlanner::камень);
			if (сКамнем != null
					&& who.bag() instanceof ToolInventory мешок
					&& мешок.method_27070(new class_1799(class_1802.field_20412))) {
				сундук = сКамнем;
				камняНадо = камняНаВсе - камняУНего;
				return Шаг.КАМЕНЬ;
			}
		}

		// Orders that are still short of stone after counting what it carries.
		List<ToolPlanner.CraftOrder> ждутЕщё =
				ToolPlanner.ждутКамня(нужны, камняУНего);
		// Digging comes first when the remembered ladder spot is within 16 blocks (256 squared),
		// it has pickaxe skill and a pickaxe, it is day, you are not in bed and its energy is at
		// least 5.
		if (!ждутЕщё.isEmpty() && дом != null) {
			// Копать камень идёт, только если лесенка рядом, кирка есть и он в силах.
			if (з.лесенка() != null
					&& who.method_24515().method_10262(з.лесенка()) < 256.0
					&& Кирка.ступеньКирки() >= 1 && who.естьКирка()
					&& BlockStock.днём(мир) && !Sleep.тыЛёг(мир, who)
					&& who.meters().value("энергия") >= 5) {
				камняНадо = ToolPlanner.камняНа(ждутЕщё);
				return Шаг.КОПАТЬ_КАМЕНЬ;
			}
		}
		// Keeps only the orders it can make with its current stone; this run's armor joins them.
		делать.addAll(ToolPlanner.сделаетИз(who, мир, нужны, камняУНего));
		if (жр != null) {
			доспехи.addAll(жр.доспехиСейчас);
		}
		// Anything to make goes on to the wood check.
		if (!пусто()) {
			return дерево(who, мир, з, дом, вМешке);
		}

		List<ToolPlanner.CraftOrder> ждут =
				ToolPlanner.ждутКамня(нужны, камняУНего);
		// Nothing is waiting for stone, so only later iron work is left.
		if (ждут.isEmpty()) {
			return жр == null ? null : железоПотом(who, мир, жр, дом);
		}

		boolean сам = ToolPlanner.добудетСам(who, мир,
				ToolPlanner.ToolTier.КАМЕНЬ);
		// Asks you for stone only once (камняПросил) when it cannot get stone itself and you are
		// near.
		if (!сам && !з.камняПросил() && ToolPlanner.тыРядом(who) != null) {
			return Шаг.КАМЕНЬ_ДАЙ;
		}

		// Digging on its own needs the same conditions as above, plus no rain; the ladder distance
		// is not checked here.
		if (дом != null && сам
				&& who.естьКирка()
				&& BlockStock.днём(мир) && !Wood.дождь(мир, who)
				&& !Sleep.тыЛёг(мир, who)
				&& who.meters().value("энергия") >= 5) {
			камняНадо = ToolPlanner.камняНа(ждут);
			return Шаг.КОПАТЬ_КАМЕНЬ;
		}
		if (ToolPlanner.наборПолон(who)) {
			return жр == null ? null : железоПотом(who, мир, жр, дом);
		}
		return вМешке.вДосках() >= ToolPlanner.досокНаНабор(who)
				? Шаг.НАБОР : дерево(who, мир, з, дом, вМешке);
	}

	/** Хватит ли дерева: взять из сундука, делать, просить или идти рубить. */
	private Шаг дерево(BoryaEntity who, class_3218 мир,
						 GatherTask з, HomeMemory.Home дом, ToolPlanner.WoodCount вМешке) {
		// A table counts if one is near the home, or near itself when homeless, or in the bag.
		// Without one, and with something to make, the second argument of досокНа is true.
		class_2338 рядом = верстакДома(who, мир, дом);
		boolean верстакЕсть = рядом != null || ToolPlanner.верстакВМешке(who);
		var всего = дом == null ? вМешке
				: вМешке.плюс(ToolPlanner.вСундуках(who, мир));
		// With nothing to make, the wood target is just a kit's worth of planks.
		int набор = пусто() ? ToolPlanner.досокНаНабор(who) : 0;
		// Target in planks: the orders (given the no-table flag and the sticks already counted),
		// plus kit planks, plus armor extras.
		int надо = ToolPlanner.досокНа(делать, !верстакЕсть && !пусто(),
				всего.палок()) + набор + досокСверх();
		// Bag plus home chests cover the target. If the bag alone is short it fetches wood first;
		// otherwise it packs a kit, crafts at a nearby table, or places a table. For example,
		// needing 12 with 4 in the bag and 10 in chests gives ДЕРЕВО.
		if (всего.вДосках() >= надо) {
			if (вМешке.вДосках() < ToolPlanner.досокНа(делать,
					!верстакЕсть && !пусто(), вМешке.палок()) + набор + досокСверх()) {
				сундук = ToolPlanner.сундукС(who, мир, ToolPlanner::дерево);
				return сундук != null ? Шаг.ДЕРЕВО : null;
			}
			if (пусто()) {
				return Шаг.НАБОР;
			}
			if (рядом != null) {
				верстак = рядом;
				return Шаг.ДЕЛАЕТ;
			}
			return Шаг.ВЕРСТАК;
		}
		// With no trees around it asks you once if you are near, otherwise does nothing.
		if (з.деревьевНет(мир)) {
			if (!з.просилДерево() && ToolPlanner.тыРядом(who) != null) {
				return Шаг.ПРОСИТ;
			}
			return null;
		}
		// Goes chopping only by day, without rain, while you are not in bed and with energy of at
		// least 5, and only if it has a home or you are nearby.
		if (BlockStock.днём(мир) && !Wood.дождь(мир, who) && !Sleep.тыЛёг(мир, who)
				&& !(who.meters().value("энергия") < 5)) {
			return дом == null && ToolPlanner.тыРядом(who) == null ? null : Шаг.ПОХОД;
		}
		return null;
	}

	/** Верстак рядом с домом, а без дома — рядом с ним. */
	private static class_2338 верстакДома(BoryaEntity who, class_3218 мир, HomeMemory.Home дом) {
		// Searches around the home's base point (x, низ, z), or around its feet when homeless.
		return ToolPlanner.верстакРядом(мир, дом == null ? who.method_24515()
				: class_2338.method_49637(дом.x(), дом.низ(), дом.z()));
	}

	/** Сколько дерева в мешке сверх досок, оставляемых на набор. */
	private static int лишнееДерево(BoryaEntity who) {
		var д = ToolPlanner.вМешке(who);
		// Keeps at most 3 planks for the kit when kits include planks. For example, 10
		// planks-worth with 5 planks held leaves 7 surplus.
		int держит = ToolPlanner.наборСДосками() ? Math.min(д.досок(), 3) : 0;
		return Math.max(0, д.вДосках() - держит);
	}

	/** Есть ли в доме другой верстак, кроме данного. */
	private static boolean верстакДома(BoryaEntity who, class_3218 мир,
									HomeMemory.Home дом, class_2338 кроме) {
		// True only for a table found near the home centre that is not the given one and lies
		// inside the home.
		var центр = class_2338.method_49637(дом.x(), дом.низ(), дом.z());
		var в = ToolPlanner.верстакРядом(мир, центр);
		return в != null && !в.equals(кроме) && BoryaBed.вДоме(дом, в);
	}

	@Override
	public void begin(BoryaEntity who) {
		// Takes over the choice from claims(); the targets решить() set (сундук, верстак, печка,
		// делать, доспехи and so on) are kept as they are.
		шаг = решено;
		решено = null;
		кончил = false;
		мастерская = null;
		временный = false;
		// Both the table and the furnace steps start placing by making the block.
		ставит = шаг == Шаг.ВЕРСТАК || шаг == Шаг.ПЕЧКА
				? Ставит.СДЕЛАТЬ : null;
		ставитПечку = шаг == Шаг.ПЕЧКА;
		// Shared with the iron store so that щелчок() sends furnace or table messages.
		who.запасЖелеза().ставитПечку = ставитПечку;

		// A smelting session exists only for ПЛАВИТ with a chosen furnace; otherwise плавит() ends
		// at once.
		плавильня = шаг == Шаг.ПЛАВИТ && печка != null ? new FurnaceTask(печка) : null;

		просилВернуть = false;
		сказалСломал = false;
		куда = null;
		уТебя = false;
		ты = null;

		trip = -1;
		послан = null;
		неВышло = 0;
		шагС = who.method_37908().method_8510();

		// Chest sub-state starts fresh, so every chest step goes through open, move and close.
		уСундука = false;
		открыт = null;
		переложил = false;
		паузаДо = 0;
		// Без дома запоминает, где ты стоял.
		var тыТут = who.дом().дом() == null
				? ToolPlanner.тыРядом(who) : null;
		тыСтоял = тыТут == null ? null : тыТут.method_19538();

		McFriend.LOGGER.info("Боря: добыча — {} {}{}{}",
				шаг, делать, доспехи.isEmpty() ? "" : " " + доспехи,
				шаг == Шаг.КАМЕНЬ ? " (камня взять " + камняНадо + ")" : "");
		// Crafting at an existing table starts at once; a placed table starts crafting later,
		// inside верстак().
		if (шаг == Шаг.ДЕЛАЕТ && верстак != null) {
			мастерская = new CraftTask(верстак, очередь());
		}
	}

	@Override
	public boolean done(BoryaEntity who) {
		return кончил;
	}

	@Override
	public void end(BoryaEntity who) {
		// Lets the workshop and the smelter drop any unfinished work before the references are
		// cleared.
		if (мастерская != null) {
			мастерская.бросить(who);
		}
		if (плавильня != null) {
			плавильня.release(who);
			плавильня = null;
		}
		// The shared furnace flag is always cleared, so a later click is not treated as a furnace
		// show.
		who.запасЖелеза().ставитПечку = false;
		// Closes a chest left open when the job stops mid-step.
		if (открыт != null && who.method_37908() instanceof class_3218 мир) {
			Box.close(мир, открыт);
			открыт = null;
		}
		// Stops movement only if the current path is still one this job started, so a path sent by
		// another task is not cut off.
		if (trip >= 0 && who.trip() == trip) {
			who.stop();
		}
		trip = -1;
		// Undoes the вплавь(true) that подойти() sets before each path.
		who.вплавь(false);
		var з = who.запасДерева();
		// Не дождался ответа или показа — вопрос снимается.
		if (з.ждётОтвета() || ставит == Ставит.ЖДЁТ_ПОКАЗ) {
			з.вопрос = "";
			з.ответ = "";
			з.показКончен();
			if (ставит == Ставит.ЖДЁТ_ПОКАЗ) {
				// Also turns off the spot marker on your client.
				показ(ты, false);
			}
		}
		// A temporary table still standing is picked up if within 5 blocks (25 squared); otherwise
		// it is remembered as outdoor so a later run can take it back.
		if (временный && верстак != null && who.method_37908() instanceof class_3218 мир
				&& мир.method_8320(верстак).method_27852(class_2246.field_9980)) {
			// Временный верстак рядом забирает, дальний запоминает как уличный.
			if (верстак.method_19770(who.method_19538()) <= 25.0) {
				ToolPlanner.забратьВерстак(who, мир, верстак);
			} else {
				з.уличныйВерстак(верстак);
			}
		}
		временный = false;
		мастерская = null;
		шаг = null;
		тыСтоял = null;
	}

	@Override
	public void tick(BoryaEntity who) {
		// With no server world or no step, the job ends at once.
		if (!(who.method_37908() instanceof class_3218 мир) || шаг == null) {
			кончил = true;
			return;
		}
		long сейчас = мир.method_8510();
		// Does nothing while it is replying to you.
		if (who.отвечает()) {
			return;
		}
		switch (шаг) {
			// All chest steps share one flow of walk, open, move and close; the step picks only
			// the move.
			case ГОТОВОЕ, ДЕРЕВО, ЛИШНЕЕ, КАМЕНЬ, ЖЕЛЕЗО, ТОПЛИВО ->
					уСундука(who, мир, сейчас);
			case ВЕРСТАК, ПЕЧКА -> верстак(who, мир, сейчас);
			case ДЕЛАЕТ -> делает(who, мир);
			case ПОХОД -> поход(who, мир);
			case ПРОСИТ -> просит(who, мир, сейчас);
			case УЛИЧНЫЙ -> уличный(who, мир, сейчас);
			case КАМЕНЬ_ДАЙ -> проситКамень(who, мир, сейчас);
			case НАБОР -> {
				// Packs the kit in a single tick and ends.
				boolean полон = ToolPlanner.собратьНабор(who, мир);
				McFriend.LOGGER.info(
						"Боря: добыча — набор с собой {}: верстак {}, палок {}, досок {}",
						полон ? "собран" : "собран не весь",
						ToolPlanner.верстакВМешке(who),
						Box.count(who.bag(), ToolPlanner::палка),
						Box.count(who.bag(), ToolPlanner::доска));
				кончил = true;
			}
			case КОПАТЬ_КАМЕНЬ -> {
				// Records камняНадо in the wood store and ends this job.
				who.запасДерева().копатьКамня(камняНадо);
				McFriend.LOGGER.info(
						"Боря: добыча — камня не хватает на {}: иду копать себе {} камня",
						ToolPlanner.ждутКамня(ToolPlanner.нужны(who),
								ToolPlanner.камняУНего(who)), камняНадо);
				кончил = true;
			}
			// Both request steps use попросить(); they differ only in the line, the marker and the
			// log text.
			case ЖЕЛЕЗО_ДАЙ -> попросить(who, мир, сейчас, Lines.ЖЕЛЕЗО_ДАЙ,
					who.запасЖелеза()::попросил, "железо");
			case ПЛАВИТ -> плавит(who, мир);
			case ВЕРНИ -> верни(who, мир, сейчас);
			case ПОДОБРАТЬ -> подобрать(who, мир, сейчас);
			case УЛИЧНАЯ -> уличнаяПечка(who, мир, сейчас);
			case ПЕЧКА_КАМЕНЬ -> попросить(who, мир, сейчас, Lines.ПЕЧКА_КАМЕНЬ_ДАЙ,
					who.запасЖелеза()::попросилКамень, "булыжник на печку");
		}
	}

	/** Дойти до сундука, открыть, переложить и закрыть. */
	private void уСундука(BoryaEntity who, class_3218 мир, long сейчас) {
		// Ends if there is no chest or the block is no longer a chest block.
		if (сундук == null || !(мир.method_8320(сундук)
				.method_26204() instanceof class_2281)) {
			кончил = true;
			return;
		}
		if (!уСундука) {
			if (!подойти(who, мир, сундук, 1.8)) {
				// Gives up after ДОЙТИ ticks or three failed path requests.
				if (сейчас - шагС > ДОЙТИ || неВышло >= 3) {
					McFriend.LOGGER.info("Боря: добыча — до сундука {} не дошёл",
							сундук.method_23854());
					кончил = true;
				}
				return;
			}
			// On arrival it stops, opens the chest, looks at it and waits У_СУНДУКА ticks before
			// moving items.
			who.stop();
			trip = -1;
			Box.open(мир, сундук);
			открыт = сундук;
			Gaze.глазами(who, class_243.method_24953(сундук));
			уСундука = true;
			паузаДо = сейчас + У_СУНДУКА;
			return;
		}
		Gaze.глазами(who, class_243.method_24953(сундук));
		if (сейчас < паузаДо) {
			return;
		}
		// Moves items once and waits again; the call after that pause closes the chest and ends,
		// which gives three phases.
		if (!переложил) {
			var ящик = Box.at(мир, сундук);
			if (ящик != null) {
				switch (шаг) {
					case ГОТОВОЕ -> взятьГотовое(who, ящик);
					case ДЕРЕВО -> взятьДерево(who, ящик);
					case ЛИШНЕЕ -> положитьДерево(who, ящик);
					case КАМЕНЬ -> взятьКамень(who, ящик);
					case ЖЕЛЕЗО -> взятьЖелезо(who, ящик);
					case ТОПЛИВО -> взятьТопливо(who, ящик);
					default -> { }
				}
				// Tells the chest its contents changed after the move.
				ящик.method_5431();
			}
			// Plays a main-hand swing as it handles the chest.
			who.method_6104(class_1268.field_5808);
			переложил = true;
			паузаДо = сейчас + У_СУНДУКА;
			return;
		}
		Box.close(мир, сундук);
		открыт = null;
		кончил = true;
	}

	private void взятьГотовое(BoryaEntity who, class_1263 ящик) {
		var готовая = ToolPlanner.готоваяВ(ящик, вещь,
				ToolPlanner.мои(who, вещь), ступень);
		if (готовая.method_7960()) {
			return;
		}
		// Takes one item; if the bag cannot hold it, the leftover count goes back onto the chest
		// stack.
		var взял = готовая.method_7971(1);
		var остаток = who.stow(взял);
		if (!остаток.method_7960()) {
			готовая.method_7933(остаток.method_7947());
			return;
		}
		McFriend.LOGGER.info("Боря: добыча — взял из сундука {}", взял.method_7909());
	}

	private void взятьДерево(BoryaEntity who, class_1263 ящик) {
		// Recomputes the same plank target as дерево(), but against the bag only.
		boolean верстакЕсть = верстакДома(who, (class_3218) who.method_37908(),
				who.дом().дом()) != null
				|| ToolPlanner.верстакВМешке(who);
		int взял = 0;
		// По одной штуке, пока досок в мешке не хватит или в сундуке не кончится.
		while (ToolPlanner.вМешке(who).вДосках()
				< ToolPlanner.досокНа(делать, !верстакЕсть && !пусто(),
				ToolPlanner.вМешке(who).палок())
				+ (пусто() ? ToolPlanner.досокНаНабор(who) : 0) + досокСверх()) {
			// Each pass takes one item from the first wood slot that the bag accepts; a pass that
			// takes nothing (chest empty of wood or bag full) stops the loop.
			int было = взял;
			for (int i = 0; i < ящик.method_5439(); i++) {
				var s = ящик.method_5438(i);
				if (!ToolPlanner.дерево(s)) {
					continue;
				}
				var одно = s.method_7971(1);
				var остаток = who.stow(одно);
				// A refused item goes back, and the next slot is tried.
				if (!остаток.method_7960()) {
					s.method_7933(остаток.method_7947());
					continue;
				}
				взял++;
				break;
			}
			if (взял == было) {
				break;
			}
		}

		McFriend.LOGGER.info("Боря: добыча — взял из сундука дерева {} шт., в мешке {}",
				взял, ToolPlanner.вМешке(who));
	}

	/** Кладёт лишнее дерево в сундук, оставляя палки и доски на набор. */
	private void положитьДерево(BoryaEntity who, class_1263 ящик) {
		// Keeps 2 sticks and 3 planks when the kit needs them; every log is stored. For example,
		// holding 7 planks with 3 kept moves 4.
		int палокОставить = ToolPlanner.наборНужен() ? 2 : 0;
		int досокОставить = ToolPlanner.наборСДосками() ? 3 : 0;

		int сколько = Box.move(who.bag(), ящик, ToolPlanner::бревно, Integer.MAX_VALUE);
		сколько += Box.move(who.bag(), ящик, ToolPlanner::доска,
				Math.max(0, Box.count(who.bag(), ToolPlanner::доска) - досокОставить));
		сколько += Box.move(who.bag(), ящик, ToolPlanner::палка,
				Math.max(0, Box.count(who.bag(), ToolPlanner::палка) - палокОставить));
		McFriend.LOGGER.info("Боря: добыча — положил в сундук дерева {} шт.", сколько);
	}

	private void взятьКамень(BoryaEntity who, class_1263 ящик) {
		int взял = 0;
		for (int i = 0; i < ящик.method_5439() && взял < камняНадо; i++) {
			var s = ящик.method_5438(i);
			if (!ToolPlanner.камень(s)) {
				continue;
			}
			// Takes at most what is still missing. For example, needing 10 with a slot of 6, the
			// next slot gives 4.
			int n = Math.min(s.method_7947(), камняНадо - взял);
			var остаток = who.stow(s.method_7971(n));
			// Counts only what the bag accepted; any rest returns to the slot and stops the loop,
			// since the bag is full.
			взял += n - остаток.method_7947();
			if (!остаток.method_7960()) {
				s.method_7933(остаток.method_7947());
				break;
			}
		}
		McFriend.LOGGER.info(
				"Боря: добыча — взял из сундука камня {} (нужно было {}), у меня {}",
				взял, камняНадо, ToolPlanner.камняУНего(who));
	}

	// ── верстак ──────────────────────────────────────────────────────────

	/**
	 * Ставит верстак или печку: делает блок, решает, где ставить (без дома —
	 * у ног, с тобой рядом — спрашивает тебя, иначе — на улице у дома), идёт
	 * туда и ставит.
	 */
	private void верстак(BoryaEntity who, class_3218 мир, long сейчас) {
		var з = who.запасДерева();
		var дом = who.дом().дом();

		switch (ставит) {
			case СДЕЛАТЬ -> {
				// Uses a block already in the bag or makes one; if neither works the job ends.
				if (ставитПечку ? !Печка.вМешке(who) && !Печка.сделать(who, мир)
						: !ToolPlanner.верстакВМешке(who) && !ToolPlanner.сделатьВерстак(who, мир)) {
					McFriend.LOGGER.info("Боря: добыча — {}",
							ставитПечку ? "на печку не хватило булыжника"
									: "на верстак не хватило досок");
					кончил = true;
					return;
				}
				ставит = Ставит.РЕШИТЬ;
			}
			case РЕШИТЬ -> {
				// Homeless: places at its feet at once and marks it temporary. With you near: goes
				// to ask you. Otherwise: picks an outdoor spot by the home.
				if (дом == null) {
					куда = ToolPlanner.гдеПоставить(мир, who, who.method_24515());
					временный = true;
					ставит = Ставит.ПОСТАВИТЬ;
				} else if ((ты = ToolPlanner.тыРядом(who)) != null) {
					ставит = Ставит.К_ТЕБЕ;
					шагС = сейчас;
				} else {
					куда = наУлице(who, мир, дом);
					ставит = Ставит.ИДТИ;
					шагС = сейчас;
				}
				// No spot ends the job, except when going to you, where the spot is decided later.
				if (ставит != Ставит.К_ТЕБЕ && куда == null) {
					McFriend.LOGGER.info("Боря: добыча — некуда поставить верстак");
					кончил = true;
				}
			}
			case К_ТЕБЕ -> {
				// If you died, left, or are more than 32 blocks away, it falls back to an outdoor
				// spot and walks there.
				if (ты == null || !ты.method_5805() || ты.method_5739(who) > 32.0) {
					// Тебя нет рядом — ставит на улице у дома.
					ставит = Ставит.РЕШИТЬ;
					ты = null;
					куда = наУлице(who, мир, дом);
					ставит = куда != null ? Ставит.ИДТИ : Ставит.РЕШИТЬ;
					шагС = сейчас;
					if (куда == null) {
						кончил = true;
					}
					return;
				}
				if (!подойти(who, мир, ты.method_24515(), К_ТЕБЕ)) {
					if (сейчас - шагС > ДОЙТИ) {
						кончил = true;
					}
					return;
				}
				who.stop();
				trip = -1;
				// Marks the wood store as waiting on this question; ЖДЁТ_ОТВЕТ then reads з.ответ
				// each tick.
				з.вопрос = "верстак";
				з.ответ = "";
				ждётДо = сейчас + ЖДАТЬ_ОТВЕТ;
				Remark.сказать(who, ставитПечку ? Lines.ПЕЧКА_ГДЕ
						: Lines.ВЕРСТАК_ГДЕ, this);
				McFriend.LOGGER.info("Боря: добыча — спрашиваю, где поставить {}",
						ставитПечку ? "печку" : "верстак");
				ставит = Ставит.ЖДЁТ_ОТВЕТ;
			}
			case ЖДЁТ_ОТВЕТ -> {
				if (ты != null) {
					Gaze.глазами(who, ты.method_33571());
				}
				// «покажу» switches to waiting for your click. It is registered under your UUID so
				// that щелчок() matches only you, and the deadline restarts.
				if ("покажу".equals(з.ответ) && ты != null) {
					з.вопрос = "";
					з.ответ = "";
					з.ждатьПоказа(ты.method_5667());
					показ(ты, true);
					ждётДо = сейчас + ЖДАТЬ_ОТВЕТ;
					who.ответить(ставитПечку ? Lines.ПЕЧКА_ПОКАЖУ
							: Lines.ВЕРСТАК_ПОКАЖУ, ты);
					ты.method_7353(class_2561.method_43471(ставитПечку
									? "mcfriend.furnace.show" : "mcfriend.table.show"),
							true);
					ставит = Ставит.ЖДЁТ_ПОКАЗ;
					McFriend.LOGGER.info(
							"Боря: добыча — «Сейчас покажу»: жду твой щелчок по блоку");
					return;
				}
				// «где хочешь» and a timeout both place the block near its bed, but only the first
				// gets a reply.
				boolean где = "где хочешь".equals(з.ответ);
				if (!где && сейчас <= ждётДо) {
					return;
				}
				з.вопрос = "";
				з.ответ = "";
				if (где && ты != null) {
					who.ответить(ставитПечку ? Lines.ПЕЧКА_ГДЕ_ХОЧЕШЬ
							: Lines.ВЕРСТАК_ГДЕ_ХОЧЕШЬ, ты);
				}
				куда = уСебя(who, мир, дом);
				// Records that you were involved, for the remark after placing.
				уТебя = ты != null;
				ставит = куда != null ? Ставит.ИДТИ : Ставит.РЕШИТЬ;
				шагС = сейчас;
				McFriend.LOGGER.info("Боря: добыча — {}: ставлю у себя {}",
						где ? "«Ставь где хочешь»" : "ответа нет", куда);
				if (куда == null) {
					кончил = true;
				}
			}
			case ЖДЁТ_ПОКАЗ -> {
				// Reads the cell that щелчок() stored for it.
				var показано = з.показано();
				if (ты != null) {
					Gaze.глазами(who, ты.method_33571());
				}
				if (показано != null) {
					з.показКончен();
					показ(ты, false);
					куда = показано;
					уТебя = true;
					ставит = Ставит.ИДТИ;
					шагС = сейчас;
					McFriend.LOGGER.info("Боря: добыча — ты показал место верстаку {}",
							показано.method_23854());
				} else if (сейчас > ждётДо) {
					з.показКончен();
					показ(ты, false);
					куда = уСебя(who, мир, дом);
					уТебя = ты != null;
					ставит = куда != null ? Ставит.ИДТИ : Ставит.РЕШИТЬ;
					шагС = сейчас;
					if (куда == null) {
						кончил = true;
					}
				}
			}
			case ИДТИ -> {
				// Within 2.5 blocks counts as arrived; timeout or three failed paths end the job.
				if (!подойти(who, мир, куда, 2.5)) {
					if (сейчас - шагС > ДОЙТИ || неВышло >= 3) {
						McFriend.LOGGER.info("Боря: добыча — до места верстака {} не дошёл",
								куда.method_23854());
						кончил = true;
					}
					return;
				}
				who.stop();
				trip = -1;
				ставит = Ставит.ПОСТАВИТЬ;
			}
			case ПОСТАВИТЬ -> {
				// Место могли занять — тогда ищет другое рядом.
				if (куда == null || !ToolPlanner.можноПоставить(мир, who, куда)) {
					куда = ToolPlanner.гдеПоставить(мир, who,
							куда != null ? куда : who.method_24515());
				}
				// Faces the spot, or its own eye position when there is none.
				Gaze.глазами(who, куда == null ? who.method_33571()
						: class_243.method_24953(куда));
				if (ставитПечку) {
					if (куда != null && Печка.поставить(who, мир, куда)) {
						// Records the furnace in the iron store, flagged as outdoor when there is
						// a home and the spot lies outside it.
						who.запасЖелеза().печка(куда, дом != null
								&& !BoryaBed.вДоме(дом, куда));
						McFriend.LOGGER.info("Боря: добыча — поставил печку {}{}",
								куда.method_23854(),
								who.запасЖелеза().уличная() ? " на улице" : "");
						// Tells you only if you helped choose and are within 16 blocks.
						if (уТебя && ты != null && ты.method_5739(who) <= 16.0) {
							who.ответить(Lines.ПЕЧКА_ПОСТАВИЛ, ты);
						}
						кончил = true;
					} else {
						McFriend.LOGGER.info("Боря: добыча — печку поставить не вышло");
						кончил = true;
					}
					return;
				}
				if (куда != null && ToolPlanner.поставитьВерстак(who, мир, куда)) {
					верстак = куда;
					McFriend.LOGGER.info("Боря: добыча — поставил верстак {}{}",
							куда.method_23854(), временный ? " на время" : "");
					// A table outside the home is remembered as outdoor so a later run can take it
					// back.
					if (дом != null && !BoryaBed.вДоме(дом, куда)) {
						з.уличныйВерстак(куда);
					}
					if (!временный && уТебя && ты != null && ты.method_5739(who) <= 16.0) {
						who.ответить(Lines.ВЕРСТАК_ПОСТАВИЛ, ты);
					}
					// Switches the step in place, so the next tick crafts at the new table with
					// the queue from очередь().
					шаг = Шаг.ДЕЛАЕТ;
					мастерская = new CraftTask(верстак, очередь());
				} else {
					McFriend.LOGGER.info("Боря: добыча — верстак поставить не вышло");
					кончил = true;
				}
			}
		}
	}

	/** Включает или выключает у тебя на клиенте показ места. */
	private void показ(class_1657 ты, boolean on) {
		// Sends only to a server player whose client accepts ВерстакПоказ; any other player is
		// skipped.
		if (ты instanceof class_3222 игрок
				&& ServerPlayNetworking.canSend(игрок, TableShowPayload.TYPE)) {
			ServerPlayNetworking.send(игрок,
					new TableShowPayload(on, ставитПечку));
		}
	}

	/** Место у кровати в доме, иначе у ног. */
	private class_2338 уСебя(BoryaEntity who, class_3218 мир, HomeMemory.Home дом) {
		// A spot near the bed counts only if it lies inside the home, or there is no home;
		// otherwise it uses a spot at its feet.
		class_2338 кровать = who.кровать().где();
		if (кровать != null) {
			class_2338 у = ToolPlanner.гдеПоставить(мир, who, кровать);
			if (у != null && (дом == null || BoryaBed.вДоме(дом, у))) {
				return у;
			}
		}
		return ToolPlanner.гдеПоставить(мир, who, who.method_24515());
	}

	/**
	 * Без дома — у ног. С домом — ближайшее к нему место на улице, в 2–6 блоках
	 * от края дома, под открытым небом.
	 */
	private class_2338 наУлице(BoryaEntity who, class_3218 мир, HomeMemory.Home дом) {
		if (дом == null) {
			return ToolPlanner.гдеПоставить(мир, who, who.method_24515());
		}
		class_2338 лучшее = null;
		double лучше = Double.MAX_VALUE;
		// Scans a 33 by 33 square around the home centre, keeps cells 2 to 6 blocks from the home
		// edge and up to 2 above or below the floor, outside the home, placeable and open to the
		// sky, and picks the one nearest to it by squared distance.
		int cx = (int) Math.floor(дом.x());
		int cz = (int) Math.floor(дом.z());
		for (int dx = -16; dx <= 16; dx++) {
			for (int dz = -16; dz <= 16; dz++) {
				double отКрая = BlockStock.отКраяДома(дом, cx + dx + 0.5, cz + dz + 0.5);
				if (отКрая < 2.0 || отКрая > 6.0) {
					continue;
				}
				for (int y = дом.низ() - 2; y <= дом.низ() + 2; y++) {
					class_2338 р = new class_2338(cx + dx, y, cz + dz);
					double д = р.method_19770(who.method_19538());
					if (д < лучше && !BoryaBed.вДоме(дом, р)
							&& ToolPlanner.можноПоставить(мир, who, р)
							&& мир.method_8311(р)) {
						лучше = д;
						лучшее = р.method_10062();
					}
				}
			}
		}
		return лучшее;
	}

	/**
	 * Щелчок по блоку: если Боря ждёт, что ты покажешь место, отмечает клетку
	 * (сам блок, если его можно заменить, иначе соседнюю по грани).
	 */
	public static class_1269 щелчок(class_1657 игрок, class_1937 level,
										   class_1268 рука, class_3965 куда) {
		// Acts only on the server and for the main hand; every other click passes.
		if (level.method_8608() || !(level instanceof class_3218 мир)) {
			return class_1269.field_5811;
		}
		if (рука != class_1268.field_5808) {
			return class_1269.field_5811;
		}
		// Checks companions within 64 blocks of you; the first one waiting for your show handles
		// the click.
		for (var б : мир.method_18467(BoryaEntity.class,
				игрок.method_5829().method_1014(64.0))) {
			if (!б.запасДерева().ждётПоказа(игрок.method_5667())) {
				continue;
			}
			// Uses the clicked block if it can be replaced, otherwise the neighbour on the clicked
			// face.
			var клетка = мир.method_8320(куда.method_17777()).method_45474()
					? куда.method_17777() : куда.method_17777().method_10093(куда.method_17780());
			// An unplaceable cell is refused with a message but returns the same result as a shown
			// one, so the other companions are not tried.
			if (!ToolPlanner.можноПоставить(мир, б, клетка)) {
				игрок.method_7353(class_2561.method_43471(
						б.запасЖелеза().ставитПечку
								? "mcfriend.furnace.cant" : "mcfriend.table.cant"), true);
				return class_1269.field_5812;
			}
			б.запасДерева().показал(клетка);
			игрок.method_7353(class_2561.method_43471(
					б.запасЖелеза().ставитПечку
							? "mcfriend.furnace.shown" : "mcfriend.table.shown"), true);
			return class_1269.field_5812;
		}
		return class_1269.field_5811;
	}

	private boolean пусто() {
		// True when there is nothing to craft this run, which is when дерево() aims at a kit
		// instead.
		return делать.isEmpty() && доспехи.isEmpty();
	}

	/** Доски, нужные доспехам сверх заказов. */
	private int досокСверх() {
		return доспехи.stream().mapToInt(IronPlanner.Armor::досокСверх).sum();
	}

	/** Очередь за верстаком: сначала вещи без лопаты и мотыги, потом доспехи, потом лопата и мотыга. */
	private List<ToolPlanner.Craftable> очередь() {
		List<ToolPlanner.Craftable> всё = new ArrayList<>();
		for (var з : делать) {
			if (з.вещь() != ToolPlanner.ToolKind.ЛОПАТА
					&& з.вещь() != ToolPlanner.ToolKind.МОТЫГА) {
				всё.add(з);
			}
		}
		всё.addAll(доспехи);
		for (var з : делать) {
			if (з.вещь() == ToolPlanner.ToolKind.ЛОПАТА
					|| з.вещь() == ToolPlanner.ToolKind.МОТЫГА) {
				всё.add(з);
			}
		}
		return всё;
	}

	/** Срочное по железу: попросить вернуть долг или подобрать своё у сломанной печки. */
	private Шаг железоСрочно(BoryaEntity who, class_3218 мир) {
		IronFurnaceTask ж = who.запасЖелеза();

		// A debt is chased only when the debtor is alive, within 16 blocks and in sight.
		if (ж.долг() > 0) {
			var кто = ж.должник(мир);
			if (кто != null && кто.method_5805() && кто.method_5739(who) <= 16.0
					&& who.method_6057(кто)) {
				return Шаг.ВЕРНИ;
			}
		}

		var сломана = ж.сломана();
		// A broken furnace is visited when its position is loaded and within 48 blocks (compared
		// squared).
		if (сломана != null && мир.method_8477(сломана)
				&& сломана.method_10262(who.method_24515()) <= 48.0 * 48.0) {
			return Шаг.ПОДОБРАТЬ;
		}
		return null;
	}

	private static boolean топливо(class_1799 s) {
		return IronPlanner.уголь(s) || ToolPlanner.бревно(s) || ToolPlanner.доска(s);
	}

	/** Дождь, а печка вне дома и под открытым небом. */
	private static boolean подДождём(BoryaEntity who, class_3218 мир,
									HomeMemory.Home дом, class_2338 печка) {
		return Wood.дождь(мир, who) && !BoryaBed.вДоме(дом, печка)
				&& мир.method_8311(печка.method_10084());
	}

	/** Сколько сырья плавить до цели, но не больше, чем сырья есть. */
	static int плавить(IronPlanner.Plan р) {
		// For example, target 8 with 3 ingots, 1 in the furnace and 10 raw gives min(4, 10) = 4; a
		// negative need clamps to 0.
		return Math.min(Math.max(0, р.наЦель - р.слитков - р.вПечке), р.сырья);
	}

	private Шаг железо(BoryaEntity who, class_3218 мир, IronPlanner.Plan р, HomeMemory.Home дом) {
		// Iron steps that walk to chests and furnaces need a home.
		if (дом == null) {
			return null;
		}

		// Ingots, raw iron and what is in the furnace count as on hand; chest iron covers the gap,
		// so target 8 with 5 on hand sets железаНадо to 3.
		int приНём = р.слитков + р.сырья + р.вПечке;
		if (р.вСундуках > 0 && приНём < р.наЦель) {
			var с = ToolPlanner.сундукС(who, мир, IronPlanner::железо);
			if (с != null) {
				сундук = с;
				железаНадо = р.наЦель - приНём;
				return Шаг.ЖЕЛЕЗО;
			}
		}

		int плавить = плавить(р);
		if (плавить <= 0) {
			return null;
		}
		class_2338 печка = Печка.выбрать(who, мир, class_2338.method_49637(
				дом.x(), дом.низ(), дом.z()));
		// With no furnace near the home it moves on to the furnace-placing chain.
		if (печка == null) {
			return печкуСтавить(who, мир);
		}
		// Skips smelting at an outdoor furnace in rain.
		if (подДождём(who, мир, дом, печка)) {
			return null;
		}
		var печь = Печка.тут(мир, печка);
		// Огня не хватит на всю руду, а топить нечем — сначала за топливом.
		if (печь != null && Печка.огня(мир, печь) < (Печка.руды(печь) + плавить) * IronPlanner.ТИКОВ_НА_ШТУКУ
				&& !Печка.естьЧемТопить(who)) {
			var с = ToolPlanner.сундукС(who, мир, ДелаетВещи::топливо);
			if (с == null) {
				return null;
			}
			сундук = с;
			железаНадо = плавить;
			return Шаг.ТОПЛИВО;
		}
		this.печка = печка;
		return Шаг.ПЛАВИТ;
	}

	/** Печки нет: нужен булыжник из сундука или от тебя, иначе ставит печку. */
	private Шаг печкуСтавить(BoryaEntity who, class_3218 мир) {
		// Needs 8 stone unless a furnace is already in the bag. It fetches the shortfall from a
		// chest (3 on hand gives камняНадо 5), otherwise asks you once if you are in sight.
		if (!Печка.вМешке(who) && ToolPlanner.камняУНего(who) < 8) {
			var сКамнем = ToolPlanner.сундукС(who, мир, ToolPlanner::камень);
			if (сКамнем != null) {
				сундук = сКамнем;
				камняНадо = 8 - ToolPlanner.камняУНего(who);
				return Шаг.КАМЕНЬ;
			}
			var ты = ToolPlanner.тыРядом(who);
			return !who.запасЖелеза().просилКамень() && ты != null && who.method_6057(ты)
					? Шаг.ПЕЧКА_КАМЕНЬ : null;
		}
		return Шаг.ПЕЧКА;
	}

	/**
	 * Железо, когда прочего дела нет: доплавить начатое в печке, забрать свою
	 * печку с улицы, если в доме есть другая, или попросить у тебя железо.
	 */
	private Шаг железоПотом(BoryaEntity who, class_3218 мир, IronPlanner.Plan р, HomeMemory.Home дом) {
		IronFurnaceTask ж = who.запасЖелеза();
		// Resumes at its current furnace when its output is ready, fire remains, it carries fuel,
		// or fuel was taken from the furnace; otherwise it fetches fuel for at least one ore.
		if (ж.плавит() != null && дом != null && мир.method_8477(ж.плавит())) {
			var печь = Печка.тут(мир, ж.плавит());
			if (печь != null && !подДождём(who, мир, дом, ж.плавит())) {
				boolean готовое = Math.min(Печка.слитков(печь), ж.моёВПечке()) > 0;
				if (готовое || Печка.огня(мир, печь) > 0 || Печка.естьЧемТопить(who)
						|| ж.топливаЗабрали() > 0) {
					печка = ж.плавит();
					return Шаг.ПЛАВИТ;
				}
				var с = ToolPlanner.сундукС(who, мир, ДелаетВещи::топливо);
				if (с != null) {
					сундук = с;
					железаНадо = Math.max(1, Печка.руды(печь));
					return Шаг.ТОПЛИВО;
				}
			}
		}

		// Takes back its outdoor furnace within 32 blocks, and only while it is not smelting and a
		// free furnace exists inside the home.
		if (ж.уличная() && ж.плавит() == null && дом != null) {
			class_2338 своя = ж.печка();
			if (мир.method_8477(своя) && Печка.тут(мир, своя) != null
					&& своя.method_10262(who.method_24515()) <= 32.0 * 32.0) {
				class_2338 другая = Печка.свободнаяРядом(мир, class_2338.method_49637(
						дом.x(), дом.низ(), дом.z()), своя);
				if (другая != null && BoryaBed.вДоме(дом, другая)) {
					печка = своя;
					return Шаг.УЛИЧНАЯ;
				}
			}
		}

		// Asks you for iron only once while short, and only if you are in sight.
		if (р.неХватает() > 0 && !ж.просил()) {
			var ты = ToolPlanner.тыРядом(who);
			if (ты != null && who.method_6057(ты)) {
				return Шаг.ЖЕЛЕЗО_ДАЙ;
			}
		}

		return null;
	}

	private void плавит(BoryaEntity who, class_3218 мир) {
		// Runs the smelter until its tick returns true, then rechecks the iron store. A debt or
		// broken furnace then switches the step without ending the job, and the walk state is
		// reset for the new target.
		if (плавильня == null || плавильня.update(who, мир, this)) {
			плавильня = null;
			who.запасЖелеза().проверить(who, мир);
			Шаг срочно = железоСрочно(who, мир);
			if (срочно != null) {
				шаг = срочно;
				просилВернуть = false;
				сказалСломал = false;
				шагС = мир.method_8510();
				trip = -1;
				послан = null;
				неВышло = 0;
				McFriend.LOGGER.info("Боря: добыча — {} сразу, от печки", срочно);
				return;
			}
			кончил = true;
		}
	}

	/** Подходит к тебе и просит; если железа у него нет совсем, говорит и об этом. */
	private void попросить(BoryaEntity who, class_3218 мир, long сейчас,
							class_2960 вид, Runnable отметить, String что) {
		var ты = ToolPlanner.тыРядом(who);
		// You must be nearby and in sight, or the request is dropped.
		if (ты == null || !who.method_6057(ты)) {
			кончил = true;
			return;
		}
		if (!подойти(who, мир, ты.method_24515(), К_ТЕБЕ)) {
			if (сейчас - шагС > ДОЙТИ) {
				кончил = true;
			}
			return;
		}
		who.stop();
		trip = -1;
		// Counts its iron only for the iron request, and adds the «железа нет» tag when it has
		// none.
		var р = вид.equals(Lines.ЖЕЛЕЗО_ДАЙ) ? IronPlanner.посчитать(who, мир) : null;
		who.ответить(вид, ты, р != null && р.всего() <= 0
				? Set.of("железа нет") : Set.of());
		// Marks the request as made, so that решить() does not ask again.
		отметить.run();
		McFriend.LOGGER.info("Боря: железо — попросил у тебя {}{}", что,
				р == null ? "" : ", своего железа " + р.всего() + ", нужно " + р.нужно);
		кончил = true;
	}

	/** Просит должника вернуть взятое из печки; не вернул вовремя — наказывает. */
	private void верни(BoryaEntity who, class_3218 мир, long сейчас) {
		IronFurnaceTask ж = who.запасЖелеза();
		// A repaid debt ends the job, with thanks only if it had already asked.
		if (ж.долг() <= 0) {
			if (просилВернуть && ты != null) {
				who.ответить(Lines.ПЕЧКА_ВЕРНУЛ, ты);
				McFriend.LOGGER.info("Боря: железо — ты вернул, спасибо");
			}
			кончил = true;
			return;
		}

		var кто = ж.должник(мир);
		if (кто == null || !кто.method_5805()) {
			кончил = true;
			return;
		}

		if (!просилВернуть) {
			// Asks straight away when within 6 blocks and in sight, otherwise walks; it gives up
			// on timeout or beyond 32 blocks.
			boolean рядом = кто.method_5739(who) <= 6.0 && who.method_6057(кто);
			if (!рядом && !подойти(who, мир, кто.method_24515(), К_ТЕБЕ)) {
				if (сейчас - шагС > ДОЙТИ || кто.method_5739(who) > 32.0) {
					кончил = true;
				}
				return;
			}
			who.stop();
			trip = -1;
			ты = кто;
			просилВернуть = true;
			// 200 ticks, logged as 10 seconds at twenty ticks per second.
			ждётДо = сейчас + 200L;
			who.ответить(ж.фразаВерни(), кто);
			McFriend.LOGGER.info("Боря: железо — прошу вернуть: {} {}, жду {} с",
					ж.долг(), ж.долгЧто(), 10);
			return;
		}

		Gaze.глазами(who, кто.method_33571());
		// Past the deadline with the debt still open it punishes; the player is passed only for
		// server players.
		if (сейчас > ждётДо) {
			ж.наказать(who, мир, кто instanceof class_3222 игрок
					? игрок : null);
			кончил = true;
		}
	}

	/** Подбирает своё у сломанной печки; сломавшему сначала говорит об этом. */
	private void подобрать(BoryaEntity who, class_3218 мир, long сейчас) {
		IronFurnaceTask ж = who.запасЖелеза();
		class_2338 где = ж.сломана();
		if (где == null) {
			кончил = true;
			return;
		}
		// Walks to a standing spot next to the broken furnace; if it fails, it forgets the furnace
		// so it is not chosen again.
		if (!подойти(who, мир, ToolPlanner.гдеВстать(мир, who, где), 1.6)) {
			if (сейчас - шагС > ДОЙТИ || неВышло >= 3) {
				McFriend.LOGGER.info("Боря: железо — до сломанной печки {} не дошёл",
						где.method_23854());
				ж.сломануЗабыть();
				кончил = true;
			}
			return;
		}
		who.stop();
		trip = -1;
		// On the first arrival it tells the breaker, if near and in sight, and returns; the next
		// tick picks the items up.
		if (!сказалСломал) {
			сказалСломал = true;
			var кто = ж.сломалКто(мир);
			if (кто != null && кто.method_5805() && кто.method_5739(who) <= 16.0
					&& who.method_6057(кто)) {
				who.ответить(Lines.ПЕЧКА_СЛОМАЛ, кто);
				return;
			}
		}

		Gaze.глазами(who, class_243.method_24953(где));
		who.method_6104(class_1268.field_5808);
		ж.подобратьСЗемли(who, мир);
		кончил = true;
	}

	/** Забирает свою печку с улицы. */
	private void уличнаяПечка(BoryaEntity who, class_3218 мир, long сейчас) {
		IronFurnaceTask ж = who.запасЖелеза();
		// A furnace that is gone is forgotten.
		if (печка == null || Печка.тут(мир, печка) == null) {
			ж.печка(null, false);
			кончил = true;
			return;
		}
		if (!подойти(who, мир, печка, 2.5)) {
			if (сейчас - шагС > ДОЙТИ || неВышло >= 3) {
				кончил = true;
			}
			return;
		}
		who.stop();
		trip = -1;
		Gaze.глазами(who, class_243.method_24953(печка));
		if (Печка.забрать(who, мир, печка)) {
			McFriend.LOGGER.info("Боря: железо — забрал свою печку с улицы {}",
					печка.method_23854());
		}
		// Forgets the outdoor furnace whether or not taking it worked, so УЛИЧНАЯ is not chosen
		// again for it.
		ж.печка(null, false);
		кончил = true;
	}

	private void взятьЖелезо(BoryaEntity who, class_1263 ящик) {
		int взял = 0;
		// Two passes, ingots first and then raw iron; a full bag sets круг to 2, which stops both
		// loops.
		for (int круг = 0; круг < 2 && взял < железаНадо; круг++) {
			for (int i = 0; i < ящик.method_5439() && взял < железаНадо; i++) {
				var s = ящик.method_5438(i);
				// Первый круг — слитки, второй — сырьё.
				if ((круг == 0 ? IronPlanner.слиток(s) : IronPlanner.сырьё(s))) {
					int n = Math.min(s.method_7947(), железаНадо - взял);
					var остаток = who.stow(s.method_7971(n));
					взял += n - остаток.method_7947();
					if (!остаток.method_7960()) {
						s.method_7933(остаток.method_7947());
						круг = 2;
						break;
					}
				}
			}
		}
		// И уголь на то сырьё, что у него теперь есть.
		int угля = взятьУголь(who, ящик, IronPlanner.угляНа(IronPlanner.сырьяУНего(who))
				- IronPlanner.угляУНего(who));
		// Refreshes the iron store's counts after the bag changed.
		who.запасЖелеза().пересчитать();

		McFriend.LOGGER.info(
				"Боря: железо — взял из сундука железа {} (нужно было {}), угля {}; "
						+ "у меня слитков {}, сырья {}",
				взял, железаНадо, угля,
				IronPlanner.слитковУНего(who), IronPlanner.сырьяУНего(who));
	}

	/** Берёт из сундука до {@code надо} угля; возвращает, сколько взял. */
	private int взятьУголь(BoryaEntity who, class_1263 ящик, int надо) {
		// Returns 0 when надо is zero or negative, since the loop does not run.
		int взял = 0;
		for (int i = 0; i < ящик.method_5439() && взял < надо; i++) {
			class_1799 s = ящик.method_5438(i);
			if (IronPlanner.уголь(s)) {
				int n = Math.min(s.method_7947(), надо - взял);
				var остаток = who.stow(s.method_7971(n));
				взял += n - остаток.method_7947();
				if (!остаток.method_7960()) {
					s.method_7933(остаток.method_7947());
					break;
				}
			}
		}
		return взял;
	}

	/** Берёт топливо: уголь, а если угля у него нет — дерево на плавку. */
	private void взятьТопливо(BoryaEntity who, class_1263 ящик) {
		int угля = взятьУголь(who, ящик, IronPlanner.угляНа(железаНадо)
				- IronPlanner.угляУНего(who));

		int дерева = 0;
		// Falls back to wood only when it holds no coal after taking some. It moves logs or planks
		// one at a time until the bag's planks-worth reaches the target; a full bag pushes i past
		// the end to stop both loops.
		if (IronPlanner.угляУНего(who) <= 0) {
			int досок = IronPlanner.досокНаПлавку(железаНадо);
			for (int i = 0; i < ящик.method_5439()
					&& ToolPlanner.вМешке(who).вДосках() < досок; i++) {
				var s = ящик.method_5438(i);
				while (!s.method_7960()
						&& (ToolPlanner.бревно(s) || ToolPlanner.доска(s))
						&& ToolPlanner.вМешке(who).вДосках() < досок) {
					var остаток = who.stow(s.method_7971(1));
					if (!остаток.method_7960()) {
						s.method_7933(остаток.method_7947());
						i = ящик.method_5439();
						break;
					}
					дерева++;
				}
			}
		}
		McFriend.LOGGER.info(
				"Боря: железо — взял из сундука топливо: угля {}, дерева {} (на {} руды)",
				угля, дерева, железаНадо);
	}

	private void делает(BoryaEntity who, class_3218 мир) {
		if (мастерская == null) {
			кончил = true;
			return;
		}
		// The workshop's tick returns true once it has finished.
		if (!мастерская.тик(who, мир, this)) {
			return;
		}
		McFriend.LOGGER.info("Боря: добыча — за верстаком {}: сделал {}{}",
				мастерская.шаг(), мастерская.сделал,
				мастерская.почему.isEmpty() ? "" : ", " + мастерская.почему);
		// Временный верстак забирает с собой.
		if (временный && верстак != null) {
			ToolPlanner.забратьВерстак(who, мир, верстак);
			временный = false;
		}
		мастерская = null;
		кончил = true;
	}

	/** Заказывает себе поход за брёвнами. */
	private void поход(BoryaEntity who, class_3218 мир) {
		HomeMemory.Home дом = who.дом().дом();
		List<ToolPlanner.CraftOrder> нужны = ToolPlanner.наДерево(who, мир);
		var есть = ToolPlanner.своё(who, мир, 0);
		// Asks for at least one log, even when the count comes out as zero.
		int брёвен = Math.max(1, ToolPlanner.брёвенСебе(who, мир, нужны, 0));

		class_2338 откуда = дом == null ? who.method_24515()
				: class_2338.method_49637(дом.x(), дом.низ(), дом.z());
		// Builds a wood request for itself starting from the home centre, or from its position
		// when homeless. Once set through дрова(), claims() refuses this job until it is cleared.
		var р = new Request(who.method_5667(), откуда);
		р.себе = true;
		р.сколько = брёвен;
		р.переменБыло = who.запасДерева().перемен();
		who.дрова(р);
		// Records the departure position after the request is handed over.
		р.идуОткуда = who.method_19538();

		McFriend.LOGGER.info(
				"Боря: добыча — иду за деревом себе: {} брёвен (нужно {}, есть досок {})",
				брёвен, нужны, есть.вДосках());
		кончил = true;
	}

	/** Деревьев нет — просит дерево у тебя. */
	private void просит(BoryaEntity who, class_3218 мир, long сейчас) {
		var ты = ToolPlanner.тыРядом(who);
		if (ты == null) {
			кончил = true;
			return;
		}
		if (!подойти(who, мир, ты.method_24515(), К_ТЕБЕ)) {
			if (сейчас - шагС > ДОЙТИ) {
				кончил = true;
			}
			return;
		}
		who.stop();
		trip = -1;
		who.ответить(Lines.ИНСТР_ДЕРЕВА_НЕТ, ты);
		// Marks the request as made, so that дерево() asks only once.
		who.запасДерева().попросилДерево();
		McFriend.LOGGER.info("Боря: добыча — деревьев нет, попросил у тебя дерево");
		кончил = true;
	}

	/** Сам камень не добудет — просит булыжник у тебя. */
	private void проситКамень(BoryaEntity who, class_3218 мир, long сейчас) {
		var ты = ToolPlanner.тыРядом(who);
		if (ты == null || !who.method_6057(ты)) {
			кончил = true;
			return;
		}
		if (!подойти(who, мир, ты.method_24515(), К_ТЕБЕ)) {
			if (сейчас - шагС > ДОЙТИ) {
				кончил = true;
			}
			return;
		}
		who.stop();
		trip = -1;
		who.ответить(Lines.КАМЕНЬ_ДАЙ, ты);
		who.запасДерева().попросилКамень();
		// The log reason depends on pickaxe skill: none at all, or no stone nearby.
		McFriend.LOGGER.info("Боря: добыча — {}: попросил у тебя булыжник",
				Кирка.ступеньКирки() < 1 ? "навыка кирки нет" : "камня рядом нет");
		кончил = true;
	}

	/** Забирает свой верстак с улицы; если его там уже нет — забывает о нём. */
	private void уличный(BoryaEntity who, class_3218 мир, long сейчас) {
		// A table that is no longer there is forgotten.
		if (верстак == null || !мир.method_8320(верстак).method_27852(class_2246.field_9980)) {
			who.запасДерева().уличныйВерстак(null);
			кончил = true;
			return;
		}
		if (!подойти(who, мир, верстак, 2.5)) {
			if (сейчас - шагС > ДОЙТИ || неВышло >= 3) {
				кончил = true;
			}
			return;
		}
		who.stop();
		trip = -1;
		Gaze.глазами(who, class_243.method_24953(верстак));
		ToolPlanner.забратьВерстак(who, мир, верстак);
		who.запасДерева().уличныйВерстак(null);
		McFriend.LOGGER.info("Боря: добыча — забрал свой верстак с улицы {}",
				верстак.method_23854());
		кончил = true;
	}

	/** Дошёл ли до места; если нет — посылает его туда. */
	private boolean подойти(BoryaEntity who, class_3218 мир, class_2338 куда, double близко) {
		// Arrived means within близко blocks horizontally of the block centre and less than 2.5
		// blocks apart in height. For example, a target at 10,64,10 is reached from 11,64,10.5
		// with близко 1.8, since the distance is 0.5.
		double dx = who.method_23317() - (куда.method_10263() + 0.5);
		double dz = who.method_23321() - (куда.method_10260() + 0.5);
		if (Math.hypot(dx, dz) <= близко
				&& Math.abs(who.method_23318() - куда.method_10264()) < 2.5) {
			return true;
		}
		long сейчас = мир.method_8510();
		// Новый путь — если прежний кончился или цель сдвинулась, и не чаще раза в 20 тиков.
		boolean идёт = trip >= 0 && who.trip() == trip;
		// The comparison is squared, so the goal counts as moved beyond 3 blocks.
		boolean ушла = послан == null || послан.method_10262(куда) > 9.0;
		if (!идёт || ушла) {
			if (сейчас < идтиНеРаньше) {
				return false;
			}
			// Enabled before each path; end() turns it off.
			who.вплавь(true);
			if (who.sendTo(куда)) {
				trip = who.trip();
				послан = куда;
			} else {
				// Failures are counted for the callers' three-failure check.
				неВышло++;
			}
			// The 20-tick cooldown applies after a success or a failure alike.
			идтиНеРаньше = сейчас + 20;
		}
		return false;
	}

	/** Дошёл до сундука и открыл его. */
	private boolean уСундука;
	/**
	 * Chest this job opened; end() closes it if the job stops mid-step.
	 */
	private class_2338 открыт;
	/**
	 * Tick before which the chest step only looks at the chest and waits.
	 */
	private long паузаДо;
	/**
	 * True once items have moved; the next phase closes the chest and ends the job.
	 */
	private boolean переложил;
}
