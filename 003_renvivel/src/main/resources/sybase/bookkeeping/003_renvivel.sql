-- Calibration selector: stored associations (XML text) and the raw frames each belongs to
CREATE TABLE assoc_files (assoc_id INT IDENTITY PRIMARY KEY, assoc TEXT NOT NULL, complete INT NOT NULL);
CREATE TABLE raw2assoc (dp_id VARCHAR(64) NOT NULL, assoc_id INT NOT NULL);
-- Night log of the raw frames
CREATE TABLE night_logs (dp_id VARCHAR(64) NOT NULL, ob_grade VARCHAR(8), comments TEXT);
