-- Типы производств для промышленных сточных вод (раздел 6B2):
-- AMOUNT - объём сточных вод, м3 на т продукции; COD - ХПК, кг на м3.
INSERT INTO HG_WASTEWATER (CODE, COD, AMOUNT, NAME) VALUES (1, 11, 24, 'Производство спирта');
INSERT INTO HG_WASTEWATER (CODE, COD, AMOUNT, NAME) VALUES (2, 2.9, 6.3, 'Производство пива и солода');
INSERT INTO HG_WASTEWATER (CODE, COD, AMOUNT, NAME) VALUES (3, 2.7, 7, 'Молочная промышленность');
INSERT INTO HG_WASTEWATER (CODE, COD, AMOUNT, NAME) VALUES (4, 4.1, 13, 'Мясо и птица');
INSERT INTO HG_WASTEWATER (CODE, COD, AMOUNT, NAME) VALUES (5, 9, 162, 'Целлюлоза и бумага');
INSERT INTO HG_WASTEWATER (CODE, COD, AMOUNT, NAME) VALUES (6, 1.0, 0.6, 'Нефтепереработка');
INSERT INTO HG_WASTEWATER (CODE, COD, AMOUNT, NAME) VALUES (7, 10, 9, 'Производство крахмала');
INSERT INTO HG_WASTEWATER (CODE, COD, AMOUNT, NAME) VALUES (8, 3.2, 11, 'Производство сахара');
