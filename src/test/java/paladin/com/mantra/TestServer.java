/*
 * Launches the stub server as a child JVM, or reuses any process already accepting connections on
 * the port, and blocks until the port answers. start is synchronized, so concurrent callers cannot
 * launch two servers. listening is a plain connect attempt and serves both as the reuse check and
 * as the readiness probe.
 */
package paladin.com.mantra;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Starts the server replacement (stubs/server/NavamsaServer.java) on 127.0.0.1:8089, where the
 * app's server setting points by default, unless one already listens there. It runs until the
 * test JVM ends; its log is navamsa-test-server.log in the temporary folder.
 */
public final class TestServer {

    public static final int PORT = 8089;
    private static Process process;

    private TestServer() {
    }

    public static synchronized void start() throws IOException, InterruptedException {
        if (listening()) {
            return;
        }
        // Uses the test JVM's own Java installation; the java launcher runs the server source
        // directly, and the source path is relative to the working directory.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/NavamsaServer.java", String.valueOf(PORT))
                // Its log goes to a file: the test JVM's own output is Surefire's channel.
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(
                        new File(System.getProperty("java.io.tmpdir"), "navamsa-test-server.log")))
                .start();
        // The hook ends the child when the test JVM exits; nothing stops it earlier.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 200 times at 100 ms, about 20 s, before giving up.
        for (int i = 0; i < 200 && !listening(); i++) {
            Thread.sleep(100);
        }
        if (!listening()) {
            throw new IOException("the server replacement did not start");
        }
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
