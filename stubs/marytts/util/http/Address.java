/*
 * Stand-in for MARY's marytts.util.http.Address, which no registry serves: the host and port of
 * a MARY server. No MARY server can be had here (see marytts.client.MaryClient).
 */
package marytts.util.http;

public class Address {

    private final String host;
    private final int port;

    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
