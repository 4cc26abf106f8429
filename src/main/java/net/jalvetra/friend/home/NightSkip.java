package net.jalvetra.friend.home;

import java.util.List;

import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.task.Sleep;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5575;

/**
 * Ночь не пропускается, пока бори не уснут.
 * <p>
 * Пока кто-то из борь не спит, спящим игрокам показывается, почему: боря злится,
 * не нашёл кровати, идёт спать или засыпает.
 */
public final class NightSkip {

    /** Ключи перевода для надписи спящим игрокам. */
    public static final String ИДЁТ = "mcfriend.sleep.borya_going";
    public static final String ЗАСЫПАЕТ = "mcfriend.sleep.borya_falling_asleep";
    public static final String ЗЛИТСЯ = "mcfriend.sleep.borya_angry";
    public static final String НЕ_НАШЁЛ = "mcfriend.sleep.borya_no_bed";

    /** Последняя надпись игрокам и игровое время, когда её показали. */
    public static volatile String надпись;
    public static volatile long надписьКогда = -1;

    /** Как часто, в тиках, обновлять надпись. */
    static final int НАДПИСЬ_КАЖДЫЕ = 20;

    private NightSkip() {}

    /** Можно ли пропустить ночь: все бори спят долго или в обмороке, либо борь нет. */
    public static boolean можно(class_3218 мир) {
        List<? extends BoryaEntity> бори = мир.method_18198(
                class_5575.method_31795(BoryaEntity.class), class_1309::method_5805);
        if (бори.isEmpty()) return true;

        boolean спятВсе = true;
        for (BoryaEntity боря : бори) {
            // Долгий сон или обморок — лежит до рассвета.
            if (!Sleep.спитДолго(боря) && !боря.вОбмороке()) {
                спятВсе = false;
            }
        }

        if (спятВсе) return true;

        if (мир.method_8510() % НАДПИСЬ_КАЖДЫЕ == 0L) {
            boolean злится = false;
            boolean идёт = false;
            boolean ненашёл = false;
            for (BoryaEntity боря : бори) {
                if (Sleep.спитДолго(боря) || боря.method_6113() || боря.вОбмороке()) continue;
                if (мир.method_8510() < боря.обиделсяДо()) {
                    злится = true;
                    continue;
                }
                // Перепроверить кровать: её могли сломать.
                боря.кровать().проверить(боря);
                if (Sleep.идётСпать(боря)) идёт = true;
                else ненашёл = true;
            }

            String ключ = злится ? ЗЛИТСЯ : ненашёл ? НЕ_НАШЁЛ : идёт ? ИДЁТ : ЗАСЫПАЕТ;
            class_2561 текст = class_2561.method_43471(ключ);
            for (class_3222 игрок : мир.method_18456()) {
                // В actionbar, а не в чат.
                if (игрок.method_6113()) игрок.method_7353(текст, true);
            }
            надпись = ключ;
            надписьКогда = мир.method_8510();
        }
        return false;
    }
}
