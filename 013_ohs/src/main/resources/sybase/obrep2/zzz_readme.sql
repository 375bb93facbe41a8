-- Run 11's accepted readme read whole (ReadmeFileDBIO.readReadmeReplicate, USDFileDBIO.readReplicate):
-- its OBs' comment columns, which Sybase keeps not NULL, and its USD file (review status 0: the USD form is
-- shown; paranal_notes are the observatory's Readme Notes).
UPDATE obs_blocks SET userComments = '' WHERE run_id = 11 AND userComments IS NULL;
UPDATE obs_blocks SET userPriority = 1 WHERE run_id = 11 AND userPriority IS NULL;
ALTER TABLE usg_file ADD COLUMN IF NOT EXISTS review_status CHAR(1);
ALTER TABLE usg_file ADD COLUMN IF NOT EXISTS special_remarks VARCHAR(1000);
ALTER TABLE usg_file ADD COLUMN IF NOT EXISTS mts_abstract VARCHAR(1000);
ALTER TABLE usg_file ADD COLUMN IF NOT EXISTS special_cal BIT;
ALTER TABLE usg_file ADD COLUMN IF NOT EXISTS paranal_notes VARCHAR(1000);
INSERT INTO usg_file (run_id, review_status, pre_imaging, special_cal, time_criti, carryover_not_derived, paranal_notes)
    VALUES (11, '0', 0, 0, 0, 0, 'Seeing below 1 arcsec for the MOS masks.');
-- Its current readme (the one accepted, status A) and status history (the readme status history browser):
-- submitted from P2PP, accepted in the OT.
INSERT INTO readme (run_id, status, version, readme_data, ip_version, last_mod_date) VALUES (11, 'A', 1,
    '<Readme><Comments><Label>Comments</Label><Data>Observe NGC 253 first.</Data></Comments></Readme>', 110.0, 983448000);
INSERT INTO readme_status_history (run_id, readme_status_history_id, readme_status, version, application_name, event_time)
    VALUES (11, 1101, 'S', 1, 'P2PP', 983404800), (11, 1102, 'A', 1, 'OT', 983448000);
