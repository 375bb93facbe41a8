-- The finding-chart viewer (OT -Dfcviewer=true, "Finding Charts View"): OB 300101 read whole, as
-- the OT's handlers read it (DbaseHandlerCB, DbaseHandlerOD, DbaseHandlerTG, DbaseHandlerCS: the
-- columns they trim are not NULL, the sky transparency in its database form), its instrument
-- package FORS2 110.0 and its finding chart 1001 (finds). OB 300102, the other OB of queue 101, is read
-- whole the same way (the OT's visibility plot reads each selected OB whole).
UPDATE obs_blocks SET creation_date = '0', obsComments = '', userComments = '', local_storage_id = '0',
    last_mod_date = 0 WHERE ob_id = 300101;
UPDATE obs_descriptions SET user_id = 1, item_name = 'NGC 253 MOS', mode = 'IMG', item_description = '',
    local_storage_id = 0, ipversion = 110.0 WHERE od_id = 300101;
UPDATE target_packages SET user_id = 1, item_name = 'NGC 253', equinox = 'J2000', propRA = 0, propDec = 0,
    diffra = 0, diffdec = 0, mag = 8, comments = '', color = 0, epoch = '2000.0', obj_class = 'Galaxy',
    local_storage_id = 0 WHERE tp_id = 300101;
UPDATE constraint_sets SET user_id = 1, item_name = 'NGC 253 MOS', item_description = '', local_storage_id = 0,
    sky_transparency = '2CLR' WHERE cs_id = 300101;
INSERT INTO finds (fc_id, ob_id, observatory) VALUES (1001, 300101, 'P');
UPDATE obs_blocks SET creation_date = '0', obsComments = '', userComments = '', local_storage_id = '0',
    last_mod_date = 0 WHERE ob_id = 300102;
UPDATE obs_descriptions SET user_id = 1, item_name = 'Fornax A MOS', mode = 'IMG', item_description = '',
    local_storage_id = 0, ipversion = 110.0 WHERE od_id = 300102;
UPDATE target_packages SET user_id = 1, item_name = 'Fornax A', equinox = 'J2000', propRA = 0, propDec = 0,
    diffra = 0, diffdec = 0, mag = 9, comments = '', color = 0, epoch = '2000.0', obj_class = 'Galaxy',
    local_storage_id = 0 WHERE tp_id = 300102;
UPDATE constraint_sets SET user_id = 1, item_name = 'Fornax A MOS', item_description = '', local_storage_id = 0,
    sky_transparency = '3THN' WHERE cs_id = 300102;
-- Their templates (the FORS2 package's two, each with its one parameter): the acquisition (the OB's, index 0) and
-- one observation template (the description's, from index 1). The queue window's Execution Sequence takes an OB
-- only when it verifies, which an OB without templates does not.
INSERT INTO template_signatures (od_id, ts_index, item_name) VALUES (300101, 0, 'FORS2_img_acq'),
    (300101, 1, 'FORS2_img_obs_crsplit'), (300102, 0, 'FORS2_img_acq'), (300102, 1, 'FORS2_img_obs_crsplit');
INSERT INTO parameters (od_id, ts_index, param_index, type, subtype, item_name, "VALUE") VALUES
    (300101, 0, 0, 'N', 0, 'TEL.ROT.OFFANGLE', '0'), (300101, 1, 0, 'N', 0, 'DET.WIN1.UIT1', '30'),
    (300102, 0, 0, 'N', 0, 'TEL.ROT.OFFANGLE', '0'), (300102, 1, 0, 'N', 0, 'DET.WIN1.UIT1', '30');
