-- The proposal output cache of the Phase 1 database (Phase1SelectStmt.proposalOutputTable): the
-- proposal file of a programme, gzipped, with its format. The GetProposal actions read it.
CREATE TABLE IF NOT EXISTS proposalOut (
    programme_id  INT,
    format        VARCHAR(8),
    data          BLOB
);
-- programme 1 (067.A-0001): a one-line PDF
INSERT INTO proposalOut VALUES
    (1, 'pdf', X'1f8b08000000000002ff530d7071d335d433512828ca2fc82f4ecc51303033d773d435303030e4020056ab130a1d000000');
