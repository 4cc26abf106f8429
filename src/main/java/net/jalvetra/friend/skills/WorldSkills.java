/*
 * Holds one shared set of per-world progress for the fight and mine arcs, plus first-ore and
 * tutorial flags. register wires three hooks. When a world whose method_27983 equals
 * class_1937.field_25179 loads, instance is replaced by the object that method_17924 returns for
 * SAVE_NAME, built through FACTORY. When the server stops, instance is reset to a blank object.
 * Every server tick passes method_30002 to BoryaProgress.тик. load and method_75 use the same
 * keys, so a field added to one must be added to the other or it will not survive a reload.
 */
package net.jalvetra.friend.skills;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class WorldSkills extends class_18 {
    private static final String SAVE_NAME = "mcfriend_skills";
    /**
     * True whenever the fabric-api.gametest property is set, whatever its value.
     */
    private static final boolean GAMETEST = System.getProperty("fabric-api.gametest") != null;
    // На игровых тестах эти инструменты открыты сразу.
    private static final List<String> GAMETEST_TOOLS = List.of("borya.и1", "borya.и2",
            "borya.и3", "borya.и4", "borya.и5");
    /**
     * create supplies the object when nothing is stored under SAVE_NAME, and load rebuilds it from
     * a stored tag; the third argument is null.
     */
    private static final class_18.class_8645<WorldSkills> FACTORY =
            new class_18.class_8645<>(WorldSkills::create, WorldSkills::load, null);

    /**
     * Before any matching world loads, get() hands out this blank object; volatile because event
     * callbacks replace it.
     */
    private static volatile WorldSkills instance = new WorldSkills();

    /**
     * Lists built here and in load are immutable (List.of or List.copyOf), so changes must assign
     * a new list rather than add to the current one.
     */
    volatile List<String> открытые = List.of();

    // Прогресс боевой дуги.
    volatile int очкиБоя;
    volatile int уровеньБоя;
    volatile int опытБоя;
    /**
     * null means the key was absent when loaded, which differs from an empty list; method_75
     * writes nothing for null, so null survives a save.
     */
    volatile List<Integer> стенкиПоказаны;
    volatile List<String> узлыПоказаны;
    volatile Integer ступеньБояПоказана;
    volatile boolean замокБояСломан;
    /**
     * -1 marks "no value"; load restores -1 when the key is missing, but method_75 always writes
     * these two keys.
     */
    volatile long прожито = -1;
    volatile long часыБыли = -1;
    volatile int очкиБориВзято;
    volatile int очкиБориПоказано;
    volatile Integer ступеньБориПоказана;
    // Прогресс шахты.
    volatile int очкиШахты;
    volatile int уровеньШахты;
    volatile int опытШахты;
    volatile List<Integer> стенкиШахтыПоказаны;
    volatile List<String> узлыШахтыПоказаны;
    volatile Integer ступеньШахтыПоказана;
    volatile boolean киркаШахтыПоказана;
    volatile long вместеВШахте;

    volatile List<String> рудыУчёбы = List.of();
    volatile boolean первыйУголь;
    volatile boolean первоеЖелезо;
    volatile boolean первыйЛазурит;
    volatile List<String> первыеРуды = List.of();
    volatile boolean первоеКопаниеЖдёт;
    // Поля ниже не сохраняются в мир.
    volatile long окноШахтыОткрылосьМс;
    volatile boolean вернулсяВИгру;
    volatile long первоеКопаниеЖдётСМс;

    private WorldSkills() {
    }

    private static WorldSkills create() {
        WorldSkills skills = new WorldSkills();
        // Only a brand-new object gets the test tools; load never applies them, so a stored list
        // is kept as it was saved.
        if (GAMETEST) skills.открытые = GAMETEST_TOOLS;
        return skills;
    }

    public static WorldSkills get() {
        return instance;
    }

    public static void register() {
        ServerWorldEvents.LOAD.register((server, world) -> {
            // Worlds with any other key are ignored, so the progress is tied to that single world.
            if (world.method_27983() == class_1937.field_25179) open(world);
        });
        // Dropping the loaded object on stop keeps the next server start from reading the previous
        // server's progress through get().
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> instance = new WorldSkills());
        ServerTickEvents.END_SERVER_TICK.register(server ->
                BoryaProgress.тик(server.method_30002()));
    }

    private static void open(class_3218 world) {
        // Replaces whatever instance held; field changes made on the earlier object carry over
        // only if that object was already stored.
        instance = world.method_17983().method_17924(FACTORY, SAVE_NAME);
    }

    void изменено() {
        // Delegates to the inherited method_80; code that edits fields should call this
        // afterwards.
        method_80();
    }

    private static WorldSkills load(class_2487 tag, class_7225.class_7874 registries) {
        WorldSkills skills = new WorldSkills();
        skills.открытые = readStrings(tag, "открытые");
        // Counters, levels and booleans are read with no presence check, unlike the nullable
        // fields handled with method_10545.
        skills.очкиБоя = tag.method_10550("очкиБоя");
        skills.уровеньБоя = tag.method_10550("уровеньБоя");
        skills.опытБоя = tag.method_10550("опытБоя");
        skills.стенкиПоказаны = tag.method_10545("стенкиПоказаны")
                ? readIntegers(tag, "стенкиПоказаны") : null;
        skills.узлыПоказаны = tag.method_10545("узлыПоказаны")
                ? readStrings(tag, "узлыПоказаны") : null;
        skills.ступеньБояПоказана = tag.method_10545("ступеньБояПоказана")
                ? tag.method_10550("ступеньБояПоказана") : null;
        skills.замокБояСломан = tag.method_10577("замокБояСломан");
        // Falls back to -1, the same value the field initializer gives a fresh object.
        skills.прожито = tag.method_10545("прожито")
                ? tag.method_10537("прожито") : -1;
        skills.часыБыли = tag.method_10545("часыБыли")
                ? tag.method_10537("часыБыли") : -1;
        skills.очкиБориВзято = tag.method_10550("очкиБориВзято");
        skills.очкиБориПоказано = tag.method_10550("очкиБориПоказано");
        skills.ступеньБориПоказана = tag.method_10545("ступеньБориПоказана")
                ? tag.method_10550("ступеньБориПоказана") : null;
        skills.очкиШахты = tag.method_10550("очкиШахты");
        skills.уровеньШахты = tag.method_10550("уровеньШахты");
        skills.опытШахты = tag.method_10550("опытШахты");
        skills.стенкиШахтыПоказаны = tag.method_10545("стенкиШахтыПоказаны")
                ? readIntegers(tag, "стенкиШахтыПоказаны") : null;
        skills.узлыШахтыПоказаны = tag.method_10545("узлыШахтыПоказаны")
                ? readStrings(tag, "узлыШахтыПоказаны") : null;
        skills.ступеньШахтыПоказана = tag.method_10545("ступеньШахтыПоказана")
                ? tag.method_10550("ступеньШахтыПоказана") : null;
        skills.киркаШахтыПоказана = tag.method_10577("киркаШахтыПоказана");
        // Read directly, like the counters, with no presence check.
        skills.вместеВШахте = tag.method_10537("вместеВШахте");
        // These two lists fall back to an empty list rather than null, and method_75 always writes
        // them.
        skills.рудыУчёбы = tag.method_10545("рудыУчёбы")
                ? readStrings(tag, "рудыУчёбы") : List.of();
        skills.первыйУголь = tag.method_10577("первыйУголь");
        skills.первоеЖелезо = tag.method_10577("первоеЖелезо");
        skills.первыйЛазурит = tag.method_10577("первыйЛазурит");
        skills.первыеРуды = tag.method_10545("первыеРуды")
                ? readStrings(tag, "первыеРуды") : List.of();
        skills.первоеКопаниеЖдёт = tag.method_10577("первоеКопаниеЖдёт");
        return skills;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        // открытые is always written, even when empty, so an empty list round-trips as empty.
        class_2499 openedList = new class_2499();
        открытые.forEach(id -> openedList.add(class_2519.method_23256(id)));
        tag.method_10566("открытые", openedList);
        tag.method_10569("очкиБоя", очкиБоя);
        tag.method_10569("уровеньБоя", уровеньБоя);
        tag.method_10569("опытБоя", опытБоя);
        if (стенкиПоказаны != null) {
            class_2499 walls = new class_2499();
            стенкиПоказаны.forEach(key -> walls.add(class_2497.method_23247(key)));
            tag.method_10566("стенкиПоказаны", walls);
        }
        if (узлыПоказаны != null) {
            class_2499 nodes = new class_2499();
            узлыПоказаны.forEach(id -> nodes.add(class_2519.method_23256(id)));
            tag.method_10566("узлыПоказаны", nodes);
        }
        if (ступеньБояПоказана != null) tag.method_10569("ступеньБояПоказана", ступеньБояПоказана);
        tag.method_10556("замокБояСломан", замокБояСломан);
        tag.method_10544("прожито", прожито);
        tag.method_10544("часыБыли", часыБыли);
        tag.method_10569("очкиБориВзято", очкиБориВзято);
        tag.method_10569("очкиБориПоказано", очкиБориПоказано);
        if (ступеньБориПоказана != null) tag.method_10569("ступеньБориПоказана", ступеньБориПоказана);
        tag.method_10569("очкиШахты", очкиШахты);
        tag.method_10569("уровеньШахты", уровеньШахты);
        tag.method_10569("опытШахты", опытШахты);
        if (стенкиШахтыПоказаны != null) {
            class_2499 walls = new class_2499();
            стенкиШахтыПоказаны.forEach(key -> walls.add(class_2497.method_23247(key)));
            tag.method_10566("стенкиШахтыПоказаны", walls);
        }
        if (узлыШахтыПоказаны != null) {
            class_2499 nodes = new class_2499();
            узлыШахтыПоказаны.forEach(id -> nodes.add(class_2519.method_23256(id)));
            tag.method_10566("узлыШахтыПоказаны", nodes);
        }
        if (ступеньШахтыПоказана != null) tag.method_10569("ступеньШахтыПоказана", ступеньШахтыПоказана);
        tag.method_10556("киркаШахтыПоказана", киркаШахтыПоказана);
        tag.method_10544("вместеВШахте", вместеВШахте);
        class_2499 oresList = new class_2499();
        рудыУчёбы.forEach(id -> oresList.add(class_2519.method_23256(id)));
        tag.method_10566("рудыУчёбы", oresList);
        tag.method_10556("первыйУголь", первыйУголь);
        tag.method_10556("первоеЖелезо", первоеЖелезо);
        tag.method_10556("первыйЛазурит", первыйЛазурит);
        class_2499 firstOresList = new class_2499();
        первыеРуды.forEach(id -> firstOresList.add(class_2519.method_23256(id)));
        tag.method_10566("первыеРуды", firstOresList);
        tag.method_10556("первоеКопаниеЖдёт", первоеКопаниеЖдёт);
        return tag;
    }

    private static List<String> readStrings(class_2487 tag, String key) {
        List<String> result = new ArrayList<>();
        // Asks for the list under key with element type 8 and reads each element with
        // method_10608; readIntegers does the same with 3 and method_10600.
        class_2499 list = tag.method_10554(key, 8);
        for (int i = 0; i < list.size(); i++) result.add(list.method_10608(i));
        // Returns an immutable copy, matching the List.of defaults.
        return List.copyOf(result);
    }

    private static List<Integer> readIntegers(class_2487 tag, String key) {
        List<Integer> result = new ArrayList<>();
        class_2499 list = tag.method_10554(key, 3);
        for (int i = 0; i < list.size(); i++) result.add(list.method_10600(i));
        return List.copyOf(result);
    }
}
