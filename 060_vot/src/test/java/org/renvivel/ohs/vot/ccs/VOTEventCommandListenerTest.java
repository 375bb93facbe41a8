/*
 * Tests the status-event path from VOTEventCommandListener through
 * UpdateObsBlockStatusActionPerformer with no Spring context or database. A dynamic proxy serves
 * the OB service from an in-memory map and records every save, and a recording interactor keeps
 * what the performer reports. Each test starts from one stored OB, id 42 in status STARTED, sends
 * events with the OB id as a string, then checks the saves, the OB's status and the status-bar
 * message.
 */
package org.renvivel.ohs.vot.ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alma.obops.perfint.Performer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.vot.interactor.UpdateObsBlockStatusInteractor;
import org.renvivel.ohs.vot.performer.UpdateObsBlockStatusActionPerformer;

/**
 * The OB status events the schedule server sends to VOT: each is mapped to an OB status and the
 * OB is saved with it; unknown OBs and statuses only reach the status bar.
 */
public class VOTEventCommandListenerTest {

    /**
     * OBs the proxy's findById returns by id; an id that is absent gives null.
     */
    private final Map<Integer, ObsBlock> stored = new HashMap<Integer, ObsBlock>();

    /**
     * Every argument passed to saveOrUpdate, in call order.
     */
    private final List<ObsBlock> saved = new ArrayList<ObsBlock>();

    private final RecordingInteractor interactor = new RecordingInteractor();

    private VOTEventCommandListener listener;

    @Before
    public void setUp() {
        ObsBlock ob = new ObsBlock();
        ob.setObId(42);
        ob.setStatus(OBStatus.Status.STARTED);
        stored.put(42, ob);

        // Any method other than findById and saveOrUpdate does nothing and returns null.
        ObsBlockService service = (ObsBlockService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ObsBlockService.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("findById")) {
                            // The proxy returns the stored instance itself, so status changes made
                            // by the performer show in stored.
                            return stored.get(args[0]);
                        }
                        if (method.getName().equals("saveOrUpdate")) {
                            saved.add((ObsBlock) args[0]);
                        }
                        return null;
                    }
                });
        UpdateObsBlockStatusActionPerformer performer = new UpdateObsBlockStatusActionPerformer();
        performer.setObsBlockService(service);
        performer.setInteractor(interactor);
        listener = new VOTEventCommandListener();
        listener.setUpdateActionPerformer(performer);
    }

    @Test
    public void terminatedObIsSavedAsExecuted() {
        // TERMINATED is saved as EXECUTED and reported with key X as found, and the display is
        // updated for OB 42.
        listener.obStatusInfoUpdated("42", "2026-12-12T10:00:00", "TERMINATED", "");

        assertEquals(1, saved.size());
        assertEquals(OBStatus.Status.EXECUTED, saved.get(0).getStatus());
        assertEquals("X 42 found", interactor.message);
        assertEquals(Integer.valueOf(42), interactor.displayedObId);
    }

    @Test
    public void verifyFailAbortsAndContinuedRestarts() {
        listener.obStatusInfoUpdated("42", "", "VERIFYFAIL", "");
        assertEquals(OBStatus.Status.ABORTED, stored.get(42).getStatus());

        // The same stored OB goes ABORTED then back to STARTED, with one save per event.
        listener.obStatusInfoUpdated("42", "", "CONTINUED", "");
        assertEquals(OBStatus.Status.STARTED, stored.get(42).getStatus());
        assertEquals(2, saved.size());
    }

    @Test
    public void pausedChangesNothingButTheStatusBar() {
        // PAUSED gets key U in the status bar but no save, so the OB keeps its status.
        listener.obStatusInfoUpdated("42", "", "PAUSED", "");

        assertTrue(saved.isEmpty());
        assertEquals(OBStatus.Status.STARTED, stored.get(42).getStatus());
        assertEquals("U 42 found", interactor.message);
    }

    @Test
    public void obNotInTheRepositoryIsOnlyReported() {
        // An id missing from the map gets key S and "not found", with no save and no display
        // update.
        listener.obStatusInfoUpdated("7", "", "STARTED", "");

        assertTrue(saved.isEmpty());
        assertEquals("S 7 not found", interactor.message);
        assertNull(interactor.displayedObId);
    }

    @Test
    public void badObIdIsIgnored() {
        // A non-numeric id is dropped with no status-bar message; displayError is not called
        // either, since it would throw.
        listener.obStatusInfoUpdated("ob-42", "", "TERMINATED", "");

        assertTrue(saved.isEmpty());
        assertNull(interactor.message);
    }

    /** Records what the performer tells the user. */
    private static class RecordingInteractor implements UpdateObsBlockStatusInteractor {

        private OBStatus.Status newStatus;

        private Integer obId;

        private String message;

        private Integer displayedObId;

        public void setNewStatus(OBStatus.Status newStatus) {
            this.newStatus = newStatus;
        }

        public OBStatus.Status getNewStatus() {
            return newStatus;
        }

        public void setObsBlockId(Integer id) {
            obId = id;
        }

        public Integer getObdBlockId() {
            return obId;
        }

        /**
         * Throws so that any error the performer reports fails the test.
         */
        public void displayError(Exception ex) {
            throw new AssertionError(ex);
        }

        public String getCurrentUserName() {
            return "demo";
        }

        public void updateDisplay(Integer id, OBStatus.Status status) {
            displayedObId = id;
        }

        public void updateSummaryObsBlock(SummaryObsBlock result) {
        }

        public boolean cloneOBs() {
            return false;
        }

        /**
         * Message as key, id, then "found" or "not found"; for example "X 42 found".
         */
        public void updateStatusBarMessage(String messageKey, Integer id, boolean notFound) {
            message = messageKey + " " + id + (notFound ? " not found" : " found");
        }

        public void setPerformer(Performer performer) {
        }

        public boolean isGUI() {
            return false;
        }
    }
}
