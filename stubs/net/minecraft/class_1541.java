// Stand-in for the game class class_1541 (entity/TntEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** entity/TntEntity */
public class class_1541 extends class_1297 {
    public class_1541() {  }
    public class_1309 ownerForHost;  // host side: who lit it
    public class_1309 method_6970() { return ownerForHost; }  // getOwner
}
