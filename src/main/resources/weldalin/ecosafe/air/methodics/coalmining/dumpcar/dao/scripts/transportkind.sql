-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Тепловозы: удельные выбросы двигателя, кг/ч: CO, NOx, CH, C
UPDATE OR INSERT INTO COALM_LOCOMOT (CODE, NAME, QCO, QNOX, QCH, QC) VALUES (1, 'ТЭМ2', 3.6, 9.2, 1.3, 0.6);
UPDATE OR INSERT INTO COALM_LOCOMOT (CODE, NAME, QCO, QNOX, QCH, QC) VALUES (2, 'ТЭ3', 7.1, 18.4, 2.6, 1.2);
COMMIT;
