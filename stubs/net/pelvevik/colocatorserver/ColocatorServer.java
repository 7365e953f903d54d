// Stand-in for the colocator server (the library's wss://<key>.colocator.net:443/socket/<key>
// endpoint), which can't be had: a WebSocket (RFC 6455) server over TLS on 127.0.0.1, JDK only.
// It reads the library's ClientMessages (one per binary frame) and answers each with a
// ServerMessage carrying its current Android settings. Its certificate is made by the JDK's
// keytool when it starts; clientContext() trusts it. Point the library at it with
// CoLocator.init(application, "127.0.0.1:" + port + "/socket", key). The start command runs it
// under the endpoint's own name instead, on the address that the hosts file gives it, with the
// backend stand-in's key.
package net.pelvevik.colocatorserver;

import com.squareup.wire.Wire;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;

public final class ColocatorServer implements AutoCloseable {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final char[] PASSWORD = "colocator".toCharArray();
    private static KeyStore keyStore;

    /** Every ClientMessage received, in order. */
    public final List<ClientMessage> received = new CopyOnWriteArrayList<>();
    /** Connections opened and closed so far. */
    public final AtomicInteger opened = new AtomicInteger();
    public final AtomicInteger closed = new AtomicInteger();
    /** The settings sent with every answer; null sends none. */
    public volatile AndroidSettings settings;

    private final ServerSocket serverSocket;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    /** Listens on 127.0.0.1:port (0 for a free port). */
    public ColocatorServer(int port) throws Exception {
        this(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), ownContext());
    }

    /** Listens on the address with the key of the given context (the start command's, under the endpoint's name). */
    public ColocatorServer(InetSocketAddress address, SSLContext context) throws Exception {
        serverSocket = context.getServerSocketFactory().createServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(address);
        Thread acceptor = new Thread(this::accept, "ColocatorServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static SSLContext ownContext() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD);
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** A client context that trusts this server's certificate (for SSLContext.setDefault). */
    public static SSLContext clientContext() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    /** A key pair for 127.0.0.1, made once per JVM by keytool. */
    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("colocator").toFile();
            File file = new File(dir, "server.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "colocator",
                    "-keyalg", "EC", "-validity", "2", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            file.delete();
            dir.delete();
            keyStore = store;
        }
        return keyStore;
    }

    /** Waits until at least count messages have arrived; false on timeout. */
    public boolean await(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return received.size() >= count;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                Thread connection = new Thread(() -> serve(socket), "ColocatorServer-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String key = null;
            String requestLine = readLine(in);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = line.substring(colon + 1).trim();
                }
            }
            if (key == null || !requestLine.startsWith("GET ")) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            opened.incrementAndGet();

            DataInputStream data = new DataInputStream(in);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int first = data.readUnsignedByte();
                int second = data.readUnsignedByte();
                long length = second & 0x7F;
                if (length == 126) {
                    length = data.readUnsignedShort();
                } else if (length == 127) {
                    length = data.readLong();
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    data.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                data.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i & 3];
                }
                int opcode = first & 0x0F;
                if (opcode == 0x8) {
                    write(out, 0x8, new byte[0]);
                    break;
                } else if (opcode == 0x9) {
                    write(out, 0xA, payload);
                } else if (opcode == 0x0 || opcode == 0x2) {
                    message.write(payload);
                    if ((first & 0x80) != 0) {
                        ClientMessage clientMessage = new Wire().parseFrom(message.toByteArray(), ClientMessage.class);
                        message.reset();
                        received.add(clientMessage);
                        ServerMessage answer = new ServerMessage.Builder()
                                .androidSettings(settings)
                                .clientKey(clientMessage.clientKey)
                                .deviceId(clientMessage.deviceId)
                                .sentTimestamp(System.currentTimeMillis())
                                .build();
                        write(out, 0x2, answer.toByteArray());
                    }
                }
            }
        } catch (Exception e) {
            // The connection ended.
        } finally {
            sockets.remove(socket);
            closed.incrementAndGet();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Server frames are not masked. */
    private static synchronized void write(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length < 65536) {
            frame.write(126);
            frame.write(payload.length >>> 8);
            frame.write(payload.length & 0xFF);
        } else {
            frame.write(127);
            frame.write(ByteBuffer.allocate(8).putLong(payload.length).array());
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    /** Stops listening and drops every open connection. */
    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }
}
