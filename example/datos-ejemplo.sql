-- Datos del ejemplo para seguridadwebdb: jperez (clave juan123) esta en el grupo sistemas, que
-- puede leer las paginas protegidas; agomez (clave ana123) no. uid = usuario_oid.
insert into autent values (3, 0, 'AAeK7GiHpwbHg', 0);
insert into autent values (4, 0, 'AAqYWuZhxm3Fg', 0);
insert into datos_usr (datosusr_oid, nombres, apellido, tipodoc, nrodoc) values (3, 'Juan', 'Perez', 1, '20000003');
insert into datos_usr (datosusr_oid, nombres, apellido, tipodoc, nrodoc) values (4, 'Ana', 'Gomez', 1, '20000004');
insert into datos_cta values (3, '2000-01-01 00:00:00', '2100-01-01 00:00:00', '2020-01-01 00:00:00', '2000-01-01 00:00:00', '2000-01-01 00:00:00', 0, 36500, 0, 36500, 3, 0, 5, 0, '2000-01-01 00:00:00');
insert into datos_cta values (4, '2000-01-01 00:00:00', '2100-01-01 00:00:00', '2020-01-01 00:00:00', '2000-01-01 00:00:00', '2000-01-01 00:00:00', 0, 36500, 0, 36500, 3, 0, 5, 0, '2000-01-01 00:00:00');
insert into usuarios values (3, 3, 3, 3, 3, 'jperez', 1);
insert into usuarios values (4, 4, 4, 4, 4, 'agomez', 1);
insert into grupos values (10, 10, 'sistemas', 1);
insert into miembros_grupos values (10, 3, 0);
insert into acl values (1);
insert into acl_miembros values (1, 10, 'N', 'S', 'N', 'S');
insert into accessinfo values (1, 1);
insert into ctrlacceso values (1, 'ejemplo/protegido/pagina.jsp');
insert into ctrlacceso values (1, 'file://ejemplo/seg/pagina.jsp');
