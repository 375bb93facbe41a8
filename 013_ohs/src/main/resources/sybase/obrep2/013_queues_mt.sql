-- Sybase database obrep2: MaskTracker's mask queue (schedule_type 'M', user 3) with the two NGC 253
-- and Fornax A OBs (013_queues_ot.sql), and one more NGC 253 mask, pending manufacture (dfs.Mask's
-- status codes), for the queue's Mask Manufacturing tab.
INSERT INTO schedules (sch_id, user_id, item_name, item_description, item_start, item_duration, tel_code, schedule_type) VALUES
    (211, 3, 'UT1 masks', 'Mask queue for UT1', 0, 0, 'UT1', 'M');
INSERT INTO schedule_items (sch_id, ob_id, sequence, rank, start_time, end_time) VALUES
    (211, 300101, 0, '1', 0, 0), (211, 300102, 1, '2', 0, 0);
