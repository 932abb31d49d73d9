// Stand-in for Simple 3.x's simple.http.Request, over a JDK com.sun.net.httpserver exchange:
// query and url-encoded form parameters, the request body, its content type and the client address.
package simple.http;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import simple.util.net.MimeType;
import simple.util.net.Parameters;

public class Request {
    private final HttpExchange exchange;
    private Parameters parameters;
    private InputStream body;

    public Request(HttpExchange exchange) {
        this.exchange = exchange;
        this.body = exchange.getRequestBody();
    }

    /** Query parameters, then those of an application/x-www-form-urlencoded body (which is read). */
    public Parameters getParameters() throws IOException {
        if (parameters == null) {
            parameters = new Parameters();
            parameters.parse(exchange.getRequestURI().getRawQuery());
            MimeType type = getMimeType();
            if (type != null && type.toString().toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                byte[] form = body.readAllBytes();
                parameters.parse(new String(form, StandardCharsets.ISO_8859_1));
                body = new ByteArrayInputStream(form);
            }
        }
        return parameters;
    }

    public InputStream getInputStream() {
        return body;
    }

    /** The Content-Type of the body, or null when there is none. */
    public MimeType getMimeType() {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type == null ? null : new MimeType(type);
    }

    public String getPath() {
        return exchange.getRequestURI().getPath();
    }

    public InetAddress getInetAddress() {
        return exchange.getRemoteAddress().getAddress();
    }

    /** The request line and headers, as received. */
    public String toString() {
        StringBuilder sb = new StringBuilder(exchange.getRequestMethod()).append(' ')
            .append(exchange.getRequestURI()).append(' ').append(exchange.getProtocol()).append("\r\n");
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet())
            for (String v : e.getValue())
                sb.append(e.getKey()).append(": ").append(v).append("\r\n");
        return sb.append("\r\n").toString();
    }
}
