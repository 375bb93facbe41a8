/*
 * Builds a Swing tree under a caller's root node from a text file. In that file, the number of
 * leading '*' on a line gives its depth, and two quoted fields give a display name and a command,
 * which are stored together as a ViewInfo. Lines that start with '#' and empty lines are skipped.
 * Malformed lines are reported to stdout and skipped, so one bad line never stops the rest from
 * loading. The method returns false only when the root is null or the file cannot be opened; a
 * read error part way through is printed, and true is still returned.
 */
package org.renvivel.dfslog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.tree.DefaultMutableTreeNode;

/**
  * Class responsible for interpreting files describing
  * displayed tool trees
  */
public class TreeGraphReader 
{
	public static boolean readTreeGraph(DefaultMutableTreeNode root, 
				String fPath)
	{
		BufferedReader in=null;
		DefaultMutableTreeNode n=null;
		DefaultMutableTreeNode currentNode;
		boolean rc = true;
		ViewInfo vi;

		if (root == null)
		{
		   return false;
		}

		// currentNode is always the most recently inserted node, and its level limits where the
		// next line may attach.
		currentNode = root;
		in = openFile(fPath);
		if (in == null)
		{
			return false;
		}
		try
		{
			String s; 
			int lineNum = 0; 
			// A new line may be at most one level deeper than currentNode; the root is level 0, so
			// the first entry must have one '*', and "***" straight after a depth-1 node is
			// rejected.
			while ((s = in.readLine()) != null)
			{
				lineNum++;
				try
				{
				  // An empty line throws at charAt(0), and the catch below skips it.
				  if (s.charAt(0) == '#')
				  {
					// ignore comment lines
					continue;
				  }
				} catch (StringIndexOutOfBoundsException e)
				{
					continue;
				}
				// 1) calculate tree depth
				int newDepth = calculateDepth(s);
				// ...and check validity
				if ( (newDepth < 1) || newDepth > currentNode.getLevel() + 1)
				{
					// bad tree depth info
					System.out.println("Tree Graph error in line: " + lineNum);
					System.out.println("Invalid tree depth: " + newDepth);
					continue;
				}
				// 2) find the name field in quotes
				//    ...assume no escape characters
				int nameStart = s.indexOf("\"", 0);
				if (nameStart < 0)
				{
					// can't find name field. Fail
					System.out.println("Tree Graph error in line: " + lineNum);
					System.out.println("Failed to find start of name field."); 
					continue;
				}
				int nameEnd = s.indexOf("\"", nameStart + 1);
				if (nameEnd < 0)
				{
					System.out.println("Tree Graph error in line: " + lineNum);
					System.out.println("Failed to find end of name field."); 
					continue;
				}

				// 3) find the command field in quotes
				int commandStart = s.indexOf("\"", nameEnd + 1 );
				// If commandStart is -1, this search starts at 0, but the both-found check below
				// then falls back to an empty command.
				int commandEnd = s.indexOf("\"", commandStart + 1);

				try
				{
				    if (commandStart >= 0 && commandEnd >= 0)
				    {
					vi = new ViewInfo(s.substring(nameStart + 1 , nameEnd),
								s.substring(commandStart + 1 , commandEnd));
				    } else
				    {
					vi = new ViewInfo(s.substring(nameStart + 1 , nameEnd),
								""); 
				    }
				} catch (StringIndexOutOfBoundsException e)
				{
					vi = null;
				}
				if (vi == null)
				{
					System.out.println("Tree Graph error in line: " + lineNum);
					System.out.println("Failed to collect name/command info"); 
					continue;
				}
				// 4) insert node at current level
				// find the last non-level insert to add to
				while (currentNode.getLevel() > newDepth -1)
				{
					// Climbs until currentNode sits at level newDepth-1, e.g. from level 3 with
					// new depth 1 it climbs to the root, and the new node becomes the root's
					// child.
					currentNode = (DefaultMutableTreeNode) currentNode.getParent();
				}
				n = new DefaultMutableTreeNode(vi);
				currentNode.add(n);
				n.setParent(currentNode);
				// finally, become root of further child nodes
				currentNode = n;
			}
		} catch (IOException ex) {
			System.out.println("Error reading file " + fPath + " : " + ex);
		}
		return rc;
	}

	// depth is the number of leading '*' characters
	private static int calculateDepth(String s)
        {
                int i=0;
                boolean finished = false;
                while ((!finished) && i < s.length())
                {
                        try 	{
                                if (s.charAt(i) == '*')
                                {
                                        i++;
                                } else
                                {
                                   finished = true;
                                }
                        } catch (StringIndexOutOfBoundsException e)
                        {
                                finished = true;
                        }
                }
                // Counts leading '*' only, e.g. "**\"Logs\"" gives 2; a line without stars gives 0
                // and fails the depth check.
                return i;
        }

	// open a file stream for reading
        private static BufferedReader openFile(String fName)
        {
            FileInputStream fi  = null;
            InputStreamReader ir = null;
            BufferedReader rc = null;
            try
            {
                fi = new FileInputStream(fName);
            } catch (FileNotFoundException ex)
            {
                // A missing file yields null, which makes readTreeGraph return false.
                return rc;
            }

            ir = new InputStreamReader(fi);
            rc = new BufferedReader(ir);
            return rc;
        }



}
