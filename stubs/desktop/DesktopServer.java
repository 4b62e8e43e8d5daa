package desktop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the desktop server that the app remote-controls. It is not the desktop program:
 * it runs nothing on this machine. It reads the app's lines, undoes Binder's XOR, prints and keeps
 * each message, and answers the few that the app's jobs need: the "An" hello with its "Se" info,
 * "Cl" commands with their own text as output, "Ke" text that it can't type with "keyChar", and
 * "De" start with a small plain screen every "ftime" ms until "De" stop.
 *
 * Its stream to the app uses the app's framing (ChatService): int headers, JSON as length and
 * UTF-8 bytes, screens as width, height and ARGB ints.
 */
public class DesktopServer {

    private static final int CIPHER_KEY = 24;
    private static final int HEADER_JSON = 1;
    private static final int HEADER_SCREEN = 2;
    private static final int END_OF_STREAM = -2;
    public static final int SCREEN_WIDTH = 16;
    public static final int SCREEN_HEIGHT = 12;

    /** Every message received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    private final InputStream in;
    private final DataOutputStream out;
    /** All writing runs on this one thread, which lives as long as the connection. */
    private final ScheduledExecutorService writer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "desktop-writer");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> frames;
    private int frameCount;

    public DesktopServer(InputStream fromApp, OutputStream toApp) {
        in = fromApp;
        out = new DataOutputStream(toApp);
        Thread reader = new Thread(this::read, "desktop-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Rings the phone, as the desktop's "ring my phone" does. */
    public void ringPhone() {
        writer.execute(() -> sendJson(new JSONObject(Map.of("A", "Se", "ringPhone", true))));
    }

    /** Ends the connection as a desktop that shuts down does. */
    public void close() {
        if (writer.isShutdown()) return;
        writer.execute(() -> {
            try {
                out.writeInt(END_OF_STREAM);
                out.close();
            } catch (IOException e) {
                System.out.println("desktop: " + e);
            }
            writer.shutdown();
        });
    }

    private void read() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            for (int b = in.read(); b >= 0; b = in.read()) {
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                StringBuilder text = new StringBuilder(line.toString(StandardCharsets.UTF_8.name()));
                line.reset();
                for (int i = 0; i < text.length(); i++) {
                    text.setCharAt(i, (char) (text.charAt(i) ^ CIPHER_KEY));
                }
                JSONObject json = new JSONObject(text.toString());
                System.out.println("desktop <- " + json);
                received.add(json);
                writer.execute(() -> answer(json));
            }
        } catch (IOException | JSONException e) {
            System.out.println("desktop: " + e);
        }
    }

    private void answer(JSONObject json) {
        try {
            switch (json.optString("A")) {
                case "An":
                    JSONObject info = new JSONObject()
                            .put("A", "Se")
                            .put("osName", System.getProperty("os.name"))
                            .put("osVersion", System.getProperty("os.version"))
                            .put("osArch", System.getProperty("os.arch"))
                            .put("javaVersion", System.getProperty("java.version"))
                            .put("javaHome", System.getProperty("java.home"))
                            .put("javaArch", System.getProperty("sun.arch.data.model"))
                            .put("serverName", "Desktop server stand-in")
                            .put("serverCode", 1)
                            .put("screenSize", new JSONArray().put(SCREEN_WIDTH).put(SCREEN_HEIGHT));
                    sendJson(info);
                    break;
                case "Cl":
                    if (json.has("commands")) {
                        sendJson(new JSONObject().put("A", "Cl").put("out", json.getString("commands")));
                    }
                    break;
                case "Ke":
                    String text = json.optString("msg");
                    for (char c : text.toCharArray()) {
                        if (c < 0x20 || c > 0x7E) {
                            sendJson(new JSONObject().put("A", "Ke").put("keyChar", String.valueOf(c)));
                        }
                    }
                    break;
                case "De":
                    if ("start".equals(json.optString("cmd"))) {
                        long frameTime = Long.parseLong(json.optString("ftime", "300"));
                        if (frames != null) frames.cancel(false);
                        frames = writer.scheduleAtFixedRate(this::sendFrame, 0, frameTime, TimeUnit.MILLISECONDS);
                    } else if ("stop".equals(json.optString("cmd")) && frames != null) {
                        frames.cancel(false);
                    }
                    break;
            }
        } catch (JSONException e) {
            System.out.println("desktop: " + e);
        }
    }

    private void sendJson(JSONObject json) {
        try {
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            out.writeInt(HEADER_JSON);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            System.out.println("desktop -> " + json);
        } catch (IOException e) {
            System.out.println("desktop: " + e);
        }
    }

    /** A plain picture: a bar that moves one column each frame over a grey screen. */
    private void sendFrame() {
        try {
            out.writeInt(HEADER_SCREEN);
            out.writeInt(SCREEN_WIDTH);
            out.writeInt(SCREEN_HEIGHT);
            int bar = frameCount++ % SCREEN_WIDTH;
            for (int y = 0; y < SCREEN_HEIGHT; y++) {
                for (int x = 0; x < SCREEN_WIDTH; x++) {
                    out.writeInt(x == bar ? 0xFF1565C0 : 0xFF9E9E9E);
                }
            }
            out.flush();
        } catch (IOException e) {
            frames.cancel(false);
        }
    }
}
