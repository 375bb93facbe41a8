package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;

/**
 *
 * Adaptor between actual scripting object and underlying ObservationBlock or CalibrationBlock.
 * 
 */
public class ObservationBlockAdaptor
	implements ObservationBlockAPI
{
    /**
     * Underlying calibration block
     */
	private CalibrationBlock blk_;
	
    /**
     * Constructor, requires underlying calibration block
     * @param blk underlying calibration block
     */
	public ObservationBlockAdaptor(CalibrationBlock blk){
		// ObservationBlock-only data (acquisition template, target, constraints, time intervals)
		// is available only when blk is an ObservationBlock. Otherwise those getters give null or
		// 0.
		blk_ = blk;
	}

	/**
	 * The acquisition template is not counted. Valid getTemplateAt indices are therefore 0 to this
	 * count, e.g. 3 OD templates give indices 0..3.
	 */
	public int getNumberOfODTemplates()
	{
		int odTemplates = 0;
		TemplateSignature signatures[] = blk_.getOd().getSignatures();
		if(signatures != null)
		{
			odTemplates = signatures.length;
		}
		return odTemplates;
	}

	// Index 0 is the acquisition template, the rest are the OD templates
	public TemplateAPI getTemplateAt(int idx)
	{
		TemplateAdaptor template = null;
		// Index 0 gives null for a CalibrationBlock or when no acquisition template is set.
		if(idx == 0)
		{
			if(blk_ instanceof ObservationBlock)
			{
				TemplateSignature acqSignature = ((ObservationBlock)blk_).getTemplateSignature();
				if(acqSignature != null)
				{
					template = new TemplateAdaptor(acqSignature, 0);
				}
			}
		}
		else if(idx > 0)
		{
			// Converts to a 0-based position in the OD array while the adaptor keeps the external
			// index, e.g. idx 2 reads signatures[1] and is numbered 2.
			idx--;
			TemplateSignature signatures[] = blk_.getOd().getSignatures();
			if(signatures != null)
			{
				if(signatures.length > idx)
				{
					template = new TemplateAdaptor(signatures[idx], idx + 1);
				}
			}
		}
		// Null for a negative index or one beyond the OD templates.
		return template;
	}

    /**
     * Returns block name
     * @return block name
     */	
	public java.lang.String getName()
	{
		return ScriptingUtilities.nullToEmptyString(blk_.getName());
	}

    /**
     * Returns block id
     * @return block id
     */		
	public java.lang.String getId()
	{
		String id;
		Media media = ObjectManager.getObjectManager().lookup(blk_.getId()).getMedia();
		// With no recorded media, the sign of the id decides: negative ids are taken as LOCAL,
		// zero and positive ids as DBASE.
		if(media == null)
		{
			if(blk_.getId() < 0L)
			{
				media = Media.LOCAL;
			}
			else
			{
				media = Media.DBASE;
			}
		}
		// DBASE blocks report the raw database id. Other blocks report a table id derived from the
		// database id when it is set, or else their own id unmapped.
		if(media.equals(Media.DBASE))
		{
			id = java.lang.String.valueOf(blk_.getDbaseId());
		}
		else
		{
			if(blk_.getDbaseId() != 0L)
			{
				id = java.lang.String.valueOf(Config.getCfg().uniqueToTableId(blk_.getDbaseId()));
			}
			else
				id = java.lang.String.valueOf(blk_.getId());
		}
		return id;
	}

    /**
     * Returns program id
     * @return program id
     */		
	public java.lang.String getRunID()
	{
		return ScriptingUtilities.nullToEmptyString(blk_.getObsRun().getProgId());
	}

    /**
     * Returns instrument name extracted from the Obs Desc
     * @return instrument name
     */		
	public java.lang.String getInstrumentName()
	{
		return ScriptingUtilities.nullToEmptyString(blk_.getOd().getInstrument());
	}

	private Target accessTarget()
	{
		Target target = null;
		if(blk_ instanceof ObservationBlock)
		{
			target = ((ObservationBlock)blk_).getTarget();
		}
		return target;
	}
	
    /**
     * Returns target name
     * @return target name
     */		
	public java.lang.String getTargetName()
	{
		java.lang.String name = null;
		SimpleStorableObject target = accessTarget();
		if(target != null)
		{
			name = target.getName();
		}
		return ScriptingUtilities.nullToEmptyString(name);
	}

    /**
     * Returns target RA
     * @return RA
     */		
	public int getTargetRa()
	{
		// 0 is returned when there is no target, which cannot be told apart from a real RA of 0.
		// getTargetDec behaves the same way.
		int ra = 0;
		Target target = accessTarget();
		if(target != null)
		{
			ra = target.getRA();
		}
		return ra;
	}

    /**
     * Returns target Dec
     * @return Dec
     */		
	public int getTargetDec()
	{
		int dec = 0;
		Target target = accessTarget();
		if(target != null)
		{
			dec = target.getDeclination();
		}
		return dec;
	}

    /**
     * Returns block type
     * @return Type
     */		
	public java.lang.String getType()
	{
		return blk_.getType();
	}

    /**
     * Returns target object
     * @return target object
     */		
	public TargetAPI getTarget()
	{
		TargetAdaptor target = null;
		Target targ = accessTarget();
		if(targ != null)
		{
			target = new TargetAdaptor(targ);
		}
		return target;
	}

    /**
     * Returns constraint set
     * @return constraint set
     */	
	public ConstraintSetAPI getConstraintSet()
	{
		ConstraintSetAdaptor conSet = null;
		if(blk_ instanceof ObservationBlock)
		{
			conSet = new ConstraintSetAdaptor(((ObservationBlock)blk_).getConstraintSet());
		}
		return conSet;
	}

    /**
     * Returns time interval set
     * @return time interval set
     */		
	public TimeIntervalSetAPI getTimeIntervals()
	{
		TimeIntervalSetAdaptor timeIntSet = null;
		if(blk_ instanceof ObservationBlock)
		{
			// A block without time intervals yields null rather than an empty adaptor.
			if(((ObservationBlock)blk_).getTimeIntervals() != null)
			{
				timeIntSet = new TimeIntervalSetAdaptor(((ObservationBlock)blk_).getTimeIntervals());
			}
		}
		return timeIntSet;
	}

	public TemplateAPI getAcquisitionTemplate()
	{
		return getTemplateAt(0);
	}

    /**
     * Returns overall exposure time of a block
     * @return exposure time
     */	
	public float getExpTime()
	{
		return blk_.getExpTime();
	}

    /**
     * Returns execution time of a block
     * @return execution time
     */		
	public int getExecutionTime()
	{
		return blk_.getExecutionTime();
	}
}
