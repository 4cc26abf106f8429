/*
 * Holds fixed block positions in one world, grouped by site, along with two helpers that derive
 * positions from a base point. Most fields are package-private constants, and some are public for
 * use outside the package. ход shifts a corridor start along x. т maps wall-relative coordinates
 * into the world through ВГЛУБЬ and the sideways axis ВБОК derived from it. Field order matters
 * here, because the derived constants read fields declared above them.
 */
package net.jalvetra.friend.debug;
import java.util.List;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

/**
 * Координаты пещеры-полигона: фиксированные позиции блоков и точек в мире.
 */
public final class CaveLandmarks {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private CaveLandmarks() {}

    // --- Точки ---

    static final class_2338 ВХОД = new class_2338(4373, 58, -3113);
    static final class_2338 ВХОД_Ш1 = new class_2338(3893, 69, -3447);
    /** Куда смотреть, стоя у {@link #ВХОД_Ш1}. */
    static final float ВХОД_Ш1_ЛИЦОМ = -63f;
    static final class_2338 ТОННЕЛЬ_ОТ = new class_2338(4357, 55, -3115);
    static final class_2350 ВГЛУБЬ = class_2350.field_11043;

    static final class_2338 ЗАЛ = new class_2338(4356, 51, -3108);
    static final class_2338 ЗАЛ_БОРЯ = new class_2338(4358, 51, -3107);
    static final class_2338 ЗАЛ_СВЕТ = new class_2338(4356, 56, -3108);
    public static final class_2338 ЗАЛ_РУДА = new class_2338(4363, 52, -3108);
    static final class_2338 ЗАЛ_УГОЛЬ = new class_2338(4356, 52, -3115);
    /**
     * List.of gives fixed lists that reject null elements and cannot be changed by callers.
     */
    static final java.util.List<class_2338> ЗАЛ_ПРИРОДНАЯ = java.util.List.of(
            new class_2338(4346, 48, -3112),
            new class_2338(4351, 47, -3100),
            new class_2338(4358, 53, -3114),
            new class_2338(4359, 54, -3113)
    );
    public static final java.util.List<class_2338> ЗАЛ_НИШИ = java.util.List.of(
            new class_2338(4364, 51, -3110),
            new class_2338(4364, 51, -3103),
            new class_2338(4363, 51, -3101),
            new class_2338(4358, 51, -3116)
    );
    public static final class_2338 ЗАЛ_ПРУД = new class_2338(4356, 51, -3111);

    static final class_2338 ЗАЛ_ЗОМБИ = new class_2338(4361, 51, -3108);
    static final class_2338 ПРУД_БОРЯ = new class_2338(4357, 51, -3109);
    static final class_2338 ПРУД_ЗОМБИ = new class_2338(4360, 51, -3109);
    public static final class_2338 ЗАЛ_ПРЯТКИ = new class_2338(4352, 51, -3102);

    /**
     * This matches the z of ЗАЛ, ЛИСТ_ТЫ, ЛИСТ_БОРЯ and both ШИРОКО points, so all of them lie on
     * one row.
     */
    public static final int ЗАЛ_ЛИНИЯ = -3108;
    public static final class_2338 ШИРОКО_БОРЯ = new class_2338(4349, 51, -3108);
    static final class_2338 ШИРОКО_ТЫ = new class_2338(4351, 51, -3108);
    /**
     * The x = 4354 strip from z -3110 to -3106 crosses that row between ЛИСТ_БОРЯ at x 4349 and
     * ЛИСТ_ТЫ at x 4361, which stand on opposite sides of it.
     */
    public static final int ЛИСТ_X = 4354;
    public static final int ЛИСТ_ОТ_Z = -3110;
    public static final int ЛИСТ_ДО_Z = -3106;
    static final class_2338 ЛИСТ_ТЫ = new class_2338(4361, 51, -3108);
    static final class_2338 ЛИСТ_БОРЯ = new class_2338(4349, 51, -3108);

    static final class_2338 ПЫШНАЯ = new class_2338(4778, -10, -3599);
    static final class_2338 ПЫШНАЯ_БОРЯ = new class_2338(4780, -10, -3599);
    static final class_2338 ПЫШНАЯ_ЛОЗА = new class_2338(4779, -10, -3602);
    static final class_2338 КАРСТ = new class_2338(4311, 24, -3116);
    static final class_2338 КАРСТ_БОРЯ = new class_2338(4313, 24, -3115);
    public static final class_2338 КАРСТ_СТЕНА = new class_2338(4314, 24, -3116);
    static final class_2338 КАРСТ_СТЕНА_БОРЯ = new class_2338(4314, 24, -3118);
    public static final java.util.List<class_2338> КАРСТ_СТАЛАКТИТЫ = java.util.List.of(
            new class_2338(4313, 31, -3116),
            new class_2338(4312, 32, -3116),
            new class_2338(4313, 31, -3115),
            new class_2338(4312, 32, -3115),
            new class_2338(4312, 32, -3117),
            new class_2338(4311, 29, -3116)
    );
    static final class_2338 КАРСТ_ТОННЕЛЬ = new class_2338(4330, 30, -3134);
    static final class_2338 КАРСТ_ТОННЕЛЬ_БОРЯ = new class_2338(4330, 31, -3133);
    /**
     * This is the very same ЗАЛ_БОРЯ object, so it must stay below that field, because Java
     * rejects a forward reference by simple name in a static initializer.
     */
    static final class_2338 УСТУП = ЗАЛ_БОРЯ;
    public static final class_2338 СТОЛБИК_РУДА = new class_2338(4351, 51, -3107);
    public static final class_2338 ЗАЛ_ЛОЗА = new class_2338(4352, 55, -3105);
    static final class_2338 НОРА = new class_2338(4141, 93, -3114);
    static final class_2338 НОРА_БОРЯ = new class_2338(4141, 93, -3115);
    static final class_2338 КАПЕЛЬНИК_ТЫ = new class_2338(4140, 37, -3157);
    static final class_2338 КАПЕЛЬНИК_БОРЯ = new class_2338(4142, 34, -3157);
    static final class_2338 КАПЕЛЬНИК_ЗОМБИ = new class_2338(4143, 33, -3157);
    static final class_2338 ХОД_ОТ = new class_2338(4340, 40, -3108);
    static final int ХОД_ДЛИНА = 34;

    // --- Вспомогательные смещения ---

    public static class_2338 ход(int dx) {
        // Only x changes, so ход(34) gives (4374, 40, -3108), and ХОД_ДЛИНА is not applied here.
        return ХОД_ОТ.method_10069(dx, 0, 0);
    }

    /**
     * Координаты относительно стены у начала туннеля: ось {@link #ВГЛУБЬ}
     * идёт от стены {@code СТЕНА} (с отсчётом от {@link #ЗАПАД}), ось {@code ВБОК} — вдоль стены,
     * {@code dy} — вверх.
     */
    private static final class_2350 ВБОК = ВГЛУБЬ.method_10170();
    /**
     * ВБОК and СТЕНА are initialized after the ВГЛУБЬ and ТОННЕЛЬ_ОТ fields they read, and the
     * wall point sits one step from the tunnel start along ВГЛУБЬ.
     */
    private static final class_2338 СТЕНА = ТОННЕЛЬ_ОТ.method_10093(ВГЛУБЬ);

    static class_2338 т(int dx, int dy, int dz) {
        // Because dx is counted from ЗАПАД, т(ЗАПАД, 0, 0) returns СТЕНА itself and т(0, 0, 0)
        // lies 16 steps along ВГЛУБЬ, after which dz shifts along ВБОК and dy moves upward.
        return СТЕНА.method_10079(ВГЛУБЬ, dx - ЗАПАД).method_10079(ВБОК, dz).method_10086(dy);
    }
    /**
     * т may read this even though it is declared later, because method bodies are not bound by the
     * forward-reference rule.
     */
    static final int ЗАПАД = -16;
    static final int КОНЕЦ = -1;
    private static final int ГЛУБЬ = 28, ШИРЬ = 4;
}
