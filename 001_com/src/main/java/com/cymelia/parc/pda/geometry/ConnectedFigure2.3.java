package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.IntVector;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.util.XYTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * This is a connected figure made of its contours, thinned contours and spines, with a probability
 * for each of the 15 typeName types and caches for its bitmap, corners and radius.
 */
public class ConnectedFigure2 extends GeometryDataObject implements IBoundingBox {

  protected Vector<CurveArray> m_contours = new Vector<CurveArray>(1);
  protected Vector<ThinnedContourCurveArray> m_thinnedContours = new Vector<ThinnedContourCurveArray>(1);
  protected Vector<Spine> m_spines = new Vector<Spine>(1);
  //m_f_classificationDistribution array ordering is Ignored, Unclassified, Unknown, Dst, Chr, Strk, Blb, 
  //LngBtmp, StrkLngBtmp, ChrBlb, ChrStrk, ChrStrkDst, Combination, ScnArtfct, Multistrk
  protected float[] m_f_classificationDistribution;	// probabilities for 15 types

  /**
   * This is independent of the distribution; returnMaxProbType does not update it.
   */
  int m_i_type = UNCLASSIFIED_TYPE;

  protected transient Bitmap m_cachedBitmap;
  protected transient Bitmap m_source_bitmap; //uncached aux carving artifact
  protected transient Vector<CornerPoint> m_cornerPoints;
  protected transient float m_f_maximumRadius = -1;

  //Probability methods
  public float prob(String str_type){
    if(str_type.equals("Character")){
      return probCharacter();
    }else if(str_type.equals("Stroke")){
      return probStroke();
    }else if(str_type.equals("LongBitmap")){
      return probLongBitmap();
    }else if(str_type.equals("Blob")){
      return probBlob();
    }else if(str_type.equals("Dust")){
      return probDust();
    }else if(str_type.equals("ScanArtifact")){
      return probScanArtifact();
    }else{
      // Long names are checked first; any other name is looked up among the short names in
      // typeName. An unknown name gives -1, which indexes outside the distribution array.
      return prob(getType(str_type));
    }
  }
  
  public float prob(int i_type){
    // Without a distribution this throws a RuntimeException instead of a NullPointerException.
    if(m_f_classificationDistribution == null){
      throwNoDistribution();
    }
    return m_f_classificationDistribution[i_type];
  }
 
  /**
   * This returns the stored array itself, so writes to it change this figure's probabilities.
   */
  public float[] getClassificationDistribution(){
    return m_f_classificationDistribution;
  }
 
  public void printClassificationDistribution(){
    for(int i=0; i<NUM_TYPES; ++i){
      DebugOutput.print(getTypeName(i)+": "+prob(i)+"  ");
    }
    DebugOutput.print("\n");
  }
  
  /**
   * Returns the int corresponding to the most-likely type
   * according to the type probabilites. Ties go to the
   * type that is checked first.
   */
  public int returnMaxProbType(){
    float max_prob = 0;
    float this_prob;
    int max_i= -1;
    
    this_prob = probCharacter(); //idx 4
    max_prob = this_prob;
    max_i = CHARACTER_TYPE;
    
    this_prob = probStroke(); //idx 5
    // Each later type must be strictly greater to win, so the checking order decides ties:
    // Character, Stroke, LongBitmap, Blob, Dust, ScanArtifact. The result is never -1, because
    // Character is taken first.
    if(this_prob > max_prob){
      max_prob = this_prob;
      max_i = STROKE_TYPE;
    }
    
    this_prob = probLongBitmap(); //idx 7
    if(this_prob > max_prob){
      max_prob = this_prob;
      max_i = LONGBITMAP_TYPE;
    }
    
    this_prob = probBlob(); //idx 6
    if(this_prob > max_prob){
      max_prob = this_prob;
      max_i = BLOB_TYPE;
    }
    
    this_prob = probDust(); //idx 3
    if(this_prob > max_prob){
      max_prob = this_prob;
      max_i = DUST_TYPE;
    }
    
    this_prob = probScanArtifact(); //idx 13
    if(this_prob > max_prob){
      max_prob = this_prob;
      max_i = SCANARTIFACT_TYPE;
    }
    
    //in case all values are 0 return CHARACTER_TYPE
    return max_i;
  }
  
  //this currently assumes we will only pass collections of ConnectedFigure2s
  /**
   * Sorts a collection of ConnectedFigure2s into DLists by type (Character, Stroke,
   * LongBitmap, Blob, Dust, ScanArtifact). A figure goes into a type's list if its
   * probability for that type exceeds the type's threshold or is its maximal probability.
   **/
  
  public static final float[] DEFAULT_THRESHOLD_ARRAY = {0.3f,0.2f,0.4f,0.4f,0.4f,0.4f};
  
  public static DList[] collectPrincipalConnectedFiguresTypes(DList connected_figure_list){
    return collectPrincipalConnectedFiguresTypes(connected_figure_list, DEFAULT_THRESHOLD_ARRAY);
  }
 
  /**
   * threshold_array needs at least six entries, in the same order as prob_array and the result.
   */
  public static DList[] collectPrincipalConnectedFiguresTypes(DList connected_figure_list, float[] threshold_array){

    DList[] result = new DList[6];
    DList char_dlist = new DList();
    DList stroke_dlist = new DList();
    DList longbitmap_dlist = new DList();
    DList blob_dlist = new DList();
    DList dust_dlist = new DList();
    DList scanartifact_dlist = new DList();
    float[] prob_array = new float[6];
    float max_prob = 0;
   
    java.util.Enumeration iterator = connected_figure_list.elements();
    while(iterator.hasMoreElements()){
      //obviate repeated function calls - Character, Stroke, LongBitmap, Blob, Dust, ScanArtifact
      ConnectedFigure2 cf = (ConnectedFigure2)iterator.nextElement();
      prob_array[0] = cf.probCharacter();//idx 4
      prob_array[1] = cf.probStroke();//idx 5
      prob_array[2] = cf.probLongBitmap();//idx 7
      prob_array[3] = cf.probBlob();//idx 6
      prob_array[4] = cf.probDust();//idx 3
      prob_array[5] = cf.probScanArtifact();//idx 13
     
      max_prob = Fmath.max(prob_array[0],prob_array[1]);//comp character and stroke
      max_prob = Fmath.max(max_prob,prob_array[2]);//...and longBitmap
      max_prob = Fmath.max(max_prob,prob_array[2]);//...and longBitmap
      max_prob = Fmath.max(max_prob,prob_array[3]);//...and Blob
      max_prob = Fmath.max(max_prob,prob_array[4]);//...and Dust
      max_prob = Fmath.max(max_prob,prob_array[5]);//...and ScanArtifact
     
      //1 - Character
      if(prob_array[0] > threshold_array[0] || prob_array[0] == max_prob){//character
        char_dlist.add(cf);
      }
      //2 - Stroke
      if(prob_array[1] > threshold_array[1] || prob_array[1] == max_prob){//stroke
        stroke_dlist.add(cf);
      }
      //3 - LongBitmap
      if(prob_array[2] > threshold_array[2] || prob_array[2] == max_prob){//long bitmap
        longbitmap_dlist.add(cf);
      }
      //4 - Blob
      if(prob_array[3] > threshold_array[3] || prob_array[3] == max_prob){//blob
        blob_dlist.add(cf);
      }
      //5 - Dust
      if(prob_array[4] > threshold_array[4] || prob_array[4] == max_prob){//dust   
        dust_dlist.add(cf);
      }
      
      //6 - ScanArtifact
      if(prob_array[5] > threshold_array[5] || prob_array[5] == max_prob){//scan artifact
        scanartifact_dlist.add(cf);
      }
    }
   
    result[0] = char_dlist;
    result[1] = stroke_dlist;
    result[2] = longbitmap_dlist;
    result[3] = blob_dlist;
    result[4] = dust_dlist;
    result[5] = scanartifact_dlist;
    return result;
  }
 
  public static float[] CLEAR_AND_AMBIGUOUS_THRESHOLDS = {0.2f, 0.2f, 0.2f};
 
  /**
   * The array is kept by reference and shared by all callers, so later writes to it change the
   * thresholds. It needs at least three entries.
   */
  public static void setClearAndAmbiguousThresholds(float[] array){
    CLEAR_AND_AMBIGUOUS_THRESHOLDS = array;
  }
 
  /**
   * 1 - only char, 2 - only stroke, 3 - ambiguous and 4 - neither
   */
  public static DList[] collectClearAndAmbiguousStrokesAndCharElements(DList connected_figure_list){
    DList[] result = new DList[4];
    DList char_only_dlist = new DList();
    DList stroke_only_dlist = new DList();
    DList both_dlist = new DList();//ambiguous
    DList neither_dlist = new DList();
    // Only six slots are filled, in the order Character, Stroke, LongBitmap, Blob, Dust,
    // ScanArtifact.
    float[] prob_array = new float[6];
    float max_prob = 0;
    float char_only_max_stroke_prob = CLEAR_AND_AMBIGUOUS_THRESHOLDS[0];//default 0.2f
    float stroke_only_max_char_prob = CLEAR_AND_AMBIGUOUS_THRESHOLDS[1];//default 0.2f
    float stroke_only_max_longbitmap_prob = CLEAR_AND_AMBIGUOUS_THRESHOLDS[2];//default 0.2f
   
    java.util.Enumeration iterator = connected_figure_list.elements();
    while(iterator.hasMoreElements()){
      //obviate repeated function calls - Character, Stroke, LongBitmap, Blob, Dust, ScanArtifact
      ConnectedFigure2 cf = (ConnectedFigure2)iterator.nextElement();
      prob_array[0] = cf.probCharacter();//idx 4
      prob_array[1] = cf.probStroke();//idx 5
      prob_array[2] = cf.probLongBitmap();//idx 7
      prob_array[3] = cf.probBlob();//idx 6
      prob_array[4] = cf.probDust();//idx 3
      prob_array[5] = cf.probScanArtifact();//idx 13
     
      max_prob = Fmath.max(prob_array[0],prob_array[1]);//comp character and stroke
      max_prob = Fmath.max(max_prob,prob_array[2]);//...and longBitmap
      max_prob = Fmath.max(max_prob,prob_array[2]);//...and longBitmap
      max_prob = Fmath.max(max_prob,prob_array[3]);//...and Blob
      max_prob = Fmath.max(max_prob,prob_array[4]);//...and Dust
      max_prob = Fmath.max(max_prob,prob_array[5]);//...and ScanArtifact
     
      // Character is tested before LongBitmap and Stroke, so a tie between them counts as
      // Character. A LongBitmap maximum uses the same stroke test as Character.
      if(prob_array[0] == max_prob){//CHARACTER is max type
        if(prob_array[1] < char_only_max_stroke_prob){//char only
          char_only_dlist.add(cf);
        }else{ //char and stroke
          both_dlist.add(cf);
        }
      }else if(prob_array[2] == max_prob){//LONGBITMAP is max type
        if(prob_array[1] < char_only_max_stroke_prob){//char only
          char_only_dlist.add(cf);
        }else{ //char and stroke
          both_dlist.add(cf);
        }
      }else if(prob_array[1] == max_prob){//STROKE is max type
        if(prob_array[0] < stroke_only_max_char_prob && prob_array[2] < stroke_only_max_longbitmap_prob){//stroke only
          stroke_only_dlist.add(cf);
        }else{//char and stroke
          both_dlist.add(cf);
        }
      }else{//some other max type
        neither_dlist.add(cf);
      }
    }
    DebugOutput.println("char_only: "+char_only_dlist.size()+" stroke_only: "
        +stroke_only_dlist.size()+" ambiguous: "+both_dlist.size()+" neither: "+neither_dlist.size());
    result[0] = char_only_dlist;
    result[1] = stroke_only_dlist;
    result[2] = both_dlist;
    result[3] = neither_dlist;
    return result;
  }
 
  /**
   * Collects figures whose character probability exceeds the threshold
   * or whose most likely type is character.
   */
  public static DList collectCharacters(DList connected_figure_list, float threshold){
    DList result = new DList();
    java.util.Enumeration iterator = connected_figure_list.elements();
    while(iterator.hasMoreElements()){
      ConnectedFigure2 cf = (ConnectedFigure2)iterator.nextElement();
      // returnMaxProbType is recomputed for each figure; ties go to Character, so a tied figure is
      // always included here.
      if(cf.probCharacter() > threshold || cf.returnMaxProbType()==ConnectedFigure2.CHR_TYPE){
        result.add(cf);
      }
    }
    return result;
  }
 
  
  public static DList collectStrokes(DList connected_figure_list, float threshold){
    DList result = new DList();
    java.util.Enumeration iterator = connected_figure_list.elements();
    while(iterator.hasMoreElements()){
      ConnectedFigure2 cf = (ConnectedFigure2)iterator.nextElement();
      // A Stroke tied with Character is not the maximum type here, so it is included only above
      // the threshold.
      if(cf.probStroke() > threshold || cf.returnMaxProbType()==ConnectedFigure2.STRK_TYPE){
        result.add(cf);
      }
    }
    return result;
  }

  public static DList collectLongBitmaps(DList connected_figure_list, float threshold){
    DList result = new DList();
    java.util.Enumeration iterator = connected_figure_list.elements();
    while(iterator.hasMoreElements()){
      ConnectedFigure2 cf = (ConnectedFigure2)iterator.nextElement();
      if(cf.probLongBitmap() > threshold || cf.returnMaxProbType()==ConnectedFigure2.LNGBTMP_TYPE){
        result.add(cf);
      }
    }
    return result;
  }
 
  // Methods that retrieve classification distribution as double[]
  public double[] getClassificationDistributionAsDoubles(){
    return getClassificationDistributionAsDoubles(0);
  }
  
  /**
   * Passing 3 undoes the three-slot shift of setClassificationDistribution(double[]). For example,
   * a 15-entry array gives 12 doubles starting at Dst.
   */
  public double[] getClassificationDistributionAsDoubles(int i_start){
    int i_length = m_f_classificationDistribution.length - i_start;
    double[] d_values = new double[i_length];
    int i_index = 0;
    for(int i=i_start; i<m_f_classificationDistribution.length; ++i){
      d_values[i_index++] = (double)m_f_classificationDistribution[i];
    }
    return d_values;
  }
  
  // Sets classification distribution from double[]
  // The incoming 0th entry is stored at index 3 (DST_TYPE)
  public void setClassificationDistribution(double[] d_classificationDistribution){
    if(d_classificationDistribution != null){
      // Offset by 3 so Ignored, Unclassified and Unknown stay 0
      m_f_classificationDistribution = new float[d_classificationDistribution.length + 3];
      for(int i=0; i<d_classificationDistribution.length; ++i){
        m_f_classificationDistribution[i+3] = (float)d_classificationDistribution[i];
      }
    }else{
      m_f_classificationDistribution = null;
    }
  }
  
  /**
   * The array is stored by reference, not copied. Its indices must follow the typeName layout,
   * with at least NUM_TYPES entries for printClassificationDistribution.
   */
  public void setClassificationDistribution(float[] f_classificationDistribution){
    m_f_classificationDistribution = f_classificationDistribution;
  }
  
  protected void throwNoDistribution(){
    throw new RuntimeException("No class probability distribution available");
  }
 
  /**
   * The positions must match the *_TYPE constants and the distribution layout. NUM_TYPES must
   * equal this length.
   */
  public static final String typeName [] = {
    "Ignored",//0
    "Unclassified",//1
    "Unknown",//2
    "Dst",//3
    "Chr",//4
    "Strk",//5
    "Blb",//6
    "LngBtmp",//7
    "StrkLngBtmp",//8
    "ChrBlb",//9
    "ChrStrk",//10
    "ChrStrkDst",//11
    "Combination",//12
    "ScnArtfct",//13
    "Multistrk"//14
  };

  public static final int NUM_TYPES = 15;
  public static final int IGNORED_TYPE = 0;
  public static final int UNCLASSIFIED_TYPE = 1;
  public static final int UNKNOWN_TYPE = 2;
  /**
   * The long and short names are aliases for the same index, so they can be used interchangeably.
   */
  public static final int DST_TYPE = 3;
  public static final int DUST_TYPE = 3;
  public static final int CHR_TYPE = 4;
  public static final int CHARACTER_TYPE = 4;
  public static final int STRK_TYPE = 5;
  public static final int STROKE_TYPE = 5;
  public static final int BLB_TYPE = 6;
  public static final int BLOB_TYPE = 6;
  public static final int LNGBTMP_TYPE = 7;
  public static final int LONGBITMAP_TYPE = 7;
  public static final int STRK_LNGBTMP_TYPE = 8;
  public static final int CHR_BLB_TYPE = 9;
  public static final int CHR_STRK_TYPE = 10;
  public static final int CHR_STRK_DST_TYPE = 11;
  public static final int COMBINATION_TYPE = 12;
  public static final int SCN_ARTFCT_TYPE = 13;
  public static final int SCANARTIFACT_TYPE = 13;
  public static final int MULTISTRK_TYPE = 14;
 
  /**
   * Returns the name of the given type.
   */
  public static String getTypeName(int i_type){
    // There is no range check; a type outside 0..14 throws ArrayIndexOutOfBoundsException.
    return typeName[i_type];
  }
 
  public static int getType(String str_typename){
    for(int i=0; i<typeName.length; ++i){
      if(str_typename.equals(typeName[i])){
        return i;
      }
    }
    return -1; //bad
  }
  public static int getNumberOfTypes(){
    return typeName.length;
  }
  
  public int getType(){
    return m_i_type;
  }

  public void setType(int i_type){
    m_i_type = i_type;
  }
    
    /**
     * Returns the corner indices of the first (outside) contour.
     */
    public IntVector getOutsideCorners() {

        // Vector.firstElement throws NoSuchElementException when there are no contours.
        return CurveStructure.findCornerIndices(m_contours.firstElement(), true);
    }

  public int getNumberOfOutsideCorners() {
		return getOutsideCorners().size();
	}

    
    /** 
     * Returns the corner points in an XYTable keyed by their x- and y-coordinates.
     */
    public XYTable getCornerPointsAsTable(){
      Vector corners = getCornerPoints();
      XYTable table = new XYTable();
      for(int i=0; i<corners.size(); ++i){
        CornerPoint corner = (CornerPoint)corners.elementAt(i);
        table.put(corner.getXf(), corner.getYf(), corner);
      }
      return table;
    }
    
    /**
     * Returns the corner points of all contours in one Vector.
     * The result is computed once and cached.
     */
    public Vector<CornerPoint> getCornerPoints(){
      // The cache is transient, so it is rebuilt after deserialization. Callers get the cached
      // Vector itself, and changes they make to it change the cache.
      if(m_cornerPoints != null){
        return m_cornerPoints;
      }else{
        Enumeration<CurveArray> enumerator = m_contours.elements();
        Vector<CornerPoint> corner_points = new Vector<CornerPoint>();
        while(enumerator.hasMoreElements()){
          CurveArray ca = enumerator.nextElement();
          Vector<CornerPoint> this_ca_corner_points = 
            CurveStructure.findCornerPointsXY(ca, true);
          int n_this_ca = this_ca_corner_points.size();
          for(int i=0; i<n_this_ca; ++i){
            corner_points.addElement(
              this_ca_corner_points.elementAt(i));
          }
        }
        m_cornerPoints = corner_points;
        return m_cornerPoints;
      }
    }
 
     public DList getListOfCorners(){
       DList corner_list = new DList();
       // getCornerPoints() must run first so m_cornerPoints is filled before it is read directly
       // below.
       int length = getCornerPoints().size();
       for(int i=0; i<length; ++i){
         corner_list.add(m_cornerPoints.elementAt(i));
       }
       return corner_list;
     }
    
    public DList getCornersAsDList(){
      DList corner_list = new DList();
      int length = getCornerPoints().size();
      for(int i=0; i<length; ++i){
        corner_list.add(m_cornerPoints.elementAt(i));
      }
      return corner_list;
    }
    
    public DList getCornerPointsAsDList(){
      DList corner_list = new DList();
      int length = getCornerPoints().size();
      for(int i=0; i<length; ++i){
        corner_list.add(m_cornerPoints.elementAt(i));
      }
      return corner_list;
    }
    
    public static DList getCF2sCorners(DList cf2_list){
      Enumeration iterator = cf2_list.elements();
      
      DList result = new DList();
      
      while(iterator.hasMoreElements()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
        Vector v = cf2.getCornerPoints();
        result = Util.nappend(result,Util.vectorToDList(v));
      }
      return result;
    }

    /**
     * Returns the maximal distance from the curve boundary to its medial axis.
     */
    public float getMaximumRadius() {
        // A negative value means not yet computed; -1 is the initial value.
        if (m_f_maximumRadius >= 0)
            return (m_f_maximumRadius);

        // The bounding-box estimate is not cached, so it is recomputed on every call. For example,
        // a 10 by 6 box gives 4.
        if (m_spines.isEmpty()) // no spines: estimate from the bounding box of the first contour
            return ((((IBoundingBox)m_contours.elementAt(0)).getBoundingBox().getWidth() +
                ((IBoundingBox)m_contours.elementAt(0)).getBoundingBox().getHeight()) / 4.0f);
                
        Enumeration enumerator = m_thinnedContours.elements();
        float f_max = -1;
        while (enumerator.hasMoreElements()) {
            ThinnedContourCurveArray tCurve = (ThinnedContourCurveArray) enumerator.nextElement();
            float f_temp = tCurve.maxDistanceToOriginalContour();
            if (f_temp > f_max)
                f_max = f_temp;
        }
        // If there are spines but no thinned contours, this stores -0.5, which stays negative and
        // is recomputed next time.
        m_f_maximumRadius = f_max + 0.5f; //additional half-pixel for ensuring a non-zero value for the radius
        return m_f_maximumRadius;
    } 

    
    public static DList getCF2sBitmaps(DList cf2s){
      Enumeration iterator = cf2s.elements();
      
      DList bitmaps = new DList();
      while(iterator.hasMoreElements()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
        Bitmap bitmap = cf2.getBitmap();
        bitmaps.add(bitmap);
      }
      return bitmaps;
    }

    public static ArrayList getCF2sBitmaps(Collection cf2s){
      ArrayList bitmaps = new ArrayList();
      Iterator iterator = cf2s.iterator();
      while(iterator.hasNext()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.next();
        Bitmap bitmap = cf2.getBitmap();
        bitmaps.add(bitmap);
      }
      return bitmaps;
    }

    public static Bitmap renderCF2sIntoBitmap(Collection cf2s){
      BoundingBox union_bbox = BoundingBox.unionObjectsBoundingBoxes(cf2s);
      if(union_bbox == null){
        return null;
      }
      // The half-pixel offset matches the one getBitmap uses, so the figure bitmaps line up when
      // overlaid. An empty union box gives null, and no bitmap is built.
      Bitmap res_bitmap = new Bitmap(0, 
                                     (int)union_bbox.getWidth(), (int)union_bbox.getHeight(), 
                                     union_bbox.getUL_X() + 0.5f, union_bbox.getUL_Y() + 0.5f);

      Iterator iterator = cf2s.iterator();
      while(iterator.hasNext()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.next();
        Bitmap cf2_bitmap = cf2.getBitmap();
        res_bitmap.overlayBitmap(cf2_bitmap);
      }
      return res_bitmap;
    }

    /**
     * The caller owns res_bitmap, and its size is not checked against the figures.
     */
    public static Bitmap renderCF2sIntoBitmap(Collection cf2s, Bitmap res_bitmap){
      Iterator iterator = cf2s.iterator();
      while(iterator.hasNext()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.next();
        Bitmap cf2_bitmap = cf2.getBitmap();
        res_bitmap.overlayBitmap(cf2_bitmap);
      }
      return res_bitmap;
    }

    public static Bitmap renderCF2sIntoBitmap(DList cf2s){
      BoundingBox union_bbox = BoundingBox.unionObjectsBoundingBoxes(cf2s);
      if(union_bbox == null){
        return null;
      }
      Bitmap res_bitmap = new Bitmap(0, 
                                     (int)union_bbox.getWidth(), (int)union_bbox.getHeight(), 
                                     union_bbox.getUL_X() + 0.5f, union_bbox.getUL_Y() + 0.5f);

      java.util.Enumeration iterator = cf2s.elements();
      while(iterator.hasMoreElements()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
        Bitmap cf2_bitmap = cf2.getBitmap();
        res_bitmap.overlayBitmap(cf2_bitmap);
      }
      return res_bitmap;
    }

    public static Bitmap renderCF2sIntoBitmap(DList cf2s, Bitmap res_bitmap){
      java.util.Enumeration iterator = cf2s.elements();
      while(iterator.hasMoreElements()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
        Bitmap cf2_bitmap = cf2.getBitmap();
        res_bitmap.overlayBitmap(cf2_bitmap);
      }
      return res_bitmap;
    }
    
    public Bitmap getBitmap(){
      // This is built once from the contours and kept in a transient field, so it is rebuilt after
      // deserialization.
      if(m_cachedBitmap == null){
        m_cachedBitmap = CurveArray.bitmapFromContours(m_contours, getBoundingBoxUpperLeftX() + 0.5F, getBoundingBoxUpperLeftY() + 0.5F);
      }
      return m_cachedBitmap;
    }

    public Bitmap carveSourceBitmapRegion(Bitmap source_bitmap){
      Bitmap cfMask = getBitmap();
      DList dl_parts = source_bitmap.cutCopyAux(cfMask,false);
      // If the source carves into several parts, only the first is kept. On null the old
      // m_source_bitmap stays as it was.
      if( dl_parts != null ){
        if ( dl_parts.size() == 1) {
          m_source_bitmap = (Bitmap) dl_parts.at(0);
          return m_source_bitmap;
        } else {
          DebugOutput.println ("carveSourceBitmapRegion for " + toString() +
            " source_bitmap: " + source_bitmap.toString() + " carves into " + dl_parts.size() + " parts");
          m_source_bitmap = (Bitmap)dl_parts.at(0);
          return m_source_bitmap;
        }
      } else return null;
    }

    public Bitmap getSourceBitmap(){
      return m_source_bitmap;
    }

    // Returns (u20 + u02) / u00 over the figure's pixels, with the central
    // moments normalized by the larger bitmap dimension
    public double figureNormalizedMomentOfInertia(){
      
      double u00 = 0;
      double u02 = 0;
      double u20 = 0;
      double central_x = 0;
      double central_y = 0;
      double x = 0;
      double y = 0;
      double sum_x = 0;
      double sum_y = 0;
      double n = 0;
      
      Bitmap bitmap = getBitmap();
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      double max_dim = Fmath.max(width,height);
      
      byte[][] data = bitmap.getBinaryBitmapData();
      
      // Compute sum of all and x/y spatial moments
      for(int i=0;i<height;i++){
        for(int j=0;j<width;j++){
          if(data[i][j] != 0){
            x = i;
            y = j;
            sum_x += x;
            sum_y += y;
            n += 1;
          }
        }
      }
      
      // normalize
      sum_x = sum_x / n;
      sum_y = sum_y / n;
      
      // Compute central moments up to 2nd order
      for(int i=0;i<height;i++){
        for(int j=0;j<width;j++){
          // x is the row and y the column. Offsets are divided by the larger bitmap dimension to
          // keep the moments independent of scale. For example, a full 2x2 bitmap has offsets of
          // ±0.25, so u20 = u02 = 0.25, u00 = 4, and the result is 0.125.
          if(data[i][j] != 0){
            x = i;
            y = j;
            central_x = (x - sum_x) / max_dim;
            central_y = (y - sum_y) / max_dim;
            u00 += 1;
            u20 += central_x * central_x;
            u02 += central_y * central_y;
          }
        }
      }
      
      double sum_u20_u02 = (u20 + u02)/u00;
      
      return sum_u20_u02;
    }
    
  }
