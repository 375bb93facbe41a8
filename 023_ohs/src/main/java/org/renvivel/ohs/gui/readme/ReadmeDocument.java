/*
 * Joins one run's Readme with the instrument's ReadmeMetaData and an editable flag. It turns the
 * dialogue's field reads and writes into get and set calls on the Readme. Descriptions and
 * checklist answers use their own names as keys. Pre-imaging uses the fixed keys of
 * ReadmeMetaData.PreImaging.Keys and stores its yes/no flag and its source list as strings. The
 * no-argument constructor leaves everything null, so init must run before the other methods, most
 * of which read readmeData without a check.
 */
package org.renvivel.ohs.gui.readme;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.ReadmeMetaData;
import org.renvivel.ohs.domain.phase1.SchedRep;

/**
 * The readme of one run as the readme dialogue edits it: the readme data, the instrument's
 * readme metadata (descriptions, checklist questions, pre-imaging options) and whether it may be
 * changed. Each change goes into the readme data through a set method, which is where the object
 * saver picks the document up for saving.
 */
public class ReadmeDocument {

	/** Separator of the pre-imaging sources in the readme field. */
	private static final String SOURCE_SEPARATOR = ",";

	private SchedRep schedRep;

	private Readme readmeData;

	private ReadmeMetaData metaData;

	private boolean editable;

	public ReadmeDocument() {
	}

	public ReadmeDocument(SchedRep schedRep, Readme readme, ReadmeMetaData metaData, boolean editable) {
		init(schedRep, readme, metaData, editable);
	}

	/**
	 * Takes the readme of a run; the readme may be changed only when editable is set and the readme
	 * is not submitted.
	 */
	public void init(SchedRep schedRep, Readme readme, ReadmeMetaData metaData, boolean editable) {
		this.schedRep = schedRep;
		this.readmeData = readme;
		this.metaData = metaData;
		this.editable = editable;
	}

	public SchedRep getSchedRep() {
		return schedRep;
	}

	public Readme getReadmeData() {
		return readmeData;
	}

	public ReadmeMetaData getMetaData() {
		return metaData;
	}

	/**
	 * A readme is editable in service mode while it is defined, checked out or sent back.
	 */
	public boolean isReadmeEditable() {
		if (!editable) {
			return false;
		}
		Readme.Status status = readmeData.getStatus();
		// A null status counts as editable, as does any of the three listed states. Every other
		// status makes the readme read-only even when the flag is set.
		return status == null || status == Readme.Status.DEFINED || status == Readme.Status.CHECKED_OUT
				|| status == Readme.Status.REJECTED_STILL_ON_MOUNTAIN;
	}

	public List<ReadmeMetaData.Description> getDescriptions() {
		// Missing metadata gives a fresh empty list, so callers can loop without null checks;
		// anything added to that list is not kept.
		if (metaData == null || metaData.getDescriptions() == null) {
			return new ArrayList<ReadmeMetaData.Description>();
		}
		return metaData.getDescriptions();
	}

	public String getDescription(String key) {
		return readmeData.get(key);
	}

	public void setDescription(String key, String value) {
		readmeData.set(key, value);
	}

	public List<ReadmeMetaData.ChecklistQuestion> getQuestions() {
		if (metaData == null || metaData.getQuestions() == null) {
			return new ArrayList<ReadmeMetaData.ChecklistQuestion>();
		}
		return metaData.getQuestions();
	}

	public String getAnswerToQuestion(String key) {
		return readmeData.get(key);
	}

	public void setAnswerToQuestion(String key, String value) {
		readmeData.set(key, value);
	}

	public boolean isPreImaging() {
		// Only the exact YES_VALUE counts as true; a missing or any other value reads as false.
		return Readme.YES_VALUE.equals(readmeData.get(ReadmeMetaData.PreImaging.Keys.IS_PRE_IMAGING));
	}

	public void setIsPreImaging(boolean isPreImaging) {
		readmeData.set(ReadmeMetaData.PreImaging.Keys.IS_PRE_IMAGING, isPreImaging ? Readme.YES_VALUE
				: Readme.NO_VALUE);
	}

	/**
	 * Sources are asked for when the instrument offers pre-imaging source options.
	 */
	public boolean areSourcesRequired() {
		return metaData != null && metaData.getPreImaging() != null
				&& metaData.getPreImaging().getOptions() != null
				&& !metaData.getPreImaging().getOptions().isEmpty();
	}

	public String[] getPreImagingSourceOptions() {
		// Call this only when areSourcesRequired is true, because metaData, its pre-imaging part
		// and its options are read here without checks.
		List<String> options = metaData.getPreImaging().getOptions();
		return options.toArray(new String[options.size()]);
	}

	public Set<String> getSources() {
		Set<String> sources = new LinkedHashSet<String>();
		String value = readmeData.get(ReadmeMetaData.PreImaging.Keys.SOURCES);
		if (value != null) {
			// Parts are trimmed, blanks are dropped, and the set keeps first-seen order without
			// repeats: "A, ,B,A" gives {A, B}.
			for (String source : value.split(SOURCE_SEPARATOR)) {
				if (source.trim().length() > 0) {
					sources.add(source.trim());
				}
			}
		}
		return sources;
	}

	public void setSources(Object[] sources) {
		StringBuilder value = new StringBuilder();
		// Each source is written with its toString, untrimmed, so ["A", " B "] is stored as "A, B
		// " and read back by getSources as {A, B}. An empty array stores an empty string, which
		// reads back as an empty set.
		for (Object source : sources) {
			if (value.length() > 0) {
				value.append(SOURCE_SEPARATOR);
			}
			value.append(source);
		}
		readmeData.set(ReadmeMetaData.PreImaging.Keys.SOURCES, value.toString());
	}

	public String getOtherSources() {
		return readmeData.get(ReadmeMetaData.PreImaging.Keys.OTHER_SOURCES);
	}

	public void setOtherSources(String otherSources) {
		readmeData.set(ReadmeMetaData.PreImaging.Keys.OTHER_SOURCES, otherSources);
	}

	public String getPreImagingRequierments() {
		return readmeData.get(ReadmeMetaData.PreImaging.Keys.REQUIREMENTS);
	}

	public void setPreImagingRequirements(String requirements) {
		readmeData.set(ReadmeMetaData.PreImaging.Keys.REQUIREMENTS, requirements);
	}

	/**
	 * @return the problems of the readme, one a line; empty when it is complete
	 */
	public String verify() {
		return readmeData.verify(metaData);
	}
}
