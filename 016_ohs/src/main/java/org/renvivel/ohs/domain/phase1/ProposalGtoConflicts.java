/*
 * Holds one record that links a gtoId, summaryId and targetId to a target distance and an
 * exposure-time ratio. The three ids sit in the nested Id, and the outer object's equals and
 * hashCode defer entirely to that Id. The two measures never affect identity.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ProposalGtoConflicts  {


    /**
     * A three-part key. equals and hashCode cover all three ids through the commons-lang builders,
     * which treat nulls safely and use the same 17/37 seeds.
     */
    public static class Id implements Serializable {

		private static final long serialVersionUID = -222097747955521032L;
		private Integer gtoId;
		private Long summaryId;
		private Short targetId;

		@Override
		public boolean equals(Object value) {
			if (this == value)
				return true;
			if (!(value instanceof Id))
				return false;
			Id rhs = (Id) value;
			return new EqualsBuilder()
					.append(this.gtoId, rhs.gtoId)
					.append(this.summaryId, rhs.summaryId)
					.append(this.targetId, rhs.targetId)
					.isEquals();
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder(17, 37)
					.append(this.gtoId)
					.append(this.summaryId)
					.append(this.targetId)
					.toHashCode();
		}

		public Integer getGtoId() {
			return gtoId;
		}

		public void setGtoId(Integer value) {
			this.gtoId = value;
		}

		public Long getSummaryId() {
			return summaryId;
		}

		public void setSummaryId(Long value) {
			this.summaryId = value;
		}

		public Short getTargetId() {
			return targetId;
		}

		public void setTargetId(Short value) {
			this.targetId = value;
		}

	}

	private Id id;
	private Integer targetsDistance;
	private BigDecimal exptimeRatio;
	


	/**
	 * Only id is compared, so two objects whose ids are both null are equal. targetsDistance and
	 * exptimeRatio play no part.
	 */
	@Override
	public boolean equals(Object value) {
		if (this == value)
			return true;
		if (!(value instanceof ProposalGtoConflicts))
			return false;
		ProposalGtoConflicts rhs = (ProposalGtoConflicts) value;
		return new EqualsBuilder().append(this.id, rhs.id).isEquals();

	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(this.id).toHashCode();
	}


    public Id getId() {
		return this.id;
	}

	public void setId(Id value) {
		this.id = value;
	}

    

    public Integer getTargetsDistance() {
		return targetsDistance;
	}

	public void setTargetsDistance(Integer value) {
		this.targetsDistance = value;
	}
	 
    public BigDecimal getExptimeRatio() {
		return this.exptimeRatio;
	}
    
    public void setExptimeRatio(BigDecimal value) {
		this.exptimeRatio = value;
	}





}
