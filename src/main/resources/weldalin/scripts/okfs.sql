INSERT INTO KLOKFS (KOKFS, NAME) VALUES (12, 'Федеральная собственность');
INSERT INTO KLOKFS (KOKFS, NAME) VALUES (13, 'Собственность субъектов Российской Федерации');
INSERT INTO KLOKFS (KOKFS, NAME) VALUES (14, 'Муниципальная собственность');
INSERT INTO KLOKFS (KOKFS, NAME) VALUES (16, 'Частная собственность');
COMMIT;
