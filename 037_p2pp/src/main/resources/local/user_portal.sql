-- The local account table with a password column wide enough for the user portal's hashes.
CREATE SCHEMA IF NOT EXISTS user_portal;
CREATE TABLE IF NOT EXISTS user_portal."accounts" (
    account_id INT NOT NULL PRIMARY KEY,
    username VARCHAR(64) NOT NULL,
    PASSWD CHAR(64)
);
