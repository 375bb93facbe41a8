-- Sybase database authenticator: the accounts the Authenticator checks, and the impersonations
-- requested (a user acting as another user).
CREATE TABLE users (
    username  VARCHAR(32)  NOT NULL PRIMARY KEY,
    password  VARCHAR(64)  NOT NULL
);

CREATE TABLE impersonations (
    username    VARCHAR(32)  NOT NULL PRIMARY KEY,
    other_user  VARCHAR(32)  NOT NULL
);

INSERT INTO users (username, password) VALUES
    ('adams',  'adamspw'),
    ('baker',  'bakerpw'),
    ('staff1', 'staffpw');

INSERT INTO impersonations (username, other_user) VALUES
    ('staff1', 'adams');
