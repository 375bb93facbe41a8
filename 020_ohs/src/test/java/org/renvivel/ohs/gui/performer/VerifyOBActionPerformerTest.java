/*
 * Runs VerifyOBActionPerformer against two dynamic proxies. One is an interactor that logs every
 * call in order and hands back the prepared runs; the other is a verification service whose report
 * fails for an empty node set. Each test fills runs and the cancel flag, calls perform, then
 * checks the Boolean result and the logged calls.
 */
package org.renvivel.ohs.gui.performer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.gui.interactor.VerifyOBInteractor;

/**
 * The OT's "Verify" performer: every run is verified and reported, one
 * failing run fails the whole, a cancel stops it, and the progress ends
 * in every case.
 */
public class VerifyOBActionPerformerTest {

    /**
     * Interactor calls in the order made, by method name. An add call is logged with its first
     * argument so that each reported run can be told apart.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * A LinkedHashMap keeps the runs in the order the tests put them, which the cancel test relies
     * on to know which run comes first.
     */
    private final Map<String, Set<SchedNode>> runs = new LinkedHashMap<String, Set<SchedNode>>();
    private boolean cancel;
    /**
     * The flag passed to gatherAllSchedNodes; it stays null if the performer never asks for the
     * runs.
     */
    private Boolean applyToAllAsked;

    private VerifyOBInteractor interactor() {
        return (VerifyOBInteractor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { VerifyOBInteractor.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        String name = m.getName();
                        if (name.equals("gatherAllSchedNodes")) {
                            applyToAllAsked = (Boolean) args[0];
                            return runs;
                        }
                        if (name.equals("add")) {
                            calls.add("add " + args[0]);
                        } else {
                            calls.add(name);
                        }
                        // Every method but isCancelled gets null back. A stubbed interactor method
                        // with a primitive return type would make the proxy throw a
                        // NullPointerException on unboxing, so such a method needs its own case
                        // here.
                        return name.equals("isCancelled") ? Boolean.valueOf(cancel) : null;
                    }
                });
    }

    /** a service whose report for a run fails when the run's node set is empty */
    private VerificationService service() {
        return (VerificationService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { VerificationService.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        VerificationReport report = new VerificationReport();
                        // Every service method is answered the same way, and its first argument
                        // must be a Set or the cast throws.
                        if (((Set<?>) args[0]).isEmpty()) {
                            report.addErrorMessage("no OB");
                        }
                        return report;
                    }
                });
    }

    private Object perform(boolean applyToAll) {
        VerifyOBActionPerformer performer = new VerifyOBActionPerformer();
        performer.setVerificationService(service());
        performer.setInteractor(interactor());
        performer.setApplyToAll(applyToAll);
        return performer.perform();
    }

    /**
     * A HashSet holding one null element is non-empty, so the stub service passes the run without
     * a real SchedNode being built.
     */
    private Set<SchedNode> oneNode() {
        Set<SchedNode> nodes = new HashSet<SchedNode>();
        nodes.add(null);
        return nodes;
    }

    @Test
    public void oneFailingRunFailsTheWholeButAllRunsAreReported() {
        runs.put("60.A-9001(A)", Collections.<SchedNode>emptySet());
        runs.put("60.A-9002(B)", oneNode());
        // The first run's empty set gives an error report, so the whole result is FALSE even
        // though the second run passes.
        assertEquals(Boolean.FALSE, perform(true));
        assertEquals(Boolean.TRUE, applyToAllAsked);
        assertTrue(calls.contains("add 60.A-9001(A)"));
        assertTrue(calls.contains("add 60.A-9002(B)"));
        assertTrue(calls.contains("showReport"));
        // setProgressComplete must be the very last interactor call, coming after the report.
        assertEquals("setProgressComplete", calls.get(calls.size() - 1));
    }

    @Test
    public void passingRunsPass() {
        runs.put("60.A-9002(B)", oneNode());
        assertEquals(Boolean.TRUE, perform(false));
        assertEquals(Boolean.FALSE, applyToAllAsked);
    }

    @Test
    public void cancelStopsAfterTheRunUnderWayAndFails() {
        runs.put("60.A-9002(B)", oneNode());
        runs.put("60.A-9003(C)", oneNode());
        cancel = true;
        // isCancelled answers true from the start, yet the first run is still added before the
        // performer stops.
        assertEquals(Boolean.FALSE, perform(false));
        assertTrue(calls.contains("add 60.A-9002(B)"));
        assertFalse(calls.contains("add 60.A-9003(C)"));
        assertEquals("setProgressComplete", calls.get(calls.size() - 1));
    }
}
