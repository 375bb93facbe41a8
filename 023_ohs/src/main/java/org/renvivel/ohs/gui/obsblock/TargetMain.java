package org.renvivel.ohs.gui.obsblock;

import javax.swing.JFrame;

/**
 * A small main program that opens two target editor frames.
 */
public class TargetMain
{
	/**
	 * Both frames are ignored.
	 */
	public TargetMain (JFrame frame1, JFrame frame2)
	{
	}

	public static void main (String[] args)
	{
		JFrame frame1 = new JFrame("Target Editor/Model 1");
		JFrame frame2 = new JFrame("Target Editor/Model 2");
		// Only the first frame ends the program when closed; closing the second just hides it.
		frame1.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame1.pack();
		frame1.setVisible(true);
		frame2.pack();
		frame2.setVisible(true);
	}
}
