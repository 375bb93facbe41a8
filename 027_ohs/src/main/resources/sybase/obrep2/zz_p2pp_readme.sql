-- Sybase database obrep2: the readme P2PP checks in through the AppServer (ReadmeFileDBIO.write) and the
-- OT reads back (ReadmeFileDBIO.read): the run's readme (its attributes as XML, status, version, package
-- version), the attribute changes of a later check-in (readme_history, names in readme_attribute_name),
-- and the user support (USD) staff in charge of the run, mailed at check-in (none here, so no mail), and
-- their notes on the run.
ALTER TABLE readme ADD COLUMN IF NOT EXISTS status CHAR(1);
ALTER TABLE readme ADD COLUMN IF NOT EXISTS version INT;
ALTER TABLE readme ADD COLUMN IF NOT EXISTS readme_data VARCHAR(16000);
ALTER TABLE readme ADD COLUMN IF NOT EXISTS email_address VARCHAR(64);
ALTER TABLE readme ADD COLUMN IF NOT EXISTS ip_version REAL;
ALTER TABLE readme ADD COLUMN IF NOT EXISTS last_mod_date INT;
CREATE TABLE IF NOT EXISTS readme_attribute_name (
    readme_attribute_name_id  INT NOT NULL PRIMARY KEY,
    readme_attribute_name     VARCHAR(64),
    readme_attribute_label    VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS readme_history (
    run_id                    INT NOT NULL,
    readme_history_id         INT,
    readme_attribute_name_id  INT,
    event_time                INT,
    version                   INT,
    data_type                 CHAR(1),
    change_status             CHAR(1),
    data_value_new            VARCHAR(16000),
    data_value_old            VARCHAR(16000)
);
CREATE TABLE IF NOT EXISTS run_states (
    run_id      INT NOT NULL,
    cs_acronym  VARCHAR(8),
    run_state   VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS usg_staff (
    cs_acronym  VARCHAR(8),
    email       VARCHAR(64),
    firstname   VARCHAR(32),
    lastname    VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS usg_support_notes (
    run_id           INT NOT NULL,
    log_time         INT,
    support_history  VARCHAR(1000)
);
