-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Угли, удельные выделения которых берутся из coalqi.sql.
-- KIND: 0 - каменный, 1 - бурый, 2 - антрацит; Q - теплота сгорания, МДж/кг; A - зольность, %; S - сера, %
UPDATE OR INSERT INTO COALM_COALS (CODE, KIND, COALFIELD, STAMP, Q, A, S, ASHCODE) VALUES (1, 0, 1, 'Д', 22.8, 13.2, 0.4, 2908);
UPDATE OR INSERT INTO COALM_COALS (CODE, KIND, COALFIELD, STAMP, Q, A, S, ASHCODE) VALUES (2, 1, 2, 'Б2', 15.3, 6.7, 0.4, 2908);
COMMIT;
