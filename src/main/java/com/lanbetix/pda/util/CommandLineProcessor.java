package com.lanbetix.pda.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that processes commandline arguments in the form of param:value.
 * The parameters are split when the first delimiter is encountered.  The
 * delimiter can be chosen by the caller (for example "!").  An argument
 * without a delimiter is stored with an empty value.
 */

public class CommandLineProcessor {

	protected Map<String,String> m_map = new HashMap<String,String>();
	
	public static final String DEFAULT_DELIMITER = ":";
	
	public CommandLineProcessor(String[] args) {
		this(args,DEFAULT_DELIMITER);
	}
	
	public CommandLineProcessor(String[] args, String delimiter) {
		for (String arg : args) {
			// Only the first delimiter splits, so with ":" the argument "a:b:c" gives key "a" and
			// value "b:c".
			int index = arg.indexOf(delimiter);
			if (index < 0) {
				String key = arg;
				String value = "";
				// An argument without the delimiter maps to "", so getParam finds it and returns
				// "", not null.
				m_map.put(key, value);
			} else {
				String key = arg.substring(0,index);
				String value = arg.substring(index + delimiter.length());
				// A repeated key keeps the value from the last occurrence.
				m_map.put(key, value);
			}
		}

	}
	
	/**
	 * Get the value of the parameter with the given name.  If
	 * no such parameter was provided in the arguments, return null.
	 */
	public String getParam(String name) {
		return m_map.get(name);
	}

	public String getParam(String name, String defaultValue) {
		String result = getParam(name);
		// The default applies only to absent keys, never to keys given with an empty value.
		if (result == null) {
			return defaultValue;
		}
		return result;
	}
	
	
}
