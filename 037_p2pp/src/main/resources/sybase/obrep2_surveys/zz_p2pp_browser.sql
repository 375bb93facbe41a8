-- The tables of P2PP's database browser (p2pp.gui.dbb.CheckOutDbb, P2ppDbConstants) that its first
-- query reads: the OBs, their nodes, the nodes' edges to their containers and the runs' users. The
-- browser's engine joins them by their foreign keys. demo's OBs in run 110.A-0001(A).
CREATE TABLE sched_nodes (
    node_id INT PRIMARY KEY,
    status CHAR(1)
);
CREATE TABLE obs_blocks (
    ob_id INT PRIMARY KEY,
    sched_rep_id INT REFERENCES sched_rep (sched_rep_id),
    item_name VARCHAR(64),
    type CHAR(1),
    status CHAR(1),
    execution_time INT,
    last_mod_date INT
);
CREATE TABLE obs_block_nodes (
    node_id INT PRIMARY KEY REFERENCES sched_nodes (node_id),
    ob_id INT REFERENCES obs_blocks (ob_id),
    user_priority INT
);
-- a node's container (parent_type G, T or C); none for an OB directly in its run
CREATE TABLE sched_edges (
    node_id INT REFERENCES sched_nodes (node_id),
    parent_id INT,
    parent_type CHAR(1)
);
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
INSERT INTO sched_nodes VALUES (400101, 'N');
INSERT INTO sched_nodes VALUES (400102, 'N');
INSERT INTO obs_blocks VALUES (400201, 3001, 'M42 deep field', 'O', 'P', 1800, 0);
INSERT INTO obs_blocks VALUES (400202, 3001, 'Trapezium spectra', 'O', 'D', 2400, 0);
INSERT INTO obs_block_nodes VALUES (400101, 400201, 1);
INSERT INTO obs_block_nodes VALUES (400102, 400202, 1);
INSERT INTO sched_edges VALUES (400101, NULL, NULL);
INSERT INTO sched_edges VALUES (400102, NULL, NULL);
