/*
 * Constants shared by the server and client halves: the mod's logger and the login-query channel
 * of the version handshake.
 */
package tellarix;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TellaRix {
    public static final Logger LOGGER = LoggerFactory.getLogger("TellaRix");
    /** Login-query channel on which the server asks a client for its TellaRix version. */
    public static final Identifier VERSION_CHANNEL = Identifier.fromNamespaceAndPath("tellarix", "version");

    private TellaRix() {
    }
}
