/*
 * Runs SocketChatService against a ServerSocket on the loopback address and checks the handler
 * messages that its framed stream produces. The test plays the server. It accepts the connection
 * and reads one byte that the service writes. It then writes a hand-built stream: int headers, a
 * JSON block, a 2 by 1 screen, a paused marker and the end marker. Finally it compares each
 * message's what, arg and obj values, in order.
 */
package cz.bellaria.android.remotepc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cz.bellaria.android.remotepc.data.Constants;
import cz.bellaria.android.remotepc.network.ChatService;
import cz.bellaria.android.remotepc.network.SocketChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static cz.bellaria.android.remotepc.AppSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SocketChatServiceTest {

    @Test
    public void whatALoopbackServerSendsReachesTheHandlerInOrder() throws Exception {
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // The server listens on the service's own port with a backlog of 1, and leaving the try
        // block closes it.
        try (ServerSocket server = new ServerSocket(SocketChatService.SERVER_PORT, 1, loopback)) {
            SocketChatService service = new SocketChatService(handler);
            service.connect(loopback);
            Socket socket = server.accept();
            waitFor("the connection", () -> service.getState() == ChatService.STATE_CONNECTED);
            service.write("hello\n".getBytes(StandardCharsets.UTF_8));
            assertEquals('h', socket.getInputStream().read());

            byte[] json = "{\"A\":\"Se\"}".getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // NO_CHANGES produces no handler message: eight messages are expected for the whole
            // stream, and none of them comes from it.
            out.writeInt(ChatService.NO_CHANGES);
            out.writeInt(ChatService.HEADER_JSON);
            out.writeInt(json.length);
            out.write(json);
            // A screen is sent as width 2, height 1, then width times height ARGB ints.
            out.writeInt(ChatService.HEADER_SCREEN);
            out.writeInt(2);
            out.writeInt(1);
            out.writeInt(0xFF000000);
            out.writeInt(0xFFFFFFFF);
            // PAUSED arrives as a frame message whose obj is null, and END_OF_STREAM returns the
            // service to STATE_LISTEN.
            out.writeInt(ChatService.PAUSED);
            out.writeInt(ChatService.END_OF_STREAM);
            out.flush();
            waitFor("the end of the stream", () -> service.getState() == ChatService.STATE_LISTEN);
            waitFor("every message", () -> messages.size() == 8);
        }

        int[] what = new int[messages.size()];
        for (int i = 0; i < what.length; i++) what[i] = messages.get(i).what;
        assertArrayEquals(new int[]{Constants.MESSAGE_STATE_CHANGE, Constants.MESSAGE_DEVICE_NAME,
                Constants.MESSAGE_STATE_CHANGE, Constants.MESSAGE_READ, Constants.MESSAGE_SCREEN_SIZE,
                Constants.MESSAGE_READ_FRAME, Constants.MESSAGE_READ_FRAME, Constants.MESSAGE_STATE_CHANGE}, what);
        // The first state change is to CONNECTING and the second is to CONNECTED, with the device
        // name between them.
        assertEquals(ChatService.STATE_CONNECTING, messages.get(0).arg1);
        assertEquals(ChatService.STATE_CONNECTED, messages.get(2).arg1);
        Message read = messages.get(3);
        // The READ message carries the JSON bytes in obj and their count in arg1.
        assertEquals("{\"A\":\"Se\"}", new String((byte[]) read.obj, 0, read.arg1, StandardCharsets.UTF_8));
        assertEquals(2, messages.get(4).arg1);
        assertEquals(1, messages.get(4).arg2);
        assertArrayEquals(new int[]{0xFF000000, 0xFFFFFFFF}, (int[]) messages.get(5).obj);
        assertNull("a paused screen gives no frame", messages.get(6).obj);
        assertEquals(ChatService.STATE_LISTEN, messages.get(7).arg1);
    }
}
