// Stand-in for the game's server (error reports and compressed logs, BuildConfig.serverUrl): a
// plain HTTP server on this machine (127.0.0.1, a free port, started on first use). It keeps
// every request it receives and answers 200 "OK" under /service, 404 elsewhere.
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GameServer {
    /** One request as received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String contentType;
        public final byte[] body;

        Request(String method, String path, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static ServerSocket socket;
    private static final List<Request> requests = new ArrayList<>();

    private GameServer() {
    }

    /** The server's base URL, e.g. "http://127.0.0.1:40123/service"; starts it on first call. */
    public static synchronized String url() {
        if (socket == null) {
            try {
                socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread accept = new Thread(GameServer::acceptLoop, "game-server");
            accept.setDaemon(true);
            accept.start();
        }
        return "http://127.0.0.1:" + socket.getLocalPort() + "/service";
    }

    /** A copy of the requests received so far, oldest first. */
    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clear() {
        synchronized (requests) {
            requests.clear();
        }
    }

    private static void acceptLoop() {
        while (true) {
            try {
                final Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "game-server-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                String[] parts = requestLine.split(" ");
                int length = 0;
                String contentType = null;
                boolean close = false;
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                    String value = line.substring(colon + 1).trim();
                    if (name.equals("content-length")) {
                        length = Integer.parseInt(value);
                    } else if (name.equals("content-type")) {
                        contentType = value;
                    } else if (name.equals("connection") && value.equalsIgnoreCase("close")) {
                        close = true;
                    }
                }
                byte[] body = new byte[length];
                int read = 0;
                while (read < length) {
                    int n = in.read(body, read, length - read);
                    if (n < 0) {
                        return;
                    }
                    read += n;
                }
                String path = parts.length > 1 ? parts[1] : "/";
                synchronized (requests) {
                    requests.add(new Request(parts[0], path, contentType, body));
                }
                boolean known = path.startsWith("/service/");
                byte[] answer = (known ? "OK" : "Not Found").getBytes(StandardCharsets.UTF_8);
                String head = "HTTP/1.1 " + (known ? "200 OK" : "404 Not Found") + "\r\n"
                        + "Content-Type: text/plain; charset=utf-8\r\n"
                        + "Content-Length: " + answer.length + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(answer);
                out.flush();
                if (close) {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // The client went away or sent something that is not HTTP: drop the connection.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }
}
