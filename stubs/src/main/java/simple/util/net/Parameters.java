// Stand-in for Simple 3.x's simple.util.net.Parameters: name/value pairs decoded from a query string
// or an application/x-www-form-urlencoded body.
package simple.util.net;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Parameters {
    private final Map<String, List<String>> values = new LinkedHashMap<>();

    /** Adds the pairs of "a=1&amp;b=x+y"; null or empty text adds nothing. */
    public void parse(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    /** The first value of the parameter, or null. */
    public String getParameter(String name) {
        List<String> v = values.get(name);
        return v == null ? null : v.get(0);
    }

    /** The parameter as an int; a missing or malformed value throws NumberFormatException. */
    public int getInteger(String name) {
        String v = getParameter(name);
        return Integer.parseInt(v == null ? null : v.trim());
    }
}
