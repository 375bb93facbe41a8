/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.image;

import java.awt.Image;

/**
 * Images by key.
 */
public interface ImageSource {

	Image getImage(String key);
}
