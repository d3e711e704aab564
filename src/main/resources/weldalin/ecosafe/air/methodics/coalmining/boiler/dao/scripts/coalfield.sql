-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Угольные бассейны (месторождения)
UPDATE OR INSERT INTO COALFIELD (CODE, NAME) VALUES (1, 'Кузнецкий бассейн');
UPDATE OR INSERT INTO COALFIELD (CODE, NAME) VALUES (2, 'Канско-Ачинский бассейн');
COMMIT;
