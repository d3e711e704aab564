INSERT INTO KLOKVED (KOD, NAME, PRAZDEL) VALUES ('01.11.1', 'Выращивание зерновых и зернобобовых культур', 'A');
INSERT INTO KLOKVED (KOD, NAME, PRAZDEL) VALUES ('15.11', 'Производство мяса', 'DA');
INSERT INTO KLOKVED (KOD, NAME, PRAZDEL) VALUES ('40.30.14', 'Производство пара и горячей воды котельными', 'E');
INSERT INTO KLOKVED (KOD, NAME, PRAZDEL) VALUES ('60.24.1', 'Деятельность автомобильного грузового транспорта', 'I');
COMMIT;
