-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Коэффициенты удельных выделений для угля (COAL из coals2.sql) и топки (FIREBOX):
-- NOX, CO21/CO22, COKE1/COKE2 - на 1 МДж/кг теплоты сгорания; SO2/SO22 - на 1 % серы; ASH - на 1 % золы
UPDATE OR INSERT INTO COALKF (COAL, FIREBOX, NOX, CO21, CO22, SO2, SO22, ASH, COKE1, COKE2) VALUES (1, 1, 0.1, 1.5, 2.0, 19.0, 18.0, 2.0, 0.12, 0.15);
UPDATE OR INSERT INTO COALKF (COAL, FIREBOX, NOX, CO21, CO22, SO2, SO22, ASH, COKE1, COKE2) VALUES (1, 2, 0.12, 1.0, 1.4, 19.0, 18.0, 3.0, 0.08, 0.1);
UPDATE OR INSERT INTO COALKF (COAL, FIREBOX, NOX, CO21, CO22, SO2, SO22, ASH, COKE1, COKE2) VALUES (2, 1, 0.09, 1.5, 2.0, 18.5, 17.5, 2.0, 0.12, 0.16);
UPDATE OR INSERT INTO COALKF (COAL, FIREBOX, NOX, CO21, CO22, SO2, SO22, ASH, COKE1, COKE2) VALUES (2, 2, 0.11, 1.0, 1.4, 18.5, 17.5, 3.0, 0.08, 0.11);
COMMIT;
