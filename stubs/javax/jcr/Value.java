package javax.jcr;

import java.io.InputStream;
import java.util.Calendar;

/*
 * Stand-in for the draft content repository API (javax.jcr), which no registry serves: only
 * the members that this project calls.
 */
public interface Value {
	/** 1 string, 2 binary, 3 long, 4 double, 5 date, 6 boolean. */
	public int getType();
	public String getString() throws RepositoryException;
	public long getLong() throws RepositoryException;
	public double getDouble() throws RepositoryException;
	public Calendar getDate() throws RepositoryException;
	public boolean getBoolean() throws RepositoryException;
	public InputStream getStream() throws RepositoryException;
}
