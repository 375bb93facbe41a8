-- The tables the data access layer maps (032_dal/src/main/resources/hibernate).
create table account (
    account_id int not null primary key,
    username varchar(64) not null unique,
    passwd varchar(128),
    activated bit,
    activation_code varchar(64)
);

create table obs_blk (
    ob_id int not null primary key,
    user_id numeric(19),
    item_name varchar(64) not null,
    sched_rep_id int,
    status char(1) not null,
    ob_type char(1),
    repeats numeric(19),
    obs_comments varchar(240) not null,
    user_comments varchar(240) not null,
    inst_comments varchar(240) default '',
    calibration_req varchar(240) not null,
    creation_date numeric(19),
    last_mod_date numeric(19),
    obs_grade char(1),
    exposure_time int
);

create table obs_description (
    ob_id int not null primary key,
    instrument varchar(32),
    ipversion float,
    item_name varchar(64),
    item_description varchar(240),
    mode varchar(32)
);
create table template_signature (
    ts_id int not null primary key,
    ob_id int not null,
    ts_index int,
    item_name varchar(64)
);
create table template_parameter (
    ts_id int not null,
    param_index int not null,
    item_name varchar(64),
    param_value varchar(255),
    param_type varchar(16),
    subtype int,
    primary key (ts_id, param_index)
);

create table sched_node (
    node_id int not null primary key,
    node_type char(1) not null,
    sched_rep_id int,
    status char(1) default 'N' not null,
    name varchar(64),
    permission_type varchar(16),
    ob_id int references obs_blk (ob_id),
    user_priority int
);

create table sched_edge (
    edge_id int not null primary key,
    node_id int not null references sched_node (node_id),
    parent_id int references sched_node (node_id),
    edge_index int,
    parent_type char(1) not null,
    earliest_after_previous bigint,
    latest_after_previous bigint,
    abs_earliest bigint,
    abs_latest bigint,
    contribution int
);

create table instrument_package (
    inst_name varchar(32) not null,
    version numeric(6,2) not null,
    inst_package varbinary(16777216),
    primary key (inst_name, version)
);

create table optical_component (
    instrument varchar(32) not null,
    name varchar(64) not null,
    primary key (instrument, name)
);

create table accessed_letter (
    account_id int not null,
    cycle_id int not null,
    programme_id int not null,
    period int not null,
    accessed_letter numeric(19) not null,
    primary key (account_id, cycle_id, programme_id, period)
);

create table finding_chart (
    fc_id int not null primary key,
    sched_rep_id int,
    fc_name varchar(64),
    fc_type varchar(16),
    fc_checksum numeric(19),
    fc_data varbinary(16777216),
    fc_notes varchar(240),
    last_mod_date numeric(19),
    observatory char(1)
);

create table ob_finding_chart (
    ob_id int not null references obs_blk (ob_id),
    fc_id int not null references finding_chart (fc_id),
    primary key (ob_id, fc_id)
);

create table ephemeris_file (
    ob_id int not null primary key references obs_blk (ob_id),
    file_name varchar(255),
    file_data clob
);

create table target (
    ob_id int not null primary key references obs_blk (ob_id),
    item_name varchar(32),
    ra int,
    dec int,
    equinox varchar(8) default '2000' not null,
    epoch float default 2000 not null,
    propra float default 0 not null,
    propdec float default 0 not null,
    diffra float default 0 not null,
    diffdec float default 0 not null,
    mag numeric(19) default 0 not null,
    color numeric(19) default 0 not null,
    comments varchar(240),
    obj_class varchar(32)
);

create table constraint_set (
    ob_id int not null primary key,
    item_name varchar(64),
    item_description varchar(240),
    seeing real,
    sky_transparency varchar(8),
    airmass real,
    fli real,
    moon_distance int,
    strehl_ratio real,
    twilight int,
    watervapour real,
    atm varchar(8),
    contrast real
);
