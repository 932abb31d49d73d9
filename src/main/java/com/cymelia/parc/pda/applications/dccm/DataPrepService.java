/*
 * Publishes a SOAP web service whose operations configure and run one shared DataPrep instance.
 * The constructor creates that instance, each web method forwards its argument to the matching
 * DataPrep call and returns that call's result, and main starts the endpoint. The two prep
 * operations take no arguments, so their inputs can only come from settings stored earlier on the
 * same DataPrep.
 */
package com.cymelia.parc.pda.applications.dccm;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;

@WebService
public class DataPrepService 
{
	public DataPrep m_dataPrep;

	public DataPrepService()
	{
		setDataPrep(new DataPrep());
	}

	/**
	 * Excluded from the published operations, so remote clients cannot replace or fetch the
	 * DataPrep object itself.
	 */
	@WebMethod(exclude=true)
	public synchronized void setDataPrep(DataPrep dataPrep)
	{
		m_dataPrep = dataPrep;
	}

	@WebMethod(exclude=true)
	public synchronized DataPrep getDataPrep()
	{
		return m_dataPrep;
	}

	// various setters for method configuration

	@WebMethod
	public boolean setSourceDir(String source_dirpath)
	{
		System.out.println("setSourceDir" + source_dirpath);

		return m_dataPrep.setSourceDir(source_dirpath);
	}

	@WebMethod
	public boolean setDestDir(String dest_dirpath)
	{
		return m_dataPrep.setDestDir(dest_dirpath);
	}

	@WebMethod
	public void setThumbnailSize(int height)
	{
		m_dataPrep.setThumbnailHeight(height);
	}

	@WebMethod
	public boolean prepForDCCM()
	{
		return m_dataPrep.prepForDCCM();
	}

	@WebMethod
	public void setDCCMProjectFile(String dccm_project_filepath)
	{
		m_dataPrep.setDCCMProjectFile(dccm_project_filepath);
	}

	@WebMethod
	public void setDCCMTreeType(int dccm_tree_type)
	{
		m_dataPrep.setDCCMTreeType(dccm_tree_type);
	}

	@WebMethod
	public void setSCT2ClassifierStageNameInDCCMProject(String dccm_classifier_stage_name)
	{
		m_dataPrep.setSCT2ClassifierStageNameInDCCMProject(dccm_classifier_stage_name);
	}

	@WebMethod
	public void setSCT2DestParentDirpath(String sct2_dest_parent_dirpath)
	{
		m_dataPrep.setSCT2DestParentDirpath(sct2_dest_parent_dirpath);
	}

	@WebMethod
	public void setSCT2AuxTiffImageDir(String aux_tif_image_dir)
	{
		m_dataPrep.setSCT2AuxTiffImageDir(aux_tif_image_dir);
	}

	@WebMethod
	public void setBinarizeImages(boolean val)
	{
		m_dataPrep.setBinarizeImages(val);
	}

	@WebMethod
	public boolean prepForSCT2Training()
	{
		return m_dataPrep.prepForSCT2Training();
	}

	public static void main(String[] args)
	{
		// The address can be overridden with the DataPrepServiceAddress system property.
		// Endpoint.publish starts the server and returns, so the message below prints once the
		// endpoint is up.
		String address = System.getProperty("DataPrepServiceAddress", "http://localhost:8098/DataPrepService");

		Endpoint.publish(address, new DataPrepService());

		System.out.println("DataPrep Service is running at " + address);
	}
}
