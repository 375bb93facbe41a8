/*
 * Manages masks and the ObsblkMask links that tie them to observation blocks. Storage goes to two
 * DAOs and instrument lookups go to InstrumentService, all set through setters. createAndSaveMasks
 * asks hasMasks whether the block's instrument supports masks. If it does, createMasks picks one
 * template, turns each parameter with an ADP index into a Mask found or created by NAID, and saves
 * a link for it. isVimosMosOb repeats that template choice without saving anything. DAO failures
 * surface as ServiceException.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.MaskDAO;
import org.renvivel.ohs.dal.phase2.dao.ObsblkMaskDAO;
import org.renvivel.ohs.domain.phase2.Mask;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.ObsblkMask;
import org.renvivel.ohs.domain.phase2.ObsblkMaskId;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * 
 * Provides the implementation of the service methods related
 * to the management of the MASK entity. In particular it provides 
 * the method <code>createMasks()</code> which aims to create the masks
 * and the link to the observation blocks.
 * 
 */
public class MaskServiceImpl implements MaskService {

	private static Logger LOG = Logger.getLogger(MaskServiceImpl.class);
	/**
	 * The three collaborators are only set through their setters, so all must be injected before
	 * any service method runs; instrService is needed by hasMasks and getAcquisitionTemplate.
	 */
	private MaskDAO maskDAO;
	private ObsblkMaskDAO obsblkMaskDAO;
	private InstrumentService instrService;


	/**
	 * Each DAO wrapper logs the DAOException and rethrows it wrapped, so callers only ever see
	 * ServiceException.
	 */
	public void saveOrUpdate(final Mask mask) throws ServiceException {
		try {
			maskDAO.saveOrUpdate(mask);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	public void save(final Mask mask) throws ServiceException {
		try {
			maskDAO.save(mask);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	public Mask findById(Integer maskId) throws ServiceException {
		Mask mask = null;
		try {
			mask = maskDAO.findById(maskId);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
		return mask;
	}
    
	public Mask findByNaid(String naid) throws ServiceException {
		Mask mask = null;
		try {
			mask = maskDAO.findByNaid(naid);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
		return mask;
	}

	public void delete(Mask mask) throws ServiceException {
		try {
			maskDAO.delete(mask);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	/**
	 * An OBS_BLOK uses its acquisition template and any other type uses its first template
	 * signature; a missing template of either kind raises ServiceException before anything is
	 * saved.
	 */
	public void createMasks(final ObsBlock obsBlock) throws ServiceException {
		
		Template template = null;
		if (obsBlock.getType().equals(ObsBlock.Type.OBS_BLOK)) {
			template = getAcquisitionTemplate(obsBlock);			
		}
		else {
			List<Template> templateList = obsBlock.getObsDescription().getTemplateSignatures();
			if((templateList != null)&&(templateList.size() > 0)) {
				template = templateList.get(0);
			}
			else {
				throw new ServiceException("Cannot find template for CB " + obsBlock.getObId());	    		
			}
		}
		Integer tsIndex = template.getTsIndex();
		List<TemplateParameter> parameters = template.getParameters();
		// Only parameters whose item name Mask.getADPIndex maps to an index describe a mask; all
		// others are skipped.
		for (TemplateParameter parameter : parameters) {
			Integer adpIndex = Mask.getADPIndex(parameter.getItemName());
			if (adpIndex != null) {
				PafFile paf = Mask.getPafFile(parameter.getValue());
				// A null PAF ends the whole method, so later parameters are not processed while
				// masks and links saved for earlier ones stay saved.
				if(paf == null) {
				    LOG.fatal("PAF file is null! No masks will be created. Exiting method...");
				    return;
				}
				String maskNAID = Mask.getMaskNAID(paf);
				
				// A null result means no mask with this NAID exists yet; reusing an existing one
				// lets several blocks share one Mask, each through its own link.
				Mask mask = findByNaid(maskNAID);
				if(mask == null) {
				    String maskName = paf.getPafName();
				    mask = new Mask();
				    mask.setMaskName(maskName);
				    mask.setMaskNaid(maskNAID);
				    save(mask);
				}
				ObsblkMask obsblkMask = createObsblkMask(obsBlock, mask, adpIndex, tsIndex);
				save(obsblkMask);
				LOG.debug("Mask created: " + mask.getId());
			}
		}
	}

	/**
	 * The link key combines OB id, template index and ADP index, the last two narrowed with
	 * byteValue; for example tsIndex 3 and adpIndex 1 give key (obId, 3, 1), and values outside
	 * -128..127 would wrap.
	 */
	private ObsblkMask createObsblkMask(final ObsBlock ob, final Mask mask, final Integer adpIndex, final Integer tsIndex) {
		LOG.info("Creating masks for OB: " + ob.getObId());
		ObsblkMaskId obsblkMaskId = new ObsblkMaskId(ob.getObId(), tsIndex.byteValue(), adpIndex.byteValue());
		ObsblkMask obsblkMask = new ObsblkMask(obsblkMaskId, ob, mask);
		return obsblkMask;
	}

	public void saveOrUpdate(ObsblkMask obsblkMask) throws ServiceException {
		try {
			obsblkMaskDAO.saveOrUpdate(obsblkMask);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}
	
	public void save(ObsblkMask obsblkMask) throws ServiceException {
		try {
			obsblkMaskDAO.save(obsblkMask);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	public void delete(ObsblkMask obsblkMask) throws ServiceException {
		try {
			obsblkMaskDAO.delete(obsblkMask);
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
	}

	/**
	 * Injects the maskDAO.
	 * 
	 * @param maskDAO the maskDAO to set
	 */
	public void setMaskDAO(MaskDAO maskDAO) {
		this.maskDAO = maskDAO;
	}

	/**
	 * Injects the obsblkMaskDAO.
	 * 
	 * @param obsblkMaskDAO the obsblkMaskDAO to set
	 */
	public void setObsblkMaskDAO(ObsblkMaskDAO obsblkMaskDAO) {
		this.obsblkMaskDAO = obsblkMaskDAO;
	}

	/**
	 * A missing mask is ignored without error. NO_MASK swaps in the VIMOS dummy ADM file and
	 * resets slot and bar code, MASK_MANUFACTURED resets only the slot, and any other status
	 * changes just the status; everything is stored by one saveOrUpdate.
	 */
	public void updateMaskStatus(Integer maskId, String newStatus) throws ServiceException {
		Mask mask = findById(maskId);
		if (mask == null) {
			return;
		}
	 	if(newStatus.equals(Mask.NO_MASK)) {
    		// The cast requires the instrument registered as VIMOS to be a MaskInstrument,
    		// otherwise a ClassCastException escapes.
    		MaskInstrument maskInstrument = (MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS");
        	String dummyAdm = maskInstrument.getDummyAdm();
    		mask.setAdmFile(dummyAdm);
    		mask.setMaskSlotNum(-99);
	    	mask.setBarCode("-99");
	    }
    	else if(newStatus.equals(Mask.MASK_MANUFACTURED)) {
	    	mask.setMaskSlotNum(-99);
	    }
		
		mask.setMaskStatus(newStatus);
		saveOrUpdate(mask);
	}

	/**
	 * @return the instrService
	 */
	public InstrumentService getInstrService() {
		return instrService;
	}

	/**
	 * @param instrService the instrService to set
	 */
	public void setInstrService(InstrumentService instrService) {
		this.instrService = instrService;
	}

	/**
	 * Maps each link's ADP index to its mask; when two links share an index the later one in the
	 * DAO list wins, and a block without links gives an empty map.
	 */
	public Map<Integer, Mask> findByObId(Integer obId)
			throws ServiceException {
		List<ObsblkMask> obsblkmasks = new ArrayList<ObsblkMask>();
		Map<Integer, Mask> masks = new HashMap<Integer, Mask>();
		try {
			obsblkmasks = obsblkMaskDAO.findByObId(obId);
			for(ObsblkMask obsblkmask : obsblkmasks){
				masks.put(obsblkmask.getId().getAdpIndex(), obsblkmask.getMask());
			}
		} catch (DAOException e) {
			LOG.error(e);
			throw new ServiceException(e);
		}
		
		return masks;
	}
	
	   /**
	    * Converts each template through instrService with the block's instrument and version and
	    * returns a clone of the first one typed ACQUISITION, not the list element itself; none
	    * found raises ServiceException.
	    */
	   private Template getAcquisitionTemplate(ObsBlock obsBlock) 
	    throws ServiceException {

	    	Template acqTemplate = null;
	    	List<Template> templateList = obsBlock.getObsDescription().getTemplateSignatures();
	    	for(Template template : templateList) {
                TemplateSignature templateSignature = getInstrService().convert(template, obsBlock.getObsDescription().getInstrument(), obsBlock.getObsDescription().getIpversion());
                Template.Type templateType = Template.convertTemplateType(templateSignature.getTemplateType());
	    		if(Template.Type.ACQUISITION.equals(templateType)) {
	    			acqTemplate = (Template)template.clone();
	    			break;
	    		}
	    	}

	    	if(acqTemplate == null) {
	    		throw new ServiceException("Cannot find acquisition template for OB " + obsBlock.getObId());    		
	    	}
	    	return acqTemplate;
	    }
    
	/**
	 * Mask creation runs only when hasMasks reports that the block's instrument supports masks;
	 * otherwise nothing is read or saved.
	 */
	public void createAndSaveMasks(final ObsBlock obsBlock) throws ServiceException {
	    if (hasMasks(obsBlock)) {
	        createMasks(obsBlock);	        
	    }
	}
	
	/**
	 * A null block or description gives false rather than an error, but an instrument unknown for
	 * the given name and version raises ServiceException.
	 */
	public boolean hasMasks(final ObsBlock obsBlock) throws ServiceException {
        if (obsBlock != null && obsBlock.getObsDescription() != null) {
            ObsDescription obDescription = obsBlock.getObsDescription();
            String instrumentName = obDescription.getInstrument();
            Float instrumentVersion = obDescription.getIpversion();
            Instrument instrument = instrService.getInstrument(instrumentName, instrumentVersion);
            if (instrument == null) {
                throw new ServiceException("Instrument details for " + instrumentName + ", " + instrumentVersion + " not available");
            }
            if (instrument.hasMasks()) {
                LOG.debug("Has Mask! They will be created: " + obsBlock.getObId());
                return true;
            }
        }
        return false;
	}
	
	/**
	 * True when the instrument has masks and the template, chosen exactly as in createMasks, holds
	 * at least one parameter with an ADP index, that is, when createMasks would try to link a
	 * mask; nothing is persisted.
	 */
	public boolean isVimosMosOb(final ObsBlock obsBlock) 
	    throws ServiceException {
	    boolean hasMasks = hasMasks(obsBlock);
	    if (hasMasks) {
            Template template = null;
            if (obsBlock.getType().equals(ObsBlock.Type.OBS_BLOK)) {
                template = getAcquisitionTemplate(obsBlock);			
            }
            else {
                List<Template> templateList = obsBlock.getObsDescription().getTemplateSignatures();
                if((templateList != null)&&(templateList.size() > 0)) {
                    template = templateList.get(0);
                }
                else {
                    throw new ServiceException("Cannot find template for CB " + obsBlock.getObId());	    		
                }
            }
            
	        if (template != null) {
                List<TemplateParameter> parameters = template.getParameters();
                for (TemplateParameter parameter : parameters) {
                    Integer adpIndex = Mask.getADPIndex(parameter.getItemName());
                    if (adpIndex != null) {
                        return true;
                    }
                }
	        }
	    }
	    return false;
	}

    /**
     * Follows every link of the mask back to its block; a block appears once per link, so one
     * linked twice appears twice.
     */
    public List<ObsBlock> findObsBlocksListByMaskId(final Integer maskId) throws ServiceException {
        List<ObsBlock> obsBlockList = new ArrayList<ObsBlock>();
        try {
            List<ObsblkMask> obsBlockMaskInfos = obsblkMaskDAO.findByMaskId(maskId);
            for (ObsblkMask obsMask : obsBlockMaskInfos) {
            	obsBlockList.add(obsMask.getObsBlock());
            }
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
        return obsBlockList;
    }

	
}
