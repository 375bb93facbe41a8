-- Sybase database obrep2: the channel (adp_index) of each OB-mask link, as MaskTracker's queue
-- browsers and execution sequences show it, and a third NGC 253 mask, pending manufacture (runs after
-- 013_ohs_masktracker.sql, which makes obsblk_masks).
ALTER TABLE obsblk_masks ADD COLUMN IF NOT EXISTS adp_index INT;
INSERT INTO masks (mask_id, ob_id, ts_index, adp_index, mask_naid, mask_name, bar_code, mask_slot_num, mask_status, adm_file, exec_count) VALUES
    (2021, 300101, 1, 2, 'NAID-0021', 'NGC 253 slit mask 3', '10021', 21, 'Q', 'ngc253_3.adm', 0);
INSERT INTO obsblk_masks (ob_id, mask_id) VALUES (300101, 2021);
UPDATE obsblk_masks SET adp_index = (SELECT m.adp_index FROM masks m WHERE m.mask_id = obsblk_masks.mask_id);
