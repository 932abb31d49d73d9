package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import com.thoughtworks.xstream.XStream;
import com.cymelia.parc.pda.javaReflection.ObjectFieldOps;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.TopN;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import weka.classifiers.Classifier;
import weka.classifiers.CostMatrix;
import weka.classifiers.Evaluation;
import weka.classifiers.functions.Logistic;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.OptionHandler;
import weka.core.Utils;

/**
 * Use Weka library of classifiers to analyze data collected.
 * 
 * Here all Weka's classifiers are collected
 * as an array of strings specifying the class
 * and any options.
 * 
 * Each classifier/set-of-options is then invoked 
 * on the database of data collected.
 *
 *Accuracy percentages and runtimes
 *printed out.
 *
 * A tool, TopN, then limits the number of the
 * higher-performing combinations printed.
 */

public class WekaRun implements Serializable {

	public static String newline = System.getProperty("line.separator");
	static private String s = File.separator;
	protected Instances m_instances;
	protected String[] m_str_featureNames;
	protected String[] m_str_classValues;
	
	protected Logistic m_logistic = null;
	
	public WekaRun(String str_dataSetName, String[] str_featureNames, String[] str_classValues, int i_initialCapacity) throws Exception {
		m_str_featureNames = str_featureNames;
		m_str_classValues = str_classValues;
		setWekaInstances(str_dataSetName, str_featureNames,  str_classValues,  i_initialCapacity);
	}

	public WekaRun(String filename) throws Exception {
		FileReader fr = new FileReader(filename);  // load training records here
		try {
			m_instances = new Instances(fr);
		} finally {
			fr.close();
		}
		// Expects a file that Instances can read from a Reader, whose last attribute is the class.
		m_instances.setClassIndex(m_instances.numAttributes() - 1);
	}
	
	public void addInstance(double[] d_values) {
		// adds an instance to m_instances.
		Instance instance = new Instance(1.0, d_values);
		// The values array must hold one entry per attribute, the class value last. The instance
		// is linked to the dataset's header before it is added.
		instance.setDataset(m_instances);
		m_instances.add(instance);
	}
	
	protected static Instances makeWekaInstances(String str_dataSetName, String[] str_featureNames, String[] str_classValues, int i_initialCapacity) 
		throws Exception {
		FastVector attributes;
		int i;
		attributes = new FastVector(str_featureNames.length + 1);
		// add attributes of features, all numeric
		for (i = 0; i < str_featureNames.length; i++) {
			attributes.addElement(new Attribute(str_featureNames[i]));
		}
		// add the class values
		FastVector classValues = new FastVector(str_classValues.length);
		for (i = 0; i < str_classValues.length; i++) {
			classValues.addElement(str_classValues[i]);
		}
		classValues.trimToSize();  // presumably saves space.
		// add classAttribute
		attributes.addElement(new Attribute("Class",classValues));
		// build object
		Instances theInstances = new Instances(str_dataSetName, attributes, i_initialCapacity);
		// The class attribute was appended last, so its index is the attribute count minus one.
		theInstances.setClassIndex(theInstances.numAttributes()-1);
		return theInstances;
	}

	public void setWekaInstances(String str_dataSetName, String[] str_featureNames, String[] str_classValues, int i_initialCapacity) throws Exception {
		m_instances = makeWekaInstances(str_dataSetName, str_featureNames,  str_classValues,  i_initialCapacity);
	}
	
	public Logistic LogisticRegressionTraining() throws Exception {
		Logistic lgc = new Logistic();
		
		try {
			lgc.buildClassifier(m_instances);
			m_logistic = lgc;
			return lgc;
		}
		catch (Exception e) {
			e.printStackTrace();
			// The new exception has no message and no cause. m_logistic is only replaced when
			// training succeeds.
			throw new Exception();
		}
	}
	
public Logistic getLogistic() {
	return m_logistic;
}

public void setLogistic(Logistic lgc) {
	m_logistic = lgc;
}


	public String instancesToString() {
		// Returns null when no dataset has been set.
		if (m_instances != null)
			return m_instances.toString();
		else
			return null;
	}
	
	public String toXML() {
		XStream xstream = new XStream();
		// The alias sets the name of the root element in the XML.
		xstream.alias("WekaRun", WekaRun.class);
		String xml = xstream.toXML(this);
		return xml;
	}
	
	// *************************************************
	// LOADS A SERIALIZED VERSION OF WekaRun FROM DISK
	// ************************************************

	/**
	 * Reads a WekaRun from drawing_directory/subpath/base_name.jos.
	 */
	public static WekaRun loadFromJOS(String drawing_directory, String subpath, String base_name)
		throws ClassNotFoundException, IOException {
		// The path is drawing_directory/subpath/base_name.jos, joined with the platform file
		// separator.
		String tbd_file_pathname = new String(drawing_directory + s + subpath
			+ s + base_name + ".jos");

		FileInputStream fistream = null;
		BufferedInputStream bufinstream = null;
		ObjectInputStream objstream = null;
		Object obj_return = null;

		fistream = new FileInputStream(tbd_file_pathname);
		try {
			bufinstream = new BufferedInputStream(fistream, 2048);

			objstream = new ObjectInputStream(bufinstream);

			obj_return = objstream.readObject();
		} finally {
			fistream.close();
		}

		// The cast fails if the file holds an object of another type.
		WekaRun tbp = (WekaRun) obj_return;

		return tbp;
	}

	public void serialize(String full_name) throws IOException {
		DebugOutput.println("saving WekaRun as " + full_name);
		FileOutputStream fostream = null;
		BufferedOutputStream bufoutstream = null;
		ObjectOutputStream objoutstream = null;

		fostream = new FileOutputStream(full_name);

		bufoutstream = new BufferedOutputStream(fostream, 2048);

		objoutstream = new ObjectOutputStream(bufoutstream);

		objoutstream.writeObject(this);
		// The buffered stream must be flushed and closed, or the end of the file may never reach
		// the disk.
		objoutstream.flush();
		objoutstream.close();
	}
	
	public void addInstances(FigureFeatures[] figfeatures, int[] i_correctLocalClassifications) {
		// adds an instance from each element of ff that does
		// not have an ignorable type (based on classifying locally)
		// to m_instances.
		int i_numFeatures = m_str_featureNames.length;
		// i_correctLocalClassifications must be at least as long as figfeatures. Null entries are
		// skipped. This needs m_str_featureNames, which only the four-argument constructor sets.
		for (int i_figfeatureIndex = 0; i_figfeatureIndex < figfeatures.length; i_figfeatureIndex++) {
			if (figfeatures[i_figfeatureIndex] != null) {
				// check for ignorance of data here
				if (!ignoreType(i_correctLocalClassifications[i_figfeatureIndex])) {
					// 		 populate data values for this instance from fields
					//       using reflection
					double[] d_values = new double[i_numFeatures + 1];
					
					for (int i_featureIndex = 0; i_featureIndex < i_numFeatures; i_featureIndex++) {
						// Each feature name must name a field of FigureFeatures that
						// ObjectFieldOps.getObjectAttribute returns as a Number, or the cast
						// fails.
						Number num_value = (Number) ObjectFieldOps.getObjectAttribute(figfeatures[i_figfeatureIndex], m_str_featureNames[i_featureIndex]);
						d_values[i_featureIndex] = num_value.doubleValue();
						
					}
					// 		 assign class value
					d_values[i_numFeatures] = adjustedFeatureIndex(i_correctLocalClassifications[i_figfeatureIndex]);
					//		 add instance
					addInstance(d_values);
				}
			}
		}
	}
	
	/**
	 * Maps a raw type code to its position in the class values by subtracting the ignored codes
	 * below it. With 0, 1 and 2 ignored, code 5 gives 5 - 3 = 2 and code 3 gives 0. Codes 0 to 2
	 * must be filtered out before this is called, or the result does not name a real class value.
	 */
	protected int adjustedFeatureIndex(int i_index) {
		// index should be adjusted to account for
		// skipped types (single_blob, no_dot, and too_small), ignored.
		// these should be skipped before this!
		int i_numIgnoredPreceeding = 0;
		for (int i = 0; i < i_index; i++) {
			if (ignoreType(i)) {
				i_numIgnoredPreceeding++;
			}
		}
		return i_index - i_numIgnoredPreceeding;
	}
	
	/**
	 * Type codes 0, 1 and 2 never become instances. Changing this set also shifts every index that
	 * adjustedFeatureIndex returns.
	 */
	protected static boolean ignoreType(int i) {
		// 0, 1, 2 are types of Exception - have no figure features object possible
		if (i == 0
			|| i == 1
			|| i == 2)
			return true;
		else return false;
	}
	
	public Evaluation evaluate(String[] str_classifierNameAndOptions) throws Exception {
		// *****************************
		// str_classifierNameAndOptions - string array with weka classifier class name appended to weka.classifiers "" as 1st item, options to pass as remaining array items
		// *****************************
		// get class object
		Class classifierClass = Class.forName("weka.classifiers." + str_classifierNameAndOptions[0]);

		// get constructor
		Constructor constructor = classifierClass.getConstructor();

		// make new object.  (now we have empty weka.classifiers.<classifier>!)
		Classifier classifier = (Classifier) constructor.newInstance();

		// these options should be ready for passing to classifier
		String[] str_options = new String[str_classifierNameAndOptions.length - 1];  // 2nd through nth elements of array rather than first
		for (int i=1; i<str_classifierNameAndOptions.length; i++) {
			str_options[i-1] = str_classifierNameAndOptions[i];
		}

		// When called from here, train is m_instances, so the randomize call further down reorders
		// this object's own data in place.
		return evaluateModelPPD(classifier, str_options, m_instances);
	}

	public void evaluate(String[][] str_classifiersNameAndOptions, TopN topN) throws Exception {
		for (int i = 0; i < str_classifiersNameAndOptions.length; i++) {
			String[] str_classifierNameAndOptions = str_classifiersNameAndOptions[i];

			// print out classifier parameters for reference
			String str_entry = "";
			for (int j = 0; j < str_classifierNameAndOptions.length; j++) {
				str_entry += str_classifierNameAndOptions[j] + " ";
			}

			DebugOutput.println(str_entry); // placed here for debugging only

			long l_start = System.currentTimeMillis();

			Evaluation ev = evaluate(str_classifiersNameAndOptions[i]);

			long l_end = System.currentTimeMillis();

			String str_runtime = Double.toString((l_end - l_start) / 1000.0)
				+ " seconds";
			
			// This truncates rather than rounds to two places: 87.456 becomes 8745.6, then 8745,
			// then 87.45.
			double d_twoPlacePercent = (int) (ev.pctCorrect() * 100) / 100.;

			DebugOutput.println("\t" + d_twoPlacePercent + " %, " + str_runtime);

			if (topN == null) {
				// print results immediately to DebugOutput
				DebugOutput.println("---------------------------------------------------");
				for (int j = 0; j < str_classifierNameAndOptions.length; j++) {
					DebugOutput.print(str_classifierNameAndOptions[j] + " ");
				}
				DebugOutput.println(ev.pctCorrect() + " % correct");
				DebugOutput.println(ev.toSummaryString());
				DebugOutput.println(ev.toMatrixString());
				if (ev instanceof PPDWekaEvaluation) {
					PPDWekaEvaluation ppdev = (PPDWekaEvaluation) ev;
					DebugOutput.println("DistributionBasedCostAverage = " + ppdev.getDistributionBasedCostAverage());
				}
				DebugOutput.println("---------------------------------------------------");
			}
			else if (topN.wouldEnter(ev.pctCorrect(), true)) {
				// print results to string of arguments, performance
					// then pass to topN to run if this cutoff works.
				str_entry += "\n" + str_runtime + "\n";
				for (int j = 0; j < m_str_featureNames.length; j++) {
					str_entry += m_str_featureNames[j] + "\n";
				}
				str_entry += "\n" + ev.toSummaryString() + "\n"
					+ ev.toMatrixString();

				if (ev instanceof PPDWekaEvaluation) {
					PPDWekaEvaluation ppdev = (PPDWekaEvaluation) ev;
					str_entry = str_entry + "\n" + "DistributionBasedCostAverage = " + ppdev.getDistributionBasedCostAverage();
				}
				topN.enter(ev.pctCorrect(), str_entry);
			}
		}
	}
	
	/**
	 * Evaluates a classifier by cross-validation with the options given
	 * in an array of strings. <p>
	 * 
	 * Valid options are:
	 * <p>
	 * 
	 * -t filename <br>
	 * Name of the file with the training data (used only when no
	 * instances are given).
	 * <p>
	 * 
	 * -x number <br>
	 * The number of folds for the cross-validation (default: 10).
	 * <p>
	 * 
	 * -d filename <br>
	 * Serialize the trained classifier to file. If a filename with the
	 * extension .gz is supplied then the file is Gzip compressed.
	 * <p>
	 * 
	 * -s int <br>
	 * The seed value for cross-validation (default is 1).
	 * <p>
	 * 
	 * -m <br>
	 * Loads a cost matrix from the given file.
	 * <p>
	 * 
	 * Remaining options are passed to the classifier.
	 * <p>
	 * 
	 * @param classifier machine learning classifier
	 * @param options the array of string containing the options
	 * @param instances the training data, or null to read it from -t
	 * @exception Exception if model could not be evaluated
	 * successfully
	 */
	public static Evaluation evaluateModelPPD(Classifier classifier,
			String[] options, Instances instances)
			throws Exception {

		Instances train = null, test = null, template = null;
		CostMatrix costMatrix = null;
		int seed = 1, folds = 10;
		BufferedReader trainReader = null;
		String str_objectOutputFileName;
		StringBuffer schemeOptionsText = null;
		
		try {

			if (instances == null) {
			// Utils.getOption takes each recognized option and its value out of the array. So -t,
			// -s, -x, -m and -d are removed before the rest reaches the classifier.
			String trainFileName = Utils.getOption('t', options);
			if (trainFileName.length() == 0) {
				throw new Exception("No training file given.");
			}
			try {
				trainReader = new BufferedReader(new FileReader(trainFileName));
			} catch (Exception e) {
				throw new Exception("Can't open file " + e.getMessage() + '.');
			}
			
			try {
				train = new Instances(trainReader);
			} finally {
				trainReader.close();
			}
			}
			else {
				train = instances;
			}

			
			template = train;
			
			train.setClassIndex(train.numAttributes() - 1);

		
			if (template == null) {
				throw new Exception("No actual dataset provided to use as template");
			}
			String seedString = Utils.getOption('s', options);
			if (seedString.length() != 0) {
				seed = Integer.parseInt(seedString);
			}


			String foldsString = Utils.getOption('x', options);
			if (foldsString.length() != 0) {
				folds = Integer.parseInt(foldsString);
			}


			
			Reader costReader;

			String costFileName = Utils.getOption('m', options);
			if (costFileName.length() != 0) {
				try {
					costReader = new BufferedReader(new FileReader(costFileName));
				} catch (Exception e) {
					throw new Exception("Can't open file "
							+ e.getMessage() + '.');
				}
				try {
					costMatrix = new CostMatrix(costReader);
				} catch (Exception ex) {
					throw ex;
				} finally {
					costReader.close();
				}
			}

			// Output modelFile
			str_objectOutputFileName = Utils.getOption('d', options);

			if (classifier instanceof OptionHandler) {
				for (int i = 0; i < options.length; i++) {
					if (options[i].length() != 0) {
						if (schemeOptionsText == null) {
							schemeOptionsText = new StringBuffer();
						}
						if (options[i].indexOf(' ') != -1) {
							schemeOptionsText.append('"' + options[i] + "\" ");
						} else {
							schemeOptionsText.append(options[i] + " ");
						}
					}
				}
				((OptionHandler) classifier).setOptions(options);
			}
			// Throws if any option is still left. That happens when the classifier does not take
			// it, or when the classifier is not an OptionHandler and any option remains.
			Utils.checkForRemainingOptions(options);
		} catch (Exception e) {
			// Every failure in option handling is rethrown as a plain Exception. Only the message
			// is kept.
			throw new Exception("\nWeka exception: " + e.getMessage());
		}

			// new Instances(template, 0) copies the header with no rows, so the evaluations know
			// the attributes and class values without holding the data. costMatrix stays null
			// unless -m was given.
			Evaluation trainingEvaluation = new PPDWekaEvaluation(
					new Instances(template, 0), costMatrix);
					Evaluation testingEvaluation = new PPDWekaEvaluation(
							new Instances(template, 0), costMatrix);
			// template used to access dataset properties without holding
			// actual dataset, train used for learning model and evaluating.
			
			// Set priors from a copy of the training data.
				Instances tampTrain = new Instances(train);
				trainingEvaluation.setPriors(tampTrain);
				testingEvaluation.setPriors(tampTrain);
			
			// The model that is saved below is trained on an unshuffled copy of all the training
			// data, before cross-validation.
			classifier.buildClassifier(tampTrain );
				
			// Save the classifier if an object output file is provided
			try {
				 if (str_objectOutputFileName.length() != 0) {
					 OutputStream os = new  FileOutputStream(str_objectOutputFileName);
					 // binary
					 if (str_objectOutputFileName.endsWith(".gz")) {
						 // A name ending in ".gz" is written Gzip-compressed. Any other name is
						 // written as plain object serialization.
						 os = new GZIPOutputStream(os);
					 }
					 ObjectOutputStream objectOutputStream = new ObjectOutputStream(os);
					 objectOutputStream.writeObject(classifier);
					 objectOutputStream.flush();
					 objectOutputStream.close();
				 }
			 } catch (Exception e) {
				 throw new Exception("Can't open Object output file " + e.getMessage() + '.');
			 }
			
			// create random number for randomization of train during
			// cross-validation evaluation.
			Random random = new Random(seed);

			// set random seed for creating random partitions of dataset
			random.setSeed(seed);

			// Randomize
				train.randomize(random);
				// The folds come from the order set by randomize, so the same seed and data give
				// the same split.
				testingEvaluation.crossValidateModel(classifier, train, folds, random);

			return testingEvaluation;
	}

}
