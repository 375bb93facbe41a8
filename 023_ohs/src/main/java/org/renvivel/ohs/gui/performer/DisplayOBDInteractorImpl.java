/*
 * Adapts the display and progress calls of DisplayOBDInteractor to the Swing application.
 * Selection and progress requests go to a SchedJXTreeTableInteractor delegate, which must be set
 * through setDelegate before those methods are called. Dialogs, warnings, cursor changes and error
 * reports go through UiUtils or ErrorHandler, using the frame of the currently active application
 * window. Each of those calls fetches that frame again through getTopFrame.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Performer;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.DisplayOBDInteractor;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.springframework.richclient.application.Application;

public class DisplayOBDInteractorImpl implements DisplayOBDInteractor {
        /**
         * Null until setDelegate runs; until then, any method that reads it throws a
         * NullPointerException.
         */
        private SchedJXTreeTableInteractor delegate;

    @Override
        public JXTreeNodeSchedNode [] getSelectedNodes() {
            return delegate.getSelectedNodes();
        }

        public void setDelegate(SchedJXTreeTableInteractor delegate) {
            this.delegate = delegate;
        }

        @Override
        public JXTreeNodeSchedNode [] getSelectedNodes(boolean applyToAll) {
            return delegate.getSelectedNodes();

        }

        @Override
        public JFrame getTopFrame() {
            // The active window is looked up on every call, so each dialog or cursor change
            // targets whichever window is active at that moment.
            return Application.instance().getActiveWindow().getControl();
        }

        @Override
        public void startLongRunningTask(JFrame frame, String message, int min, int max) {

        }

        @Override
        public boolean isGUI() {
            return true;
        }

        public void setPerformer(Performer p) {
        }

        @Override
        public void displayTextDialog(String reportType, String content) {
            UiUtils.displayTextDialog(getTopFrame(), reportType, content);
        }

        @Override
        public void displayTitledWarning(String title, String message) {
            UiUtils.displayTitledWarning(getTopFrame(), title, message);
        }

        @Override
        public void displayWarning(String message) {
            UiUtils.displayWarning(getTopFrame(), message);
        }

        @Override
        public ProgressMon getProgressMon() {
            // The progress monitor belongs to the delegate's tree table, not to this class.
            return delegate.getProgressMonitor();
        }

        @Override
        public void handleThrowable(Throwable e) {
            ErrorHandler.handleThrowable(this.getTopFrame(), e);
        }

        @Override
        public void normalCursor() {
            UiUtils.normalCursor(this.getTopFrame());
        }

        @Override
        public void setProgressComplete() {
                delegate.setProgressComplete();
        }

        @Override
        public void startLongRunningTask(String message, int min, int max) {
                // Long-running task progress is started, advanced and completed on the delegate,
                // so it appears in the tree table's progress display.
                delegate.startLongRunningTask(message,min,max);
        }

        @Override
        public void waitCursor() {
                UiUtils.waitCursor(this.getTopFrame());
        }
}
