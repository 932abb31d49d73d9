// Stand-in for Simple 3.x's simple.http.load.BasicService: a service loaded by name into a LoaderEngine;
// subclasses override process(). An exception from process() answers 500 unless the body has started.
package simple.http.load;

import java.io.IOException;
import simple.http.ProtocolHandler;
import simple.http.Request;
import simple.http.Response;
import simple.http.serve.Context;

public abstract class BasicService implements ProtocolHandler {
    protected Context context;

    public BasicService(Context context) {
        this.context = context;
    }

    public abstract void process(Request req, Response resp) throws Exception;

    public void handle(Request req, Response resp) {
        try {
            process(req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (!resp.isCommitted()) {
                    resp.commit(500);
                    resp.getPrintStream().println(e);
                }
            } catch (IOException ignored) {
                // the client went away
            }
        }
    }
}
