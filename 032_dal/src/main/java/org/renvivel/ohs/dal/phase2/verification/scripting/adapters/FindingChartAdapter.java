/*
 * Wraps a FindingChart and reports its name, the length of its byte data as size, and image width
 * and height read through ImageInfo. The image is inspected lazily on the first width or height
 * request. The result is cached in the image field, so later calls reuse it without re-reading the
 * bytes.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.renvivel.ohs.core.utilities.ImageInfo;
import org.renvivel.ohs.domain.phase2.FindingChart;

public class FindingChartAdapter implements FindingChartAPI {

    private FindingChart findingChart;
    /**
     * Null until getImage first runs; filled once and never reset.
     */
    private ImageInfo image;

    public FindingChartAdapter(FindingChart findingChart) {
        this.findingChart = findingChart;
    }

    public int getHeight() {
        return getImage().getHeight();
    }

    private ImageInfo getImage() {
        if (image == null) {
            InputStream stream = new ByteArrayInputStream(findingChart.getFcData());
            image = new ImageInfo();
            image.setInput(stream);
            // check() runs before the cached object is handed out, and only after that are width
            // and height read.
            image.check();
        }
        return image;
    }

    public String getName() {
        return findingChart.getFcName();
    }

    public int getSize() {
        // The raw byte count, obtained without inspecting the image.
        return findingChart.getFcData().length;
    }

    public int getWidth() {
        return getImage().getWidth();
    }

}
