// Stand-in for the company's push server (the socket the app's NettyClient connects to, port 8888
// in MyApplication): a TCP server on 127.0.0.1 speaking line-delimited JSON (one UTF-8 JSON object
// per line). It reads the app's heartbeats (Gson of HeartBean, which carries no worker id, so every
// connected socket belongs to the logged-in worker) and pushes
// {"method":"NEWORDER"|"CANCELORDER"|"NEWER","code":200,"data":"<json text>"} to every connection.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServer {
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final AtomicInteger heartbeats = new AtomicInteger();

    public PushServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Accepts connections on a daemon thread. */
    public PushServer start() {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    clients.add(socket);
                    System.out.println("push: client connected " + socket.getRemoteSocketAddress());
                    daemon(() -> read(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return this;
    }

    public void stop() throws IOException {
        server.close();
        for (Socket s : clients) s.close();
        clients.clear();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Open connections now. */
    public int connections() {
        return clients.size();
    }

    /** Heartbeats received so far. */
    public int heartbeats() {
        return heartbeats.get();
    }

    /** Sends {"method":method,"code":200,"data":data} to every connection. */
    public void push(String method, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("method", method);
        message.addProperty("code", 200);
        message.addProperty("data", data);
        for (Socket s : clients) send(s, message);
    }

    private void read(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) continue;
                JsonObject json = gson.fromJson(line, JsonObject.class);
                if (json != null && json.has("data") && !json.has("method")) {
                    heartbeats.incrementAndGet();
                    JsonObject ack = new JsonObject();
                    ack.addProperty("method", "HEART");
                    ack.addProperty("code", 200);
                    ack.addProperty("data", "");
                    send(socket, ack);
                } else {
                    System.out.println("push: unknown message " + line);
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("push: connection ended " + e.getMessage());
        } finally {
            clients.remove(socket);
        }
    }

    private void send(Socket socket, JsonObject message) {
        try {
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                out.write((gson.toJson(message) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            clients.remove(socket);
        }
    }

    private static void daemon(Runnable body) {
        Thread t = new Thread(body, "push-server");
        t.setDaemon(true);
        t.start();
    }
}
