package com.ibm.websphere.personalization.utils;

/**
 * The CmUtility of the system user, through which the repository service reads what every
 * user shares. The repository asks no credentials, so it opens workspaces as CmUtility does.
 */
public class SysCmUtility extends CmUtility
{
	private static final CmUtility INSTANCE = new SysCmUtility();

	public static CmUtility getInstance() {
		return INSTANCE;
	}
}
