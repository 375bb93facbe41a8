-- ViewPro's referees window (phrs.viewpro.DbWinWot) keeps to the affiliations of the cycle shown.
ALTER TABLE user_affiliations ADD COLUMN IF NOT EXISTS cycle_id INT;
UPDATE user_affiliations SET cycle_id = 1 WHERE period = 67 AND cycle_id IS NULL;
