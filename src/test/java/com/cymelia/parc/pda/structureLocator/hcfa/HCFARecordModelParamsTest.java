/*
 * Two unit checks on the HCFA record model classes. The first saves params with two reference
 * blocks to an XML file in a temporary folder and reads them back. The second builds the top and
 * bottom ID qualifier field models on the same field with indices 2 and 14, and expects the same
 * epsilon in their prior at position 4. No global state is changed.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;

public class HCFARecordModelParamsTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** The params HCFABatchRecordFinder trains are saved, and later runs (and the form parser's table step) read them back. */
	@Test public void savedParamsAreReadBack() throws Exception
		{
		// Two blocks on one row, y 1514 to 1540, matching the band the batch test's service-line
		// boxes use.
		ITextField[] ref = {new TextBundle("99213", new BoundingBox(490, 1514, 565, 1540)), new TextBundle("75 00", new BoundingBox(1010, 1514, 1100, 1540))};
		HCFARecordModelParams params = new HCFARecordModelParams();
		params.m_RefBlocks = ref;
		params.m_ReferenceContext = new Context(ref, new ArrayList<ITextField>(Arrays.asList(ref)));
		File f = new File(tmp.getRoot(), "HCFAParams.xml");
		// Saving reports success as a boolean, which must be true before reading back.
		assertTrue(params.writeParamsToXMLFile(f.getPath()));
		HCFARecordModelParams read = HCFARecordModelParams.readParamsFromXMLFile(f.getPath());
		assertEquals("75 00", read.m_RefBlocks[1].getText());
		// The read-back context holds one box per reference block, so two.
		assertEquals(2, read.getReferenceContext().m_referenceBlocksBBoxes.size());
		}

	/** The top ID qualifier's whitespace-to-right prior is the same as the bottom one's, whatever the field's index. */
	@Test public void topIDQualifierWhitespaceToRightPriorIsNotItsIndex() throws Exception
		{
		ModelField field = new ModelField(new TextBundle("1C", new BoundingBox(1320, 1480, 1380, 1506)), "IDQualifier_Top");
		// Both models get the same ModelField, so only the class and the index differ, 2 here and
		// 14 below.
		IDQualifierTopFieldModel top = new IDQualifierTopFieldModel(field, 2, null, null, false);
		IDQualifierBottomFieldModel bottom = new IDQualifierBottomFieldModel(field, 14, null, null, false);
		// The epsilons are compared exactly, with a delta of 0.
		assertEquals(bottom.getWeightPriors()[4].epsilon(), top.getWeightPriors()[4].epsilon(), 0);
		}
	}
