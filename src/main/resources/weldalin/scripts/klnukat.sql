-- Категории объектов, оказывающих негативное воздействие на окружающую среду (образец)
INSERT INTO KL_NU_KAT (ID, PAR_ID, KAT, NAME, IND) VALUES (1, NULL, 1, 'Объекты, оказывающие значительное негативное воздействие', 'I');
INSERT INTO KL_NU_KAT (ID, PAR_ID, KAT, NAME, IND) VALUES (2, NULL, 2, 'Объекты, оказывающие умеренное негативное воздействие', 'II');
INSERT INTO KL_NU_KAT (ID, PAR_ID, KAT, NAME, IND) VALUES (3, NULL, 3, 'Объекты, оказывающие незначительное негативное воздействие', 'III');
INSERT INTO KL_NU_KAT (ID, PAR_ID, KAT, NAME, IND) VALUES (4, NULL, 4, 'Объекты, оказывающие минимальное негативное воздействие', 'IV');
COMMIT;
