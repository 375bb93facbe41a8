package org.renvivel.ohs.dfs.phase2;

import java.io.Serializable;

import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.dfs.phase1.CommentDetails;
import org.renvivel.ohs.domain.phase2.UsdReadmeDetails;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Readme of an observing run: status code, version, check-in flag, instrument package version,
 * history and the instrument-specific attributes. Only non-transient fields are serialized.
 */
public class Readme implements Serializable {

		private static final long serialVersionUID = -4378250031958131400L;
	public final static String DEFINED_STATUS = "D";
	public final static String CHECKEDOUT_STATUS = "P";
	public final static String ACCEPTED_STATUS = "+";
	public final static String REJECTED_STATUS_STILL_ON_MOUNTAIN = "!";
	public final static String REJECTED_STATUS = "-";

	private String status;
	/**
	 * Maps a display label to its one-character status code; only the three review outcomes are
	 * listed, not DEFINED or CHECKEDOUT.
	 */
	public final static AssocList<String, String> statusValues_ = new AssocList<String, String>()
			.add("(-) Rejected and invisible to the mountain", "-")
			.add("(+)Accepted", "+")
			.add("(!) Rejected but kept on the mountain", "!");

	private int version;

	private boolean checkedIn = false;

	private float ipVersion_;

	private ReadmeHistory[] readmeHistoryItems;

	// These items are not stored in the Readme in the database
	private transient UsdReadmeDetails usdReadmeFileDetails;
	/**
	 * Transient: these two are dropped on serialization and are null after deserialization until
	 * set again.
	 */
	private transient CommentDetails[] commentArray;

	private ReadmeAttribute[] readmeAttributes_;

	public Readme(float ipVersion) {
		ipVersion_ = ipVersion;
	}

	/** Getter for property redmeAttributes.
	 * @return Value of property redmeAttributes.
	 *
	 */
	public ReadmeAttribute[] getRedmeAttributes() {
		// Returns a fresh empty array when unset so callers can loop without a null check; the
		// field itself stays null.
		if (readmeAttributes_ == null) {
			return new ReadmeAttribute[0];
		}
		return readmeAttributes_;
	}

	/** Setter for property redmeAttributes.
	 * @param redmeAttributes New value of property redmeAttributes.
	 *
	 */
	public void setRedmeAttributes(ReadmeAttribute[] redmeAttributes) {
		this.readmeAttributes_ = redmeAttributes;

	}

	/**
	 * Builds one element per attribute, named after the attribute, holding a Label child then a
	 * Data child, and returns pretty-printed XML. Each attribute name must be a legal XML element
	 * name. With no attributes set the Readme element is empty.
	 */
	public String toAttributesXMLString() {
		Element root = new Element("Readme");
		Document doc = new Document(root);
		doc.setRootElement(root);

		for (int i = 0; i < getRedmeAttributes().length; i++) {
			Element element = new Element(readmeAttributes_[i].getName());
			Element labelElement = new Element("Label");
			labelElement.setText(readmeAttributes_[i].getReadmeConfig()
					.getLabel());
            Element dataElement = new Element("Data");
            dataElement.setText(readmeAttributes_[i].getValue());
			// Explicit indexes keep Label first and Data second inside each attribute element.
			element.addContent(0, labelElement);
			element.addContent(1, dataElement);
			root.addContent(element);
		}

		XMLOutputter outputter = new XMLOutputter();
		Format format = Format.getPrettyFormat();
		outputter.setFormat(format);
		return outputter.outputString(doc);
	}

	/**
	 * Collects one ERROR line per attribute whose verify() result is exactly "Not Defined" or
	 * "INVALID"; any other result adds nothing. An empty string means every attribute passed,
	 * or that no attributes were set.
	 */
	public String verifyReport() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < getRedmeAttributes().length; i++) {
			String verify = readmeAttributes_[i].verify();
			if (verify.equals("Not Defined")) {
				buf.append("ERROR Not Defined:- "
						+ readmeAttributes_[i].getReadmeConfig().getLabel()
						+ "\n");
			}
			if (verify.equals("INVALID")) {
				buf.append("ERROR Invalid Data:- "
						+ readmeAttributes_[i].getReadmeConfig().getLabel()
						+ "\n");
			}
		}

		return buf.toString();
	}

	public boolean isCheckedIn() {
		return checkedIn;
	}

	public void setCheckedIn(boolean checkedIn) {
		this.checkedIn = checkedIn;
	}

	public float getIpVersion() {
		return ipVersion_;
	}

	public void setIpVersion(float f) {
		ipVersion_ = f;
	}

	public ReadmeHistory[] getReadmeHistoryItems() {
		if (readmeHistoryItems == null) {
			return new ReadmeHistory[0];
		}
		return readmeHistoryItems;
	}

	public void setReadmeHistoryItems(ReadmeHistory[] readmeHistoryItems) {
		this.readmeHistoryItems = readmeHistoryItems;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String string) {
		status = string;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int i) {
		version = i;
	}

	public UsdReadmeDetails getUsdReadmeFileDetails() {
		return usdReadmeFileDetails;
	}

	public void setUsdReadmeFileDetails(UsdReadmeDetails usdReadmeFileDetails) {
		this.usdReadmeFileDetails = usdReadmeFileDetails;
	}

	/**
	 * @return Array of comment details bean
	 */
	public CommentDetails[] getCommentArray() {
		// May be null: unlike the attribute and history getters, there is no empty-array fallback
		// here.
		return commentArray;
	}

	/**
	 * @param commentArray
	 */
	public void setCommentArray(CommentDetails[] commentArray) {
		this.commentArray = commentArray;
	}

	/**
	 * Factory for Readme Does not call back to fetch from db
	 *
	 * @param inst
	 * @return A new readme
	 */
	public static Readme createReadme(Instrument inst) {

		// The readme takes the instrument's version number as its ipVersion, which later selects
		// the instrument package for OB comments.
		Readme readme = new Readme(inst.getVersionNumber());
		ReadmeAttribute[] readmeAttributes = ReadmeAttributesFactory
				.createReadmeAttributes(inst);
		readme.setRedmeAttributes(readmeAttributes);
		return readme;

	}

}
