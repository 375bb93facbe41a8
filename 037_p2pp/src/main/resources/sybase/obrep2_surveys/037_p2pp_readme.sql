-- What the repository keeps of readme check-ins and check-outs (CheckInOutServiceServerImpl): the
-- changed fields, the names of the fields, the status changes, and the user support staff member
-- of each run, who is mailed of them (none is assigned to the demo runs).
CREATE TABLE readme_attribute_name (
    readme_attribute_name_id INT PRIMARY KEY,
    readme_attribute_name VARCHAR(64),
    readme_attribute_label VARCHAR(255)
);
CREATE TABLE readme_history (
    readme_history_id INT PRIMARY KEY,
    run_id INT NOT NULL,
    readme_attribute_name_id INT,
    event_time NUMERIC(19),
    version INT,
    data_type CHAR(1),
    change_status CHAR(1),
    data_value_new VARCHAR(16000),
    data_value_old VARCHAR(16000)
);
CREATE TABLE readme_status_history (
    readme_status_history_id INT PRIMARY KEY,
    run_id INT NOT NULL,
    readme_status CHAR(1),
    version INT,
    application_name VARCHAR(32),
    event_time NUMERIC(19)
);
CREATE TABLE run_states (
    run_id INT NOT NULL,
    cs_acronym VARCHAR(8)
);
CREATE TABLE usg_staff (
    cs_acronym VARCHAR(8),
    email VARCHAR(64),
    firstname VARCHAR(32),
    lastname VARCHAR(32)
);
