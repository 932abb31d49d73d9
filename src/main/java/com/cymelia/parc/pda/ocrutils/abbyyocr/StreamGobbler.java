package com.cymelia.parc.pda.ocrutils.abbyyocr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains one output stream of a child process on its own thread, echoing each line with the
 * stream's type ("OUTPUT", "ERROR") in front, so that the child never blocks on a full pipe.
 */
public class StreamGobbler extends Thread
{
    InputStream m_is;
    String m_type;

    public StreamGobbler(InputStream is, String type)
    {
        m_is = is;
        m_type = type;
    }

    public void run()
    {
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(m_is));
            String line;
            while ((line = br.readLine()) != null)
                System.out.println(m_type + ">" + line);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
