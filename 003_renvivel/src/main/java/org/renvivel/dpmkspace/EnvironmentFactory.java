package org.renvivel.dpmkspace;

/**
 * Environment factory.
 * 
 * <p>
 * Create the appropriate environment.
 */
public class EnvironmentFactory {
	
	/**
	 * Create the environment using an type.
	 * 
	 * @param environmentType the environment type
	 */
	public static Environment createEnvironment(EnvironmentType environmentType) 
			throws DPMSException
	{
		
		Environment environment = null;
		
		// A type with no case here leaves the result null.
		switch (environmentType) {
			case DISK:
				environment = new DISKEnvironment();
				break;
			case DT:
				environment = new DTEnvironment();
				break;
			case OLAS:
				environment = new OLASEnvironment();
				break;
		}
		
		return environment;
		
	}

}
