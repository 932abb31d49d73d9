// Stand-in for Simple 3.x's simple.http.serve.Context: the context a LoaderEngine gives each service it
// loads. The services here use none of its members, so it carries nothing.
package simple.http.serve;

public class Context {
}
