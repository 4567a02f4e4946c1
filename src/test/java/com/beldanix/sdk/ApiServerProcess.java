package com.beldanix.sdk;

import com.beldanix.sdk.constant.RunConstants;
import com.beldanix.sdk.download.AppPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/**
 * Runs the replacement server (stubs/server/ApiServer.java) on a free loopback port over a folder
 * of packages, and points the app at it through the settings that exist. As a JUnit rule it serves
 * a fresh temporary folder.
 */
public final class ApiServerProcess extends ExternalResource {
    private Process process;
    /**
     * folder is null until start makes a temporary one. base is set by start.
     */
    public File folder;
    public String base;

    public ApiServerProcess() {
    }

    public ApiServerProcess(File folder) {
        this.folder = folder;
    }

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void start() throws IOException, InterruptedException {
        if (folder == null) {
            folder = Files.createTempDirectory("packages").toFile();
        }
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed so the server can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        base = "http://127.0.0.1:" + port + "/";
        // The server runs with the same JDK that runs the tests.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The script path is relative, so the working directory must be the project root. The
        // arguments are the folder, then the port.
        process = new ProcessBuilder(java, "stubs/server/ApiServer.java", folder.getAbsolutePath(), String.valueOf(port))
                .redirectErrorStream(true).start();
        // This drains the server's merged output so a full pipe cannot stall it. It is a daemon so
        // it never keeps the JVM alive.
        Thread log = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    System.out.println(line);
                }
            } catch (IOException ended) {
                // the server stopped
            }
        });
        log.setDaemon(true);
        log.start();
        // Polls api.html every 100 ms for up to 30 s. If the server process has exited, it stops
        // early and rethrows the last connection error.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(base + "api.html").openConnection();
                try (InputStream in = connection.getInputStream()) {
                    in.readAllBytes();
                    return;
                }
            } catch (IOException notYet) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Puts a file with this text in the served folder. */
    public File publish(String name, String text) throws IOException {
        return Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /** Sends the app's API page and API URL settings to this server; call it after the Application has started. */
    public void pointAppHere() {
        RunConstants.apiPageUrl = base + "api.html";
        AppPrefs.setApiUrl(base);
    }

    public void stop() {
        process.destroy();
    }
}
