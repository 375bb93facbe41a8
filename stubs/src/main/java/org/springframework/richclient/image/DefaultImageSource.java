/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.springframework.core.io.Resource;

/**
 * Images and icons by key from a map of key to resource (the context's image properties); a key
 * with no image gets a blank 16x16 placeholder.
 */
public class DefaultImageSource implements ImageSource, IconSource {

	private final Map<String, Resource> resources = new HashMap<String, Resource>();

	private final Map<String, Image> cache = new HashMap<String, Image>();

	public DefaultImageSource(Map imageResources) {
		resources.putAll(imageResources);
	}

	public Image getImage(String key) {
		Image image = cache.get(key);
		if (image == null) {
			Resource resource = resources.get(key);
			try {
				if (resource != null && resource.exists()) {
					image = javax.imageio.ImageIO.read(resource.getURL());
				}
			} catch (java.io.IOException e) {
				image = null;
			}
			if (image == null) {
				image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			}
			cache.put(key, image);
		}
		return image;
	}

	public Icon getIcon(String key) {
		return new ImageIcon(getImage(key));
	}
}
