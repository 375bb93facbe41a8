-- adams's password for the older P2PP working on the databases directly (no P2PP.SERVER.URL): its
-- database window asks for authentication, which DbaseStorageMgr.loginUser checks against
-- eso_users.id and item_password. Runs after z_p2pp.sql, which adds adams (101).
UPDATE eso_users SET item_password = 'adamspw' WHERE id = 101;
