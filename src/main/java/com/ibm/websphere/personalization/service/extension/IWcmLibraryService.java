/*
 * Declares one lookup of a request's default library UUID, failing with a checked exception.
 */
package com.ibm.websphere.personalization.service.extension;

import com.ibm.websphere.personalization.RequestContext;

public interface IWcmLibraryService {

	public String getDefaultLibraryUuid(RequestContext ctx) throws LibrarySupportNotEnabledException;
}
