-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Породы; SOLIDITY - крепость f по шкале проф. Протодьяконова: 0 - 2-4, 1 - 4-6, 2 - 6-8, 3 - 8-10, 4 - 10-12, 5 - 12-14
UPDATE OR INSERT INTO COALM_MINERAL (CODE, NAME, SOLIDITY) VALUES (1, 'Уголь', 0);
UPDATE OR INSERT INTO COALM_MINERAL (CODE, NAME, SOLIDITY) VALUES (2, 'Аргиллиты, алевролиты', 1);
UPDATE OR INSERT INTO COALM_MINERAL (CODE, NAME, SOLIDITY) VALUES (3, 'Песчаники', 2);
COMMIT;
