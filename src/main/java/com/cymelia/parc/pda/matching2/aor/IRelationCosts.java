package com.cymelia.parc.pda.matching2.aor;

import com.objectspace.jgl.DList;

import java.util.ArrayList;

/**
 * Interface declares that an object stores info on what ModelSlots it supports or are supporting it.
 */
public interface IRelationCosts {
  public DList getSupportedModelSlots_dl();

  public ArrayList<? extends IModelSlot> getSupportedModelSlots();

  /**
   * A slot registers itself here when it maps onto this token; withdrawSupportedModelSlot undoes
   * it.
   */
  public void addSupportedModelSlot(IModelSlot model_slot);

  public void withdrawSupportedModelSlot(IModelSlot model_slot);
}
