package com.cymelia.parc.pda.matching2.aor;

/**
 * Interface Model Slots need to implement to be notified when they get
 * used to map onto something (as a constraint).
 */
public interface IMappableByModelSlot {
  /**
   * Called by a model slot when it maps onto this object as a constraint.
   */
  public void acceptMappingByAnIModelSlot(IModelSlot model_slot);

  public void removeMappingByAnIModelSlot(IModelSlot model_slot);

  public void clearAllIModelSlotMappings();
}
