-- The readme accepted at the mountain (the OT's Readme > Readme Notes, View Readme At The Mountain):
-- ReadmeFileDBIO reads and writes it by run.
CREATE TABLE IF NOT EXISTS readme_replicate (
    run_id       INT NOT NULL,
    readme_data  VARCHAR(16000),
    ip_version   REAL
);
-- Run 11's accepted readme (FORS2 110.0: its one attribute, as readme/readme.xsd of that package names it).
INSERT INTO readme_replicate (run_id, readme_data, ip_version) VALUES (11,
    '<Readme><Comments><Label>Comments</Label><Data>Observe NGC 253 first.</Data></Comments></Readme>', 110.0);
