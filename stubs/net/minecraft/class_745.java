// Stand-in for the game class class_745 (client/network/OtherClientPlayerEntity): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** client/network/OtherClientPlayerEntity */
public class class_745 extends class_1657 {
    public class_745() {  }
    public class_745(class_638 a0, com.mojang.authlib.GameProfile a1) {  }
}
