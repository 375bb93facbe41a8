-- The time intervals of the OBs (hibernate/ObsBlock.hbm.xml, TimeInterval): standard (T), time link (L)
-- or sidereal (S) periods an OB may be observed in, in seconds (time_t), in their order per OB.
create table time_interval (
    ti_id int not null primary key,
    ob_id int not null,
    ti_index int not null,
    ti_type char(1),
    start_interval numeric(19),
    end_interval numeric(19),
    preference numeric(19)
);
