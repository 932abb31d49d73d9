/*
 * Contract for a search filter: a pairwise RufObject qualification test plus limits on item count
 * and cost.
 */
package com.cymelia.parc.pda.tokens;

public interface ISSBDirectedSearchQualificationSpec {
  public	boolean		testQualification( RufObject assumed_object,
						   RufObject potential_object );
  public int getMaxNumberItemsToFind();
  public float getCostThreshold(); 
}
