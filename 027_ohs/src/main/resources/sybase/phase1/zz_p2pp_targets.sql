-- Two phase-1 targets of adams's programme 067.C-0008 (programme 8), as P2PP's File > View Phase1
-- Targets lists them (Phase1TargetsViewer: targets joined with obs_runs and sched_rep; its RA and
-- Dec columns read Sybase ints in milliarcseconds, as DbaseHandlerTG1 does for Duplicate OB).
ALTER TABLE targets ALTER COLUMN r_a INT;
ALTER TABLE targets ALTER COLUMN "DEC" INT;
INSERT INTO targets (programme_id, id, item_name, r_a, "DEC", comments) VALUES
    (8, 1, 'LMC Cepheid 1', 282285000, -235675000, 'LMC field'),
    (8, 2, 'SMC Cepheid 1', 47370000, -262081000, 'SMC field');
