/*
 * Holds the stack of open deserializers for one parse and a registry from tokens to classes. Each
 * lookup by token creates a new instance, and an unknown token gets a BaseDeserializer.
 */
package com.cymelia.parc.pda.serialization;

import java.util.List;
import java.util.Vector;

public class DeserializationContext
{
    private List mStack= new Vector();
    private SerializationRegistry mReg= new SerializationRegistry();


    public void registerDeserializer(String token, Class dserCls) {
        mReg.registerDeserializer(token, dserCls);
    }
    
    public IDeserializer getDeserializer(String token) throws Exception {
        IDeserializer idser= mReg.getDeserializer(token);
        if (idser == null)
            idser= new BaseDeserializer();
        return idser;
    }

    public void pushDeserializer(IDeserializer dser) {
        mStack.add(dser);
    }
    
    /**
     * Reads the top without removing it; like popDeserializer, it returns null when the stack is
     * empty.
     */
    public IDeserializer getDeserializer() {
        if (mStack.size() == 0)
            return null;
        else
            return (IDeserializer) mStack.get(mStack.size()-1);
    }

    public IDeserializer popDeserializer() {
        if (mStack.size() == 0)
            return null;
        else
            return (IDeserializer) mStack.remove(mStack.size()-1);
    }
}
