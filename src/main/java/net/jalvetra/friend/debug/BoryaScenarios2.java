/*
 * Builds Borya's second debug checklist: steps about gathering earth blocks, the night and hiding
 * in a burrow from cadavers. Each step pairs what to do and what to expect with a setup lambda
 * that prepares the world and Borya. уДомика runs first in most setups: it clears any leftover
 * glass fence, can build the house at ДОМИК and lays a field. Then блоки fills Borya's bag, сундук
 * fills the house chest and тебе fills the player's inventory. Delayed teardown of the fence and
 * the cadavers is scheduled through Check.через.
 */
package net.jalvetra.friend.debug;

import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.skills.BoryaProgress;
import net.jalvetra.friend.task.BlocksTask;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2902;

/** Чек-лист Бори, второй: блоки, ночь, убежище. */
public final class BoryaScenarios2 {

    /**
     * Holds only static data and helpers, so it is never instantiated.
     */
    private BoryaScenarios2() { }

    /**
     * ДОМИК anchors every house, chest, fence and old-dig-spot coordinate below. Heights are
     * always read from the world, never taken from its second coordinate.
     */
    private static final class_2338 ДОМИК = new class_2338(4423, 0, -3103);
    private static final class_2338 ПЕЩЕРА = new class_2338(4373, 58, -3113);
    /** Полуширина стеклянного забора вокруг домика. */
    private static final int ЗАБОР = 16;

    /**
     * Each вместе call puts its second argument first. The final order is therefore this file's
     * steps, then BoryaScenarios3, ПроверкаДвенадцатое, CaveLandmarks, StructurePlacer and
     * ScenarioChecks2. The other classes' lists must already be initialized when this field is
     * built.
     */
    public static final List<Check.CheckStep> ПУНКТЫ = вместе(
            вместе(вместе(вместе(вместе(
            ScenarioChecks2.ПУНКТЫ, StructurePlacer.ПУНКТЫ),
            CaveLandmarks.ПУНКТЫ), ПроверкаДвенадцатое.ПУНКТЫ), BoryaScenarios3.ПУНКТЫ),
            List.of(
            new Check.CheckStep("Блоки: уходит копать",
                    "Ты у домика, Боря рядом. У него 10 блоков земли. Открой окно на H и смотри.",
                    "Говорит, что уходит за землёй, и идёт дальше 32 блоков от домика. Копает в одном месте ровной ямой, не глубже двух блоков. В окне: «Копает себе землю» и «Ему нужно: Блоки» с полоской, она растёт. Набрал два стака: строка «Ему нужно» пропала.",
                    с -> уДомика(с).через(1, б -> { блоки(б, 10); сундук(б, 0); })),

            new Check.CheckStep("Блоки: берёт из сундука",
                    "Ты у домика, Боря рядом. У него 40 блоков земли, в сундуке в домике 100. Смотри.",
                    "Идёт в домик к сундуку, открывает, молча берёт землю, сколько не хватает до двух стаков (в сундуке остаётся 12). В окне на H: «Берёт блоки из сундука».",
                    с -> уДомика(с).через(1, б -> { блоки(б, 40); сундук(б, 100); })),

            new Check.CheckStep("Блоки: кидаешь землю",
                    "У Бори 40 блоков земли, у тебя 4 стака. Кидай ему по стаку (Q), каждый раз дождись, пока подберёт. Смотри на его лицо.",
                    "На первый и второй стак говорит спасибо и радуется. На третий молчит: ячейки уже полные. На четвёртый говорит, что блоков у него и так много, и смотрит вопросительно. Расширенных зрачков нет.",
                    с -> ПроверкаГолод.голодный(с, 10.0, б -> { блоки(б, 40); тебе(б, new class_1799(class_1802.field_8831, 64), 4); })),

            new Check.CheckStep("Блоки: копает рядом в походе",
                    "Дома нет, у Бори 5 блоков. Стой на месте и смотри. Когда начнёт копать, отойди шагов на десять.",
                    "Через пару секунд говорит, что накопает земли, и копает рядом с тобой, от тебя не отходит, у тебя под ногами не копает. Ты отошёл: бросает копать, просит подождать и идёт за тобой.",
                    с -> ПроверкаГолод.голодный(с, 10.0, б -> блоки(б, 5))),

            new Check.CheckStep("Блоки: лишнее в сундук",
                    "Ты у домика, Боря рядом. У него два стака земли в ячейке блоков и ещё целый стак в мешке, сундук в домике пустой. Открой окно на H и смотри.",
                    "Идёт в домик к сундуку и молча кладёт туда лишний стак. В окне на H: «Кладёт лишние блоки в сундук» со значком сундука. Лишнего меньше стака к сундуку не носит, держит при себе.",
                    с -> уДомика(с).через(1, б -> { блоки(б, 192); сундук(б, 0); })),

            new Check.CheckStep("Блоки: копать негде",
                    "Вокруг домика стеклянный забор: за ним Боре земли не достать, будто кругом вода. У Бори 5 блоков, у тебя стак земли. Стой рядом и смотри. Когда попросит, кинь ему землю (Q).",
                    "Через пару секунд прямо просит у тебя землю. Больше не просит. Кинул: говорит спасибо. Забор пропадёт сам через 3 минуты.",
                    с -> уДомика(с).через(1, б -> {
                        // Five blocks in the bag, plus the fence that makes the outside
                        // unreachable, is what triggers the direct request for earth.
                        блоки(б, 5);
                        забор(б);
                        тебе(б, new class_1799(class_1802.field_8831, 64), 1);
                        // This is scheduled from inside the setup callback, so the countdown
                        // starts once the fence exists. If a later step starts sooner, уДомика
                        // removes the fence anyway.
                        Check.через(3600, k -> безЗабора(k));
                    })),

            new Check.CheckStep("Блоки: дом подрос",
                    "Ты у домика, Боря рядом. У него 10 блоков. Он помнит своё старое место копать в 20 блоках от домика: будто ты пристроил к дому, и место оказалось близко. Смотри.",
                    "Уходя, говорит, что место теперь у дома и копать будет дальше. Старое место не трогает: копает дальше 32 блоков от домика.",
                    с -> уДомика(с).через(1, б -> { блоки(б, 10); сундук(б, 0); староеМесто(б); })),

            new Check.CheckStep("Блоки: отпустил вдали от дома",
                    "Ты у домика, у Бори 10 блоков, он уйдёт копать. Когда начнёт копать, нажми R, «Иди за мной». Уведи его от домика блоков на 50 и встань: он начнёт копать рядом с тобой. Тогда нажми R, «Можешь не ходить за мной», и уходи от него, хоть на 50 блоков.",
                    "Бросает копать и идёт за тобой. Ты встал: копает рядом. Отпустил: копает там же, молча. Ты ушёл: «подожди» не говорит, за тобой не бежит, копает дальше, пока не наберёт два стака.",
                    с -> уДомика(с).через(1, б -> { блоки(б, 10); сундук(б, 0); })),

            new Check.CheckStep("Блоки: враг, пока копает",
                    "Ты у домика, у Бори 10 блоков, он уйдёт копать. Смотри: когда начнёт копать, рядом с ним появится кадавр.",
                    "Бросает копать и ведёт себя с врагом, как всегда (без навыка драки прячется или бежит к тебе). Кадавр пропадёт через 20 секунд: возвращается на то же место и докапывает.",
                    с -> уДомика(с).через(1, б -> { блоки(б, 10); сундук(б, 0); })
                            .когда(BoryaScenarios2::копает, BoryaScenarios2::кадавр)),

            new Check.CheckStep("Блоки: ночь",
                    "Ты у домика, в домике кровати. У Бори 10 блоков, скоро вечер. Он уйдёт копать. Когда стемнеет, ложись в свою кровать (левая).",
                    "На закате бросает копать и идёт домой, ночью ложится в свою кровать. Утром возвращается на своё место и докапывает до двух стаков.",
                    с -> уДомика(с.домик(ДОМИК).кровати(), false).через(1, б -> {
                        // The chest is emptied as well, so Borya has to walk out and dig rather
                        // than take earth from it.
                        блоки(б, 10);
                        сундук(б, 0);
                        // The spawn column is one block off ДОМИК's first coordinate and four
                        // along its third. The height is read at that exact column, so Borya
                        // stands on the surface whatever the terrain.
                        int y = б.method_37908().method_8624(class_2902.class_2903.field_13203,
                                ДОМИК.method_10263() - 1, ДОМИК.method_10260() + 4);
                        // Adding 0.5 to both horizontal coordinates puts Borya at the centre of
                        // the block rather than on its edge.
                        б.method_5859(ДОМИК.method_10263() - 1 + 0.5, y, ДОМИК.method_10260() + 4 + 0.5);
                        // время ставится к вечеру
                        б.method_37908().method_8503().method_30002().method_29199(106700L);
                        // BoryaProgress is told about the clock change right after it is made,
                        // before any later tick runs.
                        BoryaProgress.часыСдвинули(б.method_37908().method_8503().method_30002());
                    })),

            new Check.CheckStep("Блоки: ждёт у входа в шахту",
                    "Ты у входа в пещеру, вход на запад. Дома нет, у Бори 5 блоков. Спустись в пещеру шагов на 32 и побудь внизу минуты две. Открой окно на H и смотри, что он делает.",
                    "Вниз за тобой не идёт. Находит землю у входа или подальше и копает ямой, как на своём месте: в окне «Копает себе землю», полоска «Ему нужно: Блоки» растёт. Поднялся: бросает копать и идёт к тебе.",
                    с -> с.наМесте(ПЕЩЕРА, 90f).через(1, б -> {
                        // No house is built here, so satiety is set directly instead of through
                        // уДомика.
                        ПроверкаГолод.сытость(б, 10.0);
                        блоки(б, 5);
                    })),
            new Check.CheckStep("Нора: прячется от кадавров",
                    "День, ровное поле, дома рядом нет. Боря в 40 блоках перед тобой, у него два стака земли, к нему идут три кадавра. Ближе 32 блоков к нему не подходи, иначе он побежит к тебе. Открой окно на H и смотри.",
                    "Окапывается землёй в коробку. Внутри сидит в приседе, голова смотрит то вправо, то влево, по 2–5 секунд, иногда чуть вверх. Лицо испуганное, пока сидит. Через полторы минуты кадавры пропадут, и он вылезет.",
                    BoryaScenarios2::нораОтКадавров)));

    /** Свои пункты идут первыми, за ними остальные. */
    private static List<Check.CheckStep> вместе(List<Check.CheckStep> ещё, List<Check.CheckStep> свои) {
        // Copying свои first and appending ещё is what makes this list's own steps lead.
        // List.copyOf returns an unmodifiable result, so the combined list cannot be edited later.
        List<Check.CheckStep> все = new java.util.ArrayList<>(свои);
        все.addAll(ещё);
        return List.copyOf(все);
    }

    /**
     * Code-and-title pairs; List.of keeps them in the order written and rejects later changes.
     */
    static final List<Check.CircleEntry> СЕЙЧАС = List.of(
            new Check.CircleEntry("СШ1", "Сам в шахту: первый поход"),
            new Check.CircleEntry("СШ2", "Сам в шахту: второй поход"),
            new Check.CircleEntry("СШ3", "Сам в шахту: зовёшь посреди похода"),
            new Check.CircleEntry("СШ4", "Сам в шахту: ты пришёл и уходишь"),
            new Check.CircleEntry("СШ5", "Сам в шахту: тебя нет рядом"),
            new Check.CircleEntry("СШ6", "Сам в шахту: вышел из мира посреди похода"),
            new Check.CircleEntry("СШ7", "Сам в шахту: дождь"),
            new Check.CircleEntry("СШ8", "Сам в шахту: нет кирки"),
            new Check.CircleEntry("СШ9", "Сам в шахту: навыка нет"),
            new Check.CircleEntry("СШ10", "Сам в шахту: ночью"),
            new Check.CircleEntry("СШ12", "Кирки: уголь высоко"),
            new Check.CircleEntry("СШ13", "Сам в шахту: жила под лестницей"));

    /**
     * The burrow scene sits well away from ДОМИК. НОРА_ТЫ is both the field argument and Borya's
     * offset along the first axis: 4500 − 40 = 4460.
     */
    private static final int НОРА_X = 4500, НОРА_Z = -3400;
    private static final int НОРА_ТЫ = 40;
    /**
     * 20 * 90 is the same delay unit as the 20 * 20 used for the twenty-second cadaver, giving the
     * step's minute and a half.
     */
    private static final int НОРА_КАДАВРЫ = 20 * 90;

    private static Check.SceneBuilder уДомика(Check.SceneBuilder с) {
        return уДомика(с, true);
    }

    /**
     * Passing строить = false lets a caller build the house itself first, as the night step does
     * with beds, without the house being requested twice.
     */
    private static Check.SceneBuilder уДомика(Check.SceneBuilder с, boolean строить) {
        // Предыдущая проверка могла оставить забор (отложенный снос): под тест — чистое поле.
        безЗабора(с.ты);
        // The field is laid one block and four blocks off ДОМИК either way, next to the house.
        Check.SceneBuilder сДомом = строить ? с.домик(ДОМИК) : с;
        return сДомом.поле(ДОМИК.method_10263() + 1, ДОМИК.method_10260() + 4, 2)
                .через(1, б -> ПроверкаГолод.сытость(б, 10.0));
    }

    /** Кладёт Боре в мешок ровно столько земли. */
    static void блоки(BoryaEntity б, int сколько) {
        // Every call resets this meter to 10.0 along with the earth, so each step starts from the
        // same value.
        б.meters().set("энергия", 10.0);
        // прежняя земля из мешка убирается
        class_1263 м = б.bag();
        // Stacks of either earth item are cleared from every slot, so the count set below is the
        // whole supply, not an addition.
        for (int i = 0; i < м.method_5439(); i++) {
            if (м.method_5438(i).method_31574(class_1802.field_8831)
                    || м.method_5438(i).method_31574(class_1802.field_20412)) м.method_5447(i, class_1799.field_8037);
        }
        // Earth is poured in 64-block portions into these slots in this order; anything they
        // already hold is overwritten. For example, 192 gives 64 each in slots 35, 36 and 0, and
        // 40 gives 40 in slot 35. Anything past 6 × 64 = 384 is dropped.
        int[] куда = { 35, 36, 0, 1, 2, 3 };
        for (int i = 0; i < куда.length && сколько > 0; i++) {
            int n = Math.min(64, сколько);
            м.method_5447(куда[i], new class_1799(class_1802.field_8831, n));
            сколько -= n;
        }
    }

    /**
     * With no remembered home it does nothing at all, so home-less steps can call it safely. The
     * chest goes one block off ДОМИК's first coordinate, one back on its third, at the home's
     * низ() height.
     */
    private static void сундук(BoryaEntity б, int земли) {
        net.minecraft.class_3218 мир = (net.minecraft.class_3218) б.method_37908();
        net.jalvetra.friend.home.HomeMemory.Home дом = б.дом().дом();
        if (дом == null) return;
        class_2338 где = new class_2338(ДОМИК.method_10263() + 1, дом.низ(), ДОМИК.method_10260() - 1);
        мир.method_8652(где, class_2246.field_10034.method_9564(), 3);
        class_1263 ящик = net.jalvetra.friend.box.Box.at(мир, где);
        if (ящик == null) return;
        // The chest is reset before filling, so an amount of 0 leaves no earth from an earlier
        // step.
        ящик.method_5448();
        // Fills slots from 0 in 64-block chunks: 100 becomes 64 in slot 0 and 36 in slot 1.
        for (int i = 0; земли > 0; i++) {
            int n = Math.min(64, земли);
            ящик.method_5447(i, new class_1799(class_1802.field_8831, n));
            земли -= n;
        }
    }

    /** Даёт ближайшему игроку копию стака столько раз. */
    private static void тебе(BoryaEntity б, class_1799 что, int раз) {
        // If no player is found within range, the loop never runs and nothing is given.
        net.minecraft.class_1657 ты = б.method_37908().method_18460(б, 32);
        // method_7972 is called on every pass, so each insert gets its own stack object rather
        // than the same one handed over several times.
        for (int i = 0; ты != null && i < раз; i++) ты.method_31548().method_7394(что.method_7972());
    }

    private static void забор(BoryaEntity б) {
        net.minecraft.class_3218 мир = (net.minecraft.class_3218) б.method_37908();
        for (class_2338 к : столбыЗабора()) {
            // Each post stacks three glass blocks starting at the current surface height of its
            // column, so the fence follows the terrain.
            int y = мир.method_8624(class_2902.class_2903.field_13203, к.method_10263(), к.method_10260());
            for (int h = 0; h < 3; h++) {
                мир.method_8652(new class_2338(к.method_10263(), y + h, к.method_10260()),
                        net.minecraft.class_2246.field_10033.method_9564(), 2);
            }
        }
    }

    /** Сносит стеклянный забор вокруг домика. */
    private static void безЗабора(net.minecraft.class_1297 кто) {
        // Only a server-side world is touched; for any other world the call returns without
        // changes.
        if (!(кто.method_37908() instanceof net.minecraft.class_3218 мир)) return;
        for (class_2338 к : столбыЗабора()) {
            int y = мир.method_8624(class_2902.class_2903.field_13203, к.method_10263(), к.method_10260());
            // Once the fence stands, the surface height reads above the glass, so the scan walks
            // down from y − 1 through at most six blocks. It stops at the first non-glass block,
            // which leaves columns without a fence untouched.
            for (int h = y - 1; h >= y - 6; h--) {
                class_2338 п = new class_2338(к.method_10263(), h, к.method_10260());
                if (!мир.method_8320(п).method_27852(net.minecraft.class_2246.field_10033)) break;
                мир.method_8652(п, net.minecraft.class_2246.field_10124.method_9564(), 2);
            }
        }
    }

    /**
     * Builds a square ring of posts at distance ЗАБОР around ДОМИК. The 0 is only a placeholder
     * height, since callers look up the real one. With ЗАБОР = 16 that gives 33 × 2 rows plus 31 ×
     * 2 sides, 128 posts.
     */
    private static List<class_2338> столбыЗабора() {
        List<class_2338> столбы = new java.util.ArrayList<>();
        for (int i = -ЗАБОР; i <= ЗАБОР; i++) {
            столбы.add(new class_2338(ДОМИК.method_10263() + i, 0, ДОМИК.method_10260() - ЗАБОР));
            столбы.add(new class_2338(ДОМИК.method_10263() + i, 0, ДОМИК.method_10260() + ЗАБОР));
            // Skipping the two end values keeps the four corner posts from being added twice.
            if (i != -ЗАБОР && i != ЗАБОР) {
                столбы.add(new class_2338(ДОМИК.method_10263() - ЗАБОР, 0, ДОМИК.method_10260() + i));
                столбы.add(new class_2338(ДОМИК.method_10263() + ЗАБОР, 0, ДОМИК.method_10260() + i));
            }
        }
        return столбы;
    }

    /** Записывает Боре старое место копать рядом с домиком. */
    private static void староеМесто(BoryaEntity б) {
        net.minecraft.class_3218 мир = (net.minecraft.class_3218) б.method_37908();
        // The old spot is centred 23 blocks along ДОМИК's first axis, inside the 32-block limit
        // named in the step's text.
        int x = ДОМИК.method_10263() + 23, z = ДОМИК.method_10260();
        int n = 17;
        int[] верх = new int[n * n];
        // Records the surface height minus one for a 17 × 17 square. Index (dx + 8) * 17 + dz + 8
        // maps dx = dz = −8 to 0 and the centre to 8 * 17 + 8 = 144.
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) {
            верх[(dx + 8) * n + dz + 8] = мир.method_8624(class_2902.class_2903.field_13203, x + dx, z + dz) - 1;
        }
        // The tag is built with the same keys that запасБлоков().прочитать reads, so Borya takes
        // it as remembered state rather than a freshly chosen spot.
        net.minecraft.class_2487 т = new net.minecraft.class_2487();
        т.method_10556("БлокиНужда", true);
        т.method_10544("БлокиМесто", new class_2338(x, верх[8 * n + 8], z).method_10063());
        т.method_10566("БлокиВерх", new net.minecraft.class_2495(верх));
        т.method_10569("БлокиРадиус", 2);
        б.запасБлоков().прочитать(т);
    }

    private static boolean копает(BoryaEntity б) {
        // True only while the current task is a BlocksTask whose doing() text starts with "копает
        // ". Walking to the spot or to a chest does not count.
        return б.tasks().current() instanceof BlocksTask д && д.doing().startsWith("копает ");
    }

    /** Ставит кадавра в шести блоках от Бори на 20 секунд. */
    private static void кадавр(BoryaEntity б) {
        net.minecraft.class_3218 мир = (net.minecraft.class_3218) б.method_37908();
        net.minecraft.class_1576 кадавр = net.minecraft.class_1299.field_6071.method_5883(мир);
        if (кадавр == null) return;
        // The cadaver is spawned six blocks along the first axis from Borya, at the surface height
        // of that column.
        int x = б.method_31477() + 6, z = б.method_31479();
        кадавр.method_5808(x + 0.5, мир.method_8624(class_2902.class_2903.field_13203, x, z), z + 0.5, 0, 0);
        кадавр.method_5980(б);
        мир.method_8649(кадавр);
        // The cadaver is despawned after the delay whether or not it is still fighting.
        Check.через(20 * 20, к -> кадавр.method_31472());
    }

    // ── нора ───────────────────────────────────────────────────────────────

    /** Ровное поле: Боря с двумя стаками земли и три кадавра на него. */
    private static void нораОтКадавров(Check.SceneBuilder с) {
        с.поле(НОРА_X, НОРА_Z, НОРА_ТЫ).потом(б -> {
            // WalledInTask.держать is applied before Borya is moved, while his position is still
            // the one the field set up.
            net.jalvetra.friend.task.WalledInTask.держать(б);
            int y = площадкаНоры(с);
            // Borya is placed at the platform height returned by площадкаНоры, with body and head
            // yaw all set to 90 so they agree.
            б.method_5808(НОРА_X - НОРА_ТЫ + 0.5, y, НОРА_Z + 0.5, 90, 0);
            б.method_5847(90);
            б.field_6283 = 90;
            // Adds this string tag to Borya.
            б.method_5780("mcfriend.без_драки");
            ПроверкаГолод.сытость(б, 10.0);
            // 128 fills exactly slots 35 and 36, the two stacks the step describes.
            блоки(б, 128);
            // dz takes −3, 0 and 3, so three cadavers line up 14 blocks back along the first axis,
            // 3 blocks apart.
            for (int dz = -3; dz <= 3; dz += 3) кадаврНаНего(б, -14, dz, НОРА_КАДАВРЫ);
        });
    }

    /**
     * Rebuilds a flat box under and over the player's current height y. The columns span 4436 to
     * 4504 by −3410 to −3390, so both Borya at 4460 and the cadavers at 4446 stand on it. Each
     * column gets three layers of one block from y − 4 to y − 2 and a top layer at y − 1. Above
     * that it is cleared from y to y + 16.
     */
    private static int площадкаНоры(Check.SceneBuilder с) {
        int y = с.ты.method_31478();
        for (int x = 4436; x <= 4504; x++)
            for (int z = -3410; z <= -3390; z++) {
                for (int h = y - 4; h <= y - 2; h++) с.мир.method_8652(new class_2338(x, h, z), net.minecraft.class_2246.field_10566.method_9564(), 2);
                с.мир.method_8652(new class_2338(x, y - 1, z), net.minecraft.class_2246.field_10219.method_9564(), 2);
                for (int h = y; h <= y + 16; h++) с.мир.method_8652(new class_2338(x, h, z), net.minecraft.class_2246.field_10124.method_9564(), 2);
            }
        // The returned y is the first cleared layer, directly on top of the surface layer.
        return y;
    }

    private static void кадаврНаНего(BoryaEntity б, int dx, int dz, int живёт) {
        net.minecraft.class_3218 мир = (net.minecraft.class_3218) б.method_37908();
        net.minecraft.class_1576 кадавр = net.minecraft.class_1299.field_6071.method_5883(мир);
        if (кадавр == null) return;
        int x = б.method_31477() + dx, z = б.method_31479() + dz;
        // Yaw −90 is the opposite of the 90 given to Borya.
        кадавр.method_5808(x + 0.5, мир.method_8624(class_2902.class_2903.field_13203, x, z), z + 0.5, -90, 0);
        кадавр.method_5971();
        кадавр.method_5980(б);
        мир.method_8649(кадавр);
        // The delay comes from the caller, so one helper serves any lifetime; the burrow uses
        // НОРА_КАДАВРЫ.
        Check.через(живёт, к -> кадавр.method_31472());
    }
}
