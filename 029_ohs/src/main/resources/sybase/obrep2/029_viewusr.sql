-- The owner of each observation block, as ViewUSR's OBs column reads it (obs_blocks.user_id),
-- and two blocks of user 101.
CREATE TABLE IF NOT EXISTS obs_blocks (
    ob_id         INT          NOT NULL PRIMARY KEY
);
ALTER TABLE obs_blocks ADD COLUMN IF NOT EXISTS user_id INT;
INSERT INTO obs_blocks (ob_id, user_id) VALUES (9101, 101), (9102, 101);
