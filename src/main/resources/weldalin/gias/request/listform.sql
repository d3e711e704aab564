INSERT INTO LISTFORM (TASK, ID, NAME, DLL, PRGID, DELPRGID, ORD, NAMEGR, BLOCK) VALUES (1, 1, 'Регистрационные данные предприятия', 'rus.dll', 1, 0, 1, 'Общие сведения', 1);
INSERT INTO LISTFORM (TASK, ID, NAME, DLL, PRGID, DELPRGID, ORD, NAMEGR, BLOCK) VALUES (1, 2, 'Инвентаризация источников выбросов', 'air.dll', 2, 0, 2, 'Охрана атмосферного воздуха', 2);
COMMIT;
