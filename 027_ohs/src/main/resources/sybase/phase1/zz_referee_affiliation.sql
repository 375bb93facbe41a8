-- Assign referee affiliations (027's phrs.actions.AssignRefAffiliation): P. Novak, a referee of cycle
-- P68 (id 2), has an affiliation for P67 only.
INSERT INTO eso_users (id, surname_dl, item_name, surname, item_password, email) VALUES
    (90, 'Novak', 'P.', 'Novak', '', 'novak@example.org');
INSERT INTO user_affiliations (user_id, country_code, period, cycle_id, accessed_letter, affiliation) VALUES
    (90, 'CZ', 67, 1, 0, 'Charles University Prague');
INSERT INTO referees VALUES (2, 90, 'A', 1, 'novak@example.org', 'PN', 0, 0);
