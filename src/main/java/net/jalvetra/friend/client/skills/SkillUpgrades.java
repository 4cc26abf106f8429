/*
 * Sequences tier-up animations for skill branches so that only one plays at a time. The
 * constructor fixes a clockwise order of branches. Each frame, кадр advances the running
 * animations and finishes one once it has played out, moving the shown tier in SkillTiers up to
 * its target. Once nothing is playing and ЖДАТЬ_МС has passed since the first frame, it starts the
 * next branch whose real tier is above its shown tier. занят tells callers whether any branch is
 * still waiting or playing.
 */
package net.jalvetra.friend.client.skills;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.jalvetra.friend.skills.SkillTiers;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Режиссёр повышений: очередь «кто и когда поднял ступень». Веток много, а одновременно играет
 * одна. Берёт следующую из ожидающих по часовой, не раньше чем через {@link #ЖДАТЬ_МС} после
 * открытия и только когда никакое другое повышение не играет. Играет повышение — ведёт
 * обрыв старого значка и расправку нового.
 */
@Environment(EnvType.CLIENT)
final class SkillUpgrades {

	/** Пауза от открытия до первого повышения. */
	static final long ЖДАТЬ_МС = 1845L;

	/** Ветки в порядке часовой стрелки — повышения идут кругом. */
	private final List<SkillHover> поЧасовой;

	private long открыт = Long.MIN_VALUE;
	private int где; // чья очередь по списку

	SkillUpgrades(Collection<SkillHover> ветки) {
		this.поЧасовой = new ArrayList<>(ветки);
		// floorMod brings the angles into 0..359, so a branch at -90 sorts as 270, after one at
		// 180.
		this.поЧасовой.sort(Comparator.comparingInt(h -> Math.floorMod(h.ветка.угол(), 360)));
	}

	/** Какая-то ветка ждёт повышения или уже его играет. */
	boolean занят() {
		for (SkillHover h : поЧасовой) {
			if (h.пов != null || ждёт(h)) return true;
		}
		return false;
	}

	private static boolean ждёт(SkillHover h) {
		return SkillTiers.ступень(h.ветка.id()) > SkillTiers.показано(h.ветка.id());
	}

	/** Ведёт анимации и запускает следующие. {@code старыйЗначок} — для обрыва при «разбиться». */
	void кадр(long now, Function<SkillHover, SkillArt.ImageData> старыйЗначок) {
		if (открыт == Long.MIN_VALUE) открыт = now; // ждём и при первом появлении, а не с пустого кадра
		SkillHover идёт = null;
		for (SkillHover h : поЧасовой) {
			if (h.пов == null) continue;
			String id = h.ветка.id();
			if (SkillTiers.показано(id) != h.пов.старая || SkillTiers.ступень(id) < h.пов.в) {
				h.снятьПовышение(); // ступень изменилась, пока играло — снимаем повышение
				continue;
			}
			// The old icon shatters 690 ms after the animation starts, and the разбит check guards
			// the call.
			if (!h.пов.разбит && now - h.пов.t0 >= 690L) h.разбить(now, старыйЗначок.apply(h));
			if (h.доиграло(now)) {
				SkillTiers.показать(id, h.пов.в); // новый значок на месте — снимок догоняет
				h.пов = null;
			} else идёт = h;
		}
		if (идёт != null || now < открыт + ЖДАТЬ_МС) return;
		int n = поЧасовой.size();
		for (int i = 0; i < n; i++) {
			// The search starts at где and wraps around. With n=4, где=2 and only index 0 waiting,
			// i=2 gives (2+2)%4=0. Storing that index makes the next search begin at the branch
			// just started.
			SkillHover h = поЧасовой.get((где + i) % n);
			if (ждёт(h)) {
				где = (где + i) % n;
				h.начатьПовышение(now);
				return; // по одной за раз
			}
		}
	}
}
