-- What ViewPro's Opc menu reads and writes of a rating besides 029_ohs_viewpro.sql's columns: the
-- primary-referee flag (Check referees distribution... counts a referee's primary proposals;
-- here Dupont's rating of run 11) and the report and comment cards (Distribute referees... stores
-- each assignment with none, -1); the nights and the report card's texts, which Add change
-- referees... writes with the new referee's rating; the referees' comments on a run, which Add change
-- referees... joins to the ratings of the run (none here).
ALTER TABLE rated ADD COLUMN IF NOT EXISTS pr_flag INT DEFAULT 0;
ALTER TABLE rated ADD COLUMN IF NOT EXISTS card_id INT DEFAULT -1;
ALTER TABLE rated ADD COLUMN IF NOT EXISTS comment_card_id INT DEFAULT -1;
ALTER TABLE rated ADD COLUMN IF NOT EXISTS nights INT DEFAULT 0;
ALTER TABLE rated ADD COLUMN IF NOT EXISTS strengths VARCHAR(2000);
ALTER TABLE rated ADD COLUMN IF NOT EXISTS weaknesses VARCHAR(2000);
ALTER TABLE rated ADD COLUMN IF NOT EXISTS feasibility VARCHAR(2000);
ALTER TABLE rated ADD COLUMN IF NOT EXISTS overall1 VARCHAR(2000);
ALTER TABLE rated ADD COLUMN IF NOT EXISTS overall2 VARCHAR(2000);
UPDATE rated SET pr_flag = 1 WHERE user_id = 3 AND run_id = 11;
CREATE TABLE IF NOT EXISTS comments (run_id INT, user_id INT, comment_flag INT, comment_short VARCHAR(255),
    comment_long VARCHAR(2000));
