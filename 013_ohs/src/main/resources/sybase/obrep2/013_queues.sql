-- The queues (schedules) of the observation blocks and their items, as the persistence queue
-- handlers (DbaseHandlerQueue, QueueItemDBIO, DbaseHandlerMaskQueue, MTDbaseMgr) read and write
-- them; obs_blocks.type tells an observation block ('O') from a calibration block.
CREATE TABLE IF NOT EXISTS obs_blocks (
    ob_id         INT          NOT NULL PRIMARY KEY,
    sched_rep_id  INT,
    type          CHAR(1)
);

CREATE TABLE IF NOT EXISTS schedules (
    sch_id            INT           NOT NULL PRIMARY KEY,
    user_id           INT           NOT NULL,
    item_name         VARCHAR(64)   NOT NULL,
    item_description  VARCHAR(255),
    item_start        INT,
    item_duration     INT,
    tel_code          VARCHAR(16),
    schedule_type     VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS schedule_items (
    sch_id      INT          NOT NULL,
    ob_id       INT          NOT NULL,
    sequence    INT          NOT NULL,
    rank        VARCHAR(16),
    start_time  INT,
    end_time    INT
);
