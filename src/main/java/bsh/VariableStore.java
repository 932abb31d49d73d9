/*
 * Builds the display text for interpreter results and binds the objects shown to generated
 * variable names so they can be referenced later. get is the entry point. An IPPDRoot object is
 * named by its toString. An instance of a registered class gets a name cached in an identity map,
 * made from a class abbreviation plus a generated id. Containers also list their elements by
 * calling get recursively, up to a cap. When an interpreter has been set, every object named this
 * way is also stored as a variable in it. All state is static and shared by every caller.
 */
package bsh;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.lanbetix.pda.imageUtils.MatrixByte2D;
import com.lanbetix.pda.imageUtils.MatrixInt2D;
import com.lanbetix.pda.imageUtils.MatrixLong2D;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;

/**
 *  This class is used to store certain variables for easier access.
 */
public class VariableStore
{
	/**
	 * Keyed by identity rather than equals, so equal but distinct objects get separate names, and
	 * one object keeps the same name across calls.
	 */
	public static IdentityHashMap<Object, String> m_store =
        new IdentityHashMap<Object, String>();
	/**
	 * Holds abbreviations per exact class; getAbbreviatedName fills in missing entries lazily.
	 */
	protected static HashMap<Class, String> m_classAbbreviations = new HashMap<Class, String>();
	private static Interpreter_pda m_interpreter = null;
	private static HashSet<Class> m_registeredClasses = new HashSet<Class>();
	/**
	 * Limits how many elements are listed per container; because get recurses, the limit applies
	 * again at each level of nesting.
	 */
	private static int MAX_LIST_NUM = 100;

	static
	{
		VariableStore.registerClasses(IPPDRoot.class,
				MatrixByte2D.class, MatrixInt2D.class, MatrixLong2D.class,
			    DList.class,
			    OrderedSet.class,
			    Collection.class,
				Image.class);

		// setAbbreviatedName also registers the class, so BufferedImage ends up registered
		// explicitly as well as through Image.
		VariableStore.setAbbreviatedName(DList.class, "DList");
		VariableStore.setAbbreviatedName(BufferedImage.class, "BImg");
	}
	
	public static void registerClasses(Class... classes)
	{
		for (Class c : classes)
			registerClass(c);
	}
	
	public static void unregisterClasses(Class ... classes)
	{
		for (Class c : classes)
			unregisterClass(c);
	}

	public static void registerClass(Class c)
	{
		m_registeredClasses.add(c);
	}

	public static void unregisterClass(Class c)
	{
		m_registeredClasses.remove(c);
	}

	/**
	 * Matching uses isInstance, so subclasses and implementers of a registered type also match,
	 * e.g. any List through Collection.
	 */
	public static boolean isClassRegistered(Object o)
	{
		for (Class c : m_registeredClasses)
			if (c.isInstance(o))
				return true;

		return false;
	}

	public static String unsetAbbreviatedName(Class c)
	{
		String retValue = m_classAbbreviations.get(c);
		m_classAbbreviations.remove(c);
		return retValue;
	}

	public static void setAbbreviatedName(Class c, String abbrev)
	{
		m_classAbbreviations.put(c, abbrev);
		// Any class given an abbreviation is therefore treated as registered by get.
		registerClass(c); // Register the class if it's abbreviated
	}

	public static String getAbbreviatedName(Class c)
	{
		String abbrev = m_classAbbreviations.get(c);
		if (abbrev == null)
		{
            String _className  = c.getName();
            // Create an abbreviation from the class' name and store it
            StringBuilder sb = new StringBuilder(16);

            String[] _packageHierarchy = _className.split("\\."); // Split name on '.'
            
            // Example: for MatrixInt2D in com.lanbetix.pda.imageUtils, the package letters give
            // "clpi" and the capitals and digits give "MI2D", so the result is "clpiMI2D".
            // IPPDRoot types skip the package prefix.
            if (!IPPDRoot.class.isAssignableFrom(c))
            for (int i = 0; i < _packageHierarchy.length-1; i++)
            	sb.append(_packageHierarchy[i].charAt(0)); //First letter of package name
            
            _className = _packageHierarchy[_packageHierarchy.length-1]; // Class name
            // Now scan the name for uppercase letters to create the abbreviation
            for (char ch : _className.toCharArray())
                if (Character.isUpperCase(ch) || Character.isDigit(ch) || ch == '_')
                    sb.append(ch);
            abbrev = sb.toString();
            // Caches the result, which also registers the class.
            setAbbreviatedName(c, abbrev);
            return abbrev;
		}
		else
			return abbrev;
	}
	
	public static void setMaxListNum(int i)
	{
		MAX_LIST_NUM = i;
	}
	
	public static int getMaxListNum()
	{
		return MAX_LIST_NUM;
	}

	/**
	 *  Load the object into the variable store.
	 *
	 *  @param  o           the object to add to the variable store.
	 *
	 *  @return             null if the object is null, otherwise the
	 *                      string shown for the object.
	 */
	@SuppressWarnings({ "unchecked" })
	public static String get(Object o)
	{
		if (o == null)
			return null;
		else if (o instanceof IPPDRoot)
		{
			// IPPDRoot is checked before registration, and its current toString serves as both the
			// display text and the variable name, re-stored on every call.
			IPPDRoot ippdroot = (IPPDRoot) o;
			String id_string = ippdroot.toString();
			m_store.put(o, id_string);
			if (m_interpreter != null)
				m_interpreter.setVariable(id_string, o);
			return id_string;
		}
		else if (isClassRegistered(o) == true)
		{
			String result = m_store.get(o);
			if (result == null)
			{
				String abbrev = getAbbreviatedName(o.getClass());
				// The id is generated only when the object has no stored name yet.
				result = abbrev + PPDRoot.generateId();
				m_store.put(o, result);
			}
			if (m_interpreter != null)
				m_interpreter.setVariable(result, o);

			if (o instanceof DList)
			{
				DList dl = (DList) o;
				int size = dl.size();
				StringBuilder sb = new StringBuilder(result);
				sb.append("[").append(size).append("] { ");
				// Example: with a limit of 2 and three elements named x, y, z, the text becomes
				// "DList7[3] { x, y, ...  }".
				int numToList = Math.min(MAX_LIST_NUM, size);
				for (int i = 0; i < numToList; i++)
				{
					String itemi = get(dl.at(i));
					sb.append(itemi).append(", ");
				}
				if (size > numToList)
					sb.append("... ");
				sb.append(" }");
				result = sb.toString();
			}

			if (o instanceof OrderedSet)
			{
				OrderedSet os = (OrderedSet) o;
				int size = os.size();
				StringBuilder sb = new StringBuilder(result);
				sb.append("[").append(size).append("] { ");
				int numToList = Math.min(MAX_LIST_NUM, size);
				int i = 0;
				// Stops at the limit or at the end of the enumeration, whichever comes first.
				for (Enumeration iterator = os.elements(); iterator.hasMoreElements() && i < numToList; i++)
				{
					String itemi = get(iterator.nextElement());
					sb.append(itemi).append(", ");
				}
				if (size > numToList)
					sb.append("... ");
				sb.append(" }");
				return result = sb.toString();
			}
			else if (o instanceof Collection)
			{
				Collection coll = (Collection) o;
				int size = coll.size();
				StringBuilder sb = new StringBuilder(result);
				sb.append("[").append(size).append("] { ");
				int numToList = Math.min(MAX_LIST_NUM, size);
				for (Object item : coll)
				{
					if (numToList <= 0)
						break; // Enough.
					String item_string = get(item);
					sb.append(item_string).append(", ");
					numToList--;
				}
				if (MAX_LIST_NUM < size)
					sb.append("... ");

				sb.append(" }");
				return result = sb.toString();
			}
			else if (o instanceof Iterable)
			{
				Iterable itrbl = (Iterable) o;
				StringBuilder sb = new StringBuilder(result);
				// A plain Iterable has no size, so the count shows "[??]", and "... " is added
				// only once an element past the limit is reached.
				sb.append("[??] { ");
				int numToList = MAX_LIST_NUM;
				for (Object item : itrbl)
				{
					if (numToList <= 0)
					{
						sb.append("... ");
						break; // Enough.
					}
					String item_string = get(item);
					sb.append(item_string).append(", ");
					numToList--;
				}
				sb.append(" }");
				return result = sb.toString();
			}
			else
				return result;
		}
		else
			return o.toString();
	}


	/**
	 *  @param interpreter The interpreter to set.
	 */
	public static void setInterpreter(Interpreter_pda interpreter)
	{
		// Without this, get still builds names but sets no interpreter variables;
		// Interpreter_pda.run sets it.
		m_interpreter = interpreter;
	}


	/**
	 *  Clear the variable store.
	 */
	public static void clearVariableStore()
	{
		// Objects get fresh names afterwards, while variables already set in the interpreter
		// remain.
		m_store = new IdentityHashMap<Object, String>();
	}
}
