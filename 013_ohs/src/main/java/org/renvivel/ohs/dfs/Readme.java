package org.renvivel.ohs.dfs;

import java.io.Serializable;

import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Serializable. usdReadmeFileDetails and commentArray are transient, so they are null after
 * deserialization.
 */
public class Readme implements Serializable
{
    /**
     * A fixed id keeps earlier serialized forms readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -4378250031958131400L;
    public final static String DEFINED_STATUS = "D";
    public final static String CHECKEDOUT_STATUS = "P";
    public final static String ACCEPTED_STATUS = "+";
    public final static String REJECTED_STATUS = "-";
    private String status;
    /**
     * Pairs display labels with status codes. It lists only the rejected and accepted codes.
     */
    public final static AssocList statusValues_ = new AssocList().add( "(-)Rejected", "-" ).add( "(+)Accepted", "+" );
    private int version;
    private boolean checkedIn = false;
    private float ipVersion_; // The version of the instrument definision used to configure the Readme

    private ReadmeHistory[] readmeHistoryItems;
    private transient USDReadmeDatails usdReadmeFileDetails;
    private transient CommentDetails[] commentArray;
    private ReadmeAttribute[] readmeAttributes_;

    public Readme(float ipVersion)
    {
        ipVersion_ = ipVersion;
    }

    /**
         Method returns all the readme attributes allowed for this sme
         @return ReadmeAttribute[] contains all attributes allowed for this sme
         Attribute.value indicate the entered values, others have a null value
         */
    public ReadmeAttribute[] getRedmeAttributes()
    {
        // Never returns null. A missing array is reported as an empty one.
        if (readmeAttributes_ == null)
            return new ReadmeAttribute[0];
        else
            return readmeAttributes_;
    }

    /**
     Method that sets Readme attributes onto the Readme
     @param redmeAttributes readme attibutes to set the readme
     */
    public void setRedmeAttributes(ReadmeAttribute[] redmeAttributes)
    {
        readmeAttributes_ = redmeAttributes;
    }

    /**
     * Each attribute becomes an element named after the attribute, holding a Label child and then
     * a Data child. With no attributes set the Readme element is empty. Names must be legal XML
     * element names, or JDOM rejects them.
     */
    public String toAttributesXMLString()
    {
        Element root = new Element("Readme");
        Document doc = new Document(root);
        doc.setRootElement(root);

        for (int i = 0; i < getRedmeAttributes().length; i++)
        {
            Element element = new Element(readmeAttributes_[i].getName());

            Element labelElement = new Element("Label");
            labelElement.setText(readmeAttributes_[i].getReadmeConfig().getLabel());

            Element dataElement = new Element("Data");
            dataElement.setText(readmeAttributes_[i].getValue());

            // The explicit indices keep Label ahead of Data.
            element.addContent(0, labelElement);
            element.addContent(1, dataElement);

            root.addContent(element);
        }

        XMLOutputter outputter = new XMLOutputter();
        // Pretty format gives indented, line-broken output.
        Format format = Format.getPrettyFormat();
        outputter.setFormat(format);
        return outputter.outputString(doc);
    }


    /**
     * Adds one line for each attribute whose verify() result is exactly "Not Defined" or
     * "INVALID". Any other result adds nothing, so an empty string means no errors were found.
     * verify() must not return null.
     */
    public String verifyReport()
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < getRedmeAttributes().length; i++)
        {
            String verify = readmeAttributes_[i].verify();
            if (verify.equals("Not Defined"))
                buf.append("ERROR Not Defined:- "+readmeAttributes_[i].getReadmeConfig().getLabel()+"\n");
            if (verify.equals("INVALID"))
                buf.append("ERROR Invalid Data:- "+readmeAttributes_[i].getReadmeConfig().getLabel()+"\n");
        }
        return buf.toString();
    }

    /**
         * Method to verify whether this Readme has been checked in or not
         * @return boolean whether this Readme has been checked in or not
         */
    public boolean isCheckedIn()
    {
        return checkedIn;
    }

    /**
     * Sets the checkedIn status of the Readme
     * @param checkedIn boolean flag used to set the checkedIn status
     */
    public void setCheckedIn(boolean checkedIn)
    {
        this.checkedIn = checkedIn;
    }

    /**
         * Method to get the version number of the Readme's instrument configuration
         * @return float the version number of the Readme's instrument configuration
         */
    public float getIpVersion()
    {
        return ipVersion_;
    }

    /**
         * Sets the version of the Readme's instrument configuration file with 
         * which this Readme is associated
         * @param ipVersion - the version of the Readme's instrument configuration
         */
    public void setIpVersion(float ipVersion)
    {
        ipVersion_ = ipVersion;
    }

    /**
     * Method gets all the history details of the Rdme
     * @return ReadmeHistory[] the history details of the Rdme
     */
    public ReadmeHistory[] getReadmeHistoryItems()
    {
        // Never returns null. A missing history is reported as an empty array.
        if (readmeHistoryItems == null)
            return new ReadmeHistory[0];
        else
            return readmeHistoryItems;
    }

    /**
         * Sets the readmeHistoryItems attribute of the Readme object
         * @param   readmeHistoryItems the history details of the Rdme
         */
    public void setReadmeHistoryItems(ReadmeHistory[] readmeHistoryItems)
    {
        this.readmeHistoryItems = readmeHistoryItems;
    }

    /**
     * Gets the status attribute of the Readme.
     *
     * @return The status value
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * Sets the status attribute of the Readme.
     * The new status value should be one of the accepted values.
     *
     * @param newStatus The new status value
     */
    public void setStatus(String newStatus)
    {
        status = newStatus;
    }

    /**
         * Gets the version attribute of the Readme object
         * @return The version value
         */
    public int getVersion()
    {
        return version;
    }

    /**
     * Sets the version attribute of the Readme
     * @param newVersion used to set the version value
     */
    public void setVersion(int newVersion)
    {
        version = newVersion;
    }

    public USDReadmeDatails getUsdReadmeFileDetails()
    {
        return usdReadmeFileDetails;
    }

    public void setUsdReadmeFileDetails(USDReadmeDatails usdReadmeFileDetails)
    {
        this.usdReadmeFileDetails = usdReadmeFileDetails;
    }

    public CommentDetails[] getCommentArray()
    {
        return commentArray;
    }

    public void setCommentArray(CommentDetails[] commentArray)
    {
        this.commentArray = commentArray;
    }

    public static Readme createReadme(Instrument inst)
    {
        // The instrument's version number is recorded as ipVersion, and the attribute set comes
        // from the factory for that instrument.
        Readme readme = new Readme(inst.getVersionNumber());
        readme.setRedmeAttributes(ReadmeAttributesFactory.createReadmeAttributes(inst));
        return readme;
    }
}
