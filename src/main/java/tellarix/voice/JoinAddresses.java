/*
 * The host part of the address a player joined from.
 */
package tellarix.voice;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final class JoinAddresses {
    private JoinAddresses() {}

    public static String of(SocketAddress remote) {
        if (remote instanceof InetSocketAddress inet) return inet.getHostString();
        if (remote == null) return "";
        // Other address kinds (such as a local channel) print as "host:port" or "/host:port".
        String s = remote.toString();
        if (s.startsWith("/")) s = s.substring(1);
        int colon = s.lastIndexOf(':');
        return colon > 0 && s.indexOf(':') == colon ? s.substring(0, colon) : s;
    }
}
