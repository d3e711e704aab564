-- Компоненты газообразного топлива (SPRFUELLINK) по задачам 63 и 64. ОБРАЗЕЦ: несколько строк для работы расчетов,
-- не официальная таблица. KOD - номер компонента (GazComp: 1 метан, 2 этан, 3 пропан, 5 н-бутан, 10 CO2, 11 азот);
-- PLOT - плотность, кг/м3; C, H, O, N - массовое содержание элементов, %; CC, CH, CO, CS, CN - число атомов.
insert into SPRFUELLINK (TASK, FUELTYPE, KOD, NUM, NAME, FORM, MOLM, PLOT, C, H, S, O, N, CC, CH, CO, CS, CN) values (63, 0, 1, 1, 'Метан', 'CH4', 16.043, 0.717, 74.870, 25.130, 0, 0, 0, 1, 4, 0, 0, 0);
insert into SPRFUELLINK (TASK, FUELTYPE, KOD, NUM, NAME, FORM, MOLM, PLOT, C, H, S, O, N, CC, CH, CO, CS, CN) values (63, 0, 2, 2, 'Этан', 'C2H6', 30.070, 1.356, 79.890, 20.110, 0, 0, 0, 2, 6, 0, 0, 0);
insert into SPRFUELLINK (TASK, FUELTYPE, KOD, NUM, NAME, FORM, MOLM, PLOT, C, H, S, O, N, CC, CH, CO, CS, CN) values (63, 0, 3, 3, 'Пропан', 'C3H8', 44.097, 2.010, 81.710, 18.290, 0, 0, 0, 3, 8, 0, 0, 0);
insert into SPRFUELLINK (TASK, FUELTYPE, KOD, NUM, NAME, FORM, MOLM, PLOT, C, H, S, O, N, CC, CH, CO, CS, CN) values (63, 0, 5, 4, 'н-Бутан', 'C4H10', 58.123, 2.703, 82.660, 17.340, 0, 0, 0, 4, 10, 0, 0, 0);
insert into SPRFUELLINK (TASK, FUELTYPE, KOD, NUM, NAME, FORM, MOLM, PLOT, C, H, S, O, N, CC, CH, CO, CS, CN) values (63, 0, 10, 5, 'Диоксид углерода', 'CO2', 44.010, 1.977, 27.290, 0, 0, 72.710, 0, 1, 0, 2, 0, 0);
insert into SPRFUELLINK (TASK, FUELTYPE, KOD, NUM, NAME, FORM, MOLM, PLOT, C, H, S, O, N, CC, CH, CO, CS, CN) values (63, 0, 11, 6, 'Азот', 'N2', 28.013, 1.251, 0, 0, 0, 0, 100, 0, 0, 0, 0, 2);
insert into SPRFUELLINK (TASK, FUELTYPE, KOD, NUM, NAME, FORM, MOLM, PLOT, C, H, S, O, N, CC, CH, CO, CS, CN) values (64, 0, 1, 1, 'Метан', 'CH4', 16.043, 0.717, 74.870, 25.130, 0, 0, 0, 1, 4, 0, 0, 0);
insert into SPRFUELLINK (TASK, FUELTYPE, KOD, NUM, NAME, FORM, MOLM, PLOT, C, H, S, O, N, CC, CH, CO, CS, CN) values (64, 0, 3, 2, 'Пропан', 'C3H8', 44.097, 2.010, 81.710, 18.290, 0, 0, 0, 3, 8, 0, 0, 0);
insert into SPRFUELLINK (TASK, FUELTYPE, KOD, NUM, NAME, FORM, MOLM, PLOT, C, H, S, O, N, CC, CH, CO, CS, CN) values (64, 0, 10, 3, 'Диоксид углерода', 'CO2', 44.010, 1.977, 27.290, 0, 0, 72.710, 0, 1, 0, 2, 0, 0);
