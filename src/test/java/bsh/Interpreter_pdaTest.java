/*
 * Runs Interpreter_pda on its own thread with a console whose reader holds a single statement and
 * whose outputs all go to one discarded buffer, then checks that the interpreter loop returns once
 * the reader hits end of input.
 */
package bsh;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

/** The console's interpreter loop, fed from a console whose input is a fixed text. */
public class Interpreter_pdaTest {

    @Test
    public void theLoopEndsWhenTheConsoleInputEnds() throws Exception {
        final PrintStream out = new PrintStream(new ByteArrayOutputStream());
        ConsoleInterface console = new ConsoleInterface() {
            final Reader in = new StringReader("x = 1;\n");
            public Reader getIn() { return in; }
            public PrintStream getOut() { return out; }
            public PrintStream getErr() { return out; }
            public void println(Object o) { out.println(o); }
            public void print(Object o) { out.print(o); }
            public void error(Object o) { out.println(o); }
        };
        Thread shell = new Thread(new Interpreter_pda(console), "beanShell");
        // Made a daemon so a loop that never returns cannot keep the JVM running; join waits at
        // most 10 seconds, after which a live thread fails the assert.
        shell.setDaemon(true);
        shell.start();
        shell.join(10000);
        assertFalse(shell.isAlive());
    }
}
