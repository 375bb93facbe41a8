/*
 * Checks that looking a cycle up by a label that matches nothing gives null rather than an error.
 */
package org.renvivel.ohs.dal.phase1.dao;

import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Looking a cycle up by its label.
 */
public class CycleDAOImplTest {

    @Test
    public void aLabelThatNoCycleHasFindsNull() throws Exception {
        CycleDAOImpl cycles = new CycleDAOImpl();
        // The overriding named-query call ignores its arguments and always returns an empty list,
        // so no label can match.
        cycles.setHibernateTemplate(new HibernateTemplate() {
            @Override
            public List findByNamedQuery(String queryName, Object value) {
                return new ArrayList<Object>();
            }
        });
        assertNull(cycles.find("P99"));
    }
}
