-- The NGAS test database the DAO test programs of 003_renvivel name (NgasDiskDAOSyb,
-- NgasFileSafeDAOSyb: ngastst1..ngas_disks, ngastst1..ngas_files_safe), as in sybase/ngas.

CREATE TABLE ngas_disks (
    disk_id               VARCHAR(128) NOT NULL PRIMARY KEY,
    archive               VARCHAR(64),
    installation_date     DATETIME,
    type                  VARCHAR(64),
    manufacturer          VARCHAR(64),
    logical_name          VARCHAR(128),
    host_id               VARCHAR(64),
    slot_id               VARCHAR(32),
    mounted               SMALLINT,
    mount_point           VARCHAR(255),
    number_of_files       INT,
    available_mb          INT,
    bytes_stored          DECIMAL(20, 0),
    completed             SMALLINT,
    completion_date       DATETIME,
    checksum              VARCHAR(64),
    total_disk_write_time FLOAT,
    last_check            DATETIME,
    last_host_id          VARCHAR(64)
);

CREATE TABLE ngas_files_safe (
    file_id        VARCHAR(64) NOT NULL,
    file_version   INT,
    ingestion_date DATETIME
);
