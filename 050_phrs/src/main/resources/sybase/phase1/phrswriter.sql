-- What PhrsWriter reads and writes of the Phase 1 database besides the tools' tables (the
-- 029_ohs*.sql and cycletool.sql files run first): the proposal summaries the web submission
-- leaves (a NUMERIC id, as ViewPro's message window reads it; status 3: to be written; the XML
-- summary and the gzipped LaTeX file), their pictures and log, and the tables a written proposal
-- fills. One summary waits: proposal 067.C-0004 of period 67 (its cycle is in the proposal
-- submission step), by J. Smith with M. Rossi.
CREATE TABLE proposal_summary (
    id               NUMERIC(10) PRIMARY KEY,
    cycle_label      VARCHAR(16),
    submitter_email  VARCHAR(64),
    pi_email         VARCHAR(64),
    prog_id          INT,
    date_received    BIGINT,
    proposal_code    VARCHAR(20),
    status           INT,
    summary          CLOB,
    latex_source     BLOB,
    proposal_result  CLOB
);
CREATE TABLE proposal_pictures (
    summary_id    INT,
    picture_name  VARCHAR(64),
    status        INT,
    picture       BLOB
);
CREATE TABLE proposal_log (
    summary_id     INT,
    reference_obj  INT,
    creation_date  BIGINT,
    category       INT,
    event_desc     VARCHAR(255),
    originator     VARCHAR(32)
);
CREATE TABLE latex_source (
    programme_id   INT,
    abstract_text  CLOB,
    latex_text     BLOB
);
CREATE TABLE figures (
    programme_id     INT,
    file_name        VARCHAR(64),
    postscript_text  BLOB,
    received_flag    INT
);
CREATE TABLE text_fields (
    programme_id  INT,
    macro_type    INT,
    "VALUE"       CLOB
);
CREATE TABLE reference_stars (
    target_id     INT,
    programme_id  INT,
    item_name     VARCHAR(64)
);
CREATE TABLE run_sched_requirements (
    run_id            INT,
    requirement_type  VARCHAR(16),
    requirement_text  VARCHAR(255)
);
CREATE TABLE run_timing_constraints (
    run_id           INT,
    constraint_type  VARCHAR(16),
    from_date        BIGINT,
    to_date          BIGINT,
    comments         VARCHAR(255),
    tc_index         INT
);
CREATE TABLE run_links (
    run_id1     INT,
    run_id2     INT,
    when_delay  INT,
    when_flag   VARCHAR(16)
);
CREATE TABLE unique_keys (
    keyname   VARCHAR(32),
    keyvalue  INT
);
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS subpanel VARCHAR(4);
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS attachments INT;
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS post_address VARCHAR(255);
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS date_received BIGINT;
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS obs_runs_num INT;
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS flags VARCHAR(16);
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS proposal_code VARCHAR(20);
ALTER TABLE obs_programmes ADD COLUMN IF NOT EXISTS category VARCHAR(4);
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS rank_class VARCHAR(1);
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS rated_flag INT;
ALTER TABLE obs_runs ADD COLUMN IF NOT EXISTS flags VARCHAR(16);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS item_name VARCHAR(32);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS surname VARCHAR(64);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS item_password VARCHAR(32);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS ignored INT DEFAULT 0;
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS email VARCHAR(64);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS referee_acronym VARCHAR(16);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS panel VARCHAR(4);
ALTER TABLE eso_users ADD COLUMN IF NOT EXISTS chair INT;
ALTER TABLE user_affiliations ADD COLUMN IF NOT EXISTS cycle_id INT;
ALTER TABLE user_affiliations ADD COLUMN IF NOT EXISTS accessed_letter INT;
ALTER TABLE user_affiliations ADD COLUMN IF NOT EXISTS affiliation VARCHAR(255);
ALTER TABLE targets ADD COLUMN IF NOT EXISTS id INT;
ALTER TABLE targets ADD COLUMN IF NOT EXISTS time_targets INT;
ALTER TABLE targets ADD COLUMN IF NOT EXISTS magnitude VARCHAR(32);
ALTER TABLE targets ADD COLUMN IF NOT EXISTS angular_diam VARCHAR(32);
ALTER TABLE targets ADD COLUMN IF NOT EXISTS comments VARCHAR(255);
ALTER TABLE targets ADD COLUMN IF NOT EXISTS equinox FLOAT;
ALTER TABLE targets ADD COLUMN IF NOT EXISTS run_references VARCHAR(32);

UPDATE eso_users SET item_name = 'J.', surname = 'Smith', item_password = COALESCE(item_password, ''), email = 'smith@example.org' WHERE id = 1;
UPDATE eso_users SET item_name = 'M.', surname = 'Rossi', item_password = '', email = 'rossi@example.org' WHERE id = 2;
UPDATE eso_users SET item_name = 'A.', surname = 'Dupont', item_password = '', email = 'dupont@example.org' WHERE id = 3;
UPDATE user_affiliations SET cycle_id = 1;
INSERT INTO unique_keys VALUES ('ESOUSERS', 3);
INSERT INTO proposal_summary (id, cycle_label, submitter_email, pi_email, prog_id, date_received,
    proposal_code, status, summary, latex_source) VALUES
    (100, 'P67', 'smith@example.org', 'smith@example.org', 4, 985953600000, '067.C-0004', 3,
    '<?xml version="1.0"?>
<programme>
  <cycle>P67</cycle>
  <title>Dark matter in dwarf spheroidals</title>
  <category>C1</category>
  <programme>normal</programme>
  <obstype>normal</obstype>
  <abstract>We measure stellar velocities in three dwarf spheroidal galaxies.</abstract>
  <pi><initial>J.</initial><name>Smith</name><email>smith@example.org</email><institute>Univ. of Leeds</institute><country>UK</country></pi>
  <coi><initial>M.</initial><name>Rossi</name><institute>INAF Padova</institute><country>IT</country></coi>
  <observingrun><id>A</id><telescope>UT2</telescope><period>67</period><instrument>UVES</instrument><time>2n=16h</time><month>Oct</month><moon>d</moon><seeing>0.8</seeing><transp>CLR</transp><mode>s</mode></observingrun>
  <observingrun><id>B</id><telescope>VLTI</telescope><period>67</period><instrument>MIDI</instrument><time>1n=8h</time><month>Nov</month><moon>g</moon><seeing>1.0</seeing><transp>THN</transp><mode>v</mode></observingrun>
  <picture>fig1</picture>
  <whyphase>The galaxies are best placed in October.</whyphase>
  <whynights>Two nights reach the needed signal to noise.</whynights>
  <target><runid>A</runid><name>Sculptor dSph</name><ra>15</ra><dec>-33</dec><equinox>2000</equinox><timetarget>8</timetarget><magnitude>V=18</magnitude><diameter>40</diameter><addinfo>centre field</addinfo><nacoid></nacoid></target>
  <vltitarget><runid>B</runid><name>HD 100546</name><vmag>6.7</vmag><deltalambda>N</deltalambda><maglambda>3.1</maglambda><lambdaobs>10</lambdaobs><size>20</size><baseline>UT1-UT2</baseline><vis>0.5</vis><ra>11:33:25</ra><dec>-70:11:41</dec><equinox>2000</equinox><mag>6.7</mag><diam>15</diam><refsource>HD 98292</refsource><comment>disk</comment></vltitarget>
  <split><runid>A</runid><formula>2x1n</formula></split>
  <criticaltime><runid>A</runid><fromdate>20011001</fromdate><todate>20011005</todate><comment>dark time</comment></criticaltime>
  <unsuitabletime><runid>B</runid><fromdate>20011110</fromdate><todate>20011112</todate><comment>conference</comment></unsuitabletime>
  <link><firstrun>A</firstrun><secondrun>B</secondrun><timetag>after</timetag><days>30</days></link>
  <specialrequirements><runid>A</runid><requirement>Slit along the major axis.</requirement></specialrequirements>
  <movingtargets><runid>B</runid><requirement>none</requirement></movingtargets>
  <insconf><runid>A</runid><instrument>UVES</instrument><mode>slit</mode><filter>1.0</filter></insconf>
</programme>
',
    X'1f8b08000000000002ff4d8b3b0e80200c40774fd1c3780447960a451b819ab6c6817877594c5cdf27248957a5e6b1a05927932c5a9f29acb471eb9f1d60612fd467d4032aba93023748376a063b7752e184c546482dfdbe17a1ea390261000000');
-- The LaTeX source of the programmes ViewPro lists (1-3 of 029_ohs.sql, 8 of 027's z_p2pp.sql; the
-- files run in name order, so the rows stand here, after latex_source), gzipped, as ViewPro's
-- Proposal Show spools it for runlatex.sh.
INSERT INTO latex_source VALUES
    (1, 'We map the cold dust in the disk of NGC 253.',
    X'1f8b08000000000002034d8f4d4fc3300c86effd153e714010a545db10d20ee55342e2431d1f975cdcc4acd1d2644a52091495df4e3a60e0832dfbb15ebf16cac9a1271ba5c11012faa8a5a1b11051474389cf17ac3ee69c976770398408da8225f4ed07acd1e0bba6907771889df3e98e41e342d020d02ab865b0ea75ec325718293d92d74ec17c71045bb464a0cea4a5b5b6e9d7431ef4b8a1dde9420492513b7b98ea36448f32e357821eb7103b02e98c02f563691a281d36e0dee0fee6e2b39a9db07f02cd60c3fe58c47630e8c764728c450d07f0fc54e67cfdd0aca65ab1995d56bc13a238dfc16aca2f57ab5c4ac6edf2744282acda6b7d777f6f7c01156da93056010000'),
    (2, 'We follow the RR Lyrae stars of NGC 104 through their cycle.',
    X'1f8b08000000000002034d4f4b4b033110beefaf989307d125b6d282e06129eac5172be82597d9ec7437384d24992025acbfddb4d2da390c7c8f99f946f7dea40d39318c31660c620dd35469b1c294d5625937974aa9d90dbc63b0d83141140c11ac83817d971803184e5128c4328749461ff2530dad8fd116a647a1fc4ac1fa1e16cb0bf842470c4d513a1aaccb870485d8e027ed0f573a9211ebdd796eba28014d913f08d69ed97f838c046d0b8fdb8087387e0dcf0fab9f2b755dd4e0d330ee5cb664db9687ea93856d72f1785c70ffc194b9d454357006f37a51faddfdcbdb6ab683ee76ae46ad2b4dae3ffaffd07ff45fa544167548010000'),
    (3, 'We measure the metal lines in the spectrum of Q 0000-263.',
    X'1f8b08000000000002034d4ebb6ec3300cdcfd159c3a148de138a80314c8e020dd9b3e172db4ccd64264c910a94970bfbd7282a6e5c0c7f17847d57b1d4772a22d32270c62b4a5b95062c452aa9a6db95f5555b579806344c600d8b10f9318efc01a479cb91865f021b5251ce2e49d64a847a1f444c1f81e9aed1d4ce8c8c23e6f3afa322efdda6660c4139ddd0ac5a417e1dbd4762c01755e7f108c841c03810c4b2f682fc660dc19e2295f853882ff84e377feb55ad5cda6fca7f61c1d5f9d05bb6831ccc9e6988b166ee0edb55ef2fbe34b2eebf2deedd6f5a054a1c8f557fe65fafbfb07970f5add3a010000'),
    (8, 'We take the light curves of Cepheids in the Magellanic Clouds.',
    X'1f8b0800000000000203854eb14ec4300cddfb159e184e50a5cb1d4262a82ab1a1430788258b9b9836c24d4e89c312f5dfc91de260c3832dbff7ecf7b40d262fe4c530a654308a334c6ba3c5095351db5d3bdc28a56eef60a0e34cce26701e642678c48998d13b0303876c53bdc22c7388a56fa1b7b89c108b42e589a20b16b6bb6b38a22786a132234dce971fff0a2cf84167db462732e282df947e4c12d154fa8d40aae06ccd6e9a054c8e9f9420bcff1fadfdf3f2907dbad80b8e9931ae856bad4d0f57f0fad2d5feb03f3c9f66e7ef3b356bdd68f2f622ffde7eb37f011af19dcf47010000');
