// Stand-in for the game class class_8609 (server/network/ServerCommonNetworkHandler): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** server/network/ServerCommonNetworkHandler */
public class class_8609 {
    public class_8609() {  }
    /** Host side: the game's own packets sent to this client, the latest 64, oldest first. */
    public final java.util.Deque<class_2596> sentForHost = new java.util.concurrent.ConcurrentLinkedDeque<>();
    public void method_14364(class_2596 a0) { sentForHost.addLast(a0); while (sentForHost.size() > 64) sentForHost.pollFirst(); }  // sendPacket
}
