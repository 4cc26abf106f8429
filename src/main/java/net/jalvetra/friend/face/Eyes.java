/*
 * The gaze and expression controller of a faced entity. On the server tasks set where to look
 * through sources of fixed rank (a flinch, a look back, a head turn, work, guarding, examining,
 * the task's own look, the walker's legs, and for a head of its own the wand or the nearest
 * player); each tick the highest live source wins. The head follows the winner once the pupils
 * cannot reach it or the gaze has stayed skewed past the panel's patience, and stops within
 * ПРЯМО degrees. Expressions come from a task or a line (выходка), a fight state renewed every
 * tick (бой) and passing faces (мимоходом); blinks are drawn from Blink. Everything the client
 * needs goes out as one Face tag in the entity's tracked data, with the id of a watched entity
 * beside it. On the client the вести* calls ease pupils, size, lids, the trick and the idle drift
 * once per frame before FaceLayer reads them; a Кукла attached by a screen replaces all of that.
 */
package net.jalvetra.friend.face;

import java.util.List;
import java.util.Random;

import net.jalvetra.friend.debug.Откуда;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2945;
import net.minecraft.class_3532;

/**
 * Глаза: куда смотреть, что показать лицом и как это выглядит на клиенте.
 */
public class Eyes {

    // ── настройки ─────────────────────────────────────────────────────────────

    /** Косее этого голова идёт за взглядом, как только дойдут зрачки. */
    private static final float КОСО = 25.0F;
    /** Ближе этого угла взгляд прямой: голова встаёт. */
    private static final float ПРЯМО = 3.0F;
    /** Тиков до полного разгона головы. */
    private static final float РАЗГОН = 5.0F;
    /** Наибольший шаг тела за тик, когда голове не достать. */
    private static final float ШАГ_ТЕЛА = 9.0F;
    /** Насколько тело отпускает голову раньше её предела. */
    private static final float ЗАПАС_ТЕЛА = 10.0F;
    /** Вздрагивая, голова поворачивается во столько раз быстрее. */
    private static final float РЫВОК = 2.0F;
    /** Цель ног держится столько тиков после последнего вызова: ходок зовёт каждый тик. */
    private static final int НОГИ_ДЕРЖАТ = 3;
    /** Лицо боя держится столько тиков после последнего вызова. */
    private static final int БОЙ_ДЕРЖИТ = 3;
    /** Выходка испуга: её не перебивает ни бой, ни реплика. */
    private static final int ИСПУГ = 5;
    /** Испуг на бегу, секунд. */
    private static final float ИСПУГ_НА_БЕГУ = 1.0F;
    /** Зрачки доехали, если ближе этого к цели, в градусах взгляда. */
    private static final float ДОЕХАЛИ = 1.0F;
    /** Точка взгляда сдвинулась меньше этого — лицо заново не шлём. */
    private static final double СДВИГ = 0.05;
    /** Злость опускает веки в полную силу, когда её осталось столько секунд. */
    private static final float ЗЛОСТЬ_ПОЛНАЯ = 3.0F;
    /** Мокрые веки тяжелее на такую долю прищура. */
    private static final float МОКРЫЕ = 0.4F;
    /** Лупоглазыч глядит на игрока не дальше этого. */
    private static final double ВИДИТ_ИГРОКА = 16.0;
    /** Ключ номера существа-цели в метке лица. */
    private static final String КТО = "кто";
    /** Второе моргание двойного — через столько мс после конца первого. */
    private static final long МЕЖДУ_МОРГАНИЯМИ = 120;
    /** Время, за которое выходка почти целиком наплывает и сходит, секунд. */
    private static final float ВЫХОДКА_ЗА = 0.08F;
    /** Запас к сроку выходки на клиенте, на задержку сети, секунд. */
    private static final float ВЫХОДКА_ЗАПАС = 0.25F;
    private static final int НЕ_ЗНАЕМ = Integer.MIN_VALUE;

    // ── кто и где ─────────────────────────────────────────────────────────────

    private final class_1308 хозяин;
    private final class_2940<class_2487> ключ;
    /** Голова своя: глаза сами ставят её и сами находят, куда глядеть. */
    private boolean своя = true;

    public Eyes(class_1308 хозяин, class_2940<class_2487> ключ) {
        this.хозяин = хозяин;
        this.ключ = ключ;
    }

    /**
     * Своя ли голова у глаз. Своя — глаза поворачивают её сами, берут лицо из окна правки и,
     * если им не велели иного, глядят на палочку или на игрока. Не своя — голову ставит
     * управление взглядом сущности по скорости глаз, а куда глядеть, решают её дела.
     */
    public Eyes головаСвоя(boolean своя) {
        this.своя = своя;
        return this;
    }

    /** Начальное значение отслеживаемого лица. */
    public static class_2487 начало() {
        class_2487 метка = Face.CALM.save();
        метка.method_10569(КТО, -1);
        return метка;
    }

    // ── источники взгляда ─────────────────────────────────────────────────────

    /** Источник взгляда; порядок — старшинство. */
    private enum Чей {
        ВЗДРОГНУЛ("вздрогнул", Голова.РЫВКОМ),
        ОГЛЯНУЛСЯ("оглянулся", Голова.КАК_НАДО),
        ГОЛОВОЙ("головой", Голова.ВСЕГДА),
        РАБОТА("работа", Голова.ВСЕГДА),
        СТЕРЕЖЁТ("стережёт", Голова.КАК_НАДО),
        РАЗГЛЯДЫВАЕТ("разглядывает", Голова.КАК_НАДО),
        СМОТРИТ("смотрит", Голова.КАК_НАДО),
        НОГИ("ноги", Голова.КАК_НАДО),
        САМ("сам", Голова.КАК_НАДО);

        final String слово;
        final Голова голова;

        Чей(String слово, Голова голова) {
            this.слово = слово;
            this.голова = голова;
        }
    }

    /** Как голова идёт за взглядом. */
    private enum Голова {
        /** Не идёт: одними глазами. */
        ГЛАЗАМИ,
        /** Когда зрачкам не достать или взгляд косой дольше терпения. */
        КАК_НАДО,
        /** Всегда, пока не встанет прямо. */
        ВСЕГДА,
        /** Всегда и быстро. */
        РЫВКОМ
    }

    /** Куда глядит один источник: существо или точка и до какого тика. */
    private static final class Источник {
        class_1297 кто;
        class_243 точка;
        boolean живая;
        long до;

        boolean есть(long сейчас) {
            return (кто != null || точка != null) && сейчас < до;
        }

        void на(class_1297 кто, long до) {
            this.кто = кто;
            this.точка = null;
            this.живая = true;
            this.до = до;
        }

        void на(class_243 точка, boolean живая, long до) {
            this.кто = null;
            this.точка = точка;
            this.живая = живая;
            this.до = до;
        }

        void снять() {
            кто = null;
            точка = null;
        }

        class_243 где() {
            return кто != null ? кто.method_33571() : точка;
        }
    }

    private final Источник[] источники = new Источник[Чей.values().length];

    {
        for (int i = 0; i < источники.length; i++) источники[i] = new Источник();
    }

    private Источник и(Чей ч) {
        return источники[ч.ordinal()];
    }

    /** Свой взгляд дела поставлен одними глазами (глянуть). */
    private boolean главныйГлазами;
    private String откудаВзгляда;

    /** Смотреть на существо, пока не отпустят. */
    public void смотреть(class_1297 кто) {
        if (кто == null) {
            отпустить();
            return;
        }
        Источник г = и(Чей.СМОТРИТ);
        if (г.кто == кто && !главныйГлазами) return;
        г.на(кто, Long.MAX_VALUE);
        главный(false);
    }

    /** Смотреть в точку, пока не отпустят; {@code живая} — цель живая, и глаза плавают меньше. */
    public void смотреть(class_243 точка, boolean живая) {
        if (точка == null) {
            отпустить();
            return;
        }
        Источник г = и(Чей.СМОТРИТ);
        if (г.кто == null && точка.equals(г.точка) && г.живая == живая && !главныйГлазами) return;
        г.на(точка, живая, Long.MAX_VALUE);
        главный(false);
    }

    /** Глянуть в точку одними глазами, пока не отпустят. */
    public void глянуть(class_243 точка) {
        if (точка == null) {
            отпустить();
            return;
        }
        Источник г = и(Чей.СМОТРИТ);
        if (г.кто == null && точка.equals(г.точка) && главныйГлазами) return;
        г.на(точка, false, Long.MAX_VALUE);
        главный(true);
    }

    private void главный(boolean глазами) {
        главныйГлазами = глазами;
        откудаВзгляда = Откуда.где();
    }

    /** Отпустить взгляд дела. */
    public void отпустить() {
        и(Чей.СМОТРИТ).снять();
        главныйГлазами = false;
        откудаВзгляда = null;
    }

    /** Повернуть к точке голову, даже если зрачки достают, на {@code тиков}. */
    public void глядетьГоловой(class_243 точка, int тиков) {
        на(Чей.ГОЛОВОЙ, точка, тиков);
    }

    /** Оглянуться на точку на {@code тиков}. */
    public void оглянуться(class_243 точка, int тиков) {
        на(Чей.ОГЛЯНУЛСЯ, точка, тиков);
    }

    /** Разглядывать точку {@code тиков}. */
    public void разглядывать(class_243 точка, int тиков) {
        на(Чей.РАЗГЛЯДЫВАЕТ, точка, тиков);
    }

    /** Вздрогнуть и рывком глянуть на точку на {@code тиков}. */
    public void вздрогнуть(class_243 точка, int тиков) {
        if (точка == null) return;
        if (!и(Чей.ВЗДРОГНУЛ).есть(сейчас())) моргнутьСейчас();
        на(Чей.ВЗДРОГНУЛ, точка, тиков);
    }

    private void на(Чей ч, class_243 точка, int тиков) {
        if (точка == null) return;
        и(ч).на(точка, false, сейчас() + Math.max(1, тиков));
    }

    /** Стеречь существо, пока не скажут иначе; null — никого. */
    public void стеречь(class_1297 кого) {
        Источник с = и(Чей.СТЕРЕЖЁТ);
        if (кого == null) {
            с.снять();
        } else if (с.кто != кого) {
            с.на(кого, Long.MAX_VALUE);
        }
    }

    /** Кого стережёт, или null. */
    public class_1297 стережёт() {
        Источник с = и(Чей.СТЕРЕЖЁТ);
        return с.есть(сейчас()) ? с.кто : null;
    }

    /** Куда ходок смотрел бы сам; {@code работа} — он что-то делает руками там. */
    public void ноги(class_243 куда, boolean работа) {
        if (куда == null) return;
        и(работа ? Чей.РАБОТА : Чей.НОГИ).на(куда, false, сейчас() + НОГИ_ДЕРЖАТ);
    }

    /** На кого смотрит дело, или null. */
    public class_1297 кто() {
        return и(Чей.СМОТРИТ).кто;
    }

    /** В какую точку смотрит дело (тот же объект, что дали), или null. */
    public class_243 точка() {
        return и(Чей.СМОТРИТ).точка;
    }

    /** Взгляд дела поставлен одними глазами. */
    public boolean глазами() {
        return главныйГлазами && (кто() != null || точка() != null);
    }

    /** Где в коде поставили взгляд дела, для журнала. */
    public String откудаВзгляда() {
        return откудаВзгляда;
    }

    /** Оглядывается: на звук, вздрогнув или повернув голову. */
    public boolean оглядывается() {
        long сейчас = сейчас();
        return и(Чей.ОГЛЯНУЛСЯ).есть(сейчас) || и(Чей.ВЗДРОГНУЛ).есть(сейчас)
                || и(Чей.ГОЛОВОЙ).есть(сейчас);
    }

    /** Глаза дошли до цели дела: она главная сейчас и зрачки на ней. */
    public boolean наЦели() {
        return итог == Чей.СМОТРИТ && итогДоехал;
    }

    /** Насколько зрачки могут уйти вбок, в градусах взгляда. */
    public float ходЗрачков() {
        return лицо.pupilReach();
    }

    /** Голова сейчас идёт за взглядом. */
    public boolean ведётГолову() {
        return ведёт;
    }

    /** Голову сейчас ставят глаза. */
    public boolean ставитГолову() {
        return итог != null && режим != Голова.ГЛАЗАМИ && !хозяин.method_37908().field_9236;
    }

    /** Скорость поворота головы за тик; стоит, пока голова не ведёт. */
    public int getHeadRotSpeed() {
        return ведёт ? Math.max(1, Math.round(скоростьВбок)) : своя ? Math.round(FacePanel.headSpeed()) : 0;
    }

    /** Насколько голова может уйти от тела. */
    public int getMaxHeadYRot() {
        return Math.round(FacePanel.headLimit());
    }

    /** Куда глаза смотрят на деле, или null. */
    public class_243 итогЦель() {
        return итогТочка;
    }

    /** Чей взгляд победил. */
    public String итогЧей() {
        return итог == null ? "" : итог.слово + (итог == Чей.СМОТРИТ && главныйГлазами ? ", глазами" : "");
    }

    /** Кого победивший перебил, через запятую. */
    public String итогМимо() {
        return итогМимо;
    }

    /** Ударили: рывком на обидчика и испуг. */
    public void ударили(class_1282 чем) {
        class_1297 кто = чем.method_5529() != null ? чем.method_5529() : чем.method_5526();
        long до = сейчас() + Math.max(1, Math.round(FacePanel.hurtLook() * 20.0F));
        if (!и(Чей.ВЗДРОГНУЛ).есть(сейчас())) моргнутьСейчас();
        if (кто != null && кто != хозяин) {
            и(Чей.ВЗДРОГНУЛ).на(кто, до);
        } else if (чем.method_5510() != null) {
            и(Чей.ВЗДРОГНУЛ).на(чем.method_5510(), false, до);
        }
        начать(выходка, ИСПУГ, лицо.hurtBack());
        откудаЛица = Откуда.где();
    }

    // ── выходки ───────────────────────────────────────────────────────────────

    /** Выходка в одном месте: номер лица, с какого и до какого тика. */
    private static final class Слот {
        int код;
        int номер;
        long с;
        long до;

        boolean есть(long сейчас) {
            return код != 0 && сейчас < до;
        }

        /** Сколько секунд выходка держится от начала до конца; 0 — пока не снимут. */
        float держит() {
            return до == Long.MAX_VALUE ? 0.0F : (до - с) / 20.0F;
        }
    }

    private final Слот выходка = new Слот();
    private final Слот бой = new Слот();
    private final Слот мимоходом = new Слот();
    private int номерВыходки;
    private long обязательноеДо = Long.MIN_VALUE;
    private String откудаЛица;

    /** Показать лицо {@code лицо} на {@code секунд}; 0 — ничего. */
    public void выходка(int лицо, float секунд) {
        if (лицо == 0) return;
        начать(выходка, лицо, секунд);
        откудаЛица = Откуда.где();
    }

    /** Лицо реплики; откуда оно, реплика говорит сама через {@link #откудаЛица(String)}. */
    public void лицоРеплики(int лицо, float секунд) {
        if (лицо == 0) return;
        начать(выходка, лицо, секунд);
    }

    /** Продлить идущую выходку {@code лицо} до {@code секунд} от сейчас. */
    public void продлить(int лицо, float секунд) {
        if (Math.abs(выходка.код) == Math.abs(лицо) && выходка.есть(сейчас())) {
            выходка.до = Math.max(выходка.до, сейчас() + Math.max(1, Math.round(секунд * 20.0F)));
        } else {
            выходка(лицо, секунд);
        }
    }

    /** Продлить лицо реплики. */
    public void продлитьРеплики(int лицо, float секунд) {
        if (Math.abs(выходка.код) == Math.abs(лицо) && выходка.есть(сейчас())) {
            выходка.до = Math.max(выходка.до, сейчас() + Math.max(1, Math.round(секунд * 20.0F)));
        } else {
            лицоРеплики(лицо, секунд);
        }
    }

    /** Мимолётное лицо: видно, только пока нет другого. */
    public void мимоходом(int лицо, float секунд) {
        if (лицо == 0) return;
        начать(мимоходом, лицо, секунд);
    }

    /** Погасить лицо {@code лицо}, где бы оно ни шло. */
    public void погасить(int лицо) {
        if (лицо == 0) return;
        long сейчас = сейчас();
        for (Слот с : new Слот[]{выходка, мимоходом, бой}) {
            if (Math.abs(с.код) == Math.abs(лицо) && с.есть(сейчас)) с.до = сейчас;
        }
    }

    /** Лицо боя; держится, пока его зовут каждый тик. */
    public void бой(int лицо) {
        long сейчас = сейчас();
        if (лицо == 0) {
            бой.до = сейчас;
            return;
        }
        if (бой.есть(сейчас) && бой.код == лицо) {
            бой.до = сейчас + БОЙ_ДЕРЖИТ;
            return;
        }
        бой.код = лицо;
        бой.номер = ++номерВыходки;
        бой.с = сейчас;
        бой.до = сейчас + БОЙ_ДЕРЖИТ;
    }

    /** В бою ли лицо: тогда чужие лица не ставятся, кроме обязательных. */
    public boolean охотится() {
        return бой.есть(сейчас());
    }

    /** Следующие {@code секунд} лицо реплики сильнее лица боя. */
    public void обязательное(float секунд) {
        обязательноеДо = сейчас() + Math.max(1, Math.round(секунд * 20.0F));
    }

    /** Какое лицо видно сейчас; 0 — никакого. */
    public int выходкаСейчас() {
        Слот с = показан(сейчас());
        return с == null ? 0 : Math.abs(с.код);
    }

    /** Идёт ли какая-нибудь выходка. */
    public boolean выходкаИдёт() {
        return показан(сейчас()) != null;
    }

    /** Играет ли испуг. */
    public boolean испугИграет() {
        return выходкаСейчас() == ИСПУГ;
    }

    /** Побежал от злого: испуг на миг. */
    public void наБегу() {
        if (!испугИграет()) моргнутьСейчас();
        начать(выходка, ИСПУГ, ИСПУГ_НА_БЕГУ);
        откудаЛица = Откуда.где();
    }

    /** Где в коде поставили лицо. */
    public String откудаЛица() {
        return откудаЛица;
    }

    public void откудаЛица(String откуда) {
        this.откудаЛица = откуда;
    }

    private void начать(Слот с, int лицо, float секунд) {
        long сейчас = сейчас();
        с.код = лицо;
        с.номер = ++номерВыходки;
        с.с = сейчас;
        с.до = сейчас + Math.max(1, Math.round(секунд * 20.0F));
    }

    /** Чья выходка видна: испуг, обязательная реплика, бой, выходка, мимолётное. */
    private Слот показан(long сейчас) {
        if (выходка.есть(сейчас) && (Math.abs(выходка.код) == ИСПУГ || сейчас < обязательноеДо)) return выходка;
        if (бой.есть(сейчас)) return бой;
        if (выходка.есть(сейчас)) return выходка;
        if (мимоходом.есть(сейчас)) return мимоходом;
        return null;
    }

    // ── состояния и моргание ──────────────────────────────────────────────────

    private float злость;
    private boolean злостьВажная;
    private boolean мокрый;
    private int номерМоргания;
    private long моргнутьВ = Long.MIN_VALUE;
    private long неМоргатьДо = Long.MIN_VALUE;
    private long шалостьВ = Long.MIN_VALUE;

    /** Злится ещё {@code секунд}; при {@code важное} лицо отдано важному делу. */
    public void злиться(float секунд, boolean важное) {
        злость = Math.max(0.0F, секунд);
        злостьВажная = важное;
    }

    /** Мокрый или нет. */
    public void состояние(boolean мокрый) {
        this.мокрый = мокрый;
    }

    /** Не моргать {@code тиков}. */
    public void неМоргать(int тиков) {
        неМоргатьДо = Math.max(неМоргатьДо, сейчас() + тиков);
    }

    /** Моргнуть сейчас. */
    public void моргнутьСейчас() {
        моргнуть(false);
    }

    private void моргнуть(boolean двойное) {
        номерМоргания += двойное ? 2 : 1;
        моргнутьВ = сейчас() + паузаМоргания();
    }

    private int паузаМоргания() {
        float среднее = FacePanel.blinkEvery();
        int пол = Math.max(1, Math.round(среднее * 20.0F / 4.0F));
        return Blink.gap(хозяин.method_59922().method_43058(), среднее, пол);
    }

    // ── сервер: тик ───────────────────────────────────────────────────────────

    private Face лицо = Face.CALM;
    private int отправленКто = -1;

    private Чей итог;
    private class_243 итогТочка;
    private class_1297 итогКто;
    private boolean итогЖивая;
    private String итогМимо = "";
    private boolean итогДоехал;
    private Голова режим = Голова.ГЛАЗАМИ;

    private boolean ведёт;
    private int косоТиков;
    private int ведётТиков;
    private float скоростьВбок = FacePanel.headSpeed();
    private float скоростьНаклона = FacePanel.headSpeed();
    /** Зрачки на сервере, в градусах взгляда от головы: вбок и вверх. */
    private float зрВбок, зрВверх;
    private float былYaw = Float.NaN, былPitch;
    private long былБлинкПанели = -1;

    private long сейчас() {
        return хозяин.method_37908().method_8510();
    }

    /** Тик глаз; на сервере выбирает взгляд, ведёт голову и шлёт лицо. */
    public void tick() {
        class_1937 мир = хозяин.method_37908();
        if (мир.field_9236) {
            тикКлиента();
            return;
        }
        long сейчас = мир.method_8510();
        boolean спит = хозяин.method_6113() || !хозяин.method_5805();
        забытьУшедших(мир);
        if (своя) сам(мир, сейчас);
        выбрать(сейчас, спит);
        голова(сейчас);
        моргать(сейчас, спит);
        if (своя) шалить(сейчас);
        отправить(сейчас, спит);
    }

    /** Пропавших, умерших и ушедших в другой мир глаза не держат. */
    private void забытьУшедших(class_1937 мир) {
        for (Чей ч : Чей.values()) {
            Источник и = и(ч);
            if (и.кто != null && (и.кто.method_31481() || !и.кто.method_5805() || и.кто.method_37908() != мир)) {
                и.снять();
            }
        }
    }

    /** Своя голова: палочка, а без неё — ближний игрок, если окно велит. */
    private void сам(class_1937 мир, long сейчас) {
        Источник с = и(Чей.САМ);
        class_243 палочка = EyeWand.target(мир);
        if (палочка != null) {
            с.на(палочка, EyeWand.alive(), сейчас + 2);
            return;
        }
        class_1297 игрок = FacePanel.watchPlayer() ? мир.method_18460(хозяин, ВИДИТ_ИГРОКА) : null;
        if (игрок != null) {
            с.на(игрок, сейчас + 2);
        } else {
            с.снять();
        }
    }

    private void выбрать(long сейчас, boolean спит) {
        итог = null;
        итогТочка = null;
        итогКто = null;
        итогЖивая = false;
        StringBuilder мимо = new StringBuilder();
        if (!спит) {
            for (Чей ч : Чей.values()) {
                Источник и = и(ч);
                if (!и.есть(сейчас)) continue;
                if (итог == null) {
                    итог = ч;
                    итогКто = и.кто;
                    итогТочка = и.где();
                    итогЖивая = и.живая;
                } else {
                    if (мимо.length() > 0) мимо.append(", ");
                    мимо.append(ч.слово);
                }
            }
        }
        итогМимо = мимо.toString();
        режим = итог == null ? Голова.ГЛАЗАМИ
                : итог == Чей.СМОТРИТ && главныйГлазами ? Голова.ГЛАЗАМИ
                : итог == Чей.САМ && !FacePanel.turnHead() ? Голова.ГЛАЗАМИ
                : итог.голова;
    }

    /** Решает, вести ли голову, ведёт её и двигает зрачки. */
    private void голова(long сейчас) {
        if (итогТочка == null) {
            ведёт = false;
            косоТиков = 0;
            ведётТиков = 0;
            итогДоехал = false;
            былYaw = Float.NaN;
            return;
        }
        class_243 глаза = хозяин.method_33571();
        double dx = итогТочка.field_1352 - глаза.field_1352;
        double dy = итогТочка.field_1351 - глаза.field_1351;
        double dz = итогТочка.field_1350 - глаза.field_1350;
        double гор = Math.sqrt(dx * dx + dz * dz);
        float цYaw = (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float цPitch = (float) -(class_3532.method_15349(dy, гор) * (180.0 / Math.PI));
        float голова = хозяин.method_5791();
        float наклон = хозяин.method_36455();
        float предел = своя ? FacePanel.pitchLimit() : 90.0F;
        float цельНаклона = Math.max(-предел, Math.min(предел, цPitch));
        float вбок = class_3532.method_15393(цYaw - голова);
        float доНаклона = цельНаклона - наклон;
        float угол = Math.max(Math.abs(вбок), Math.abs(доНаклона));
        float ход = ходЗрачков();

        // Цель резко скакнула — моргнуть, как человек, переводящий взгляд.
        if (!Float.isNaN(былYaw) && Math.hypot(class_3532.method_15393(цYaw - былYaw), цPitch - былPitch)
                > FacePanel.blinkOnTurn() && сейчас >= неМоргатьДо) {
            моргнутьСейчас();
        }
        былYaw = цYaw;
        былPitch = цPitch;

        switch (режим) {
            case ГЛАЗАМИ -> {
                ведёт = false;
                косоТиков = 0;
            }
            case ВСЕГДА, РЫВКОМ -> {
                if (угол > ПРЯМО) ведёт = true;
            }
            case КАК_НАДО -> {
                float хватает = Math.min(КОСО, ход);
                if (угол > хватает) {
                    косоТиков++;
                    if (косоТиков >= тиковЗрачкам(угол, ход)) ведёт = true;
                } else if (угол > ПРЯМО) {
                    косоТиков++;
                    if (косоТиков >= Math.round(FacePanel.patience() * 20.0F)) ведёт = true;
                } else {
                    косоТиков = 0;
                }
            }
        }
        if (ведёт && угол <= ПРЯМО) {
            ведёт = false;
            косоТиков = 0;
        }

        float скорость = FacePanel.headSpeed();
        if (!ведёт) {
            ведётТиков = 0;
            скоростьВбок = скоростьНаклона = скорость;
        } else {
            ведётТиков++;
            float общая = режим == Голова.РЫВКОМ ? скорость * РЫВОК
                    : скорость * Math.min(1.0F, ведётТиков / РАЗГОН)
                    * Math.min(1.0F, угол / Math.max(ЗАПАС_ТЕЛА * 2.0F, FacePanel.headLimit()));
            скоростьВбок = угол < 0.001F ? общая : Math.max(1.0F, общая * Math.abs(вбок) / угол);
            скоростьНаклона = угол < 0.001F ? общая : Math.max(1.0F, общая * Math.abs(доНаклона) / угол);
        }
        if (своя) {
            if (ведёт) поставитьГолову(голова, наклон, вбок, цельНаклона);
        } else if (режим != Голова.ГЛАЗАМИ) {
            // Управление взглядом держит голову на цели; поворачивает её, только пока глаза ведут:
            // до того скорость поворота из getHeadRotSpeed нулевая.
            хозяин.method_5988().method_20248(итогТочка.field_1352, итогТочка.field_1351, итогТочка.field_1350);
        }

        // Зрачки догоняют цель от головы, как стоит она сейчас, не дальше своего хода.
        float вверх = -class_3532.method_15393(цPitch - хозяин.method_36455());
        float вбокОтГоловы = class_3532.method_15393(цYaw - хозяин.method_5791());
        float шаг = лицо.eyeSpeed() / 20.0F;
        зрВбок = кШагу(зрВбок, Math.max(-ход, Math.min(ход, вбокОтГоловы)), шаг);
        зрВверх = кШагу(зрВверх, Math.max(-ход, Math.min(ход, вверх)), шаг);
        итогДоехал = Math.abs(вбокОтГоловы) <= ход && Math.abs(вверх) <= ход
                && Math.abs(зрВбок - вбокОтГоловы) < ДОЕХАЛИ && Math.abs(зрВверх - вверх) < ДОЕХАЛИ;
    }

    /** Своя голова: шаг головы и наклона, а тело подтягивается, если голове не достать. */
    private void поставитьГолову(float голова, float наклон, float вбок, float цельНаклона) {
        float новая = кШагу(голова, голова + вбок, Math.max(1, Math.round(скоростьВбок)));
        float тело = хозяин.field_6283;
        float предел = FacePanel.headLimit();
        float отТела = class_3532.method_15393(новая - тело);
        if (Math.abs(отТела) > предел - ЗАПАС_ТЕЛА) {
            float надо = отТела - Math.copySign(предел - ЗАПАС_ТЕЛА, отТела);
            тело += Math.max(-ШАГ_ТЕЛА, Math.min(ШАГ_ТЕЛА, надо));
            хозяин.method_5636(тело);
        }
        отТела = class_3532.method_15393(новая - тело);
        новая = тело + Math.max(-предел, Math.min(предел, отТела));
        хозяин.method_5847(новая);
        хозяин.method_36457(кШагу(наклон, цельНаклона, скоростьНаклона));
    }

    /** Сколько тиков нужно зрачкам, чтобы дойти до угла, но не меньше двух. */
    private int тиковЗрачкам(float угол, float ход) {
        float прыжок = Math.min(Math.abs(угол), ход);
        float скорость = Math.max(1.0F, лицо.eyeSpeed());
        return Math.max(2, Math.round(прыжок / скорость * 20.0F) + 2);
    }

    private static float кШагу(float от, float к, float шаг) {
        return Math.abs(к - от) <= шаг ? к : от + Math.signum(к - от) * шаг;
    }

    private void моргать(long сейчас, boolean спит) {
        if (моргнутьВ == Long.MIN_VALUE) моргнутьВ = сейчас + паузаМоргания();
        if (спит || сейчас < моргнутьВ) return;
        if (сейчас < неМоргатьДо) {
            моргнутьВ = неМоргатьДо;
            return;
        }
        моргнуть(хозяин.method_59922().method_43058() * 100.0 < FacePanel.doubleBlink());
    }

    /** Своя голова время от времени шалит: одна из четырёх выходок по весам окна. */
    private void шалить(long сейчас) {
        if (шалостьВ == Long.MIN_VALUE) шалостьВ = сейчас + паузаШалости();
        if (сейчас < шалостьВ) return;
        шалостьВ = сейчас + паузаШалости();
        if (выходкаИдёт()) return;
        float[] веса = FacePanel.trickWeights();
        float всего = 0.0F;
        for (float в : веса) всего += Math.max(0.0F, в);
        if (всего <= 0.0F) return;
        double жребий = хозяин.method_59922().method_43058() * всего;
        int какая = веса.length;
        for (int i = 0; i < веса.length; i++) {
            жребий -= Math.max(0.0F, веса[i]);
            if (жребий < 0) {
                какая = i + 1;
                break;
            }
        }
        int сторона = хозяин.method_59922().method_43048(2) == 0 ? 1 : -1;
        float держит = Math.max(0.05F, FacePanel.face().trickHold());
        начать(мимоходом, какая * сторона, держит);
    }

    private int паузаШалости() {
        float среднее = FacePanel.trickEvery();
        return Blink.gap(хозяин.method_59922().method_43058(), среднее, Math.max(1, Math.round(среднее * 20.0F / 4.0F)));
    }

    /** Собирает лицо и шлёт его, если оно изменилось. */
    private void отправить(long сейчас, boolean спит) {
        Face f = своя ? FacePanel.face() : Face.CALM;
        int кто = итогКто != null ? итогКто.method_5628() : -1;
        if (итогТочка != null) {
            class_243 куда = итогТочка;
            // За существом следит клиент сам, а точка, сдвинувшаяся чуть-чуть, остаётся прежней.
            if (лицо.aiming() && (кто >= 0 && кто == отправленКто
                    || кто < 0 && отправленКто < 0
                    && куда.method_1028(лицо.aimX(), лицо.aimY(), лицо.aimZ()) < СДВИГ * СДВИГ)) {
                куда = new class_243(лицо.aimX(), лицо.aimY(), лицо.aimZ());
            }
            f = f.looking(куда, итогЖивая);
        }
        if (спит) {
            f = f.withUpperLids(100.0F);
        } else {
            float ниже = 0.0F;
            if (злость > 0.0F && !злостьВажная) {
                ниже += FacePanel.squint() * Math.min(1.0F, злость / ЗЛОСТЬ_ПОЛНАЯ);
            }
            if (мокрый) ниже += FacePanel.squint() * МОКРЫЕ;
            f = f.withUpperLidsPlus(ниже);
        }
        Слот с = показан(сейчас);
        f = с == null ? f.withTrick(0, лицо.trickId(), 0.0F) : f.withTrick(с.код, с.номер, с.держит());
        f = f.withBlink(номерМоргания);
        if (f.equals(лицо) && кто == отправленКто) return;
        лицо = f;
        отправленКто = кто;
        class_2487 метка = f.save();
        метка.method_10569(КТО, кто);
        хозяин.method_5841().method_12778(ключ, метка);
    }

    /** Лицо как оно есть: на сервере собранное, на клиенте пришедшее. */
    public Face face() {
        return лицо;
    }

    // ── клиент: приём ─────────────────────────────────────────────────────────

    private int цельКтоКлиента = -1;
    private int прошлоеМоргание = НЕ_ЗНАЕМ;
    private long моргнулоВ = Long.MIN_VALUE;
    private boolean двойное;

    /** Пришло одно значение отслеживаемых данных. */
    public void число(class_2940<?> какое) {
        if (ключ.equals(какое) && хозяин.method_37908().field_9236) перечитать();
    }

    /** Пришла пачка значений отслеживаемых данных. */
    public void числа(List<class_2945.class_7834<?>> какие) {
        if (!хозяин.method_37908().field_9236) return;
        for (class_2945.class_7834<?> з : какие) {
            if (з.comp_1115() == ключ.comp_2327()) {
                перечитать();
                return;
            }
        }
    }

    private void перечитать() {
        class_2487 метка = хозяин.method_5841().method_12789(ключ);
        Face f = Face.load(метка);
        цельКтоКлиента = метка != null && метка.method_10545(КТО) ? метка.method_10550(КТО) : -1;
        if (прошлоеМоргание != НЕ_ЗНАЕМ && f.blink() != прошлоеМоргание) {
            моргнулоВ = System.currentTimeMillis();
            двойное = f.blink() - прошлоеМоргание >= 2;
        }
        прошлоеМоргание = f.blink();
        лицо = f;
    }

    private void тикКлиента() {
        // Моргание с окна правки видно только у своей головы.
        if (!своя) return;
        long штамп = FacePanel.blinkStamp();
        if (былБлинкПанели >= 0 && штамп != былБлинкПанели) {
            моргнулоВ = System.currentTimeMillis();
            двойное = false;
        }
        былБлинкПанели = штамп;
    }

    /** Номер существа, за головой которого следят глаза, или -1. */
    public int цельКто() {
        return кукла != null ? -1 : цельКтоКлиента;
    }

    /** Насколько морганье опускает верхние веки сейчас. */
    public float blinkAmount() {
        if (кукла != null) return кукла.моргание;
        if (моргнулоВ == Long.MIN_VALUE) return 0.0F;
        long t = System.currentTimeMillis() - моргнулоВ;
        float а = волна(t);
        if (двойное) а = Math.max(а, волна(t - Face.BLINK_MILLIS - МЕЖДУ_МОРГАНИЯМИ));
        return а;
    }

    private static float волна(long t) {
        return t < 0 || t > Face.BLINK_MILLIS ? 0.0F
                : (float) (Face.BLINK_DEPTH * Math.sin(Math.PI * t / Face.BLINK_MILLIS));
    }

    // ── клиент: кукла ─────────────────────────────────────────────────────────

    /** Кукла: глаза, которыми управляет экран — зрачки, веки, размер зрачка и моргание. */
    public static final class Кукла {
        /** Зрачки: [глаз][вбок, ввысь], глаз 0 — левый. */
        public final float[][] зрачок = new float[2][2];
        public float верх = Face.CALM.leftUp();
        public float низ = Face.CALM.leftDown();
        public float ширина = Face.CALM.pupilW();
        public float высота = Face.CALM.pupilH();
        public float моргание;
    }

    private Кукла кукла;

    /** Отдать глаза кукле; null — вернуть их себе. */
    public void кукла(Кукла кукла) {
        this.кукла = кукла;
    }

    // ── клиент: кадр ──────────────────────────────────────────────────────────

    private final float[][] зрачки = new float[2][2];
    private boolean доехали = true;
    private float ширина = Face.CALM.pupilW();
    private float высота = Face.CALM.pupilH();
    /** Веки: верх, наклон верха, низ, наклон низа — левого глаза, потом правого. */
    private final float[] веки = {Face.CALM.leftUp(), Face.CALM.leftUpTilt(), Face.CALM.leftDown(),
            Face.CALM.leftDownTilt(), Face.CALM.rightUp(), Face.CALM.rightUpTilt(), Face.CALM.rightDown(),
            Face.CALM.rightDownTilt()};
    private boolean векиЕдут;
    /** Выходка сейчас: веки, наклоны, сдвиг зрачков, щель и ширина — см. {@link #ФОРМЫ}. */
    private final float[] выходкаСейчас = new float[12];
    private int выходкаНомер = НЕ_ЗНАЕМ;
    private long выходкаС;
    /** Плавание: где сейчас и куда едет, в градусах взгляда. */
    private final float[] плавание = new float[2];
    private final float[] плаваниеКуда = new float[2];
    private long доехалиВ;
    private boolean былиДоехавшими;
    private long плаваниеЖдётДо;
    private final Random случай = new Random();
    /** Последний кадр каждого из пяти вести*, в наносекундах; 0 — ещё не было. */
    private final long[] кадр = new long[5];

    private float dt(int какой) {
        long сейчас = System.nanoTime();
        long был = кадр[какой];
        кадр[какой] = сейчас;
        return был == 0 ? -1.0F : Math.min(0.1F, (сейчас - был) / 1.0e9F);
    }

    /** Ведёт зрачки к целям: левый {@code лх, лу}, правый {@code пх, пу}. */
    public void вестиЗрачки(float лх, float лу, float пх, float пу, float eyeSpeed, float sweep) {
        float dt = dt(0);
        if (кукла != null) {
            for (int e = 0; e < 2; e++) {
                зрачки[e][0] = кукла.зрачок[e][0];
                зрачки[e][1] = кукла.зрачок[e][1];
            }
            доехали = true;
            return;
        }
        float[][] цели = {{лх, лу}, {пх, пу}};
        float шаг = dt < 0 ? Float.MAX_VALUE : eyeSpeed * sweep * dt;
        boolean все = true;
        for (int e = 0; e < 2; e++) {
            for (int i = 0; i < 2; i++) {
                зрачки[e][i] = кШагу(зрачки[e][i], цели[e][i], шаг);
                if (зрачки[e][i] != цели[e][i]) все = false;
            }
        }
        доехали = все;
    }

    /** Ведёт размер зрачка к {@code w × h}, почти целиком за {@code time} секунд. */
    public void вестиРазмер(float w, float h, float time) {
        float dt = dt(1);
        if (кукла != null) {
            ширина = кукла.ширина;
            высота = кукла.высота;
            return;
        }
        float к = доля(dt, time);
        ширина += (w - ширина) * к;
        высота += (h - высота) * к;
    }

    /** Ведёт веки к лицу за {@code lidTime} секунд. */
    public void вестиВеки(Face face, float lidTime) {
        float dt = dt(2);
        float[] цель = кукла != null
                ? new float[]{кукла.верх, 0, кукла.низ, 0, кукла.верх, 0, кукла.низ, 0}
                : new float[]{face.leftUp(), face.leftUpTilt(), face.leftDown(), face.leftDownTilt(),
                face.rightUp(), face.rightUpTilt(), face.rightDown(), face.rightDownTilt()};
        float к = кукла != null ? 1.0F : доля(dt, lidTime);
        boolean едут = false;
        for (int i = 0; i < веки.length; i++) {
            float было = веки[i];
            веки[i] += (цель[i] - веки[i]) * к;
            if (Math.abs(веки[i] - было) > 0.01F) едут = true;
        }
        векиЕдут = едут;
    }

    /** Ведёт выходку лица: наплывает, пока лицо её показывает, и сходит после. */
    public void вестиВыходку(Face face) {
        float dt = dt(3);
        if (кукла != null) {
            java.util.Arrays.fill(выходкаСейчас, 0.0F);
            return;
        }
        long сейчас = System.currentTimeMillis();
        if (face.trickId() != выходкаНомер) {
            выходкаНомер = face.trickId();
            выходкаС = сейчас;
        }
        float прошло = (сейчас - выходкаС) / 1000.0F;
        boolean идёт = face.trick() != 0
                && (face.trickHold() <= 0.0F || прошло < face.trickHold() + ВЫХОДКА_ЗАПАС);
        float[] цель = идёт ? форма(face.trick()) : new float[выходкаСейчас.length];
        float к = доля(dt, ВЫХОДКА_ЗА);
        for (int i = 0; i < выходкаСейчас.length; i++) {
            выходкаСейчас[i] += (цель[i] - выходкаСейчас[i]) * к;
        }
    }

    /** Ведёт плавание зрачков: стоящий взгляд понемногу бродит вокруг цели. */
    public void вестиПлавание(Face face) {
        float dt = dt(4);
        if (кукла != null || dt < 0) {
            плавание[0] = плавание[1] = 0.0F;
            return;
        }
        long сейчас = System.currentTimeMillis();
        if (доехали && !былиДоехавшими) доехалиВ = сейчас;
        былиДоехавшими = доехали;
        float размах = face.sway() * (face.alive() ? face.swayAlive() / 100.0F : 1.0F);
        boolean можно = размах > 0.0F && доехали && !векиЕдут
                && (сейчас - доехалиВ) / 1000.0F >= face.swayPause();
        if (!можно) {
            плаваниеКуда[0] = плаваниеКуда[1] = 0.0F;
            плаваниеЖдётДо = 0;
        } else if (Math.abs(плавание[0] - плаваниеКуда[0]) < 0.01F
                && Math.abs(плавание[1] - плаваниеКуда[1]) < 0.01F) {
            // Доехали до курса — подождать и выбрать новый внутри круга, сплюснутого по высоте.
            if (плаваниеЖдётДо == 0) {
                int пол = Math.max(1, Math.round(face.swayWait() * 20.0F / 4.0F));
                плаваниеЖдётДо = сейчас + Blink.gap(случай.nextDouble(), face.swayWait(), пол) * 50L;
            }
            if (сейчас >= плаваниеЖдётДо) {
                double угол = случай.nextDouble() * 2 * Math.PI;
                double даль = Math.sqrt(случай.nextDouble()) * размах;
                плаваниеКуда[0] = (float) (Math.cos(угол) * даль);
                плаваниеКуда[1] = (float) (Math.sin(угол) * даль * 0.6);
                плаваниеЖдётДо = 0;
            }
        }
        for (int i = 0; i < 2; i++) {
            if (face.swaySmooth()) {
                плавание[i] += (плаваниеКуда[i] - плавание[i]) * доля(dt, размах / Math.max(1.0F, face.swaySpeed()));
            } else {
                плавание[i] = кШагу(плавание[i], плаваниеКуда[i], face.swaySpeed() * dt);
            }
        }
    }

    /** Доля пути к цели за кадр {@code dt}, если почти весь путь проходится за {@code за}. */
    private static float доля(float dt, float за) {
        if (dt < 0 || за <= 0.0F) return 1.0F;
        return (float) (1.0 - Math.exp(-dt / за));
    }

    // ── клиент: что читает слой лица ──────────────────────────────────────────

    public float зрачокХ(boolean левый) {
        return зрачки[левый ? 0 : 1][0];
    }

    public float зрачокУ(boolean левый) {
        return зрачки[левый ? 0 : 1][1];
    }

    public float ширинаЗрачка() {
        return ширина;
    }

    public float высотаЗрачка() {
        return высота;
    }

    public float векоВерх(boolean левый) {
        return веки[левый ? 0 : 4];
    }

    public float наклонВерх(boolean левый) {
        return веки[левый ? 1 : 5];
    }

    public float векоНиз(boolean левый) {
        return веки[левый ? 2 : 6];
    }

    public float наклонНиз(boolean левый) {
        return веки[левый ? 3 : 7];
    }

    public float выходкаВерх(boolean левый) {
        return выходкаСейчас[левый ? 0 : 1];
    }

    public float выходкаНиз(boolean левый) {
        return выходкаСейчас[левый ? 2 : 3];
    }

    public float выходкаНаклонВерх(boolean левый) {
        return выходкаСейчас[левый ? 4 : 5];
    }

    public float выходкаНаклонНиз(boolean левый) {
        return выходкаСейчас[левый ? 6 : 7];
    }

    /** Сдвиг зрачков выходкой вбок, в градусах взгляда. */
    public float выходкаВбок() {
        return выходкаСейчас[8];
    }

    public float выходкаВвысь() {
        return выходкаСейчас[9];
    }

    /** Щель: 1 — зрачок узкий и вертикальный. */
    public float выходкаЩель() {
        return выходкаСейчас[10];
    }

    /** 1 — зрачок на треть шире; меньше нуля — уже. */
    public float выходкаШире() {
        return выходкаСейчас[11];
    }

    public float плаваниеВбок() {
        return плавание[0];
    }

    public float плаваниеВвысь() {
        return плавание[1];
    }

    // ── формы выходок ─────────────────────────────────────────────────────────

    /**
     * Форма каждой выходки по номеру: веки вверху и внизу (проценты, больше — прикрыто),
     * наклон верхних век (больше нуля — внутренние углы ниже, сердито), сдвиг зрачков вбок и
     * вверх в градусах взгляда, щель и ширина зрачка. Имена — в {@link Trick}.
     */
    private static final float[][] ФОРМЫ = {
            ф(0, 0, 0, 0, 0, 0, 0),            // спокойное
            ф(12, 6, 0, 18, 0, 0, 0),          // косится
            ф(10, 0, 0, 0, 22, 0, 0),          // закатил глаза
            ф(30, 22, 0, 0, 0, 0, 0),          // прищур
            ф(-8, -6, 0, 0, 0, 0, 1),          // удивление
            ф(-9, -6, 0, 0, 0, 0, -0.45F),     // испуг
            ф(-6, 14, 0, 0, 3, 0, 0.8F),       // восторг
            ф(16, 0, -14, 0, -6, 0, 0),        // грусть
            ф(-6, -4, -6, 0, 0, 0, -0.3F),     // тревога
            ф(-2, 25, 0, 0, 4, 0, 0.6F),       // радость
            ф(12, 6, 10, 0, 0, 0, 0),          // храбрится
            ф(6, 0, 0, 10, 14, 0, 0),          // задумался
            ф(20, 6, 18, 0, 0, 0, 0),          // сердится
            ф(38, 12, 0, 0, 0, 0, 0),          // сонный
            ф(20, 8, -10, 0, 0, 0, 0),         // мокрый
            ф(16, 12, 0, 0, 0, 0, -0.2F),      // настороже
            ф(20, 14, -6, 0, 0, 0, -0.3F),     // опаска
            ф(11, 7, 0, 0, 0, 1, 0),           // охота
    };

    private static float[] ф(float верх, float низ, float наклон, float вбок, float ввысь, float щель, float шире) {
        // The left eye's inner corner is its right edge, where a positive tilt lowers the lid; the
        // right eye mirrors it.
        return new float[]{верх, верх, низ, низ, наклон, -наклон, 0, 0, вбок, ввысь, щель, шире};
    }

    /** Форма выходки; отрицательный номер — та же выходка зеркально. */
    private static float[] форма(int лицо) {
        int номер = Math.abs(лицо);
        if (номер >= ФОРМЫ.length || номер < 0) return new float[12];
        float[] ф = ФОРМЫ[номер].clone();
        if (лицо < 0) {
            float т;
            т = ф[0]; ф[0] = ф[1]; ф[1] = т;
            т = ф[2]; ф[2] = ф[3]; ф[3] = т;
            т = ф[4]; ф[4] = -ф[5]; ф[5] = -т;
            т = ф[6]; ф[6] = -ф[7]; ф[7] = -т;
            ф[8] = -ф[8];
        }
        return ф;
    }
}
