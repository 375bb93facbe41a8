-- Files of the master data disks as MdFileDAOSyb's test program names them (tempdb..mdfiles).
CREATE TABLE mdfiles (
    diskname VARCHAR(128) NOT NULL,
    file_id  VARCHAR(64) NOT NULL
);
