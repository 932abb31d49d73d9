/*
 * Runs a small HTTP service that takes a click position and an image filename as query parameters,
 * refuses files outside the served image directory, asks PointAndClickStateMachine for the next
 * horizontal candidate text item at that point, and writes the returned string as the response
 * body. main binds the service to port 8586, and process then handles each request.
 */
package com.cymelia.parc.pda.simple.ConstructionDrawingPointAndClick;

import com.cymelia.parc.pda.applications.titleblock.TitleBlockPage;
import com.cymelia.parc.pda.gui.customizer.pointAndClickSelect.PointAndClickStateMachine;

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

public class ConstructionDrawingPointAndClick extends BasicService {
    
    private static String m_filename = null;
    private static TitleBlockPage m_tbp = null;
    
    public ConstructionDrawingPointAndClick(Context context) {
        super(context);
    }
    
    
    /**
     * Each request is answered with at most one line; a refused filename yields an empty body
     * because the stream is closed before anything is written.
     */
    public void process( Request req, Response resp ) throws Exception
    {
        PrintStream out = resp.getPrintStream();
        
        System.out.print( req.toString() );
        
        Parameters parameters = req.getParameters();
        
        int x = parameters.getInteger( "x" );
        int y = parameters.getInteger( "y" );
        String filename = parameters.getParameter( "filename" );
        
        System.out.println( "Received (x,y,filename) = ("+x+","+y+",\""+filename+"\")" );
        // The directory check runs before any lookup, so the state machine is never asked about a
        // file outside the served directory.
        if ( !PointAndClickStateMachine.isInServedImageDirectory( filename ) )
        {
            System.out.println( "Refused a filename outside "+PointAndClickStateMachine.m_served_image_directory_path );
            out.close();
            return;
        }
        
        // call an OCR thing, that will take filename, open it if necessary, and then call something that will find text items
        // we have at this particular x,y location
        long t1 = System.currentTimeMillis();
        
        String simple_return_string =
                PointAndClickStateMachine.getNextCandidateTextItemHorizontal( filename, x, y );
        
        long t2 = System.currentTimeMillis();
        
        System.out.println( "Returning polygon data and OCR text." );
        out.println( simple_return_string );
        System.out.println( simple_return_string );
        out.close();
        
        // Casting to float before dividing keeps the fraction: 1500 ms gives 1.5 seconds, where
        // integer division would give 1. Only the lookup is timed, not writing the reply.
        float main_elapsed = (float)(t2-t1)/1000;
        System.out.println( "Elapsed time "+ main_elapsed+" seconds. " );
        
        
        
    }
    
    public static void main(String[] args) throws Exception {
        int port = 8586;
        LoaderEngine engine = new LoaderEngine();
        // The service is instantiated from this fully qualified class name, so the string must
        // change if the package or class is renamed; "*" then routes every request path to it.
        engine.load( "default", "com.cymelia.parc.pda.simple.ConstructionDrawingPointAndClick.ConstructionDrawingPointAndClick" );
        engine.link( "*", "default" );
        ProtocolHandler processor = HandlerFactory.getInstance( engine );
        Connection conn = ConnectionFactory.getConnection( processor );
        conn.connect( new ServerSocket( port ) );
        
        System.out.println( "Construction Drawing Point & Click listening on port "+port );
    }
}
