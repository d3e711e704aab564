INSERT INTO PAYMENT_KIND (ID, NAME, GRP, COLOR) VALUES (1, 'Плательщик платы за НВОС', 1, NULL);
INSERT INTO PAYMENT_KIND (ID, NAME, GRP, COLOR) VALUES (2, 'Не плательщик', 1, NULL);
INSERT INTO PAYMENT_KIND (ID, NAME, GRP, COLOR) VALUES (3, 'Крупное предприятие', 2, NULL);
INSERT INTO PAYMENT_KIND (ID, NAME, GRP, COLOR) VALUES (4, 'Малое предприятие', 2, NULL);
INSERT INTO PAYMENT_KIND (ID, NAME, GRP, COLOR) VALUES (9, 'Региональный государственный надзор', 3, '255');
INSERT INTO PAYMENT_KIND (ID, NAME, GRP, COLOR) VALUES (10, 'Федеральный государственный надзор', 3, '16711680');
COMMIT;
