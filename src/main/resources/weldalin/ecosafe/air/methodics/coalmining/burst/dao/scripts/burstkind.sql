-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Взрывчатые вещества
UPDATE OR INSERT INTO COALM_BURSTKIND (CODE, NAME) VALUES (1, 'Граммонит 79/21');
UPDATE OR INSERT INTO COALM_BURSTKIND (CODE, NAME) VALUES (2, 'Игданит');
COMMIT;
