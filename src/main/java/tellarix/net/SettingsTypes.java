/*
 * Registers the settings and panel payload types with their codecs: snapshots travel from server
 * to client, while clicks and actions travel from client to server.
 */
package tellarix.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class SettingsTypes {
    private SettingsTypes() {
    }

    public static void register() {
        // Each type is registered for one direction only; it cannot be sent the other way.
        PayloadTypeRegistry.clientboundPlay().register(SettingsSnapshot.TYPE, SettingsSnapshot.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SettingsClick.TYPE, SettingsClick.CODEC);

        PayloadTypeRegistry.clientboundPlay().register(PanelSnapshot.TYPE, PanelSnapshot.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PanelAction.TYPE, PanelAction.CODEC);
    }
}
