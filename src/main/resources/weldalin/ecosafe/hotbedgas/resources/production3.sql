-- Использование промышленной продукции (раздел 3): т газа на т использованной продукции.
INSERT INTO HG_PRODUCTION3 (CODE, KFCH4, KFCO2, KFN2O, NAME) VALUES (1, 0, 0.58, 0, 'Смазочные масла');
INSERT INTO HG_PRODUCTION3 (CODE, KFCH4, KFCO2, KFN2O, NAME) VALUES (2, 0, 0.59, 0, 'Парафины');
INSERT INTO HG_PRODUCTION3 (CODE, KFCH4, KFCO2, KFN2O, NAME) VALUES (3, 0, 0, 1.0, 'Закись азота для медицины и пищевой промышленности');
INSERT INTO HG_PRODUCTION3 (CODE, KFCH4, KFCO2, KFN2O, NAME) VALUES (4, 0, 2.2, 0, 'Растворители и лакокрасочные материалы');
