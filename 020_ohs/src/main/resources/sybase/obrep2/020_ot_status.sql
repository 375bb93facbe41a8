-- A queue of user 2 with two defined observation blocks, whose status the 020 OT's change-status
-- action (actions.ChangeStatusPerformer) changes: OBs set to REJECTED or REVISIONED leave every
-- queue (QueueManager.removeOBsFromAllQueues deletes their schedule_items rows).
INSERT INTO obs_blocks (ob_id, type, status, item_name, run_id, user_id) VALUES
    (302001, 'O', 'D', 'NGC 300 imaging', 11, 2),
    (302002, 'O', 'D', 'NGC 300 flats', 11, 2);
INSERT INTO schedules (sch_id, user_id, item_name, item_description, item_start, item_duration, tel_code, schedule_type) VALUES
    (201, 2, 'UT3 tonight', 'Service mode queue for UT3', 0, 0, 'UT3', 'Q');
INSERT INTO schedule_items (sch_id, ob_id, sequence, rank, start_time, end_time) VALUES
    (201, 302001, 0, '1', 0, 0), (201, 302002, 1, '2', 0, 0);
