/*
 * Feeds OBInfoLoader a Phase2Service proxy that answers only findObsBlockTargetConstraintInfo,
 * records its arguments and returns a fixed container. The test then checks what loadOB passed in,
 * what it returned and what it left in OTAppConfig's static instrument list.
 */
package org.renvivel.ohs.orang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.util.ObListContainer;

/**
 * The ranking's OB loader: it asks the phase 2 service for the observable OBs of the chosen
 * queues and publishes their instruments for the rank algorithms.
 */
public class OBInfoLoaderTest {

    @Test
    public void loadsTheObservableOBsOfTheQueuesAndPublishesTheirInstruments() throws Exception {
        final List<ObsBlockTargetConstraintInfo> obs = new ArrayList<ObsBlockTargetConstraintInfo>();
        obs.add(new ObsBlockTargetConstraintInfo());
        // A one-slot holder, because the anonymous handler can only write through a final
        // reference; it receives the argument array of the single service call.
        final Object[][] asked = new Object[1][];
        Phase2Service service = (Phase2Service) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Phase2Service.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (!method.getName().equals("findObsBlockTargetConstraintInfo")) {
                            // Any other service method fails the load, so loadOB must reach the
                            // service only through this call.
                            throw new UnsupportedOperationException(method.getName());
                        }
                        asked[0] = args;
                        ObListContainer result = new ObListContainer();
                        result.setObList(obs);
                        result.setInstrumentList(new String[] {"FORS2", "UVES"});
                        return result;
                    }
                });
        OBInfoLoader loader = new OBInfoLoader();
        loader.setPhase2Service(service);
        QueueInfo[] queues = {new QueueInfo("UT1 service", 11)};

        List<ObsBlockTargetConstraintInfo> loaded = loader.loadOB(queues);

        // The loader returns the container's own list, not a copy.
        assertSame(obs, loaded);
        assertSame(queues, asked[0][0]);
        // The second argument must hold the same statuses as statusObservableList, element by
        // element.
        assertArrayEquals(OBStatus.Status.statusObservableList, (Object[]) asked[0][1]);
        // The instrument list lands in static OTAppConfig state, which outlives this test.
        assertArrayEquals(new String[] {"FORS2", "UVES"}, OTAppConfig.getInstrumentRankList());
        // After one load, the loader's value sits one above its minimum.
        assertEquals(loader.getMinimum() + 1, loader.getValue());
    }
}
