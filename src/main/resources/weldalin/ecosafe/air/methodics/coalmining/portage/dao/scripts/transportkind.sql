-- Автосамосвалы: AREA - площадь кузова, м2; удельные выбросы двигателя, кг/ч: CO, NOx, CH, C;
-- удельное выделение пыли с дорог, кг/км пробега, по типу дороги (щебеночная, грунтово-щебеночная,
-- грунтовая на отвале, грунтовая в забое): Q1-Q4 - породная пыль, Q5-Q8 - угольная пыль
UPDATE OR INSERT INTO COALM_TRANSKIND (CODE, NAME, AREA, QCO, QNOX, QCH, QC, Q1, Q2, Q3, Q4, Q5, Q6, Q7, Q8) VALUES (1, 'БелАЗ-7540', 18.0, 2.3, 3.2, 0.7, 0.3, 0.44, 0.69, 0.83, 1.1, 0.52, 0.81, 0.98, 1.3);
UPDATE OR INSERT INTO COALM_TRANSKIND (CODE, NAME, AREA, QCO, QNOX, QCH, QC, Q1, Q2, Q3, Q4, Q5, Q6, Q7, Q8) VALUES (2, 'БелАЗ-7548', 27.0, 3.4, 4.8, 1.0, 0.45, 0.55, 0.86, 1.04, 1.38, 0.65, 1.01, 1.22, 1.62);
UPDATE OR INSERT INTO COALM_TRANSKIND (CODE, NAME, AREA, QCO, QNOX, QCH, QC, Q1, Q2, Q3, Q4, Q5, Q6, Q7, Q8) VALUES (3, 'КрАЗ-256Б', 9.5, 1.4, 1.9, 0.45, 0.18, 0.33, 0.52, 0.62, 0.83, 0.39, 0.61, 0.74, 0.98);
COMMIT;
