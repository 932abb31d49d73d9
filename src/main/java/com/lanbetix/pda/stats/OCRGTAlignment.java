/*
 * Aligns a ground-truth character sequence with an OCR output by global dynamic programming,
 * scoring each OCR character by its confidence. A match earns the OCR confidence, while a mismatch
 * or an unmatched OCR character costs it. An unmatched ground-truth character costs a fixed 1, so
 * low-confidence OCR characters are the cheapest to leave out. getAlignment fills the score table
 * from the top-left, then walks back from the bottom-right corner, prepending one Alignment per
 * step.
 */
package com.lanbetix.pda.stats;

import com.lanbetix.numerics.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Align OCR transcription with the ground truth (transcription) according to the confidence scores provided by
 * the OCR.
 */
public class OCRGTAlignment {

    /**
     * Marks the empty side of a pair where one sequence has a gap.
     */
    public static final char NONE = '^';

    private char[] m_gt;
    private char[] m_ocrOut;
    private float[] m_ocrScores;

    private int G;
    private int O;

    public static class Alignment {
        public char gt;
        public char ocrout;
        public float score;
        public Alignment(char c1, char c2, float score) {
            this.gt = c1;
            this.ocrout = c2;
            this.score = score;
        }

        @Override
        public String toString() {
            return "[" + gt + " " + ocrout + " " + score + "]";
        }
    }

    public OCRGTAlignment(char[] gt, char[] ocrout, float[] ocrScores) {
        m_gt = gt;
        m_ocrOut = ocrout;
        m_ocrScores = ocrScores;
        G = gt.length;
        O = ocrout.length;
        // Each OCR character needs exactly one confidence score.
        if (m_ocrOut.length != m_ocrScores.length) {
            throw new IllegalArgumentException();
        }
    }

    public List<Alignment> getAlignment() {
        List<Alignment> resultAlignment = new ArrayList<Alignment>();

        // G x O
        float[][] subMatrix = new float[G][O]; // substitution scores
        // Filled inside the ground-truth loop, so with an empty gt it stays all zero and every
        // insertion then scores 0.
        float[] insMatrix = new float[O]; // insert operation

        float delScore = -1f;

        for (int i = 0; i < G; i++) {
            for (int j = 0; j < O; j++) {
                if(m_gt[i] == m_ocrOut[j]) {
                    subMatrix[i][j] = m_ocrScores[j];
                } else {
                    subMatrix[i][j] = - m_ocrScores[j];
                }
                insMatrix[j] = - m_ocrScores[j];
            }
        }

        //Compute best alignment matrix
        float[][] dp = new float[G + 1][O + 1];

        // Initialization of the first row and column
        dp[0][0] = 0;
        // The first column aligns i ground-truth characters against no OCR text, all as deletions.
        for (int i=0; i<G; i++) {
            dp[i+1][0] = dp[i][0] + delScore;    // deletion
        }
        for (int j=0; j<O; j++) {
            dp[0][j+1] = dp[0][j] + insMatrix[j]; // insertion
        }

        // DP matrix computation
        for(int i=0; i<G; i++) {
            for (int j=0; j<O; j++) {
                // Cell dp[i+1][j+1] is the best score for aligning the first i+1 ground-truth
                // characters with the first j+1 OCR characters.
                float pathScoreSub = dp[i][j] + subMatrix[i][j];
                float pathScoreDel = dp[i][j+1] + delScore;
                float pathScoreIns = dp[i+1][j] + insMatrix[j];

                dp[i+1][j+1] = (float) ArrayUtils.max(pathScoreSub, pathScoreDel, pathScoreIns);
            }
        }

        // Backtrace
        for(int i=G, j=O; i>0 || j>0; ) {
            float scoreSub = Float.NEGATIVE_INFINITY;
            float scoreIns = Float.NEGATIVE_INFINITY;
            float scoreDel = Float.NEGATIVE_INFINITY;

            // Recomputes the three candidate scores that filled dp[i][j] to find which step
            // produced it; at a border only one move is possible, since the others stay at
            // negative infinity.
            if (i > 0 && j > 0) scoreSub = dp[i-1][j-1] + subMatrix[i-1][j-1];
            if (j > 0) scoreIns = dp[i][j-1] + insMatrix[j-1];
            if (i > 0) scoreDel = dp[i-1][j] + delScore;

            // Indices 0, 1 and 2 follow the argument order: substitution, deletion, insertion.
            int bestChoice = ArrayUtils.maxIndex(scoreSub, scoreDel, scoreIns);

            switch (bestChoice) {
                case 0: { // substitution
                    resultAlignment.add(0, new Alignment(m_gt[i-1], m_ocrOut[j-1], m_ocrScores[j-1]));
                    i--;j--;
                    break;
                }
                case 1: { // deletion
                    resultAlignment.add(0, new Alignment(m_gt[i-1], NONE, 0));
                    i--;
                    break;
                }
                case 2: { // insertion
                    resultAlignment.add(0, new Alignment(NONE, m_ocrOut[j-1], m_ocrScores[j-1]));
                    j--;
                }
            }
        }

        return resultAlignment;
    }

    /**
     * First case: GT "B", OCR "BB" with confidences 1 and 0.8. dp[1][1]=1 from matching the first
     * B, and dp[1][2]=max(-1+0.8, -1.8-1, 1-0.8)=0.2. The backtrace therefore first inserts the
     * 0.8 B and then matches the other, giving [B B 1.0][^ B 0.8].
     */
    public static void main(String[] args) {
        String GT = "B";
        String OCR = "BB";
        float[] OCRConf = ArrayUtils.floatOnes(OCR.length());
        OCRConf[1] = 0.8f;
        OCRGTAlignment oa = new OCRGTAlignment(GT.toCharArray(), OCR.toCharArray(), OCRConf);
        System.out.println(oa.getAlignment());

        String GT1 = "B";
        String OCR1 = "BB";
        float[] OCRConf1 = ArrayUtils.floatOnes(OCR1.length());
        OCRConf1[0] = 0.8f;
        OCRGTAlignment oa1 = new OCRGTAlignment(GT1.toCharArray(), OCR1.toCharArray(), OCRConf1);
        System.out.println(oa1.getAlignment());

        String GT2 = "A quick brown fox";
        String OCR2 = "A quick brown fox";
        float[] OCRConf2 = ArrayUtils.floatOnes(OCR2.length());
        OCRGTAlignment oa2 = new OCRGTAlignment(GT2.toCharArray(), OCR2.toCharArray(), OCRConf2);
        System.out.println(oa2.getAlignment());

        String GT3 = "A quick brown fox";
        String OCR3 = "A qquick brown fox";
        float[] OCRConf3 = ArrayUtils.floatOnes(OCR3.length());
        OCRConf3[2] = 0.8f;

        OCRGTAlignment oa3 = new OCRGTAlignment(GT3.toCharArray(), OCR3.toCharArray(), OCRConf3);
        System.out.println(oa3.getAlignment());

        String GT4 = "A quick brown fox";
        String OCR4 = "A qquick brown fox";
        float[] OCRConf4 = ArrayUtils.floatOnes(OCR4.length());
        OCRConf4[3] = 0.8f;

        OCRGTAlignment oa4 = new OCRGTAlignment(GT4.toCharArray(), OCR4.toCharArray(), OCRConf4);
        System.out.println(oa4.getAlignment());

        String GT5 = "A quick brown fox";
        String OCR5 = "A quick brown fox";
        float[] OCRConf5 = ArrayUtils.floatOnes(OCR5.length());

        OCRGTAlignment oa5 = new OCRGTAlignment(GT5.toCharArray(), OCR5.toCharArray(), OCRConf5);
        System.out.println(oa5.getAlignment());

    }

}
