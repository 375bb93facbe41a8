/*
 * Tests HashSet lookup of a Template by another with the same item name.
 */
package org.renvivel.ohs.domain.phase2;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class TemplateTest {

	@Test
	public void equalTemplatesAreFoundInAHashSet() {
		Template stored = new Template();
		stored.setItemName("FORS2_img_obs_exp");
		// Only the stored template gets a parameter, so equality must ignore parameters for the
		// test to pass.
		stored.getParameters().add(new TemplateParameter());
		Template other = new Template();
		other.setItemName("FORS2_img_obs_exp");

		Set<Template> set = new HashSet<Template>();
		set.add(stored);
		assertTrue(set.contains(other));
	}
}
