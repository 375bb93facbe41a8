-- ViewPro's message window (DbWinMessage): the proposal summaries with their panel, type and mail
-- flag, and their log. Summary 101 (067.A-0002, written by the writer: status 5) with the two
-- entries the writer logs; phrswriter.sql (050) holds summary 100 and the tables.
ALTER TABLE proposal_summary ADD COLUMN IF NOT EXISTS panel VARCHAR(4);
ALTER TABLE proposal_summary ADD COLUMN IF NOT EXISTS proposal_type INT DEFAULT 0;
ALTER TABLE proposal_summary ADD COLUMN IF NOT EXISTS email_flag BIT DEFAULT 0;
INSERT INTO proposal_summary (id, cycle_label, submitter_email, pi_email, prog_id, date_received,
    proposal_code, status, panel, proposal_type, email_flag) VALUES
    (101, 'P67', 'rossi@example.org', 'rossi@example.org', 2, 985867200000, '067.A-0002', 5, 'A', 0, 1);
INSERT INTO proposal_log (summary_id, reference_obj, creation_date, category, event_desc, originator) VALUES
    (101, 1, 985870800000, 1, 'start processing proposal', 'writer'),
    (101, 1, 985870860000, 1, 'end processing proposal', 'writer');
