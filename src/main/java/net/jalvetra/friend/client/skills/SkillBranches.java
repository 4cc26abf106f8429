/*
 * Builds a fixed client-side table of skill branches, each holding display data and a list of five
 * Step entries. Private factories fill Step's ten fields for the usual kinds of step: a plain
 * item, a shiny item, a sword, or a sprite picture. shares and harvest turn flat name/weight
 * argument lists into Share lists. ВСЕ is built once when the class loads, and ступень hands the
 * current-step lookup to SkillTiers.
 */
package net.jalvetra.friend.client.skills;

import java.util.List;

import net.jalvetra.friend.skills.SkillTiers;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * {Клиент} Ветки навыков: что друг делает на каждой ступени.
 */
@Environment(EnvType.CLIENT)
public final class SkillBranches {
    /**
     * Only static members are used, so no instances are made.
     */
    private SkillBranches() {}

    /** Предмет разложения и его вес. */
    public record Share(String что, double вес) {}

    /**
     * Ступень ветки: значок (предмет или, с флагом {@code спрайт}, картинка),
     * текстура, блеск и золото, сдвиг, разложение добычи, звук удара мечом и крит.
     */
    public record Step(String значок, boolean спрайт, String текстура,
                       boolean блеск, boolean золото, float dx, float dy, List<Share> лут,
                       String звукМеча, boolean крит) {}

    /** Ветка навыков: название, цвет, угол, уровень, опыт, очки и ступени. */
    public record Branch(String id, String название, int цвет, int угол,
                         int уровень, float опыт, int очки, List<Step> ступени) {}

    /** Обычный шаг: предмет добывается по разложению {@code loot}. */
    private static Step item(String id, float dx, float dy, List<Share> loot) {
        // The icon id is reused as the texture, and the step has no shine, gold, sword sound or
        // crit; only the offset and loot vary.
        return new Step(id, false, id, false, false, dx, dy, loot, null, false);
    }

    /** Шаг с блеском и отдельной текстурой. */
    private static Step shinyItem(String id, String texture, float dx, float dy, List<Share> loot) {
        // Shine is on but gold stays off, and the texture may differ from the icon: the last herd
        // step shows enchanted_golden_apple with the golden_apple texture.
        return new Step(id, false, texture, true, false, dx, dy, loot, null, false);
    }

    /** Меч: без разложения, со звуком удара и, возможно, критом. */
    private static Step sword(String id, boolean shiny, String sound, boolean critical) {
        // Sword steps always have a zero offset and an empty loot list; shiny sets only блеск,
        // while sound and critical fill the last two fields.
        return new Step(id, false, id, shiny, false, 0f, 0f, List.of(), sound, critical);
    }

    /** Шаг-картинка из спрайта; gold — с блеском и золотом. */
    private static Step picture(String name, boolean gold, float dx, float dy) {
        // Pictures set спрайт to true and leave the texture null; gold turns on both блеск and
        // золото together.
        return new Step(name, true, null, gold, gold, dx, dy, List.of(), null, false);
    }

    /**
     * Arguments alternate name and weight, so shares("coal", 40.0, "flint", 25.0) gives two
     * Shares. Integer division drops an odd trailing argument, and weights are stored as given
     * without scaling: the wooden_pickaxe list sums to 103.
     */
    private static List<Share> shares(Object... pairs) {
        Share[] result = new Share[pairs.length / 2];
        for (int i = 0; i < result.length; i++) {
            // Casting to Number accepts int or double weights; a value of another type in either
            // position throws ClassCastException.
            result[i] = new Share((String) pairs[2 * i], ((Number) pairs[2 * i + 1]).doubleValue());
        }
        return List.of(result);
    }

    /**
     * Eighteen crop names that harvest gives one shared weight, in this order.
     */
    private static final String[] HARVEST_CROPS = {"wheat_seeds", "wheat", "carrot", "potato",
            "beetroot", "beetroot_seeds", "melon_slice", "melon_seeds", "pumpkin_seeds",
            "sweet_berries", "glow_berries", "cocoa_beans", "sugar_cane", "bamboo", "apple",
            "kelp", "torchflower_seeds", "pitcher_pod"};

    /** Разложение урожая: все культуры с одним весом, затем добавки. */
    private static List<Share> harvest(double weight, Object... more) {
        // The array holds one name/weight pair per crop plus the extra arguments, which must
        // themselves be name/weight pairs.
        Object[] pairs = new Object[2 * HARVEST_CROPS.length + more.length];
        for (int i = 0; i < HARVEST_CROPS.length; i++) {
            pairs[2 * i] = HARVEST_CROPS[i];
            pairs[2 * i + 1] = weight;
        }
        // Extras go after the crops and are not merged, so harvest(6.0, "glow_berries", 8.0) lists
        // glow_berries twice, with weights 6 and 8.
        System.arraycopy(more, 0, pairs, 2 * HARVEST_CROPS.length, more.length);
        return shares(pairs);
    }

    /**
     * Each Branch takes id, name, an RGB colour in hex, an angle (the six values step by 60), a
     * level, an experience fraction, points and its five steps. The list and all nested lists come
     * from List.of, so they cannot be changed after the class loads.
     */
    public static final List<Branch> ВСЕ = List.of(
            new Branch("borya", "Боря", 0xFFE14D, 0, 2, 0.45f, 2, List.of(
                    picture("face_1", false, 0f, 1.5f),
                    picture("face_2", false, 0f, -1f),
                    picture("face_3", false, 0f, -1f),
                    picture("face_4", false, 0f, -1f),
                    picture("face_5", true, 0f, -1f))),
            new Branch("mine", "Шахта", 0x52DCE6, -60, 3, 0.60f, 1, List.of(
                    item("wooden_pickaxe", -1f, -2f, shares("coal", 40.0, "flint", 25.0,
                            "raw_copper", 20.0, "raw_iron", 10.0, "iron_nugget", 8.0)),
                    item("stone_pickaxe", -1f, -2f, shares("coal", 30.0, "raw_iron", 25.0,
                            "raw_copper", 20.0, "flint", 10.0, "redstone", 8.0,
                            "lapis_lazuli", 5.0, "raw_gold", 3.0)),
                    item("iron_pickaxe", -1f, -2f, shares("coal", 30.0, "raw_iron", 22.0,
                            "raw_copper", 18.0, "flint", 10.0, "redstone", 10.0,
                            "lapis_lazuli", 8.0, "raw_gold", 7.0, "amethyst_shard", 5.0,
                            "emerald", 2.0, "diamond", 2.0)),
                    item("diamond_pickaxe", -1f, -2f, shares("coal", 12.0, "raw_iron", 15.0,
                            "raw_gold", 12.0, "redstone", 12.0, "lapis_lazuli", 10.0,
                            "amethyst_shard", 8.0, "emerald", 6.0, "diamond", 8.0)),
                    shinyItem("diamond_pickaxe", "diamond_pickaxe", -1f, -2f, shares(
                            "amethyst_shard", 22.0, "diamond", 14.0, "emerald", 10.0,
                            "lapis_lazuli", 10.0, "raw_gold", 9.0, "redstone", 8.0,
                            "raw_iron", 7.0, "gold_nugget", 6.0)))),
            new Branch("herd", "Животноводство", 0xEBC64A, 60, 1, 0.20f, 0, List.of(
                    item("wheat_seeds", 0f, -1f, shares("feather", 30.0, "egg", 30.0,
                            "chicken", 25.0, "шерсть", 8.0, "leather", 7.0)),
                    item("wheat", 0f, -1f, shares("шерсть", 25.0, "leather", 18.0, "beef", 15.0,
                            "mutton", 12.0, "milk_bucket", 10.0, "feather", 8.0, "egg", 8.0,
                            "chicken", 4.0)),
                    item("carrot", 0f, -1f, shares("шерсть", 16.0, "leather", 14.0,
                            "porkchop", 14.0, "beef", 10.0, "rabbit_hide", 10.0,
                            "rabbit", 9.0, "mutton", 8.0, "milk_bucket", 7.0, "feather", 6.0,
                            "egg", 6.0)),
                    item("golden_carrot", 0f, -1f, shares("leather", 18.0, "шерсть", 14.0,
                            "rabbit_hide", 10.0, "rabbit_foot", 8.0, "milk_bucket", 8.0,
                            "beef", 8.0, "porkchop", 8.0, "mutton", 7.0, "egg", 7.0,
                            "feather", 6.0, "armadillo_scute", 6.0)),
                    shinyItem("enchanted_golden_apple", "golden_apple", 0f, -3f, shares(
                            "armadillo_scute", 14.0, "turtle_scute", 12.0, "rabbit_foot", 12.0,
                            "шерсть", 12.0, "leather", 10.0, "milk_bucket", 8.0,
                            "beef", 8.0, "porkchop", 8.0, "mutton", 6.0, "egg", 5.0,
                            "feather", 5.0)))),
            new Branch("garden", "Садовничество", 0x8BD255, -120, 0, 0.70f, 0, List.of(
                    item("wooden_hoe", 0f, -3f, shares("wheat_seeds", 35.0, "wheat", 30.0,
                            "beetroot_seeds", 20.0, "beetroot", 15.0)),
                    item("stone_hoe", 0f, -3f, shares("wheat_seeds", 20.0, "wheat", 18.0,
                            "carrot", 15.0, "potato", 15.0, "beetroot", 12.0,
                            "pumpkin_seeds", 10.0, "sugar_cane", 10.0)),
                    item("iron_hoe", 0f, -3f, harvest(10.0)),
                    item("diamond_hoe", 0f, -3f, harvest(6.0, "glow_berries", 8.0,
                            "apple", 8.0, "golden_carrot", 6.0, "glistering_melon_slice", 5.0)),
                    shinyItem("diamond_hoe", "diamond_hoe", 0f, -3f, shares(
                            "golden_carrot", 12.0, "glistering_melon_slice", 10.0,
                            "torchflower_seeds", 9.0, "pitcher_pod", 9.0, "glow_berries", 8.0,
                            "sweet_berries", 8.0, "pink_petals", 8.0, "apple", 7.0,
                            "melon_slice", 6.0, "golden_apple", 4.0)))),
            new Branch("fight", "Бой", 0xF0503F, 120, 2, 0.35f, 0, List.of(
                    sword("wooden_sword", false, "weak", false),
                    sword("stone_sword", false, "strong", false),
                    sword("iron_sword", false, "sweep", false),
                    sword("diamond_sword", false, "sweep", false),
                    sword("diamond_sword", true, "sweep", true))),
            new Branch("friend", "Дружба", 0xF592BA, 180, 2, 0.50f, 0, List.of(
                    picture("heart_1", false, 0.5f, 0.5f),
                    picture("heart_2", false, 0.5f, 0.5f),
                    picture("heart_3", false, 0.5f, 0.5f),
                    picture("heart_4", false, 0.5f, 0.5f),
                    picture("heart_5", true, 0.5f, 0.5f)))
    );

    /** Текущая ступень ветки с данным id — из общих SkillTiers. */
    public static int ступень(String id) {
        // The id should match a Branch id from ВСЕ; the step value comes entirely from SkillTiers.
        return SkillTiers.ступень(id);
    }
}
