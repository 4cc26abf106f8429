// Stand-in for the game class class_5568 (world/entity/EntityLike): only what the mod calls, for compiling and running without the game.
package net.minecraft;

/** world/entity/EntityLike */
public interface class_5568 {
    default int method_5628() { return 0; }  // getId
    default java.util.UUID method_5667() { return null; }  // getUuid
    default class_238 method_5829() { return null; }  // getBoundingBox
    default class_2338 method_24515() { return null; }  // getBlockPos
}
