-- Буровые станки: производительность, м/ч, по крепости пород f
UPDATE OR INSERT INTO COALM_MACHTYPE (CODE, NAME, S_2_4, S_4_6, S_6_8, S_8_10, S_10_12, S_12_14) VALUES (1, 'СБШ-250МН', 30.0, 25.0, 20.0, 16.0, 13.0, 10.0);
UPDATE OR INSERT INTO COALM_MACHTYPE (CODE, NAME, S_2_4, S_4_6, S_6_8, S_8_10, S_10_12, S_12_14) VALUES (2, '2СБШ-200Н', 22.0, 18.0, 14.0, 11.0, 9.0, 7.0);
COMMIT;
