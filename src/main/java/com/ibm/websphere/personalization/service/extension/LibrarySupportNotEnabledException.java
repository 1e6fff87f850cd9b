/*
 * Checked exception with no members of its own, declared by the default library lookup.
 */
package com.ibm.websphere.personalization.service.extension;

public class LibrarySupportNotEnabledException extends Exception {

}
