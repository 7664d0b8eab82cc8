/*
 * Stand-in for the game's own servers (ace.game.ui): the game server that CO talks to over a
 * socket, the login server's sid check that RC.logincheck asks, and the asset host that RC
 * downloads pictures and music from. The game server answers as the JVM's SOCKS proxy (version
 * 4) on 127.0.0.1, so CO's connections to its fixed addresses reach it and none leaves this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServers {

    /** The folder the asset host serves: /res/pic1/bg01.png is stubs/assets/pic1/bg01.png. */
    public static final File ASSETS = new File("stubs/assets");

    /** The address and port of each game server that CO asked for. */
    public final List<String> reached = new CopyOnWriteArrayList<String>();
    /** Every line the game server got: the login requests and what the game sent after them. */
    public final List<String> got = new CopyOnWriteArrayList<String>();
    private final Accounts accounts;
    private final List<ServerSocket> servers = new CopyOnWriteArrayList<ServerSocket>();
    private final List<Socket> links = new CopyOnWriteArrayList<Socket>();

    GameServers(Accounts accounts) {
        this.accounts = accounts;
    }

    public static void register(Stands s) throws IOException {
        GameServers g = new GameServers(s.accounts);
        s.game = g;
        s.host.route("/minipaygw-dep/wjjh/uclogin", g::loginCheck);
        s.host.route("/res/", g::asset);
        g.listen();
    }

    /** "OK" for a sid that the SDK server stand-in issued and that is still live, else "NO". */
    void loginCheck(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        String sid = q != null && q.startsWith("sid=") ? q.substring(4) : null;
        String answer = accounts.session(sid) != null ? "OK" : "NO";
        StubHost.reply(ex, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** /res/pic<EXV>/<name>.png (4-character name) and /res/music/<name> from ASSETS; 404 else. */
    void asset(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File f = null;
        if (path.matches("/res/(pic[0-9]+/[A-Za-z0-9]{4}\\.png|music/[A-Za-z0-9._-]+)")) {
            f = new File(ASSETS, path.substring(5));
        }
        if (f == null || !f.isFile()) {
            StubHost.reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StubHost.reply(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream",
                Files.readAllBytes(f.toPath()));
    }

    private void listen() throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        servers.add(server);
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(server.getLocalPort()));
        System.setProperty("socksProxyVersion", "4");
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket link = server.accept();
                    links.add(link);
                    Thread l = new Thread(() -> talk(link));
                    l.setDaemon(true);
                    l.start();
                }
            } catch (IOException stopped) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * The link opens with a SOCKS 4 connect request for the game server's address; it is granted.
     * The first line is then the login request "LOGIN <sid> <server>"; the answer is "OK <name>" for
     * the sid's account or "NO". Every line after it is kept in got.
     */
    private void talk(Socket link) {
        try {
            DataInputStream socks = new DataInputStream(link.getInputStream());
            socks.readUnsignedShort();
            int port = socks.readUnsignedShort();
            byte[] ip = new byte[4];
            socks.readFully(ip);
            while (socks.readByte() != 0) {
            }
            reached.add(InetAddress.getByAddress(ip).getHostAddress() + ":" + port);
            OutputStream out = link.getOutputStream();
            out.write(new byte[] { 0, 90, 0, 0, 0, 0, 0, 0 });
            BufferedReader in = new BufferedReader(new InputStreamReader(socks, StandardCharsets.UTF_8));
            String login = in.readLine();
            if (login == null) {
                return;
            }
            got.add(login);
            String[] p = login.split(" ");
            Accounts.Account a = p.length > 1 && p[0].equals("LOGIN") ? accounts.session(p[1]) : null;
            out.write(((a != null ? "OK " + a.name : "NO") + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            for (String line; (line = in.readLine()) != null;) {
                got.add(line);
            }
        } catch (IOException closed) {
        } finally {
            links.remove(link);
            try {
                link.close();
            } catch (IOException e) {
            }
        }
    }

    /** Stops the game server: no new links, and the open ones break. */
    public void stop() {
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        for (Socket s : links) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }
}
