// Stand-in for Simple 3.x's simple.http.serve.HandlerFactory: turns a LoaderEngine into the
// ProtocolHandler a connection serves, finishing each response after the engine has handled it.
package simple.http.serve;

import java.io.IOException;
import simple.http.ProtocolHandler;
import simple.http.load.LoaderEngine;

public class HandlerFactory {
    public static ProtocolHandler getInstance(final LoaderEngine engine) {
        return (req, resp) -> {
            engine.handle(req, resp);
            try {
                resp.getPrintStream().flush();
                resp.getOutputStream().close();
            } catch (IOException e) {
                // the client went away
            }
        };
    }
}
