/*
 * Links a cycle to a country by wrapping a ProposalCountry and adding PI and CoI acceptance flags.
 * The id, name and code accessors read and write the wrapped country, so all three share its
 * state. Two instances are equal when their country codes match; the id, the name and the flags
 * are ignored.
 */
package org.renvivel.ohs.domain.phase1;

/**
 * A cycle is related to a country by this entity.
 * This is needed in order to remove the unique id constraint on the countryCode field in {@link ProposalCountry}
 * 
 */
public class CycleCountries {

		/**
		 * Each instance starts with its own fresh ProposalCountry, so the delegating accessors
		 * have something to write into. The exception is after setProposalCountry(null).
		 */
		private  ProposalCountry proposalCountry=new ProposalCountry();
		/**
		 * Both flags start as FALSE rather than null, but their setters accept null.
		 */
		private Boolean isPiAccepted=Boolean.FALSE;
		private Boolean isCoIAccepted=Boolean.FALSE;
		
	public Integer getCountryId() {
			
			return this.proposalCountry.getId();
		}
		public void setCountryId(Integer id) {
			this.proposalCountry.setId(id);
		}

		public String getName() {
			return this.proposalCountry.getName();
		}

		public void setName(String name) {
			this.proposalCountry.setName(name);
		}

		public String getCountryCode() {
			return this.proposalCountry.getCode();
		}

		public void setCountryCode(String countryCode) {
		
			this.proposalCountry.setCode(countryCode);
		}
		
		public Boolean getIsPiAccepted() {
			return isPiAccepted;
		}
		public void setIsPiAccepted(Boolean isPiAccepted) {
			this.isPiAccepted = isPiAccepted;
		}
		
		public Boolean getIsCoIAccepted() {
			return isCoIAccepted;
		}
		public void setIsCoIAccepted(Boolean isCoIAccepted) {
			this.isCoIAccepted = isCoIAccepted;
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// A null code gives 31. Otherwise the result is 31 plus the wrapped ProposalCountry's
			// own hashCode.
			result = prime * result + ((this.proposalCountry.getCode() == null) ? 0 : this.proposalCountry.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final CycleCountries other = (CycleCountries) obj;
			// Only the country code is compared; two entries whose codes are both null count as
			// equal.
			if (this.proposalCountry.getCode() == null) {
				if (other.proposalCountry.getCode() != null)
					return false;
			} else if (!this.proposalCountry.getCode().equals(other.proposalCountry.getCode()))
				return false;
			return true;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// Only the id and the code are printed; the name and the flags are left out.
			builder.append("CycleCountries: id = ").append(this.proposalCountry.getId());
			builder.append(", countryCode = ").append(this.proposalCountry.getCode());
			return builder.toString();
		}
		public ProposalCountry getProposalCountry() {
			return proposalCountry;
		}
		/**
		 * Swapping this object changes what every delegating accessor, equals and hashCode read.
		 */
		public void setProposalCountry(ProposalCountry proposalCountry) {
			this.proposalCountry = proposalCountry;
		}
	
}
