/*
 * Maps Borya's current state to a display line by looking up his task's name in a fixed table of
 * text, icon-producing function and marker. The public entry point `из` first checks whether he is
 * under an order, then the current task from `tasks()`, and builds a `Дело` from the chosen
 * `Entry`. Icons are computed fresh on every call from the live entity, so they follow his hands,
 * a thrown item or the item being crafted. Task names missing from the table still get a line,
 * made from the name itself with no icon.
 */
package net.jalvetra.friend.okno;

import java.util.Map;
import java.util.function.Function;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.task.Task;
import net.jalvetra.friend.task.Crafter;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/**
 * Turns Borya's current task into a line of text, an icon and a marker
 * ({@link #СЕРДЦЕ} or {@link #МОЛНИЯ}, {@link #БЕЗ} for none).
 */
public final class ДелоСтрокой {

	/**
	 * Marker values carried in `Дело.особый`; in the table only "обморок" uses `МОЛНИЯ` and only
	 * "без сознания" uses `СЕРДЦЕ`, every other entry and the unknown-name fallback use `БЕЗ`.
	 */
	public static final int БЕЗ = 0;
	public static final int СЕРДЦЕ = 1;
	public static final int МОЛНИЯ = 2;

	/**
	 * No instances; everything is reached through the static `из`.
	 */
	private ДелоСтрокой() {
	}

	/** One line: the text, an icon to show (EMPTY for none), and a marker. */
	public record Дело(String строка, class_1799 значок, int особый) {
	}

	/**
	 * One table row: the shown text, a function that makes the icon from the entity at lookup
	 * time, and the marker copied into `Дело`.
	 */
	private record Entry(String text, Function<BoryaEntity, class_1799> iconFunction, int mode) {
	}

	/**
	 * A new `class_1799` is built on each call, so callers never share one icon object between
	 * lines.
	 */
	private static Entry simpleEntry(String text, class_1792 item) {
		return new Entry(text, entity -> new class_1799(item), БЕЗ);
	}

	/** Shows one of what he holds in his off hand. */
	private static Entry handEntry(String text) {
		// The icon is taken from his off hand (`method_6079`) at the moment of the call, so it
		// changes as soon as he swaps what he holds.
		return new Entry(text, entity -> entity.method_6079().method_46651(1), БЕЗ);
	}

	/** Shows what the current crafting task is making, or the fallback item. */
	private static Entry craftEntry(String text, class_1792 fallback) {
		// The task is read again inside the function rather than passed in, so it is the task
		// current when `из` applies the icon.
		return new Entry(text, entity -> {
			Task task = entity.tasks().current();
			// Only a task that is a `Мастерит` can supply the crafted item; any other task falls
			// through to `field_8037`.
			class_1799 crafted = task instanceof Crafter crafter
					? crafter.мастерит() : class_1799.field_8037;
			// When `method_7960` is true the fallback item of this row is shown; otherwise one of
			// the crafted item is shown.
			return crafted.method_7960() ? new class_1799(fallback) : crafted.method_46651(1);
		}, БЕЗ);
	}

	/**
	 * Keys must equal `task.name()` exactly, including case, as in "Поесть". `Map.ofEntries`
	 * throws on a duplicate key while the class loads, so every task name may appear only once
	 * here. Several rows share one icon item, for example the chest rows.
	 */
	private static final Map<String, Entry> RESPONSES = Map.ofEntries(
			Map.entry("nothing to do", simpleEntry("Ничего не делает", class_1802.field_8557)),
			Map.entry("дома", simpleEntry("Дома", class_1802.field_8691)),
			Map.entry("ходить за мной", simpleEntry("Идёт за тобой", class_1802.field_8251)),
			Map.entry("добыть дерево", simpleEntry("Рубит дерево для тебя", class_1802.field_8583)),
			Map.entry("Поесть", simpleEntry("Ищет, что поесть", class_1802.field_8176)),
			Map.entry("спать", simpleEntry("Спит", class_1802.field_8789)),
			Map.entry("нести кровать", simpleEntry("Несёт кровать", class_1802.field_8789)),
			Map.entry("дерётся", simpleEntry("Дерётся", class_1802.field_8371)),
			Map.entry("враг атакует", simpleEntry("Прячется от врага", class_1802.field_8255)),
			Map.entry("страх", simpleEntry("Боится", class_1802.field_8073)),
			Map.entry("грохот", simpleEntry("Испугался грохота", class_1802.field_8054)),
			Map.entry("укрыться", simpleEntry("Прячется от дождя", class_1802.field_8705)),
			Map.entry("вылез из воды", simpleEntry("Вылез из воды", class_1802.field_17524)),
			Map.entry("цветок", handEntry("Рассматривает цветок")),
			Map.entry("получил", handEntry("Рассматривает подарок")),
			Map.entry("рыба", handEntry("Рассматривает рыбу")),
			Map.entry("отдаёт обратно", handEntry("Отдаёт тебе вещь")),
			Map.entry("поднимает, что ты бросил",
					new Entry("Подбирает, что ты бросил", ДелоСтрокой::thrownItem, БЕЗ)),
			Map.entry("замурован", simpleEntry("Выбирается из ловушки", class_1802.field_8403)),
			Map.entry("уступает", simpleEntry("Уступает тебе место", class_1802.field_8118)),
			Map.entry("ворчит на тебя", simpleEntry("Ворчит на тебя", class_1802.field_39057)),
			Map.entry("сказать тебе", simpleEntry("Хочет тебе что-то сказать", class_1802.field_8674)),
			Map.entry("издали", simpleEntry("Смотрит издали", class_1802.field_27070)),
			Map.entry("разобрать стройку", simpleEntry("Разбирает свою стройку", class_1802.field_20412)),
			Map.entry("копает себе землю", simpleEntry("Копает себе землю", class_1802.field_8831)),
			Map.entry("рубит себе дерево", simpleEntry("Рубит себе дерево", class_1802.field_8583)),
			Map.entry("делает топор", craftEntry("Делает топор", class_1802.field_8406)),
			Map.entry("делает кирку", craftEntry("Делает кирку", class_1802.field_8647)),
			Map.entry("делает лопату", craftEntry("Делает лопату", class_1802.field_8876)),
			Map.entry("делает мотыгу", craftEntry("Делает мотыгу", class_1802.field_8167)),
			Map.entry("делает меч", craftEntry("Делает меч", class_1802.field_8091)),
			Map.entry("идёт за камнем", simpleEntry("Идёт за камнем", class_1802.field_20412)),
			Map.entry("копает себе камень", simpleEntry("Копает себе камень", class_1802.field_20412)),
			Map.entry("просит булыжник", simpleEntry("Просит булыжник", class_1802.field_20412)),
			Map.entry("берёт булыжник из сундука", simpleEntry("Берёт булыжник из сундука", class_1802.field_8106)),
			Map.entry("берёт дерево из сундука", simpleEntry("Берёт дерево из сундука", class_1802.field_8106)),
			Map.entry("кладёт дерево в сундук", simpleEntry("Кладёт дерево в сундук", class_1802.field_8106)),
			Map.entry("берёт инструмент из сундука", simpleEntry("Берёт инструмент из сундука", class_1802.field_8106)),
			Map.entry("ставит верстак", simpleEntry("Ставит верстак", class_1802.field_8465)),
			Map.entry("забирает свой верстак", simpleEntry("Забирает свой верстак", class_1802.field_8465)),
			Map.entry("делает себе вещи", simpleEntry("Делает себе вещи", class_1802.field_8465)),
			Map.entry("идёт за деревом", simpleEntry("Идёт за деревом", class_1802.field_8583)),
			Map.entry("просит дерево", simpleEntry("Просит дерево", class_1802.field_8583)),
			Map.entry("берёт железо из сундука", simpleEntry("Берёт железо из сундука", class_1802.field_8106)),
			Map.entry("берёт топливо из сундука", simpleEntry("Берёт топливо из сундука", class_1802.field_8106)),
			Map.entry("просит железо", simpleEntry("Просит железо", class_1802.field_8620)),
			Map.entry("ставит печку", simpleEntry("Ставит печку", class_1802.field_8732)),
			Map.entry("плавит железо", simpleEntry("Плавит железо", class_1802.field_8732)),
			Map.entry("просит вернуть", simpleEntry("Просит вернуть своё", class_1802.field_8732)),
			Map.entry("подбирает своё у печки", simpleEntry("Подбирает своё у печки", class_1802.field_8732)),
			Map.entry("забирает свою печку", simpleEntry("Забирает свою печку", class_1802.field_8732)),
			Map.entry("делает нагрудник", craftEntry("Делает нагрудник", class_1802.field_8523)),
			Map.entry("делает поножи", craftEntry("Делает поножи", class_1802.field_8396)),
			Map.entry("делает ботинки", craftEntry("Делает ботинки", class_1802.field_8660)),
			Map.entry("делает шлем", craftEntry("Делает шлем", class_1802.field_8743)),
			Map.entry("делает щит", craftEntry("Делает щит", class_1802.field_8255)),
			Map.entry("берёт блоки из сундука", simpleEntry("Берёт блоки из сундука", class_1802.field_8106)),
			Map.entry("кладёт лишние блоки в сундук", simpleEntry("Кладёт лишние блоки в сундук", class_1802.field_8106)),
			Map.entry("собирает саженцы", simpleEntry("Собирает саженцы", class_1802.field_17535)),
			Map.entry("кладёт саженцы в сундук", simpleEntry("Кладёт саженцы в сундук", class_1802.field_8106)),
			Map.entry("берёт саженцы из сундука", simpleEntry("Берёт саженцы из сундука", class_1802.field_8106)),
			Map.entry("сажает рощу", simpleEntry("Сажает рощу", class_1802.field_17535)),
			Map.entry("идёт домой", simpleEntry("Идёт домой", class_1802.field_8691)),
			Map.entry("ждёт у входа", simpleEntry("Ждёт тебя у входа", class_1802.field_8810)),
			Map.entry("в своей шахте", simpleEntry("В своей шахте", class_1802.field_8403)),
			Map.entry("обморок", new Entry("В обмороке", entity -> class_1799.field_8037, МОЛНИЯ)),
			Map.entry("без сознания", new Entry("Без сознания", entity -> class_1799.field_8037, СЕРДЦЕ))
	);

	/**
	 * Used instead of any table row whenever `ordered()` is true, whatever the current task is.
	 */
	private static final Entry ORDER = simpleEntry("Выполняет приказ", class_1802.field_8895);

	/**
	 * Depends on the "nothing to do" key staying in `RESPONSES`. Without it `NOTHING` is null, and
	 * `из` would fail on a null `task.name()` or on `NOTHING.text()`.
	 */
	private static final Entry NOTHING = RESPONSES.get("nothing to do");

	/** The item thrown to him while it is still there, else one of what is in his main hand. */
	private static class_1799 thrownItem(BoryaEntity entity) {
		// The thrown item is preferred only while it is non-null and `method_5805` is true.
		// Otherwise the main hand (`method_6047`) is shown.
		class_1542 thrown = entity.брошеноМне();
		if (thrown != null && thrown.method_5805()) {
			return thrown.method_6983().method_46651(1);
		}
		return entity.method_6047().method_46651(1);
	}

	/** Builds the line for what Borya is currently doing. */
	public static Дело из(BoryaEntity entity) {
		Task task = entity.tasks().current();
		// Precedence: an order wins, then no task gives `NOTHING`, then the name lookup. Only the
		// lookup can yield null.
		Entry entry = entity.ordered() ? ORDER
				: (task == null ? NOTHING : RESPONSES.get(task.name()));
		// Reached only for a task whose name has no row, so `task` is non-null here.
		if (entry == null) {
			String name = task.name();
			// The name is shown with its first letter upper-cased, e.g. "копает" becomes "Копает".
			// An empty name shows the "nothing to do" text, "Ничего не делает", which also avoids
			// `charAt(0)` on an empty string.
			String text = name.isEmpty() ? NOTHING.text()
					: Character.toUpperCase(name.charAt(0)) + name.substring(1);
			return new Дело(text, class_1799.field_8037, БЕЗ);
		}
		// The icon function runs now, against the entity as it is at this call.
		return new Дело(entry.text(), entry.iconFunction().apply(entity), entry.mode());
	}
}
