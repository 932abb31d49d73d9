package com.lanbetix.pda.util;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Reads and writes IXMLCloneable objects field by field, and rebuilds their transient fields
 * (which XML does not hold) once an object has been read back.
 */
public class IXMLCloneableConverter extends ReflectionConverter {

    public IXMLCloneableConverter(Mapper mapper, ReflectionProvider reflectionProvider) {
        super(mapper, reflectionProvider);
    }

    public boolean canConvert(Class type) {
        return type != null && IXMLCloneable.class.isAssignableFrom(type) && super.canConvert(type);
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Object result = super.unmarshal(reader, context);
        ((IXMLCloneable) result).setupTransients();
        return result;
    }
}
