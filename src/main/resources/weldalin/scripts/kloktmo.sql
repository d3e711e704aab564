-- ОКТМО (образец, не официальный классификатор): раздел 1 - муниципальные образования, раздел 2 - населенные пункты
INSERT INTO KLOKTMO (KOD, ORDER_NMB, RAZDEL, OKATO, NAME, CENTRUM) VALUES ('37000000000', 1, '1', '37000000000', 'Курганская область', 'г Курган');
INSERT INTO KLOKTMO (KOD, ORDER_NMB, RAZDEL, OKATO, NAME, CENTRUM) VALUES ('37602000000', 1, '1', '37202000000', 'Альменевский муниципальный район', 'с Альменево');
INSERT INTO KLOKTMO (KOD, ORDER_NMB, RAZDEL, OKATO, NAME, CENTRUM) VALUES ('37602404000', 1, '1', '37202804000', 'Альменевский сельсовет', 'с Альменево');
INSERT INTO KLOKTMO (KOD, ORDER_NMB, RAZDEL, OKATO, NAME) VALUES ('37602404000', 2, '2', '37202804000', 'Населенные пункты, входящие в состав Альменевского сельсовета');
INSERT INTO KLOKTMO (KOD, ORDER_NMB, RAZDEL, OKATO, NAME) VALUES ('37602404101', 1, '2', '37202804001', 'с Альменево');
INSERT INTO KLOKTMO (KOD, ORDER_NMB, RAZDEL, OKATO, NAME) VALUES ('37602404106', 1, '2', '', 'д Бороздинка');
COMMIT;
