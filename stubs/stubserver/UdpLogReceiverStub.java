// Stand-in for the XCK UDP flow-log server: prints and keeps each datagram received on 127.0.0.1:18082.
package stubserver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UdpLogReceiverStub {
    public static final int PORT = 18082;
    /** The text of each datagram received, in order. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();
    private static DatagramSocket socket;

    public static synchronized void start() {
        if (socket != null) return;
        try {
            socket = new DatagramSocket(PORT, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[65536];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (Exception e) {
                    System.out.println("[UdpLogReceiverStub] stopped: " + e);
                    return;
                }
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                System.out.println("[UdpLogReceiverStub] " + text);
                messages.add(text);
            }
        }, "udp-log-receiver");
        thread.setDaemon(true);
        thread.start();
        System.out.println("[UdpLogReceiverStub] listening on 127.0.0.1:" + PORT);
    }
}
