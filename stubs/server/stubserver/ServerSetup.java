/*
 * The one shared server lives in a static field, and both methods synchronize on the class.
 */
package stubserver;

/**
 * Starts the stub server (stand-in for the shop and seller APIs) and points the app's API clients
 * at it through the JVM system properties they read: api.baseUrl and sellerApi.baseUrl.
 */
public final class ServerSetup {
    private static StubServer server;

    private ServerSetup() { }

    /** Starts a server (once per JVM; later calls reset it to the seed data) and sets both properties. */
    public static synchronized StubServer start() {
        if (server == null) server = StubServer.start();
        else server.reset();
        System.setProperty("api.baseUrl", server.baseUrl());
        System.setProperty("sellerApi.baseUrl", server.sellerBaseUrl());
        return server;
    }

    /** Stops the server and clears both properties. */
    public static synchronized void stop() {
        if (server != null) server.stop();
        server = null;
        System.clearProperty("api.baseUrl");
        System.clearProperty("sellerApi.baseUrl");
    }
}
