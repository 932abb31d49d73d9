import java.io.File;
import java.io.FileWriter;

/**
 *  This class re-does the setup for the tutorial for the players.
 *
 */
public class TutorialSetupAgain
{
    // Custom policy file name.
    protected static String sm_str_policyFilename = ".java.policy";


    /**
     *  Add the "script execution" policy necessary for the players.
     *
     *  @param  str_args     the arguments for the class.
     */
    public static void main(String[] str_args)
    {
        try
        {
            // Get the current working directory.
            String str_cwd = System.getProperty("user.dir");

            // Get the home directory.
            String str_home = System.getProperty("user.home");

            // Create the file URL for the players' code.
            String str_cwdurl =
                "file:" + (str_cwd.startsWith("/") ? "" : "/") +
                str_cwd.replace (File.separatorChar, '/');
            str_cwdurl += "/players" + "/*";

            // Create the policy lines to add to the file.
            String str_policyLines = "\n" +
                "grant codeBase \"" + str_cwdurl + "\" {\n" +
                "permission java.io.FilePermission \"<<ALL FILES>>\", " +
                "\"execute\";\n" +
                "};\n";

            // Open the policy file.
            File thePolicy = new File(
                str_home + File.separator + sm_str_policyFilename);
            FileWriter fwriter;
            // Appending keeps any earlier grants, so running this again leaves duplicate grant
            // blocks in the file.
            if (thePolicy.exists() == true)
                fwriter = new FileWriter(thePolicy.getAbsolutePath(), true);
            else
                fwriter = new FileWriter(thePolicy);

            // Write out the policy file contents.
            fwriter.write(str_policyLines);
            fwriter.close();
        }
        catch (Exception e)
        {
            // Failures are only printed, and main still returns normally.
            System.err.println("main exception: " + e);
            e.printStackTrace();
        }
        catch (Error e)
        {
            System.err.println("main error: " + e);
            e.printStackTrace();
        }
    }
}
