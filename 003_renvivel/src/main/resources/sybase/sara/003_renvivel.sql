-- The data transfer bookkeeping tables the DAO test programs of 003_renvivel read and write
-- (org.renvivel.util.dal TransferRequestDAOSyb, ArchiveStatisticsDAOSyb), plainest form.

-- Transfer requests (TransferRequestDAOSyb; a request id is stored once).
CREATE TABLE transfer_requests (
    request_id         VARCHAR(64) NOT NULL PRIMARY KEY,
    file_id            VARCHAR(64),
    file_name          VARCHAR(255),
    size               BIGINT,
    uncompressed_size  BIGINT,
    checksum           VARCHAR(64),
    compression_method VARCHAR(64),
    transfer_method    VARCHAR(64),
    transfer_priority  INT,
    transfer_catg      VARCHAR(64),
    dest_user          VARCHAR(64),
    dest_dir           VARCHAR(255),
    transfer_status    INT,
    submission_time    DATETIME,
    last_update_time   DATETIME
);

-- Files on the archive disks, at the packing stage and in the primary archive (ArchiveStatisticsDAOSyb).
CREATE TABLE dts_files (file_id VARCHAR(64) NOT NULL, ingestion_date DATETIME, file_size BIGINT);
CREATE TABLE dts_files_pastage (file_id VARCHAR(64) NOT NULL, ingestion_date DATETIME, file_size BIGINT);
CREATE TABLE pa_files (file_id VARCHAR(64) NOT NULL, ingestion_date DATETIME, file_size BIGINT);

-- The USB disk each file was written to (ArchiveStatisticsDAOSyb).
CREATE TABLE usb_disk_files (file_id VARCHAR(64) NOT NULL, logical_name VARCHAR(128));
