-- The OPC tables the older ohs.phrs model reads (EsoUser, OpcReferee, ObsProgramme, ObsRun,
-- OpcSubpanel, ProgDistributionManagerImpl), next to 012's users: their referee columns, the
-- period and affiliation of each affiliation, and three programmes of period 66, panel A (in OPC
-- subpanels 1, 2, 1).
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS item_name VARCHAR(32) DEFAULT '';
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS surname VARCHAR(64) DEFAULT '';
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS item_password VARCHAR(32) DEFAULT '';
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS ignored INT DEFAULT 0;
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS referee_acronym VARCHAR(8) DEFAULT '';
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS panel VARCHAR(4) DEFAULT '';
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS chair INT DEFAULT 0;
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS opc_subpanel INT;
ALTER TABLE user_affiliations ADD COLUMN IF NOT EXISTS period INT DEFAULT 66;
ALTER TABLE user_affiliations ADD COLUMN IF NOT EXISTS affiliation VARCHAR(128) DEFAULT '';
UPDATE eso_users SET surname = surname_dl;
UPDATE eso_users SET referee_acronym = 'MR', panel = 'A', chair = 1, opc_subpanel = 1 WHERE id = 105;
UPDATE eso_users SET referee_acronym = 'HS', panel = 'A', chair = 0, opc_subpanel = 2 WHERE id = 106;
CREATE TABLE obs_programmes (
    id            INT PRIMARY KEY,
    period        INT,
    panel         VARCHAR(4),
    subpanel      VARCHAR(4),
    opc_subpanel  INT,
    proposalID    VARCHAR(20),
    title         VARCHAR(255),
    ignored       INT DEFAULT 0,
    key_prog      INT DEFAULT 0,
    obs_runs_num  INT,
    gto           INT DEFAULT 0
);
CREATE TABLE obs_runs (
    id            INT PRIMARY KEY,
    programme_id  INT,
    tel_code      VARCHAR(16)
);
CREATE TABLE proposed (
    user_id       INT,
    programme_id  INT,
    pi_flag       INT
);
CREATE TABLE rated (
    user_id       INT,
    run_id        INT,
    pr_flag       INT
);
INSERT INTO obs_programmes (id, period, panel, subpanel, opc_subpanel, proposalID, title, obs_runs_num) VALUES
    (1, 66, 'A', '1', 1, '066.A-0001', 'Dust in nearby galaxies', 1),
    (2, 66, 'A', '1', 2, '066.A-0002', 'Variable stars in globular clusters', 1),
    (3, 66, 'A', '1', 1, '066.A-0003', 'Brown dwarfs in young clusters', 1);
INSERT INTO obs_runs VALUES (11, 1, 'UT1'), (21, 2, 'UT2'), (31, 3, 'UT1');
INSERT INTO proposed VALUES (101, 1, 0), (105, 1, 1), (104, 2, 0), (106, 3, 0);
