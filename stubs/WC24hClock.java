// Stand-in for the word clock (a device): listens on 127.0.0.1 port 2424 and prints each datagram
// that it receives as the command letter followed by its values as numbers, e.g. "C 15 0 0".
// Run it with: java stubs/WC24hClock.java
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class WC24hClock {
    public static void main(String[] args) throws Exception {
        try (DatagramSocket socket = new DatagramSocket(2424, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("WC24h stand-in clock listening on 127.0.0.1:2424");
            byte[] buffer = new byte[64];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                StringBuilder line = new StringBuilder();
                line.append((char) buffer[0]);
                for (int i = 1; i < packet.getLength(); i++) {
                    line.append(' ').append(buffer[i] & 0xFF);
                }
                System.out.println(line);
            }
        }
    }
}
