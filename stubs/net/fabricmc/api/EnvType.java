// Stand-in for Fabric Loader's EnvType (net.fabricmc.api): the two sides a class may belong to.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
