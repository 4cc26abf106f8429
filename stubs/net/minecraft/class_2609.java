// Stand-in for the game class class_2609 (block/entity/AbstractFurnaceBlockEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** block/entity/AbstractFurnaceBlockEntity */
public class class_2609 extends class_2586 implements class_1263 {
    public class_2609() {  }
    public class_2609(class_2338 pos) { super(pos); }
    private final class_2371<class_1799> items = class_2371.method_10213(3, class_1799.field_8037);
    public int method_5439() { return 3; }  // size: input, fuel, output
    public class_1799 method_5438(int i) { return items.get(i); }  // getStack
    public void method_5447(int i, class_1799 s) { items.set(i, s); }  // setStack
    /** Host side: ticks of fire left, and ticks the current piece has cooked. */
    private int burnTimeForHost, cookTimeForHost;
    public class_2487 method_38244(class_7225.class_7874 a0) { class_2487 c = new class_2487(); c.method_10569("BurnTime", burnTimeForHost); c.method_10569("CookTime", cookTimeForHost); return c; }  // createNbt
    /** createFuelTimeMap: the fuels the stand-in has, with the game's burn times. */
    public static java.util.Map<class_1792, Integer> method_11196() { return new java.util.HashMap<>(java.util.Map.of(class_1802.field_8713, 1600, class_1802.field_8665, 1600, class_1802.field_8583, 300, class_1802.field_8118, 300, class_1802.field_8600, 100)); }
    /** Host side: one game tick of the furnace: while fuel burns, raw iron in the input becomes an iron ingot every 200 ticks. */
    public void tickForHost() {
        boolean iron = items.get(0).method_31574(class_1802.field_33400)
                && (items.get(2).method_7960() || items.get(2).method_31574(class_1802.field_8620) && items.get(2).method_7947() < 64);
        if (burnTimeForHost == 0 && iron) {
            int fuel = method_11196().getOrDefault(items.get(1).method_7909(), 0);
            if (fuel > 0) { burnTimeForHost = fuel; items.get(1).method_7934(1); if (items.get(1).method_7960()) items.set(1, class_1799.field_8037); }
        }
        if (burnTimeForHost > 0) burnTimeForHost--;
        else { cookTimeForHost = 0; return; }
        if (!iron) { cookTimeForHost = 0; return; }
        if (++cookTimeForHost < 200) return;
        cookTimeForHost = 0;
        items.get(0).method_7934(1);
        if (items.get(0).method_7960()) items.set(0, class_1799.field_8037);
        if (items.get(2).method_7960()) items.set(2, new class_1799(class_1802.field_8620)); else items.get(2).method_7933(1);
    }
}
