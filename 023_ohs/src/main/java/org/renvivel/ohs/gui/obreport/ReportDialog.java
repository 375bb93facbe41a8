/*
 * Callbacks through which the background tasks clear a dialog and load report data.
 */
package org.renvivel.ohs.gui.obreport;

import java.util.List;

public interface ReportDialog {
    void fetchOBIdData(Integer Id);
    void fetchOBsByStartTime(Long startTime, Long endTime, List<String> instruments);
    void clearEvents();
    void fetchContainerData(Integer containerId);
}
