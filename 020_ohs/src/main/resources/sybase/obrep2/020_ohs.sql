-- Sybase database obrep2: the OT's audit records, as AuditToDB writes and reads them and
-- AuditView (020_ohs) browses them. date: epoch milliseconds.
CREATE TABLE auditData (
    date             BIGINT        NOT NULL,
    title            VARCHAR(64),
    appname          VARCHAR(32),
    username         VARCHAR(32),
    description      VARCHAR(255),
    description_long VARCHAR(2000)
);
