/*
 * Draws eye geometry on a humanoid model's head for entities that implement Faced: for each eye it
 * clips an eye rectangle by lid values into a window polygon and fills it with white. It can also
 * give the white side walls for thickness, attach a flare "wing" beside the eye and raise a lens
 * or band piece, then draws the pupil and glints from one 256² sheet. Points live on a 900×420
 * canvas centred on the face. put maps them to model pixels through scale = spread/900 and divides
 * by 16 when emitting vertices. The Eyes object carries animation state, and the вести* calls
 * advance it each frame before the per-eye reads, so that order matters. Laser lines and a vein
 * quad for BoryaEntity are drawn last, inside the same pose push/pop.
 */
package net.jalvetra.friend.client;

import java.util.List;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.jalvetra.friend.face.Aim;
import net.jalvetra.friend.face.Clip;
import net.jalvetra.friend.face.Eyes;
import net.jalvetra.friend.face.Face;
import net.jalvetra.friend.face.Faced;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_572;

/**
 * Слой лица: белки, зрачки и блики глаз, собранные из многоугольников {@link Clip}
 * на одном листе текстуры, в осях головы модели.
 */
@Environment(EnvType.CLIENT)
public class FaceLayer<T extends class_1309, M extends class_572<T>> extends class_3887<T, M> {
    /**
     * One sheet holds the white, pupil and glint regions; fan and стенка map every UV into it
     * through SHEET.
     */
    private static final class_2960 EYES = McFriend.id("textures/entity/peeper_eyes.png");
    /**
     * Sampled whole, with UV 0..1, by вена.
     */
    private static final class_2960 VEIN = McFriend.id("textures/entity/vein.png");
    /** Вена: центр и размер в пикселях модели. */
    private static final float ВЕНА_X = 2.4F, ВЕНА_Y = -6.4F, ВЕНА_РАЗМЕР = 1.6F;
    /** Размер канвы лица; её центр совпадает с центром лица. */
    private static final double CANVAS_W = 900.0, CANVAS_H = 420.0;
    /* Плоскость лица и высота его центра, в пикселях модели. */
    private static final float FACE_Z = -4.0F;
    private static final float FACE_MID_Y = -4.0F;
    /** Насколько зрачок стоит перед белком. */
    private static final float PUPIL_AHEAD = 0.1F;
    private static final float ШОВ = 0.5F;
    /* Развертка — один лист 256². Белок 176×252 из (0,0), зрачок 80² из (176,0),
     * блик 40² из (176,80). */
    private static final float SHEET = 256.0F;
    /**
     * UV is (u0 + fraction × uw) / SHEET, so a point halfway across the eye rect gets u = 88/256 ≈
     * 0.344.
     */
    private static final float WHITE_U = 0.0F, WHITE_V = 0.0F, WHITE_W = 176.0F, WHITE_H = 252.0F;
    /**
     * The pupil centre maps to u = (176 + 40)/256 = 0.84375 and v = 40/256 = 0.15625.
     */
    private static final float PUPIL_U = 176.0F, PUPIL_V = 0.0F, PUPIL_W = 80.0F, PUPIL_H = 80.0F;
    /**
     * GLINT_W is also the width ramp in размерБлика, not only a UV extent.
     */
    private static final float GLINT_U = 176.0F, GLINT_V = 80.0F, GLINT_W = 40.0F, GLINT_H = 40.0F;
    /** Насколько блик стоит перед зрачком. */
    private static final float БЛИК_ВПЕРЁД = 0.05F;
    /** Тумблер лазеров. */
    private static volatile boolean lasers = false;

    /**
     * Static and shared by every FaceLayer. volatile makes a write from another thread visible to
     * the render loop on its next frame.
     */
    public static void lasers(boolean on) {
        lasers = on;
    }

    /** Длина луча лазера в пикселях модели. */
    private static final float LASER = 640.0F;
    private static final double НАПЛЫВ = 40.0;
    private static final double СЖАТИЕ = 0.05;

    public FaceLayer(class_3883<T, M> parent) {
        super(parent);
    }

    /**
     * Every vertex gets the fixed full-brightness value below rather than packedLight. Only who,
     * partialTick and headPitch steer the drawing, besides pose and buffers.
     */
    @Override
    public void method_4199(class_4587 pose, class_4597 buffers, int packedLight,
                       T who, float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing is drawn for entities that are not Faced, or for which method_5767 is true.
        if (!(who instanceof Faced заточен) || who.method_5767()) return;
        Eyes глаза = заточен.eyes();
        Face face = глаза.face();
        // This return and the one above come before the pose push, so no pop is owed.
        if (face == null) return;

        /** Канва → пиксели модели. */
        double scale = face.spread() / CANVAS_W;
        /** Полная яркость. */
        int light = 0x00F000F0;
        // Added to the upper lid of both eyes below.
        float blink = глаза.blinkAmount();
        class_4588 buffer = buffers.getBuffer(class_1921.method_23578(EYES));

        // The push here is matched by the pop at the end. No return lies between them.
        pose.method_22903();
        // Applies the model's field_3398 part transform, so every following coordinate is in head
        // axes.
        method_17165().field_3398.method_22703(pose);
        // Taken once after the head transform. All vertices, lines and the vein go through this
        // entry.
        class_4587.class_4665 spot = pose.method_23760();
        // Filled for both eyes in the loop and read afterwards by the laser pass.
        Clip.Rect[] гдеГлаз = new Clip.Rect[2];
        Clip.Rect[] гдеЗрачок = new Clip.Rect[2];
        /* Цель взгляда: точка из лица или голова существа, за которым следят. */
        class_243 точка = new class_243(face.aimX(), face.aimY(), face.aimZ());
        int кто = глаза.цельКто();
        // The point follows a tracked entity only while aiming with a non-negative id. If the
        // world lookup or Heads.где gives null, the face's own point stays.
        if (face.aiming() && кто >= 0) {
            class_1297 зверь = who.method_37908().method_8469(кто);
            class_243 голова = зверь == null ? null : Heads.где(зверь, partialTick);
            if (голова != null) {
                точка = голова;
            }
        }
        // Each eye is aimed separately because eyeSideX/Y differ per side, so the two pupils can
        // converge on a near point.
        float[] цельЛ = куда(who, face, точка, true, partialTick, headPitch);
        float[] цельП = куда(who, face, точка, false, partialTick, headPitch);
        // These calls advance the Eyes state with this frame's targets. The reads inside the loop
        // below see the advanced values.
        глаза.вестиЗрачки(цельЛ[0], цельЛ[1], цельП[0], цельП[1], face.eyeSpeed(), face.sweep());
        глаза.вестиРазмер(face.pupilW(), face.pupilH(), face.pupilTime());
        глаза.вестиВеки(face, face.lidTime());
        глаза.вестиВыходку(face);
        глаза.вестиПлавание(face);
        // e = 0 is the left eye and e = 1 the right. Both pass through identical steps.
        for (int e = 0; e < 2; e++) {
            boolean левый = e == 0;
            Clip.Rect eye = face.eye(левый);
            /** Верхнее веко с морганием, не больше 100. */
            float up = Math.min(100.0F, глаза.векоВерх(левый) + глаза.выходкаВерх(левый) + blink);
            float upTilt = глаза.наклонВерх(левый) + глаза.выходкаНаклонВерх(левый);
            float down = глаза.векоНиз(левый) + глаза.выходкаНиз(левый);
            float downTilt = глаза.наклонНиз(левый) + глаза.выходкаНаклонНиз(левый);
            /** Вылет в канве; нулевой, если scale<=0. */
            double вылет = scale > 0.0 ? face.flare() / scale : 0.0;
            // The tracked offset plus drift and prank, scaled by sweep. It is clamped only while
            // aiming, since куда already clamps the aimed target.
            float ходХ = глаза.зрачокХ(левый) + (глаза.плаваниеВбок() + глаза.выходкаВбок()) * face.sweep();
            if (face.aiming()) ходХ = зажать(ходХ, face);
            float ходУ = глаза.зрачокУ(левый) + (глаза.плаваниеВвысь() + глаза.выходкаВвысь()) * face.sweep();
            /** Щель тянет размер зрачка к узкому вертикальному 28×293. */
            float щель = глаза.выходкаЩель();
            // A linear blend: at щель 0 the size is kept, at 1 it becomes 28×293. A width of 80 at
            // 0.5 gives 54.
            float зрачокШ = глаза.ширинаЗрачка() + (28.0F - глаза.ширинаЗрачка()) * щель;
            float зрачокВ = глаза.высотаЗрачка() + (293.0F - глаза.высотаЗрачка()) * щель;
            // Up to 35% larger at выходкаШире = 1, so a width of 80 becomes 108.
            float шире = 1.0F + 0.35F * глаза.выходкаШире();
            зрачокШ *= шире;
            зрачокВ *= шире;
            // The extent given to Clip.pupil is the flare width in canvas units times reach. It is
            // zero when there is no flare.
            Clip.Rect pupil = Clip.pupil(eye, ходХ, ходУ, зрачокШ, зрачокВ, вылет * face.reach(), левый);
            гдеГлаз[e] = eye;
            гдеЗрачок[e] = pupil;
            // If this has fewer than three points, nothing of this eye is drawn except its laser.
            List<Clip.Point> window = Clip.window(eye, up, upTilt, down, downTilt);
            /** Окно зрачка — окно с веками, раскрытыми на 0.5, обрезанное по высоте строгого окна с запасом. */
            double запас = eye.h() * 0.5 / 100.0;
            List<Clip.Point> окноЗрачка = дляЗрачка(window,
                    Clip.window(eye, up - 0.5F, upTilt, down - 0.5F, downTilt), запас);
            if (window.size() >= 3) {
                // Smaller z lies toward the front, as the (0,0,-1) front normal shows. With ahead
                // 0, thick 0.5 and bump 0.3: back -4, white -4.5, ledge -4.8.
                float back = FACE_Z - face.ahead();
                float z = back - face.thick();
                float zУступа = z - face.bump();
                fan(spot, buffer, window, eye, WHITE_U, WHITE_V, WHITE_W, WHITE_H,
                        scale, face.lift(), z, light);
                // The side edge where a flare attaches: x for the left eye, right() for the right
                // eye.
                double кромка = левый ? eye.x() : eye.right();
                List<Clip.Point> крыло = List.of();
                List<Clip.Point> крылоЗрачка = List.of();
                // The wing rect lies outside the eye, spanning кромка−вылет..кромка on the left or
                // кромка..кромка+вылет on the right, with height flareH centred on the eye.
                if (вылет > 0.0 && face.flareH() > 0.0F) {
                    Clip.Rect сбоку = new Clip.Rect(
                            левый ? кромка - вылет : кромка,
                            eye.midY() - face.flareH() / 2.0F, вылет, face.flareH());
                    крыло = Clip.window(сбоку, eye, up, upTilt, down, downTilt);
                    крылоЗрачка = дляЗрачка(крыло,
                            Clip.window(сбоку, eye, up - 0.5F, upTilt, down - 0.5F, downTilt), запас);
                }
                /** Ступенька на кромке глаза, где к нему примыкает вылет. */
                Ledge ступенька = крыло.size() >= 3 ? new Ledge(кромка,
                        eye.midY() - face.flareH() / 2.0F, eye.midY() + face.flareH() / 2.0F,
                        face.rimWhole()) : null;
                // Walls are skipped when thickness is zero or less, since they would have no
                // depth.
                if (face.thick() > 0.0F) {
                    // When rimPupil is set, wall parts under the pupil take pupil texture, with
                    // their front at z − PUPIL_AHEAD.
                    rim(spot, buffer, window, eye, WHITE_U, WHITE_V, WHITE_W, WHITE_H,
                            scale, face.lift(), z, back, light, pupil, face.rimPupil(), z - PUPIL_AHEAD, ступенька);
                }
                // The wing rim gets кромка as the x to skip, so no wall is drawn where the wing
                // meets the eye.
                if (крыло.size() >= 3) {
                    fan(spot, buffer, крыло, eye, WHITE_U, WHITE_V, WHITE_W, WHITE_H,
                            scale, face.lift(), z, light);
                    /** Ребро вылета на кромке глаза не рисуется. */
                    rim(spot, buffer, крыло, eye, WHITE_U, WHITE_V, WHITE_W, WHITE_H,
                            scale, face.lift(), z, back, light, кромка, pupil, face.rimPupil(), z - PUPIL_AHEAD, null);
                }
                // A horizontal band of height band centred on the eye. It is used both for band
                // mode and for splitting the pupil.
                double верх = eye.midY() - face.band() / 2.0F;
                double низ = eye.midY() + face.band() / 2.0F;
                /** Линза — зрачок с отступом lensPad со всех сторон. */
                Clip.Rect линза = new Clip.Rect(pupil.x() - face.lensPad(), pupil.y() - face.lensPad(),
                        pupil.w() + 2.0F * face.lensPad(), pupil.h() + 2.0F * face.lensPad());
                // Lens mode wins over band mode. If neither applies, уступ stays empty and поднять
                // returns at once.
                boolean поднимаем = face.bump() > 0.0F;
                /** Поднятый кусок белка: линза вокруг зрачка или полоса band. */
                List<Clip.Point> уступ = List.of();
                List<Clip.Point> уступНаВылете = List.of();
                if (поднимаем && face.lensPupil()) {
                    уступ = Clip.inside(window, линза);
                    // Only lens mode raises part of the wing. In band mode the wing stays flat.
                    уступНаВылете = Clip.inside(крыло, линза);
                } else if (поднимаем && face.band() > 0.0F) {
                    уступ = Clip.strip(window, верх, низ);
                }
                // The raised piece's top sits at zУступа, and its walls run back to the white
                // plane z.
                поднять(spot, buffer, уступ, eye, scale, face.lift(), zУступа, z, light, pupil, face.rimPupil(), zУступа - PUPIL_AHEAD);
                поднять(spot, buffer, уступНаВылете, eye, scale, face.lift(), zУступа, z,
                        light, pupil, face.rimPupil(), zУступа - PUPIL_AHEAD);
                // Lens mode: the pupil and glints sit wholly on the raised plane, for both the
                // window and the wing.
                if (face.lensPupil() && поднимаем) {
                    /** Зрачок и блики целиком на поднятой линзе. */
                    зрачокНа(spot, buffer, Clip.inside(окноЗрачка, pupil), pupil, scale, face.lift(), zУступа - PUPIL_AHEAD, light);
                    зрачокНа(spot, buffer, Clip.inside(крылоЗрачка, pupil), pupil, scale, face.lift(), zУступа - PUPIL_AHEAD, light);
                    блики(spot, buffer, окноЗрачка, крылоЗрачка, pupil, face, scale, zУступа - PUPIL_AHEAD - БЛИК_ВПЕРЁД, light);
                } else {
                    // Outside lens mode the wing's pupil stays at the white's depth.
                    зрачокНа(spot, buffer, Clip.inside(крылоЗрачка, pupil), pupil, scale, face.lift(), z - PUPIL_AHEAD, light);
                    List<Clip.Point> seen = Clip.inside(окноЗрачка, pupil);
                    if (seen.size() >= 3) {
                        // No raised piece: either bump is zero or band is zero, so the whole pupil
                        // lies on the white.
                        if (уступ.isEmpty()) {
                            fan(spot, buffer, seen, pupil, PUPIL_U, PUPIL_V, PUPIL_W, PUPIL_H,
                                    scale, face.lift(), z - PUPIL_AHEAD, light);
                            блики(spot, buffer, окноЗрачка, крылоЗрачка, pupil, face, scale, z - PUPIL_AHEAD - БЛИК_ВПЕРЁД, light);
                        } else {
                            // Зрачок режется полосой: внутри полосы — на поднятом куске, выше и ниже — на белке.
                            зрачокНа(spot, buffer, Clip.strip(seen, верх, низ), pupil, scale, face.lift(), zУступа - PUPIL_AHEAD, light);
                            зрачокНа(spot, buffer, Clip.above(seen, верх), pupil, scale, face.lift(), z - PUPIL_AHEAD, light);
                            зрачокНа(spot, buffer, Clip.below(seen, низ), pupil, scale, face.lift(), z - PUPIL_AHEAD, light);
                            // In band mode the glints are all drawn at ledge height, even over
                            // pupil parts that lie on the white.
                            блики(spot, buffer, окноЗрачка, крылоЗрачка, pupil, face, scale, zУступа - PUPIL_AHEAD - БЛИК_ВПЕРЁД, light);
                        }
                    }
                }
            }
        }
        // Runs after both eyes, using their stored rects and the white's front depth.
        if (lasers) {
            for (int e = 0; e < 2; e++) {
                if (гдеГлаз[e] == null) continue;
                laser(spot, buffers, гдеГлаз[e], гдеЗрачок[e], scale, face.lift(), FACE_Z - face.ahead() - face.thick(),
                        face.sweep(), e == 0);
            }
        }
        // Only for BoryaEntity. A scale of zero or less draws nothing.
        if (who instanceof BoryaEntity боря) {
            float м = боря.венаМасштаб();
            if (м > 0.0F) вена(spot, buffers, м);
        }
        // Matches the push above.
        pose.method_22909();
    }

    /** Вена Бори — квадрат перед лицом в осях головы, размер по масштабу. */
    private void вена(class_4587.class_4665 pose, class_4597 buffers, float масштаб) {
        // The quad takes the whole texture and the same full-brightness light as the eyes.
        class_4588 buffer = buffers.getBuffer(class_1921.method_23578(VEIN));
        // x and y are converted from model pixels by /16, but z is given directly in render units.
        // At scale 1, h = 0.8 and x runs 1.6..3.2 px, or 0.1..0.2 units.
        float h = ВЕНА_РАЗМЕР * масштаб / 2.0F, z = -0.28875F;
        float x0 = (ВЕНА_X - h) / 16.0F, x1 = (ВЕНА_X + h) / 16.0F;
        float y0 = (ВЕНА_Y - h) / 16.0F, y1 = (ВЕНА_Y + h) / 16.0F;
        int light = 0x00F000F0;
        float ux = 0.0F, uy = 0.0F, du = 1.0F, dv = 1.0F;
        // Four corners in the order (x0,y0), (x0,y1), (x1,y1), (x1,y0), all with normal (0,0,−1).
        buffer.method_56824(pose, x0, y0, z).method_39415(-1).method_22913(ux, uy)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(pose, 0.0F, 0.0F, -1.0F);
        buffer.method_56824(pose, x0, y1, z).method_39415(-1).method_22913(ux, uy + dv)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(pose, 0.0F, 0.0F, -1.0F);
        buffer.method_56824(pose, x1, y1, z).method_39415(-1).method_22913(ux + du, uy + dv)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(pose, 0.0F, 0.0F, -1.0F);
        buffer.method_56824(pose, x1, y0, z).method_39415(-1).method_22913(ux + du, uy)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(pose, 0.0F, 0.0F, -1.0F);
    }

    /**
     * Окно для зрачка: вольное окно, обрезанное по высоте строгого с запасом.
     * Если у какого-то окна или у результата меньше трёх точек — строгое.
     */
    private static List<Clip.Point> дляЗрачка(List<Clip.Point> строгое, List<Clip.Point> вольное,
                                               double запас) {
        // Falls back to the strict window whenever a polygon is degenerate, so the pupil is never
        // left without a window.
        if (строгое.size() < 3 || вольное.size() < 3) return строгое;
        // Measures the strict window's vertical extent.
        double верх = Double.MAX_VALUE, низ = -Double.MAX_VALUE;
        for (Clip.Point т : строгое) {
            верх = Math.min(верх, т.y());
            низ = Math.max(низ, т.y());
        }
        // Keeps the loose window between верх−запас and низ+запас. A strict range of 100..160 with
        // eye height 140 gives a margin of 0.7 and keeps 99.3..160.7.
        List<Clip.Point> out = Clip.below(вольное, верх - запас);
        out = Clip.above(out, низ + запас);
        return out.size() < 3 ? строгое : out;
    }

    /**
     * Размер блика: доля glintSize от ширины зрачка, растёт от ширины glintFrom,
     * не больше 0.8 меньшей стороны зрачка.
     */
    private static double размерБлика(double ширинаЗрачка, double высотаЗрачка, Face лицо) {
        // Ramps from 0 to full over GLINT_W of width past glintFrom. With glintFrom 20, a width of
        // 40 gives 0.5 and a width of 60 gives 1.
        double доля = (ширинаЗрачка - лицо.glintFrom()) / GLINT_W;
        if (доля <= 0.0 || лицо.glintSize() <= 0.0F) return 0.0;
        // Example: width 60, glintSize 30 and ramp 1 give 18. The cap is 0.8 × min(60, height).
        double размер = ширинаЗрачка * лицо.glintSize() / 100.0 * Math.min(1.0, доля);
        return Math.min(размер, Math.min(ширинаЗрачка, высотаЗрачка) * 0.8);
    }

    /** Квадрат блика внутри зрачка; дальний блик отражён относительно центра зрачка. */
    private static Clip.Rect блик(Clip.Rect зрачок, double размер, Face лицо, boolean дальний) {
        // The far glint negates both offsets, mirroring it through the pupil centre.
        double вбок = лицо.glintX() * (дальний ? -1 : 1);
        double ввысь = лицо.glintY() * (дальний ? -1 : 1);
        // The offset is scaled by the free room (w − size)/2. With w 80, size 20 and glintX 0.5,
        // the centre moves 15 right.
        double сx = зрачок.midX() + вбок * (зрачок.w() - размер) / 2.0;
        double сy = зрачок.midY() + ввысь * (зрачок.h() - размер) / 2.0;
        return new Clip.Rect(сx - размер / 2.0, сy - размер / 2.0, размер, размер);
    }

    /** Один или два блика, обрезанные окном глаза и окном вылета. */
    private void блики(class_4587.class_4665 pose, class_4588 buffer, List<Clip.Point> окно,
                       List<Clip.Point> крыло, Clip.Rect зрачок, Face лицо, double scale,
                       float z, int light) {
        double размер = размерБлика(зрачок.w(), зрачок.h(), лицо);
        if (размер <= 0.0) return;
        /** Второй блик — glintSecond процентов от первого. */
        double[] размеры = лицо.glintSecond() > 0.0F
                ? new double[]{размер, размер * лицо.glintSecond() / 100.0} : new double[]{размер};
        for (int i = 0; i < размеры.length; i++) {
            if (размеры[i] <= 0.0) continue;
            Clip.Rect где = блик(зрачок, размеры[i], лицо, i == 1);
            // Each glint is clipped by both the eye window and the wing window, so it never shows
            // outside them.
            fan(pose, buffer, Clip.inside(окно, где), где, GLINT_U, GLINT_V, GLINT_W, GLINT_H, scale,
                    лицо.lift(), z, light);
            fan(pose, buffer, Clip.inside(крыло, где), где, GLINT_U, GLINT_V, GLINT_W, GLINT_H, scale,
                    лицо.lift(), z, light);
        }
    }

    /** Веер треугольников от первой точки; каждый треугольник — квад с повторённой вершиной. */
    private void fan(class_4587.class_4665 pose, class_4588 buffer, List<Clip.Point> poly, Clip.Rect from,
                     float u0, float v0, float uw, float vh, double scale, float lift, float z,
                     int light) {
        // A polygon with n points gives n−2 quads, and fewer than three points give none. A
        // pentagon gives 3 quads, or 12 vertices.
        for (int i = 2; i < poly.size(); i++) {
            put(pose, buffer, poly.get(0), from, u0, v0, uw, vh, scale, lift, z, light);
            put(pose, buffer, poly.get(i - 1), from, u0, v0, uw, vh, scale, lift, z, light);
            put(pose, buffer, poly.get(i), from, u0, v0, uw, vh, scale, lift, z, light);
            // The repeated third vertex turns each triangle into a degenerate quad for the
            // quad-based buffer.
            put(pose, buffer, poly.get(i), from, u0, v0, uw, vh, scale, lift, z, light);
        }
    }

    /** Цель зрачка глаза: без прицела — заданная лицом, иначе углы на точку от глаз. */
    private float[] куда(T who, Face face, class_243 точка, boolean left, float partialTick, float headPitch) {
        // Without aim, both eyes get the face's fixed pupil position.
        if (!face.aiming()) return new float[]{face.pupilX(), face.pupilY()};
        // The eye origin is the entity position interpolated by partialTick, plus 1.501 in y. Yaw
        // is interpolated between two yaw fields, and headPitch is used as given.
        float[] углы = Aim.pupil(
                class_3532.method_16436(partialTick, who.field_6014, who.method_23317()),
                class_3532.method_16436(partialTick, who.field_6036, who.method_23318()) + 1.501,
                class_3532.method_16436(partialTick, who.field_5969, who.method_23321()),
                точка.field_1352, точка.field_1351, точка.field_1350,
                class_3532.method_17821(partialTick, who.field_6259, who.field_6241),
                headPitch,
                face.eyeSideX(left), face.eyeSideY(left), face.sweep());
        // Only the sideways angle is clamped. The vertical angle passes through unchanged.
        return new float[]{зажать(углы[0], face), углы[1]};
    }

    /** Ограничивает ход зрачка вбок пределом pupilReach × sweep. */
    private static float зажать(float вбок, Face face) {
        // With pupilReach 30 and sweep 2 the limit is 60, so 75 becomes 60 and −80 becomes −60.
        float предел = face.pupilReach() * face.sweep();
        return Math.max(-предел, Math.min(предел, вбок));
    }

    /** Выход за пределы [от, до] отражается внутрь со сжатием. */
    private static double загнуть(double что, double от, double до) {
        // Overshoot is folded back at 5%. For 0..100, an input of 110 gives 99.5 and −20 gives 1,
        // so UVs stay inside the source rect.
        if (что < от) return от + (от - что) * СЖАТИЕ;
        if (что > до) return до - (что - до) * СЖАТИЕ;
        return что;
    }

    /** Луч из зрачка по направлению взгляда, взятому из сдвига зрачка от центра глаза. */
    private void laser(class_4587.class_4665 pose, class_4597 buffers, Clip.Rect eye, Clip.Rect pupil,
                       double scale, float lift, float z, float sweep, boolean left) {
        // The pupil's offset divided by sweep is read as an angle in degrees. An offset of 30 with
        // sweep 3 gives 10°, and sweep ≤ 0 gives a straight beam.
        double вбок = sweep > 0.0F ? (pupil.midX() - eye.midX()) / sweep : 0.0;
        // Canvas y grows downward, so the sign is flipped to make upward positive.
        double ввысь = sweep > 0.0F ? (eye.midY() - pupil.midY()) / sweep : 0.0;
        double a = Math.toRadians(вбок), b = Math.toRadians(ввысь);
        // A unit direction from yaw a and pitch b. Straight ahead is −z, matching the face's front
        // normal.
        float dx = (float) (Math.sin(a) * Math.cos(b));
        float dy = (float) -Math.sin(b);
        float dz = (float) (-Math.cos(a) * Math.cos(b));
        // The start is the pupil centre, mapped exactly as in put.
        float x0 = (float) ((pupil.midX() - CANVAS_W / 2.0) * scale);
        float y0 = (float) ((pupil.midY() - CANVAS_H / 2.0) * scale) + FACE_MID_Y - lift;
        class_4588 lines = buffers.getBuffer(class_1921.method_23594());
        int r = left ? 255 : 64, g = left ? 64 : 255; // левый — красный, правый — зелёный
        // Two vertices per eye form one line segment of length LASER model pixels. Both carry the
        // direction as their normal.
        lines.method_56824(pose, x0 / 16.0F, y0 / 16.0F, z / 16.0F)
                .method_1336(r, g, 64, 255).method_60831(pose, dx, dy, dz);
        lines.method_56824(pose, (x0 + dx * LASER) / 16.0F, (y0 + dy * LASER) / 16.0F, (z + dz * LASER) / 16.0F)
                .method_1336(r, g, 64, 255).method_60831(pose, dx, dy, dz);
    }

    /** Поднятый кусок белка: плоскость на высоте верх и стенки вниз до низ. */
    private void поднять(class_4587.class_4665 pose, class_4588 buffer, List<Clip.Point> кусок,
                         Clip.Rect eye, double scale, float lift, float верх, float низ,
                         int light, Clip.Rect зрачок, boolean зрачкомТоже, float передЗрачка) {
        // Degenerate pieces draw nothing, neither top nor walls.
        if (кусок.size() < 3) return;
        fan(pose, buffer, кусок, eye, WHITE_U, WHITE_V, WHITE_W, WHITE_H, scale, lift, верх, light);
        rim(pose, buffer, кусок, eye, WHITE_U, WHITE_V, WHITE_W, WHITE_H, scale, lift, верх, низ,
                light, зрачок, зрачкомТоже, передЗрачка, null);
    }

    /** Кусок зрачка, если в нём хотя бы три точки. */
    private void зрачокНа(class_4587.class_4665 pose, class_4588 buffer, List<Clip.Point> кусок,
                          Clip.Rect pupil, double scale, float lift, float z, int light) {
        if (кусок.size() >= 3) {
            fan(pose, buffer, кусок, pupil, PUPIL_U, PUPIL_V, PUPIL_W, PUPIL_H,
                    scale, lift, z, light);
        }
    }

    /** Ступенька на кромке глаза: по X кромки, по Y полоса верх..низ, где примыкает вылет. */
    @Environment(EnvType.CLIENT)
    private record Ledge(double кромка, double верх, double низ, boolean целиком) {}

    private void rim(class_4587.class_4665 pose, class_4588 buffer, List<Clip.Point> poly, Clip.Rect from,
                     float u0, float v0, float uw, float vh, double scale, float lift,
                     float front, float back, int light, Clip.Rect зрачок, boolean зрачкомТоже,
                     float передЗрачка, Ledge ступенька) {
        // NaN as the skip value means no edge is ever skipped.
        rim(pose, buffer, poly, from, u0, v0, uw, vh, scale, lift, front, back, light, Double.NaN,
                зрачок, зрачкомТоже, передЗрачка, ступенька);
    }

    /**
     * Стенки вдоль рёбер многоугольника. Рёбра на вертикали пропустить не рисуются;
     * часть ребра под зрачком берёт текстуру зрачка.
     */
    private void rim(class_4587.class_4665 pose, class_4588 buffer, List<Clip.Point> poly, Clip.Rect from,
                     float u0, float v0, float uw, float vh, double scale, float lift,
                     float front, float back, int light, double пропустить, Clip.Rect зрачок,
                     boolean зрачкомТоже, float передЗрачка, Ledge ступенька) {
        // Walks the closed polygon, including the edge from the last point back to the first.
        for (int i = 0; i < poly.size(); i++) {
            Clip.Point a = poly.get(i), b = poly.get((i + 1) % poly.size());
            double dx = b.x() - a.x(), dy = b.y() - a.y();
            double длина = Math.hypot(dx, dy);
            if (длина < 1.0E-6) continue;
            // An edge is skipped only when both ends lie within 1e-6 of x = пропустить.
            if (!Double.isNaN(пропустить) && Math.abs(a.x() - пропустить) < 1.0E-6
                    && Math.abs(b.x() - пропустить) < 1.0E-6) {
                continue;
            }
            // A perpendicular to the edge. (0,0)→(10,0) gives (0,−1). Which side it faces follows
            // the polygon's winding.
            float nx = (float) (dy / длина), ny = (float) (-dx / длина);
            if (ступенька != null && Math.abs(a.x() - ступенька.кромка()) < 1.0E-6
                    && Math.abs(b.x() - ступенька.кромка()) < 1.0E-6) {
                ступенькой(pose, buffer, a, b, ступенька, from, u0, v0, uw, vh, scale, lift, front, back,
                        light, nx, ny, зрачок, зрачкомТоже, передЗрачка);
                continue;
            }
            // Null when pupil texturing is off or the pupil does not cover the edge. Otherwise it
            // is the covered parameter range on a→b.
            double[] mimo = зрачкомТоже && зрачок != null ? Clip.onSegment(a, b, зрачок) : null;
            if (mimo == null) {
                стенка(pose, buffer, a, b, from, u0, v0, uw, vh, scale, lift, front, back, light, nx, ny);
                continue;
            }
            // The edge splits into up to three walls: white before, pupil over the covered range,
            // white after. Slivers under 1e-6 are dropped.
            Clip.Point c0 = Clip.along(a, b, mimo[0]), c1 = Clip.along(a, b, mimo[1]);
            if (mimo[0] > 1.0E-6) {
                стенка(pose, buffer, a, c0, from, u0, v0, uw, vh, scale, lift, front, back, light, nx, ny);
            }
            стенка(pose, buffer, c0, c1, зрачок, PUPIL_U, PUPIL_V, PUPIL_W, PUPIL_H, scale, lift,
                    передЗрачка, back, light, nx, ny);
            if (mimo[1] < 1.0 - 1.0E-6) {
                стенка(pose, buffer, c1, b, from, u0, v0, uw, vh, scale, lift, front, back, light, nx, ny);
            }
        }
    }

    /**
     * Ребро на кромке ступеньки: рисуются только части вне полосы. Под зрачком при
     * целиком часть берёт текстуру зрачка лишь тогда, когда лежит на нём вся.
     */
    private void ступенькой(class_4587.class_4665 pose, class_4588 buffer, Clip.Point a, Clip.Point b,
                            Ledge с, Clip.Rect from, float u0, float v0, float uw, float vh,
                            double scale, float lift, float front, float back, int light,
                            float nx, float ny, Clip.Rect зрачок, boolean зрачкомТоже,
                            float передЗрачка) {
        // полоса holds the parameters where the edge enters and leaves верх..низ. Only [0, p0] and
        // [p1, 1] are drawn.
        double[] полоса = Clip.band(a, b, с.верх(), с.низ());
        for (double[] край : new double[][]{{0.0, полоса[0]}, {полоса[1], 1.0}}) {
            if (край[1] - край[0] < 1.0E-6) continue;
            Clip.Point п0 = Clip.along(a, b, край[0]), п1 = Clip.along(a, b, край[1]);
            double[] накрыт = зрачкомТоже && зрачок != null ? Clip.onSegment(п0, п1, зрачок) : null;
            if (накрыт == null) {
                стенка(pose, buffer, п0, п1, from, u0, v0, uw, vh, scale, lift, front, back, light, nx, ny);
            } else if (с.целиком()) {
                if (Clip.wholeOn(п0, п1, зрачок)) {
                    стенка(pose, buffer, п0, п1, зрачок, PUPIL_U, PUPIL_V, PUPIL_W, PUPIL_H, scale,
                            lift, передЗрачка, back, light, nx, ny);
                } else {
                    стенка(pose, buffer, п0, п1, from, u0, v0, uw, vh, scale, lift, front, back, light, nx, ny);
                }
            } else {
                Clip.Point c0 = Clip.along(п0, п1, накрыт[0]), c1 = Clip.along(п0, п1, накрыт[1]);
                if (накрыт[0] > 1.0E-6) {
                    стенка(pose, buffer, п0, c0, from, u0, v0, uw, vh, scale, lift, front, back, light, nx, ny);
                }
                стенка(pose, buffer, c0, c1, зрачок, PUPIL_U, PUPIL_V, PUPIL_W, PUPIL_H, scale,
                        lift, передЗрачка, back, light, nx, ny);
                if (накрыт[1] < 1.0 - 1.0E-6) {
                    стенка(pose, buffer, c1, п1, from, u0, v0, uw, vh, scale, lift, front, back, light, nx, ny);
                }
            }
        }
    }

    /** Квад стенки от front к back; UV заднего края сдвинуты внутрь по нормали. */
    private void стенка(class_4587.class_4665 pose, class_4588 buffer, Clip.Point a, Clip.Point b,
                        Clip.Rect from, float u0, float v0, float uw, float vh, double scale,
                        float lift, float front, float back, int light, float nx, float ny) {
        // Zero-length walls are skipped.
        if (Math.hypot(b.x() - a.x(), b.y() - a.y()) < 1.0E-6) return;
        // The inset is 4% of the source rect's smaller side. An eye of 200×140 gives 5.6 canvas
        // units.
        double вглубь = 0.04 * Math.min(from.w(), from.h());
        Clip.Point аГлубже = new Clip.Point(a.x() - nx * вглубь, a.y() - ny * вглубь);
        Clip.Point бГлубже = new Clip.Point(b.x() - nx * вглубь, b.y() - ny * вглубь);
        // Front edge at front and back edge at back. The back vertices keep positions a and b but
        // sample UVs from the inset points.
        put(pose, buffer, a, a, from, u0, v0, uw, vh, scale, lift, front, light, nx, ny, 0.0F);
        put(pose, buffer, b, b, from, u0, v0, uw, vh, scale, lift, front, light, nx, ny, 0.0F);
        put(pose, buffer, b, бГлубже, from, u0, v0, uw, vh, scale, lift, back, light, nx, ny, 0.0F);
        put(pose, buffer, a, аГлубже, from, u0, v0, uw, vh, scale, lift, back, light, nx, ny, 0.0F);
    }

    private void put(class_4587.class_4665 pose, class_4588 buffer, Clip.Point point, Clip.Rect from,
                     float u0, float v0, float uw, float vh, double scale, float lift, float z,
                     int light) {
        // Flat faces use normal (0,0,−1), and the UV source is the vertex itself.
        put(pose, buffer, point, point, from, u0, v0, uw, vh, scale, lift, z, light, 0.0F, 0.0F, -1.0F);
    }

    /** Точка канвы → пиксели модели от центра лица; UV — доля положения откуда внутри from. */
    private void put(class_4587.class_4665 pose, class_4588 buffer, Clip.Point место, Clip.Point откуда,
                     Clip.Rect from, float u0, float v0, float uw, float vh, double scale,
                     float lift, float z, int light, float nx, float ny, float nz) {
        // x = (X−450)·scale and y = (Y−210)·scale − 4 − lift. With scale 0.1, canvas (450,210)
        // lands at (0, −4−lift).
        float x = (float) ((место.x() - CANVAS_W / 2.0) * scale);
        float y = (float) ((место.y() - CANVAS_H / 2.0) * scale) + FACE_MID_Y - lift;
        // Folding keeps points that fall outside from inside the texture region instead of
        // sampling neighbours on the sheet.
        double ux = загнуть(откуда.x(), from.x(), from.right());
        double uy = загнуть(откуда.y(), from.y(), from.bottom());
        float u = (u0 + (float) ((ux - from.x()) / from.w()) * uw) / SHEET;
        float v = (v0 + (float) ((uy - from.y()) / from.h()) * vh) / SHEET;
        // Positions are divided by 16 into render units. Colour −1 is passed for every vertex.
        buffer.method_56824(pose, x / 16.0F, y / 16.0F, z / 16.0F).method_39415(-1)
                .method_22913(u, v).method_22922(class_4608.field_21444).method_60803(light)
                .method_60831(pose, nx, ny, nz);
    }
}
