/*
 * Holds an e-mail address readme attribute stored as plain text with DB code T, the same code text
 * attributes use, and checks the address with JavaMail's InternetAddress.
 */
package org.renvivel.ohs.instruments;

import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

public class ReadmeEmailaddressAttribute extends ReadmeAttribute {
  private static final long serialVersionUID = -4378250031958100901L;

  public static final String DB_TYPE = "T";
  protected static Logger stdlog_ = Logger.getLogger(ReadmeEmailaddressAttribute.class);

  public ReadmeEmailaddressAttribute (InstrumentConstraintConfig readmeConfig) {
    super(readmeConfig);
  }


  public Object getRawValue () {
    return this.getValue();
  }

  /**
   * Returns false only when the config requires a value and none is set, which verify turns into
   * VERIFY_EMPTY.
   */
  public boolean isCompulsory () {
    InstrumentConstraintConfig conf = this.getReadmeConfig();
    if (conf.isCompulsory() && this.hasValue() == false) {
      return false;
    }
    return true;
  }

  /**
   * The empty-compulsory check runs first, and an empty optional value is OK. Otherwise the
   * value must parse and pass InternetAddress.validate, and any exception is logged and gives
   * VERIFY_INVALID.
   */
  public String verify() {
  	if (isCompulsory() == false) {
  		return VERIFY_EMPTY;
  	}
		String email = this.getValue();
		if (this.hasValue() == false) {
			return ReadmeAttribute.VERIFY_OK;
		}
		try {
		  // The constructor parses the address and validate applies further syntax checks. Both
		  // throw AddressException on a bad address, which the catch handles along with any other
		  // exception.
		  InternetAddress address = new InternetAddress(email);
		  address.validate();
		} catch (Exception e) {
      stdlog_.error("error validating email: " + email, e);
			
			return ReadmeAttribute.VERIFY_INVALID;		
		}
		return ReadmeAttribute.VERIFY_OK;
  }
	public static String getDBType() {
    return ReadmeEmailaddressAttribute.DB_TYPE;
  }
  @Override
  public String getToolTipText() {
    return "Enter e-mail address";
  }    
}
