-- Вероятность выполнения задачи автоматической установкой пожаротушения
INSERT INTO FIRE_PA (ID, TITLE, P) VALUES (1, 'Спринклерная водяная', 0.86);
INSERT INTO FIRE_PA (ID, TITLE, P) VALUES (2, 'Дренчерная водяная', 0.86);
INSERT INTO FIRE_PA (ID, TITLE, P) VALUES (3, 'Пенная', 0.86);
INSERT INTO FIRE_PA (ID, TITLE, P) VALUES (4, 'Газовая', 0.9);
INSERT INTO FIRE_PA (ID, TITLE, P) VALUES (5, 'Порошковая', 0.9);
