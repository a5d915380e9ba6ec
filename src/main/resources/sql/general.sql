-- general: calles.
create table calles (
  cod_calle integer not null primary key,
  nom_calle varchar(60) not null
);
