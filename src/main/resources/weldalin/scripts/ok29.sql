INSERT INTO KLOK29 (KOD, NAME, RAZDEL) VALUES ('01.11', 'Выращивание зерновых (кроме риса), зернобобовых культур и семян масличных культур', 'A');
INSERT INTO KLOK29 (KOD, NAME, RAZDEL) VALUES ('10.11', 'Переработка и консервирование мяса', 'C');
INSERT INTO KLOK29 (KOD, NAME, RAZDEL) VALUES ('35.30.14', 'Производство пара и горячей воды (тепловой энергии) котельными', 'D');
INSERT INTO KLOK29 (KOD, NAME, RAZDEL) VALUES ('49.41', 'Деятельность автомобильного грузового транспорта', 'H');
INSERT INTO KLOK29_DOP (KOD, INCL, NPP, STR) VALUES ('35.30.14', 1, 1, 'Эта группировка включает производство пара и горячей воды котельными');
INSERT INTO KLOK29_DOP (KOD, INCL, NPP, STR) VALUES ('35.30.14', 0, 1, 'Эта группировка не включает производство тепловой энергии тепловыми электростанциями');
COMMIT;
