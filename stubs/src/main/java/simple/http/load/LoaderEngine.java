// Stand-in for Simple 3.x's simple.http.load.LoaderEngine: loads services by class name (constructor
// taking a Context) and links request-path patterns ("*" matches any run of characters) to them.
package simple.http.load;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import simple.http.ProtocolHandler;
import simple.http.Request;
import simple.http.Response;
import simple.http.serve.Context;

public class LoaderEngine implements ProtocolHandler {
    private final Context context = new Context();
    private final Map<String, ProtocolHandler> services = new LinkedHashMap<>();
    private final Map<Pattern, String> links = new LinkedHashMap<>();

    public void load(String name, String className) throws ReflectiveOperationException {
        Class<?> type = Class.forName(className);
        services.put(name, (ProtocolHandler) type.getConstructor(Context.class).newInstance(context));
    }

    public void link(String pattern, String name) {
        String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
        links.put(Pattern.compile(regex), name);
    }

    /** Hands the request to the service linked to the first pattern its path matches; else 404. */
    public void handle(Request req, Response resp) {
        String path = req.getPath();
        for (Map.Entry<Pattern, String> link : links.entrySet()) {
            ProtocolHandler service = services.get(link.getValue());
            if (service != null && link.getKey().matcher(path).matches()) {
                service.handle(req, resp);
                return;
            }
        }
        try {
            resp.commit(404);
        } catch (IOException ignored) {
            // the client went away
        }
    }
}
