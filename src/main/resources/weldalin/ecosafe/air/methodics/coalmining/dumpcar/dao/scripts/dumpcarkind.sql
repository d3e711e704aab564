-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Думпкары: площадь поверхности, с которой сдувается пыль, м2
UPDATE OR INSERT INTO COALM_DCKIND (CODE, NAME, AREA) VALUES (1, '2ВС-105', 34.5);
UPDATE OR INSERT INTO COALM_DCKIND (CODE, NAME, AREA) VALUES (2, 'ВС-85', 29.0);
COMMIT;
