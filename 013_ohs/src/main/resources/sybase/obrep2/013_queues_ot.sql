-- Two queues of user 1 (the OT's login) with three observation blocks of the runs 11 and 31 (their
-- programme, rank class, telescope in phase1.sched_rep), as the OT (phase2.apps.ot.gui.OT) lists
-- and opens them. RA and Dec are stored as the browsers read them (milliarcseconds; RA as
-- milliseconds of time times 15; the moon distance too), execution times in seconds. Status codes: see dfs.ObservationBlock.
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS obs_grade CHAR(1);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS ti_id INT;
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS userComments VARCHAR(255);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS inst_comments VARCHAR(255);
ALTER TABLE online_execution_sequence ADD COLUMN IF NOT EXISTS sequence INT;

INSERT INTO target_packages (tp_id, ra, dec) VALUES
    (300101, 42795000, -91038000),
    (300102, 182425500, -133950000),
    (300104, 301759500, -19408000);
INSERT INTO constraint_sets (cs_id, seeing, airmass, sky_transparency, fli, moon_distance, strehl_ratio) VALUES
    (300101, 0.8, 1.5, 'CLR', 0.5, 108000000, 0),
    (300102, 1.0, 1.8, 'THN', 0.7, 162000000, 0),
    (300104, 1.2, 2.0, 'PHO', 1.0, 216000000, 0);
INSERT INTO obs_descriptions (od_id, instrument) VALUES
    (300101, 'FORS2'), (300102, 'FORS2'), (300104, 'FORS2');
INSERT INTO obs_blocks (ob_id, type, status, item_name, execution_time, userPriority, obs_grade, run_id,
    tp_id, cs_id, ti_id, user_id) VALUES
    (300101, 'O', 'A', 'NGC 253 MOS', 1800, 1, 'A', 11, 300101, 300101, 0, 1),
    (300102, 'O', 'A', 'Fornax A MOS', 2400, 2, 'B', 11, 300102, 300102, 0, 1),
    (300104, 'O', 'C', 'M 42 MOS', 1200, 1, 'A', 31, 300104, 300104, 0, 3);
INSERT INTO schedules (sch_id, user_id, item_name, item_description, item_start, item_duration, tel_code, schedule_type) VALUES
    (101, 1, 'UT1 tonight', 'Service mode queue for UT1', 0, 0, 'UT1', 'Q'),
    (102, 1, 'UT2 tonight', 'Service mode queue for UT2', 0, 0, 'UT2', 'Q');
INSERT INTO schedule_items (sch_id, ob_id, sequence, rank, start_time, end_time) VALUES
    (101, 300101, 0, '1', 0, 0), (101, 300102, 1, '2', 0, 0), (102, 300104, 0, '1', 0, 0);

-- The history of the OBs' status changes (OBHistory.addEvent): each event names its register entry
-- (who changed what from which host); the ids come from opc_get_key, which hands out the next key
-- of the key named (OBEVENTID).
CREATE TABLE ob_event_register (
    ob_event_register_id  INT           NOT NULL PRIMARY KEY,
    template_name         VARCHAR(64),
    component             VARCHAR(64),
    hostname              VARCHAR(64)   NOT NULL,
    login                 VARCHAR(32)   NOT NULL,
    msg                   VARCHAR(255)  NOT NULL
);
CREATE TABLE ob_events (
    ob_events_id          INT           NOT NULL PRIMARY KEY,
    ob_event_register_id  INT           NOT NULL,
    ob_id                 INT           NOT NULL,
    event_time            INT           NOT NULL
);
CREATE TABLE opc_keys (
    key_name  VARCHAR(16)  NOT NULL PRIMARY KEY,
    last_key  INT          NOT NULL
);
INSERT INTO opc_keys (key_name, last_key) VALUES ('OBEVENTID', 0), ('OBEVREGID', 0);
CREATE ALIAS opc_get_key AS $$
int getKey(java.sql.Connection c, String key) throws java.sql.SQLException {
    java.sql.PreparedStatement u = c.prepareStatement("UPDATE obrep2.opc_keys SET last_key = last_key + 1 WHERE key_name = ?");
    u.setString(1, key);
    u.executeUpdate();
    java.sql.PreparedStatement s = c.prepareStatement("SELECT last_key FROM obrep2.opc_keys WHERE key_name = ?");
    s.setString(1, key);
    java.sql.ResultSet rs = s.executeQuery();
    rs.next();
    return rs.getInt(1);
}
$$;
