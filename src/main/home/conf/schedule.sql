-- RDServer scheduler tables (MySQL/MariaDB; plain SQL, one statement per ';'); loading it again keeps what is there.
-- schedule: one row per schedule (launch_type once|everyweek|everymonth|everyday|everytime);
--   everyday/everytime keep their period in start_* (from) and once_* (to), everytime its step (minutes) in once_minute.
-- schedulelist: one row per run, scheduledate yyyyMMddHHmmss, sccomplete 0 waiting, 2 started, 1 done,
--   etc ':<html file>:' list of results or the error text.
create table if not exists schedule (
  scid int not null primary key,
  scname varchar(200), reportfilename varchar(500), parameters varchar(2000), ocxhtmname varchar(500),
  refparaminx varchar(200), sendmail varchar(10), mailto varchar(2000), refto varchar(2000), send_type varchar(10),
  owner varchar(50), launch_type varchar(20),
  start_yyyy varchar(4), start_mm varchar(2), start_dd varchar(2), start_hh varchar(2),
  once_yyyy varchar(4), once_mm varchar(2), once_dd varchar(2), once_hh varchar(2), once_minute varchar(4),
  sdayofweek varchar(2), sdayofweek_hours varchar(2), sdayofweek_minute varchar(2),
  everymonth_type varchar(10), everymonth_dd varchar(2), everymonth_hh varchar(2), everymonth_minute varchar(2),
  everymonth_weekweek varchar(2), everymonth_dayofweekweek varchar(2), everymonth_hoursofweekweek varchar(2),
  everymonth_minuteofweekweek varchar(2)
);
create table if not exists schedulelist (
  scid int not null,
  scheduledate char(14) not null,
  sccomplete int default 0,
  jobstartdate char(14),
  completedate char(14),
  etc varchar(2000)
);
create table if not exists scuser (userid varchar(50) not null primary key, userpass varchar(50), usergroup varchar(50));
insert ignore into scuser (userid, userpass, usergroup) values ('admin', 'admin', 'Administrator');
create table if not exists scdirectory (dirpath varchar(500) not null, userid varchar(50) not null);
create table if not exists scfiledesc (filename varchar(500) not null, description varchar(2000));
