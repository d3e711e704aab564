-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Угли для расчета по коэффициентам (coalkf.sql), теплота, зола и сера задаются в расчете
UPDATE OR INSERT INTO COALM_COALS2 (CODE, KIND, COALFIELD, STAMP, ASHCODE) VALUES (1, 0, 1, 'Г', 2908);
UPDATE OR INSERT INTO COALM_COALS2 (CODE, KIND, COALFIELD, STAMP, ASHCODE) VALUES (2, 1, 2, 'Б2', 2908);
COMMIT;
