package com.cymelia.parc.pda.structureLocator.hcfa;

import LorroNo.math;

import com.cymelia.parc.pda.geometry.BboxComparatorByX;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IGrouper;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Candidate groups for an HCFA line-item field. The page is registered horizontally with the
 * reference, so a field stays in its column: its horizontal range runs from the nearest reference
 * block on its left to the nearest on its right (among those sharing its rows). On every text line
 * each run of whole words inside that range is a candidate; an EmptyPlaceholderToken stands for
 * the field being absent.
 */
public class TokenGrouperForHCFA implements IGrouper<ITextField> {
	private Context m_ReferenceContext;
	private Context m_CandidateContext;
	private ITextField[] m_RefBlocks;

	public TokenGrouperForHCFA(Context refContext, Context candidateContext, ITextField[] refBlocks) {
		m_ReferenceContext = refContext;
		m_CandidateContext = candidateContext;
		m_RefBlocks = refBlocks;
	}

	public ArrayList<ITextField> getCandidateGroups(ITextField reference, ArrayList<ITextField> componentBlocks) {
		ArrayList<ITextField> regions = new ArrayList<ITextField>();
		regions.add(new EmptyPlaceholderToken());
		if (reference instanceof EmptyPlaceholderToken)
			return regions;

		// column limits from the nearest reference blocks sharing the reference's rows, moved a
		// third of a text height inward but kept at least one text height outside the reference
		float h = m_ReferenceContext.m_averageTextHeight;
		Rectangle ref = reference.getBoundingBox().rectangle();
		float right = Float.MAX_VALUE, left = -Float.MAX_VALUE;
		for (ITextField other : m_RefBlocks) {
			if (other == null || other == reference || other instanceof EmptyPlaceholderToken)
				continue;
			Rectangle r = other.getBoundingBox().rectangle();
			if (math.IntervalsIntersectionSize(ref.y, ref.y + ref.height, r.y, r.y + r.height) < 0.1)
				continue;
			if (r.x >= ref.x + ref.width && r.x < right)
				right = r.x;
			if (r.x + r.width <= ref.x && r.x + r.width > left)
				left = r.x + r.width;
		}
		right = Math.max(right - h / 3, ref.x + ref.width + h);
		left = Math.min(left + h / 3, ref.x - h);

		float word_gap = m_CandidateContext.m_wordSpacing;
		HashSet<Rectangle> seen = new HashSet<Rectangle>();
		for (ArrayList<ITextField> line : TableParsingUtils.tokensToLines(componentBlocks)) {
			ArrayList<ITextField> inColumn = new ArrayList<ITextField>();
			for (ITextField t : line)
				if (t.getBoundingBoxUpperLeftX() >= left && t.getBoundingBoxLowerRightX() <= right)
					inColumn.add(t);
			Collections.sort(inColumn, new BboxComparatorByX());
			// word starts: the first token and every token after a gap wider than the word spacing
			ArrayList<Integer> starts = new ArrayList<Integer>();
			for (int i = 0; i < inColumn.size(); i++)
				if (i == 0 || inColumn.get(i).getBoundingBoxUpperLeftX() - inColumn.get(i - 1).getBoundingBoxLowerRightX() > word_gap)
					starts.add(i);
			starts.add(inColumn.size());
			for (int iFrom = 0; iFrom + 1 < starts.size(); iFrom++)
				for (int iTo = iFrom + 1; iTo < starts.size(); iTo++) {
					ArrayList<ITextField> tokens = new ArrayList<ITextField>(inColumn.subList(starts.get(iFrom), starts.get(iTo)));
					BoundingBox bbox = BoundingBox.unionObjectsBoundingBoxes(tokens);
					if (!seen.add(bbox.rectangle()))
						continue;
					String text = TableParsingUtils.textObjectsToText(tokens, m_CandidateContext.m_averageTextHeight);
					regions.add(new TextBundle(text, new BoundingBox(bbox)));
				}
		}
		return regions;
	}
}
