-- Accounts of the observation repository and their roles, as P2PP's sign-in reads them.
CREATE TABLE accounts (
    account_id INT PRIMARY KEY,
    username VARCHAR(64) NOT NULL,
    passwd VARCHAR(64),
    activated BIT DEFAULT 1
);
CREATE TABLE roles (
    role_id INT PRIMARY KEY,
    role_name VARCHAR(64) NOT NULL
);
CREATE TABLE accounts_roles (
    account_id INT NOT NULL,
    role_id INT NOT NULL
);
-- a user to try the programs with: demo, password demo
INSERT INTO accounts (account_id, username, passwd, activated) VALUES (1, 'demo', 'fe09da00bb48a0e916502301b09f4958', 1);
INSERT INTO roles (role_id, role_name) VALUES (1, 'user');
INSERT INTO accounts_roles (account_id, role_id) VALUES (1, 1);
-- the accounts as the data access layer maps them (table account)
CREATE VIEW account AS SELECT account_id, username, passwd, activated, CAST(NULL AS VARCHAR(64)) AS activation_code
    FROM accounts;
