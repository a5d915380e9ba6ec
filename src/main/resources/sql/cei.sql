-- cei: precios del sellado.
create table sellpreci (
  sistema integer not null,
  codsellado integer not null,
  fecvig integer not null,
  precioact decimal(12,2)
);
