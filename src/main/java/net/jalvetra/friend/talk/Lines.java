/*
 * The catalogue of Borya's remarks. Each kind of remark is an identifier under the mod's
 * namespace, and its phrases live in a Markdown file named after the kind's path, for example
 * /assets/mcfriend/lines/stare.md for УСТАВИЛСЯ. load() reads one file per known kind (the
 * constants below, the flower and gift kinds) and every other .md file in that folder, which is
 * how creature kinds such as cow.md come in; a creature's kind is its entity type's path under the
 * mod's namespace. про() picks a phrase of a kind: the situation's tags in есть decide which tagged
 * phrases may be said, нужно names tags the phrase must carry, and Met keeps a deck so phrases do
 * not repeat until all were said. Фраза is a phrase cut into chunks (Кусок), each with its own
 * face, voice and pause; подставить puts words into {placeholders} and тон retones a phrase.
 *
 * File format:
 *   # Name                      how the kind is called (зовут, the zoo page)
 *   > prop; prop                kind properties: зверь | не зверь, боится, приоритет N,
 *                               издалека N (blocks), лицо NAME|N, голос NAME
 *   - [tag, flag] text          one phrase; words in square brackets at the start are the tags
 *                               the phrase needs, or its flags (тебе, храбрится, прячется,
 *                               под кровать, пятится, на рельсы, на вещи, вена, не моргает,
 *                               один раз)
 * Inside a phrase, (NAME, голос NAME, лицо NAME, пауза N, моргнуть) before a piece of text sets
 * the face and voice from there on and the pause and blink of the next chunk; {слово} is a word
 * the caller puts in. The text is cut into chunks at sentence ends, as Bubble does. Any other
 * line (blank, "## ...") is ignored.
 */
package net.jalvetra.friend.talk;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.jalvetra.friend.McFriend;
import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_8046;

/** Реплики Бори: виды, фразы из файлов и выбор фразы. */
public final class Lines {

    private Lines() {}

    /** Папка с файлами фраз в ресурсах мода. */
    static final String ПАПКА = "assets/mcfriend/lines";

    /** Виды из констант — их файлы читаются по имени. */
    private static final List<class_2960> ИЗВЕСТНЫЕ = new ArrayList<>();

    private static class_2960 вид(String путь) {
        class_2960 вид = McFriend.id(путь);
        ИЗВЕСТНЫЕ.add(вид);
        return вид;
    }

    // ─── Виды реплик ──────────────────────────────────────────────────────────

    /** Уставился: ты долго смотришь на Борю. */
    public static final class_2960 УСТАВИЛСЯ = вид("stare");
    /** Мысль вслух. */
    public static final class_2960 МЫСЛЬ = вид("thought");
    /** Первая фраза в новом мире. */
    public static final class_2960 ПЕРВАЯ_ФРАЗА = вид("first_words");
    /** Вода: мнётся у края. */
    public static final class_2960 ПЕРЕД_ВОДОЙ = вид("water_edge");
    /** Вода: плюхнулся. */
    public static final class_2960 ПЛЮХ = вид("water_in");
    /** Вода: вылез на берег. */
    public static final class_2960 ВЫЛЕЗ = вид("water_out");
    /** Вода: столкнули в воду. */
    public static final class_2960 ВОДА_СТОЛКНУЛ = вид("water_pushed");
    /** Злится за воду и отказывает. */
    public static final class_2960 ВОДА_ЗЛЮСЬ = вид("water_angry");
    /** Злится за воду: за деревом не пойдёт. */
    public static final class_2960 ВОДА_ДРОВА_ЗЛЮСЬ = вид("water_wood_angry");
    /** В воде без сил. */
    public static final class_2960 В_ВОДЕ_БЕЗ_СИЛ = вид("in_water_exhausted");
    /** Солнце. */
    public static final class_2960 СОЛНЦЕ = вид("sun");
    /** Луна. */
    public static final class_2960 ЛУНА = вид("moon");
    /** Загорелся. */
    public static final class_2960 ГОРИТ = вид("burning");
    /** Рядом взорвалось. */
    public static final class_2960 ВЗРЫВ = вид("explosion");
    /** Рядом ударила молния. */
    public static final class_2960 МОЛНИЯ = вид("lightning");
    /** Ты поджёг динамит. */
    public static final class_2960 ФИТИЛЬ = вид("fuse");
    /** После динамита. */
    public static final class_2960 ПОСЛЕ_ФИТИЛЯ = вид("after_fuse");
    /** Спрятался от молнии, а ты подошёл. */
    public static final class_2960 СПРЯТАЛСЯ = вид("hid");
    /** Хотел спрятаться под кровать. */
    public static final class_2960 КРОВАТЬ = вид("bed_hide");
    /** Долго бежите рядом. */
    public static final class_2960 ДОЛГИЙ_БЕГ = вид("long_run");
    /** Долго шёл к тебе и дошёл. */
    public static final class_2960 ДОЛГИЙ_ПУТЬ = вид("long_way");
    /** Дали ценное. */
    public static final class_2960 ЦЕННОЕ = вид("valuable");
    /** Падает в обморок. */
    public static final class_2960 ПАДАЮ = вид("falling_down");
    /** Очнулся. */
    public static final class_2960 ОЧНУЛСЯ = вид("came_to");
    /** Ударили, пока лежал. */
    public static final class_2960 УДАРИЛИ_СОННОГО = вид("hit_while_asleep");
    /** Дал сдачи. */
    public static final class_2960 ДАЛ_СДАЧИ = вид("hit_back");
    /** Не догнал. */
    public static final class_2960 НЕ_ДОГНАЛ = вид("couldnt_catch_up");
    /** Отстал от тебя. */
    public static final class_2960 ОТСТАЛ = вид("fell_behind");
    /** Сил нет, приказ бросает. */
    public static final class_2960 БЕЗ_СИЛ = вид("exhausted");
    /** Не пойдёт: нет сил. */
    public static final class_2960 НЕ_ПОЙДУ = вид("wont_go");
    /** Злится и отказывает. */
    public static final class_2960 ЗЛЮСЬ = вид("angry");
    /** Ты встал: «иди за мной» выключилась. */
    public static final class_2960 ЗА_МНОЙ_ХВАТИТ = вид("follow_me_enough");
    /** Идёт за тобой посреди дела. */
    public static final class_2960 ИДУ_ЗА_ТОБОЙ = вид("going_after_you");
    /** Несёт кровать, а ты зовёшь. */
    public static final class_2960 НЕСУ_А_ТЫ_ЗОВЁШЬ = вид("carrying_you_call");
    /** Несёт кровать. */
    public static final class_2960 НЕСУ_КРОВАТЬ = вид("carrying_bed");
    /** Новая кровать. */
    public static final class_2960 НОВАЯ_КРОВАТЬ = вид("new_bed");
    /** Кровать занята. */
    public static final class_2960 КРОВАТЬ_ЗАНЯЛ = вид("bed_taken");
    /** К кровати не пройти. */
    public static final class_2960 КРОВАТЬ_НЕ_ПРОЙТИ = вид("bed_unreachable");
    /** Кровать сломали. */
    public static final class_2960 КРОВАТЬ_СЛОМАЛИ = вид("bed_broken");
    /** Кровать сменилась, пока шёл. */
    public static final class_2960 КРОВАТЬ_СМЕНИЛАСЬ_В_ПУТИ = вид("bed_changed_on_way");
    /** Кровать уже не его. */
    public static final class_2960 КРОВАТЬ_УЖЕ_НЕ_МОЯ = вид("bed_not_mine");
    /** Уступил кровать. */
    public static final class_2960 УСТУПИЛ = вид("gave_way");
    /** Спать пора, а кровати нет. */
    public static final class_2960 НЕТ_КРОВАТИ = вид("no_bed");
    /** Спать пора, а дома нет. */
    public static final class_2960 НЕТ_ДОМА = вид("no_home");
    /** Спит днём. */
    public static final class_2960 СПЛЮ_ДНЁМ = вид("sleep_by_day");
    /** Спать под дождём. */
    public static final class_2960 СПАТЬ_ПОД_ДОЖДЁМ = вид("sleep_in_rain");
    /** Мокнет. */
    public static final class_2960 МОКНУ = вид("getting_wet");
    /** Мокнет без сил. */
    public static final class_2960 МОКНУ_БЕЗ_СИЛ = вид("wet_exhausted");
    /** Промок во сне. */
    public static final class_2960 ПРОМОК_ВО_СНЕ = вид("soaked_in_sleep");
    /** Спокойной ночи. */
    public static final class_2960 СПОКОЙНОЙ_НОЧИ = вид("good_night");
    /** Спит рядом с тобой, кровати вплотную. */
    public static final class_2960 ДВОЙНАЯ = вид("double_bed");
    /** Встал вслед за тобой. */
    public static final class_2960 ВСТАЛ_ЗА_ТОБОЙ = вид("got_up_for_you");
    /** Гроза днём. */
    public static final class_2960 ГРОЗА_ДНЁМ = вид("thunder_by_day");
    /** Разбудили. */
    public static final class_2960 РАЗБУДИЛ = вид("woke_up");
    /** Утро. */
    public static final class_2960 УТРО = вид("morning");
    /** Не выспался. */
    public static final class_2960 НЕ_ВЫСПАЛСЯ = вид("not_slept_enough");
    /** Устал. */
    public static final class_2960 УСТАЛ = вид("tired");
    /** Устал ходить за тобой. */
    public static final class_2960 УСТАЛ_ЗА_ТОБОЙ = вид("tired_following");
    /** Ждёт ночи у кровати. */
    public static final class_2960 ЖДУ_НОЧИ = вид("waiting_for_night");
    /** Проснулся в шахте один, ты далеко. */
    public static final class_2960 СОН_ОДИН_ДАЛЕКО = вид("sleep_alone_far");
    /** Проснулся в шахте, ты недалеко. */
    public static final class_2960 СОН_ТЫ_НЕДАЛЕКО = вид("sleep_you_near");
    /** Проснулся в шахте, ты рядом. */
    public static final class_2960 СОН_ТЫ_ТУТ = вид("sleep_you_here");
    /** Дом: место начали обустраивать. */
    public static final class_2960 ДОМ_НАЧАЛ = вид("home_started");
    /** Дом: место почти дом. */
    public static final class_2960 ДОМ_ПОЧТИ = вид("home_almost");
    /** Дом: место стало домом. */
    public static final class_2960 ДОМ_СТАЛ = вид("home_became");
    /** «Иди домой». */
    public static final class_2960 ДОМОЙ_ИДУ = вид("go_home");
    /** «Иди домой», а он отдыхает. */
    public static final class_2960 ДОМОЙ_БЕЗ_СИЛ = вид("go_home_exhausted");
    /** «Иди домой», а он злится. */
    public static final class_2960 ДОМОЙ_ЗЛОЙ = вид("go_home_angry");
    /** Идёт спать. */
    public static final class_2960 ИДУ_СПАТЬ = вид("going_to_sleep");
    /** Бой: бросает драку. */
    public static final class_2960 БОЙ_БРОСАЮ = вид("fight_giving_up");
    /** Бой: бросили одного. */
    public static final class_2960 БОЙ_БРОСИЛ = вид("fight_abandoned");
    /** Бой: злой в доме. */
    public static final class_2960 БОЙ_В_ДОМЕ = вид("fight_in_house");
    /** Бой: стрела в щит. */
    public static final class_2960 БОЙ_В_ЩИТ = вид("fight_into_shield");
    /** Бой: взял снаряжение. */
    public static final class_2960 БОЙ_ВЗЯЛ = вид("fight_took");
    /** Бой: вылез из норы к тебе. */
    public static final class_2960 БОЙ_ВЫЛЕЗ = вид("fight_climbed_out");
    /** Бой: просит меч или броню. */
    public static final class_2960 БОЙ_ДАЙ = вид("fight_give_me");
    /** Бой: проводил, дальше сам. */
    public static final class_2960 БОЙ_ДАЛЬШЕ_САМ = вид("fight_on_my_own");
    /** Бой: ты дерёшься, держись. */
    public static final class_2960 БОЙ_ДЕРЖИСЬ = вид("fight_hold_on");
    /** Бой: дерётся сам. */
    public static final class_2960 БОЙ_ДЕРУСЬ = вид("fight_fighting");
    /** Бой: бежит домой. */
    public static final class_2960 БОЙ_ДОМОЙ = вид("fight_run_home");
    /** Бой: дошли с проводами. */
    public static final class_2960 БОЙ_ДОШЛИ = вид("fight_made_it");
    /** Бой: дали не то. */
    public static final class_2960 БОЙ_ДРУГОЕ = вид("fight_something_else");
    /** Бой: прячется за тобой. */
    public static final class_2960 БОЙ_ЗА_СПИНОЙ = вид("fight_behind_you");
    /** Бой: заметил злого. */
    public static final class_2960 БОЙ_ЗАМЕТИЛ = вид("fight_noticed");
    /** Бой: из норы сам домой. */
    public static final class_2960 БОЙ_ИЗ_НОРЫ_ДОМОЙ = вид("fight_burrow_home");
    /** Бой: помогал и бросил. */
    public static final class_2960 БОЙ_ИЗВИНИ = вид("fight_sorry");
    /** Бой: бежит к тебе. */
    public static final class_2960 БОЙ_К_ТЕБЕ = вид("fight_to_you");
    /** Бой: закрылся в коробке. */
    public static final class_2960 БОЙ_КОРОБКА = вид("fight_box");
    /** Бой: крипер шипит. */
    public static final class_2960 БОЙ_КРИПЕР = вид("fight_creeper");
    /** Бой: крипер рванул, задело. */
    public static final class_2960 БОЙ_КРИПЕР_ЗАДЕЛО = вид("fight_creeper_hit");
    /** Бой: отскочил от крипера. */
    public static final class_2960 БОЙ_КРИПЕР_ОТСКОК = вид("fight_creeper_jump_back");
    /** Бой: крипер рванул, цел. */
    public static final class_2960 БОЙ_КРИПЕР_ЦЕЛ = вид("fight_creeper_unhurt");
    /** Бой: щит от крипера. */
    public static final class_2960 БОЙ_КРИПЕР_ЩИТ = вид("fight_creeper_shield");
    /** Бой: без меча, кулаками. */
    public static final class_2960 БОЙ_КУЛАКАМИ = вид("fight_fists");
    /** Бой: стрела мимо. */
    public static final class_2960 БОЙ_МИМО = вид("fight_missed");
    /** Бой: сидит на столбе. */
    public static final class_2960 БОЙ_НА_СТОЛБЕ = вид("fight_on_pillar");
    /** Бой: лечь нельзя, злые рядом. */
    public static final class_2960 БОЙ_НЕ_ЛЕЧЬ = вид("fight_no_sleep");
    /** Бой: не проводили, обратно в нору. */
    public static final class_2960 БОЙ_НЕ_ПРОВОДИЛ = вид("fight_not_escorted");
    /** Бой: проводы не туда. */
    public static final class_2960 БОЙ_НЕ_ТУДА = вид("fight_wrong_way");
    /** Бой: таким оружием не умеет. */
    public static final class_2960 БОЙ_НЕ_УМЕЮ = вид("fight_cant_use");
    /** Бой: из норы — не уходи. */
    public static final class_2960 БОЙ_НЕ_УХОДИ = вид("fight_dont_go");
    /** Бой: зарывается в нору. */
    public static final class_2960 БОЙ_НОРА = вид("fight_burrow");
    /** Бой: из норы — он ещё тут. */
    public static final class_2960 БОЙ_ОН_ТУТ = вид("fight_still_here");
    /** Бой: сейчас опасно. */
    public static final class_2960 БОЙ_ОПАСНО = вид("fight_danger");
    /** Бой: злые по дороге. */
    public static final class_2960 БОЙ_ПО_ДОРОГЕ = вид("fight_on_the_way");
    /** Бой: победил. */
    public static final class_2960 БОЙ_ПОБЕДИЛ = вид("fight_won");
    /** Бой: помогает тебе. */
    public static final class_2960 БОЙ_ПОМОГАЮ = вид("fight_helping");
    /** Бой: пошли домой вместе. */
    public static final class_2960 БОЙ_ПОШЛИ = вид("fight_lets_go");
    /** Бой: проводи до дома. */
    public static final class_2960 БОЙ_ПРОВОДИ = вид("fight_escort_me");
    /** Бой: проводи, опасность кончилась. */
    public static final class_2960 БОЙ_ПРОВОДИ_СНОВА = вид("fight_escort_me_again");
    /** Бой: просится драться ночью. */
    public static final class_2960 БОЙ_ПРОСИТСЯ_НОЧЬЮ = вид("fight_asks_at_night");
    /** Бой: ранен, бежит. */
    public static final class_2960 БОЙ_РАНЕН = вид("fight_wounded");
    /** Бой: можно с тобой до утра. */
    public static final class_2960 БОЙ_С_ТОБОЙ = вид("fight_with_you");
    /** Бой: снова просится с тобой. */
    public static final class_2960 БОЙ_С_ТОБОЙ_СНОВА = вид("fight_with_you_again");
    /** Бой: злой у тебя за спиной. */
    public static final class_2960 БОЙ_СЗАДИ = вид("fight_from_behind");
    /** Бой: сломалось оружие. */
    public static final class_2960 БОЙ_СЛОМАЛОСЬ = вид("fight_broke");
    /** Бой: спасся. */
    public static final class_2960 БОЙ_СПАССЯ = вид("fight_escaped");
    /** Бой: стрелы кончились. */
    public static final class_2960 БОЙ_СТРЕЛ_НЕТ = вид("fight_no_arrows");
    /** Бой: по нему стреляют. */
    public static final class_2960 БОЙ_СТРЕЛЯЕТ = вид("fight_shooter");
    /** Бой: утро, злые ушли. */
    public static final class_2960 БОЙ_УТРО = вид("fight_morning");
    /** Бой: хотел драться, не взяли. */
    public static final class_2960 БОЙ_ХОТЕЛ_ДРАТЬСЯ = вид("fight_wanted_to_spar");
    /** Бой: из норы — я тут. */
    public static final class_2960 БОЙ_Я_ТУТ = вид("fight_im_here");
    /** Дрова: просишь, а сил нет. */
    public static final class_2960 ДРОВА_БЕЗ_СИЛ = вид("wood_exhausted");
    /** Дрова: деревья кончились. */
    public static final class_2960 ДРОВА_БОЛЬШЕ_НЕТ = вид("wood_no_more");
    /** Дрова: бросает издали. */
    public static final class_2960 ДРОВА_БРОСАЮ_ОТСЮДА = вид("wood_throw_from_here");
    /** Дрова: бросает снизу вверх. */
    public static final class_2960 ДРОВА_БРОСАЮ_СНИЗУ = вид("wood_throw_from_below");
    /** Дрова: в сундуке уже есть брёвна. */
    public static final class_2960 ДРОВА_В_СУНДУКЕ = вид("wood_in_chest");
    /** Дрова: взял твой топор. */
    public static final class_2960 ДРОВА_ВЗЯЛ_ТОПОР = вид("wood_took_axe");
    /** Дрова: отдохнул, держи что есть. */
    public static final class_2960 ДРОВА_ВЫСПАЛСЯ = вид("wood_rested");
    /** Дрова: деревья далеко. */
    public static final class_2960 ДРОВА_ДАЛЕКО = вид("wood_far");
    /** Дрова: деревьев нет рядом. */
    public static final class_2960 ДРОВА_ДЕРЕВЬЕВ_НЕТ = вид("wood_no_trees");
    /** Дрова: отдаёт брёвна. */
    public static final class_2960 ДРОВА_ДЕРЖИ = вид("wood_here_you_go");
    /** Дрова: на улице дождь. */
    public static final class_2960 ДРОВА_ДОЖДЬ = вид("wood_rain");
    /** Дрова: бросил из-за дождя, отдаёт. */
    public static final class_2960 ДРОВА_ДОЖДЬ_ДЕРЖИ = вид("wood_rain_here_you_go");
    /** Дрова: пошёл дождь. */
    public static final class_2960 ДРОВА_ДОЖДЬ_ПОШЁЛ = вид("wood_rain_started");
    /** Дрова: утром дорубит. */
    public static final class_2960 ДРОВА_ДОРУБЛЮ = вид("wood_will_finish");
    /** Дрова: такого дерева нет. */
    public static final class_2960 ДРОВА_ДРУГАЯ_ПОРОДА = вид("wood_other_kind");
    /** Дрова: ещё, а в сундуке есть. */
    public static final class_2960 ДРОВА_ЕЩЁ_А_В_СУНДУКЕ = вид("wood_more_but_chest");
    /** Дрова: злится и не идёт. */
    public static final class_2960 ДРОВА_ЗЛЮСЬ = вид("wood_angry");
    /** Дрова: идёт рубить. */
    public static final class_2960 ДРОВА_ИДУ = вид("wood_going");
    /** Дрова: взял из сундука. */
    public static final class_2960 ДРОВА_ИЗ_СУНДУКА = вид("wood_from_chest");
    /** Дрова: ищет дальше. */
    public static final class_2960 ДРОВА_ИЩУ_ДАЛЬШЕ = вид("wood_look_further");
    /** Дрова: место есть. */
    public static final class_2960 ДРОВА_МЕСТО_ЕСТЬ = вид("wood_room_here");
    /** Дрова: можно рубить. */
    public static final class_2960 ДРОВА_МОЖНО = вид("wood_allowed");
    /** Дрова: можно твоё дерево?. */
    public static final class_2960 ДРОВА_МОЖНО_ТВОЁ = вид("wood_may_i_yours");
    /** Дрова: ничего не нашёл. */
    public static final class_2960 ДРОВА_НЕ_НАШЁЛ = вид("wood_not_found");
    /** Дрова: ты не поднял. */
    public static final class_2960 ДРОВА_НЕ_ПОДНЯЛ = вид("wood_not_picked_up");
    /** Дрова: таким топором не умеет. */
    public static final class_2960 ДРОВА_НЕ_УМЕЮ = вид("wood_cant_use");
    /** Дрова: не успел нарубить. */
    public static final class_2960 ДРОВА_НЕ_УСПЕЛ = вид("wood_not_in_time");
    /** Дрова: нельзя. */
    public static final class_2960 ДРОВА_НЕЛЬЗЯ = вид("wood_not_allowed");
    /** Дрова: нет топора. */
    public static final class_2960 ДРОВА_НЕТ_ТОПОРА = вид("wood_no_axe");
    /** Дрова: ночью. */
    public static final class_2960 ДРОВА_НОЧЬЮ = вид("wood_at_night");
    /** Дрова: отдаст ещё раз. */
    public static final class_2960 ДРОВА_ОТДАМ_СНОВА = вид("wood_give_again");
    /** Дрова: подождёт тебя. */
    public static final class_2960 ДРОВА_ПОДОЖДУ = вид("wood_will_wait");
    /** Дрова: помогал, отдаёт. */
    public static final class_2960 ДРОВА_ПОМОГ_ДЕРЖИ = вид("wood_helped_here_you_go");
    /** Дрова: поможет рубить. */
    public static final class_2960 ДРОВА_ПОМОГУ = вид("wood_will_help");
    /** Дрова: отдаёт при встрече. */
    public static final class_2960 ДРОВА_ПРИ_ВСТРЕЧЕ = вид("wood_on_meeting");
    /** Дрова: прячется от дождя. */
    public static final class_2960 ДРОВА_ПРЯЧУСЬ = вид("wood_hiding");
    /** Дрова: рубит руками. */
    public static final class_2960 ДРОВА_РУКАМИ = вид("wood_by_hand");
    /** Дрова: спасибо, а топор?. */
    public static final class_2960 ДРОВА_СПАСИБО_А_ТОПОР = вид("wood_thanks_but_axe");
    /** Дрова: спускайся. */
    public static final class_2960 ДРОВА_СПУСКАЙСЯ = вид("wood_come_down");
    /** Дрова: топор сломался. */
    public static final class_2960 ДРОВА_ТОПОР_СЛОМАЛСЯ = вид("wood_axe_broke");
    /** Дрова: сундук пуст. */
    public static final class_2960 ДРОВА_ТЫ_ЗАБРАЛ = вид("wood_you_took");
    /** Дрова: ты убежал. */
    public static final class_2960 ДРОВА_ТЫ_УБЕЖАЛ = вид("wood_you_ran_off");
    /** Дрова: ты ушёл. */
    public static final class_2960 ДРОВА_ТЫ_УШЁЛ = вид("wood_you_left");
    /** Дрова: уже рубит. */
    public static final class_2960 ДРОВА_УЖЕ = вид("wood_already");
    /** Дрова: уже помогает. */
    public static final class_2960 ДРОВА_УЖЕ_ПОМОГАЮ = вид("wood_already_helping");
    /** Дрова: прятался, отдаёт. */
    public static final class_2960 ДРОВА_УКРЫТИЕ_ДЕРЖИ = вид("wood_shelter_here_you_go");
    /** Дрова: устал, отдаёт. */
    public static final class_2960 ДРОВА_УСТАЛ = вид("wood_tired");
    /** Дрова: хватит. */
    public static final class_2960 ДРОВА_ХВАТИТ = вид("wood_enough");
    /** Дрова: нашёл яблоко. */
    public static final class_2960 ДРОВА_ЯБЛОКО = вид("wood_apple");
    /** Дрова: злится за стену. */
    public static final class_2960 ЗАМУРОВАН_ДРОВА_ЗЛЮСЬ = вид("walled_wood_angry");
    /** Дрова: злится за добычу. */
    public static final class_2960 ДОБЫЧА_ДРОВА_ЗЛЮСЬ = вид("loot_wood_angry");
    /** Дрова: злится за печку. */
    public static final class_2960 ПЕЧКА_ДРОВА_ЗЛЮСЬ = вид("furnace_wood_angry");
    /** Шахта: без сил, кровати нет. */
    public static final class_2960 ШАХТА_БЕЗ_СИЛ = вид("mine_exhausted");
    /** Шахта: книжные полки. */
    public static final class_2960 ШАХТА_БИБЛИОТЕКА = вид("mine_library");
    /** Шахта: вихрь. */
    public static final class_2960 ШАХТА_БРИЗ = вид("mine_breeze");
    /** Шахта: хранитель. */
    public static final class_2960 ШАХТА_ВАРДЕН = вид("mine_warden");
    /** Ты догнал его по дороге домой. */
    public static final class_2960 ШАХТА_ВЕРНУЛСЯ = вид("mine_came_back");
    /** Шахта: ты открыл руду. */
    public static final class_2960 ШАХТА_ВСКРЫЛ = вид("mine_opened");
    /** Шахта: вспомнил прерванную встречу. */
    public static final class_2960 ШАХТА_ВСПОМНИЛ = вид("mine_remembered");
    /** Ты вышел из шахты. */
    public static final class_2960 ШАХТА_ВЫШЕЛ = вид("mine_came_out");
    /** Шахта: древний город. */
    public static final class_2960 ШАХТА_ГОРОД = вид("mine_city");
    /** Шахта: сегодня не пойдём. */
    public static final class_2960 ШАХТА_ДНЁМ_НЕТ = вид("mine_day_no");
    /** Шахта: пошли днём. */
    public static final class_2960 ШАХТА_ДНЁМ_ПОШЛИ = вид("mine_day_go");
    /** Шахта: просится днём. */
    public static final class_2960 ШАХТА_ДНЁМ_ПРОСИТСЯ = вид("mine_day_asks");
    /** Шахта: без тебя не полезет, пойдёт домой. */
    public static final class_2960 ШАХТА_ДОМОЙ = вид("mine_go_home");
    /** Дракона победили. */
    public static final class_2960 ШАХТА_ДРАКОН = вид("mine_dragon");
    /** Шахта: жеода. */
    public static final class_2960 ШАХТА_ЖЕОДА = вид("mine_geode");
    /** Шахта: играет с кристаллами. */
    public static final class_2960 ШАХТА_ЖЕОДА_ИГРАЕТ = вид("mine_geode_plays");
    /** Шахта: заброшенная шахта. */
    public static final class_2960 ШАХТА_ЗАБРОШЕННАЯ = вид("mine_abandoned");
    /** Шахта: испытательные залы. */
    public static final class_2960 ШАХТА_ЗАЛЫ = вид("mine_chambers");
    /** Шахта: заметил руду. */
    public static final class_2960 ШАХТА_ЗАМЕТИЛ = вид("mine_spotted");
    /** Шахта: испытательный спавнер ожил. */
    public static final class_2960 ШАХТА_ИСПЫТАНИЕ = вид("mine_trial");
    /** Шахта: каньон. */
    public static final class_2960 ШАХТА_КАНЬОН = вид("mine_canyon");
    /** Шахта: лава в каньоне. */
    public static final class_2960 ШАХТА_КАНЬОН_ЛАВА = вид("mine_canyon_lava");
    /** Шахта: карстовая пещера. */
    public static final class_2960 ШАХТА_КАРСТОВАЯ = вид("mine_dripstone");
    /** Шахта: кирка хозяйки трещит. */
    public static final class_2960 ШАХТА_КИРКА_ТРЕЩИТ = вид("mine_pickaxe_cracking");
    /** Шахта: кости. */
    public static final class_2960 ШАХТА_КОСТИ = вид("mine_bones");
    /** Шахта: крепость. */
    public static final class_2960 ШАХТА_КРЕПОСТЬ = вид("mine_stronghold");
    /** Шахта: крикун. */
    public static final class_2960 ШАХТА_КРИКУН = вид("mine_shrieker");
    /** Шахта: руда у лавы. */
    public static final class_2960 ШАХТА_ЛАВА_У = вид("mine_lava_at");
    /** Шахта: руда, за ней лава. */
    public static final class_2960 ШАХТА_ЛАВА_ЗА = вид("mine_lava_behind");
    /** Шахта: научился. */
    public static final class_2960 ШАХТА_НАУЧИЛСЯ = вид("mine_learned");
    /** Шахта: не взяли. */
    public static final class_2960 ШАХТА_НЕ_ВЗЯЛ = вид("mine_not_taken");
    /** Шахта: руду не взять. */
    public static final class_2960 ШАХТА_НЕ_ВЗЯТЬ = вид("mine_cant_take");
    /** Шахта: не полезет. */
    public static final class_2960 ШАХТА_НЕ_ПОЛЕЗУ = вид("mine_wont_climb");
    /** Шахта: огромная пещера. */
    public static final class_2960 ШАХТА_ОГРОМНАЯ = вид("mine_huge");
    /** Шахта: оставил себе руды. */
    public static final class_2960 ШАХТА_ОСТАВИЛ_СЕБЕ = вид("mine_kept_some");
    /** Шахта: отдал руду. */
    public static final class_2960 ШАХТА_ОТДАЛ_РУДУ = вид("mine_gave_ore");
    /** Шахта: отдаёт подобранное. */
    public static final class_2960 ШАХТА_ОТДАЮ = вид("mine_handing_over");
    /** Шахта: застрял в паутине. */
    public static final class_2960 ШАХТА_ПАУТИНА = вид("mine_cobweb");
    /** Шахта: первая красная руда. */
    public static final class_2960 ШАХТА_ПЕРВАЯ_КРАСНАЯ = вид("mine_first_redstone");
    /** Шахта: первое железо. */
    public static final class_2960 ШАХТА_ПЕРВОЕ_ЖЕЛЕЗО = вид("mine_first_iron");
    /** Шахта: первое золото. */
    public static final class_2960 ШАХТА_ПЕРВОЕ_ЗОЛОТО = вид("mine_first_gold");
    /** Шахта: первый алмаз. */
    public static final class_2960 ШАХТА_ПЕРВЫЙ_АЛМАЗ = вид("mine_first_diamond");
    /** Шахта: первый изумруд. */
    public static final class_2960 ШАХТА_ПЕРВЫЙ_ИЗУМРУД = вид("mine_first_emerald");
    /** Шахта: первый лазурит. */
    public static final class_2960 ШАХТА_ПЕРВЫЙ_ЛАЗУРИТ = вид("mine_first_lapis");
    /** Шахта: первый уголь. */
    public static final class_2960 ШАХТА_ПЕРВЫЙ_УГОЛЬ = вид("mine_first_coal");
    /** Портал в ад открылся. */
    public static final class_2960 ШАХТА_ПОРТАЛ_АД = вид("mine_portal_nether");
    /** Портал в Край открылся. */
    public static final class_2960 ШАХТА_ПОРТАЛ_КРАЙ = вид("mine_portal_end");
    /** Шахта: пошли вместе. */
    public static final class_2960 ШАХТА_ПОШЛИ = вид("mine_lets_go");
    /** Шахта: примета. */
    public static final class_2960 ШАХТА_ПРИМЕТА = вид("mine_sign");
    /** Шахта: просится с тобой. */
    public static final class_2960 ШАХТА_ПРОСИТСЯ = вид("mine_asks");
    /** Шахта: пышная пещера. */
    public static final class_2960 ШАХТА_ПЫШНАЯ = вид("mine_lush");
    /** Шахта: разрушенный портал. */
    public static final class_2960 ШАХТА_РАЗРУШЕННЫЙ_ПОРТАЛ = вид("mine_ruined_portal");
    /** Шахта: рамка портала. */
    public static final class_2960 ШАХТА_РАМКА = вид("mine_end_frame");
    /** Шахта: рельсы. */
    public static final class_2960 ШАХТА_РЕЛЬСЫ = вид("mine_rails");
    /** Шахта: слизень. */
    public static final class_2960 ШАХТА_СЛИЗЕНЬ = вид("mine_slime");
    /** Шахта: слышит злого, боится. */
    public static final class_2960 ШАХТА_СЛЫШУ_БОЮСЬ = вид("mine_hear_afraid");
    /** Шахта: слышит злого, не боится. */
    public static final class_2960 ШАХТА_СЛЫШУ_НЕ_БОЮСЬ = вид("mine_hear_not_afraid");
    /** Шахта: спавнер. */
    public static final class_2960 ШАХТА_СПАВНЕР = вид("mine_spawner");
    /** Шахта: спавнер пещерных пауков. */
    public static final class_2960 ШАХТА_СПАВНЕР_ПАУКОВ = вид("mine_cave_spider_spawner");
    /** Шахта: ты сломал спавнер. */
    public static final class_2960 ШАХТА_СПАВНЕР_СЛОМАН = вид("mine_spawner_broken");
    /** Шахта: вагонетка. */
    public static final class_2960 ШАХТА_ТЕЛЕЖКА = вид("mine_minecart");
    /** Шахта: темница. */
    public static final class_2960 ШАХТА_ТЕМНИЦА = вид("mine_dungeon");
    /** Шахта: глубокая тьма. */
    public static final class_2960 ШАХТА_ТЬМА = вид("mine_deep_dark");
    /** Шахта: устал. */
    public static final class_2960 ШАХТА_УСТАЛ = вид("mine_tired");
    /** Шахта: про факел у спавнера. */
    public static final class_2960 ШАХТА_ФАКЕЛ = вид("mine_torch");
    /** Шахта: хранилище открылось. */
    public static final class_2960 ШАХТА_ХРАНИЛИЩЕ = вид("mine_vault");
    /** Шахта: чешуйница из камня. */
    public static final class_2960 ШАХТА_ЧЕШУЙНИЦА = вид("mine_silverfish");
    /** Шахта: съел светящуюся ягоду. */
    public static final class_2960 ШАХТА_ЯГОДЫ_СЪЕЛ = вид("mine_berries_ate");
    /** Шахта: что за ягоды. */
    public static final class_2960 ШАХТА_ЯГОДЫ_ЧТО = вид("mine_berries_what");
    /** Своя шахта: иду. */
    public static final class_2960 САМ_В_ШАХТУ_ИДУ = вид("own_mine_going");
    /** Своя шахта: после дождя. */
    public static final class_2960 САМ_В_ШАХТУ_ПОСЛЕ_ДОЖДЯ = вид("own_mine_after_rain");
    /** Своя шахта: ты пришёл. */
    public static final class_2960 САМ_В_ШАХТУ_ТЫ_ПРИШЁЛ = вид("own_mine_you_came");
    /** Своя шахта: пойду с тобой. */
    public static final class_2960 САМ_В_ШАХТУ_Я_С_ТОБОЙ = вид("own_mine_with_you");
    /** Рыба: я в деле. */
    public static final class_2960 РЫБА_В_ДЕЛЕ = вид("fish_in");
    /** Дождь: бежит в укрытие. */
    public static final class_2960 ДОЖДЬ_БЕЖИТ = вид("rain_running");
    /** Дождь: спрятался дома. */
    public static final class_2960 ДОЖДЬ_ДОМА = вид("rain_at_home");
    /** Дождь: пережидает. */
    public static final class_2960 ДОЖДЬ_ЖДЁТ = вид("rain_waiting");
    /** Дождь кончился. */
    public static final class_2960 ДОЖДЬ_КОНЧИЛСЯ = вид("rain_over");
    /** Дождь: первые капли. */
    public static final class_2960 ДОЖДЬ_НАЧАЛСЯ = вид("rain_started");
    /** Дождь: укрытия нет. */
    public static final class_2960 ДОЖДЬ_НЕГДЕ = вид("rain_nowhere");
    /** Дождь: спрятался. */
    public static final class_2960 ДОЖДЬ_УКРЫЛСЯ = вид("rain_sheltered");
    /** Пошёл снег. */
    public static final class_2960 СНЕГ = вид("snow");
    /** Верстак: где поставить?. */
    public static final class_2960 ВЕРСТАК_ГДЕ = вид("table_where");
    /** Верстак: где хочешь. */
    public static final class_2960 ВЕРСТАК_ГДЕ_ХОЧЕШЬ = вид("table_where_you_want");
    /** Верстак: покажи место. */
    public static final class_2960 ВЕРСТАК_ПОКАЖУ = вид("table_show");
    /** Верстак: поставил. */
    public static final class_2960 ВЕРСТАК_ПОСТАВИЛ = вид("table_placed");
    /** Печка: долг вернули. */
    public static final class_2960 ПЕЧКА_ВЕРНУЛ = вид("furnace_returned");
    /** Печка: где поставить?. */
    public static final class_2960 ПЕЧКА_ГДЕ = вид("furnace_where");
    /** Печка: где хочешь. */
    public static final class_2960 ПЕЧКА_ГДЕ_ХОЧЕШЬ = вид("furnace_where_you_want");
    /** Печка: ждёт у печки. */
    public static final class_2960 ПЕЧКА_ЖДЁТ = вид("furnace_waiting");
    /** Злится за печку. */
    public static final class_2960 ПЕЧКА_ЗЛЮСЬ = вид("furnace_angry");
    /** Печка: дай булыжник. */
    public static final class_2960 ПЕЧКА_КАМЕНЬ_ДАЙ = вид("furnace_stone_give");
    /** Печка: покажи место. */
    public static final class_2960 ПЕЧКА_ПОКАЖУ = вид("furnace_show");
    /** Печка: поставил. */
    public static final class_2960 ПЕЧКА_ПОСТАВИЛ = вид("furnace_placed");
    /** Печка: ты сломал его печку. */
    public static final class_2960 ПЕЧКА_СЛОМАЛ = вид("furnace_broke");
    /** Печка: подкинул топлива. */
    public static final class_2960 ПЕЧКА_ТОПЛИВО = вид("furnace_fuel");
    /** Печка: верни слитки. */
    public static final class_2960 ПЕЧКА_ВЕРНИ_СЛИТКИ = вид("furnace_return_ingots");
    /** Печка: верни руду. */
    public static final class_2960 ПЕЧКА_ВЕРНИ_РУДУ = вид("furnace_return_ore");
    /** Печка: верни топливо. */
    public static final class_2960 ПЕЧКА_ВЕРНИ_ТОПЛИВО = вид("furnace_return_fuel");
    /** Железо: дай железа. */
    public static final class_2960 ЖЕЛЕЗО_ДАЙ = вид("iron_give");
    /** Сделал железную вещь. */
    public static final class_2960 ЖЕЛЕЗО_СДЕЛАЛ = вид("iron_made");
    /** Инструменты: дерева нет. */
    public static final class_2960 ИНСТР_ДЕРЕВА_НЕТ = вид("tools_no_wood");
    /** Инструменты: иду за деревом. */
    public static final class_2960 ИНСТР_ИДУ = вид("tools_going");
    /** Инструменты: сам сделает топор. */
    public static final class_2960 ИНСТР_САМ_ТОПОР = вид("tools_own_axe");
    /** Сделал деревянную вещь. */
    public static final class_2960 ИНСТР_СДЕЛАЛ = вид("tools_made");
    /** Инструменты: спасибо за доски. */
    public static final class_2960 ИНСТР_СПАСИБО = вид("tools_thanks");
    /** Инструменты: делает топор в лесу. */
    public static final class_2960 ИНСТР_ТОПОР_В_ЛЕСУ = вид("tools_axe_in_forest");
    /** Камень: дай камня. */
    public static final class_2960 КАМЕНЬ_ДАЙ = вид("stone_give");
    /** Камень: иду за камнем. */
    public static final class_2960 КАМЕНЬ_ИДУ = вид("stone_going");
    /** Камень: кирка сломалась, делает тут. */
    public static final class_2960 КАМЕНЬ_КИРКА_ТУТ = вид("stone_pickaxe_here");
    /** Камень: копает рядом. */
    public static final class_2960 КАМЕНЬ_РЯДОМ = вид("stone_nearby");
    /** Сделал каменную вещь. */
    public static final class_2960 КАМЕНЬ_СДЕЛАЛ = вид("stone_made");
    /** Камень: спасибо за камень. */
    public static final class_2960 КАМЕНЬ_СПАСИБО = вид("stone_thanks");
    /** Камень: ты убежал. */
    public static final class_2960 КАМЕНЬ_УБЕЖАЛ = вид("stone_you_ran_off");
    /** Мешок: выкинул лишнее. */
    public static final class_2960 ИНВ_ВЫКИНУЛ = вид("bag_threw_out");
    /** Мешок: разгрузится и догонит. */
    public static final class_2960 ИНВ_ДОГОНЮ = вид("bag_catch_up");
    /** Мешок: разгружается дома. */
    public static final class_2960 ИНВ_ДОМОЙ = вид("bag_home");
    /** Мешок: забит. */
    public static final class_2960 ИНВ_ЗАБИТ = вид("bag_full");
    /** Блоки: иду копать. */
    public static final class_2960 БЛОКИ_ИДУ = вид("blocks_going");
    /** Блоки: копает на новом месте. */
    public static final class_2960 БЛОКИ_ПЕРЕЕХАЛ = вид("blocks_moved");
    /** Блоки: копает рядом. */
    public static final class_2960 БЛОКИ_РЯДОМ = вид("blocks_nearby");
    /** Блоки: ты ушёл. */
    public static final class_2960 БЛОКИ_УБЕЖАЛ = вид("blocks_you_left");
    /** Блоки: дай земли, копать негде. */
    public static final class_2960 БЛОКИ_ДАЙ = вид("blocks_give");
    /** Блоки: спасибо за блоки. */
    public static final class_2960 БЛОКИ_СПАСИБО = вид("blocks_thanks");
    /** Блоки: уже много. */
    public static final class_2960 БЛОКИ_МНОГО = вид("blocks_many");
    /** Подарок: занят. */
    public static final class_2960 ПОДАРОК_ЗАНЯТ = вид("gift_busy");
    /** Подарок: много инструментов. */
    public static final class_2960 ПОДАРОК_МНОГО = вид("gift_many");
    /** Подарок: некуда положить. */
    public static final class_2960 ПОДАРОК_НЕКУДА = вид("gift_no_room");
    /** Подарок: почти сломанный. */
    public static final class_2960 ПОДАРОК_ПОЧТИ = вид("gift_almost_broken");
    /** Подарок: удочка. */
    public static final class_2960 ПОДАРОК_УДОЧКА = вид("gift_rod");
    /** Лопатой не умеет. */
    public static final class_2960 ЛОПАТА_НЕ_УМЕЮ = вид("shovel_cant_use");
    /** Саженцы: идёт собирать. */
    public static final class_2960 САЖЕНЦЫ_ИДУ = вид("saplings_going");
    /** Саженцы: уже много. */
    public static final class_2960 САЖЕНЦЫ_МНОГО = вид("saplings_many");
    /** Саженцы: спасибо. */
    public static final class_2960 САЖЕНЦЫ_СПАСИБО = вид("saplings_thanks");
    /** Роща: идёт сажать. */
    public static final class_2960 РОЩА_ИДУ = вид("grove_going");
    /** Еда: дали без просьбы. */
    public static final class_2960 ЕДА_БЕЗ_ПРОСЬБЫ = вид("food_unasked");
    /** Еда: без просьбы, а еды много. */
    public static final class_2960 ЕДА_БЕЗ_ПРОСЬБЫ_МНОГО = вид("food_unasked_plenty");
    /** Еда: золотое яблоко. */
    public static final class_2960 ЕДА_ЗОЛОТО = вид("food_gold");
    /** Еда: золотое вместо обычной. */
    public static final class_2960 ЕДА_ЗОЛОТО_ВМЕСТО = вид("food_gold_instead");
    /** Еда: поел. */
    public static final class_2960 ЕДА_ПОЕЛ = вид("food_ate");
    /** Еда: ты ешь, а он голоден. */
    public static final class_2960 ЕДА_ТЫ_ЕШЬ = вид("food_you_eat");
    /** Еда: просит у тебя еды. */
    public static final class_2960 ЕДА_ПРОСИТ = вид("food_asks");
    /** Еда: напомнил о просьбе. */
    public static final class_2960 ЕДА_НАПОМНИЛ = вид("food_reminded");
    /** Еда: спасибо за еду. */
    public static final class_2960 ЕДА_СПАСИБО = вид("food_thanks");
    /** Еда: дали не еду. */
    public static final class_2960 ЕДА_НЕ_ЕДА = вид("food_not_food");
    /** Еда: не дали, ну ладно. */
    public static final class_2960 ЕДА_НУ_ЛАДНО = вид("food_oh_well");
    /** Еда: схожу поесть. */
    public static final class_2960 ЕДА_СХОЖУ = вид("food_will_go");
    /** Еда: берёт еду из чужого сундука. */
    public static final class_2960 ЕДА_ВОРУЕТ = вид("food_steals");
    /** Найди еды: дождь. */
    public static final class_2960 НАЙДИ_ДОЖДЬ = вид("forage_rain");
    /** Найди еды: злится за воду. */
    public static final class_2960 НАЙДИ_ЗЛЮСЬ_ВОДА = вид("forage_angry_water");
    /** Найди еды: злится за добычу. */
    public static final class_2960 НАЙДИ_ЗЛЮСЬ_ДОБЫЧА = вид("forage_angry_loot");
    /** Найди еды: злится за печку. */
    public static final class_2960 НАЙДИ_ЗЛЮСЬ_ПЕЧКА = вид("forage_angry_furnace");
    /** Найди еды: злится за стену. */
    public static final class_2960 НАЙДИ_ЗЛЮСЬ_СТЕНА = вид("forage_angry_wall");
    /** Найди еды: злится за удары. */
    public static final class_2960 НАЙДИ_ЗЛЮСЬ_УДАРЫ = вид("forage_angry_hits");
    /** Найди еды: идёт. */
    public static final class_2960 НАЙДИ_ИДУ = вид("forage_going");
    /** Найди еды: устал. */
    public static final class_2960 НАЙДИ_УСТАЛ = вид("forage_tired");
    /** Найди еды: отдаёт добытое. */
    public static final class_2960 НАЙДИ_ДЕРЖИ = вид("forage_here_you_go");
    /** Найди еды: ничего не нашёл. */
    public static final class_2960 НАЙДИ_НЕ_НАШЁЛ = вид("forage_not_found");
    /** Замуровали: зачем?. */
    public static final class_2960 ЗАМУРОВАН_ЗАЧЕМ = вид("walled_why");
    /** Злится за стену. */
    public static final class_2960 ЗАМУРОВАН_ЗЛЮСЬ = вид("walled_angry");
    /** Замуровали: ломает сам. */
    public static final class_2960 ЗАМУРОВАН_ЛОМАЮ = вид("walled_breaking");
    /** Замуровали: предупреждает. */
    public static final class_2960 ЗАМУРОВАН_ПРЕДУПРЕЖДАЮ = вид("walled_warning");
    /** Замуровали: укрытие, всё понятно. */
    public static final class_2960 ЗАМУРОВАН_УКРЫТИЕ = вид("walled_shelter");
    /** Замуровали: уходит навсегда. */
    public static final class_2960 ЗАМУРОВАН_УХОЖУ = вид("walled_leaving");
    /** Злится за добычу. */
    public static final class_2960 ДОБЫЧА_ЗЛЮСЬ = вид("loot_angry");
    /** Цветы: разные. */
    public static final class_2960 ЦВЕТЫ_РАЗНЫЕ = вид("flowers_mixed");

    // ─── Группы видов ─────────────────────────────────────────────────────────

    /** Обычные цветы: пути ванильных предметов. */
    public static final Set<String> ЦВЕТЫ_ОБЫЧНЫЕ = Set.of(
            "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip",
            "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower",
            "lily_of_the_valley", "sunflower", "lilac", "rose_bush", "peony");
    /** Особые цветы: про каждый — свои фразы. */
    public static final Set<String> ЦВЕТЫ_ОСОБЫЕ = Set.of("wither_rose", "torchflower", "pitcher_plant");

    /** Роды подаренных инструментов и чем кончился разбор подарка — части вида подарка. */
    private static final List<String> РОДЫ = List.of("pickaxe", "axe", "shovel", "hoe", "rod");
    private static final List<String> ИСХОДЫ = List.of(
            "thanks", "spare", "third", "better_spare", "better_main", "too_good");

    /** Реплики о бое. */
    public static final Set<class_2960> БОЙ = группа(
            БОЙ_БРОСАЮ, БОЙ_БРОСИЛ, БОЙ_В_ДОМЕ, БОЙ_В_ЩИТ, БОЙ_ВЗЯЛ, БОЙ_ВЫЛЕЗ, БОЙ_ДАЙ,
            БОЙ_ДАЛЬШЕ_САМ, БОЙ_ДЕРЖИСЬ, БОЙ_ДЕРУСЬ, БОЙ_ДОМОЙ, БОЙ_ДОШЛИ, БОЙ_ДРУГОЕ,
            БОЙ_ЗА_СПИНОЙ, БОЙ_ЗАМЕТИЛ, БОЙ_ИЗ_НОРЫ_ДОМОЙ, БОЙ_ИЗВИНИ, БОЙ_К_ТЕБЕ, БОЙ_КОРОБКА,
            БОЙ_КРИПЕР, БОЙ_КРИПЕР_ЗАДЕЛО, БОЙ_КРИПЕР_ОТСКОК, БОЙ_КРИПЕР_ЦЕЛ, БОЙ_КРИПЕР_ЩИТ,
            БОЙ_КУЛАКАМИ, БОЙ_МИМО, БОЙ_НА_СТОЛБЕ, БОЙ_НЕ_ЛЕЧЬ, БОЙ_НЕ_ПРОВОДИЛ, БОЙ_НЕ_ТУДА,
            БОЙ_НЕ_УМЕЮ, БОЙ_НЕ_УХОДИ, БОЙ_НОРА, БОЙ_ОН_ТУТ, БОЙ_ОПАСНО, БОЙ_ПО_ДОРОГЕ,
            БОЙ_ПОБЕДИЛ, БОЙ_ПОМОГАЮ, БОЙ_ПОШЛИ, БОЙ_ПРОВОДИ, БОЙ_ПРОВОДИ_СНОВА,
            БОЙ_ПРОСИТСЯ_НОЧЬЮ, БОЙ_РАНЕН, БОЙ_С_ТОБОЙ, БОЙ_С_ТОБОЙ_СНОВА, БОЙ_СЗАДИ,
            БОЙ_СЛОМАЛОСЬ, БОЙ_СПАССЯ, БОЙ_СТРЕЛ_НЕТ, БОЙ_СТРЕЛЯЕТ, БОЙ_УТРО,
            БОЙ_ХОТЕЛ_ДРАТЬСЯ, БОЙ_Я_ТУТ);
    /** Еда: то, что молчит недолго. Без просьбы — своя пауза, см. {@link Said#срок}. */
    public static final Set<class_2960> ЕДА = группа(ЕДА_ЗОЛОТО, ЕДА_ПОЕЛ, ЕДА_ПРОСИТ, ЕДА_НАПОМНИЛ,
            ЕДА_СПАСИБО, ЕДА_НЕ_ЕДА, ЕДА_НУ_ЛАДНО, ЕДА_СХОЖУ, ЕДА_ВОРУЕТ);
    /** «Найди еды». */
    public static final Set<class_2960> НАЙДИ = группа(
            НАЙДИ_ДОЖДЬ, НАЙДИ_ЗЛЮСЬ_ВОДА, НАЙДИ_ЗЛЮСЬ_ДОБЫЧА, НАЙДИ_ЗЛЮСЬ_ПЕЧКА,
            НАЙДИ_ЗЛЮСЬ_СТЕНА, НАЙДИ_ЗЛЮСЬ_УДАРЫ, НАЙДИ_ИДУ, НАЙДИ_УСТАЛ, НАЙДИ_ДЕРЖИ,
            НАЙДИ_НЕ_НАШЁЛ);
    /** Шахта и всё под землёй, со своей шахтой и сном в шахте. */
    public static final Set<class_2960> ШАХТА = группа(
            ШАХТА_БЕЗ_СИЛ, ШАХТА_БИБЛИОТЕКА, ШАХТА_БРИЗ, ШАХТА_ВАРДЕН, ШАХТА_ВЕРНУЛСЯ,
            ШАХТА_ВСКРЫЛ, ШАХТА_ВСПОМНИЛ, ШАХТА_ВЫШЕЛ, ШАХТА_ГОРОД, ШАХТА_ДНЁМ_НЕТ,
            ШАХТА_ДНЁМ_ПОШЛИ, ШАХТА_ДНЁМ_ПРОСИТСЯ, ШАХТА_ДОМОЙ, ШАХТА_ДРАКОН, ШАХТА_ЖЕОДА,
            ШАХТА_ЖЕОДА_ИГРАЕТ, ШАХТА_ЗАБРОШЕННАЯ, ШАХТА_ЗАЛЫ, ШАХТА_ЗАМЕТИЛ, ШАХТА_ИСПЫТАНИЕ,
            ШАХТА_КАНЬОН, ШАХТА_КАНЬОН_ЛАВА, ШАХТА_КАРСТОВАЯ, ШАХТА_КИРКА_ТРЕЩИТ, ШАХТА_КОСТИ,
            ШАХТА_КРЕПОСТЬ, ШАХТА_КРИКУН, ШАХТА_ЛАВА_ЗА, ШАХТА_ЛАВА_У, ШАХТА_НАУЧИЛСЯ,
            ШАХТА_НЕ_ВЗЯЛ, ШАХТА_НЕ_ВЗЯТЬ, ШАХТА_НЕ_ПОЛЕЗУ, ШАХТА_ОГРОМНАЯ, ШАХТА_ОСТАВИЛ_СЕБЕ,
            ШАХТА_ОТДАЛ_РУДУ, ШАХТА_ОТДАЮ, ШАХТА_ПАУТИНА, ШАХТА_ПЕРВАЯ_КРАСНАЯ,
            ШАХТА_ПЕРВОЕ_ЖЕЛЕЗО, ШАХТА_ПЕРВОЕ_ЗОЛОТО, ШАХТА_ПЕРВЫЙ_АЛМАЗ, ШАХТА_ПЕРВЫЙ_ИЗУМРУД,
            ШАХТА_ПЕРВЫЙ_ЛАЗУРИТ, ШАХТА_ПЕРВЫЙ_УГОЛЬ, ШАХТА_ПОРТАЛ_АД, ШАХТА_ПОРТАЛ_КРАЙ,
            ШАХТА_ПОШЛИ, ШАХТА_ПРИМЕТА, ШАХТА_ПРОСИТСЯ, ШАХТА_ПЫШНАЯ, ШАХТА_РАЗРУШЕННЫЙ_ПОРТАЛ,
            ШАХТА_РАМКА, ШАХТА_РЕЛЬСЫ, ШАХТА_СЛИЗЕНЬ, ШАХТА_СЛЫШУ_БОЮСЬ, ШАХТА_СЛЫШУ_НЕ_БОЮСЬ,
            ШАХТА_СПАВНЕР, ШАХТА_СПАВНЕР_ПАУКОВ, ШАХТА_СПАВНЕР_СЛОМАН, ШАХТА_ТЕЛЕЖКА,
            ШАХТА_ТЕМНИЦА, ШАХТА_ТЬМА, ШАХТА_УСТАЛ, ШАХТА_ФАКЕЛ, ШАХТА_ХРАНИЛИЩЕ,
            ШАХТА_ЧЕШУЙНИЦА, ШАХТА_ЯГОДЫ_СЪЕЛ, ШАХТА_ЯГОДЫ_ЧТО,
            САМ_В_ШАХТУ_ИДУ, САМ_В_ШАХТУ_ПОСЛЕ_ДОЖДЯ, САМ_В_ШАХТУ_ТЫ_ПРИШЁЛ,
            САМ_В_ШАХТУ_Я_С_ТОБОЙ, СОН_ОДИН_ДАЛЕКО, СОН_ТЫ_НЕДАЛЕКО, СОН_ТЫ_ТУТ);
    /** Блоки для стройки. */
    public static final Set<class_2960> БЛОКИ = группа(
            БЛОКИ_ИДУ, БЛОКИ_ПЕРЕЕХАЛ, БЛОКИ_РЯДОМ, БЛОКИ_УБЕЖАЛ, БЛОКИ_ДАЙ, БЛОКИ_СПАСИБО,
            БЛОКИ_МНОГО);
    /** Деревянные инструменты и верстак — сам. */
    public static final Set<class_2960> ИНСТРУМЕНТЫ_САМ = группа(
            ИНСТР_ДЕРЕВА_НЕТ, ИНСТР_ИДУ, ИНСТР_САМ_ТОПОР, ИНСТР_СДЕЛАЛ, ИНСТР_СПАСИБО,
            ИНСТР_ТОПОР_В_ЛЕСУ, ВЕРСТАК_ГДЕ, ВЕРСТАК_ГДЕ_ХОЧЕШЬ, ВЕРСТАК_ПОКАЖУ,
            ВЕРСТАК_ПОСТАВИЛ);
    /** Каменные инструменты — сам. */
    public static final Set<class_2960> КАМЕНЬ_САМ = группа(
            КАМЕНЬ_ДАЙ, КАМЕНЬ_ИДУ, КАМЕНЬ_КИРКА_ТУТ, КАМЕНЬ_РЯДОМ, КАМЕНЬ_СДЕЛАЛ,
            КАМЕНЬ_СПАСИБО, КАМЕНЬ_УБЕЖАЛ);
    /** Железо и печка — сам. Злость за печку сюда не входит. */
    public static final Set<class_2960> ЖЕЛЕЗО_САМ = группа(
            ЖЕЛЕЗО_ДАЙ, ЖЕЛЕЗО_СДЕЛАЛ, ПЕЧКА_ВЕРНУЛ, ПЕЧКА_ГДЕ, ПЕЧКА_ГДЕ_ХОЧЕШЬ, ПЕЧКА_ЖДЁТ,
            ПЕЧКА_КАМЕНЬ_ДАЙ, ПЕЧКА_ПОКАЖУ, ПЕЧКА_ПОСТАВИЛ, ПЕЧКА_СЛОМАЛ, ПЕЧКА_ТОПЛИВО,
            ПЕЧКА_ВЕРНИ_СЛИТКИ, ПЕЧКА_ВЕРНИ_РУДУ, ПЕЧКА_ВЕРНИ_ТОПЛИВО);
    /** Мешок. */
    public static final Set<class_2960> ИНВЕНТАРЬ = группа(
            ИНВ_ВЫКИНУЛ, ИНВ_ДОГОНЮ, ИНВ_ДОМОЙ, ИНВ_ЗАБИТ);
    /** Дрова. */
    public static final Set<class_2960> ДРОВА = группа(
            ДРОВА_БЕЗ_СИЛ, ДРОВА_БОЛЬШЕ_НЕТ, ДРОВА_БРОСАЮ_ОТСЮДА, ДРОВА_БРОСАЮ_СНИЗУ,
            ДРОВА_В_СУНДУКЕ, ДРОВА_ВЗЯЛ_ТОПОР, ДРОВА_ВЫСПАЛСЯ, ДРОВА_ДАЛЕКО, ДРОВА_ДЕРЕВЬЕВ_НЕТ,
            ДРОВА_ДЕРЖИ, ДРОВА_ДОЖДЬ, ДРОВА_ДОЖДЬ_ДЕРЖИ, ДРОВА_ДОЖДЬ_ПОШЁЛ, ДРОВА_ДОРУБЛЮ,
            ДРОВА_ДРУГАЯ_ПОРОДА, ДРОВА_ЕЩЁ_А_В_СУНДУКЕ, ДРОВА_ЗЛЮСЬ, ДРОВА_ИДУ, ДРОВА_ИЗ_СУНДУКА,
            ДРОВА_ИЩУ_ДАЛЬШЕ, ДРОВА_МЕСТО_ЕСТЬ, ДРОВА_МОЖНО, ДРОВА_МОЖНО_ТВОЁ, ДРОВА_НЕ_НАШЁЛ,
            ДРОВА_НЕ_ПОДНЯЛ, ДРОВА_НЕ_УМЕЮ, ДРОВА_НЕ_УСПЕЛ, ДРОВА_НЕЛЬЗЯ, ДРОВА_НЕТ_ТОПОРА,
            ДРОВА_НОЧЬЮ, ДРОВА_ОТДАМ_СНОВА, ДРОВА_ПОДОЖДУ, ДРОВА_ПОМОГ_ДЕРЖИ, ДРОВА_ПОМОГУ,
            ДРОВА_ПРИ_ВСТРЕЧЕ, ДРОВА_ПРЯЧУСЬ, ДРОВА_РУКАМИ, ДРОВА_СПАСИБО_А_ТОПОР,
            ДРОВА_СПУСКАЙСЯ, ДРОВА_ТОПОР_СЛОМАЛСЯ, ДРОВА_ТЫ_ЗАБРАЛ, ДРОВА_ТЫ_УБЕЖАЛ,
            ДРОВА_ТЫ_УШЁЛ, ДРОВА_УЖЕ, ДРОВА_УЖЕ_ПОМОГАЮ, ДРОВА_УКРЫТИЕ_ДЕРЖИ, ДРОВА_УСТАЛ,
            ДРОВА_ХВАТИТ, ДРОВА_ЯБЛОКО);
    /** Цветы: каждый цветок и букет из разных. */
    public static final Set<class_2960> ЦВЕТЫ = цветы();
    /** Подаренные инструменты: по роду и исходу, и общие. */
    public static final Set<class_2960> ПОДАРКИ = подарки();

    /** Вода: у края, плюхнулся, вылез. */
    private static final Set<class_2960> ВОДА = группа(ПЕРЕД_ВОДОЙ, ПЛЮХ, ВЫЛЕЗ);
    /** Грохот: взрыв, молния, динамит и что после. */
    private static final Set<class_2960> ГРОХОТ = группа(
            ВЗРЫВ, МОЛНИЯ, ФИТИЛЬ, ПОСЛЕ_ФИТИЛЯ, СПРЯТАЛСЯ, КРОВАТЬ);
    /** Дождь и снег. */
    private static final Set<class_2960> ДОЖДЬ = группа(
            ДОЖДЬ_НАЧАЛСЯ, ДОЖДЬ_БЕЖИТ, ДОЖДЬ_ДОМА, ДОЖДЬ_УКРЫЛСЯ, ДОЖДЬ_ЖДЁТ, ДОЖДЬ_НЕГДЕ,
            ДОЖДЬ_КОНЧИЛСЯ, СНЕГ);

    private static Set<class_2960> группа(class_2960... виды) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(List.of(виды)));
    }

    private static Set<class_2960> цветы() {
        Set<class_2960> цветы = new LinkedHashSet<>();
        for (String имя : ЦВЕТЫ_ОБЫЧНЫЕ) цветы.add(цветок(имя));
        for (String имя : ЦВЕТЫ_ОСОБЫЕ) цветы.add(цветок(имя));
        цветы.add(ЦВЕТЫ_РАЗНЫЕ);
        return Collections.unmodifiableSet(цветы);
    }

    private static Set<class_2960> подарки() {
        Set<class_2960> подарки = new LinkedHashSet<>();
        for (String род : РОДЫ) for (String исход : ИСХОДЫ) подарки.add(подарок(род, исход));
        подарки.addAll(List.of(ПОДАРОК_ЗАНЯТ, ПОДАРОК_МНОГО, ПОДАРОК_НЕКУДА, ПОДАРОК_ПОЧТИ,
                ПОДАРОК_УДОЧКА));
        return Collections.unmodifiableSet(подарки);
    }

    /** Вид фразы про цветок по пути предмета: {@code flower_<путь>}. */
    public static class_2960 цветок(String имя) {
        return McFriend.id("flower_" + имя);
    }

    /** Вид ответа на подаренный инструмент: {@code gift_<род>_<исход>}. */
    public static class_2960 подарок(String род, String исход) {
        return McFriend.id("gift_" + род + "_" + исход);
    }

    public static boolean вода(class_2960 вид) {
        return ВОДА.contains(вид);
    }

    public static boolean грохот(class_2960 вид) {
        return ГРОХОТ.contains(вид);
    }

    public static boolean дождь(class_2960 вид) {
        return ДОЖДЬ.contains(вид);
    }

    // ─── Лица, голоса и пометки ───────────────────────────────────────────────

    /** Лица по именам: номера выходок глаз. */
    private static final Map<String, Integer> ЛИЦА = Map.ofEntries(
            Map.entry("обычный", 0), Map.entry("прищур", 3), Map.entry("вздрогнул", 5),
            Map.entry("удивление", 6), Map.entry("недоумение", 8), Map.entry("радость", 9),
            Map.entry("храбрость", 10), Map.entry("злость", 11), Map.entry("мокрый", 14),
            Map.entry("насторожен", 15), Map.entry("страх", 16));
    /** Лицо испуга — его снимает {@link Фраза#безИспуга()}. */
    private static final int СТРАХ = 16;

    /** Голоса — настроения, которыми мяукает {@link Sounds}. */
    private static final Set<String> ГОЛОСА = Set.of(
            "спокойно", "радость", "испуг", "вопрос", "ворчит", "злой", Sounds.УРОН, Sounds.МУРЧИТ);
    private static final String СПОКОЙНО = "спокойно";
    private static final String ИСПУГ = "испуг";

    private static final String ТЕБЕ = "тебе";
    private static final String ХРАБРИТСЯ = "храбрится";
    private static final String ПРЯЧЕТСЯ = "прячется";
    private static final String ПОД_КРОВАТЬ = "под кровать";
    private static final String ПЯТИТСЯ = "пятится";
    private static final String НА_РЕЛЬСЫ = "на рельсы";
    private static final String НА_ВЕЩИ = "на вещи";
    private static final String ВЕНА = "вена";
    private static final String НЕ_МОРГАЕТ = "не моргает";
    private static final String ОДИН_РАЗ = "один раз";
    /** Слова в скобках у фразы, которые не метки, а пометки самой фразы. */
    private static final Set<String> ПОМЕТКИ = Set.of(ТЕБЕ, ХРАБРИТСЯ, ПРЯЧЕТСЯ, ПОД_КРОВАТЬ,
            ПЯТИТСЯ, НА_РЕЛЬСЫ, НА_ВЕЩИ, ВЕНА, НЕ_МОРГАЕТ, ОДИН_РАЗ);
    /** Метка, которая есть сама, пока вид ни разу не встречался. */
    private static final String ВПЕРВЫЕ = "впервые";

    /** Номер лица по имени или числу; -1 — такого нет. */
    private static int лицо(String имя) {
        String и = имя.trim();
        Integer номер = ЛИЦА.get(и);
        if (номер != null) return номер;
        return !и.isEmpty() && и.chars().allMatch(Character::isDigit) ? Integer.parseInt(и) : -1;
    }

    // ─── Фраза и куски ────────────────────────────────────────────────────────

    /**
     * Кусок фразы: текст, лицо, голос, пауза в тиках до него и моргнуть ли, когда он появится.
     */
    public record Кусок(String текст, int взгляд, String голос, int пауза, boolean моргнуть) {

        public Кусок(String текст, int взгляд, String голос) {
            this(текст, взгляд, голос, 0, false);
        }

        /** Кусок мурлычется. */
        public boolean мурчит() {
            return Sounds.МУРЧИТ.equals(голос);
        }
    }

    /**
     * Фраза: куски, её лицо и голос (те, что у кусков без своих) и пометки — кому она, что
     * Боря делает под неё.
     */
    public record Фраза(List<Кусок> куски, int взгляд, String голос, Set<String> пометки) {

        public Фраза {
            куски = List.copyOf(куски);
            пометки = Set.copyOf(пометки);
        }

        public Фраза(List<Кусок> куски, int взгляд, String голос) {
            this(куски, взгляд, голос, Set.of());
        }

        public boolean пусто() {
            return куски.isEmpty();
        }

        /** Весь текст: куски через пробел. */
        public String текст() {
            StringBuilder текст = new StringBuilder();
            for (Кусок к : куски) {
                if (текст.length() > 0) текст.append(' ');
                текст.append(к.текст());
            }
            return текст.toString();
        }

        /** Обращена к тебе. */
        public boolean тебе() {
            return пометки.contains(ТЕБЕ);
        }

        /** Сначала смотрит и храбрится, потом говорит. */
        public boolean храбрится() {
            return пометки.contains(ХРАБРИТСЯ);
        }

        /** Договорив, прячется. */
        public boolean прячется() {
            return пометки.contains(ПРЯЧЕТСЯ);
        }

        /** Договорив, лезет под кровать. */
        public boolean подКровать() {
            return пометки.contains(ПОД_КРОВАТЬ);
        }

        /** Пятится лицом к страху. */
        public boolean пятится() {
            return пометки.contains(ПЯТИТСЯ);
        }

        /** Про рельсы: глядит на рельсы. */
        public boolean наРельсы() {
            return пометки.contains(НА_РЕЛЬСЫ);
        }

        /** Про вещи: глядит на новые вещи. */
        public boolean наВещи() {
            return пометки.contains(НА_ВЕЩИ);
        }

        /** Со злой веной. */
        public boolean вена() {
            return пометки.contains(ВЕНА);
        }

        /** Пока звучит, не моргает. */
        public boolean неМоргает() {
            return пометки.contains(НЕ_МОРГАЕТ);
        }

        /** Лицо куска; 0, если куска нет. */
        public int взглядКуска(int кусок) {
            return кусок >= 0 && кусок < куски.size() ? куски.get(кусок).взгляд() : 0;
        }

        /** Лицо первого куска; у пустой фразы — лицо самой фразы. */
        public int взглядНачала() {
            return куски.isEmpty() ? взгляд : куски.get(0).взгляд();
        }

        /** Сколько секунд идёт кусок: его пауза и сколько он висит. */
        public float прогон(int кусок) {
            if (кусок < 0 || кусок >= куски.size()) return 0f;
            Кусок к = куски.get(кусок);
            return (к.пауза() + Bubble.висеть(к)) / 20f;
        }

        /** Сколько секунд держать лицо куска: пока висит он и следующие с тем же лицом. */
        public float держать(int кусок) {
            if (кусок < 0 || кусок >= куски.size()) return 0f;
            int лицо = куски.get(кусок).взгляд();
            int тиков = Bubble.висеть(куски.get(кусок));
            for (int i = кусок + 1; i < куски.size() && куски.get(i).взгляд() == лицо; i++) {
                тиков += куски.get(i).пауза() + Bubble.висеть(куски.get(i));
            }
            return тиков / 20f;
        }

        /** Сколько секунд звучит вся фраза. */
        public float длится() {
            int тиков = 0;
            for (Кусок к : куски) тиков += к.пауза() + Bubble.висеть(к);
            return тиков / 20f;
        }

        /** Та же фраза другим лицом и голосом; {@code null} оставляет своё. */
        public Фраза тон(String взгляд, String голос) {
            int лицо = взгляд == null ? -1 : Lines.лицо(взгляд);
            String как = голос == null || голос.isBlank() ? null : голос;
            if (лицо < 0 && как == null) return this;
            List<Кусок> новые = new ArrayList<>();
            for (Кусок к : куски) {
                новые.add(new Кусок(к.текст(), лицо < 0 ? к.взгляд() : лицо,
                        как == null ? к.голос() : как, к.пауза(), к.моргнуть()));
            }
            return new Фраза(новые, лицо < 0 ? this.взгляд : лицо,
                    как == null ? this.голос : как, пометки);
        }

        /** Та же фраза спокойно: испуганный голос и лицо страха снимаются. */
        public Фраза безИспуга() {
            List<Кусок> новые = new ArrayList<>();
            for (Кусок к : куски) {
                новые.add(new Кусок(к.текст(), к.взгляд() == СТРАХ ? 0 : к.взгляд(),
                        ИСПУГ.equals(к.голос()) ? СПОКОЙНО : к.голос(), к.пауза(), к.моргнуть()));
            }
            return new Фраза(новые, взгляд == СТРАХ ? 0 : взгляд,
                    ИСПУГ.equals(голос) ? СПОКОЙНО : голос, пометки);
        }

        /** Та же фраза со вставленными словами: {слово} заменяется значением. */
        public Фраза подставить(Map<String, String> слова) {
            if (слова.isEmpty()) return this;
            List<Кусок> новые = new ArrayList<>();
            for (Кусок к : куски) {
                новые.add(new Кусок(вставить(к.текст(), слова), к.взгляд(), к.голос(),
                        к.пауза(), к.моргнуть()));
            }
            return new Фраза(новые, взгляд, голос, пометки);
        }
    }

    /** Слова на место {ключей}; в начале куска слово — с большой буквы. */
    private static String вставить(String текст, Map<String, String> слова) {
        StringBuilder итог = new StringBuilder();
        int i = 0;
        while (i < текст.length()) {
            int от = текст.indexOf('{', i);
            int до = от < 0 ? -1 : текст.indexOf('}', от);
            if (до < 0) break;
            String слово = слова.get(текст.substring(от + 1, до));
            if (слово == null) {
                // Незнакомый ключ остаётся как есть.
                итог.append(текст, i, до + 1);
            } else {
                итог.append(текст, i, от);
                итог.append(итог.length() == 0 && !слово.isEmpty()
                        ? Character.toUpperCase(слово.charAt(0)) + слово.substring(1) : слово);
            }
            i = до + 1;
        }
        итог.append(текст.substring(i));
        return итог.toString();
    }

    // ─── Что прочитано ────────────────────────────────────────────────────────

    /** Фраза из файла с метками, которые ей нужны. */
    private record Строка(Фраза фраза, Set<String> метки, boolean однажды) {}

    /** Вид из файла: как зовут, фразы и свойства. */
    private record Вид(String название, List<Строка> строки, int лицо, String голос,
                       boolean вЗверинце, boolean незверь, boolean боится, int приоритет,
                       double издалека) {}

    /** Прочитанные виды. */
    private static volatile Map<class_2960, Вид> виды = Map.of();
    /** Зверинец: вид → как зовут. */
    private static volatile Map<class_2960, String> звери = Map.of();

    private static Вид найти(class_2960 вид) {
        return вид == null ? null : виды.get(вид);
    }

    // ─── Поиск ────────────────────────────────────────────────────────────────

    /** Есть ли фразы этого вида. */
    public static boolean знаем(class_2960 вид) {
        Вид в = найти(вид);
        return в != null && !в.строки().isEmpty();
    }

    /** Есть ли фразы про это существо. */
    public static boolean знаем(class_1297 кто) {
        return знаем(имя(кто));
    }

    /** Вид фраз про существо: путь его типа в пространстве мода; {@code null} — тип без имени. */
    public static class_2960 имя(class_1297 кто) {
        class_2960 тип = class_1299.method_5890(кто.method_5864());
        return тип == null ? null : McFriend.id(тип.method_12832());
    }

    /** Как зовут вид; без файла — путь вида. */
    public static String зовут(class_2960 вид) {
        Вид в = найти(вид);
        return в == null ? вид.method_12832() : в.название();
    }

    /** Зверинец: звери и то, на что ещё Боря глядит (вода, небо), — с именами. */
    public static Map<class_2960, String> звери() {
        return звери;
    }

    /** Из зверинца, но не зверь. */
    public static boolean незверь(class_2960 вид) {
        Вид в = найти(вид);
        return в != null && в.незверь();
    }

    /** Чей-то ручной зверь: хозяин — игрок. */
    public static boolean ручной(class_1297 кто) {
        return кто instanceof class_8046 свой && свой.method_24921() instanceof class_1657;
    }

    /** Кого из зверей рядом Боря выберет первым: больше — раньше. */
    public static int приоритет(class_1297 кто) {
        Вид в = найти(имя(кто));
        return в == null ? 0 : в.приоритет();
    }

    /** Боится ли Боря этого существа. */
    public static boolean боится(class_1297 кто) {
        return боится(имя(кто));
    }

    /** Вид про то, чего Боря боится. */
    public static boolean боится(class_2960 вид) {
        Вид в = найти(вид);
        return в != null && в.боится();
    }

    /** Окликает ли это существо издалека. */
    public static boolean издалека(class_1297 кто) {
        return издалекаДаль(кто) > 0;
    }

    /** С какой дали окликает; 0 — не издалека. */
    public static double издалекаДаль(class_1297 кто) {
        Вид в = найти(имя(кто));
        return в == null ? 0 : в.издалека();
    }

    /** Лицо вида — с ним Боря глядит, даже когда не говорит. */
    public static int взгляд(class_2960 вид) {
        Вид в = найти(вид);
        return в == null ? 0 : в.лицо();
    }

    /** Сколько фраз у вида. */
    public static int сколько(class_2960 вид) {
        Вид в = найти(вид);
        return в == null ? 0 : в.строки().size();
    }

    /** Все фразы вида, как в файле. */
    public static List<Фраза> все(class_2960 вид) {
        Вид в = найти(вид);
        if (в == null) return List.of();
        List<Фраза> все = new ArrayList<>();
        for (Строка с : в.строки()) все.add(с.фраза());
        return List.copyOf(все);
    }

    /** Есть ли у вида фраза с этой меткой. */
    public static boolean сМеткой(class_2960 вид, String метка) {
        return сМетками(вид, Set.of(метка));
    }

    /** Есть ли у вида фраза со всеми этими метками. */
    public static boolean сМетками(class_2960 вид, Set<String> метки) {
        Вид в = найти(вид);
        if (в == null) return false;
        for (Строка с : в.строки()) {
            if (с.метки().containsAll(метки)) return true;
        }
        return false;
    }

    /** Фраза про существо — по его виду. */
    public static Фраза про(class_1297 кто, Met met, class_5819 случай) {
        return про(имя(кто), null, met, случай, Set.of(), Set.of());
    }

    public static Фраза про(class_2960 вид, BoryaEntity who, Met met, class_5819 случай) {
        return про(вид, who, met, случай, Set.of(), Set.of());
    }

    public static Фраза про(class_2960 вид, BoryaEntity who, Met met, class_5819 случай,
                            Set<String> есть) {
        return про(вид, who, met, случай, есть, Set.of());
    }

    /**
     * Фраза вида для Бори {@code who}. Годится фраза, все метки которой есть в обстановке
     * {@code есть} и у которой есть все метки {@code нужно}; «один раз» — если ещё не сказана.
     * Пока вид не встречался, годятся и фразы «впервые», и они идут первыми. Из годных берётся
     * случайная, которой ещё нет в колоде вида и которая не сказана прошлой; кончились — колода
     * тасуется заново. Выбранная ложится в колоду и становится прошлой. Годных нет — пустая
     * фраза с лицом и голосом вида.
     */
    public static Фраза про(class_2960 вид, BoryaEntity who, Met met, class_5819 случай,
                            Set<String> есть, Set<String> нужно) {
        Вид в = найти(вид);
        if (в == null) return new Фраза(List.of(), 0, СПОКОЙНО);
        boolean впервые = met != null && met.встреч(вид) == 0;
        List<Строка> годные = new ArrayList<>();
        for (Строка с : в.строки()) {
            if (!с.метки().containsAll(нужно)) continue;
            boolean всё = true;
            for (String метка : с.метки()) {
                if (!есть.contains(метка) && !(впервые && ВПЕРВЫЕ.equals(метка))) {
                    всё = false;
                    break;
                }
            }
            if (!всё) continue;
            if (с.однажды() && met != null && met.сказанаРаз(вид, с.фраза().текст())) continue;
            годные.add(с);
        }
        if (впервые) {
            List<Строка> первые = new ArrayList<>();
            for (Строка с : годные) if (с.метки().contains(ВПЕРВЫЕ)) первые.add(с);
            if (!первые.isEmpty()) годные = первые;
        }
        if (годные.isEmpty()) return new Фраза(List.of(), в.лицо(), в.голос());

        List<Строка> свежие = годные;
        if (met != null) {
            Set<String> колода = met.колода(вид);
            свежие = new ArrayList<>();
            for (Строка с : годные) if (!колода.contains(с.фраза().текст())) свежие.add(с);
            if (свежие.isEmpty()) {
                // Все годные уже сказаны — колода этих фраз тасуется заново.
                for (Строка с : годные) колода.remove(с.фраза().текст());
                свежие = годные;
            }
            String прошлая = met.прошлая(вид);
            if (свежие.size() > 1 && прошлая != null) {
                List<Строка> не = new ArrayList<>();
                for (Строка с : свежие) if (!прошлая.equals(с.фраза().текст())) не.add(с);
                if (!не.isEmpty()) свежие = не;
            }
        }
        Строка выбор = свежие.get(случай == null ? 0 : случай.method_43048(свежие.size()));
        String текст = выбор.фраза().текст();
        if (met != null) {
            met.колода(вид).add(текст);
            met.прошлая(вид, текст);
            if (выбор.однажды()) met.сказалРаз(вид, текст);
        }
        return выбор.фраза();
    }

    // ─── Чтение файлов ────────────────────────────────────────────────────────

    /** Читает фразы всех видов из файлов мода. */
    public static void load() {
        Set<class_2960> какие = new LinkedHashSet<>(ИЗВЕСТНЫЕ);
        какие.addAll(ЦВЕТЫ);
        какие.addAll(ПОДАРКИ);
        for (String путь : вПапке()) какие.add(McFriend.id(путь));

        Map<class_2960, Вид> прочитано = new LinkedHashMap<>();
        Map<class_2960, String> зверинец = new LinkedHashMap<>();
        List<String> нет = new ArrayList<>();
        int фраз = 0;
        for (class_2960 вид : какие) {
            List<String> строки = файл(вид.method_12832());
            if (строки == null) {
                нет.add(вид.method_12832());
                continue;
            }
            Вид в = разобрать(вид, строки);
            прочитано.put(вид, в);
            фраз += в.строки().size();
            if (в.вЗверинце()) зверинец.put(вид, в.название());
        }
        виды = Collections.unmodifiableMap(прочитано);
        звери = Collections.unmodifiableMap(зверинец);
        McFriend.LOGGER.info("Реплики: видов {}, фраз {}", прочитано.size(), фраз);
        if (!нет.isEmpty()) {
            McFriend.LOGGER.warn("Реплики: нет файлов для {} видов: {}", нет.size(), нет);
        }
    }

    /** Строки файла вида или {@code null}, если файла нет. */
    private static List<String> файл(String путь) {
        try (InputStream в = Lines.class.getClassLoader()
                .getResourceAsStream(ПАПКА + "/" + путь + ".md")) {
            if (в == null) return null;
            return new String(в.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        } catch (IOException е) {
            McFriend.LOGGER.warn("Реплики: {}.md не прочитать: {}", путь, е.toString());
            return null;
        }
    }

    /** Пути файлов в папке фраз — так находятся виды без констант, звери. */
    private static List<String> вПапке() {
        List<String> пути = new ArrayList<>();
        try {
            URL где = Lines.class.getClassLoader().getResource(ПАПКА);
            if (где == null) return пути;
            URI адрес = где.toURI();
            FileSystem своя = null;
            Path папка;
            try {
                папка = Path.of(адрес);
            } catch (FileSystemNotFoundException закрыта) {
                // Папка в jar, чья файловая система ещё не открыта.
                своя = FileSystems.newFileSystem(адрес, Map.of());
                папка = своя.provider().getPath(адрес);
            }
            try (Stream<Path> файлы = Files.list(папка)) {
                файлы.map(ф -> ф.getFileName().toString())
                        // Только имена, годные в путь вида.
                        .filter(имя -> имя.matches("[a-z0-9_.-]+\\.md"))
                        .map(имя -> имя.substring(0, имя.length() - 3))
                        .sorted()
                        .forEach(пути::add);
            } finally {
                if (своя != null) своя.close();
            }
        } catch (IOException | URISyntaxException | RuntimeException е) {
            McFriend.LOGGER.warn("Реплики: папку {} не просмотреть: {}", ПАПКА, е.toString());
        }
        return пути;
    }

    /** Разбирает файл вида. */
    private static Вид разобрать(class_2960 вид, List<String> строки) {
        String название = null;
        int лицо = 0;
        String голос = СПОКОЙНО;
        boolean вЗверинце = false, незверь = false, боится = false;
        int приоритет = 0;
        double издалека = 0;
        for (String строка : строки) {
            String с = строка.trim();
            if (название == null && с.startsWith("# ")) {
                название = с.substring(2).trim();
            } else if (с.startsWith(">")) {
                for (String свойство : с.substring(1).split(";")) {
                    String св = свойство.trim();
                    if (св.isEmpty()) continue;
                    if (св.equals("зверь")) {
                        вЗверинце = true;
                    } else if (св.equals("не зверь")) {
                        вЗверинце = true;
                        незверь = true;
                    } else if (св.equals("боится")) {
                        боится = true;
                    } else if (св.startsWith("приоритет ")) {
                        приоритет = Integer.parseInt(св.substring("приоритет ".length()).trim());
                    } else if (св.startsWith("издалека ")) {
                        издалека = Double.parseDouble(св.substring("издалека ".length()).trim());
                    } else if (св.startsWith("лицо ") && лицо(св.substring("лицо ".length())) >= 0) {
                        лицо = лицо(св.substring("лицо ".length()));
                    } else if (св.startsWith("голос ")
                            && ГОЛОСА.contains(св.substring("голос ".length()).trim())) {
                        голос = св.substring("голос ".length()).trim();
                    } else {
                        McFriend.LOGGER.warn("Реплики: {}.md — непонятное свойство «{}»",
                                вид.method_12832(), св);
                    }
                }
            }
        }
        List<Строка> фразы = new ArrayList<>();
        for (String строка : строки) {
            String с = строка.trim();
            if (!с.startsWith("- ") && !с.startsWith("* ")) continue;
            Строка фраза = фраза(с.substring(2), лицо, голос);
            if (!фраза.фраза().пусто()) фразы.add(фраза);
        }
        return new Вид(название == null ? вид.method_12832() : название, List.copyOf(фразы),
                лицо, голос, вЗверинце, незверь, боится, приоритет, издалека);
    }

    /** Лицо, голос, пауза и моргание из скобок перед куском; {@code null} — это не они. */
    private record Тон(int лицо, String голос, int пауза, boolean моргнуть) {}

    private static Тон тон(String внутри) {
        int лицо = -1;
        String голос = null;
        int пауза = 0;
        boolean моргнуть = false;
        for (String часть : внутри.split(",")) {
            String ч = часть.trim();
            if (ч.equals("моргнуть")) {
                моргнуть = true;
            } else if (ч.startsWith("пауза ")
                    && ч.substring(6).trim().chars().allMatch(Character::isDigit)
                    && !ч.substring(6).trim().isEmpty()) {
                пауза = Integer.parseInt(ч.substring(6).trim());
            } else if (ч.startsWith("лицо ") && лицо(ч.substring(5)) >= 0) {
                лицо = лицо(ч.substring(5));
            } else if (ч.startsWith("голос ") && ГОЛОСА.contains(ч.substring(6).trim())) {
                голос = ч.substring(6).trim();
            } else if (ЛИЦА.containsKey(ч) || ГОЛОСА.contains(ч)) {
                if (ЛИЦА.containsKey(ч)) лицо = ЛИЦА.get(ч);
                if (ГОЛОСА.contains(ч)) голос = ч;
            } else {
                return null;
            }
        }
        return new Тон(лицо, голос, пауза, моргнуть);
    }

    /** Разбирает одну фразу: метки и пометки в квадратных скобках, потом текст со скобками тона. */
    private static Строка фраза(String строка, int лицо, String голос) {
        String с = строка.trim();
        Set<String> метки = new LinkedHashSet<>();
        Set<String> пометки = new LinkedHashSet<>();
        while (с.startsWith("[")) {
            int конец = с.indexOf(']');
            if (конец < 0) break;
            for (String слово : с.substring(1, конец).split(",")) {
                String сл = слово.trim();
                if (сл.isEmpty()) continue;
                if (ПОМЕТКИ.contains(сл)) пометки.add(сл);
                else метки.add(сл);
            }
            с = с.substring(конец + 1).trim();
        }
        List<Кусок> куски = new ArrayList<>();
        StringBuilder текст = new StringBuilder();
        int взгляд = лицо;
        String как = голос;
        int пауза = 0;
        boolean моргнуть = false;
        int i = 0;
        while (i < с.length()) {
            char з = с.charAt(i);
            int конец = з == '(' ? с.indexOf(')', i) : -1;
            Тон тон = конец < 0 ? null : тон(с.substring(i + 1, конец));
            if (тон == null) {
                текст.append(з);
                i++;
                continue;
            }
            if (нарезать(куски, текст.toString(), взгляд, как, пауза, моргнуть)) {
                пауза = 0;
                моргнуть = false;
            }
            текст.setLength(0);
            if (тон.лицо() >= 0) взгляд = тон.лицо();
            if (тон.голос() != null) как = тон.голос();
            пауза += тон.пауза();
            моргнуть |= тон.моргнуть();
            i = конец + 1;
        }
        нарезать(куски, текст.toString(), взгляд, как, пауза, моргнуть);
        return new Строка(new Фраза(куски, лицо, голос, пометки), Set.copyOf(метки),
                пометки.contains(ОДИН_РАЗ));
    }

    /** Режет текст на куски по концам предложений; пауза и моргание — первому. */
    private static boolean нарезать(List<Кусок> куски, String текст, int взгляд, String голос,
                                    int пауза, boolean моргнуть) {
        List<String> части = Bubble.нарезать(текст);
        for (int i = 0; i < части.size(); i++) {
            куски.add(new Кусок(части.get(i), взгляд, голос, i == 0 ? пауза : 0,
                    i == 0 && моргнуть));
        }
        return !части.isEmpty();
    }
}
