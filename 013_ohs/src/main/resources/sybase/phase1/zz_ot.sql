-- The accounts and profiles of the OT's users (phase2.apps.ot.gui.OT): the queue and
-- execution-sequence browsers (BrowserConfig) join an OB's user_id to accounts and profiles for
-- the last name shown. Runs after z_p2pp.sql, which creates accounts.
CREATE TABLE profiles (
    account_id  INT          NOT NULL PRIMARY KEY,
    first_name  VARCHAR(64),
    last_name   VARCHAR(64)
);
INSERT INTO accounts (account_id, username, activated) VALUES (1, 'smith', 1), (3, 'jones', 1);
INSERT INTO profiles (account_id, first_name, last_name) VALUES (1, 'John', 'Smith'), (3, 'Jane', 'Jones');
