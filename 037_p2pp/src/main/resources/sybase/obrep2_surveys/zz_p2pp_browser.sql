-- The tables of P2PP's database browser (p2pp.gui.dbb.CheckOutDbb, P2ppDbConstants) that its first
-- query reads: the OBs, their nodes, the nodes' edges to their containers (none for an OB directly in
-- its run) and the runs' users. The first four are views of the repository's tables (037_p2pp_obs.sql),
-- which check-in writes and check-out takes the nodes out of; the browser's engine joins them as
-- P2PP's context tells it (remoteDbbSqlEngine), the others by their foreign keys.
CREATE VIEW sched_nodes AS SELECT node_id, status FROM sched_node;
CREATE VIEW obs_blocks AS SELECT ob_id, sched_rep_id, item_name, ob_type AS type, status,
    exposure_time AS execution_time, last_mod_date FROM obs_blk;
CREATE VIEW obs_block_nodes AS SELECT node_id, ob_id, user_priority FROM sched_node WHERE node_type = 'O';
CREATE VIEW sched_edges AS SELECT n.node_id, e.parent_id, e.parent_type
    FROM sched_node n LEFT JOIN sched_edge e ON e.node_id = n.node_id;
CREATE TABLE sched_rep_permissions (
    sched_rep_id INT REFERENCES sched_rep (sched_rep_id),
    username VARCHAR(64),
    progid VARCHAR(32),
    last_name VARCHAR(64),
    period INT,
    permission_type VARCHAR(16)
);
INSERT INTO sched_rep_permissions VALUES (3001, 'demo', '110.A-0001(A)', 'Demo', 110, 'OWNER');
INSERT INTO sched_rep_permissions VALUES (3002, 'demo', '110.A-0001(B)', 'Demo', 110, 'OWNER');
