package com.ibm.websphere.personalization.resources.cm;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.UuidPathConversionCacheIdGenerator;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.ILeftOperand;
import com.ibm.websphere.query.base.IRightOperand;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.PredicateBase;
import com.ibm.websphere.query.base.Value;

import javax.jcr.ItemNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;

/**
 * This class is used by the CMResourceManager to massage queries so
 * that the use of uuid instead of paths is handled without any
 * client knowledge.
 *
 */
public class CmResourceManagerHelper
{

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
 
	/** classname and logger for this class */
	private static final String className = CmResourceManagerHelper.class.getName();
	private static final Logger log = LogFactory.getLog( CmResourceManagerHelper.class );	

	/** nodetype attribute */
	private static final Attribute NODETYPE_ATTRIBUTE = new Attribute("jcr:nodeType");
	
	/**
	 * The workspace to use when we are resolving uuid's to paths.
	 */
	private Workspace workspace = null;

	/**
	 * The nodetype passed by the query that was originally called 
	 */
	private String nodeType = null;
	
	
	/** 
	 * Constructor.
	 * 
	 * @param workspace will be used to resolve uuid's to paths
	 * @param nodeType is used to determine pdm manipulation needs
	 */
	public CmResourceManagerHelper(Workspace workspace, String nodeType)
	{
		// Workspace is used to turn uuids into paths; nodeType decides whether any rewriting
		// happens.
		this.workspace = workspace;
		this.nodeType = nodeType;
	}
	
	/**
	 * Converts the uuid values on the right side of any folder conditions
	 * to use a path instead.
	 * 
	 * @param condition to be evaluated
 	 * @param requestContext app scope to be used to pick the transaction id for the session retrieval
	 * @return predicate/condition with all uuid's converted to paths for wcp
	 */
	private PredicateBase handleCondition(Condition condition, RequestContext requestContext)
	{
		if ( log.isEntryExitEnabled() )
		{
			log.entering(className, "handleCondition", new Object[]
		        {condition, requestContext});
		}
		
		//split out the left and right sides of the condition
		ILeftOperand leftOperand = condition.getLeftOperand();
		IRightOperand [] rightOperands = condition.getRightOperands();		
				
		// Only conditions whose left side is the folder attribute are rewritten; all others pass
		// through unchanged.
		if (leftOperand instanceof IAttribute)
		{				
			//only do something with folder
			if ("folder".equals(((IAttribute)leftOperand).getName()))  
			{	
				//loop through the right operands
				for (int i=0;i<rightOperands.length;i++) 
				{
					//only handle values on the right side
					if (rightOperands[i] instanceof Value) 
					{
						// Only Value operands are rewritten; other operand kinds keep their place.
						String value = ((Value)rightOperands[i]).getValueString();
						
						//the uuid is also prepended with uuid: - we need to cut that off as well
						String uuid = value.replaceFirst("uuid:","");
											
						if ( log.isDebugEnabled() )
						{
							log.debug("handleCondition", "removing uuid: from value", new Object[] { value, uuid } );
						}						
												
						try
						{
							//make the call to get the path from the uuid
							String path = getFolderPath(uuid, requestContext, false);
							//we if we found it then set the new path on the right side of the query
							if (path!=null)
							{
								((Value)rightOperands[i]).setValueString(path);
							}
						}
						catch (ItemNotFoundException e)
						{
							log.error(className, "handleCondition", "Unable to to get path for uuid: " + uuid, e);
						}
						catch (RepositoryException e)
						{
							log.error(className, "handleCondition", "Repository Exception", e);
						}
					}
				}
				
				//set the transformed right hand side on the condition
				condition.setRightOperands(rightOperands);
			}
		}
		
		if ( log.isEntryExitEnabled() )
		{
			log.exiting(className, "handleCondition", condition);
		}		
		//whether it got transformed or not return the condition		
		return condition;		
	}
	
	/**
	 *  Rewrites the uuid's in the given predicate base to paths when the
	 *  query is for a pdm document.
	 *
	 */
	public PredicateBase handlePredicateBase(PredicateBase predicateBase, RequestContext requestContext)
	{
		if ( log.isEntryExitEnabled() )
		{
			log.entering(className, "handlePredicateBase", new Object[] {predicateBase, requestContext});
		}		
		
		PredicateBase newPredicateBase = predicateBase;
		
		//if this isn't a file then there is no need to to do this
		if (!"lotus:collaborativeDocument".equals(nodeType)) 
		{
			if (log.isDebugEnabled())
			{
			log.debug("handlePredicateBase", "Predicate base manipulation not needed in helper since this isn't a 60 pdm document");
			}
			
			if ( log.isEntryExitEnabled() )
			{
				log.exiting(className, "handlePredicateBase", newPredicateBase);
			}		
			
			//return what we were given
			return predicateBase;			
		}
			

		if (predicateBase instanceof Predicate )
		{				
			newPredicateBase = handlePredicate((Predicate)predicateBase, requestContext );
		}		
		else if (predicateBase instanceof Condition)
		{				
			newPredicateBase = handleCondition((Condition)predicateBase, requestContext );
		}	
		else 
		{	
			if (log.isDebugEnabled())
			{
				// Any other kind of predicate base is returned unchanged.
				log.debug("handlePredicateBase", "predicate base is not a condition or predicate");
			}
		}		
		
		if ( log.isEntryExitEnabled() )
		{
			log.exiting(className, "handlePredicateBase", newPredicateBase);
		}		
		
		return newPredicateBase;
	}
	

	
	/**
	 *  Searches for all the conditions stored in a predicate
	 *  and forces them to rewrite the uuid's to paths.
	 */
	private Predicate handlePredicate(Predicate predicate, RequestContext requestContext)
	{
		if ( log.isEntryExitEnabled() )
		{
			log.entering(className, "handlePredicate", new Object[] {predicate, requestContext});
		}			
		//get the array
		PredicateBase predicateBases[] = predicate.getPredicateBases();
		
		//new array for the handled bases
		PredicateBase newPredicateBases[] = new PredicateBase[predicateBases.length];
		
		//for each base
		for (int i=0;i<predicateBases.length; i++)
		{
			// Recurses through handlePredicateBase, so nested predicates are handled at any depth.
			newPredicateBases[i] = handlePredicateBase(predicateBases[i], requestContext);
		}

		// The predicate is changed in place and returned; the caller's query holds the new bases.
		predicate.setPredicateBases(newPredicateBases);		
		
		if ( log.isEntryExitEnabled() )
		{
			log.exiting(className, "handlePredicate", predicate);
		}		
		
		return predicate;
	}
	
	/**
	 * @return the "actual" path whether the uuid is given or the path.
	 */
	private String getFolderPath(String uuidOrPath, RequestContext requestContext, boolean betterToStartWithSlash) 
	throws ItemNotFoundException, RepositoryException
	{				
		//need to call this method and pass workspace
		return getFolderPath(uuidOrPath, workspace, requestContext );		
	}

	
	/**
	 * This method gets the path from a uuid if required and uses 
	 * the passed workspace to retrieve it or it is already a path so
	 * it is just passed on through to a caller.
	 * 
	 * @param uuidOrPath - value possibly containing '/'
	 * @param workspace - workspace object containing cm jcr provider information
	 * @param requestContext - app scope containing persistence framework information
	 * @return the path, or <code>null</code> if the uuid retrieval is unsuccessful
	 * @throws RepositoryException
	 * @throws ItemNotFoundException
	 */
	private String getFolderPath(String uuidOrPath, Workspace workspace, RequestContext requestContext) 
	throws ItemNotFoundException, RepositoryException
	{
		if ( log.isEntryExitEnabled() )
		{
			log.entering(className, "getFolderPath", new Object[] {uuidOrPath, workspace, requestContext });
		}
		
		String folderPath = null;
		
        //There are two possible values here, one is for a uuid and the other is for a path (i.e. we've already been converted)
		if (uuidOrPath.startsWith("/"))
        {
		    if ( log.isEntryExitEnabled() )
			{
		        log.exiting( className, "getFolderPath", uuidOrPath );
			}
		    return uuidOrPath;
        }
        
		String cacheName = CacheManager.getCacheName("ibmpznnt:uuidPathConversion", (short) 0);
		// Keys carry a "u" prefix for uuid-to-path entries and a "p" prefix for path-to-uuid
		// entries, so both share one cache.
		String cacheKey = UuidPathConversionCacheIdGenerator.getId("u", uuidOrPath);
		try
		{		    
		    folderPath = (String)CacheManager.get(cacheName, cacheKey);
		    
		    if (folderPath == null) {
	    		if ( log.isDebugEnabled() )
	    		{
	    			log.debug( "getFolderPath", "probable cache miss" );
	    		}
		        
		    	//It may be that we haven't been converted
				folderPath = workspace.getNodeByUuid(uuidOrPath).getPath();
				CacheManager.put(cacheName, cacheKey, folderPath);
			
				// The reverse entry lets a later lookup go from path back to uuid without the
				// repository.
				cacheKey = UuidPathConversionCacheIdGenerator.getId("p", folderPath);
				CacheManager.put(cacheName, cacheKey, uuidOrPath);
		    }
		}
		catch (RepositoryException e)
		{
			// Repository failures, ItemNotFoundException included, are logged here and give a null
			// result rather than an exception.
			log.error( className, "getFolderPath","error getting path from uuid", e );
		}
		    	
		if ( log.isEntryExitEnabled() )
		{
			log.exiting( className, "getFolderPath", folderPath );
		}
		
		return folderPath;
	}	
}
