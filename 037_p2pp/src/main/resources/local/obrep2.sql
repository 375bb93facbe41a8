-- The local data store of P2PP and VOT (the user's copy of the repository): schema obrep2 and the tables the
-- local DAOs map.
CREATE SCHEMA IF NOT EXISTS obrep2;
CREATE TABLE IF NOT EXISTS obrep2.account (
    account_id INT NOT NULL PRIMARY KEY,
    username VARCHAR(64) NOT NULL,
    passwd CHAR(64),
    activated BIT,
    activation_code VARCHAR(64)
);
