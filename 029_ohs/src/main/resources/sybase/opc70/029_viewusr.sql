-- What ViewUSR reads of the opc70 database besides the users of 024_ohs.sql (which runs first):
-- the users' names and flags, the cycles, the affiliations per cycle, the proposals they are
-- P.I. (pi_flag 0) or Co-I. of, and the referee roles.
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS item_name VARCHAR(32);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS surname VARCHAR(64);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS item_password VARCHAR(32);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS ignored INT DEFAULT 0;
ALTER TABLE user_affiliations ADD COLUMN IF NOT EXISTS cycle_id INT;
ALTER TABLE user_affiliations ADD COLUMN IF NOT EXISTS period INT;
ALTER TABLE user_affiliations ADD COLUMN IF NOT EXISTS affiliation VARCHAR(255);
ALTER TABLE user_affiliations ADD COLUMN IF NOT EXISTS accessed_letter INT;
CREATE TABLE IF NOT EXISTS cycles (
    id            INT PRIMARY KEY,
    label         VARCHAR(16),
    period        INT
);
CREATE TABLE IF NOT EXISTS obs_programmes (
    id            INT PRIMARY KEY,
    proposalID    VARCHAR(20),
    cycle_id      INT,
    period        INT,
    ignored       INT DEFAULT 0,
    title         VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS proposed (
    programme_id  INT,
    user_id       INT,
    pi_flag       INT
);
CREATE TABLE IF NOT EXISTS referees (
    cycle_id      INT,
    user_id       INT,
    panel         VARCHAR(4),
    opc_subpanel  INT,
    email         VARCHAR(64),
    acronym       VARCHAR(16),
    opc_member    INT,
    chair         INT
);

UPDATE eso_users SET surname = surname_dl, item_name = SUBSTRING(surname_dl, 1, 1) || '.', item_password = '';
UPDATE user_affiliations SET cycle_id = 1, period = 70, affiliation = 'Observatory of ' || country_code;
INSERT INTO cycles VALUES (1, 'P70', 70);
INSERT INTO obs_programmes VALUES (1, '070.A-0001', 1, 70, 0, 'Dust in nearby galaxies'),
    (2, '070.B-0002', 1, 70, 0, 'Quasar absorption lines'),
    (3, '070.C-0003', 1, 70, 0, 'Variable stars in globular clusters');
INSERT INTO proposed VALUES (1, 101, 0), (1, 105, 1), (2, 104, 0), (2, 108, 1), (3, 106, 0), (3, 107, 1);
INSERT INTO referees VALUES (1, 106, 'A', 1, 'schmidt@example.org', 'HS', 1, 1),
    (1, 107, 'B', 1, 'silva@example.org', 'PS', 1, 0);
