-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Удельное выделение пыли при бурении q, кг/м, для станка (TOOLKIND) и породы (MINERAL):
-- Q1 - водо-воздушное пылеподавление, Q2 - сухое пылеподавление, Q3 - без средств пылеподавления
UPDATE OR INSERT INTO COALM_DUSTQ (TOOLKIND, MINERAL, Q1, Q2, Q3) VALUES (1, 1, 0.06, 0.1, 1.4);
UPDATE OR INSERT INTO COALM_DUSTQ (TOOLKIND, MINERAL, Q1, Q2, Q3) VALUES (1, 2, 0.08, 0.13, 1.8);
UPDATE OR INSERT INTO COALM_DUSTQ (TOOLKIND, MINERAL, Q1, Q2, Q3) VALUES (1, 3, 0.1, 0.16, 2.2);
UPDATE OR INSERT INTO COALM_DUSTQ (TOOLKIND, MINERAL, Q1, Q2, Q3) VALUES (2, 1, 0.05, 0.08, 1.2);
UPDATE OR INSERT INTO COALM_DUSTQ (TOOLKIND, MINERAL, Q1, Q2, Q3) VALUES (2, 2, 0.07, 0.11, 1.5);
UPDATE OR INSERT INTO COALM_DUSTQ (TOOLKIND, MINERAL, Q1, Q2, Q3) VALUES (2, 3, 0.09, 0.14, 1.9);
COMMIT;
