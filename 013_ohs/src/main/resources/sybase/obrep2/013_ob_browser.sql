-- Sybase database obrep2: the columns the OT's finding-chart browser (FindingChartBrowser over
-- BrowserConfig) selects and joins on. The run tables (sched_rep, eso_users) stand in the run
-- database; a configuration may name obrep2 for both.
CREATE TABLE IF NOT EXISTS obs_blocks (
    ob_id         INT          NOT NULL PRIMARY KEY,
    sched_rep_id  INT,
    type          CHAR(1)
);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS status CHAR(1);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS item_name VARCHAR(64);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS execution_time INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS userPriority INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS run_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS tp_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS cs_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS user_id INT;

CREATE TABLE IF NOT EXISTS finds_view (
    ob_id    INT          NOT NULL,
    fc_name  VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS obs_descriptions (
    od_id       INT          NOT NULL PRIMARY KEY,
    instrument  VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS target_packages (
    tp_id  INT          NOT NULL PRIMARY KEY,
    ra     DOUBLE,
    dec    DOUBLE
);

CREATE TABLE IF NOT EXISTS constraint_sets (
    cs_id             INT          NOT NULL PRIMARY KEY,
    seeing            DOUBLE,
    airmass           DOUBLE,
    sky_transparency  VARCHAR(16),
    fli               DOUBLE,
    moon_distance     INT,
    strehl_ratio      DOUBLE
);

CREATE TABLE IF NOT EXISTS online_execution_sequence (
    ob_id     INT          NOT NULL,
    hostname  VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS sched_rep (
    id      INT          NOT NULL PRIMARY KEY,
    run_id  INT,
    progid  VARCHAR(20)
);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS rank_class CHAR(1);

CREATE TABLE IF NOT EXISTS eso_users (
    id          INT          NOT NULL PRIMARY KEY,
    surname_dl  VARCHAR(64)
);
