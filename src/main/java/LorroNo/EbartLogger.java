package LorroNo;

/**
 * logs to standard output
 */
public class EbartLogger 
{
    /**
     * Goes to standard output, not standard error, and is printed before each assertion throws.
     */
    public static void println(String s) 
    {
    	System.out.println(s);
    }
}
