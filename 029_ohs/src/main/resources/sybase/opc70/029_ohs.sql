-- Sybase database opc70: the referee acronyms the Dbb example browser 3 (029_ohs, also 024_ohs's) shows and
-- selects on; runs after 024_ohs.sql, which creates eso_users.
ALTER TABLE eso_users ADD COLUMN referee_acronym VARCHAR_IGNORECASE(16);

UPDATE eso_users SET referee_acronym = 'BAK' WHERE id = 102;
UPDATE eso_users SET referee_acronym = 'ROS' WHERE id = 105;
UPDATE eso_users SET referee_acronym = 'SCH' WHERE id = 106;
UPDATE eso_users SET referee_acronym = 'SIL' WHERE id = 107;
