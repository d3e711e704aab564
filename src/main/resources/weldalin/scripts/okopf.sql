INSERT INTO KLOPF (KOPF, NAME) VALUES (12200, 'Акционерные общества');
INSERT INTO KLOPF (KOPF, NAME) VALUES (12300, 'Общества с ограниченной ответственностью');
INSERT INTO KLOPF (KOPF, NAME) VALUES (50102, 'Индивидуальные предприниматели');
INSERT INTO KLOPF (KOPF, NAME) VALUES (75404, 'Муниципальные казенные учреждения');
COMMIT;
