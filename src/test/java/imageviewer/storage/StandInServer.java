/*
 * Runs a single Java source file as a separate java process, passing it a free loopback port and
 * any extra arguments. The constructor returns only after the process's first output line says it
 * is listening. After that a daemon thread keeps reading the output. url builds request URLs on
 * that port, and close ends the process, so tests use it in try-with-resources.
 */
package imageviewer.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts one of the stand-in servers of stubs/servers on a free loopback port, as its own java
 * process, and stops it when closed.
 */
public class StandInServer implements AutoCloseable {
    public final int port;
    private final Process process;

    public StandInServer(String source, String... args) throws Exception {
        // Binding to port 0 picks a free port; the socket is closed so the child process can bind
        // the same number.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), source, String.valueOf(port)));
        cmd.addAll(Arrays.asList(args));
        // Error output is merged into standard output, so a startup failure message becomes the
        // line that is checked below.
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the child prints its first line, or gets null if the child exits without
        // printing one.
        String line = out.readLine();
        if (line == null || !line.contains("listening"))
            throw new IllegalStateException("stand-in server did not start: " + line);
        // Keeps reading the child's output so it cannot fill the pipe and stall the server; as a
        // daemon thread it does not keep the JVM running.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (Exception ex) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    public String url(String path) {
        // Uses the loopback address and the chosen port; path must start with a slash.
        return "http://127.0.0.1:" + port + path;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
