package com.ibm.websphere.personalization.pdm;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

/**
 * Utility class responsible for returning the current helper
 * class to handle lotus pdm files.  

 */
public class PdmDocumentHelperManager
{
	/** a logger for this class */
	private static final Logger log = LogFactory.getLog( PdmDocumentHelperManager.class );
	/** classname of this class */
	private static final String className = PdmDocumentHelperManager.class.getName();
	
	/**
	 * The pdm document helper class for this environment.  This is
	 * determined by the classname placed in the PersConfig file. The
	 * default is the Pdm60DocumentHelper.
	 */
	static IPdmDocumentHelper DOCUMENT_HELPER;
	
	/**
	 * Return the instance of the document helper class
	 * that is intialized in this class.  
	 * 
	 * @return {@link IPdmDocumentHelper} document helper class
	 */
	public static IPdmDocumentHelper getInstance()
	{
		// Returns the one instance built by the static block below, each time it is called.
		return DOCUMENT_HELPER;
	}
	
	/**
	 * We want to get the classname of the helper class
	 * to use for pdm document retrieval if there is one.
	 * If there isn't one defined or the one defined doesn't
	 * exist, default to the 6.0 helper. 
	 */
	static
	{
		
		// The class is read from the pdm.documentHelper.class setting, with Pdm60DocumentHelper as
		// the default.
		String helperClassName = PersConfig.getString("pdm.documentHelper.class", "com.ibm.websphere.personalization.pdm.Pdm60DocumentHelper");
		try
		{
			
			// The class needs a public no-argument constructor and must implement
			// IPdmDocumentHelper.
			DOCUMENT_HELPER = (IPdmDocumentHelper)Class.forName(helperClassName).newInstance();
			log.debug("static initializer", "Using Pdm document helper " + helperClassName);
		}
		catch (Exception e)
		{
			// Any Exception, including a ClassCastException, falls back to the 6.0 helper. Errors
			// such as NoClassDefFoundError are not caught here.
			log.error(className, "static initializer", "Could not load helper class " + helperClassName + ", using 6.0 helper", e);
			DOCUMENT_HELPER = new Pdm60DocumentHelper();
		}
	}
}
