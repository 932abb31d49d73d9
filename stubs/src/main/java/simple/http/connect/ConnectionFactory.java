// Stand-in for Simple 3.x's simple.http.connect.ConnectionFactory, handing on to the JDK's
// com.sun.net.httpserver: connect() takes over the port of the given server socket and serves each
// request on a pooled thread until the program ends.
package simple.http.connect;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import simple.http.ProtocolHandler;
import simple.http.Request;
import simple.http.Response;

public class ConnectionFactory {
    public static Connection getConnection(final ProtocolHandler handler) {
        return socket -> {
            InetSocketAddress address = new InetSocketAddress(socket.getInetAddress(), socket.getLocalPort());
            socket.close();
            HttpServer server = HttpServer.create(address, 50);
            server.createContext("/", exchange -> {
                try {
                    handler.handle(new Request(exchange), new Response(exchange));
                } finally {
                    exchange.close();
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        };
    }
}
