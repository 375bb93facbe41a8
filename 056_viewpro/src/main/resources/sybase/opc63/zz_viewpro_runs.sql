-- The runs as ViewPro's distribution model (phrs.viewpro.ObsRunSql) reads them.
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS run_desc VARCHAR(4) DEFAULT 'A';
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS inst_code VARCHAR(16);
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS obs_mode VARCHAR(4) DEFAULT 'v';
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS requested_time VARCHAR(16);
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS assigned_time INT DEFAULT 0;
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS "MONTH" VARCHAR(8) DEFAULT 'any';
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS moon VARCHAR(4);
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS seeing VARCHAR(8);
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS grade INT DEFAULT 0;
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS rank INT DEFAULT 0;
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS note VARCHAR(255);
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS status VARCHAR(4) DEFAULT 'S';
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS scheduled VARCHAR(1) DEFAULT 'N';
UPDATE obs_runs SET inst_code = 'FORS1', requested_time = '2n', moon = 'd', seeing = '0.8' WHERE id = 11;
UPDATE obs_runs SET inst_code = 'UVES', requested_time = '1n', moon = 'g', seeing = '1.0' WHERE id = 21;
UPDATE obs_runs SET inst_code = 'ISAAC', requested_time = '3n', moon = 'b', seeing = '1.2' WHERE id = 31;
