/*
 * Maps element tokens to deserializer classes and creates a new instance for each lookup,
 * returning null for an unknown token.
 */
package com.cymelia.parc.pda.serialization;

import java.util.Hashtable;

public class SerializationRegistry
{
    private Hashtable dsers= new Hashtable();

    public void registerDeserializer(String token, Class deserCls) {
        // Registering a token a second time replaces its earlier class.
        dsers.put(token, deserCls);
    }

    public IDeserializer getDeserializer(String token) throws Exception {
        Class cls= (Class) dsers.get(token);
        if (cls != null)
            return (IDeserializer) cls.newInstance();
        else
            return null;
    }

    /**
     * Same lookup as getDeserializer, so each call also returns a new instance.
     */
    public IDeserializer getDeserializerObject(String token) throws Exception {
        Class cls= (Class) dsers.get(token);
        if (cls != null)
            return (IDeserializer) cls.newInstance();
        else
            return null;
    }
}
