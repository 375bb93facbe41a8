-- Sybase database obrep2 (the Phase 2 observation-block repository): the finding charts of the
-- observing runs, as UpdateFCS and FindingChartsDBIO (013_ohs) read and write them.
CREATE TABLE finding_charts (
    fc_id         BIGINT        NOT NULL PRIMARY KEY,
    run_id        BIGINT        NOT NULL,
    fc_name       VARCHAR(64)   NOT NULL,
    fc_type       VARCHAR(16),
    fc_checksum   BIGINT,
    fc_data       VARBINARY,
    fc_notes      VARCHAR(255),
    observatory   VARCHAR(16),
    last_mod_date BIGINT
);

INSERT INTO finding_charts (fc_id, run_id, fc_name, fc_type, fc_checksum, fc_data, observatory, last_mod_date) VALUES
    (1001, 60001, 'NGC 253 field', 'JPEG', 0, X'', 'P', 0),
    (1002, 60001, 'NGC 1316 field', 'JPEG', 0, X'', 'P', 0),
    (1003, 60002, 'M 42 field', 'JPEG', 0, X'', 'P', 0);

-- The masks of the multi-object spectroscopy observation blocks, as MaskTracker's
-- MaskQueueManager and MaskDBIO (013_ohs) read and change them. Status codes: see dfs.Mask.
CREATE TABLE masks (
    mask_id       BIGINT        NOT NULL PRIMARY KEY,
    ob_id         BIGINT        NOT NULL,
    ts_index      INT           NOT NULL,
    adp_index     INT           NOT NULL,
    mask_naid     VARCHAR(32)   NOT NULL,
    mask_name     VARCHAR(64),
    bar_code      VARCHAR(16)   NOT NULL,
    mask_slot_num INT,
    mask_status   CHAR(1)       NOT NULL,
    adm_file      VARCHAR(255),
    exec_count    INT           DEFAULT 0
);

INSERT INTO masks (mask_id, ob_id, ts_index, adp_index, mask_naid, mask_name, bar_code, mask_slot_num, mask_status, adm_file, exec_count) VALUES
    (2001, 300101, 1, 0, 'NAID-0001', 'NGC 253 slit mask 1', '10001', 1, 'M', 'ngc253_1.adm', 0),
    (2002, 300101, 1, 1, 'NAID-0002', 'NGC 253 slit mask 2', '10002', 2, 'M', 'ngc253_2.adm', 0),
    (2003, 300102, 1, 0, 'NAID-0003', 'Fornax A slit mask', '10003', 3, 'K', 'fornax_1.adm', 0),
    (2005, 300104, 1, 0, 'NAID-0005', 'M 42 slit mask', '10005', 4, 'M', 'm42_1.adm', 0),
    (2004, 300103, 1, 0, 'DUMMY', 'Dummy mask', '-99', -99, 'Z', NULL, 0);
