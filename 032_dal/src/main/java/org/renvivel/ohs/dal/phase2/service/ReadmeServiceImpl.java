/*
 * Manages the readme XML documents of observation runs. A default readme is built by transforming
 * an instrument package's readme schema with a classpath XSL stylesheet, pruning elements the run
 * marks as not applicable, and persisting the result through the readme DAO. A refresh regenerates
 * the readme and carries over the old values. Two versions are flattened into element-name/value
 * maps and compared into change records, each tagged with an attribute id from a lazily loaded
 * cache that grows when an unknown name appears. Values can also be imported from a PAF file,
 * exported as keyword/quoted-value lines, and scanned for characters outside Basic Latin.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.DocumentResult;
import org.dom4j.tree.DefaultElement;
import org.renvivel.ohs.core.utilities.ImportPafFile;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.PafFileSyntaxException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.ReadmeAttributeNameDAO;
import org.renvivel.ohs.dal.phase2.dao.ReadmeChangeDAO;
import org.renvivel.ohs.dal.phase2.dao.ReadmeDAO;
import org.renvivel.ohs.dal.phase2.dao.ReadmeMetaDataDAO;
import org.renvivel.ohs.dal.phase2.dao.ReadmeStatusHistoryDAO;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.ReadmeAttributeName;
import org.renvivel.ohs.domain.phase2.ReadmeChange;
import org.renvivel.ohs.domain.phase2.ReadmeMetaData;
import org.renvivel.ohs.domain.phase2.ReadmeStatusHistory;
import org.renvivel.ohs.domain.user.Profile;
import org.renvivel.ohs.instruments.Instrument;

/**
 * Every collaborator is injected through a setter and must be set before the matching method is
 * called.
 */
public class ReadmeServiceImpl implements ReadmeService {

	private static final Logger LOG = Logger
			.getLogger(ReadmeServiceImpl.class);

	private InstrumentService instrumentService;
	private AccountService accountService;

	private ReadmeDAO readmeDAO;
	private ReadmeChangeDAO readmeChangeDAO;
	private ReadmeStatusHistoryDAO readmeStatusHistoryDAO;
	private ReadmeMetaDataDAO readmeMetaDataDAO;
	private ReadmeAttributeNameDAO attributeNameDAO;

	/**
	 * Cache of attribute name to attribute id, shared by all calls on this instance. It stays null
	 * until getAttributes first loads it, and updateAttributes replaces it whole after inserting a
	 * new name.
	 */
	private Map<String, Integer> attributes;

	/**
	 * Any exception, including the not-found ServiceException thrown below, reaches the caller
	 * wrapped in a new ServiceException.
	 */
	public ReadmeMetaData getInstrumentMetaData(String instrumentName,
			SchedRep schedRep) throws ServiceException {
		try {
			// The schedule's IP version picks the instrument package, so a null version fails here
			// and is wrapped like any other error.
			BigDecimal ipVersion = schedRep.getIpversion();
			Instrument instrument = instrumentService.getInstrument(
					instrumentName, ipVersion.floatValue());
			if (instrument == null)
				throw new ServiceException("Instrument package not found. "
						+ "Instrument: " + instrumentName + " version: "
						+ ipVersion);
			// Metadata is read from the "readme" subdirectory of the package's TSF directory for
			// the schedule's run.
			return readmeMetaDataDAO.getInstrumentMetaData(new File(instrument
					.getTSFDirectory(), "readme"), schedRep.getObsRun());
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	public void saveOrUpdate(Readme readme) throws ServiceException {
		try {
			readmeDAO.saveOrUpdate(readme);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * A DAOException from the lookup is logged and swallowed, so the caller gets null. A failure
	 * while saving the found readme propagates, because saveOrUpdate throws ServiceException and
	 * not DAOException.
	 */
	public Readme getReadme(Integer runId) throws ServiceException {
		if (LOG.isDebugEnabled())
			LOG.debug("-> getReadme");
		Readme readme = null;
		try {
			readme = readmeDAO.findWithPiByRunId(runId);
			if (readme != null)
				saveOrUpdate(readme);
		} catch (DAOException e) {
			LOG.error(e);
		}
		if (LOG.isDebugEnabled())
			LOG.debug("<- getReadme: " + readme);
		return readme;
	}

	/**
	 * The new readme starts at version 0 with status CHECKED_OUT, and it is saved before being
	 * returned. Any failure, including a missing instrument package, surfaces as a
	 * ServiceException.
	 */
	public Readme generateDefaultReadme(ObsRun run, String instrumentName,
			BigDecimal ipVersion) throws ServiceException {
		if (LOG.isDebugEnabled())
			LOG.debug("-> generateDefaultReadme");

		Readme readme = new Readme();
		try {
			readme.setRunId(run.getId());
			readme.setVersion(0);
			readme.setIpVersion(ipVersion);
			readme.setStatus(Readme.Status.CHECKED_OUT);

			String xslLocation = "/xsl/schemaToXml.xsl";
			Instrument instrument = instrumentService.getInstrument(
					instrumentName, ipVersion.floatValue());
			// The schema expected is TSFDirectory/readme/readme.xsd.
			File readmeLocation = new File(instrument.getTSFDirectory(),
					"readme" + File.separator + "readme.xsd");

			InputStream xslStream = getClass().getResourceAsStream(xslLocation);
			// getResourceAsStream returns null for a missing classpath resource, so this check
			// reports the path instead of failing inside the transformer.
			if (xslStream == null)
				throw new ServiceException("xsl not found: " + xslLocation);
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer(new StreamSource(xslStream));
			InputStream schemaStream = new FileInputStream(readmeLocation);
			DocumentResult result = new DocumentResult();
			transformer.transform(new StreamSource(schemaStream), result);
			Document doc = result.getDocument();
			// Pruning happens before setDocument and the save, so the stored document never holds
			// the run's non-applicable elements.
			filterPropertiesForRun(doc, run);

			readme.setDocument(doc);
			Profile profile = accountService.findProfileById(run.getProposal()
					.getProfileId());
			readme.setPrincipalInvestigator(profile);

			saveOrUpdate(readme);
		} catch (Exception e) {
			throw new ServiceException(e);
		}

		if (LOG.isDebugEnabled())
			LOG.debug("<- generateDefaultReadme");
		return readme;
	}

	/**
	 * Each property name becomes a direct child path of the root, e.g. "seeing" gives
	 * "/Readme/seeing". Only the first matching node is detached, and names with no match are
	 * ignored.
	 */
	@SuppressWarnings("unchecked")
	private void filterPropertiesForRun(Document doc, ObsRun run) {
		List<String> naProperties = run.getNonApplicableProperties();
		for (String property : naProperties) {
			String xpathExpression = "/Readme/" + property;
			DefaultElement element = (DefaultElement) doc
					.selectSingleNode(xpathExpression);
			if (element != null)
				element.detach();
		}
	}

	public void setReadmeDAO(ReadmeDAO readmeDAO) {
		this.readmeDAO = readmeDAO;
	}

	public void setReadmeMetaDataDAO(ReadmeMetaDataDAO readmeMetaDataDAO) {
		this.readmeMetaDataDAO = readmeMetaDataDAO;
	}

	public List<ReadmeChange> difference(Readme current, Readme previous)
			throws ServiceException {
		// Version 0 is the freshly generated default readme, so it has nothing to compare against
		// and yields no changes.
		if (current.getVersion().intValue() == 0) {
			return Collections.emptyList();
		}
		List<ReadmeChange> changes = new ArrayList<ReadmeChange>();
		// Empty values are pruned from both sides, so clearing a value shows up as DELETED rather
		// than CHANGED.
		Map<String, String> currentAttributes = toMap(current.getDocument(),
				true);
		Map<String, String> previousAttributes = toMap(previous.getDocument(),
				true);

		// Example: current {a=1, b=2} and previous {a=1, c=3} give b ADDED; a is unchanged and is
		// removed from previous; c is left over and is reported as DELETED by the next loop.
		for (String nextElementName : currentAttributes.keySet()) {
			String currentValue = currentAttributes.get(nextElementName);
			String previousValue = previousAttributes.get(nextElementName);
			if (previousValue == null && currentValue != null) {
				changes.add(new ReadmeChange(ReadmeChange.Type.ADDED,
						nextElementName, currentValue));
			} else if (currentValue != null && !currentValue.equals(previousValue)) {
				changes.add(new ReadmeChange(ReadmeChange.Type.CHANGED,
						nextElementName, currentValue, previousValue));
			}
			if (previousValue != null && currentValue == null) {
				continue;
			}
			// Removing every matched name leaves previousAttributes holding only the names absent
			// from the current version.
			previousAttributes.remove(nextElementName);
		}
		for (String deletedElementName : previousAttributes.keySet()) {
			ReadmeChange change = new ReadmeChange(ReadmeChange.Type.DELETED,
					deletedElementName, previousAttributes
							.get(deletedElementName));
			changes.add(change);
		}

		Map<String, Integer> attributes = getAttributes();

		// Each change is stamped with the current run and version. Its attribute id comes from the
		// cache, and a missing name is registered on the fly.
		for (ReadmeChange nextChange : changes) {
			nextChange.setObsRunId(current.getRunId());
			nextChange.setReadmeVersion(current.getVersion());
			String name = nextChange.getElementName();
			Integer attributeId = attributes.get(name);
			if (attributeId == null) {
				attributeId = updateAttributes(name);
			}
			nextChange.setAttributeId(attributeId);
		}
		return changes;
	}

	/**
	 * Saves the name with the placeholder label "-", then reloads the whole id map into the cache
	 * so later lookups see it. The ServiceException guards against the reload still lacking the
	 * name.
	 */
	private Integer updateAttributes(String name) throws ServiceException {
		try {
			ReadmeAttributeName newName = new ReadmeAttributeName();
			newName.setReadmeAttributeLabel("-");
			newName.setReadmeAttributeName(name);
			attributeNameDAO.save(newName);
			attributes = attributeNameDAO.getAttributeIds();
			Integer attributeId = attributes.get(name);
			if (attributeId == null)
				throw new ServiceException("Attribute \"" + name
						+ "\" still not found, even though I just created it.");
			return attributeId;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Loads the id map once per instance. Later additions arrive only through updateAttributes.
	 */
	private Map<String, Integer> getAttributes() throws ServiceException {
		try {
			if (attributes == null)
				attributes = attributeNameDAO.getAttributeIds();
			return attributes;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> toMap(Document document,
			boolean pruneEmptyAttributes) {
		// The document's first node is taken to be the root element. Only its direct element
		// children are read, and LinkedHashMap keeps them in document order.
		DefaultElement readmeNode = (DefaultElement) document.node(0);
		Map<String, String> attributes = new LinkedHashMap<String, String>(
				readmeNode.nodeCount());
		for (int i = 0; i < readmeNode.nodeCount(); i++) {
			if (readmeNode.node(i).getNodeType() == DefaultElement.ELEMENT_NODE) {
				DefaultElement nextElement = (DefaultElement) readmeNode
						.node(i);
				String elementName = nextElement.getName();
				// The value is the trimmed text of the element's child at index 1. A later element
				// with the same name overwrites an earlier one.
				String elementValue = nextElement.node(1).getText().trim();
				if (pruneEmptyAttributes
						&& ((elementValue == null) || (elementValue.length() <= 0)))
					continue;
				// Values are escaped by TextUtils before they are stored, so comparison, export
				// and the character check all see the escaped form.
				elementValue = TextUtils.escapedString(elementValue);
				attributes.put(elementName, elementValue);
			}
		}
		return attributes;
	}

	/**
	 * The first failing save ends the loop, and the remaining changes are not attempted.
	 */
	public void save(List<ReadmeChange> changes) throws ServiceException {
		for (ReadmeChange nextChange : changes) {
			try {
				readmeChangeDAO.save(nextChange);
			} catch (DAOException e) {
				throw new ServiceException(e);
			}
		}
	}

	public void setReadmeChangeDAO(ReadmeChangeDAO readmeChangeDAO) {
		this.readmeChangeDAO = readmeChangeDAO;
	}

	public void setAttributeNameDAO(ReadmeAttributeNameDAO attributeNameDAO) {
		this.attributeNameDAO = attributeNameDAO;
	}

	/**
	 * Records a snapshot of the readme's run id, status and version, together with the given
	 * application name.
	 */
	public void saveStatusChange(Readme readme, String applicationId)
			throws ServiceException {
		try {
			ReadmeStatusHistory statusChange = new ReadmeStatusHistory();
			statusChange.setRunId(readme.getRunId());
			statusChange.setApplicationName(applicationId);
			statusChange.setStatus(readme.getStatus());
			statusChange.setVersion(readme.getVersion());
			readmeStatusHistoryDAO.save(statusChange);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void setReadmeStatusHistoryDAO(
			ReadmeStatusHistoryDAO readmeHistoryDAO) {
		this.readmeStatusHistoryDAO = readmeHistoryDAO;
	}

	public Readme refreshReadme(ObsRun run, String instrumentName,
			BigDecimal newIpVersion) throws ServiceException {
		if (LOG.isDebugEnabled())
			LOG.debug("-> refreshReadme");
		// The old readme is read before generateDefaultReadme saves a new one for the same run id.
		Readme oldReadme = getReadme(run.getId());
		Readme newReadme = generateDefaultReadme(run, instrumentName,
				newIpVersion);
		// After the values are copied, the old version and status replace the defaults of 0 and
		// CHECKED_OUT, and the readme is saved a second time.
		newReadme.populateValuesFrom(oldReadme);
		newReadme.setVersion(oldReadme.getVersion());
		newReadme.setStatus(oldReadme.getStatus());
		saveOrUpdate(newReadme);
		if (LOG.isDebugEnabled())
			LOG.debug("<- refreshReadme");
		return newReadme;
	}

	/**
	 * Emits one line per element in document order, empty values included, e.g. element title with
	 * value M31 becomes: title "M31". The lookup uses findById, unlike getReadme.
	 */
	public String export(Integer runId) throws ServiceException {
		StringBuilder builder = new StringBuilder();
		Formatter formatter = new Formatter(builder, Locale.UK);
		try {
			Readme readme = readmeDAO.findById(runId);
			if (readme == null)
				throw new ServiceException("readme does not exist");
			Map<String, String> readmeAttributes = toMap(readme.getDocument(),
					false);
			for (Map.Entry<String, String> nextEntry : readmeAttributes
					.entrySet()) {
				formatter.format("%s \"%s\"%n", nextEntry.getKey(), nextEntry
						.getValue());
			}
			return builder.toString();
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void setInstrumentService(InstrumentService instrumentService) {
		this.instrumentService = instrumentService;
	}

	public Set<String> setDocumentValuesFromFile(Readme readme, File file)
			throws ServiceException {
		Set<String> nonCopiedProps = new HashSet<String>();
		try {
			// Syntax errors and I/O errors from the PAF file are both logged and rethrown as
			// ServiceException.
			PafFile pafFile = new ImportPafFile(file.getAbsolutePath());
			nonCopiedProps = setDocumentValuesFromFile(readme, pafFile);
			// This runs after the import, so any emailaddress value taken from the file is
			// overwritten with the PI info.
			readme.set("emailaddress", readme.getPiInfo());
			saveOrUpdate(readme);
			return nonCopiedProps;
		} catch (IOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		} catch (PafFileSyntaxException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	/**
	 * Returns the keywords of the file that matched no element. A keyword found with an empty
	 * value still counts as copied, but it leaves the element's existing text unchanged.
	 */
	@SuppressWarnings("unchecked")
	private Set<String> setDocumentValuesFromFile(Readme readme, PafFile pafFile) {
		Map<String, String> pafKeywords = pafFile.getUniqueKeywordList();

		DefaultElement readmeNode = (DefaultElement) readme.getDocument()
				.node(0);
		for (int i = 0; i < readmeNode.nodeCount(); i++) {
			if (readmeNode.node(i).getNodeType() == DefaultElement.ELEMENT_NODE) {
				DefaultElement nextElement = (DefaultElement) readmeNode
						.node(i);
				String elementName = nextElement.getName();

				String paramValue = getValueFromFile(elementName, pafFile);
				if (paramValue != null) {
					// The keyword is dropped as soon as readLine returns non-null, whether or not
					// its text is used below.
					pafKeywords.remove(elementName);
					if (paramValue.length() > 0)
						nextElement.node(1).setText(paramValue);
				}
			}
		}

		return pafKeywords.keySet();
	}

	/**
	 * A null return means the key is absent from the file. Callers treat an empty string
	 * differently from null.
	 */
	public String getValueFromFile(String key, PafFile file) {
		String name = file.readLine(key);
		return name;
	}

	public void setAccountService(AccountService accountService) {
		this.accountService = accountService;
	}

	/** find corrupted chararcters in the readme xml file */
	public Map<String, Set<String>> verifyReadmeForUnicodeChar(Readme readme) {
		// Reports, per element, the set of distinct characters outside the Basic Latin block
		// (U+0000 to U+007F), e.g. "café" gives {é}. Elements holding only ASCII are left out, so
		// an empty map means nothing was found. A supplementary character is reported as its two
		// separate surrogate chars.
		Map<String, String> attributes = toMap(readme.getDocument(), true);

		Map<String, Set<String>> errors = new HashMap<String, Set<String>>();

		for (String nextElementName : attributes.keySet()) {
			String value = attributes.get(nextElementName);
			if (StringUtils.isNotEmpty(value)) {
				Set<String> charSet = new HashSet<String>();
				int len = value.length();
				for (int i = 0; i < len; i++) {
					char ch = value.charAt(i);
					if (Character.UnicodeBlock.of(ch) != Character.UnicodeBlock.BASIC_LATIN)
						charSet.add(Character.toString(ch));
				}
				if (!charSet.isEmpty()) {
					errors.put(nextElementName, charSet);
				}
			}
		}

		return errors;
	}

	/**
	 * Builds a header, then one tab-indented line per element with a non-empty set, each character
	 * followed by a space, e.g. "- abstract [corrupted charachers: é ]". Lines follow the map's
	 * iteration order, which for a HashMap is unspecified.
	 */
	public String buildErrorMessage(Map<String, Set<String>> errors) {
		StringBuilder errMessage = new StringBuilder();
		errMessage.append("Readme cannot be checked-in.");
		errMessage.append("\n\n");
		errMessage
				.append("The following sections might contain some character(s) that could not be converted into server's character set:  ");

		for (String err : errors.keySet()) {
			Set<String> charList = errors.get(err);
			if (charList != null && !charList.isEmpty()) {
				String chList = new String();
				for (String ch : errors.get(err))
					chList += ch + " ";
				errMessage.append("\n");
				errMessage.append("\t").append("- ").append(err).append("\t")
						.append("[corrupted charachers: ").append(chList)
						.append("]");
			}

		}

		// The closing advice is appended even when no element lines were written.
		errMessage.append("\n\n");
		errMessage
				.append("To solve the problem, please remove/correct the characters which are not supported and try to check-in again.");

		return errMessage.toString();
	}
}
