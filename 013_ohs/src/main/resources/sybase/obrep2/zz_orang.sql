-- The columns the ranking wizard (Orang) reads when it loads the OBs of the queues chosen.
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS repeats INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS creation_date INT;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS propRA DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS propDec DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS diffra DOUBLE;
ALTER TABLE target_packages ADD COLUMN IF NOT EXISTS diffdec DOUBLE;
CREATE TABLE IF NOT EXISTS time_intervals (
    ti_id           INT          NOT NULL,
    ti_index        INT          NOT NULL,
    start_interval  INT,
    end_interval    INT,
    preference      INT,
    ti_type         CHAR(1)
);
CREATE TABLE IF NOT EXISTS usg_file (
    run_id                 INT  NOT NULL,
    carryover_not_derived  BIT,
    pre_imaging            BIT,
    is_chilean             BIT,
    run_started            BIT,
    time_criti             BIT
);
