/*
 * A stand-in for the Wi-Fi LED controller, not the controller: it speaks the app's 22-byte frames
 * on 127.0.0.1 so that the app can run on this machine, and drives no light.
 *
 * Run: java stubs/LedController.java [port]   (default 8899)
 *
 * It prints a line for each frame it receives or answers. It keeps the data of the last type 1 or 2
 * frame (the live state), of each type 3 frame under its data unit 5 (the scene number) and of each
 * type 4 frame under its data unit 0 with the top bit cleared. It answers type 8 with the live
 * state, type 9 with the scene under the query's data unit 5 and type 10 with the DIY frame under
 * the query's data unit 0, each in a frame of the query's type, device and number; where nothing
 * is stored it answers nothing.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class LedController {
    private final ServerSocket server;
    private final Consumer<String> log;
    private byte[] live = new byte[10];
    private final Map<Integer, byte[]> scenes = new HashMap<>();
    private final Map<Integer, byte[]> diys = new HashMap<>();

    public LedController(int port, Consumer<String> log) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.log = log;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
        LedController controller = new LedController(port, System.out::println);
        System.out.println("LED controller stand-in on 127.0.0.1:" + controller.getPort());
        controller.serve();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Serves one connection at a time, and accepts again when the app goes.
     */
    public void serve() throws IOException {
        while (true) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                while (true) {
                    byte[] frame = new byte[22];
                    in.readFully(frame);
                    byte[] answer = answer(frame);
                    if (answer != null) {
                        out.write(answer);
                    }
                }
            } catch (IOException e) {
                if (server.isClosed()) {
                    throw e;
                }
            }
        }
    }

    private byte[] answer(byte[] frame) {
        print("recv", frame);
        byte[] data = Arrays.copyOfRange(frame, 12, 22);
        byte[] stored = null;
        switch (frame[4]) {
            case 1:
            case 2:
                live = data;
                break;
            case 3:
                scenes.put((int) data[5], data);
                break;
            case 4:
                diys.put(data[0] & 0x7f, data);
                break;
            case 8:
                stored = live;
                break;
            case 9:
                stored = scenes.get((int) data[5]);
                break;
            case 10:
                stored = diys.get(data[0] & 0xff);
                break;
        }
        if (stored == null) {
            return null;
        }
        byte[] answer = Arrays.copyOf(frame, 22);
        System.arraycopy(stored, 0, answer, 12, 10);
        print("sent", answer);
        return answer;
    }

    private void print(String what, byte[] frame) {
        StringBuilder line = new StringBuilder(what).append(" type=").append(frame[4])
                .append(" device=").append(frame[3]).append(" no=").append(frame[2] & 0xff).append(" data=");
        for (int i = 12; i < 22; i++) {
            line.append(String.format(i > 12 ? " %02x" : "%02x", frame[i]));
        }
        log.accept(line.toString());
    }
}
