-- The OT reads OB 300101's run 11 (DbaseHandlerOR): its schedule entry needs the observing mode.
UPDATE sched_rep SET obs_mode = 'S', period = 67, ipversion = 110.0, nights = 1.0 WHERE run_id = 11;
