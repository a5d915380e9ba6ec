-- evnerex: tramites web, estados, reclamos y consultas.
create table ult_numero (
  nom_tabla varchar(30) not null,
  nom_columna varchar(30) not null,
  clave integer not null,
  ult_numero integer not null,
  fecha_hora datetime year to second
);
create table tipos_tramite (
  tipo_tramite smallint not null primary key,
  seguimiento char(1)
);
create table tramites_web (
  tipo_tramite smallint not null,
  nro_tramite integer not null,
  id_objeto varchar(60),
  nombre varchar(60),
  apellido varchar(60),
  direccion varchar(100),
  telefono varchar(30),
  email varchar(100),
  ip varchar(40),
  fecha_hora datetime year to second
);
create table estados (
  cod_estado smallint not null primary key,
  dsc_estado varchar(60)
);
create table estados_tipotram (
  tipo_tramite smallint not null,
  cod_estado smallint not null
);
create table estados_tramites (
  tipo_tramite smallint not null,
  nro_tramite integer not null,
  fecha_hora datetime year to second,
  cod_estado smallint,
  cod_dep integer,
  nombre_autoriz varchar(60),
  usuario varchar(30)
);
create table recep_emails (
  tipo_tramite smallint not null,
  email varchar(100)
);
create table reclamos (
  tipo_tramite smallint not null,
  numero integer not null,
  tributo varchar(5),
  sistema smallint,
  cuenta integer,
  anio smallint,
  periodo smallint,
  ajuste smallint,
  fecha_pago date,
  imp_pagado decimal(12,2),
  nombre_banco varchar(60),
  observ varchar(255),
  cod_rta smallint,
  respuesta_variable varchar(255)
);
create table respuestas (
  cod_rta smallint not null primary key,
  texto_rta varchar(255)
);
create table consultas_pyme (
  tipo_tramite smallint not null,
  numero integer not null,
  cod_soci smallint,
  razon_soc varchar(100),
  actividad varchar(100),
  fecha_rta datetime year to second,
  fecha_der datetime year to second,
  derivado varchar(60)
);
create table textos (
  nro_texto integer not null primary key,
  texto varchar(255)
);
create table textos_cons (
  tipo_tramite smallint not null,
  numero integer not null,
  nro_texto integer not null
);
create table textos_rta (
  tipo_tramite smallint not null,
  numero integer not null,
  nro_texto integer not null
);
