-- Sybase database obrep2: a third NGC 253 mask, pending manufacture, linked to its OB (runs after
-- 013_ohs_masktracker.sql, which makes obsblk_masks).
INSERT INTO masks (mask_id, ob_id, ts_index, adp_index, mask_naid, mask_name, bar_code, mask_slot_num, mask_status, adm_file, exec_count) VALUES
    (2021, 300101, 1, 2, 'NAID-0021', 'NGC 253 slit mask 3', '10021', 21, 'Q', 'ngc253_3.adm', 0);
INSERT INTO obsblk_masks (ob_id, mask_id) VALUES (300101, 2021);
