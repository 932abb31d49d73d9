/*
 * Lists what the UI handler asks of a recognizer. It preprocesses queued strokes, then recognizes
 * structure. It maps a lasso path, tap or scratch stroke to stroke ids, deletes paths, and turns
 * strokes into formal text or back.
 */
package com.cymelia.parc.pda.applications.conceptsketch;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;

public interface IConceptSketchRecognizer extends Runnable{
  public void run();

  /* stroke identification request methods */
  public int[] selectPath(Path path);
  public int[] selectTap(Point tapPoint, boolean b_last_operation_was_select_objects);
  public int[] scratchOut(PenPath path);
  public int[] deletePaths(int[] stroke_ids);
  public PenPath[] affineTransform(int[] stroke_ids, float[] affine_transformation_AAs_array);
  public String formalizeObjects(int[] stroke_ids);
  public String roughenObjects(int[] formal_ids);
  /**
   * The handler calls this before performStructureRecognitionOnPreprocessedStrokes.
   */
  public void preInterpretStrokesInInputStrokeQueue();
  public void performStructureRecognitionOnPreprocessedStrokes();
}
