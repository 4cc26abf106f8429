/*
 * Loads a sword-swing animation from JSON and works out the frame where it can stop. load looks up
 * skills/clip.json through the given resources and passes the stream to read. read parses the
 * JSON, and the constructor copies the timing, seven numbers per frame and an optional effects
 * block, then computes trimmedFrames from them. The static decompose, compose and blend convert
 * between a three-point frame and a Pose and blend two poses.
 */
package net.jalvetra.friend.client.skills;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.jalvetra.friend.McFriend;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * {Клиент} Раскадровка удара мечом: позы меча по кадрам и кадры с эффектами.
 * Читается из skills/clip.json.
 */
@Environment(EnvType.CLIENT)
final class SkillClip {

    /** Поза меча: центр, угол, масштабы по двум осям и знак отражения. */
    record Pose(double x, double y, double angle, double scaleU, double scaleV, double mirror) {}

    /**
     * fps and кадров are required: a missing key gives null from get, and the exception is caught
     * and logged in load.
     */
    final int fps;
    final int frameCount;
    /** Кадр удара; Integer.MAX_VALUE, если не задан. */
    final int hitFrame;
    /** Кадр, на котором клип замирает: дальше поза меча не меняется и эффектов нет. */
    final int trimmedFrames;
    /** Позы меча: по семь чисел на кадр. */
    final float[][] swordFrames;
    /** Прямоугольник эффектов: x, y, ширина, высота. */
    final float effectX;
    final float effectY;
    final float effectW;
    final float effectH;
    /** Кадры, на которых показаны эффекты. */
    final boolean[] effectFrames;
    /** Флаг «под» из описания эффектов. */
    final boolean behind;

    /**
     * The fields are final and set once, so a clip does not change after it is read.
     */
    private SkillClip(JsonObject json) {
        fps = json.get("fps").getAsInt();
        frameCount = json.get("кадров").getAsInt();
        JsonElement hit = json.get("удар");
        // An absent or JSON-null удар becomes Integer.MAX_VALUE, which is larger than any frame
        // index.
        hitFrame = hit == null || hit.isJsonNull() ? Integer.MAX_VALUE : hit.getAsInt();
        JsonArray swordArr = json.getAsJsonArray("меч");
        // Only the first frameCount entries of меч and the first seven numbers of each entry are
        // read; shorter arrays throw.
        swordFrames = new float[frameCount][7];
        for (int i = 0; i < frameCount; i++) {
            JsonArray frame = swordArr.get(i).getAsJsonArray();
            for (int j = 0; j < 7; j++) swordFrames[i][j] = frame.get(j).getAsFloat();
        }
        effectFrames = new boolean[frameCount];
        JsonElement effects = json.get("эффекты");
        if (effects != null && effects.isJsonObject()) {
            JsonObject effObj = effects.getAsJsonObject();
            effectX = effObj.get("x").getAsFloat();
            effectY = effObj.get("y").getAsFloat();
            effectW = effObj.get("w").getAsFloat();
            effectH = effObj.get("h").getAsFloat();
            for (JsonElement element : effObj.getAsJsonArray("кадры")) {
                int i = element.getAsInt();
                // Frame indices outside 0..frameCount-1 are dropped silently.
                if (i >= 0 && i < frameCount) effectFrames[i] = true;
            }
            behind = effObj.get("под").getAsBoolean();
        } else {
            // Without an эффекты object the rectangle is all zeros and no frame is flagged.
            effectX = effectY = effectW = effectH = 0f;
            behind = false;
        }
        // Замираем на первом кадре неподвижного хвоста, но не раньше кадра
        // после последнего эффекта.
        int n = frameCount;
        // Example with n = 10: if frames 6 to 9 match, the scan stops at k = 6. If the last effect
        // is on frame 7, k rises to 8, and min with 9 keeps 8. An effect on frame 9 would give k =
        // 10, which is capped to 9.
        int k = n - 1;
        while (k > 0 && similar(swordFrames[k - 1], swordFrames[n - 1])) k--;
        for (int i = n - 1; i >= 0; i--) {
            if (effectFrames[i]) { k = Math.max(k, i + 1); break; }
        }
        trimmedFrames = Math.min(k, n - 1);
    }

    private static boolean similar(float[] a, float[] b) {
        for (int j = 0; j < 7; j++) {
            // Frames count as equal only when all seven numbers differ by less than 0.001.
            if (Math.abs(a[j] - b[j]) >= 0.001) return false;
        }
        return true;
    }

    /** Раскладывает три точки (начало, конец оси U, конец оси V) в позу; mirror — ±1. */
    static Pose разобрать(double[] points) {
        // Example: points (0,0), (2,0), (0,1) give U = (2,0) and V = (0,1), with cross product 2.
        // The result has mirror 1, centre (1, 0.5), angle 0 and scales 2 and 1. Collinear points
        // give a cross product of 0, which becomes mirror 1.
        double ux = points[2] - points[0];
        double uy = points[3] - points[1];
        double vx = points[4] - points[0];
        double vy = points[5] - points[1];
        double mirror = Math.signum(ux * vy - uy * vx);
        return new Pose(points[0] + (ux + vx) / 2, points[1] + (uy + vy) / 2,
                Math.atan2(uy, ux), Math.hypot(ux, uy), Math.hypot(vx, vy),
                mirror == 0 ? 1 : mirror);
    }

    /** Обратное к decompose. */
    static double[] собрать(Pose pose) {
        // V is rebuilt at a right angle to U, flipped by mirror, so compose(decompose(p)) matches
        // p only when the input axes were perpendicular.
        double c = Math.cos(pose.angle), s = Math.sin(pose.angle);
        double ux = c * pose.scaleU, uy = s * pose.scaleU;
        double vx = -s * pose.scaleV * pose.mirror, vy = c * pose.scaleV * pose.mirror;
        double x0 = pose.x - (ux + vx) / 2, y0 = pose.y - (uy + vy) / 2;
        return new double[]{x0, y0, x0 + ux, y0 + uy, x0 + vx, y0 + vy};
    }

    /** Смесь двух поз: положение по прямой, угол кратчайшей дугой. */
    static Pose смешать(Pose from, Pose to, double t) {
        // Wraps the angle difference into [-π, π). The extra +2π is needed because % keeps the
        // sign of a negative operand. For example, from 170° to -170° the raw difference is -340°,
        // which wraps to 20°, so the sword turns the short way.
        double delta = ((to.angle - from.angle + Math.PI) % (Math.PI * 2) + Math.PI * 2)
                % (Math.PI * 2) - Math.PI;
        return new Pose(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t,
                from.angle + delta * t, from.scaleU + (to.scaleU - from.scaleU) * t,
                from.scaleV + (to.scaleV - from.scaleV) * t, t < 0.5 ? from.mirror : to.mirror);
    }

    static SkillClip load(class_3300 resources) {
        Optional<class_3298> found = resources.method_14486(McFriend.id("skills/clip.json"));
        // A missing file returns null with no log entry, while a broken file is logged below, so
        // callers must handle null in both cases.
        if (found.isEmpty()) return null;
        try (InputStream in = found.get().method_14482()) {
            return read(in);
        } catch (Exception error) {
            McFriend.LOGGER.warn("Навыки: удар меча не прочитался — {}", error.toString());
            return null;
        }
    }

    static SkillClip read(InputStream in) {
        // UTF-8 is set explicitly because the keys are Cyrillic. A top-level value that is not an
        // object throws from getAsJsonObject. read does not close the stream; in load the
        // try-with-resources closes it.
        return new SkillClip(JsonParser
                .parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject());
    }
}
