-- The site code of the OB history rows, by which the OT's OB History view joins an event to its register
-- entry (OBHistoryAction: ob_event_register.sitecode = ob_events.sitecode). OBHistory.addEvent does not
-- name it: each row takes the one site of this database.
ALTER TABLE ob_events ADD COLUMN IF NOT EXISTS sitecode CHAR(1) DEFAULT 'P' NOT NULL;
ALTER TABLE ob_event_register ADD COLUMN IF NOT EXISTS sitecode CHAR(1) DEFAULT 'P' NOT NULL;

-- The queues' execution sequences (ExecutionSequenceDBIO): an OB set to a status that cannot be queued
-- is taken out of them as out of the queues (QueueManager.removeOBsFromAllQueues).
CREATE TABLE IF NOT EXISTS exec_sequences (
    sch_id    INT  NOT NULL,
    ob_id     INT  NOT NULL,
    sequence  INT
);

-- The key of new business objects (DbaseStorageMgr.getNewId: a queue made with New), from opc_get_key.
INSERT INTO opc_keys (key_name, last_key)
    SELECT 'BUS_OBJ_ID', 400000 WHERE NOT EXISTS (SELECT 1 FROM opc_keys WHERE key_name = 'BUS_OBJ_ID');
