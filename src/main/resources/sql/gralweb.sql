-- gralweb: prorrogas, codigos de gestion, fecha de proceso y recibos.
create table prorroin (
  sistpr integer not null,
  zonapr integer not null,
  fecvencpr integer not null,
  nuevafechapr integer not null
);
create table codsgestion (
  tribc varchar(5) not null,
  cuentac integer not null,
  codgestion integer
);
create table maxfec (
  fechatra integer
);
create table recibo (
  nrorecibor integer not null,
  ctarec integer,
  fvtorec integer,
  imprec decimal(12,2),
  fecharec integer,
  horarec integer,
  usuariorec varchar(30)
);
create table detallerec (
  nrorecibod integer not null,
  aodet integer,
  perdet integer,
  sisdet integer,
  ajustedet integer,
  fpgodet integer,
  impdet decimal(12,2)
);
