-- ctrlpago: tributos, sistemas, descuentos y tipos de deuda.
create table tributos (
  tributo varchar(5) not null primary key,
  dsc_tributo varchar(60)
);
create table sist_tributos (
  tributo varchar(5) not null,
  sistema smallint not null,
  nom_sistema varchar(60)
);
create table dtos_aplicar (
  tributo varchar(5) not null,
  nom_opcion varchar(30) not null,
  porc_dscto decimal(5,2),
  fecha_desde date,
  fecha_hasta date
);
create table tipos_deuda (
  tributo varchar(5) not null,
  sistema smallint not null,
  tipo_deuda varchar(30)
);
