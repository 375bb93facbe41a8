-- ViewPro's print and view actions name a programme's proposal file after its proposal code, and
-- Change type rewrites its first character: each programme gets its own (its period and proposal
-- id, as 067.A-0001; Change panel rewrites its fifth character and the id's first). A
-- PostScript proposal in the proposal output cache (029_phrsact_proposalout.sql holds programme 1's PDF): programme 2's, gzipped.
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS proposal_code VARCHAR(20);
UPDATE obs_programmes SET proposal_code = CONCAT('0', period, '.', proposalID) WHERE proposal_code IS NULL;
-- A run's code is its programme's code and its letter, as 067.A-0001(A).
UPDATE obs_runs SET run_code = CONCAT((SELECT proposal_code FROM obs_programmes WHERE obs_programmes.id = obs_runs.programme_id),
    '(', run_desc, ')') WHERE run_code IS NULL;
INSERT INTO proposalOut VALUES
    (2, 'ps', X'1f8b080000000000000353550c08d6754cc94f4ad535d633502828ca2fc82f4ecc51303033d773d435303030e202002c9b989523000000');
