/*
 * Evaluates a JavaScript expression after putting one var declaration in front of it for each
 * supplied variable. A single script engine is fetched by name on the first call and reused for
 * every later one.
 */
package com.lanbetix.pda.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/** This class provides utilities for handling JavaScript. 
 */
public class JavaScript
{
	private static ScriptEngineManager m_seManager = new ScriptEngineManager();
	protected static ScriptEngine m_se;
	
	/** Evaluate a given expression with given variable binding.
	 * Extra variables may be given in args as name/value pairs.
	 */
	public static Object eval(String expr, Map<String, Object> varTable, Object... args) throws ScriptException
	{
		if (m_se == null) m_se = m_seManager.getEngineByName("JavaScript");
		StringBuilder sb = new StringBuilder();
		if (varTable != null) {
			Iterator<Map.Entry<String, Object>> iter = varTable.entrySet().iterator();
			Map.Entry<String, Object> entry;
			while (iter.hasNext()) {
				entry = iter.next();
				// Values are joined in through their string form without quotes, so the string
				// "2+1" becomes the code a=2+1, and any string value is read as code.
				sb.append("var ").append(entry.getKey()).append("=").append(entry.getValue()).append(";\n");
			}
		}
		if (args != null) {
			for (int i=0; i<args.length; i+=2) {
				// args must alternate name and value. An odd count throws
				// ArrayIndexOutOfBoundsException when it reads args[i+1].
				sb.append("var ").append(args[i]).append("=").append(args[i+1]).append(";\n");
			}
		}
		sb.append(expr);
		Object result = m_se.eval(sb.toString());
		return result;
	}
	
	/** A test method
	 */
	public static void main(String[] args) throws ScriptException
	{
		String expr = "a+b*(a+b)";
		Map<String, Object> varTable = new HashMap<String, Object>();
		varTable.put("a", 3);
		varTable.put("b", 2);
		System.out.println(eval(expr, varTable));
		System.out.println(eval(expr, null, "a", "3", "b", "2"));
		System.out.println(eval(expr, null, "a", "2+1", "b", "2"));
		// The args declarations come after the table's, so they win: 30+20*(30+20) gives 1030,
		// while each line above gives 13.
		System.out.println(eval(expr, varTable, "a", 30, "b", 20));
	}

}
