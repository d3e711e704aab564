-- Меню выгрузки (образец): все данные предприятия, данные Русь, папка отчетов
INSERT INTO EXPORTMENU (TASK, ID, NAME, BLOCK, ISREG, ORD, VERSION) VALUES (0, 1, 'Все данные', 1, 0, 1, 0);
INSERT INTO EXPORTMENU (TASK, ID, NAME, BLOCK, ISREG, ORD, VERSION) VALUES (0, 2, 'Данные Русь', 5, 0, 2, 1);
INSERT INTO EXPORTMENU (TASK, ID, NAME, BLOCK, ISREG, ORD, VERSION) VALUES (0, 3, 'Отчеты', 0, 0, 3, 0);
INSERT INTO EXPORTMENU (TASK, ID, NAME, PARENT, BLOCK, ISREG, ORD, VERSION) VALUES (0, 4, 'Отчет', 3, 7, 0, 1, 0);
COMMIT;
