-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Дробильные установки: удельное выделение пыли, г/т: QNOTSUPPR - без пылеподавления, QSUPPR - с пылеподавлением
UPDATE OR INSERT INTO COALM_KIBBLERKIND (CODE, NAME, QNOTSUPPR, QSUPPR) VALUES (1, 'Щековая дробилка', 180.0, 18.0);
UPDATE OR INSERT INTO COALM_KIBBLERKIND (CODE, NAME, QNOTSUPPR, QSUPPR) VALUES (2, 'Конусная дробилка', 230.0, 23.0);
UPDATE OR INSERT INTO COALM_KIBBLERKIND (CODE, NAME, QNOTSUPPR, QSUPPR) VALUES (3, 'Валковая дробилка', 120.0, 12.0);
COMMIT;
