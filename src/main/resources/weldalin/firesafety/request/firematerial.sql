-- Горючие материалы: QN - низшая теплота сгорания, МДж/кг; L0 - потребление кислорода, кг/кг (со знаком минус);
-- FIUD - удельная массовая скорость выгорания, кг/(м2*с); TST заполнен у жидкостей
INSERT INTO SPRGORMAT (KOD, NAME, QN, L0, FIUD, TST) VALUES (1, 'Древесина (бруски, W = 14 %)', 13.8, -1.15, 0.0145, NULL);
INSERT INTO SPRGORMAT (KOD, NAME, QN, L0, FIUD, TST) VALUES (2, 'Бумага', 13.4, -1.15, 0.008, NULL);
INSERT INTO SPRGORMAT (KOD, NAME, QN, L0, FIUD, TST) VALUES (3, 'Резина', 33.5, -2.56, 0.0112, NULL);
INSERT INTO SPRGORMAT (KOD, NAME, QN, L0, FIUD, TST) VALUES (4, 'Бензин А-76', 43.2, -3.29, 0.06, 1);
INSERT INTO SPRGORMAT (KOD, NAME, QN, L0, FIUD, TST) VALUES (5, 'Дизельное топливо', 43.0, -3.25, 0.042, 1);
INSERT INTO SPRGORMAT (KOD, NAME, QN, L0, FIUD, TST) VALUES (6, 'Ацетон', 29.0, -2.2, 0.044, 1);
