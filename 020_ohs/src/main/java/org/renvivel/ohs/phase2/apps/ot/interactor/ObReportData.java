/*
 * Collects what one observation-block report carries: a grade, public and internal comment text,
 * the block itself, a target status, a concatenation-abort flag and thirteen integer
 * weather-condition codes. Callers fill it through plain setters and the xxxConstraint methods,
 * then read the same values back through getters. Besides these fields the object holds no other
 * state, and its methods may be called in any order. The getters for measured values such as
 * seeing, airmass or Strehl ratio return null whatever has been set.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import java.math.BigDecimal;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.ObReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;

public class ObReportData {
	private String grade;
	private String internalComment;
	private String publicComment;
	private ObsBlock ob;
	private OBStatus.Status status;

	/**
	 * display data related to the ob report. For debug purpose
	 */
	@Override
	public String toString() {
		// Builds a multi-line debug text; a grade or comment that is still null prints as the word
		// null, since StringBuffer.append writes null references that way.
		StringBuffer string = new StringBuffer();
		string.append("ObReport\ngrade: ");
		string.append(grade);
		string.append("\npublic comment: ");
		string.append(publicComment);
		string.append("\ninternal comment: ");
		string.append(internalComment);
		// Only the block's id is printed, and the null branch keeps toString from failing before
		// setOb has been called.
		if (ob != null) {
			string.append("\n ob: ");
			string.append(ob.getObId());
		} else {
			string.append("\nob is null ");
		}
		return string.toString();
	}

	/**
	 * Starts as true, so isConcatenationAborted reports an abort until a caller passes false to
	 * setAbortConcatenation.
	 */
	private boolean abortConcatenation = true;
  /**
   * Every constraint code starts at the IRRELEVANT weather-condition type, so any condition a
   * caller never sets reads back as irrelevant rather than zero.
   */
  private int fliConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
	private int moonConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
	private int skyConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
	private int airmassConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
  private int seeingConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
	private int twilightConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
	private int waterVapourConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
	private int strehlConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
	private int atmConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
	private int lstConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
	private int fringeQualityConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
	private int ellipticityConstr = ObReport.WeatherCondition.IRRELEVANT.getType();
  private int iqVariationConstr = ObReport.WeatherCondition.IRRELEVANT.getType();

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setPublicComment(String text) {
		this.publicComment = text;
	}

	public void setInternalComment(String text) {
		this.internalComment = text;
	}

	public String getInternalComment() {
		return internalComment;
	}

	public String getPublicComment() {
		return publicComment;
	}

	public ObsBlock getOb() {
		return this.ob;
	}

	public void setOb(ObsBlock ob) {
		this.ob = ob;
	}
	/**
	 * Returns null regardless of the stored constraint codes; callers must treat a null measured
	 * seeing as absent.
	 */
	public BigDecimal getSeeing() {
		return null;
	}

	public String getSkyTransparency() {
		return null;
	}

	public BigDecimal getAirmass() {
		return null;
	}

	public BigDecimal getFli() {
		return null;
	}
	/**
	 * Also null in every case, as an Integer rather than a BigDecimal, so unboxing it to int would
	 * throw.
	 */
	public Integer getMoonDistance() {
		return null;
	}

	public BigDecimal getStrehlRatio() {
		return null;
	}

	public OBStatus.Status getStatus() {
		return status;
	}

	public void setStatus(OBStatus.Status status) {
		this.status = status;
	}

	/**
	 * Reads the flag set by setAbortConcatenation, true by default.
	 */
	public boolean isConcatenationAborted() {
		return this.abortConcatenation;
	}

	public void setAbortConcatenation(boolean abort) {
		this.abortConcatenation = abort;
	}
  public void fli(int seeingConstr) {
   	this.seeingConstr = seeingConstr;
  }
  
  /**
   * Stores the code as given; any int is accepted and nothing checks it against the
   * WeatherCondition types.
   */
  public void fliConstraint(int fliConstr) {
  	this.fliConstr = fliConstr;
  }

  public void moonConstraint(int moonConstr) {
    this.moonConstr = moonConstr;
   }

   public void skyConstraint(int skyConstr) {
    this.skyConstr = skyConstr;
   }

   public void airmassConstraint(int airmassConstr) {
    this.airmassConstr = airmassConstr;
   }

   public void seeingConstraint(int seeingConstr) {
    this.seeingConstr = seeingConstr;
   }

   public void twilightConstraint(int twilightConstr) {
    this.twilightConstr = twilightConstr;
   }
 	/**
 	 * Like the other constraint setters, a second call simply overwrites the earlier code.
 	 */
 	public void waterVapourConstraint(int waterVapourConstr) {
		this.waterVapourConstr = waterVapourConstr;
	}
	
 	public void strehlConstraint(int strehlConstr) {
		this.strehlConstr = strehlConstr;
	}

	public void atmConstraint(int atmConstr) {
		this.atmConstr = atmConstr;
	}

	public void lstConstraint(int lstConstr) {
		this.lstConstr = lstConstr;
	}
	public void fringeQualityConstraint(int fringeQualityConstr) {
		this.fringeQualityConstr = fringeQualityConstr;
	}

	public void ellipticityConstraint(int ellipticityConstr) {
		this.ellipticityConstr = ellipticityConstr;
	}
  public void iqVariationConstraint(int iqVariationConstr) {
    this.iqVariationConstr = iqVariationConstr;
   }
  /**
   * Each constraint getter returns either the last code stored by its matching setter or the
   * IRRELEVANT default.
   */
  public int getFliConstr() {
        return fliConstr;
  }

  public int getMoonConstr() {
        return moonConstr;
  }

  public int getSkyConstr() {
        return skyConstr;
  }

  public int getAirmassConstr() {
        return airmassConstr;
  }

  public int getSeeingConstr() {
        return seeingConstr;
  }

  public int getTwilightConstr() {
        return twilightConstr;
  }

  public int getWaterVapourConstr() {
        return waterVapourConstr;
  }
	
	public int getStrehlConstr() {
		return strehlConstr;
	}

	public int getAtmConstr() {
		return atmConstr;
	}
	
	public int getLstConstr() {
		return lstConstr;
	}
	/**
	 * Returns the IRRELEVANT type until fringeQualityConstraint is called.
	 */
	public int getFringeQualityConstr() {
		return fringeQualityConstr;
	}

	public int getEllipticityConstr() {
		return ellipticityConstr;
	}
  /**
   * Returns the IRRELEVANT type until iqVariationConstraint is called.
   */
  public int getIqVariationConstr() {
    return iqVariationConstr;
  }
}
