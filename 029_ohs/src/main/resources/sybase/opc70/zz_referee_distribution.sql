-- ViewPro's Opc, Distribute referees... (phrs.distribution.ProgDistributionManagerImpl) checks after
-- each assignment, in its log only, a referee's count of proposals of cycle 70A of opc70 (a fixed
-- query of the code): the tables and columns that count reads. No rows: the count is 0.
CREATE TABLE IF NOT EXISTS rated (user_id INT, run_id INT, grade INT, pr_flag INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS opc_telescopes (code VARCHAR(16));
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS proposalID VARCHAR(20);
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS ignored INT DEFAULT 0;
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS cycle_id INT;
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS tel_code VARCHAR(16);
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS programme_id INT;
ALTER TABLE referees ADD COLUMN IF NOT EXISTS user_id INT;
ALTER TABLE referees ADD COLUMN IF NOT EXISTS cycle_id INT;
ALTER TABLE cycles ADD COLUMN IF NOT EXISTS label VARCHAR(16);
