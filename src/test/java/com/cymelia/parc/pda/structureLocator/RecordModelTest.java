package com.cymelia.parc.pda.structureLocator;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.structureLocator.baseline.BaselineRecordModel;
import com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.PriceResemblanceFeature;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.tokens.TextObject;

import LorroNo.Pair;

import com.lanbetix.pda.optimizer.FeasibilityHint;

public class RecordModelTest
	{
	static ITextField block(String text, float x, float y) { return new TextBundle(text, new BoundingBox(x, y, x + 60, y + 20)); }

	/** The optimizer may only pick records whose fields do not overlap one another. */
	@Test public void aRecordWithOverlappingFieldsIsInfeasible()
		{
		ITextField[] ref = {block("WIDGET", 100, 100), block("10.00", 300, 100)};
		BaselineRecordModel rm = new BaselineRecordModel(ref, new Context(ref, new ArrayList<ITextField>(Arrays.asList(ref))), null);
		// field 0 may be GASKET or a box over the price; field 1 is the price
		rm.m_candidateFields = new ITextField[][] {{block("GASKET", 100, 200), block("24 3.50", 280, 205)}, {block("3.50", 300, 200)}};
		assertTrue(rm.isFeasible(new int[] {0, 0}).first);
		Pair<Boolean, FeasibilityHint> overlap = rm.isFeasible(new int[] {1, 0});
		assertFalse(overlap.first);
		assertArrayEquals(new int[] {0, 1}, overlap.second.m_ConflictingVariables);
		}

	/** A price written with a space after its currency sign still looks like a price. */
	@Test public void aPriceWithASpaceAfterTheCurrencySignLooksLikeAPrice()
		{
		TextObject sign = new TextObject("$", new BoundingBox(300, 100, 312, 120)), amount = new TextObject("12.50", new BoundingBox(322, 100, 380, 120));
		amount.setIsPreceededBySpace(true);
		Context page = new Context(new ArrayList<ITextField>(Arrays.asList(sign, amount)));
		assertEquals(0, new PriceResemblanceFeature().compute(new TextBundle("$ 12.50", new BoundingBox(300, 100, 380, 120)), page), 0);
		}
	}
