package com.lorbezo.requirement.cdt;

import com.lorbezo.requirement.example.Example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Lays a new stand-in workspace over a temporary folder for each test, as the example does.
 */
public abstract class WorkspaceTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void createWorkspace() {
		ResourcesPlugin.setWorkspaceLocation(folder.getRoot());
	}

	protected IFile write(String path, String text) throws IOException {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return (IFile) ResourcesPlugin.getWorkspace().getRoot().findMember(path);
	}

	/**
	 * Writes /P/reqs.txt with R1 and R2, and adds it to the traceability project of P.
	 */
	protected void readRequirements() throws Exception {
		write("/P/reqs.txt", "R1, Start, Boot the board\nR2, Stop, Halt the board\n");
		Example.readRequirements("/P/reqs.txt");
	}
}
