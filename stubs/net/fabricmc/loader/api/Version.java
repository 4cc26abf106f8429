// Stand-in for Fabric Loader's Version (net.fabricmc.loader.api): a mod's version as fabric.mod.json gives it.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
