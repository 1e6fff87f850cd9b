package com.ibm.icm.jcr;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.jcr.RepositoryException;

/*
 * Stand-in for the content repository that this code talks to, which cannot be had here: a
 * small in-memory repository behind the draft javax.jcr API, read from document-view XML.
 */
public class RepositoryImpl implements javax.jcr.Repository {
	/** The workspace opened without a name. */
	public static final String DEFAULT_WORKSPACE = "default";
	private final File folder;
	private final Map workspaces = new HashMap();

	/** A repository whose workspace NAME is the file NAME.xml in the folder. */
	public RepositoryImpl(String folder) {
		this.folder = new File(folder);
	}

	public synchronized javax.jcr.Workspace login(String workspaceName) throws RepositoryException {
		String name = workspaceName == null ? DEFAULT_WORKSPACE : workspaceName;
		if (!workspaces.containsKey(name)) {
			File file = new File(folder, name + ".xml");
			if (!file.isFile())
				throw new RepositoryException("no workspace " + name + " in " + folder.getAbsolutePath());
			workspaces.put(name, new Workspace(name, file));
		}
		return (javax.jcr.Workspace)workspaces.get(name);
	}
}
