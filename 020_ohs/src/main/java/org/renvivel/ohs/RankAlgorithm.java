package org.renvivel.ohs;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.phase2.WeatherConstraint;
import org.renvivel.ohs.orang.OBScheduleInfoAdaptor;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangModel;

/**
 * The Interface RankAlgorithm.
 */
public interface RankAlgorithm {
	
	/** The log. */
	static Logger LOG = Logger.getLogger(RankAlgorithm.class);

	/**
	 * Sets the model.
	 * 
	 * @param model
	 *            the new model
	 */
	public abstract void setModel(OrangModel model);

	/**
	 * Execute.
	 * 
	 * @return the list
	 */
	public abstract List<OBScheduleInfoAdaptor> execute(List<OBScheduleInfoAdaptor> inList);

	/**
	 * Implementations adjust the container's OB properties using the given percentage and weather
	 * constraint.
	 */
	void reorganizeObProperties(ObDataContainer obDataContainer,
			Double acceptablePerc,
			WeatherConstraint weatherConstraint);

	/**
	 * Label used to identify the algorithm.
	 */
	public String getAlgorithmName();

	/**
	 * Implementations do their setup here.
	 */
	public abstract void init(); 

}
