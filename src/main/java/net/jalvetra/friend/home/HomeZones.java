/*
 * Carries the home zones estimated by HomeGuess as a payload: из converts each estimate into a
 * float-based Зона and marks the zone that holds a remembered home, write serializes the list, and
 * read rebuilds it field by field in the same order. Both sides share an implicit layout, so any
 * field added to Зона has to be written and read at the same position.
 */
package net.jalvetra.friend.home;

import java.util.ArrayList;
import java.util.List;

import net.jalvetra.friend.McFriend;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Зоны-дома для клиента: контуры из {@link HomeGuess} вместе с уликами и
 * признаками обжитости каждой зоны.
 *
 * <p>{@link Зона#боря} — ступень дома бори (её порядковый номер), если дом стоит
 * внутри этой зоны, иначе −1.
 */
public record HomeZones(List<Зона> зоны) implements class_8710 {

    /** Одна обжитая зона: контур в плане, границы по высоте и цифры анализа. */
    public record Зона(float[] x, float[] z, int низ, int верх, float вероятность,
                       int улики, float[] доли, float природные, float обжито, int боря) {
    }

    /**
     * Identifier returned by method_56479 for every HomeZones instance.
     */
    public static final class_8710.class_9154<HomeZones> TYPE =
            new class_8710.class_9154<>(McFriend.id("home_zones"));

    /**
     * Pairs write with read; they must stay mirror images, or every zone after the first mismatch
     * is misparsed.
     */
    public static final class_9139<class_2540, HomeZones> CODEC =
            class_8710.method_56484(HomeZones::write, (class_2540 buf) -> read(buf));

    /** Упаковать зоны-дома. */
    public static HomeZones из(List<HomeGuess.HomeEstimate> оценки) {
        // Without a home no zone gets marked, so every Зона carries боря = −1.
        return из(оценки, null);
    }

    /** Упаковать зоны-дома и отметить ступень дома в зоне, где он стоит. */
    public static HomeZones из(List<HomeGuess.HomeEstimate> оценки, HomeMemory.Home дом) {
        List<Зона> зоны = new ArrayList<>();
        for (HomeGuess.HomeEstimate о : оценки) {
            // Coordinates are narrowed to float; z is sized from x, so the source z must be at
            // least as long as x.
            float[] x = new float[о.зона().x().length];
            float[] z = new float[x.length];
            for (int i = 0; i < x.length; i++) {
                x[i] = (float) о.зона().x()[i];
                z[i] = (float) о.зона().z()[i];
            }
            // доли is cloned so the packet does not share the estimate's array; if the home lies
            // inside several overlapping zones, each of them gets the ordinal.
            зоны.add(new Зона(x, z, о.зона().низ(), о.зона().верх(),
                    (float) о.вероятность(), о.улики(), о.признаки().доли().clone(),
                    о.признаки().природные(), о.признаки().обжито(),
                    дом != null && HomeGuess.внутри(о.зона(), дом.x(), дом.z())
                            ? дом.ступень().ordinal()
                            : -1));
        }
        return new HomeZones(зоны);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private void write(class_2540 buf) {
        buf.method_10804(зоны.size());
        for (Зона з : зоны) {
            buf.method_10804(з.x().length);
            for (int i = 0; i < з.x().length; i++) {
                buf.method_52941(з.x()[i]);
                buf.method_52941(з.z()[i]);
            }
            buf.method_10804(з.низ());
            buf.method_10804(з.верх());
            buf.method_52941(з.вероятность());
            buf.method_10804(з.улики());
            for (float доля : з.доли()) {
                buf.method_52941(доля);
            }
            buf.method_52941(з.природные());
            buf.method_52941(з.обжито());
            // Shifted by one so the no-home value −1 goes out as 0 and an ordinal such as 2 as 3;
            // read subtracts one to restore it.
            buf.method_10804(з.боря() + 1);
        }
    }

    private static HomeZones read(class_2540 buf) {
        int сколько = buf.method_10816();
        List<Зона> зоны = new ArrayList<>(сколько);
        for (int k = 0; k < сколько; k++) {
            int n = buf.method_10816();
            float[] x = new float[n];
            float[] z = new float[n];
            for (int i = 0; i < n; i++) {
                x[i] = buf.readFloat();
                z[i] = buf.readFloat();
            }
            int низ = buf.method_10816();
            int верх = buf.method_10816();
            float вероятность = buf.readFloat();
            int улики = buf.method_10816();
            // The length comes from HomeMaterial rather than the stream, so write must send
            // exactly that many shares.
            float[] доли = new float[HomeGuess.HomeMaterial.values().length];
            for (int i = 0; i < доли.length; i++) {
                доли[i] = buf.readFloat();
            }
            float природные = buf.readFloat();
            float обжито = buf.readFloat();
            зоны.add(new Зона(x, z, низ, верх, вероятность, улики, доли, природные,
                    обжито, buf.method_10816() - 1));
        }
        return new HomeZones(зоны);
    }
}
