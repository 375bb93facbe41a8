package org.renvivel.ohs.scripting;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.renvivel.ohs.core.utilities.ImageInfo;
import org.renvivel.ohs.dfs.FindingChart;

/**
 * This class provides a wrapper for the FindingChart class. Its
 * primary use is in the situation where a script is required to provide
 * information on finding charts.
 */
public class FindingChartAdaptor implements FindingChartAPI {

	/** The finding chart being wrapped*/
	private FindingChart findingChart;
	
	/** The finding chart as an image*/
	private ImageInfo image;
	
	/**
	 * Create a new wrapper for the given finding chart.
	 * @param findingChart The finding chart to be wrapped
	 */
	public FindingChartAdaptor(FindingChart findingChart) {
		this.findingChart = findingChart;
	}

	/**
	 * Get the height of the finding chart, in pixels
	 * @return the height
	 */
	public int getHeight() {
		ImageInfo img = getImage();
		return img.getHeight();
	}

	/**
	 * Get the finding chart as an image object, so that all the
	 * required properties can be extracted from the image.
	 * @return The finding chart as an image object
	 */
	private ImageInfo getImage() {
		// The image is decoded once on first use and cached, so height and width share one parse
		// of the chart data.
		if (image == null) {
			InputStream stream = new ByteArrayInputStream(findingChart.getFcData());
			image = new ImageInfo();
			image.setInput(stream);
			// check() reads the header from the stream so that the height and width can be read
			// afterwards.
			image.check();
		}
		return image;
	}

	/**
	 * Get the name of this finding chart
	 * @return The name of the chart
	 */
	public String getName() {
		return findingChart.getFcName();
	}

	/**
	 * Get the width of the finding chart, in pixels.
	 * @return the width
	 */
	public int getWidth() {
		ImageInfo img = getImage();
		return img.getWidth();
	}


	/**
	 * Get the size of the chart, in bytes.
	 * @return the size in bytes
	 */
	public int getSize() {
		// Reads the raw data length directly, so it needs no image decoding and works even when
		// the data is not a recognised image.
		return findingChart.getFcData().length;
	}
}
