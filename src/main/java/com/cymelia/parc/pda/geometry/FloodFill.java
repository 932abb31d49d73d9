/*
 * Fills connected background regions of a binary bitmap black, one region per mouse click.
 * mouseFloodfillRegions thresholds the bitmap, shows it and installs mouseFloodfillRegionsAux as
 * the pane's mouse function. Each click divides the event position by the zoom, passes it to
 * fillblack, and replaces the shared m_current_bitmap with the result, keeping the previous one in
 * m_last_bitmap.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewer;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.event.MouseEvent;
import java.util.Stack;

import jigl.image.BinaryImage;

public class FloodFill
{
  public static Bitmap m_last_bitmap=null;
  public static Bitmap m_current_bitmap=null;
  
  private static class FillEntry
  {
     public FillEntry(int x, int y) { this.x=x; this.y=y; }
     public int x,y;
  }

  public static Bitmap fillblack(Bitmap input, int x, int y)
  {
    byte black = 1;
    // The working image is one pixel wider and taller than the input, so with the wrapping below
    // the extra last column and row sit next to column 0 and row 0.
    BinaryImage b = new BinaryImage(input.getWidth()+1,input.getHeight()+1);
    Bitmap workingBitmap = new Bitmap(b,input.getX(),input.getY());
    DList bitmaps = new DList();
    bitmaps.add(workingBitmap);
    bitmaps.add(input);
    workingBitmap = Bitmap.union(bitmaps);
    BinaryImage work = (BinaryImage) workingBitmap.getJiglImage();
    byte[][] binary_data = work.getData();

    int width = input.getWidth()+1;
    int height = input.getHeight()+1;

    Stack s = new Stack();
    s.push(new FillEntry(x,y));
    while (!s.empty()) {
        // Entries are peeked, not popped: a pixel just blackened stays on the stack and is popped
        // on a later visit, once it reads as black, so the stack grows with the filled region.
        FillEntry current = (FillEntry) s.peek();
        // coordinates wrap around the image borders
        current.x = (current.x + width) % width; current.y = (current.y + height) % height;
        // With width 11, x = -1 wraps to (-1+11)%11 = 10 and x = 11 wraps to 0; neighbours are one
        // step away, so one added width is enough.
        if (binary_data[current.y][current.x] == black) 
           s.pop();
        else {
           binary_data[current.y][current.x] = black;
           s.push(new FillEntry(current.x,current.y+1));
           s.push(new FillEntry(current.x+1,current.y)); 
           s.push(new FillEntry(current.x,current.y-1));
           s.push(new FillEntry(current.x-1,current.y));
        }
    }
    // The result goes back to the input's size and position.
    BinaryImage result = new BinaryImage(input.getWidth(), input.getHeight());
    result.union(work);
    return new Bitmap(result,input.getX(),input.getY());
  }

  
  public static void mouseFloodfillRegions(Bitmap bitmap)
  {
    InteractionPane iw = getInteractionPane();
    Bitmap binary_bitmap = bitmap.thresholdBitmap();
    iw.clearDisplayObjects();
    // Set before the mouse function is installed, because each click fills from this field.
    m_current_bitmap = binary_bitmap;
    binary_bitmap.view();
    iw.setMouseFunction(mouseFloodfillRegionsAux);
  }

  public static BinaryFunction mouseFloodfillRegionsAux =
    new BinaryFunction() {
    public Object execute (Object arg, Object arg2) {
      MouseEvent ev = (MouseEvent) arg2;
      InteractionPane iw = getInteractionPane();
      DList disp = iw.getDisplayObjects();
      // hack- assume first bitmap
      Bitmap bitmap = (Bitmap) disp.at(0);
      float zoom = iw.getDisplayPanel().getZoom();
      // A click at x 25 with zoom 2 gives 12.5, which the int cast below truncates to pixel 12.
      Point new_point = new Point(ev.getX()/zoom,
                                  ev.getY()/zoom);
      DebugOutput.println("floodfilling point "+new_point.toString()+
                          "("+new_point.getXf()+", "+new_point.getYf()+")");
      // fill the bitmap data array with new colored pixels
      m_last_bitmap = m_current_bitmap;
      m_current_bitmap = fillblack(m_current_bitmap,
                                    (int) new_point.getXf(),
                                    (int) new_point.getYf());
      iw.clearDisplayObjects();
      m_current_bitmap.view();
      return null;
    }
  };


  public static InteractionPane getInteractionPane()
  {
      Viewer theViewer = Viewer.getDefaultViewer();
      // Returns null when the default viewer is not a GraphicsViewer.
      if (!(theViewer instanceof GraphicsViewer))
	  return null;
      GraphicsViewer theGViewer = (GraphicsViewer) theViewer;
      return theGViewer.getInteractionPane();
  }
  



}
