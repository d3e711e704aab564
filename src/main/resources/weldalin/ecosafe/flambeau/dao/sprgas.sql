-- Образец, а не официальный справочник: компоненты сжигаемого газа. Коды, которые читает расчет
-- выбросов факела: 1-8 углеводороды (1 метан, 2 этан, 3 пропан, 4-5 бутаны, 6 пентан, 7-8 C6+),
-- 9 сероводород, 10 диоксид углерода; прочие компоненты входят только в элементный состав.
insert into SPRGAS (CODE, NAME, FORMUL, MOLM, KF, DENS, ADI, TEPL, C, H, S, O, N, X, Y) values (1, 'Метан', 'CH4', 16.043, 1, 0.6682, 1.31, 35818, 74.87, 25.13, 0, 0, 0, 1, 4);
insert into SPRGAS (CODE, NAME, FORMUL, MOLM, KF, DENS, ADI, TEPL, C, H, S, O, N, X, Y) values (2, 'Этан', 'C2H6', 30.069, 0, 1.2630, 1.19, 63748, 79.89, 20.11, 0, 0, 0, 2, 6);
insert into SPRGAS (CODE, NAME, FORMUL, MOLM, KF, DENS, ADI, TEPL, C, H, S, O, N, X, Y) values (3, 'Пропан', 'C3H8', 44.096, 0, 1.8600, 1.13, 91251, 81.71, 18.29, 0, 0, 0, 3, 8);
insert into SPRGAS (CODE, NAME, FORMUL, MOLM, KF, DENS, ADI, TEPL, C, H, S, O, N, X, Y) values (5, 'Бутан', 'C4H10', 58.123, 0, 2.4163, 1.10, 118646, 82.66, 17.34, 0, 0, 0, 4, 10);
insert into SPRGAS (CODE, NAME, FORMUL, MOLM, KF, DENS, ADI, TEPL, C, H, S, O, N, X, Y) values (6, 'Пентан', 'C5H12', 72.150, 0, 2.9993, 1.07, 146077, 83.24, 16.76, 0, 0, 0, 5, 12);
insert into SPRGAS (CODE, NAME, FORMUL, MOLM, KF, DENS, ADI, TEPL, C, H, S, O, N, X, Y) values (10, 'Диоксид углерода', 'CO2', 44.010, 0, 1.8393, 1.30, 0, 27.29, 0, 0, 72.71, 0, 1, 0);
insert into SPRGAS (CODE, NAME, FORMUL, MOLM, KF, DENS, ADI, TEPL, C, H, S, O, N, X, Y) values (11, 'Азот', 'N2', 28.013, 0, 1.1649, 1.40, 0, 0, 0, 0, 0, 100, 0, 0);
