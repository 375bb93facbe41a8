package org.renvivel.calselectordisk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Models a directory tree: each node resolves its path under its parent, creates the directory if
 * missing, and maps its children by directory name.
 */
public class Node {
	static final Logger logger = Logger.getLogger(Node.class);

	private final File d_dir;
	private final Node d_root;
	private final String d_name;
	private Map<String, Node> d_leaves = new HashMap<>();

	public Node(Node root, String name) throws Exception {
		d_root = root;
		// Without a parent, name is the path as given; mkdir makes only the last level, so that
		// level's parent must already exist.
		if (root != null) {
			name = root.getLocation().getAbsolutePath() + File.separator
					+ name;
		}

		d_dir = new File(name);

		if (!d_dir.exists()) {
			createDir(d_dir);
		}

		d_name = d_dir.getName();
	}

	public Node addNode(Node child) throws Exception {
		// A duplicate name keeps and returns the existing child.
		if (d_leaves.containsKey(child.getName())) {
			return d_leaves.get(child.getName());
		}
		d_leaves.put(child.getLocation().getName(), child);
		return child;
	}

	public Node getRoot() {
		return d_root;
	}

	public Node getNode(String name) {
		return d_leaves.get(name);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, Node> getLeaves() {
		return d_leaves;
	}

	public File getLocation() {
		return d_dir;
	}

	protected void createDir(File dir) throws Exception {
		if (!dir.mkdir())
			throw new Exception("Error creating " + dir.getAbsolutePath());
	}

	public String getName()
	{
		return d_name;
	}
}
