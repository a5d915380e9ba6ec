-- tasa: cuentas por zona, vencimientos y horarios de proceso de la tasa (TGI).
create table mr100901 (ctaa integer not null primary key, nrobrochea integer);
create table mr100902 (ctaa integer not null primary key, nrobrochea integer);
create table mr100903 (ctaa integer not null primary key, nrobrochea integer);
create table mr100904 (ctaa integer not null primary key, nrobrochea integer);
create table vtostasa (
  zonat integer not null,
  fvto1t integer not null
);
create table horproc (
  nroprocu integer not null,
  horprocu varchar(30)
);
