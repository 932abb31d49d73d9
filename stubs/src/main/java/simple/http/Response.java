// Stand-in for Simple 3.x's simple.http.Response, over a JDK com.sun.net.httpserver exchange:
// headers are set with set() until the first byte of the body goes out; the body is streamed (chunked).
package simple.http;

import com.sun.net.httpserver.HttpExchange;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class Response {
    private final HttpExchange exchange;
    private final OutputStream out;
    private boolean committed;
    private PrintStream print;

    public Response(HttpExchange exchange) {
        this.exchange = exchange;
        this.out = new FilterOutputStream(exchange.getResponseBody()) {
            public void write(int b) throws IOException { commit(200); super.out.write(b); }
            public void write(byte[] b, int off, int len) throws IOException { commit(200); super.out.write(b, off, len); }
            public void flush() throws IOException { commit(200); super.flush(); }
            public void close() throws IOException { commit(200); super.close(); }
        };
    }

    /** Sets a response header; ignored once the body has started. */
    public void set(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public PrintStream getPrintStream() {
        if (print == null) print = new PrintStream(out, false);
        return print;
    }

    /** Sends the status line and headers, once. */
    public synchronized void commit(int status) throws IOException {
        if (committed) return;
        committed = true;
        if (!exchange.getResponseHeaders().containsKey("Content-Type"))
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, 0);
    }

    public boolean isCommitted() {
        return committed;
    }
}
