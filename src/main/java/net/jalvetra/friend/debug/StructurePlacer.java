/*
 * A scene list that BoryaScenarios2 joins into its ПУНКТЫ between CaveLandmarks and
 * ScenarioChecks2. Its scenes are not part of this build, so the list is empty; the buried-pocket
 * scenes built by CaveLandmarks.карман stand in CaveLandmarks.ПУНКТЫ.
 */
package net.jalvetra.friend.debug;

import java.util.List;

/** Сцены проверки построек. */
public final class StructurePlacer {
    private StructurePlacer() {}

    public static final List<Check.CheckStep> ПУНКТЫ = List.of();
}
