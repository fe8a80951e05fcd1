package com.weltanor.chigger.icold2017;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the stand-in server (stubs/server/StandInServer.java), which replaces the conference server the
 * app calls. The server runs in its own process (not in the Robolectric JVM, where Conscrypt breaks it) on
 * 127.0.0.1:443; surefire's argLine points the app's host names at it and trusts its key.
 * Robolectric loads this class once per sandbox, so the running server is found by connecting to the port, and
 * the process this JVM started ends with it.
 */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the stand-in unless something already accepts on 127.0.0.1:443; waits until it accepts. */
    public static synchronized void start() {
        if (accepting()) {
            return;
        }
        File root = root();
        File stub = new File(root, "target/stub");
        stub.mkdirs();
        try {
            // The key stores are made once; if either of the two is missing, the script runs
            // again.
            if (!new File(stub, "server.p12").exists() || !new File(stub, "trust.p12").exists()) {
                Process keys = new ProcessBuilder("bash", "stubs/server/keys.sh").directory(root).inheritIO().start();
                // If the script runs longer than 60 s, starting goes on without it.
                keys.waitFor(60, TimeUnit.SECONDS);
            }
            // The JDK running the tests launches the source file directly, which needs Java 11 or
            // later.
            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            ProcessBuilder builder = new ProcessBuilder(java, "stubs/server/StandInServer.java", "target/stub/server.p12",
                    "changeit", "stubs/server/conference.json", "target/stub/outbox.txt",
                    String.valueOf(ProcessHandle.current().pid()));
            builder.directory(root).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(stub, "server.log")));
            final Process server = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // At most 600 steps of 100 ms, about 60 s, and no longer once the process has died.
            for (int i = 0; i < 600 && server.isAlive(); i++) {
                if (accepting()) {
                    return;
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("could not start the stand-in server", e);
        }
        throw new IllegalStateException("the stand-in server did not start, see target/stub/server.log");
    }

    /** Fresh server state (seed data, empty outbox); starts the server first when none is running. */
    public static synchronized void restart() {
        start();
        post("/standin/reset", "");
    }

    /** All of the stand-in's state, as the JSON text of GET /standin/state. */
    public static String state() {
        // Sent as a POST; the server picks this reply by path alone.
        return post("/standin/state", "");
    }

    /**
     * Idles the main looper every millisecond until cond holds or about maxMs have passed; returns cond's value.
     * android-async-http 1.4.4 keeps a reply's handler only weakly until the main looper takes the reply, so a
     * garbage collection in that gap loses the reply: the looper is idled often to keep the gap short.
     */
    public static boolean waitFor(BooleanSupplier cond, long maxMs) {
        // Waited time is counted in steps, not read from the clock: Robolectric may fake the clock.
        for (long waited = 0; ; waited++) {
            // Idling first lets replies already posted update the app before cond is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            // Checked after cond, so cond runs at least once; maxMs 30000 allows 30001 checks,
            // taking longer than 30 s since each step sleeps and idles.
            if (waited >= maxMs) {
                return false;
            }
            sleep(1);
        }
    }

    /** The lines of target/stub/outbox.txt: "mail <to> PIN <pin>[ reset]" and "push <receiver id> <body>". */
    public static List<String> outbox() {
        File file = new File(root(), "target/stub/outbox.txt");
        try {
            return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The PIN of the last mail to this address in the outbox, or null. */
    public static String lastPin(String email) {
        String pin = null;
        for (String line : outbox()) {
            String[] w = line.split(" ");
            // Case is ignored because the server may write the stored spelling of the address; the
            // last match wins, reset mails included.
            if (w.length >= 4 && w[0].equals("mail") && w[1].equalsIgnoreCase(email) && w[2].equals("PIN")) {
                pin = w[3];
            }
        }
        return pin;
    }

    private static boolean accepting() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Posts the form to the stand-in at path, as another device would (the stand-in routes by path); the reply. */
    public static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://www.eventapp.example" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            // Replies of 400 and above make getInputStream() throw, so they end up here too.
            throw new IllegalStateException("the stand-in server did not answer " + path, e);
        }
    }

    /** The project root: the working directory, or the nearest parent holding stubs/server. */
    private static File root() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            if (new File(d, "stubs/server/StandInServer.java").exists()) {
                return d;
            }
        }
        return dir;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is kept, so each later sleep throws at once and waitFor polls
            // without pausing.
            Thread.currentThread().interrupt();
        }
    }
}
