package javax.jcr;

import java.io.InputStream;
import java.util.Calendar;

import javax.jcr.nodetype.PropertyDef;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public interface Property {
	public String getName();
	public int getType() throws RepositoryException;
	public PropertyDef getDefinition() throws RepositoryException;
	/** Throws ValueFormatException for a multi-valued property. */
	public Value getValue() throws RepositoryException;
	public Value[] getValues() throws RepositoryException;
	public String getString() throws RepositoryException;
	public long getLong() throws RepositoryException;
	public double getDouble() throws RepositoryException;
	public Calendar getDate() throws RepositoryException;
	public boolean getBoolean() throws RepositoryException;
	public InputStream getStream() throws RepositoryException;
}
