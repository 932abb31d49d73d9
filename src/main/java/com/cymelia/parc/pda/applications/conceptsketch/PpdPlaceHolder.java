package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * All recognizer calls are no-ops that return null, 0 or false. The only work is moving strokes
 * from the input queue to the output queue, splitting long ones at corners.
 */
public class PpdPlaceHolder extends Thread implements IConceptSketchRecognizer {

    StrokeQueue m_q_inputStrokeQueue;
    StrokeQueue m_q_outputStrokeQueue;

    public PpdPlaceHolder(StrokeQueue inputQueue, StrokeQueue outputQueue) {
        DebugOutput.println("Create placeholder");
        m_q_inputStrokeQueue = inputQueue;
        m_q_outputStrokeQueue = outputQueue;
    }

    public void strokeDrawn(PenPath penPath) { }
    public int[] scratchOut(PenPath scratch) { return null;}
    public int[] deletePaths(int[] pathIds) { return null;}
    public PenPath[] affineTransform(int[] pathIds,float[] transformMatrix) { return null;}
    public String formalizeStrokes(int[] pathIds) { return null;}
    public String formalizeObjects(int[] pathIds) { return null;}
    public String roughenObjects(int[] pathIds) { return null;}
    public int setFormalizedText(int[] ppdIds, String formalizedText) { return 0;}
    
    public void preInterpretStrokesInInputStrokeQueue() {

        // Drains the input queue until it is empty, in FIFO order. Between hasPenPaths and
        // getNextPenPath no other consumer may take from the input queue: getNextPenPath returns
        // null when empty, and the length check would then throw.
        while (m_q_inputStrokeQueue.hasPenPaths()) {
            DebugOutput.println("Breaking the stroke");
            // Retreive the current PenPath
            PenPath sourcePath = m_q_inputStrokeQueue.getNextPenPath();
            
            // check this stroke is long enough to break
            if (sourcePath.getPathLength() > 4) {
                
                // If the PenPath is long enough then break into one or more strokes and add them to the formalised strokes list            
                
                // Create a PenStroke
                
                PenStroke ps = new PenStroke(sourcePath);
                
                DebugOutput.println("getTurnAmount is :"+ps.getTurnAmount());
                
                // Break at the corners; ps_list is the resultant list of PenStrokes.
            
                DList ps_list = ps.breakUpPenStrokeAtCorners();
                
                DListIterator i = ps_list.begin();
                
                // Loop over the PenStrokes
                
                while (!i.atEnd()) {
                    
                    // Get the stroke and convert it to a PenPath
                    PenPath path = ((PenStroke) i.get()).getPenPath();
                    
                    // fill in the same parent path id due to new path arrived into broken queue; so we can retrieve the context when do key figure!
                   
                    DebugOutput.println("New Path with id=" + path.getId());

                    // Each piece takes the source's parent id, not the source's own id. Pieces of
                    // one stroke therefore share context with their siblings.
                    path.setParentPathId(sourcePath.getParentPathId()); 
                    
                    DebugOutput.println("Parent Path with id=" + path.getParentPathId());
                    
                    // Put the PenPath in the formalised paths queue
                    m_q_outputStrokeQueue.addPenPath(path);
                    
                    i.advance();
                }
            }
            else {
                
                // If the PenPath isn't long enough for the break at corners algorithm to work
                // then just add it directly to the formalised strokes          
                m_q_outputStrokeQueue.addPenPath(sourcePath);
            }
        }
    }

    public void performStructureRecognitionOnPreprocessedStrokes() {}


    /**
     * Same split logic as preInterpretStrokesInInputStrokeQueue, repeated until the thread is
     * interrupted. The queue is polled every 50 ms when idle.
     */
    public void run() {
        while (true) {
            while (m_q_inputStrokeQueue.hasPenPaths()) {
                 DebugOutput.println("Breaking the stroke");
                 // Retreive the current PenPath
                 PenPath sourcePath = m_q_inputStrokeQueue.getNextPenPath();
                 // check this stroke is long enough to break
                 if (sourcePath.getPathLength() > 4) {
                     // If the PenPath is long enough then break into one or more strokes and add them to the formalised strokes list
                     // Create a PenStroke
                     PenStroke ps = new PenStroke(sourcePath);
                    
                     DebugOutput.println("getTurnAmount is :"+ps.getTurnAmount());
                    
                     // Break at the corners; ps_list is the resultant list of PenStrokes.
                     DList ps_list = ps.breakUpPenStrokeAtCorners();
                     DListIterator i = ps_list.begin();
                     // Loop over the PenStrokes
                     while (!i.atEnd()) {
                         // Get the stroke and convert it to a PenPath
                         PenPath path = ((PenStroke) i.get()).getPenPath();
                         // fill in the same parent path id due to new path arrived into broken queue; so we can retrieve the context when do key figure!
                         DebugOutput.println("New Path with id=" + path.getId());
                         path.setParentPathId(sourcePath.getParentPathId()); 
                         DebugOutput.println(" now has ParentPathId: " + path.getParentPathId());
                         // Put the PenPath in the formalised paths queue
                         m_q_outputStrokeQueue.addPenPath(path);
                         i.advance();
                    }
                }
                else {
                    // If the PenPath isn't long enough for the break at corners algorithm to work
                    // then just add it directly to the formalised strokes          
                    m_q_outputStrokeQueue.addPenPath(sourcePath);
                }
            }

            // Interrupting the thread ends the loop.
            try {
                sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
    /**
     * Always false, whether or not the thread is running.
     */
    public boolean getRunningStatus() { return false;}

    public int[] selectPath(Path path) { 
	return null; 
    }

    public int[] selectTap(Point p, boolean b_last_operation_was_select_objects) { 
	DebugOutput.println("selectTap: return selected strokes");
	return null; 
    }

	public String formalizeTextGroupStrokes(int[] stroke_id_array) {
		return null;
	}
}
