/*
 * Writes small OCR XML files to a temp folder and checks the form templates
 * FormsProcessingXMLUtils builds from them. The form name and template file name come from the
 * FormType upper-cased. Each zoned field becomes a data field with scaled coordinates and a read
 * area, and a field with no Zone is counted as an empty zone. A folder run merges the fields of
 * all files with the same FormType into one template. That template is still written when another
 * file in the folder does not parse. The last test reads a field name and read area number from a
 * dental text file.
 */
package com.cymelia.parc.pda.applications.formsProcessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormsTemplateFromOcrXmlTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zonedFieldsOfAnOcrXmlFileBecomeTemplateDataFields() throws Exception {
        File ocr = tmp.newFile("a1-OCR.xml");
        Files.write(ocr.toPath(), ("<OcrXmlFile xmlns=\"http://tempuri.org/OcrXmlFile.xsd\" FormType=\"dent\"><OcrFields>"
            + "<OcrField Name=\"name\"><Zone Left=\"400\" Top=\"200\" Width=\"100\" Height=\"50\"/></OcrField>"
            + "<OcrField Name=\"unzoned\"/>"
            + "<OcrField Name=\"date\"><Zone Left=\"0\" Top=\"20\" Width=\"40\" Height=\"10\"/></OcrField>"
            + "</OcrFields></OcrXmlFile>").getBytes(StandardCharsets.UTF_8));
        // Named after the upper-cased FormType, as the assertion on FormName below expects.
        File template = new File(tmp.getRoot(), "DENT.formtemplate.xml");

        assertTrue(FormsProcessingXMLUtils.generateFormsTemplateFromOcrXmlFileDocument(ocr.getPath(), template.getPath()));
        String xml = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<FormName name=\"DENT\"/>"));
        // The coordinates come out divided by 200: Left 400 gives 2.0, Top 200 gives 1.0, Width
        // 100 gives 0.5 and Height 50 gives 0.25. As the first field, name gets read area 0.
        assertTrue(xml, xml.contains("field_name=\"name\" read_area=\"0\" left=\"2.0\" top=\"1.0\" width=\"0.5\" height=\"0.25\""));
        // date is the third OcrField and gets read area 2 even though the field before it has no
        // zone.
        assertTrue(xml, xml.contains("field_name=\"date\" read_area=\"2\""));
        // Only the field named unzoned lacks a Zone element.
        assertEquals(1, FormsProcessingXMLUtils.getNumberOfFieldEmptyZones(FormsProcessingXMLUtils.loadOcrXmlFileDocument(ocr)));
    }

    @Test
    public void aFolderOfOcrXmlFilesGivesOneTemplatePerFormTypeWithAllItsFields() throws Exception {
        File ocr = tmp.newFolder("ocr"), out = tmp.newFolder("out");
        Files.write(new File(ocr, "a1-OCR.xml").toPath(), ("<OcrXmlFile FormType=\"hcfa\"><OcrFields>"
            + "<OcrField Name=\"name\"><Zone Left=\"60\" Top=\"340\" Width=\"600\" Height=\"40\"/></OcrField>"
            + "<OcrField Name=\"date\"><Zone Left=\"640\" Top=\"340\" Width=\"240\" Height=\"40\"/></OcrField>"
            + "</OcrFields></OcrXmlFile>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(ocr, "b1-OCR.xml").toPath(), ("<OcrXmlFile FormType=\"hcfa\"><OcrFields>"
            + "<OcrField Name=\"name\"><Zone Left=\"60\" Top=\"340\" Width=\"600\" Height=\"40\"/></OcrField>"
            + "<OcrField Name=\"sign\"><Zone Left=\"60\" Top=\"2100\" Width=\"500\" Height=\"40\"/></OcrField>"
            + "</OcrFields></OcrXmlFile>").getBytes(StandardCharsets.UTF_8));

        // One template is expected because both files share FormType hcfa.
        assertEquals(1, FormsProcessingXMLUtils.parseOcrXmlFileDirCreateFormTemplates(ocr.getPath(), out.getPath()));
        String xml = new String(Files.readAllBytes(new File(out, "HCFA.formtemplate.xml").toPath()), StandardCharsets.UTF_8);
        // The merged template holds date from a1 and sign from b1. sign comes after name and date,
        // so it gets read area 2, and its Left 60 and Top 2100 become 0.3 and 10.5.
        assertTrue(xml, xml.contains("field_name=\"date\"") && xml.contains("field_name=\"sign\" read_area=\"2\" left=\"0.3\" top=\"10.5\""));
    }

    @Test
    public void anOcrFileThatDoesNotParseLeavesTheTemplatesOfTheOthers() throws Exception {
        File ocr = tmp.newFolder("ocr"), out = tmp.newFolder("out");
        Files.write(new File(ocr, "a1-OCR.xml").toPath(), ("<OcrXmlFile FormType=\"hcfa\"><OcrFields>"
            + "<OcrField Name=\"name\"><Zone Left=\"60\" Top=\"340\" Width=\"600\" Height=\"40\"/></OcrField>"
            + "</OcrFields></OcrXmlFile>").getBytes(StandardCharsets.UTF_8));
        // The second file stops after its opening tags, so it is not well-formed XML.
        Files.write(new File(ocr, "b1-OCR.xml").toPath(), "<OcrXmlFile FormType=\"hcfa\"><OcrFields>".getBytes(StandardCharsets.UTF_8));

        // The return value is not checked here; the test only requires the template from a1 to be
        // written.
        FormsProcessingXMLUtils.parseOcrXmlFileDirCreateFormTemplates(ocr.getPath(), out.getPath());

        assertTrue(new File(out, "HCFA.formtemplate.xml").exists());
    }

    @Test
    public void aDentalTextFileEndingWithTheMeasurementsGivesItsLastField() throws Exception {
        File txt = tmp.newFile("dental.txt");
        // The Measurements line ends the file, with no further field header after it to close the
        // field.
        Files.write(txt.toPath(), ("Properties of Field Patient\n"
            + "Properties of Read Area no. 4\n"
            + "Measurements: L = 1.5 T = 2.0 W = 3.0 H = 0.5 in\n").getBytes(StandardCharsets.UTF_8));

        List<TextDentalField> fields = FormsProcessingXMLUtils.parseDentalTextFileReturnFields(txt);

        assertEquals(1, fields.size());
        assertEquals("Patient", fields.get(0).m_name);
        // The number after "no." becomes the read area.
        assertEquals(4, fields.get(0).m_read_area);
    }
}
