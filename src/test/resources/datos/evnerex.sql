-- Datos de prueba de evnerex: tipos de tramite (1 consulta y 2 reconfeccion con seguimiento, 3 sin
-- seguimiento), sus contadores, estados, destinatarios y respuestas.
insert into tipos_tramite values (1, 'S');
insert into tipos_tramite values (2, 'S');
insert into tipos_tramite values (3, 'N');
insert into ult_numero (nom_tabla, nom_columna, clave, ult_numero) values ('tramites_web', 'nro_tramite', 1, 100);
insert into ult_numero (nom_tabla, nom_columna, clave, ult_numero) values ('tramites_web', 'nro_tramite', 2, 200);
insert into ult_numero (nom_tabla, nom_columna, clave, ult_numero) values ('tramites_web', 'nro_tramite', 3, 300);
insert into ult_numero (nom_tabla, nom_columna, clave, ult_numero) values ('textos', 'nro_texto', 0, 1);
insert into estados values (1, 'Iniciado');
insert into estados values (2, 'Derivado');
insert into estados values (3, 'Respondido');
insert into estados_tipotram values (1, 1);
insert into estados_tipotram values (1, 2);
insert into estados_tipotram values (1, 3);
insert into recep_emails values (1, 'consultas@lanrodor.gov.ar');
insert into recep_emails values (1, 'pymes@lanrodor.gov.ar');
insert into respuestas values (7, 'El pago fue acreditado  ');
