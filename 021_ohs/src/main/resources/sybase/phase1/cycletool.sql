-- What CycleTool reads of the Phase 1 database besides ViewPro's (the 029_ohs*.sql files run
-- first): the columns of a cycle it shows and edits, the steps, a cycle's properties (key and
-- space-separated values) and offered telescope/instrument pairs, the instruments, and the
-- logins and roles of the login dialog. Cycle P67 is in its proposal submission step.
ALTER TABLE cycles ADD COLUMN description VARCHAR(255);
ALTER TABLE cycles ADD COLUMN step_id INT;
ALTER TABLE cycles ADD COLUMN counter INT;
ALTER TABLE cycles ADD COLUMN submission DATETIME;
ALTER TABLE cycles ADD COLUMN date_start DATETIME;
ALTER TABLE cycles ADD COLUMN date_end DATETIME;
CREATE TABLE steps (
    id            INT PRIMARY KEY,
    label         VARCHAR(64)
);
CREATE TABLE cycle_prop (
    cycle_id      INT,
    cycle_key     VARCHAR(64),
    cycle_values  VARCHAR(1024)
);
CREATE TABLE opc_instruments (
    id            INT PRIMARY KEY,
    code          VARCHAR(16),
    tel           VARCHAR(16),
    url           VARCHAR(255)
);
CREATE TABLE offered (
    cycle_id           INT,
    telescope_code     VARCHAR(16),
    instrument_code    VARCHAR(16),
    opc_instruments_id INT
);
CREATE TABLE users_view (
    login         VARCHAR(20),
    password      VARCHAR(30)
);
CREATE TABLE eso_users_roles (
    login         VARCHAR(20),
    letters_role  VARCHAR(20)
);

UPDATE cycles SET description = 'Period 67 call', step_id = 1, counter = 3,
    date_start = '2001-04-01 00:00:00', date_end = '2001-09-30 23:59:59' WHERE id = 1;
INSERT INTO cycles (id, label, period, description, step_id, counter) VALUES
    (2, 'P68', 68, 'Period 68 call', 10, 0);
INSERT INTO steps VALUES (1, 'Proposal Submission'), (2, 'Referee Distribution'), (3, 'Report Cards'),
    (4, 'Preliminary Classification'), (5, 'Review Classification'), (6, 'Panel Meetings'),
    (7, 'Comment Cards'), (8, 'Long Term Scheduling'), (9, 'Scheduling'), (10, 'Cycle Closed'),
    (103, 'Test Cycle');
INSERT INTO cycle_prop VALUES
    (1, 'countries', 'DE FR IT'),
    (1, 'validMonths', 'Oct Nov Dec'),
    (1, 'interf_instruments', 'MIDI'),
    (1, 'baselines.MIDI', 'UT1-UT2 UT3-UT4'),
    (1, 'lambdacouples.MIDI', 'N');
INSERT INTO opc_instruments VALUES (1, 'FORS1', 'UT1', NULL), (2, 'UVES', 'UT2', NULL),
    (3, 'EFOSC2', '3.6', NULL), (4, 'MIDI', 'VLTI', NULL);
INSERT INTO offered VALUES (1, 'UT1', 'FORS1', 1), (1, 'UT2', 'UVES', 2), (1, 'VLTI', 'MIDI', 4);
INSERT INTO users_view VALUES ('jdoe', 'secret');
INSERT INTO eso_users_roles VALUES ('jdoe', 'visas');
INSERT INTO cycle_prop VALUES (2, 'countries', 'DE');
