-- Образцы строк для запуска расчетов, не официальные таблицы методики.
-- Экскаваторы: ETYPE - 0 одноковшовый, 1 роторный, 2 на отвале, 3 отвалообразователь;
-- CAPACITY - вместимость ковша, м3; CYCLE - время цикла, с; NOMPOWER - мощность привода, кВт
UPDATE OR INSERT INTO COALM_EXCAVKIND (CODE, NAME, ETYPE, CAPACITY, CYCLE, NOMPOWER) VALUES (1, 'ЭКГ-5А', 0, 5.2, 26, 250);
UPDATE OR INSERT INTO COALM_EXCAVKIND (CODE, NAME, ETYPE, CAPACITY, CYCLE, NOMPOWER) VALUES (2, 'ЭКГ-10', 0, 10.0, 28, 630);
COMMIT;
