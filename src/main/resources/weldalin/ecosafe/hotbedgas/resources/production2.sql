-- Промышленные процессы (раздел 2): KIND - категория источника (0 - A ... 6 - G);
-- коэффициенты KF* - т газа на т продукции (KFCF4 - кг CF4 на т продукции).
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (1, 0, 0.52, 0, 0, 0, 0, 0, 0, 'Производство цементного клинкера');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (2, 0, 0.75, 0, 0, 0, 0, 0, 0, 'Производство извести');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (3, 0, 0.44, 0, 0, 0, 0, 0, 0, 'Использование известняка и доломита');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (4, 0, 1.5, 0, 0, 0, 0, 0, 1, 'Производство аммиака');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (5, 0, 0, 0, 0.006, 0, 0, 0, 1, 'Производство азотной кислоты');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (6, 0, 1.09, 0, 0, 0, 0, 0, 1, 'Производство карбида кальция');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (7, 0, 1.6, 0, 0, 0, 0.6, 0, 2, 'Производство первичного алюминия');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (8, 0, 1.6, 0, 0, 0, 0, 0, 2, 'Производство чугуна и стали');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (9, 0.0001, 0.2, 0, 0, 0, 0, 0, 3, 'Производство технического углерода');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (10, 0, 0, 0.04, 0, 0, 0, 0, 4, 'Производство ГХФУ-22 (побочный ГФУ-23)');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (11, 0, 0, 0, 0, 0, 0, 0.002, 4, 'Производство гексафторида серы');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (12, 0, 0, 0.15, 0, 0, 0, 0, 5, 'Холодильное оборудование и кондиционеры');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (13, 0, 0, 0, 0, 0, 0, 0.02, 5, 'Электрооборудование с элегазовой изоляцией');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (14, 0, 0, 0, 0, 0.01, 0, 0, 5, 'Очистка электронных компонентов (ПФУ)');
INSERT INTO HG_PRODUCTION2 (CODE, KFCH4, KFCO2, KFHFC, KFN2O, KFPFC, KFCF4, KFSF6, KIND, NAME) VALUES (15, 0, 0.4, 0, 0, 0, 0, 0, 6, 'Прочие процессы с выбросами CO2');
