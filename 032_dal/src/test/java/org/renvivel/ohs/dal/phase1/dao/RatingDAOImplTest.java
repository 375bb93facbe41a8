/*
 * Checks which named queries the rating DAO runs, and in what order, when it deletes the ratings
 * of chosen panels of a cycle. A HibernateTemplate subclass passes the DAO's callback a proxy
 * Session. One shared invocation handler records each requested query name and answers calls on
 * both the Session and the Query objects it hands out.
 */
package org.renvivel.ohs.dal.phase1.dao;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.junit.Test;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Deleting the ratings of chosen panels of a cycle.
 */
public class RatingDAOImplTest {

    @Test
    public void onlyTheChosenPanelsLoseTheirRatings() throws Exception {
        // Holds the names of the named queries, in the order they are requested; the final
        // assertion compares its toString.
        final List<String> run = new ArrayList<String>();
        final InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getNamedQuery")) {
                    run.add((String) args[0]);
                    // The returned Query is backed by the same handler, so its calls are answered
                    // by the rules below.
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Query.class }, this);
                }
                // Methods returning int, such as an update count, get 0; other calls return the
                // proxy itself, so chained Query setters keep working.
                return method.getReturnType() == int.class ? Integer.valueOf(0) : proxy;
            }
        };
        RatingDAOImpl ratings = new RatingDAOImpl();
        ratings.setHibernateTemplate(new HibernateTemplate() {
            @Override
            public Object execute(HibernateCallback action) {
                try {
                    return action.doInHibernate((Session) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class[] { Session.class }, handler));
                } catch (Exception e) {
                    // doInHibernate declares checked exceptions; wrapping them turns a failure
                    // into a test error.
                    throw new RuntimeException(e);
                }
            }
        });
        OpcPanel panel = new OpcPanel();
        panel.setPanel("A");
        panel.setSubpanel(2);
        // With one panel, A with subpanel 2, the expected list holds one comment delete followed
        // by one rating delete.
        ratings.deleteRatingsForCycleId(88, Collections.singleton(panel));
        assertEquals("[Rating.deleteAllCommentsForCycleAndPanel, Rating.deleteAllRatingsForCycleAndPanel]", run.toString());
    }
}
