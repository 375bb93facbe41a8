-- The NGAS archive tables the DFS archive tools of 003_renvivel read and write (plainest form).

-- Replication requests (ReplicationAgent).
CREATE TABLE replication_requests (
    file_id          VARCHAR(64) NOT NULL PRIMARY KEY,
    file_version     INT,
    disk_id          VARCHAR(128),
    submitter_id     VARCHAR(64),
    submission_time  DATETIME,
    priority         INT,
    status_id        INT NOT NULL,
    last_update_time DATETIME,
    message          VARCHAR(255)
);

-- Archived files (ArchiveDataOrganizer, DiskTransferScheduler, dpmkspace, the pkg tools).
CREATE TABLE ngas_files (
    disk_id                VARCHAR(128) NOT NULL,
    file_name              VARCHAR(255) NOT NULL,
    file_id                VARCHAR(64) NOT NULL,
    format                 VARCHAR(32),
    file_size              BIGINT,
    uncompressed_file_size BIGINT,
    compression            VARCHAR(32),
    ingestion_date         DATETIME,
    ignore                 INT,
    checksum               VARCHAR(255),
    checksum_plugin        VARCHAR(64),
    file_version           INT,
    file_status            VARCHAR(8),
    creation_date          DATETIME
);

-- Files safely archived (dpmkspace).
CREATE TABLE ngas_files_safe (
    file_id        VARCHAR(64) NOT NULL,
    file_version   INT,
    ingestion_date DATETIME
);

-- Archive disks (DiskTransferScheduler, DiskTool).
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

-- Files of the master data disks (dpmkspace).
CREATE TABLE md_files (
    diskname VARCHAR(128) NOT NULL,
    file_id  VARCHAR(64) NOT NULL
);
