/*
 * Runs a small HTTP service on port 8286. Each request body goes to the layout2 deskewZipArchive
 * call, whose output streams back as application/octet-stream. main loads this class into a
 * LoaderEngine by its full name, sends every path to it, and binds a server socket. Each request
 * logs its MIME type, sender and elapsed seconds.
 */
package com.cymelia.parc.pda.simple.Deskew;

import java.io.InputStream;
import java.io.OutputStream;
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
import simple.util.net.MimeType;

public class Deskew extends BasicService
{
	
	static final int port = 8286;
	
	public Deskew(Context context) 
	{
		super(context);
	}
	
	public void process( Request req, Response resp ) throws Exception
	{
		InputStream in = req.getInputStream();
		MimeType mimetype = req.getMimeType();
		System.out.println("Received "+mimetype+" from "+req.getInetAddress());
		
		resp.set("Content-Type","application/octet-stream");

		OutputStream out = resp.getOutputStream();
		
		long t0 = System.currentTimeMillis();
		// The output stream is flushed and closed only after this call returns.
		com.cymelia.parc.pda.layout2.Deskew.deskewZipArchive( in, out );
		long t1 = System.currentTimeMillis();
		
		out.flush();
		out.close();
		
		double s = (t1-t0)/1000.0;
		System.out.println("done. "+s+" seconds ussed.\n");
	}
	
	public static void main(String[] args) throws Exception 
	{
		LoaderEngine engine = new LoaderEngine();
		// The string must match this class's package and name, because the engine loads the
		// service by name.
		engine.load( "default", "com.cymelia.parc.pda.simple.Deskew.Deskew" );
		engine.link( "*", "default" );
		ProtocolHandler processor = HandlerFactory.getInstance( engine );
		Connection conn = ConnectionFactory.getConnection( processor );
		conn.connect( new ServerSocket( port ) );
		
		System.out.println("Starting Deskew Service on port "+port );
	}
	
}
