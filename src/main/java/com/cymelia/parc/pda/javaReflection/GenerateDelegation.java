/*
 * A command-line tool that loads a class or interface by name through reflection and prints Java
 * source text for delegating to it. main resolves the name and picks a file or standard output. It
 * then calls Generate followed by showFields, so the forwarding methods come before the field
 * listing. Generate writes one forwarding method for each public method that is neither final nor
 * static, and ends with the declaration of the private delegate member those methods call.
 * showFields appends the declared fields inside a block comment, and getUnqualifiedClassName
 * shortens every type name printed.
 */
package com.cymelia.parc.pda.javaReflection;

import com.cymelia.parc.pda.util.DebugOutput;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class GenerateDelegation
{

  // -------------------------------------------------------------------------
  // Process command line options

  static public void main(String args[])
  {
    PrintWriter i_outWriter;

    // Exactly one or two arguments are accepted: the fully qualified type name and an optional
    // output file path.
    if (args.length < 1 || args.length > 2)
    {
      DebugOutput.println("need args: InterfaceOrClassName [OutputFilename]\n");
      return;
    }

    try
    {
      Class theInterface;
      try
      {
        // A name that cannot be loaded is reported, and the run ends with no output.
        theInterface = Class.forName(args[0]);
      }
      catch (ClassNotFoundException i_CNFex)
      {
        DebugOutput.println("Couldn't find " + args[0]);
        return;
      }

      // Both writers flush on each println, so every generated line reaches its destination as
      // soon as it is written.
      if (args.length == 2)
        i_outWriter = new PrintWriter(new FileOutputStream(args[1]), true);
      else
        i_outWriter = new PrintWriter(System.out, true);

      Generate(theInterface, i_outWriter);
      showFields(theInterface, i_outWriter);
    }
    catch (Exception ex)
    {
      // Any failure, such as FileOutputStream failing to open the path or a linkage Error while
      // reflecting, is only printed, and main then returns normally.
      DebugOutput.println( "main exception: " + ex );
      ex.printStackTrace();
    }
    catch (Error er)
    {
      DebugOutput.println( "main error: " + er );
      er.printStackTrace();
    }
  }

  // -------------------------------------------------------------------------

  private static void showFields(Class theInterface, PrintWriter i_outWriter)
  {
    // getDeclaredFields lists fields declared on this type only, at any access level. An empty
    // result is reported, and nothing is written.
    Field[] i_fields = theInterface.getDeclaredFields();
    if (i_fields.length < 1)
    {
      DebugOutput.println(theInterface.getName() + " has no fields");
      return;
    }

    i_outWriter.println("/*");
    for (int i_i = 0; i_i < i_fields.length; i_i++)
    {
      Field i_field = i_fields[i_i];

      // Every field is written as public, whatever its real access modifier.
      i_outWriter.print("public ");

      int i_modifiers = i_field.getModifiers();
      if ( Modifier.isStatic( i_modifiers )) i_outWriter.print("static ");
      if ( Modifier.isFinal( i_modifiers )) i_outWriter.print("final ");
      if ( Modifier.isSynchronized( i_modifiers )) i_outWriter.print("synchronized ");

      Class returnType = i_field.getType() ;
      i_outWriter.print( returnType.getName() + " " );

      i_outWriter.print( i_field.getName() );

      try
      {
        // Only static fields get a value printed, and Field.get ignores its object argument for
        // them. An IllegalAccessException just drops the " = value" part.
        if ( Modifier.isStatic( i_modifiers ))
        {
          Object i_fieldValue = i_field.get( theInterface );
          i_outWriter.print( " = " + i_fieldValue );
        }
      }
      catch ( IllegalAccessException i_IAex ) {}

      i_outWriter.println(";");
    }

    i_outWriter.println("*/");

    return;
  }

  // -------------------------------------------------------------------------

  private static void Generate(Class theInterface, PrintWriter i_outWriter)
  {
    // getMethods returns public methods including inherited ones, so for a class the output also
    // forwards equals, hashCode and toString from Object.
    Method[] i_methods = theInterface.getMethods();
    if (i_methods.length < 1)
    {
      DebugOutput.println(theInterface.getName() + " has no methods");
      return;
    }

    String str_interfaceName = getUnqualifiedClassName( theInterface );

    String str_delegateName;
    if( str_interfaceName.startsWith("I") )
      str_delegateName = str_interfaceName.substring(1) + "Delegate";
    else
      str_delegateName = str_interfaceName + "Delegate";
    String str_delegateMemberName = "m_" + str_delegateName;

    i_outWriter.println("///////////////////////////////////////////////////////");
    i_outWriter.println("// delegation for " + str_interfaceName + " interface methods\n");

    for (int i_i = 0; i_i < i_methods.length; i_i++)
    {
      Method i_method = i_methods[i_i];
      if (Modifier.isFinal(i_method.getModifiers()) || Modifier.isStatic(i_method.getModifiers()))
        continue;

      i_outWriter.print("public ");
      String str_returnType = getUnqualifiedClassName( i_method.getReturnType() );
      i_outWriter.print( str_returnType + " " );
      i_outWriter.print(i_method.getName() + "(" );

      Class[] params = i_method.getParameterTypes();
      for (int j = 0; j < params.length; j++)
      {
        // Parameters are named arg0, arg1 and so on by position, and the forwarding call below
        // reuses those names. For int area(int, double) on IShape the output is "public int
        // area(int arg0, double arg1) { return m_ShapeDelegate.area(arg0, arg1);}".
        i_outWriter.print(getUnqualifiedClassName(params[j]) + " arg" + j);
        if (j < params.length - 1)
          i_outWriter.print(", ");
      }

      i_outWriter.print(") ");

      Class[] exceptions = i_method.getExceptionTypes();
      // The first exception is preceded by "throws ", each later one by ", ", and only the last is
      // followed by a space, for example "throws IOException, SQLException ".
      for (int j = 0; j < exceptions.length; j++)
        i_outWriter.print((j == 0 ? "throws " : ", ") + getUnqualifiedClassName(exceptions[j]) + (j == exceptions.length - 1 ? " " : ""));

      // start method
      i_outWriter.print("{ ");
      // Void.TYPE is the return type of void methods, and those forward without "return".
      if( i_method.getReturnType() != Void.TYPE )
        i_outWriter.print( "return " );
      i_outWriter.print(str_delegateMemberName + "." + i_method.getName() + "(");


      // use params as args
      for (int j = 0; j < params.length; j++)
      {
        i_outWriter.print("arg" + j);
        if (j < params.length - 1)
          i_outWriter.print(", ");
      }

      i_outWriter.println( ");}\n" );
    }

    // generate delegate
    i_outWriter.println("\n// delegate for " + str_interfaceName + " interface\n" );
    // The delegate is built with this as its argument, so the generated code needs a delegate
    // constructor that takes the enclosing object.
    i_outWriter.println( "private " + str_delegateName + " " + str_delegateMemberName +
                         " = new " + str_delegateName + "(this);" );

    return;
    }

  // -------------------------------------------------------------------------

  static private String getUnqualifiedClassName( Class theClass )
  {
    // The canonical name spells arrays and nested classes as source does ("float[]", "Map.Entry").
    String str_fullName = (theClass.getCanonicalName() != null) ? theClass.getCanonicalName() : theClass.getName();
    // Cutting after the last dot leaves the simple name. java.util.Map.Entry becomes Entry, a
    // primitive such as int has no dot and stays whole, and a type with no canonical name, such as
    // a.B$1, becomes B$1.
    int i_start = str_fullName.lastIndexOf('.');
    if( i_start < 0 )
      i_start = 0;
    else
      i_start++;
    return str_fullName.substring( i_start );
  }

  // -------------------------------------------------------------------------

}
