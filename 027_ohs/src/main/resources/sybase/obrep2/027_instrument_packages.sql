-- The instrument packages the P2PP client downloads through the AppServer (InstrumentPackageDBIO:
-- one zip per instrument and version, extracted into the client's IP cache) and the periods each
-- package serves. FORS1 v80.0 (ip/FORS1-80.0.zip: its default.isf and constraints/constraints.xsd)
-- is the package of adams's run 067.C-0008.
CREATE TABLE instrument_packages (
    inst_name    VARCHAR(16) NOT NULL,
    version      DECIMAL(8,2) NOT NULL,
    added_by     VARCHAR(32),
    added_date   INT,
    comment      VARCHAR(255),
    inst_package VARBINARY(1000000)
);
CREATE TABLE ip_periods (
    inst_name VARCHAR(16) NOT NULL,
    version   DECIMAL(8,2) NOT NULL,
    period    INT NOT NULL
);
INSERT INTO instrument_packages (inst_name, version, added_by, added_date, comment, inst_package)
    VALUES ('FORS1', 80.0, 'ipadmin', 983448000, 'FORS1 package', FILE_READ('classpath:ip/FORS1-80.0.zip'));
INSERT INTO ip_periods (inst_name, version, period) VALUES ('FORS1', 80.0, 67);
