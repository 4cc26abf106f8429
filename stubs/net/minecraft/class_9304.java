// Stand-in for the game class class_9304 (component/type/ItemEnchantmentsComponent): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** component/type/ItemEnchantmentsComponent */
public class class_9304 {
    public class_9304() {  }
    public java.util.Set<it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return new java.util.HashSet<>(); }  // getEnchantmentEntries
}
