package com.cymelia.parc.pda.simple.thumbnail;

import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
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
 * Server that will receive an image file or directory and create thumbnails for it
 */
public class ThumbnailService extends BasicService {
	/**
	 * Creates a basic implementation of the process() method.
	 * @param context     the context to base development on
	 */
	public ThumbnailService(Context context) {
		super(context); 
	}

	/**
	 * Send information on the resource that is found in
	 * the request, if there is any. 
	 * @param req     the HTTP request that was received
	 * @param resp    the HTTP response to be created
	 */
	public void process( Request req, Response resp ) throws Exception{
		final PrintStream httpOut = resp.getPrintStream();
		System.out.print(req.toString());
		
		Parameters parameters = req.getParameters();		
		String request = parameters.getParameter("request");		
		if (request == null)
			request = "";
		
		String input = parameters.getParameter("input");
		final int width = parameters.getInteger("width");
		final int height = parameters.getInteger("height");
		
		if ( ( input == null ) || ( !new File( input ).exists() ) ) {
			httpOut.println( "Invalid input paramenter " + input );			
			httpOut.flush();
			httpOut.close();
			
		} else {
			// input path exists
			long t1 = System.currentTimeMillis();						
			if ( request.equals( "create" ) ) {
				final File input_dir = new File( input ); 
				// thumbnails are created in the background
				Runnable job = new Runnable() {
					public void run() {
						if ( input_dir.isDirectory() ) {
							String[] fileNames = input_dir.list( ImageUtils.loadableImageFileNameFilter );
							for ( String fileName : fileNames ) {
								try {
									ImageUtils.loadThumbnail( input_dir + File.separator + fileName, new Dimension( width, height ), true );
								} catch ( IOException ioe ) {
									httpOut.println( "Error creating thumbnail " + fileName );
									httpOut.flush();
									ioe.printStackTrace();
								}
							}
						} else {
							try {
								ImageUtils.loadThumbnail( input_dir.getPath(), new Dimension( width, height ), true );
							} catch ( IOException ioe ) {
								httpOut.println( "Error creating thumbnail" + input_dir.getPath() );
								httpOut.flush();
								ioe.printStackTrace();
							}
						}

					}
				};
				Thread runner = new Thread( job );
				runner.start();
				
			} else {
				System.out.println( "Unsupported Request " + request );				
				httpOut.println( "Unsupported Request " + request );				
				httpOut.flush();
				httpOut.close();
			}
			
			long t2 = System.currentTimeMillis();			
			float main_elapsed = (t2-t1)/1000.0f;			
			httpOut.println( "Thumbnail created" );				
			httpOut.flush();
			httpOut.close();
			System.out.println( "Elapsed time " + main_elapsed + " seconds. " );					
		}
		
		
	}
	
	/**
	 * Starts the thumbnail service by linking a processor and
	 * a HTTP server. This test sequence requires a local port.
	 * @param args   [] the list of arguments to be processed 
	 */
	public static void main(String[] args) throws Exception {
		int     port = 8587;
		
		LoaderEngine loader_engine = new LoaderEngine();

		loader_engine.load("default", "com.cymelia.parc.pda.simple.thumbnail.ThumbnailService");
		loader_engine.link("*", "default");

		// At this point, we have a complete and operational handler.
		ProtocolHandler protocol_handler = HandlerFactory.getInstance(loader_engine);

		Connection engine = ConnectionFactory.getConnection(protocol_handler);

		engine.connect(new ServerSocket(port));

		System.out.println( "TBF Server listening on port " + port );		
	}
}
