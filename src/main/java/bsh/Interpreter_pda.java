package bsh;

import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.IToStringListener;

/**
 *  A special extension of the BeanShell interpreter that works better in the
 *  PDA IDE.
 *
 */
public class Interpreter_pda
    extends Interpreter
    implements IToStringListener
{
    /**
     *  Constructs this interpreter.
     *  
     *  @param  console     the console to use with this class.
     */
    public Interpreter_pda(ConsoleInterface console)
    {
        // Passing null leaves creation of the global name space to the two-argument constructor.
        this(console, null);
    }


    /**
     * Constructs this interpreter.
     * 
     * @param console 		
     *                    the console to use with this class.
     * @param globalNameSpace
     *        The global name space, or null to create one.
     */
    @SuppressWarnings("nls")
    public Interpreter_pda(ConsoleInterface console, NameSpace globalNameSpace)
    {
        super(console, globalNameSpace);
        // Results are shown by default. Setting show to anything but true stops printing.
        setVariable("show", new Boolean(true));
    }


    /**
     * Special run method that prints out any object shown for debugging.
     */
    @Override
    @SuppressWarnings("nls")
    public void run()
    {
        // Lets VariableStore.get bind each shown object's name as a script variable.
        VariableStore.setInterpreter(this);
        boolean b_eof = false;
        while (!b_eof)
        {
            try
            {
                System.out.flush();
                System.err.flush();
                Thread.yield();
                print("bsh% ");
                b_eof = parser.Line();
                if (parser.jjtree.nodeArity() > 0)
                { // number of child nodes
                    SimpleNode node = (SimpleNode) parser.jjtree.rootNode();
                    // An "exit" typed at the prompt is intercepted so the console keeps running.
                    // The pending input and tree are reset before the next prompt.
                    if (node.firstToken.image.equalsIgnoreCase("exit") == true)
                    {
                        println("Please use the File Menu's Exit command");
                        parser.ReInit(in);
                        parser.jjtree.reset();
                        continue;
                    }
                    Object ret = node.eval(new CallStack(globalNameSpace), this);
                    // A top-level return yields a ReturnControl, and its value is what gets stored
                    // and shown.
                    if (ret instanceof ReturnControl)
                        ret = ((ReturnControl) ret).value;

                    // VOID results are neither stored in $_ nor shown.
                    if (ret != Primitive.VOID)
                    {
                        setVariable("$_", ret);
                        shuffleLastVals(ret);
                        Object show = getVariable("show");
                        if (show instanceof Boolean)
                        {
                            // Hidden results are still stored in $_ and $1..$4. The continue still
                            // runs the outer finally.
                            if (((Boolean) show).booleanValue() == false) continue;

                            try
                            {
                                // The flag is true only while this result's text is built.
                                // ToStringGenerated binds names only for objects rendered here,
                                // and the finally clears it even if rendering throws.
                                m_b_printing = true;
                                println("<" + VariableStore.get(ret) + ">");
                            }
                            finally
                            {
                                m_b_printing = false;
                            }
                        } // shown
                    } // ret
                } // node
            }
            catch (ParseException e)
            {
                error("Parser Error: " + e.getMessage());
                // Reinitialising the parser discards the rest of the bad input.
                parser.ReInit(in);
            }
            catch (ThreadDeath death)
            {
                // ThreadDeath is rethrown so the thread can stop. It must stay ahead of the
                // generic Error clause.
                throw death;
            }
            catch (InterpreterError e)
            {
                error("Internal Error: " + e.getMessage());
                e.printStackTrace();
            }
            catch (TargetError e)
            {
                error("// Uncaught Exception: " + e.getTarget());
            }
            catch (EvalError e)
            {
                String err = e.toString();
                error(err);
            }
            catch (Exception e)
            {
                error("Unknown error: " + e);
                e.printStackTrace();
            }
            catch (TokenMgrError e)
            {
                error("Error parsing input: " + e);
            }
            catch (Error e)
            {
                error("Unknown error: " + e);
                e.printStackTrace();
            }
            finally
            {
                // Runs on every path, including continue, so each Line() starts with an empty node
                // stack.
                parser.jjtree.reset();
            }
        }
    }


    /**
     *  Shuffle the '$' variables known to the interpreter.
     *
     *  @param  object_returned     the object returned by the evaluation.
     */
    protected void shuffleLastVals(Object object_returned)
    {
        // Shifts oldest first so no value is overwritten before it moves, and the old $4 is
        // dropped. After results A, B, C, D, E, $1 is E and $4 is B.
        setVariable("$4", getVariable("$3"));
        setVariable("$3", getVariable("$2"));
        setVariable("$2", getVariable("$1"));
        setVariable("$1", object_returned);
    }


    /**
     *  @see IToStringListener#ToStringGenerated(com.cymelia.parc.pda.ppd.IPPDRoot,
     *                                           java.lang.String)
     * 
     *  This method is called when a toString string is generated for an
     *  object.  While printing, the method places the object into a variable
     *  named by that string so it can be referenced by the players.
     *
     *  @param  the_object  the object whose toString method is being traced.
     *  @param  str_toString    the toString string for the object.
     */
    @Override
    public void ToStringGenerated(IPPDRoot the_object, String str_toString)
    {
        if (m_b_printing == true)
            setVariable(str_toString, the_object);
    }

    
    /**
     *  Get the interpreter's name space.
     *
     *  @return             the interpreter's name space.
     */
    public NameSpace getNameSpace()
    {
        return globalNameSpace;
    }
    

    /**
     *  Set the interpreter's name space.  This is useful for clearing the
     *  name space.
     *
     *  @param  nameSpace   the name space to set.
     */
    public void setNameSpace(NameSpace nameSpace)
    {
        // A new space lacks show unless it is set again, and until then results are not printed.
        globalNameSpace = nameSpace;
    }
    
    public void clearAllVariables()
    {
        String[] str_varnames = globalNameSpace.getVariableNames();
        for (int i = 0; i < str_varnames.length; i++)
        {
            if (str_varnames[i].equals("bsh") == false &&
                str_varnames[i].equals("show") == false)
            {
                // Variables are set to null rather than removed. bsh and show keep their values.
                setVariable(str_varnames[i], null);
            }
        }
    }

    
    /**
     *  Set a variable in the global name space without a checked exception.
     *  The name is one plain variable, even with dots in it (as a toString has).
     */
    public void setVariable(String str_name, Object value)
    {
        try
        {
            globalNameSpace.setVariable(str_name, value == null ? Primitive.NULL : value, false);
        }
        catch (UtilEvalError e)
        {
            throw new InterpreterError("set: " + e);
        }
    }


    /**
     *  Get a variable of the global name space without a checked exception.
     */
    public Object getVariable(String str_name)
    {
        return getu(str_name);
    }


    protected boolean m_b_printing = false;
}
