-- DFS log: the messages of the DFS components (org.renvivel.dfslog, DFSLogViewer); priorid 0 (Emergency) .. 7 (Debug)
CREATE TABLE recent_message (msg_id INT IDENTITY PRIMARY KEY, logdt DATETIME NOT NULL, wsid VARCHAR(32),
  compid VARCHAR(32), labelid VARCHAR(32), priorid INT NOT NULL, priorstr VARCHAR(16), logmsg VARCHAR(255),
  archive_status INT);
