-- The primary-referee flag of a rating, which ViewPro's Opc, Check referees distribution... counts
-- (a referee's proposals and those of which the referee is the primary one): Dupont's rating of run 11.
ALTER TABLE rated ADD COLUMN IF NOT EXISTS pr_flag INT DEFAULT 0;
UPDATE rated SET pr_flag = 1 WHERE user_id = 3 AND run_id = 11;
