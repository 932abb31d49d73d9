/*
 * Test client for a remote training web service, reached by plain HTTP POST under m_base_url.
 * createInstance sends the training data folder and keeps the token ID parsed from the reply in
 * m_tokenID. train and progress then send that token, either with training options or alone, and
 * log the reply. Each request builds a URL-encoded form body, writes it, echoes every reply line
 * to the debug log, and closes the streams and connection in a finally block. Every exception is
 * printed and swallowed, so callers get no signal of failure.
 */
package com.cymelia.parc.pda.applications.dccm;

import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TestSCT2 extends PPDRoot 
{
	/**
	 * The SCT2BaseURL system property overrides this default. The value must end with a slash,
	 * because operation names are appended to it directly.
	 */
	public String m_base_url = System.getProperty("SCT2BaseURL", "http://127.0.0.1//SCT2WebServiceAPI/SCTWbsAPI.asmx/");
	
	public String m_training_data_dir = "C:\\temp\\cats1";
	
	/**
	 * Null until createInstance parses a reply. train and progress encode it, and
	 * URLEncoder.encode throws NullPointerException on null, which their catch blocks only print.
	 */
	public String m_tokenID;
	
	public String m_feature_type = "RunLengthCCExtractor";
	
	public String m_categorizer_type = "SLR";
	
	/**
	 * Sent as a string form value, not as a number.
	 */
	public String m_precision_target = "80";
	
	public void setTrainingDataDir(String training_data_dir)
	{
		m_training_data_dir = training_data_dir;
	}
	
	public void setFeatureType(String feature_type)
	{
		m_feature_type = feature_type;
	}
	
	public void setCategorizerType(String categorizer_type)
	{
		m_categorizer_type = categorizer_type;
	}
	
	public void createInstance()
	{
	    try
	    {
	        URL url = new URL(m_base_url + "createTrainingWorkspace");
	        
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	 
	        String data = URLEncoder.encode("inputDataDir", "UTF-8") 
	    	+ "=" + URLEncoder.encode(m_training_data_dir, "UTF-8");
	 
	        // setDoOutput must be true before getOutputStream is called, or the connection refuses
	        // to send a request body.
	        connection.setDoOutput(true);
	        connection.setDoInput( true );
	        connection.setRequestMethod( "POST" );

	        OutputStream os = connection.getOutputStream();
	        // The platform default charset is fine here, because URL encoding leaves only ASCII
	        // characters in data.
	        OutputStreamWriter osw = new OutputStreamWriter(os);
	        osw.write(data); // write parameters
	        osw.flush();
	        
	        osw.close();
	 
	        // getInputStream throws IOException for HTTP error statuses and leaves is null. The
	        // finally block still disconnects, and the outer catch prints the error.
	        InputStream is = null;
	        try
	        {
	        // get the servers response 
	        is = connection.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);
	 
	        String line = br.readLine();

	        while(line != null)
	        {
	            DebugOutput.println(line);

	            // Only a line that starts with "<int" at its first character counts as the token
	            // element. An indented line would be ignored, and m_tokenID would keep its old
	            // value.
	            if (line.indexOf("<int") == 0) // parse the tokenID 
	    		{
	            	parseTokenID(line);
	    		}

	            line = br.readLine();
	        }
	 
	        br.close();	
	        }
	        finally
	        {
	        	if (is != null)
	        	{
	        		is.close();
	        	}
	        	connection.disconnect();
	        }
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Takes the text between the first '>' and the next '<', so "<int>42</int>" gives "42". The
	 * result also overwrites m_tokenID, which progress has to undo. The line must contain a '<'
	 * after its first '>', or substring throws.
	 */
	public String parseTokenID(String line)
	{
		int index1 = line.indexOf(">");
		int index2 = line.indexOf("<", index1 + 1);

		m_tokenID = line.substring(index1 + 1, index2);
		
		DebugOutput.println("parsed " + m_tokenID + " from line " + line);
		
		return m_tokenID;
	}
	
	public void train()
	{
		train(m_feature_type, m_categorizer_type, m_precision_target);
	}
	
	public void train(String feature_type,
					  String categorizer_type,
					  String precision_target)
	{
		try
		{
	        URL url = new URL(m_base_url + "trainCategorizer");
	        
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	
	        // The body is tokenID, feature, categType and precisionTarget as key=value pairs
	        // joined by '&', with every key and value URL-encoded.
	        String data = URLEncoder.encode("tokenID", "UTF-8") 
	    	+ "=" + URLEncoder.encode(m_tokenID, "UTF-8");

	        data += "&" + URLEncoder.encode("feature", "UTF-8") 
	    	+ "=" + URLEncoder.encode(feature_type, "UTF-8");

		    data += "&" + URLEncoder.encode("categType", "UTF-8") 
	    	+ "=" + URLEncoder.encode(categorizer_type, "UTF-8");
		    
		    data += "&" + URLEncoder.encode("precisionTarget", "UTF-8") 
	    	+ "=" + URLEncoder.encode(precision_target, "UTF-8");

		    DebugOutput.println("data: " + data);
		    
	        connection.setDoOutput(true);
	        connection.setRequestMethod("POST");

			OutputStream os = connection.getOutputStream();
			// writeBytes keeps only the low byte of each char. Nothing is lost, because the
			// encoded body is ASCII.
			DataOutputStream dos = new DataOutputStream(os);
			dos.writeBytes(data);
			dos.flush();

			InputStream is = null;
			try
			{
			// get the servers response 
	        is = connection.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);
	 
	        String line = br.readLine();

	        while(line != null)
	        {
	            DebugOutput.println(line);

	            line = br.readLine();
	        }
	 
	        br.close();
			}
			finally
			{
				if (is != null)
				{
					is.close();
				}
				dos.close();
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
	    	e.printStackTrace();
		}
	}

	public void progress()
	{
		String res = null;
				
		try
		{
	        URL url = new URL(m_base_url + "getTrainingWorkspaceCreationProgress");
	        
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	 
	        String data = URLEncoder.encode("tokenID", "UTF-8") 
	    	+ "=" + URLEncoder.encode(m_tokenID, "UTF-8");
	        	        
	        connection.setDoOutput(true);
	        connection.setRequestMethod( "POST" );

	        OutputStream os = connection.getOutputStream();
	        OutputStreamWriter osw = new OutputStreamWriter(os);
	        osw.write(data); // write parameters
	        osw.flush();
	 
	        InputStream is = null;
	        try
	        {
	        // get the servers response 
	        is = connection.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);
	 
	        String line = br.readLine();

	        while(line != null)
	        {
	            DebugOutput.println(line);

	            if (line.indexOf("<int") == 0) // parse the value from the xml
	    		{
	            	// parseTokenID overwrites m_tokenID, so the token is saved and restored around
	            	// the call. Without this, the progress value would replace the token for every
	            	// later request.
	            	String token_id = m_tokenID; // the progress value is not a token
	            	res = parseTokenID(line);
	            	m_tokenID = token_id;
	    		}

	            line = br.readLine();
	        }
	 
	        // res holds the value from the last matching line, or stays null if no line matched.
	        if (res != null)
	        {
	        	DebugOutput.println("training progress: " + res);
	        }
	        
	        br.close();
	        }
	        finally
	        {
	        	if (is != null)
	        	{
	        		is.close();
	        	}
	        	osw.close();
	        	connection.disconnect();
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
