/*
 * Loads testdata/rotated.png, saves a copy as foo.png, then reads connected figures from the
 * bitmap, splits them with doSplits, converts the pieces to curvilinear objects and passes them to
 * s.alignmentGroupCOs. The test asserts nothing, so it passes whenever the pipeline runs without
 * throwing.
 */
package com.cymelia.parc.pda.simple.TicTacToe;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.File;

import junit.framework.TestCase;

public class TicTacToeTest extends TestCase {
    /**
     * tests new application
     * main program for processing TicTacToe files
     */
    public void testTictactoeGame()
    {
        String base_dir = System.getProperty("user.dir");
        
        // Stays empty for other users, giving a path such as base_dir/testdata/rotated.png.
        String intermediate_dir = "";
        
        // for this user the working directory lies one level above
        // the project, so the testcases would not be found
        if (Util.getUserNumber() == Util.smf_i_USER_SAUND) {
        	intermediate_dir = "ppd" + File.separator;
        }
        
        String dir = new String(
        		base_dir + File.separator
        		+ intermediate_dir 
        		+ "testdata" + File.separator
        );
        
        String filename = dir + "rotated.png";
        
        Bitmap bitmap = Util.loadImageReturnBitmap( filename );
        
        if ( bitmap == null )
        {
            DebugOutput.println( "bitmap is null for file: " + filename );
        }
        
        // A relative name, so foo.png is written into the current working directory.
        Util.saveAwtImage( "foo.png", bitmap.getAwtImage() );
        
        // Each later step takes the list built by the step before it.
        DList board_cf2s = ConnectedFigure2.readoutFiguresAsDList( bitmap, ConnectedFigure2.m_default_connectivity );
        
        DList pieces_cf2s = ConnectedFigure2.doSplits( board_cf2s, 4.0f );
        
        DList pieces_cos = CurvilinearObject.cf2sToCOs( pieces_cf2s );	
        
        s.alignmentGroupCOs( pieces_cos );
    }
}
