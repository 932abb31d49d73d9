package com.cymelia.parc.pda.simple.TitleBlock;

import com.cymelia.parc.pda.applications.titleblock.TitleBlockDrawingSetProcessing;
import com.cymelia.parc.pda.util.Util;

import java.io.File;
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
 * Server that will receive a drawingSetInfoFileName
 */
public class TBFServer extends BasicService {

	/** folder that the drawing set files and output directories of requests lie in: the TBFServerDir system property, or the user home directory */
	private static final String m_served_dir = System.getProperty( "TBFServerDir", System.getProperty( "user.home" ) );

	/**
	 * Creates a basic implementation of the process() method.
	 * @param context     the context to base development on
	 */
	public TBFServer(Context context) {
		super(context); 
	}

	/**
	 * Send information on the resource that is found in
	 * the request, if there is any.
	 * @param req     the HTTP request that was received
	 * @param resp    the HTTP response to be created
	 */
	public void process(Request req, Response resp) throws Exception{
		PrintStream out = resp.getPrintStream();		
		System.out.print(req.toString());
		
		Parameters parameters = req.getParameters();		
		String drawing_set_info_name = parameters.getParameter("drawingSetInfoFileName");		
		String output_top_dir = parameters.getParameter("outputTopDir");		
		String request = parameters.getParameter("request");		
		System.out.println( "Received drawingSetInfoFileName = " + drawing_set_info_name );		
		System.out.println( "Received outputTopDir = " + output_top_dir );		
		
		if ( ( drawing_set_info_name == null ) || ( !new File( drawing_set_info_name ).exists() ) || !Util.isInDirectory( drawing_set_info_name, m_served_dir ) ) {
			out.println( "Invalid drawingSetInfoFileName " + drawing_set_info_name );			
			
		} else if ( ( output_top_dir == null ) || ( !new File( output_top_dir ).isDirectory() ) || !Util.isInDirectory( output_top_dir, m_served_dir ) ) {
			out.println( "Invalid outputTopDir " + output_top_dir );			
			
		} else {
			// drawing set file and output directory are ok
			long t1 = System.currentTimeMillis();						
			if ( "process".equals( request ) ) {							
				TitleBlockDrawingSetProcessing.runEndToEndProcess( 
						drawing_set_info_name, output_top_dir 
				);
				
				System.out.println( "Processing " + drawing_set_info_name );				
				out.println( "Processing " + drawing_set_info_name );				
				
			} else if ( "checkStatus".equals( request ) ) {							
				String status_string = TitleBlockDrawingSetProcessing.checkStatus( 
						drawing_set_info_name, output_top_dir 
				);								
				
				System.out.println( "Status " + status_string );				
				out.println( status_string );				
				
			} else if ( "getResult".equals( request ) ) {							
				String result_name = TitleBlockDrawingSetProcessing.getResultFileName( 
						drawing_set_info_name, output_top_dir 
				);

				System.out.println( "Result file name " + result_name );				
				out.println( result_name );				
				
			} else {
				String result_name = TitleBlockDrawingSetProcessing.getResultFileName( 
						drawing_set_info_name, output_top_dir 
				);
				System.out.println( "Unsupported Request " + request );				
				out.println( result_name );
			}
			
			long t2 = System.currentTimeMillis();			
			float main_elapsed = (t2-t1)/1000.0f;			
			System.out.println( "Elapsed time " + main_elapsed + " seconds. " );					
		}
		
		out.flush();		
		out.close();		
	}
	
	/**
	 * Starts a TBF application by linking a processor and
	 * a HTTP server. This test sequence requires a local port.
	 * @param args   [] the list of arguments to be processed 
	 */
	public static void main(String[] args) throws Exception {
		int     port = 8586;
		
		LoaderEngine loader_engine = new LoaderEngine();

		loader_engine.load("default", "com.cymelia.parc.pda.simple.TitleBlock.TBFServer");
		loader_engine.link("*", "default");

		// At this point, we have a complete and operational handler.
		ProtocolHandler protocol_handler = HandlerFactory.getInstance(loader_engine);

		Connection engine = ConnectionFactory.getConnection(protocol_handler);

		engine.connect(new ServerSocket(port));

		System.out.println( "TBF Server listening on port " + port );		
	}
}
