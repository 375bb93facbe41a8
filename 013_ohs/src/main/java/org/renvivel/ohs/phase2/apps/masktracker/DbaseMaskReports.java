package org.renvivel.ohs.phase2.apps.masktracker;

/**
 * Data structures for reports of masks attached to OB's.
 */
public class DbaseMaskReports {

    // ---> Inner Class.
    /**
     * Stores the information on an OB and it's attached masks.
     */
    public static class MaskInfo {

        /** ob id. */
        private long obId_;

        /** naid of mask (mask type.) */
        private String naid_;

        /** actual mask id. */
        private String maskId_;

        /** sometimes we get a parameter value instead of a maskId. */
        private String paramValue_;

        /**
         * default constructor.
         */
        public MaskInfo() {
        }

        /**
         * Sets the naid (mask type).
         *
         * @param naid naid (mask type).
         */
        public void setNaid(String naid) {
            // The setters assign without any checks, so null and empty strings are stored as
            // given.
            this.naid_ = naid;
        }

        /**
         * Sets the mask id.
         *
         * @param maskId mask id.
         */
        public void setMaskId(String maskId) {
            this.maskId_ = maskId;
        }

        /**
         * Sets the parameter value (mask value of some sort.)
         *
         * @param paramValue param value.
         */
        public void setParamValue(String paramValue) {
            // Nothing here prevents both a mask id and a parameter value being set on the same
            // record.
            this.paramValue_ = paramValue;
        }

        /**
         * Sets the OB id.
         *
         * @param obId OB id.
         */
        public void setObId(long obId) {
            this.obId_ = obId;
        }

        /**
         * Gets the mask id.
         *
         * @return maskId mask id.
         */
        public String getMaskId() {
            return maskId_;
        }

        /**
         * Gets the naid (mask type).
         *
         * @return naid (mask type).
         */
        public String getNaid() {
            return naid_;
        }

        /**
         * Gets mask parameter value.
         *
         * @return mask parameter value.
         */
        public String getParamValue() {
            return paramValue_;
        }

        /**
         * ToString() method for MaskInfo.
         *
         * @return string version.
         */
        public String toString() {
            // Fields that were never set print as "null" through string concatenation, and an OB
            // id that was never set prints as 0.
            StringBuffer buf = new StringBuffer();
            buf.append("Ob id " + obId_);
            buf.append(" Mask Id " + maskId_);
            buf.append(" Mask Naid " + naid_);
            buf.append(" Mask Parameter Value " + paramValue_);

            return buf.toString();
        }
    } // end MaskInfo
}
