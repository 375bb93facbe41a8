-- The OB events of the data access layer (hibernate/ObEvent.hbm.xml): each event and its register
-- entry (which status, from which application and host, by which account) are keyed by id and site
-- code, the event's report under the event's key. New ids come from opc_get_key (OBEVENTID,
-- OBEVREGID, as the OTs' event history draws them), called by ObEventRegisterDAOImpl.
create table ob_event_register (
    ob_event_register_id int not null,
    sitecode char(1) not null,
    template_name varchar(64),
    component varchar(64),
    hostname varchar(64),
    account_id int,
    status char(1),
    primary key (ob_event_register_id, sitecode)
);

create table ob_events (
    ob_events_id int not null,
    sitecode char(1) not null,
    ob_event_register_id int not null,
    ob_id int not null,
    event_time numeric(19) not null,
    primary key (ob_events_id, sitecode)
);

create table ob_report (
    ob_events_id int not null,
    sitecode char(1) not null,
    internal_comment varchar(255),
    public_comment varchar(255),
    grade varchar(4),
    seeing numeric(10,3),
    sky_transparency varchar(8),
    airmass numeric(10,3),
    fli numeric(10,3),
    moon_distance int,
    strehl_ratio numeric(10,3),
    seeing_condition int,
    sky_transparency_condition int,
    airmass_condition int,
    fli_condition int,
    moon_distance_condition int,
    twilight_condition int,
    water_vapour_condition int,
    strehl_condition int,
    atm_condition int,
    lst_condition int,
    fringe_quality_condition int,
    ellipticity_condition int,
    iq_variation_condition int,
    primary key (ob_events_id, sitecode)
);

create table opc_keys (
    key_name varchar(16) not null primary key,
    last_key int not null
);
insert into opc_keys (key_name, last_key) values ('OBEVENTID', 0), ('OBEVREGID', 0);
CREATE ALIAS opc_get_key AS $$
int getKey(java.sql.Connection c, String key) throws java.sql.SQLException {
    java.sql.PreparedStatement u = c.prepareStatement("UPDATE p2pp.opc_keys SET last_key = last_key + 1 WHERE key_name = ?");
    u.setString(1, key);
    u.executeUpdate();
    java.sql.PreparedStatement s = c.prepareStatement("SELECT last_key FROM p2pp.opc_keys WHERE key_name = ?");
    s.setString(1, key);
    java.sql.ResultSet rs = s.executeQuery();
    rs.next();
    return rs.getInt(1);
}
$$;
