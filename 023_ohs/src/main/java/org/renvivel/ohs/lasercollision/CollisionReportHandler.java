/*
 * Builds a collision report for one OB by sending one GET to the configured service and parsing
 * its text reply. The configuration first decides whether to check at all. Then the input is
 * validated, the request URL is built and sent, and the lines are read. Each line is parsed into a
 * Collision with times in UTC. The report keeps the request and the raw reply next to the parsed
 * collisions and the status. Network and parse failures are thrown to the caller rather than
 * turned into a report.
 */
package org.renvivel.ohs.lasercollision;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.renvivel.ohs.domain.phase2.Collision;
import org.renvivel.ohs.domain.phase2.CollisionReport;
import org.renvivel.ohs.domain.phase2.CollisionReport.CollisionStatus;

/**
 * Asks the laser traffic control service (LASER.COLLISION.URL) whether the beam of an OB's
 * telescope pointing at the OB's target collides with a laser, and makes the OB's collision
 * report from the answer.
 * <p>
 * The request is a GET of the service's address with the parameters telescope, ra, dec, equinox,
 * fov, laser (the OB shoots the laser) and buffer (minutes ahead). The reply is text, one
 * collision a line: laser telescope, telescope, priority, start and end (UT,
 * yyyy-MM-dd'T'HH:mm:ss), separated by blanks; no line, no collision. A line
 * {@value CollisionReport#LTCS_DOWN} or {@value CollisionReport#WRONG_INPUT} leaves the status
 * unknown.
 */
public class CollisionReportHandler {

	private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private final LaserCollisionConfiguration cfg;

	public CollisionReportHandler(LaserCollisionConfiguration cfg) {
		this.cfg = cfg;
	}

	public CollisionReport getCollisionReport(Integer obId, Integer containerId, boolean usesLaser,
			boolean laserSensitive, String telescope, Integer ra, Integer dec, String equinox, Double fov)
			throws MalformedURLException, IOException, ParseException {

		// The checks run in this order: check mode off, then sensitivity, then input. An off check
		// therefore reports UNCHECKED even for incomplete input.
		if (cfg.getCheckMode().equals(LaserCollisionConfiguration.CheckMode.OFF)) {
			return new CollisionReport(obId, containerId, CollisionStatus.UNCHECKED, "Collision check is off",
					CollisionReport.NONE);
		}
		// an OB that neither shoots nor is disturbed by a laser is checked only when all are
		if (cfg.getSensitivityMode().equals(LaserCollisionConfiguration.SensitivityMode.LASER_OBS) && !usesLaser
				&& !laserSensitive) {
			return new CollisionReport(obId, containerId, CollisionStatus.UNCHECKED,
					"Not a laser OB: not checked", CollisionReport.NONE);
		}
		// Incomplete input gives UNKOWN with the received values in the report, and no request is
		// sent. A zero or negative fov counts as missing.
		if (ra == null || dec == null || telescope == null || telescope.length() == 0 || fov == null
				|| fov <= 0) {
			return new CollisionReport(obId, containerId, CollisionStatus.UNKOWN, CollisionReport.WRONG_INPUT,
					"telescope=" + telescope + " ra=" + ra + " dec=" + dec + " fov=" + fov);
		}

		// Telescope and equinox are URL encoded, and a null equinox is sent as empty. ra, dec, fov
		// and buffer are sent as their plain text form.
		String request = cfg.getUrl() + "?telescope=" + URLEncoder.encode(telescope, "UTF-8") + "&ra=" + ra
				+ "&dec=" + dec + "&equinox=" + URLEncoder.encode(equinox == null ? "" : equinox, "UTF-8")
				+ "&fov=" + fov + "&laser=" + usesLaser + "&buffer=" + cfg.getTimeBuffer();
		List<String> requests = new ArrayList<String>();
		requests.add(request);

		URLConnection connection = new URL(request).openConnection();
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Blank lines are dropped and the rest are trimmed, so a reply made only of blank
				// lines means no collision.
				if (line.trim().length() > 0) {
					lines.add(line.trim());
				}
			}
		} finally {
			// Closed in finally, so the stream is released even when reading fails.
			reader.close();
		}

		List<String> replies = new ArrayList<String>();
		// The raw reply is kept in the report, with NO_COLLISION standing for an empty one.
		replies.add(lines.isEmpty() ? CollisionReport.NO_COLLISION : join(lines));
		// Either marker on a line of its own makes the status UNKOWN with no collisions, whatever
		// the other lines say.
		if (lines.contains(CollisionReport.LTCS_DOWN) || lines.contains(CollisionReport.WRONG_INPUT)) {
			return new CollisionReport(obId, containerId, CollisionStatus.UNKOWN, new LinkedHashSet<Collision>(),
					replies, requests, cfg.getTimeBuffer());
		}

		// A new format is made on each call, because a SimpleDateFormat must not be shared between
		// threads. It is set to UTC because the reply times are UT.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date now = new Date();
		Set<Collision> collisions = new LinkedHashSet<Collision>();
		CollisionStatus status = CollisionStatus.NONE;
		for (String line : lines) {
			String[] fields = line.split("\\s+");
			// Fields beyond the fifth are ignored, and fewer than five fails the whole call with a
			// ParseException.
			if (fields.length < 5) {
				throw new ParseException("Not a collision: " + line, 0);
			}
			Collision collision = new Collision();
			collision.setLaserTelescope(fields[0]);
			collision.setTelescope(fields[1]);
			collision.setPriority(fields[2]);
			// A time that cannot be parsed also throws ParseException.
			collision.setStartTime(format.parse(fields[3]));
			collision.setEndTime(format.parse(fields[4]));
			collisions.add(collision);
			// one collision going on now makes it a collision now
			if (!collision.getStartTime().after(now)) {
				status = CollisionStatus.COLLISION;
			} else if (status.equals(CollisionStatus.NONE)) {
				status = CollisionStatus.PREDICTED;
			}
		}
		return new CollisionReport(obId, containerId, status, collisions, replies, requests, cfg.getTimeBuffer());
	}

	private static String join(List<String> lines) {
		StringBuffer text = new StringBuffer();
		for (String line : lines) {
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(line);
		}
		return text.toString();
	}
}
