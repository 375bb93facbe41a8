-- The instrument packages P2PP 3 and VOT download from the repository when a run's package is
-- not in the local INSTRUMENTS.DIRECTORY (hibernate/Instrument.hbm.xml: one zip per instrument
-- and version, extracted there). FORS2 v110.0 (ip/FORS2-110.0.zip: default.isf,
-- constraints/constraints.xsd, FORS2_img_acq.tsf, FORS2_img_obs_crsplit.tsf, evm/evm1.tcl, exectime/exec_FORS2.tcl) is the package of
-- demo's run 110.A-0001(A).
CREATE TABLE instrument_package (
    inst_name VARCHAR(32) NOT NULL,
    version NUMERIC(6,2) NOT NULL,
    inst_package VARBINARY(16777216),
    PRIMARY KEY (inst_name, version)
);
INSERT INTO instrument_package (inst_name, version, inst_package)
    VALUES ('FORS2', 110.0, FILE_READ('classpath:ip/FORS2-110.0.zip'));
