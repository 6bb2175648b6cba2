package org.torbevel.kypsdk;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The nose-print server stand-in, started as the README says, once for all the tests. */
final class ApiServer {
    static final String KEY = "test-key-" + System.nanoTime();
    /** The lines it prints, one a request. */
    static final BlockingQueue<String> LOG = new LinkedBlockingQueue<>();
    private static int port;

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts it if it is not running, and points the SDK at it. */
    static synchronized void use() throws Exception {
        if (port == 0) {
            port = freePort();
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/NosePrintServer.java",
                    String.valueOf(port), KEY).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))
                    .lines().forEach(LOG::add));
            reader.setDaemon(true);
            reader.start();
            assertTrue(LOG.poll(60, TimeUnit.SECONDS).startsWith("listening"));
        }
        System.setProperty("kyp.api.url", "http://127.0.0.1:" + port + "/");
    }
}
