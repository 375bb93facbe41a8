-- The verified-proposal cache of the Phase 1 database (WaspStmt.proposalOutputVerifyTable): per proposal
-- summary a random key, the status of its PDF (2: made) and the PDF, gzipped. ProposalViewCacheAction
-- reads it through ProposalPrintableRetriever.getProposalVerified.
CREATE TABLE IF NOT EXISTS proposalOutVerify (
    summary_id  INT,
    random      VARCHAR(16),
    status      INT,
    content     BLOB
);
-- summary 100 (067.C-0004, phrswriter.sql): its verified PDF is made
INSERT INTO proposalOutVerify VALUES
    (100, 'k7Qw2Lm9Xa', 2, X'1f8b08000000000002ff530d7071d335d43351284b2dca4ccb4c4d512828ca2fc82f4ecc51303033d773d635303030e10200690f6e3b26000000');
-- summary 102: received, not yet verified (status 1)
INSERT INTO proposal_summary (id, cycle_label, proposal_code, status) VALUES (102, 'P67', '067.C-0005', 1);
