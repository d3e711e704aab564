-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Бульдозеры: мощность, кВт; длина (L) и высота (d) отвала, м; удельные выбросы двигателя, кг/ч: CO, NOx, CH, C
UPDATE OR INSERT INTO COALM_BULLDKIND (CODE, NAME, POWER, PLUGLENGTH, PLUGHEIGHT, QCO, QNOX, QCH, QC) VALUES (1, 'Т-130', 118.0, 3.2, 1.1, 1.2, 1.9, 0.4, 0.2);
UPDATE OR INSERT INTO COALM_BULLDKIND (CODE, NAME, POWER, PLUGLENGTH, PLUGHEIGHT, QCO, QNOX, QCH, QC) VALUES (2, 'Т-330', 243.0, 4.7, 1.7, 2.4, 3.9, 0.8, 0.4);
COMMIT;
