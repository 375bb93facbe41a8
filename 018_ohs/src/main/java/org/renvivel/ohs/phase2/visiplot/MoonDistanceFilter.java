package org.renvivel.ohs.phase2.visiplot;

	/**
	 * A simple filter which yields 1 if the value is >= the constraint
	 * distance from the moon, 0 otherwise.
	 *  
	 */
	public class MoonDistanceFilter extends PCFPlotterFilter 
	{
		/**
		 * Compared inclusively: a value equal to the constraint passes.
		 */
		private double constraint_;
		
		public MoonDistanceFilter( double constraint ) {
			super();
			setConstraint( constraint );
		}

		public double getContraint() {
			return constraint_;
		}

		public void setConstraint( double constraint_ ) {
			this.constraint_ = constraint_;
		}
		
		public double input( PCFInterval candidate ) 
			throws PCFPlotterFilter.ValueRejectedException 
		{
			// The candidate value is taken as the Moon distance in the same unit as the
			// constraint.
			return ( candidate.getValue() >= constraint_ ? 1.0 : 0.0 );
		}
	}
