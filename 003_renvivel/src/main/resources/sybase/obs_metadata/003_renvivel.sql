-- OCA rules sets of the calibration selector, one per instrument and validity range
CREATE TABLE oca_rules (instrument VARCHAR(6) NOT NULL, rules TEXT NOT NULL,
  rule_start DATETIME NOT NULL, rule_stop DATETIME NOT NULL);
