/*
 * Round-trips a UsdReadmeDetails holding one constraint set through in-memory Java serialization
 * and checks the array comes back with its length.
 */
package org.renvivel.ohs.domain.phase2;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class UsdReadmeDetailsTest {

	@Test
	public void detailsWithConstraintSetsSerialize() throws Exception {
		UsdReadmeDetails details = new UsdReadmeDetails();
		details.setCsDtos(new UsdReadmeConstraintSet[] { new UsdReadmeConstraintSet() });

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(details);
		// Closing flushes the object stream, so toByteArray below holds the whole written object.
		out.close();
		UsdReadmeDetails read = (UsdReadmeDetails) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(1, read.getCsDtos().length);
	}
}
