-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Марки угля: содержание на рабочую массу, %: CP - углерод, SP - сера общая, HP - водород, NP - азот
UPDATE OR INSERT INTO COALM_COALPROP (CODE, NAME, CP, SP, HP, NP) VALUES (1, 'Кузнецкий Д', 58.7, 0.3, 4.2, 1.9);
UPDATE OR INSERT INTO COALM_COALPROP (CODE, NAME, CP, SP, HP, NP) VALUES (2, 'Кузнецкий Г', 66.0, 0.5, 4.7, 2.3);
UPDATE OR INSERT INTO COALM_COALPROP (CODE, NAME, CP, SP, HP, NP) VALUES (3, 'Канско-Ачинский Б2', 42.6, 0.4, 3.0, 0.6);
COMMIT;
