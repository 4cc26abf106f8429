/*
 * Serves the chest-visiting tasks, which call начать() once, then тик() every tick until it
 * returns ГОТОВО or НЕ_ДОШЁЛ, and закрыть() if cancelled. тик() moves шаг from walking (0) to open
 * (1), done (2) and closed (3). ПАУЗА idle ticks of looking at the chest separate the steps. The
 * given action runs once, on the container of the opened chest.
 */
package net.jalvetra.friend.task;

import java.util.function.Consumer;

import net.jalvetra.friend.box.Box;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Общий кирпич для визит-задач: «идти к сундуку → встать → открыть → действие
 * → пауза → закрыть». Задачи отличаются только действием посередине.
 */
final class ChestVisit {

    /** Не дошёл к сундуку за столько тиков — отступаем. */
    static final int ДОЙТИ = 1200;
    /** Пауза в тиках между открытием, действием и закрытием. */
    static final int ПАУЗА = 10;

    /** Куда идём / с чем работаем; {@code null} — ещё не начало. */
    private class_2338 сундук;
    /** 0 — идёт к сундуку, 1 — открыт, ждёт действия, 2 — действие сделано, 3 — закрыт. */
    private int шаг;
    /**
     * Idle ticks left; each тик uses one before the next step can run.
     */
    private int пауза;
    /**
     * Tick at which walking began; it measures the ДОЙТИ timeout.
     */
    private int начал;
    /** Навигация к сундуку. */
    private final SendThrottle посылка = new SendThrottle();

    /** Исход одного {@link #тик} — что задаче делать дальше. */
    enum ChestStatus { ИДЁТ, ГОТОВО, НЕ_ДОШЁЛ }

    /** Запомнить цель и обнулить машину. */
    void начать(final BoryaEntity who, final class_2338 сундук) {
        this.сундук = сундук;
        шаг = 0;
        пауза = 0;
        начал = who.field_6012;
        посылка.сброс();
    }

    /** Куда идём. */
    class_2338 сундук() { return сундук; }

    /**
     * Один тик визита. {@code дело} зовётся один раз, после паузы при открытой
     * крышке, с содержимым {@code Box.at(...)}. Возвращает: ИДЁТ — ещё не
     * дошли / отыгрывают открытие-закрытие; ГОТОВО — крышка закрыта, визит
     * окончен; НЕ_ДОШЁЛ — сундука нет / не достать / вышел таймаут, задача
     * должна отступить.
     */
    ChestStatus тик(final class_3218 мир, final BoryaEntity who,
                    final Consumer<class_1263> дело) {
        // Every tick fails until начать() has set a target.
        if (сундук == null) return ChestStatus.НЕ_ДОШЁЛ;

        if (шаг == 0) {
            double dx = who.method_23317() - (сундук.method_10263() + 0.5);
            double dz = who.method_23321() - (сундук.method_10260() + 0.5);
            // Counts as arrived within 1.8 blocks of the block centre horizontally and under 2.5
            // vertically; e.g. dx = dz = 1.2 gives about 1.70, which arrives.
            if (Math.hypot(dx, dz) <= 1.8 && Math.abs(who.method_23318() - сундук.method_10264()) < 2.5) {
                стоп(who);
                // The block must still be a class_2281, and Box.at must find contents; otherwise
                // the visit fails.
                if (!(мир.method_8320(сундук).method_26204() instanceof class_2281) || Box.at(мир, сундук) == null)
                    return ChestStatus.НЕ_ДОШЁЛ;
                Box.open(мир, сундук);
                Gaze.глазами(who, class_243.method_24953(сундук));
                шаг = 1;
                пауза = ПАУЗА;
                return ChestStatus.ИДЁТ;
            }
            // E.g. a walk started at tick 1000 gives up once the tick passes 2200.
            if (who.field_6012 - начал > ДОЙТИ) return ChestStatus.НЕ_ДОШЁЛ;
            посылка.к(who, сундук, class_243.method_24953(сундук), 1.5);
            return ChestStatus.ИДЁТ;
        }

        Gaze.глазами(who, class_243.method_24953(сундук));
        // With ПАУЗА 10, the lid stays open 10 idle ticks before the action and 10 ticks after it.
        if (пауза > 0) { пауза--; return ChestStatus.ИДЁТ; }

        if (шаг == 1) {
            // Крышка открыта — делаем дело и машем рукой.
            class_1263 ящик = Box.at(мир, сундук);
            if (ящик != null) {
                дело.accept(ящик);
                // After the action, both the chest and the bag are notified through method_5431.
                ящик.method_5431();
                who.bag().method_5431();
            }
            who.method_6104(class_1268.field_5808);
            шаг = 2;
            пауза = ПАУЗА;
            return ChestStatus.ИДЁТ;
        }

        // Шаг 2: закрыть крышку — визит окончен.
        Box.close(мир, сундук);
        шаг = 3;
        return ChestStatus.ГОТОВО;
    }

    /** На отмену: закрыть крышку, если она ещё открыта. */
    void закрыть(final class_3218 мир) {
        // Only steps 1 and 2 have the lid open; resetting шаг to 0 makes a repeat call do nothing.
        if (сундук != null && (шаг == 1 || шаг == 2)) Box.close(мир, сундук);
        шаг = 0;
    }

    /** Остановить посылку (навигацию) — для веток «не дошли / отмена». */
    void стоп(final BoryaEntity who) {
        if (посылка.идёт(who)) who.stop();
    }
}
