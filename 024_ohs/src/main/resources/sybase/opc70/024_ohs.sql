-- Sybase database opc70: the user tables the core Dbb example browsers (024_ohs) query, locally or through DbbServer.
-- Names compare without regard to case, as on the Sybase server (the browsers send lower-cased patterns).
CREATE TABLE eso_users (
    id          INT          NOT NULL PRIMARY KEY,
    surname_dl  VARCHAR_IGNORECASE(64)  NOT NULL,
    email       VARCHAR_IGNORECASE(128)
);

CREATE TABLE user_affiliations (
    user_id      INT         NOT NULL,
    country_code VARCHAR_IGNORECASE(8)  NOT NULL
);

INSERT INTO eso_users (id, surname_dl, email) VALUES
    (101, 'Adams',    'adams@example.org'),
    (102, 'Baker',    'baker@example.org'),
    (103, 'Bauer',    'bauer@example.org'),
    (104, 'Dupont',   'dupont@example.org'),
    (105, 'Rossi',    'rossi@example.org'),
    (106, 'Schmidt',  'schmidt@example.org'),
    (107, 'Silva',    'silva@example.org'),
    (108, 'Smith',    NULL);

INSERT INTO user_affiliations (user_id, country_code) VALUES
    (101, 'UK'),
    (102, 'USA'),
    (103, 'D'),
    (104, 'F'),
    (105, 'I'),
    (106, 'D'),
    (106, 'ESO'),
    (107, 'P'),
    (108, 'UK');
