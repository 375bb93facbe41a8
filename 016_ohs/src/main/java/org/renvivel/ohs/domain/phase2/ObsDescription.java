/*
 * Holds an observation description as a plain bean: the accessors only store and return fields,
 * and clone is the one method with logic. The template list starts empty and belongs to the
 * description, so clone gives the copy its own list of cloned templates, each pointed back at the
 * copy, while the scalar fields and the block reference stay shared. The masks map is transient,
 * so serialization drops it and a deserialized description has null masks until setMasks is
 * called.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The observation description of an observation block: the instrument and instrument
 * package version it is written for, its mode, and the templates (template signatures) the
 * block executes, in order. The masks the templates use are attached when the block is
 * checked, and are not stored with it.
 */
public class ObsDescription implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/** The instrument package version that selects the latest registered one. */
	public static final Float LATEST_VERSION = Float.valueOf(-1.0f);

	private Integer obId;

	private ObsBlock obsBlock;

	private String instrument;

	private Float ipversion;

	private String itemName;

	private String itemDescription;

	private String mode;

	private List<Template> templateSignatures = new ArrayList<Template>();

	private transient Map<Integer, Mask> masks;

	public ObsDescription() {
	}

	public Integer getObId() {
		return obId;
	}

	public void setObId(Integer obId) {
		this.obId = obId;
	}

	public ObsBlock getObsBlock() {
		return obsBlock;
	}

	public void setObsBlock(ObsBlock obsBlock) {
		this.obsBlock = obsBlock;
	}

	public String getInstrument() {
		return instrument;
	}

	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	public Float getIpversion() {
		return ipversion;
	}

	public void setIpversion(Float ipversion) {
		this.ipversion = ipversion;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public List<Template> getTemplateSignatures() {
		return templateSignatures;
	}

	public void setTemplateSignatures(List<Template> templateSignatures) {
		this.templateSignatures = templateSignatures;
	}

	public Map<Integer, Mask> getMasks() {
		return masks;
	}

	public void setMasks(Map<Integer, Mask> masks) {
		this.masks = masks;
	}

	/**
	 * A copy with copies of the templates, each pointed at the copy. The block is left to
	 * the caller (ObsBlock.clone sets it).
	 */
	@Override
	public Object clone() {
		ObsDescription obj;
		try {
			// super.clone copies every field shallowly, including the template list reference,
			// which the next steps replace.
			obj = (ObsDescription) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, since the class implements Cloneable; InternalError turns it
			// into an unchecked error so clone needs no throws clause.
			throw new InternalError(e.toString());
		}
		// A null list stays null in the copy, because super.clone already copied the null
		// reference.
		if (templateSignatures != null) {
			obj.templateSignatures = new ArrayList<Template>();
			for (Template template : templateSignatures) {
				Template copy = (Template) template.clone();
				// Without this step each copied template would still point at the original
				// description.
				copy.setObsDescription(obj);
				obj.templateSignatures.add(copy);
			}
		}
		return obj;
	}

	@Override
	public String toString() {
		return "ObsDescription ( obId = " + obId + "    instrument = " + instrument
				+ "    ipversion = " + ipversion + "    mode = " + mode + " )";
	}
}
