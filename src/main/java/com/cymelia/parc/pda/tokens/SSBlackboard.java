/*
 * Keeps a spatial index of pose tokens, sorting each by its pose scale into one of eleven qscale
 * slices. Inside a slice, tokens go into a grid of square bins whose width grows with qscale.
 * addToken, removeToken and verifyToken all recompute the same slice and bin from the token's
 * current scale and location, so those values must not change while the token is stored. Queries
 * choose slices with an eleven-entry boolean qscale spec and scan only the bins that a search
 * radius or ray can reach. They then apply an exact distance or qualification test and append
 * matches to a new DList. The image size lives in static fields that every blackboard later built
 * with the no-argument constructor reads.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class SSBlackboard {
  /**
   * Base bin-width multiplier; init multiplies it by 2^qscale to size each slice's bins.
   */
  public static final int SSB_VICINITY_SIZE = 2;
  /**
   * Lower bound on bin width in pixels, so qscales 0 through 2 all get 8-pixel bins (2, 4 and 8
   * raised to 8).
   */
  public static final int MIN_SIZE_FACTOR = 8;
  /**
   * Highest qscale index; with qscale 0 this gives eleven slices and eleven-entry qscale specs.
   */
  public static final int MAX_QSCALE = 10; /* 0 thru 10 */
  /**
   * One entry per qscale, enabling every slice for the find and ray methods. The array is shared
   * and its contents can be changed, so passing it to SetQscaleSpecForToleranceAroundTargetScale
   * would rewrite it for every user.
   */
  public static final boolean[] All_Scales =
                          {true, true, true, true, true, true, true, true, true, true, true};
  /**
   * Enables only qscale 0, the slice with the finest bins.
   */
  public static final boolean[] Scale_0 =
                          {true, false, false, false, false, false, false, false, false, false, false};
  public static final int DEFAULT_SS_BLACKBOARD_IMAGE_WIDTH = 1000; /*pixels*/
  public static final int DEFAULT_SS_BLACKBOARD_IMAGE_HEIGHT = 500; /*pixels*/
  /**
   * Shared by all instances and read only when a blackboard is built, so changing it later does
   * not resize blackboards that already exist.
   */
  public static int CURRENT_SS_BLACKBOARD_IMAGE_WIDTH = DEFAULT_SS_BLACKBOARD_IMAGE_WIDTH;
  public static int CURRENT_SS_BLACKBOARD_IMAGE_HEIGHT = DEFAULT_SS_BLACKBOARD_IMAGE_HEIGHT;
  /**
   * Only silences the default-size debug message in the no-argument constructor; it does not
   * change which size is used.
   */
  public static boolean current_ss_blackboard_image_size_set_p = false;

  /** Tell the token system how big the current image is.  This allows many features
      of the SSB to operate in a resolution independent manner
      @param width The image width in pixels
      @param height The image height in pixels */
  public static void setCurrentSSBBlackboardImageSize(int width, int height) {
    // Overwrites both values outright, so unlike the increasing variant it can shrink the size
    // given to blackboards built afterwards.
    CURRENT_SS_BLACKBOARD_IMAGE_WIDTH = width;
    CURRENT_SS_BLACKBOARD_IMAGE_HEIGHT = height;
    current_ss_blackboard_image_size_set_p = true;
  }

  /** This allows successively larger images to be passed through the
      system, with the highest resolution increasing as appropriate.
      The image size will never be reduced. */
  public static void increaseCurrentSSBBlackboardImageSizeIfNecessary(int width, int height) {
    // Each dimension grows independently: a current 1000x500 with input 800x600 becomes 1000x600.
    CURRENT_SS_BLACKBOARD_IMAGE_WIDTH = Fmath.max(CURRENT_SS_BLACKBOARD_IMAGE_WIDTH, width);
    CURRENT_SS_BLACKBOARD_IMAGE_HEIGHT = Fmath.max(CURRENT_SS_BLACKBOARD_IMAGE_HEIGHT, height);
    current_ss_blackboard_image_size_set_p = true;
  }


  /**
   * Reports when no size was ever set, then builds from whatever the static size currently holds.
   */
  public SSBlackboard() {
    if (! current_ss_blackboard_image_size_set_p) {
      DebugOutput.println("Using default SSBlackboard image size (" +
                                    CURRENT_SS_BLACKBOARD_IMAGE_WIDTH + ", " +
                                    CURRENT_SS_BLACKBOARD_IMAGE_HEIGHT + ")");
    }
    init(CURRENT_SS_BLACKBOARD_IMAGE_WIDTH, CURRENT_SS_BLACKBOARD_IMAGE_HEIGHT);
  }

  /**
   * Uses the given size and ignores both the static size and its flag.
   */
  public SSBlackboard(int width, int height) {
    init(width, height);
  }


  public int m_width;			// width in pixels of the blackboard
  public int m_height;			// height in pixels of the blackboard
  /**
   * Length of the image diagonal, for example about 1118 for 1000x500.
   */
  public float m_max_dim;
  /**
   * Always MAX_QSCALE+1, so valid slice indexes are 0 through 10.
   */
  public int m_num_qscales;
  /**
   * Indexed by qscale; entry i holds tokens whose pose scale rounds to i under scaleToQScale.
   */
  public QScaleSlice[] m_qscale_slice_array;

  private void init(int width, int height) {
    m_width = width;		// width in pixels of the blackboard
    m_height = height;
    m_max_dim = Geometry.twoPointDistance(0, 0, width, height);
    m_num_qscales = MAX_QSCALE+1;
    m_qscale_slice_array = new QScaleSlice[m_num_qscales];
    for (int qscale = 0; qscale < m_num_qscales; ++qscale) {
      // Worked values: qscale 3 gives 2*8=16 and qscale 10 gives 2*1024=2048, while qscales 0 to 2
      // are raised to 8. At 1000x500, the 2048-pixel slice is a single bin.
      int size_factor = Fmath.max(SSB_VICINITY_SIZE*Fmath.round(Fmath.pow(2, qscale)),
                                  MIN_SIZE_FACTOR);
      m_qscale_slice_array[qscale] = new QScaleSlice( width, height, qscale, size_factor);
    }
  }

  public int scaleToQScale(float scale_loc) {
    // Rounds half up and clamps: 3.4 gives 3, 3.5 gives 4, -2 gives 0 and 12.7 gives 10, so
    // out-of-range scales land in the end slices instead of failing.
    return Fmath.max(0, Fmath.min(MAX_QSCALE, Fmath.floor(scale_loc + 0.5f)));
  }

  /**
   * Empties every bin of every slice but keeps the grids and their sizes.
   */
  public void clearRegister() {
    for (int qscale = 0; qscale < m_num_qscales; ++qscale) {
      m_qscale_slice_array[qscale].sliceClear();
    }
  }


  /**
   * Picks the slice by rounded scale; the slice then clamps x and y into its grid. The result is
   * whatever the bin list's add returns.
   */
  public Object addToken(ITokenPose token) {
    int qscale = scaleToQScale(token.getPoseScaleLoc());
    return m_qscale_slice_array[qscale].sliceAddToken(token);
  }

  public void addTokens(Enumeration iterator) {
    while (iterator.hasMoreElements()) {
      // Each element must be an ITokenPose, or the cast throws ClassCastException.
      ITokenPose token = (ITokenPose) iterator.nextElement();
      addToken( token );
    }
  }

  public <T extends ITokenPose> void addTokens(Iterator<T> iterator) {
    while (iterator.hasNext()) {
      ITokenPose token = (ITokenPose) iterator.next();
      addToken( token );
    }
  }

  /**
   * Adds in list order through the Enumeration overload.
   */
  public void addTokens(DList token_list) {
    Enumeration iterator = token_list.elements();
    addTokens(iterator);
  }

  public <T extends ITokenPose> void addTokens(ArrayList<T> token_list) {
    // Adds in list order through the Iterator overload.
    Iterator<T> iterator = token_list.iterator();
    addTokens(iterator);
  }

  public void removeToken(ITokenPose token) {
    // Recomputes slice and bin from the token's current scale and location. If these differ from
    // the values at add time, the wrong bin list is searched and the token stays stored.
    int qscale = scaleToQScale(token.getPoseScaleLoc());
    m_qscale_slice_array[qscale].sliceRemoveToken(token);
  }

  public void removeTokens(Enumeration iterator) {
    while (iterator.hasMoreElements()) {
      ITokenPose token = (ITokenPose) iterator.nextElement();
      removeToken(token);
    }
  }

  public void removeTokens(DList token_list) {
    Enumeration iterator = token_list.elements();
    removeTokens(iterator);
  }


  public boolean verifyToken(ITokenPose token) {
    // Same lookup as removeToken, so this is true only when the token sits in the bin its current
    // scale and location map to; a token moved after adding reports false.
    int qscale = scaleToQScale(token.getPoseScaleLoc());
    return m_qscale_slice_array[qscale].sliceVerifyToken(token);
  }

  /**
   * Result order is slices by ascending qscale, then bins x-major, then each bin's insertion
   * order.
   */
  public DList gatherAllTokens() {
    DList token_list = new DList();
    for (int qscale = 0; qscale < m_num_qscales; ++qscale) {
      m_qscale_slice_array[qscale].sliceGatherAllTokens(token_list);
    }
    return token_list;
  }


  /**
   * qscale_spec needs at least MAX_QSCALE+1 entries. Enabled slices append into one list, and
   * since addToken stores a token in exactly one bin, a token added once appears at most once.
   */
  public DList findTokensWithinDistanceOfLoc(Point loc, float distance_threshold,
                                             boolean[] qscale_spec) {
    DList ok_token_list = new DList();
    for (int qscale = 0; qscale <= SSBlackboard.MAX_QSCALE; ++qscale) {
      if (qscale_spec[qscale]) {
        m_qscale_slice_array[qscale].sliceFindTokensWithinDistanceOfLoc(loc, distance_threshold, ok_token_list);
      }
    }
    return ok_token_list;
  }

  public DList findTokensWithinDistanceOfToken(ITokenLoc ref_token, float distance_threshold,
                                               boolean[] qscale_spec) {
    DList ok_token_list = new DList();
    // Searches around the token's x and y exactly as the location version does; the token itself
    // matches if stored, since its distance is zero.
    Point loc = new Point(ref_token.getXLoc(), ref_token.getYLoc());
    for (int qscale = 0; qscale <= SSBlackboard.MAX_QSCALE; ++qscale) {
      if (qscale_spec[qscale]) {
        m_qscale_slice_array[qscale].sliceFindTokensWithinDistanceOfLoc(loc, distance_threshold, ok_token_list);
      }
    }
    return ok_token_list;
  }

    /**
     * ref_token is excluded by reference identity, not equality, so another token at the same spot
     * still matches; it must also be a RufObject for the cast.
     */
    public DList findTokensWithinDistanceOfTokenNotSelf(ITokenLoc ref_token, float distance_threshold,
                                               boolean[] qscale_spec) {
    DList ok_token_list = new DList();
    Point loc = new Point(ref_token.getXLoc(), ref_token.getYLoc());
    for (int qscale = 0; qscale <= SSBlackboard.MAX_QSCALE; ++qscale) {
      if (qscale_spec[qscale]) {
        m_qscale_slice_array[qscale].sliceFindTokensWithinDistanceOfLocExcludeToken(loc, distance_threshold,
                                                                                    (RufObject) ref_token,
                                                                                    ok_token_list);
      }
    }
    return ok_token_list;
  }

  /**
   * The threshold is normalized; each slice converts it to a pixel radius to bound its bin window,
   * then keeps tokens whose tokenNDistanceToToken is within it.
   */
  public DList findTokensWithinNDistanceOfPose(ITokenPose ref_pose, float ndistance_threshold,
                                               boolean[] qscale_spec) {
    DList ok_token_list = new DList();
    float ref_pose_scale = ref_pose.getPoseScaleLoc();
    for (int qscale = 0; qscale <= SSBlackboard.MAX_QSCALE; ++qscale) {
      if (qscale_spec[qscale]) {
        m_qscale_slice_array[qscale].sliceFindTokensWithinNDistanceOfPose(ref_pose, ndistance_threshold, ok_token_list);
      }
    }
    return ok_token_list;
  }

  /**
   * Adds a scale test on top of the normalized distance: a reference scale of 4.2 with
   * dscale_threshold 0.5 keeps only tokens with scales from 3.7 to 4.7, whichever slices are
   * enabled.
   */
  public DList findTokensWithinNDistanceAndScaleOfPose(ITokenPose ref_pose, float ndistance_threshold,
                                                       float dscale_threshold, boolean[] qscale_spec) {
    DList ok_token_list = new DList();
    float ref_pose_scale = ref_pose.getPoseScaleLoc();
    for (int qscale = 0; qscale <= SSBlackboard.MAX_QSCALE; ++qscale) {
      if (qscale_spec[qscale]) {
        m_qscale_slice_array[qscale].sliceFindTokensWithinNDistanceAndScaleOfPose(ref_pose,
                                                                                  ndistance_threshold,
                                                                                  dscale_threshold,
                                                                                  ok_token_list);
      }
    }
    return ok_token_list;
  }

  /**
   * ref_token serves both as the pose searched around and as the object excluded by identity, so
   * it must be a RufObject.
   */
  public DList findTokensWithinNDistanceOfTokenNotSelf(ITokenPose ref_token, float ndistance_threshold,
                                               boolean[] qscale_spec) {
    DList ok_token_list = new DList();
    float ref_token_scale = ref_token.getPoseScaleLoc();
    for (int qscale = 0; qscale <= SSBlackboard.MAX_QSCALE; ++qscale) {
      if (qscale_spec[qscale]) {
        m_qscale_slice_array[qscale].sliceFindTokensWithinNDistanceOfPoseExcludeToken(ref_token,
                                                                                      ndistance_threshold,
                                                                                      (RufObject) ref_token,
                                                                                      ok_token_list);
      }
    }
    return ok_token_list;
    }


  /**
   * Combines the normalized distance test, the scale-difference test and identity exclusion of
   * ref_token.
   */
  public DList findTokensWithinNDistanceAndScaleOfTokenNotSelf(ITokenPose ref_token,
                                                               float ndistance_threshold,
                                                               float dscale_threshold,
                                                               boolean[] qscale_spec) {
    DList ok_token_list = new DList();
    float ref_token_scale = ref_token.getPoseScaleLoc();
    for (int qscale = 0; qscale <= SSBlackboard.MAX_QSCALE; ++qscale) {
      if (qscale_spec[qscale]) {
        m_qscale_slice_array[qscale].sliceFindTokensWithinNDistanceAndScaleOfPoseExcludeToken(ref_token,
                                                                                              ndistance_threshold,
                                                                                              dscale_threshold,
                                                                                              (RufObject) ref_token,
                                                                                              ok_token_list);
      }
    }
    return ok_token_list;
  }

  public RufConcreteObject findTokenNearestToLoc(IPoint ipoint, boolean[] qscale_spec) {
    RufConcreteObject nearest_token = null;
    // Squared distances are compared against this start value, so a token is chosen only within
    // about 1000 pixels; when none is, the result is null.
    float nearest_distance = 999999.9f;

    DList all_tokens = new DList();
    for (int qscale = 0; qscale <= SSBlackboard.MAX_QSCALE; ++qscale) {
      if (qscale_spec[qscale]) {
        m_qscale_slice_array[qscale].sliceGatherAllTokens(all_tokens);
      }
    }
    // A linear scan over every token in the enabled slices, not limited by bins. Strict less-than
    // keeps the earliest token in gather order on ties, and each token must be a RufConcreteObject
    // for the cast.
    Enumeration iterator = all_tokens.elements();
    while (iterator.hasMoreElements()) {
      ITokenLoc this_token = (ITokenLoc) iterator.nextElement();
      float this_distance = TokenGeometry.tokenDistanceSquaredToLoc(this_token, ipoint);
      if (this_distance < nearest_distance) {
        nearest_distance = this_distance;
        nearest_token = (RufConcreteObject) this_token;
      }
    }
    return nearest_token;
  }

  public void SetQscaleSpecForToleranceAroundTargetScale(float target_scale, int qscale_halfrange,
                                                          boolean[] qscale_spec) {
    // Overwrites all eleven entries: target 3.6 rounds to 4, and halfrange 1 enables qscales 3, 4
    // and 5. Halfrange 0 enables only the rounded qscale, and a negative halfrange enables none.
    for (int qscale = 0; qscale <= SSBlackboard.MAX_QSCALE; ++qscale) {
      if (qscale >= Fmath.round(target_scale) - qscale_halfrange &&
          qscale <= Fmath.round(target_scale) + qscale_halfrange) {
        qscale_spec[qscale] = true; //scale in range
      } else {
        qscale_spec[qscale] = false;
      }
    }
  }

  public DList extendRayReturnQualifiedItems(ITokenPose itp_ray, RufObject raying_token,
                                             boolean[] qscale_spec,
                                             float max_ndistance_to_extend,
                                             float columnation_angle,
                                             ISSBDirectedSearchQualificationSpec qual_spec,
                                             int tell) {
    // Walks along the dominant axis: |orientation| between about pi/4 and 3pi/4 goes vertical, so
    // 1.0 walks rows while 0.3 and -2.8 walk columns.
    float fabs_ray_direction = Fmath.abs(itp_ray.getPoseOr());
    if (fabs_ray_direction > 0.78539f && fabs_ray_direction < 2.35619f) {
      return extendRayReturnQualifiedItemsVertical(itp_ray, raying_token, qscale_spec,
                                                   max_ndistance_to_extend, columnation_angle, qual_spec, tell);
    } else {
      return extendRayReturnQualifiedItemsHorizontal(itp_ray, raying_token, qscale_spec,
                                                     max_ndistance_to_extend, columnation_angle, qual_spec, tell);
    }
  }

  /**
   * Walks the ray one column at a time in x, with a spacing of one step in pixels. At each column
   * it scans a vertical span that widens with distance, forming a cone set by columnation_angle.
   * The bin under each sample point is tested with qual_spec in every enabled slice.
   */
  private DList extendRayReturnQualifiedItemsHorizontal(ITokenPose itp_ray, RufObject raying_token,
                                                        boolean[] qscale_spec,
                                                        float max_ndistance_to_extend,
                                                        float columnation_angle,
                                                        ISSBDirectedSearchQualificationSpec qual_spec,
                                                        int tell) {
    float ray_direction = itp_ray.getPoseOr();
    float cos_ray_direction = Fmath.cos(ray_direction);
    // Dividing by cos squared widens the span for steeper rays. For orientations within [-pi, pi]
    // this branch has |cos| of at least about 0.707, so the factor is at most twice
    // sin(columnation_angle).
    float yrange_factor = Fmath.sin(columnation_angle) / Fmath.square(cos_ray_direction);
    // qscale_list collects enabled qscales in ascending order; last_bin_index remembers the bin
    // last scanned per qscale, with -1 meaning none yet.
    int[] qscale_list = new int[SSBlackboard.MAX_QSCALE+1];
    int[] last_bin_index = new int[SSBlackboard.MAX_QSCALE+1];
    int qscale, qscale_list_index = 0;
    DList ok_token_list = new DList(); //list of tokens found
    int nfound_count=0;
    int quit_p = 0;
    for(qscale = 0;qscale <= SSBlackboard.MAX_QSCALE;qscale++) {
      last_bin_index[qscale] = -1;
      if(qscale_spec[qscale]) {
        qscale_list[qscale_list_index] = qscale;
        qscale_list_index++;
      }
    }
    int num_qscales_in_qscale_spec = qscale_list_index;
        // With no enabled slice this returns the empty list before qscale_list[0] is read.
        if(num_qscales_in_qscale_spec == 0)
          return ok_token_list;
        // The step is the bin width of the lowest enabled qscale, the smallest because widths
        // never fall as qscale rises, so consecutive columns are at most one bin of any enabled
        // slice apart.
        int min_size_factor = (int) m_qscale_slice_array[qscale_list[0]].sliceGetSizeFactor();
    // x steps forward for |orientation| below pi/2 and backward otherwise.
    float ray_dx = Fmath.abs(ray_direction) < 1.5707964f?min_size_factor:-min_size_factor;
    // The y step is -step*sin(orientation), so a positive orientation moves toward smaller y.
    float ray_dy = -min_size_factor * Fmath.sin(ray_direction); //negative values subtracted to ys
    // Pixel length of the maximum normalized distance at the ray's own scale; multiplying by |cos|
    // gives its extent along x.
    float dx_at_ndistance_to_extend = TokenGeometry.unNormalizedDistance(max_ndistance_to_extend,
                                                                         itp_ray.getPoseScaleLoc(),
                                                                         itp_ray.getPoseScaleLoc());
    dx_at_ndistance_to_extend *= Fmath.abs(Fmath.cos(ray_direction));
    float x = itp_ray.getXLoc();
    // Starts half a step behind. With step 8 and x extent 40, xprog takes -4, 4, 12, 20, 28 and
    // 36, giving six columns before 44 ends the loop.
    float xprog = -ray_dx/2; //progress along x
    float y = itp_ray.getYLoc();
    while(Fmath.abs(xprog) < dx_at_ndistance_to_extend) {
      // Stops as soon as the column leaves the image horizontally; y leaving the image is handled
      // per sample by the grid bounds check.
      if(x < 0 || x >= m_width) break; //terminate
      // The cone's half-width grows linearly with progress; at xprog -4 with a factor of 0.5 it is
      // 2 pixels.
      float yrange = Fmath.abs(xprog * yrange_factor);
      float ystop = y + yrange + min_size_factor; //extra coverage
      // Samples from y - yrange to ystop at step spacing; the extra step past the upper edge
      // covers the bin holding y + yrange.
      for(float yy = y - yrange;yy < ystop;yy += min_size_factor) {
        for(qscale_list_index = 0; qscale_list_index < num_qscales_in_qscale_spec;qscale_list_index++) {
          qscale = qscale_list[qscale_list_index];
          QScaleSlice slice = m_qscale_slice_array[qscale];
          float size_factorf = slice.sliceGetSizeFactor();
          int x_index = Fmath.floor(x/size_factorf);
          int y_index = Fmath.floor(yy/size_factorf);
          // A sample off this slice's grid is skipped for this slice only; other enabled slices
          // still test it.
          if(x_index < 0 || x_index >= slice.sliceGetSliceWidthBins()
             || y_index < 0 || y_index >= slice.sliceGetSliceHeightBins()) continue;
          // Gives each bin a unique id (x-major) so one int can record which bin was just scanned.
          int bin_index = x_index * slice.sliceGetSliceHeightBins() + y_index;
          // Skips only a repeat of the bin just scanned for this qscale. A coarse bin hit by many
          // consecutive samples is scanned once in that run, but a bin revisited after another one
          // is scanned again.
          if(bin_index == last_bin_index[qscale]) continue; //already done this bin
          last_bin_index[qscale] = bin_index;
          Enumeration bin_iterator = slice.sliceGetContentsAtIndex(x_index,y_index).elements();
          while(bin_iterator.hasMoreElements()) {
            RufObject token = (RufObject) bin_iterator.nextElement();
            // raying_token is handed to the spec with each candidate; which tokens qualify is
            // decided entirely by qual_spec.
            if(qual_spec.testQualification(token, raying_token)) {
              ok_token_list.add(token);
              nfound_count++;
              // Checked after each add, so with a positive maximum the result never exceeds it; a
              // maximum of zero or less still returns the first qualifying token.
              if(nfound_count >= qual_spec.getMaxNumberItemsToFind()) return ok_token_list; //return when satisfies
            }
          } /*while*/
        }/*for , slices*/
      }/*for yy*/
      // Advances position and progress together; xprog drives both the loop bound and the cone
      // width.
      x += ray_dx; xprog += ray_dx; y += ray_dy;
    }/*while x ...*/
    return ok_token_list;
  }


  /**
   * Mirrors the horizontal walk with the axes swapped: rows a step apart along y, each scanning a
   * horizontal span of bins across enabled slices.
   */
  private DList extendRayReturnQualifiedItemsVertical(ITokenPose itp_ray, RufObject raying_token,
                                                      boolean[] qscale_spec,
                                                      float max_ndistance_to_extend,
                                                      float columnation_angle,
                                                      ISSBDirectedSearchQualificationSpec qual_spec,
                                                      int tell) {
    float ray_direction = itp_ray.getPoseOr();
    float sin_ray_direction = Fmath.sin(ray_direction);
    // For orientations within [-pi, pi] this branch has |sin| of at least about 0.707, so the
    // factor is at most twice sin(columnation_angle).
    float xrange_factor = Fmath.sin(columnation_angle) / Fmath.square(sin_ray_direction);
    int[] qscale_list = new int[SSBlackboard.MAX_QSCALE+1];
    int[] last_bin_index = new int[SSBlackboard.MAX_QSCALE+1];
    int qscale, qscale_list_index = 0;
    DList ok_token_list = new DList(); //list of tokens found
    int nfound_count=0;
    int quit_p = 0;
    for(qscale = 0;qscale <= SSBlackboard.MAX_QSCALE;qscale++) {
      last_bin_index[qscale] = -1;
      if(qscale_spec[qscale]) {
        qscale_list[qscale_list_index] = qscale;
        qscale_list_index++;
      }
    }
    int num_qscales_in_qscale_spec = qscale_list_index;
    if(num_qscales_in_qscale_spec == 0)
      return ok_token_list;
    // Same step choice as the horizontal walk: the smallest bin width among enabled slices.
    int min_size_factor = (int) m_qscale_slice_array[qscale_list[0]].sliceGetSizeFactor();
    // A positive orientation steps toward smaller y, matching the sign used for ray_dy in the
    // horizontal walk.
    float ray_dy = ray_direction > 0?-min_size_factor:min_size_factor;
    // x drift per row, so the centre line follows the orientation while rows advance one step.
    float ray_dx = min_size_factor * Fmath.cos(ray_direction);
    float dy_at_ndistance_to_extend = TokenGeometry.unNormalizedDistance(max_ndistance_to_extend,
                                                                         itp_ray.getPoseScaleLoc(),
                                                                         itp_ray.getPoseScaleLoc());
    // Multiplying by |sin| gives the extent along y that bounds yprog.
    dy_at_ndistance_to_extend *= Fmath.abs(Fmath.sin(ray_direction));
    float y = itp_ray.getYLoc();
    // Same half-step start as the horizontal walk, so the first row lies half a step behind the
    // ray origin in progress.
    float yprog = -ray_dy/2; //progress along y
    float x = itp_ray.getXLoc();
    while(Fmath.abs(yprog) < dy_at_ndistance_to_extend) {
      // Stops as soon as the row leaves the image vertically; x leaving the image is handled per
      // sample by the grid bounds check.
      if(y < 0 || y >= m_height) break; //terminate
      float xrange = Fmath.abs(yprog * xrange_factor);
      // The extra step past the right edge covers the bin holding x + xrange.
      float xstop = x + xrange + min_size_factor; //one additional for extra coverage.
      for(float xx = x - xrange;xx < xstop;xx += min_size_factor) {
        for(qscale_list_index = 0; qscale_list_index < num_qscales_in_qscale_spec;qscale_list_index++) {
          qscale = qscale_list[qscale_list_index];
          QScaleSlice slice = m_qscale_slice_array[qscale];
          float size_factorf = slice.sliceGetSizeFactor();
          int x_index = Fmath.floor(xx/size_factorf);
          int y_index = Fmath.floor(y/size_factorf);
          if(x_index < 0 || x_index >= slice.sliceGetSliceWidthBins()
             || y_index < 0 || y_index >= slice.sliceGetSliceHeightBins()) continue;
          int bin_index = x_index * slice.sliceGetSliceHeightBins() + y_index;
          // Skips only a repeat of the bin just scanned for this qscale, as in the horizontal
          // walk.
          if(bin_index == last_bin_index[qscale]) continue; //already done this bin
          last_bin_index[qscale] = bin_index;
          Enumeration bin_iterator = slice.sliceGetContentsAtIndex(x_index,y_index).elements();
          while(bin_iterator.hasMoreElements()) {
            RufObject token = (RufObject) bin_iterator.nextElement();
            if(qual_spec.testQualification(token, raying_token)) {
              ok_token_list.add(token);
              nfound_count++;
              // Same early return as the horizontal walk once the spec's maximum count is reached.
              if(nfound_count >= qual_spec.getMaxNumberItemsToFind()) return ok_token_list; //return when satisfies
            }
          } /*while*/
        }/*for , slices*/
      }/*for xx*/
      // Advances position and progress together; yprog drives both the loop bound and the span
      // width.
      y += ray_dy;
      yprog += ray_dy;
      x += ray_dx;
    }/*while y ...*/
    return ok_token_list;
  }


  /**
   * Adds the head and tail end tokens of each curvilinear object through addToken. The count grows
   * by two per object regardless of add results, so it equals twice the list size; each element
   * must be a CurvilinearObject.
   */
  public int addCOsEnds(DList co_list) {
    int count = 0;
    Enumeration iterator = co_list.elements();
    while (iterator.hasMoreElements()) {
      CurvilinearObject this_co = (CurvilinearObject) iterator.nextElement();
      this.addToken(this_co.getHeadEnd());
      this.addToken(this_co.getTailEnd());
      count += 2;
    }
    return count;
  }


  /*************************** class QScaleSlice ******************/


  private class QScaleSlice {	// class QScaleSlice
    /**
     * Indexed [x bin][y bin]; the constructor gives every cell its own DList, so cells are never
     * null.
     */
    DList[][] m_slice_contents;
    int m_width_bins;		// width in bins of this slice
    int m_height_bins;		// height in bins of this slice
    /**
     * The slice's qscale, used by the normalized searches as the target scale when converting
     * thresholds to pixels.
     */
    int m_qscale;
    float m_f_size_factor;	// float value of the int size factor

    private QScaleSlice(int width, int height, int qscale, int size_factor) {
      m_f_size_factor = (float)size_factor;
      // Ceiling lets a partial last bin cover the remainder: 1000/16 is 62.5, giving 63 bins.
      m_width_bins = Fmath.ceil(width / m_f_size_factor);
      m_height_bins = Fmath.ceil(height / m_f_size_factor);
      m_slice_contents = new DList[m_width_bins][m_height_bins];
      for (int w = 0; w < m_width_bins; ++w) {
        for (int h = 0; h < m_height_bins; ++h) {
          m_slice_contents[w][h] = new DList();
        }
      }
      m_qscale = qscale;
    }

    /**
     * Empties each bin list in place, keeping the grid allocated.
     */
    private void sliceClear() {
      for (int w = 0; w < m_width_bins; ++w) {
        for (int h = 0; h < m_height_bins; ++h) {
          m_slice_contents[w][h].clear();
        }
      }
    }

    private float sliceGetSizeFactor() {
      return m_f_size_factor;
    }

    private int sliceGetSliceWidthBins() {
      return m_width_bins;
    }
    private int sliceGetSliceHeightBins() {
      return m_height_bins;
    }

    /**
     * Returns the stored bin list itself, not a copy, and does no clamping, so callers must pass
     * in-range indexes.
     */
    private DList sliceGetContentsAtIndex(int x_index, int y_index) {
      return m_slice_contents[x_index][y_index];
    }


    private Object sliceAddToken(ITokenPose token) {
      // Clamps to edge bins so tokens outside the image are still stored: x -5 goes to bin 0, and
      // x 1200 with 125 bins goes to bin 124.
      int x_index = Fmath.max(0, Fmath.min(m_width_bins-1, Fmath.floor(token.getXLoc() / m_f_size_factor)));
      int y_index = Fmath.max(0, Fmath.min(m_height_bins-1, Fmath.floor(token.getYLoc() / m_f_size_factor)));
      return m_slice_contents[x_index][y_index].add(token);
    }

    private void sliceRemoveToken(ITokenPose token) {
      // Uses the same clamped mapping as sliceAddToken so removal searches the bin the token was
      // added to.
      int x_index = Fmath.max(0, Fmath.min(m_width_bins-1, Fmath.floor(token.getXLoc() / m_f_size_factor)));
      int y_index = Fmath.max(0, Fmath.min(m_height_bins-1, Fmath.floor(token.getYLoc() / m_f_size_factor)));
      m_slice_contents[x_index][y_index].remove(token);
    }

    private boolean sliceVerifyToken(ITokenPose token) {
      // Same clamped mapping as add; contains reports whether the token is in that one bin only.
      int x_index = Fmath.max(0, Fmath.min(m_width_bins-1, Fmath.floor(token.getXLoc() / m_f_size_factor)));
      int y_index = Fmath.max(0, Fmath.min(m_height_bins-1, Fmath.floor(token.getYLoc() / m_f_size_factor)));
      return m_slice_contents[x_index][y_index].contains(token);
    }

    /**
     * Appends into the caller's list in x-major bin order, skipping empty bins.
     */
    private void sliceGatherAllTokens(DList token_list) {
      for (int x_index = 0; x_index < m_width_bins; ++x_index) {
        for (int y_index = 0; y_index < m_height_bins; ++y_index) {
          if (! m_slice_contents[x_index][y_index].isEmpty()) {
            Enumeration iterator = m_slice_contents[x_index][y_index].elements();
            while (iterator.hasMoreElements()) {
              token_list.add(iterator.nextElement());
            }
          }
        }
      }
    }


  private void sliceFindTokensWithinDistanceOfLoc(Point loc, float distance_threshold,
                                                  DList list/*output*/) {
      // The bin window spans index_radius bins each side. For threshold 20 at width 8 around
      // (100,40), the radius is 3 and the centre is (12,5), so x bins 9 to 15 and y bins 2 to 8
      // are scanned after clamping.
      int index_radius = Fmath.ceil(distance_threshold / m_f_size_factor);
      int xi_center = Fmath.floor(loc.getXf() / m_f_size_factor);
      int yi_center = Fmath.floor(loc.getYf() / m_f_size_factor);
      /* bounds the region of m_slice_contents examined */
      int xi_start = Fmath.max(0, xi_center - index_radius);
      int yi_start = Fmath.max(0, yi_center - index_radius);
      int xi_stop = Fmath.min(m_width_bins - 1, xi_center + index_radius);
      int yi_stop = Fmath.min(m_height_bins - 1, yi_center + index_radius);
      for(int y_index = yi_start; y_index <= yi_stop; ++y_index) {
        for(int x_index = xi_start; x_index <= xi_stop; ++x_index) {
          if (! m_slice_contents[x_index][y_index].isEmpty()) {
            Enumeration iterator = m_slice_contents[x_index][y_index].elements();
            while (iterator.hasMoreElements()) {
              ITokenLoc token = (ITokenLoc) iterator.nextElement();
              // The window's corners reach past the threshold, so this inclusive test decides
              // membership.
              if(TokenGeometry.tokenDistanceToLoc(token, loc) <= distance_threshold) {
                list.add(token);
              }
            }
          }
        }
      }
    }

    private void sliceFindTokensWithinDistanceOfLocExcludeToken(Point loc, float distance_threshold,
                                                                RufObject token_to_exclude,
                                                                DList list/*output*/) {
      int index_radius = Fmath.ceil(distance_threshold / m_f_size_factor);
      int xi_center = Fmath.floor(loc.getXf() / m_f_size_factor);
      int yi_center = Fmath.floor(loc.getYf() / m_f_size_factor);
      /* bounds the region of m_slice_contents examined */
      int xi_start = Fmath.max(0, xi_center - index_radius);
      int yi_start = Fmath.max(0, yi_center - index_radius);
      int xi_stop = Fmath.min(m_width_bins - 1, xi_center + index_radius);
      int yi_stop = Fmath.min(m_height_bins - 1, yi_center + index_radius);
      for(int y_index = yi_start; y_index <= yi_stop; ++y_index) {
        for(int x_index = xi_start; x_index <= xi_stop; ++x_index) {
          if (! m_slice_contents[x_index][y_index].isEmpty()) {
            Enumeration iterator = m_slice_contents[x_index][y_index].elements();
            while (iterator.hasMoreElements()) {
              RufObject token = (RufObject) iterator.nextElement();
              // Identity exclusion is checked before the distance test.
              if(token == token_to_exclude) continue;
              if(TokenGeometry.tokenDistanceToLoc((ITokenPose)token, loc) <= distance_threshold) {
                list.add(token);
              }
            }
          }
        }
      }
    }

    private void sliceFindTokensWithinNDistanceOfPose(ITokenPose ref_pose,
                                                      float ndistance_threshold,
                                                      DList list/*output*/) {
      // Converts the normalized threshold to pixels from the reference scale toward this slice's
      // qscale plus one; the result only sizes the bin window.
      float distance_threshold_at_qscale = TokenGeometry.unNormalizedDistance(ndistance_threshold,
                                                                 ref_pose.getPoseScaleLoc(),
                                                                 m_qscale+1);
      int index_radius = Fmath.ceil(distance_threshold_at_qscale / m_f_size_factor);
      int xi_center = Fmath.floor(ref_pose.getXLoc() / m_f_size_factor);
      int yi_center = Fmath.floor(ref_pose.getYLoc() / m_f_size_factor);
      /* bounds the region of m_slice_contents examined */
      int xi_start = Fmath.max(0, xi_center - index_radius);
      int yi_start = Fmath.max(0, yi_center - index_radius);
      int xi_stop = Fmath.min(m_width_bins - 1, xi_center + index_radius);
      int yi_stop = Fmath.min(m_height_bins - 1, yi_center + index_radius);
      for(int y_index = yi_start; y_index <= yi_stop; ++y_index) {
        for(int x_index = xi_start; x_index <= xi_stop; ++x_index) {
          if (! m_slice_contents[x_index][y_index].isEmpty()) {
            Enumeration iterator = m_slice_contents[x_index][y_index].elements();
            while (iterator.hasMoreElements()) {
              ITokenPose token = (ITokenPose) iterator.nextElement();
              // Membership uses the normalized token-to-token distance, inclusive.
              if(TokenGeometry.tokenNDistanceToToken(token, ref_pose)  <= ndistance_threshold) {
                list.add(token);
              }
            }
          }
        }
      }
    }



    private void sliceFindTokensWithinNDistanceAndScaleOfPose(ITokenPose ref_pose,
                                                              float ndistance_threshold,
                                                              float dscale_threshold,
                                                              DList list/*output*/) {
      float distance_threshold_at_qscale = TokenGeometry.unNormalizedDistance(ndistance_threshold,
                                                                 ref_pose.getPoseScaleLoc(),
                                                                 m_qscale+1);
      int index_radius = Fmath.ceil(distance_threshold_at_qscale / m_f_size_factor);
      int xi_center = Fmath.floor(ref_pose.getXLoc() / m_f_size_factor);
      int yi_center = Fmath.floor(ref_pose.getYLoc() / m_f_size_factor);
      /* bounds the region of m_slice_contents examined */
      int xi_start = Fmath.max(0, xi_center - index_radius);
      int yi_start = Fmath.max(0, yi_center - index_radius);
      int xi_stop = Fmath.min(m_width_bins - 1, xi_center + index_radius);
      int yi_stop = Fmath.min(m_height_bins - 1, yi_center + index_radius);
      for(int y_index = yi_start; y_index <= yi_stop; ++y_index) {
        for(int x_index = xi_start; x_index <= xi_stop; ++x_index) {
          if (! m_slice_contents[x_index][y_index].isEmpty()) {
            Enumeration iterator = m_slice_contents[x_index][y_index].elements();
            while (iterator.hasMoreElements()) {
              ITokenPose token = (ITokenPose) iterator.nextElement();
              // The scale test runs first, and && skips the distance computation when it fails.
              if((Fmath.abs(ref_pose.getPoseScaleLoc() - token.getPoseScaleLoc()) <= dscale_threshold) &&
                (TokenGeometry.tokenNDistanceToToken(token, ref_pose) <= ndistance_threshold)) {
                list.add(token);
              }
            }
          }
        }
      }
    }

    private void sliceFindTokensWithinNDistanceOfPoseExcludeToken(ITokenPose ref_pose,
                                                                  float ndistance_threshold,
                                                                  RufObject token_to_exclude,
                                                                  DList list/*output*/) {
      float distance_threshold_at_qscale = TokenGeometry.unNormalizedDistance(ndistance_threshold,
                                                                 ref_pose.getPoseScaleLoc(),
                                                                 m_qscale+1);
      int index_radius = Fmath.ceil(distance_threshold_at_qscale / m_f_size_factor);
      int xi_center = Fmath.floor(ref_pose.getXLoc() / m_f_size_factor);
      int yi_center = Fmath.floor(ref_pose.getYLoc() / m_f_size_factor);
      /* bounds the region of m_slice_contents examined */
      int xi_start = Fmath.max(0, xi_center - index_radius);
      int yi_start = Fmath.max(0, yi_center - index_radius);
      int xi_stop = Fmath.min(m_width_bins - 1, xi_center + index_radius);
      int yi_stop = Fmath.min(m_height_bins - 1, yi_center + index_radius);
      for(int y_index = yi_start; y_index <= yi_stop; ++y_index) {
        for(int x_index = xi_start; x_index <= xi_stop; ++x_index) {
          if (! m_slice_contents[x_index][y_index].isEmpty()) {
            Enumeration iterator = m_slice_contents[x_index][y_index].elements();
            while (iterator.hasMoreElements()) {
              ITokenPose token = (ITokenPose) iterator.nextElement();
              if(TokenGeometry.tokenNDistanceToToken(token, ref_pose)  <= ndistance_threshold) {
                // Exclusion comes after the distance test; the outcome matches testing it first.
                if(token != token_to_exclude) {
                  list.add(token);
                }
              }
            }
          }
        }
      }
    }



    private void sliceFindTokensWithinNDistanceAndScaleOfPoseExcludeToken(ITokenPose ref_pose,
                                                                  float ndistance_threshold,
                                                                  float dscale_threshold,
                                                                  RufObject token_to_exclude,
                                                                  DList list/*output*/) {
      float distance_threshold_at_qscale = TokenGeometry.unNormalizedDistance(ndistance_threshold,
                                                                 ref_pose.getPoseScaleLoc(),
                                                                 m_qscale+1);
      int index_radius = Fmath.ceil(distance_threshold_at_qscale / m_f_size_factor);
      int xi_center = Fmath.floor(ref_pose.getXLoc() / m_f_size_factor);
      int yi_center = Fmath.floor(ref_pose.getYLoc() / m_f_size_factor);
      /* bounds the region of m_slice_contents examined */
      int xi_start = Fmath.max(0, xi_center - index_radius);
      int yi_start = Fmath.max(0, yi_center - index_radius);
      int xi_stop = Fmath.min(m_width_bins - 1, xi_center + index_radius);
      int yi_stop = Fmath.min(m_height_bins - 1, yi_center + index_radius);
      for(int y_index = yi_start; y_index <= yi_stop; ++y_index) {
        for(int x_index = xi_start; x_index <= xi_stop; ++x_index) {
          if (! m_slice_contents[x_index][y_index].isEmpty()) {
            Enumeration iterator = m_slice_contents[x_index][y_index].elements();
            while (iterator.hasMoreElements()) {
              ITokenPose token = (ITokenPose) iterator.nextElement();
              // Both the scale and distance tests must pass before the identity exclusion is
              // checked.
              if((Fmath.abs(ref_pose.getPoseScaleLoc() - token.getPoseScaleLoc()) <= dscale_threshold) &&
                (TokenGeometry.tokenNDistanceToToken(token, ref_pose) <= ndistance_threshold)) {
                if(token != token_to_exclude) {
                  list.add(token);
                }
              }
            }
          }
        }
      }
    }




  }
}
