package org.renvivel.ohs.dal.phase2.verification;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * An interface for instrument template verification.  Objects which
 * implement this interface can be used to validate Obs Blocks.
 */
public interface InstrumentVerificationService {

	public TemplateSignature getAcqTemplate(ObsBlock ob) throws ServiceException;

	public TemplateSignature convert(Template template, String instrument, Float version) throws ServiceException;

	public Instrument getInstrument(String name, float version) throws ServiceException ;
	
}
