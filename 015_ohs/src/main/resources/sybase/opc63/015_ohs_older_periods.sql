-- Programmes of the periods the mains of ObsProgramme (65) and OpcSubpanel (64) ask for: one of
-- period 65 in panel B with its run and applicants, two of period 64 in panel B not yet given an
-- OPC subpanel.
INSERT INTO obs_programmes (id, period, panel, subpanel, opc_subpanel, proposalID, title, obs_runs_num) VALUES
    (4, 65, 'B', '1', 1, '065.B-0004', 'Planetary nebulae in the bulge', 1),
    (5, 64, 'B', '1', NULL, '064.B-0005', 'White dwarf cooling ages', 1),
    (6, 64, 'B', '1', NULL, '064.B-0006', 'Halo stars kinematics', 1);
INSERT INTO obs_runs VALUES (41, 4, 'UT3'), (51, 5, 'UT1'), (61, 6, 'UT2');
INSERT INTO proposed VALUES (103, 4, 1), (107, 4, 0), (104, 5, 1), (106, 6, 1);
