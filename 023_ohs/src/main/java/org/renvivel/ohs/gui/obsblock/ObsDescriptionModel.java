package org.renvivel.ohs.gui.obsblock;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.gui.mvc.OHSModel;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Model behind the observation description editor. It publishes document fields to the editor
 * under the ObsDescriptionEditor field ids and writes edited values back through update().
 */
public class ObsDescriptionModel extends OHSModel {

	private TemplateModel tableModel;

	public ObsDescriptionModel(ObsBlockDocument obsBlockDocument) {
		super(obsBlockDocument);
		// Calibration blocks get the cached OD grid model. All other blocks get the acquisition
		// model.
		if (obsBlockDocument.isCalibBlock()) {
			tableModel = ODGridModel.getCachedODModel(this, obsBlockDocument,
					true);
		} else {
			tableModel = AcquisitionModel.getAcqModel(obsBlockDocument, true);
		}
	}

	private ObsBlockDocument getDoc() {
		return (ObsBlockDocument) getDocument();
	}

	protected String[] getTemplateTypes() {
		return getDoc().getTemplateTypes();
	}

	public String[] getTemplateNamesForType(String type) {
		return getDoc().getTemplateNames().get(type);
	}

	public void publish() {
		publish(ObsDescriptionEditor.FID_TABLE, tableModel);
		publish(ObsDescriptionEditor.FID_OD_NAME, getDoc()
				.getObsDescriptionName());
		publish(ObsDescriptionEditor.FID_EXEC_TIME, getDoc()
				.getExecutionTime());
		publish(ObsDescriptionEditor.FID_USER_COMMENTS, getDoc()
				.getUserComments());
		publish(ObsDescriptionEditor.FID_INSTR_COMMENTS, getDoc()
				.getInstComments());
	}

	/**
	 * Table edits return null. Other keys return the incoming value unchanged, and an unknown key
	 * changes nothing in the document.
	 */
	public Object update(ObjAdaptor adaptor, String key, Object value) {
		if (key.equals(ObsDescriptionEditor.FID_TABLE)) {
			TemplateModel model = (TemplateModel) value;

			TemplateSignature[] temps = model.getTemplateSignatures();

			// The acquisition template is kept apart in the document (the saver puts it first):
			// the table's other templates, in their order, are its science templates.
			TemplateSignature[] templates = getAllTemplates(null, temps);
			getDoc().setEditedScienceTemplates(templates);

			return null;
		} else if (key.equals(ObsDescriptionEditor.FID_OD_NAME)) {
			// The value must be non-null here, or toString() throws.
			String name = value.toString();
			getDoc().setODName(name);
		} else if (key.equals(ObsDescriptionEditor.FID_EXEC_TIME)) {
			String val = (String) value;
			// The adaptor must turn the text into an Integer, or the cast fails.
			getDoc().setOBExecutionTime((Integer) adaptor.toMetaLevelObject(val));
		} else if (key.equals(ObsDescriptionEditor.FID_USER_COMMENTS)) {
			String val = (String) value;
			getDoc().setOBUserComments((String) adaptor.toMetaLevelObject(val));
		} else if (key.equals(ObsDescriptionEditor.FID_INSTR_COMMENTS)) {
			String val = (String) value;
			getDoc().setOBInstrumentComments((String) adaptor.toMetaLevelObject(val));
		}

		return value;
	}

	/**
	 * Builds the list with the acquisition first. A null acquisition is left out. With acquisition
	 * A and temps [B, C] the result is [A, B, C]; with no acquisition it is [B, C]. Null temps
	 * add none.
	 */
	private TemplateSignature[] getAllTemplates(TemplateSignature acq,
			TemplateSignature[] temps) {
		List<TemplateSignature> list = new ArrayList<TemplateSignature>();

		if (acq != null) {
			list.add(acq);
		}

		// (the table model answers null for a table with no templates, as its other callers know)
		for (int i = 0; temps != null && i < temps.length; i++) {
			TemplateSignature ts = temps[i];
			list.add(ts);
		}

		TemplateSignature[] templates = list
				.toArray(new TemplateSignature[list.size()]);
		return templates;
	}

	public TemplateModel getTableModel() {
		return tableModel;
	}

	public void setTableModel(TemplateModel acquisitionModel) {
		this.tableModel = acquisitionModel;
	}
}
