/*
 * Borya's hearing. The world hands every game event within СЛЫШИТ blocks to listen, which keeps
 * it as a Noise with the tick it was heard. Two per-tick hooks add the loud things that happen
 * farther off: небо hears lightning bolts, взрывы notices a lit creeper or a primed TNT that is
 * suddenly gone. Noises are forgotten after ПОМНИТ ticks; tasks peek at them (найти, есть) or take
 * them out (взять), oldest first.
 */
package net.jalvetra.friend.perception;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.jalvetra.friend.entity.BoryaEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1538;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5709;
import net.minecraft.class_5712;
import net.minecraft.class_5714;
import net.minecraft.class_5716;
import net.minecraft.class_6880;

/**
 * Уши Бори: что он слышал в последние секунды.
 */
public class Ears implements class_5714 {

    /** Звуки ближе этого мир отдаёт ушам сам. */
    static final int СЛЫШИТ = 16;
    /** Сколько тиков звук помнится. */
    static final long ПОМНИТ = 60;
    /** Гром слышно издалека. */
    static final double ГРОМ = 96.0;
    /** Взрыв слышно дальше, чем шаги. */
    static final double ВЗРЫВ = 48.0;

    /** Услышанный звук: что, где, от кого (или null) и в какой тик. */
    public record Noise(class_6880<class_5712> что, class_243 где, class_1297 кто, long когда) {
        /** Это такое событие. */
        public boolean это(class_6880<class_5712> событие) {
            return что == событие || что.equals(событие);
        }
    }

    private final BoryaEntity who;
    private final class_5716 где;
    /** Слышанное, старое в голове очереди. */
    private final ArrayDeque<Noise> слышал = new ArrayDeque<>();
    /** Молнии, которые уже слышал. */
    private final Set<Integer> молнии = new HashSet<>();
    /** Горящие криперы и динамит рядом: последнее место каждого. */
    private final Map<Integer, class_1297> фитили = new HashMap<>();
    private final Map<Integer, class_243> фитилиГде = new HashMap<>();

    public Ears(BoryaEntity who) {
        this.who = who;
        this.где = new class_5709(who, who.method_5751());
    }

    @Override
    public class_5716 method_32946() {
        return где;
    }

    @Override
    public int method_32948() {
        return СЛЫШИТ;
    }

    @Override
    public boolean method_32947(class_3218 мир, class_6880<class_5712> событие, class_5712.class_7397 от, class_243 откуда) {
        if (мир != who.method_37908()) return false;
        запомнить(new Noise(событие, откуда, от.comp_713(), мир.method_8510()));
        return true;
    }

    /** Первый подходящий звук; он остаётся в ушах. */
    public Noise найти(long сейчас, Predicate<Noise> какой) {
        забыть(сейчас);
        for (Noise з : слышал) {
            if (какой.test(з)) return з;
        }
        return null;
    }

    /** Первый подходящий звук; он уходит из ушей. */
    public Noise взять(long сейчас, Predicate<Noise> какой) {
        забыть(сейчас);
        for (Iterator<Noise> и = слышал.iterator(); и.hasNext(); ) {
            Noise з = и.next();
            if (какой.test(з)) {
                и.remove();
                return з;
            }
        }
        return null;
    }

    /** Слышал ли такое. */
    public boolean есть(long сейчас, Predicate<Noise> какой) {
        return найти(сейчас, какой) != null;
    }

    /** Молнии в округе: каждая слышна один раз. */
    public void небо(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        long сейчас = мир.method_8510();
        Set<Integer> есть = new HashSet<>();
        for (class_1538 молния : мир.method_8390(class_1538.class,
                new class_238(who.method_24515()).method_1014(ГРОМ), м -> true)) {
            есть.add(молния.method_5628());
            if (молнии.add(молния.method_5628()) && !слышалОт(молния, class_5712.field_28152)) {
                запомнить(new Noise(class_5712.field_28152, молния.method_19538(), молния, сейчас));
            }
        }
        молнии.retainAll(есть);
    }

    /** Горящий крипер или динамит пропал — значит, рвануло. */
    public void взрывы(BoryaEntity who) {
        if (!(who.method_37908() instanceof class_3218 мир)) return;
        long сейчас = мир.method_8510();
        for (Iterator<Map.Entry<Integer, class_1297>> и = фитили.entrySet().iterator(); и.hasNext(); ) {
            Map.Entry<Integer, class_1297> е = и.next();
            class_1297 что = е.getValue();
            if (что.method_31481()) {
                // A creeper that vanished still alive has blown up; a TNT is gone only by blowing up.
                boolean рвануло = что instanceof class_1541
                        || что instanceof class_1548 крипер && крипер.method_6032() > 0;
                if (рвануло && !слышалОт(что, class_5712.field_28178)) {
                    запомнить(new Noise(class_5712.field_28178, фитилиГде.get(е.getKey()), что, сейчас));
                }
                фитилиГде.remove(е.getKey());
                и.remove();
            } else if (что.method_37908() != мир || что.method_5739(who) > ВЗРЫВ) {
                фитилиГде.remove(е.getKey());
                и.remove();
            } else {
                фитилиГде.put(е.getKey(), что.method_19538());
            }
        }
        class_238 округа = new class_238(who.method_24515()).method_1014(ВЗРЫВ);
        for (class_1548 крипер : мир.method_8390(class_1548.class, округа,
                к -> к.method_7000() || к.method_7007() > 0)) {
            следить(крипер);
        }
        for (class_1541 динамит : мир.method_8390(class_1541.class, округа, д -> true)) {
            следить(динамит);
        }
    }

    /** Событие словами, для журнала. */
    public static String словами(class_6880<class_5712> событие) {
        String путь = событие.method_40230().map(к -> к.method_29177().method_12832()).orElse("?");
        return switch (путь) {
            case "block_place" -> "ставят блок";
            case "block_destroy" -> "ломают блок";
            case "block_open" -> "открыли дверь";
            case "block_close" -> "закрыли дверь";
            case "container_open" -> "открыли сундук";
            case "container_close" -> "закрыли сундук";
            case "entity_place" -> "что-то поставили";
            case "entity_damage" -> "кого-то ударили";
            case "entity_die" -> "кто-то погиб";
            case "explode" -> "взрыв";
            case "lightning_strike" -> "молния";
            case "prime_fuse" -> "шипит фитиль";
            case "step" -> "шаги";
            case "splash" -> "плеск";
            case "eat" -> "кто-то ест";
            case "drink" -> "кто-то пьёт";
            case "item_interact_finish" -> "что-то доделали";
            case "projectile_shoot" -> "выстрел";
            case "projectile_land" -> "стрела упала";
            case "hit_ground" -> "что-то упало";
            case "fluid_place" -> "льют воду";
            case "fluid_pickup" -> "черпают воду";
            case "shear" -> "стригут";
            default -> путь.replace('_', ' ');
        };
    }

    private void следить(class_1297 что) {
        фитили.putIfAbsent(что.method_5628(), что);
        фитилиГде.put(что.method_5628(), что.method_19538());
    }

    /** Уже слышал это событие от этого существа. */
    private boolean слышалОт(class_1297 кто, class_6880<class_5712> событие) {
        for (Noise з : слышал) {
            if (з.кто() == кто && з.это(событие)) return true;
        }
        return false;
    }

    private void запомнить(Noise з) {
        слышал.addLast(з);
    }

    private void забыть(long сейчас) {
        while (!слышал.isEmpty() && сейчас - слышал.peekFirst().когда() > ПОМНИТ) слышал.removeFirst();
    }
}
