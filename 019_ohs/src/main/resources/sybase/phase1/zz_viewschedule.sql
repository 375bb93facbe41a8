-- ViewSchedule's schedule report: the columns of sched_rep (029_ohs_viewpro.sql) that its runs are
-- read and stored with (dbase.phase1.DbaseHandlerSchedRun), and two published runs of period 67
-- (runs 12 and 21 of 029_ohs.sql); dates are StarCat dates (seconds since 1980-01-01).
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS id INT;
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS period INT;
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS progid VARCHAR(20);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS obs_mode VARCHAR(8);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS tel VARCHAR(16);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS inst VARCHAR(16);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS from_date INT;
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS to_date INT;
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS nights DECIMAL(8,2);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS pi_coi VARCHAR(255);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS affil VARCHAR(64);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS remarks VARCHAR(255);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS title VARCHAR(255);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS observer VARCHAR(64);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS observer_email VARCHAR(64);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS night_assistant VARCHAR(64);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS support_astronomer VARCHAR(64);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS "MONTH" VARCHAR(32);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS moon VARCHAR(8);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS seeing INT;
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS rank INT;
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS night_fract VARCHAR(16);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS rank_class VARCHAR(4);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS last_mod VARCHAR(32);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS ipversion DECIMAL(8,2);
-- 2001-10-01 to 2001-10-04 and 2001-11-12 to 2001-11-14
INSERT INTO sched_rep (id, run_id, published, period, progid, obs_mode, tel, inst, from_date, to_date,
    nights, pi_coi, affil, title, observer, observer_email, night_assistant, support_astronomer, "MONTH",
    moon, seeing, rank, rank_class, remarks) VALUES
    (1, 12, 1, 67, '067.A-0001(B)', 'VM', 'UT2', 'UVES', 686361600, 686620800, 3.0, 'Smith/ Rossi', 'UK',
     'Dust in nearby galaxies', 'Smith', 'smith@example.org', '', '', 'any', 'g', 1000, 2, 'A', ''),
    (2, 21, 1, 67, '067.A-0002(A)', 'SM', '3.6', 'EFOSC2', 689990400, 690163200, 2.0, 'Rossi', 'IT',
     'Variable stars in globular clusters', 'Rossi', 'rossi@example.org', '', '', 'Nov', 'd', 1200, 3, 'B', '');
