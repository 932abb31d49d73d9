/*
 * Exposes PointAndClickStateMachine over HTTP as four remote calls chosen by the functionCall
 * parameter: load a file, find the next horizontal or vertical candidate text item at a point, or
 * list text items in a rectangle. process validates functionCall, then the filename and its
 * directory, and only then dispatches, writing the state machine's returned string as the response
 * body. main reads an XML control parameter file to choose the port, sets horizontal q/or
 * handling, initializes the OCR facility and then binds the socket.
 */
package com.cymelia.parc.pda.simple.PointAndClick;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.gui.customizer.pointAndClickSelect.PointAndClickStateMachine;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.PrintStream;
import java.net.ServerSocket;

import simple.http.ProtocolHandler;
import simple.http.Request;
import simple.http.Response;
import simple.http.connect.Connection;
import simple.http.connect.ConnectionFactory;
import simple.http.load.BasicService;
import simple.http.load.LoaderEngine;
import simple.http.serve.Context;
import simple.http.serve.HandlerFactory;
import simple.util.net.Parameters;

/**
 * PointAndClickService listens to four functions:
 * loadFile(filename),
 * getNextCandidateTextItemHorizontal(filename,x,y),
 * getNextCandidateTextItemVertical(filename,x,y) and
 * getTextItemsInRegion(filename,ul_x,ul_y,lr_x,lr_y).
 *				The lookups take filename, open it if necessary, and
 *				then find text items at the given location.
 */

public class PointAndClickService extends BasicService {

    public PointAndClickService( Context context ) {
        super( context );
    }

    /**
     * Every rejection path closes the stream without writing, so a malformed request gets an empty
     * body; the reason appears only on standard output.
     */
    public void process( Request req, Response resp ) throws Exception
    {
        PrintStream out = resp.getPrintStream();

        System.out.print( req.toString() );

        Parameters parameters = req.getParameters();

        
        String functionCall = parameters.getParameter("functionCall");
        if ( functionCall == null )
		{
            System.out.println("PointAndClickService received a request without a functionCall parameter"+"\n");
            out.close();
			return;
		}
		// This list must name the same calls as the dispatch chain below. That chain has no final
		// else, so a name added there but not here is rejected, and a name added here but not
		// there returns an empty reply.
		if ( !(functionCall.equals( "loadFile" )) &&
			 !(functionCall.equals( "getNextCandidateTextItemHorizontal" )) &&
			 !(functionCall.equals( "getNextCandidateTextItemVertical" )) &&
			 !(functionCall.equals( "getTextItemsInRegion" )) )
		{
            System.out.println("PointAndClickService received a request with unrecognized functionCall parameter "+functionCall+"\n");
            out.close();
			return;
		}
		
        String filename = parameters.getParameter("filename");
        if ( filename == null )
		{
            System.out.println("PointAndClickService received a request without a filename parameter"+"\n");
            out.close();
			return;
		}
		// Checked for every call, including loadFile, so no state machine method receives a path
		// outside the served image directory.
		if ( !PointAndClickStateMachine.isInServedImageDirectory( filename ) )
		{
            System.out.println("PointAndClickService received a filename outside "+PointAndClickStateMachine.m_served_image_directory_path+": "+filename+"\n");
            out.close();
			return;
		}
		
		// depending on the functionCall, do something different.
		if ( functionCall.equals( "loadFile" ) )
		{
			// loadFile writes nothing to the response; the client only sees the stream close.
			PointAndClickStateMachine.loadFile(filename);
			System.out.println("calling loadFile on filename \"" + filename + "\""+" \n");

			out.close();
			return;
		}
		else if ( functionCall.equals( "getNextCandidateTextItemHorizontal" ) ) 
		{
	        // The point lookups read x and y only after dispatch, since loadFile and
	        // getTextItemsInRegion take no such parameters.
	        int x = parameters.getInteger("x");
			int y = parameters.getInteger("y");
			System.out.println("calling getNextCandidateTextItem on (" + filename + ", " + x + ", " + y + ") \n");

            // call an OCR thing, that will take filename, open it if necessary, and then call something that will find text items
            // we have at this particular x,y location
            long t1 = System.currentTimeMillis();
			String simple_return_string =
				PointAndClickStateMachine.getNextCandidateTextItemHorizontal( filename, x, y );
			long t2 = System.currentTimeMillis();
	
			System.out.println("Returning real polygon data and real OCR text.\n");
			System.out.println(" " + simple_return_string );
			out.println(simple_return_string);
			out.close();
	
			// Only the state machine call is timed; for example, t2 - t1 = 1234 ms prints 1.234
			// seconds because the cast to float comes before the division.
			float main_elapsed = (float)(t2-t1)/1000;
			System.out.println( "Elapsed time "+ main_elapsed+" seconds. " );

		}
		else if ( functionCall.equals( "getNextCandidateTextItemVertical" ) ) 
		{
	        int x = parameters.getInteger("x");
			int y = parameters.getInteger("y");
			System.out.println( "calling getNextCandidateTextItemVerticalCCW on (" + filename + ", " + x + ", " + y + ") \n");

            // call an OCR thing, that will take filename, open it if necessary, and then call something that will find text items
            // we have at this particular x,y location
            long t1 = System.currentTimeMillis();
			String simple_return_string =
				PointAndClickStateMachine.getNextCandidateTextItemVertical( filename, x, y );
			long t2 = System.currentTimeMillis();
	
			System.out.println("Returning real polygon data and real OCR text.\n");
			System.out.println(" " + simple_return_string );
			out.println(simple_return_string);
			out.close();
	
			float main_elapsed = (float)(t2-t1)/1000;
			System.out.println( "Elapsed time "+ main_elapsed+" seconds. " );

		}
		else if ( functionCall.equals( "getTextItemsInRegion" ) ) 
		{
	        // The two corners are passed straight through, in this order, to getTextItemsInRegion;
	        // no ordering between the corners is checked here.
	        int ul_x = parameters.getInteger("ul_x");
	        int ul_y = parameters.getInteger("ul_y");
	        int lr_x = parameters.getInteger("lr_x");
	        int lr_y = parameters.getInteger("lr_y");
			System.out.println("calling getNextCandidateTextItem on (" + filename + ", " + ul_x + ", " + ul_y + " " + lr_x + " " + lr_y + ") \n");

            // call an OCR thing, that will take filename, open it if necessary, and then call something that will find text items
            // in this particular region
            long t1 = System.currentTimeMillis();
			String simple_return_string =
				PointAndClickStateMachine.getTextItemsInRegion( filename, ul_x, ul_y, lr_x, lr_y );
			long t2 = System.currentTimeMillis();
	
			System.out.println("Returning real polygon data and real OCR text.\n");
			System.out.println(" " + simple_return_string );
			out.println(simple_return_string);
			out.close();
	
			float main_elapsed = (float)(t2-t1)/1000;
			System.out.println( "Elapsed time "+ main_elapsed+" seconds. " );

		}

    }

    public static void main(String[] args) throws Exception
    {
        // Fallback port, used only when the control parameters do not yield a positive port.
        int port = 8585;
		
        LoaderEngine engine = new LoaderEngine();

        // The engine instantiates the service from this class name string, so it must match this
        // class if either is renamed.
        engine.load("default", "com.cymelia.parc.pda.simple.PointAndClick.PointAndClickService");
        engine.link("*", "default");
        
		// load the control parameters to know what port the web service is supposed to be on.
		String control_parameters_file_path =
			PointAndClickStateMachine.m_point_and_click_control_params_directory_path
			+ System.getProperty( "file.separator" )
			+ PointAndClickStateMachine.m_point_and_click_control_params_filename;
		// The port check below does not depend on this flag, so a positive port reported by the
		// state machine is used even when reading fails; the flag only selects the log message.
		boolean b_file_parameter_read_success =
			PointAndClickStateMachine.readControlParametersFromXMLFile( control_parameters_file_path );
		// For example, a file specifying 9000 makes the service listen on 9000, while zero or a
		// negative value keeps 8585.
		if ( PointAndClickStateMachine.getWebServicePort() > 0 )
		{
			port = PointAndClickStateMachine.getWebServicePort();
			DebugOutput.println( "control parameters specify port " + port );
		}

		if ( b_file_parameter_read_success )
		{
			DebugOutput.println( "\nSuccessfully read control parameters from file "
								 + control_parameters_file_path
								 + "\n"  );
		}
		else
		{
			DebugOutput.println( "\nFailed to read control parameters from file "
								 + control_parameters_file_path );

			DebugOutput.println( "(looking for a file called + \""
								 + "PointAndClickSelectController."
								 + "m_point_and_click_control_params_filename"
								 + "\" in the user home directory"
								 + "\n"  );
		}

		// set the q/or handling
		PointAndClickStateMachine.setQorHandling( Geometry.HORIZONTAL );
		// The q/or handling and the OCR facility are set up before the socket is connected, so
		// both are in place before any request can reach process.
		GeneralOCRFacility.initializeOCRFacility();
		
		ProtocolHandler processor = HandlerFactory.getInstance(engine);
        Connection conn = ConnectionFactory.getConnection(processor);
        conn.connect(new ServerSocket(port));
        System.out.println("Point & Click listening on port "+port);
    }
}
