/*
 * Checks that JavaScript.eval exposes map entries as script variables, and that name-value pairs
 * after the map override them.
 */
package com.lanbetix.pda.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JavaScriptTest {

    @Test
    public void evaluatesWithBoundVariablesAndPairsOverridingThem() throws Exception {
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("a", 3);
        vars.put("b", 2);
        // 3 + 2*(3+2) = 13.
        assertEquals(13.0, ((Number) JavaScript.eval("a+b*(a+b)", vars)).doubleValue(), 0);
        // 30 + 20*(30+20) = 1030.
        assertEquals(1030.0, ((Number) JavaScript.eval("a+b*(a+b)", vars, "a", 30, "b", 20)).doubleValue(), 0);
    }
}
