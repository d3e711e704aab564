-- Виды топлива передвижных источников и нормативы платы за выбросы, руб. за 1 т (тыс. м3 для газа)
UPDATE OR INSERT INTO B0402 (ID, KD, NAME, EDIZM, NPLT) VALUES (1, 1, 'Бензин неэтилированный', 'т', 1.3);
UPDATE OR INSERT INTO B0402 (ID, KD, NAME, EDIZM, NPLT) VALUES (2, 2, 'Дизельное топливо', 'т', 2.5);
UPDATE OR INSERT INTO B0402 (ID, KD, NAME, EDIZM, NPLT) VALUES (3, 3, 'Сжатый природный газ', 'тыс. м3', 0.7);
UPDATE OR INSERT INTO B0402 (ID, KD, NAME, EDIZM, NPLT) VALUES (4, 4, 'Сжиженный газ', 'т', 0.9);
UPDATE OR INSERT INTO B0402 (ID, KD, NAME, EDIZM, NPLT) VALUES (5, 5, 'Керосин', 'т', 2.5);
COMMIT;
