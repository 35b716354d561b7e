package localserver;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Starts the local content server once per test JVM, on the port of BCM_SERVER_URL: the setting
 * that the app's native server config reads (pom.xml sets it for the tests from server.port).
 */
public final class TestServer {

    private TestServer() {
    }

    public static synchronized ContentServer ensureStarted() throws IOException {
        ContentServer server = ContentServer.current();
        if (server != null) {
            return server;
        }
        int port = URI.create(System.getenv("BCM_SERVER_URL")).getPort();
        return ContentServer.start(port, new File("stubs/server-data"), null, 60L * 60L * 1000L);
    }
}
