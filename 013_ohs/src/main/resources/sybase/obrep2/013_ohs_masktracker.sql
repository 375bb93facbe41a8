-- Sybase database obrep2: which observation blocks use which masks, as MaskTracker's mask browser
-- (phase2.apps.masktracker.MaskBrowser) joins the masks (013_ohs.sql) with their OBs
-- (013_queues_ot.sql). Masks 2011-2013 are the browser's own: a mask pending insertion, one
-- stored and one inserted, all of the M 42 OB.
CREATE TABLE IF NOT EXISTS obsblk_masks (
    ob_id    INT          NOT NULL,
    mask_id  INT          NOT NULL
);

-- Sybase's mask ids are int: the browsers read them back as Integer.
ALTER TABLE masks ALTER COLUMN mask_id INT;

INSERT INTO masks (mask_id, ob_id, ts_index, adp_index, mask_naid, mask_name, bar_code, mask_slot_num, mask_status, adm_file, exec_count) VALUES
    (2011, 300104, 1, 1, 'NAID-0011', 'M 42 slit mask 2', '10011', 11, 'K', 'm42_2.adm', 0),
    (2012, 300104, 1, 2, 'NAID-0012', 'M 42 slit mask 3', '10012', 12, 'M', 'm42_3.adm', 0),
    (2013, 300104, 1, 3, 'NAID-0013', 'M 42 slit mask 4', '10013', 5, 'I', 'm42_4.adm', 1);

INSERT INTO obsblk_masks (ob_id, mask_id) VALUES
    (300101, 2001), (300101, 2002), (300102, 2003), (300104, 2005),
    (300104, 2011), (300104, 2012), (300104, 2013);
