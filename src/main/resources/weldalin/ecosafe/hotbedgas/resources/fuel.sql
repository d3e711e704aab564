-- Виды топлива (раздел 1A): TNZ - низшая теплота сгорания, ГДж на т (на тыс. м3 газа);
-- K1 - доля окисленного углерода; K2 - содержание углерода, т C/ТДж;
-- K3CH4, K3N2O - выбросы CH4 и N2O, кг/ГДж.
INSERT INTO FUEL (CODE, K1, K2, K3CH4, K3N2O, NAME, TNZ, UNIT) VALUES (1, 0.98, 25.8, 0.001, 0.0015, 'Уголь каменный', 25.8, 'т');
INSERT INTO FUEL (CODE, K1, K2, K3CH4, K3N2O, NAME, TNZ, UNIT) VALUES (2, 0.98, 27.6, 0.001, 0.0015, 'Уголь бурый', 11.9, 'т');
INSERT INTO FUEL (CODE, K1, K2, K3CH4, K3N2O, NAME, TNZ, UNIT) VALUES (3, 0.99, 21.1, 0.003, 0.0006, 'Мазут топочный', 40.4, 'т');
INSERT INTO FUEL (CODE, K1, K2, K3CH4, K3N2O, NAME, TNZ, UNIT) VALUES (4, 0.99, 20.2, 0.003, 0.0006, 'Дизельное топливо', 43.0, 'т');
INSERT INTO FUEL (CODE, K1, K2, K3CH4, K3N2O, NAME, TNZ, UNIT) VALUES (5, 0.99, 18.9, 0.003, 0.0006, 'Бензин автомобильный', 44.3, 'т');
INSERT INTO FUEL (CODE, K1, K2, K3CH4, K3N2O, NAME, TNZ, UNIT) VALUES (6, 0.995, 15.3, 0.001, 0.0001, 'Газ природный', 34.0, 'тыс. м3');
INSERT INTO FUEL (CODE, K1, K2, K3CH4, K3N2O, NAME, TNZ, UNIT) VALUES (7, 0.99, 29.9, 0.3, 0.004, 'Дрова', 10.2, 'т');
