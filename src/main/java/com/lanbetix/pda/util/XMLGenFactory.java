/*
 * Builds one shared XStream when the class loads, limiting the types it will handle to the listed
 * package and class patterns, adding IXMLCloneableConverter and SparseVector's annotations;
 * getGenerator and getParser both return that same instance.
 */
package com.lanbetix.pda.util;

import com.lanbetix.numerics.SparseVector;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.JVM;

public class XMLGenFactory {

    private static XStream xstream;

    
    static {
        xstream = new XStream();
        xstream.allowTypesByWildcard(new String[] {"com.lanbetix.**", "com.cymelia.**", "LorroNo.**", "AlriNex.**", "com.objectspace.jgl.**", "java.awt.Rectangle"});
        
        xstream.registerConverter(new IXMLCloneableConverter(xstream.getMapper(),new JVM().bestReflectionProvider()));
        xstream.processAnnotations(SparseVector.class);
     }

    public static XStream getGenerator() {
        return xstream;
    }

public static XStream getParser() {
        
        return getGenerator();
    }
}
