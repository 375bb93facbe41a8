-- The defined OBs 302001 and 302002 (in queue 201 of obrep2), whose status the 020 OT's change-status
-- action (actions.ChangeStatusPerformer) reads and writes through the data access layer: both in the
-- folder 302000 of run 11 (its schedule report 1011 in opc70), which the change takes whole.
INSERT INTO obs_blk (ob_id, user_id, item_name, sched_rep_id, status, ob_type, obs_comments, user_comments, calibration_req, last_mod_date) VALUES
    (302001, 2, 'NGC 300 imaging', 1011, 'D', 'O', '', '', '', 0),
    (302002, 2, 'NGC 300 flats', 1011, 'D', 'O', '', '', '', 0);
INSERT INTO sched_node (node_id, node_type, sched_rep_id, status, name, permission_type, ob_id, user_priority) VALUES
    (302000, 'F', 1011, 'I', 'NGC 300', NULL, NULL, NULL),
    (302011, 'O', 1011, 'I', NULL, NULL, 302001, 1),
    (302012, 'O', 1011, 'I', NULL, NULL, 302002, 1);
INSERT INTO sched_edge (edge_id, node_id, parent_id, edge_index, parent_type) VALUES
    (302011, 302011, 302000, 0, 'F'),
    (302012, 302012, 302000, 1, 'F');
-- OB 302001 is a FORS2 OB of instrument package 110.0 (its night report reads the package's
-- constraints; the package is downloaded from instrument_package, as P2PP's demo run's).
INSERT INTO obs_description (ob_id, instrument, ipversion, item_name) VALUES (302001, 'FORS2', 110.0, 'NGC 300 imaging');
INSERT INTO instrument_package (inst_name, version, inst_package)
    VALUES ('FORS2', 110.0, FILE_READ('classpath:ip/FORS2-110.0.zip'));
