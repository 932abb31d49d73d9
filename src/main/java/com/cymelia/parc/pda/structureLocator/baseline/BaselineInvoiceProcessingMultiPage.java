package com.cymelia.parc.pda.structureLocator.baseline;

import AlriNex.CColor;
import AlriNex.CColorImage;

import LorroNo.EbartAssertions;
import LorroNo.FileUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.tableUtils.CTableInPage;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs the baseline over a directory holding "gt" and "images" subdirectories. It writes one
 * annotated PNG per page into "results".
 */
public class BaselineInvoiceProcessingMultiPage
{
    public static void main(String[] args)
    {
        // for testing 
        // The directory name

        String DirName = System.getProperty("BaselineInvoiceProcessingMultiPage.dir", "C:\\work\\debug\\DellInvoiceSmall2");
        run(DirName);
    }

    public static void run(String DirName)
    {

        // Make directory for results
        String ToDir = DirName + File.separator + "results";

        File fileToDir = new File(ToDir);

        // The result of mkdirs is not checked.
        if (!fileToDir.exists())
        {
            fileToDir.mkdirs();
        }

        // create params for baseline. This is fairly generic
        BaselineRecordModelParams params = BaselineRecordModelParams.getParams(System.getProperty("BaselineInvoiceProcessingMultiPage.trainingDir",
                "S:\\projects\\RepeatedStructureFinding\\AllParcInvoiceTables_Duplicate_ForBaselineTraining"));
        params.describe();

        // create the record model

        // 1. first get the images and XML
        ArrayList<String> gtFilesSorted = FileUtils.dir(DirName + File.separator + "gt");

        // At least one ground-truth file is required.
        EbartAssertions.gr(gtFilesSorted.size(), 0, "");

        // Load file 0
        String XMLFileName = gtFilesSorted.get(0);
        // The reference page image has the same base name as the first ground-truth XML file, with
        // a .png extension.
        String imageFile = FileUtils.replaceExtension(XMLFileName, ".png"); 
        String imagePath = DirName + File.separator + "images" + File.separator + imageFile;
        BufferedImage bimg = null;
        try
        {
            // If loading fails, the stack trace is printed and the run stops before the OCR step.
            bimg = ImageUtils.loadBufferedImage(imagePath);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        if (bimg == null)
        {
            return;
        }
        // First we need to find the 0-th record. We use the reference record from the GT
        CTableInPage gt = CTableInPage.FromFile(DirName + File.separator + "gt" + File.separator + XMLFileName);

        // Row 0 of the ground-truth table supplies the reference blocks for the record model.
        ITextField[] refBlocks = gt.getBlocksForRow(0);

        // 2. We run OCR and then create the baseline record model using the reference blocks
        Context referenceContext = new Context(refBlocks, TableParsingUtils.runOCR(bimg));

        // 3. Process all pages.
        BaselineRecordModel rm = new BaselineRecordModel(refBlocks, referenceContext, params);

        // Now, find the best combination.
        ArrayList<String> pageImageNamesSorted = FileUtils.dir(DirName + File.separator + "images");

        ArrayList<BufferedImage> pageImagesSorted = new ArrayList<BufferedImage>();

        for (int iFile = 0; iFile < pageImageNamesSorted.size(); iFile++)
        {
            String imageFile1 = pageImageNamesSorted.get(iFile);
            String imagePath1 = DirName + File.separator + "images" + File.separator + imageFile1;

            // A page that fails to load is left out of pageImagesSorted.
            try
            {
                pageImagesSorted.add(ImageUtils.loadBufferedImage(imagePath1));
            } catch (IOException e)
            {
                e.printStackTrace();
                pageImageNamesSorted.remove(iFile);
                iFile--;
            }
        }

        // Matches are indexed by page, in the order of pageImagesSorted, and then by record.
        ArrayList<ArrayList<RecordMatch>> matches = rm.findBestGlobalCombination(pageImagesSorted);

        // Write the combined output
        for (int iFile = 0; iFile < pageImagesSorted.size(); iFile++)
        {
            BufferedImage bimg1 = pageImagesSorted.get(iFile);

            // make a colors array
            ArrayList<CColor> colors = new ArrayList<CColor>();

            // Two colours alternate between consecutive records, with record r getting colour r %
            // 2.
            colors.add(new CColor(0.0F, 255.0F, 0.0F));
            colors.add(new CColor(0.0F, 0.0F, 255.0F));

            CColorImage BestImg = new CColorImage(bimg1);

            for (int r = 0; r < matches.get(iFile).size(); r++)
            {
                CColor currRecordColor = colors.get(r % colors.size());
                matches.get(iFile).get(r).annotateImage(BestImg, currRecordColor);
            }

            Bitmap bmp = new Bitmap(BestImg);

            // The output name is the image name without its extension, plus
            // "_BestCombination.png".
            bmp.writeToPNGFile(ToDir + File.separator + FileUtils.removeExtension(pageImageNamesSorted.get(iFile)) + "_BestCombination.png");
        }
    }
}
