package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Schedule entry for one run; equality and hash rest on id only, which defaults to 0, so new
 * unsaved instances are all equal.
 */
public class SchedRep implements Serializable {

	private static final long serialVersionUID = -1404778570952642262L;

	/**
	 * The character codes match RunDataInfo.SERVICE_MODE and VISITOR_MODE and are what obsMode
	 * holds.
	 */
	public static enum Mode {
		Service('s'), Visitor('v');

		private Character value;

		private Mode(Character value) {
			this.value = value;
		}

		public Character getValue() {
			return value;
		}

		public char getCharValue() {
			return value.charValue();
		}

		/**
		 * Codes come in declaration order, Service first, so they line up index for index with
		 * getDisplayCodes.
		 */
		public static Character[] getCodes() {

			Mode[] values = values();

			Character[] codes = new Character[values.length];

			for (int i = 0; i < values.length; i++) {
				codes[i] = values[i].getValue();
			}

			return codes;


		}
		
		/**
		 * Display codes are the constant names, e.g. "Service" and "Visitor", not the single
		 * characters.
		 */
		public static String[] getDisplayCodes() {

			Mode[] values = values();

			String[] displayCodes = new String[values.length];

			for (int i = 0; i < values.length; i++) {
				displayCodes[i] = values[i].name();
			}

			return displayCodes;


		}

	}

	public static enum RankClass {
		RANK_CLASS_A('A'), RANK_CLASS_B('B'), RANK_CLASS_C('C'), RANK_CLASS_Z(
				'Z');

		private Character value;

		private RankClass(Character value) {
			this.value = value;
		}

		public Character getValue() {
			return value;
		}

		public String getStringValue() {
			return value.toString();
		}

		/**
		 * Any input other than exactly one of "A", "B" or "C", including null, empty, lower case
		 * or longer strings, falls back to RANK_CLASS_Z.
		 */
		public static RankClass rank(String rankClass) {

			if (rankClass == null || rankClass.length() != 1) {
				return RANK_CLASS_Z;
			} else {

				switch (rankClass.charAt(0)) {
				case 'A':
					return RANK_CLASS_A;
				case 'B':
					return RANK_CLASS_B;
				case 'C':
					return RANK_CLASS_C;
				default:
					return RANK_CLASS_Z;

				}
			}

		}

		/**
		 * Prints the single letter, e.g. "A", not the constant name, so it can be written back
		 * into rankClass.
		 */
		@Override
		public String toString() {
			return value.toString();
		}

	}

	private Integer id = 0;

	private int period = 0;

	private int pushPullFactor = 0;

	private String progid = "";

	/**
	 * A space means no mode set; toString then shows "null" for the mode.
	 */
	private char obsMode = ' ';

	private String tel = "";

	private int fromDate = 0;

	private int toDate = 0;

	private double nights = 0;

	private String piCoi = "";

	private String affil = "";

	private String inst = "";

	private String remarks = "";

	private String title = "";

	private String observer = "";

	private ObsRun obsRun = null;

	private String nightAssistant = "";

	private String supportAstronomer = "";

	private String month = "";

	private String moon = "";

	/**
	 * Stored in thousandths; getSeeingFloat turns it into the real value.
	 */
	private Short seeing = 0;

	private Short rank = 0;

	private String nightFract = "";

	private String rankClass = "";

	private Integer lastMod = 0;

	private Integer schedOrder;

	private byte published = 0;

	private BigDecimal ipversion;

	private String observerEmail;

	/**
	 * Returns the id.
	 *
	 * @return the id.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Sets the id
	 *
	 * @param id
	 *            The id to set.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns the period.
	 *
	 * @return the period.
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * Sets the period
	 *
	 * @param period
	 *            The period to set.
	 */
	public void setPeriod(int period) {
		this.period = period;
	}

	/**
	 * Returns the progid.
	 *
	 * @return the progid.
	 */
	public String getProgid() {
		return progid;
	}

	/**
	 * Sets the progid
	 *
	 * @param progid
	 *            The progid to set.
	 */
	public void setProgid(String progid) {
		this.progid = progid;
	}

	/**
	 * Returns the obsMode.
	 *
	 * @return the obsMode.
	 */
	public char getObsMode() {
		return obsMode;
	}

	/**
	 * Sets the obsMode
	 *
	 * @param obsMode
	 *            The obsMode to set.
	 */
	public void setObsMode(char obsMode) {
		this.obsMode = obsMode;
	}

	/**
	 * Returns the tel.
	 *
	 * @return the tel.
	 */
	public String getTel() {
		return tel;
	}

	/**
	 * Sets the tel
	 *
	 * @param tel
	 *            The tel to set.
	 */
	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Returns the fromDate.
	 *
	 * @return the fromDate.
	 */
	public int getFromDate() {
		return fromDate;
	}

	/**
	 * Sets the fromDate
	 *
	 * @param fromDate
	 *            The fromDate to set.
	 */
	public void setFromDate(int fromDate) {
		this.fromDate = fromDate;
	}

	/**
	 * Returns the toDate.
	 *
	 * @return the toDate.
	 */
	public int getToDate() {
		return toDate;
	}

	/**
	 * Sets the toDate
	 *
	 * @param toDate
	 *            The toDate to set.
	 */
	public void setToDate(int toDate) {
		this.toDate = toDate;
	}

	/**
	 * Returns the nights.
	 *
	 * @return the nights.
	 */
	public double getNights() {
		return nights;
	}

	/**
	 * Sets the nights
	 *
	 * @param nights
	 *            The nights to set.
	 */
	public void setNights(double nights) {
		this.nights = nights;
	}

	/**
	 * Returns the piCoi.
	 *
	 * @return the piCoi.
	 */
	public String getPiCoi() {
		return piCoi;
	}

	/**
	 * Sets the piCoi
	 *
	 * @param piCoi
	 *            The piCoi to set.
	 */
	public void setPiCoi(String piCoi) {
		this.piCoi = piCoi;
	}

	/**
	 * Returns the affil.
	 *
	 * @return the affil.
	 */
	public String getAffil() {
		return affil;
	}

	/**
	 * Sets the affil
	 *
	 * @param affil
	 *            The affil to set.
	 */
	public void setAffil(String affil) {
		this.affil = affil;
	}

	/**
	 * Returns the inst.
	 *
	 * @return the inst.
	 */
	public String getInst() {
		return inst;
	}

	/**
	 * Sets the inst
	 *
	 * @param inst
	 *            The inst to set.
	 */
	public void setInst(String inst) {
		this.inst = inst;
	}

	/**
	 * Returns the remarks.
	 *
	 * @return the remarks.
	 */
	public String getRemarks() {
		return remarks;
	}

	/**
	 * Sets the remarks
	 *
	 * @param remarks
	 *            The remarks to set.
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * Returns the title.
	 *
	 * @return the title.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title
	 *
	 * @param title
	 *            The title to set.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the observer.
	 *
	 * @return the observer.
	 */
	public String getObserver() {
		return observer;
	}

	/**
	 * Sets the observer
	 *
	 * @param observer
	 *            The observer to set.
	 */
	public void setObserver(String observer) {
		this.observer = observer;
	}

	/**
	 * Returns the obsRun.
	 *
	 * @return the obsRun.
	 */
	public ObsRun getObsRun() {
		return obsRun;
	}

	/**
	 * Sets the obsRun
	 *
	 * @param obsRun
	 *            The obsRun to set.
	 */
	public void setObsRun(ObsRun obsRun) {
		this.obsRun = obsRun;
	}

	/**
	 * Returns the nightAssistant.
	 *
	 * @return the nightAssistant.
	 */
	public String getNightAssistant() {
		return nightAssistant;
	}

	/**
	 * Sets the nightAssistant
	 *
	 * @param nightAssistant
	 *            The nightAssistant to set.
	 */
	public void setNightAssistant(String nightAssistant) {
		this.nightAssistant = nightAssistant;
	}

	/**
	 * Returns the supportAstronomer.
	 *
	 * @return the supportAstronomer.
	 */
	public String getSupportAstronomer() {
		return supportAstronomer;
	}

	/**
	 * Sets the supportAstronomer
	 *
	 * @param supportAstronomer
	 *            The supportAstronomer to set.
	 */
	public void setSupportAstronomer(String supportAstronomer) {
		this.supportAstronomer = supportAstronomer;
	}

	/**
	 * Returns the month.
	 *
	 * @return the month.
	 */
	public String getMonth() {
		return month;
	}

	/**
	 * Sets the month
	 *
	 * @param month
	 *            The month to set.
	 */
	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Returns the moon.
	 *
	 * @return the moon.
	 */
	public String getMoon() {
		return moon;
	}

	/**
	 * Sets the moon
	 *
	 * @param moon
	 *            The moon to set.
	 */
	public void setMoon(String moon) {
		this.moon = moon;
	}

	/**
	 * Returns the seeing.
	 *
	 * @return the seeing.
	 */
	public Short getSeeing() {
		return seeing;
	}

	public Float getSeeingFloat() {
		Float seeingFloat = null;
		if (seeing != null) {
			// Float division by 1000, e.g. 800 gives 0.8 and 1250 gives 1.25; without the cast the
			// integer division would drop the fraction.
			seeingFloat = (float) (seeing.shortValue()) / 1000;
		}
		return seeingFloat;
	}

	/**
	 * Sets the seeing
	 *
	 * @param seeing
	 *            The seeing to set.
	 */
	public void setSeeing(Short seeing) {
		this.seeing = seeing;
	}

	/**
	 * Returns the rank.
	 *
	 * @return the rank.
	 */
	public Short getRank() {
		return rank;
	}

	/**
	 * Sets the rank
	 *
	 * @param rank
	 *            The rank to set.
	 */
	public void setRank(Short rank) {
		this.rank = rank;
	}

	/**
	 * Returns the nightFract.
	 *
	 * @return the nightFract.
	 */
	public String getNightFract() {
		return nightFract;
	}

	/**
	 * Sets the nightFract
	 *
	 * @param nightFract
	 *            The nightFract to set.
	 */
	public void setNightFract(String nightFract) {
		this.nightFract = nightFract;
	}

	/**
	 * Returns the rankClass.
	 *
	 * @return the rankClass.
	 */
	public String getRankClass() {
		return rankClass;
	}

	/**
	 * Sets the rankClass
	 *
	 * @param rankClass
	 *            The rankClass to set.
	 */
	public void setRankClass(String rankClass) {
		this.rankClass = rankClass;
	}

	/**
	 * Returns the lastMod.
	 *
	 * @return the lastMod.
	 */
	public Integer getLastMod() {
		return lastMod;
	}

	/**
	 * Sets the lastMod
	 *
	 * @param lastMod
	 *            The lastMod to set.
	 */
	public void setLastMod(Integer lastMod) {
		this.lastMod = lastMod;
	}

	/**
	 * Returns the published.
	 *
	 * @return the published.
	 */
	public byte getPublished() {
		return published;
	}

	/**
	 * Sets the published
	 *
	 * @param published
	 *            The published to set.
	 */
	public void setPublished(byte published) {
		this.published = published;
	}

	/**
	 * Returns the ipversion.
	 *
	 * @return the ipversion.
	 */
	protected BigDecimal getInstrumentPackageVersion() {
		return ipversion;
	}



	/*
	 * Returns the ipversion with a scale of two, defaulting to 0.0 when unset.
	 */

	public BigDecimal getIpversion() {

		// The default and scale are written back to the field, so this getter changes the stored
		// value and a later getInstrumentPackageVersion sees the rescaled one.
		if (ipversion == null) {
			ipversion = new BigDecimal("0.0");
		}
		// Rounds to two decimals half even, e.g. 1.005 becomes 1.00 and 1.015 becomes 1.02; 0.0
		// becomes 0.00.
		ipversion = ipversion.setScale(2, RoundingMode.HALF_EVEN);

		return ipversion;

	}

	/**
	 * Sets the ipversion
	 *
	 * @param ipversion
	 *            The ipversion to set.
	 */
	public void setInstrumentPackageVersion(BigDecimal ipversion) {
		this.ipversion = ipversion;
	}

	/**
	 * Returns the observerEmail.
	 *
	 * @return the observerEmail.
	 */
	public String getObserverEmail() {
		return observerEmail;
	}

	/**
	 * Sets the observerEmail
	 *
	 * @param observerEmail
	 *            The observerEmail to set.
	 */
	public void setObserverEmail(String observerEmail) {
		this.observerEmail = observerEmail;
	}

	/**
	 * @return schedOrder
	 */
	public Integer getSchedOrder() {
		return schedOrder;
	}

	/**
	 * Sets the schedOrder
	 *
	 * @param schedOrder
	 *            The schedOrder to set.
	 */
	public void setSchedOrder(Integer schedOrder) {
		this.schedOrder = schedOrder;
	}

	@Override
	public String toString() {

		// Boxing the char gives a non-null Character, so charValue cannot fail.
		Character obsMode = getObsMode();
		String mode = null;
		// Codes other than 's' and 'v' leave mode null, printed as "null".
		if (obsMode.charValue() == SchedRep.Mode.Service.getCharValue()) {
			mode = "SM";
		} else if (obsMode.charValue() == SchedRep.Mode.Visitor.getCharValue()) {
			mode = "VM";

		}

		// Gives "progid/SM/inst" or "progid/VM/inst".
		return getProgid() + "/"  +  mode + "/" + getInst();

	}

	public void setPushPullFactor(int pushPullFactor) {
		this.pushPullFactor = pushPullFactor;
	}

	public int getPushPullFactor() {
		return pushPullFactor;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SchedRep other = (SchedRep) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

}
