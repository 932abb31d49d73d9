/*
 * Lets XStream write and read the DList container. Marshalling writes each element as a child item
 * in enumeration order. Unmarshalling reads the children into a temporary LinkedList, then copies
 * them in the same order into a new DList. Each child's type comes from its class attribute or, if
 * that is absent, from its element name through the mapper. Any failure while unmarshalling is
 * printed and rethrown as a ConversionException.
 */
package com.cymelia.parc.pda.serialization;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.DList;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.AbstractCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;

public class DListConverter extends AbstractCollectionConverter {

    public DListConverter(Mapper mapper) {
        super(mapper);
    }

    /**
     * Only the exact DList class matches; subclasses are left to other converters.
     */
    public boolean canConvert(Class type) {
        return type.equals(DList.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer,
            MarshallingContext context) {
        // Items are read through the Container enumeration, and unmarshal adds them back in that
        // same order.
        Container collection = (Container) source;
        for (Enumeration iterator = collection.elements(); iterator.hasMoreElements();) {
            Object item = iterator.nextElement();
            writeItem(item, context, writer);
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        try {
            // The required type must have an accessible no-argument constructor; if it fails, the
            // catch block turns the error into a ConversionException.
            Class c= context.getRequiredType();
            Object o= c.newInstance();
            // If the created object is not a DList, null is returned and its children are never
            // read.
            if (o instanceof DList) {
                Collection collection= 
                    (Collection) createCollection(Class.forName("java.util.LinkedList"));
                populateCollection(reader, context, collection);

                LinkedList ll= (LinkedList) collection;
                ListIterator li= ll.listIterator();
                // we now have a linked list, and need a DList
                DList dl= (DList) o;
                while (li.hasNext()) dl.add(li.next());
                return dl;
            } else return null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConversionException("Cannot unmarshal DList", e);
        }

    }

    protected void populateCollection(HierarchicalStreamReader reader, UnmarshallingContext context, Collection collection) {
        while (reader.hasMoreChildren()) {
            // moveDown and moveUp must stay paired so the reader ends each pass back at the list
            // element.
            reader.moveDown();

            Object item = readItem(reader, context, collection);
            collection.add(item);

            reader.moveUp();
        }
    }

    protected Object readItem(HierarchicalStreamReader reader, UnmarshallingContext context, Object current) {
        // The class attribute is looked up under its mapper alias, so it is still found if that
        // system attribute has been renamed.
        String classAttribute = reader.getAttribute(mapper().aliasForSystemAttribute("class"));
        Class type;
        if (classAttribute == null) {
            type = mapper().realClass(reader.getNodeName());
        } else {
            type = mapper().realClass(classAttribute);
        }
        return context.convertAnother(current, type);
    }
}
