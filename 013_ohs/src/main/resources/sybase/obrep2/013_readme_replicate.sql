-- The readme accepted at the mountain (the OT's Readme > Readme Notes, View Readme At The Mountain):
-- ReadmeFileDBIO reads and writes it by run. No run of the stand-in has one yet.
CREATE TABLE IF NOT EXISTS readme_replicate (
    run_id       INT NOT NULL,
    readme_data  VARCHAR(16000),
    ip_version   REAL
);
