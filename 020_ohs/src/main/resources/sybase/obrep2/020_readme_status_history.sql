-- Tables the readme status history browser (readmestatushistory.BrowserConfig) joins:
-- OB -> scheduling run -> readme <- readme status history. Times in UNIX seconds.
CREATE TABLE IF NOT EXISTS obs_blocks (
    ob_id int not null primary key,
    sched_rep_id int
);

CREATE TABLE IF NOT EXISTS sched_rep (
    id int not null primary key,
    run_id int,
    progid varchar(20)
);

CREATE TABLE IF NOT EXISTS readme (
    run_id int not null primary key
);

CREATE TABLE IF NOT EXISTS readme_status_history (
    run_id int not null,
    readme_status_history_id int,
    readme_status char(1),
    version int,
    application_name varchar(32),
    event_time int
);
