-- Вероятность возникновения пожара в производственных помещениях, P0 (м-2 * год-1) * 10^-5
INSERT INTO FIRE_P (ID, TITLE, P) VALUES (1, 'Цехи по обработке синтетического каучука и искусственных волокон', 2.7);
INSERT INTO FIRE_P (ID, TITLE, P) VALUES (2, 'Литейные и плавильные цехи', 1.9);
INSERT INTO FIRE_P (ID, TITLE, P) VALUES (3, 'Цехи по переработке мясных и рыбных продуктов', 1.5);
INSERT INTO FIRE_P (ID, TITLE, P) VALUES (4, 'Цехи горячей прокатки металлов', 1.2);
INSERT INTO FIRE_P (ID, TITLE, P) VALUES (5, 'Текстильные производства', 0.9);
INSERT INTO FIRE_P (ID, TITLE, P) VALUES (6, 'Инструментальные и механические цехи', 0.4);
