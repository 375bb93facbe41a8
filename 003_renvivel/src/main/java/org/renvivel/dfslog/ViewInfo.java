package org.renvivel.dfslog;

// associates a name and filename of a TreeGraph node
class ViewInfo
{
	String viewDisplayName = null;
	String viewFileName = null;
	ViewInfo(String userName)
	{
		viewDisplayName = userName;
	}

	// example use: pass command name as second string
	ViewInfo(String userName,String fileName)
	{
		viewDisplayName = userName;
		// The second argument is the command field from the tree file, returned by getCommandName.
		viewFileName = fileName;
	}
	
	public String toString()
	{
		// The tree shows nodes by this text.
		return viewDisplayName;
	}

	String getCommandName()
	{
		return viewFileName;
	}
}
