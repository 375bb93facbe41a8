/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.config;

import java.awt.Dimension;
import java.awt.Image;

/**
 * Title, icon, size and bars of a window about to open.
 */
public class ApplicationWindowConfigurer {

	private String title = "";

	private Image image;

	private Dimension initialSize = new Dimension(800, 600);

	private boolean showMenuBar = true;

	private boolean showToolBar = true;

	private boolean showStatusBar = true;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Dimension getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(Dimension initialSize) {
		this.initialSize = initialSize;
	}

	public boolean isShowMenuBar() {
		return showMenuBar;
	}

	public void setShowMenuBar(boolean showMenuBar) {
		this.showMenuBar = showMenuBar;
	}

	public boolean isShowToolBar() {
		return showToolBar;
	}

	public void setShowToolBar(boolean showToolBar) {
		this.showToolBar = showToolBar;
	}

	public boolean isShowStatusBar() {
		return showStatusBar;
	}

	public void setShowStatusBar(boolean showStatusBar) {
		this.showStatusBar = showStatusBar;
	}
}
