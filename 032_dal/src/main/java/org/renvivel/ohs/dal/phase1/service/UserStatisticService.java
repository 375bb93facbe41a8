package org.renvivel.ohs.dal.phase1.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.UserStatistic;
import org.renvivel.ohs.util.InstituteNameUtil;

/**
 * Business layer between the User interfaces (web, windows) and the dao
 */
public interface UserStatisticService {

	/**
	 * Lookup key under which this service is registered and fetched by name, so renaming it breaks
	 * every lookup that uses the old string.
	 */
	public static final String USER_SERVICE="userStatisticService";

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.UserStatisticService#findByProposalId(java.lang.Integer)
	 */
	public List<UserStatistic> findByProposalId(final Integer propId) throws ServiceException;

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.UserStatisticService#findById(java.lang.Long)
	 */
	public UserStatistic findById(final Long userId) throws ServiceException;

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.UserStatisticService#insertUser(org.renvivel.ohs.domain.phase1.UserStatistic)
	 */
	public void insertUser(final UserStatistic user) throws ServiceException;

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.UserStatisticService#findIsPiByAccountId(java.lang.Integer)
	 */
	public List<UserStatistic> findIsPiByAccountId(final Integer accountId) throws ServiceException;

	/**
	 * Find the users of the given cycle
	 * @param cycle The cycle
	 */
	public List<UserStatistic> findByCycle(Cycle cycle) throws ServiceException;

	/**
	 * Find the investigators of a proposal, split into PI and CoIs
	 * @param proposalId The proposal id
	 * @return The container with the PI and the CoIs
	 * @throws ServiceException
	 */
	public ProposalInvestigatorContainer findProposalInvestigators(Integer proposalId) throws ServiceException;

	/**
	 * Split a list of investigators into the PI and the CoIs
	 * @param proposalPIhandCOIsList The investigators of a proposal
	 * @return The container with the PI and the CoIs
	 */
	public ProposalInvestigatorContainer rearrangePiCoi(List<UserStatistic> proposalPIhandCOIsList);

	/**
	 * Holds the PI and the CoIs of a proposal together with their simplified institute names
	 */
	class ProposalInvestigatorContainer {

		/**
		 * The PI
		 */
		private UserStatistic pi;
		/**
		 * The CoI-list
		 */
		private List<UserStatistic> coiList;
		/**
		 * The Investigator List
		 */
		private List<UserStatistic> investigators;

        /**
         * All simplified institute names of the PI and the CoIs, kept sorted and free of
         * duplicates by the TreeSet.
         */
        private Set<String> institutes;

        /**
         * Simplified CoI institute names only, sorted and free of duplicates, so two CoIs from one
         * institute give one entry.
         */
        private Set<String> coiInstitutes;

		private String simplifyPiInst;

		/**
		 * Constructor
		 * @param pi The PI
		 * @param coiList The CoI-list
		 */
		public ProposalInvestigatorContainer(UserStatistic pi, List<UserStatistic> coiList) {
			// The list passed in is kept as the CoI list itself, so later changes to it by the
			// caller show through getCoiList.
			setPi(pi);
			setCoiList(coiList);
			// The investigator list is a new list holding the CoIs first and the PI last, so
			// adding to it does not touch coiList.
			investigators = new ArrayList<UserStatistic>(coiList);
			investigators.add(pi);
            this.institutes = new TreeSet<String>();
            this.coiInstitutes = new TreeSet<String>();
            // The PI must not be null here, and a null institution is passed straight to simplify.
            simplifyPiInst = InstituteNameUtil.simplify(pi.getInstitution());
            institutes.add(InstituteNameUtil.simplify(pi.getInstitution()));
            for (UserStatistic coi : coiList) {
                String simplify = InstituteNameUtil.simplify(coi.getInstitution());
                coiInstitutes.add(simplify);
            }
            // The PI name is added first, but the TreeSet orders by name, so it has no fixed
            // position in the result.
            institutes.addAll(coiInstitutes);
		}

		/**
		 * Set the coi-list
		 * @param coiList The coi-list
		 */
		void setCoiList(List<UserStatistic> coiList) {
			this.coiList = coiList;
		}

		/**
		 * Get the CoI list
		 * @return coiList The CoI-list
		 */
		public List<UserStatistic> getCoiList() {
			return coiList;
		}

		/**
		 * Set the Pi
		 * @param pi The Pi
		 */
		void setPi(UserStatistic pi) {
			this.pi = pi;
		}

		/**
		 * @return The Pi
		 */
		public UserStatistic getPi() {
			return pi;
		}

		/**
		 * The Investigator List
		 * @return The Investigator List
		 */
		public List<UserStatistic> getInvestigators() {
			return investigators;
		}

        public Set<String> getSimplifyInstitutes() {
            return institutes;

        }

        public Set<String> getSimplifyCoiInstitutes() {
            return coiInstitutes;
        }

        public String getPiSimplifyInstitution() {
            return simplifyPiInst;
        }
    }
}
