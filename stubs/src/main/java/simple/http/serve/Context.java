// Stand-in for Simple 3.x's simple.http.serve.Context: the context a LoaderEngine gives each service it
// loads. The services here use none of its members; it carries the directory the server runs in.
package simple.http.serve;

import java.io.File;

public class Context {
    private final File base;

    public Context(File base) {
        this.base = base;
    }

    public File getBasePath() {
        return base;
    }
}
