package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.baseline.BaselineRecordModel;
import com.cymelia.parc.pda.structureLocator.baseline.BaselineRecordModelParams;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.util.ArrayList;
import java.util.Iterator;

/**********************************************************************
 * This is an implementation of IFieldModel for fields that appear as
 * each as a collection of data values and indicator values
 ***********************************************************************/
public class MultiItemFieldModel extends BaseFieldModel {
	/** stores the collection of functional roles that represent this field's data values */
	public ArrayList<IFunctionalRole> m_data_value_roles;

	/** stores collection of functional roles that represent this field's "indicator" fields */
	public ArrayList<IFunctionalRole> m_indicator_roles=null;

	/**
	 * The only value assigned to m_model_type here; it keeps the int default 0 until
	 * morphIntoRSFModel sets it.
	 */
	public static final int RSF_TYPE=1; // there is only one type of MultiItemFieldModel, it's a repeated structure field type
	public int m_model_type; // from the types defined above

	private BaselineRecordModel m_brm;
	private Record m_RSFLayoutInstance;


	// ------------------- constructors -------------------------
	/** constructor */
	public MultiItemFieldModel(PageModel owning_page_model, String field_name) {
		super(owning_page_model, field_name);
	}

  /************************************************************************************
	 *  LEARNING METHODS
	 *************************************************************************************/
	/** This generates an RSF layout instance and an RSF model from teh given training data and this field model.
		The training data are the values of this field in this page, and this field model has to specify them using
		its functional roles. */
	public void morphIntoRSFModel(Bitmap referenceImage, BaselineRecordModelParams params){
		ArrayList<ITextField> allTokensOnPage=TableParsingUtils.runOCR(referenceImage);
		float textHeight=TableParsingUtils.averageTextHeight(allTokensOnPage);
		// Both arrays are indexed in step with m_data_value_roles, so the role order fixes the
		// item order of the learned Record. m_data_value_roles must already be set.
		ITextField[] example_fields=new ITextField[m_data_value_roles.size()];
		String[]item_names=new String[m_data_value_roles.size()];
		// cycle through all table values for this table in this model
		String str;
		for (int i=0; i<m_data_value_roles.size(); i++) {
			// get all tokens in this role's bbox
			ArrayList<ITextField> currTokens=TableParsingUtils.tokensInBbox(m_data_value_roles.get(i),
																																			allTokensOnPage, textHeight/2);
			// A role with no tokens still gets an entry, so the example fields and item names stay
			// aligned with the roles and hold no nulls.
			if (currTokens.isEmpty()) {
				example_fields[i] = new EmptyPlaceholderToken();
			} else {
				str=TableParsingUtils.textObjectsToText(currTokens, textHeight);
				example_fields[i] = new TextBundle(str, BoundingBox.unionObjectsBoundingBoxes(currTokens));
			}
			item_names[i] = m_data_value_roles.get(i).getFRName();
		}
		m_RSFLayoutInstance=new Record(example_fields, item_names);
		Context context=new Context(m_RSFLayoutInstance, allTokensOnPage);

		if (params==null) {
			// When no params are passed, defaults are loaded from a fixed training-set location.
			params=BaselineRecordModelParams.getParams(System.getProperty("MultiItemFieldModel.trainingDir", "S:\\projects\\RepeatedStructureFinding\\AllParcInvoiceTables_Duplicate_ForBaselineTraining"));
		}
		// The model gets its own Record built from the same example fields and names, a separate
		// object from m_RSFLayoutInstance.
		m_brm=new BaselineRecordModel(new Record(example_fields, item_names), context, params);
		m_model_type=RSF_TYPE; // by construction, this learned model is RSF
	}

	public BaselineRecordModel getBaselineRecordModel() {return m_brm;}
	public Record getRSFLayoutInstance() {return m_RSFLayoutInstance;}

//--------------------------------------------------------------------------------------------------------------------
	public ArrayList<IFunctionalRole> getDataValueFunctionalRoles() {
		return m_data_value_roles;
	}
	/** returns a list of the data value roles (==> the data fields for this field) */
	public ArrayList<IFunctionalRole> getDataValueRoles() {
		return m_data_value_roles;
	}

	public BoundingBox getDataFieldRegionBBox() {return m_bbox;}

	/**
	 * Old data value roles are removed first, so m_functional_roles does not keep roles from an
	 * earlier call. The given list is stored as is, so later changes to it do not reach
	 * m_functional_roles.
	 */
	public void setDataValueFunctionalRoles(ArrayList<IFunctionalRole> data_value_roles) {
		// no previous roles to remove on the first call
		if (m_data_value_roles != null)
			m_functional_roles.removeAll(m_data_value_roles);
		m_data_value_roles = data_value_roles;
		m_functional_roles.addAll(data_value_roles);
		updateBBoxAfterNewRoleAdded();
	}

	/**
	 * Returns the position within m_data_value_roles, which is also the item index used by
	 * morphIntoRSFModel, or -1 if no role has that name. Role names must not be null.
	 */
	public int getIndexOfDataValueFunctionalRoleOfName(String target_dv_fr_name) {
		IFunctionalRole fr;
		String dv_fr_name;

		for (int i=0; i<m_data_value_roles.size(); i++) {
			fr = m_data_value_roles.get(i);
		  dv_fr_name = fr.getFRName();
			if (dv_fr_name.equals(target_dv_fr_name))
				return i;
		}
		DebugOutput.println("MultiItemFieldModel.getIndexOfDataValueFunctionalRoleOfName sees no data value functional role of name "+target_dv_fr_name);
		return -1;
	}

//--------------------------------------------------------------------------------------------------------------------
	public ArrayList<IFunctionalRole> getIndicatorFunctionalRoles() {
		return m_indicator_roles;
	}
	/** returns a list of the indicator roles */
	public ArrayList<IFunctionalRole> getIndicatorRoles() {
		return m_indicator_roles;
	}

	/**
	 * Old indicator roles are removed first, so m_functional_roles does not keep roles from an
	 * earlier call.
	 */
	public void setIndicatorFunctionalRoles(ArrayList<IFunctionalRole> indicator_roles) {
		// no previous roles to remove on the first call
		if (m_indicator_roles != null)
			m_functional_roles.removeAll(m_indicator_roles);
		m_indicator_roles = indicator_roles;
		m_functional_roles.addAll(indicator_roles);
		updateBBoxAfterNewRoleAdded();
	}

  /**
   * m_bbox covers the data value and indicator roles together. If neither list is set, m_bbox is
   * left unchanged.
   */
  public void updateBBoxAfterNewRoleAdded() {
		BoundingBox data_value_fields_region_bbox=null;
		BoundingBox indicator_fields_region_bbox=null;

		if (m_data_value_roles!=null) {
			data_value_fields_region_bbox=BoundingBox.unionObjectsBoundingBoxes(m_data_value_roles);
		}
		if (m_indicator_roles!=null) {
			indicator_fields_region_bbox=BoundingBox.unionObjectsBoundingBoxes(m_indicator_roles);
		}

		if ((indicator_fields_region_bbox!=null) && (data_value_fields_region_bbox!=null)) {
			m_bbox=BoundingBox.unionBoundingBoxes(data_value_fields_region_bbox, indicator_fields_region_bbox);
		} else if (data_value_fields_region_bbox != null) {
			m_bbox=data_value_fields_region_bbox;
		} else if (indicator_fields_region_bbox != null) {
			m_bbox=indicator_fields_region_bbox;
		}
  }


	/*
	 * clone() makes a clone of itself, and all of its data fields.
	 */
	public MultiItemFieldModel clone() {
		// Only the role lists are copied. The learned model, layout instance and model type are
		// not, and the clone's box is recomputed from its roles.
		MultiItemFieldModel clone_mifm = new MultiItemFieldModel(m_owning_page_model, m_field_name);
		ArrayList<IFunctionalRole> frs_clone;

		if (m_data_value_roles != null) {
			frs_clone = BaseFunctionalRole.cloneFunctionalRoles(m_data_value_roles, this);
			clone_mifm.setDataValueFunctionalRoles(frs_clone);
		}
		if (m_indicator_roles != null) {
			frs_clone = BaseFunctionalRole.cloneFunctionalRoles(m_indicator_roles, this);
			clone_mifm.setIndicatorFunctionalRoles(frs_clone);
		}

		return clone_mifm;
	}


	public MultiItemFieldModel createTranslatedAndScaledCopyOfSelf(Point translation, double dpi, double scaling_factor) {
		MultiItemFieldModel mifm_copy = new MultiItemFieldModel(m_owning_page_model, m_field_name);
		BoundingBox bbox_copy;
		ArrayList<IFunctionalRole> fr_list_copy;
		Iterator<IFunctionalRole> fr_iterator;
		IFunctionalRole fr, fr_copy;

		mifm_copy.setStandardFieldName(getStandardFieldName());
		mifm_copy.setStandardFieldRule(getStandardFieldRule());

		// The box is scaled by dpi times scaling_factor, e.g. 300 and 0.5 give 150, while each
		// role gets the two values separately. The role setters below recompute m_bbox after this.
		bbox_copy=getBoundingBox().createTranslatedAndScaledCopyOfSelf(translation, dpi*scaling_factor);
		mifm_copy.setBoundingBox(bbox_copy);

		if (m_data_value_roles != null) {
			fr_list_copy = new ArrayList<IFunctionalRole>();
			for (fr_iterator = m_data_value_roles.iterator(); fr_iterator.hasNext();) {
				fr = fr_iterator.next();
				fr_copy = fr.createTranslatedAndScaledCopyOfSelf(mifm_copy, translation, dpi, scaling_factor);
				fr_list_copy.add(fr_copy);
			}
			mifm_copy.setDataValueFunctionalRoles(fr_list_copy);
		}

		if (m_indicator_roles != null) {
			fr_list_copy = new ArrayList<IFunctionalRole>();
			for (fr_iterator = m_indicator_roles.iterator(); fr_iterator.hasNext();) {
				fr = fr_iterator.next();
				fr_copy = fr.createTranslatedAndScaledCopyOfSelf(mifm_copy, translation, dpi, scaling_factor);
				fr_list_copy.add(fr_copy);
			}
			mifm_copy.setIndicatorFunctionalRoles(fr_list_copy);
		}

		return mifm_copy;
	}

 	// -------------- debug methods -----------------------

	public StringGraphicObject m_name_sgo=null;  // used to display the data field name next to the data field bbox
	public int m_view_char_height=20;
	public void setViewCharHeight(int val) { m_view_char_height=val;}

	/**
	 * Draws only on a GraphicsViewerInternal; any other viewer draws nothing. Indicators are drawn
	 * first, so data value boxes and their labels are drawn over them.
	 */
	public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
    BoundingBox bbox;
		GraphicsViewerInternal gvi=null;
		if (viewer instanceof GraphicsViewerInternal) {
			gvi=(GraphicsViewerInternal)viewer;
			gvi.getGraphics();

			if (m_indicator_roles!=null) {
				IFunctionalRole indicator_fr;
				for (Iterator ifr_iterator=m_indicator_roles.iterator(); ifr_iterator.hasNext();) {
					indicator_fr = (IFunctionalRole) ifr_iterator.next();
					bbox = indicator_fr.getFieldRegionBBox();
					// Each box has its own catch, so one failed view does not stop the rest.
					try {
						if (bbox != null) gvi.view(bbox, l_perspective, l_mode);
					} catch (ViewingException e) {
						DebugOutput.println( this.toString() + " DataField.drawSelf exception "+e.toString());
					}
				}
			}
			if (m_data_value_roles!=null) {
				IFunctionalRole data_value_fr;
				for (Iterator ifr_iterator=m_data_value_roles.iterator(); ifr_iterator.hasNext();) {
					data_value_fr = (IFunctionalRole) ifr_iterator.next();
					bbox = data_value_fr.getFieldRegionBBox();
					if (bbox != null) {
						try {
							gvi.view(bbox, l_perspective, l_mode);
						} catch (ViewingException e) {
							DebugOutput.println( this.toString() + " DataField.drawSelf exception "+e.toString());
						}
						String data_value_fr_name = data_value_fr.getFRName();
						// m_name_sgo is replaced for every data value role, so afterwards it holds
						// only the last label drawn.
						m_name_sgo=new StringGraphicObject(0, 0, data_value_fr_name, m_view_char_height);
						m_name_sgo.setCharHeight(m_view_char_height);
						// Example: a label 60 wide and 20 high on a box with upper left (100, 200)
						// is placed at (130, 188).
						m_name_sgo.setLoc(bbox.getUL_X()+m_name_sgo.getBoundingBox().getWidth()/2,
								bbox.getUL_Y()-m_name_sgo.getBoundingBox().getHeight()/2-2);
						try {
							gvi.view(m_name_sgo, l_perspective, l_mode);
						} catch (ViewingException e) {
							DebugOutput.println(this.toString() + " DataField.drawSelf exception "+e.toString());
						}
					}
				}
			}
		}
		return this;
	}

} // end of class MultiItemFieldModel
