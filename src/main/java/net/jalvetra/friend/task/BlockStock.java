/*
 * Keeps one companion's stock of building blocks and decides where he may dig earth for it, while
 * BlocksTask does the walking and digging. тик recounts the stock every СЧИТАТЬ ticks: a need opens
 * below НУЖДА blocks and closes at ВСЁ; it tracks the player standing still (digging beside them),
 * the place where the player released him (digging there alone) and the mine entrance he waits at.
 * It also thanks for thrown blocks and, once, asks for earth when there is nowhere to dig. место
 * remembers his own pit more than ОТ_ДОМА from the home edge, chosen among surface columns that a
 * walk from the home can reach; a pit that the growing home came too close to is given up and
 * another chosen. Pit is one dig site: a centre, a radius that widens as it empties, the surface
 * heights taken when it was chosen, so the pit stays flat and at most ГЛУБЖЕ deep, and the targets
 * given up. прочитать and сохранить keep the need and the pit under the Блоки* keys.
 */
package net.jalvetra.friend.task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.entity.ToolInventory;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.home.Placed;
import net.jalvetra.friend.talk.Lines;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

/**
 * Запас блоков Бори: хватает ли их, где копать землю — своё место за домом, рядом с тобой,
 * там, где ты его отпустил, или у входа в шахту.
 */
public final class BlockStock {

    /** Столько блоков — хватает. */
    private static final int ВСЁ = 128;
    /** Меньше стольких — нужда, идёт копать. */
    static final int НУЖДА = 64;
    /** Раз в сколько тиков пересчитывать. */
    static final int СЧИТАТЬ = 20;
    /** Своё место копать — дальше этого от края дома… */
    static final double ОТ_ДОМА = 32.0;
    /** …и не дальше этого. */
    static final double ДО_ДОМА = 64.0;
    /** У своего дома — не дальше этого от его края. */
    static final double У_ДОМА = 64.0;
    /** Место ищет не чаще раза в столько тиков. */
    static final long ИСКАТЬ_РАЗ_В = 200;
    /** Плохое место помнит столько тиков. */
    static final long ПЛОХОЕ = 12000;
    /** Ты рядом — не дальше этого. */
    static final double ТЫ_РЯДОМ = 16.0;
    /** Ты стоишь на месте столько тиков — копает рядом с тобой. */
    static final long ТЫ_СТОИШЬ = 60;
    /** «Накопаю рядом» говорит не чаще раза в столько тиков. */
    static final long РЯДОМ_СКАЗАТЬ_РАЗ_В = 6000;
    /** Копая без тебя, держится места ещё столько тиков. */
    static final long ДЕРЖИТ = 60;
    /** Пустое место: снова ищет землю, отойдя от него на столько. */
    static final double ТУТ_ПУСТО = 8.0;
    /** Яма у входа — не дальше этого от входа. */
    static final int ВХОД_ДАЛЬ = 24;
    /** День — до этого времени суток, потом закат; с рассвета снова день. */
    static final long ЗАКАТ = 11_500, РАССВЕТ = 23_000;

    /** Read once at class load: under a game test the block stock is switched off. */
    private static final boolean СТЕНД = System.getProperty("fabric-api.gametest") != null;

    /** Нужны блоки: открывается ниже {@link #НУЖДА}, закрывается на {@link #ВСЁ}. */
    private boolean нужда;
    /** Своё место копать. */
    private Pit место;
    /** Яма у входа в шахту. */
    private Pit уВхода;
    /** Плохие места: центры и до какого тика. */
    private final List<long[]> плохие = new ArrayList<>();
    private long искалВ = Long.MIN_VALUE / 2;
    private long уВходаИскалВ = Long.MIN_VALUE / 2;
    /** Прежнее место оказалось у дома — говорит, что переехал. */
    private boolean переехало;
    /** Про уход копать уже сказал. */
    private boolean сказалУход;
    /** Ты отпустил его («можешь не ходить за мной»). */
    private boolean отпущен;
    /** Где копает без тебя, отпущенный, и где земли уже не нашлось. */
    private class_2338 тутГде, тутПустоГде;
    /** Копая без тебя, держится места до этого тика. */
    private long держитДо = Long.MIN_VALUE / 2;
    /** Ты стоишь рядом: кто, где и с какого тика; где рядом с тобой земли не нашлось. */
    private class_1657 тыСтоишь;
    private class_243 тыГде, рядомПустоГде;
    private long тыСтоишьС;
    /** Когда последний раз сказал «накопаю рядом». */
    private long рядомСказалВ = Long.MIN_VALUE / 2;
    /** Просил у тебя землю. */
    private boolean просилЗемлю;
    /** Последний разобранный подбор. */
    private BoryaEntity.Подобрал видел;
    /** Пересчитанное в {@link #тик}. */
    private boolean можноТут, можноУВхода;
    private class_1657 тыБлизко;
    /** Пересчитать на ближайшем тике, не дожидаясь {@link #СЧИТАТЬ}. */
    private boolean пересчитать;

    /** Выключен ли запас блоков: на стенде игровых тестов. */
    public static boolean выключен() {
        return СТЕНД;
    }

    /** День: от рассвета до {@link #ЗАКАТ}. */
    public static boolean днём(class_1937 мир) {
        long t = мир.method_8532() % 24000L;
        return t < ЗАКАТ || t >= РАССВЕТ;
    }

    /** Закат и ночь: от {@link #ЗАКАТ} до {@link #РАССВЕТ}. */
    public static boolean закат(class_1937 мир) {
        long t = мир.method_8532() % 24000L;
        return t >= ЗАКАТ && t < РАССВЕТ;
    }

    /** Блоков у него: в ячейке блоков, в мешке и в руке. */
    public static int всего(BoryaEntity who) {
        int n = ToolInventory.блок(who.method_6047()) ? who.method_6047().method_7947() : 0;
        if (who.bag() instanceof ToolInventory мешок) return n + мешок.блоковВЯчейке() + мешок.блоковВМешке();
        class_1263 мешок = who.bag();
        for (int i = 0; i < мешок.method_5439(); i++) {
            class_1799 s = мешок.method_5438(i);
            if (ToolInventory.блок(s)) n += s.method_7947();
        }
        return n;
    }

    /**
     * Расстояние от точки до края дома по горизонтали; внутри дома — 0. Без углов — до его
     * середины.
     */
    public static double отКраяДома(HomeMemory.Home дом, double x, double z) {
        float[] хх = дом.углыX(), зз = дом.углыZ();
        int n = хх == null || зз == null ? 0 : Math.min(хх.length, зз.length);
        if (n < 3) return Math.hypot(x - дом.x(), z - дом.z());
        // Inside a convex polygon every edge sees the point on the same side, whichever way the
        // corners run.
        boolean слева = true, справа = true;
        double ближе = Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            double ax = хх[i], az = зз[i], bx = хх[j], bz = зз[j];
            double поворот = (bx - ax) * (z - az) - (bz - az) * (x - ax);
            if (поворот < -1.0e-9) слева = false;
            if (поворот > 1.0e-9) справа = false;
            // Distance to the edge as a segment: the projection is clamped to its ends.
            double dx = bx - ax, dz = bz - az;
            double длина = dx * dx + dz * dz;
            double t = длина <= 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (z - az) * dz) / длина));
            ближе = Math.min(ближе, Math.hypot(x - (ax + t * dx), z - (az + t * dz)));
        }
        return слева || справа ? 0 : ближе;
    }

    // ================================================================= тик ===

    /** Каждый тик — подарки и держаться места; раз в {@link #СЧИТАТЬ} тиков — всё остальное. */
    public void тик(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        long сейчас = мир.method_8510();
        подарок(who);
        if (BlocksTask.копаетТут(who)) держитДо = сейчас + ДЕРЖИТ;
        if (who.field_6012 % СЧИТАТЬ != 0 && !пересчитать) return;
        пересчитать = false;

        int всего = всего(who);
        if (всего >= ВСЁ) {
            if (нужда) McFriend.LOGGER.info("Боря: блоки — хватает, {}", всего);
            нужда = false;
            сказалУход = false;
            переехало = false;
            просилЗемлю = false;
        } else if (всего < НУЖДА && !нужда) {
            нужда = true;
            McFriend.LOGGER.info("Боря: блоки — мало, {}: нужно накопать", всего);
        }

        HomeMemory.Home дом = who.дом().дом();
        boolean уДома = уСвоегоДома(who);
        // Only «Иди за мной» ends the release; at home BlocksTask ends a run begun beside you.
        if (отпущен && who.switched("ходить за мной")) {
            отпущен = false;
            тутГде = null;
            тутПустоГде = null;
        }
        boolean можно = нужда && днём(мир) && !who.method_6113() && !who.вОбмороке()
                && !who.ordered() && !who.method_5799() && who.meters().value("энергия") >= 5.0;

        // Released away from home: digs where he was let go, or anywhere ТУТ_ПУСТО from an empty
        // spot.
        if (отпущен && тутГде == null && (тутПустоГде == null
                || Math.sqrt(тутПустоГде.method_10262(who.method_24515())) > ТУТ_ПУСТО)) {
            тутГде = who.method_24515().method_10062();
        }
        можноТут = можно && отпущен && !уДома && !who.былРядом() && тутГде != null
                && !льёт(мир, тутГде.method_10084());

        тыСтоишь(мир, who);
        тыБлизко = можно && !отпущен && !уДома && рядомСТобой(мир, who) ? тыСтоишь : null;

        можноУВхода = можно && сейчас >= уВходаИскалВ && who.шахта().ждётУВхода(who);

        // Nowhere to dig at home and nothing in the chests: asks you for earth once.
        if (нужда && дом != null && уДома && !просилЗемлю && днём(мир)
                && !(who.tasks().current() instanceof BlocksTask)) {
            class_1657 ты = мир.method_18460(who, ТЫ_РЯДОМ);
            if (ты != null && !ты.method_7325() && who.method_6057(ты)
                    && сейчас - искалВ >= ИСКАТЬ_РАЗ_В && место(who, мир, дом) == null
                    && BlocksTask.сундукДома(who, мир, дом, false) == null) {
                просилЗемлю = true;
                who.ответить(Lines.БЛОКИ_ДАЙ, ты);
                McFriend.LOGGER.info("Боря: блоки — копать негде, в сундуках нет: прошу у тебя землю");
            }
        }
    }

    /** Ты кинул блоки: спасибо, пока их не хватало; уже много — так и говорит. */
    private void подарок(BoryaEntity who) {
        BoryaEntity.Подобрал п = who.подобрал();
        // Compared by identity, so each pickup record is handled once.
        if (п == null || п == видел) return;
        видел = п;
        if (п.от() == null || !ToolInventory.блок(п.что())) return;
        int было = всего(who) - п.что().method_7947();
        if (было < ВСЁ) {
            who.ответить(Lines.БЛОКИ_СПАСИБО, п.от());
        } else if (who.bag() instanceof ToolInventory мешок && мешок.блоковВМешке() >= 64) {
            // The block slots are full and a whole stack already lies in the bag.
            who.ответить(Lines.БЛОКИ_МНОГО, п.от());
        }
        McFriend.LOGGER.info("Боря: блоки — ты дал {}, стало {}", п.что().method_7947(), всего(who));
        пересчитать = true;
    }

    /** Запомнить ближнего игрока и с какого тика он стоит на месте. */
    private void тыСтоишь(class_3218 мир, BoryaEntity who) {
        class_1657 ты = мир.method_18460(who, ТЫ_РЯДОМ);
        if (ты == null || ты.method_7325()) {
            тыСтоишь = null;
            тыГде = null;
            return;
        }
        // Another player, or a move of more than a block, restarts the count.
        if (ты != тыСтоишь || тыГде == null || ты.method_19538().method_1022(тыГде) > 1) {
            тыСтоишь = ты;
            тыГде = ты.method_19538();
            тыСтоишьС = мир.method_8510();
        }
    }

    /** Копать ли рядом с тобой: ты стоишь, рядом, не под дождём, а он свободен или идёт за тобой. */
    private boolean рядомСТобой(class_3218 мир, BoryaEntity who) {
        if (тыСтоишь == null || мир.method_8510() - тыСтоишьС < ТЫ_СТОИШЬ) return false;
        if (who.method_5739(тыСтоишь) > ТЫ_РЯДОМ) return false;
        // На этом месте земли уже не нашлось — ждёт, пока ты отойдёшь.
        if (рядомПустоГде != null && тыГде.method_1022(рядомПустоГде) <= 4) return false;
        if (льёт(мир, тыСтоишь.method_24515().method_10084())) return false;
        Task дело = who.tasks().current();
        return дело == null || дело instanceof NothingToDo
                || дело instanceof Follow за && за.стоитРядом(who);
    }

    private static boolean льёт(class_3218 мир, class_2338 где) {
        return мир.method_8419() && мир.method_8520(где);
    }

    // ============================================================= флаги ===

    /** Нужны ли блоки. */
    public boolean нужда() {
        return нужда;
    }

    /** Можно копать там, где ты его отпустил. */
    public boolean можноТут() {
        return можноТут;
    }

    /** Можно копать рядом с тобой. */
    public boolean можноРядом() {
        return тыБлизко != null;
    }

    /** Можно копать у входа в шахту, пока ждёт тебя. */
    public boolean можноУВхода() {
        return можноУВхода;
    }

    /** Где копать без тебя. */
    public class_2338 тутГде() {
        return тутГде;
    }

    /** Ты, рядом с которым копать. */
    public class_1657 тыБлизко() {
        return тыБлизко;
    }

    /** Прежнее место оказалось у дома. */
    public boolean переехало() {
        return переехало;
    }

    /** Пора ли сказать «накопаю рядом»: не чаще {@link #РЯДОМ_СКАЗАТЬ_РАЗ_В}. */
    public boolean рядомСказать(long сейчас) {
        if (сейчас - рядомСказалВ < РЯДОМ_СКАЗАТЬ_РАЗ_В) return false;
        рядомСказалВ = сейчас;
        return true;
    }

    public boolean сказалУход() {
        return сказалУход;
    }

    public void сказалУход(boolean да) {
        сказалУход = да;
    }

    /** У своего дома: дом есть и он не дальше {@link #У_ДОМА} от его края. */
    public boolean уСвоегоДома(BoryaEntity who) {
        HomeMemory.Home дом = who.дом().дом();
        return дом != null && Math.abs(who.method_23318() - дом.низ()) <= 32
                && отКраяДома(дом, who.method_23317(), who.method_23321()) <= У_ДОМА;
    }

    /** Держится ли места, копая без тебя. */
    public boolean держитТут(long сейчас) {
        return можноТут || сейчас < держитДо;
    }

    /** Ты его отпустил. */
    public boolean отпущен() {
        return отпущен;
    }

    /** Ты отпустил: дальше копает без тебя, где стоит. */
    public void отпустил() {
        отпущен = true;
        тутГде = null;
        тутПустоГде = null;
        пересчитать = true;
    }

    /** Земли рядом с тобой нет — пока ты не отойдёшь. */
    public void рядомПусто() {
        рядомПустоГде = тыГде;
        тыБлизко = null;
    }

    /** Земли там, где копал без тебя, нет. */
    public void тутПусто(BoryaEntity who) {
        тутПустоГде = тутГде != null ? тутГде : who.method_24515().method_10062();
        тутГде = null;
        можноТут = false;
    }

    /** Своё место не годится: до него не дойти или там не копается. */
    public void плохоеМесто(long сейчас) {
        if (место != null) {
            плохие.add(new long[] {место.центр.method_10063(), сейчас + ПЛОХОЕ});
            McFriend.LOGGER.info("Боря: блоки — место {} не годится, найду другое", место.центр.method_23854());
        }
        место = null;
        искалВ = Long.MIN_VALUE / 2;
    }

    /** Яма у входа не годится. */
    public void плохоеУВхода(long сейчас) {
        if (уВхода != null) плохие.add(new long[] {уВхода.центр.method_10063(), сейчас + ПЛОХОЕ});
        уВхода = null;
    }

    /** Доля до {@link #ВСЁ} для окна, пока нужда; иначе -1 — строки нет. */
    public float доляВОкне(BoryaEntity who) {
        return нужда ? Math.min(1f, (float) всего(who) / ВСЁ) : -1f;
    }

    // ============================================================= места ===

    /** Своё место копать, как запомнено. */
    public Pit место() {
        return место;
    }

    /**
     * Своё место копать: запомненное, если оно ещё дальше {@link #ОТ_ДОМА} от края дома, иначе
     * новое — не чаще раза в {@link #ИСКАТЬ_РАЗ_В}.
     */
    public Pit место(BoryaEntity who, class_3218 мир, HomeMemory.Home дом) {
        long сейчас = мир.method_8510();
        плохие.removeIf(п -> п[1] <= сейчас);
        if (место != null) {
            double от = отКраяДома(дом, место.центр.method_10263() + 0.5, место.центр.method_10260() + 0.5);
            if (от <= ОТ_ДОМА) {
                // The home grew toward the pit: it is given up, and he says so when he leaves.
                переехало = true;
                McFriend.LOGGER.info("Боря: блоки — место {} теперь у дома ({} бл), ищу дальше",
                        место.центр.method_23854(), Math.round(от));
                место = null;
            } else if (от > ДО_ДОМА * 2) {
                место = null;
            } else {
                return место;
            }
        }
        if (сейчас - искалВ < ИСКАТЬ_РАЗ_В) return null;
        искалВ = сейчас;
        // Columns a walk from the home edge can reach; the pit must lie among them.
        int cx = (int) Math.floor(дом.x()), cz = (int) Math.floor(дом.z());
        int пол = (int) Math.ceil(ДО_ДОМА) + 24;
        List<class_2338> старт = new ArrayList<>();
        for (int dx = -пол; dx <= пол; dx++) for (int dz = -пол; dz <= пол; dz++) {
            double от = отКраяДома(дом, cx + dx + 0.5, cz + dz + 0.5);
            if (от >= 2 && от < 3) старт.add(new class_2338(cx + dx, 0, cz + dz));
        }
        Поверхность пути = Поверхность.обойти(мир, старт, cx, cz, пол);
        List<class_2338> кандидаты = new ArrayList<>();
        for (int dx = -пол; dx <= пол; dx += 3) for (int dz = -пол; dz <= пол; dz += 3) {
            int x = cx + dx, z = cz + dz;
            double от = отКраяДома(дом, x + 0.5, z + 0.5);
            if (от <= ОТ_ДОМА + 2 || от > ДО_ДОМА || !пути.дойти(x, z)) continue;
            кандидаты.add(new class_2338(x, 0, z));
        }
        // Nearest to the home edge first, so he digs just beyond ОТ_ДОМА.
        кандидаты.sort(java.util.Comparator.comparingDouble(
                к -> отКраяДома(дом, к.method_10263() + 0.5, к.method_10260() + 0.5)));
        место = выбрать(мир, кандидаты, Pit.ПРЕДЕЛ);
        McFriend.LOGGER.info("Боря: блоки — своё место {} (кандидатов {})",
                место == null ? "не нашлось" : место.центр.method_23854(), кандидаты.size());
        return место;
    }

    /** Яма у входа в шахту: у самого входа или подальше, на поверхности. */
    public Pit ямаУВхода(class_3218 мир, BoryaEntity who) {
        class_2338 вход = who.шахта().вход();
        if (вход == null) return null;
        long сейчас = мир.method_8510();
        плохие.removeIf(п -> п[1] <= сейчас);
        if (уВхода != null && Math.hypot(уВхода.центр.method_10263() - вход.method_10263(),
                уВхода.центр.method_10260() - вход.method_10260()) <= ВХОД_ДАЛЬ) return уВхода;
        уВхода = null;
        // A failed search is not repeated for ИСКАТЬ_РАЗ_В, and можноУВхода stays false meanwhile.
        уВходаИскалВ = сейчас + ИСКАТЬ_РАЗ_В;
        int пол = ВХОД_ДАЛЬ + 8;
        Поверхность пути = Поверхность.обойти(мир, List.of(who.method_24515()),
                вход.method_10263(), вход.method_10260(), пол);
        List<class_2338> кандидаты = new ArrayList<>();
        for (int dx = -ВХОД_ДАЛЬ; dx <= ВХОД_ДАЛЬ; dx += 2) for (int dz = -ВХОД_ДАЛЬ; dz <= ВХОД_ДАЛЬ; dz += 2) {
            int x = вход.method_10263() + dx, z = вход.method_10260() + dz;
            if (Math.hypot(dx, dz) > ВХОД_ДАЛЬ || !пути.дойти(x, z)) continue;
            кандидаты.add(new class_2338(x, 0, z));
        }
        кандидаты.sort(java.util.Comparator.comparingDouble(
                к -> Math.hypot(к.method_10263() - вход.method_10263(), к.method_10260() - вход.method_10260())));
        уВхода = выбрать(мир, кандидаты, 4);
        if (уВхода != null) уВходаИскалВ = Long.MIN_VALUE / 2;
        return уВхода;
    }

    /** Первый кандидат, где земля ровная, сверху открыто и место не плохое. */
    private Pit выбрать(class_3218 мир, List<class_2338> кандидаты, int предел) {
        for (class_2338 к : кандидаты) {
            int x = к.method_10263(), z = к.method_10260();
            if (!мир.method_22340(new class_2338(x, 0, z))) continue;
            int y = Pit.верхСтолба(мир, x, z);
            class_2338 центр = new class_2338(x, y, z);
            if (плохое(центр) || !Pit.земля(мир.method_8320(центр))
                    || !мир.method_8311(центр.method_10084())) continue;
            // At least 15 of the 25 columns around the centre are earth within a block of its
            // height.
            int ровно = 0;
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                int h = Pit.верхСтолба(мир, x + dx, z + dz);
                if (Math.abs(h - y) <= 1 && Pit.земля(мир.method_8320(new class_2338(x + dx, h, z + dz)))) ровно++;
            }
            if (ровно < 15) continue;
            return new Pit(центр, 2, Pit.высоты(мир, центр), предел);
        }
        return null;
    }

    private boolean плохое(class_2338 центр) {
        for (long[] п : плохие) {
            if (class_2338.method_10092(п[0]).method_10262(центр) <= 16 * 16) return true;
        }
        return false;
    }

    // ============================================================= запись ===

    public void сохранить(class_2487 tag) {
        tag.method_10556("БлокиНужда", нужда);
        tag.method_10556("БлокиОтпущен", отпущен);
        // The pit is written only when there is one; прочитать treats a missing centre as none.
        if (место != null) {
            tag.method_10544("БлокиМесто", место.центр.method_10063());
            tag.method_10566("БлокиВерх", new class_2495(место.верх));
            tag.method_10569("БлокиРадиус", место.радиус);
        }
    }

    public void прочитать(class_2487 tag) {
        нужда = tag.method_10577("БлокиНужда");
        отпущен = tag.method_10577("БлокиОтпущен");
        if (tag.method_10545("БлокиМесто")) {
            class_2338 центр = class_2338.method_10092(tag.method_10537("БлокиМесто"));
            int[] верх = tag.method_10561("БлокиВерх");
            // Heights of another size cannot be mapped to columns; the pit keeps the centre's
            // height for every column then.
            if (верх.length != Pit.СТОЛБОВ) {
                верх = new int[Pit.СТОЛБОВ];
                java.util.Arrays.fill(верх, центр.method_10264());
            }
            место = new Pit(центр, Math.max(1, Math.min(Pit.ПРЕДЕЛ, tag.method_10550("БлокиРадиус"))),
                    верх, Pit.ПРЕДЕЛ);
        } else {
            место = null;
        }
        пересчитать = true;
    }

    /**
     * Поверхность, до которой можно дойти пешком: обход по столбам от стартовых, соседний столб
     * не выше и не ниже двух блоков, без воды сверху.
     */
    private static final class Поверхность {
        private final int x0, z0, сторона;
        private final boolean[] дошёл;

        private Поверхность(int x0, int z0, int сторона) {
            this.x0 = x0;
            this.z0 = z0;
            this.сторона = сторона;
            this.дошёл = new boolean[сторона * сторона];
        }

        boolean дойти(int x, int z) {
            int i = x - x0, j = z - z0;
            return i >= 0 && j >= 0 && i < сторона && j < сторона && дошёл[i * сторона + j];
        }

        static Поверхность обойти(class_3218 мир, List<class_2338> старт, int cx, int cz, int пол) {
            Поверхность п = new Поверхность(cx - пол, cz - пол, пол * 2 + 1);
            int[] верх = new int[п.сторона * п.сторона];
            java.util.Arrays.fill(верх, Integer.MIN_VALUE);
            ArrayDeque<int[]> очередь = new ArrayDeque<>();
            for (class_2338 с : старт) {
                int i = с.method_10263() - п.x0, j = с.method_10260() - п.z0;
                if (i < 0 || j < 0 || i >= п.сторона || j >= п.сторона || п.дошёл[i * п.сторона + j]) continue;
                int h = сухо(мир, с.method_10263(), с.method_10260());
                if (h == Integer.MIN_VALUE) continue;
                верх[i * п.сторона + j] = h;
                п.дошёл[i * п.сторона + j] = true;
                очередь.add(new int[] {i, j});
            }
            while (!очередь.isEmpty()) {
                int[] к = очередь.poll();
                int h = верх[к[0] * п.сторона + к[1]];
                for (class_2350 d : class_2350.class_2353.field_11062) {
                    int i = к[0] + d.method_10148(), j = к[1] + d.method_10165();
                    if (i < 0 || j < 0 || i >= п.сторона || j >= п.сторона || п.дошёл[i * п.сторона + j]) continue;
                    int hh = сухо(мир, п.x0 + i, п.z0 + j);
                    // Water, unloaded ground and steps of more than two blocks (a wall, a fence)
                    // stop the walk.
                    if (hh == Integer.MIN_VALUE || Math.abs(hh - h) > 2) continue;
                    верх[i * п.сторона + j] = hh;
                    п.дошёл[i * п.сторона + j] = true;
                    очередь.add(new int[] {i, j});
                }
            }
            return п;
        }

        /** Верх столба, если он загружен и сух; иначе {@link Integer#MIN_VALUE}. */
        private static int сухо(class_3218 мир, int x, int z) {
            if (!мир.method_22340(new class_2338(x, 0, z))) return Integer.MIN_VALUE;
            int y = Pit.верхСтолба(мир, x, z);
            return мир.method_8316(new class_2338(x, y, z)).method_15769() ? y : Integer.MIN_VALUE;
        }
    }

    /**
     * Яма: центр на поверхности, радиус, до которого она уже копается, верх каждого столба 17×17 в
     * момент выбора места и пропущенные блоки. Копает слоями, сверху вниз, не глубже {@link
     * #ГЛУБЖЕ} от прежнего верха, и расширяется, когда в радиусе копать нечего.
     */
    public static final class Pit {
        /** Радиус ямы не больше этого: верх хранится для 17×17 столбов. */
        static final int ПРЕДЕЛ = 8;
        static final int СТОРОНА = ПРЕДЕЛ * 2 + 1;
        static final int СТОЛБОВ = СТОРОНА * СТОРОНА;
        /** Яма не глубже стольких блоков. */
        static final int ГЛУБЖЕ = 2;
        /** Рядом с тобой не копает ближе этого к твоим ногам. */
        static final double ТЫ_НЕ_ТУТ = 1.5;

        public final class_2338 центр;
        public int радиус;
        /** Верх столба (dx + 8) * 17 + dz + 8 при выборе места; MIN_VALUE — не было загружено. */
        final int[] верх;
        /** Блоки, которые пропустил: упакованные позиции. */
        public final Set<Long> пропущено = new HashSet<>();
        /** До какого радиуса яма может расти. */
        private final int предел;

        Pit(class_2338 центр, int радиус, int[] верх, int предел) {
            this.центр = центр.method_10062();
            this.радиус = радиус;
            this.верх = верх;
            this.предел = Math.min(ПРЕДЕЛ, предел);
        }

        /** Яма прямо здесь: рядом с тобой или там, где он стоит. */
        public static Pit рядом(class_3218 мир, class_2338 где) {
            class_2338 центр = new class_2338(где.method_10263(),
                    верхСтолба(мир, где.method_10263(), где.method_10260()), где.method_10260());
            return new Pit(центр, 2, высоты(мир, центр), 4);
        }

        /** Верх столба 17×17 вокруг центра. */
        static int[] высоты(class_3218 мир, class_2338 центр) {
            int[] верх = new int[СТОЛБОВ];
            for (int dx = -ПРЕДЕЛ; dx <= ПРЕДЕЛ; dx++) for (int dz = -ПРЕДЕЛ; dz <= ПРЕДЕЛ; dz++) {
                int x = центр.method_10263() + dx, z = центр.method_10260() + dz;
                верх[(dx + ПРЕДЕЛ) * СТОРОНА + dz + ПРЕДЕЛ] = мир.method_22340(new class_2338(x, 0, z))
                        ? верхСтолба(мир, x, z) : Integer.MIN_VALUE;
            }
            return верх;
        }

        /** Верхний блок столба: под самым высоким, что не пропускает движение (кроме листвы). */
        public static int верхСтолба(class_3218 мир, int x, int z) {
            return мир.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
        }

        /** Земля, которую копает. */
        public static boolean земля(class_2680 s) {
            return s.method_26164(class_3481.field_29822);
        }

        /** Над землёй можно: пусто или то, что заменяется (трава, цветы, снег). */
        public static boolean сверхуМожно(class_2680 s) {
            return s.method_26215() || s.method_45474();
        }

        /**
         * Можно ли копать этот блок: земля, не в доме и не у его стены, не поставлен тобой, не у
         * тебя под ногами, сверху свободно и вода в яму не зальётся.
         */
        public static boolean можноКопать(class_3218 мир, class_2338 где, HomeMemory.Home дом, class_1657 ты) {
            if (!мир.method_22340(где)) return false;
            class_2680 s = мир.method_8320(где);
            if (!земля(s) || s.method_26214(мир, где) < 0) return false;
            if (дом != null && (BoryaBed.вДоме(дом, где)
                    || отКраяДома(дом, где.method_10263() + 0.5, где.method_10260() + 0.5) < 2)) return false;
            if (Placed.of(мир).есть(где)) return false;
            if (ты != null && Math.hypot(ты.method_23317() - (где.method_10263() + 0.5),
                    ты.method_23321() - (где.method_10260() + 0.5)) < ТЫ_НЕ_ТУТ
                    && Math.abs(ты.method_23318() - (где.method_10264() + 1)) <= 2) return false;
            if (!сверхуМожно(мир.method_8320(где.method_10084()))) return false;
            for (class_2350 d : class_2350.class_2353.field_11062) {
                if (!мир.method_8316(где.method_10093(d)).method_15769()) return false;
            }
            return мир.method_8316(где.method_10084()).method_15769();
        }

        /**
         * Следующий блок: верхний слой раньше нижнего, ближний к нему раньше дальнего; в радиусе
         * нечего — радиус растёт до предела; и там нечего — null.
         */
        public class_2338 следующая(class_3218 мир, BoryaEntity who, HomeMemory.Home дом, class_1657 ты) {
            class_243 я = who.method_19538();
            while (true) {
                class_2338 лучший = null;
                int выше = Integer.MIN_VALUE;
                double ближе = Double.MAX_VALUE;
                for (int dx = -радиус; dx <= радиус; dx++) for (int dz = -радиус; dz <= радиус; dz++) {
                    int h = верх[(dx + ПРЕДЕЛ) * СТОРОНА + dz + ПРЕДЕЛ];
                    if (h == Integer.MIN_VALUE) continue;
                    int x = центр.method_10263() + dx, z = центр.method_10260() + dz;
                    // The column's highest diggable block within the pit's depth; anything that
                    // is not earth stops the column.
                    for (int y = h; y > h - ГЛУБЖЕ; y--) {
                        class_2338 п = new class_2338(x, y, z);
                        class_2680 s = мир.method_8320(п);
                        if (s.method_26215() || s.method_45474()) continue;
                        if (пропущено.contains(п.method_10063()) || !можноКопать(мир, п, дом, ты)) break;
                        double д = я.method_1025(class_243.method_24953(п));
                        if (y > выше || y == выше && д < ближе) {
                            выше = y;
                            ближе = д;
                            лучший = п;
                        }
                        break;
                    }
                }
                if (лучший != null) return лучший;
                if (радиус >= предел) return null;
                радиус++;
            }
        }
    }
}
