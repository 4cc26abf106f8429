/*
 * Saves the companion entity's state to a compound tag and restores it. method_5749 restores every
 * field and helper object after the parent class reads its own part, and method_5652 writes the
 * same keys back. Most of the state lives in helper objects that load and save themselves into the
 * same tag, so no two of them can use the same key name. Several deadlines are capped against the
 * current world time on load, and block positions are stored as packed longs. Both methods must
 * stay in step: a key added to one needs a matching read or write in the other.
 */
package net.jalvetra.friend.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.jalvetra.friend.diary.Diary;
import net.jalvetra.friend.face.Faced;
import net.jalvetra.friend.home.BoryaBed;
import net.jalvetra.friend.home.HomeEvents;
import net.jalvetra.friend.home.HomeMemory;
import net.jalvetra.friend.meter.Meters;
import net.jalvetra.friend.meter.Tiredness;
import net.jalvetra.friend.mind.Settings;
import net.jalvetra.friend.note.Notes;
import net.jalvetra.friend.talk.Met;
import net.jalvetra.friend.talk.Said;
import net.jalvetra.friend.talk.Speaks;
import net.jalvetra.friend.task.FishTask;
import net.jalvetra.friend.task.HungerTracker;
import net.jalvetra.friend.task.LongRunWatch;
import net.jalvetra.friend.task.DimensionUtil;
import net.jalvetra.friend.task.BlockStock;
import net.jalvetra.friend.task.GatherTask;
import net.jalvetra.friend.task.IronFurnaceTask;
import net.jalvetra.friend.task.ItemPickupTask;
import net.jalvetra.friend.task.MiningTask2;
import net.jalvetra.friend.entity.Quarry;
import net.jalvetra.friend.task.ReceivedItemTask;
import net.jalvetra.friend.task.RecentBlocks;
import net.jalvetra.friend.task.BoryaStructures;
import net.jalvetra.friend.task.SeparationTracker;
import net.jalvetra.friend.task.Grove;
import net.jalvetra.friend.task.FishGift;
import net.jalvetra.friend.task.Shaft;
import net.jalvetra.friend.task.Gear;
import net.jalvetra.friend.task.Flower;
import net.jalvetra.friend.task.Flowers;
import net.jalvetra.friend.task.MineFollowTask;
import net.jalvetra.friend.wood.Request;
import net.minecraft.class_2338;
import net.minecraft.class_2487;

public class BoryaEntity extends WalkerEntity implements Faced, Speaks {

    private final Said said = new Said();

    private final Met met = new Met();

    /**
     * The three per-minute rates are read from Settings once, when the entity is constructed.
     */
    private final Meters meters = Meters.forBorya(Settings.get().satietyPerMinute(),
            Settings.get().attentionPerMinute(), Settings.get().energyPerMinute());

    private final Tiredness усталость = new Tiredness();
    /**
     * Set only from the saved tag here; while it stays true, every save writes the faint flag as
     * true, even when вОбмороке() is false.
     */
    private boolean обморокСохранён;

    /**
     * The burrow block lists are held as immutable lists (List.of or List.copyOf), so they are
     * replaced as a whole rather than edited in place.
     */
    private List<class_2338> нораОткрыть = List.of();

    private List<class_2338> нораВход = List.of();
    private boolean нораСтоя;

    /**
     * -1 means not set; on load a saved value is capped at the current world time.
     */
    private long разбудилиВ = -1;
    private boolean разбудилиДоУтра;
    private boolean разбудилиБезСил;
    private int ударовВоСне;

    private long ударыВоСнеС = -1;
    /**
     * -1 means no deadline; on load it is capped at 1200 ticks past the current world time.
     */
    private long обиделсяДо = -1;
    private UUID дуетсяНа;

    private long дуетсяДо = -1;

    /**
     * Not saved as a value of its own, only as a flag meaning it equals обиделсяДо; see
     * method_5652.
     */
    private long обидаЗаСтенуДо = -1;
    private class_2338 замуровал;
    private UUID замуровалКто;
    private boolean погиб;

    /**
     * Saved by ordinal, so reordering or inserting constants changes what existing saves mean.
     */
    public enum EscortState {
        НЕТ,
        ПРОСИТ,
        ПРОВОЖАЮТ
    }

    private EscortState проводить = EscortState.НЕТ;
    private boolean отказалиПроводить;

    private final Gear снаряжение = new Gear();

    private final Quarry подЗемлёй = new Quarry();

    private final MiningTask2 кирка = new MiningTask2();

    private final BoryaStructures постройки = new BoryaStructures();

    private final DimensionUtil другойМир = new DimensionUtil();
    /**
     * Set to true on every load, after другойМир has read its state.
     */
    private boolean изЗаписи;

    private final ItemPickupTask инвентарь = new ItemPickupTask();

    private final BlockStock запасБлоков = new BlockStock();

    private final GatherTask запасДерева = new GatherTask();

    private final IronFurnaceTask запасЖелеза = new IronFurnaceTask();

    private final Grove роща = new Grove();
    private boolean бросили;

    private final Notes notes = new Notes();

    private final HomeMemory дом = new HomeMemory();

    private final BoryaBed кровать = new BoryaBed();

    private final HomeEvents событияДома = new HomeEvents();
    private final MineFollowTask шахта = new MineFollowTask();
    private final SeparationTracker разлука = new SeparationTracker();

    private final LongRunWatch долгийБег = new LongRunWatch();

    private final Flowers цветы = new Flowers();

    private final HungerTracker голод = new HungerTracker();

    private final FishGift рыба = new FishGift();

    private final Shaft свояШахта = new Shaft();
    private boolean заМнойДалеко;

    private final Diary diary = new Diary();
    private Request дрова;
    private UUID найдиЕды;
    private long найдиЕдыС;
    private boolean найдиЕдыЗаМной;
    private boolean уДома;
    private boolean домойПоКнопке;
    private boolean домойРазошлись;
    private boolean поздороваться;
    private String дроваОтказ;
    private boolean былРядом;
    private boolean пешкомПослеСмерти;
    private int твоихСмертей;
    /**
     * Only keys already present in this map are restored from the tag, so its key set decides
     * which saved switches are kept.
     */
    private final Map<String, Boolean> switches;
    private class_2338 заМнойМесто;
    private long заМнойС;
    private final RecentBlocks постройка;

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // A missing UUID leaves null; the time and flag below then read as 0 and false, because
        // the tag's getters return defaults for absent keys.
        найдиЕды = tag.method_25928("НайдиЕды") ? tag.method_25926("НайдиЕды") : null;
        найдиЕдыС = tag.method_10537("НайдиЕдыС");
        найдиЕдыЗаМной = tag.method_10577("НайдиЕдыЗаМной");
        Flower.убратьИзРуки(this);
        FishTask.убратьИзРуки(this);
        ReceivedItemTask.убратьИзРуки(this);
        цветы.load(tag);
        рыба.load(tag);
        meters.load(tag);
        усталость.load(tag);
        обморокСохранён = tag.method_10577("Обморок");
        погиб = tag.method_10577("Погиб");
        int проводы = tag.method_10550("Проводы");
        // Example: a stored 1 gives ПРОСИТ, and a stored 5 or -1 falls back to НЕТ. An absent key
        // reads as 0, which is also НЕТ.
        проводить = проводы >= 0 && проводы < EscortState.values().length
                ? EscortState.values()[проводы]
                : EscortState.НЕТ;
        отказалиПроводить = tag.method_10577("ПроводыОтказ");
        бросили = tag.method_10577("ПроводыБросили");
        замуровал = tag.method_10545("Замуровал") ? class_2338.method_10092(tag.method_10537("Замуровал")) : null;
        замуровалКто = tag.method_25928("ЗамуровалКто") ? tag.method_25926("ЗамуровалКто") : null;
        снаряжение.прочитать(tag);
        запасБлоков.прочитать(tag);
        // The wood stock and the grove also receive the current world time, so the world must be
        // available when this runs.
        запасДерева.прочитать(tag, method_37908().method_8510());
        запасЖелеза.прочитать(tag);
        роща.прочитать(tag, method_37908().method_8510());
        заМнойМесто = tag.method_10545("ЗаМнойМесто") ? class_2338.method_10092(tag.method_10537("ЗаМнойМесто")) : null;
        заМнойС = tag.method_10537("ЗаМнойС");
        // Сохранённые сроки обрезаются по текущему времени мира.
        разбудилиВ = tag.method_10545("РазбудилиВ")
                ? Math.min(tag.method_10537("РазбудилиВ"), method_37908().method_8510())
                : -1;
        разбудилиДоУтра = tag.method_10577("РазбудилиДоУтра");
        разбудилиБезСил = tag.method_10577("РазбудилиБезСил");
        // Example: a saved 50_000 at world time 10_000 becomes min(50_000, 11_200) = 11_200, so a
        // grudge lasts at most 1200 ticks after loading.
        обиделсяДо = tag.method_10545("ОбиделсяДо")
                ? Math.min(tag.method_10537("ОбиделсяДо"), method_37908().method_8510() + 1_200)
                : -1;
        // The wall grudge has no stored time of its own: when the flag is set it copies
        // обиделсяДо, otherwise it is -1.
        обидаЗаСтенуДо = tag.method_10577("ОбидаЗаСтену") ? обиделсяДо : -1;
        ударовВоСне = tag.method_10550("УдаровВоСне");
        ударыВоСнеС = tag.method_10545("УдарыВоСнеС")
                ? Math.min(tag.method_10537("УдарыВоСнеС"), method_37908().method_8510())
                : -1;
        List<class_2338> нора = new ArrayList<>();
        for (long где : tag.method_10565("НораОткрыть")) нора.add(class_2338.method_10092(где));
        нораОткрыть = List.copyOf(нора);
        // Standing mode holds only when at least one burrow block was read.
        нораСтоя = tag.method_10577("НораСтоя") && !нора.isEmpty();
        List<class_2338> вход = new ArrayList<>();
        for (long где : tag.method_10565("НораВход")) вход.add(class_2338.method_10092(где));
        // Без норы и вход в неё не нужен.
        нораВход = нора.isEmpty() ? List.of() : List.copyOf(вход);

        notes.load(tag);
        diary.load(tag);
        дом.load(tag);
        кровать.load(tag);
        событияДома.load(tag, method_37908().method_8510());
        met.load(tag);
        said.load(tag, method_37908().method_8510());
        дрова = tag.method_10545("Дрова") ? Request.load(tag.method_10562("Дрова")) : null;
        инвентарь.load(tag.method_10562("Инвентарь"));
        уДома = tag.method_10577("УДома");
        домойПоКнопке = tag.method_10577("ДомойПоКнопке");
        домойРазошлись = tag.method_10577("ДомойРазошлись");
        поздороваться = tag.method_10577("Поздороваться");
        былРядом = tag.method_10577("БылРядом");
        заМнойДалеко = tag.method_10577("ЗаМнойДалеко");
        пешкомПослеСмерти = tag.method_10577("ПешкомПослеСмерти");
        // -1 marks an absent count, which keeps it distinct from a saved 0.
        твоихСмертей = tag.method_10545("ТвоихСмертей") ? tag.method_10550("ТвоихСмертей") : -1;

        шахта.load(tag);
        свояШахта.load(tag, method_37908().method_8510());
        разлука.load(tag);
        долгийБег.load(tag);
        подЗемлёй.load(tag);

        кирка.load(tag);
        постройки.load(tag);
        другойМир.load(tag);
        this.изЗаписи = true;
        голод.load(tag, method_37908().method_8510());
        постройка.load(tag);
        дуетсяНа = tag.method_25928("ДуетсяНа") ? tag.method_25926("ДуетсяНа") : null;
        // The same 1200-tick cap as обиделсяДо applies here. When no target was saved, the key is
        // absent too, and this gives -1.
        дуетсяДо = tag.method_10545("ДуетсяДо")
                ? Math.min(tag.method_10537("ДуетсяДо"), method_37908().method_8510() + 1_200)
                : -1;
        дроваОтказ = tag.method_10558("ДроваОтказ");
        // Saved names that are missing from the map are ignored, and map names that are missing
        // from the save keep their current values.
        if (tag.method_10545("Выключатели")) {
            class_2487 mine = tag.method_10562("Выключатели");
            for (String name : switches.keySet()) {
                if (mine.method_10545(name)) switches.put(name, mine.method_10577(name));
            }
        }
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        цветы.save(tag);
        рыба.save(tag);
        meters.save(tag);
        усталость.save(tag);
        // Обморок пишется, если он идёт сейчас или уже был прочитан из записи.
        tag.method_10556("Обморок", вОбмороке() || обморокСохранён);
        tag.method_10556("Погиб", погиб);
        // The food request is written only when a target exists; otherwise the load side leaves it
        // null.
        if (найдиЕды != null) {
            tag.method_25927("НайдиЕды", найдиЕды);
            tag.method_10544("НайдиЕдыС", найдиЕдыС);
            tag.method_10556("НайдиЕдыЗаМной", найдиЕдыЗаМной);
        }
        // The ordinal index must match the EscortState order that the load side indexes into.
        tag.method_10569("Проводы", проводить.ordinal());
        tag.method_10556("ПроводыОтказ", отказалиПроводить);
        tag.method_10556("ПроводыБросили", бросили);
        // The position is stored as a packed long; an absent key on load gives null.
        if (замуровал != null) tag.method_10544("Замуровал", замуровал.method_10063());
        if (замуровалКто != null) tag.method_25927("ЗамуровалКто", замуровалКто);
        снаряжение.сохранить(tag);
        запасБлоков.сохранить(tag);
        запасДерева.сохранить(tag);
        запасЖелеза.сохранить(tag);
        роща.сохранить(tag);
        if (заМнойМесто != null) tag.method_10544("ЗаМнойМесто", заМнойМесто.method_10063());
        tag.method_10544("ЗаМнойС", заМнойС);
        // A -1 survives the round trip, because the load computes min(-1, time), which stays -1.
        tag.method_10544("РазбудилиВ", разбудилиВ);
        tag.method_10556("РазбудилиДоУтра", разбудилиДоУтра);
        tag.method_10556("РазбудилиБезСил", разбудилиБезСил);
        tag.method_10544("ОбиделсяДо", обиделсяДо);
        // Example: when both deadlines are 11_200, this writes true and the load restores the wall
        // grudge to 11_200. When both are -1 it also writes true, which loads back as -1 because
        // обиделсяДо is -1.
        tag.method_10556("ОбидаЗаСтену", обиделсяДо == обидаЗаСтенуДо);
        tag.method_10569("УдаровВоСне", ударовВоСне);
        tag.method_10544("УдарыВоСнеС", ударыВоСнеС);
        // Positions are packed into a long array, and the load unpacks them in the same order.
        tag.method_10564("НораОткрыть", нораОткрыть.stream().mapToLong(class_2338::method_10063).toArray());
        tag.method_10556("НораСтоя", нораСтоя);
        tag.method_10564("НораВход", нораВход.stream().mapToLong(class_2338::method_10063).toArray());
        notes.save(tag);
        diary.save(tag);
        дом.save(tag);
        кровать.save(tag);
        событияДома.save(tag);
        met.save(tag);
        said.save(tag);
        if (дрова != null) tag.method_10566("Дрова", дрова.save());
        tag.method_10566("Инвентарь", инвентарь.save());
        tag.method_10556("УДома", уДома);
        tag.method_10556("ДомойПоКнопке", домойПоКнопке);
        tag.method_10556("ДомойРазошлись", домойРазошлись);
        tag.method_10556("Поздороваться", поздороваться);
        tag.method_10556("БылРядом", былРядом);
        tag.method_10556("ЗаМнойДалеко", заМнойДалеко);
        tag.method_10556("ПешкомПослеСмерти", пешкомПослеСмерти);
        // -1 is written as it is; since the key is then present, the load reads -1 back rather
        // than treating it as absent.
        tag.method_10569("ТвоихСмертей", твоихСмертей);
        шахта.save(tag);
        свояШахта.save(tag);
        разлука.save(tag);
        долгийБег.save(tag);
        подЗемлёй.save(tag);

        кирка.save(tag);
        постройки.save(tag);
        другойМир.save(tag);
        голод.save(tag);
        постройка.save(tag);
        // The pout deadline is written only together with its target; without the target, the load
        // finds no key and uses -1.
        if (дуетсяНа != null) {
            tag.method_25927("ДуетсяНа", дуетсяНа);
            tag.method_10544("ДуетсяДо", дуетсяДо);
        }
        tag.method_10582("ДроваОтказ", дроваОтказ);
        // Every switch is written, so a save always holds the full current map.
        class_2487 mine = new class_2487();
        for (Map.Entry<String, Boolean> one : switches.entrySet()) {
            mine.method_10556(one.getKey(), one.getValue());
        }
        tag.method_10566("Выключатели", mine);
    }

}
