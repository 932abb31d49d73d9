// Stand-in for Simple 3.x's simple.http.connect.Connection: serves HTTP on a server socket's port.
package simple.http.connect;

import java.io.IOException;
import java.net.ServerSocket;

public interface Connection {
    void connect(ServerSocket socket) throws IOException;
}
