package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import com.cymelia.parc.pda.geometry.Path;

/**
 * IGTOperation represents a single annotation that will be
 * used for the GroundTruthLabeler.
 */
public interface IGTOperation {
  Path getPath();
  /**
   * Label color as an int value.
   */
  int  getLabelColor();
}
