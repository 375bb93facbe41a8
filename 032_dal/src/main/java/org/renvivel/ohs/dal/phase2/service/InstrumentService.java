/*
 * Declares the instrument operations of the service layer and adds them to those inherited from
 * InstrumentVerificationService. These include instrument lookup, conversion between Template and
 * TemplateSignature, constraints, acquisition checks, version updates and installed optical
 * components. The behaviour depends on the implementing class, and init is declared separately
 * from these operations.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.verification.InstrumentVerificationService;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.OpticalComponent;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.TemplateSignature;

/** This interface handles all operations related to Instruments.
 * 
 * 
 */

public interface InstrumentService extends InstrumentVerificationService {
	
	//	Returns the instrument.
	public Instrument getInstrument(String name, float version) throws ServiceException;
	/**
	 * An overload that takes no version, unlike the one above it, which takes a float.
	 */
	public Instrument getInstrument(String name) throws ServiceException;
	public TemplateSignature getTemplateSignature(String signatureName, Instrument instrument) throws ServiceException;
	public String[] getAllowedTemplateTypes(boolean multipleInstruments) throws ServiceException;
	/**
	 * Converts a Template into a TemplateSignature for the named instrument; the version is a
	 * nullable Float here.
	 */
	public TemplateSignature convert(Template template, String instrumentName, Float version) throws ServiceException;
	
	/**
	 * The reverse conversion, which also needs the OB index and the position in the sequence.
	 */
	public Template convert(TemplateSignature signature, Integer obIndex, Integer sequencePos) throws ServiceException;
	
	public InstrumentConstraintConfig[] instrumentConstraints(String instName, float version) throws ServiceException;
	/**
	 * The list form takes only an OB index, with no sequence position per signature.
	 */
	public List<Template> convert(List<TemplateSignature> signatures, Integer obIndex) throws ServiceException;
	
	public boolean instrumentExists(String instName) throws ServiceException;
	public boolean isAcquisitionType(Template template, String instrumentName, Float version) throws ServiceException;
	
	/**
	 * Retrieve the acq template if it exists or null
	 */
	public TemplateSignature getAcqTemplate(ObsBlock ob) throws ServiceException;
	

	/**
	 * Retrieve the names of the installed instruments
	 */
	public String[] getInstrumentNames() throws ServiceException;
	
	/**
	 * Initalise the service
	 */
	
	public void init() throws ServiceException;
	
	/**
	 * Updates the template version
	 */
	public List<TemplateSignature> updateTemplateSignatureVersion(Float version, List<TemplateSignature> templateList) throws ServiceException;
	
	/**
	 * Takes no arguments, unlike most operations here, which name an instrument.
	 */
	public List<OpticalComponent> getInstalledOpticalComponents () throws ServiceException;
}
