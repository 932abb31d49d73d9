/*
 * Sets, reads and prints the attributes of arbitrary objects through reflection, matching each
 * attribute both to public "set"/"get" methods built from its name and to fields. Each typed
 * SetObjectAttribute overload first tries a void setter whose parameter is exactly that primitive
 * type, found by FindSetMethod and called through InvokeMethod. If that fails, it writes a public
 * non-final field of the same exact type, found by FindTypedField, and reports the outcome as a
 * boolean instead of throwing. getObjectAttribute works the other way round: it reads the field
 * first and, when that fails, calls a getter whose name comes from simplerFieldName. printObject
 * walks the class hierarchy and passes each declared field to printField, which reads public
 * fields directly and reaches the others through the same getter lookup. All methods are static
 * and share no state.
 */
package com.cymelia.parc.pda.javaReflection;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** The class <b>ObjectFieldOps</b> defines a set of static helper methods for
 * Java <b>reflection</b> and <b>naming convention</b> handling such as manipulation of local
 * method and field names, of the form <i>"m_..."</i> (e.g. <i>"m_myField"</i>) converted for example to <i>"MyField"</i>, and support for accessing objects in a uniform way whether
 * implemented by fields or by <i>"get/set"</i> methods.
 */
public final class ObjectFieldOps  {
    /* set: primitive cases */
    public static boolean SetObjectAttribute (Object target, String str_attributeName, boolean b_value) {
        // The setter is matched on the exact primitive parameter, so a method taking the wrapper
        // Boolean is not found; the attribute name is appended to "set" unchanged, so "Visible"
        // looks for setVisible.
        Method theMethod = FindSetMethod (target, str_attributeName, boolean.class);
        if (theMethod != null) {
            Boolean[] arg = new Boolean[1];
            arg[0] = new Boolean (b_value);
            // A setter that throws, or cannot be called, does not end the attempt; control falls
            // through to the field write, so the field may still be written after a setter ran
            // partway.
            if (InvokeMethod (theMethod, target, arg))
                return true;
        }
        // The same attribute name is used unchanged as the field name, so "Visible" only matches a
        // public field spelled exactly "Visible".
        Field theField = FindTypedField (target, str_attributeName, boolean.class);
        if (theField == null)
            return false;
        try {
            // An access refusal and a rejected argument are both reported as false rather than
            // propagated.
            theField.setBoolean (target, b_value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
    
    public static boolean SetObjectAttribute (Object target, String str_attributeName, byte by_value) {
        // Same setter-then-field sequence as the boolean overload, specialised for byte; the char,
        // short, int, long, float and double overloads below repeat it.
        Method theMethod = FindSetMethod (target, str_attributeName, byte.class);
        if (theMethod != null) {
            Byte[] arg = new Byte[1];
            arg[0] = new Byte (by_value);
            if (InvokeMethod (theMethod, target, arg))
                return true;
        }
        Field theField = FindTypedField (target, str_attributeName, byte.class);
        if (theField == null)
            return false;
        try {
            theField.setByte (target, by_value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
    
    public static boolean SetObjectAttribute (Object target, String str_attributeName, char c_value) {
        Method theMethod = FindSetMethod (target, str_attributeName, char.class);
        if (theMethod != null) {
            Character[] arg = new Character[1];
            arg[0] = new Character (c_value);
            if (InvokeMethod (theMethod, target, arg))
                return true;
        }
        Field theField = FindTypedField (target, str_attributeName, char.class);
        if (theField == null)
            return false;
        try {
            theField.setChar (target, c_value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
    
    public static boolean SetObjectAttribute (Object target, String str_attributeName, short s_value) {
        Method theMethod = FindSetMethod (target, str_attributeName, short.class);
        if (theMethod != null) {
            Short[] arg = new Short[1];
            arg[0] = new Short (s_value);
            if (InvokeMethod (theMethod, target, arg))
                return true;
        }
        Field theField = FindTypedField (target, str_attributeName, short.class);
        if (theField == null)
            return false;
        try {
            theField.setShort (target, s_value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
    
    public static boolean SetObjectAttribute (Object target, String str_attributeName, int i_value) {
        // The overload is chosen at compile time by the argument type, and no widening is applied
        // afterwards: calling with the literal 5 picks this int version, so a target whose only
        // match is setCount(long) or a long field Count yields false.
        Method theMethod = FindSetMethod (target, str_attributeName, int.class);
        if (theMethod != null) {
            Integer[] arg = new Integer[1];
            arg[0] = new Integer (i_value);
            if (InvokeMethod (theMethod, target, arg))
                return true;
        }
        Field theField = FindTypedField (target, str_attributeName, int.class);
        if (theField == null)
            return false;
        try {
            theField.setInt (target, i_value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
    
    public static boolean SetObjectAttribute (Object target, String str_attributeName, long l_value) {
        Method theMethod = FindSetMethod (target, str_attributeName, long.class);
        if (theMethod != null) {
            Long[] arg = new Long[1];
            arg[0] = new Long (l_value);
            if (InvokeMethod (theMethod, target, arg))
                return true;
        }
        Field theField = FindTypedField (target, str_attributeName, long.class);
        if (theField == null)
            return false;
        try {
            theField.setLong (target, l_value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
    
    public static boolean SetObjectAttribute (Object target, String str_attributeName, float f_value) {
        Method theMethod = FindSetMethod (target, str_attributeName, float.class);
        if (theMethod != null) {
            Float[] arg = new Float[1];
            arg[0] = new Float (f_value);
            if (InvokeMethod (theMethod, target, arg))
                return true;
        }
        Field theField = FindTypedField (target, str_attributeName, float.class);
        if (theField == null)
            return false;
        try {
            theField.setFloat (target, f_value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
    
    public static boolean SetObjectAttribute (Object target, String str_attributeName, double d_value) {
        Method theMethod = FindSetMethod (target, str_attributeName, double.class);
        if (theMethod != null) {
            Double[] arg = new Double[1];
            arg[0] = new Double (d_value);
            if (InvokeMethod (theMethod, target, arg))
                return true;
        }
        Field theField = FindTypedField (target, str_attributeName, double.class);
        if (theField == null)
            return false;
        try {
            theField.setDouble (target, d_value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /** set: object cases */
    public static boolean SetObjectAttribute (Object target, String str_attributeName, Object value) {
        // Both target and value must be non-null, because the class of each is needed for the
        // lookups.
        Class targetClass = target.getClass();
        String str_possibleSetMethodName = "set" + str_attributeName;
        Class[] argClassToLookFor = new Class[1];
        argClassToLookFor[0] = value.getClass();
        // try setters taking the value's class, then each of its superclasses
        while (argClassToLookFor[0] != null) {
            try {
                Method possibleSetMethod = targetClass.getMethod(str_possibleSetMethodName, argClassToLookFor);
                possibleSetMethod.getReturnType();
                // A public method with the right name and parameter but a non-void result is
                // skipped, and the search goes on with the next superclass.
                if (possibleSetMethod.getReturnType() == Void.TYPE) {
                    Object[] args = new Object[1];
                    args[0] = value;
                    try {
                        // If the call fails, the exception is swallowed and the search continues
                        // up the hierarchy, so a later, more general setter may still be called.
                        possibleSetMethod.invoke(target, args);
                        return true;
                    } catch (IllegalAccessException ex) {
                    } catch (IllegalArgumentException ex) {
                    } catch (InvocationTargetException ex) {
                    }
                }
            } catch (NoSuchMethodException e) {
            }
            argClassToLookFor[0] = argClassToLookFor[0].getSuperclass();
        }
        Field theField = null;
        try {
            // Unlike the typed overloads, any public field of this name is accepted without a type
            // or final check; an incompatible value or a final field is then rejected by set
            // itself and reported as false.
            theField = targetClass.getField(str_attributeName);
            theField.set(target, value);
            return true;
        } catch (NoSuchFieldException ex) {
            return false;
        } catch (IllegalArgumentException ex) {
            return false;
        } catch (IllegalAccessException ex) {
            return false;
        }
    }
    
    /**
     * Find the non-final public Field of name 'str_fieldName', with type 'valueClass' in object
     * 'target'. Otherwise return null.
     */
    private static Field FindTypedField (Object target, String str_fieldName, Class valueClass) {
        try {
            // getField only finds public fields, inherited ones included.
            Field theField = target.getClass().getField(str_fieldName);
            Class fieldType = theField.getType();
            // Types are compared exactly: an int field does not accept a long value, nor does a
            // Integer field accept an int.
            if (! fieldType.equals(valueClass))
                return null;
            int i_modifiers = theField.getModifiers();
            if (Modifier.isFinal(i_modifiers))
                return null;
            return theField;
        } catch (NoSuchFieldException ex) {
            return null;
        }
    }

    /**
     * Find the public void setting method "set" + 'str_attributeName', with argument
     * 'valueClass' in object 'target'. Otherwise return null.
     */
    private static Method FindSetMethod (Object target, String str_attributeName, Class valueClass) {
        try {
            Class[] argClassToLookFor = new Class[1];
            argClassToLookFor[0] = valueClass;
            // getMethod only finds public methods, inherited ones included, whose parameter types
            // match exactly.
            Method possibleSetMethod = target.getClass().getMethod("set" + str_attributeName, argClassToLookFor);
            Class returnClass = possibleSetMethod.getReturnType();
            if (returnClass != Void.TYPE)
                return null;
            return possibleSetMethod;
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    /**
     * Find the public getting method "get" + 'str_attributeName', with result
     * 'resultClass' (any result if null) in object 'target'. Otherwise return null.
     */
    private static Method FindGetMethod (Object target, String str_attributeName, Class resultClass) {
        try {
            String getMethodName = "get" + str_attributeName;
            // A null parameter array is treated as "no parameters", so only the zero-argument
            // getter is considered.
            Method getMethod = target.getClass().getMethod(getMethodName, null);
            // With resultClass null any return type is accepted; otherwise it must be exactly that
            // class, and == is enough because each Class object, primitive ones included, is
            // unique.
            if (resultClass == null || getMethod.getReturnType() == resultClass) {
                int i_modifiers = getMethod.getModifiers();
                if (Modifier.isPublic(i_modifiers))
                    return getMethod;
            }
            return null;
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    private static boolean InvokeMethod (Method theMethod, Object target, Object[] arg) {
        try {
            // An exception thrown inside the called method arrives as InvocationTargetException,
            // so it is folded into the false result together with the two access failures.
            theMethod.invoke(target, arg);
            return true;
        } catch (IllegalAccessException ex) {
            return false;
        } catch (IllegalArgumentException ex) {
            return false;
        } catch (InvocationTargetException ex) {
            return false;
        }
    }

    /**
     * Writes a public field by its exact name with no type or final check; a missing field or
     * incompatible value gives false, while an access refusal such as a final field propagates to
     * the caller as IllegalAccessException.
     */
    private static boolean DirectSetObjectField (Object target, String str_fieldName, Object value) throws IllegalAccessException {
        Field theField;
        try {
            theField = target.getClass().getField(str_fieldName);
            theField.set(target, value);
            return true;
        } catch (NoSuchFieldException ex) {
            return false;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Searches the fields declared at any access level, starting at the runtime class and moving
     * up each superclass, so a field in a subclass hides one of the same name higher up; if no
     * class up to Object declares it, NoSuchFieldException is thrown.
     */
    private static Field getDeclaredFieldSupers(Object obj, String str_fieldname) throws NoSuchFieldException {
        Class objcl = obj.getClass();
        Field field = null;
        while (objcl != null) {
            try {
                return objcl.getDeclaredField(str_fieldname);
            } catch(NoSuchFieldException ex) {
                objcl = objcl.getSuperclass();
            }
        }
        throw new NoSuchFieldException();
    }
    
    /** returns class name, with the "com.cymelia.parc.pda." package prefix omitted */
    public static String simplerClassName(Class objClass) {
        String classname = objClass.getName();
        // 21 is the length of "com.cymelia.parc.pda.", so
        // "com.cymelia.parc.pda.javaReflection.ObjectFieldOps" becomes
        // "javaReflection.ObjectFieldOps".
        if (classname.startsWith("com.cymelia.parc.pda."))
            return classname.substring(21);
        // Names outside that package, and primitive types such as "int", come back unchanged.
        return classname;
    }

    /** returns a displayable normalized field name
     * eg. m_str_stringField => StringField
     * m_rectangle => Rectangle
     */
    public static String simplerFieldName(String str_name) {
        String str_shortened;
        // Only "m_" names lose a type tag; without it, "str_title" keeps its "str" and becomes
        // "StrTitle".
        if (str_name.startsWith("m_")) {
            str_shortened = str_name.substring(2);
            // At most one tag is stripped; "by_" never matches the "b_" test because its second
            // character is 'y', so the two checks do not clash.
            if (str_shortened.startsWith("i_") ||
                str_shortened.startsWith("f_") ||
                str_shortened.startsWith("b_") ||
                str_shortened.startsWith("l_") ||
                str_shortened.startsWith("o_"))
                str_shortened = str_shortened.substring(2);
            else if (str_shortened.startsWith("by_"))
                str_shortened = str_shortened.substring(3);
            else if (str_shortened.startsWith("str_"))
                str_shortened = str_shortened.substring(4);
            else if (    str_shortened.startsWith("d_")
                      || str_shortened.startsWith("c_")
                      || str_shortened.startsWith("s_"))
                str_shortened = str_shortened.substring(2);
        } else
            str_shortened = str_name;
        int i_length = str_shortened.length();
        // The output is never longer than the input, so an array of the input length is enough.
        char[] packedcharacters = new char[i_length];
        int i_index = 0;
        int i_packedIndex = 0;
        // The first character is always upper-cased, which also requires a non-empty name after
        // the prefixes are removed.
        packedcharacters[i_packedIndex++] = Character.toUpperCase(str_shortened.charAt(i_index++));
        for (; i_index < i_length; i_index++) {
            char aChar = str_shortened.charAt(i_index);
            if (aChar == '_') {
                // A run of underscores is skipped as a whole and the first character after it is
                // upper-cased: "m_str_my__field" becomes "my__field" after the prefixes and then
                // "MyField".
                for (; i_index < i_length; i_index++) {
                    aChar = str_shortened.charAt(i_index);
                    if (aChar != '_')
                        break;
                }
                packedcharacters[i_packedIndex++] = Character.toUpperCase(aChar);
            } else
                packedcharacters[i_packedIndex++] = str_shortened.charAt(i_index);
        }
        // Only the filled part is kept, since each dropped underscore leaves the packed result one
        // character shorter.
        return new String(packedcharacters, 0, i_packedIndex);
    }

    public static void printObject(Object obj, PrintWriter pwriter) {
        // A null writer is replaced by one on standard output with automatic flushing, so each
        // println appears at once.
        if (pwriter == null)
            pwriter = new PrintWriter(System.out, true);
        Class objClass = obj.getClass();
        // prints each class in the hierarchy, java.lang.Object excluded
        for (Class supClass = objClass.getSuperclass(); supClass != null; supClass = supClass.getSuperclass()) {
            try {
                printObject(obj, objClass, pwriter);
            }
            catch (IllegalAccessException ex) {
            }
            objClass = supClass;
        }
    }

    public static Object getObjectAttribute(Object obj, String str_attributeName) {
        Method getMethod;
        Field theField = null;
        String simpleName;
        Class c_type = null;
        Exception savedE = null;
        try {
            // getDeclaredField looks only in the runtime class itself, so an inherited field gives
            // NoSuchFieldException; a non-public field declared here is found but reading it
            // throws IllegalAccessException, and both lead to the getter fallback.
            theField = obj.getClass().getDeclaredField(str_attributeName);
            c_type = theField.getType();
            // Primitive fields are read with their typed accessor and boxed; any other field value
            // is returned as it is, including null.
            if (c_type.equals(Boolean.TYPE)) {
                return new Boolean(theField.getBoolean(obj));
            } else if (c_type.equals(Byte.TYPE)) {
                return new Byte(theField.getByte(obj));
            } else if (c_type.equals(Character.TYPE)) {
                return new Character(theField.getChar(obj));
            } else if (c_type.equals(Short.TYPE)) {
                return new Short(theField.getShort(obj));
            } else if (c_type.equals(Integer.TYPE)) {
                return new Integer(theField.getInt(obj));
            } else if (c_type.equals(Long.TYPE)) {
                return new Long(theField.getLong(obj));
            } else if (c_type.equals(Float.TYPE)) {
                return new Float(theField.getFloat(obj));
            } else if (c_type.equals(Double.TYPE)) {
                return new Double(theField.getDouble(obj));
            } else {
                Object result = theField.get(obj);
                return result;
            }
        } catch(SecurityException ex) {
            savedE = ex;
        } catch(NoSuchFieldException ex) {
            savedE = ex;
        } catch(IllegalAccessException ex) {
            savedE = ex;
        }
        // direct field access failed: fall back to a public "get" method
        if (theField != null) {
            simpleName = simplerFieldName(theField.getName());
            getMethod = FindGetMethod(obj, simpleName, theField.getType());
        } else {
            simpleName = simplerFieldName(str_attributeName);
            getMethod = FindGetMethod(obj, simpleName, null);
        }
        if (getMethod != null) {
            try {
                // The getter's own result is returned, so a primitive getter yields its boxed
                // value.
                return getMethod.invoke(obj, null);
            } catch(InvocationTargetException ex) {
                savedE = ex;
            } catch(IllegalAccessException ex) {
                savedE = ex;
            }
        }
        // All failures become an unchecked RuntimeException whose message is the exception's class
        // name and message; a failing getter replaces the earlier field failure, otherwise the
        // field failure is reported.
        throw new RuntimeException(savedE.getClass().getName() + ": " + savedE.getMessage());
    }

    public static void printObject(Object obj, Class objClass, PrintWriter pwriter) throws IllegalAccessException {
        Field[] theFields = (Field[]) null;

        theFields = objClass.getDeclaredFields();
        // The header is printed whenever the class declares any field, even if printField then
        // skips all of them as static or final.
        if (theFields.length > 0)
            pwriter.println(simplerClassName(objClass) + " properties:");
        for (int i = 0; i < theFields.length; i++) {
            try {
                // Each field line is indented by five spaces under its class header.
                printField(theFields[i], obj, pwriter, "     ");
            } catch (IllegalAccessException ex) {
                // The type and name may already have been printed before the read failed, so this
                // text can complete that same line.
                pwriter.println("<no access>");
            }
        }
    }

    public static void printField(Field field, Object obj, PrintWriter pwriter, String str_prefix) throws IllegalAccessException {
        int i_modifiers = field.getModifiers();
        String str_name = field.getName();
        Class c_type = field.getType();
        
        // static and final fields are skipped
        if (Modifier.isStatic(i_modifiers) || Modifier.isFinal(i_modifiers))
            return;
        if (str_prefix != null)
            pwriter.print(str_prefix);
        // The label uses the primitive type name, except char, which is shown as "character";
        // other types use simplerClassName.
        if (c_type.equals(Boolean.TYPE)) {
            pwriter.print("boolean " + str_name + " = ");
        } else if (c_type.equals(Byte.TYPE)) {
            pwriter.print("byte " + str_name + " = ");
        } else if (c_type.equals(Character.TYPE)) {
            pwriter.print("character " + str_name + " = ");
        } else if (c_type.equals(Short.TYPE)) {
            pwriter.print("short " + str_name + " = ");
        } else if (c_type.equals(Integer.TYPE)) {
            pwriter.print("int " + str_name + " = ");
        } else if (c_type.equals(Long.TYPE)) {
            pwriter.print("long " + str_name + " = ");
        } else if (c_type.equals(Float.TYPE)) {
            pwriter.print("float " + str_name + " = ");
        } else if (c_type.equals(Double.TYPE)) {
            pwriter.print("double " + str_name + " = ");
        } else {
            pwriter.print(simplerClassName(c_type) + " " + str_name + " = ");
        }
        // Public fields are read directly; for the others, a getter named from simplerFieldName
        // that returns exactly the field's type is used, so private double m_d_width is shown
        // through getWidth().
        if (Modifier.isPublic(i_modifiers)) {
            if (c_type.equals(Boolean.TYPE)) {
                pwriter.println(field.getBoolean(obj));
            } else if (c_type.equals(Byte.TYPE)) {
                pwriter.println(field.getByte(obj));
            } else if (c_type.equals(Character.TYPE)) {
                pwriter.println(field.getChar(obj));
            } else if (c_type.equals(Short.TYPE)) {
                pwriter.println(field.getShort(obj));
            } else if (c_type.equals(Integer.TYPE)) {
                pwriter.println(field.getInt(obj));
            } else if (c_type.equals(Long.TYPE)) {
                pwriter.println(field.getLong(obj));
            } else if (c_type.equals(Float.TYPE)) {
                pwriter.println(field.getFloat(obj));
            } else if (c_type.equals(Double.TYPE)) {
                pwriter.println(field.getDouble(obj));
            } else {
                pwriter.println(field.get(obj));
            }
            return;
        }
        String simpleName = simplerFieldName(str_name);
        Method getMethod = FindGetMethod(obj, simpleName, c_type);
        if (getMethod != null) {
            try {
                // println(Object) prints a null result as "null".
                pwriter.println(getMethod.invoke(obj, null));
            } catch (InvocationTargetException ite) {
                // An exception inside the getter prints "?", while an IllegalAccessException
                // propagates to the caller.
                pwriter.println("?");
            }
        } else {
            pwriter.println("<no access>");
        }
    }
}
