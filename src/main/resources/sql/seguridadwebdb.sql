-- seguridadwebdb: usuarios, grupos, sesiones y ACLs de la seguridad web.
create table usuarios (
  usuario_oid integer not null primary key,
  datosusr_oid integer,
  datoscta_oid integer,
  autent_oid integer,
  uid integer not null,
  login varchar(30) not null,
  creador_oid integer
);
create table datos_usr (
  datosusr_oid integer not null primary key,
  nombres varchar(60),
  apellido varchar(60),
  direccion varchar(100),
  tipodoc integer,
  nrodoc varchar(20),
  telefono varchar(30),
  email varchar(100),
  instituc_oid integer,
  cargo varchar(60)
);
create table datos_cta (
  datoscta_oid integer not null primary key,
  fecinic datetime year to second,
  fecfin datetime year to second,
  feccrd datetime year to second,
  last_suc datetime year to second,
  last_unsuc datetime year to second,
  clogfal integer,
  dvautent integer,
  minchautent integer,
  maxdiasinact integer,
  maxlogfal integer,
  default_acl_oid integer,
  tusr integer,
  login_unlock_time integer,
  last_login_lock datetime year to second
);
create table autent (
  autent_oid integer not null primary key,
  tipo_autent integer,
  token_string varchar(100),
  mautent integer
);
create table autent_hist (
  usuario_oid integer not null,
  fecha_cambio datetime year to second,
  autentant_oid integer,
  comentario varchar(255)
);
create table sesiones (
  uid integer not null,
  sesionid varchar(100) not null,
  inicio datetime year to second
);
create table grupos (
  grupo_oid integer not null primary key,
  gid integer not null,
  nomgrupo varchar(60) not null,
  duenio integer
);
create table miembros_grupos (
  grupo_oid integer not null,
  miembro_oid integer not null,
  tipo_miembro integer not null
);
create table borrados (
  usuario_oid integer,
  uid integer
);
create table gborrados (
  grupo_oid integer,
  gid integer
);
create table acl (
  acl_oid integer not null primary key
);
create table acl_miembros (
  acl_oid integer not null,
  miembro_oid integer not null,
  es_duenio char(1),
  es_lector char(1),
  es_escritor char(1),
  es_grupo char(1)
);
create table accessinfo (
  ai_oid integer not null primary key,
  acl_oid integer
);
create table ctrlacceso (
  ai_oid integer,
  object_desc varchar(255) not null
);
create table mensajes (
  errormsj_id integer not null primary key,
  mensaje varchar(255)
);
create table origenes (
  orig_id integer not null primary key,
  origen varchar(60)
);
create table errores (
  error_oid integer not null primary key,
  errormsj_id integer,
  orig_id integer
);

-- El usuario publico (uid 1) y la ACL 0, a la que apuntan las cuentas nuevas.
insert into acl values (0);
insert into autent (autent_oid, tipo_autent, token_string, mautent) values (1, 0, '*', 0);
insert into datos_usr (datosusr_oid, nombres, apellido, tipodoc, nrodoc) values (1, 'Usuario', 'Publico', 1, '20000001');
insert into datos_cta (datoscta_oid, fecinic, fecfin, feccrd, last_suc, last_unsuc, clogfal, dvautent,
  minchautent, maxdiasinact, maxlogfal, default_acl_oid, tusr, login_unlock_time, last_login_lock)
  values (1, '2000-01-01 00:00:00', '2100-01-01 00:00:00', '2000-01-01 00:00:00', '2000-01-01 00:00:00',
  '2000-01-01 00:00:00', 0, 36500, 0, 36500, 3, 0, 0, 0, '2000-01-01 00:00:00');
insert into usuarios (usuario_oid, datosusr_oid, datoscta_oid, autent_oid, uid, login, creador_oid)
  values (1, 1, 1, 1, 1, 'publico', 1);
