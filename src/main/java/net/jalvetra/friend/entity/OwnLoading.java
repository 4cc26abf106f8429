/*
 * Keeps chunks loaded around each Borya and saves each Borya's last chunk, per world, so it can be
 * loaded again after a restart. While a Borya lives, держать moves a lasting ticket after it
 * whenever its chunk or the set radius changes, and records that chunk by UUID. отпустить drops
 * the ticket and, for most removal reasons, forgets the chunk. On server start, разбудить puts a
 * temporary ticket on every remembered chunk in every world. The map где is the only saved state:
 * method_75 writes it and load reads it back.
 */
package net.jalvetra.friend.entity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.mind.Settings;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3230;
import net.minecraft.class_7225;

/**
 * Своя прогрузка: держит загруженными куски, где стоят Бори, и помнит эти места между запусками сервера.
 */
public final class OwnLoading extends class_18 {

	private static final String ИМЯ = "mcfriend_own_loading";

	public static final class_18.class_8645<OwnLoading> FACTORY = new class_18.class_8645<>(OwnLoading::new, OwnLoading::load, null);

	/** Билет на кусок, где сейчас стоит Боря. */
	public static final class_3230<class_1923> БИЛЕТ =
			class_3230.method_14291("mcfriend_borya",
					Comparator.comparingLong(class_1923::method_8324));

	/** Срок билета-будильника. */
	private static final int БУДИТЬ = 1200;

	/** Временный билет, которым после запуска будим сохранённые места Борь. */
	public static final class_3230<class_1923> БУДИЛЬНИК =
			class_3230.method_20628("mcfriend_borya_wake",
					Comparator.comparingLong(class_1923::method_8324), БУДИТЬ);

	/** Последний кусок каждого Бори по его UUID. */
	private final Map<java.util.UUID, Long> где = new HashMap<>();

	/**
	 * Returns the one shared instance stored in this world's saved data under ИМЯ, built through
	 * FACTORY on first use, so держать, отпустить and разбудить all work on the same map.
	 */
	public static OwnLoading of(class_3218 level) {
		return level.method_17983().method_17924(FACTORY, ИМЯ);
	}

	/** Будим сохранённые места после запуска сервера. */
	public static void register() {
		ServerLifecycleEvents.SERVER_STARTED.register(OwnLoading::разбудить);
	}

	/** Ставит будильник на каждое сохранённое место Бори во всех мирах. */
	private static void разбудить(net.minecraft.server.MinecraftServer server) {
		// The radius is read now, so a saved chunk wakes with the radius set today, not the one in
		// use when it was saved.
		int радиус = Settings.get().ownLoading();
		for (class_3218 level : server.method_3738()) {
			for (Map.Entry<java.util.UUID, Long> е : of(level).где.entrySet()) {
				class_1923 кусок = new class_1923(е.getValue());
				// This ticket is never removed here; it lapses on its own after БУДИТЬ (1200)
				// ticks.
				level.method_14178().method_17297(БУДИЛЬНИК, кусок, радиус, кусок);
				McFriend.LOGGER.info("Своя прогрузка: бужу место Бори {} в {}, кусок {}",
						е.getKey(), level.method_27983().method_29177(), кусок);
			}
		}
	}

	/** Переносит билет за Борей, если сменился кусок или радиус, и запоминает место. */
	static void держать(BoryaEntity боря) {
		class_3218 level = (class_3218) боря.method_37908();
		class_1923 здесь = боря.method_31476();
		int радиус = Settings.get().ownLoading();
		// Nothing changed since the last call, so the ticket and the map are left alone; calling
		// this every tick does not re-add tickets.
		if (здесь.equals(боря.билетГде) && радиус == боря.билетРадиус) {
			return;
		}
		class_3215 куски = level.method_14178();
		// The new ticket goes on before the old one comes off, so chunks covered by both areas
		// never drop out in between; moving one chunk east keeps the shared columns loaded
		// throughout.
		куски.method_17297(БИЛЕТ, здесь, радиус, здесь);
		if (боря.билетГде != null) {
			// Removal repeats the exact chunk and radius used when adding, which is why both are
			// kept on the Borya.
			куски.method_17300(БИЛЕТ, боря.билетГде, боря.билетРадиус, боря.билетГде);
		}
		боря.билетГде = здесь;
		боря.билетРадиус = радиус;
		OwnLoading данные = of(level);
		данные.где.put(боря.method_5667(), здесь.method_8324());
		// Marks the data as changed so the new place is written on the next save.
		данные.method_80();
	}

	/**
	 * Снимает билет Бори. При выгрузке место остаётся в памяти, при любом другом уходе — забывается.
	 */
	static void отпустить(BoryaEntity боря, class_1297.class_5529 почему) {
		class_3218 level = (class_3218) боря.method_37908();
		if (боря.билетГде != null) {
			level.method_14178().method_17300(БИЛЕТ, боря.билетГде, боря.билетРадиус, боря.билетГде);
			боря.билетГде = null;
		}
		// For these two reasons the saved chunk is kept for разбудить on the next start; any other
		// reason falls through and forgets it.
		if (почему == class_1297.class_5529.field_27000 || почему == class_1297.class_5529.field_27001) {
			return;
		}
		OwnLoading данные = of(level);
		// Marks dirty only when an entry was really removed, so a repeat call forces no save.
		if (данные.где.remove(боря.method_5667()) != null) {
			данные.method_80();
		}
	}

	@Override
	public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
		class_2487 все = new class_2487();
		for (Map.Entry<java.util.UUID, Long> е : где.entrySet()) {
			все.method_10544(е.getKey().toString(), е.getValue());
		}
		tag.method_10566("borya", все);
		return tag;
	}

	public static OwnLoading load(class_2487 tag, class_7225.class_7874 registries) {
		OwnLoading данные = new OwnLoading();
		class_2487 все = tag.method_10562("borya");
		for (String ключ : все.method_10541()) {
			try {
				// A key that is not a valid UUID makes fromString throw; only that entry is
				// dropped and the rest still load.
				данные.где.put(java.util.UUID.fromString(ключ), все.method_10537(ключ));
			} catch (IllegalArgumentException e) {
				// битый ключ — пропускаем
			}
		}
		return данные;
	}
}
