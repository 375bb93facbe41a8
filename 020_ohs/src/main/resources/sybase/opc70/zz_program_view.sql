-- The OT's Program View (gui.SchedRepView): the published schedule reports with their proposal's
-- type (ProposalType codes: 0 normal, 4 large) and Chilean flag (4th character of flags, 1 = Chilean), and the
-- push/pull factor the ranking adds to a run's class (set from the view, gui.PushPullfactor).
CREATE TABLE IF NOT EXISTS proposals (
    proposal_id    INT  NOT NULL PRIMARY KEY,
    proposal_type  INT,
    flags          VARCHAR(17)
);
ALTER TABLE sched_rep ADD COLUMN IF NOT EXISTS push_pull_rank_class INT DEFAULT 0 NOT NULL;
INSERT INTO proposals (proposal_id, proposal_type, flags) VALUES
    (9011, 0, '00010000000000000'), (9031, 4, '00000000000000000');
