// Stand-in for Fabric Loader's ClientModInitializer (net.fabricmc.api): the "client" entrypoint, called once on a client.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
