-- Sybase database obrep2: the state of each observing run (run_states of zz_p2pp_readme.sql), which
-- IPACMAN's Observing Runs (InstrumentPackageDBIO.getObsRuns) reads with the runs; a run without a row
-- here has no state.
ALTER TABLE run_states ADD COLUMN IF NOT EXISTS run_state VARCHAR(16);
