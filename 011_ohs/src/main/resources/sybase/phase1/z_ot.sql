-- The users' passwords the OT login checks (DbaseStorageMgr.loginUser: eso_users.id and
-- item_password). Runs after the files that create eso_users.
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS item_password VARCHAR(32);
UPDATE eso_users SET item_password = 'smith-secret' WHERE id = 1;
