-- The users' passwords the OT login checks (DbaseStorageMgr.loginUser: eso_users.id and
-- item_password). Runs after the files that create eso_users and add its columns (029_ohs.sql,
-- phrswriter.sql: files run in name order), so the password set here stays.
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS item_password VARCHAR(32);
UPDATE eso_users SET item_password = 'smithpw' WHERE id = 1;
-- MaskTracker's user (its mask queue: obrep2 013_queues_mt.sql).
UPDATE eso_users SET item_password = 'dupontpw' WHERE id = 3;

-- The scheduling runs of the OT's observation blocks (programme id, rank class, telescope and
-- instrument, as the OT's queue and mask browsers show them).
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS progid VARCHAR(20);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS rank_class CHAR(1);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS tel VARCHAR(16);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS inst VARCHAR(16);
UPDATE sched_rep SET progid = '067.A-0001(A)', rank_class = 'A', tel = 'UT1', inst = 'FORS2' WHERE run_id = 11;
UPDATE sched_rep SET progid = '067.B-0003(A)', rank_class = 'B', tel = 'UT2', inst = 'FORS2' WHERE run_id = 31;
