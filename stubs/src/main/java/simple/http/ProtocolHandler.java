// Stand-in for Simple 3.x's simple.http.ProtocolHandler: what a connection hands each HTTP request to.
package simple.http;

public interface ProtocolHandler {
    void handle(Request req, Response resp);
}
