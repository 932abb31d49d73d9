/*
 * Shared contract for PenStroke and PenDot, both cast from it in IPSODIO: links to neighbours in
 * both directions, start and stop times, a PenPath, and an interpretation status setter.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.PenPath;

/**
 * This interface handles both PenStroke and PenDot objects.
 */
public interface IPenStrokeOrDot {
    public  void setPreviousPenStrokeOrDot( IPenStrokeOrDot ipsod );
    public  void setFollowingPenStrokeOrDot( IPenStrokeOrDot ipsod );
    public  IPenStrokeOrDot getPreviousPenStrokeOrDot();
    public  IPenStrokeOrDot getFollowingPenStrokeOrDot();
    public  long getStartTime();
    public  long getStopTime();
    public  PenPath getPenPath();
    public  void setInterpretationStatus( int interpretation_status );
}
