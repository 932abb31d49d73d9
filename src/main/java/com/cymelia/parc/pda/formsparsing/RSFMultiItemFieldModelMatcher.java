/*
 * Finds instances of an RSF-type multi-item field model in a bitmap. It runs OCR on the image,
 * builds a Context from the OCR result and the model's layout instance, and asks the model's
 * baseline record model for its best global combination of record matches. Each match becomes a
 * MultiItemFieldInterpretation whose score comes from the match and whose role mappings pair
 * record fields with the model's data-value roles. The three-argument overload treats the image as
 * the original image.
 */
package com.cymelia.parc.pda.formsparsing;

import LorroNo.EbartAssertions;

import com.cymelia.parc.pda.formsparsing.model.MultiItemFieldModel;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.baseline.BaselineRecordModel;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class RSFMultiItemFieldModelMatcher {

	public static ArrayList<MultiItemFieldInterpretation> findInstances(
		MultiItemFieldModel fm,
		Bitmap img,
		PageInterpretation owning_page_interpretation) {
		return findInstances(fm, img, owning_page_interpretation, true);
	}
	
	public static ArrayList<MultiItemFieldInterpretation> findInstances(
		MultiItemFieldModel fm,
		Bitmap img,
		PageInterpretation owning_page_interpretation,
		boolean bOriginalImage)
	{
		// Preconditions: the model must be of RSF type and carry a baseline record model; both are
		// asserted before any OCR work.
		EbartAssertions.isTrue(fm.m_model_type == MultiItemFieldModel.RSF_TYPE, "");
		BaselineRecordModel rm = fm.getBaselineRecordModel();
		EbartAssertions.isTrue(rm != null, "");
		RecordMatch recordMatch;

		Context context = new Context(fm.getRSFLayoutInstance(), TableParsingUtils.runOCR(img));
		ArrayList<RecordMatch> recordMatches;

		// For the original image, findBestGlobalCombination gets false and one more match is
		// appended, built with a null record and 0.0 scores. Otherwise it gets true and its result
		// is used unchanged.
		if (bOriginalImage) {
			// original image: also append an empty match for the layout instance
			recordMatches = rm.findBestGlobalCombination(context, false);
			recordMatch = new RecordMatch(fm.getRSFLayoutInstance(), null, 0.0, "", "", 0.0, 0.0,"");
			recordMatches.add(recordMatch);
		} else {
			recordMatches = rm.findBestGlobalCombination(context, true);
		}
		
		ArrayList<MultiItemFieldInterpretation> ret = new ArrayList<MultiItemFieldInterpretation>();
		// One interpretation per match, in the order the matches were returned.
		for (int i=0;i<recordMatches.size(); i++) {
			ret.add(convertRecordMatchToMIFI(recordMatches.get(i), fm, owning_page_interpretation));
		}
		
		return ret;
	}	
	
	// convert a RecordMatch to a MultiItemFieldInterpretation
	private static MultiItemFieldInterpretation
		convertRecordMatchToMIFI(
			RecordMatch recordMatch,
			MultiItemFieldModel fm,
			PageInterpretation owning_page_interpretation)
	{
		
		MultiItemFieldInterpretation mifi
			= new MultiItemFieldInterpretation(owning_page_interpretation, fm);
		mifi.setScore(recordMatch.m_NormalizedFinalScore);
		
		ITextField[] fields = recordMatch.matchingRecord().fields();	
		// The record's fields and the model's data-value roles must be equal in number and are
		// paired by position. For example, with three roles and fields [a, b, c], role 0 gets a,
		// role 1 gets b and role 2 gets c.
		EbartAssertions.eq(fields.length,fm.m_data_value_roles.size(),"");		
		for (int i=0; i<fields.length; i++) {
			TemplateFormParser.FRZonePair fr_zone_pair = new TemplateFormParser.FRZonePair(fm.m_data_value_roles.get(i), fields[i]);
			mifi.addRoleMapping(fr_zone_pair);
		}
		return mifi;
	}

}
