/*
 * Connects a pen canvas to a sketch recognizer. Incoming strokes arrive as int arrays, are turned
 * into pen paths, and are pushed onto a raw queue. Processed paths are drained from a second queue
 * and flattened into one float array. The recognizer receives both queues at construction, and
 * both are started before it is built. Selection, scratch-out, deletion and formalization first
 * bring recognition up to date through a dirty flag that each new stroke sets.
 */
package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Vector;

public class ConceptSketchUIHandler {
  /**
   * Input side: strokeDrawn is the only method here that pushes onto this queue.
   */
  private StrokeQueue m_q_rawStrokeQueue;
  private StrokeQueue m_q_finishedStrokeQueue;
  private IConceptSketchRecognizer m_csReco;

  public ConceptSketchUIHandler(int canvas_width, int canvas_height) {
    DebugOutput.println("Creating new instace of ConceptSketchUIHandler");

    canvas_width = 1024;
    canvas_height = 768;

    m_q_rawStrokeQueue = new StrokeQueue();
    m_q_finishedStrokeQueue = new StrokeQueue();

    m_q_rawStrokeQueue.start();
    m_q_finishedStrokeQueue.start(); 

    m_csReco = new ConceptSketchRecognizer(m_q_rawStrokeQueue,m_q_finishedStrokeQueue,canvas_width,canvas_height);
  }
  
  /**
   * Set by strokeDrawn and cleared only after both preprocessing and structure recognition have
   * run. Each request method checks it, so recognition reruns only after new strokes arrive.
   */
  private boolean recognitionDirty = true;
  
  /**
   * The layout is the stroke id followed by x, y, time triples. For example, {7, 10, 20, 100, 11,
   * 21, 116} gives a path with parent id 7 and two points. Any length other than one plus a
   * multiple of three runs off the end of the array.
   */
  public void strokeDrawn(int[] points) {
    int arrayIndex = 0;
    int strokeId = points[arrayIndex++];
    DList pointList = new DList();

    while (arrayIndex < points.length) {
      // Java evaluates arguments left to right, so each triple is read as x, then y, then time.
      PenPoint pt = new PenPoint(points[arrayIndex++], points[arrayIndex++], Float.valueOf(points[arrayIndex++]));
      
      pointList.add(pt);
    }
    PenPath path = new PenPath(pointList);

    // The caller's stroke id becomes the parent path id, not the path's own id; getFinishedStrokes
    // reports both.
    path.setParentPathId(strokeId);


    m_q_rawStrokeQueue.addPenPath(path);

    recognitionDirty = true;
  }
  
  /**
   * Per path, the output is its id, its parent id, its point count, then x, y, time for each
   * point. One path with two points yields 3 + 6 = 9 floats.
   */
  public float[] getFinishedStrokes() {
    //call the function that preprocesses the strokes
    m_csReco.preInterpretStrokesInInputStrokeQueue();


    // The preprocessing above runs on every call but leaves recognitionDirty as it was, so
    // structure recognition still runs on the next request.
    if (m_q_finishedStrokeQueue.hasPenPaths()) {
      Vector<PenPath> paths = new Vector<PenPath>();
      // Drains the finished queue completely, so each finished path is returned at most once.
      while (m_q_finishedStrokeQueue.hasPenPaths()) {
        paths.add(m_q_finishedStrokeQueue.getNextPenPath());
      }
      
      DList pointArray = new DList();

      for (int currentPath = 0; currentPath < paths.size(); currentPath++) {
      DList pointsDList = paths.get(currentPath).getPointList();
      
      // Add the path ID, parent path ID and number of points to the list first
      pointArray.pushBack(new Float(paths.get(currentPath).getId()));
      pointArray.pushBack(new Float(paths.get(currentPath).getParentPathId()));
      pointArray.pushBack(new Float((float) pointsDList.size()));

      DListIterator i = pointsDList.begin();    
      PenPoint p;
      
      while (!i.atEnd()) {
        p = (PenPoint) i.get();
        pointArray.pushBack(new Float(p.getXf()));
        pointArray.pushBack(new Float(p.getYf()));
        pointArray.pushBack(new Float(p.getTime()));
        i.advance();
      }
      }
      
      // Unboxes the collected Floats into a primitive array in the same order.
      float[] returnFloatArray = new float[pointArray.size()];
      int currentFloat = 0;
    
      DListIterator i = pointArray.begin();    
      
      while (!i.atEnd()) {
        returnFloatArray[currentFloat++] = (Float) i.get();
        i.advance();
      }    

      return returnFloatArray;
    }
    else {
      // A lone -1 cannot be mistaken for real output, because any returned path produces at least
      // three floats.
      float[] returnNull = new float[1];
      
      returnNull[0] = -1.0f; // -1 signifies empty
      
      return returnNull;
    }

  }
  


  /**
   * Returns the id's of the input nodes that form the path
   */
  public int[] selectPath(int[] penPath) {
    DebugOutput.println("Calling selectPath"); 
    
    if (recognitionDirty) {
      //call the function that preprocesses the strokes
      m_csReco.preInterpretStrokesInInputStrokeQueue();

      //call structure recognition
      m_csReco.performStructureRecognitionOnPreprocessedStrokes();
      recognitionDirty = false;
    }

      
    // Uses the same layout as strokeDrawn: the first element is taken as the parent id and the
    // rest as x, y, time triples.
    PenPath userPenPath = intArrayToPenPath(penPath);
        //call reco select and return the values

    return m_csReco.selectPath(userPenPath);
  }
  
  public int[] selectTap(int x, int y, boolean b_last_operation_was_select_objects) {
    if (recognitionDirty) {
      //call the function that preprocesses the strokes
      m_csReco.preInterpretStrokesInInputStrokeQueue();


      //call structure recognition
      m_csReco.performStructureRecognitionOnPreprocessedStrokes();
      recognitionDirty = false;
    }
    DebugOutput.println("SelectTap called with x=" + x + " y=" + y);
    int[] return_array = m_csReco.selectTap(new PenPoint(x,y), b_last_operation_was_select_objects);
    
    if (return_array != null) {
      DebugOutput.println("selectTap: reco determined " + return_array.length + " strokes");
        // The caller gets its own copy, so changing it does not touch the recognizer's array. A
        // null result is returned as is.
        return (int[]) return_array.clone();
    }
    return return_array;
  }
  
  /**
   * Returns the id's of the input nodes that would be scratched out
   */
  public int[] scratchOut(int[] penPath) {
    if (recognitionDirty) {
      //call the function that preprocesses the strokes
      m_csReco.preInterpretStrokesInInputStrokeQueue();

      //call structure recognition
      m_csReco.performStructureRecognitionOnPreprocessedStrokes();
      recognitionDirty = false;
    }


    
    //call reco scratch out and return the values
    PenPath userPenPath = intArrayToPenPath(penPath);

    return m_csReco.scratchOut(userPenPath);
  }
  
  public void deletePaths(int[] path_ids) {
    if (recognitionDirty) {
      //call the function that preprocesses the strokes
      m_csReco.preInterpretStrokesInInputStrokeQueue();

      //call structure recognition
      m_csReco.performStructureRecognitionOnPreprocessedStrokes();
      recognitionDirty = false;
    }

    // call delete on the strokes
    m_csReco.deletePaths(path_ids);
  }

  public PenPath[] affineTransform(int[] pathIds, float transformMatrix[]) {
    return null;
  }
  
  public String formalizeStrokes(int[] pathIds) {
    if (recognitionDirty) {
      //call the function that preprocesses the strokes
      m_csReco.preInterpretStrokesInInputStrokeQueue();

      //call structure recognition
      m_csReco.performStructureRecognitionOnPreprocessedStrokes();
      recognitionDirty = false;
    }

    // Saved so that informalizeObjects can echo these ids back as added objects.
    testArray = pathIds;

    //call structure recognition
    m_csReco.performStructureRecognitionOnPreprocessedStrokes();

    //Add up all the objects as a single formalization packet
    String return_str = m_csReco.formalizeObjects(pathIds);

    return return_str;
  }

  
  /**
   * Relies on formalizeStrokes having stored testArray first. For example, objectIds {4} with a
   * stored {9} gives "<xml><remove_object>4</remove_object><add_object>9</add_object></xml>".
   */
  public String informalizeObjects(int[] objectIds) {
    String return_str = "<xml>";
    
    for (int i = 0 ; i < objectIds.length ; i++) {
      return_str = return_str + "<remove_object>" + objectIds[i] + "</remove_object>";
    }
    
    for (int i = 0 ; i < testArray.length ; i++) {
      return_str = return_str + "<add_object>" + testArray[i] + "</add_object>";
    }
    
    return_str = return_str + "</xml>";
    return return_str;    
  }
  
  /**
   * Path ids from the most recent formalizeStrokes call.
   */
  private int[] testArray;
  
  public int setFormalziedText(int[] ppdIds, String formalizedText) {
    return 0;
  }
  
  /**
   * The returned path carries the first int as its parent id, and its points come from the x, y,
   * time triples that follow.
   */
  public PenPath intArrayToPenPath(int[] intArray) {
    int arrayIndex = 0;
    int strokeId = intArray[arrayIndex++];
    DList pointList = new DList();

    while (arrayIndex < intArray.length) {
      PenPoint pt = new PenPoint(intArray[arrayIndex++], intArray[arrayIndex++], Float.valueOf(intArray[arrayIndex++]));
      
      pointList.add(pt);
    }
    PenPath path = new PenPath(pointList);

    path.setParentPathId(strokeId);
    
    return path;
  }
}
