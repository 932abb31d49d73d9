package com.cymelia.parc.pda.matching2.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IStretch;
import com.cymelia.parc.pda.tokens.ITokenPose;
import com.cymelia.parc.pda.tokens.RufConcreteObject;

/**
 * IModelSlot defines an interface for a node in the model that is to go
 * through the correspondence process.
 */
public interface IModelSlot extends ITokenPose, IBoundingBox, IStretch {
	/**
	 * Picks a candidate from rco_list and may leave the slot unmapped when none fits.
	 */
	public void mapOntoNearestData(DList rco_list);
	
	/**
	 * Undoes mapOntoNearestData and clears the slot's mapped token.
	 */
	public void withdrawMappingOntoData();
	
	public RufConcreteObject returnNearestPoseRCOOfType(Class class_type, DList rco_list);

	public ModelDef getParentModel();
	
	public RufConcreteObject getMappedRCO();
	
	public void setMappedRCO(RufConcreteObject rco);
	
	public String toString();
}
