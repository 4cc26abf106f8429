// Stand-in for the game class class_11 (entity/ai/pathing/Path): only what the mod calls, for compiling and running without the game.
package net.minecraft;

import java.util.List;

/** entity/ai/pathing/Path: its nodes and the one walked to next. */
public class class_11 {
    /** Host side: a path through these nodes; reaches says whether its end reaches the target. */
    public class_11(List<class_2338> nodes, boolean reaches) { this.nodes = nodes; this.reaches = reaches; }
    private final List<class_2338> nodes;
    private final boolean reaches;
    private int current;
    public int method_39() { return current; }  // getCurrentNodeIndex
    public boolean method_21655() { return reaches; }  // reachesTarget
    public int method_38() { return nodes.size(); }  // getLength
    public class_2338 method_31032(int i) { return nodes.get(i); }  // getNodePos
    /** Host side: the node walked to next, null once the path is finished. */
    public class_2338 nextForHost() { return current < nodes.size() ? nodes.get(current) : null; }
    /** Host side: that node is reached, the next is walked to. */
    public void advanceForHost() { current++; }
}
