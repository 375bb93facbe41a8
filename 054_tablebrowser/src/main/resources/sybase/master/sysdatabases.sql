-- Sybase database master: sysdatabases, the list of databases TableBrowser offers when it is started
-- without one (its Databases menu). Here: the databases of the stand-in (one H2 schema each).
CREATE VIEW sysdatabases AS
    SELECT LOWER(SCHEMA_NAME) AS name FROM INFORMATION_SCHEMA.SCHEMATA
    WHERE SCHEMA_NAME NOT IN ('INFORMATION_SCHEMA', 'PUBLIC');
